/*
 * Fetches one page of the messages a given user has sent and passes the JSON reply to a
 * GMSUserGetMessagesResult listener. The user id and paging values come from the constructor and
 * are sent with the device language to GetSentMessages. onPostExecute forwards json2 on the UI
 * thread.
 */
package com.projects.tasks;

import android.os.AsyncTask;

import com.projects.octopusPro.GMSApplication;
import com.projects.octopusPro.events.GMSUserGetMessagesResult;
import com.projects.octopusPro.tools.JSONParser;

import java.io.IOException;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class getOutMessagesTask  extends AsyncTask<Void, Void, Void> {
	
	private GMSUserGetMessagesResult gmsEvent;
	private int startIndex;
	private int nRecords;
	private String userID;
	private JSONObject json2;
	
	public getOutMessagesTask(String userid,int startIndex,int nRecords,GMSUserGetMessagesResult gmsEvent)
	{
		this.gmsEvent=gmsEvent;
		this.userID=userid;	
		this.startIndex=startIndex;
		this.nRecords=nRecords;
	}
	
    @Override
    protected Void doInBackground(Void... params) {
        try {
        	 JSONParser jsonParser = new JSONParser();
             JSONObject json=new JSONObject();

             // Here the user id is the one passed by the caller, not one read from the logged-in
             // user.
             json.put("UserId", userID);
             json.put("StartIndex",startIndex);
             json.put("NoOfRecords",nRecords);
             json.put("Language",  Locale.getDefault().getLanguage());
             
             json2 = jsonParser.makeHttpRequest2(GMSApplication.ServerURL + "/GetSentMessages", "POST",json);
        } catch (IOException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }
    
    @Override
    protected void onPostExecute(Void result) {
    	// Receives null when the background request threw.
    	gmsEvent.getMessagesResult(json2);
    }

}
