/*
 * Exercises the app's safety features under Robolectric against the server's data store: the panic
 * alarm set off by quick headset-button presses, the man-down alarm driven by accelerometer
 * events, the safety timer, walkie-talkie voice clips, the flashlight and follow-me location
 * reports. Before each test, phone() grants what the login screen asks for, sets an IMEI, an
 * accelerometer and a last GPS fix, and resets the app's static flags. Tests run services
 * themselves with service(), which builds a service from the intent the app issued, then move time
 * with idleFor on the main looper and check the stored alarms, locations and messages. The rules
 * section checks that the password, slow presses, follow-me off, no group picked and a phone
 * without a flash lead to nothing being sent.
 */
package com.projects.octopusPro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.telephony.SmsManager;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.projects.octopusPro.activities.AlertsTabFragment;
import com.projects.octopusPro.activities.GyroActivity;
import com.projects.octopusPro.activities.LoginActivity;
import com.projects.octopusPro.activities.MainActivity;
import com.projects.octopusPro.activities.TimerActivity;
import com.projects.octopusPro.activities.UserSettingsActivity;
import com.projects.octopusPro.activities.WelcomeActivity;
import com.projects.octopusPro.activities.WokiTokiActivity;

import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.time.Duration;
import java.util.concurrent.Callable;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowTelephonyManager;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

public class SafetyTest extends AppTestBase {

	/**
	 * Set in phone() before each test and used for permissions, system services and strings.
	 */
	private Application app;

