/*
 * Drives the logged-in main screen under Robolectric through its shift, scan, mission, gate and
 * phone-book flows, and checks both the screen and the JSON the server object ends up holding.
 * Each test logs in through the inherited login, acts by tapping rows found by tag, dialog rows
 * found by text, or delivering a scanner result, then waits until the expected alert, toast or
 * stored record shows up. The helpers find views by walking the view tree depth-first and find
 * showing dialogs through ShadowDialog, and data() reads the server's private store by reflection.
 * The @Before method resets MainActivity's static shift and mission state and plants a GPS fix,
 * and the coordinates asserted in reports come from that fix.
 */
package com.projects.octopusPro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TableLayout;
import android.widget.TextView;

import com.dm.zbar.android.scanner.ZBarScannerActivity;
import com.projects.octopusPro.activities.CloseMissionDetailsActivity;
import com.projects.octopusPro.activities.MainActivity;
import com.projects.octopusPro.activities.NewLogisticTaskActivity;
import com.projects.octopusPro.activities.New_ScanTokenFromBarCode;
import com.projects.octopusPro.activities.OpenGatesActivity;
import com.projects.octopusPro.activities.PhoneBookActivity;
import com.projects.octopusPro.base.GMSUser;

import java.lang.reflect.Field;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import server.OrgServer;

/** Shifts, QR scans, custom and logistic missions, gates and the phone book, from the main screen. */
public class ShiftsTest extends AppTestBase {

