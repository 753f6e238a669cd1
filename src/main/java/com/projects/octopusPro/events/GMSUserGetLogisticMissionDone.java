/*
 * Declares getLogisticMissionDone, taking reply string, success flag and JSONObject.
 */
package com.projects.octopusPro.events;

import org.json.JSONObject;

public interface GMSUserGetLogisticMissionDone {
	void getLogisticMissionDone(String res, boolean succeded, JSONObject result);
}
