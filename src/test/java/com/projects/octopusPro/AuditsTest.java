/*
 * Drives the audit screens end to end against the organisation server that AppTestBase starts. A
 * guard logs in, opens the Audits list, opens or starts an audit, fills it and saves it. Each test
 * then reads back what the server stored, through the same JSON calls the app makes. The helpers
 * at the bottom walk the UI as a guard would, using waitFor to get past the app's background
 * tasks, cached preferences and alerts before each step. The offline tests switch the shadowed
 * network off and on and watch WelcomeActivity's static queue, where unsent audits wait and where
 * a refused one goes back.
 */
package com.projects.octopusPro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TableLayout;
import android.widget.TextView;

import com.projects.octopusPro.activities.ComputedControlActivity;
import com.projects.octopusPro.activities.MainActivity;
import com.projects.octopusPro.activities.Measure;
import com.projects.octopusPro.activities.WelcomeActivity;
import com.projects.octopusPro.activities.SA.SAMainActivity;
import com.projects.octopusPro.activities.SA.SASecondActivity;
import com.projects.octopusPro.tools.JSONParser;
import com.projects.octopusPro.tools.SecurePreferences;
import com.projects.octopusPro.tools.image.CameraListActivity;

import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowPausedAsyncTask;

public class AuditsTest extends AppTestBase {

	/** The list shows the guard's audit, which opens with its answers; a new audit starts from the dialog. */
	@Test
	public void listsAuditsOpensOneAndStartsANewOne() throws Exception {
		// 701 is the audit the guard already has on the server; openAudits waits until that
		// audit's answers are cached under its id.
		SAMainActivity list = openAudits(login("guard", "guard1"), "701");
		TableLayout tb = (TableLayout) list.findViewById(R.id.tb);
		// One table row per audit, so the guard starts with exactly one.
		assertEquals(1, tb.getChildCount());
		assertEquals("Site security audit", text(tb, R.id.name));
		assertTrue(text(tb, R.id.sapak).endsWith("North Guarding Ltd"));

		// row() returns the first child of the table row, and clicking it opens that audit.
		row(tb, 0).performClick();
		SASecondActivity audit = next(list, SASecondActivity.class);
		// Position 1 of the supplier spinner is the supplier stored with this audit; the default
		// selection counts as no supplier, as saveAsksForASupplierThenADate shows.
		assertEquals(1, ((Spinner) audit.findViewById(R.id.suppliers)).getSelectedItemPosition());
		assertEquals("Routine check", text(views(audit, R.id.remark).get(0)));
		assertEquals("01/03/2024", text(audit.findViewById(R.id.datetxt)));
		List<View> headers = views(audit, R.id.lblListHeader);
		// Each category header ends with its mark, written with two decimals.
		assertTrue(text(headers.get(0)).endsWith("Mark:45.00"));
		assertTrue(text(headers.get(1)).startsWith("Carrier1:Gate"));
		assertTrue(text(headers.get(1)).endsWith("Mark:75.00"));
		// views() returns matches in layout order, so index 0 is the first question's grade
		// spinner, index 1 the second, and so on across categories.
		assertEquals(1, ((Spinner) views(audit, R.id.grades).get(0)).getSelectedItemPosition());
		assertEquals("Late by ten minutes", text(views(audit, R.id.text2).get(1)));
		assertEquals(1, ((Spinner) views(audit, R.id.spinner2).get(2)).getSelectedItemPosition());

		// A new audit of the same type gets the same categories and questions, but with default
		// answers.
		SASecondActivity fresh = startNew(list, "Site security audit");
		assertTrue(text(fresh.findViewById(R.id.typetxt)).endsWith(":Site security audit"));
		assertTrue(text(views(fresh, R.id.lblListHeader).get(1)).startsWith("Carrier1:Gate"));
		// One grade spinner per question of this type, three in all.
		assertEquals(3, views(fresh, R.id.grades).size());
		assertEquals("Not checked (0%)", ((Spinner) views(fresh, R.id.grades).get(0)).getSelectedItem());
		assertTrue(text(views(fresh, R.id.remarkfor).get(1)).startsWith("* Remarks"));
	}

