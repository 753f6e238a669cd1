/*
 * Lets the user keep a list of up to five photos. The static imagelist persists between launches:
 * it is redrawn as rows on entry, grows with each camera capture and shrinks when a row's trash
 * button is pressed. Each capture goes to a temporary file whose uri survives recreation; it is
 * then loaded, scaled and appended. The save button, the back icon and the back key all call save,
 * which finishes with RESULT_OK.
 */
package com.projects.octopusPro.tools.image;

import android.app.ActionBar;
import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.projects.octopusPro.R;
import com.projects.octopusPro.tools.Funcs;

import java.io.File;
import java.util.ArrayList;

public class CameraListActivity extends Activity {
	private LinearLayout mainll;
	/**
	 * Target file for the pending capture. It is saved in onSaveInstanceState and restored in
	 * onCreate because the activity can be recreated while the camera app is in front.
	 */
	private Uri mImageUri;
	private String SAQuestionId;
	private int counter=0;
	private int imageuploadedc=0;
	private String SAReportId;
	/**
	 * After onCreate this is the same object as imagelist, so adding or deleting here changes the
	 * static list at once, before save runs.
	 */
	public ArrayList<Bitmap> imagelistTest;
	public static ArrayList<Bitmap> imagelist;
	Bitmap bitmap;
	/**
	 * Flags kept in step with the rows in mainll: 0 for a photo brought in from imagelist and 1
	 * for one captured in this session. Entry i always describes row i.
	 */
	public static ArrayList<Integer> LNewPic;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
	    if (savedInstanceState != null) {
	    	mImageUri = savedInstanceState.getParcelable("mImageUri");
	    }
	    setContentView(R.layout.multiimage);
	    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);

	   
	    Bundle extras = getIntent().getExtras();
	    getActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
		getActionBar().setCustomView(R.layout.actionbar_newlayout);
		TextView helptitle = (TextView) findViewById(R.id.header);
		ImageView next = (ImageView) findViewById(R.id.icontitle);
		next.setImageResource(R.drawable.back_new);
		next.setOnTouchListener(null);
		View.OnClickListener backListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            	save();
            	
            }
		}; 
		next.setOnClickListener(backListener);
		
		
		
		imagelistTest = new ArrayList<Bitmap>();
		// Replaced with an empty list on every onCreate, while imagelist keeps its earlier
		// contents; enterImageOld then refills it with one 0 per existing photo.
		LNewPic = new ArrayList<Integer>();
		
		Button save=(Button)findViewById(R.id.save);
		Button takepic=(Button)findViewById(R.id.takepic);
        if(imagelist == null){
        	imagelist = new ArrayList<Bitmap>();
        }
        imagelistTest=imagelist;
        mainll = (LinearLayout) findViewById(R.id.picll);
        enterImageOld();
        
		save.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				save();				
			}
		});
		takepic.setOnClickListener(new View.OnClickListener() {
	
			@Override
			public void onClick(View v) {
				// The limit is checked on the working list, so with five photos already present an
				// alert is shown instead of the camera.
				if(imagelistTest.size()>=5){
            		Funcs.showAlert2(getString(R.string.alert_camera), CameraListActivity.this, null).show();
            	} else {
            		try {
    		            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

    		            File photo = null;
    		            try {
    		                // place where to store camera taken picture
    		                photo = createTemporaryFile("picture", ".jpg");
    		                // Only a unique path is needed, and the camera app writes the file
    		                // itself. If creation fails, photo stays null, Uri.fromFile throws,
    		                // the outer catch shows a toast, and no camera opens.
    		                photo.delete();
    		            } catch(Exception e){
    		            }
    		            mImageUri = Uri.fromFile(photo);
    		            intent.putExtra(MediaStore.EXTRA_OUTPUT, mImageUri);
    					startActivityForResult(intent,0);
    				}
    				catch (Exception e) {
    					Toast.makeText(CameraListActivity.this, getResources().getString(R.string.app_name_toast)+"Failed to open camera", Toast.LENGTH_SHORT).show();
    				}	
            	}
			}
			
			private File createTemporaryFile(String part, String ext) throws Exception
			{
			    // Makes a hidden .temp folder under external storage if needed. createTempFile
			    // throws if that folder could not be made.
			    File tempDir= Environment.getExternalStorageDirectory();
			    tempDir=new File(tempDir.getAbsolutePath()+"/.temp/");
			    if(!tempDir.exists())
			    {
			        tempDir.mkdir();
			    }
			    return File.createTempFile(part, ext, tempDir);
			}
		});
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putParcelable("mImageUri", mImageUri);
	}
	
	public void save(){
		// The result intent carries no data, so callers read the photos from this static field.
		imagelist = imagelistTest;        			
		Intent returnIntent = new Intent();
		setResult(RESULT_OK,returnIntent);     
		finish();
	}
	
	public Bitmap grabImage() {
		Bitmap mphone=null;
	    // Announces a change at the capture uri before the file is read back through the content
	    // resolver.
	    this.getContentResolver().notifyChange(mImageUri, null);
	    ContentResolver cr = this.getContentResolver();
	    try  {
	    bitmap = android.provider.MediaStore.Images.Media.getBitmap(cr, mImageUri);

	    // Always scales to 1000 by 700 pixels, whatever the shape of the source, so every stored
	    // photo has the same size.
	    bitmap= Bitmap.createScaledBitmap(bitmap, 1000, 700, true);
	    mphone=bitmap;
	    
	    } catch (Exception e){
	    	// On any read or scale failure a toast is shown and null is returned, which the caller
	    	// treats as no photo.
	    	Toast.makeText(this, getResources().getString(R.string.app_name_toast)+"Failed to load", Toast.LENGTH_SHORT).show();
	    }
	    return mphone;
		
	}
	
	@Override
	   public void onActivityResult(int requestCode, int resultCode, Intent data){
	      super.onActivityResult(requestCode, resultCode, data);

	      switch(requestCode) { 
	      // Request code 0 is the only one this activity starts.
	      case 0:
	         if(resultCode == RESULT_OK){               
	        	
	             final Bitmap photo = grabImage();
	             // If grabImage failed, nothing is added.
	             if (photo == null)
	            	 break;
	             imagelistTest.add(photo);
					// The 1 marks a photo captured in this session, added in the same step as the
					// list entry and the row so all three stay at the same index.
					LNewPic.add(1);
	             LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	             LinearLayout llpic = (LinearLayout) inflater.inflate(R.layout.piclayout,null);
					ImageView img = (ImageView) llpic.findViewById(R.id.image);
					img.setImageBitmap(photo);
	             mainll.addView(llpic);
				 llpic.setTag(photo);
				 
					ImageButton imageButtonTrash = (ImageButton) llpic.findViewById(R.id.bt_trash);
					// The row and its trash button both carry the bitmap, so a delete can find its
					// position from the tag alone.
					imageButtonTrash.setTag(photo);
						imageButtonTrash.setOnClickListener(new View.OnClickListener() {
							public void onClick(View v) {
				               
							Bitmap photo= (Bitmap) v.getTag() ;
							
								try{
									// Rows, list entries and flags are appended in the same order,
									// so the bitmap's list index is also its child index in
									// mainll.
									int y = imagelistTest.indexOf(photo);
									mainll.removeViewAt(y);
									// y is an int, so Java picks remove(int) and drops the flag at
									// position y rather than an Integer equal to y.
									LNewPic.remove(y);
						        	// Removes by object, dropping the same bitmap whose row was
						        	// just removed.
						        	imagelistTest.remove(photo);
								      
					        	} catch(Exception e){
					        		Toast.makeText(CameraListActivity.this, getResources().getString(R.string.app_name_toast)+"נסה שנית", Toast.LENGTH_SHORT).show();
					        	}
								counter--;    				
						    	mainll.invalidate();
							}
					        	
						});	
				 counter++;
	         }
	         break;
	       }

	   }
	
	
	@Override
	public void onBackPressed() {
		// The back key saves the current list and finishes instead of leaving without a result.
		save();
	}
	
	
	
	
	
	/**
	 * Builds one row per bitmap already in the list, in list order, so row i matches list index i.
	 * Each row gets a 0 flag and its own trash handler.
	 */
	public void enterImageOld(){
        for(int i =0;i<imagelistTest.size();i++){
        	final Bitmap photo = imagelistTest.get(i);
        	LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    		LinearLayout llpic = (LinearLayout) inflater.inflate(R.layout.piclayout,null);
    		ImageView img = (ImageView) llpic.findViewById(R.id.image);
				ImageButton imageButtonTrash = (ImageButton) llpic.findViewById(R.id.bt_trash);
				imageButtonTrash.setTag(photo);
					imageButtonTrash.setOnClickListener(new View.OnClickListener() {
						public void onClick(View v) {
			               
						Bitmap photo= (Bitmap) v.getTag() ;
								try{
									int y = imagelistTest.indexOf(photo);
									mainll.removeViewAt(y);
									LNewPic.remove(y);
						        	imagelistTest.remove(photo);
						        	
						        	
					        	} catch(Exception e){
					        		Toast.makeText(CameraListActivity.this, getResources().getString(R.string.app_name_toast)+"נסה שנית", Toast.LENGTH_SHORT).show();
					        	}
							
						    	// Here the counter is recomputed from the list size after a
						    	// delete.
						    	counter = imagelistTest.size();
						    	
						    	mainll.invalidate();
							
				        	
						}
				        	
					});
    		

				
				
			img.setImageBitmap(photo);
            mainll.addView(llpic);
            LNewPic.add(0);
            llpic.setTag(photo);
            counter++;
        }
        
	    
	}
}
