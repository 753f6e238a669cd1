/*
 * Declares getOpenRemoteDoorResult, taking one JSONObject as its only argument.
 */
package com.projects.octopusPro.events;

import org.json.JSONObject;

public interface GMSUserGetOpenRemoteDoorResult {
	void getOpenRemoteDoorResult(JSONObject res);
}
