/*
 * Builds and manages an on-screen ad container: a RelativeLayout anchored by a location string,
 * holding an offline fallback banner, an optional remove-ads button and the live ad view. The
 * constructor sizes the container from the banner size, border and screen density, then adds it
 * hidden (GONE) through FrameworkWrapper.addView. setAdView places the live ad in the same slot as
 * the offline banner, and setVisible shows or hides the whole container. adReceived and adFailed
 * hide or show the offline banner behind the ad. While a removal is pending,
 * startRemoveAdButtonAnimation swaps the button image for a spinning one, and
 * stopRemoveAdButtonAnimation ends the spin.
 */
package com.hg.framework.shared;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.hg.framework.AdManager;
import com.hg.framework.FrameworkWrapper;
import com.hg.framework.R;

import java.util.ArrayList;
import java.util.Locale;

public class AdBorder
{
	public static final String DEFAULT_ANCHOR 				= "top|center";
	public static final String DEFAULT_BORDER_COLOR 		= "FF000000";
	public static final int DEFAULT_BORDER_SIZE 			= 16;
	public static final String DEFAULT_OFFLINE_BANNER_URL 	= "http://www.banner-vendor.example";
	
	/**
	 * Banner sizes with bundled offline images, created once and shared by all instances.
	 * getOfflineBannerImage picks the closest of them.
	 */
	private static ArrayList<Point> sBannerDimensions;
	
	private String mModuleIdentifier;
	private boolean mBorderEnabled;
	
	private int mHorizontalAlignment;
	private int mVerticalAlignment;
	
	private RelativeLayout mRootLayout;

	private View mAdView;
	private ImageView	mOfflineBanner;
	private ImageView 	mRemoveAdButton;
	private boolean 	mRemoveAdsButtonIsAnimating;
	private String 		mOfflineBannerUrl;
	
	private Point mBannerSize;
	
