/*
 * Declares sendMessageDone, taking a reply string and a success flag.
 */
package com.projects.octopusPro.events;

public interface GMSUserSendMessageDone {
	void sendMessageDone(String res, boolean succeded);
}
