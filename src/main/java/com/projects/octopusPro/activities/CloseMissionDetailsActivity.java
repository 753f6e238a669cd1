/*
 * Shows a description passed in the launching intent and lets the user send a free-text comment
 * for the mission id also passed in, through the current GMSUser's ResolveLogisticMission.
 * onCreate must run first: it binds the views, reads the extras into sMissionId and wires both
 * buttons. The server callback shows the server message on failure or a localized success text
 * otherwise, each in an alert given a listener that finishes the activity.
 */
package com.projects.octopusPro.activities;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.projects.octopusPro.R;
import com.projects.octopusPro.base.GMSUser;
import com.projects.octopusPro.events.GMSUserResolveLogisticMissionDone;
import com.projects.octopusPro.tools.Funcs;

import org.json.JSONObject;

public class CloseMissionDetailsActivity extends Activity {
	Bundle bundle;
	TextView tdesc;
	EditText eComments;
	Button bCloseMission,bClose;	
	FrameLayout layout;
	/**
	 * Stays empty when the activity is started without extras, and the request then goes out with
	 * an empty id.
	 */
	String sMissionId="";
	Context tContext;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_mission_details);	
		
		layout = (FrameLayout) findViewById(R.id.layout);
		MainActivity.setupUI(layout, CloseMissionDetailsActivity.this);
		
		tdesc = (TextView) findViewById(R.id.missionintervationdescription);
		eComments=(EditText) findViewById(R.id.missioncomments);
		bCloseMission=(Button) findViewById(R.id.closemission);
		bClose=(Button) findViewById(R.id.closemissionactivity);
		// Kept so the anonymous listeners, where this refers to the listener, can pass the
		// activity as the alert context.
		tContext = this;
		bundle=getIntent().getExtras();				
		if(bundle!=null){							
			tdesc.setText(bundle.getString("IntervationDescription")) ;
			sMissionId=bundle.getString("LogisticMissionId");
		}
		bCloseMission.setOnClickListener(closeMission);
		bClose.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				finish();

			}
		});
	}


	/**
	 * Reads the comment text at click time, so whatever the user has typed up to then is what gets
	 * sent.
	 */
	View.OnClickListener closeMission=new View.OnClickListener() {		
		@Override
		public void onClick(View v) {
			GMSUser user = GMSUser.getCurrentUser();							
			user.ResolveLogisticMission(sMissionId,eComments.getText().toString(), new GMSUserResolveLogisticMissionDone() {
			
				@Override
				public void resolveLogisticMissionDone(String res, boolean succeded, JSONObject result) {
					if (!succeded)
					{						
						Funcs.showAlert2(res, tContext, new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								finish();
							}
						}).show();					
					}else{
						String msg=getString(R.string.closemissionsuccsessful);
						Funcs.showAlert2(msg, tContext, new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								finish();
							}
						}).show();
					}		
				}
			});		
		}
	};
}
