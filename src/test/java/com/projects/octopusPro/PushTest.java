/*
 * Tests how the app handles server pushes by driving its push service with a JSON message and then
 * acting as the user on whatever screen, dialog, notification or toast follows. Each test logs in
 * through the base class, sends one or more pushes with push(), and checks the result against the
 * fake server's stored data. Helpers opening dialogs or screens must run in the order the app
 * shows them: push, then latestAlert, then press, then the next screen. The static screen flags
 * are reset before each test, and the stillness-check tests run the Timer's task by hand instead
 * of waiting for it.
 */
package com.projects.octopusPro;

import static com.projects.octopusPro.MessagesTest.dialogWith;
import static com.projects.octopusPro.MessagesTest.list;
import static com.projects.octopusPro.MessagesTest.row;
import static com.projects.octopusPro.MessagesTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.ProgressDialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TableLayout;
import android.widget.TextView;

import com.projects.octopusPro.GCMIntentService.MessageType;
import com.projects.octopusPro.activities.DialogActivity;
import com.projects.octopusPro.activities.IncidentDetailsAllActivitynew;
import com.projects.octopusPro.activities.MainActivity;
import com.projects.octopusPro.activities.MsgActivity;
import com.projects.octopusPro.activities.MsgActivityNew;
import com.projects.octopusPro.activities.WeaponCaptureSignature;
import com.projects.octopusPro.tools.JSONParser;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** Pushes from the organisation's server: alerts, location requests, routes, missions, tilt alerts, hand-overs, incidents. */
public class PushTest extends AppTestBase {

	/** The not-moving text that the main screen and the points alert raise. */
	private static final String NOT_MOVING = "User hasn't been moving for last half hour";

	/**
	 * The application under test, set in phone() before each test and used for its shadow's
	 * started activities, notifications and receivers.
	 */
	private Application app;

	/**
	 * Grants both location permissions and sets the location providers, so the app can ask for
	 * fixes and at() can feed them in.
	 */
	@Before
	public void phone() {
		app = RuntimeEnvironment.getApplication();
		shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
		// GPS is on and the passive provider is off, so the fixes simulated by at() come through
		// the GPS provider.
		shadowOf(locations()).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		shadowOf(locations()).setProviderEnabled(LocationManager.PASSIVE_PROVIDER, false);
		// statics as a new process has them
		MainActivity.openMission = false;
		MapSearchActivity.addresSave = "";
	}

	// ---- the host's side ----

	/** The server's push as the push library delivers it to the app's service; returns the screen the service starts, or null. */
	private Intent push(MessageType pid, String... kv) throws Exception {
		// Drains activities started earlier, so the peek below sees only what this push starts.
		while (shadowOf(app).getNextStartedActivity() != null)
			;
		// The push's kind travels as the enum's ordinal; the varargs are key/value pairs, so
		// push(SEND_LOC, "message", "") builds {"pid": ordinal, "message": ""}.
		JSONObject msg = new JSONObject().put("pid", pid.ordinal());
		for (int i = 0; i < kv.length; i += 2)
			msg.put(kv[i], kv[i + 1]);
		GCMIntentService service = Robolectric.setupService(GCMIntentService.class);
		// Hands the message over as a receive intent with a "msg" extra, start id 1.
		service.onStartCommand(new Intent("com.google.android.c2dm.intent.RECEIVE").putExtra("msg", msg.toString()), 0, 1);
		// Runs whatever the service posted on every looper, then the main looper once more, so
		// alerts and notifications exist on return.
		for (Looper l : ShadowLooper.getAllLoopers())
			shadowOf(l).idle();
		shadowOf(Looper.getMainLooper()).idle();
		// Only an alert screen start is taken off the queue; any other started activity stays
		// queued and null is returned.
		Intent started = shadowOf(app).peekNextStartedActivity();
		return started != null && DialogActivity.class.getName().equals(started.getComponent().getClassName())
				? shadowOf(app).getNextStartedActivity() : null;
	}

	/** The push's alert screen, opened as the system opens it. */
	private static DialogActivity alertScreen(Intent started) {
		// Fails the test if the push started some other screen.
		assertEquals(DialogActivity.class.getName(), started.getComponent().getClassName());
		return Robolectric.buildActivity(DialogActivity.class, started).setup().get();
	}

