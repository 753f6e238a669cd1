/*
 * Declares userEnabledDone, taking a reply string and a success flag.
 */
package com.projects.octopusPro.events;

public interface GMSUserEnabledDone {
	void userEnabledDone(String res, boolean succeded);
}
