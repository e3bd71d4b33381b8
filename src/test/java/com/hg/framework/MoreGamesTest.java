/*
 * Tests the rich more-games backend in its two modes and the cache updater that feeds the offline
 * mode. With a URL platform, display starts MoreGamesActivity for a result, and the module's
 * callback fires only when that result comes back. Without a URL platform, it shows the cache only
 * if the cache holds index.html. The updater tests serve a zip and its MD5 from a local HttpServer
 * and run MoreGamesCacheUpdater on its own thread. They then check which files land in the cache
 * and which paths were fetched.
 */
package com.hg.framework;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageButton;

import androidx.core.content.FileProvider;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

@RunWith(RobolectricTestRunner.class)
public class MoreGamesTest extends GameTestBase {
	/**
	 * Loaded by name through MoreGamesManager.create.
	 */
	private static final String BACKEND = "com.hg.framework.MoreGamesBackendRichMoreGames";

	private HttpServer mServer;
	/**
	 * Synchronized because the server's handler adds to it on a server thread while the test
	 * thread reads it.
	 */
	private final List<String> mRequests = Collections.synchronizedList(new ArrayList<String>());
	/**
	 * Maps a request path to the body served for it; a path not in the map gets a 404.
	 */
	private final HashMap<String, byte[]> mFiles = new HashMap<String, byte[]>();

	@Before
	public void setUp() {
		// JUnit runs GameTestBase's @Before first, so the activity and receiver exist here; 9
		// becomes the callback object of every message checked below.
		MoreGamesManager.configure(9);
	}

	@After
	public void tearDown() {
		if (mServer != null) {
			mServer.stop(0);
		}
	}

	/**
	 * Returns null when nothing was started, as in archive mode with an empty cache.
	 */
	private ShadowActivity.IntentForResult display(String id, String platform) {
		HashMap<String, String> options = new HashMap<String, String>();
		if (platform != null) {
			options.put("moregames.platform", platform);
		}
		assertTrue(MoreGamesManager.create(id, BACKEND, options));
		MoreGamesManager.init(id);
		MoreGamesManager.displayMoreGames(id);
		return shadowOf(mActivity).getNextStartedActivityForResult();
	}

	private File cacheDir() throws Exception {
		// The archive test compares the url extra with this path as a string, so the path is built
		// from the canonical cache directory.
		return new File(mActivity.getCacheDir().getCanonicalPath(), "moregames");
	}

