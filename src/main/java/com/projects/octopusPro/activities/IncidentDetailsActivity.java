/*
 * Shows the first step of reporting an incident: the user picks an event type from a list fetched
 * from the server, a severity level and a date, then moves on to IncidentDetailsAllActivity.
 * onCreate wires the two buttons and starts enterDetails. The server callback in enterDetails
 * fills the spinners through addToSpinner, which then pre-fills the form through enterAllDetails
 * when the static eventBase already holds an event. next copies the choices into that shared
 * eventBase and hands it to the next screen through static fields, together with the chosen type's
 * additional fields.
 */
package com.projects.octopusPro.activities;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.Spinner;
import android.widget.TextView;

import com.projects.octopusPro.R;
import com.projects.octopusPro.adapter.SpinnerIncidentAdapter;
import com.projects.octopusPro.base.Additional;
import com.projects.octopusPro.base.EventBase;
import com.projects.octopusPro.base.Global;
import com.projects.octopusPro.base.SA;
import com.projects.octopusPro.events.GMSUserGetMessageDetailsDone;
import com.projects.octopusPro.tools.Funcs;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.json.JSONObject;

public class IncidentDetailsActivity extends Activity {

	Button button, buttonNext;
	/**
	 * Additional fields of the event type currently selected in SpinnerIncident; replaced on each
	 * selection and passed on by next.
	 */
	ArrayList<Additional> additionalList = new ArrayList<Additional>();
	Context tContext;
	Spinner SpinnerIncident;
	Spinner spinnerEvent;
	static final int DATE_DIALOG_ID = 999;
	/**
	 * Shared across screens: when it is non-null on arrival its values pre-fill the form, and next
	 * writes the user's choices into the same object.
	 */
	public static EventBase eventBase;
	List<EventBase> incidentList = new ArrayList<EventBase>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_incident_details);

		button = (Button) findViewById(R.id.bt_date_incident);
		buttonNext = (Button) findViewById(R.id.bt_next_incident);
		tContext = this;

		button.setOnClickListener(new View.OnClickListener() {
			@SuppressWarnings("deprecation")
			public void onClick(View v) {
				// 999 equals DATE_DIALOG_ID, so this reaches the date case in onCreateDialog.
				showDialog(999);
			}
		});
		buttonNext.setOnClickListener(new View.OnClickListener() {
			@SuppressWarnings("deprecation")
			public void onClick(View v) {
				next();
			}
		});

		enterDetails();
	}

	/**
	 * Needs both spinners to exist, so it is only called from the end of addToSpinner. Every row
	 * whose EventFormId matches is selected in turn, so with duplicates the last one wins and with
	 * no match the selection is left as it was.
	 */
	private void enterAllDetails() {
		for (int i = 0; i < incidentList.size(); i++) {
			if (incidentList.get(i).EventFormId == eventBase.EventFormId) {
				SpinnerIncident.setSelection(i);
			}
		}

		button.setText(eventBase.EventDate);
		// The severity level is the spinner position, as it is written.
		spinnerEvent.setSelection(eventBase.SeverityLevel);
		buttonNext.setVisibility(View.VISIBLE);
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		DatePickerDialog d = null;
		// create a new DatePickerDialog with values you want to show
		switch (id) {
		case DATE_DIALOG_ID:

			Calendar c1 = Calendar.getInstance();
			d = new DatePickerDialog(this, datePickerListener, c1.get(Calendar.YEAR), c1.get(Calendar.MONTH), c1.get(Calendar.DAY_OF_MONTH));
			// The picker opens on today and is capped at the current moment, so no future day can
			// be chosen.
			d.getDatePicker().setMaxDate(c1.getTimeInMillis());
			break;

		}

		// Any other id yields null.
		return d;
	}

	private DatePickerDialog.OnDateSetListener datePickerListener = new DatePickerDialog.OnDateSetListener() {
		public void onDateSet(DatePicker view, int selectedYear, int selectedMonth, int selectedDay) {

			// tYear holds the day here. Day and month are padded to two digits, so day 5 becomes
			// "05" and month index 0 becomes "01", since DatePicker counts months from zero.
			String tYear = String.valueOf(selectedDay);
			if (selectedDay < 10)
				tYear = "0" + tYear;

			String tMonth = String.valueOf(selectedMonth + 1);
			if (selectedMonth + 1 < 10)
				tMonth = "0" + tMonth;

			String selDate = tYear + "/" + tMonth + "/" + selectedYear;

			// This button text, day/month/year followed by " 00:00", is what next stores as
			// EventDate.
			String seldat1 = tYear + "/" + tMonth + "/" + selectedYear + " " + "00" + ":" + "00";
			button.setText(seldat1);
			buttonNext.setVisibility(View.VISIBLE);
		}
	};

	public void enterDetails() {
		final Dialog dialog = Funcs.showProgress(getResources().getString(R.string.loadingData), this);
		SA.GetEventFormTypeListNew(new GMSUserGetMessageDetailsDone() {
			@Override
			public void getMessageDetailsDone(String result, boolean ok, JSONObject json) {
				dialog.dismiss();
				// On failure the spinners are never built, so SpinnerIncident stays null and next
				// does nothing.
				if (!ok)
					return;
				incidentList = new ArrayList<EventBase>();
				EventBase firstField = new EventBase();
				firstField.EventTypeName = "Choose event type";
				incidentList = EventBase.EventFormTypeList(json);
				addToSpinner(incidentList);
			}
		});
	}

	private void addToSpinner(final List<EventBase> incidentList) {
		SpinnerIncidentAdapter adapter = new SpinnerIncidentAdapter(this, R.layout.spinner_item, incidentList);
		SpinnerIncident = (Spinner) findViewById(R.id.spinner_event);
		SpinnerIncident.setAdapter(adapter);
		SpinnerIncident.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
				// Reads the list passed in, which is the one enterDetails stored, so positions
				// line up with incidentList in next.
				additionalList = incidentList.get(position).listAdditional;
			}

			@Override
			public void onNothingSelected(AdapterView<?> adapterView) {
			}
		});

		spinnerEvent = (Spinner) findViewById(R.id.spinner_security);

		// Create an ArrayAdapter using the string array
		ArrayAdapter<CharSequence> adapter1 = ArrayAdapter.createFromResource(this, R.array.array_security, R.layout.spinner_item);

		// Apply the adapter to the spinner
		spinnerEvent.setAdapter(adapter1);

		spinnerEvent.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> adapterView, View view, int position1, long id) {
				// The color is taken from Global.colorList at the same position as the severity
				// row. Both the spinner and its displayed row get that color.
				spinnerEvent.setBackgroundColor(Color.parseColor(Global.colorList[position1]));
				((TextView) adapterView.getChildAt(0)).setBackgroundColor(Color.parseColor(Global.colorList[position1]));

			}

			@Override
			public void onNothingSelected(AdapterView<?> adapterView) {
			}
		});

		// Runs only after both spinners have adapters, since enterAllDetails selects rows in each.
		if (eventBase != null)
			enterAllDetails();

	}

	public void next() {
		// Nothing happens until the server list has loaded and a type is selected.
		if (SpinnerIncident == null || SpinnerIncident.getSelectedItemPosition() < 0)
			return;
		Intent intent = new Intent();

		// An existing eventBase is updated in place rather than replaced, so any fields not set
		// here keep their earlier values.
		if (eventBase == null)
			eventBase = new EventBase();

		eventBase.EventDate = button.getText().toString();
		eventBase.EventFormId = incidentList.get(SpinnerIncident.getSelectedItemPosition()).EventFormId;
		eventBase.SeverityLevel = spinnerEvent.getSelectedItemPosition();
		eventBase.OrganizationEventId = incidentList.get(SpinnerIncident.getSelectedItemPosition()).OrganizationEventId;
		// The next activity reads these static fields, so they must be set before startActivity.
		IncidentDetailsAllActivity.additionalList = additionalList;
		IncidentDetailsAllActivity.eventBase = eventBase;
		intent.setClass(this, IncidentDetailsAllActivity.class);
		startActivity(intent);
	}
}
