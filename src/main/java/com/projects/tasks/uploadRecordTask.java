package com.projects.tasks;

import android.os.AsyncTask;

import com.projects.octopusPro.GMSApplication;
import com.projects.octopusPro.events.GMSUserUploadImageResult;

import org.json.JSONObject;

/**
 * Uploads a recorded voice file (AAC in an MPEG-4 container) as the raw request body. Both
 * targets become path segments, e.g. group 4 and user 0 give "/UploadRecord/4/0". On success the
 * reply carries "symbol", which the voice message then refers to.
 */
public class uploadRecordTask extends AsyncTask<Void, Void, Void> {

	private GMSUserUploadImageResult gmsEvent;
	private int groupid, userId;
	private String filePath;
	private JSONObject responseMessage;

	/**
	 * groupid is 0 or -1 for the two broadcast modes, a GroupId for a group, -2 for a private
	 * message to userId, and -3 for the group whose id is -2.
	 */
	public uploadRecordTask(int groupid, int userId, String filePath, GMSUserUploadImageResult gmsEvent) {
		this.gmsEvent = gmsEvent;
		this.groupid = groupid;
		this.userId = userId;
		this.filePath = filePath;
	}

	@Override
	protected Void doInBackground(Void... params) {
		// Never null: a failed read or upload comes back with "reason".
		responseMessage = uploadImageTask.uploadFile(filePath, "audio/mp4",
				GMSApplication.UploadServerURL + "/UploadRecord/" + groupid + "/" + userId);

		return null;
	}

	@Override
	protected void onPostExecute(Void result) {
		gmsEvent.uploadImageResult(responseMessage);
	}

}
