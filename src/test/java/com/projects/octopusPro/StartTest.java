/*
 * Covers the app's start path under Robolectric: the first launch, login and the values it stores,
 * reuse of a stored login, the main screen's tabs, rows and drawer, the PIN that guards the left
 * tab, and refused logins. Tests run against the inherited server object and read back what the
 * app saved through SecurePreferences and the server's user records. relaunch imitates a new
 * process by resetting the statics and re-running the Application's onCreate while keeping
 * storage, then starts the launcher activity again. Tests that reopen the main screen wait on
 * tabsBuilt first, because the pager adapter is set asynchronously.
 */
package com.projects.octopusPro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.dm.zbar.android.scanner.ZBarScannerActivity;
import com.google.android.gcm.GCMRegistrar;
import com.projects.octopusPro.activities.LoginActivity;
import com.projects.octopusPro.activities.MainActivity;
import com.projects.octopusPro.activities.TermsOfUseActivity;
import com.projects.octopusPro.activities.WelcomeActivity;
import com.projects.octopusPro.base.GMSUser;
import com.projects.octopusPro.tools.SecurePreferences;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class StartTest extends AppTestBase {

	private static Application app() {
		return RuntimeEnvironment.getApplication();
	}

	private static String stored(String key) {
		// Reads through SecurePreferences, so values come back as the app stored them; a missing
		// key gives null.
		return new SecurePreferences(app()).getString(key, null);
	}

	/** The app's process ends and starts again: statics as a new process has them, storage kept; then the launcher. */
	private static WelcomeActivity relaunch() {
		// Clearing the user and setting both URLs back to their bare service names imitates a
		// fresh process; the login test shows ServerURL otherwise becomes the server's base URL
		// joined with MobileGuard.svc.
		GMSUser.user = null;
		GMSApplication.ServerURL = "MobileGuard.svc";
		GMSApplication.UploadServerURL = "gmsfileupload.svc";
		((GMSApplication) app()).onCreate();
		return Robolectric.buildActivity(WelcomeActivity.class).setup().get();
	}

	private static MainActivity tabsBuilt(final MainActivity main) throws Exception {
		// Rows and tab pages can only be checked once the pager has an adapter, which is set after
		// the activity has been set up.
		waitFor(() -> ((ViewPager) main.findViewById(R.id.pager)).getAdapter() != null);
		return main;
	}

	/** The message of the next alert that the action raises (progress dialogs aside). */
	private static String alertAfter(Runnable action) throws Exception {
		// Resetting first makes sure an alert left over from an earlier try cannot be mistaken for
		// the one this action raises.
		ShadowAlertDialog.reset();
		action.run();
		// ProgressDialog extends AlertDialog, so a loading dialog shown while the request is
		// running is skipped until the real alert replaces it.
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null
				&& !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog));
		AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(alert.isShowing());
		return shadowOf(alert).getMessage().toString();
	}

	private static String text(Object view) {
		return ((TextView) view).getText().toString();
	}

	/** The tags (titles) of the rows a tab's table shows. */
	private static List<String> rows(Activity a, int table) {
		List<String> tags = new ArrayList<String>();
		ViewGroup t = (ViewGroup) a.findViewById(table);
		for (int i = 0; i < t.getChildCount(); i++)
			tags.add((String) t.getChildAt(i).getTag());
		return tags;
	}

	/** Opens the drawer from the action bar's icon and returns its list, laid out. */
	private static ListView drawer(MainActivity main) {
		// The action bar icon opens the drawer; the loop then advances the clock 50 times by 20 ms
		// and draws a frame each time, a second in all, so the slide-in animation runs to its end.
		click(main, R.id.icontitle);
		// the host's screen: frames drawn while the drawer slides in
		android.graphics.Canvas screen = new android.graphics.Canvas(
				android.graphics.Bitmap.createBitmap(600, 1000, android.graphics.Bitmap.Config.ARGB_8888));
		for (int i = 0; i < 50; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
			main.getWindow().getDecorView().draw(screen);
		}
		ListView list = (ListView) main.findViewById(R.id.list_slidermenu_new);
		// The list gets an explicit 600 by 2000 measure and layout so that getChildAt returns real
		// row views for the tests to click.
		assertTrue(((android.support.v4.widget.DrawerLayout) main.findViewById(R.id.drawer_layout_new)).isDrawerVisible(list));
		list.measure(View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
		list.layout(0, 0, 600, 2000);
		return list;
	}

	/** Clicks the left tab and answers the PIN dialog; repeat == null leaves the repeat field alone. */
	private static Dialog pin(MainActivity main, String pin, String repeat) {
		click(main, R.id.left_tab);
		Dialog d = ShadowDialog.getLatestDialog();
		// The repeat field is visible only when no PIN is stored yet, so passing a repeat also
		// asserts that this is the first-use dialog.
		assertEquals(repeat != null, d.findViewById(R.id.inputrepeat).getVisibility() == View.VISIBLE);
		((EditText) d.findViewById(R.id.input1)).setText(pin);
		if (repeat != null)
			((EditText) d.findViewById(R.id.inputrepeat)).setText(repeat);
		// The dialog's own yes button is pressed without idling, so its result is checked right
		// after this returns.
		d.findViewById(R.id.yes).performClick();
		return d;
	}

	private static int page(MainActivity main) {
		// Page 1 is the centre tab the screen opens on, the right tab shows page 0 and the
		// PIN-guarded left tab shows page 2.
		return ((ViewPager) main.findViewById(R.id.pager)).getCurrentItem();
	}

	// ---- the jobs ----

	@Test
	public void launchWithNoStoredLoginOpensLoginWithServicesAndPush() throws Exception {
		WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
		next(welcome, LoginActivity.class);
		List<String> services = new ArrayList<String>();
		for (Intent i : shadowOf(app()).getAllStartedServices())
			services.add(i.getComponent().getShortClassName());
		// The four services start in this order; the GCM service is the fourth, which is why index
		// 3 is read next.
		assertEquals(Arrays.asList(".LocationService", ".AlertService", ".WiFiService", ".GCMIntentService"), services);
		Intent registration = shadowOf(app()).getAllStartedServices().get(3);
		// The registration id starts with "local-", and the same id is handed to the GCM service
		// in its registration_id extra.
		assertTrue(GCMRegistrar.getRegistrationId(app()).startsWith("local-"));
		assertEquals(GCMRegistrar.getRegistrationId(app()), registration.getStringExtra("registration_id"));
		// The first broadcast resets the launcher badge count to 0.
		Intent badge = shadowOf(app()).getBroadcastIntents().get(0);
		assertEquals("android.intent.action.BADGE_COUNT_UPDATE", badge.getAction());
		assertEquals(0, badge.getIntExtra("badge_count", -1));
	}

	@Test
	public void logsInAndOpensTheMainScreen() throws Exception {
		login("guard", "guard1");
		// Login stores the user id, the API base URL with a trailing slash, and the holder's name.
		assertEquals("101", stored("UserId"));
		assertEquals(server.baseUrl() + "/", stored("apiURL"));
		assertEquals("Dan Guard", stored("holderName"));
		assertEquals(server.baseUrl() + "/MobileGuard.svc", GMSApplication.ServerURL);
		assertTrue(server.user("101").getJSONObject("Device").getBoolean("LoggedIn"));
	}

	@Test
	public void launchWithStoredLoginChecksTheUserThenOpensMainOrLogin() throws Exception {
		// The first main screen is finished so that only the relaunched one is checked.
		login("guard", "guard1").finish();
		tabsBuilt(next(relaunch(), MainActivity.class));
		assertEquals(server.baseUrl() + "/MobileGuard.svc", GMSApplication.ServerURL);
		assertEquals("Demo Security", GMSUser.getCurrentUser().getUserDetails().getString("OrganizationName"));
		// On a stored-login launch the device's push token is sent to the server again.
		assertEquals(GCMRegistrar.getRegistrationId(app()), server.user("101").getJSONObject("Device").getString("PNToken"));

		// Once the user is blocked on the server, the same stored login leads to the login screen.
		server.user("101").put("IsBlocked", true);
		next(relaunch(), LoginActivity.class);
	}

	@Test
	public void scannedLoginCodeFillsUserNameAndOrganisation() throws Exception {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		click(login, R.id.scan_login);
		Intent scan = nextIntent(login);
		assertEquals(ZBarScannerActivity.class.getName(), scan.getComponent().getClassName());
		// The scanned "guard ; demo" code is split into the user name and the organisation code.
		shadowOf(login).receiveResult(scan, Activity.RESULT_OK, new Intent().putExtra("SCAN_RESULT", "guard ; demo"));
		assertEquals("guard", text(login.findViewById(R.id.username)));
		assertEquals("demo", text(login.findViewById(R.id.code)));
		type(login, R.id.password, "guard1");
		click(login, R.id.login);
		next(login, MainActivity.class);
	}

	@Test
	public void aCancelledScanLeavesTheFieldsAsTyped() throws Exception {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		click(login, R.id.scan_login);
		shadowOf(login).receiveResult(nextIntent(login), Activity.RESULT_OK, new Intent().putExtra("SCAN_RESULT", "guard ; demo"));
		type(login, R.id.username, "manager");
		click(login, R.id.scan_login);
		// A cancelled scan returns no data, and the name typed after the first scan must survive
		// it.
		shadowOf(login).receiveResult(nextIntent(login), Activity.RESULT_CANCELED, null);
		assertEquals("manager", text(login.findViewById(R.id.username)));
	}

	@Test
	public void mainScreenShowsTabsRowsAndDrawer() throws Exception {
		MainActivity main = login("guard", "guard1");
		// A guard logs in at permission level 3, which shows both side tabs and the full row lists
		// below.
		assertEquals(3, MainActivity.PermissionLevel);
		assertEquals(1, page(main));
		click(main, R.id.right_tab);
		assertEquals(0, page(main));
		click(main, R.id.center_tab);
		assertEquals(1, page(main));
		assertEquals(Arrays.asList("Vehicle", "Task", "Report execution", "Control and measurement", "Messages",
				"Phone book", "Incidents", "SOP"), rows(main, R.id.tb_media));
		assertEquals(Arrays.asList("Visitors", "Gates", "Start shift", "Flashlight", "Man-down", "Safety timer",
				"Audits", "QR scan"), rows(main, R.id.tb_system));

		final ListView list = drawer(main);
		// The drawer's header row is built asynchronously; the wait ends once its first child is
		// the logo ImageView, followed by the organisation name and e-mail.
		waitFor(() -> ((ViewGroup) list.getAdapter().getView(0, null, list)).getChildAt(0) instanceof ImageView);
		ViewGroup head = (ViewGroup) list.getChildAt(0);
		assertTrue(((ImageView) head.getChildAt(0)).getDrawable() != null);
		assertEquals("Demo Security", text(head.getChildAt(1)));
		assertEquals("guard@example.org", text(head.getChildAt(2)));
	}

	@Test
	public void aMainScreenRecreatedByTheSystemKeepsItsSystemTab() throws Exception {
		MainActivity first = login("guard", "guard1");
		// A second main screen is built from the first one's intent, so the recreation below
		// starts from the same login.
		ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class, first.getIntent()).setup();
		tabsBuilt(c.get());
		// A configuration change: the tabs come back through their no-argument constructors.
		c.recreate();
		tabsBuilt(c.get());
		assertTrue(rows(c.get(), R.id.tb_system).contains("QR scan"));
	}

	@Test
	public void pinIsSetOnFirstUseThenGuardsTheLeftTab() throws Exception {
		MainActivity main = login("manager", "manager1");
		// On first use the PIN is set and confirmed, the left tab opens, and the PIN then reaches
		// the server for user 102.
		pin(main, "4321", "4321");
		assertEquals(2, page(main));
		waitFor(() -> "4321".equals(server.user("102").getString("PinCode")));

		// A new login keeps the stored PIN, so the dialog asks for it once without the repeat
		// field; a wrong PIN stays on page 1.
		main = login("manager", "manager1");
		pin(main, "1111", null);
		assertEquals("Wrong PIN code", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		assertEquals(1, page(main));
		pin(main, "4321", null);
		assertEquals(2, page(main));
	}

	@Test
	public void logsOutFromTheDrawer() throws Exception {
		MainActivity main = login("guard", "guard1");
		// The fifth drawer row (index 4) is chosen by position and asks for confirmation before
		// logging out.
		drawer(main).getChildAt(4).performClick();
		Dialog sure = ShadowDialog.getLatestDialog();
		assertEquals("Are you sure?", text(sure.findViewById(R.id.msg)));
		sure.findViewById(R.id.yes).performClick();
		waitFor(main::isFinishing);
		// Logging out removes the stored user id and marks the device as logged out on the server.
		assertNull(stored("UserId"));
		assertFalse(server.user("101").getJSONObject("Device").getBoolean("LoggedIn"));
	}

	@Test
	public void readsTheTermsFromTheDrawer() throws Exception {
		MainActivity main = login("guard", "guard1");
		ListView list = drawer(main);
		// Index 2 is the terms row; opened from the drawer, the terms screen hides its buttons and
		// its icon closes it.
		list.performItemClick(list.getChildAt(2), 2, 2);
		TermsOfUseActivity terms = next(main, TermsOfUseActivity.class);
		assertEquals(View.GONE, terms.findViewById(R.id.buttons).getVisibility());
		click(terms, R.id.icontitle);
		assertTrue(terms.isFinishing());
	}

	// ---- the rules they rest on ----

	@Test
	public void refusedLoginsShowWhyAndStoreNothing() throws Exception {
		final LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		// The two identical bad-password tries get different messages, "Login failed1" then "Login
		// failed2"; each other try fails for another reason.
		final String[][] tries = { { "demo", "guard", "bad" }, { "demo", "guard", "bad" }, { "demo", "blocked", "blocked1" },
				{ "nosuch", "guard", "guard1" }, { "demo", "", "guard1" } };
		List<String> shown = new ArrayList<String>();
		for (final String[] t : tries)
			shown.add(alertAfter(() -> {
				type(login, R.id.code, t[0]);
				type(login, R.id.username, t[1]);
				type(login, R.id.password, t[2]);
				click(login, R.id.login);
			}));
		assertEquals(Arrays.asList("Login failed1", "Login failed2", "This user is blocked",
				"The organisation code is not correct", "Unknown user name or organisation code"), shown);
		// Every intent a refused login started has no component, so no screen was opened, and
		// nothing was stored.
		for (Intent i; (i = shadowOf(login).getNextStartedActivity()) != null;)
			assertNull(i.getComponent());
		assertNull(stored("UserId"));
	}

	@Test
	public void pinRepeatMustMatchAndAnEmptyStoredPinAsksForANewOne() throws Exception {
		MainActivity main = login("manager", "manager1");
		Dialog d = pin(main, "4321", "4322");
		// A mismatched repeat shows a toast with the app name prefix, leaves the dialog open,
		// stays on page 1 and sends nothing to the server.
		assertEquals(app().getString(R.string.app_name_toast) + "The passwords do not match", ShadowToast.getTextOfLatestToast());
		assertTrue(d.isShowing());
		assertEquals(1, page(main));
		assertEquals("", server.user("102").getString("PinCode"));

		main.finish();
		// After a restart the server's PIN is still empty, so the dialog again shows the repeat
		// field and the PIN can be set.
		main = tabsBuilt(next(relaunch(), MainActivity.class));
		pin(main, "4321", "4321");
		assertEquals(2, page(main));
	}

	@Test
	public void roleAndShiftDecideTabsAndRows() throws Exception {
		// Permission level 1 hides both side tabs and drops the manager-only rows from both
		// tables.
		server.user("101").put("PermissionLevel", 1);
		MainActivity main = login("guard", "guard1");
		assertEquals(View.GONE, main.findViewById(R.id.left_tab).getVisibility());
		assertEquals(View.GONE, main.findViewById(R.id.right_tab).getVisibility());
		assertEquals(Arrays.asList("Task", "Report execution", "Control and measurement", "Incidents", "SOP"),
				rows(main, R.id.tb_media));
		assertEquals(Arrays.asList("Visitors", "Gates", "Start shift", "Audits", "QR scan"), rows(main, R.id.tb_system));

		main = login("manager", "manager1");
		assertEquals(5, MainActivity.PermissionLevel);
		// The system tab's third row is tagged "End shift" for the manager, so its tag follows the
		// shift state the app has for that user.
		assertEquals("End shift", rows(main, R.id.tb_system).get(2));
	}
}