	public AdBorder(final Context context, final Point bannerSize, final String location, final String backgroundColor,
			int borderSize, final String offlineBannerUrl, final String moduleIdentifier, final boolean showRemoveAdsButton)
	{
		if (sBannerDimensions == null)
		{
			sBannerDimensions = new ArrayList<Point>();
			sBannerDimensions.add(new Point(320, 50));
			sBannerDimensions.add(new Point(468, 60));
			sBannerDimensions.add(new Point(728, 90));
		}
		
		mModuleIdentifier = moduleIdentifier;
		// Keeps a copy of the unscaled size, because the code below overwrites the caller's Point
		// with pixel values.
		mBannerSize = new Point(bannerSize);
		
		final DisplayMetrics metrics = FrameworkWrapper.getDisplayMetrics();
		final Activity activity = FrameworkWrapper.getActivity();
		
		if (borderSize > 0)
		{
			bannerSize.x = metrics.widthPixels;
			// With a border the container spans the full screen width, and its height includes the
			// border. For example, a 50-high banner, a border of 16 and density 2 give (50+16)*2 =
			// 132 px.
			bannerSize.y = (int) ((bannerSize.y + borderSize) * metrics.density);
			mBorderEnabled = true;
		}
		else
		{
			bannerSize.x = (int) (bannerSize.x * metrics.density);
			bannerSize.y = (int) (bannerSize.y * metrics.density);
			mBorderEnabled = false;
		}
		
		// determine anchor points
		final String loc  = location.toLowerCase(Locale.US);
		if (loc.contains("left")) mHorizontalAlignment  = RelativeLayout.ALIGN_PARENT_LEFT;
		else if (loc.contains("right")) mHorizontalAlignment =  RelativeLayout.ALIGN_PARENT_RIGHT;
		else /* ("center") */ mHorizontalAlignment =  RelativeLayout.CENTER_HORIZONTAL;
		
		if (loc.contains("top")) mVerticalAlignment = RelativeLayout.ALIGN_PARENT_TOP;
		else if (loc.contains("bottom")) mVerticalAlignment = RelativeLayout.ALIGN_PARENT_BOTTOM;
		else /* ("center") */ mVerticalAlignment = RelativeLayout.CENTER_VERTICAL;
		
		/* Create a transparent element that contains the background color and additional child views */
		final int padding = (int) ((mBorderEnabled) ? 5 * metrics.density : 20 * metrics.density);
		final Drawable removeAdImage = activity.getResources().getDrawable(R.drawable.remove_ads_button);
		int additionalSpace = padding + removeAdImage.getIntrinsicWidth();
		// Reserves room for the remove-ads button beside the banner. For example, 10 px padding
		// plus a 40 px-wide image gives 50 px; a centered banner gets 100 px.
		if (mHorizontalAlignment == RelativeLayout.CENTER_HORIZONTAL) additionalSpace *= 2; // if banner is in center, add space on both left and right side
		final RelativeLayout.LayoutParams rootLayoutParams = new RelativeLayout.LayoutParams(bannerSize.x + additionalSpace, bannerSize.y);
		rootLayoutParams.addRule(mHorizontalAlignment);
		rootLayoutParams.addRule(mVerticalAlignment);
		
		mRootLayout = new RelativeLayout(context);
		// Only a bordered container gets a background color, and tapping anywhere on the border
		// counts as pressing remove-ads. The color string may start with "0x"; it is parsed as hex
		// and cast to int.
		if (borderSize > 0)
		{
			mRootLayout.setBackgroundColor((int)Long.parseLong(backgroundColor.replace("0x", ""), 16));
			mRootLayout.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					AdManager.fireOnPressRemoveAdButton(mModuleIdentifier);
				}
			});
		}
		mRootLayout.setLayoutParams(rootLayoutParams);
		// Starts hidden; it only appears once setVisible(true) is called.
		mRootLayout.setVisibility(View.GONE);
		
		/* Create remove ad button */
		if (showRemoveAdsButton)
		{
			mRemoveAdsButtonIsAnimating = false;
			mRemoveAdButton = new ImageView(activity);
			mRemoveAdButton.setImageDrawable(removeAdImage);
			mRemoveAdButton.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					AdManager.fireOnPressRemoveAdButton(mModuleIdentifier);
				}
			});
		}
		
		// With a border, the button sits in a corner of the container: at the same vertical edge
		// as the banner's anchor, and on the side opposite the banner's horizontal anchor.
		if (mBorderEnabled && showRemoveAdsButton)
		{
			final RelativeLayout.LayoutParams removeAdButtonParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
			
			if (mVerticalAlignment == RelativeLayout.ALIGN_PARENT_BOTTOM) removeAdButtonParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
			else removeAdButtonParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
				
			if (mHorizontalAlignment == RelativeLayout.ALIGN_PARENT_RIGHT) removeAdButtonParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
			else removeAdButtonParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			
			mRemoveAdButton.setPadding(padding, padding, padding, padding);
			mRootLayout.addView(mRemoveAdButton, removeAdButtonParams);
		}
		
		/* Create offline AdBanner */
		// set offline banner url
		mOfflineBannerUrl = (offlineBannerUrl != null) ? offlineBannerUrl : DEFAULT_OFFLINE_BANNER_URL;
		mOfflineBanner = new ImageView(activity);
		// Needs an id so the borderless button can be placed with LEFT_OF or RIGHT_OF relative to
		// this banner.
		mOfflineBanner.setId(R.id.adlayout);
		final Drawable offlineBanner = getOfflineBannerImage();
		if (offlineBanner != null)
			mOfflineBanner.setImageDrawable(offlineBanner);
		mOfflineBanner.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				FrameworkWrapper.openURL(mOfflineBannerUrl);
			}
		});
		
		// The offline banner is added before the borderless button, whose layout rules refer to
		// it.
		mRootLayout.addView(mOfflineBanner, getBannerPosition());
		
		// Without a border, the button sits right beside the banner. Its padding goes on the side
		// away from the anchored screen edge and on the side away from the banner.
		if (!mBorderEnabled && showRemoveAdsButton)
		{
			final RelativeLayout.LayoutParams removeAdButtonParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);

			int l = 0;
			int r = 0;
			int t = 0;
			int b = 0;
			
			if (mVerticalAlignment == RelativeLayout.ALIGN_PARENT_BOTTOM)
			{
				removeAdButtonParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
				t = padding;
			}
			else
			{
				removeAdButtonParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
				b = padding;
			}
				
			if (mHorizontalAlignment == RelativeLayout.ALIGN_PARENT_RIGHT)
			{
				removeAdButtonParams.addRule(RelativeLayout.LEFT_OF, mOfflineBanner.getId());
				l = padding;
			}
			else
			{
				removeAdButtonParams.addRule(RelativeLayout.RIGHT_OF, mOfflineBanner.getId());
				r = padding;
			}
				
			mRemoveAdButton.setPadding(l, t, r, b);
			mRootLayout.addView(mRemoveAdButton, removeAdButtonParams);
		}
		
		FrameworkWrapper.addView(mRootLayout);		
	}
	
	/* Returns the layout parameters for the offline banner, depending on the android banner's dimension and additional borders */
	private RelativeLayout.LayoutParams getBannerPosition()
	{
		final DisplayMetrics metrics = FrameworkWrapper.getDisplayMetrics();
		
		int width = RelativeLayout.LayoutParams.WRAP_CONTENT;
		int height = RelativeLayout.LayoutParams.WRAP_CONTENT;
		
		if (!mBorderEnabled)
		{
			// Without a border, the slot gets the banner's exact pixel size. With a border it
			// wraps its content inside the full-width container.
			width   = (int) (mBannerSize.x * metrics.density);
			height 	= (int) (mBannerSize.y * metrics.density);
		}
		
		// set banner position
		final RelativeLayout.LayoutParams offlineBannerParams = new RelativeLayout.LayoutParams(width, height);
		offlineBannerParams.addRule(mHorizontalAlignment);
		offlineBannerParams.addRule(mVerticalAlignment);
		
		return offlineBannerParams;
	}
	
	/* Returns the offline banner image closest to the banner size or null if no offline banner image was found */
	private Drawable getOfflineBannerImage()
	{
		//not great but simple and flexible
		final Resources res = FrameworkWrapper.getActivity().getResources();

		final int size = sBannerDimensions.size();
		Point result = null;
		int min = 1000000;
		for (int i = 0; i < size; ++i)
		{
			Point item = sBannerDimensions.get(i);
			// Scores each candidate by its summed width and height difference. For example, a
			// 480x60 request scores 170 against 320x50, 12 against 468x60 and 278 against 728x90,
			// so 468x60 wins.
			int score = Math.abs(item.x - mBannerSize.x) + Math.abs(item.y - mBannerSize.y);
			if (score < min)
			{
				min = score;
				result = item;
				if (min == 0)
					break;
			}
		}

		if (result == null)
			result = sBannerDimensions.get(0);

		final String drawableName = "offline_banner_" + result.x + "x" + result.y;
		final int resId = res.getIdentifier(drawableName, "drawable", FrameworkWrapper.getPackageName());
		// No drawable with the derived name exists, so the offline banner stays without an image.
		if (resId <= 0) return null;
		return res.getDrawable(resId);
	}
	
	/*-----------------------------------------------------------------------------------------------*
	 * PUBLIC INTERFACE
	 *-----------------------------------------------------------------------------------------------*/
	public void adFailed()
	{
		if (mOfflineBanner != null)
			mOfflineBanner.setVisibility(View.VISIBLE);
	}
	
	public void adReceived()
	{
		if (mOfflineBanner != null)
			mOfflineBanner.setVisibility(View.INVISIBLE);
	}
	
	public boolean isVisible()
	{
		return mRootLayout.getVisibility() == View.VISIBLE;
	}
	
	public void removeFromSuperView()
	{
		FrameworkWrapper.removeView(mRootLayout);
	}
		
	public void setAdView(final View view)
	{
		if (mAdView != null)
			mRootLayout.removeView(mAdView);
		
		mAdView = view;
		
		if (mAdView != null)
		{
			// Uses the same layout rules as the offline banner, so the live ad covers it.
			mRootLayout.addView(mAdView, getBannerPosition());
			
			if (mRemoveAdButton != null)
				mRootLayout.bringChildToFront(mRemoveAdButton);
		}
	}
	
	public void setVisible(final boolean visible)
	{
		if (visible)
			mRootLayout.setVisibility(View.VISIBLE);
		else
			mRootLayout.setVisibility(View.GONE);
	}
	
	public void startRemoveAdButtonAnimation()
	{
		// Once a failed stop has made the button INVISIBLE, later starts do nothing.
		if (mRemoveAdButton != null && !mRemoveAdsButtonIsAnimating && mRemoveAdButton.getVisibility() != View.INVISIBLE)
		{
			mRemoveAdsButtonIsAnimating = true;
			// Blocks repeated presses while spinning. Only a successful stop makes the button
			// clickable again.
			mRemoveAdButton.setClickable(false);
			mRemoveAdButton.setImageResource(R.drawable.remove_ads_spinner);

			int l 	= mRemoveAdButton.getPaddingLeft();
			int r 	= mRemoveAdButton.getPaddingRight();
			int t 	= mRemoveAdButton.getPaddingTop();
			int b 	= mRemoveAdButton.getPaddingBottom();
			
			float centerX = 0.5f;
			float centerY = 0.5f;
			
			int width = 0;
			int height = 0;
			
			// With uneven padding, the pivot moves to the center of the image inside the padding.
			// For example, a width of 100 with l=10 and r=0 gives (100-0+10)/200 = 0.55.
			if (l != r) { width 	= mRemoveAdButton.getWidth(); 	centerX = (width - r + l) / (2.0f * width); }
			if (t != b) { height 	= mRemoveAdButton.getHeight(); 	centerY = (height - b + t) / (2.0f * height); }

			final RotateAnimation anim = new RotateAnimation(0f, 360f, RotateAnimation.RELATIVE_TO_SELF, centerX, RotateAnimation.RELATIVE_TO_SELF, centerY);
			anim.setRepeatCount(RotateAnimation.INFINITE);
			anim.setRepeatMode(RotateAnimation.RESTART);
			anim.setInterpolator(new LinearInterpolator());
			anim.setDuration(750);
			mRemoveAdButton.startAnimation(anim);
		}
	}
	
	public void stopRemoveAdButtonAnimation(boolean succeeded)
	{
		if ( mRemoveAdButton != null && mRemoveAdsButtonIsAnimating )
		{
			mRemoveAdsButtonIsAnimating = false;
			mRemoveAdButton.clearAnimation();
			mRemoveAdButton.setImageResource(R.drawable.remove_ads_button);
			
			// A failed attempt hides the button for good, and it stays unclickable.
			if (!succeeded)
				mRemoveAdButton.setVisibility(View.INVISIBLE);
			else
				mRemoveAdButton.setClickable(true);
		}
	}
}
