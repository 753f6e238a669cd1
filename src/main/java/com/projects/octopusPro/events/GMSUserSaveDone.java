/*
 * Declares saveDone, taking a reply string and a success flag.
 */
package com.projects.octopusPro.events;

public interface GMSUserSaveDone {
	void saveDone(String res, boolean succeded);
}
