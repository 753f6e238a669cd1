/*
 * Declares logoutDone, taking a reply string and a success flag.
 */
package com.projects.octopusPro.events;

public interface GMSUserLogoutDone {
	void logoutDone(String res, boolean succeded);
}
