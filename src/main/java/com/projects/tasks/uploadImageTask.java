package com.projects.tasks;

import android.graphics.Bitmap;
import android.os.AsyncTask;

import com.projects.octopusPro.GMSApplication;
import com.projects.octopusPro.events.GMSUserUploadImageResult;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Uploads the user's picture as JPEG to the upload server and passes the reply to the callback on
 * the UI thread. The static helpers here are shared by the other upload tasks.
 */
public class uploadImageTask extends AsyncTask<Void, Void, Void> {
	private GMSUserUploadImageResult gmsEvent;
	private String userID;
	private Bitmap selImage;
	private JSONObject responseMessage; // Server response

	public uploadImageTask(String userid, Bitmap selImage, GMSUserUploadImageResult gmsEvent) {
		this.gmsEvent = gmsEvent;
		userID = userid;
		this.selImage = selImage;
	}

	@Override
	protected Void doInBackground(Void... params) {
		responseMessage = uploadFile(selImage, GMSApplication.UploadServerURL + "/UploadUserImage/" + userID);

		return null;
	}

	@Override
	protected void onPostExecute(Void param) {
		gmsEvent.uploadImageResult(responseMessage);
	}

	/**
	 * Uploads the bitmap as a raw JPEG (quality 50) body.
	 *
	 * @param image bitmap to upload
	 * @param Url Server's Url
	 * @return the reply, never null: see post
	 */
	public static JSONObject uploadFile(Bitmap image, String Url)
	{
		try {
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			image.compress(Bitmap.CompressFormat.JPEG, 50, bos);
			return post(bos.toByteArray(), "image/jpeg", Url);
		} catch (Exception e) {
			e.printStackTrace();
			return failure(-1, e);
		}
	}

	/**
	 * Uploads the bytes of a local file as the raw request body.
	 *
	 * @param filePath path of the file to upload
	 * @param contentType Content-Type header of the request
	 * @param Url Server's Url
	 * @return the reply, never null: see post
	 */
	public static JSONObject uploadFile(String filePath, String contentType, String Url)
	{
		try {
			File file = new File(filePath);
			byte[] data = new byte[(int) file.length()];
			DataInputStream in = new DataInputStream(new FileInputStream(file));
			try {
				in.readFully(data);
			} finally {
				in.close();
			}
			return post(data, contentType, Url);
		} catch (Exception e) {
			e.printStackTrace();
			return failure(-1, e);
		}
	}

	/**
	 * POSTs data with no multipart wrapping. A body that is a JSON object is returned as it is, so
	 * keys such as "symbol" reach the caller; any other body comes back as {"res": body}. On any
	 * failure, including a status of 400 or more, the result is {"resCode", "reason"}, so callers
	 * can judge success by the absence of "reason".
	 */
	private static JSONObject post(byte[] data, String contentType, String Url)
	{
		HttpURLConnection conn = null;
		int serverResponseCode = -1;

		try
		{
			URL url = new URL(Url);
			conn = (HttpURLConnection) url.openConnection();

			conn.setDoInput(true);
			conn.setDoOutput(true);
			conn.setUseCaches(false);

			conn.setRequestMethod("POST");
			conn.setRequestProperty("Connection", "Keep-Alive");
			conn.setRequestProperty("Content-Type", contentType);
			conn.setFixedLengthStreamingMode(data.length);

			OutputStream os = conn.getOutputStream();
			os.write(data);
			os.flush();
			os.close();

			// For a status of 400 or more, getInputStream throws and the catch below builds the
			// failure reply.
			serverResponseCode = conn.getResponseCode();

			BufferedReader reader = new BufferedReader(new InputStreamReader(conn.getInputStream(), "UTF-8"), 8);
			StringBuilder sb = new StringBuilder();
			String line = null;
			while ((line = reader.readLine()) != null)
			{
				sb.append(line);
			}
			reader.close();
			String str = sb.toString();

			JSONObject o;
			try {
				o = new JSONObject(str);
			} catch (JSONException notAnObject) {
				o = new JSONObject();
				o.put("res", str);
			}
			return o;

		} catch (Exception e)
		{
			e.printStackTrace();
			return failure(serverResponseCode, e);
		} finally {
			if (conn != null)
				conn.disconnect();
		}
	}

	private static JSONObject failure(int resCode, Exception e)
	{
		JSONObject jObj = new JSONObject();
		try {
			jObj.put("resCode", resCode);
			// toString is never null, so "reason" is always present on failure.
			jObj.put("reason", e.toString());
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		return jObj;
	}
}
