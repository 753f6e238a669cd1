/*
 * Declares userInShiftResult, taking one JSONObject as its only argument.
 */
package com.projects.octopusPro.events;

import org.json.JSONObject;

public interface GMSUserInShiftResult {
	void userInShiftResult(JSONObject res);
}
