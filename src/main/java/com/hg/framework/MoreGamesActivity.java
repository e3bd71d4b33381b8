/*
 * Shows a full-screen web page next to a play button that closes the activity. The intent supplies
 * the page location, whether to load it directly as a URL, and optionally a width and height that
 * replace the display size. Wider than tall puts the button on the right at full height; otherwise
 * it sits on top at full width. In both cases the other side is scaled from the button drawable's
 * aspect ratio, and the web view fills the rest. file and content links stay in the web view, and
 * other links go to external apps, with market links retried as store web links. Immersive
 * full-screen mode is reapplied whenever the system bars reappear or the window regains focus.
 */
package com.hg.framework;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import apkvision._u30e;

import java.io.File;

public class MoreGamesActivity extends Activity
{
	// URL or local directory of the more games page
	private String mWebviewUrl;
	private ImageButton mPlayButton;
	/**
	 * When false, mWebviewUrl is a local directory path served through FileProvider instead of a
	 * URL.
	 */
	private boolean mLoadWithUrl = false;

	private void hideSystemUI()
	{
		// Below API 11 nothing is hidden, and between 11 and 18 only the action bar is.
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB && getActionBar() != null)
		{
			getActionBar().hide();
		}
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT)
		{
			getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
					| View.SYSTEM_UI_FLAG_LAYOUT_STABLE
					| View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
					| View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
					| View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
					| View.SYSTEM_UI_FLAG_FULLSCREEN);
		}
	}

	protected void getIntentExtra(Intent i)
	{
		// Both extras are optional: a missing URL leaves mWebviewUrl null and a missing flag means
		// local-directory mode.
		mWebviewUrl = i.getStringExtra("com.hg.moregames.extra.url");
		mLoadWithUrl = i.getBooleanExtra("com.hg.moregames.extra.loadwithUrl", false);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{

		// When this call returns false the process exits before super.onCreate, so nothing below
		// runs.
		if (!_u30e._̍(this)) 
		{
			System.exit(0);
			finish();
			return;
		}
		
		super.onCreate(savedInstanceState);

		DisplayMetrics metrics = getResources().getDisplayMetrics();
		int width = metrics.widthPixels;
		int height = metrics.heightPixels;
		Intent intent = getIntent();
		if (intent != null)
		{
			getIntentExtra(intent);
			// The extras override the display size; the values are used only for the orientation
			// test and the button size.
			width = intent.getIntExtra("com.hg.moregames.extra.view.width", width);
			height = intent.getIntExtra("com.hg.moregames.extra.view.height", height);
		}
		
		setContentView(R.layout.moregames);

		// if a button background is available use it
		try
		{
			// An unknown drawable gives id 0, and getDrawable(0) throws
			// Resources.NotFoundException. That is caught here, leaving the layout's own
			// background, which the sizing below still needs.
			int buttonDrawableId = getResources().getIdentifier("moregames_button", "drawable", getPackageName());
			ImageButton playButton = findViewById(R.id.playButton);
			playButton.setBackgroundDrawable(getResources().getDrawable(buttonDrawableId));
		}
		catch (Exception x)
		{
			x.printStackTrace();
		}

		hideSystemUI();
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB)
		{
			getWindow().getDecorView().setOnSystemUiVisibilityChangeListener(new View.OnSystemUiVisibilityChangeListener()
			{
				@Override
				public void onSystemUiVisibilityChange(int visibility)
				{
					// Bars coming back, e.g. after a swipe from the edge, clear the fullscreen
					// flag, and they are hidden again.
					if ((visibility & View.SYSTEM_UI_FLAG_FULLSCREEN) == 0)
					{
						hideSystemUI();
					}
				}
			});
		}

		mPlayButton = findViewById(R.id.playButton);
		final WebView contentWebView = findViewById(R.id.webView);

		if (width > height)
		{
			// Button width scales with height, e.g. a 200x400 drawable on a 1080-pixel-high view
			// gives round(200*1080/400) = 540 wide.
			RelativeLayout.LayoutParams playButtonLayout = new RelativeLayout.LayoutParams(Math.round(
					(float)(mPlayButton.getBackground().getIntrinsicWidth() * height) / mPlayButton.getBackground().getIntrinsicHeight()), height);
			playButtonLayout.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			mPlayButton.setLayoutParams(playButtonLayout);
			// keep the web view left of the play button, otherwise it will fill the parent
			RelativeLayout.LayoutParams contentWebViewLayout = (RelativeLayout.LayoutParams) contentWebView.getLayoutParams();
			contentWebViewLayout.addRule(RelativeLayout.LEFT_OF, R.id.playButton);
		}
		else
		{
			// Button height scales with width, e.g. a 400x100 drawable on a 1080-pixel-wide view
			// gives round(100*1080/400) = 270 high.
			RelativeLayout.LayoutParams playButtonLayout = new RelativeLayout.LayoutParams(width,
					Math.round((float)(mPlayButton.getBackground().getIntrinsicHeight() * width) / mPlayButton.getBackground().getIntrinsicWidth()));
			mPlayButton.setLayoutParams(playButtonLayout);
			// place the web view below the play button
			RelativeLayout.LayoutParams contentWebViewLayout = (RelativeLayout.LayoutParams) contentWebView.getLayoutParams();
			contentWebViewLayout.addRule(RelativeLayout.BELOW, R.id.playButton);
		}

		mPlayButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				onPlayButtonClicked();
			}
		});
		// The back key and the gamepad start, select and face buttons all close the activity the
		// same way a click does.
		mPlayButton.setOnKeyListener(new View.OnKeyListener()
		{

			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event)
			{
				switch (keyCode)
				{
				case KeyEvent.KEYCODE_BACK:
				case KeyEvent.KEYCODE_BUTTON_START:
				case KeyEvent.KEYCODE_BUTTON_SELECT:
				case KeyEvent.KEYCODE_BUTTON_A:
				case KeyEvent.KEYCODE_BUTTON_B:
				case KeyEvent.KEYCODE_BUTTON_C:
				case KeyEvent.KEYCODE_BUTTON_X:
				case KeyEvent.KEYCODE_BUTTON_Y:
				case KeyEvent.KEYCODE_BUTTON_Z:
					onPlayButtonClicked();
					return true;
				default:
					return false;
				}
			}
		});

		contentWebView.getSettings().setJavaScriptEnabled(true);
		contentWebView.getSettings().setAllowFileAccess(true);
		contentWebView.setVerticalScrollbarOverlay(true);
		contentWebView.setHorizontalScrollbarOverlay(true);
		contentWebView.setWebViewClient(new WebViewClient()
		{
			@Override
			public void onReceivedError(WebView view, int errorCode, String description, String failingUrl)
			{
				Toast.makeText(MoreGamesActivity.this, description, Toast.LENGTH_SHORT).show();
			}

			/* 
			 * Mit diesem Override wird das handling der Links geändert, so daß bei Anklicken des Links im Webview der Systembrowser genutzt wir
			 */
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url)
			{
				// Returning false lets the web view load local pages itself; every other scheme,
				// including http, is handed to the system.
				if(url != null && (url.startsWith("file://") || url.startsWith("content://")))
					return false;
				
			    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
			    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			    try
			    {
			    	startActivity(intent);
			        return true;
			    }
			    catch (ActivityNotFoundException e)
			    {
			    	// With no app available for market links, the same path is retried as a link to
			    	// the store's web pages.
			    	if(url != null && url.startsWith("market://"))
			    	{
			    		// Wenn die Market-App nicht installiert an kann muß url zum "normalen" Link geändert werden
			    		String newUrl = url.replace("market://", "http://play.google.com/store/apps/");
				    	Intent newIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(newUrl));
				    	newIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			    		
					    try
					    {
					    	startActivity(newIntent);
					        return true;
					    }
					    catch (ActivityNotFoundException en)
					    {
					    	// nope, the link is broken
					    }
				    	
			    	}
			    	// nope, the link is broken
			    }
			    // Returning false makes the web view try the unopenable link itself, which
			    // typically reaches onReceivedError and its toast.
			    return false;
			}
		});

		// Back in the web view closes the activity instead of going back in web history.
		contentWebView.setOnKeyListener(new View.OnKeyListener()
		{
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event)
			{
				switch (keyCode)
				{
				case KeyEvent.KEYCODE_BACK:
					onPlayButtonClicked();
					return true;
				default:
					return false;
				}
			}
		});
		
		if(mLoadWithUrl)
		{
			// Direct mode loads the URL as given, with no redirect page.
			contentWebView.loadUrl(mWebviewUrl);
		}
		else
		{
			String packageName = getPackageName();
			// The page loaded below only redirects at once to index.html with the package name as
			// the source query, resolved against the base URL.
			String htmlFileName = "index.html?source=" + packageName;
			String webViewContent = "<html><head><meta http-equiv=\"refresh\" content=\"0 ; URL=" + htmlFileName + "\"></head><body style=\"background-image: url('back.gif');\"></body></html>";
			
			final String indexHtml = "index.html";
			// Builds the FileProvider content URI of the index file and strips the file name to
			// get the directory URI as base. mWebviewUrl is joined as is, so it must end with a
			// separator. FileProvider throws IllegalArgumentException for a file outside its
			// configured paths.
			String webViewDir = FileProvider.getUriForFile(this, getString(R.string.contentprovider_authority), new File(mWebviewUrl + indexHtml)).toString().replace(indexHtml, "");
			
			contentWebView.loadDataWithBaseURL(webViewDir, webViewContent, "text/html", "UTF-8", null);
		}
		// Anyone looking at our site before the data is loaded wil see a 
		// white background for a moment, so we fix the background colour.
		contentWebView.setBackgroundColor(0xff7b7b7e);

		// setup control focus
		contentWebView.setNextFocusLeftId(R.id.playButton);
		// The play button gets initial focus, and right moves to the web view, so keys and
		// gamepads can reach both.
		mPlayButton.setNextFocusRightId(R.id.webView);
		mPlayButton.requestFocus();
	}

	protected void onPlayButtonClicked()
	{
		finish();
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		if (mPlayButton != null) // call may happen on startup too!
		{
			// Focus goes back to the play button on every resume, not only the first.
			mPlayButton.requestFocus();
		}
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus)
	{
		super.onWindowFocusChanged(hasFocus);
		if (hasFocus)
		{
			// Immersive mode is reapplied whenever the window regains focus, e.g. after a dialog
			// has closed.
			hideSystemUI();
		}
	}
}
