/*
 * Builds every row as a new view on each getView call and never reuses convertView. This means the
 * headline and logout listener, set later through setHeadline and setLogoutAction, appear on the
 * next redraw, which both setters request with notifyDataSetChanged. All sizes go through dp, so
 * they scale with screen density.
 */
package com.projects.octopusPro.tools;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;

import info.androidhive.slidingmenu.model.NavDrawerItem;

/**
 * The side drawer rows of MainActivity. Row 0 is the headline (organisation logo, name and e-mail);
 * row 4, the "log out" item in MainActivity's list, runs the logout action; the others show the
 * item's icon and title.
 */
public class NavDrawerListAdapterNew extends BaseAdapter {

	/**
	 * If the item list is reordered, this index must follow the log out item, or another row gets
	 * the logout listener.
	 */
	private static final int LOGOUT_POSITION = 4;

	private final Context context;
	/**
	 * Held by reference, not copied, so getCount and getItem see changes the owner makes once
	 * notifyDataSetChanged is called.
	 */
	private final ArrayList<NavDrawerItem> navDrawerItems;
	private String headTitle = "";
	private String headSubtitle = "";
	/**
	 * May stay null; the headline then shows its two texts only.
	 */
	private Bitmap headLogo;
	/**
	 * Null until setLogoutAction is called; the logout row then has no listener of its own.
	 */
	private OnClickListener logoutAction;

	public NavDrawerListAdapterNew(Context context, ArrayList<NavDrawerItem> navDrawerItems) {
		this.context = context;
		this.navDrawerItems = navDrawerItems;
	}

	public void setHeadline(String title, String subtitle, Bitmap logo) {
		headTitle = title;
		headSubtitle = subtitle;
		headLogo = logo;
		notifyDataSetChanged();
	}

	public void setLogoutAction(OnClickListener action) {
		logoutAction = action;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return navDrawerItems.size();
	}

	@Override
	public Object getItem(int position) {
		return navDrawerItems.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		int pad = dp(12);
		// Row 0 never reads navDrawerItems.get(0), but the list still needs an entry there,
		// because getCount and the row positions count it.
		if (position == 0) {
			LinearLayout head = new LinearLayout(context);
			head.setOrientation(LinearLayout.VERTICAL);
			head.setGravity(Gravity.CENTER_HORIZONTAL);
			head.setPadding(pad, pad, pad, pad);
			if (headLogo != null) {
				ImageView logo = new ImageView(context);
				logo.setImageBitmap(headLogo);
				// A 100 dp square, e.g. 263 px at density 2.625 (100 * 2.625 + 0.5 = 263.0, cast
				// to 263).
				head.addView(logo, new LinearLayout.LayoutParams(dp(100), dp(100)));
			}
			TextView title = text(headTitle);
			title.setTypeface(Typeface.DEFAULT_BOLD);
			head.addView(title);
			head.addView(text(headSubtitle));
			return head;
		}

		NavDrawerItem item = navDrawerItems.get(position);
		LinearLayout row = new LinearLayout(context);
		row.setOrientation(LinearLayout.HORIZONTAL);
		row.setGravity(Gravity.CENTER_VERTICAL);
		row.setPadding(pad, pad, pad, pad);
		// An icon id of 0 or less means no icon, so the title starts right at the left padding.
		if (item.getIcon() > 0) {
			ImageView icon = new ImageView(context);
			icon.setImageResource(item.getIcon());
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(dp(32), dp(32));
			lp.setMargins(0, 0, pad, 0);
			row.addView(icon, lp);
		}
		row.addView(text(item.getTitle()));
		// Only this row gets a listener here; clicks on every other row are left to the list.
		if (position == LOGOUT_POSITION && logoutAction != null)
			row.setOnClickListener(logoutAction);
		return row;
	}

	private TextView text(String s) {
		TextView t = new TextView(context);
		t.setText(s);
		t.setTextSize(16);
		t.setGravity(Gravity.CENTER);
		return t;
	}

	private int dp(int value) {
		// Converts dp to pixels, rounded to the nearest pixel by adding 0.5 before the cast, e.g.
		// 12 dp at density 1.5 gives 12 * 1.5 + 0.5 = 18.5, cast to 18.
		return (int) (value * context.getResources().getDisplayMetrics().density + 0.5f);
	}
}
