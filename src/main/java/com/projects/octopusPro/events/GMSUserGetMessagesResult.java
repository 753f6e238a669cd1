/*
 * Declares getMessagesResult, taking one JSONObject as its only argument.
 */
package com.projects.octopusPro.events;

import org.json.JSONObject;

public interface GMSUserGetMessagesResult {
	void getMessagesResult(JSONObject res);
}
