/*
 * Fetches the questions for several SA category-question ids, one POST to GetSAQuestions per id,
 * and merges the replies into one object for a GMSUserGetMessagesResult callback. The requests run
 * one after another on the background thread. Each reply's "arr" array is appended to resArray in
 * the same order as the ids, then put under "arr" together with resCode 200.
 */
package com.projects.tasks.SA;

import android.os.AsyncTask;

import com.projects.octopusPro.GMSApplication;
import com.projects.octopusPro.events.GMSUserGetMessagesResult;
import com.projects.octopusPro.tools.JSONParser;

import java.io.IOException;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetSAQuestionsTask extends AsyncTask<Void, Void, Void> {

    private GMSUserGetMessagesResult gmsEvent;
    private JSONObject json2;
    private JSONArray resArray;
    private List<String> SACatQuestionId;

    public GetSAQuestionsTask(List<String> reportId, GMSUserGetMessagesResult event) {
        gmsEvent = event;
        this.SACatQuestionId = reportId;
        // Both result holders are created here so that the callback receives a non-null object
        // even when every request fails.
        this.resArray = new JSONArray();
        this.json2 = new JSONObject();
    }

    @Override
    protected Void doInBackground(Void... params) {
        try {
            // The requests are sequential, so the total time grows with the number of ids; an
            // empty list makes no request and returns an empty arr.
            for (int i = 0; i < SACatQuestionId.size(); i++) {

                JSONParser jParser = new JSONParser();
                JSONObject json = new JSONObject();
                json.put("SACatQuestionId", SACatQuestionId.get(i));
                json.put("Language", Locale.getDefault().getLanguage());
                JSONObject res = jParser.makeHttpRequest2(GMSApplication.ServerURL + "/GetSAQuestions", "POST", json);

                // The result is a nested array. For ids "3" and "8", arr becomes [questions for 3,
                // questions for 8]. If a reply has no "arr", getJSONArray throws JSONException and
                // the remaining ids are skipped.
                this.resArray.put(res.getJSONArray("arr"));

            }
            this.json2.put("arr", this.resArray);
            // resCode is set to 200 by this code, not read from a server reply, and only after
            // every id has been handled.
            this.json2.put("resCode", 200);

        } catch (IOException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    protected void onPostExecute(Void result) {
        // After a caught exception, json2 is the empty object from the constructor without arr or
        // resCode, unless the failure came after both were put.
        gmsEvent.getMessagesResult(this.json2);
    }

}
