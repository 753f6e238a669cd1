/*
 * Walks the incident screens end to end: the list, the four-tab incident view, the report form and
 * its map place picker, photos, closing with a reason, the map of what is around, and live video.
 * PhoneGeocoder takes over the platform geocoder through @Config, and phoneAt gives the location
 * provider a fix. The organisation server from AppTestBase holds the incidents, and stored() reads
 * one back as the app does, so each test can compare the screens with what the server kept.
 * Robolectric starts no activities by itself, so start, tab and takePhoto build each next screen
 * from the intent its parent issued. Pausing and resuming a controller imitates returning to a
 * screen.
 */
package com.projects.octopusPro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TabHost;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.projects.octopusPro.activities.AroundMeActivity;
import com.projects.octopusPro.activities.IncidentActivity;
import com.projects.octopusPro.activities.IncidentDetailsAllActivity;
import com.projects.octopusPro.activities.IncidentTabActivity;
import com.projects.octopusPro.activities.MainActivity;
import com.projects.octopusPro.activities.MainActivity2;
import com.projects.octopusPro.activities.MsgActivity;
import com.projects.octopusPro.base.EventBase;
import com.projects.octopusPro.tools.JSONParser;
import com.projects.octopusPro.tools.image.AndroidLoadImageFromURLActivity2;
import com.projects.octopusPro.tools.image.CameraListActivityNew;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowTabHost;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVideoView;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import server.OrgServer;

/**
 * Registers PhoneGeocoder, so every Geocoder look-up in these tests is answered by it.
 */
@Config(shadows = IncidentsTest.PhoneGeocoder.class)
public class IncidentsTest extends AppTestBase {

	/** The phone's geocoding service: "7 Harbour Road" in the south of Demo City, "2 Hill Road" north of 32.09, nothing at sea. */
	@Implements(Geocoder.class)
	public static class PhoneGeocoder {
		/** Whether a look-up was last asked on the main thread, where a slow network freezes the screen. */
		static boolean onMainThread;

		@Implementation
		protected List<Address> getFromLocation(double lat, double lng, int max) {
			// The calling thread is recorded on each look-up, so a test can check that the look-up
			// ran off the main thread.
			onMainThread = Looper.myLooper() == Looper.getMainLooper();
			if (lng < 34.6) // at sea: no match
				return Collections.emptyList();
			Address a = new Address(Locale.US);
			// For example, latitude 32.08 gives 7 Harbour Road and 32.095 gives 2 Hill Road.
			a.setAddressLine(0, lat > 32.09 ? "2 Hill Road" : "7 Harbour Road");
			a.setLocality("Demo City");
			a.setCountryName("Israel");
			return Collections.singletonList(a);
		}
	}

	/** The phone's location provider has a fix at lat, lng (location permission granted). */
	private static void phoneAt(double lat, double lng) {
		Application app = RuntimeEnvironment.getApplication();
		// The location permissions are granted first so that the app may read the fix.
		shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
		Location l = new Location(LocationManager.GPS_PROVIDER);
		l.setLatitude(lat);
		l.setLongitude(lng);
		l.setTime(System.currentTimeMillis());
		// simulateLocation sets the fix that listeners and last-known-location reads receive.
		shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(l);
	}

	/** The incident as the server now holds it, asked as the app asks. */
	private static JSONObject stored(int id) throws Exception {
		// Built from the app's ServerURL, as the app's own calls are, rather than from
		// server.baseUrl().
		return new JSONParser().makeHttpRequest(GMSApplication.ServerURL + "/GetOrganizationEvent", "POST",
				new JSONObject().put("OrganizationLink", "demo").put("OrganizationEventId", id));
	}

	/** The value the server shows for the incident's field (by its id). */
	private static String value(JSONObject incident, int field) throws Exception {
		// Returns the FieldValue of the first field whose FieldName equals the id, or null when
		// none does.
		for (int i = 0; i < incident.getJSONArray("AdditionalFields").length(); i++)
			if (incident.getJSONArray("AdditionalFields").getJSONObject(i).getInt("FieldName") == field)
				return incident.getJSONArray("AdditionalFields").getJSONObject(i).getString("FieldValue");
		return null;
	}