	/** A new audit filled in with a photo is sent, stored with its marks and photo, and listed. */
	@Test
	public void fillsAndSendsAnAuditWithAPhoto() throws Exception {
		MainActivity main = login("guard", "guard1");
		SASecondActivity audit = startNew(openAudits(main, "701"), "Site security audit");
		fill(audit);
		((TextView) views(audit, R.id.remark).get(3)).setText("North gate skipped");
		// Several views share the catremark id, so the box is found through the parent of the
		// second category's remarks label.
		TextView catRemark = (TextView) ((View) views(audit, R.id.remarkfor).get(1).getParent()).findViewById(R.id.catremark);
		catRemark.setText("Night shift only");
		// Save sends at once, so the confirmation alert is awaited before the server is read back.
		click(audit, R.id.save);

		// ok() presses the positive button, and only after that does the audit screen finish.
		ok(alert("The audit was saved"));
		assertTrue(audit.isFinishing());
		// The new audit is expected under id 702, the next id after the guard's existing 701.
		JSONObject report = call("GetReport2", new JSONObject().put("id", "702").put("userId", "101"));
		assertEquals(2, report.getInt("Supplier"));
		assertEquals("Alon, Dan", report.getString("Participants"));
		// pickDate chose month index 2, and DatePicker counts months from zero, so the stored date
		// is 5 March.
		assertEquals("05/03/2024 00:00", report.getString("DateCheck"));
		assertEquals("60.00", report.getString("SummaryMark"));
		JSONArray cats = report.getJSONArray("Categories");
		// The first category totals 100 and the second 0, from the grades that fill() chose.
		assertEquals(100, cats.getJSONObject(0).getDouble("TotalMark"), 0);
		assertEquals(0, cats.getJSONObject(1).getDouble("TotalMark"), 0);
		assertEquals("Night shift only", cats.getJSONObject(1).getString("Remark"));
		JSONObject q31 = cats.getJSONObject(0).getJSONArray("Questions").getJSONObject(0);
		assertEquals(100, q31.getInt("AnswerMark"));
		// The first image URL of the first question must serve a non-empty body, which shows the
		// photo file itself reached the server.
		assertTrue(download(q31.getJSONArray("Images").getString(0)) > 0);
		JSONObject q32 = cats.getJSONObject(0).getJSONArray("Questions").getJSONObject(1);
		assertEquals(-2, q32.getInt("AnswerMark"));
		assertEquals("Gate closed late", q32.getString("Answer"));
		JSONObject q33 = cats.getJSONObject(1).getJSONArray("Questions").getJSONObject(0);
		assertEquals(43, q33.getInt("QuestionTextId"));
		assertEquals("North gate skipped", q33.getString("Note"));

		// Reopening with 702 waits until the new audit's answers are cached too; the table then
		// lists both audits.
		SAMainActivity again = openAudits(main, "702");
		assertEquals(2, ((TableLayout) again.findViewById(R.id.tb)).getChildCount());
	}

	/** From a fresh launch, a new audit filled and saved while the network is down. */
	private SASecondActivity savedOffline() throws Exception {
		// qe is static, so entries left behind by an earlier test would otherwise be counted here.
		WelcomeActivity.qe.clear();
		// The launcher that holds the queue is started as on a fresh launch; waiting for the
		// screen it opens lets its setup complete.
		nextIntent(Robolectric.buildActivity(WelcomeActivity.class).setup().get());
		SAMainActivity list = openAudits(login("guard", "guard1"), "701");
		// The network goes down only after the list and its cached lookups have loaded, so the
		// form can still be built.
		network(false);
		SASecondActivity audit = startNew(list, "Site security audit");
		fill(audit);
		click(audit, R.id.save);
		// The offline message replaces the usual one, and its OK is pressed so the form finishes.
		ok(alert("The audit will be saved and sent when online"));
		return audit;
	}

