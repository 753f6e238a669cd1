/*
 * Declares createUpdateVisitorDone, taking a reply string and a success flag.
 */
package com.projects.octopusPro.events;

public interface GMSUserCreateUpdateVisitorDone {
	void createUpdateVisitorDone(String res, boolean succeded);
}
