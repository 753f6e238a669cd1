package com.projects.tasks;

import android.graphics.Bitmap;
import android.os.AsyncTask;

import com.projects.octopusPro.GMSApplication;
import com.projects.octopusPro.events.GMSUserUploadImageResult;

import org.json.JSONObject;

/**
 * Uploads a message picture as JPEG. On success the reply carries "symbol", which the message
 * or reply then sends as its image reference.
 */
public class uploadMsgImageTask extends AsyncTask<Void, Void, Void> {

	private GMSUserUploadImageResult gmsEvent;
	private Bitmap selImage;
	private JSONObject responseMessage;

	public uploadMsgImageTask(Bitmap selImage, GMSUserUploadImageResult gmsEvent) {
		this.gmsEvent = gmsEvent;
		this.selImage = selImage;
	}

	@Override
	protected Void doInBackground(Void... params) {
		// Never null: a failed upload comes back with "reason".
		responseMessage = uploadImageTask.uploadFile(selImage,
				GMSApplication.UploadServerURL + "/UploadMsgImage");

		return null;
	}

	@Override
	protected void onPostExecute(Void result) {
		gmsEvent.uploadImageResult(responseMessage);
	}

}
