/*
 * Lets the user create a logistic mission from a description and a chosen organization group, with
 * an optional "qrCode" extra sent along as its contents. onCreate binds the views, starts an
 * asynchronous fetch of the groups and wires the two buttons. The group list fills the spinner and
 * is also kept in json2, so that the save handler can map the selected group name back to its id.
 * A save first checks for a description, then calls CreateLogisticMission, and closes the screen
 * only after a positive result and the user's tap on the success alert.
 */
package com.projects.octopusPro.activities;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.Spinner;

import com.projects.octopusPro.R;
import com.projects.octopusPro.base.GMSUser;
import com.projects.octopusPro.events.GMSUserGetMessagesDone;
import com.projects.octopusPro.events.GMSUserPushDone;
import com.projects.octopusPro.tools.Funcs;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;

public class NewLogisticTaskActivity extends Activity {
	/**
	 * Null when the activity was started without extras or without a "qrCode" entry, and passed to
	 * the server that way.
	 */
	private String contents;
	private Context tContext;
	/**
	 * Null until the group fetch returns. The save handler checks for that before looking up an
	 * id.
	 */
	private JSONArray json2;
	private Bundle extras;
	FrameLayout layout;
	Spinner sGroups;
	EditText eDescription;
	Button bSave,bClose;
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_new_logistic_task);
		layout = (FrameLayout) findViewById(R.id.layout);
		MainActivity.setupUI(layout,this);
		tContext=this;
		eDescription=(EditText)findViewById(R.id.descriptionnewtask);
		sGroups=(Spinner)findViewById(R.id.groups_spiner);
		bSave=(Button)findViewById(R.id.newlogistictask);
		bClose=(Button)findViewById(R.id.closenewtaskactivity);
		extras = getIntent().getExtras();
        if(extras!=null){
        	contents=extras.getString("qrCode");
        }
        // Asynchronous, so the user can tap Save before the spinner is filled.
        GMSUser.getCurrentUser().GetOrganizationGroups(new GMSUserGetMessagesDone(){

            @Override
            public void getMessagesDone(String res, boolean succeded,
                    JSONArray json) {
                
                try {
                    json2=json;
                    ArrayList<String> DropDownArray =new ArrayList<String>();
                    String ar;
                for (int i=0; i<json.length();i++){
                
                    String GroupId=json.getJSONObject(i).getString("GroupId");
                    // Groups whose id is "0" are left out of the spinner, so they can never be
                    // selected.
                    if  (!GroupId.equals("0")){
                    
                    ar=json.getJSONObject(i).getString("GroupName");
                    DropDownArray.add(ar);
                    } 
                }    
                    ArrayAdapter<String> spinnerArrayAdapter =  new ArrayAdapter<String>(tContext,
                            android.R.layout.simple_spinner_dropdown_item,
                            DropDownArray);
                        sGroups.setAdapter(spinnerArrayAdapter);
                        
                
                } 
                catch (JSONException e) {
                
                    e.printStackTrace();
                }
                
            }});
        
        bSave.setOnClickListener(new View.OnClickListener(){

            @Override
            public void onClick(View v) {
                // An empty description stops the save with an alert. Whitespace-only text passes,
                // because it is not trimmed.
                if (eDescription.getText().toString().isEmpty()==true)
                    Funcs.showAlert2(getResources().getString(R.string.descriptionisempty), tContext, null).show();
                else
                    try {
                    String group_id="";
                    // If the groups have not loaded yet or nothing is selected, the loop does not
                    // run and group_id is sent as "".
                    for  (int i=0; json2!=null && sGroups.getSelectedItem()!=null && i<json2.length();i++){
                        // The match is by display name, so if two groups share a name, the first
                        // one in the list supplies the id.
                        if  (json2.getJSONObject(i).getString("GroupName").equals(sGroups.getSelectedItem().toString())){
                           group_id= json2.getJSONObject(i).getString("GroupId");
                           break;
                        }
                        
                    } 
                    
                                final Dialog d=Funcs.showProgress(getString(R.string.saveData), tContext,false);
                                GMSUser.getCurrentUser().CreateLogisticMission(group_id,
                                        eDescription.getText().toString(), contents, 
                                        new GMSUserPushDone(){
        
                                            @Override
                                            public void pushDone(String res, boolean succeded) {
                                                d.dismiss();
                                                // res is read as an integer, and only a value above
                                                // zero counts as created. On any other reply the
                                                // progress dialog closes and the screen stays open
                                                // with no message.
                                                if(succeded && Integer.parseInt(res)>0){
                                                    Funcs.showAlert2(getString(R.string.openmissionsuccsessful), tContext, new  View.OnClickListener() {
                                                        
                                                        @Override
                                                        public void onClick(View v) { 
                                                            // Finishes only when the user dismisses the success
                                                            // alert, so the confirmation is always seen first.
                                                            finish();
                                                        }
                                                    }).show();
                                                }
                                            }});
                                
                }
                catch (JSONException e) {
                
                    e.printStackTrace();
                }
            }});
        bClose.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				finish();
				
			}});
	}
	

}
