/*
 * Declares sendMessageResult, taking one JSONObject as its only argument.
 */
package com.projects.octopusPro.events;

import org.json.JSONObject;

public interface GMSUserSendMessageResult {
	void sendMessageResult(JSONObject res);
}
