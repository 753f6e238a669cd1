/*
 * Declares refreshDone, taking a reply string and a success flag.
 */
package com.projects.octopusPro.events;

public interface GMSUserRefreshDone {
	void refreshDone(String res, boolean succeded);
}
