package com.projects.tasks;

import android.os.AsyncTask;

import com.projects.octopusPro.GMSApplication;
import com.projects.octopusPro.base.GMSUser;
import com.projects.octopusPro.events.GMSUserUploadImageResult;

import org.json.JSONObject;

/**
 * Uploads the text log file as the raw request body. The current user's id becomes a path segment,
 * e.g. "/UploadLogsFile/15".
 */
public class UploadLogsFileTask extends AsyncTask<Void, Void, Void> {

	private GMSUserUploadImageResult gmsEvent;
	private String filePath;
	private JSONObject responseMessage;

	public UploadLogsFileTask(String filePath, GMSUserUploadImageResult gmsEvent) {
		this.gmsEvent = gmsEvent;
		this.filePath = filePath;
	}

	@Override
	protected Void doInBackground(Void... params) {
		// UserId is read from the current user when the task runs. The result is never null: a
		// missing file or a failed upload comes back with "reason".
		responseMessage = uploadImageTask.uploadFile(filePath, "text/plain",
				GMSApplication.UploadServerURL + "/UploadLogsFile/" + GMSUser.getCurrentUser().getString("UserId"));

		return null;
	}

	@Override
	protected void onPostExecute(Void result) {
		gmsEvent.uploadImageResult(responseMessage);
	}

}
