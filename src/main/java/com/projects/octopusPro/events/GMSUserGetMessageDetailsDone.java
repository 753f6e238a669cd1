/*
 * Declares getMessageDetailsDone, taking reply string, success flag and JSONObject.
 */
package com.projects.octopusPro.events;

import org.json.JSONObject;

public interface GMSUserGetMessageDetailsDone {
	void getMessageDetailsDone(String res, boolean succeded, JSONObject result);
}
