/*
 * One option or value of an Additional field; which id fields are set depends on the parser.
 */
package com.projects.octopusPro.base;

public class Items {
	public String ItemName;
	public String ItemId;
	public String FiledMyId;
	public int FiledId;
}
