/*
 * Plain holder of a latitude, a longitude and the address text.
 */
package com.projects.octopusPro.base;

public class Address {	
	public double lat;
	public double leng;
	public String adress;
}
