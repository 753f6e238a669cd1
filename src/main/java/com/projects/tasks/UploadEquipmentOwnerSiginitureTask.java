/*
 * Runs the signature upload on a background thread and hands the reply to the callback on the UI
 * thread. EquipmentId is appended to the path exactly as given, without encoding.
 */
package com.projects.tasks;

import android.graphics.Bitmap;
import android.os.AsyncTask;

import com.projects.octopusPro.GMSApplication;
import com.projects.octopusPro.events.GMSUserUploadImageResult;

import org.json.JSONObject;

/**
 * Uploads the signature of the guard taking over equipment, e.g.
 * "/UploadEquipmentOwnerSiginiture/5".
 */
public class UploadEquipmentOwnerSiginitureTask extends AsyncTask<Void, Void, Void> {

	private GMSUserUploadImageResult gmsEvent;
	private String EquipmentId;
	private Bitmap selImage;
	/**
	 * Written in doInBackground and read in onPostExecute, which AsyncTask runs only after it
	 * returns, so the callback sees the finished reply.
	 */
	private JSONObject responseMessage;

	public UploadEquipmentOwnerSiginitureTask(String EquipmentId, Bitmap selImage, GMSUserUploadImageResult gmsEvent) {
		this.gmsEvent = gmsEvent;
		this.EquipmentId = EquipmentId;
		this.selImage = selImage;
	}

	@Override
	protected Void doInBackground(Void... params) {
		// Never null: a failed upload comes back with "reason".
		responseMessage = uploadImageTask.uploadFile(selImage,
				GMSApplication.UploadServerURL + "/UploadEquipmentOwnerSiginiture/" + EquipmentId);

		return null;
	}

	@Override
	protected void onPostExecute(Void result) {
		// Runs on the UI thread, so the callback may update views directly.
		gmsEvent.uploadImageResult(responseMessage);
	}

}
