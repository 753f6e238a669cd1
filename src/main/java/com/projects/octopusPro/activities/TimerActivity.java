/*
 * Lets the user pick a countdown of up to 12 hours 59 minutes, hands it to TimerService, and shows
 * the time left by reading the service's static remaining-milliseconds value once a second. The
 * screen swaps between two panels: step1 holds the hour and minute pickers with the start button,
 * step2 shows the countdown and a password box. Starting switches to step2 and starts the service.
 * A matching password stops the service and returns to step1, and so does the countdown reaching
 * zero. On creation, a nonzero remaining value in the service means a countdown is already
 * running, so the screen opens on step2 and resumes polling.
 */
package com.projects.octopusPro.activities;

import android.app.ActionBar;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.TextView;
import android.widget.Toast;

import com.projects.octopusPro.R;
import com.projects.octopusPro.TimerService;
import com.projects.octopusPro.base.GMSUser;
import com.projects.octopusPro.tools.GeoFetch;

import java.util.Timer;
import java.util.TimerTask;

public class TimerActivity extends Activity {
	
	private GeoFetch geofetcher;
	private Dialog gdialog;
	NumberPicker pickerHour;
	NumberPicker pickerMinut;
	protected CountDownTimer cTimer;
	private Context tContext;
	Timer timer;
	TimerTask timertask;
	/**
	 * True while a countdown is running or shown; static, so it carries over to later instances of
	 * this activity.
	 */
	static boolean flag2 = false;
	/**
	 * Last created instance, used by the start button listener to reach string resources.
	 */
	static Activity mActivity;
	ImageButton btnabort;
	ImageButton btnalert;
	private TextView timertxt;
	private  LinearLayout step1;
	private  LinearLayout step2;
	/**
	 * Local copy of TimerService's remaining milliseconds, refreshed on each poll; zero means no
	 * countdown.
	 */
	long mMillisUntilFinished;
	private TextView txtPass;
	private Button okPass;
	Toast tt;
	LinearLayout layout;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_timer);
		
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		
		layout = (LinearLayout) findViewById(R.id.layout);
		MainActivity.setupUI(layout, TimerActivity.this);
		
		mActivity = this;
		// A nonzero value left in the service means a countdown started earlier is still running,
		// so the resume branch below shows it instead of the pickers.
		mMillisUntilFinished = TimerService.mMillisUntilFinished;
		if (mMillisUntilFinished != 0) flag2 = true;
		
		tContext = this;
		getActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
		getActionBar().setCustomView(R.layout.actionbar_newlayout);

		TextView t = (TextView) findViewById(R.id.header);
		t.setText(getResources().getString(R.string.timerheadertheme));

		ImageView next = (ImageView) findViewById(R.id.icontitle);
		next.setImageResource(R.drawable.back_new);
		next.setOnTouchListener(null);
		next.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		pickerHour=(NumberPicker) findViewById(R.id.hourpicker);
		pickerHour.setMinValue(0);
		// Hours 0..12 with minutes 0..59 cap the longest countdown at 12:59.
		pickerHour.setMaxValue(12);
		pickerMinut=(NumberPicker) findViewById(R.id.minutpicker);
		pickerMinut.setMinValue(0);
		pickerMinut.setMaxValue(59);
		btnalert=(ImageButton) findViewById(R.id.btntimer);
		step1=(LinearLayout) findViewById(R.id.step1);
		step2=(LinearLayout) findViewById(R.id.step2);
		timertxt=(TextView) findViewById(R.id.timeview);
		
		//Timer Password part
		txtPass=(TextView) findViewById(R.id.timer_pass);
		okPass=(Button) findViewById(R.id.ok_pass);
		okPass.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {	
				InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			    inputManager.hideSoftInputFromWindow(v.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
				// Only the current user's stored pass unlocks the countdown: a match zeroes the
				// local copy, stops polling, resets the pickers and stops the service, while a
				// mismatch only shows a toast.
				if(GMSUser.getCurrentUser().getString("pass").equals(txtPass.getText().toString())){
					mMillisUntilFinished = 0;
					timer.cancel();
					timertask.cancel();
					timer = null;
					txtPass.setText("");
					step2.setVisibility(View.GONE);
					step1.setVisibility(View.VISIBLE);
					pickerHour.setValue(0);
					pickerMinut.setValue(0);
					flag2 = false;
					Intent intent= new Intent(tContext,TimerService.class);
					stopService(intent);
					
				}else{
					tt = Toast.makeText(tContext, getResources().getString(R.string.app_name_toast) + getResources().getString(R.string.Timerincorrectpassword), Toast.LENGTH_LONG );	
					tt.show();
				}
			}
		});
		
		
		//Timer countdown
		timer = new Timer();
		// A task is built up front so the resume branch can schedule it at once; the start button
		// replaces both timer and task.
		timertask = GetTimerTask();
		
		
		if (flag2) {
			step1.setVisibility(View.GONE);
			step2.setVisibility(View.VISIBLE);
			// Example: 3,725,000 ms gives hours 1, minutes 62 % 60 = 2 and seconds 3725 % 60 = 5,
			// shown as 1:2:5 with no zero padding.
			int hours = (int)(mMillisUntilFinished / (1000*60*60));
			int min = (int) (mMillisUntilFinished/(1000*60) % 60);
			int sec = (int) (mMillisUntilFinished / 1000 % 60 );
			timertxt.setText(hours+":"+min+":"+sec);
			// Resuming polls with no delay, then every second.
			timer.schedule(timertask, 0, 1000);
		}
		

		final LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) step1.getLayoutParams();
		btnalert.setOnTouchListener(new View.OnTouchListener() {
 			@Override
			public boolean onTouch(View view,final MotionEvent me) {
				boolean res = touchEffect(view, me);
				// The countdown starts on finger release, after touchEffect has cleared the tint.
				if (me.getAction() == MotionEvent.ACTION_UP) {	
					// Zero hours with zero minutes is rejected, so the shortest countdown is one
					// minute.
					if (pickerHour.getValue()==0 && pickerMinut.getValue()<1) 
						Toast.makeText(tContext, TimerActivity.mActivity.getResources().getString(R.string.app_name_toast) +  TimerActivity.mActivity.getResources().getString(R.string.minTime), Toast.LENGTH_SHORT).show();
					else {
						flag2 = true;
						step1.setVisibility(View.GONE);
						step2.setVisibility(View.VISIBLE);
						Intent intent = new Intent(tContext,TimerService.class);	
						// The service gets the duration as two separate extras, hour and minuts.
						intent.putExtra("hour",pickerHour.getValue());
						intent.putExtra("minuts",pickerMinut.getValue());
						startService(intent);
						// Example: 1 h 30 min gives (60 + 30) * 60 * 1000 = 5,400,000 ms, shown as
						// 1:30:0.
						long countdown = (pickerHour.getValue()*60 + pickerMinut.getValue())*60*1000;
						int hours = (int)(countdown / (1000*60*60));
						int min = (int) (countdown/(1000*60) % 60);
						int sec = (int) (countdown / 1000 % 60 );
						timertxt.setText(hours + ":" + min+ ":" + sec);
						timertask = GetTimerTask();
						// A cancelled Timer cannot take new tasks, so any earlier one is cancelled
						// and a fresh Timer is made.
						if (timer != null)
							timer.cancel();
						timer = new Timer();
						// The first poll comes after one second, so the text computed here stays
						// on screen until then.
						timer.schedule(timertask, 1000, 1000);
					}
				}
				return res;
			}
		});
		
	}
	
 
	/**
	 * Tints the pressed image on ACTION_DOWN and clears the tint with a fully transparent XOR
	 * filter on ACTION_UP. Any other action returns false, so that event is not consumed.
	 */
	private boolean touchEffect(View view, MotionEvent me) {

		boolean res = true;
		
		ImageView button = (ImageView) view;

		if (me.getAction() == MotionEvent.ACTION_DOWN) {

			button.setColorFilter(Color.argb(80, 250, 250, 250),
					PorterDuff.Mode.MULTIPLY);

		} else if (me.getAction() == MotionEvent.ACTION_UP) {

			button.setColorFilter(Color.argb(0, 50, 50, 50),
					PorterDuff.Mode.XOR);

		} else {
			res = false;
		}

		return res;
	}
	
	/**
	 * Builds the polling task. Each run, on the Timer's background thread, copies the service's
	 * remaining time and posts the h:m:s text. At zero or below it cancels itself and whatever
	 * Timer the field holds, then posts the switch back to the pickers with flag2 cleared.
	 */
	private TimerTask GetTimerTask() {
		TimerTask tt = new TimerTask() {

			@Override
			public void run() {
				mMillisUntilFinished = TimerService.mMillisUntilFinished;
				if (mMillisUntilFinished > 0) {
					// Views may only be changed on the UI thread, hence the post.
					runOnUiThread(new Runnable() {
						public void run() {
							int hours = (int)(mMillisUntilFinished / (1000*60*60));
							int min = (int) (mMillisUntilFinished/(1000*60) % 60);
							int sec = (int) (mMillisUntilFinished / 1000 % 60 );
							timertxt.setText(hours + ":" + min+ ":" + sec);
						}
					});
				} else {
					this.cancel();
					timer.cancel();
					runOnUiThread(new Runnable() {
						public void run() {
							step1.setVisibility(View.VISIBLE);
							step2.setVisibility(View.GONE);
							pickerHour.setValue(0);
							pickerMinut.setValue(0);
							flag2 = false;
					}
				});
				}
			}
		};
		return tt;
	}
	
	@Override
	public void onDestroy(){
		// Only polling stops here. The service keeps counting, so a new instance can resume from
		// its remaining time.
		super.onDestroy();
		if (timer != null)
			timer.cancel();
		if (timertask != null)
			timertask.cancel();
	}


}
