/*
 * Arms and disarms a motion alarm screen backed by GyroService, and turns a received location into
 * text messages and a server alarm. The static flag holds the state across instances: true means
 * idle, false means armed. Releasing the alert button arms the alarm through createAlarm, which
 * starts the service and a 500 ms timer. The timer task polls flag and restores the idle screen
 * once flag turns true. Entering the user's stored password disarms directly. singleUpdateReceiver
 * handles a broadcast carrying a Location: it texts up to six saved numbers, then calls SendAlarm
 * and reports the result.
 */
package com.projects.octopusPro.activities;

import android.app.ActionBar;
import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.location.Location;
import android.os.Bundle;
import android.os.Vibrator;
import android.telephony.SmsManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.projects.octopusPro.GyroService;
import com.projects.octopusPro.R;
import com.projects.octopusPro.base.GMSUser;
import com.projects.octopusPro.events.GMSUserPushDone;
import com.projects.octopusPro.tools.Funcs;
import com.projects.octopusPro.tools.GeoFetch;
import com.projects.tasks.alarmTask;

import java.util.Timer;
import java.util.TimerTask;

public class GyroActivity extends Activity {
	private SensorManager mgr;
	private Context tContext;
	private Sensor gyro;
	private GeoFetch geofetcher;

	private Activity mActivity;
	private Dialog gdialog;
	private ImageButton btnalert,btninfo;
	LinearLayout layoutPass, layout;
	EditText password;
	Button okPass;
	long elapsed = 0;
	/**
	 * Shared by every instance and by the timer task: true while idle, false while armed. Because
	 * it is static, an armed state outlives this activity, and onCreate restores the armed screen
	 * from it.
	 */
	public static boolean flag = true;
	static boolean passed45 = false;
	static boolean flag2 = false;
	/**
	 * Static, so the poll task and timer can be cancelled from any instance; each arm or create
	 * replaces them.
	 */
	static TimerTask task;
	private static Timer timer;
	Vibrator v;
	TextView tvAlertText;
	String OrganizationName;
	public static boolean play = true;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_gyro);
		layout = (LinearLayout) findViewById(R.id.layout);
		MainActivity.setupUI(layout, GyroActivity.this);

		mActivity = this;

		this.getWindow().addFlags(
				WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);// הפעלת המסך

		mgr = (SensorManager) mActivity
				.getSystemService(Context.SENSOR_SERVICE);
		tContext = this;
		// The sensor field holds the default accelerometer.
		gyro = mgr.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
		btnalert = (ImageButton) findViewById(R.id.btnalert);
		tvAlertText = (TextView) findViewById(R.id.alert_text);
		btninfo = (ImageButton) findViewById(R.id.btninfo);
		layoutPass = (LinearLayout) findViewById(R.id.layout_password);
		password = (EditText) findViewById(R.id.gyro_pass);
		okPass = (Button) findViewById(R.id.ok_pass);

		getActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
		getActionBar().setCustomView(R.layout.actionbar_newlayout);

		TextView t = (TextView) findViewById(R.id.header);
		t.setText(getResources().getString(R.string.gyrobutton));
		ImageView next = (ImageView) findViewById(R.id.icontitle);
		next.setImageResource(R.drawable.back_new);
		next.setOnTouchListener(null);
		next.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
		// A fresh task and timer are made on every create because a cancelled TimerTask or Timer
		// cannot be scheduled again.
		task = GetTimerTask();
		timer = new Timer();

		// flag false here means an earlier instance armed the alarm, so the password panel and
		// armed look are shown again and polling restarts with no delay.
		if (!flag) {
			layoutPass.setVisibility(View.VISIBLE);
			btnalert.setBackgroundResource(R.drawable.gyrobutton);
			tvAlertText.setText(getResources().getString(R.string.active));
			timer.schedule(task, 0, 500);
		}
		btninfo.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Funcs.showAlert(
						mActivity.getResources().getString(R.string.gyroinfo),
						tContext, null).show();
			}
		});
		// Returning true for down and move events keeps this view receiving the gesture, so the
		// alarm arms only when the finger lifts; the UP event itself returns false.
		btnalert.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View arg0, MotionEvent me) {
				// arm the alarm once the button is released
				if (me.getAction() == MotionEvent.ACTION_UP) {
					createAlarm();
					return false;
				}
				return true;
			}
		});

		okPass.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// getCurrentFocus() can return null when nothing has focus; the resulting
				// exception is swallowed so the password check still runs.
				try {
					InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
					inputManager.hideSoftInputFromWindow(getCurrentFocus()
							.getWindowToken(),
							InputMethodManager.HIDE_NOT_ALWAYS);
				} catch (Exception ex) {

				}
				// Compares the current user's stored pass value with the typed text exactly, case
				// and spaces included.
				if (GMSUser.getCurrentUser().getString("pass")
						.equals(password.getText().toString())) {
					password.setText("");
					layoutPass.setVisibility(View.GONE);
					// On a match the poll is torn down, GyroService is stopped and flag is set
					// true, so the next button release can arm again.
					if (task != null) {
						task.cancel();
					}
					if (timer != null) {
						timer.cancel();
						timer.purge();
						timer = null;
					}
					stopService(new Intent(mActivity, GyroService.class));
					btnalert.setBackgroundResource(R.drawable.gyrodisable);
					tvAlertText.setText(getResources().getString(R.string.Start1));
					flag = true;
				} else {
					Toast.makeText(
							tContext,
							new StringBuilder()
									.append(getResources().getString(
											R.string.app_name_toast))
									.append(getResources().getString(
											R.string.Timerincorrectpassword))
									.toString(), Toast.LENGTH_LONG).show();
				}

			}
		});

	}

	/**
	 * Handles one location broadcast: the dialog is dismissed and the receiver unregisters itself
	 * first, so a later broadcast is not handled; the exception from unregistering when not
	 * registered is ignored.
	 */
	protected BroadcastReceiver singleUpdateReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			gdialog.dismiss();
			try {
				mActivity.unregisterReceiver(singleUpdateReceiver);
			} catch (Exception ex) {

			}
			String key = "com.google.android.location.LOCATION";
			// A null location skips both the texts and the server alarm, but geofetcher is still
			// closed at the end.
			Location location = (Location) intent.getExtras().get(key);
			if (location != null) {
				GMSUser user = GMSUser.getCurrentUser();
				final Dialog dialog = Funcs.showProgress(mActivity
						.getResources().getString(R.string.sendingAlarm),
						tContext);
				try {
					// sms
					String smsMsg = getResources().getString(R.string.alarmsms);
					// The first message is the configured alarm text prefixed with the holder name
					// in parentheses, e.g. holder Name and text Help gives "(Name) Help".
					smsMsg = new StringBuilder().append("(")
							.append(user.getUserDetails().getString("holderName"))
							.append(") ").append(smsMsg).toString();
					String smsMsg2 = getResources()
							.getString(R.string.alarmsms2);
					// Messages three and four are map links built from the same coordinates, e.g.
					// latitude 32.1 and longitude 34.8 give "32.1,34.8"; the second link adds a
					// 15z zoom.
					String smsMsg3 = new StringBuilder().append("http://waze.to/?ll=")
							.append(location.getLatitude()).append(",")
							.append(location.getLongitude())
							.append("&navigate=yes").toString();
					String smsMsg4 = new StringBuilder().append("https://www.google.com/maps/@")
							.append(location.getLatitude()).append(",")
							.append(location.getLongitude()).append(",15z")
							.toString();

					// Each of the keys sms1 to sms6 that holds a non-null, non-empty number gets
					// the same four messages in order, so six numbers mean twenty-four texts; an
					// exception from any send skips all remaining sends.
					SmsManager smsManager = SmsManager.getDefault();
					if (user.getUserDetails().getString("sms1") != null) {
						if (!user.getUserDetails().getString("sms1").equals("")) {
							smsManager.sendTextMessage(user.getUserDetails()
									.getString("sms1"), null, smsMsg, null,
									null);

							smsManager.sendTextMessage(user.getUserDetails()
									.getString("sms1"), null, smsMsg2, null,
									null);

							smsManager.sendTextMessage(user.getUserDetails()
									.getString("sms1"), null, smsMsg3, null,
									null);

							smsManager.sendTextMessage(user.getUserDetails()
									.getString("sms1"), null, smsMsg4, null,
									null);
						}
					}
					if (user.getUserDetails().getString("sms2") != null) {
						if (!user.getUserDetails().getString("sms2").equals("")) {
							smsManager.sendTextMessage(user.getUserDetails()
									.getString("sms2"), null, smsMsg, null,
									null);
							smsManager.sendTextMessage(user.getUserDetails()
									.getString("sms2"), null, smsMsg2, null,
									null);
							smsManager.sendTextMessage(user.getUserDetails()
									.getString("sms2"), null, smsMsg3, null,
									null);
							smsManager.sendTextMessage(user.getUserDetails()
									.getString("sms2"), null, smsMsg4, null,
									null);
						}
					}
					if (user.getUserDetails().getString("sms3") != null) {
						if (!user.getUserDetails().getString("sms3").equals("")) {
							smsManager.sendTextMessage(user.getUserDetails()
									.getString("sms3"), null, smsMsg, null,
									null);
							smsManager.sendTextMessage(user.getUserDetails()
									.getString("sms3"), null, smsMsg2, null,
									null);
							smsManager.sendTextMessage(user.getUserDetails()
									.getString("sms3"), null, smsMsg3, null,
									null);
							smsManager.sendTextMessage(user.getUserDetails()
									.getString("sms3"), null, smsMsg4, null,
									null);
						}
					}
					if (user.getUserDetails().getString("sms4") != null) {
						if (!user.getUserDetails().getString("sms4").equals("")) {
							smsManager.sendTextMessage(user.getUserDetails()
									.getString("sms4"), null, smsMsg, null,
									null);
							smsManager.sendTextMessage(user.getUserDetails()
									.getString("sms4"), null, smsMsg2, null,
									null);
							smsManager.sendTextMessage(user.getUserDetails()
									.getString("sms4"), null, smsMsg3, null,
									null);
							smsManager.sendTextMessage(user.getUserDetails()
									.getString("sms4"), null, smsMsg4, null,
									null);
						}
					}
					if (user.getUserDetails().getString("sms5") != null) {
						if (!user.getUserDetails().getString("sms5").equals("")) {
							smsManager.sendTextMessage(user.getUserDetails()
									.getString("sms5"), null, smsMsg, null,
									null);
							smsManager.sendTextMessage(user.getUserDetails()
									.getString("sms5"), null, smsMsg2, null,
									null);
							smsManager.sendTextMessage(user.getUserDetails()
									.getString("sms5"), null, smsMsg3, null,
									null);
							smsManager.sendTextMessage(user.getUserDetails()
									.getString("sms5"), null, smsMsg4, null,
									null);
						}
					}
					if (user.getUserDetails().getString("sms6") != null) {
						if (!user.getUserDetails().getString("sms6").equals("")) {
							smsManager.sendTextMessage(user.getUserDetails()
									.getString("sms6"), null, smsMsg, null,
									null);
							smsManager.sendTextMessage(user.getUserDetails()
									.getString("sms6"), null, smsMsg2, null,
									null);
							smsManager.sendTextMessage(user.getUserDetails()
									.getString("sms6"), null, smsMsg3, null,
									null);
							smsManager.sendTextMessage(user.getUserDetails()
									.getString("sms6"), null, smsMsg4, null,
									null);
						}
					}

				} catch (Exception ex) {
					ex.printStackTrace();
				}

				// Runs after the catch, so the progress dialog closes even when a send fails.
				dialog.dismiss();

				// The server alarm goes out even if some texts failed; the callback shows res as
				// an alert on failure and a toast on success.
				user.SendAlarm(alarmTask.AlarmType.Gyro, location, new GMSUserPushDone() {

					@Override
					public void pushDone(String res, boolean succeded) {
						if (succeded == false) {
							Funcs.showAlert2(res, tContext, null).show();
						} else {
							Toast.makeText(
									tContext,
									new StringBuilder()
											.append(tContext
													.getResources()
													.getString(
															R.string.app_name_toast))
											.append(tContext
													.getString(R.string.alert_has_been_sent))
											.toString(), Toast.LENGTH_LONG)
									.show();
						}
					}

				});
			}
			// Runs whether or not a location arrived, and clearing the reference makes onDestroy
			// skip a second close.
			geofetcher.Close();
			geofetcher = null;
		}
	};

	/**
	 * Arms the alarm on the UI thread and does nothing while already armed. flag is set false
	 * before scheduling, because the task first runs with no delay and would otherwise see flag
	 * true and reset the screen at once.
	 */
	public void createAlarm() {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (flag) {

					layoutPass.setVisibility(View.VISIBLE);
					btnalert.setBackgroundResource(R.drawable.gyrobutton);
					tvAlertText.setText(getResources().getString(R.string.active));
					startService(new Intent(mActivity, GyroService.class));
					task = GetTimerTask();
					// Any earlier timer is cancelled so only one poll runs at a time.
					if (timer != null) {
						timer.cancel();
					}
					timer = new Timer();
					flag = false;
					timer.schedule(task, 0, 500);
				}

			}
		});

	}

	/**
	 * Builds the poll task: every 500 ms it checks flag, and once flag is true it resets the
	 * panel, button and text on the UI thread and cancels the shared timer.
	 */
	private TimerTask GetTimerTask() {
		TimerTask t = new TimerTask() {
			public void run() {
				if (flag) {
					runOnUiThread(new Runnable() {
						public void run() {
							password.setText("");
							layoutPass.setVisibility(View.GONE);
							btnalert.setBackgroundResource(R.drawable.gyrodisable);
							tvAlertText.setText(getResources().getString(R.string.Start1));
							if (timer != null) {
								timer.cancel();
								timer.purge();
								timer = null;
							}
						}
					});
					// Cancels this task right away, before the posted UI work runs, so the reset
					// is not posted again on the next tick.
					this.cancel();
				}

			}
		};
		return t;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Cancels the poll but leaves GyroService running and flag unchanged, so an armed alarm
		// stays armed and a new instance resumes polling in onCreate.
		try {
			layoutPass.setVisibility(View.GONE);
			if (timer != null) {
				timer.cancel();
				timer.purge();
				timer = null;
			}

			if (task != null) {
				task.cancel();
			}
		} catch (Exception ex) {

		}

		// geofetcher is null once the receiver has run, so it is closed here only if still held.
		if (geofetcher != null) {
			geofetcher.Close();
		}
	}
}
