/*
 * Loads images into ImageViews through the superclass's download-and-set path, attaching a 200 ms
 * switch animation for the target view. The public entry points take either an int or a Bitmap as
 * the default. All requests go through the overridden method, which replaces whatever animation
 * listener it is given. One shared instance is created lazily from the social layer's cache
 * directory.
 */
package com.talmetec.teleyare.logic.caching;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;

import com.talmetec.teleyare.logic.Social;
import com.talmetec.teleyare.views.animations.OnSwitchAnimationListener;
import com.talmetec.teleyare.views.animations.SwitchAnimationAdapter;
import com.x.caching.AdapterCacheController;

public class CacheControllerCompat extends AdapterCacheController {

	public CacheControllerCompat(String parameCacheDir) {
		super(parameCacheDir);
	}

	private static CacheControllerCompat mInstance;

	@Override
	protected void m_downloadAndSetBitmap(ImageView imageView, String path, Object defaultObject, AnimationSwitcherListener animationSwitcherListener) {
		// The listener passed in is ignored and a fresh one is built for this view, so callers
		// cannot supply their own animation.
		super.m_downloadAndSetBitmap(imageView, path, defaultObject, m_getSwitcherAnimation(imageView));
	}

	/**
	 * download image, from server or cache and setBitmap on ImageView
	 * 
	 * @param imageView
	 * @param path
	 * @param defaultBitmap
	 */
	public void downloadAndSetimageViewBitmap(ImageView imageView, String path, int defaultBitmap) {
		m_downloadAndSetBitmap(imageView, path, defaultBitmap, m_getSwitcherAnimation(imageView));
	}

	public void downloadAndSetBitmap(ImageView imageView, String path, Bitmap bitmap) {
		m_downloadAndSetBitmap(imageView, path, bitmap, m_getSwitcherAnimation(imageView));
	}

	private AnimationSwitcherListener m_getSwitcherAnimation(final ImageView imageView) {
		return new AnimationSwitcherListener() {

			@Override
			public void start(final OnSwitch onSwitch) {
				new SwitchAnimationAdapter(imageView, 200L, new OnSwitchAnimationListener() {

					@Override
					public void onSwitch(final View view) {
						// Without this check, a null callback would throw when the animation
						// reaches its switch point.
						if (onSwitch != null) {
							onSwitch.onSwitch();
						}
					}

				}).start();
			}
		};
	}

	/**
	 * The context is used only on the first call; later calls return the same instance whatever
	 * context they pass.
	 */
	public static CacheControllerCompat getInstance(Context context) {
		if (mInstance == null) {
			mInstance = new CacheControllerCompat(Social.getInstance(context).getCacheDir().getPath());
		}

		return mInstance;
	}
}