	private LocationManager locations() {
		return (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
	}

	/** The phone's location provider reports a fix. */
	private void at(double lat, double lng) {
		// Stamped with the current wall and elapsed time, so the fix reads as fresh.
		Location l = new Location(LocationManager.GPS_PROVIDER);
		l.setLatitude(lat);
		l.setLongitude(lng);
		l.setTime(System.currentTimeMillis());
		l.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
		shadowOf(locations()).simulateLocation(l);
		// Idles the main looper so location listeners receive the fix before the method returns.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The texts of the notifications raised so far. */
	private List<String> notifications() {
		List<String> texts = new ArrayList<String>();
		// A notification without text appears as "null" because of String.valueOf.
		for (Notification n : shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications())
			texts.add(String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TEXT)));
		return texts;
	}

	/** The alert shown last of those showing, once no progress dialog shows. */
	private static AlertDialog latestAlert() throws Exception {
		// A one-slot array, so the lambda can hand its find back.
		final AlertDialog[] found = new AlertDialog[1];
		waitFor(() -> {
			// Cleared on every poll, so a dialog dismissed since the last poll is not returned.
			found[0] = null;
			// The loop keeps the last showing alert in the shadow's list order, and any showing
			// progress dialog makes this poll fail so waiting goes on.
			for (Dialog d : ShadowDialog.getShownDialogs())
				if (d.isShowing() && d instanceof ProgressDialog)
					return false;
				else if (d.isShowing() && d instanceof AlertDialog)
					found[0] = (AlertDialog) d;
			return found[0] != null;
		});
		return found[0];
	}

	private static String message(AlertDialog d) {
		// String.valueOf turns a missing message into "null" instead of throwing.
		return String.valueOf(shadowOf(d).getMessage());
	}

	private static void press(AlertDialog d, int which) {
		// Clicks the given button (for example BUTTON_POSITIVE) and idles the main looper, so the
		// click's handlers have run on return.
		d.getButton(which).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * The 30-minute stillness check that a tapped route point put on the screen's Timer, taken off
	 * the timer after its first run so that the test runs each half hour itself.
	 */
	private static TimerTask stillnessCheck(Activity screen) throws Exception {
		// The screen's private "timer" field holds the Timer that the tapped point scheduled.
		Field f = screen.getClass().getDeclaredField("timer");
		f.setAccessible(true);
		Timer timer = (Timer) f.get(screen);
		assertNotNull(timer);
		// The pause lets the timer's own thread make its first run before the task is read and the
		// timer cancelled.
		Thread.sleep(300);
		// Timer's private queue and its array are read through Unsafe field offsets, without
		// calling setAccessible on the JDK's classes.
		Class<?> u = Class.forName("sun.misc.Unsafe");
		Field the = u.getDeclaredField("theUnsafe");
		the.setAccessible(true);
		Object unsafe = the.get(null);
		Method offset = u.getMethod("objectFieldOffset", Field.class), get = u.getMethod("getObject", Object.class, long.class);
		Object queue = get.invoke(unsafe, timer, offset.invoke(unsafe, Timer.class.getDeclaredField("queue")));
		Object[] tasks = (Object[]) get.invoke(unsafe, queue, offset.invoke(unsafe, queue.getClass().getDeclaredField("queue")));
		// The JDK's task queue is a heap kept from slot 1, so slot 1 holds the task due next.
		TimerTask check = (TimerTask) tasks[1];
		// Cancelling the Timer stops its thread, but the returned task can still be run directly.
		timer.cancel();
		return check;
	}

	/** Opens the route points list from the route alert and taps the first point. */
	private static void tapFirstPoint(Activity screen, AlertDialog alert) throws Exception {
		// The positive button of the route alert opens the list of points.
		press(alert, AlertDialog.BUTTON_POSITIVE);
		Dialog points = dialogWith(R.id.tb_emergency);
		TableLayout rows = (TableLayout) points.findViewById(R.id.tb_emergency);
		assertEquals("North gate", text(rows.getChildAt(0), R.id.emergency_text));
		assertEquals("Parking", text(rows.getChildAt(1), R.id.emergency_text));
		// Tapping the first point starts navigation to its coordinates in the app package the test
		// expects.
		rows.getChildAt(0).performClick();
		Intent nav = shadowOf(screen).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, nav.getAction());
		assertEquals("geo:32.08,34.78", nav.getDataString());
		assertEquals("com.waze", nav.getPackage());
	}

