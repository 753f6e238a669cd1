/*
 * Declares getVehicleResult, taking one JSONObject as its only argument.
 */
package com.projects.octopusPro.events;

import org.json.JSONObject;

public interface GMSUserGetVehicleResult {
	void getVehicleResult(JSONObject res);
}
