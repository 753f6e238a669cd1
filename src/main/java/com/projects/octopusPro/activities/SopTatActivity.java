/*
 * Shows the items of one operational order. The order is chosen through the static
 * OrganizationOrderOperationId, which the caller sets before starting this activity. onCreate
 * passes it to SA, and the reply's Items array is shown in the list through SOPTatAdapter.
 */
package com.projects.octopusPro.activities;

import android.app.ActionBar;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.projects.octopusPro.R;
import com.projects.octopusPro.adapter.SOPTatAdapter;
import com.projects.octopusPro.base.SA;
import com.projects.octopusPro.events.GMSUserGetMessageDetailsDone;
import com.projects.octopusPro.tools.Funcs;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SopTatActivity extends FragmentActivity{

	ListView tb;
	Context tContext;
	String[] ItemsTitles;
	/**
	 * Shared across instances and kept between launches; it is 0 until a caller sets it and keeps
	 * its last value after that.
	 */
	static int OrganizationOrderOperationId=0;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Reuses SopActivity's list layout, which provides the tb list view.
		setContentView(R.layout.activity_sop);
		this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		tContext=this;
		getActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
		getActionBar().setCustomView(R.layout.actionbar_newlayout);
		TextView t = (TextView) findViewById(R.id.header);
		t.setText(getResources().getString(R.string.sop_order));
		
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
		// The request is made once per onCreate, with the id as it stands at that moment.
		SA.GetOrganizationOrderOperational(OrganizationOrderOperationId,new GMSUserGetMessageDetailsDone() {
			
			@Override
			public void getMessageDetailsDone(String res, boolean succeded, JSONObject result) {
				dialog.dismiss();
				try {
				if(!succeded){
					Funcs.showAlert2(res,tContext ,null).show();
				}else{
					// A reply without an Items array throws JSONException, which is printed and
					// leaves the list empty.
					JSONArray jsonArr = result.getJSONArray("Items"); 
					tb.setAdapter(new SOPTatAdapter(jsonArr,"",tContext));
					tb.invalidateViews();
					tb.refreshDrawableState();
				}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
		
		tb.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				
			}
		});
	

	}

	

	
}
