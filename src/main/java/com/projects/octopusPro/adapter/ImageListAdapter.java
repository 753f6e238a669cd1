/*
 * Shows one image row per bitmap in the list passed to the constructor. The adapter keeps that
 * list itself, so the row count and the images follow any later changes to it.
 */
package com.projects.octopusPro.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.projects.octopusPro.R;

import java.net.URL;
import java.util.List;

public class ImageListAdapter extends BaseAdapter
{
	
	URL url;	
	Bitmap bmp;
	String senderImageUrl ;
	LayoutInflater layoutInflater;
	Context context;
	List<Bitmap>  SopList;
	String messageId="";
	
	public ImageListAdapter(List<Bitmap> lMyPic,  Context context)
	{
		this.context=context;
	    layoutInflater = LayoutInflater.from(context);
	    SopList=lMyPic;
	}

	@Override
	public int getCount() {
		// A null list given to the constructor throws here on the first layout pass.
		return SopList.size();
	}

	@Override
	public Object getItem(int position) {
		
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		 Bitmap  res= SopList.get(position);
	        ViewHolder holder;
	        holder = new ViewHolder();
		    // Every call inflates a fresh row and ignores convertView, so no row view is recycled
		    // between positions.
		    convertView = layoutInflater.inflate(R.layout.one_image_layout, null);
		    holder.im = (ImageView) convertView.findViewById(R.id.imageAttach);
		    convertView.setTag(holder);
			holder.im.setImageBitmap(res);
			holder.im.setMaxHeight(5);
			holder.im.setMaxWidth(5);
	        return convertView;	 
	}
	

	public static class ViewHolder {
		ImageView im ; 
	   }


	}
