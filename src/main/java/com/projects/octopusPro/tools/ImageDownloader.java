package com.projects.octopusPro.tools;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.widget.ImageView;

import java.io.InputStream;
import java.net.URL;

/**
 * Downloads the image at the given URL. The result (a Bitmap, or null on failure) is set into the
 * ImageView when built with one; otherwise it is scaled to width x height for the caller's
 * onPostExecute.
 */
public class ImageDownloader extends AsyncTask<String, Void, Object> {

	private ImageView imageView;
	private int width;
	private int height;

	public ImageDownloader(int width, int height, Context context) {
		this.width = width;
		this.height = height;
	}

	public ImageDownloader(ImageView imageView, Context context) {
		this.imageView = imageView;
	}

	@Override
	protected Object doInBackground(String... urls) {
		try {
			InputStream in = new URL(urls[0]).openStream();
			Bitmap bitmap = BitmapFactory.decodeStream(in);
			in.close();
			if (bitmap != null && width > 0 && height > 0)
				bitmap = Bitmap.createScaledBitmap(bitmap, width, height, true);
			return bitmap;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	@Override
	protected void onPostExecute(Object result) {
		if (imageView != null && result != null)
			imageView.setImageBitmap((Bitmap) result);
	}
}
