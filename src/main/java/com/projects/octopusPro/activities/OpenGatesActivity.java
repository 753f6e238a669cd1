/*
 * Lists the organization's remote dial entries as tappable table rows and dials an entry when it
 * is tapped. The load callback stores the result in json, and CreateTable builds one row per
 * entry. Each row's tag carries that entry's RemoteDialId, which NextClicked reads to dial. A
 * successful dial shows a toast and finishes the activity; a failed dial changes nothing on
 * screen.
 */
package com.projects.octopusPro.activities;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import com.projects.octopusPro.R;
import com.projects.octopusPro.base.GMSUser;
import com.projects.octopusPro.events.GMSUserGetMessageDetailsDone;
import com.projects.octopusPro.events.GMSUserGetVisitorsDone;
import com.projects.octopusPro.tools.Funcs;

import org.json.JSONArray;
import org.json.JSONObject;

public class OpenGatesActivity extends Activity {

	Context context;
	TableLayout table;
	JSONArray json;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_open_gates);

		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		context = this;
		table = (TableLayout) findViewById(R.id.tb_gates);

		GMSUser.getCurrentUser().getOrganizationRemoteDialNums(
				new GMSUserGetVisitorsDone() {

					@Override
					public void getVisitorsDone(String res, boolean succeded,
							JSONArray result) {
						try {
							// An empty list shows the nogates alert, which finishes the activity.
							if (result.length() == 0) {
								Funcs.showAlert2(getString(R.string.nogates), context, new OnClickListener() {
									@Override
									public void onClick(View v) {
										finish();
									}
								}).show();
							}
							
							// The table is still built when the list is empty; it simply gets no
							// rows while the alert is showing.
							json = result;
							CreateTable();
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				});

		getActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
		getActionBar().setCustomView(R.layout.actionbar_newlayout);
		TextView t = (TextView) findViewById(R.id.header);
		t.setText(getResources().getString(R.string.opengateheader));

		ImageView next = (ImageView) findViewById(R.id.icontitle);
		next.setImageResource(R.drawable.back_new);
		next.setOnTouchListener(null);
		next.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	private void CreateTable() {
		// Any entry that throws, for example one missing a field, is skipped silently and produces
		// no row.
		for (int i = 0; i < json.length(); i++) {
			try {
				TableRow tr = new TableRow(context);
				TableRow.LayoutParams params = new TableRow.LayoutParams(
						TableRow.LayoutParams.FILL_PARENT,
						TableRow.LayoutParams.WRAP_CONTENT);
				tr.setLayoutParams(params);
				tr.setGravity(Gravity.CENTER_HORIZONTAL);
				tr.setPadding(0, 2, 0, 2);

				// With attachToRoot true the inflater returns the root, so t1 is tr itself, now
				// holding the inflated item view.
				TableRow t1 = (TableRow) getLayoutInflater().inflate(
						R.layout.layout_menu_item, tr, true);
				TextView title = (TextView) t1
						.findViewById(R.id.title_menu_item);
				title.setText(json.getJSONObject(i).getString("RemoteDialName"));
				// getInt stores an Integer tag, which NextClicked casts back to an int.
				t1.setTag(json.getJSONObject(i).getInt("RemoteDialId"));
				t1.setOnClickListener(NextClicked);
				table.addView(t1);
			} catch (Exception e) {
			}
		}
	}
	
	private OnClickListener NextClicked = new OnClickListener() {
		
		@Override
		public void onClick(View v) {
			int remotedialid = (Integer) v.getTag();
			GMSUser.getCurrentUser().DialOrganizationRemoteDial(remotedialid, new GMSUserGetMessageDetailsDone() {
				
				@Override
				public void getMessageDetailsDone(String res, boolean succeded,
						JSONObject result) {
					// On failure no message is shown and the activity stays open.
					if (succeded) {
						Toast.makeText(context, getResources().getString(R.string.app_name_toast)+getString(R.string.done), Toast.LENGTH_SHORT).show();
						finish();
					}
				}
			});
		}
	};
}
