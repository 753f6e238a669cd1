/*
 * Robolectric tests that drive the messages screen end to end against the test server held by the
 * base class, then check both what the screen shows and what the server stored. Most tests start
 * with openMessages, which grants location, fixes a simulated GPS position, logs in and waits for
 * the list before returning. The static helpers find rows, dialogs and menu items and stand in for
 * the camera and album apps. They answer the activity's pending startActivityForResult, so each
 * one must follow the click or menu pick that started that request. The call, lastReply and
 * eventLog helpers post JSON straight to the server so tests can check stored state. Some tests
 * edit server.data() or a server user to force a failure and then undo the edit.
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
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.location.Location;
import android.location.LocationManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TableLayout;
import android.widget.TextView;

import com.projects.octopusPro.activities.IncidentTabActivity;
import com.projects.octopusPro.activities.MainActivity;
import com.projects.octopusPro.activities.MsgActivity;
import com.projects.octopusPro.base.EventBase;
import com.projects.octopusPro.tools.JSONParser;
import com.projects.octopusPro.tools.image.AndroidLoadImageFromURLActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

/** Messages: the list, an incident message, a plain message, notices and routes, compose, the event log. */
public class MessagesTest extends AppTestBase {

	// ---- helpers ----

	/** Logs in, puts the phone at a known place and opens the main screen's "Messages" row. */
	private MsgActivity openMessages(String user, String pass) throws Exception {
		// Location is granted and a GPS fix at 32.1, 34.8 is simulated before login, so the app
		// reads this fix. The on-my-way test expects "(32.1, 34.8)" in the event log, and the
		// compose test expects latitude 32.1 on the sent message.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
		Location here = new Location(LocationManager.GPS_PROVIDER);
		here.setLatitude(32.1);
		here.setLongitude(34.8);
		here.setTime(System.currentTimeMillis());
		LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
		shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		shadowOf(lm).simulateLocation(here);
		MainActivity main = login(user, pass);
		// The main screen's row is found by its view tag, not by id, so that layout must keep the
		// tag "Messages" on a clickable view.
		main.getWindow().getDecorView().findViewWithTag("Messages").performClick();
		final MsgActivity msgs = next(main, MsgActivity.class);
		// The method returns only once the list has an adapter, so callers can read rows straight
		// away even though the adapter may be set after the activity starts.
		waitFor(() -> list(msgs).getAdapter() != null);
		return msgs;
	}

	/**
	 * The cast fails with ClassCastException if the view with id tb in the layout stops being a
	 * ListView.
	 */
	static ListView list(Activity a) {
		return (ListView) a.findViewById(R.id.tb);
	}

	/** The row the list's adapter draws at position i (wired as the list's own rows are). */
	static View row(ListView tb, int i) {
		// Passing null as the convertView makes the adapter build a fresh row, so positions far
		// below the visible area can be read without scrolling.
		return tb.getAdapter().getView(i, null, tb);
	}

