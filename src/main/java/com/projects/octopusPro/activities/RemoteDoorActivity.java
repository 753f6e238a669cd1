/*
 * Shows a single screen from the remote door layout and keeps a reference to its image view, with
 * no further behavior.
 */
package com.projects.octopusPro.activities;

import android.app.Activity;
import android.os.Bundle;
import android.widget.ImageView;

import com.projects.octopusPro.R;

public class RemoteDoorActivity extends Activity {
	ImageView imRemoteDoor;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_remote_door);
		imRemoteDoor=(ImageView)findViewById(R.id.remotedoor);

		 
		
	}
	

	
}
