/*
 * Uploads a bitmap to the upload server off the UI thread, putting the computed report id and
 * question id in the URL path. It then passes the JSON response to the callback's
 * uploadImageResult on the UI thread.
 */
package com.projects.tasks.SA;

import android.graphics.Bitmap;
import android.os.AsyncTask;

import com.projects.octopusPro.GMSApplication;
import com.projects.octopusPro.events.GMSUserUploadImageResult;
import com.projects.tasks.uploadImageTask;

import org.json.JSONObject;

public class UploadSAComputedQuestionTask extends AsyncTask<Void, Void, Void> {

	private GMSUserUploadImageResult gmsEvent;
	private int SAComputedReportId, SAQuestionId;
	private Bitmap selImage;
	private JSONObject responseMessage;

	public UploadSAComputedQuestionTask(int SAComputedReportId,
			int SAQuestionId, Bitmap selImage, GMSUserUploadImageResult gmsEvent) {
		this.gmsEvent = gmsEvent;
		this.SAComputedReportId = SAComputedReportId;
		this.SAQuestionId = SAQuestionId;
		this.selImage = selImage;

	}

	@Override
	protected Void doInBackground(Void... params) {
		// For report 5 and question 12 the URL ends in /UploadSAComputedQuestion/5/12. Whatever
		// uploadFile returns is forwarded unchanged.
		responseMessage = uploadImageTask.uploadFile(selImage,
				GMSApplication.UploadServerURL
						+ "/UploadSAComputedQuestion/"
						+ this.SAComputedReportId + "/" + this.SAQuestionId);

		return null;
	}

	@Override
	protected void onPostExecute(Void result) {
		gmsEvent.uploadImageResult(responseMessage);
	}

}
