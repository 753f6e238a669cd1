/*
 * Declares signUpResult, taking one JSONObject as its only argument.
 */
package com.projects.octopusPro.events;

import org.json.JSONObject;

public interface GMSUserSignUpResult {
	void signUpResult(JSONObject res);
}
