package com.projects.octopusPro.tools;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * Sends a JSON body to the server and returns the reply as a JSONObject. The reply always carries
 * "resCode" (the HTTP status when the server did not send one), so callers never get null.
 */
public class JSONParser {

	public JSONParser() {
	}

	/** A bare array or scalar reply is returned under "Res". */
	public JSONObject makeHttpRequest(String url, String method, JSONObject params) throws IOException {
		return request(url, method, params, "Res");
	}

	/** A bare array reply is returned under "arr", a bare scalar under "Res". */
	public JSONObject makeHttpRequest2(String url, String method, JSONObject params) throws IOException {
		return request(url, method, params, "arr");
	}

	private JSONObject request(String url, String method, JSONObject params, String arrayKey) throws IOException {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		conn.setRequestMethod(method);
		conn.setConnectTimeout(30000);
		conn.setReadTimeout(60000);
		conn.setDoOutput(true);
		conn.setRequestProperty("Content-Type", "application/json; charset=UTF-8");
		conn.setRequestProperty("Accept", "application/json");
		OutputStream os = conn.getOutputStream();
		os.write((params == null ? "{}" : params.toString()).getBytes("UTF-8"));
		os.close();

		int code = conn.getResponseCode();
		InputStream is = (code >= 200 && code < 300) ? conn.getInputStream() : conn.getErrorStream();
		String body = "";
		try {
			if (is != null) {
				ByteArrayOutputStream bos = new ByteArrayOutputStream();
				byte[] buf = new byte[4096];
				int n;
				while ((n = is.read(buf)) != -1)
					bos.write(buf, 0, n);
				body = bos.toString("UTF-8");
			}
		} finally {
			if (is != null)
				is.close();
			conn.disconnect();
		}

		JSONObject res = new JSONObject();
		try {
			JSONTokener tokener = new JSONTokener(body);
			Object value = body.trim().length() == 0 ? "" : tokener.nextValue();
			if (tokener.nextClean() != 0)
				throw new JSONException("not JSON");
			if (value instanceof JSONObject)
				res = (JSONObject) value;
			else if (value instanceof JSONArray)
				res.put(arrayKey, value);
			else
				res.put("Res", value);
			if (!res.has("resCode"))
				res.put("resCode", code);
			if ((code < 200 || code >= 300) && !res.has("reason") && !res.has("Message"))
				res.put("reason", body.length() > 0 ? body : "HTTP " + code);
		} catch (JSONException e) {
			try {
				res = new JSONObject();
				res.put("resCode", code);
				res.put("reason", body.length() > 0 ? body : e.getMessage());
			} catch (JSONException e1) {
			}
		}
		return res;
	}
}
