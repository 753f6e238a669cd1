/*
 * Shows one image in a custom action bar whose title is the last path segment of the "url" extra,
 * with a close icon that finishes the activity. If the intent carries a "BitmapImage" parcelable,
 * that bitmap is shown directly. Otherwise an ImageLoader gets the url, the image view, this
 * activity and a web view. The loader's cache is cleared before loading and again in onDestroy.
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

public class AndroidLoadImageFromURLActivity extends Activity{
	
	private ImageLoader imgLoader;
	private Bitmap Pic_Bitmap;
	private String image_url;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
	    setContentView(R.layout.loadimagefromurl);	    
	    Bundle extras = getIntent().getExtras();
	    String mm=extras.getString("url");
	    String f="/";
	    int y=mm.lastIndexOf(f);
	    // Keeps the text after the last slash, so "a/b/photo.png" gives "photo.png". With no
	    // slash, lastIndexOf returns -1 and the whole string is kept.
	    String h=mm.substring(y+1, mm.length());
	    getActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
		getActionBar().setCustomView(R.layout.actionbar_newlayout);
	    TextView t = (TextView) findViewById(R.id.header);
	    t.setText(h);
	    t.setTextSize(15);
	    ImageView next = (ImageView) findViewById(R.id.icontitle);
		next.setImageResource(R.drawable.back_new);
		next.setVisibility(View.GONE);
		ImageView refresh = (ImageView) findViewById(R.id.lefticon);
    	WebView webview = (WebView) findViewById(R.id.webview);
		// The cast requires the icon's parent to supply margin params; the margins then add 50
		// pixels above and below the close icon.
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
		
	    image_url=extras.getString("url");
	    try{
	    	// A missing or wrongly typed extra leaves the bitmap null, which sends control to the
	    	// loader branch below.
	    	Pic_Bitmap=(Bitmap) getIntent().getParcelableExtra("BitmapImage");
	    } catch(Exception e) {
	    	Pic_Bitmap = null;
	    }
	    
	    ImageView image=(ImageView)findViewById(R.id.image);		
		if(Pic_Bitmap!=null){
			image.setImageBitmap(Pic_Bitmap);
		} else {
    	
			imgLoader=new ImageLoader(getApplicationContext());
			// Clearing first means the url is fetched fresh rather than served from an earlier
			// cached copy.
			imgLoader.clearCache();
			int loader=0;
			imgLoader.DisplayImage(image_url, loader, image,AndroidLoadImageFromURLActivity.this,webview);
		}
	    
	    
	}
	
	@Override
	protected void onDestroy() {
		// the loader only exists when the image was not passed as a bitmap
		if (imgLoader != null) {
			imgLoader.clearCache();
		}
		super.onDestroy();
	}
}
