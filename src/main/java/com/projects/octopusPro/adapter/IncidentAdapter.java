/*
 * Binds each Incident in the supplied list to a recycled list row. Each row shows the title, date,
 * reporter, handler and a display number. Rows are coloured by severity level through
 * Global.colorList. Each bind first writes the plain text fields and fixed label styles. It then
 * either applies the severity colour and a status label, or resets all of them. That reset matters
 * because a recycled row may still carry the previous incident's colours.
 */
package com.projects.octopusPro.adapter;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.projects.octopusPro.R;
import com.projects.octopusPro.base.Global;
import com.projects.octopusPro.base.Incident;

import java.util.List;

public class IncidentAdapter extends BaseAdapter {

	LayoutInflater layoutInflater;
	Context context;
	/**
	 * Held by reference, not copied, so the caller must call notifyDataSetChanged after changing
	 * it.
	 */
	List<Incident> listIncident;

	public IncidentAdapter(List<Incident> list, Context context) {
		this.context = context;
		layoutInflater = LayoutInflater.from(context);
		listIncident = list;
	}

	@Override
	public int getCount() {
		return listIncident.size();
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
	public View getView(final int position, View convertView, ViewGroup parent) {	        
		ViewHolder holder;		
		// A row is inflated and its views are looked up only when no recycled view is offered.
		// Otherwise the holder stored in the tag gives the same views without new findViewById
		// calls.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = layoutInflater.inflate(R.layout.incident_item, null);
		    holder.ivLine = (ImageView) convertView.findViewById(R.id.ivLineIncident);		    
		    holder.btColor = (ImageView) convertView.findViewById(R.id.btColor);
			holder.titleTv = (TextView) convertView.findViewById(R.id.tvTitleIncident);
			holder.dateTv = (TextView) convertView.findViewById(R.id.tvDateIncident);
			holder.originTv = (TextView) convertView.findViewById(R.id.tvOriginIncident);
			holder.originTv2 = (TextView) convertView.findViewById(R.id.tvOriginIncident2);
			holder.byTv = (TextView) convertView.findViewById(R.id.tvByIncident);
			holder.byTv2 = (TextView) convertView.findViewById(R.id.tvByIncident2);
			holder.originId = (TextView) convertView.findViewById(R.id.tvOriginIdIncident);
			holder.tvApproved = (TextView) convertView.findViewById(R.id.tv_approved);
			// Stores the layout's own text colours before any severity colour touches them, so the
			// reset branch can restore them on a reused row.
			holder.originIdColors = holder.originId.getTextColors();

			convertView.setTag(holder);
		}
		else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Each toString() call on a field throws if that field is null, so every incident needs a
		// form name, date, reporter and handler name.
		holder.titleTv.setText(listIncident.get(position).EventFormName.
				toString());
		holder.dateTv.setText(listIncident.get(position).EventDate.toString());
		// The label texts and their bold 14sp style are set again on every bind, so a reused row
		// always looks the same whatever happened before.
		holder.originTv.setText(context.getString(R.string.origin_name));
		holder.originTv.setTypeface(holder.originTv.getTypeface(), Typeface.BOLD);
		holder.originTv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
		holder.byTv.setText(context.getString(R.string.handled_by));
		holder.byTv.setTypeface(holder.byTv.getTypeface(), Typeface.BOLD);
		holder.byTv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
		holder.originTv2.setText(listIncident.get(position).ReporerName.
				toString());
		holder.originTv2.setTypeface(holder.originTv2.getTypeface(), Typeface.NORMAL);
		holder.originTv2.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
		holder.byTv2.setText(listIncident.get(position).CCUserName.toString());
		holder.byTv2.setTypeface(holder.byTv2.getTypeface(), Typeface.NORMAL);
		holder.byTv2.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
		// The shown number is offset from the stored id; for example, OrganizationEventId 15 is
		// displayed as "2000015".
		holder.originId.setText(String.valueOf(listIncident.get(position).OrganizationEventId+2000000).toString());


		// SeverityLevel indexes Global.colorList, so it must be below that array's length and name
		// a colour Color.parseColor accepts, or it throws. Levels of zero or less clear the
		// colouring and the status label.
		if (listIncident.get(position).SeverityLevel > 0){
			int color = Color.parseColor(Global.colorList[listIncident.get(position).SeverityLevel]);
			holder.btColor.setBackgroundColor(color);
			holder.ivLine.setBackgroundColor(color);
			holder.originId.setTextColor(color);
			holder.tvApproved.setBackgroundColor(color);
			// Semi-transparent colour behind the status text, so the label reads as a tint of the
			// severity colour.
			holder.tvApproved.setAlpha(0.55f);

			// An incident that has a handler id above zero is labelled approved, and any other
			// incident is labelled new.
			if (listIncident.get(position).CCUserId > 0)
				holder.tvApproved.setText(context.getResources().getString(R.string.approved));
			else
				holder.tvApproved.setText(context.getResources().getString(R.string.new2));
			holder.btColor.setAlpha(0.3f);
		} else {
			// Every value the coloured branch changes is put back here, including both alphas and
			// the label text. Otherwise a recycled row would keep the last incident's look.
			holder.btColor.setBackgroundColor(Color.TRANSPARENT);
			holder.ivLine.setBackgroundColor(Color.TRANSPARENT);
			holder.originId.setTextColor(holder.originIdColors);
			holder.tvApproved.setBackgroundColor(Color.TRANSPARENT);
			holder.tvApproved.setAlpha(1f);
			holder.tvApproved.setText("");
			holder.btColor.setAlpha(1f);
		}


		return convertView;
	}

	public static class ViewHolder {
		ImageView ivLine;
		TextView titleTv;
		TextView dateTv;
		ImageView btColor;
		TextView originTv;
		TextView byTv;
		TextView originTv2;
		TextView byTv2;
		TextView originId;
		TextView tvApproved;
		ColorStateList originIdColors;
	}

}