	/** An audit saved offline waits in the launcher's queue and is sent with its photo once the network is back. */
	@Test
	public void offlineAuditIsSentWhenTheNetworkIsBack() throws Exception {
		SASecondActivity audit = savedOffline();
		assertTrue(audit.isFinishing());
		// Exactly one audit is queued, and the server still holds only the existing one.
		assertEquals(1, WelcomeActivity.qe.size());
		assertEquals(1, call("GetAllComputedReport", new JSONObject().put("userId", "101")).getJSONArray("arr").length());

		network(true);
		// The queue empties as soon as the audit is taken out for sending, which may be before the
		// photo upload ends; the wait therefore also checks for the stored categories and one
		// image on the first question.
		waitFor(() -> WelcomeActivity.qe.isEmpty() && call("GetReport2", new JSONObject().put("id", "702")).has("Categories")
				&& call("GetReport2", new JSONObject().put("id", "702")).getJSONArray("Categories").getJSONObject(0)
						.getJSONArray("Questions").getJSONObject(0).getJSONArray("Images").length() == 1);
		// Supplier 2 is the one fill() selected, so the queued audit kept its data.
		assertEquals(2, call("GetReport2", new JSONObject().put("id", "702")).getInt("Supplier"));
	}

	/** A queued audit that the server refuses goes back in the queue for the next round. */
	@Test
	public void aQueuedAuditThatFailsToGoOutStaysQueued() throws Exception {
		savedOffline();
		// meanwhile the audit's supplier is off the server's list
		server.data().getJSONObject("audits").getJSONArray("suppliers").remove(1);
		// With a paused executor, the app's AsyncTasks run only when the test drains it, so the
		// send cannot finish before the first wait.
		PausedExecutorService sends = new PausedExecutorService();
		ShadowPausedAsyncTask.overrideExecutor(sends);
		network(true);
		// The queue first empties when the audit is taken out for sending.
		waitFor(WelcomeActivity.qe::isEmpty);
		// runAll() returns how many tasks ran and is never negative, so its only job here is to
		// run the queued sends on each poll; the wait ends once the refused audit is back in the
		// queue.
		waitFor(() -> sends.runAll() >= 0 && WelcomeActivity.qe.size() == 1);
		WelcomeActivity.qe.clear(); // the launcher's timer outlives the test
	}

