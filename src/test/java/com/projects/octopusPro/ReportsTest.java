/*
 * Drives the new-report flow of the app under Robolectric and checks what reaches the server's
 * "reports" array. Each test logs in as the guard, opens the report form from the main screen,
 * fills its spinners and text, and sends at a simulated GPS fix, then checks the stored record and
 * the screen or dialog that follows. Other tests cover the questions screen's answers and photo,
 * the SOP list and its steps, and the cases where the server's data is emptied or altered so it
 * answers with a refusal shown in a dialog. Helpers keep the order the flow needs: location
 * permissions and providers are set before the form opens, and each UI change is followed by
 * idling the main looper so posted work runs before the assertions.
 */
package com.projects.octopusPro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TableLayout;
import android.widget.TextView;

import com.projects.octopusPro.activities.MainActivity;
import com.projects.octopusPro.activities.NewQueryActivity;
import com.projects.octopusPro.activities.QueriesActivity;
import com.projects.octopusPro.activities.SopActivity;
import com.projects.octopusPro.activities.SopTatActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLocationManager;
import org.robolectric.shadows.ShadowToast;

public class ReportsTest extends AppTestBase {

	// ---- jobs ----

	@Test
	public void newReportIsCreatedAtTheLocationFix() throws Exception {
		// Waits for the jobnum spinner to hold two entries, so the selections below land on loaded
		// choices rather than an empty spinner.
		NewQueryActivity form = openNewReport(login("guard", "guard1"));
		waitFor(() -> spinner(form, R.id.jobnum).getCount() == 2);
		assertEquals("Dan Guard", text(form, R.id.mname));
		choose(form, R.id.typeSpinner, 1);
		choose(form, R.id.jobnum, 1);
		choose(form, R.id.empTypeSpinner, 1);
		type(form, R.id.kname, "Eli Witness");
		// Pressing send starts the request but does not store anything yet; the short sleep lets
		// background work run, and the report count is still zero until a fix arrives.
		click(form, R.id.sendngo);
		Thread.sleep(200);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(0, reports().length());

		// The fix completes the send: the form starts QueriesActivity with the new report's ids
		// and finishes itself.
		fix(32.08, 34.78);
		Intent started = nextIntent(form);
		assertEquals(QueriesActivity.class.getName(), started.getComponent().getClassName());
		// ReportId2 equals the stored PresetReportId (12) and FacilityId equals the stored
		// FacilityId (32), so the questions screen works on the record just created.
		assertEquals("1001|12|32", started.getStringExtra("ReportId") + "|" + started.getStringExtra("ReportId2") + "|"
				+ started.getStringExtra("FacilityId"));
		assertTrue(form.isFinishing());
		JSONObject r = reports().getJSONObject(0);
		// DirectorName carries the logged-in user's name, the same one shown in mname, and the
		// coordinates are the fix's values as strings.
		assertEquals("101|32|12|2|Eli Witness|Dan Guard|32.08|34.78",
				r.getString("ReporterId") + "|" + r.getString("FacilityId") + "|" + r.getString("PresetReportId") + "|"
						+ r.getInt("ReportSubjectType") + "|" + r.getString("QuestionedName") + "|"
						+ r.getString("DirectorName") + "|" + r.getString("Latitude") + "|" + r.getString("Longitude"));
	}

	@Test
	public void answersAndAPhotoAreKeptWithTheReport() throws Exception {
		// createReport makes no choice, so the default selections give facility 31 and preset 11,
		// unlike the 32 and 12 chosen in the first test.
		QueriesActivity q = createReport();
		JSONObject r = reports().getJSONObject(0);
		assertEquals("31|11", r.getString("FacilityId") + "|" + r.getString("PresetReportId"));
		final TableLayout tb = (TableLayout) q.findViewById(R.id.tb);
		// The table gets one row per question; the first question text is cut short and ends with
		// an ellipsis.
		waitFor(() -> tb.getChildCount() == 2);
		assertEquals("Were all doors and windows of the o...|Lights on at the gate",
				rowText(tb, 0, R.id.question) + "|" + rowText(tb, 1, R.id.question));
		((TextView) tb.getChildAt(0).findViewById(R.id.answer)).setText("Yes");
		((Spinner) tb.getChildAt(0).findViewById(R.id.validSpinner)).setSelection(2);
		((TextView) tb.getChildAt(1).findViewById(R.id.answer)).setText("One lamp out");

		// The camera button starts an image-capture intent for a result; the test answers it with
		// a 40x30 bitmap in the "data" extra, the form a camera app uses for a thumbnail.
		click(q, R.id.camera);
		Intent camera = shadowOf(q).getNextStartedActivityForResult().intent;
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
		shadowOf(q).receiveResult(camera, Activity.RESULT_OK,
				new Intent().putExtra("data", Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888)));
		assertNotNull(((ImageView) q.findViewById(R.id.imgView)).getDrawable());
		// The photo is uploaded without pressing send: the report's Images array gains one file
		// name, and the server holds non-empty bytes under it.
		waitFor(() -> r.getJSONArray("Images").length() == 1);
		assertTrue(server.file(r.getJSONArray("Images").getString(0)).length > 0);