	static String text(View v, int id) {
		// Throws NullPointerException if id is not in v, and ClassCastException if it is not a
		// TextView. The Dialog overload below behaves the same way.
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	static String text(Dialog d, int id) {
		return ((TextView) d.findViewById(id)).getText().toString();
	}

	static void click(Dialog d, int id) {
		d.findViewById(id).performClick();
		// Idling the main looper runs whatever the click posted, such as a new dialog, a toast or
		// a started intent, before the caller checks for it.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The showing dialog that holds the view id, once the progress dialogs are gone. */
	static Dialog dialogWith(final int id) throws Exception {
		// A one-element array lets the polling lambda hand its match back, because a lambda cannot
		// assign a local variable.
		final Dialog[] found = new Dialog[1];
		waitFor(() -> {
			List<Dialog> all = ShadowDialog.getShownDialogs();
			// The match is reset on each poll, so a dialog that has closed since the last pass is
			// never returned.
			found[0] = null;
			for (Dialog d : all)
				if (d.isShowing() && d.findViewById(id) != null)
					found[0] = d;
				else if (d.isShowing() && d instanceof android.app.ProgressDialog)
					return false;
			// When several showing dialogs hold the id, the last one in the list wins. A showing
			// ProgressDialog anywhere in the list ends the pass with false, so the wait goes on
			// until loading is over.
			return found[0] != null;
		});
		return found[0];
	}

	/** Picks the item titled title in the context menu that is showing. */
	static void pickMenu(String title) {
		// The menu is taken to be the latest AlertDialog, and its items are compared through
		// String.valueOf. Every item with a matching title is clicked, and nothing is clicked if
		// no title matches.
		AlertDialog menu = ShadowAlertDialog.getLatestAlertDialog();
		for (int i = 0; i < menu.getListView().getAdapter().getCount(); i++)
			if (title.equals(String.valueOf(menu.getListView().getAdapter().getItem(i))))
				shadowOf(menu).clickOnItem(i);
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Plays the camera app: writes a photo where the capture intent asks and returns OK. */
	static void takePhoto(Activity a) throws Exception {
		// Taking the next result request removes it from the shadow's queue, so a second capture
		// needs a second request from the app.
		Intent capture = shadowOf(a).getNextStartedActivityForResult().intent;
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
		Uri out = capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		// The output Uri is treated as a file path. A 40 by 30 JPEG is written there, and the
		// result intent is empty because the photo lives in that file.
		FileOutputStream fos = new FileOutputStream(out.getPath());
		Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, fos);
		fos.close();
		shadowOf(a).receiveResult(capture, Activity.RESULT_OK, new Intent());
	}

	/** Plays the album: a photo file in the phone's media store, picked and returned as its Uri. */
	static void pickFromAlbum(Activity a) throws Exception {
		Intent pick = shadowOf(a).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		ContentValues row = new ContentValues();
		row.put(MediaStore.Images.Media.DISPLAY_NAME, "album.jpg");
		row.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
		// Inserting into the media store makes the store pick the file path. That path is read
		// back from the DATA column and the image is written there, so the returned Uri resolves
		// to a real 60 by 40 JPEG.
		Uri picked = a.getContentResolver().insert(MediaStore.Images.Media.INTERNAL_CONTENT_URI, row);
		android.database.Cursor c = a.getContentResolver().query(picked, new String[] { MediaStore.Images.Media.DATA }, null, null, null);
		c.moveToFirst();
		File file = new File(c.getString(0));
		c.close();
		// The store's directory may not exist yet, and FileOutputStream would fail without it.
		file.getParentFile().mkdirs();
		FileOutputStream os = new FileOutputStream(file);
		Bitmap.createBitmap(60, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, os);
		os.close();
		shadowOf(a).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(picked));
	}

	/** The last reply stored on message id (as the user sees the message). */
	JSONObject lastReply(String user, int id) throws Exception {
		JSONArray replies = call("GetIncomingMessageDetailsNew", "UserId", user, "MessageId", id).getJSONArray("Replies");
		// If the message has no replies, index -1 makes getJSONObject throw a JSONException.
		return replies.getJSONObject(replies.length() - 1);
	}

	/** Another client (or the test) calling the organisation server. */
	JSONObject call(String method, Object... kv) throws Exception {
		JSONObject o = new JSONObject();
		// kv holds key, value pairs. Keys are cast to String, and an odd length throws
		// ArrayIndexOutOfBoundsException on the missing last value.
		for (int i = 0; i < kv.length; i += 2)
			o.put((String) kv[i], kv[i + 1]);
		return new JSONParser().makeHttpRequest(server.baseUrl() + "/MobileGuard.svc/" + method, "POST", o);
	}

	String eventLog(int eventId) throws Exception {
		// The log array is returned as one string, so tests only check whether an entry text is
		// contained in it.
		return new JSONParser().makeHttpRequest2(server.baseUrl() + "/MobileGuard.svc/GetOrganizationEventLog", "POST",
				new JSONObject().put("OrganizationEventId", eventId)).getJSONArray("arr").toString();
	}

	/** A finger drag across v from (x1,y1) to (x2,y2). */
	static void drag(View v, float x1, float y1, float x2, float y2) {
		// The drag sends DOWN at t, ten MOVEs 30 ms apart that each cover a tenth of the way, and
		// UP at t plus 400 ms. For example, y from 400 to 10 steps by -39 per move.
		long t = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x1, y1, 0));
		for (int i = 1; i <= 10; i++)
			v.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 30, MotionEvent.ACTION_MOVE, x1 + (x2 - x1) * i / 10, y1 + (y2 - y1) * i / 10, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 400, MotionEvent.ACTION_UP, x2, y2, 0));
		// Idling for two seconds of clock time lets scrolling, flings and delayed callbacks finish
		// before the caller asserts.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
	}

	/**
	 * Pulls the list down. The widget starts refreshing; it calls its listener when its spinner
	 * animation ends, which Robolectric does not draw, so that call is made here.
	 */
	static void pullToRefresh(Activity a) throws Exception {
		SwipeRefreshLayout swipe = (SwipeRefreshLayout) a.findViewById(R.id.scroll_messages1);
		// A 380 pixel downward drag near the top is enough to start the refresh. The assert fails
		// the test at once if the layout did not react.
		drag(swipe, 100, 20, 100, 400);
		assertTrue(swipe.isRefreshing());
		// The listener is read from the widget's private field mListener. If that field is
		// renamed, getDeclaredField throws NoSuchFieldException.
		Field f = SwipeRefreshLayout.class.getDeclaredField("mListener");
		f.setAccessible(true);
		((SwipeRefreshLayout.OnRefreshListener) f.get(swipe)).onRefresh();
	}

	// ---- jobs ----

	@Test
	public void browsesPullsToRefreshAndLoadsOlderPages() throws Exception {
		MsgActivity m = openMessages("guard", "guard1");
		final ListView tb = list(m);
		// The first page holds ten messages.
		assertEquals(10, tb.getAdapter().getCount());
		View first = row(tb, 0);
		assertEquals("From Maya Manager", text(first, R.id.headline));
		assertEquals("Two men seen near the fence", text(first, R.id.message));
		assertEquals("01/03/2026", text(first, R.id.date));
		assertEquals("08:40", text(first, R.id.date1));
		assertEquals(View.GONE, first.findViewById(R.id.attachmentfile).getVisibility());
		View alarm = row(tb, 1);
		// Row 1 is the incident message: red text and a visible attachment marker. Row 6 is one
		// the guard sent, so its headline starts with "To " followed by a second space.
		assertEquals(Color.RED, ((TextView) alarm.findViewById(R.id.message)).getCurrentTextColor());
		assertEquals(View.VISIBLE, alarm.findViewById(R.id.attachmentfile).getVisibility());
		assertEquals("To  Maya Manager", text(row(tb, 6), R.id.headline));

		// User 102 sends to group 101 through the server, not through the app, so only a refresh
		// can bring the message into the list.
		call("SendMessage", "UserId", "102", "Status", 2, "GroupId", 101, "MessageText", "Back door open");
		pullToRefresh(m);
		waitFor(() -> "Back door open".equals(text(row(tb, 0), R.id.message)));
		// After the refresh the new message is on top and the count is still ten, so the list is
		// reloaded as a page rather than grown by one.
		assertEquals(10, tb.getAdapter().getCount());

		drag(tb, 100, 400, 100, 10);
		// Two upward drags reach the list's end and trigger the older page. The extra message sent
		// above lifts the guard's total to twelve, and the oldest message lands at position 11.
		drag(tb, 100, 400, 100, 10);
		waitFor(() -> tb.getAdapter().getCount() == 12);
		assertEquals("Shift briefing at 07:00", text(row(tb, 11), R.id.message));
	}

	@Test
	public void opensAnIncidentMessageAndReportsOnIt() throws Exception {
		MsgActivity m = openMessages("guard", "guard1");
		// A click on row 1, the incident message, opens a popup. It is found through its on_my_way
		// button once any progress dialog has closed.
		row(list(m), 1).performClick();
		Dialog d = dialogWith(R.id.on_my_way);
		assertEquals("Maya Manager", text(d, R.id.name_of_user));
		assertEquals("Incident | Intrusion", text(d, R.id.name_of_incident));
		assertEquals("Intrusion alarm at the north fence", text(d, R.id.note_of_incident));
		assertEquals("North fence, Demo City", text(d, R.id.my_location));
		// The attached image loads asynchronously, so the test waits until a bitmap is actually
		// set.
		waitFor(() -> ((ImageView) d.findViewById(R.id.imageAttach)).getDrawable() instanceof BitmapDrawable);

		click(d, R.id.call);
		assertEquals("tel:0500000102", shadowOf(m).getNextStartedActivity().getDataString());
		click(d, R.id.my_waze);
		// The navigation button and the later on-my-way step both start the same maps URI built
		// from the incident's coordinates.
		assertEquals("http://maps.google.com/maps?daddr=32.0853,34.7818", shadowOf(m).getNextStartedActivity().getDataString());
		click(d, R.id.info);
		Dialog card = dialogWith(R.id.MDvisitorPhone);
		assertEquals("Maya Manager", text(card, R.id.MDvisitorName));
		assertEquals("0500000102", text(card, R.id.MDvisitorPhone));
		assertEquals("2 Main Street", text(card, R.id.alarmMAddress));
		click(card, R.id.closePopUp);

		click(d, R.id.not_avil);
		// Each status button writes a line to the event log of incident 1. The on-my-way line
		// carries the simulated GPS fix.
		waitFor(() -> eventLog(1).contains("Dan Guard is not available"));
		click(d, R.id.on_my_way);
		waitFor(() -> eventLog(1).contains("Dan Guard is on the way (32.1, 34.8)"));
		waitFor(() -> !d.isShowing());
		// After on-my-way the popup closes and a maps intent bound to the Google Maps package is
		// started.
		Intent maps = shadowOf(m).getNextStartedActivity();
		assertEquals("com.google.android.apps.maps", maps.getPackage());
		assertEquals("http://maps.google.com/maps?daddr=32.0853,34.7818", maps.getDataString());

		row(list(m), 1).performClick();
		Dialog again = dialogWith(R.id.cameranew);
		// The reopened popup fills its location text asynchronously, so the test waits for it
		// before taking a photo.
		waitFor(() -> text(again, R.id.my_location).length() > 0);
		click(again, R.id.cameranew);
		pickMenu("Camera");
		takePhoto(m);
		assertTrue(((ImageView) again.findViewById(R.id.imageAttach)).getDrawable() instanceof BitmapDrawable);
		((TextView) again.findViewById(R.id.txtCEmerPhone2)).setText("Coming with the dog");
		// refused while the message is gone from the server: the popup and the draft stay
		JSONObject gone = (JSONObject) server.data().getJSONArray("messages").remove(9);
		click(again, R.id.send);
		waitFor(() -> "Unknown message".equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage())));
		assertTrue(again.isShowing());
		assertEquals("Coming with the dog", text(again, R.id.txtCEmerPhone2));
		// The entry goes back at the same index, so the second send is accepted.
		server.data().getJSONArray("messages").put(9, gone);
		click(again, R.id.send);
		waitFor(() -> !again.isShowing());
		// User 101 is the logged-in guard. The reply's ImageRefernce must name a file the server
		// really stored.
		JSONObject reply = lastReply("101", 10);
		assertEquals("Coming with the dog", reply.getString("MessageText"));
		assertNotNull(server.file(reply.getString("ImageRefernce")));
		assertTrue(eventLog(1).contains("Dan Guard: Coming with the dog"));
	}

	@Test
	public void aFailedOlderPageIsAskedForAgainAndTheListKeepsItsPlace() throws Exception {
		MsgActivity m = openMessages("guard", "guard1");
		final ListView tb = list(m);
		JSONObject me = server.user(101);
		// While the guard's server record carries UserId 999, the request for the next page fails
		// and an alert is shown.
		me.put("UserId", 999); // the server does not know the guard for a moment
		drag(tb, 100, 400, 100, 10);
		drag(tb, 100, 400, 100, 10);
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing());
		// The id is restored before the alert is dismissed, so the next retry is served normally.
		me.put("UserId", 101);
		ShadowAlertDialog.getLatestAlertDialog().dismiss();
		// Up to three more drags retry the page, stopping early once the eleventh row is in. The
		// sleep gives the background request time to answer before the looper is idled.
		for (int i = 0; i < 3 && tb.getAdapter().getCount() < 11; i++) {
			drag(tb, 100, 400, 100, 10);
			Thread.sleep(300);
			shadowOf(Looper.getMainLooper()).idle();
		}
		waitFor(() -> tb.getAdapter().getCount() == 11); // the guard's eleventh and oldest message
		assertEquals("Shift briefing at 07:00", text(row(tb, 10), R.id.message));
		// A first visible position above zero shows the list was not reset to the top after the
		// failed and retried load.
		assertTrue(tb.getFirstVisiblePosition() > 0);
	}

	@Test
	public void opensAPlainMessageItsAttachmentConfirmsReadingAndReplies() throws Exception {
		MsgActivity m = openMessages("guard", "guard1");
		row(list(m), 2).performClick();
		final Dialog d = dialogWith(R.id.imageReadNew);
		assertEquals("From Demo Security", text(d, R.id.name_of_user));
		assertEquals("New gate procedure, read and confirm", text(d, R.id.name_of_incident));
		// The confirm panel is visible because this message still needs a read confirmation from
		// the guard.
		assertEquals(View.VISIBLE, d.findViewById(R.id.ly_confirm).getVisibility());

		click(d, R.id.imageAttach);
		AndroidLoadImageFromURLActivity viewer = next(m, AndroidLoadImageFromURLActivity.class);
		// The viewer gets the full file URL in its "url" extra and shows only the file name as its
		// header.
		assertEquals(server.baseUrl() + "/files/logo.png", viewer.getIntent().getStringExtra("url"));
		assertEquals("logo.png", ((TextView) viewer.findViewById(R.id.header)).getText().toString());

		click(d, R.id.imageReadNew);
		waitFor(() -> "Confirmation sent".equals(text(d, R.id.ConfirmReadtext)));
		assertFalse(call("GetIncomingMessageDetailsNew", "UserId", "101", "MessageId", 9).getBoolean("NeedConfermation"));
		// Confirmation is kept per user: it clears for 101 while user 102 still needs to confirm
		// the same message.
		assertTrue(call("GetIncomingMessageDetailsNew", "UserId", "102", "MessageId", 9).getBoolean("NeedConfermation"));

		click(d, R.id.cameranew);
		pickMenu("Album");
		pickFromAlbum(m);
		((TextView) d.findViewById(R.id.txtCEmerPhone2)).setText("Read, will do");
		click(d, R.id.send);
		waitFor(() -> !d.isShowing());
		JSONObject reply = lastReply("101", 9);
		assertEquals("Read, will do", reply.getString("MessageText"));
		assertNotNull(server.file(reply.getString("ImageRefernce")));
	}

	@Test
	public void showsNoticesAndOpensTheRouteOfARouteMessage() throws Exception {
		MsgActivity m = openMessages("guard", "guard1");
		row(list(m), 4).performClick();
		AlertDialog notice = ShadowAlertDialog.getLatestAlertDialog();
		// Row 4 is a notice, shown only as an AlertDialog with its text.
		assertEquals("Heavy rain expected tonight", String.valueOf(shadowOf(notice).getMessage()));
		notice.getButton(AlertDialog.BUTTON_POSITIVE).performClick();

		row(list(m), 3).performClick();
		AlertDialog route = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Start the night route", String.valueOf(shadowOf(route).getMessage()));
		// For a route message, pressing the alert's positive button opens the list of route
		// points, here two rows in order.
		route.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		Dialog points = dialogWith(R.id.tb_emergency);
		assertEquals("Routes", text(points, R.id.emergencyheader));
		TableLayout rows = (TableLayout) points.findViewById(R.id.tb_emergency);
		assertEquals(2, rows.getChildCount());
		assertEquals("North gate", text(rows.getChildAt(0), R.id.emergency_text));
		assertEquals("Parking", text(rows.getChildAt(1), R.id.emergency_text));
	}

	@Test
	public void composesToAUserWhoThenSeesIt() throws Exception {
		final MsgActivity m = openMessages("guard", "guard1");
		m.findViewById(R.id.lefticon).performClick();
		final Dialog compose = dialogWith(R.id.tafrit_rashi);
		// The recipient button opens a table of recipient kinds. Its third row leads to the user
		// list, and picking a user writes the name onto the button.
		click(compose, R.id.tafrit_rashi);
		Dialog kinds = dialogWith(R.id.tb_emergency);
		((TableLayout) kinds.findViewById(R.id.tb_emergency)).getChildAt(2).performClick();
		Dialog users = dialogWith(R.id.tb_emergency);
		assertEquals("Select a user", text(users, R.id.emergencyheader));
		TableLayout names = (TableLayout) users.findViewById(R.id.tb_emergency);
		assertEquals("Maya Manager", text(names.getChildAt(0), R.id.emergency_text));
		names.getChildAt(0).performClick();
		assertEquals("Maya Manager", text(compose, R.id.tafrit_rashi));

		((TextView) compose.findViewById(R.id.et_message)).setText("Gate 2 lamp is broken");
		click(compose, R.id.opencamer2);
		pickMenu("Album");
		pickFromAlbum(m);
		// The send closes the compose dialog and shows a toast, and the sent message then tops the
		// sender's list.
		click(compose, R.id.Send);
		waitFor(() -> !compose.isShowing());
		assertEquals("Notice: Sent", ShadowToast.getTextOfLatestToast());
		waitFor(() -> "Gate 2 lamp is broken".equals(text(row(list(m), 0), R.id.message)));
		assertEquals("To  Maya Manager", text(row(list(m), 0), R.id.headline));

		// A second login, as the manager, checks that the recipient sees the message marked as
		// coming from the guard.
		MsgActivity theirs = openMessages("manager", "manager1");
		View first = row(list(theirs), 0);
		assertEquals("From Dan Guard", text(first, R.id.headline));
		assertEquals("Gate 2 lamp is broken", text(first, R.id.message));
		// The new message is stored as id 12, and it carries the simulated GPS latitude.
		JSONObject sent = call("GetIncomingMessageDetailsNew", "UserId", "102", "MessageId", 12);
		assertEquals(32.1, sent.getDouble("Latitude"), 1e-9);
		// The greedy pattern strips everything up to the last slash, so a URL ending in
		// "/files/a.jpg" becomes "a.jpg" for the lookup in the server's files.
		assertNotNull(server.file(sent.getJSONArray("Attachments").getJSONObject(0).getString("FileUrl").replaceAll(".*/", "")));
	}

	@Test
	public void swipingAnIncidentMessageShowsItsEventLog() throws Exception {
		MsgActivity m = openMessages("guard", "guard1");
		ListView tb = list(m);
		// getChildAt takes the row actually laid out on screen, unlike row(), because the swipe
		// needs the row's real coordinates. y is the row's vertical middle.
		View alarm = tb.getChildAt(1);
		float y = alarm.getTop() + alarm.getHeight() / 2f;
		// A rightward drag across row 1 opens the event log of that incident, which holds one
		// entry.
		drag(tb, 10, y, 300, y);
		LogEventActivity log = next(m, LogEventActivity.class);
		ListView entries = (ListView) log.findViewById(R.id.log_event_list);
		assertEquals(1, entries.getAdapter().getCount());
		View entry = entries.getAdapter().getView(0, null, entries);
		assertEquals("03/01/2026 22:15", text(entry, android.R.id.text1));
		assertEquals("Fence cut reported", text(entry, android.R.id.text2));
	}

	// ---- rules and error paths ----

	@Test
	public void refusesEmptyTextsAndAMissingRecipientAndStartsEachComposeAfresh() throws Exception {
		MsgActivity m = openMessages("guard", "guard1");
		row(list(m), 1).performClick();
		Dialog popup = dialogWith(R.id.send);
		// An empty reply is refused with a toast. The popup stays open and the server keeps zero
		// replies for message 10.
		click(popup, R.id.send);
		assertEquals("Cannot send an empty message", ShadowToast.getTextOfLatestToast());
		assertTrue(popup.isShowing());
		assertEquals(0, call("GetIncomingMessageDetailsNew", "UserId", "101", "MessageId", 10).getJSONArray("Replies").length());
		click(popup, R.id.closenewmail);

		m.findViewById(R.id.lefticon).performClick();
		final Dialog compose = dialogWith(R.id.Send);
		click(compose, R.id.Send);
		// Compose checks the text before the recipient. An empty text gives the empty-message
		// toast, and text without a recipient gives the recipient toast.
		assertEquals("Cannot send an empty message", ShadowToast.getTextOfLatestToast());
		((TextView) compose.findViewById(R.id.et_message)).setText("Anyone at the gate?");
		click(compose, R.id.Send);
		assertEquals("Required field : Choose a recipient", ShadowToast.getTextOfLatestToast());
		click(compose, R.id.tafrit_rashi);
		((TableLayout) dialogWith(R.id.tb_emergency).findViewById(R.id.tb_emergency)).getChildAt(0).performClick();
		click(compose, R.id.Send);
		waitFor(() -> "To  Maya Manager".equals(text(row(list(m), 0), R.id.headline)));

		m.findViewById(R.id.lefticon).performClick();
		Dialog second = dialogWith(R.id.Send);
		((TextView) second.findViewById(R.id.et_message)).setText("And now?");
		// A second compose starts without the previous recipient, so sending again asks for one.
		click(second, R.id.Send);
		assertEquals("Required field : Choose a recipient", ShadowToast.getTextOfLatestToast());
		assertTrue(second.isShowing());
	}

	@Test
	public void playsAVoiceAttachment() throws Exception {
		final MediaPlayer[] played = new MediaPlayer[1];
		// Every data source reports a 1000 ms duration with no preparation delay. The create
		// listener captures the player the app builds, so the test can check it.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
		ShadowMediaPlayer.setCreateListener((player, shadow) -> played[0] = player);
		MsgActivity m = openMessages("guard", "guard1");
		row(list(m), 5).performClick();
		Dialog d = dialogWith(R.id.imageAttach);
		assertEquals(View.VISIBLE, d.findViewById(R.id.attachfileNew).getVisibility());
		click(d, R.id.imageAttach);
		// A click on the attachment of row 5 starts playback at once, and the data source is the
		// voice file's URL on the server.
		assertTrue(played[0].isPlaying());
		assertEquals(DataSource.toDataSource(m, Uri.parse(server.baseUrl() + "/files/voice6.m4a")),
				shadowOf(played[0]).getDataSource());
	}

	/** The incident's messages tab (Robolectric does not run a TabActivity's embedded activities: the tab's intent is opened). */
	@Test
	public void anIncidentsMessagesTabListsThatIncidentOnly() throws Exception {
		MainActivity main = login("guard", "guard1");
		// The static eventBase is set before the activity is built, with OrganizationEventId 1,
		// the same incident whose event log other tests read.
		IncidentTabActivity.eventBase = new EventBase();
		IncidentTabActivity.eventBase.OrganizationEventId = 1;
		Intent tab = new Intent(main, MsgActivity.class).putExtra("checkIncident", true);
		final MsgActivity m = Robolectric.buildActivity(MsgActivity.class, tab).setup().get();
		waitFor(() -> list(m).getAdapter() != null);
		// With checkIncident set, the list holds only the two messages of that incident, newest
		// first.
		assertEquals(2, list(m).getAdapter().getCount());
		assertEquals("Two men seen near the fence", text(row(list(m), 0), R.id.message));
		assertEquals("Intrusion alarm at the north fence", text(row(list(m), 1), R.id.message));
	}

	@Test
	public void belowRoleThreeAndForOtherTypesTheIncidentPopupOffersLess() throws Exception {
		// The first user in the server data is given PermissionLevel 2 before login.
		server.data().getJSONArray("users").getJSONObject(0).put("PermissionLevel", 2);
		MsgActivity m = openMessages("guard", "guard1");
		row(list(m), 0).performClick();
		Dialog d = dialogWith(R.id.on_my_way);
		// The test waits for the note text, so the popup's details have arrived before the
		// visibility checks.
		waitFor(() -> text(d, R.id.note_of_incident).length() > 0);
		// The action buttons become INVISIBLE rather than GONE, so they keep their space in the
		// layout while the call button stays VISIBLE.
		assertEquals(View.INVISIBLE, d.findViewById(R.id.on_my_way).getVisibility());
		assertEquals(View.INVISIBLE, d.findViewById(R.id.not_avil).getVisibility());
		assertEquals(View.INVISIBLE, d.findViewById(R.id.info).getVisibility());
		assertEquals(View.VISIBLE, d.findViewById(R.id.call).getVisibility());
	}
}
