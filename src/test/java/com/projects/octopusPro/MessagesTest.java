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
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.projects.octopusPro.activities.MainActivity;
import com.projects.octopusPro.activities.MsgActivity;
import com.projects.octopusPro.tools.JSONParser;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Messages: the list, an incident message, a plain message, notices and routes, compose, the event log. */
public class MessagesTest extends AppTestBase {

	// ---- helpers ----

	/** Logs in, puts the phone at a known place and opens the main screen's "Messages" row. */
	private MsgActivity openMessages(String user, String pass) throws Exception {
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
		Location here = new Location(LocationManager.GPS_PROVIDER);
		here.setLatitude(32.1);
		here.setLongitude(34.8);
		here.setTime(System.currentTimeMillis());
		LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
		shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		shadowOf(lm).simulateLocation(here);
		MainActivity main = login(user, pass);
		main.getWindow().getDecorView().findViewWithTag("Messages").performClick();
		final MsgActivity msgs = next(main, MsgActivity.class);
		waitFor(() -> list(msgs).getAdapter() != null);
		return msgs;
	}

	static ListView list(Activity a) {
		return (ListView) a.findViewById(R.id.tb);
	}

	/** The row the list's adapter draws at position i (wired as the list's own rows are). */
	static View row(ListView tb, int i) {
		return tb.getAdapter().getView(i, null, tb);
	}

	static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	static String text(Dialog d, int id) {
		return ((TextView) d.findViewById(id)).getText().toString();
	}

