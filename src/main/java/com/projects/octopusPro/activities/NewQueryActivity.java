/*
 * Collects the details of a new report and submits them along with the device's location. On
 * creation it fills the date and time fields and asks the current GMSUser for three lists.
 * Facilities go into the type spinner and categories into selnum. Each time a category is picked,
 * that category's preset reports go into jobnum, and picking one sets PresetRepportId. Pressing
 * sendngo records the visitor name, registers singleUpdateReceiver and starts a GeoFetch. When the
 * location broadcast arrives, the receiver creates the report; on success it opens QueriesActivity
 * with the new report id and finishes. The json2, categories and queries arrays are shared between
 * the loading callbacks and the selection handlers, so a spinner position indexes straight into
 * the matching array.
 */
package com.projects.octopusPro.activities;

import android.app.ActionBar;
import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.Location;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.projects.octopusPro.R;
import com.projects.octopusPro.base.GMSUser;
import com.projects.octopusPro.events.GMSUserGetMessagesDone;
import com.projects.octopusPro.events.GMSUserPushDone;
import com.projects.octopusPro.tools.Funcs;
import com.projects.octopusPro.tools.GeoFetch;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;

public class NewQueryActivity extends Activity {
	private TextView date,hour;
	private EditText  kname, mname, idnum;
	private Spinner selnum, jobnum, type, emptype;

	private Context tContext;
	private Dialog dialog;
	private GeoFetch geofetcher;
	private Location location;
	LinearLayout layout;
	private Button next, sendngo;
	private String FacilityId, PresetRepportId;
	private JSONArray json2, queries, categories;
	String VisitorName, VisitorIdNum;
	JSONArray result = null;

