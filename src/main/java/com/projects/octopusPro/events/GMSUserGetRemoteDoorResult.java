/*
 * Declares getRemoteDoorResult, taking one JSONObject as its only argument.
 */
package com.projects.octopusPro.events;

import org.json.JSONObject;

public interface GMSUserGetRemoteDoorResult {
	void getRemoteDoorResult(JSONObject res);
}
