/*
 * Declares uploadImageResult, taking one JSONObject as its only argument.
 */
package com.projects.octopusPro.events;

import org.json.JSONObject;

public interface GMSUserUploadImageResult {
	void uploadImageResult(JSONObject res);
}