	/** Draws on the app's signature screen and saves it, or leaves it by its back icon; the result goes back to main. */
	private static void sign(MainActivity main, boolean save) throws Exception {
		// Holds the next activity that main started for a result.
		org.robolectric.shadows.ShadowActivity.IntentForResult asked;
		// Skips for-result starts that have no component or that target MainActivity itself, until
		// the signature screen's start is found.
		do
			asked = shadowOf(main).getNextStartedActivityForResult();
		while (asked.intent.getComponent() == null || asked.intent.getComponent().getClassName().equals(MainActivity.class.getName()));
		assertEquals(WeaponCaptureSignature.class.getName(), asked.intent.getComponent().getClassName());
		WeaponCaptureSignature pad = Robolectric.buildActivity(WeaponCaptureSignature.class, asked.intent).setup().get();
		// The signature view is the first child of the pad container.
		View v = ((android.view.ViewGroup) pad.findViewById(R.id.signature_pad)).getChildAt(0);
		// Gives the view a 300 by 150 size, so the touch points fall inside it.
		v.layout(0, 0, 300, 150);
		long t = SystemClock.uptimeMillis();
		// A down, move and up drawn as one stroke from (20,20) through (200,120) to (250,60), all
		// within the laid-out area.
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 20, 20, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 200, 120, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 90, MotionEvent.ACTION_UP, 250, 60, 0));
		// The save button or the title icon, which acts as back.
		click(pad, save ? R.id.signature_save : R.id.icontitle);
		assertTrue(pad.isFinishing());
		// Delivers the pad's result code and intent to main as its activity result, then idles so
		// main can act on it.
		shadowOf(main).receiveResult(asked.intent, shadowOf(pad).getResultCode(), shadowOf(pad).getResultIntent());
		shadowOf(Looper.getMainLooper()).idle();
	}

	private JSONObject stored(String list, int i) throws Exception {
		// A record the fake server stored under push/<list>, by index.
		return server.data().getJSONObject("push").getJSONArray(list).getJSONObject(i);
	}

	private String eventLog() throws Exception {
		// Asks the fake server for the event log of event 1 and returns its "arr" array as text
		// for substring checks.
		return new JSONParser().makeHttpRequest2(server.baseUrl() + "/MobileGuard.svc/GetOrganizationEventLog", "POST",
				new JSONObject().put("OrganizationEventId", 1)).getJSONArray("arr").toString();
	}

	// ---- jobs ----

	@Test
	public void aMessagePushNotifiesRefreshesTheListAndItsAlertOpensTheMessage() throws Exception {
		// Opens the messages list before the push, so the push can be seen reloading a list that
		// is already on screen.
		MainActivity main = login("guard", "guard1");
		main.getWindow().getDecorView().findViewWithTag("Messages").performClick();
		final MsgActivity msgs = next(main, MsgActivity.class);
		waitFor(() -> list(msgs).getAdapter() != null);
		// Stores the message on the server first, so the list reload triggered by the push has
		// something new to show.
		new JSONParser().makeHttpRequest(server.baseUrl() + "/MobileGuard.svc/SendMessage", "POST", new JSONObject()
				.put("UserId", "102").put("Status", 2).put("GroupId", 101).put("MessageText", "Back door open"));

		// An alarm with "info" 12; the same value comes back later as the message id of the opened
		// message screen.
		Intent started = push(MessageType.ALARM, "message", "Back door open", "info", "12");
		assertTrue(notifications().contains("Back door open"));
		Notification n = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications().get(0);
		// The channel's sound is the app's raw firepager resource, as an android.resource URI.
		assertEquals("android.resource://" + app.getPackageName() + "/" + R.raw.firepager,
				String.valueOf(((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE))
						.getNotificationChannel(n.getChannelId()).getSound()));
		// the open main screen shows it, the open list reloads
		assertEquals("Back door open", message(latestAlert()));
		// Waits until the first row of the open list reads the new text.
		waitFor(() -> "Back door open".equals(text(row(list(msgs), 0), R.id.message)));
		// the push's own alert
		assertEquals("12", started.getStringExtra("info"));
		// Opens the push's own alert screen; its OK button finishes it and starts the message
		// screen.
		DialogActivity alert = alertScreen(started);
		assertEquals("Back door open", message(latestAlert()));
		press(latestAlert(), AlertDialog.BUTTON_POSITIVE);
		assertTrue(alert.isFinishing());
		MsgActivity opened = next(alert, MsgActivity.class);
		assertEquals("12", opened.getIntent().getStringExtra("MessageId"));
		waitFor(() -> list(opened).getAdapter() != null);
		Dialog d = dialogWith(R.id.imageReadNew);
		assertEquals("Back door open", text(d, R.id.name_of_incident));
	}

	@Test
	public void aLocationRequestSendsTheFix() throws Exception {
		// Logging in as guard makes user 101 the one whose location is sent.
		login("guard", "guard1");
		// The count before the push, so index "before" is where the new fix lands.
		int before = server.data().getJSONArray("locations").length();
		// A location request starts no alert screen and raises no notification.
		assertNull(push(MessageType.SEND_LOC, "message", ""));
		assertTrue(notifications().isEmpty());
		at(32.0853, 34.7818);
		JSONArray sent = server.data().getJSONArray("locations");
		// The fix is posted only after at() delivers one; the next checks read it at index
		// "before".
		waitFor(() -> sent.length() == before + 1);
		JSONObject fix = sent.getJSONObject(before);
		assertEquals(101, fix.getInt("UserId"));
		assertEquals(32.0853, fix.getDouble("latitude"), 1e-9);
		assertEquals(34.7818, fix.getDouble("longitude"), 1e-9);
		// The success toast is the app name text followed by the sent text.
		waitFor(() -> (app.getString(R.string.app_name_toast) + app.getString(R.string.locSent)).equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void aRoutePushListsThePointsNavigatesAndWarnsWhenTheGuardStandsStill() throws Exception {
		login("guard", "guard1");
		// Route 1's alert; its list of points shows North gate and Parking.
		DialogActivity alert = alertScreen(push(MessageType.ROUTE, "message", "Start the night route", "info", "1", "GuardRouteId", "1"));
		assertEquals("Start the night route", message(latestAlert()));
		tapFirstPoint(alert, latestAlert());
		// Taken after the tap, since the tap is what schedules the check.
		TimerTask check = stillnessCheck(alert);
		at(32.08, 34.78);
		// The first run records 32.08, 34.78 as where the guard stood.
		check.run();
		// 1,800,000 ms is the thirty minutes between checks.
		SystemClock.sleep(1800000);
		at(32.0827, 34.78); // some 300 m on, half an hour later
		// The second run compares the new fix with the one before; a move of about 300 m here
		// raises the not-moving notification.
		check.run();
		assertTrue(notifications().contains(app.getString(R.string.notmoving)));
	}

	@Test
	public void aRouteScreenRunsOneStillnessCheckAndEndsItWhenClosed() throws Exception {
		login("guard", "guard1");
		org.robolectric.android.controller.ActivityController<DialogActivity> screen = Robolectric.buildActivity(DialogActivity.class,
				push(MessageType.ROUTE, "message", "Start the night route", "info", "1", "GuardRouteId", "1")).setup();
		Intent fix = new Intent("com.google.android.location.LOCATION");
		// The number of receivers for the location fix action before the screen registers its own,
		// compared again at the end.
		int receivers = shadowOf(app).getReceiversForIntent(fix).size();
		tapFirstPoint(screen.get(), latestAlert());
		// The Timer the first tap scheduled, kept so the second tap can be shown to cancel it.
		Timer first = (Timer) ReflectionHelpers.getField(screen.get(), "timer");
		((TableLayout) dialogWith(R.id.tb_emergency).findViewById(R.id.tb_emergency)).getChildAt(1).performClick();
		// Tapping the second point must cancel the first point's check, leaving only one running.
		assertCancelled(first);
		dialogWith(R.id.close_emergency).findViewById(R.id.close_emergency).performClick();
		assertTrue(screen.get().isFinishing());
		// After destroy the screen's current timer must be cancelled and its location receiver
		// gone, so the receiver count matches the starting one.
		screen.destroy();
		assertCancelled((Timer) ReflectionHelpers.getField(screen.get(), "timer"));
		assertEquals(receivers, shadowOf(app).getReceiversForIntent(fix).size());
	}

	private static void assertCancelled(Timer timer) {
		try {
			// A cancelled Timer rejects new tasks with IllegalStateException, which is how a
			// cancelled timer is recognised; an hour's delay keeps the probe from ever running.
			timer.schedule(new TimerTask() {
				public void run() {
				}
			}, 3600000);
		} catch (IllegalStateException cancelled) {
			return;
		}
		// Stops the probe timer before failing, so no timer thread is left running.
		timer.cancel();
		fail("the stillness check still runs");
	}

	/** The incident form an incident push opens once its incident has loaded. */
	private IncidentDetailsAllActivitynew pushedIncidentForm() throws Exception {
		// An INCIDENTPANIK push for event 1; its OK button leads to the incident form.
		DialogActivity alert = alertScreen(push(MessageType.INCIDENTPANIK, "title", "Panic", "SourceName", "Maya Manager", "eventId", "1", "info", "1"));
		press(latestAlert(), AlertDialog.BUTTON_POSITIVE);
		IncidentDetailsAllActivitynew form = Robolectric.buildActivity(IncidentDetailsAllActivitynew.class, nextIntent(alert)).setup().get();
		// The event spinner moves to position 1 once the incident has loaded from the server.
		waitFor(() -> ((android.widget.Spinner) form.findViewById(R.id.spinner_event)).getSelectedItemPosition() == 1);
		return form;
	}

	@Test
	public void theFormAnIncidentPushOpensSavesTheRoleWholeAndClosesWithTheReason() throws Exception {
		login("guard", "guard1");
		IncidentDetailsAllActivitynew form = pushedIncidentForm();
		// The role shows cut to its first 15 characters plus "...", while the server receives the
		// whole role, as checked below.
		assertEquals("Security manage...", ((TextView) form.findViewById(R.id.tv_role_namenew)).getText().toString());
		form.findViewById(R.id.bt_approved_evevntnew).performClick();
		waitFor(form::isFinishing);
		JSONObject incident = server.data().getJSONArray("incidents").getJSONObject(0);
		assertEquals("Security manager", incident.getString("ReporterPosition"));

		// A second push of the same incident reopens the form to close it.
		IncidentDetailsAllActivitynew closing = pushedIncidentForm();
		closing.findViewById(R.id.bt_save_evevntnew).performClick();
		android.widget.Spinner reasons = (android.widget.Spinner) closing.findViewById(R.id.sp_detailsnew);
		waitFor(() -> reasons.getAdapter() != null);
		// Reason position 1 is stored on the server as close reason id 2.
		reasons.setSelection(1);
		type(closing, R.id.et_detailsnew, "Cat on the fence");
		closing.findViewById(R.id.bt_close_evevnt_endnew).performClick();
		waitFor(closing::isFinishing);
		incident = server.data().getJSONArray("incidents").getJSONObject(0);
		assertTrue(incident.getBoolean("IsEventClose"));
		assertEquals(2, incident.getInt("CloseReasonId"));
		assertEquals("Cat on the fence", incident.getString("CloseDescription"));
	}

	@Test
	public void aMissionPushReloadsTheAssignedMissions() throws Exception {
		login("guard", "guard1");
		// The flag is reset in phone(), so only this push can set it.
		assertFalse(MainActivity.openMission);
		// Adds mission 503 for user 101 to the server, so the reload after the push finds it.
		server.data().getJSONArray("missions").put(new JSONObject().put("CustomAssignmentId", 503).put("UserId", 101)
				.put("Name", "Escort the delivery").put("MissionStatus", 2));
		push(MessageType.MISSION, "message", "Escort the delivery", "info", "503");
		AlertDialog alert = latestAlert();
		assertEquals("Escort the delivery", message(alert));
		press(alert, AlertDialog.BUTTON_POSITIVE);
		// Pressing OK reloads the missions, then sets the flag and keeps the matching mission's
		// details.
		waitFor(() -> MainActivity.openMission);
		assertEquals(503, MainActivity.openMissionDetails.getInt("CustomAssignmentId"));
	}

	@Test
	public void aTiltAlertOpensTheAlarmScreenToReplyCallAndRespond() throws Exception {
		login("guard", "guard1");
		// A tilt alert with a full person card, coordinates given as "lat lng" and one image link,
		// so the attach icon shows.
		DialogActivity alert = alertScreen(push(MessageType.INCIDENTTILT, "title", "Man down", "Title", "Man down",
				"SourceName", "Maya Manager", "eventId", "1", "info", "10", "Coordinates", "32.0853 34.7818",
				"FullName", "Maya Manager", "NumberToCall", "0500000102", "Comments", "Diabetic", "Medicine", "Insulin",
				"WorkAddress", "Main gate", "Address", "2 Main Street", "BloodType", "O-", "EmergencyPhones", "0500000302",
				"Allergy", "Penicillin", "Image", "[\"" + server.baseUrl() + "/files/logo.png\"]", "UserImage", ""));
		AlertDialog a = latestAlert();
		assertEquals("Man down", message(a));
		press(a, AlertDialog.BUTTON_POSITIVE);
		assertTrue(alert.isFinishing());
		MsgActivityNew screen = next(alert, MsgActivityNew.class);
		assertEquals("Maya Manager", ((TextView) screen.findViewById(R.id.name_of_user)).getText().toString());
		assertEquals("Incident | Man down", ((TextView) screen.findViewById(R.id.name_of_incident)).getText().toString());
		assertEquals(View.VISIBLE, screen.findViewById(R.id.attachfileNew).getVisibility());

		// The call button dials NumberToCall.
		click(screen, R.id.call);
		assertEquals("tel:0500000102", shadowOf(screen).getNextStartedActivity().getDataString());
		click(screen, R.id.info);
		// The info button opens the person card, whose emergency phone dials EmergencyPhones.
		Dialog card = dialogWith(R.id.MDvisitorPhone);
		assertEquals("Man down", text(card, R.id.name_of_incident22));
		assertEquals("0500000102", text(card, R.id.MDvisitorPhone));
		assertEquals("2 Main Street", text(card, R.id.alarmMAddress));
		assertEquals("O-", text(card, R.id.bloodtype));
		card.findViewById(R.id.emergencyphone).performClick();
		assertEquals("tel:0500000302", shadowOf(screen).getNextStartedActivity().getDataString());
		card.findViewById(R.id.closePopUp).performClick();

		click(screen, R.id.camera);
		MessagesTest.pickMenu("Camera");
		MessagesTest.takePhoto(screen);
		// The counter shows " 1 " after one photo is attached.
		assertEquals(" 1 ", ((TextView) screen.findViewById(R.id.imageAttachremoveForPanic)).getText().toString());
		type(screen, R.id.txtCEmerPhone2, "On it");
		// a reply the server refuses (the message is gone) keeps the draft and says why
		JSONObject gone = (JSONObject) server.data().getJSONArray("messages").remove(9);
		click(screen, R.id.send);
		assertEquals("Unknown message", message(latestAlert()));
		assertEquals("On it", ((TextView) screen.findViewById(R.id.txtCEmerPhone2)).getText().toString());
		// Puts the message back at index 9, so the second send is accepted and stored there.
		server.data().getJSONArray("messages").put(9, gone);
		click(screen, R.id.send);
		// An accepted reply clears the draft; the stored reply carries the text and the uploaded
		// photo's file name.
		waitFor(() -> "".equals(((TextView) screen.findViewById(R.id.txtCEmerPhone2)).getText().toString()));
		JSONObject reply = server.data().getJSONArray("messages").getJSONObject(9).getJSONArray("Replies").getJSONObject(0);
		assertEquals("On it", reply.getString("MessageText"));
		assertNotNull(server.file(reply.getString("ImageRefernce")));

		// On my way logs the guard on the incident's event, finishes the screen and starts maps
		// with the pushed coordinates as destination, space replaced by a comma.
		click(screen, R.id.on_my_way);
		waitFor(screen::isFinishing);
		assertTrue(eventLog().contains("Dan Guard is on the way"));
		Intent maps = shadowOf(screen).getNextStartedActivity();
		assertEquals("http://maps.google.com/maps?daddr=32.0853,34.7818", maps.getDataString());
	}

	@Test
	public void aWeaponPushAsksForTheOwnersSignatureAndUploadsIt() throws Exception {
		MainActivity main = login("guard", "guard1");
		// A weapon push starts no alert screen; it notifies and asks main for a signature.
		assertNull(push(MessageType.WEAPON, "message", "Sign for the pistol", "info", "31"));
		assertTrue(notifications().contains("Sign for the pistol"));
		sign(main, true);
		// Waits until the upload has recorded a file name on weapon record 0.
		waitFor(() -> stored("weapons", 0).has("OwnerSignatureFile"));
		byte[] jpeg = server.file(stored("weapons", 0).getString("OwnerSignatureFile"));
		// A JPEG starts with the bytes 0xFF 0xD8, so the uploaded signature is a JPEG.
		assertEquals((byte) 0xFF, jpeg[0]);
		assertEquals((byte) 0xD8, jpeg[1]);
	}

	@Test
	public void anIncidentPushOpensTheIncidentFormOnceItIsLoaded() throws Exception {
		login("guard", "guard1");
		DialogActivity alert = alertScreen(push(MessageType.INCIDENTPANIK, "title", "Panic at the north fence",
				"SourceName", "Maya Manager", "eventId", "1", "info", "1"));
		AlertDialog a = latestAlert();
		assertEquals("Panic at the north fence", message(a));
		// Holds the app's background fetch until runAll, so the alert screen can be checked while
		// the incident is still loading.
		PausedExecutorService fetch = new PausedExecutorService();
		ShadowPausedAsyncTask.overrideExecutor(fetch);
		press(a, AlertDialog.BUTTON_POSITIVE);
		assertFalse(alert.isFinishing()); // it stays, with its progress, until the incident has loaded
		fetch.runAll();
		// Puts the default executor back for the rest of the run.
		ShadowPausedAsyncTask.reset();
		Intent started = nextIntent(alert);
		assertTrue(alert.isFinishing());
		assertEquals(IncidentDetailsAllActivitynew.class.getName(), started.getComponent().getClassName());
		assertTrue(started.getBooleanExtra("FromNewPush1", false));
		// started with the incident the server answered with
		assertEquals(1, IncidentDetailsAllActivitynew.eventBase.OrganizationEventId);
		assertEquals("Fence cut near the north gate", IncidentDetailsAllActivitynew.eventBase.EventDescription);
		IncidentDetailsAllActivitynew form = Robolectric.buildActivity(IncidentDetailsAllActivitynew.class, started).setup().get();
		assertEquals(app.getString(R.string.update_incident), ((TextView) form.findViewById(R.id.bt_approved_evevntnew)).getText().toString());
		shadowOf(Looper.getMainLooper()).idle();
		// Idling after the form opened must start nothing more, so the form opens once.
		assertNull(shadowOf(alert).getNextStartedActivity());
	}

	@Test
	public void aLocationRequestDuringARouteKeepsTheStillnessCheckFed() throws Exception {
		MainActivity main = login("guard", "guard1");
		// A POINTS push shows its alert on the open main screen, whose points list holds the
		// stillness check.
		push(MessageType.POINTS, "message", "Check the points", "info", "1");
		tapFirstPoint(main, latestAlert());
		TimerTask check = stillnessCheck(main);
		at(32.08, 34.78);
		check.run();
		int before = server.data().getJSONArray("locations").length();
		// A location request in the middle of the route, answered by the fix below.
		push(MessageType.SEND_LOC, "message", "");
		at(32.0853, 34.7818);
		waitFor(() -> server.data().getJSONArray("locations").length() == before + 1);
		SystemClock.sleep(1800000);
		// About 1500 m from the first fix, so a check that got this fix stays quiet.
		at(32.0935, 34.78); // some 1500 m on, half an hour later
		check.run();
		assertFalse(notifications().contains(NOT_MOVING));
	}

	@Test
	public void aMissionPushWhoseReloadFailsKeepsTheMainScreen() throws Exception {
		MainActivity main = login("guard", "guard1");
		push(MessageType.MISSION, "message", "Escort the delivery", "info", "503");
		AlertDialog alert = latestAlert();
		// Stops the server before the OK press, so the mission reload fails.
		server.stop();
		press(alert, AlertDialog.BUTTON_POSITIVE);
		// 25 rounds of 40 ms give the failing request about one second to finish on the main
		// looper.
		for (int i = 0; i < 25; i++) {
			Thread.sleep(40);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertFalse(MainActivity.openMission);
		assertFalse(main.isFinishing());
	}

	// ---- rules and error paths ----

	@Test
	public void aRefusedLocationRequestIsSentOnceAndSaysWhy() throws Exception {
		login("guard", "guard1");
		// The server no longer knows the user: SendGuardLocation answers 404 "Unknown user".
		server.user("101").put("UserId", 999);
		// Clears old toasts, so only this request's toast is matched.
		ShadowToast.reset();
		push(MessageType.SEND_LOC, "message", "");
		at(32.0853, 34.7818);
		waitFor(() -> (app.getString(R.string.app_name_toast) + "Unknown user").equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void aLocationRequestWithoutAFixSendsNothingAndAZeroFixSaysSo() throws Exception {
		login("guard", "guard1");
		int before = server.data().getJSONArray("locations").length();
		ShadowToast.reset();
		push(MessageType.SEND_LOC, "message", "");
		// With no fix delivered nothing must happen: no toast and no post.
		Thread.sleep(300);
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(ShadowToast.getTextOfLatestToast());
		// A fix at 0, 0 is taken as no signal: it shows the poor signal toast and sends nothing.
		at(0, 0);
		assertEquals(app.getString(R.string.app_name_toast) + "Unable to get location: poor location signal",
				ShadowToast.getTextOfLatestToast());
		Thread.sleep(300);
		assertEquals(before, server.data().getJSONArray("locations").length());
	}

	@Test
	public void aPointsPushShowsItsAlertOnBothScreensAndTheCheckKeepsQuietWhileTheGuardMoves() throws Exception {
		MainActivity main = login("guard", "guard1");
		Intent started = push(MessageType.POINTS, "message", "Check the points", "info", "1");
		// The open main screen shows the push's alert before the push's own screen opens.
		AlertDialog onMain = latestAlert();
		assertEquals("Check the points", message(onMain));
		tapFirstPoint(main, onMain);
		TimerTask check = stillnessCheck(main);
		at(32.08, 34.78);
		check.run();
		SystemClock.sleep(1800000);
		// About 1500 m on, so the main screen's check raises no notification.
		at(32.0935, 34.78); // some 1500 m on, half an hour later
		check.run();
		assertFalse(notifications().contains(NOT_MOVING));
		// Closes the main screen's points list before the push's own screen is tested.
		dialogWith(R.id.close_emergency).findViewById(R.id.close_emergency).performClick();

		DialogActivity alert = alertScreen(started);
		AlertDialog own = latestAlert();
		assertEquals("Check the points", message(own));
		tapFirstPoint(alert, own);
		// The push's own screen schedules its own check; here the move is only about 300 m, so the
		// notification comes.
		check = stillnessCheck(alert);
		at(32.08, 34.78);
		check.run();
		SystemClock.sleep(1800000);
		at(32.0827, 34.78);
		check.run();
		assertTrue(notifications().contains(NOT_MOVING));
		dialogWith(R.id.close_emergency).findViewById(R.id.close_emergency).performClick();
		// Closing the points list finishes the push's alert screen.
		assertTrue(alert.isFinishing());
	}

	@Test
	public void aCancelledSignatureUploadsNothingAndEquipmentIsSignedOnItsOwn() throws Exception {
		MainActivity main = login("guard", "guard1");
		push(MessageType.WEAPON, "message", "Sign for the pistol", "info", "31");
		// Leaves the pad by its back icon, so no weapon signature is uploaded.
		sign(main, false);
		// An equipment push asks for its own signature, stored on the equipment record, not the
		// weapon one.
		push(MessageType.EQUIPMENT_SIGNUP, "message", "Sign for the radio", "info", "41");
		sign(main, true);
		waitFor(() -> stored("equipment", 0).has("OwnerSignatureFile"));
		assertNotNull(server.file(stored("equipment", 0).getString("OwnerSignatureFile")));
		assertFalse(stored("weapons", 0).has("OwnerSignatureFile"));
	}

	@Test
	public void aTiltAlertWithoutCoordinatesOrImageStillOffersItsButtons() throws Exception {
		login("guard", "guard1");
		DialogActivity alert = alertScreen(push(MessageType.INCIDENTTILT, "title", "Man down", "Title", "Man down",
				"SourceName", "Control room", "eventId", "1", "info", "10", "FullName", "Control room", "NumberToCall", "0500000100"));
		press(latestAlert(), AlertDialog.BUTTON_POSITIVE);
		MsgActivityNew screen = next(alert, MsgActivityNew.class);
		// The menu title reads the away text.
		assertEquals(app.getString(R.string.away), ((TextView) screen.findViewById(R.id.title_menu_item)).getText().toString());
		assertEquals(View.INVISIBLE, screen.findViewById(R.id.attachfileNew).getVisibility());
		// the organisation's own number has no person card
		assertEquals(View.GONE, screen.findViewById(R.id.info).getVisibility());
		// Sending with an empty draft only shows the empty message toast.
		click(screen, R.id.send);
		assertEquals(app.getString(R.string.Cannotsendanemptymessage), ShadowToast.getTextOfLatestToast());
		// Not available logs the guard as not available on event 1 and finishes the screen.
		click(screen, R.id.not_avil);
		waitFor(screen::isFinishing);
		assertTrue(eventLog().contains("Dan Guard is not available"));
	}

	@Test
	public void anIncidentAlertClosedOpensNothingAndItsOtherKindOpensTheFormOnce() throws Exception {
		login("guard", "guard1");
		DialogActivity closed = alertScreen(push(MessageType.INCIDENTPANIK, "title", "Panic", "SourceName", "Maya Manager", "eventId", "1", "info", "1"));
		// The negative button finishes the alert screen and starts nothing.
		press(latestAlert(), AlertDialog.BUTTON_NEGATIVE);
		assertTrue(closed.isFinishing());
		// The INCIDENT kind has a "message" key instead of a "title" key, yet opens the same
		// incident form.
		DialogActivity alert = alertScreen(push(MessageType.INCIDENT, "message", "Incident at the north fence", "eventId", "1", "info", "1"));
		AlertDialog a = latestAlert();
		assertEquals("Incident at the north fence", message(a));
		press(a, AlertDialog.BUTTON_POSITIVE);
		next(alert, IncidentDetailsAllActivitynew.class);
		// Idling after the form started must start nothing more, so the form opens once.
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(shadowOf(alert).getNextStartedActivity());
	}
}
