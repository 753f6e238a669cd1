/*
 * Lets the user choose a date plus a start and an end time for a visit. It returns both as
 * "dd/MM/yyyy HH:mm" strings under startTime and endTime with RESULT_OK. The end picker is first
 * set a stored default number of hours after the start and follows the start whenever it changes.
 */
package com.projects.octopusPro.activities;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.TimePicker;

import com.projects.octopusPro.R;
import com.projects.octopusPro.tools.SecurePreferences;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class VisitorDateTimePickerActivity extends Activity {
	private DatePicker date;
	private TimePicker start;
	private TimePicker end;
	private TextView close;
	private TextView set;
	Calendar cal;
	private Context tContext;
	/**
	 * Default visit length in hours, read from secure preferences and added to the start time to
	 * suggest the end.
	 */
	int LongHour =0;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_visitor_datetimepicker);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		getActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
		getActionBar().setCustomView(R.layout.actionbar_newlayout);

		TextView t = (TextView) findViewById(R.id.header);
		t.setText(getResources().getString(R.string.newmessageheader));

		ImageView next = (ImageView) findViewById(R.id.icontitle);
		next.setImageResource(R.drawable.back_new);
		next.setOnTouchListener(null);
		next.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
	
		
		cal= Calendar.getInstance();
		tContext=this;
	
	    int year = cal.get(Calendar.YEAR);
	    int month = cal.get(Calendar.MONTH);
	    int day = cal.get(Calendar.DAY_OF_MONTH);
	    int hour = cal.get(Calendar.HOUR_OF_DAY);
	    int min = cal.get(Calendar.MINUTE);
	    
	    



		date=(DatePicker) findViewById(R.id.datepicker);
		date.updateDate(year,month,day);
		// The minimum sits one second in the past, which keeps today selectable while earlier days
		// are blocked.
		long l = System.currentTimeMillis() - 1000;
		date.setMinDate(l);
		
		start=(TimePicker) findViewById(R.id.timepickerstart);
		start.setCurrentHour(hour);
		start.setCurrentMinute(min);
		start.setIs24HourView(true);
		
		// The stored value must be an integer string; anything else makes parseInt throw.
		LongHour = Integer.parseInt(new SecurePreferences(tContext).getString("DefaultVisitorHours", ""));
		// Example: at 21:15 with 3 default hours, cal moves to 00:15 the next day, so the end
		// picker shows hour 0.
		cal.add(Calendar.HOUR,LongHour);
		
		end=(TimePicker) findViewById(R.id.timepickerend);
		end.setCurrentHour(cal.get(Calendar.HOUR_OF_DAY));
		end.setCurrentMinute(min);
		end.setIs24HourView(true);
		
		start.setOnTimeChangedListener(new TimePicker.OnTimeChangedListener() {
			
			@Override
			public void onTimeChanged(TimePicker view, int hourOfDay, int minute) {
				// The end is recomputed from the selected date and the new start time plus the
				// default hours. The end minute simply copies the start minute.
				cal.set(date.getYear(), date.getMonth(), date.getDayOfMonth(), hourOfDay, minute);
				cal.add(Calendar.HOUR,LongHour);
				end.setCurrentHour(cal.get(Calendar.HOUR_OF_DAY));
				end.setCurrentMinute(minute);	

			}
		});
		
		
		
		
		close=(TextView) findViewById(R.id.close);
		set=(TextView) findViewById(R.id.set);
		set.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				Intent _result = new Intent();
	   		 
	   		 	SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy HH:mm");
	   		 	// This Date constructor counts years from 1900, hence the -1900; its month is
	   		 	// zero-based, like the DatePicker's.
	   		 	Date da = new Date( date.getYear()-1900, date.getMonth(), date.getDayOfMonth(), start.getCurrentHour(), start.getCurrentMinute());
	   		 	String startDateandTime = sdf.format(da);
	   		 	_result.putExtra("startTime", startDateandTime);
	   		 	
	   		 	// An end earlier in the day than the start falls on the next day (22:00 to 02:00).
	   		 	int endDay = date.getDayOfMonth() + (end.getCurrentHour() * 60 + end.getCurrentMinute() < start.getCurrentHour() * 60 + start.getCurrentMinute() ? 1 : 0);
	   		 	// An endDay past the month's last day rolls into the next month, because this
	   		 	// constructor's fields are interpreted leniently.
	   		 	Date da1 = new Date( date.getYear()-1900, date.getMonth(), endDay, end.getCurrentHour(), end.getCurrentMinute());
	   		 	String endDateandTime = sdf.format(da1);
	   		 	_result.putExtra("endTime", endDateandTime);
	   		 	 
	   			setResult(Activity.RESULT_OK,_result);	
	   			finish();
				
			}
		});
		
		// Finishing without setResult gives the caller the default canceled result.
		close.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				VisitorDateTimePickerActivity.this.finish();
				
			}
		});
		
	}

}
