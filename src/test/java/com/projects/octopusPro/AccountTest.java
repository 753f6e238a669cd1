/*
 * Drives the sign-up, terms and settings screens under Robolectric against the base class's test
 * server, and checks both what the screens show and what the server stores. Each test starts at
 * LoginActivity or a login, waits with waitFor for replies that arrive on other threads, and then
 * reads the server's JSON (users, signupRequests) or its stored files. HostData serves fixed rows
 * to the contacts and media queries so that the pickers return known data. LogsVersion is static
 * and one test turns it on, so logsOff resets it after every test.
 */
package com.projects.octopusPro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.MediaStore;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.projects.octopusPro.activities.CreateNewUserActivity;
import com.projects.octopusPro.activities.LoginActivity;
import com.projects.octopusPro.activities.MainActivity;
import com.projects.octopusPro.activities.TermsOfUseActivity;
import com.projects.octopusPro.activities.UserSettingsActivity;
import com.projects.octopusPro.base.GMSUser;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

public class AccountTest extends AppTestBase {

	/**
	 * The order matches fillSignUp's positional values: email, password, repeated password,
	 * organisation code, first name, last name, ID, phone.
	 */
	private static final int[] SIGN_UP_FIELDS = { R.id.singup_txtEmail, R.id.singup_txtPass, R.id.singup_txtRePass,
			R.id.singup_code, R.id.singup_txtFName, R.id.singup_txtLName, R.id.singup_txtID, R.id.singup_txtPhone };

	@After
	public void logsOff() {
		GMSApplication.LogsVersion = false;
	}

	// ---- jobs ----

	@Test
	public void signUpSendsTheRequestAndThePicture() throws Exception {
		// LoginActivity never asks for READ_PHONE_STATE, so the phone has not granted it.
		shadowOf((TelephonyManager) RuntimeEnvironment.getApplication().getSystemService(Context.TELEPHONY_SERVICE))
				.setReadPhoneStatePermission(false);
		CreateNewUserActivity form = openSignUp();
		// Menu item 0 is the camera. The result then delivers a 40x30 bitmap in the "data" extra.
		Intent camera = chooseFromMenu(form, R.id.singup_addimage, 0);
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
		shadowOf(form).receiveResult(camera, Activity.RESULT_OK,
				new Intent().putExtra("data", Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888)));
		fillSignUp(form, "new.guard@example.org", "secret1", "secret1", "demo", "Noa", "Newman", "000000042", "0500000104");
		click(form, R.id.singup);