	/**
	 * Like AppTestBase.next, but returns the controller so the test can pause and resume the
	 * screen later.
	 */
	private static <T extends Activity> ActivityController<T> start(Activity from, Class<T> type) throws Exception {
		Intent started = nextIntent(from);
		assertEquals(type.getName(), started.getComponent().getClassName());
		return Robolectric.buildActivity(type, started).setup();
	}

	/** From the start to the incident list: the media tab's "Incidents" row. */
	private ActivityController<IncidentActivity> openList(String user, String pass) throws Exception {
		MainActivity main = login(user, pass);
		// Entry 7 of media_tab_item2 is the tag of the Incidents row.
		View row = main.getWindow().getDecorView().findViewWithTag(main.getResources().getStringArray(R.array.media_tab_item2)[7]);
		assertNotNull(row);
		row.performClick();
		ActivityController<IncidentActivity> list = start(main, IncidentActivity.class);
		// Waits until at least one incident has loaded from the server.
		waitFor(() -> count(list.get(), R.id.list) > 0);
		return list;
	}

	/** Taps the list's row: the incident's tab screen. */
	private static IncidentTabActivity open(IncidentActivity list, int position) throws Exception {
		// The shadow's performItemClick goes through the list's item click listener.
		shadowOf((ListView) list.findViewById(R.id.list)).performItemClick(position);
		return next(list, IncidentTabActivity.class);
	}

	/**
	 * Selects tab i and starts its screen as the tab host does, as a child of the tab screen
	 * (Robolectric's TabHost keeps the tabs' intents but starts nothing).
	 */
	private static Activity tab(IncidentTabActivity tabs, int i) throws Exception {
		TabHost host = (TabHost) tabs.findViewById(android.R.id.tabhost);
		host.setCurrentTab(i);
		ShadowTabHost.ShadowTabSpec spec = Shadow.extract(((ShadowTabHost) Shadow.extract(host)).getCurrentTabSpec());
		// The current tab's content intent names the activity that a working tab host would start.
		Intent intent = spec.getContentAsIntent();
		ActivityController<? extends Activity> c = Robolectric.buildActivity(
				Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent);
		// Both the framework's mParent field and the shadow's parent point at the tab screen, so
		// the tab's getParent() returns it.
		ReflectionHelpers.setField(c.get(), "mParent", tabs);
		shadowOf(c.get()).setParent(tabs);
		return c.setup().get();
	}

	/** The report form once its incident types have arrived. */
	private static <T extends Activity> T loaded(final T form) throws Exception {
		// The severity spinner gets its adapter only after the incident types arrive.
		waitFor(() -> spinner(form, R.id.spinner_security).getAdapter() != null);
		return form;
	}

	private static int count(Activity a, int list) {
		// Counts rows in the adapter, not just the rows that are laid out.
		return ((ListView) a.findViewById(list)).getAdapter().getCount();
	}

	private static View row(Activity a, int position) {
		ListView l = (ListView) a.findViewById(R.id.list);
		// Builds the row view from the adapter, so rows that are off screen work too.
		return l.getAdapter().getView(position, null, l);
	}

	private static Spinner spinner(Activity a, int id) {
		return (Spinner) a.findViewById(id);
	}

