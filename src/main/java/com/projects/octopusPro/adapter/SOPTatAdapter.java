/*
 * Lists a JSONArray as single-line rows showing each entry's operationItemDescription; rows have
 * no click handling, and a fresh row is inflated on every getView call.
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

import java.net.URL;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SOPTatAdapter extends BaseAdapter {

		Context context;
		JSONArray SopList;	
		LayoutInflater layoutInflater;
		String senderImageUrl;
		URL url;
		Bitmap bmp;
		String messageId="";       
		
		 public static class ViewHolder {
				TextView headline1;

		    }
         
		@Override
		public int getCount() {
			// There is one row per array element, so the array given to the constructor must not
			// be null.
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
			// If the element at this position is not an object, the empty object stays and
			// getString below throws, leaving the row blank.
			JSONObject JObj=new JSONObject();
			try {
				JObj = SopList.getJSONObject(position);
			} catch (JSONException e2) {
				e2.printStackTrace();
			}
			ViewHolder holder = new ViewHolder();		
			View view=null;				
				view =layoutInflater.inflate(R.layout.layout_tat_sop, null);  
				holder.headline1 = (TextView) view.findViewById(R.id.headline1);
				view.setTag(holder);	
			ViewHolder holder1=(ViewHolder)view.getTag();
							

			String txt="";

			try {
				txt = JObj.getString("operationItemDescription");
			} catch (JSONException e1) {
				e1.printStackTrace();
			}			
			// A JSON null value arrives as the text "null" and is shown as blank.
			if(txt.equals(null)||txt.equals("null"))
				txt="";
			holder1.headline1.setText(txt);
			
			return view;
			}
		

			/**
			 * Stores the array as the row source and builds the inflater from the given context.
			 */
			public SOPTatAdapter(JSONArray messageListLocal, String  messageIdFlag,Context con) {
				
				context = con; 
				layoutInflater = LayoutInflater.from(context);			
				SopList =messageListLocal;	
				messageId = messageIdFlag;

		}
		     
			

}
