/*
 * Declares uploadImageDone, taking a reply string and a success flag.
 */
package com.projects.octopusPro.events;

public interface GMSUserUploadImageDone {
	void uploadImageDone(String res, boolean succeded);
}