	static void click(Dialog d, int id) {
		d.findViewById(id).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The showing dialog that holds the view id, once the progress dialogs are gone. */
	static Dialog dialogWith(final int id) throws Exception {
		final Dialog[] found = new Dialog[1];
		waitFor(() -> {
			List<Dialog> all = ShadowDialog.getShownDialogs();
			found[0] = null;
			for (Dialog d : all)
				if (d.isShowing() && d.findViewById(id) != null)
					found[0] = d;
				else if (d.isShowing() && d instanceof android.app.ProgressDialog)
					return false;
			return found[0] != null;
		});
		return found[0];
	}

	/** Picks the item titled title in the context menu that is showing. */
	static void pickMenu(String title) {
		AlertDialog menu = ShadowAlertDialog.getLatestAlertDialog();
		for (int i = 0; i < menu.getListView().getAdapter().getCount(); i++)
			if (title.equals(String.valueOf(menu.getListView().getAdapter().getItem(i))))
				shadowOf(menu).clickOnItem(i);
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Plays the camera app: writes a photo where the capture intent asks and returns OK. */
	static void takePhoto(Activity a) throws Exception {
		Intent capture = shadowOf(a).getNextStartedActivityForResult().intent;
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
		Uri out = capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		FileOutputStream fos = new FileOutputStream(out.getPath());
		Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, fos);
		fos.close();
		shadowOf(a).receiveResult(capture, Activity.RESULT_OK, new Intent());
	}

	/** Another client (or the test) calling the organisation server. */
	JSONObject call(String method, Object... kv) throws Exception {
		JSONObject o = new JSONObject();
		for (int i = 0; i < kv.length; i += 2)
			o.put((String) kv[i], kv[i + 1]);
		return new JSONParser().makeHttpRequest(server.baseUrl() + "/MobileGuard.svc/" + method, "POST", o);
	}

	String eventLog(int eventId) throws Exception {
		return new JSONParser().makeHttpRequest2(server.baseUrl() + "/MobileGuard.svc/GetOrganizationEventLog", "POST",
				new JSONObject().put("OrganizationEventId", eventId)).getJSONArray("arr").toString();
	}

	/** A finger drag across v from (x1,y1) to (x2,y2). */
	static void drag(View v, float x1, float y1, float x2, float y2) {
		long t = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x1, y1, 0));
		for (int i = 1; i <= 10; i++)
			v.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 30, MotionEvent.ACTION_MOVE, x1 + (x2 - x1) * i / 10, y1 + (y2 - y1) * i / 10, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 400, MotionEvent.ACTION_UP, x2, y2, 0));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
	}

	/**
	 * Pulls the list down. The widget starts refreshing; it calls its listener when its spinner
	 * animation ends, which Robolectric does not draw, so that call is made here.
	 */
	static void pullToRefresh(Activity a) throws Exception {
		SwipeRefreshLayout swipe = (SwipeRefreshLayout) a.findViewById(R.id.scroll_messages1);
		drag(swipe, 100, 20, 100, 400);
		assertTrue(swipe.isRefreshing());
		Field f = SwipeRefreshLayout.class.getDeclaredField("mListener");
		f.setAccessible(true);
		((SwipeRefreshLayout.OnRefreshListener) f.get(swipe)).onRefresh();
	}

	// ---- jobs ----

	@Test
	public void browsesPullsToRefreshAndLoadsOlderPages() throws Exception {
		MsgActivity m = openMessages("guard", "guard1");
		final ListView tb = list(m);
		assertEquals(10, tb.getAdapter().getCount());
		View first = row(tb, 0);
		assertEquals("From Maya Manager", text(first, R.id.headline));
		assertEquals("Car parked at the gate", text(first, R.id.message));
		assertEquals("01/03/2026", text(first, R.id.date));
		assertEquals("08:40", text(first, R.id.date1));
		View alarm = row(tb, 1);
		assertEquals(Color.RED, ((TextView) alarm.findViewById(R.id.message)).getCurrentTextColor());
		assertEquals(View.VISIBLE, alarm.findViewById(R.id.attachmentfile).getVisibility());
		assertEquals("To  Maya Manager", text(row(tb, 6), R.id.headline));

		call("SendMessage", "UserId", "102", "Status", 2, "GroupId", 101, "MessageText", "Back door open");
		pullToRefresh(m);
		waitFor(() -> "Back door open".equals(text(row(tb, 0), R.id.message)));
		assertEquals(10, tb.getAdapter().getCount());

		drag(tb, 100, 400, 100, 10);
		drag(tb, 100, 400, 100, 10);
		waitFor(() -> tb.getAdapter().getCount() == 12);
		assertEquals("Shift briefing at 07:00", text(row(tb, 11), R.id.message));
	}

	@Test
	public void opensAnIncidentMessageAndReportsOnIt() throws Exception {
		MsgActivity m = openMessages("guard", "guard1");
		row(list(m), 1).performClick();
		Dialog d = dialogWith(R.id.on_my_way);
		assertEquals("Maya Manager", text(d, R.id.name_of_user));
		assertEquals("Incident | Fire", text(d, R.id.name_of_incident));
		assertEquals("Fire alarm at the north gate", text(d, R.id.note_of_incident));
		assertEquals("North gate, 1 Main Street", text(d, R.id.my_location));
		assertTrue(((ImageView) d.findViewById(R.id.imageAttach)).getDrawable() instanceof BitmapDrawable);

		click(d, R.id.call);
		assertEquals("tel:0500000102", shadowOf(m).getNextStartedActivity().getDataString());
		click(d, R.id.my_waze);
		assertEquals("http://maps.google.com/maps?daddr=32.08,34.78", shadowOf(m).getNextStartedActivity().getDataString());
		click(d, R.id.info);
		Dialog card = dialogWith(R.id.MDvisitorPhone);
		assertEquals("Maya Manager", text(card, R.id.MDvisitorName));
		assertEquals("0500000102", text(card, R.id.MDvisitorPhone));
		assertEquals("2 Main Street", text(card, R.id.alarmMAddress));
		click(card, R.id.closePopUp);

		click(d, R.id.not_avil);
		waitFor(() -> eventLog(7001).contains("Dan Guard is not available"));
		click(d, R.id.on_my_way);
		waitFor(() -> eventLog(7001).contains("Dan Guard is on the way (32.1, 34.8)"));
		waitFor(() -> !d.isShowing());
		Intent maps = shadowOf(m).getNextStartedActivity();
		assertEquals("com.google.android.apps.maps", maps.getPackage());
		assertEquals("http://maps.google.com/maps?daddr=32.08,34.78", maps.getDataString());

		row(list(m), 1).performClick();
		Dialog again = dialogWith(R.id.cameranew);
		waitFor(() -> text(again, R.id.my_location).length() > 0);
		click(again, R.id.cameranew);
		pickMenu("Camera");
		takePhoto(m);
		assertTrue(((ImageView) again.findViewById(R.id.imageAttach)).getDrawable() instanceof BitmapDrawable);
		((TextView) again.findViewById(R.id.txtCEmerPhone2)).setText("Coming with the extinguisher");
		click(again, R.id.send);
		waitFor(() -> !again.isShowing());
		JSONObject reply = call("GetIncomingMessageDetailsNew", "UserId", "101", "MessageId", 10).getJSONArray("Replies").getJSONObject(0);
		assertEquals("Coming with the extinguisher", reply.getString("MessageText"));
		assertTrue(server.baseUrl().length() > 0 && reply.getString("ImageRefernce").endsWith(".jpg"));
		assertTrue(eventLog(7001).contains("Dan Guard: Coming with the extinguisher"));
	}
}
