/*
 * Declares getQRVisitorDone, taking reply string, success flag and JSONObject.
 */
package com.projects.octopusPro.events;

import org.json.JSONObject;

public interface GMSUserGetQRVisitorDone {
	void getQRVisitorDone(String res, boolean succeded, JSONObject result);
}
