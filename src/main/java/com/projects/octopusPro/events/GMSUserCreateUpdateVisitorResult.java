/*
 * Declares createUpdateVisitorResult, taking one JSONObject as its only argument.
 */
package com.projects.octopusPro.events;

import org.json.JSONObject;

public interface GMSUserCreateUpdateVisitorResult {
	void createUpdateVisitorResult(JSONObject res);
}
