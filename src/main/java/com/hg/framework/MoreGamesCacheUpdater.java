/*
 * Refreshes the unpacked more-games archive on a minimum-priority background thread. run first
 * downloads the sibling .md5 file and stops if it matches the hash stored in the cache's md5 file.
 * Otherwise it downloads the zip, checks its MD5 against that hash, removes the old top-level
 * files, unpacks the entries, and only then writes the new md5 file. Download and hash failures
 * are logged and end the run, while a failing entry is logged and skipped.
 */
package com.hg.framework;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Locale;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class MoreGamesCacheUpdater extends Thread {
	private boolean mEnableDebugLogs;
	private File mCacheDirectory;
	private final String url;

	public MoreGamesCacheUpdater(String moduleIdentifier,
			boolean debugEnabled, String moreGamesUrl, File cacheDirectory) {
		setPriority(MIN_PRIORITY);
		this.url = moreGamesUrl;
		mEnableDebugLogs = debugEnabled;
		mCacheDirectory = cacheDirectory;
	}

	/**
	 * Builds lowercase hex with two digits per byte, so 16 digest bytes give 32 characters; for
	 * example, a byte of -1 prints as "ff" and 10 as "0a".
	 */
	private String computeMd5(byte[] data) {
		try {
			MessageDigest mdEnc = MessageDigest.getInstance("MD5");
			mdEnc.update(data);
			StringBuilder res = new StringBuilder();
			for (byte b : mdEnc.digest()) {
				res.append(String.format("%02x", b));
			}
			return res.toString();
		} catch (NoSuchAlgorithmException e) {
			FrameworkWrapper
					.logWarning("MoreGamesBackendRichMoreGames: Compute MD5 Hash failed: "
							+ e.getMessage());
		}
		return "";
	}

	/**
	 * Reads the whole GET response into memory. Any IOException, including the one getInputStream
	 * throws for an HTTP error status, is logged and gives null, which run treats as failure.
	 */
	private byte[] download(String urlString) {
		byte[] buffer = null;
		try {
			URL url = new URL(urlString);
			HttpURLConnection urlConnection = (HttpURLConnection) url
					.openConnection();
			urlConnection.setRequestMethod("GET");
			urlConnection.connect();

			InputStream in = urlConnection.getInputStream();
			try {
				buffer = readFromStream(in);
			} finally {
				in.close();
			}
		} catch (IOException e) {

			FrameworkWrapper
					.logWarning("MoreGamesBackendRichMoreGames: Download Failed "
							+ urlString + ": " + e.getMessage());
		}
		return buffer;
	}

	private String getCachedHash() {
		try {
			FileInputStream is = new FileInputStream(new File(mCacheDirectory,
					"md5"));
			byte[] buffer = readFromStream(is);
			is.close();
			// Normalized like the downloaded hash in run, so letter case or a trailing newline in
			// the stored file does not cause a mismatch.
			return (new String(buffer)).toLowerCase(Locale.US).trim();
		} catch (IOException e) {
			// no cached hash found
			return "";
		}
	}

	private byte[] readFromStream(InputStream is) throws IOException {
		byte[] buffer = null;
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		byte[] chunk = new byte[1024];
		int bytesRead;
		while ((bytesRead = is.read(chunk)) > 0) {
			bos.write(chunk, 0, bytesRead);
		}
		buffer = bos.toByteArray();
		bos.close();
		return buffer;
	}

	@Override
	public void run() {
		if (mEnableDebugLogs) {
			FrameworkWrapper
					.logDebug(("MoreGamesBackendRichMoreGames: Start downloading ")
							+ url);
		}
		// download hash
		String hashUrl = url.replace(".zip", ".md5");
		byte[] resultBuffer = download(hashUrl);

		if (resultBuffer == null) {
			FrameworkWrapper
					.logWarning("MoreGamesBackendRichMoreGames: Failed to load moregames md5 hash.");
			return;
		}
		String hash = (new String(resultBuffer)).toLowerCase(Locale.US).trim();
		// compare hash values to decide if there is an update
		if (hash.equals(getCachedHash())) {
			if (mEnableDebugLogs) {
				FrameworkWrapper
						.logDebug("MoreGamesBackendRichMoreGames: MoreGames hash is up to date.");
			}
			return;
		}
		// download the cache archive file
		byte[] zipBuffer = download(url);
		if (zipBuffer == null) {
			FrameworkWrapper
					.logWarning("MoreGamesBackendRichMoreGames: Failed to load moregames cache.");
			return;
		}
		String realHash = computeMd5(zipBuffer);
		realHash = realHash.toLowerCase(Locale.US).trim();
		// The archive is only unpacked when its computed MD5 equals the downloaded hash, so a
		// truncated or different zip leaves the old cache in place.
		if (!hash.equals(realHash)) {
			FrameworkWrapper
					.logWarning("MoreGamesBackendRichMoreGames: Hash failed. Has "
							+ realHash + ", expected: " + hash);
			return;
		}

		// Old top-level files are removed before unpacking, so they do not linger when the new
		// archive lacks them. A subfolder is not emptied; its files are only overwritten.
		if (mCacheDirectory.exists()) {
			// clear the previous cache
			File[] files = mCacheDirectory.listFiles();
			for (File f : files) {
				f.delete();
			}
			// remove root folder
			mCacheDirectory.delete();
		}
		mCacheDirectory.mkdirs();
		try {
			ZipInputStream zis = new ZipInputStream(new ByteArrayInputStream(
					zipBuffer));
			ZipEntry entry;
			byte[] buffer = new byte[1024];
			int count;
			while ((entry = zis.getNextEntry()) != null) {
				if (!entry.isDirectory()) {
					try {
						// Entry names are resolved against the cache directory. With the cache at
						// /c/moregames, "img/a.png" gives /c/moregames/img/a.png and passes the
						// check, while "../x" resolves to /c/x and is rejected.
						File file = new File(mCacheDirectory, entry.getName());
						// check each file to not contain relative paths
						// which push themselves beyond the current directory
						// if so block the extraction of this element
						if (!(file.getCanonicalPath()
								.startsWith(mCacheDirectory.toString() + File.separator))) {
							// None of the catch clauses here handles SecurityException, so it ends
							// run before the md5 file is written.
							throw new SecurityException(
									"Attempted zip traversal abuse");
						}
						file.getParentFile().mkdirs();
						FileOutputStream fos = new FileOutputStream(file);
						// Reads only the current entry's bytes; read returns -1 at the end of that
						// entry.
						while ((count = zis.read(buffer)) > 0) {
							fos.write(buffer, 0, count);
						}
						fos.close();
					} catch (IllegalArgumentException ex) {

						// A failing entry is logged and skipped, and extraction continues with the
						// next one.
						FrameworkWrapper
								.logWarning("MoreGamesBackendRichMoreGames: Store moregames zip #"
										+ entry.getName()
										+ ": "
										+ ex.getMessage());
					} catch (IOException ex) {
						FrameworkWrapper
								.logWarning("MoreGamesBackendRichMoreGames: Store moregames zip #"
										+ entry.getName()
										+ ": "
										+ ex.getMessage());
					}
				}
				zis.closeEntry();
			}
		} catch (IOException ex) {
			FrameworkWrapper
					.logWarning("MoreGamesBackendRichMoreGames: Store moregames zip: "
							+ ex.getMessage());
			// Returning here skips writing md5. The old md5 was among the top-level files removed,
			// so the next run downloads the archive again.
			return;
		}

		try {
			// store the hash value for future comparisons
			FileOutputStream fos = new FileOutputStream(new File(mCacheDirectory,
					"md5"));
			fos.write(resultBuffer);
			fos.close();
		} catch (IOException ex) {
			FrameworkWrapper
					.logWarning("MoreGamesBackendRichMoreGames: Store moregames hash: "
							+ ex.getMessage());
			return;
		}
		if (mEnableDebugLogs) {
			FrameworkWrapper
					.logDebug(("MoreGamesBackendRichMoreGames: Stored moregames cache. hash=")
							+ realHash + ", size=" + zipBuffer.length);
		}
	}
}
