/*
 * Serializable holder for a list of Additional objects, given at construction and returned
 * unchanged; the static dNode is shared by every instance and is not part of its serialized form.
 */
package com.projects.octopusPro.base;

import java.io.Serializable;
import java.util.ArrayList;

public class AdditionalSer implements Serializable{
	private static final long serialVersionUID = -1683550722484437339L;
	public static transient AdditionalSer dNode = null;
	private ArrayList<Additional> parliaments = null;
	public AdditionalSer(ArrayList<Additional> data)
	{		
		parliaments = data;
	}
	
	public ArrayList<Additional> getParliaments()
	{
		return parliaments;
	}
}