	/** Sites → a site's subjects → a subject's criteria; a test result assigned comes back as the grade. */
	@Test
	public void measuresSitesSubjectsAndAssignsACriterionResult() throws Exception {
		MainActivity main = login("guard", "guard1");
		// The system tab's rows are built after login, so the measurement row's tag is awaited
		// before tapping it.
		waitFor(() -> main.getWindow().getDecorView().findViewWithTag("Control and measurement") != null);
		main.getWindow().getDecorView().findViewWithTag("Control and measurement").performClick();
		Measure measure = next(main, Measure.class);
		final ListView list = (ListView) measure.findViewById(R.id.measure_list);
		waitFor(() -> list.getAdapter() != null);
		// The server returns two sites.
		assertEquals(2, list.getAdapter().getCount());
		View site = list.getAdapter().getView(0, null, list);
		assertEquals("Main gate", text(site.findViewById(R.id.name)));
		assertEquals("78.5", text(site.findViewById(R.id.grade)));

		final android.widget.ListAdapter sites = list.getAdapter();
		list.performItemClick(site, 0, 0);
		// Tapping a site swaps in a new adapter that holds its subjects, so the wait checks that
		// the adapter is no longer the sites adapter.
		waitFor(() -> list.getAdapter() != sites);
		View subject = list.getAdapter().getView(0, null, list);
		assertEquals("Perimeter", text(subject.findViewById(R.id.name)));
		assertEquals("82.0", text(subject.findViewById(R.id.grade)));
		list.performItemClick(subject, 0, 0);

		// Tapping a subject opens its criteria screen rather than a further list level.
		ComputedControlActivity control = next(measure, ComputedControlActivity.class);
		assertEquals("Mark : 82 | Main gate > Perimeter", text(control.findViewById(R.id.title_for_sub_sub)));
		final TableLayout tb = (TableLayout) control.findViewById(R.id.tb);
		// Once loaded, the table has two rows, and the criterion under test is row 1.
		waitFor(() -> tb.getChildCount() == 2);
		assertEquals("Lighting works", text(row(tb, 1).findViewById(R.id.bakara_name)));
		assertEquals("70", text(row(tb, 1).findViewById(R.id.grade)));
		row(tb, 1).findViewById(R.id.report_measure).performClick();
		Dialog form = ShadowDialog.getLatestDialog();
		assertEquals("Dan Guard", text(form.findViewById(R.id.TesterName2)));
		// A refused score shows why and keeps the form.
		((TextView) form.findViewById(R.id.mark01001)).setText("150");
		// 150 is outside 0 to 100, so the form reports it and stays open.
		form.findViewById(R.id.report_measure).performClick();
		ok(alert("The score must be a number from 0 to 100"));
		assertTrue(form.isShowing());
		((TextView) form.findViewById(R.id.mark01001)).setText("85");
		((TextView) form.findViewById(R.id.remarks2)).setText("Lamps replaced");
		// With a valid score the form sends, and the table reloads with 85 as the criterion's
		// grade.
		form.findViewById(R.id.report_measure).performClick();

		waitFor(() -> tb.getChildCount() == 2 && "85".equals(text(row(tb, 1).findViewById(R.id.grade))));
		row(tb, 1).findViewById(R.id.Details_measure).performClick();
		Dialog details = ShadowDialog.getLatestDialog();
		assertEquals("Lamps replaced", text(details.findViewById(R.id.mremarks2e1)));
		assertEquals("34", text(details.findViewById(R.id.WeightedScore1)));
		JSONObject subjects = call("GetCC_ControlSubjects", new JSONObject().put("OrganizationLink", "demo").put("SiteId", 1));
		assertEquals(88, subjects.getJSONArray("arr").getJSONObject(0).getDouble("TotalWeightedScore"), 0);
	}

	/** The marks cache has no entry for this audit type: the form still builds and the audit is sent. */
	@Test
	public void auditTypeWithoutMarksStillOpensAndSends() throws Exception {
		// The cached marks have no entry for this type, so its grade spinners come up empty.
		SASecondActivity audit = startNew(openAudits(login("guard", "guard1"), "701"), "Night patrol audit");
		assertEquals(0, ((Spinner) views(audit, R.id.grades).get(0)).getCount());
		((Spinner) audit.findViewById(R.id.suppliers)).setSelection(1);
		pickDate(audit);
		// savenosend is used here, yet the audit is still found stored on the server afterwards.
		click(audit, R.id.savenosend);
		// The alert is only awaited; it is not confirmed.
		alert("The audit was saved");
		JSONObject report = call("GetReport2", new JSONObject().put("id", "702"));
		assertEquals("Night round", report.getJSONArray("Categories").getJSONObject(0).getString("Name"));
		assertEquals(1, report.getInt("Supplier"));
	}

	/** Saving needs a supplier, then a check date; nothing is sent until both are given. */
	@Test
	public void saveAsksForASupplierThenADate() throws Exception {
		SASecondActivity audit = startNew(openAudits(login("guard", "guard1"), "701"), "Site security audit");
		// With nothing chosen, the supplier check fires first.
		click(audit, R.id.save);
		ok(alert("Please choose a supplier"));
		((Spinner) audit.findViewById(R.id.suppliers)).setSelection(1);
		click(audit, R.id.save);
		// Once a supplier is set the date check comes next, and this alert is left open.
		alert("Please choose a date");
		// Only the guard's existing audit is on the server, so neither attempt sent anything.
		assertEquals(1, call("GetAllComputedReport", new JSONObject().put("userId", "101")).getJSONArray("arr").length());
		assertTrue(!audit.isFinishing());
	}

