/*
 * Shared helpers: a fixed six-colour palette, a loader that turns a content Uri into a bitmap of
 * fixed size, and a maker of temporary files in a hidden folder on external storage.
 */
package com.projects.octopusPro.base;

import android.content.ContentResolver;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.widget.Toast;

import com.projects.octopusPro.R;

import java.io.File;

public class Global {

	/**
	 * Six hex colours with indexes 0 to 5; any other index throws ArrayIndexOutOfBoundsException.
	 */
	public static String[] colorList = { "#000000", "#818181", "#668d11",
			"#faba01", "#e35722", "#a80000" };

	public static Bitmap grabImage(Context context, Uri mImageUri) {
		context.getContentResolver().notifyChange(mImageUri, null);
		ContentResolver cr = context.getContentResolver();
		Bitmap bitmap;
		try {
			bitmap = MediaStore.Images.Media.getBitmap(cr,
					mImageUri);
			// Every image is scaled to exactly 1000 by 800 whatever its shape, so a 3000 by 4000
			// portrait comes out stretched.
			bitmap = Bitmap.createScaledBitmap(bitmap, 1000, 800, true);
		} catch (Exception e) {
			// On any failure the user sees a toast beginning with the app name, and the caller
			// gets null to handle.
			Toast.makeText(
					context,
					context.getResources().getString(R.string.app_name_toast)
							+ "Failed to load", Toast.LENGTH_SHORT).show();
			bitmap = null;
		}
		return bitmap;
	}

	public static File createTemporaryFile(String part, String ext)
			throws Exception {
		File tempDir = Environment.getExternalStorageDirectory();
		// Files go into ".temp" under the external storage root; the mkdir result is not checked,
		// so if the folder cannot be made createTempFile throws to the caller.
		tempDir = new File(tempDir.getAbsolutePath() + "/.temp/");
		if (!tempDir.exists()) {
			tempDir.mkdir();
		}
		// File.createTempFile needs a prefix of at least three characters, so a shorter part
		// throws IllegalArgumentException.
		return File.createTempFile(part, ext, tempDir);
	}

}
