/*
 * The panic button runs three steps: a yes/no dialog, then a progress dialog, registering
 * singleUpdateReceiver on the activity and creating a GeoFetch, and finally, when the location
 * broadcast arrives, unregistering, dismissing the progress, sending a Panic alarm and closing the
 * fetcher. The call button dials the current user's orgEmerPhone and does nothing when it is null
 * or empty. onDestroy tears down a panic flow that is still waiting for its fix.
 */
package com.projects.octopusPro.activities;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.Toast;

import com.projects.octopusPro.R;
import com.projects.octopusPro.base.GMSUser;
import com.projects.octopusPro.events.GMSUserPushDone;
import com.projects.octopusPro.tools.Funcs;
import com.projects.octopusPro.tools.GeoFetch;
import com.projects.tasks.alarmTask;

/**
 * Centre page of MainActivity (the alarms tab): a panic button that sends a panic alarm with the
 * current location, and a button that calls the organisation's emergency phone.
 */
public class AlertsTabFragment extends Fragment {

	/**
	 * Torch on/off state, shared with the flashlight row of SystemTabFragment and read by the
	 * logout in MainActivity.
	 */
	public static boolean flashlight = false;

	View rootView;
	Context context = null;
	Dialog dialog;
	private GeoFetch geofetcher;

	/**
	 * Used when the framework recreates the fragment; context then stays null until onResume sets
	 * it.
	 */
	public AlertsTabFragment() {
	}

	public AlertsTabFragment(Context context) {
		this.context = context;
	}

	@Override
	public void onResume() {
		// Refreshed from the attached activity on each resume, so the dialogs and toasts below use
		// the current activity.
		context = getActivity();
		super.onResume();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.activity_alerts_tab, container, false);

		Button panic = (Button) rootView.findViewById(R.id.alerts_panic);
		panic.setOnClickListener(PanicClicked);

		Button call = (Button) rootView.findViewById(R.id.alerts_call);
		call.setOnClickListener(CallClicked);

		return rootView;
	}

	/**
	 * Asks for confirmation, then gets a location fix; singleUpdateReceiver sends the alarm.
	 */
	View.OnClickListener PanicClicked = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			Funcs.showYesNoDialog(
					R.layout.myyesnodialog,
					getResources().getString(R.string.ruSure),
					getActivity(),
					getResources().getString(R.string.Continue),
					getResources().getString(R.string.btnBack),
					new View.OnClickListener() {
						@Override
						public void onClick(View paramView) {
							// The progress dialog stays up until the location broadcast arrives
							// and is dismissed in singleUpdateReceiver.
							dialog = Funcs.showProgress(getResources().getString(
									R.string.sendingAlarm), context);
							// Registered on the activity, not the fragment, so both the receiver
							// and onDestroy unregister it through getActivity().
							getActivity().registerReceiver(singleUpdateReceiver,
									new IntentFilter("com.google.android.location.LOCATION"));
							geofetcher = new GeoFetch(context, getActivity());
						}
					},
					new View.OnClickListener() {
						// Choosing back sends nothing.
						@Override
						public void onClick(View paramView) {

						}
					});
		}
	};

	View.OnClickListener CallClicked = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			String phone = GMSUser.getCurrentUser().getString("orgEmerPhone");
			if (phone != null && !phone.equals("")) {
				Intent callIntent = new Intent(Intent.ACTION_CALL);
				callIntent.setData(Uri.parse("tel:" + phone));
				// ACTION_CALL places the call at once rather than opening the dialer with the
				// number.
				startActivity(callIntent);
			}
		}
	};

	protected BroadcastReceiver singleUpdateReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context tContext, Intent intent) {
			try {
				// Unregistered before anything else so a second location broadcast cannot send a
				// second alarm; the catch covers a receiver already unregistered.
				getActivity().unregisterReceiver(singleUpdateReceiver);
			} catch (Exception e) {
			}

			String key = "com.google.android.location.LOCATION";
			Location location = (Location) intent.getExtras().get(key);

			dialog.dismiss();

			// A missing fix still sends the alarm; alarmTask then sends 0,0 as the position.
			GMSUser.getCurrentUser().SendAlarm(alarmTask.AlarmType.Panic, location,
					new GMSUserPushDone() {
						@Override
						public void pushDone(String res, boolean succeded) {
							if (!succeded) {
								Funcs.showAlert2(res, context, null).show();
							} else {
								Toast.makeText(
										context,
										context.getResources().getString(R.string.app_name_toast)
												+ context.getResources().getString(
														R.string.alert_has_been_sent),
										Toast.LENGTH_LONG).show();
							}
						}
					});

			// Cleared so onDestroy does not close the same fetcher again.
			if (geofetcher != null) {
				geofetcher.Close();
				geofetcher = null;
			}
		}
	};

	@Override
	public void onDestroy() {
		// Both steps are guarded because the receiver and fetcher exist only while a panic flow is
		// waiting for its fix.
		try {
			getActivity().unregisterReceiver(singleUpdateReceiver);
		} catch (Exception e) {
		}
		if (geofetcher != null)
			geofetcher.Close();
		super.onDestroy();
	}
}
