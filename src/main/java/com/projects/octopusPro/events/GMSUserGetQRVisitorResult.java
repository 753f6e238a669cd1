/*
 * Declares getQRVisitorResult, taking one JSONObject as its only argument.
 */
package com.projects.octopusPro.events;

import org.json.JSONObject;

public interface GMSUserGetQRVisitorResult {
	void getQRVisitorResult(JSONObject res);
}
