package com.projects.tasks;

import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;

import com.projects.octopusPro.GMSApplication;
import com.projects.octopusPro.events.GMSUserUploadImageResult;

import org.json.JSONObject;

/**
 * Uploads the visitor's own signature. The visitor's scan token becomes an encoded path segment.
 */
public class uploadVisitorSignatureImageTask extends AsyncTask<Void, Void, Void> {

	private GMSUserUploadImageResult gmsEvent;
	private String qrcode;
	private Bitmap selImage;
	private JSONObject responseMessage;

	public uploadVisitorSignatureImageTask(String qrcode, Bitmap selImage, GMSUserUploadImageResult gmsEvent) {
		this.gmsEvent = gmsEvent;
		this.qrcode = qrcode;
		this.selImage = selImage;
	}

	@Override
	protected Void doInBackground(Void... params) {
		// Never null: a failed upload comes back with "reason".
		responseMessage = uploadImageTask.uploadFile(selImage,
				GMSApplication.UploadServerURL + "/UploadVisitorSignatureImage/" + Uri.encode(qrcode));

		return null;
	}

	@Override
	protected void onPostExecute(Void result) {
		gmsEvent.uploadImageResult(responseMessage);
	}

}
