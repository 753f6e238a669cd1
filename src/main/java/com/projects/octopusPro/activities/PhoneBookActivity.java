/*
 * Shows the organization's contacts in a searchable list and dials the one tapped. onCreate builds
 * the views, wires the search box and item clicks, then requests contacts from the current
 * GMSUser. The reply stores the JSON in json, and CreateTable turns it into Contact objects and
 * installs the adapter. Until a reply arrives with at least one entry, adapter stays null, so
 * typing in the search box filters nothing.
 */
package com.projects.octopusPro.activities;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.projects.octopusPro.R;
import com.projects.octopusPro.base.GMSUser;
import com.projects.octopusPro.events.GMSUserGetMessagesDone;
import com.projects.octopusPro.tools.Contact;
import com.projects.octopusPro.tools.ContactsListAdapter;
import com.projects.octopusPro.tools.Funcs;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

public class PhoneBookActivity extends Activity {

	/**
	 * Filled by CreateTable and handed to the adapter; starts empty in onCreate.
	 */
	List<Contact> contacts;
	Context context;
	LinearLayout layout;
	EditText searchText;
	ImageButton search;
	ListView list;
	ContactsListAdapter adapter;
	/**
	 * Raw contact array from the last non-empty server reply; CreateTable reads it.
	 */
	JSONArray json;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_phonebook);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		layout = (LinearLayout) findViewById(R.id.layout);
		MainActivity.setupUI(layout, this);

		context = this;
		
		searchText = (EditText) findViewById(R.id.searchText);

		list = (ListView) findViewById(R.id.tb_phonebook);

		contacts = new ArrayList<Contact>();
		

		list.setTextFilterEnabled(true);
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Contact contact = (Contact) parent.getItemAtPosition(position);

				try {

					// --- Calling ---
					String phonenum = contact.getPhone();
					// Builds a tel: URI from the stored phone string, so a number such as
					// 0501234567 becomes tel:0501234567. ACTION_CALL places the call directly
					// instead of opening the dialer, and any failure, such as a refused call
					// permission, is only printed.
					Uri calluri = Uri.parse("tel:" + phonenum);
					Intent callIntent = new Intent(Intent.ACTION_CALL, calluri);
					context.startActivity(callIntent);
				} catch (Exception e) {
					e.printStackTrace();
				}

			}
		});

		searchText.addTextChangedListener(new TextWatcher() {
			
			@Override public void afterTextChanged(Editable s) {}
			@Override public void beforeTextChanged(CharSequence s, int start, int count,int after) {}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// The adapter exists only once contacts have been loaded
				if (adapter != null) {
					// Each keystroke re-runs the adapter's filter on the whole current text.
					adapter.getFilter().filter(s.toString());
				}
			}
		});

		GMSUser.getCurrentUser().GetOrganizationContacts(0, 1000,
				new GMSUserGetMessagesDone() {

					@Override
					public void getMessagesDone(String res, boolean succeded,
							JSONArray result) {
						try {
							// An empty array shows an alert and leaves both json and adapter
							// unset.
							if (result.length() == 0) {
								Funcs.showAlert2("There are no contacts",
										context, null).show();
							} else {
								json = result;
								CreateTable();
							}

						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				});
		
		getActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
		getActionBar().setCustomView(R.layout.actionbar_newlayout);
		TextView t = (TextView) findViewById(R.id.header);
		t.setText(getResources().getString(R.string.phonebookheader));

		ImageView next = (ImageView) findViewById(R.id.icontitle);
		next.setImageResource(R.drawable.back_new);
		next.setOnTouchListener(null);
		next.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {			
				finish();
			}
		});
	}
	
	// Fill the contacts list from the loaded JSON
	private void CreateTable(){
		
		
		// Each entry becomes one Contact named FirstName, a space, then LastName, with PhoneNum as
		// its number. An entry missing any of the three fields throws and is skipped, so the list
		// can be shorter than json.
		for(int i=0;i<json.length();i++){
			try {
				  contacts.add(new Contact(json.getJSONObject(i).getString("FirstName")+ " "+
						   json.getJSONObject(i).getString("LastName"), json.getJSONObject(i).getString("PhoneNum"), 0));
			} catch (Exception e) {
				
			}						  
		}
		
		adapter = new ContactsListAdapter(PhoneBookActivity.this,contacts);
		list.setAdapter(adapter);		 
				
	}

}
