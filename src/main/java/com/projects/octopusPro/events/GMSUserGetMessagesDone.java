/*
 * Callback taking reply text, success flag and JSONArray; Measure alerts the text on failure.
 */
package com.projects.octopusPro.events;

import org.json.JSONArray;

public interface GMSUserGetMessagesDone {
	void getMessagesDone(String res, boolean succeded, JSONArray json);
}
