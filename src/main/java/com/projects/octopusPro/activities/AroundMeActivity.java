/*
 * Shows a map of significant locations around the user, filterable by category from a right-side
 * drawer. onCreate wires the views, registers singleUpdateReceiver and creates a GeoFetch. The
 * location broadcast that follows places the "me" marker and asks GMSUser for nearby locations,
 * which getData draws; guard markers, incident markers and the radar track follow. Picking a
 * drawer category sets reqCatID and calls refresh, which clears the map and waits for a new fix so
 * the same path runs again. Each marker's snippet holds JSON that MarkerClick reads to fill the
 * bottom panel.
 */
package com.projects.octopusPro.activities;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolylineOptions;
import com.projects.octopusPro.R;
import com.projects.octopusPro.base.GMSUser;
import com.projects.octopusPro.base.Incident;
import com.projects.octopusPro.base.SA;
import com.projects.octopusPro.events.GMSUserGetMessageDetailsDone;
import com.projects.octopusPro.events.GMSUserGetMessagesDone;
import com.projects.octopusPro.tools.Contact;
import com.projects.octopusPro.tools.ContactsListAdapter;
import com.projects.octopusPro.tools.Funcs;
import com.projects.octopusPro.tools.GeoFetch;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AroundMeActivity extends FragmentActivity {
	/**
	 * When either value is non-zero, these static coordinates replace the device fix as the map
	 * centre, shift the map-type buttons and the bottom row, and let PutRADARInMap draw.
	 */
	public static double lon=0.0,lat=0.0;

	public static boolean IsToSend=false;
	private DrawerLayout mDrawerLayout;
	private ListView mDrawerList;
	ContactsListAdapter adapter;
	EditText search;
	List<Contact> contacts;
	Context tContext;
	private GoogleMap map;
	private GeoFetch geofetcher;
	private Location location;
	TextView tvName;
	TextView tvDistance;
	TextView tvNavigate;
	TextView tvCall;
	String sPhone;
	Marker me;
	/**
	 * Each entry is parsed in PutRADARInMap as text after the first ':' holding latitude and
	 * longitude separated by a space. At least two entries are needed before anything is drawn.
	 */
	public static List<String> RadarList=new ArrayList<>();
	LatLng latlng;
	/**
	 * Alert markers drawn by getData, removed again by clearAllMapMarkers.
	 */
	ArrayList<Marker> mMarkerList;
	/**
	 * Guard, incident and radar markers. The refresh-guard button removes every marker in this
	 * list.
	 */
	ArrayList<Marker> guardList;
	/**
	 * Most recent result of GetSignificantLocations.
	 */
	JSONArray totalAlert;
	ArrayList<String> markers;
	TextView refreshguard;
	/**
	 * Category filter for getData; -1 shows all categories and matches the "-1" key of the
	 * drawer's first entry.
	 */
	private int reqCatID = -1;
	/**
	 * Written by the download thread in getData and read only after that thread is joined.
	 */
	Bitmap bmp1 = null;
	/**
	 * Set when a downloaded bitmap became the marker icon, so the resource icon step in getData is
	 * skipped.
	 */
	boolean IsNewCat = false;
	/**
	 * Category list from GetSignificantLocationCategories. getData uses its CategoryKey and
	 * CategoryIconName to pick icons; while it is null every alert gets the default hued marker.
	 */
	protected JSONArray nearMeJson;
	private Dialog dialog;
	LinearLayout treearound;

	/**
	 * Fills the bottom panel for any marker except "me". Returning true consumes the click, so the
	 * map's default info window and camera move do not run; the "me" marker returns false and
	 * keeps that default behaviour.
	 */
	GoogleMap.OnMarkerClickListener MarkerClick = new GoogleMap.OnMarkerClickListener() {

		public boolean onMarkerClick(Marker marker) {

			if (!marker.equals(me)) {
				// Reset before parsing, so a snippet that cannot be parsed or has no PhoneNum
				// leaves "@@@" and hides the call button.
				sPhone = "@@@";
				try {
					JSONObject j = new JSONObject(marker.getSnippet());
					sPhone = j.getString("PhoneNum");
					// Guard, incident and radar snippets carry no DistanceMeters. For those the
					// distance text is cleared.
					tvDistance.setText(j.optString("DistanceMeters"));
				} catch (Exception e) {
					e.printStackTrace();
				}

				tvNavigate.setVisibility(View.VISIBLE);
				tvCall.setVisibility(View.VISIBLE);
				if (sPhone.equals("@@@")) {
					tvCall.setVisibility(View.INVISIBLE);
				}
				// Both buttons start disabled in onCreate; the first marker click enables them, so
				// latlng is set before navigation can be used.
				tvNavigate.setEnabled(true);
				tvCall.setEnabled(true);
				// Kept for the navigate button's geo URI.
				latlng = marker.getPosition();
				tvName.setText(marker.getTitle());
				return true;
			}
			return false;
		}

	};
	/**
	 * One-shot handler for a location fix. It draws the user marker, starts the nearby-locations
	 * request and then closes the GeoFetch; refresh registers it again for the next fix.
	 */
	protected BroadcastReceiver singleUpdateReceiver = new BroadcastReceiver() {

		public void onReceive(Context context, Intent intent) {
			// Unregister for locationChanged, it was just for getting single get

			try {
				// Unregistering first ignores further fixes until refresh re-registers. The
				// exception is swallowed because unregisterReceiver throws
				// IllegalArgumentException if the receiver is not registered.
				unregisterReceiver(singleUpdateReceiver);
			} catch (Exception e) {

			}
			try {
				// A null map means the map fragment returned no map, so the fetcher is closed and
				// nothing is drawn.
				if (map == null) {

					geofetcher.Close();
					geofetcher = null;
					Toast.makeText(
							context,
							"Google Services isn't availabe on your device. Please install it.",
							Toast.LENGTH_LONG).show();
					return;
				}
				String key = "com.google.android.location.LOCATION";
				// The fix is read from the extras under the same string used as the broadcast
				// action.
				location = (Location) intent.getExtras().get(key);

				if (location != null) {
					LatLng myloc = new LatLng(location.getLatitude(),
							location.getLongitude());
					// With no static coordinates the marker sits on the device fix; otherwise it
					// sits on lat/lon. Either way the camera zooms to level 15.
					if (lat == 0 && lon == 0) {
						me = map.addMarker(new MarkerOptions().position(myloc)
								.title("me"));
						map.moveCamera(CameraUpdateFactory.newLatLngZoom(myloc,
								15));					
					} else {
						myloc = new LatLng(lat, lon);
						me = map.addMarker(new MarkerOptions().position(myloc)
								.title("me"));
						map.moveCamera(CameraUpdateFactory.newLatLngZoom(myloc,
								15));
					}					
					GMSUser user = GMSUser.getCurrentUser();

					// The query uses the device fix even when the marker was placed at the static
					// lat/lon; longitude is passed before latitude.
					user.GetSignificantLocations(location.getLongitude(),
							location.getLatitude(), 0, new GMSUserGetMessagesDone() {

						@Override
						public void getMessagesDone(String res,
								boolean succeded, JSONArray result) {
							// On failure the shared loading dialog from onCreate is closed here;
							// on success getData closes it at its end.
							if (!succeded) {
								dialog.dismiss();
								Funcs.showAlert2(res, tContext, null).show();
							} else {
								if (succeded) {

									try {
										totalAlert = result;
										// getData draws the alerts filtered by reqCatID first. The
										// guard and incident fetches then each show their own
										// progress dialog.
										getData(result, reqCatID);
										PutGuardsInMap();
										PutIncidentInMap();
										
									} catch (JSONException e) {
										e.printStackTrace();
									}

								}
							}
						}
					});
					
					// Runs right after the request is started, without waiting for its callback,
					// so the track may appear before the alerts.
					PutRADARInMap();

				}else {

					Toast.makeText(
							context,
							context.getResources().getString(
									R.string.app_name_toast)
									+ "Unable to get location.", Toast.LENGTH_LONG)
							.show();

				}

				// The fetcher is closed after every fix; refresh creates a new one.
				geofetcher.Close();
				geofetcher = null;
			} catch (Exception e) {

			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_aroundme);
		treearound = (LinearLayout) findViewById(R.id.treearound);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		mMarkerList = new ArrayList<Marker>();
		guardList = new ArrayList<Marker>();
		geofetcher = null;
		GMSUser user = GMSUser.getCurrentUser();
		tContext = this;
		refreshguard = (TextView) findViewById(R.id.refreshguard);
		mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_aroundme);
		// Swiping cannot open the drawer. Only the filter icon opens it, and openDrawer still
		// works in this lock mode.
		mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
		mDrawerList = (ListView) findViewById(R.id.list_slidermenu_aroundme);
		LayoutInflater mInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View actionBarView = mInflater.inflate(R.layout.layout_search, null);
		search = (EditText) actionBarView.findViewById(R.id.searcharoundme_filter);

		// Users without the guard permission lose the refresh-guard button, and the row's weight
		// sum drops to 2 for the remaining children.
		if (!user.getBoolean("CanWatchGuardsOnApp")) {
			treearound.setWeightSum(2);
			refreshguard.setVisibility(TextView.GONE);
		}
		tvName = (TextView) findViewById(R.id.aroundme_name);
		tvDistance = (TextView) findViewById(R.id.aroundme_distnce);
		tvNavigate = (TextView) findViewById(R.id.aroundme_navigate);
		final Button showMap = (Button) findViewById(R.id.showMapNew);
		showMap.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (map != null)
					map.setMapType(GoogleMap.MAP_TYPE_NORMAL);
			}
		});
		final Button ShowMshulavNew = (Button) findViewById(R.id.ShowMshulavNew);
		ShowMshulavNew.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (map != null)
					map.setMapType(GoogleMap.MAP_TYPE_SATELLITE);
			}
		});
		// With static coordinates set, the map-type buttons get larger pixel margins.
		if (lat != 0 || lon != 0) {
			try {
				ViewGroup.MarginLayoutParams p = (ViewGroup.MarginLayoutParams) showMap
						.getLayoutParams();
				p.setMargins(280, 90, 0, 0);
				p = (ViewGroup.MarginLayoutParams) ShowMshulavNew
						.getLayoutParams();
				p.setMargins(380, 90, 0, 0);
			} catch (Exception e) {
			}

		}
		tvNavigate.setEnabled(false);
		tvNavigate.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				try {
					// Opens a geo: URI for the last clicked marker, limited to one package by
					// setPackage. If that app is missing, startActivity throws and the alert is
					// shown instead.
					Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("geo:" + latlng.latitude + "," + latlng.longitude));
					intent.setPackage("com.waze");
					startActivity(intent);
				} catch (Exception e) {					
					Funcs.showAlert2(
							"Waze not installed. Please install and try again.",
							tContext, null).show();
				}

			}
		});

		tvCall = (TextView) findViewById(R.id.aroundme_call);
		tvCall.setEnabled(false);
		tvCall.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// ACTION_CALL dials sPhone directly; the button is only visible when the clicked
				// marker's snippet had a phone number.
				Uri calluri = Uri.parse("tel:" + sPhone);
				Intent callIntent = new Intent(Intent.ACTION_CALL, calluri);
				tContext.startActivity(callIntent);

			}
		});
		// Removes every marker in guardList, including the radar marker, then fetches guards and
		// incidents again. The radar marker is not redrawn here, and the list keeps the removed
		// markers.
		refreshguard.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				int r = 0;
				try {
					for (int y = 0; y < guardList.size(); y++) {

						guardList.get(y).remove();

						r++;

					}
				} catch (IllegalArgumentException e) {
				}

				PutGuardsInMap();
				PutIncidentInMap();

			}
		});
		tvNavigate.setVisibility(View.INVISIBLE);
		tvCall.setVisibility(View.INVISIBLE);
		FragmentManager fragmentManager = getSupportFragmentManager();
		SupportMapFragment mapFrag = ((SupportMapFragment) fragmentManager
				.findFragmentById(R.id.aroundme_map));
		// getMap can return null, for example without Google Play services. Click handling is then
		// skipped, and the receiver shows a toast.
		map = mapFrag.getMap();
		if (map != null)
			map.setOnMarkerClickListener(MarkerClick);
		if (lat != 0 || lon != 0) {
			try {
				ViewGroup.MarginLayoutParams p = (ViewGroup.MarginLayoutParams) treearound
						.getLayoutParams();
				p.setMargins(0, 0, 0, 90);
			} catch (Exception e) {
			}

		}

		try {
			// 16 is ActionBar.DISPLAY_SHOW_CUSTOM, so only the custom header layout set next is
			// shown.
			getActionBar().setDisplayOptions(16);
			getActionBar().setCustomView(R.layout.actionbar_newlayout);
			TextView t = (TextView) findViewById(R.id.header);
			t.setText(getResources().getString(R.string.aroundme_header));
			ImageView next = (ImageView) findViewById(R.id.icontitle);

			next.setImageResource(R.drawable.back_new);

			next.setOnTouchListener(null);
			next.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					finish();

				}
			});
			ImageView filter = (ImageView) findViewById(R.id.lefticon);
			filter.setImageResource(R.drawable.filter);

			filter.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (mDrawerLayout.isDrawerOpen(Gravity.RIGHT)) {
						mDrawerLayout.closeDrawer(Gravity.RIGHT);
					} else {
						mDrawerLayout.openDrawer(Gravity.RIGHT);
					}

				}
			});
		} catch (Exception e) {
			// If any action-bar step throws, the static header and refresh view of
			// IncidentTabActivity are updated instead.
			IncidentTabActivity.t.setText(getResources().getString(
					R.string.incident));
			IncidentTabActivity.refresh.setVisibility(View.GONE);

		}
		// The receiver is registered before the GeoFetch is created, so it is in place before any
		// fix can arrive.
		registerReceiver(singleUpdateReceiver, new IntentFilter(
				"com.google.android.location.LOCATION"));

		geofetcher = new GeoFetch(this, this);
		// This dialog is shared: the categories callback dismisses it, and getData or the failure
		// branch in the receiver dismiss it again.
		dialog = Funcs.showProgress(getResources().getString(
				R.string.loadingData), tContext);
		GMSUser.getCurrentUser().GetSignificantLocationCategories(
				new GMSUserGetMessagesDone() {

					@Override
					public void getMessagesDone(String res, boolean succeded,
							JSONArray json) {
						dialog.dismiss();
						if (succeded) {
							nearMeJson = json;

							contacts = new ArrayList<Contact>();
							// The category key goes into the Contact's second argument; the drawer
							// click reads it back through getPhone. The "All" entry uses "-1",
							// meaning no filter.
							contacts.add(new Contact(getResources().getString(
									R.string.all), "-1", 0));
							try {
								// An entry without CategoryName or CategoryKey ends the loop,
								// keeping the entries added before it.
								for (int i = 0; i < json.length(); i++) {
									contacts.add(new Contact(json
											.getJSONObject(i).getString(
													"CategoryName"), json
											.getJSONObject(i).getString(
													"CategoryKey"), 0));

								}
							} catch (Exception e) {
							}

							adapter = new ContactsListAdapter(
									AroundMeActivity.this, contacts);

							mDrawerList.setAdapter(adapter);

						}
					}
				});

		mDrawerList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

				// Declaring a contact class object
				// and fetching the clicked item
				Contact c = (Contact) parent.getItemAtPosition(position);

				try {

					// A non-numeric key is caught and printed, so no refresh happens, but the
					// drawer still closes.
					reqCatID = Integer.parseInt(c.getPhone());
					refresh();

				} catch (Exception e) {
					e.printStackTrace();
				}
				mDrawerLayout.closeDrawer(mDrawerList);
			}
		});

	}

	@Override
	protected void onDestroy() {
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

	/**
	 * Only runs for users with CanWatchGuardsOnApp. Each record with IsGuard true becomes a marker
	 * titled GuardName, placed from the string fields Latitude and Longitude, with the guardmap
	 * icon and a snippet holding CellPhone as PhoneNum. An icon failure shows an empty toast and
	 * skips the snippet. Any other exception silently ends the loop.
	 */
	private void PutGuardsInMap() {
		GMSUser user = GMSUser.getCurrentUser();
		if (user.getBoolean("CanWatchGuardsOnApp")) {
			final Dialog d = Funcs.showProgress(
					getResources().getString(R.string.loadingData),
					tContext);
			GMSUser.getCurrentUser().GetGuardsLocation(
					new GMSUserGetMessagesDone() {
						@Override
						public void getMessagesDone(String res,
								boolean succeded, JSONArray json) {

							d.dismiss();
							try {
								if (succeded) {

									for (int i = 0; i < json.length(); i++) {

										if (json.getJSONObject(i).getBoolean(
												"IsGuard")) {
											JSONObject j = new JSONObject();

											j.put("GMSFor", "NEARME");
											j.put("GMSObj",
													json.getJSONObject(i));
											String PhoneNum = json
													.getJSONObject(i)
													.getString("CellPhone");

											LatLng myloc = new LatLng(
													new Double(json
															.getJSONObject(i)
															.getString(
																	"Latitude")),
													new Double(
															json.getJSONObject(
																	i)
																	.getString(
																			"Longitude")));
											Marker m = map.addMarker(new MarkerOptions()
													.position(myloc)
													.title(json.getJSONObject(
															i)
															.getString(
																	"GuardName")));

											guardList.add(m);

											int resID = getResources()
													.getIdentifier(
															"guardmap",
															"drawable",
															tContext.getPackageName());
											try {
												m.setIcon(BitmapDescriptorFactory
														.fromResource(resID));
											} catch (Exception e) {
												Toast.makeText(tContext, "", Toast.LENGTH_LONG).show();
												continue;
											}
											;
											JSONObject j1 = new JSONObject();

											j1.put("PhoneNum", PhoneNum);
											m.setSnippet(j1.toString());

										}

									}
								}

							} catch (Exception e) {

							}

						}
					});

		}
	}

	/**
	 * Uses the same CanWatchGuardsOnApp check as the guard markers. Each Incident becomes a marker
	 * titled EventFormName plus an offset id; for example OrganizationEventId 15 gives
	 * "Form-2000015". Incidents with CCUserId above 0 use event_icon1, others alarm_icon1. Every
	 * incident snippet holds "@@@", so no call button is shown.
	 */
	private void PutIncidentInMap() {
		GMSUser user = GMSUser.getCurrentUser();
		if (user.getBoolean("CanWatchGuardsOnApp")) {
			final Dialog d = Funcs.showProgress(
					getResources().getString(R.string.loadingData),
					tContext);
			SA.GetIncidentList(new GMSUserGetMessageDetailsDone() {

				@Override
				public void getMessageDetailsDone(String res, boolean succeded,
						JSONObject json) {
					d.dismiss();
					if (succeded) {
						List<Incident> f = null;
						try {
							// If parsing fails, f stays null and no incident marker is drawn.
							f = Incident.IncidentList(json);
						} catch (Exception e) {
							e.printStackTrace();
						}
						if (f != null) {

							try {

								for (int i = 0; i < f.size(); i++) {
									JSONObject j = new JSONObject();

									j.put("GMSFor", "NEARME");
									j.put("GMSObj", f.get(i));
									j.put("GMSObj", 1);
									// "@@@" marks a marker without a phone; the call button is hidden for it
									String PhoneNum = "@@@";
									double l1 = f.get(i).OrganizationEventLocation.lat;
									double l2 = f.get(i).OrganizationEventLocation.leng;
									int idEvent = 2000000 + f.get(i).OrganizationEventId;

									String EventFormName = f.get(i).EventFormName
											+ "-" + idEvent;
									LatLng myloc = new LatLng(new Double(l1),
											new Double(l2));
									Marker m = map.addMarker(new MarkerOptions()
											.position(myloc).title(EventFormName));

									// Incident markers share guardList, so the refresh-guard
									// button removes them together with the guards.
									guardList.add(m);

									int resID = 0;
									if (f.get(i).CCUserId > 0)
										resID = getResources().getIdentifier(
												"event_icon1", "drawable",
												tContext.getPackageName());
									else
										resID = getResources().getIdentifier(
												"alarm_icon1", "drawable",
												tContext.getPackageName());
									try {
										m.setIcon(BitmapDescriptorFactory
												.fromResource(resID));
									} catch (Exception e) {
										Toast.makeText(tContext, "", Toast.LENGTH_LONG).show();
										continue;
									}
									;
									JSONObject j1 = new JSONObject();

									j1.put("PhoneNum", PhoneNum);
									m.setSnippet(j1.toString());

								}
							} catch (Exception e) {

							}

						}

					}
				}
				});
		}
	}

	/**
	 * Removes alert markers from index 1 onward. An IllegalArgumentException from remove ends the
	 * loop early, and mMarkerList itself is never emptied.
	 */
	private void clearAllMapMarkers() {

		try {
			for (int i = 1; i < mMarkerList.size(); i++) {

				String k = mMarkerList.get(i).getTitle();
				mMarkerList.get(i).remove();

			}
		} catch (IllegalArgumentException e) {
			int u = 0;
			u++;
		}

	}

	/**
	 * map.clear removes every marker and polyline, including "me", guards and radar.
	 * Re-registering the receiver and creating a new GeoFetch makes the next fix redraw everything
	 * using the current reqCatID. The progress dialog is dismissed before that fix arrives.
	 */
	private void refresh() {
		// Before the first fix, the pending fix applies the picked category.
		if (location == null)
			return;
		final Dialog d1 = Funcs.showProgress(
				getResources().getString(R.string.loadingData), tContext);
		map.clear();
		clearAllMapMarkers();

		LatLng myloc = new LatLng(location.getLatitude(),
				location.getLongitude());

		// Register for receiving a new location...
		registerReceiver(singleUpdateReceiver, new IntentFilter(
				"com.google.android.location.LOCATION"));

		if (geofetcher != null)
			geofetcher.Close();
		geofetcher = new GeoFetch(this, this);

		d1.dismiss();
	}

	/**
	 * Draws one marker per alert whose CategoryId equals requestedCatID, or every alert when it is
	 * -1. Titles longer than 35 characters are cut to 35 plus "...". Each snippet holds PhoneNum
	 * and DistanceMeters with "m" appended, for example "120m". Missing fields throw JSONException
	 * to the caller and stop the loop.
	 */
	private void getData(JSONArray totalAlerts, int requestedCatID)
			throws JSONException {
		Marker m;
		LatLng myloc;
		markers = new ArrayList<String>();
		E_ACT: for (int i = 0; i < totalAlerts.length(); i++) {
			int catId = totalAlerts.getJSONObject(i).getInt("CategoryId");
			if (requestedCatID == -1 || (catId == requestedCatID)) {
				JSONObject j = new JSONObject();
				j.put("GMSFor", "NEARME");
				j.put("GMSObj", totalAlerts.getJSONObject(i));
				String starttime = totalAlerts.getJSONObject(i).getString(
						"DistanceMeters") + "m";
				String endtime = totalAlerts.getJSONObject(i).getString(
						"Address");
				if (endtime.length() > 20)
					endtime = endtime.substring(0, 19) + "...";
				String title = totalAlerts.getJSONObject(i).getString("Name");
				String PhoneNum = totalAlerts.getJSONObject(i).getString(
						"PhoneNum");
				String Remarks = totalAlerts.getJSONObject(i)
						.getString("Remarks");
				if (title.length() > 35)
					title = title.substring(0, 35) + "...";
				JSONObject geopos = totalAlerts.getJSONObject(i).getJSONObject(
						"GeoPos");
				myloc = new LatLng(geopos.getDouble("Lat"),
						geopos.getDouble("Lng"));
				m = map.addMarker(new MarkerOptions().position(myloc).title(
						title));
				mMarkerList.add(m);
				// Category 0, or no category list yet, has no lookup and gets the default marker
				// with hue 30.
				if (catId != 0 && nearMeJson != null) {
					for (int k = 0; k < nearMeJson.length(); k++) {
						if (nearMeJson.getJSONObject(k).getInt("CategoryKey") == catId) {
							int resID = 0;
							IsNewCat = false;
							// Builds a drawable name from the category icon name. For example
							// "Fire-Station.png" becomes "Fire-Station.pngmap", then
							// "Fire_Station.pngmap", then "Fire_Stationmap", then
							// "fire_stationmap".
							String x1 = nearMeJson.getJSONObject(k)
									.getString("CategoryIconName")
									+ "map";
							x1 = x1.replace("-", "_");
							x1 = x1.replace(".png", "");
							x1 = x1.toLowerCase();
							// When the drawable exists its id is used; otherwise the alert's
							// IconName URL is downloaded and scaled to 60x60 pixels.
							if (getResources().getIdentifier(x1, "drawable",
									tContext.getPackageName()) > 0) {
								x1 = nearMeJson.getJSONObject(k).getString(
										"CategoryIconName")
										+ "map";
								x1 = x1.replace("-", "_");
								x1 = x1.replace(".png", "");
								x1 = x1.toLowerCase();
								resID = getResources().getIdentifier(x1,
										"drawable", tContext.getPackageName());
							} else {
								bmp1 = null;
								try {
									final String pp = totalAlerts.getJSONObject(i)
											.getString("IconName");

									Thread t = new Thread(new Runnable() {

										public void run() {
											try {

												// get an input stream and build
												// an image

												URL url2 = new URL(pp);
												URLConnection conn = url2.openConnection();
												InputStream in = conn.getInputStream();
												try {
													bmp1 = Bitmap
															.createScaledBitmap(
																	BitmapFactory
																			.decodeStream(in),
																	60, 60, true);
												} finally {
													in.close();
													if (conn instanceof HttpURLConnection)
														((HttpURLConnection) conn).disconnect();
												}

											} catch (Exception e) {

												e.printStackTrace();

											}
										}
									});

									t.start();
									// join makes the caller wait until the download finishes, so
									// bmp1 holds this alert's bitmap, or null if the download
									// failed, before it is read.
									t.join();
									if (bmp1 != null) {
										IsNewCat = true;

										m.setIcon(BitmapDescriptorFactory
												.fromBitmap(bmp1));
									}
								} catch (Exception e) {
									IsNewCat = false;
									e.printStackTrace();
								}
							}
							try {
								// Without a downloaded bitmap, resID is either the drawable found
								// above or 0 when neither source succeeded; a throw from setIcon
								// goes to the catch below.
								if (!IsNewCat)
									m.setIcon(BitmapDescriptorFactory
											.fromResource(resID));

								// Stops the category search after the first matching key. If no
								// key matches, the marker keeps the map's standard icon, not the
								// hue-30 default.
								break;
							} catch (Exception e) {
								Toast.makeText(
										tContext,
										tContext.getResources().getString(
												R.string.app_name_toast)
												+ title, Toast.LENGTH_LONG)
										.show();
								// A failed icon skips the rest of this alert, so the marker keeps
								// no snippet and clicking it shows no call button.
								continue E_ACT;
							}
						}
					}
				} else
					m.setIcon(BitmapDescriptorFactory.defaultMarker(30));
				JSONObject j1 = new JSONObject();
				j1.put("PhoneNum", PhoneNum);
				j1.put("DistanceMeters", starttime);
				m.setSnippet(j1.toString());
			}
		}
		// Closes the shared loading dialog opened in onCreate.
		dialog.dismiss();
	}

	/**
	 * Draws RadarList as a 5-pixel polyline in list order, with a radar_target_on marker at the
	 * last point. For example "x:32.1 34.8" splits at ':' into "32.1 34.8" and then into latitude
	 * 32.1 and longitude 34.8. An entry without ':' or a space throws out of this method.
	 */
	protected void PutRADARInMap() {
		if((lon != 0 || lat != 0) && 
				map != null && RadarList.size() >= 2)
		{    		
			PolylineOptions options = new PolylineOptions();
			options.color(Color.parseColor("#d75b29"));
			options.width(5);
			options.visible(true);
			double a=0,b=0;
			for(String locRecorded : RadarList)
			{
				String ezer = ":";
				String aa =  locRecorded.split(ezer)[1];
				ezer = " ";
				String[] parts = aa.split(ezer);
				aa = parts[0];
				String bb = parts[1];
				a = Double.parseDouble(aa);
				b = Double.parseDouble(bb);
				options.add(new LatLng(a,b));
			}
			map.addPolyline(options);
			JSONObject j = new JSONObject();
			try {
				j.put("GMSFor", "NEARME");
			} catch (JSONException e) {
				e.printStackTrace();
			}
			try {
				j.put("GMSObj", "");
			} catch (JSONException e) {
				e.printStackTrace();
			}
			try {
				j.put("GMSObj", 1);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			// "@@@" marks a marker without a phone; the call button is hidden for it
			String PhoneNum = "@@@";
			// a and b still hold the last parsed point, which is where the marker goes.
			double l1 = a;
			double l2 = b;

			String EventFormName = "";
			LatLng myloc = new LatLng(
					new Double(l1),
					new Double(l2));
			Marker m = map.addMarker(new MarkerOptions()
					.position(myloc)
					.title(EventFormName));

			// Added to guardList so the refresh-guard button removes it too.
			guardList.add(m);

			int resID = 0;
				resID = getResources().getIdentifier(
						"radar_target_on", "drawable",
						tContext.getPackageName());

			try {
				m.setIcon(BitmapDescriptorFactory
						.fromResource(resID));
			} catch (Exception e) {
				Toast.makeText(tContext, "", Toast.LENGTH_LONG).show();
			}
			;
			JSONObject j1 = new JSONObject();

			try {
				j1.put("PhoneNum", PhoneNum);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			// The "@@@" phone keeps the call button hidden when this marker is clicked.
			m.setSnippet(j1.toString());
		}
	}

}
