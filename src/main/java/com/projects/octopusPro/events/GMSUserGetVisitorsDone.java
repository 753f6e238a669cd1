/*
 * Declares getVisitorsDone, taking reply string, success flag and JSONArray.
 */
package com.projects.octopusPro.events;

import org.json.JSONArray;

public interface GMSUserGetVisitorsDone {
	void getVisitorsDone(String res, boolean succeded, JSONArray json);
}