	/** Saving an opened audit updates that audit: the answer changed is stored, the others keep their values. */
	@Test
	public void reopenedAuditIsUpdatedInPlace() throws Exception {
		SAMainActivity list = openAudits(login("guard", "guard1"), "701");
		row((TableLayout) list.findViewById(R.id.tb), 0).performClick();
		SASecondActivity audit = next(list, SASecondActivity.class);
		// The fourth remark view is read back as the note of the second category's first question.
		TextView q33 = (TextView) views(audit, R.id.remark).get(3);
		// The text is set while this box has focus, and focus then moves to another remark view,
		// as typing on the device would.
		assertTrue(q33.requestFocus());
		q33.setText("Checkpoint 4 missed");
		assertTrue(views(audit, R.id.remark).get(0).requestFocus());
		click(audit, R.id.save);
		alert("The audit was saved");

		JSONArray cats = call("GetReport2", new JSONObject().put("id", "701")).getJSONArray("Categories");
		assertEquals("Checkpoint 4 missed", cats.getJSONObject(1).getJSONArray("Questions").getJSONObject(0).getString("Note"));
		// Only the note changed; the second question keeps the answer and mark it was stored with.
		JSONObject q32 = cats.getJSONObject(0).getJSONArray("Questions").getJSONObject(1);
		assertEquals("Late by ten minutes", q32.getString("Answer"));
		assertEquals(50, q32.getInt("AnswerMark"));
		// There is still one audit, because saving updated 701 instead of adding a new one.
		assertEquals(1, call("GetAllComputedReport", new JSONObject().put("userId", "101")).getJSONArray("arr").length());
	}

	// ---- helpers ----

	/** Taps the system tab's Audits row and waits until the list and the cached lookups (and report id's answers) are in. */
	private SAMainActivity openAudits(MainActivity main, final String reportId) throws Exception {
		final View decor = main.getWindow().getDecorView();
		// The system tab's rows appear only once the main screen builds them, so the tag is
		// awaited before clicking.
		waitFor(() -> decor.findViewWithTag("Audits") != null);
		decor.findViewWithTag("Audits").performClick();
		final SAMainActivity list = next(main, SAMainActivity.class);
		// SecurePreferences over the list screen reads the same stored keys that the app writes.
		final SecurePreferences prefs = new SecurePreferences(list);
		// Every key must be present; if one stays missing, the wait runs until waitFor's 15-second
		// limit fails the test.
		waitFor(() -> {
			for (String key : new String[] { "suppliersarr", "reports", "Marks", "SACatQuestion", "questions", "SAComputedReportId" + reportId })
				if (prefs.getString(key, null) == null)
					return false;
			return true;
		});
		return list;
	}

	/** The new-audit dialog, then the row of the audit type named. */
	private SASecondActivity startNew(SAMainActivity list, String type) throws Exception {
		click(list, R.id.newass);
		// The dialog's table lists the audit types by name.
		TableLayout rows = (TableLayout) ShadowDialog.getLatestDialog().findViewById(R.id.tb_emergency);
		// Every row whose text equals the type is clicked; if none matches, nothing starts and
		// next() fails on timeout.
		for (int i = 0; i < rows.getChildCount(); i++)
			if (text(rows.getChildAt(i), R.id.emergency_text).equals(type))
				rows.getChildAt(i).performClick();
		return next(list, SASecondActivity.class);
	}

