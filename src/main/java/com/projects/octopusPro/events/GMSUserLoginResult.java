/*
 * Declares loginResult, taking one JSONObject as its only argument.
 */
package com.projects.octopusPro.events;

import org.json.JSONObject;

public interface GMSUserLoginResult {
	void loginResult(JSONObject res);
}
