/*
 * Lists the organization's operational orders and opens the detail screen for a chosen one.
 * onCreate sets the header, shows a progress dialog and asks SA for the order list. The reply's
 * Res field is parsed into an array and shown through SOPAdapter. ClickNew stores the chosen
 * order's id in SopTatActivity's static field before starting it, because that screen reads the id
 * from there.
 */
package com.projects.octopusPro.activities;

import android.app.ActionBar;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.projects.octopusPro.R;
import com.projects.octopusPro.adapter.SOPAdapter;
import com.projects.octopusPro.base.SA;
import com.projects.octopusPro.events.GMSUserGetMessageDetailsDone;
import com.projects.octopusPro.tools.Funcs;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SopActivity extends FragmentActivity{

	ListView tb;
	Context tContext;
	String[] ItemsTitles;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_sop);
		this.getWindow().addFlags(
				WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		
		tContext=this;
		
		getActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
		getActionBar().setCustomView(R.layout.actionbar_newlayout);
		TextView t = (TextView) findViewById(R.id.header);
		ItemsTitles=getResources().getStringArray(R.array.media_tab_item2);
		// Index 8 is the ninth title, so the array must hold at least nine entries.
		t.setText(ItemsTitles[8]);
		ImageView next =(ImageView)findViewById(R.id.icontitle);
		next.setImageResource(R.drawable.back_new);
		next.setOnTouchListener(null);
		next.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
				
			}
		});
		tb =(ListView) findViewById(R.id.tb);
		final Dialog dialog = Funcs.showProgress(getResources().getString(R.string.loadingData), tContext);
		SA.GetOrganizationOrderOperationalList(new GMSUserGetMessageDetailsDone() {
			
			@Override
			public void getMessageDetailsDone(String res, boolean succeded, JSONObject result) {
				dialog.dismiss();
				try {
				if(!succeded){
					Funcs.showAlert2(res,tContext ,null).show();
				}else{
					// Res is turned into its string form and parsed. This gives an array whether
					// the field holds a nested array or the array as JSON text.
					String JSONString = result.get("Res").toString();
					JSONArray jsonArr = new JSONArray(JSONString);
					getDataNew(jsonArr, 0);
				}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			private void getDataNew(final JSONArray totalAlerts, final int tableType) throws JSONException {

				// The adapter is installed through runOnUiThread, because list views may be
				// changed only on the UI thread.
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						try {
							tb.setAdapter(new SOPAdapter(totalAlerts,"",tContext));
							tb.invalidateViews();
							tb.refreshDrawableState();
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				});

			}
		});
		
		tb.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				
			}
		});

	}

	public void ClickNew(JSONObject object) {
		try {
			// The id must be set before the activity starts, because SopTatActivity reads it in
			// onCreate. If it is missing or not a number, the error is printed and the previous id
			// is kept, yet the screen still opens.
			SopTatActivity.OrganizationOrderOperationId= Integer.parseInt(object.getString("OrderOperationId"));
		} catch (NumberFormatException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		}
	Intent intent = new Intent(tContext,SopTatActivity.class);
	startActivity(intent);
	}

	
}
