/*
 * Declares pushDone, taking a reply string and a success flag.
 */
package com.projects.octopusPro.events;

public interface GMSUserPushDone {
	void pushDone(String res, boolean succeded);
}
