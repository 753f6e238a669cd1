/*
 * Declares loginDone, taking a reply string and a success flag.
 */
package com.projects.octopusPro.events;

public interface GMSUserLoginDone {
	void loginDone(String res, boolean succeded);
}
