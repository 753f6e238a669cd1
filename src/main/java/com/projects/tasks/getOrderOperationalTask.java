/*
 * Looks up a single operational order by id on the server and passes the JSON reply to a
 * GMSUserGetMessageDetailsResult listener. The id arrives as messageId and is sent as
 * OrderOperationId together with the device language. The reply is kept in json2 until
 * onPostExecute delivers it on the UI thread.
 */
package com.projects.tasks;

import android.os.AsyncTask;

import com.projects.octopusPro.GMSApplication;
import com.projects.octopusPro.events.GMSUserGetMessageDetailsResult;
import com.projects.octopusPro.tools.JSONParser;

import java.io.IOException;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class getOrderOperationalTask extends AsyncTask<Void, Void, Void> {

    private int messageId;
    private JSONObject json2;
    private GMSUserGetMessageDetailsResult gmsEvent;

    public getOrderOperationalTask(int messageId,
                                   GMSUserGetMessageDetailsResult gmsEvent) {
        this.gmsEvent = gmsEvent;
        this.messageId = messageId;
    }

    @Override
    protected Void doInBackground(Void... params) {
        try {
            JSONParser jsonParser = new JSONParser();
            JSONObject json = new JSONObject();
            json.put("Language", Locale.getDefault().getLanguage());

            json.put("OrderOperationId", messageId);
            // This task posts through makeHttpRequest, while most other tasks in this package use
            // makeHttpRequest2.
            json2 = jsonParser.makeHttpRequest(GMSApplication.ServerURL
                            + "/GetOrderOperational", "POST",
                    json);

        } catch (IOException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    protected void onPostExecute(Void result) {
        // Receives null if the request failed with IOException or JSONException.
        gmsEvent.getMessageDetailsResult(json2);
    }
}
