/*
 * Declares getQRVisitorResult, taking one JSONObject as its only argument.
 */
package com.projects.octopusPro.events;

import org.json.JSONObject;

public interface GMSUserGetQRscanTypeResult {
	void getQRVisitorResult(JSONObject res);
}
