/*
 * Declares getVisitorsResult, taking one JSONObject as its only argument.
 */
package com.projects.octopusPro.events;

import org.json.JSONObject;

public interface GMSUserGetVisitorsResult {
	void getVisitorsResult(JSONObject res);
}
