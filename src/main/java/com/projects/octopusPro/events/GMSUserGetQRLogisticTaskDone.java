/*
 * Declares getQRLogisticTaskDone, taking reply string, success flag and JSONObject.
 */
package com.projects.octopusPro.events;

import org.json.JSONObject;

public interface GMSUserGetQRLogisticTaskDone {
	void getQRLogisticTaskDone(String res, boolean succeded, JSONObject result);
}
