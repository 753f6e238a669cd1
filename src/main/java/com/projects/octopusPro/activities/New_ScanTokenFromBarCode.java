/*
 * Saves a scanned token, taken from the qrCode extra, as a new entry with a description, a route,
 * a remark and the device's coordinates. onCreate starts a location fetch right away and loads the
 * scan point routes into sGroups, with a placeholder entry at position 0. Save checks the
 * description and the route, maps the selected route name back to its ScanPointRouteId, and sends
 * only once a location is known. Without a location it starts another fetch if none is running,
 * and the user must press save again. After the send, both the success alert and the failure alert
 * finish the activity.
 */
package com.projects.octopusPro.activities;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.Location;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.Spinner;
import android.widget.Toast;

import com.projects.octopusPro.R;
import com.projects.octopusPro.base.GMSUser;
import com.projects.octopusPro.events.GMSUserGetMessagesDone;
import com.projects.octopusPro.events.GMSUserPushDone;
import com.projects.octopusPro.tools.Funcs;
import com.projects.octopusPro.tools.GeoFetch;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;

public class New_ScanTokenFromBarCode extends Activity {

	EditText eDescription, Remars;
	Button bSave, bClose;
	Spinner sGroups;
	private JSONArray json2;
	Location location;
	private GeoFetch geofetcher;
	private Context tContext;
	FrameLayout layout;
	private String Token, contents;
	private Bundle extras;

	/**
	 * Stores the location only when the broadcast carries one; otherwise it shows a toast. In both
	 * cases it closes GeoFetch and clears geofetcher, which lets save start a new fetch.
	 */
	protected BroadcastReceiver singleUpdateReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context c, Intent i) {
			try {
				// Wrapped in try because onDestroy may also unregister, and unregistering twice
				// throws.
				unregisterReceiver(singleUpdateReceiver);
			} catch (Exception e) {
			}
			String key = "com.google.android.location.LOCATION";
			Location loc = (Location) i.getExtras().get(key);
			if (loc != null) {
				location = loc;
			} else
				Toast.makeText(
						c,
						getResources().getString(R.string.app_name_toast)
								+ "Unable to get location.", Toast.LENGTH_LONG)
						.show();
			geofetcher.Close();
			geofetcher = null;
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_new__scan_token_from_bar_code);

		layout = (FrameLayout) this.findViewById(R.id.layout);
		MainActivity.setupUI(layout, this);

		tContext = this;

		sGroups = (Spinner) findViewById(R.id.groups_spiner);

		bSave = (Button) findViewById(R.id.newlogistictask);
		bClose = (Button) findViewById(R.id.closenewtaskactivity);
		eDescription = (EditText) findViewById(R.id.descriptionnewtask);
		Remars = (EditText) findViewById(R.id.remark);

		extras = getIntent().getExtras();
		// The token must arrive as the qrCode extra; getExtras returns null when the intent
		// carries no extras.
		Token = extras.getString("qrCode");

		GMSUser.getCurrentUser().GetScanPointRoutes(
				new GMSUserGetMessagesDone() {

					@Override
					public void getMessagesDone(String res, boolean succeded,
							JSONArray json) {
						try {
							// Kept so save can turn the selected route name back into its numeric
							// id.
							json2 = json;
							ArrayList<String> spinnerArray = new ArrayList<String>();
							// The placeholder occupies position 0, which the save handler treats
							// as "no route chosen".
							spinnerArray.add(getString(R.string.Select_a_route));

							for (int i = 0; i < json.length(); i++) {
								// Routes whose id is "0" are left out of the spinner, but they
								// remain in json2.
								if (!json.getJSONObject(i)
										.getString("ScanPointRouteId")
										.equals("0"))
									spinnerArray.add(json.getJSONObject(i)
											.getString("RouteName"));
							}
							ArrayAdapter<String> spinnerArrayAdapter = new ArrayAdapter<String>(
									tContext,
									android.R.layout.simple_spinner_dropdown_item,
									spinnerArray);
							sGroups.setAdapter(spinnerArrayAdapter);

						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				});

		bSave.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				if (eDescription.getText().toString().isEmpty()) {
					Funcs.showAlert2(
							getResources().getString(R.string.nameisempty),
							tContext, null).show();
				} else if (sGroups.getSelectedItemPosition() == 0) {
					Toast.makeText(
							tContext,
							getResources().getString(R.string.app_name_toast)
									+ getString(R.string.Select_a_route),
							Toast.LENGTH_LONG).show();
				} else {
					// The lookup matches by name and takes the first match. If no route name
					// matches, the id sent stays 0.
					int s = 0;
					try {
						for (int i = 0; i < json2.length(); i++) {
							if (json2.getJSONObject(i).getString("RouteName")
									.equals(sGroups.getSelectedItem()
											.toString())) {
								s = json2.getJSONObject(i).getInt(
										"ScanPointRouteId");
								break;
							}
						}
						String s1 = Remars.getText().toString() != null ? Remars
								.getText().toString() : "";

						// A save is sent only with a known location, from either the fetch started
						// in onCreate or a later one.
						if (location != null) {
							final Dialog d = Funcs.showProgress(
									getString(R.string.saveData), tContext,
									false);
							GMSUser.getCurrentUser()
									.CreateScanTokenFromBarCode(
											Token,
											s,
											eDescription.getText().toString(),
											Double.toString(location
													.getLatitude()),
											Double.toString(location
													.getLongitude()), s1,
											new GMSUserPushDone() {
												@Override
												public void pushDone(
														String res,
														boolean succeded) {
													d.dismiss();
													if (succeded) {
														Funcs
																.showAlert2(
																		getString(R.string.Saved_successfully),
																		tContext,
																		new OnClickListener() {

																			@Override
																			public void onClick(
																					View v) {
																				finish();
																			}
																		}).show();
													} else {
														Funcs
																.showAlert2(
																		getString(R.string.Not_saved)
																				+ " -  "
																				+ res,
																		tContext,
																		new OnClickListener() {

																			@Override
																			public void onClick(
																					View v) {
																				finish();
																			}
																		}).show();
													}
												}
											});
						} else if (geofetcher == null) {
							registerReceiver(singleUpdateReceiver, new IntentFilter(
									"com.google.android.location.LOCATION"));
							geofetcher = new GeoFetch(tContext,
									New_ScanTokenFromBarCode.this);
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}

				}
			}
		});
		bClose.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		// The fetch starts at creation, so a location is often ready by the time save is pressed.
		registerReceiver(singleUpdateReceiver, new IntentFilter(
				"com.google.android.location.LOCATION"));
		geofetcher = new GeoFetch(tContext, this);

	}

	@Override
	protected void onDestroy() {
		// The receiver may already have unregistered itself after its broadcast, so the exception
		// is ignored.
		try {
			unregisterReceiver(singleUpdateReceiver);
		} catch (Exception e) {
		}
		if (geofetcher != null) {
			geofetcher.Close();
			geofetcher = null;
		}
		super.onDestroy();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.new__scan_token_from_bar_code, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();

		// The settings item is consumed without any action.
		if (id == R.id.action_settings) {
			return true;
		}

		return super.onOptionsItemSelected(item);
	}

}
