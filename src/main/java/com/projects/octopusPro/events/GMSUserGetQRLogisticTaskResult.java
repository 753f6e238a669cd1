/*
 * Declares getQRLogisticTaskResult, taking one JSONObject as its only argument.
 */
package com.projects.octopusPro.events;

import org.json.JSONObject;

public interface GMSUserGetQRLogisticTaskResult {
	void getQRLogisticTaskResult(JSONObject res);
}
