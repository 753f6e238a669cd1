/*
 * Declares getMessageDetailsResult, taking one JSONObject as its only argument.
 */
package com.projects.octopusPro.events;

import org.json.JSONObject;

public interface GMSUserGetMessageDetailsResult {
	void getMessageDetailsResult(JSONObject res);
}