		// Success shows as a dialog message, not a toast, so the test polls the latest dialog.
		waitFor(() -> form.getString(R.string.linkRequestSent).equals(latestMessage()));
		JSONArray requests = server.data().getJSONArray("signupRequests");
		assertEquals(1, requests.length());
		JSONObject r = requests.getJSONObject(0);
		// The fields are joined with "|" so that one assertion compares all six and shows every
		// field that differs.
		assertEquals("new.guard@example.org|secret1|Noa|Newman|000000042|0500000104",
				r.getString("UserName") + "|" + r.getString("Password") + "|" + r.getString("FirstName") + "|"
						+ r.getString("LastName") + "|" + r.getString("TZ") + "|" + r.getString("holderPphone"));
		// UserImageFile names the file the picture upload stored on the server; a non-empty file
		// shows the picture went along with the request.
		assertTrue(server.file(r.getString("UserImageFile")).length > 0);
	}

	@Test
	public void declineOnTheTermsThanksAndReturnsToLogin() throws Exception {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		click(login, R.id.createnewaccount);
		TermsOfUseActivity terms = next(login, TermsOfUseActivity.class);
		click(terms, R.id.endterms);
		// The toast text is the app-name prefix followed by the thanks string.
		assertEquals(terms.getString(R.string.app_name_toast) + terms.getString(R.string.thanks),
				ShadowToast.getTextOfLatestToast());
		next(terms, LoginActivity.class);
		// Terms finishes itself, so going back does not return to it.
		assertTrue(terms.isFinishing());
	}

	@Test
	public void settingsLoadAndSaveTheProfile() throws Exception {
		MainActivity main = login("guard", "guard1");
		UserSettingsActivity s = openSettings(main);
		assertEquals("Dan|Guard|Main gate|0500000202|family@example.org|0500000301|0500000100",
				text(s, R.id.txtFName) + "|" + text(s, R.id.txtLName) + "|" + text(s, R.id.txtSAddress) + "|"
						+ text(s, R.id.sms2) + "|" + text(s, R.id.EmergencyEmail1) + "|" + text(s, R.id.txtCEmerPhone1)
						+ "|" + text(s, R.id.txtOrgEmerPhone));
		// With LogsVersion false, as logsOff leaves it, the send-logs button stays hidden.
		assertEquals(View.INVISIBLE, s.findViewById(R.id.sendlogs).getVisibility());

		type(s, R.id.txtFName, "Daniel");
		type(s, R.id.txtSAddress, "North gate");
		type(s, R.id.txtBlood, "O-");
		type(s, R.id.sms3, "0500000203");
		type(s, R.id.EmergencyEmail2, "brother@example.org");
		type(s, R.id.txtCEmerPhone2, "0500000302");
		click(s, R.id.save1);
		final UserSettingsActivity saved = s;
		// The screen finishing is the only sign that the save completed.
		waitFor(() -> saved.isFinishing());

		// Reopening loads the profile again, so the assertion checks the stored values and not the
		// fields that were just typed.
		s = openSettings(main);
		assertEquals("Daniel|North gate|O-|0500000203|brother@example.org|0500000302",
				text(s, R.id.txtFName) + "|" + text(s, R.id.txtSAddress) + "|" + text(s, R.id.txtBlood) + "|"
						+ text(s, R.id.sms3) + "|" + text(s, R.id.EmergencyEmail2) + "|" + text(s, R.id.txtCEmerPhone2));
	}

	@Test
	public void followMeAndVolumeAlarmAreKeptAndReportedAtLogin() throws Exception {
		MainActivity main = login("guard", "guard1");
		UserSettingsActivity s = openSettings(main);
		ToggleButton follow = (ToggleButton) s.findViewById(R.id.letLocation);
		ToggleButton volume = (ToggleButton) s.findViewById(R.id.letVolumeAlarm);
		assertTrue(follow.isChecked());
		assertFalse(volume.isChecked());
		follow.performClick();
		volume.performClick();
		final JSONObject guard = guard();
		// Each click flips its flag: IsFollowMe goes from 1 to 0 and letVolumeAlarm from 0 to 1,
		// and the test polls the server's record until both have changed.
		waitFor(() -> guard.getInt("IsFollowMe") == 0 && guard.getInt("letVolumeAlarm") == 1);

		openSettings(main);
		// The device's copy of the profile must change as well, not only the server's.
		assertEquals(0, GMSUser.getCurrentUser().getUserDetails().getInt("IsFollowMe"));
		// A fresh login shows that the server hands the saved flags back.
		s = openSettings(login("guard", "guard1"));
		assertFalse(((ToggleButton) s.findViewById(R.id.letLocation)).isChecked());
		assertTrue(((ToggleButton) s.findViewById(R.id.letVolumeAlarm)).isChecked());
	}

	@Test
	public void contactsFillTheSmsAndEmergencyNumbers() throws Exception {
		UserSettingsActivity s = openSettings(login("guard", "guard1"));
		HostData host = Robolectric.setupContentProvider(HostData.class, ContactsContract.AUTHORITY);
		// Contact 7 has one number and contact 8 has two; a second number makes the screen ask
		// which one to use.
		host.rows.add(new String[] { "7", "050-111-2222" });
		host.rows.add(new String[] { "8", "050-333-4444" });
		host.rows.add(new String[] { "8", "03-555-6666" });

		pickContact(s, R.id.add, "7");
		// Dashes are removed: "050-111-2222" becomes "0501112222".
		assertEquals("0501112222", text(s, R.id.sms1));
		pickContact(s, R.id.addtxtCEmerPhone2, "7");
		assertEquals("0501112222", text(s, R.id.txtCEmerPhone2));
		pickContact(s, R.id.addtxtCEmerPhone1, "8");
		AlertDialog chooser = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(s.getString(R.string.selectCellNum), shadowOf(chooser).getTitle().toString());
		// Item 1 is "03-555-6666", which is stored as "035556666". The second field keeping its
		// value shows that only the tapped field changes.
		shadowOf(chooser).clickOnItem(1);
		assertEquals("035556666", text(s, R.id.txtCEmerPhone1));
		assertEquals("0501112222", text(s, R.id.txtCEmerPhone2));
	}

	@Test
	public void profilePictureIsRemovedAndAddedFromTheAlbum() throws Exception {
		UserSettingsActivity s = openSettings(login("guard", "guard1"));
		final JSONObject guard = guard();
		click(s, R.id.addimage);
		// With a picture already set, this tap removes it on the server and on the device. The
		// later tap finds no picture and opens the camera/album menu.
		waitFor(() -> guard.getString("UserImageFile").isEmpty()
				&& GMSUser.getCurrentUser().getUserDetails().getString("UserImageURI").isEmpty());

		HostData media = Robolectric.setupContentProvider(HostData.class, MediaStore.AUTHORITY);
		File picture = new File(s.getCacheDir(), "picked.png");
		FileOutputStream out = new FileOutputStream(picture);
		Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		// Media rows hold a file path only; HostData returns every media row whatever id the URI
		// carries, so "5" below reaches this file.
		media.rows.add(new String[] { picture.getPath() });
		Intent album = chooseFromMenu(s, R.id.addimage, 1);
		assertEquals(Intent.ACTION_PICK, album.getAction());
		shadowOf(s).receiveResult(album, Activity.RESULT_OK,
				new Intent().setData(Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "5")));

		waitFor(() -> !GMSUser.getCurrentUser().getUserDetails().getString("UserImageURI").isEmpty());
		String name = guard.getString("UserImageFile");
		// The image URI is built as the server base, then "/files/", then the stored file name.
		assertEquals(server.baseUrl() + "/files/" + name, GMSUser.getCurrentUser().getUserDetails().getString("UserImageURI"));
		assertTrue(server.file(name).length > 0);
	}

	@Test
	public void sendLogsUploadsTheLogFile() throws Exception {
		GMSApplication.LogsVersion = true;
		UserSettingsActivity s = openSettings(login("guard", "guard1"));
		assertEquals(View.VISIBLE, s.findViewById(R.id.sendlogs).getVisibility());
		click(s, R.id.sendlogs);
		// The log file name carries the guard's UserId, 101.
		waitFor(() -> server.file("log-101.txt") != null);
		assertTrue(new String(server.file("log-101.txt"), StandardCharsets.UTF_8).contains("Login : userId - 101"));
	}

	// ---- rules and error paths ----

	@Test
	public void signUpChecksShowTheirMessageAndSendNothing() throws Exception {
		CreateNewUserActivity form = openSignUp();
		// Each row holds eight field values and then the name of the string resource the test
		// expects. focused[i] is the field that must take focus, e.g. the "short" password row
		// expects shortpassword with focus on the password field.
		String[][] cases = {
				{ "a@example.org", "", "secret1", "demo", "Noa", "Newman", "1", "0500000104", "fillFields" },
				{ "not-an-email", "secret1", "secret1", "demo", "Noa", "Newman", "1", "0500000104", "emailnovalid" },
				{ "a@example.org", "secret1", "secret1", "demo", "Noa", "Newman", "1", "phone?", "numberPhoneNotValid" },
				{ "a@example.org", "short", "short", "demo", "Noa", "Newman", "1", "0500000104", "shortpassword" },
				{ "a@example.org", "secret1", "secret2", "demo", "Noa", "Newman", "1", "0500000104", "passSame" } };
		int[] focused = { R.id.singup_txtPass, R.id.singup_txtEmail, R.id.singup_txtPhone, R.id.singup_txtPass,
				R.id.singup_txtRePass };
		for (int i = 0; i < cases.length; i++) {
			fillSignUp(form, cases[i]);
			click(form, R.id.singup);
			// The string resource is looked up by name, so the table can stay plain strings.
			int message = form.getResources().getIdentifier(cases[i][8], "string", form.getPackageName());
			assertEquals(form.getString(R.string.app_name_toast) + form.getString(message),
					ShadowToast.getTextOfLatestToast());
			assertTrue(cases[i][8], form.findViewById(focused[i]).isFocused());
			// The first three checks also mark their field red.
			assertEquals(i < 3, shadowOf(form.findViewById(focused[i]).getBackground()).getCreatedFromResId() == R.drawable.redfeeld);
		}
		// The pause and the looper idle let any request started by mistake reach the server before
		// the test asserts that nothing arrived.
		Thread.sleep(300);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(0, server.data().getJSONArray("signupRequests").length());
	}

	@Test
	public void signUpFailuresShowTheReason() throws Exception {
		CreateNewUserActivity form = openSignUp();
		// "nosuchorg" makes the server refuse, with the codenotcorrect message. The same form with
		// "demo" then succeeds.
		fillSignUp(form, "new.guard@example.org", "secret1", "secret1", "nosuchorg", "Noa", "Newman", "1", "0500000104");
		click(form, R.id.singup);
		waitFor(() -> form.getString(R.string.codenotcorrect).equals(latestMessage()));

		type(form, R.id.singup_code, "demo");
		click(form, R.id.singup);
		waitFor(() -> form.getString(R.string.linkRequestSent).equals(latestMessage()));
		click(form, R.id.singup);
		// The repeat request shows the server's reason text as it came, and the server still
		// stores only the first request.
		waitFor(() -> "A request for new.guard@example.org was already sent".equals(latestMessage()));
		assertEquals(1, server.data().getJSONArray("signupRequests").length());
	}

	@Test
	public void saveNeedsALastNameAndValidEmails() throws Exception {
		UserSettingsActivity s = openSettings(login("guard", "guard1"));
		type(s, R.id.txtFName, "Daniel");
		// An empty last name fails the check with a toast and a red field, before the email checks
		// run.
		type(s, R.id.txtLName, "");
		click(s, R.id.save1);
		assertEquals(s.getString(R.string.app_name_toast) + s.getString(R.string.fillFields),
				ShadowToast.getTextOfLatestToast());
		assertEquals(R.drawable.redfeeld, shadowOf(s.findViewById(R.id.txtLName).getBackground()).getCreatedFromResId());

		type(s, R.id.txtLName, "Guard");
		type(s, R.id.txtEmail, "guard.example.org");
		click(s, R.id.save1);
		// Email errors appear as a dialog message and not as a toast, so latestMessage is used.
		assertEquals(s.getString(R.string.emailnovalid), latestMessage());
		type(s, R.id.txtEmail, "guard@example.org");
		type(s, R.id.EmergencyEmail4, "friend@");
		click(s, R.id.save1);
		assertEquals(s.getString(R.string.emailnovalid), latestMessage());

		Thread.sleep(300);
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(s.isFinishing());
		// The server's record still holds the old first name, so none of the rejected saves
		// reached it.
		assertEquals("Dan", guard().getString("FirstName"));
	}

	@Test
	public void traineeSeesTheTraineeRow() throws Exception {
		// Setting level 0 before login is what the screen reads as a trainee; the test waits for
		// isTrainee before opening settings.
		guard().put("PermissionLevel", 0);
		MainActivity main = login("guard", "guard1");
		waitFor(() -> GMSUser.getCurrentUser().getBoolean("isTrainee"));
		UserSettingsActivity s = openSettings(main);
		assertEquals(View.VISIBLE, s.findViewById(R.id.ll_trainee).getVisibility());
		assertTrue(((CheckBox) s.findViewById(R.id.is_trainee_tb)).isChecked());
	}

	// ---- helpers ----

	/** The phone's contacts (rows: contact id, number) or media store (rows: file path), as the host has them. */
	public static class HostData extends ContentProvider {
		final List<String[]> rows = new ArrayList<String[]>();

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			// The provider serves both authorities and picks its columns by the URI's authority.
			boolean media = MediaStore.AUTHORITY.equals(uri.getAuthority());
			MatrixCursor c = new MatrixCursor(
					media ? new String[] { MediaStore.Images.Media.DATA } : new String[] { Phone.CONTACT_ID, Phone.NUMBER });
			// Media queries return all rows. Contact queries keep rows whose id equals args[0],
			// e.g. "8" gives two rows.
			for (String[] r : rows)
				if (media || r[0].equals(args[0]))
					c.addRow(r);
			return c;
		}

		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public String getType(Uri uri) {
			return null;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	/**
	 * Returns the stored record with UserId 101. Tests write to it before login and poll it
	 * afterwards, so they rely on server.data() exposing the record itself.
	 */
	private JSONObject guard() throws Exception {
		JSONArray users = server.data().getJSONArray("users");
		for (int i = 0; i < users.length(); i++)
			if (users.getJSONObject(i).getInt("UserId") == 101)
				return users.getJSONObject(i);
		throw new AssertionError("no guard");
	}

	private static CreateNewUserActivity openSignUp() throws Exception {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		click(login, R.id.createnewaccount);
		TermsOfUseActivity terms = next(login, TermsOfUseActivity.class);
		click(terms, R.id.acceptterms);
		// Accepting the terms is the only way to the sign-up form.
		return next(terms, CreateNewUserActivity.class);
	}

	private static void fillSignUp(Activity form, String... values) {
		// Only the first eight values are typed, so the ninth entry of a case row (the message
		// name) is skipped.
		for (int i = 0; i < SIGN_UP_FIELDS.length; i++)
			type(form, SIGN_UP_FIELDS[i], values[i]);
	}

	/** Drawer item 1 of the main screen; returns the settings screen once the profile has loaded. */
	private static UserSettingsActivity openSettings(MainActivity main) throws Exception {
		ListView list = (ListView) main.findViewById(R.id.list_slidermenu_new);
		// Position 1 of the drawer opens settings; the row view is built from the adapter because
		// performItemClick needs one.
		list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);
		final UserSettingsActivity s = next(main, UserSettingsActivity.class);
		// txtID filling in shows that the profile has loaded.
		waitFor(() -> text(s, R.id.txtID).length() > 0);
		return s;
	}

	/** Taps the picture view, chooses menu item `which` (0 camera, 1 album) and returns the intent it starts. */
	private static Intent chooseFromMenu(Activity a, int viewId, int which) {
		click(a, viewId);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(which);
		// The menu choice starts an activity for a result; its intent goes back so the caller can
		// check the action and reply.
		return shadowOf(a).getNextStartedActivityForResult().intent;
	}

	/** Taps a contact button and returns the picker's result for the contact with that id. */
	private static void pickContact(Activity a, int button, String contactId) {
		click(a, button);
		ShadowActivity.IntentForResult picker = shadowOf(a).getNextStartedActivityForResult();
		// The picker must target the contacts URI; the reply carries that URI with the contact id
		// appended.
		assertEquals(ContactsContract.Contacts.CONTENT_URI, picker.intent.getData());
		shadowOf(a).receiveResult(picker.intent, Activity.RESULT_OK,
				new Intent().setData(Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_URI, contactId)));
		// Idling the main looper makes sure the result has been handled before the caller reads
		// any field.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private static String latestMessage() {
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		// Null when there is no dialog or it has no message, so the comparisons inside waitFor
		// stay null-safe.
		return d == null || shadowOf(d).getMessage() == null ? null : shadowOf(d).getMessage().toString();
	}
}
