/*
 * Plain holder of a person's name, direct manager and role, facility, organization and TZ.
 */
package com.projects.octopusPro.base;

public class Person {
	public String Name;
	public String DirectManagerName;
	public String DirectManagerRole;
	public String Facility;
	public String OrganizationName;
	public String TZ;
}
