/*
 * Declares getOpenRemoteDoorDone, taking reply string, success flag and JSONObject.
 */
package com.projects.octopusPro.events;

import org.json.JSONObject;

public interface GMSUserGetOpenRemoteDoorDone {
	void getOpenRemoteDoorDone(String res, boolean succeded, JSONObject result);
}
