/*
 * Hosts four tabs for an incident held in the static eventBase: a report tab run by
 * IncidentDetailsAllActivitynew, plus messages, map and video. onCreate sets a custom action bar
 * whose back icon finishes the activity. It then builds each tab from an Intent and a custom
 * indicator made by prepareTabView. eventBase is only passed on to the report activity's static
 * field and is not read here.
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

public class IncidentTabActivityNew extends TabActivity {

	public static EventBase eventBase;

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_incident_tab_new);
		getActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
		getActionBar().setCustomView(R.layout.actionbar_newlayoutnew);
		// Views are held in locals, so nothing needs clearing when the activity is destroyed.
		TextView t = ((TextView) findViewById(R.id.header));
		t.setText(getResources().getString(R.string.incident));

		ImageView next = (ImageView) findViewById(R.id.icontitle);
		next.setImageResource(R.drawable.back_new);
		next.setOnTouchListener(null);
		next.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}

		});

		// get a reference to the TabHost
		TabHost tabHost = (TabHost) findViewById(android.R.id.tabhost);
		tabHost.setup();

		// create the TabSpec for the first tab
		TabHost.TabSpec tabSpecConfig = tabHost.newTabSpec(getString(R.string.report_title));

		tabSpecConfig.setIndicator(prepareTabView(getString(R.string.report_title), R.drawable.createreport));
		Intent configIntent = new Intent(this, IncidentDetailsAllActivitynew.class);
		// Assigned before the tab is added, because the report activity reads this static field
		// when it is created.
		IncidentDetailsAllActivitynew.eventBase = eventBase;
		tabSpecConfig.setContent(configIntent);

		TabHost.TabSpec tabSpecMessages = tabHost.newTabSpec(getString(R.string.messages_title));

		tabSpecMessages.setIndicator(prepareTabView(getString(R.string.messages_title), R.drawable.inbox));

		// create an Intent to launch an Activity for the tab (to be reused)
		Intent intentMessages = new Intent(this, MsgActivity.class);
		intentMessages.putExtra("checkIncident", true);

		tabSpecMessages.setContent(intentMessages);

		TabHost.TabSpec tabSpecMap = tabHost.newTabSpec(getString(R.string.map_title));
		tabSpecMap.setIndicator(prepareTabView(getString(R.string.map_title), R.drawable.aroundme));
		Intent intentMap;

		// No coordinates or radar list are set here, so AroundMeActivity uses whatever its static
		// fields already hold.
		intentMap = new Intent(this, AroundMeActivity.class);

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
		// Inflated without a parent and filled with the icon and label to serve as the tab's
		// indicator.
		View view = LayoutInflater.from(this).inflate(R.layout.tab_incider, null);
		ImageView iv = (ImageView) view.findViewById(R.id.TabImageView);
		TextView tv = (TextView) view.findViewById(R.id.TabTextView);
		iv.setImageResource(icon);
		tv.setText(text);
		return view;
	}

	
}
