/*
 * Declares saveResult, taking one JSONObject as its only argument.
 */
package com.projects.octopusPro.events;

import org.json.JSONObject;

public interface GMSUserSaveResult {
	void saveResult(JSONObject res);
}