	@Before
	public void phone() {
		app = RuntimeEnvironment.getApplication();
		// What the phone offers: a fresh install's grant of what the login screen asks for, an IMEI,
		// an accelerometer and a last position.
		LoginActivity fresh = Robolectric.buildActivity(LoginActivity.class).setup().get();
		// Grants exactly the permissions the login screen last requested, as a user who accepted
		// its prompt would have.
		shadowOf(app).grantPermissions(shadowOf(fresh).getLastRequestedPermission().requestedPermissions);
		ShadowTelephonyManager phone = shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE));
		// This IMEI is what the panic alarm must carry in DeviceTypeId.
		phone.setDeviceId("358240051111110");
		// The IMEI is read only with phone state granted, as on a phone.
		phone.setReadPhoneStatePermission(app.checkSelfPermission(Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED);
		shadowOf((SensorManager) app.getSystemService(Context.SENSOR_SERVICE))
				.addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
		// The last known GPS position 32.08, 34.78 is what the alarms and the SMS map link carry
		// in the tests below.
		shadowOf(locationManager()).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix(32.08, 34.78));
		// The app's statics outlive a test, as they would outlive a screen.
		AlertsTabFragment.flashlight = false;
		GMSApplication.flashlighton = false;
		GMSApplication.camera = null;
		GyroActivity.flag = true;
		TimerService.mMillisUntilFinished = 0;
	}

	// ---- jobs ----

	@Test
	public void fifteenQuickMediaButtonPressesCallTextAndSendThePanicAlarm() throws Exception {
		// launch starts the background services; service() then runs AlertService from the intent
		// the app issued.
		launch();
		AlertService service = service(AlertService.class);
		MainActivity main = login("guard", "guard1");
		// Button presses only count with the volume alarm turned on in the settings.
		setVolumeAlarm(main, true);

		// Keeps pressing until an alarm is stored, for at most 15 seconds.
		pressMediaButtonUntil(() -> alarms().length() > 0);
		assertEquals("tel:0500000100", call().getData().toString());
		JSONObject alarm = alarms().getJSONObject(0);
		assertEquals(1, alarm.getInt("AlarmType"));
		assertEquals("358240051111110", alarm.getString("DeviceTypeId"));
		assertEquals(32.08, alarm.getDouble("latitude"), 1e-9);
		// The SMS carries a maps link to the last known position at zoom 15.
		assertLastSms("0500000202", "https://www.google.com/maps/@32.08,34.78,15z");
		waitFor(() -> app.getString(R.string.name_alert).concat(app.getString(R.string.alert_has_been_sent))
				.equals(ShadowToast.getTextOfLatestToast()));
		// The test built this service, so it also destroys it.
		service.onDestroy();
	}

	@Test
	public void thePanicAlarmGoesOutWithoutPhoneState() throws Exception {
		// Taking away phone-state reading after phone() makes the IMEI unreadable; the alarm still
		// goes out, with DeviceTypeId empty.
		shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setReadPhoneStatePermission(false);
		launch();
		AlertService service = service(AlertService.class);
		MainActivity main = login("guard", "guard1");
		setVolumeAlarm(main, true);

		pressMediaButtonUntil(() -> alarms().length() > 0);
		assertEquals(1, alarms().length());
		assertEquals(1, alarms().getJSONObject(0).getInt("AlarmType"));
		assertEquals("", alarms().getJSONObject(0).getString("DeviceTypeId"));
		service.onDestroy();
	}

	@Test
	public void manDownTiltedForEightSecondsCallsTextsAndSendsTheGyroAlarm() throws Exception {
		MainActivity main = login("guard", "guard1");
		GyroActivity gyro = open(main, "Man-down", GyroActivity.class);
		// Releasing the alert button arms man-down: the flag drops to false and the password
		// layout appears.
		release(gyro.findViewById(R.id.btnalert));
		GyroService service = service(GyroService.class);
		assertFalse(GyroActivity.flag);
		assertEquals(View.VISIBLE, gyro.findViewById(R.id.layout_password).getVisibility());

		// Each poll sends one tilted reading (x 9.5, y 1), so the tilt is kept up for as long as
		// the alarm needs.
		waitFor(() -> {
			tilt(9.5f, 1f);
			return alarms().length() > 0;
		});
		// Man-down alarms are type 2, panic alarms type 1 and timer alarms type 3.
		assertEquals(2, alarms().getJSONObject(0).getInt("AlarmType"));
		assertEquals("tel:0500000100", call().getData().toString());
		assertLastSms("0500000202", "https://www.google.com/maps/@32.08,34.78,15z");
		// Once the alarm is sent the service is no longer listening to the sensor.
		assertFalse(sensors().hasListener(service));
		// The screen goes back to idle by itself.
		waitFor(() -> ((TextView) gyro.findViewById(R.id.alert_text)).getText().toString()
				.equals(app.getString(R.string.Start1)));
	}

	@Test
	public void safetyTimerCountsDownInTheServiceAndSendsTheTimerAlarmAtZero() throws Exception {
		MainActivity main = login("guard", "guard1");
		TimerActivity timer = open(main, "Safety timer", TimerActivity.class);
		((android.widget.NumberPicker) timer.findViewById(R.id.minutpicker)).setValue(2);
		// Starts the countdown at the 2 minutes set on the picker; the time view shows hours,
		// minutes and seconds without zero padding.
		release(timer.findViewById(R.id.btntimer));
		assertEquals(View.VISIBLE, timer.findViewById(R.id.step2).getVisibility());
		assertEquals("0:2:0", text(timer, R.id.timeview));
		service(TimerService.class);

		// 75 of 120 seconds leaves 45, shown as 0:0:45, with no alarm yet; 45 seconds more reaches
		// zero and sends the timer alarm.
		idleFor(Duration.ofSeconds(75));
		waitFor(() -> text(timer, R.id.timeview).equals("0:0:45"));
		assertEquals(0, alarms().length());
		idleFor(Duration.ofSeconds(45));
		waitFor(() -> alarms().length() > 0);
		assertEquals(3, alarms().getJSONObject(0).getInt("AlarmType"));
		assertEquals(34.78, alarms().getJSONObject(0).getDouble("longitude"), 1e-9);
		// After the alarm the screen returns to step1.
		waitFor(() -> timer.findViewById(R.id.step1).getVisibility() == View.VISIBLE);
	}

	@Test
	public void walkieTalkieSendsARecordedClipToTheChosenUser() throws Exception {
		WokiTokiActivity woki = walkieTalkie(login("guard", "guard1"));
		Spinner users = (Spinner) woki.findViewById(R.id.user_to_PTT);
		waitFor(() -> users.getAdapter() != null && users.getAdapter().getCount() > 1);
		// Destination mode 3 shows the user spinner; picking that user puts only id 102 in
		// Recipients.
		select((Spinner) woki.findViewById(R.id.spinner_to_PTT), 3);
		assertEquals(View.VISIBLE, users.getVisibility());
		select(users, position(users, "Maya Manager"));

		// The press records, and the release that follows sends the clip.
		View talk = talk(woki, "a voice clip");
		talk.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, 0, 0, 0));

		waitFor(() -> clips().length() > 0);
		JSONObject m = clips().getJSONObject(0);
		assertEquals("[102]", m.getJSONArray("Recipients").toString());
		assertEquals("Dan Guard", m.getString("From"));
		assertEquals(32.08, m.getDouble("Latitude"), 1e-9);
		// The stored URL serves exactly the bytes written to the microphone file.
		assertEquals("a voice clip", get(m.getString("VoiceFileUrl")));
	}

	@Test
	public void flashlightRowTurnsTheTorchOnAndOff() throws Exception {
		// Opening camera 0 and setting its flash modes first lets the app find the torch mode when
		// it opens the camera.
		Camera c = Camera.open(0);
		shadowOf(c.getParameters()).setSupportedFlashModes(Camera.Parameters.FLASH_MODE_OFF,
				Camera.Parameters.FLASH_MODE_TORCH);
		c.release();
		MainActivity main = login("guard", "guard1");
		View row = row(main, "Flashlight");

		// The first click opens the camera, sets torch mode, starts the preview and sets both
		// static flags.
		row.performClick();
		Camera torch = GMSApplication.camera;
		assertEquals(Camera.Parameters.FLASH_MODE_TORCH, torch.getParameters().getFlashMode());
		assertTrue(shadowOf(torch).isPreviewing());
		assertTrue(AlertsTabFragment.flashlight && GMSApplication.flashlighton);

		// A visit to the safety timer leaves the lit torch as it is.
		row(main, "Safety timer").performClick();
		// The timer screen is built and finished by hand and its cancelled result delivered to
		// main; the lit camera object must stay the same one.
		Intent timer = nextIntent(main);
		Robolectric.buildActivity(TimerActivity.class, timer).setup().get().finish();
		shadowOf(main).receiveResult(timer, Activity.RESULT_CANCELED, null);
		assertSame(torch, GMSApplication.camera);

		// A second click releases the camera and clears the static camera and both flags.
		row.performClick();
		assertTrue(shadowOf(torch).isReleased());
		assertNull(GMSApplication.camera);
		assertFalse(AlertsTabFragment.flashlight || GMSApplication.flashlighton);
	}

	@Test
	public void followMeSendsTheNewPositionsAndTheAppStatusGoesOut() throws Exception {
		launch();
		LocationService locations = service(LocationService.class);
		WiFiService status = service(WiFiService.class);
		login("guard", "guard1");

		// A minute passes before any new fix; then a fix at 32.1, 34.8 and another minute give
		// exactly one stored location for user 101.
		idleFor(Duration.ofSeconds(60));
		shadowOf(locationManager()).simulateLocation(fix(32.1, 34.8));
		idleFor(Duration.ofSeconds(60));
		waitFor(() -> locations().length() == 1);
		JSONObject l = locations().getJSONObject(0);
		assertEquals(101, l.getInt("UserId"));
		assertEquals(32.1, l.getDouble("latitude"), 1e-9);
		// No new fix, nothing more.
		idleFor(Duration.ofSeconds(60));
		// The sleep gives background requests time to land before checking that none was added.
		Thread.sleep(300);
		assertEquals(1, locations().length());

		// The status report every 15 minutes, now with a user logged in.
		idleFor(Duration.ofMinutes(15));
		// The device's AppStatus appears on the user record after the 15-minute tick.
		waitFor(() -> device(101).has("AppStatus"));
		assertTrue(device(101).getJSONObject("AppStatus").getBoolean("IsLocationServiceOn"));
		// Both services were built by the test, so it destroys them.
		locations.onDestroy();
		status.onDestroy();
	}

	// ---- rules ----

	@Test
	public void flashlightRowOnAPhoneWithoutAFlashSaysItIsNotSupported() throws Exception {
		// Such a camera lists no flash modes at all.
		Camera c = Camera.open(0);
		// Removing this key leaves the camera listing no flash modes, so the click shows the
		// not-supported dialog and sets no flag.
		c.getParameters().remove("flash-mode-values");
		c.release();
		MainActivity main = login("guard", "guard1");
		row(main, "Flashlight").performClick();
		assertEquals(app.getString(R.string.flashlight_not_supported),
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		assertFalse(AlertsTabFragment.flashlight || GMSApplication.flashlighton);
	}

	@Test
	public void safetyTimerStoppedWithThePasswordSendsNothing() throws Exception {
		MainActivity main = login("guard", "guard1");
		TimerActivity timer = open(main, "Safety timer", TimerActivity.class);
		// At the picker's starting value the first press is refused with the minTime toast; one
		// minute lets the second press start the service.
		release(timer.findViewById(R.id.btntimer));
		assertEquals(app.getString(R.string.app_name_toast) + app.getString(R.string.minTime),
				ShadowToast.getTextOfLatestToast());
		((android.widget.NumberPicker) timer.findViewById(R.id.minutpicker)).setValue(1);
		release(timer.findViewById(R.id.btntimer));
		TimerService service = service(TimerService.class);
		idleFor(Duration.ofSeconds(20));

		// A wrong password shows the incorrect-password toast and leaves the countdown running on
		// step2.
		type(timer, R.id.timer_pass, "wrong");
		click(timer, R.id.ok_pass);
		assertEquals(app.getString(R.string.app_name_toast) + app.getString(R.string.Timerincorrectpassword),
				ShadowToast.getTextOfLatestToast());
		assertEquals(View.VISIBLE, timer.findViewById(R.id.step2).getVisibility());
		type(timer, R.id.timer_pass, "guard1");
		click(timer, R.id.ok_pass);
		assertEquals(View.VISIBLE, timer.findViewById(R.id.step1).getVisibility());
		// The right password returns to step1 and stops TimerService; two idle minutes, more than
		// the remaining time, then prove no alarm follows.
		assertTrue(shadowOf(app).getNextStoppedService().getComponent().getClassName().endsWith("TimerService"));
		service.onDestroy();
		idleFor(Duration.ofMinutes(2));
		Thread.sleep(300);
		assertEquals(0, alarms().length());
		assertEquals(0, TimerService.mMillisUntilFinished);
	}

	@Test
	public void manDownDisarmedWithThePasswordSendsNothing() throws Exception {
		MainActivity main = login("guard", "guard1");
		GyroActivity gyro = open(main, "Man-down", GyroActivity.class);
		release(gyro.findViewById(R.id.btnalert));
		GyroService service = service(GyroService.class);
		// Tilted 5 s, upright, tilted 4 s: the count starts over, so no alarm.
		tiltFor(5000);
		tilt(0f, 9.8f);
		tiltFor(4000);
		assertEquals(0, alarms().length());
		type(gyro, R.id.gyro_pass, "wrong");
		click(gyro, R.id.ok_pass);
		// A wrong password leaves man-down armed.
		assertFalse(GyroActivity.flag);
		type(gyro, R.id.gyro_pass, "guard1");
		click(gyro, R.id.ok_pass);
		// The right password sets the flag back and stops GyroService.
		assertTrue(GyroActivity.flag);
		assertTrue(shadowOf(app).getNextStoppedService().getComponent().getClassName().endsWith("GyroService"));
		service.onDestroy();
		assertFalse(sensors().hasListener(service));
		Thread.sleep(300);
		assertEquals(0, alarms().length());
	}

	@Test
	public void mediaButtonPressesWithTheVolumeAlarmOffOrTooSlowDoNothing() throws Exception {
		launch();
		AlertService service = service(AlertService.class);
		MainActivity main = login("guard", "guard1");
		// With the toggle still off, 3.5 seconds of quick presses send nothing; the predicate
		// never succeeds, so the loop runs to its deadline.
		pressMediaButtonUntil(() -> false, 3500);
		setVolumeAlarm(main, true);
		// One press a second: each quiet tick starts the count again.
		for (int i = 0; i < 16; i++) {
			press();
			Thread.sleep(450);
		}
		assertEquals(0, alarms().length());
		// callOrNull drains the started activities and finds no call among them.
		assertNull(callOrNull());
		service.onDestroy();
	}

	@Test
	public void withFollowMeOffNoPositionGoesOut() throws Exception {
		launch();
		LocationService locations = service(LocationService.class);
		// The manager account has follow-me off, so a new fix and two minutes store no location.
		login("manager", "manager1");
		idleFor(Duration.ofSeconds(60));
		shadowOf(locationManager()).simulateLocation(fix(32.1, 34.8));
		idleFor(Duration.ofSeconds(120));
		Thread.sleep(300);
		assertEquals(0, locations().length());
		locations.onDestroy();
	}

	@Test
	public void walkieTalkieSendsByItselfAfterTwentySecondsOfTalk() throws Exception {
		WokiTokiActivity woki = walkieTalkie(login("guard", "guard1"));
		View talk = talk(woki, "a long report");
		// Nothing is sent after 19 seconds of talk; the 20th second sends the clip without a
		// release.
		idleFor(Duration.ofSeconds(19));
		assertEquals(0, clips().length());
		idleFor(Duration.ofSeconds(1));
		waitFor(() -> clips().length() > 0);
		// Letting go afterwards sends nothing more.
		talk.dispatchTouchEvent(MotionEvent.obtain(0, 25000, MotionEvent.ACTION_UP, 0, 0, 0));
		Thread.sleep(300);
		shadowOf(Looper.getMainLooper()).idle();
		JSONArray messages = clips();
		assertEquals(1, messages.length());
		// With no destination chosen the clip goes to the control room.
		assertEquals("Control room", messages.getJSONObject(0).getString("To"));
		assertEquals("a long report", get(messages.getJSONObject(0).getString("VoiceFileUrl")));
	}

	@Test
	public void walkieTalkieInGroupModeWithNoGroupPickedSendsNothing() throws Exception {
		WokiTokiActivity woki = walkieTalkie(login("guard", "guard1"));
		Spinner groups = (Spinner) woki.findViewById(R.id.group_to_PTT);
		waitFor(() -> groups.getAdapter() != null && groups.getAdapter().getCount() > 1);
		// Group mode 2 with the group spinner left at its first entry sends nothing.
		select((Spinner) woki.findViewById(R.id.spinner_to_PTT), 2);
		View talk = talk(woki, "a voice clip");
		talk.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, 0, 0, 0));
		Thread.sleep(500);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(0, clips().length());
	}

	// ---- the phone's side and helpers ----

	/** The walkie-talkie's voice messages among the stored ones (the messages area seeds others). */
	private JSONArray clips() throws Exception {
		// optJSONArray gives null when there are no messages, and the loop's condition then yields
		// an empty array.
		JSONArray all = server.data().optJSONArray("messages"), clips = new JSONArray();
		for (int i = 0; all != null && i < all.length(); i++)
			if (all.getJSONObject(i).has("VoiceFileUrl"))
				clips.put(all.getJSONObject(i));
		return clips;
	}

	/** The header's walkie-talkie icon, shown once the user's role is known. */
	private static WokiTokiActivity walkieTalkie(MainActivity main) throws Exception {
		// The icon becomes visible only once the role is known, so clicking earlier would do
		// nothing.
		waitFor(() -> main.findViewById(R.id.lefticon).getVisibility() == View.VISIBLE);
		click(main, R.id.lefticon);
		return next(main, WokiTokiActivity.class);
	}

	/** Presses the talk button; the phone plays the start tone and the microphone fills the app's file. */
	private View talk(WokiTokiActivity woki, String words) throws Exception {
		// Gives the start-tone resource a 300 ms duration so the shadow media player can prepare
		// and play it.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app, Uri.parse("android.resource://"
				+ app.getPackageName() + "/" + R.raw.startwav)), new ShadowMediaPlayer.MediaInfo(300, 0));
		View talk = woki.findViewById(R.id.btnwoki);
		talk.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
		// The file is written after ACTION_DOWN and before the release, so its content is in place
		// when the upload reads gms.mp3.
		try (FileOutputStream mic = new FileOutputStream(woki.getFilesDir() + "/gms.mp3")) {
			mic.write(words.getBytes("UTF-8"));
		}
		return talk;
	}

	private static String get(String url) throws Exception {
		// Reads the whole response body as UTF-8 text.
		try (InputStream in = new URL(url).openStream()) {
			return new String(in.readAllBytes(), "UTF-8");
		}
	}

	/** The launcher screen, which starts the background services and, with no login stored, the login. */
	private void launch() throws Exception {
		WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
		// With no stored login the launcher goes straight to LoginActivity.
		assertEquals(LoginActivity.class.getName(), nextIntent(welcome).getComponent().getClassName());
	}

	/** Runs the service the app started last of that class, as the system does. */
	private <T extends Service> T service(Class<T> type) throws Exception {
		Intent started;
		// Drains started-service intents until one is of the given class, dropping those of other
		// classes, and fails if the queue runs out first.
		do {
			started = shadowOf(app).getNextStartedService();
			assertNotNull(type.getSimpleName() + " not started", started);
		} while (!started.getComponent().getClassName().equals(type.getName()));
		// Creates the service and delivers one start command with flags 0 and start id 1.
		return Robolectric.buildService(type, started).create().startCommand(0, 1).get();
	}

	private static <T extends Activity> T open(MainActivity main, String row, Class<T> type) throws Exception {
		row(main, row).performClick();
		return next(main, type);
	}

	/** A row of the main screen's tabs: its tag is the row's title. */
	private static View row(MainActivity main, String title) throws Exception {
		final View[] row = new View[1];
		// The one-element array lets the lambda keep the found view for the return.
		waitFor(() -> (row[0] = main.getWindow().getDecorView().findViewWithTag(title)) != null);
		return row[0];
	}

	/** Settings (drawer item 1), the media-button alarm toggle. */
	private void setVolumeAlarm(MainActivity main, boolean on) throws Exception {
		ListView drawer = (ListView) main.findViewById(R.id.list_slidermenu_new);
		// Clicks drawer item 1, which opens UserSettingsActivity.
		drawer.performItemClick(drawer.getAdapter().getView(1, null, drawer), 1, 1);
		UserSettingsActivity settings = next(main, UserSettingsActivity.class);
		android.widget.ToggleButton toggle = (android.widget.ToggleButton) settings.findViewById(R.id.letVolumeAlarm);
		// Clicks only when the state differs, so the toggle ends at the requested value either
		// way.
		if (toggle.isChecked() != on)
			toggle.performClick();
		settings.finish();
	}

	/**
	 * A down and an up 10 ms apart make a tap; idling runs the listeners.
	 */
	private static void release(View v) {
		v.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, 0, 0, 0));
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static void select(Spinner s, int position) {
		s.setSelection(position);
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Returns the first position whose item equals the text, or fails with an AssertionError.
	 */
	private static int position(Spinner s, String item) {
		for (int i = 0; i < s.getAdapter().getCount(); i++)
			if (item.equals(s.getAdapter().getItem(i)))
				return i;
		throw new AssertionError(item + " not listed");
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** One press of the headset button, as the system broadcasts it. */
	private void press() {
		// Each press is a down and an up broadcast sent straight to the service's receiver class.
		for (int action : new int[] { KeyEvent.ACTION_DOWN, KeyEvent.ACTION_UP })
			app.sendBroadcast(new Intent(Intent.ACTION_MEDIA_BUTTON).setClassName(app, AlertService.RemoteControlReceiver.class.getName())
					.putExtra(Intent.EXTRA_KEY_EVENT, new KeyEvent(action, KeyEvent.KEYCODE_HEADSETHOOK)));
		shadowOf(Looper.getMainLooper()).idle();
	}

	private void pressMediaButtonUntil(Callable<Boolean> done) throws Exception {
		pressMediaButtonUntil(done, 15000);
	}

	/** Quick presses, several per 200 ms tick of the service's counter. */
	private void pressMediaButtonUntil(Callable<Boolean> done, long ms) throws Exception {
		// Stops when done returns true or the deadline passes; 25 ms between presses gives several
		// presses per tick.
		long end = System.currentTimeMillis() + ms;
		while (!done.call() && System.currentTimeMillis() < end) {
			press();
			Thread.sleep(25);
		}
	}

	private void tiltFor(long ms) throws Exception {
		long end = System.currentTimeMillis() + ms;
		// Sends a tilted reading about every 50 ms of real time, idling the main looper after
		// each.
		while (System.currentTimeMillis() < end) {
			tilt(9.5f, 1f);
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(50);
		}
	}

	private void tilt(float x, float y) {
		SensorManager sm = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
		// Goes to every listener registered for the accelerometer, with x and y as given and z at
		// 0.
		sensors().sendSensorEventToListeners(SensorEventBuilder.newBuilder()
				.setSensor(sm.getDefaultSensor(Sensor.TYPE_ACCELEROMETER)).setValues(new float[] { x, y, 0f }).build());
	}

	private org.robolectric.shadows.ShadowSensorManager sensors() {
		return shadowOf((SensorManager) app.getSystemService(Context.SENSOR_SERVICE));
	}

	private LocationManager locationManager() {
		return (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
	}

	private static Location fix(double lat, double lon) {
		Location l = new Location(LocationManager.GPS_PROVIDER);
		l.setLatitude(lat);
		l.setLongitude(lon);
		l.setAccuracy(5);
		l.setTime(System.currentTimeMillis());
		// Sets both the wall-clock time and the elapsed-realtime stamp of the fix.
		l.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
		return l;
	}

	private static void idleFor(Duration d) {
		// Moves the main looper's clock forward, running any delayed work that falls due.
		shadowOf(Looper.getMainLooper()).idleFor(d);
	}

	/** The emergency call the app placed (other screens it started are skipped). */
	private Intent call() throws Exception {
		final Intent[] call = new Intent[1];
		// Waits until a call appears; callOrNull consumes the intents it skips.
		waitFor(() -> (call[0] = callOrNull()) != null);
		return call[0];
	}

	private Intent callOrNull() {
		Intent i;
		// Consumes started intents until a call is found; the ones skipped are lost to later
		// checks.
		while ((i = shadowOf(app).getNextStartedActivity()) != null)
			if (Intent.ACTION_CALL.equals(i.getAction()))
				return i;
		return null;
	}

	private static void assertLastSms(String to, String text) {
		org.robolectric.shadows.ShadowSmsManager.TextSmsParams sms = shadowOf(SmsManager.getDefault())
				.getLastSentTextMessageParams();
		assertEquals(to, sms.getDestinationAddress());
		assertEquals(text, sms.getText());
	}

	private JSONArray alarms() {
		// Null when the server has stored no alarms.
		return server.data().optJSONArray("alarms");
	}

	private JSONArray locations() {
		return server.data().optJSONArray("locations");
	}

	private JSONObject device(int userId) throws Exception {
		// Returns the Device object of the matching user, null if it has none or no user has that
		// id.
		JSONArray users = server.data().getJSONArray("users");
		for (int i = 0; i < users.length(); i++)
			if (users.getJSONObject(i).getInt("UserId") == userId)
				return users.getJSONObject(i).optJSONObject("Device");
		return null;
	}
}
