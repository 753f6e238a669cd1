/*
 * Hosts four tabs for an existing incident: its report, messages, a map around the incident and
 * video. The static eventBase must be set, with an address, before this activity starts. onCreate
 * hands it to IncidentDetailsAllActivity and copies its coordinates and radar history into
 * AroundMeActivity's static fields. Each tab's activity is launched from an Intent, so these
 * static fields are assigned before the tabs are added. The static view references are cleared in
 * onDestroy.
 */
package com.projects.octopusPro.activities;

import android.app.ActionBar;
import android.app.TabActivity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TextView;

import com.projects.octopusPro.R;
import com.projects.octopusPro.base.EventBase;

import java.util.ArrayList;

public class IncidentTabActivity extends TabActivity {
	public static EventBase eventBase;
	static TextView t;
	/**
	 * Static view references; onDestroy clears them so they do not keep this activity's views
	 * after it is gone.
	 */
	static ImageView next, refresh;

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_incident_tab);
		getActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
		getActionBar().setCustomView(R.layout.actionbar_newlayout);
		t = ((TextView) findViewById(R.id.header));
		t.setText(getResources().getString(R.string.incident));

		next = (ImageView) findViewById(R.id.icontitle);
		next.setImageResource(R.drawable.back_new);
		next.setOnTouchListener(null);
		next.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}

		});

		refresh = (ImageView) findViewById(R.id.lefticon);
		// The left action bar icon is hidden on this screen.
		refresh.setVisibility(View.GONE);

		// get a reference to the TabHost
		TabHost tabHost = (TabHost) findViewById(android.R.id.tabhost);
		tabHost.setup();

		// create the TabSpec for the first tab
		TabHost.TabSpec tabSpecConfig = tabHost.newTabSpec(getString(R.string.report_title));

		tabSpecConfig.setIndicator(prepareTabView(getString(R.string.report_title), R.drawable.createreport));
		Intent configIntent = new Intent(this, IncidentDetailsAllActivity.class);
		// Assigned before the tab is added, because the report activity reads this static field
		// when it is created.
		IncidentDetailsAllActivity.eventBase = eventBase;
		tabSpecConfig.setContent(configIntent);

		TabHost.TabSpec tabSpecMessages = tabHost.newTabSpec(getString(R.string.messages_title));

		tabSpecMessages.setIndicator(prepareTabView(getString(R.string.messages_title), R.drawable.inbox));

		// create an Intent to launch an Activity for the tab (to be reused)
		Intent intentMessages = new Intent(this, MsgActivity.class);
		intentMessages.putExtra("checkIncident", true);

		tabSpecMessages.setContent(intentMessages);

		TabHost.TabSpec tabSpecMap = tabHost.newTabSpec(getString(R.string.map_title));
		tabSpecMap.setIndicator(prepareTabView(getString(R.string.map_title), R.drawable.aroundme));
		Intent intentMap = new Intent(this, AroundMeActivity.class);
		AroundMeActivity.lon = eventBase.address.leng;
		AroundMeActivity.lat = eventBase.address.lat;
		// With a non-empty radar history the map gets that list and IsToSend true. Otherwise it
		// gets a new empty list and false, so a list from an earlier incident does not carry over.
		if (eventBase.RadarCoordinatesHistories != null && eventBase.RadarCoordinatesHistories.size() > 0) {
			AroundMeActivity.IsToSend = true;
			AroundMeActivity.RadarList = eventBase.RadarCoordinatesHistories;
		} else {
			AroundMeActivity.IsToSend = false;
			AroundMeActivity.RadarList = new ArrayList<>();
		}
		tabSpecMap.setContent(intentMap);

		TabHost.TabSpec tabSpecVideo = tabHost.newTabSpec(getString(R.string.video_title));
		tabSpecVideo.setIndicator(prepareTabView(getString(R.string.video_title), R.drawable.videonew));
		Intent intentVideo = new Intent(this, MainActivity2.class);

		tabSpecVideo.setContent(intentVideo);

		// add all tabs
		tabHost.addTab(tabSpecConfig);
		tabHost.addTab(tabSpecMessages);
		tabHost.addTab(tabSpecMap);
		tabHost.addTab(tabSpecVideo);
	}

	private View prepareTabView(String text, int icon) {
		// Inflated without a parent and given its icon and label, so it can serve as a custom tab
		// indicator.
		View view = LayoutInflater.from(this).inflate(R.layout.tab_incider, null);
		ImageView iv = (ImageView) view.findViewById(R.id.TabImageView);
		TextView tv = (TextView) view.findViewById(R.id.TabTextView);
		iv.setImageResource(icon);
		tv.setText(text);
		return view;
	}

	@Override
	protected void onDestroy() {
		t = null;
		next = null;
		refresh = null;
		super.onDestroy();
	}

	
}
