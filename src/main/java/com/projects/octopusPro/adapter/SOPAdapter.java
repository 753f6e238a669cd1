/*
 * Shows a JSONArray of entries as three-line rows built from OrderOperationName, Descreption and
 * Remark, inflating a fresh row on each getView call. A tap passes the row's JSON object to
 * SopActivity.ClickNew, so the context must be a SopActivity.
 */
package com.projects.octopusPro.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.projects.octopusPro.R;
import com.projects.octopusPro.activities.SopActivity;

import java.net.URL;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SOPAdapter extends BaseAdapter {

		Context context;
		JSONArray SopList;	
		LayoutInflater layoutInflater;
		String senderImageUrl;
		URL url;
		Bitmap bmp;
		String messageId="";       
		
		 public static class ViewHolder {
				TextView headline1;
				TextView headline2;
				TextView headline3;
		    }
         
		@Override
		public int getCount() {
			return SopList.length();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}	

		@Override
		public long getItemId(final int position) {//row id
			return position;
		}
		
		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			// It starts as an empty object so that a failed lookup still leaves something to read;
			// each getString below then throws for the missing key, and the text keeps its
			// previous value.
			JSONObject JObj=new JSONObject();
			try {
				JObj = SopList.getJSONObject(position);
			} catch (JSONException e2) {
				e2.printStackTrace();
			}
			ViewHolder holder = new ViewHolder();		
			View view=null;				
				view =layoutInflater.inflate(R.layout.layout_title_sop, null);  
			holder.headline1 = (TextView)  view.findViewById(R.id.headline1);
			holder.headline2= (TextView)  view.findViewById(R.id.headline2);
			holder.headline3 = (TextView)  view.findViewById(R.id.headline3);
			view.setTag(holder);	
			ViewHolder holder1=(ViewHolder)view.getTag();
							

			
			view.setOnClickListener(new View.OnClickListener() {
 
	            @Override
	            public void onClick(View view) {
	            	// The object is read from SopList at tap time, not taken from JObj.
	            	try {
						((SopActivity) context).ClickNew((JSONObject) SopList.get(position));
					} catch (JSONException e) {
						e.printStackTrace();
					}
	            
	            }
	        });	
			

			String txt="";

			try {
				// getString throws for a missing key, which is caught and leaves txt empty; a JSON
				// null comes back as the text "null" and is blanked below.
				txt = JObj.getString("OrderOperationName");
			} catch (JSONException e1) {
				e1.printStackTrace();
			}			
			if(txt.equals(null)||txt.equals("null"))
				txt="";
			holder1.headline1.setText(txt);
			
			try {
				txt = JObj.getString("Descreption");
			} catch (JSONException e1) {
				e1.printStackTrace();
			}		
			if(txt.equals(null)||txt.equals("null"))
				txt="";
			holder1.headline2.setText(txt);
			
			// It is reset before Remark is read so that a missing Remark shows blank rather than
			// the description.
			txt="";
			try {
				txt = JObj.getString("Remark");
			} catch (JSONException e1) {
				e1.printStackTrace();
			}	
			if(txt.equals(null)||txt.equals("null"))
				txt="";
			holder1.headline3.setText(txt);

			return view;
			}
		

			public SOPAdapter(JSONArray messageListLocal, String  messageIdFlag,Context con) {
				
				context = con; 
				layoutInflater = LayoutInflater.from(context);			
				SopList =messageListLocal;	
				messageId = messageIdFlag;

		}
		     
			

}
