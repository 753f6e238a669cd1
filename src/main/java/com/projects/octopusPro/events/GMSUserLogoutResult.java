/*
 * Declares logoutResult, taking one JSONObject as its only argument.
 */
package com.projects.octopusPro.events;

import org.json.JSONObject;

public interface GMSUserLogoutResult {
	void logoutResult(JSONObject res);
}