	/**
	 * Handles one send per click. It unregisters itself at once, so a later broadcast cannot
	 * create a second report. The click's progress dialog is dismissed before the location is
	 * checked, so with no location nothing is sent and no dialog stays up.
	 */
	protected BroadcastReceiver singleUpdateReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context c, Intent i) {
			dialog.dismiss();
			try {
				unregisterReceiver(singleUpdateReceiver);
				// The extra key is the same string as the IntentFilter action registered in the
				// send click handler.
				String key = "com.google.android.location.LOCATION";
				// Any exception while reading the extra is swallowed, and location then keeps
				// whatever value an earlier send left in the field.
				location = (Location) i.getExtras().get(key);
			} catch (Exception e) {
			}

			if (location != null) {
				GMSUser user = GMSUser.getCurrentUser();
				try {
					dialog = Funcs.showProgress(
							getResources().getString(R.string.sendingData),
							tContext);
					// The type spinner's adapter was built from json2 in the same order, so its
					// selected position picks the matching facility object.
					FacilityId = json2.getJSONObject(type
							.getSelectedItemPosition()).getString("FacilityId");
					// Spinner positions are 0-based, so adding 1 sends a 1-based subject type; for
					// example, the first entry of reportsubjecttype is sent as 1.
					user.CreateReport(location, FacilityId,
							emptype.getSelectedItemPosition() + 1, VisitorName,
							"", PresetRepportId, mname.getText().toString(),
							"", "", new GMSUserPushDone() {
								@Override
								public void pushDone(String res, boolean succeded) {
									dialog.dismiss();
									if (!succeded) {
										Funcs.showAlert2(res, tContext, null)
												.show();
									} else {
										// On success res carries the new report id. It is passed
										// on together with the chosen preset id and facility.
										Intent intent = new Intent(tContext,
												QueriesActivity.class);
										intent.putExtra("ReportId", res);
										intent.putExtra("ReportId2",
												PresetRepportId);
										intent.putExtra("FacilityId",
												FacilityId);										
										startActivity(intent);
										finish();
									}
								}
							});
				} catch (JSONException e) {
					// A JSON failure dismisses the second progress dialog, and no report is
					// created.
					e.printStackTrace();
					dialog.dismiss();
				}
			}
			// GeoFetch is closed and cleared after every broadcast. Because onDestroy only
			// unregisters while geofetcher is non-null, the receiver is not unregistered twice.
			geofetcher.Close();
			geofetcher = null;
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_new_query);
		
		layout = (LinearLayout) this.findViewById(R.id.layout);

		MainActivity.setupUI(layout, this);

		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		getActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
		getActionBar().setCustomView(R.layout.actionbar_newlayout);

		TextView t = (TextView) findViewById(R.id.header);
		t.setText(getResources().getString(R.string.generalinformation));

		ImageView back = (ImageView) findViewById(R.id.icontitle);
		back.setImageResource(R.drawable.back_new);
		back.setOnTouchListener(null);
		back.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		tContext = this;
		kname = (EditText) findViewById(R.id.kname);
		mname = (EditText) findViewById(R.id.mname);
		selnum = (Spinner) findViewById(R.id.selnum);
		jobnum = (Spinner) findViewById(R.id.jobnum);
		next = (Button) findViewById(R.id.next);
		sendngo = (Button) findViewById(R.id.sendngo);
		date = (TextView) findViewById(R.id.date);
		hour = (TextView) findViewById(R.id.hour);
		type = (Spinner) findViewById(R.id.typeSpinner);
		emptype = (Spinner) findViewById(R.id.empTypeSpinner);

		// The subject-type choices come from a fixed resource array; their order sets the number
		// sent by CreateReport.
		ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(
				this, R.array.reportsubjecttype,
				android.R.layout.simple_spinner_item);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		emptype.setAdapter(adapter);

		// The date and time are taken once, at creation, and are not refreshed while the screen
		// stays open.
		DateFormat dateFormat = new SimpleDateFormat("dd/MM/yyyy");
		Date d = new Date();
		date.setText(dateFormat.format(d));

		DateFormat dateFormat1 = new SimpleDateFormat("HH:mm:ss");
		hour.setText(dateFormat1.format(d));

		mname.setText(GMSUser.getCurrentUser().getString("holderName"));
		GMSUser.getCurrentUser().GetOrganizationFacilities(
				new GMSUserGetMessagesDone() {

					@Override
					public void getMessagesDone(String res, boolean succeded,
							JSONArray json) {
						try {
							if (!succeded) {
								Funcs.showAlert2(res, tContext, null).show();
								return;
							}
							// Kept so the send path can map the type spinner position back to a
							// FacilityId.
							json2 = json;
							ArrayList<String> spinnerArray = new ArrayList<String>();
							for (int i = 0; i < json.length(); i++) {
								spinnerArray.add(json.getJSONObject(i)
										.getString("Description"));
							}
							ArrayAdapter<String> spinnerArrayAdapter = new ArrayAdapter<String>(
									tContext,
									android.R.layout.simple_spinner_dropdown_item,
									spinnerArray);
							type.setAdapter(spinnerArrayAdapter);
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				});

		GMSUser.getCurrentUser().GetQueries(new GMSUserGetMessagesDone() {

			@Override
			public void getMessagesDone(String res, boolean succeded,
					JSONArray json) {
				if (!succeded)
					Funcs.showAlert2(res, tContext, null).show();
				else if (json.length() != 0) {
					// categories is replaced only by a non-empty result, so its indexes always
					// match the entries in selnum.
					categories = json;
					ArrayList<String> spinnerArray = new ArrayList<String>();
					for (int i = 0; i < json.length(); i++) {
						try {
							spinnerArray.add(json.getJSONObject(i).getString(
									"CategoryName"));
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}

					ArrayAdapter<String> spinnerArrayAdapter = new ArrayAdapter<String>(
							tContext, android.R.layout.simple_spinner_dropdown_item,
							spinnerArray);
					selnum.setAdapter(spinnerArrayAdapter);
				} else
					Funcs.showAlert2(
							getResources().getString(R.string.noMissions),
							tContext, null).show();
			}

		});

		// Android also fires this when selnum first gets an adapter, so the first category's
		// presets load without any user action.
		selnum.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> arg0, View arg1,
					int arg2, long arg3) {
				try {
					// arg2 is the selected position, which indexes into categories.
					String id = categories.getJSONObject(arg2).getString(
							"CategoryId");
					GMSUser.getCurrentUser().GetPresetReports(id,
							new GMSUserGetMessagesDone() {

								@Override
								public void getMessagesDone(String res,
										boolean succeded, JSONArray json) {
									// On an empty result, queries, the jobnum list and the
									// selected preset report are cleared.
									if (!succeded)
										Funcs.showAlert2(res, tContext, null).show();
									else if (json.length() != 0) {
										queries = json;
										ArrayList<String> spinnerArray = new ArrayList<String>();
										for (int i = 0; i < json.length(); i++) {
											try {
												spinnerArray.add(json
														.getJSONObject(i)
														.getString("ReportName"));
											} catch (JSONException e) {
												e.printStackTrace();
											}
										}
										ArrayAdapter<String> spinnerArrayAdapter = new ArrayAdapter<String>(
												tContext,
												android.R.layout.simple_spinner_dropdown_item,
												spinnerArray);
										jobnum.setAdapter(spinnerArrayAdapter);
									} else {
										// Clearing the preset id and the jobnum list keeps a
										// preset from a previous category from being sent.
										queries = json;
										PresetRepportId = null;
										jobnum.setAdapter(new ArrayAdapter<String>(
												tContext,
												android.R.layout.simple_spinner_dropdown_item,
												new ArrayList<String>()));
										Funcs.showAlert2(
												getResources()
														.getString(R.string.noMissions),
												tContext, null).show();
									}
								}
							});
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {
			}
		});

		jobnum.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> arg0, View arg1,
					int arg2, long arg3) {
				try {
					// PresetRepportId follows the jobnum selection and stays null until a preset
					// has been selected.
					PresetRepportId = queries.getJSONObject(arg2).getString(
							"ReportId");
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {
			}
		});

		

		View.OnClickListener saveClick = new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The visitor name is read at click time, before the wait for a location begins.
				VisitorName = kname.getText().toString();
				dialog = Funcs.showProgress(
						getResources().getString(R.string.sendingData),
						tContext);
				// The receiver is registered before GeoFetch starts, so a broadcast sent right
				// away is not missed.
				registerReceiver(singleUpdateReceiver, new IntentFilter(
						"com.google.android.location.LOCATION"));
				geofetcher = new GeoFetch(tContext, NewQueryActivity.this);
			}
		};

		sendngo.setOnClickListener(saveClick);
	}

	@Override
	protected void onDestroy() {
		// A non-null geofetcher means the receiver has not fired yet and is still registered; the
		// receiver clears this field once it runs.
		if (geofetcher != null) {
			unregisterReceiver(singleUpdateReceiver);
			geofetcher.Close();
			geofetcher = null;
		}
		super.onDestroy();
	}
}
