/*
 * Declares resolveLogisticMissionDone, taking reply string, success flag and JSONObject.
 */
package com.projects.octopusPro.events;

import org.json.JSONObject;

public interface GMSUserResolveLogisticMissionDone {
	void resolveLogisticMissionDone(String res, boolean succeded, JSONObject result);
}
