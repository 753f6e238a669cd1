/*
 * Holds a name, a phone number and an int id, all set once by the constructor; only name and phone
 * have getters.
 */
package com.projects.octopusPro.tools;

/**
 * One phone book entry.
 */
public class Contact {

	private String name;
	private String phone;
	private int id;

	public Contact(String name, String phone, int id) {
		this.name = name;
		this.phone = phone;
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public String getPhone() {
		return phone;
	}
}