	private static void select(Spinner s, int position) {
		s.setSelection(position);
		// Idling runs the selection listener, which is posted to the main looper.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** The form's field rows as shown (the list of the chosen type's fields). */
	private static View field(Activity form, int i) {
		// getChildAt counts only laid-out rows, so i is the field's place among the rows on
		// screen.
		return ((ListView) form.findViewById(R.id.list)).getChildAt(i);
	}

	/**
	 * Adds a photo as a guard does: the form's image button, the camera from the picture screen's
	 * menu, the camera app's picture (the host's part), then back with the picture kept.
	 */
	private static CameraListActivityNew takePhoto(Activity form) throws Exception {
		click(form, R.id.bt_add_image);
		// The image button asks for the pictures screen, which is built here from that intent.
		CameraListActivityNew pictures = start(form, CameraListActivityNew.class).get();
		click(pictures, R.id.takepic);
		// the context menu's "camera" entry
		AlertDialog menu = (AlertDialog) ShadowDialog.getLatestDialog();
		shadowOf(menu.getListView()).performItemClick(0);
		Intent capture = shadowOf(pictures).getNextStartedActivity();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
		Uri out = capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		// try-with-resources closes the file before the result is delivered, so the screen finds a
		// complete JPEG.
		try (FileOutputStream f = new FileOutputStream(new File(out.getPath()))) {
			Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, f);
		}
		shadowOf(pictures).receiveResult(capture, Activity.RESULT_OK, new Intent());
		return pictures;
	}

	private static void keepPhotos(Activity form, CameraListActivityNew pictures) {
		click(pictures, R.id.save);
		assertTrue(pictures.isFinishing());
		// Saving finishes the pictures screen, and its result is handed to the form with the
		// intent that opened it.
		shadowOf(form).receiveResult(pictures.getIntent(), Activity.RESULT_OK, new Intent());
	}

	/**
	 * A pull on the list: the widget's refresh listener, called as the widget calls it at the end of
	 * its pull animation (which Robolectric does not run).
	 */
	private static void pull(Activity a) {
		// mListener is the widget's private listener; calling it runs the app's refresh just as a
		// finished pull would.
		Object swipe = a.findViewById(R.id.scroll_messages1);
		((SwipeRefreshLayout.OnRefreshListener) ReflectionHelpers.getField(swipe, "mListener")).onRefresh();
	}

	@Test
	public void listsTheIncidentsAndRefreshesOnPull() throws Exception {
		final IncidentActivity list = openList("guard", "guard1").get();
		View r = row(list, 0);
		assertEquals("Intrusion", text(r, R.id.tvTitleIncident));
		assertEquals("03/01/2026 22:15", text(r, R.id.tvDateIncident));
		assertEquals("Maya Manager", text(r, R.id.tvOriginIncident2));
		assertEquals("Maya Manager", text(r, R.id.tvByIncident2));
		assertEquals("2000001", text(r, R.id.tvOriginIdIncident));
		assertEquals(Color.parseColor("#e35722"), ((ColorDrawable) r.findViewById(R.id.ivLineIncident).getBackground()).getColor());
		assertEquals(list.getString(R.string.approved), text(r, R.id.tv_approved));
		// Meanwhile the manager reports a fire from her phone; pulling the list down shows it.
		new JSONParser().makeHttpRequest(GMSApplication.ServerURL + "/CreateOrUpdateOrganizationEvent", "POST",
				new JSONObject().put("CcUserId", 0).put("oe", new JSONObject().put("OrganizationLink", "demo")
						.put("OrganizationEventId", 0).put("EventFormTypeId", 2).put("SeverityLevel", 5)
						.put("EventDate", "04/01/2026 07:00").put("ReporerName", "Maya Manager").put("CCUserName", "")));
		// The fire was created after the list loaded, so only the refresh can show it, and the
		// wait is for two rows.
		pull(list);
		waitFor(() -> count(list, R.id.list) == 2);
		assertEquals("Fire", text(row(list, 1), R.id.tvTitleIncident));
		// The new incident is marked with the new2 string, while the first one is marked approved.
		assertEquals(list.getString(R.string.new2), text(row(list, 1), R.id.tv_approved));
	}

	@Test
	public void anIncidentGoneFromTheServerOpensNoScreen() throws Exception {
		IncidentActivity list = openList("guard", "guard1").get();
		// Index 0 is removed after the list has loaded, so the row still shows but its look-up
		// finds nothing.
		server.data().getJSONArray("incidents").remove(0);
		shadowOf((ListView) list.findViewById(R.id.list)).performItemClick(0);
		// The wait is for the loading dialog to close before checking that no screen was started.
		waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
		assertNull(shadowOf(list).getNextStartedActivity());
	}