	/**
	 * Runs before every test, so a shift or mission left open by an earlier test cannot change
	 * which rows or titles this one sees.
	 */
	@Before
	public void deviceHasAFix() {
		// The main screen's statics as a new process has them.
		MainActivity.bUserInShift = false;
		MainActivity.openMission = false;
		MainActivity.openMissionDetails = null;
		MainActivity.missions = null;
		// Both location permissions are granted so the app's location reads go through to the
		// shadow LocationManager and are not refused.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
				Manifest.permission.ACCESS_COARSE_LOCATION);
		// This fix is the source of the coordinates that later reports are asserted to carry:
		// latitude "32.08" and longitude "34.78", both compared as strings.
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(32.08);
		fix.setLongitude(34.78);
		fix.setTime(System.currentTimeMillis());
		LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
		// The fix is registered only for the GPS provider, as its last known location.
		shadowOf(lm).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
	}

	// ---- jobs ----

	@Test
	public void startsAndEndsAShiftAtAChosenSite() throws Exception {
		MainActivity main = login("guard", "guard1");
		tap(row(main, "Start shift"));
		// Choosing another facility opens the site list in a new dialog with the same tb_emergency
		// id, so dialogWith is called again and returns the newest showing one.
		tapText(dialogWith(R.id.tb_emergency), "Choose another facility");
		tapText(dialogWith(R.id.tb_emergency), "Head office");
		// The first OK confirms the chosen site; the "Sent" alert only appears after the server
		// has answered.
		ok(alert("OK"));
		ok(alert("Sent"));
		assertTrue(MainActivity.bUserInShift);
		assertNotNull(row(main, "End shift"));
		// The server is asked as well, so a start that only flipped the static flag and was never
		// sent would fail here.
		assertTrue(serverSaysInShift());

		tap(row(main, "End shift"));
		ok(alert("Sent"));
		assertFalse(MainActivity.bUserInShift);
		assertFalse(serverSaysInShift());
		// The store holds one record per action: index 0 is the start, carrying SiteId "2" and the
		// fix's latitude, and index 1 is the end, with IsStart false.
		JSONArray shifts = data().getJSONArray("shifts");
		assertEquals(2, shifts.length());
		assertEquals("2", shifts.getJSONObject(0).getString("SiteId"));
		assertEquals("32.08", shifts.getJSONObject(0).getString("latitude"));
		assertFalse(shifts.getJSONObject(1).getBoolean("IsStart"));
	}

	@Test
	public void scansACheckpointAndReportsItWithARemark() throws Exception {
		MainActivity main = login("guard", "guard1");
		scan(main, "CP-NORTH");
		// The checkpoint's instruction alert comes first; only after it is confirmed does the
		// remark dialog, titled with the checkpoint name, appear.
		ok(alert("Check the lock on gate 3"));
		AlertDialog remark = alert("Remark for this checkpoint : North fence");
		editText(remark.getWindow().getDecorView()).setText("All locked");
		ok(remark);
		// The report is sent after the remark is confirmed and may arrive later, so the test waits
		// for the key rather than reading it at once.
		waitFor(() -> data().has("scanReports"));
		JSONObject report = data().getJSONArray("scanReports").getJSONObject(0);
		assertEquals("CP-NORTH", report.getString("QrCodeToken"));
		assertEquals("All locked", report.getString("Remark"));
		assertEquals("34.78", report.getString("longitude"));
	}

	@Test
	public void scansAGuardsCardAndReportsThatGuardsEntry() throws Exception {
		MainActivity main = login("manager", "manager1");
		// A "user ; organisation code" card scanned by a manager opens a card dialog naming that
		// user instead of the checkpoint flow.
		scan(main, "guard ; demo");
		Dialog card = dialogWith(R.id.esc);
		assertEquals("Report Dan Guard?", ((TextView) card.findViewById(R.id.msg)).getText().toString());
		tap(card.findViewById(R.id.esc));
		toast("Entrance approved");
		// User 101 is the one the card named; reporting the entry marks that user as in shift on
		// the server.
		assertTrue(user(101).getBoolean("InShift"));
	}

	@Test
	public void scansEquipmentAndShowsItsDetailsAndValidTest() throws Exception {
		MainActivity main = login("guard", "guard1");
		scan(main, "EQ-EXT-1");
		// alert matches title or message, so here the dialog is found by its title and its message
		// is read separately.
		String text = message(alert("FX-1001"));
		assertTrue(text, text.contains("Equipment name:   Fire extinguisher\n"));
		assertTrue(text, text.contains("Pressure ok"));
		assertTrue(text, text.endsWith("Has a valid test: \u2714"));
	}

	@Test
	public void scansALogisticFacilityOpensATaskThenClosesIt() throws Exception {
		MainActivity main = login("guard", "guard1");
		scan(main, "LOG-STORE");
		// Only waits until the scan's context menu lists the existing task; the returned Runnable
		// is not run, so nothing is chosen.
		menuItem("Broken shelf");
		menuItem("Open a new logistic task").run();
		final NewLogisticTaskActivity task = next(main, NewLogisticTaskActivity.class);
		// The groups spinner is filled asynchronously; the task is saved only after both entries
		// have arrived.
		waitFor(() -> ((Spinner) task.findViewById(R.id.groups_spiner)).getCount() == 2);
		type(task, R.id.descriptionnewtask, "Leaking pipe");
		click(task, R.id.newlogistictask);
		ok(alert("The task was opened"));
		assertTrue(task.isFinishing());

		// The same code is scanned again, so the menu now also lists the task just opened and
		// choosing it opens the close screen.
		scan(main, "LOG-STORE");
		menuItem("Leaking pipe").run();
		CloseMissionDetailsActivity close = next(main, CloseMissionDetailsActivity.class);
		assertEquals("Leaking pipe", ((TextView) close.findViewById(R.id.missionintervationdescription)).getText().toString());
		type(close, R.id.missioncomments, "Pipe replaced");
		click(close, R.id.closemission);
		ok(alert("The mission was closed"));
		// Index 1 is the newly opened task, stored after the existing entry at index 0.
		JSONObject m = data().getJSONArray("logistic").getJSONObject(1);
		assertEquals("Leaking pipe", m.getString("IntervationDescription"));
		assertEquals("1", m.getString("GroupId"));
		assertTrue(m.getBoolean("IsResolved"));
		assertEquals("Pipe replaced", m.getString("Remark"));
	}

	@Test
	public void scansANewCodeRegistersItAsACheckpoint() throws Exception {
		MainActivity main = login("guard", "guard1");
		scan(main, "GATE-B-7");
		final New_ScanTokenFromBarCode token = next(main, New_ScanTokenFromBarCode.class);
		final Spinner routes = (Spinner) token.findViewById(R.id.groups_spiner);
		waitFor(() -> routes.getCount() == 3);
		// Position 2 of the three routes is chosen, and the stored ScanPointRouteId is asserted to
		// be 2.
		routes.setSelection(2);
		type(token, R.id.descriptionnewtask, "Back gate");
		type(token, R.id.remark, "Check the padlock");
		click(token, R.id.newlogistictask);
		ok(alert("Saved successfully"));
		assertEquals(2, data().getJSONObject("qrCodes").getJSONObject("GATE-B-7").getInt("ScanPointRouteId"));

		scan(main, "GATE-B-7");
		ok(alert("Check the padlock"));
		assertNotNull(alert("Remark for this checkpoint : Back gate"));
	}

	@Test
	public void startsAMissionAndEndsItWithARemark() throws Exception {
		MainActivity main = login("guard", "guard1");
		// The Task row keeps its tag while its title changes to "End task", which is why row()
		// still finds it by tag for the second tap.
		tap(row(main, "Task"));
		tapText(dialogWith(R.id.tb_emergency), "Patrol the north fence");
		ok(alert("Mission started"));
		assertEquals("End task", ((TextView) row(main, "Task").findViewById(R.id.title_menu_item)).getText().toString());
		JSONArray open = assignedMissions();
		assertEquals(1, open.length());
		// MissionStatus reads 2 once the mission has started and 3 once it has ended.
		assertEquals(2, open.getJSONObject(0).getInt("MissionStatus"));

		tap(row(main, "Task"));
		AlertDialog remark = alert("Close mission");
		editText(remark.getWindow().getDecorView()).setText("Fence checked");
		ok(remark);
		ok(alert("Mission ended"));
		// The mission list is refreshed asynchronously after ending, so the test waits for the
		// static before checking that only assignment 502 is left.
		waitFor(() -> MainActivity.missions != null);
		assertEquals(1, MainActivity.missions.length());
		assertEquals(502, MainActivity.missions.getJSONObject(0).getInt("CustomAssignmentId"));
		JSONObject ended = data().getJSONArray("missions").getJSONObject(0);
		assertEquals(3, ended.getInt("MissionStatus"));
		assertEquals("Fence checked", ended.getString("Remark"));
	}

	@Test
	public void opensAGateByItsRemoteDial() throws Exception {
		MainActivity main = login("guard", "guard1");
		tap(row(main, "Gates"));
		final OpenGatesActivity gates = next(main, OpenGatesActivity.class);
		// The gate table is filled asynchronously; two children are expected before a row can be
		// tapped by its text.
		waitFor(() -> ((TableLayout) gates.findViewById(R.id.tb_gates)).getChildCount() == 2);
		tapText(gates.findViewById(R.id.tb_gates), "Parking barrier");
		// Tapping a gate dials it and then closes the screen; the "Done" toast is checked after it
		// closes.
		waitFor(gates::isFinishing);
		toast("Done");
		JSONObject dial = data().getJSONArray("remoteDialLog").getJSONObject(0);
		assertEquals("0500000902", dial.getString("PhoneNumber"));
		assertEquals("101", dial.getString("UserId"));
	}

	@Test
	public void searchesThePhoneBookAndCallsAContact() throws Exception {
		MainActivity main = login("guard", "guard1");
		tap(row(main, "Phone book"));
		PhoneBookActivity book = next(main, PhoneBookActivity.class);
		final ListView list = (ListView) book.findViewById(R.id.tb_phonebook);
		// The adapter is set only once the contacts have loaded, so both the null check and the
		// count are needed.
		waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 3);
		type(book, R.id.searchText, "MAINT");
		waitFor(() -> list.getAdapter().getCount() == 1);
		// The clicked item's view is built by the adapter itself, the same way the list would
		// build it for a row.
		list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
		// Calling a contact starts an ACTION_CALL intent with a tel: URI, caught here by the
		// activity shadow.
		Intent call = shadowOf(book).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:0500000402", call.getDataString());
	}

	// ---- rules and error paths ----

	@Test
	public void aFailedShiftStartLeavesTheShiftStateAsItWas() throws Exception {
		MainActivity main = login("guard", "guard1");
		// The last site the guard used is one the organisation no longer has.
		GMSUser.getCurrentUser().setString("LastSiteId", "9");
		tap(row(main, "Start shift"));
		// The second row of the site dialog's table is tapped by position, not by text.
		tap(((ViewGroup) dialogWith(R.id.tb_emergency).findViewById(R.id.tb_emergency)).getChildAt(1));
		assertNotNull(alert("Unknown site"));
		// After the "Unknown site" alert, the static flag, the server and the row tag must all
		// still say the shift has not started.
		assertFalse(MainActivity.bUserInShift);
		assertFalse(serverSaysInShift());
		assertNotNull(row(main, "Start shift"));
	}

	@Test
	public void scansWithoutAFlowSayWhy() throws Exception {
		MainActivity main = login("guard", "guard1");
		// Each of the three scans ends in a toast and opens no flow; toast() matches the end of
		// the text, so a prefixed toast still counts.
		scan(main, "manager ; demo");
		toast("You have no permission for this");
		scan(main, "GUEST-PASS");
		toast("Guests cannot enter here");
		scan(main, "NEXT-GEN-1");
		toast("you do not have the lastest version");
	}

	@Test
	public void aCodeRegisteredMeanwhileIsNotSavedAgain() throws Exception {
		MainActivity main = login("guard", "guard1");
		scan(main, "GATE-B-7");
		final New_ScanTokenFromBarCode token = next(main, New_ScanTokenFromBarCode.class);
		final Spinner routes = (Spinner) token.findViewById(R.id.groups_spiner);
		waitFor(() -> routes.getCount() == 3);
		// Another guard registers the same code first.
		data().getJSONObject("qrCodes").put("GATE-B-7", new JSONObject().put("type", 2).put("ScanPointName", "Gate B"));
		routes.setSelection(1);
		type(token, R.id.descriptionnewtask, "Back gate");
		click(token, R.id.newlogistictask);
		ok(alert("Not saved -  The code is already registered"));
		// The earlier registration is kept as it was, so its name "Gate B" is unchanged rather
		// than replaced by "Back gate".
		assertEquals("Gate B", data().getJSONObject("qrCodes").getJSONObject("GATE-B-7").getString("ScanPointName"));
	}

	@Test
	public void withNoGatesTheGateScreenSaysSoBeforeClosing() throws Exception {
		MainActivity main = login("guard", "guard1");
		// An empty remoteDials array makes the gate screen find no gates.
		data().put("remoteDials", new JSONArray());
		tap(row(main, "Gates"));
		OpenGatesActivity gates = next(main, OpenGatesActivity.class);
		AlertDialog none = alert("No gates");
		// The screen stays open while the alert is showing and finishes only after OK is pressed.
		assertFalse(gates.isFinishing());
		ok(none);
		assertTrue(gates.isFinishing());
	}

	// ---- helpers ----

	/** Scans code with the system tab's scanner row: the scanner's result comes back to the tab. */
	private void scan(MainActivity main, String code) throws Exception {
		tap(row(main, "QR scan"));
		Intent scanner = nextIntent(main);
		assertEquals(ZBarScannerActivity.class.getName(), scanner.getComponent().getClassName());
		shadowOf(main).receiveResult(scanner, Activity.RESULT_OK, new Intent().putExtra("SCAN_RESULT", code));
		idle();
	}

	/**
	 * Runs the tasks already queued on the paused main looper; it does not move the clock forward.
	 */
	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * The null check makes a missing row fail with an assertion here rather than with a
	 * NullPointerException.
	 */
	private static void tap(View v) {
		assertNotNull(v);
		v.performClick();
		idle();
	}

	/**
	 * Searches the whole decor view by tag and returns the first match in depth-first order, or
	 * null.
	 */
	private static View row(Activity main, String tag) {
		return find(main.getWindow().getDecorView(), tag, false);
	}

	/** The view under root whose tag (or, with byText, whose text) is key. */
	private static View find(View root, String key, boolean byText) {
		// With byText only a TextView whose whole text equals key matches; otherwise the view's
		// tag must equal key.
		if (byText ? root instanceof TextView && key.equals(((TextView) root).getText().toString()) : key.equals(root.getTag()))
			return root;
		// The loop runs only for ViewGroups; a leaf that does not match falls through and returns
		// null.
		for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
			View v = find(((ViewGroup) root).getChildAt(i), key, byText);
			if (v != null)
				return v;
		}
		return null;
	}

	/** Taps the clickable row holding text. */
	private static void tapText(Object where, String text) {
		// where may be a Dialog, in which case its window's decor view is searched, or a View
		// searched directly.
		View v = find(where instanceof Dialog ? ((Dialog) where).getWindow().getDecorView() : (View) where, text, true);
		assertNotNull(text, v);
		// The matched TextView usually has no click listener of its own, so the walk climbs
		// parents until it reaches the view that handles the tap.
		while (!v.hasOnClickListeners())
			v = (View) v.getParent();
		tap(v);
	}

	private static EditText editText(View root) {
		// Returns the first EditText in depth-first order, or null when the tree has none; the
		// remark dialogs have a single input field.
		if (root instanceof EditText)
			return (EditText) root;
		for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
			EditText e = editText(((ViewGroup) root).getChildAt(i));
			if (e != null)
				return e;
		}
		return null;
	}

	/** The showing dialog (the latest) that holds a view with that id. */
	private static Dialog dialogWith(final int id) throws Exception {
		final Dialog[] found = new Dialog[1];
		waitFor(() -> {
			// The loop keeps overwriting found[0], so when several showing dialogs hold the id,
			// the last one listed is returned.
			for (Dialog d : ShadowDialog.getShownDialogs())
				if (d.isShowing() && d.findViewById(id) != null)
					found[0] = d;
			return found[0] != null;
		});
		return found[0];
	}

	/** Waits for the latest toast to end with text. */
	private static void toast(final String text) throws Exception {
		// String.valueOf turns a missing toast into "null", so the wait keeps polling instead of
		// throwing.
		waitFor(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).endsWith(text));
	}

	private static String message(AlertDialog d) {
		// String.valueOf gives "null" for an alert that has no message, so callers can use
		// contains without a null check.
		return String.valueOf(shadowOf(d).getMessage());
	}

	/** The showing alert whose message or title contains text. */
	private static AlertDialog alert(final String text) throws Exception {
		final AlertDialog[] found = new AlertDialog[1];
		waitFor(() -> {
			for (Dialog d : ShadowDialog.getShownDialogs())
				if (d instanceof AlertDialog && !(d instanceof ProgressDialog) && d.isShowing()
						&& (message((AlertDialog) d).contains(text) || String.valueOf(shadowOf(d).getTitle()).contains(text)))
					found[0] = (AlertDialog) d;
			return found[0] != null;
		});
		return found[0];
	}

	private static void ok(AlertDialog d) {
		// Presses the positive button and then drains the looper, so the follow-up work the button
		// posts has run before the next step.
		d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
	}

	/** The shown context menu's item titled title; running the result chooses it. */
	private static Runnable menuItem(final String title) throws Exception {
		final ListView[] list = new ListView[1];
		final int[] at = new int[1];
		waitFor(() -> {
			// Context menus show as AlertDialogs with a list whose items are MenuItems; each
			// showing list is searched for an exact title match.
			for (Dialog d : ShadowDialog.getShownDialogs())
				if (d instanceof AlertDialog && d.isShowing() && ((AlertDialog) d).getListView() != null) {
					ListView l = ((AlertDialog) d).getListView();
					for (int i = 0; i < l.getAdapter().getCount(); i++)
						if (title.equals(String.valueOf(((android.view.MenuItem) l.getAdapter().getItem(i)).getTitle()))) {
							list[0] = l;
							at[0] = i;
						}
				}
			return list[0] != null;
		});
		// The wait happens when menuItem is called; the click itself is deferred to the Runnable,
		// so a caller can check that an entry exists without choosing it.
		return () -> {
			list[0].performItemClick(list[0].getAdapter().getView(at[0], null, list[0]), at[0], 0);
			idle();
		};
	}

	/**
	 * The reply comes in a callback, so it is stored in a one-element array that the lambda can
	 * write to, and the helper waits until it is set.
	 */
	private boolean serverSaysInShift() throws Exception {
		final JSONObject[] reply = new JSONObject[1];
		// The server's answer carries a boolean "Res" that is true while the current user is in a
		// shift.
		GMSUser.getCurrentUser().GetUserInShift((res, succeeded, result) -> reply[0] = result);
		waitFor(() -> reply[0] != null);
		return reply[0].getBoolean("Res");
	}

	private JSONArray assignedMissions() throws Exception {
		final JSONArray[] reply = new JSONArray[1];
		// Returns the JSON array passed to the callback, after waiting until it is non-null.
		GMSUser.getCurrentUser().GetAssignedMissions((res, succeeded, json) -> reply[0] = json);
		waitFor(() -> reply[0] != null);
		return reply[0];
	}

	/** The stand-in's stored data, where the reports the app sends are kept. */
	private JSONObject data() throws Exception {
		// The field is read by reflection from the inherited server; the object returned is the
		// server's own, so a put on it changes what the server then answers.
		Field f = OrgServer.class.getDeclaredField("data");
		f.setAccessible(true);
		return (JSONObject) f.get(server);
	}

	private JSONObject user(int id) throws Exception {
		// Linear search by UserId; returns null when no user has that id.
		JSONArray users = data().getJSONArray("users");
		for (int i = 0; i < users.length(); i++)
			if (users.getJSONObject(i).getInt("UserId") == id)
				return users.getJSONObject(i);
		return null;
	}
}
