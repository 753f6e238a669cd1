/*
 * Declares resolveLogisticMissionResult, taking one JSONObject as its only argument.
 */
package com.projects.octopusPro.events;

import org.json.JSONObject;

public interface GMSUserResolveLogisticMissionResult {
	void resolveLogisticMissionResult(JSONObject res);
}