	@Test
	public void opensAnIncidentInItsFourTabs() throws Exception {
		IncidentTabActivity tabs = open(openList("guard", "guard1").get(), 0);
		IncidentDetailsAllActivity report = loaded((IncidentDetailsAllActivity) tab(tabs, 0));
		assertEquals("Maya Manager", text(report, R.id.tv_incident_name));
		assertEquals("Security manager", text(report, R.id.tv_role_name));
		assertEquals("North fence, Demo City", text(report, R.id.tv_address));
		assertEquals("03/01/2026 22:15", text(report, R.id.bt_date_incidents));
		assertEquals("Fence cut near the north gate", text(report, R.id.tv_description));
		assertEquals(4, spinner(report, R.id.spinner_security).getSelectedItemPosition());
		assertEquals("Intrusion", ((EventBase) spinner(report, R.id.spinner_event).getSelectedItem()).EventTypeName);
		assertEquals("Fence", ((Spinner) field(report, 0).findViewById(R.id.spinner_choose)).getSelectedItem());
		assertEquals("Two men", text(field(report, 1), R.id.et_choose));
		Activity messages = tab(tabs, 1);
		// Tab 1 is the messages screen, opened for this incident and flagged by checkIncident.
		assertTrue(messages instanceof MsgActivity && messages.getIntent().getBooleanExtra("checkIncident", false));
		// The tab screen keeps the opened incident in a static field, here with id 1.
		assertEquals(1, IncidentTabActivity.eventBase.OrganizationEventId);
		assertTrue(tab(tabs, 2) instanceof AroundMeActivity);
		// The map tab receives the incident's latitude through the static AroundMeActivity.lat.
		assertEquals(32.0853, AroundMeActivity.lat, 1e-9);
		assertTrue(tab(tabs, 3) instanceof MainActivity2);
	}

	@Test
	public void reportsANewIncident() throws Exception {
		// 32.08, 34.77 is on land and south of 32.09, so the form opens with 7 Harbour Road.
		phoneAt(32.0800, 34.7700);
		ActivityController<IncidentActivity> list = openList("guard", "guard1");
		click(list.get(), R.id.bt_add_event);
		ActivityController<IncidentDetailsAllActivity> c = start(list.get(), IncidentDetailsAllActivity.class);
		IncidentDetailsAllActivity form = loaded(c.get());
		assertEquals("Dan Guard", text(form, R.id.tv_incident_name));
		// The address joins the line, the city and the country, each followed by a comma and a
		// space.
		assertEquals("7 Harbour Road, Demo City, Israel, ", text(form, R.id.tv_address));
		// the place picked on the map instead
		click(form, R.id.tv_address);
		MapSearchActivity search = next(form, MapSearchActivity.class);
		GoogleMap map = ((SupportMapFragment) search.getSupportFragmentManager().findFragmentById(R.id.map_search_map)).getMap();
		// The map click at 32.095, 34.795 is north of 32.09, so the picker should show 2 Hill
		// Road.
		map.getOnMapClickListener().onMapClick(new LatLng(32.0950, 34.7950));
		waitFor(() -> "2 Hill Road".equals(text(search, R.id.map_search_address)));
		// The reverse look-up must run on a background thread.
		assertFalse(PhoneGeocoder.onMainThread);
		click(search, R.id.map_search_save);
		// Pausing and resuming the form lets it read the picked place back on return.
		c.pause().resume();
		assertEquals("2 Hill Road", text(form, R.id.tv_address));
		// the type, its fields, the severity and the description
		select(spinner(form, R.id.spinner_event), 1);
		// a choice changed before sending: the last pick stands
		select((Spinner) field(form, 0).findViewById(R.id.spinner_choose), 2);
		// Picking 2 and then 1 checks that the last selection is what gets stored, which is Fence.
		select((Spinner) field(form, 0).findViewById(R.id.spinner_choose), 1);
		EditText suspects = (EditText) field(form, 1).findViewById(R.id.et_choose);
		// The text is set while the box has focus, and focus then moves away, as typing on the
		// device would.
		suspects.requestFocus();
		suspects.setText("One man");
		form.findViewById(R.id.tv_description2).requestFocus();
		select(spinner(form, R.id.spinner_security), 3);
		type(form, R.id.tv_description2, "Climbed the fence");
		// a photo, enlarged on the pictures screen, then kept
		CameraListActivityNew pictures = takePhoto(form);
		((LinearLayout) pictures.findViewById(R.id.picll)).getChildAt(0).findViewById(R.id.image).performClick();
		// Tapping the thumbnail asks for the enlarged view.
		assertEquals(AndroidLoadImageFromURLActivity2.class.getName(), nextIntent(pictures).getComponent().getClassName());
		keepPhotos(form, pictures);
		// The form's image list becomes visible once a photo is kept.
		assertEquals(View.VISIBLE, form.findViewById(R.id.listimage).getVisibility());
		click(form, R.id.bt_approved_evevnt);
		waitFor(form::isFinishing);
		// Resuming the list reloads it, and the new report appears as row 1.
		list.pause().resume();
		waitFor(() -> count(list.get(), R.id.list) == 2);
		assertEquals("Dan Guard", text(row(list.get(), 1), R.id.tvOriginIncident2));
		// The new incident is stored under id 2, after the existing incident 1.
		JSONObject e = stored(2);
		assertEquals("Climbed the fence", e.getString("EventDescription"));
		assertEquals(3, e.getInt("SeverityLevel"));
		assertEquals("2 Hill Road", e.getString("Address"));
		// Lat is the point picked on the map, not the phone's fix.
		assertEquals(32.095, e.getDouble("Lat"), 1e-9);
		assertEquals("Fence", value(e, 11));
		assertEquals("One man", value(e, 12));
		// The photo's URL points to the server's files path.
		assertTrue(e.getJSONArray("EventImagesUrl").getString(0).startsWith(server.baseUrl() + "/files/event"));
	}