	@Test
	public void urlModeStartsTheScreenAndReportsItsResult() {
		ShadowActivity.IntentForResult started = display("url", "https://games.example/more");
		Intent intent = started.intent;
		assertEquals(MoreGamesActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals("https://games.example/more", intent.getStringExtra("com.hg.moregames.extra.url"));
		assertTrue(intent.getBooleanExtra("com.hg.moregames.extra.loadwithUrl", false));
		// The screen is given the full display size in pixels.
		assertEquals(mActivity.getResources().getDisplayMetrics().widthPixels,
				intent.getIntExtra("com.hg.moregames.extra.view.width", -1));
		assertEquals(mActivity.getResources().getDisplayMetrics().heightPixels,
				intent.getIntExtra("com.hg.moregames.extra.view.height", -1));
		assertTrue(mReceiver.messages.isEmpty());

		// A result under any other request code is ignored; only the module's own code fires
		// callback 0.
		PluginRegistry.onActivityResult(started.requestCode + 1000, Activity.RESULT_OK, null);
		assertTrue(mReceiver.messages.isEmpty());
		PluginRegistry.onActivityResult(started.requestCode, Activity.RESULT_OK, null);
		assertEquals("9 0 url null", mReceiver.messages.get(0));

		MoreGamesManager.dispose("url");
		assertFalse(MoreGamesManager.create("none", "com.hg.framework.NoSuchBackend", new HashMap<String, String>()));
	}

	@Test
	public void archiveModeUsesTheCacheOnlyWithAnIndex() throws Exception {
		// With no platform option and no cached index, nothing starts and the callback fires at
		// once.
		assertNull(display("empty", null));
		assertEquals("9 0 empty null", mReceiver.messages.get(0));

		File dir = cacheDir();
		dir.mkdirs();
		Files.write(new File(dir, "index.html").toPath(), "<html/>".getBytes(StandardCharsets.UTF_8));
		Intent intent = display("cached", "android").intent;
		// In archive mode the url is the cache directory with a trailing slash and loadwithUrl is
		// false; the message count stays 1, so starting the screen fires no callback.
		assertEquals(dir.getPath() + "/", intent.getStringExtra("com.hg.moregames.extra.url"));
		assertFalse(intent.getBooleanExtra("com.hg.moregames.extra.loadwithUrl", true));
		assertEquals(1, mReceiver.messages.size());
	}

	/**
	 * Runs in portrait first, where the play button drawable is wider than it is tall; the
	 * landscape drawable is taller than it is wide.
	 */
	@Test
	@Config(qualifiers = "port")
	public void screenResourcesAreComplete() throws Exception {
		View root = LayoutInflater.from(mActivity).inflate(R.layout.moregames, null);
		assertTrue(root.findViewById(R.id.playButton) instanceof ImageButton);
		assertTrue(root.findViewById(R.id.webView) instanceof WebView);
		assertNotEquals(0, mActivity.getResources().getIdentifier("moregames_button", "drawable",
				mActivity.getPackageName()));
		Drawable button = root.findViewById(R.id.playButton).getBackground();
		assertTrue(button.getIntrinsicWidth() > button.getIntrinsicHeight());
		// "+land" adds landscape to the current qualifiers; the drawable is fetched again through
		// the application so that the new configuration applies.
		RuntimeEnvironment.setQualifiers("+land");
		button = RuntimeEnvironment.getApplication().getDrawable(R.drawable.moregames_button);
		assertTrue(button.getIntrinsicHeight() > button.getIntrinsicWidth());

		// The provider exposes the moregames cache directory under the path moregames.
		String uri = FileProvider.getUriForFile(mActivity, mActivity.getString(R.string.contentprovider_authority),
				new File(cacheDir(), "index.html")).toString();
		assertEquals("content://" + mActivity.getString(R.string.contentprovider_authority) + "/moregames/index.html", uri);
	}

	/**
	 * Takes name and content pairs: even indexes are entry names, odd ones their text. Publishes
	 * the zip at /Pack.zip and its MD5 at /Pack.md5 as lowercase hex plus a newline, and returns
	 * the hex.
	 */
	private String serve(String... entries) throws Exception {
		ByteArrayOutputStream zip = new ByteArrayOutputStream();
		ZipOutputStream out = new ZipOutputStream(zip);
		for (int i = 0; i < entries.length; i += 2) {
			out.putNextEntry(new ZipEntry(entries[i]));
			out.write(entries[i + 1].getBytes(StandardCharsets.UTF_8));
			out.closeEntry();
		}
		out.close();
		mFiles.put("/Pack.zip", zip.toByteArray());
		StringBuilder md5 = new StringBuilder();
		for (byte b : MessageDigest.getInstance("MD5").digest(zip.toByteArray())) {
			// %02x keeps leading zeros, so each byte gives exactly two digits; for example 0x0a
			// gives "0a".
			md5.append(String.format("%02x", b));
		}
		mFiles.put("/Pack.md5", (md5 + "\n").getBytes(StandardCharsets.UTF_8));
		if (mServer == null) {
			// Port 0 lets the system choose a free port; the server is made once per test, and
			// later calls only change mFiles.
			mServer = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
			mServer.createContext("/", exchange -> {
				String path = exchange.getRequestURI().getPath();
				mRequests.add(path);
				byte[] body = mFiles.get(path);
				// A length of -1 tells HttpServer there is no body.
				exchange.sendResponseHeaders(body != null ? 200 : 404, body != null ? body.length : -1);
				if (body != null) {
					try (OutputStream os = exchange.getResponseBody()) {
						os.write(body);
					}
				}
				exchange.close();
			});
			mServer.start();
		}
		return md5.toString();
	}

	/**
	 * Points the updater at /Pack.zip on the local server; the request logs show it fetches
	 * /Pack.md5 first. join waits at most 10 seconds and doesn't fail on a timeout, so the checks
	 * after it would be the ones to fail.
	 */
	private void update() throws Exception {
		MoreGamesCacheUpdater updater = new MoreGamesCacheUpdater("id", true,
				"http://127.0.0.1:" + mServer.getAddress().getPort() + "/Pack.zip", cacheDir());
		updater.start();
		updater.join(10000);
	}

	private String read(File file) throws Exception {
		return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8).trim();
	}

	@Test
	public void updaterInstallsAGoodArchiveOnce() throws Exception {
		File dir = cacheDir();
		dir.mkdirs();
		Files.write(new File(dir, "old.html").toPath(), new byte[] { 1 });
		String md5 = serve("index.html", "new page", "img/logo.txt", "logo");
		update();
		assertEquals("new page", read(new File(dir, "index.html")));
		assertEquals("logo", read(new File(dir, "img/logo.txt")));
		// Installing replaces the directory's content, so the stale file is gone, and the served
		// MD5 is stored in a file named md5.
		assertFalse(new File(dir, "old.html").exists());
		assertEquals(md5, read(new File(dir, "md5")));
		assertEquals("[/Pack.md5, /Pack.zip]", mRequests.toString());

		// The stored MD5 matches the served one, so the second run fetches only /Pack.md5.
		update();
		assertEquals("[/Pack.md5, /Pack.zip, /Pack.md5]", mRequests.toString());
	}

	@Test
	public void updaterKeepsOldFilesOnABadArchive() throws Exception {
		File dir = cacheDir();
		serve("index.html", "first");
		update();
		// This digest doesn't match these three bytes, which aren't a zip either, and the
		// installed index must survive.
		mFiles.put("/Pack.md5", "0123456789abcdef0123456789abcdef".getBytes(StandardCharsets.UTF_8));
		mFiles.put("/Pack.zip", new byte[] { 1, 2, 3 });
		update();
		assertEquals("first", read(new File(dir, "index.html")));

		// One entry names a path above the cache directory; the test expects nothing written there
		// and no md5 file left behind.
		serve("index.html", "evil", "../outside.html", "evil");
		update();
		assertFalse(new File(dir.getParentFile(), "outside.html").exists());
		assertFalse(new File(dir, "md5").exists());
	}
}
