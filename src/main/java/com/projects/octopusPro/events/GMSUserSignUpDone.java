/*
 * Declares signUpDone, taking a reply string and a success flag.
 */
package com.projects.octopusPro.events;

public interface GMSUserSignUpDone {
	void signUpDone(String res, boolean succeded);
}