	@Test
	public void updatesAndClosesAnIncident() throws Exception {
		ActivityController<IncidentActivity> list = openList("guard", "guard1");
		IncidentDetailsAllActivity report = loaded((IncidentDetailsAllActivity) tab(open(list.get(), 0), 0));
		select(spinner(report, R.id.spinner_security), 5);
		type(report, R.id.tv_description2, "Police informed");
		click(report, R.id.bt_approved_evevnt);
		waitFor(report::isFinishing);
		JSONObject e = stored(1);
		assertEquals(5, e.getInt("SeverityLevel"));
		// The original date is kept even though the form was sent again.
		assertEquals("03/01/2026 22:15", e.getString("EventDate"));
		// The new text is added to the stored description after a <br/>; it does not replace it.
		assertEquals("Fence cut near the north gate<br/>Police informed", e.getString("EventDescription"));
		assertEquals("Fence", value(e, 11));
		assertEquals("Two men", value(e, 12));
		// closed with a reason: the reasons arrive, the details are typed, picking a reason sends
		final IncidentDetailsAllActivity closing = loaded((IncidentDetailsAllActivity) tab(open(list.get(), 0), 0));
		click(closing, R.id.bt_close_evevnt);
		waitFor(() -> spinner(closing, R.id.sp_details).getAdapter() != null);
		// The close reasons load in the background, and three come back.
		assertEquals(3, spinner(closing, R.id.sp_details).getAdapter().getCount());
		type(closing, R.id.et_details, "Suspects left");
		// Picking a reason sends the close, with the typed details already in place.
		select(spinner(closing, R.id.sp_details), 2);
		waitFor(closing::isFinishing);
		assertTrue(stored(1).getBoolean("IsEventClose"));
		list.pause().resume();
		// A closed incident drops out of the list once the list reloads.
		waitFor(() -> count(list.get(), R.id.list) == 0);
	}

	private static List<String> titles(GoogleMap map) {
		List<String> t = new ArrayList<String>();
		for (Marker m : map.getMarkers())
			t.add(m.getTitle());
		return t;
	}

