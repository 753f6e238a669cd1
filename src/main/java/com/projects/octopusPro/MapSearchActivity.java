package com.projects.octopusPro;

import android.app.ActionBar;
import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.List;
import java.util.Locale;

/**
 * Picks an incident address: a tap on the map, or an address searched by text, marks the point and
 * shows its address. "Save" stores both in addresSave and latLng (read by the incident forms in
 * onResume) and closes.
 */
public class MapSearchActivity extends FragmentActivity {

	/**
	 * The picked address. Callers compare it with the literal "" to mean "nothing picked", so it
	 * starts as that literal.
	 */
	public static String addresSave = "";
	public static LatLng latLng;

	GoogleMap map;
	TextView tvAddress;
	LatLng picked;
	String pickedAddress;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_map_search);

		getActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
		getActionBar().setCustomView(R.layout.actionbar_newlayout);
		TextView t = (TextView) findViewById(R.id.header);
		t.setText(getResources().getString(R.string.map_title));
		ImageView next = (ImageView) findViewById(R.id.icontitle);
		next.setImageResource(R.drawable.back_new);
		next.setOnTouchListener(null);
		next.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		tvAddress = (TextView) findViewById(R.id.map_search_address);

		SupportMapFragment mapFrag = (SupportMapFragment) getSupportFragmentManager()
				.findFragmentById(R.id.map_search_map);
		map = mapFrag.getMap();

		// Start at the last pick, else at the last known position.
		LatLng start = latLng;
		if (start == null) {
			try {
				LocationManager lm = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
				Location l = lm.getLastKnownLocation(LocationManager.PASSIVE_PROVIDER);
				if (l != null)
					start = new LatLng(l.getLatitude(), l.getLongitude());
			} catch (SecurityException e) {
				e.printStackTrace();
			}
		}
		if (start != null)
			map.moveCamera(CameraUpdateFactory.newLatLngZoom(start, 15));

		map.setOnMapClickListener(new GoogleMap.OnMapClickListener() {
			@Override
			public void onMapClick(LatLng point) {
				new LookUp(null, point).execute();
			}
		});

		final EditText search = (EditText) findViewById(R.id.map_search_text);
		Button go = (Button) findViewById(R.id.map_search_go);
		go.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				new LookUp(search.getText().toString(), null).execute();
			}
		});

		Button save = (Button) findViewById(R.id.map_search_save);
		save.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (picked != null) {
					latLng = picked;
					addresSave = pickedAddress;
				}
				finish();
			}
		});
	}

	/**
	 * Looks up the searched text (when given) and the point's address off the main thread, then
	 * marks the point; a search that finds nothing says so.
	 */
	private class LookUp extends AsyncTask<Void, Void, String> {
		final String name;
		LatLng point;
		boolean notFound;

		LookUp(String name, LatLng point) {
			this.name = name;
			this.point = point;
		}

		@Override
		protected String doInBackground(Void... params) {
			if (name != null) {
				try {
					List<Address> addresses = new Geocoder(MapSearchActivity.this, Locale.getDefault())
							.getFromLocationName(name, 1);
					if (addresses != null && addresses.size() > 0)
						point = new LatLng(addresses.get(0).getLatitude(), addresses.get(0).getLongitude());
					else
						notFound = true;
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			return point == null ? null : GetAddress(point);
		}

		@Override
		protected void onPostExecute(String address) {
			if (notFound)
				tvAddress.setText(getResources().getString(R.string.locationnotfound));
			if (point == null)
				return;
			if (name != null)
				map.moveCamera(CameraUpdateFactory.newLatLngZoom(point, 15));
			Pick(point, address);
		}
	}

	private void Pick(LatLng point, String address) {
		map.clear();
		map.addMarker(new MarkerOptions().position(point));
		picked = point;
		pickedAddress = address;
		tvAddress.setText(pickedAddress);
	}

	/**
	 * The first address line at the point, or the coordinates when none is found.
	 */
	private String GetAddress(LatLng point) {
		try {
			List<Address> addresses = new Geocoder(this, Locale.getDefault()).getFromLocation(
					point.latitude, point.longitude, 1);
			if (addresses != null && addresses.size() > 0
					&& addresses.get(0).getAddressLine(0) != null)
				return addresses.get(0).getAddressLine(0);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return point.latitude + ", " + point.longitude;
	}
}
