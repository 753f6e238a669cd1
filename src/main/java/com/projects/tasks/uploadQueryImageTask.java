package com.projects.tasks;

import android.graphics.Bitmap;
import android.os.AsyncTask;

import com.projects.octopusPro.GMSApplication;
import com.projects.octopusPro.events.GMSUserUploadImageResult;

import org.json.JSONObject;

/**
 * Uploads a picture for a preset report answer sheet. The report id (the CreateReport Res)
 * becomes a path segment, e.g. "/UploadQueryImage/12".
 */
public class uploadQueryImageTask extends AsyncTask<Void, Void, Void> {

	private GMSUserUploadImageResult gmsEvent;
	private String ComputedPresetReportId;
	private Bitmap selImage;
	private JSONObject responseMessage;

	public uploadQueryImageTask(String ComputedPresetReportId, Bitmap selImage, GMSUserUploadImageResult gmsEvent) {
		this.gmsEvent = gmsEvent;
		this.ComputedPresetReportId = ComputedPresetReportId;
		this.selImage = selImage;
	}

	@Override
	protected Void doInBackground(Void... params) {
		// Never null: a failed upload comes back with "reason".
		responseMessage = uploadImageTask.uploadFile(selImage,
				GMSApplication.UploadServerURL + "/UploadQueryImage/" + ComputedPresetReportId);

		return null;
	}

	@Override
	protected void onPostExecute(Void result) {
		gmsEvent.uploadImageResult(responseMessage);
	}

}