	@Test
	public void mapTabShowsTheIncidentItsTrackAndWhatIsAround() throws Exception {
		phoneAt(32.0800, 34.7700);
		// As the manager, the map shows the guard but not the manager herself.
		IncidentTabActivity tabs = open(openList("manager", "manager1").get(), 0);
		AroundMeActivity around = (AroundMeActivity) tab(tabs, 2);
		final GoogleMap map = ((SupportMapFragment) around.getSupportFragmentManager().findFragmentById(R.id.aroundme_map)).getMap();
		// Markers are added in the background, so the wait covers both the incident and the guard.
		waitFor(() -> titles(map).contains("Intrusion-2000001") && titles(map).contains("Dan Guard"));
		// Marker 0, titled me, sits at the incident's latitude 32.0853, not at the phone's 32.08.
		assertEquals("me", map.getMarkers().get(0).getTitle());
		assertEquals(32.0853, map.getMarkers().get(0).getPosition().latitude, 1e-9);
		assertEquals(34.7818, map.getCameraTarget().longitude, 1e-9);
		assertTrue(titles(map).containsAll(Arrays.asList("Central police station", "City hospital")));
		assertFalse(titles(map).contains("Maya Manager"));
		// The first polyline, the track, has three points.
		assertEquals(3, map.getPolylines().get(0).getPoints().size());
		// inside the tabs the header's icon is hidden; the filter drawer, swiped open: only the police
		assertEquals(View.GONE, tabs.findViewById(R.id.lefticon).getVisibility());
		ListView drawer = (ListView) around.findViewById(R.id.list_slidermenu_aroundme);
		assertEquals("Police", ((TextView) drawer.getAdapter().getView(1, null, drawer).findViewById(android.R.id.text1)).getText());
		// Item 1 of the drawer filters the map to police.
		shadowOf(drawer).performItemClick(1);
		waitFor(() -> titles(map).contains("Intrusion-2000001"));
		assertTrue(titles(map).contains("Central police station"));
		// After filtering, the hospital is gone while the police station and the incident stay.
		assertFalse(titles(map).contains("City hospital"));
	}

	@Test
	public void videoTabStartsALiveVideoAndTellsTheOrganisation() throws Exception {
		MainActivity2 video = (MainActivity2) tab(open(openList("guard", "guard1").get(), 0), 3);
		click(video, R.id.video_start);
		final Dialog progress = ShadowDialog.getLatestDialog();
		// Starting the video shows a progress dialog until the stream is set up.
		waitFor(() -> !progress.isShowing());
		ShadowVideoView view = Shadow.extract(video.findViewById(R.id.video_view));
		// The stream URL is the server's base URL with rtsp in place of http, followed by /live/
		// and the user id 101.
		assertEquals(server.baseUrl().replaceFirst("^http", "rtsp") + "/live/101", view.getVideoURIString());
		assertEquals(ShadowVideoView.START, view.getCurrentVideoState());
		// No other dialog has replaced the progress dialog.
		assertEquals(progress, ShadowDialog.getLatestDialog());
	}

