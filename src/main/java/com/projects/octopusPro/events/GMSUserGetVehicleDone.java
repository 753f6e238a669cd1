/*
 * Declares getVehicleDone, taking reply string, success flag and JSONObject.
 */
package com.projects.octopusPro.events;

import org.json.JSONObject;

public interface GMSUserGetVehicleDone {
	void getVehicleDone(String res, boolean succeded, JSONObject result);
}
