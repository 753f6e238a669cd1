/*
 * Declares getRemoteDoorDone, taking reply string, success flag and JSONArray.
 */
package com.projects.octopusPro.events;

import org.json.JSONArray;

public interface GMSUserGetRemoteDoorDone {
	void getRemoteDoorDone(String res, boolean succeded, JSONArray json);
}
