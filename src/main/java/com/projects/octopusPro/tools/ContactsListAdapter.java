/*
 * Shows a list of contacts that a Filter can narrow. allContacts stays the full list given to the
 * constructor, while contacts is what getCount, getItem and getView read. Each filter run scans
 * allContacts and hands its matches to publishResults, which replaces contacts and notifies the
 * list.
 */
package com.projects.octopusPro.tools;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * Phone book rows (name over number). The filter keeps the contacts whose name or number contains
 * the typed text, ignoring case.
 */
public class ContactsListAdapter extends BaseAdapter implements Filterable {

	private final LayoutInflater inflater;
	private final List<Contact> allContacts;
	/**
	 * Starts as the same list object as allContacts; each published filter result replaces it with
	 * a new list.
	 */
	private List<Contact> contacts;

	public ContactsListAdapter(Context context, List<Contact> contacts) {
		this.inflater = LayoutInflater.from(context);
		this.allContacts = contacts;
		this.contacts = contacts;
	}

	@Override
	public int getCount() {
		return contacts.size();
	}

	@Override
	public Object getItem(int position) {
		return contacts.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position is the id, so ids shift whenever the filter changes the list.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = convertView;
		if (view == null)
			view = inflater.inflate(android.R.layout.simple_list_item_2, parent, false);
		Contact contact = contacts.get(position);
		((TextView) view.findViewById(android.R.id.text1)).setText(contact.getName());
		((TextView) view.findViewById(android.R.id.text2)).setText(contact.getPhone());
		return view;
	}

	@Override
	public Filter getFilter() {
		return new Filter() {
			@Override
			protected FilterResults performFiltering(CharSequence constraint) {
				// A null constraint becomes empty text, which every name contains, so the full
				// list comes back.
				String text = constraint == null ? "" : constraint.toString().toLowerCase();
				List<Contact> found = new ArrayList<Contact>();
				for (Contact c : allContacts) {
					// Only the name is lowercased before matching; the number is compared as
					// stored, so text 05 matches 0501234567.
					if (c.getName().toLowerCase().contains(text) || c.getPhone().contains(text))
						found.add(c);
				}
				FilterResults results = new FilterResults();
				results.values = found;
				results.count = found.size();
				return results;
			}

			@SuppressWarnings("unchecked")
			@Override
			protected void publishResults(CharSequence constraint, FilterResults results) {
				contacts = (List<Contact>) results.values;
				notifyDataSetChanged();
			}
		};
	}
}
