/*
 * Declares getLogisticMissionResult, taking one JSONObject as its only argument.
 */
package com.projects.octopusPro.events;

import org.json.JSONObject;

public interface GMSUserGetLogisticMissionResult {
	void getLogisticMissionResult(JSONObject res);
}
