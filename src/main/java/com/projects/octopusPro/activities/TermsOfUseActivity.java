/*
 * Shows the terms of use in one of two modes, chosen by the boolean enter extra, which is false
 * when absent. In enter mode, accept leads on to account creation and decline leads back to login,
 * and each closes this screen. Otherwise the buttons are hidden and a back icon closes the screen.
 */
package com.projects.octopusPro.activities;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.projects.octopusPro.R;

public class TermsOfUseActivity extends Activity {

	boolean enter = false;
	LinearLayout buttons;
	Button accept, end;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_terms_use);

		enter = getIntent().getBooleanExtra("enter", false);

		getActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
		getActionBar().setCustomView(R.layout.actionbar_newlayout);
		TextView t = (TextView) findViewById(R.id.header);
		t.setText(getResources().getString(R.string.readTerms));
		ImageView icon =(ImageView)findViewById(R.id.icontitle);
		// The title icon starts hidden; only the read-only mode shows it again as a back button.
		icon.setVisibility(View.GONE);
		
		buttons = (LinearLayout) findViewById(R.id.buttons);
		accept = (Button) findViewById(R.id.acceptterms);
		end = (Button) findViewById(R.id.endterms);
		if (enter) {

			accept.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					Intent intent = new Intent(getApplicationContext(),
							CreateNewUserActivity.class);

					startActivity(intent);
					// finish removes the terms screen, so pressing back on the next screen does
					// not return to it.
					finish();

				}
			});

			end.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					Toast toast = Toast.makeText(
							TermsOfUseActivity.this,
							getResources().getString(R.string.app_name_toast)
									+ getResources().getString(R.string.thanks),
							Toast.LENGTH_LONG);
					toast.show();
					
					
					// Declining shows a thanks toast and returns to login instead of account
					// creation.
					Intent intent = new Intent(getApplicationContext(),
							LoginActivity.class);
					startActivity(intent);
					finish();

				}
			});

		} else {
			buttons.setVisibility(View.GONE);
			icon.setImageResource(R.drawable.back_new);
			icon.setVisibility(View.VISIBLE);
			icon.setOnTouchListener(null);
			icon.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {			
					finish();
				}
			});

		}

	}


}