	@Test
	public void aReportMissingItsSeverityTypeOrARequiredFieldIsNotSent() throws Exception {
		// both fields required; the second is filled, the first not
		server.data().getJSONArray("eventFormTypes").getJSONObject(0).getJSONArray("LAdditional").getJSONObject(1).put("IsNesecary", true);
		ActivityController<IncidentActivity> list = openList("guard", "guard1");
		click(list.get(), R.id.lefticon); // the header's "new incident"
		IncidentDetailsAllActivity form = loaded(start(list.get(), IncidentDetailsAllActivity.class).get());
		// Severity is checked first.
		click(form, R.id.bt_approved_evevnt);
		assertEquals(form.getString(R.string.fill_severity), ShadowToast.getTextOfLatestToast());
		select(spinner(form, R.id.spinner_security), 2);
		click(form, R.id.bt_approved_evevnt);
		// The event type is checked next.
		assertEquals(form.getString(R.string.choose_evnt_type), ShadowToast.getTextOfLatestToast());
		select(spinner(form, R.id.spinner_event), 1);
		// Only the second field is filled, which leaves the required Entry point field empty.
		EditText suspects = (EditText) field(form, 1).findViewById(R.id.et_choose);
		suspects.requestFocus();
		suspects.setText("One man");
		form.findViewById(R.id.tv_description2).requestFocus();
		click(form, R.id.bt_approved_evevnt);
		// The alert names the required field that is missing.
		assertEquals(form.getString(R.string.MandatoryField) + " : Entry point",
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
		assertFalse(form.isFinishing());
		// The server answers resCode 404 for id 2, so no incident was created.
		assertEquals(404, stored(2).getInt("resCode"));
	}

	@Test
	public void aFailedPhotoUploadShowsItsReasonAndTheReportIsNotSent() throws Exception {
		ActivityController<IncidentActivity> list = openList("guard", "guard1");
		click(list.get(), R.id.bt_add_event);
		IncidentDetailsAllActivity form = loaded(start(list.get(), IncidentDetailsAllActivity.class).get());
		// Type 2 and severity 1 pass the form's checks, so the send gets as far as the uploads.
		select(spinner(form, R.id.spinner_event), 2);
		select(spinner(form, R.id.spinner_security), 1);
		keepPhotos(form, takePhoto(form));
		keepPhotos(form, takePhoto(form));
		// the two uploads go one by one: the first while the network is gone, the second once it is back
		PausedExecutorService uploads = new PausedExecutorService();
		ShadowPausedAsyncTask.overrideExecutor(uploads);
		click(form, R.id.bt_approved_evevnt);
		// The port is whatever follows the last colon of the base URL; a URL ending in :5123 gives
		// 5123, which lets the server come back at the same address.
		int port = Integer.parseInt(server.baseUrl().replaceAll(".*:", ""));
		server.stop();
		// The first upload runs while the server is down.
		uploads.runNext();
		// The restarted server is stored in the field, so the base class stops it after the test.
		server = OrgServer.start(port);
		// A finished upload may queue another task, so the loop keeps running tasks and idling the
		// looper until the executor is empty.
		do {
			uploads.runAll();
			shadowOf(Looper.getMainLooper()).idle();
		} while (uploads.hasQueuedTasks());
		// The failure alert's message must contain the word refused.
		assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().contains("refused"));
		assertFalse(form.isFinishing());
		assertEquals(404, stored(2).getInt("resCode"));
	}

	@Test
	public void aNewIncidentWhereTheGeocoderFindsNothingOpensWithoutAnAddress() throws Exception {
		// Longitude 34.55 is below 34.6, so PhoneGeocoder returns no address.
		phoneAt(32.0800, 34.5500);
		ActivityController<IncidentActivity> list = openList("guard", "guard1");
		click(list.get(), R.id.bt_add_event);
		IncidentDetailsAllActivity form = loaded(start(list.get(), IncidentDetailsAllActivity.class).get());
		assertEquals("", text(form, R.id.tv_address));
	}

	@Test
	public void confirmingACloseWithoutAReasonSendsNothing() throws Exception {
		final IncidentDetailsAllActivity report = loaded((IncidentDetailsAllActivity) tab(open(openList("guard", "guard1").get(), 0), 0));
		// Confirming before the reasons are shown asks the user to choose a reason.
		click(report, R.id.bt_close_evevnt_endo);
		assertEquals(report.getString(R.string.ChooseReason), ShadowToast.getTextOfLatestToast());
		click(report, R.id.bt_close_evevnt);
		waitFor(() -> spinner(report, R.id.sp_details).getAdapter() != null);
		// Toasts are reset so the next check sees a new toast rather than the earlier one.
		ShadowToast.reset();
		click(report, R.id.bt_close_evevnt_endo);
		assertEquals(report.getString(R.string.ChooseReason), ShadowToast.getTextOfLatestToast());
		assertFalse(report.isFinishing());
		// The server still has the incident open.
		assertFalse(stored(1).getBoolean("IsEventClose"));
	}
}
