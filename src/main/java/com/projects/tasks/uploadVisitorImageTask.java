/*
 * Uploads a visitor's photo to the appointment's path through uploadImageTask's shared JPEG
 * helper, and hands the reply to the callback on the UI thread; responseMessage carries it between
 * the two.
 */
package com.projects.tasks;

import android.graphics.Bitmap;
import android.os.AsyncTask;

import com.projects.octopusPro.GMSApplication;
import com.projects.octopusPro.events.GMSUserUploadImageResult;

import org.json.JSONObject;

/**
 * Uploads the visitor's photo for an appointment, e.g. "/UploadVisitorImage/7".
 */
public class uploadVisitorImageTask extends AsyncTask<Void, Void, Void> {

	private GMSUserUploadImageResult gmsEvent;
	private String AppointmentId;
	private Bitmap selImage;
	private JSONObject responseMessage;

	/**
	 * AppointmentId is appended to the path as given, without the encoding the signature uploads
	 * apply to their token.
	 */
	public uploadVisitorImageTask(String AppointmentId, Bitmap selImage, GMSUserUploadImageResult gmsEvent) {
		this.gmsEvent = gmsEvent;
		this.AppointmentId = AppointmentId;
		this.selImage = selImage;
	}

	@Override
	protected Void doInBackground(Void... params) {
		// Never null: a failed upload comes back with "reason".
		responseMessage = uploadImageTask.uploadFile(selImage,
				GMSApplication.UploadServerURL + "/UploadVisitorImage/" + AppointmentId);

		return null;
	}

	@Override
	protected void onPostExecute(Void result) {
		gmsEvent.uploadImageResult(responseMessage);
	}

}
