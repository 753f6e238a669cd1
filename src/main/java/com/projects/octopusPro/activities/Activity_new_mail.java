/*
 * Declares an Android FragmentActivity with fields for JSON data, image attachments and location
 * state; creating it runs only the platform's default setup.
 */
package com.projects.octopusPro.activities;

import android.content.Context;
import android.graphics.Bitmap;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.projects.octopusPro.tools.GeoFetch;

import org.json.JSONArray;
import org.json.JSONObject;

public class Activity_new_mail extends FragmentActivity {
	
	JSONArray json2, jsonUsers;
	Context tContext;
	JSONObject res;
	public MsgActivity activity;
	/**
	 * Starts false, since nothing in onCreate sets it.
	 */
	boolean checkIncident=false;
	Bitmap bitmap,selImage;
	String  imgSrc;
	ImageView imageAttach,imageAttachremove;
	LinearLayout attachFile;
	private Location location;

	Location currLoc;
	private GeoFetch geofetcher;
	private Uri mImageUri;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Android requires the superclass onCreate call; leaving it out makes the framework throw
		// when the activity starts.
		super.onCreate(savedInstanceState);

	}
}
