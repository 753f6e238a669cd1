/*
 * Shows a bitmap handed over through the static selImage field rather than the intent. It uses the
 * same action-bar layout and close icon as the url viewer, but with an empty title and no loading
 * fallback. Callers must set selImage before starting the activity.
 */
package com.projects.octopusPro.tools.image;

import android.app.ActionBar;
import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.projects.octopusPro.R;

public class AndroidLoadImageFromURLActivity2 extends Activity{
	
	private Bitmap Pic_Bitmap;
	/**
	 * Static, so the bitmap stays reachable after the activity closes until something overwrites
	 * the field; this class never clears it.
	 */
	public static Bitmap selImage;
	
	@SuppressWarnings("deprecation")
	@Override
	public void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
	    setContentView(R.layout.loadimagefromurl);
	    getActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
		getActionBar().setCustomView(R.layout.actionbar_newlayout);
	    TextView t = (TextView) findViewById(R.id.header);
	    t.setText("");
	    t.setTextSize(15);
	    ImageView next = (ImageView) findViewById(R.id.icontitle);
		next.setImageResource(R.drawable.back_new);
		next.setVisibility(View.GONE);
		ImageView refresh = (ImageView) findViewById(R.id.lefticon);
    	WebView webview = (WebView) findViewById(R.id.webview);
		final ViewGroup.MarginLayoutParams marginParams = (ViewGroup.MarginLayoutParams) refresh.getLayoutParams();
		marginParams.setMargins(0,50,0,50);
		refresh.setImageResource(R.drawable.closesmaller_new);
		refresh.setOnTouchListener(null);
		refresh.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
				
			}
		});
	    
	    try{
	    	getIntent();
	    	// Reads the static field and not the intent, so whatever selImage holds at creation
	    	// time is what is shown.
	    	Pic_Bitmap=selImage;
	    } catch(Exception e) {
	    	Pic_Bitmap = null;
	    }
	    
	    ImageView image=(ImageView)findViewById(R.id.image);
	    // If selImage is null, the image view is simply left empty.
	    image.setImageBitmap(Pic_Bitmap);

	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
}
