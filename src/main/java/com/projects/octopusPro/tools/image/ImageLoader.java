package com.projects.octopusPro.tools.image;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;

import java.io.InputStream;
import java.net.URL;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * Loads an image URL on a background thread and shows it in the ImageView. When the URL does not
 * decode as an image, the WebView shows the URL instead and the ImageView is hidden.
 */
public class ImageLoader {

	private final Map<String, Bitmap> cache = Collections.synchronizedMap(new HashMap<String, Bitmap>());

	public ImageLoader(Context context) {
	}

	public void clearCache() {
		cache.clear();
	}

	/** loader is a drawable shown while loading, or 0 for none. */
	public void DisplayImage(final String url, int loader, final ImageView imageView, final Activity activity,
			final WebView webView) {
		Bitmap cached = cache.get(url);
		if (cached != null) {
			imageView.setImageBitmap(cached);
			return;
		}
		if (loader != 0)
			imageView.setImageResource(loader);
		new Thread(new Runnable() {
			@Override
			public void run() {
				Bitmap bitmap = null;
				try {
					InputStream in = new URL(url).openStream();
					bitmap = BitmapFactory.decodeStream(in);
					in.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
				final Bitmap result = bitmap;
				if (result != null)
					cache.put(url, result);
				activity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						if (result != null) {
							imageView.setImageBitmap(result);
						} else if (webView != null) {
							imageView.setVisibility(View.GONE);
							webView.setVisibility(View.VISIBLE);
							webView.loadUrl(url);
						}
					}
				});
			}
		}).start();
	}
}
