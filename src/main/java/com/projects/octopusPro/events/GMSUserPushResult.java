/*
 * Declares pushResult, taking one JSONObject as its only argument.
 */
package com.projects.octopusPro.events;

import org.json.JSONObject;

public interface GMSUserPushResult {
	void pushResult(JSONObject res);
}