	/** Supplier, participants, date, marks, a text answer, a finding, and a camera photo on the first question. */
	private void fill(SASecondActivity audit) throws Exception {
		((Spinner) audit.findViewById(R.id.suppliers)).setSelection(2);
		((TextView) audit.findViewById(R.id.attend)).setText("Alon, Dan");
		pickDate(audit);
		((Spinner) views(audit, R.id.grades).get(0)).setSelection(1);
		((Spinner) views(audit, R.id.grades).get(1)).setSelection(0);
		((TextView) views(audit, R.id.text2).get(1)).setText("Gate closed late");
		((Spinner) views(audit, R.id.grades).get(2)).setSelection(4);
		((Spinner) views(audit, R.id.spinner2).get(2)).setSelection(1);

		// The first question's camera button asks for the photo list screen, but Robolectric only
		// records the intent, so the test builds that screen from it.
		views(audit, R.id.camera).get(0).performClick();
		Intent toList = nextIntent(audit);
		CameraListActivity photos = Robolectric.buildActivity(CameraListActivity.class, toList).setup().get();
		click(photos, R.id.takepic);
		// takepic asks a camera for a result and names an output URI; the test writes a 40 by 30
		// JPEG to that path, as a camera app would, and returns RESULT_OK.
		ShadowActivity.IntentForResult capture = shadowOf(photos).getNextStartedActivityForResult();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.intent.getAction());
		Uri out = capture.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		FileOutputStream file = new FileOutputStream(out.getPath());
		Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, file);
		// The stream is closed before the result is delivered, so the file is complete when the
		// screen reads it.
		file.close();
		shadowOf(photos).receiveResult(capture.intent, Activity.RESULT_OK, new Intent());
		click(photos, R.id.save);
		assertEquals(Activity.RESULT_OK, shadowOf(photos).getResultCode());
		// The list's RESULT_OK is handed back to the audit together with the intent that opened
		// the list.
		shadowOf(audit).receiveResult(toList, Activity.RESULT_OK, new Intent());
		// The attachment marker on the first question shows that the photo is held.
		assertEquals(View.VISIBLE, views(audit, R.id.cameraattach).get(0).getVisibility());
	}

	/** The check-date picker, answered with 5 March 2024. */
	private static void pickDate(SASecondActivity audit) {
		click(audit, R.id.datebtn);
		DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
		// DatePicker months count from zero, so 2 is March, and the audit then shows 05/03/2024.
		picker.updateDate(2024, 2, 5);
		picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Idling runs the date listener that was posted to the main looper.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Waits until the latest alert shows exactly this message; String.valueOf turns a null message
	 * into the text null, so the comparison never throws.
	 */
	private static AlertDialog alert(final String message) throws Exception {
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null
				&& message.equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage())));
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	/** The alert's OK button; its handler runs from the main looper. */
	private static void ok(AlertDialog alert) {
		alert.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static void network(boolean up) {
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Reports a Wi-Fi network as the active one, setting both the detailed state and the plain
		// state, so either check in the app reads the same.
		shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
				up ? NetworkInfo.DetailedState.CONNECTED : NetworkInfo.DetailedState.DISCONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, up ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED));
	}

	/** What the organisation server answers to method (MobileGuard.svc) for the demo organisation. */
	private JSONObject call(String method, JSONObject body) throws Exception {
		// OrganizationLink is added to the caller's own body object before it is posted.
		return new JSONParser().makeHttpRequest(server.baseUrl() + "/MobileGuard.svc/" + method, "POST",
				body.put("OrganizationLink", "demo"));
	}

	private static int download(String url) throws Exception {
		// Counts the response bytes one at a time until end of stream; callers only need the count
		// to be above zero.
		InputStream in = new URL(url).openStream();
		int n = 0;
		while (in.read() != -1)
			n++;
		in.close();
		return n;
	}

	private static View row(TableLayout tb, int i) {
		// Returns the first child of table row i, which the tests click or search inside.
		return ((ViewGroup) tb.getChildAt(i)).getChildAt(0);
	}

	private static String text(View v) {
		return ((TextView) v).getText().toString();
	}

	private static String text(View root, int id) {
		return text(root.findViewById(id));
	}

	private static List<View> views(Activity a, int id) {
		return views(a.getWindow().getDecorView(), id);
	}

	/** The views with this id under root, in layout order. */
	private static List<View> views(View root, int id) {
		// Depth first, with the root checked before its children and the children in index order,
		// which gives the layout order the tests index by.
		List<View> found = new ArrayList<View>();
		if (root.getId() == id)
			found.add(root);
		if (root instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++)
				found.addAll(views(((ViewGroup) root).getChildAt(i), id));
		return found;
	}
}
