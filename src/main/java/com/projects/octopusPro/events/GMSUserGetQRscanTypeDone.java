/*
 * Declares getQRscanTypeDone, taking reply string, success flag and JSONObject.
 */
package com.projects.octopusPro.events;

import org.json.JSONObject;

public interface GMSUserGetQRscanTypeDone {
	void getQRscanTypeDone(String res, boolean succeded, JSONObject result);
}