		// Sending finishes the screen and shows the querySent toast prefixed with the app name.
		click(q, R.id.send);
		waitFor(() -> q.isFinishing());
		assertEquals(q.getString(R.string.app_name_toast) + q.getString(R.string.querySent), ShadowToast.getTextOfLatestToast());
		// Row 0's spinner was set to position 2 and stored QualityLevel 3; row 1 kept its default
		// and stored 1, so each level is the position plus one.
		JSONArray answers = r.getJSONArray("Answers");
		assertEquals("111 Yes 3|112 One lamp out 1|31", answer(answers, 0) + "|" + answer(answers, 1) + "|"
				+ r.getString("OrgLogisticFacilityId"));
	}

	@Test
	public void sopOrdersOpenTheirSteps() throws Exception {
		MainActivity main = login("guard", "guard1");
		row(main, "SOP").performClick();
		SopActivity sop = next(main, SopActivity.class);
		final ListView orders = (ListView) sop.findViewById(R.id.tb);
		// Two SOP orders are listed once the adapter is set; the second one has an empty third
		// headline.
		waitFor(() -> orders.getAdapter() != null && orders.getAdapter().getCount() == 2);
		View intruder = orders.getAdapter().getView(1, null, orders);
		assertEquals("Intruder|Someone inside the fence|", texts(intruder, R.id.headline1, R.id.headline2, R.id.headline3));

		// Clicking an order row opens SopTatActivity with that order's steps.
		intruder.performClick();
		SopTatActivity steps = next(sop, SopTatActivity.class);
		final ListView items = (ListView) steps.findViewById(R.id.tb);
		waitFor(() -> items.getAdapter() != null && items.getAdapter().getCount() == 2);
		// The second step's headline is empty, so the joined text ends with the separator.
		assertEquals("Report to the control room|", texts(items.getAdapter().getView(0, null, items), R.id.headline1)
				+ "|" + texts(items.getAdapter().getView(1, null, items), R.id.headline1));
	}

	// ---- rules and error paths ----

	@Test
	public void withNothingToChooseTheFormSaysSoAndTheServerRefusesTheReport() throws Exception {
		// Emptying presetReports before the form opens leaves the jobnum spinner empty and shows
		// the noMissions dialog; sending anyway at a fix gets the server's refusal and stores
		// nothing.
		server.data().put("presetReports", new JSONArray());
		NewQueryActivity form = openNewReport(login("guard", "guard1"));
		waitFor(() -> form.getString(R.string.noMissions).equals(latestMessage()));
		assertEquals(0, spinner(form, R.id.jobnum).getCount());
		click(form, R.id.sendngo);
		fix(32.08, 34.78);
		waitFor(() -> "Unknown preset report".equals(latestMessage()));
		assertFalse(form.isFinishing());
		assertNull(shadowOf(form).getNextStartedActivity());
		assertEquals(0, reports().length());
	}

	@Test
	public void listsTheServerRefusesShowItsReason() throws Exception {
		MainActivity main = login("guard", "guard1");
		// Changing the organisation's link after login makes the server refuse the list requests
		// with its own reason, so the form's type and selnum spinners stay empty.
		server.data().getJSONObject("organization").put("OrganizationLink", "renamed");
		NewQueryActivity form = openNewReport(main);
		waitFor(() -> "Unknown organisation code".equals(latestMessage()));
		assertEquals(0, spinner(form, R.id.typeSpinner).getCount() + spinner(form, R.id.selnum).getCount());
		// Clearing the recorded dialogs stops the SOP screen's wait from matching the dialog the
		// form showed earlier.
		ShadowAlertDialog.reset();
		row(main, "SOP").performClick();
		SopActivity sop = next(main, SopActivity.class);
		waitFor(() -> "Unknown organisation code".equals(latestMessage()));
		// On refusal the SOP list is never given an adapter.
		assertNull(((ListView) sop.findViewById(R.id.tb)).getAdapter());
	}

	@Test
	public void answersAndPhotosTheServerRefusesShowItsReasonAndKeepTheScreen() throws Exception {
		QueriesActivity q = createReport();
		final TableLayout tb = (TableLayout) q.findViewById(R.id.tb);
		waitFor(() -> tb.getChildCount() == 2);
		// Emptying reports after the questions screen has opened makes the server refuse both the
		// photo upload and the send.
		server.data().put("reports", new JSONArray());
		click(q, R.id.camera);
		shadowOf(q).receiveResult(shadowOf(q).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
				new Intent().putExtra("data", Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888)));
		// The upload helper reports the failed request itself, not the server's text.
		waitFor(() -> latestMessage() != null && latestMessage().contains("UploadQueryImage/1001"));
		// The reset keeps the send's wait from matching the upload's dialog.
		ShadowAlertDialog.reset();
		click(q, R.id.send);
		waitFor(() -> "Unknown report".equals(latestMessage()));
		// A refused send leaves the questions screen open.
		assertFalse(q.isFinishing());
	}

	@Test
	public void aCategoryWithoutPresetsDropsThePresetOfTheCategoryBefore() throws Exception {
		NewQueryActivity form = openNewReport(login("guard", "guard1"));
		// The facility list must load before the category changes, so the first category's preset
		// is selected first.
		waitFor(() -> spinner(form, R.id.jobnum).getCount() == 2);
		choose(form, R.id.selnum, 1); // Drills: no preset reports
		waitFor(() -> form.getString(R.string.noMissions).equals(latestMessage()));
		ShadowAlertDialog.reset();
		click(form, R.id.sendngo);
		fix(32.08, 34.78);
		// The first category's preset is not kept: the send is refused by the server and nothing
		// is stored.
		waitFor(() -> "Unknown preset report".equals(latestMessage()));
		assertEquals(0, reports().length());
		assertFalse(form.isFinishing());
	}

	// ---- helpers ----

	/** The form with no choice made, sent at a fix; returns the questions screen it opens. */
	private QueriesActivity createReport() throws Exception {
		final NewQueryActivity form = openNewReport(login("guard", "guard1"));
		// Waits only for jobnum to fill, so the default selections are used; the fix at 31.77,
		// 35.21 then completes the send.
		waitFor(() -> spinner(form, R.id.jobnum).getCount() > 0);
		click(form, R.id.sendngo);
		fix(31.77, 35.21);
		return next(form, QueriesActivity.class);
	}

	/** Media tab row "Report execution"; returns the form once its facilities have loaded. */
	private NewQueryActivity openNewReport(MainActivity main) throws Exception {
		// Both location permissions are granted before the form opens, since the fix is asked for
		// from the form.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
				Manifest.permission.ACCESS_COARSE_LOCATION);
		// The fix comes from GPS alone: GeoFetch listens on every enabled provider, and Robolectric (unlike a
		// phone) still delivers a second broadcast of the same fix after the form's receiver has unregistered.
		locations().setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
		locations().setProviderEnabled(LocationManager.PASSIVE_PROVIDER, false);
		row(main, "Report execution").performClick();
		final NewQueryActivity form = next(main, NewQueryActivity.class);
		// Returns once type choices have loaded or a dialog has appeared, which covers the refusal
		// cases where the spinners stay empty.
		waitFor(() -> spinner(form, R.id.typeSpinner).getCount() > 0 || latestMessage() != null);
		return form;
	}

	/**
	 * Finds a main-screen row by its tag, the row's title, and fails the test with that title if
	 * it is absent.
	 */
	private static View row(MainActivity main, String title) {
		View row = main.getWindow().getDecorView().findViewWithTag(title);
		assertNotNull(title, row);
		return row;
	}

	/** A fix from the GPS provider, as the phone reports it. */
	private static void fix(double lat, double lon) {
		// Accuracy 5 and the current time make a fresh, precise fix; idling the main looper
		// delivers it to listeners before the caller's next check.
		Location l = new Location(LocationManager.GPS_PROVIDER);
		l.setLatitude(lat);
		l.setLongitude(lon);
		l.setAccuracy(5);
		l.setTime(System.currentTimeMillis());
		locations().simulateLocation(l);
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static ShadowLocationManager locations() {
		return shadowOf((LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE));
	}

	/**
	 * Idles the main looper so the spinner's selection listener runs before the caller goes on.
	 */
	private static void choose(Activity a, int id, int position) {
		spinner(a, id).setSelection(position);
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static Spinner spinner(Activity a, int id) {
		return (Spinner) a.findViewById(id);
	}

	/**
	 * getJSONArray throws if the server has no "reports" key.
	 */
	private JSONArray reports() throws Exception {
		return server.data().getJSONArray("reports");
	}

	private static String rowText(TableLayout tb, int row, int id) {
		return ((TextView) tb.getChildAt(row).findViewById(id)).getText().toString();
	}

	/**
	 * Joins the views' texts with "|" and no trailing separator, so an empty last view leaves one:
	 * "Intruder", "Someone inside the fence" and "" give "Intruder|Someone inside the fence|".
	 */
	private static String texts(View row, int... ids) {
		String t = "";
		for (int i = 0; i < ids.length; i++)
			t += (i == 0 ? "" : "|") + ((TextView) row.findViewById(ids[i])).getText();
		return t;
	}

	/**
	 * Formats one answer as "QueryId AnswerText QualityLevel", for example "111 Yes 3".
	 */
	private static String answer(JSONArray answers, int i) throws Exception {
		JSONObject a = answers.getJSONObject(i);
		return a.getString("QueryId") + " " + a.getString("AnswerText") + " " + a.getInt("QualityLevel");
	}

	/**
	 * Null when no dialog has been shown since the last reset, or when the latest one has no
	 * message; the waits compare against this.
	 */
	private static String latestMessage() {
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		return d == null || shadowOf(d).getMessage() == null ? null : shadowOf(d).getMessage().toString();
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}
}
