/*
 * Declares userInShiftDone, taking reply string, success flag and JSONObject.
 */
package com.projects.octopusPro.events;

import org.json.JSONObject;

public interface GMSUserInShiftDone {
	void userInShiftDone(String res, boolean succeded, JSONObject result);
}
