/*
 * Uploads a bitmap as a raw JPEG body to the upload server and reports the outcome to an
 * image-upload listener. doInBackground calls the static uploadFile with a fixed path under
 * UploadServerURL and keeps its result in responseMessage, which onPostExecute passes on from the
 * UI thread. uploadFile performs the HTTP POST with HttpURLConnection and reads the whole response
 * as UTF-8 text. It turns either that text or the failure into a JSONObject.
 */
package com.projects.tasks;

import android.graphics.Bitmap;
import android.os.AsyncTask;

import com.projects.octopusPro.GMSApplication;
import com.projects.octopusPro.events.GMSUserUploadImageResult;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONException;
import org.json.JSONObject;

public class UploadAnonimousEventImageTask extends AsyncTask<Void, Void, Void> {
	private GMSUserUploadImageResult gmsEvent;
	private String userID;
	private Bitmap selImage;
	private JSONObject responseMessage; // Server response
	
	public UploadAnonimousEventImageTask(String userid, Bitmap selImage, GMSUserUploadImageResult gmsEvent) {
		this.gmsEvent = gmsEvent;
    	userID = userid;
    	this.selImage = selImage;
	}
	
	@Override
    protected Void doInBackground(Void... params) {
		// upload image as JPEG to server
		responseMessage = uploadFile(selImage, GMSApplication.UploadServerURL + "/UploadAnonimousEventImage/" + 10 + "/JPEG");
        
        return null;
	}
	
    @Override
	protected void onPostExecute(Void param) {
		gmsEvent.uploadImageResult(responseMessage);
	}
    
    /**
     * Uploading provided bitmap to server
     * 
     * @param image bitmap to upload
     * @param Url Server's Url
     * @return Server's message
     */
	public static JSONObject uploadFile(Bitmap image, String Url)
	{
	    // The returned object is never null. On success its "res" key holds the response body with
	    // every "/" removed; when the upload fails it is {resCode, reason}.
	    JSONObject o = new JSONObject(); 
		HttpURLConnection conn = null;
	    DataOutputStream dos = null;
	    JSONObject jObj = null;  
	    String str = null;
	    // Starts at -1, so a failure before getResponseCode shows up as resCode -1 in the error
	    // object. After that call it holds the real HTTP status.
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
	        // The body is the JPEG bytes alone, with no multipart wrapping, so the server reads
	        // the image straight from the request stream.
	        conn.setRequestProperty("Content-Type", "image/jpeg");

	        dos = new DataOutputStream(conn.getOutputStream());

	        // write bitmap to output stream
	        image.compress(Bitmap.CompressFormat.JPEG, 50, dos);

	        // getResponseCode completes the request: the JPEG written at quality 50 is sent and
	        // the status is read. getInputStream then throws for error statuses, which sends
	        // control to the outer catch with the real code already in serverResponseCode.
	        serverResponseCode = conn.getResponseCode();
            conn.getResponseMessage();

            InputStream is = conn.getInputStream();
            try{
            // The 8 only sizes the reader's internal buffer. readLine drops line breaks, so a
            // multi-line body is joined into one string.
            BufferedReader reader = new BufferedReader(new InputStreamReader(is, "UTF-8"),8);
            StringBuilder sb = new StringBuilder();
            String line = null;
            while ((line = reader.readLine()) != null)
            {
            	 sb.append(line);               
            }
            is.close();
            str = sb.toString();
            }catch(Exception ex){
            	// The stream is closed before rethrowing so that the outer catch builds the error
            	// object. str stays null on this path.
            	is.close();
        		 ex.printStackTrace();
        		 throw ex;
        	 }
	        
	        //close the streams //
	        dos.flush();
	        dos.close();

	    } catch (Exception e)
	    {
	         		 e.printStackTrace();
	        try {
        		// Any exception from URL parsing through stream close lands here. A non-null jObj
        		// is what makes the method return the error object instead of o.
        		jObj = new JSONObject();
            jObj.put("resCode", serverResponseCode);
            jObj.put("reason", e.toString());
        } catch (JSONException e1) {
        		 e1.printStackTrace();
        } 
	         
	    } finally {
	        if (dos != null) {
	            try {
	                dos.close();
	            } catch (Exception e) {
	                e.printStackTrace();
	            }
	        }
	        if (conn != null) {
	            // disconnect runs whether the upload worked or not.
	            conn.disconnect();
	        }
	    }

        try {
       	 
        		if (str != null) {
        			// Example: a body of "abc/def" becomes "abcdef".
        			str = str.replace("/", "");
        		}
        		// When str is null, org.json's put removes the "res" mapping instead of storing
        		// null, so o stays empty. o is only returned when jObj is null.
        		o.put("res", str);

        } catch (JSONException e) {
       	 e.printStackTrace();
        } 
        
	    return jObj != null ? jObj : o;

	} // end uploadFile
}
