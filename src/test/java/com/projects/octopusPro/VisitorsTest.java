/*
 * Robolectric tests that drive the app's visitor screens against the test server set up by
 * AppTestBase, then read the server's copy of each appointment back to check what the screens
 * sent. The helpers act as the phone would: they open the visitors list from the main screen's
 * rows, open the invitation or edit form, run the date-time picker, and hand back the results of
 * screens started for a result, such as scanner, signature and camera. Each test logs in, walks
 * one path through the list, the form or the gate's details screen, and asserts on views, toasts,
 * dialogs and the stored appointment. The list's controller is kept in a field so a test can pause
 * and resume the list.
 */
package com.projects.octopusPro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TableLayout;
import android.widget.TextView;
import android.widget.TimePicker;

import com.projects.octopusPro.activities.MainActivity;
import com.projects.octopusPro.activities.MeetingDetailsActivity;
import com.projects.octopusPro.activities.NewMeetingActivity;
import com.projects.octopusPro.activities.VisitorDateTimePickerActivity;
import com.projects.octopusPro.activities.VisitorsActivity;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Calendar;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class VisitorsTest extends AppTestBase {

	/**
	 * Set by visitors() to the list screen it last opened; invitesAVisitor pauses and resumes it
	 * to deliver the form's result. It is null until visitors() has run.
	 */
	private ActivityController<VisitorsActivity> list;

	/** Opens the system tab's visitors row; waits for the list call to end. */
	private VisitorsActivity visitors(MainActivity main) throws Exception {
		row(main, "Visitors");
		// The row must have started VisitorsActivity, otherwise the assertion below fails before
		// any list is built.
		Intent started = nextIntent(main);
		assertEquals(VisitorsActivity.class.getName(), started.getComponent().getClassName());
		// Built from the captured intent, so whatever the main screen put in it reaches the list
		// as on a phone.
		list = Robolectric.buildActivity(VisitorsActivity.class, started).setup();
		// The list's server call shows a dialog; the list is ready once that dialog is no longer
		// showing.
		waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
		return list.get();
	}

	private static void row(MainActivity main, String title) {
		// Rows are found by a tag equal to their title; a missing row makes findViewWithTag return
		// null and the click throws.
		main.getWindow().getDecorView().findViewWithTag(title).performClick();
	}

	private static TableLayout table(VisitorsActivity v) {
		return (TableLayout) v.findViewById(R.id.tb);
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** The appointment as the server has it, read through its own endpoint. */
	private JSONObject stored(String code) throws Exception {
		// Reads the stored appointment directly, bypassing the app, so assertions compare against
		// what the server really holds.
		HttpURLConnection c = (HttpURLConnection) new URL(server.baseUrl() + "/MobileGuard.svc/GetAppointmentDetails")
				.openConnection();
		// Writing a body makes HttpURLConnection send a POST carrying the token and user id 102.
		c.setDoOutput(true);
		c.getOutputStream().write(new JSONObject().put("VisitorScanToken", code).put("UserId", 102).toString()
				.getBytes(StandardCharsets.UTF_8));
		// Statuses of 400 and above are read from the error stream, so a refusal body can still be
		// parsed; tests treat a "reason" of "Unknown visitor code" as proof the appointment is
		// absent.
		InputStream in = c.getResponseCode() < 400 ? c.getInputStream() : c.getErrorStream();
		return new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
	}

	private static Bitmap bitmap() {
		// A small blank 40 by 20 image, returned wherever a camera or signature screen would
		// return a picture.
		return Bitmap.createBitmap(40, 20, Bitmap.Config.ARGB_8888);
	}

	/** The host's part: the screen started for a result answers RESULT_OK with a bitmap in "data". */
	private static void answer(Activity from, String screen) throws Exception {
		Intent started = nextIntent(from);
		// Only the simple class name is checked, through the ".Name" suffix; the intent is the
		// failure message.
		assertTrue(started.toString(), started.getComponent().getClassName().endsWith("." + screen));
		shadowOf(from).receiveResult(started, Activity.RESULT_OK, new Intent().putExtra("data", bitmap()));
	}

	/** Scans a code with the system tab's QR row; the scanner's result intent carries it. */
	private static void scan(MainActivity main, String code) throws Exception {
		row(main, "QR scan");
		// The extra name matches ZBarConstants.SCAN_RESULT, the key under which the scanner's
		// result carries the decoded text.
		shadowOf(main).receiveResult(nextIntent(main), Activity.RESULT_OK, new Intent().putExtra("SCAN_RESULT", code));
	}

	/** Opens the invitation form from the list's add icon and waits for the sites. */
	private NewMeetingActivity newMeeting(VisitorsActivity v) throws Exception {
		// lefticon is the list's add icon.
		click(v, R.id.lefticon);
		final NewMeetingActivity m = next(v, NewMeetingActivity.class);
		// The form is usable only once the site spinner has its adapter, filled after the sites
		// arrive.
		waitFor(() -> ((Spinner) m.findViewById(R.id.site)).getAdapter() != null);
		return m;
	}

	/** Opens a row of the list (the appointment's edit form) and waits for the sites. */
	private NewMeetingActivity edit(VisitorsActivity v, int index) throws Exception {
		((ViewGroup) table(v).getChildAt(index)).getChildAt(0).performClick();
		// Clicking the first child of the row at index opens that appointment in the same form
		// used for new invitations.
		final NewMeetingActivity m = next(v, NewMeetingActivity.class);
		waitFor(() -> ((Spinner) m.findViewById(R.id.site)).getAdapter() != null);
		return m;
	}

	/** Takes the form's time window from the date-time picker, after setting its start time. */
	private static void pickTime(NewMeetingActivity m, Integer startHour) throws Exception {
		click(m, R.id.timeMeeting);
		Intent started = nextIntent(m);
		// The phone's clock: the framework's (which dates the picker) starts in 1970 here; set it to
		// now, a minute ahead (within today) for a slow build, so that the picker's minimum date
		// (the app's now less a second) is not after its date, as on a phone.
		Calendar endOfDay = Calendar.getInstance();
		// The cap is the last second of today, so the minute added below cannot carry the clock
		// into tomorrow.
		endOfDay.set(Calendar.HOUR_OF_DAY, 23);
		endOfDay.set(Calendar.MINUTE, 59);
		endOfDay.set(Calendar.SECOND, 59);
		// At 23:59:30, for example, now plus 60 s would fall tomorrow, so the minimum, 23:59:59
		// today, is used instead.
		SystemClock.setCurrentTimeMillis(Math.min(System.currentTimeMillis() + 60000, endOfDay.getTimeInMillis()));
		VisitorDateTimePickerActivity p = Robolectric.buildActivity(VisitorDateTimePickerActivity.class, started)
				.setup().get();
		// With null the picker keeps its default start time; otherwise the start is set to
		// startHour:30.
		if (startHour != null) {
			((TimePicker) p.findViewById(R.id.timepickerstart)).setHour(startHour);
			((TimePicker) p.findViewById(R.id.timepickerstart)).setMinute(30);
		}
		click(p, R.id.set);
		// The picker's own result code and intent are delivered to the form, as the system would
		// on return.
		shadowOf(m).receiveResult(started, shadowOf(p).getResultCode(), shadowOf(p).getResultIntent());
	}

	@Test
	public void listsAndCancelsMyAppointments() throws Exception {
		VisitorsActivity v = visitors(login("manager", "manager1"));
		final TableLayout tb = table(v);
		// The manager's fixture holds two appointments, listed in server order.
		assertEquals(2, tb.getChildCount());
		assertEquals("Supplier meeting", ((TextView) tb.getChildAt(0).findViewById(R.id.headline)).getText().toString());
		assertEquals("Rina Levi", ((TextView) tb.getChildAt(0).findViewById(R.id.visitor)).getText().toString());

		tb.getChildAt(0).findViewById(R.id.delete).performClick();
		// Deleting asks for confirmation; yes sends the cancellation.
		ShadowDialog.getLatestDialog().findViewById(R.id.yes).performClick();
		// The row disappears only after the server call ends, so the test waits rather than
		// asserting at once.
		waitFor(() -> tb.getChildCount() == 1);
		assertEquals("North campus tour", ((TextView) tb.getChildAt(0).findViewById(R.id.headline)).getText().toString());
		// After the cancellation the server no longer knows VIS-701.
		assertEquals("Unknown visitor code", stored("VIS-701").getString("reason"));
	}

	@Test
	public void invitesAVisitor() throws Exception {
		// The phone's SMS app, and a phone that refuses intents nothing handles.
		ComponentName sms = new ComponentName("org.example.sms", "org.example.sms.Compose");
		IntentFilter f = new IntentFilter(Intent.ACTION_VIEW);
		f.addCategory(Intent.CATEGORY_DEFAULT);
		f.addDataScheme("sms");
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addActivityIfNotPresent(sms);
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addIntentFilterForActivity(sms, f);

		VisitorsActivity v = visitors(login("manager", "manager1"));
		// From here on, starting an intent that no activity resolves throws, so the SMS intent
		// must match the filter registered above.
		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
		NewMeetingActivity m = newMeeting(v);
		type(m, R.id.name, "Dana Cohen");
		type(m, R.id.phone, "0500000500");
		type(m, R.id.headline, "Interview");
		pickTime(m, null);
		// The window text shown by the form, compared later with the server's start and end joined
		// by " - ".
		String window = text(m, R.id.timemeeting_text);
		((Spinner) m.findViewById(R.id.site)).setSelection(1);
		// Sending finishes the form only once the server has stored the invitation.
		click(m, R.id.sendngo);
		waitFor(m::isFinishing);

		assertEquals(Activity.RESULT_OK, shadowOf(m).getResultCode());
		Intent message = shadowOf(m).getNextStartedActivity();
		assertEquals("sms:0500000500", message.getDataString());
		// The SMS body ends with the new appointment's code on its own line, VIS-703, which
		// stored() then finds.
		assertTrue(message.getStringExtra("sms_body").endsWith("\nVIS-703"));
		JSONObject a = stored("VIS-703");
		assertEquals("Dana Cohen", a.getString("VisitorName"));
		assertEquals(window, a.getString("sStartTime") + " - " + a.getString("sEndTime"));
		// Spinner position 1 is stored as site id "1".
		assertEquals("1", a.getString("DestinationEdificationId"));

		// The list reloads when it resumes, so the result is delivered while it is paused and the
		// resume triggers the reload.
		list.pause();
		shadowOf(v).receiveResult(new Intent(v, NewMeetingActivity.class), Activity.RESULT_OK, new Intent());
		list.resume();
		// The new appointment appears as the third row, after the two already there.
		waitFor(() -> table(v).getChildCount() == 3);
		assertEquals("Interview", ((TextView) table(v).getChildAt(2).findViewById(R.id.headline)).getText().toString());
	}

	@Test
	public void editingBringsBackTheAppointmentAndKeepsWhatTheGateSet() throws Exception {
		VisitorsActivity v = visitors(login("manager", "manager1"));
		// An appointment without a site opens too, with no site chosen.
		NewMeetingActivity m = edit(v, 1);
		assertEquals("Omer Katz", text(m, R.id.name));
		assertEquals(0, ((Spinner) m.findViewById(R.id.site)).getSelectedItemPosition());
		m.finish();

		m = edit(v, 0);
		assertEquals("Rina Levi", text(m, R.id.name));
		assertEquals("0500000401", text(m, R.id.phone));
		assertEquals("Supplier meeting", text(m, R.id.headline));
		assertEquals("000000042", text(m, R.id.idnum));
		assertEquals("rina@example.org", text(m, R.id.email));
		assertEquals("Bring the contract", text(m, R.id.remarks));
		// The window is shown as dd/MM/yyyy HH:mm for both ends.
		assertEquals("01/01/2030 09:00 - 31/12/2099 18:00", text(m, R.id.timemeeting_text));
		assertEquals("Head office", ((Spinner) m.findViewById(R.id.site)).getSelectedItem());
		assertTrue(((CheckBox) m.findViewById(R.id.carAllowed)).isChecked());

		type(m, R.id.headline, "Contract signing");
		click(m, R.id.sendngo);
		waitFor(m::isFinishing);
		assertEquals(Activity.RESULT_OK, shadowOf(m).getResultCode());
		// An edit sends no SMS; only a new invitation does.
		assertNull(shadowOf(m).getNextStartedActivity());
		JSONObject a = stored("VIS-701");
		assertEquals("Contract signing", a.getString("MeetingTitle"));
		// The destination and tag set at the gate survive the edit, although the form does not
		// show them.
		assertEquals("Room 4", a.getString("VisitorDestination"));
		assertEquals("T-17", a.getString("TagNo"));
		assertEquals("2", a.getString("DestinationEdificationId"));
	}

	@Test
	public void anInvitationWithMissingFieldsIsNotSent() throws Exception {
		VisitorsActivity v = visitors(login("manager", "manager1"));
		NewMeetingActivity m = newMeeting(v);
		click(m, R.id.sendngo);
		// With every field empty, the fill-fields toast comes first.
		assertTrue(ShadowToast.getTextOfLatestToast().endsWith(m.getString(R.string.fillFields)));
		type(m, R.id.name, "Dana Cohen");
		type(m, R.id.phone, "0500000500");
		click(m, R.id.sendngo);
		// With name and phone filled, a missing site is reported next.
		assertTrue(ShadowToast.getTextOfLatestToast().endsWith(m.getString(R.string.selectsite)));
		((Spinner) m.findViewById(R.id.site)).setSelection(1);
		// An 11-digit id number is rejected as an invalid value.
		type(m, R.id.idnum, "12345678901");
		click(m, R.id.sendngo);
		assertTrue(ShadowToast.getTextOfLatestToast().endsWith(m.getString(R.string.Invalidvalue)));
		assertFalse(m.isFinishing());
		// None of the three attempts reached the server.
		assertEquals("Unknown visitor code", stored("VIS-703").getString("reason"));
	}

	@Test
	public void aMeetingThatEndsAfterMidnightEndsTheNextDay() throws Exception {
		VisitorsActivity v = visitors(login("manager", "manager1"));
		NewMeetingActivity m = newMeeting(v);
		// The start is set to 22:30; the assertion expects the end at 02:30, four hours later, so
		// the end date moves on to tomorrow.
		pickTime(m, 22);
		SimpleDateFormat f = new SimpleDateFormat("dd/MM/yyyy");
		Calendar day = Calendar.getInstance();
		String today = f.format(day.getTime());
		day.add(Calendar.DAY_OF_MONTH, 1);
		assertEquals(today + " 22:30 - " + f.format(day.getTime()) + " 02:30", text(m, R.id.timemeeting_text));
	}

	@Test
	public void aGuardWhoMayNotInviteCanNeitherInviteNorLetIn() throws Exception {
		MainActivity main = login("guard", "guard1");
		VisitorsActivity v = visitors(main);
		// The guard's account may not invite: the add icon only shows a toast and starts nothing.
		click(v, R.id.lefticon);
		assertTrue(ShadowToast.getTextOfLatestToast().endsWith(v.getString(R.string.cannotInviteGuests)));
		assertNull(shadowOf(v).getNextStartedActivity());

		scan(main, "VIS-701");
		MeetingDetailsActivity d = next(main, MeetingDetailsActivity.class);
		// The same account can view a scanned appointment but cannot approve it.
		assertFalse(d.findViewById(R.id.approve).isEnabled());
	}

	@Test
	public void letsAVisitorInAndOutAtTheGate() throws Exception {
		MainActivity main = login("manager", "manager1");
		scan(main, "VIS-701");
		MeetingDetailsActivity d = next(main, MeetingDetailsActivity.class);
		assertEquals("Rina Levi", text(d, R.id.name));
		assertEquals("T-17", text(d, R.id.tagnum));
		assertEquals("Room 4", text(d, R.id.vdest));
		// Authorisation type 2: the guard's signature is asked for at once, then the visitor's.
		answer(d, "CaptureSignature");
		click(d, R.id.signature);
		answer(d, "VisitorCaptureSignature");
		click(d, R.id.takePicture);
		// Item 0 of the photo dialog chooses the camera, which is started with IMAGE_CAPTURE.
		shadowOf(((AlertDialog) ShadowDialog.getLatestDialog()).getListView()).performItemClick(0);
		Intent camera = shadowOf(d).getNextStartedActivity();
		assertEquals("android.media.action.IMAGE_CAPTURE", camera.getAction());
		shadowOf(d).receiveResult(camera, Activity.RESULT_OK, new Intent().putExtra("data", bitmap()));
		click(d, R.id.approve);
		// Images upload after the screen closes, so the test waits for both image URLs as well as
		// the finish.
		waitFor(() -> d.isFinishing() && !stored("VIS-701").isNull("VisitorImageUrl")
				&& stored("VIS-701").has("VisitorSignatureImageUrl"));
		JSONObject a = stored("VIS-701");
		assertTrue(a.getBoolean("VisitorHaveEntered"));
		assertTrue(a.getBoolean("VisitorHaveSigned"));
		assertEquals("Bring the contract", a.getString("MeetingNote"));

		// A second scan of a visitor already inside shows the exit button instead of entry.
		scan(main, "VIS-701");
		final MeetingDetailsActivity out = next(main, MeetingDetailsActivity.class);
		assertEquals(View.VISIBLE, out.findViewById(R.id.exitVisitor).getVisibility());
		// The stored photo is loaded before exit is pressed, so loading and exiting do not
		// overlap.
		waitFor(() -> ((ImageView) out.findViewById(R.id.visitorImage)).getDrawable() != null);
		click(out, R.id.exitVisitor);
		waitFor(out::isFinishing);
		a = stored("VIS-701");
		assertFalse(a.getBoolean("VisitorHaveEntered"));
		// Leaving counts as one past visit and clears the entered flag.
		assertEquals(1, a.getInt("PastVisitorVisitsCount"));
	}

	@Test
	public void aVisitWithoutAnEndTimeGoesToTheServerWithoutAsking() throws Exception {
		// The second fixture visitor loses its end time before login, so the app reads it without
		// one.
		server.data().getJSONArray("visitors").getJSONObject(1).put("sEndTime", JSONObject.NULL);
		MainActivity main = login("manager", "manager1");
		scan(main, "VIS-702");
		// VIS-702 belongs to another site, so a warning comes before the details screen.
		waitFor(() -> main.getString(R.string.OtherSite).equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage())));
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		MeetingDetailsActivity d = next(main, MeetingDetailsActivity.class);
		click(d, R.id.approve);
		// Approval is attempted anyway and ends in an alert reading Invalid meeting time.
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null
				&& "Invalid meeting time".equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage())));
	}

	@Test
	public void aVisitorForAnotherSiteIsFlaggedAndLetInWithoutANewPhoto() throws Exception {
		MainActivity main = login("manager", "manager1");
		scan(main, "VIS-702");
		String otherSite = main.getString(R.string.OtherSite);
		waitFor(() -> otherSite.equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage())));
		AlertDialog warning = ShadowAlertDialog.getLatestAlertDialog();
		warning.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		MeetingDetailsActivity d = next(main, MeetingDetailsActivity.class);
		// It has signed before (type 1: one signature), so it goes in with neither signature nor photo.
		click(d, R.id.approve);
		// Entry is stored by the server before the screen finishes, so both are waited for.
		waitFor(() -> stored("VIS-702").getBoolean("VisitorHaveEntered"));
		waitFor(d::isFinishing);
		assertTrue(stored("VIS-702").isNull("VisitorImageUrl"));
		// No toast at all: neither an error nor a prompt for a photo.
		assertNull(ShadowToast.getTextOfLatestToast());
	}
}
