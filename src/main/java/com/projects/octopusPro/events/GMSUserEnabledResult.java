/*
 * Declares userEnabledResult, taking one JSONObject as its only argument.
 */
package com.projects.octopusPro.events;

import org.json.JSONObject;

public interface GMSUserEnabledResult {
	void userEnabledResult(JSONObject res);
}
