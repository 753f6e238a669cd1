/*
 * Shows each additional field of an incident form as a list row. The user's answers go into the
 * activity's listItemSave, and earlier answers are restored from
 * IncidentDetailsAllActivity.eventBase. getView fills the spinner and restores its selection,
 * first from the saved event and then from the per-row choice kept in integers. It then decides
 * whether the row shows from ParentId, ParentValue and the last choice held in pos and posBefore.
 * A new spinner choice updates pos, posBefore and integers and calls notifyDataSetChanged, so
 * every row rebinds and child rows can appear or hide.
 */
package com.projects.octopusPro.adapter;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.projects.octopusPro.R;
import com.projects.octopusPro.activities.IncidentDetailsAllActivity;
import com.projects.octopusPro.base.Additional;
import com.projects.octopusPro.base.Items;

import java.util.ArrayList;
import java.util.List;

/**
 * One row per additional field: a spinner for "DDL", a text box for "TEXT"; a field's choice
 * replaces its earlier one in context.listItemSave.
 */
public class IncidentAllAdapter extends BaseAdapter implements TextWatcher {

	LayoutInflater layoutInflater;
	IncidentDetailsAllActivity context;
	List<Additional> listIncident;
	/**
	 * pos holds the numeric ItemId of the latest spinner choice, or the constructor's positionSp.
	 * posBefore holds the row index where that choice was made.
	 */
	int pos = 0, posBefore = 0;
	private ArrayList<Integer> visiblePositions;
	/**
	 * Spinner index chosen in this session for each row, with 0 meaning none. It is padded in
	 * getView so any bound position can be read.
	 */
	public ArrayList<Integer> integers = new ArrayList<Integer>();

	public IncidentAllAdapter(int positionSp, List<Additional> listIncident,
			IncidentDetailsAllActivity context) {
		this.context = context;
		layoutInflater = LayoutInflater.from(context);
		this.listIncident = listIncident;
		pos = positionSp;
		visiblePositions = new ArrayList<Integer>();

	}

	public IncidentAllAdapter(List<Additional> incidentList,
			IncidentDetailsAllActivity incidentDetails) {
		context = incidentDetails;
		layoutInflater = LayoutInflater.from(context);
		this.listIncident = incidentList;
		visiblePositions = new ArrayList<Integer>();
		integers = new ArrayList<Integer>();
	}

	@Override
	public int getCount() {
		return listIncident != null ? listIncident.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	public void adjustImageVisibility(LinearLayout layout, boolean visible) {
		if (visible)
			layout.setVisibility(View.VISIBLE);
		else
			layout.setVisibility(View.INVISIBLE);
	}
	
	
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = layoutInflater.inflate(R.layout.incident_all_item,
					null);

			holder.spChoose = (Spinner) convertView
					.findViewById(R.id.spinner_choose);
			holder.tvChoose = (TextView) convertView
					.findViewById(R.id.tv_choose);
			holder.detailsEt = (EditText) convertView
					.findViewById(R.id.et_choose);
			holder.list = (ListView) convertView.findViewById(R.id.list);
			holder.linearLayout = (LinearLayout) convertView
					.findViewById(R.id.ll_incident);
			holder.linearLayout.setTag(position);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// The ParentId check further down sets this layout's visibility again on every bind, so
		// that check decides what is finally shown.
		adjustImageVisibility(holder.linearLayout,
				visiblePositions.contains(position));

		// Pads with zeros until the list is longer than position; for example, size 2 and position
		// 3 end at size 5, so get(3) is safe.
		while (integers.size() - 1 <= position)
			integers.add(0);

		final Additional additional = listIncident.get(position);

		ArrayList<String> spinnerList = new ArrayList<String>();

		spinnerList = enterSpinner(additional.itemList, spinnerList);
		// The "choose" placeholder sits at index 0, so spinner index n maps to itemList index n-1;
		// for example, picking index 2 selects itemList.get(1).
		spinnerList.add(0,
				context.getResources().getString(R.string.choose));
		ArrayAdapter<String> myAdapter = new ArrayAdapter<String>(
				context, android.R.layout.simple_spinner_dropdown_item,
				spinnerList);
		holder.spChoose.setAdapter(myAdapter);

		holder.spChoose
				.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

					@Override
					public void onItemSelected(AdapterView<?> adapterView, View view,
							int positionSp, long id) {
						// Index 0 is the placeholder and records nothing. A non-numeric ItemId
						// makes parseInt throw.
						if (positionSp > 0) {
							int item = Integer
									.parseInt(listIncident.get(position).itemList
											.get(positionSp - 1).ItemId);
							posBefore = position;
							pos = item;

							addItemToList(
									additional.itemList.get(positionSp - 1),
									additional);

							// setSelection in getView fires this listener again. Comparing with
							// the stored index first stops notifyDataSetChanged from triggering an
							// endless rebind.
							if (integers.get(position) != positionSp) {
								integers.set(position, positionSp);

								notifyDataSetChanged();

							}

						}

					}

					@Override
					public void onNothingSelected(AdapterView<?> adapterView) {

					}
				});

		holder.tvChoose.setText(additional.LableName);
		if (additional.LableType.equals("DDL")) {
			holder.detailsEt.setVisibility(View.GONE);
			holder.spChoose.setVisibility(View.VISIBLE);

			// checkAdditional returns a spinner index that already includes the placeholder
			// offset, or 0 when no saved answer matches.
			holder.spChoose.setSelection(checkAdditional(additional));

		} else if (additional.LableType.equals("TEXT")) {
			holder.spChoose.setVisibility(View.GONE);
			holder.detailsEt.setVisibility(View.VISIBLE);
			holder.detailsEt
					.setText(checkAdditionalText2(additional));
		}

		// child fields stay hidden unless their parent value is the current selection
		if (additional.ParentId <= 0)
			holder.linearLayout.setVisibility(View.VISIBLE);
		else {
			// A child row stays hidden when its ParentValue differs from the latest chosen ItemId,
			// unless it is itself the row where that choice was made.
			if (additional.ParentValue != pos && position != posBefore) {
				holder.linearLayout.setVisibility(View.GONE);
			} else
				holder.linearLayout.setVisibility(View.VISIBLE);
		}

		// A choice made in this session overrides the selection restored from the saved event.
		if (integers.get(position) > 0)
			holder.spChoose.setSelection(integers.get(position));

		holder.detailsEt
				.setOnFocusChangeListener(new View.OnFocusChangeListener() {

					@Override
					public void onFocusChange(View v, boolean hasFocus) {
						// The typed text is stored only when the box loses focus; each such loss
						// replaces the field's entry.
						if (!hasFocus) {
							EditText Caption = (EditText) v;
							listIncident.get(position).itemText = Caption
									.getText().toString();
							addItemStringToList(additional,
									listIncident.get(position).itemText);
						}
					}
				});


		return convertView;
	}

	/**
	 * Removes every saved entry for this field, walking backwards so the indexes stay valid, then
	 * adds the new text only if it is not empty. Empty text therefore just clears the field's
	 * answer.
	 */
	protected void addItemStringToList(Additional additional, String text) {
		for (int i = context.listItemSave.size() - 1; i >= 0; i--) {
			if (context.listItemSave.get(i).FiledId == additional.ComConActionAdditionaleFieldId)
				context.listItemSave.remove(i);
		}
		if (text != null && text != "" && !text.isEmpty() && text.length() > 0) {
			Items it = new Items();
			it.FiledId = additional.ComConActionAdditionaleFieldId;
			it.ItemId = text;
			context.listItemSave.add(it);
		}
	}

	/**
	 * Returns the LableName of the first saved additional with the same AdditionalKey, or an empty
	 * string.
	 */
	private CharSequence checkAdditionalText(Additional additional) {
		if (IncidentDetailsAllActivity.eventBase.listAdditional != null)
			for (Additional additional2 : IncidentDetailsAllActivity.eventBase.listAdditional) {
				if (additional2.AdditionalKey == additional.AdditionalKey) {
					return additional2.LableName;
				}
			}
		return "";

	}

	/**
	 * Matches on the FiledId of each saved additional's first item, against either key of this
	 * field, and returns that item's ItemId as the stored text. A saved additional with an empty
	 * itemList throws here.
	 */
	private CharSequence checkAdditionalText2(Additional additional) {
		if (IncidentDetailsAllActivity.eventBase.listAdditional != null)
			for (Additional additional2 : IncidentDetailsAllActivity.eventBase.listAdditional) {
				if (additional2.itemList.get(0).FiledId == additional.AdditionalKey
						|| additional2.itemList.get(0).FiledId == additional.ComConActionAdditionaleFieldId) {
					return additional2.itemList.get(0).ItemId;
				}
			}
		return "";

	}

	/**
	 * For the saved field with the same id, finds the first item whose ItemId is also in this
	 * field's list, and returns its index plus one to skip the placeholder. Any exception while
	 * checking one saved entry skips that entry.
	 */
	private int checkAdditional(Additional additional) {
		if (IncidentDetailsAllActivity.eventBase.listAdditional != null)
			for (Additional additional2 : IncidentDetailsAllActivity.eventBase.listAdditional) {
				try {
					if (additional2.ComConActionAdditionaleFieldId == additional.ComConActionAdditionaleFieldId) {
						for (int i = 0; i < additional2.itemList.size(); i++) {
							for (int o = 0; o < additional.itemList.size(); o++) {
								if (additional2.itemList.get(i).ItemId
										.equals(additional.itemList.get(o).ItemId))
									return o + 1;
							}
						}
					}
				} catch (Exception e) {

				}
			}
		return 0;
	}

	/**
	 * Replaces the contents of list with the names of items in order and returns the same list
	 * object.
	 */
	private ArrayList<String> additional(ArrayList<Items> items,
			ArrayList<String> list) {
		list.clear();
		for (Items item : items) {
			list.add(item.ItemName);
		}
		return list;
	}

	public static class ViewHolder {
		Spinner spChoose;
		TextView tvChoose;
		EditText detailsEt;
		ListView list;
		LinearLayout linearLayout;
	}

	private ArrayList<String> enterSpinner(ArrayList<Items> items,
			ArrayList<String> list) {
		list.clear();
		for (Items item : items) {
			list.add(item.ItemName);
		}
		return list;
	}

	/**
	 * If this field already has an entry with the same ItemId, the list is left alone. Otherwise
	 * all of the field's entries are removed and this item is added, so each field keeps at most
	 * one spinner answer.
	 */
	private void addItemToList(Items item, Additional additional) {
		boolean checkB = false;
		for (Items it : context.listItemSave) {
			if (it.FiledId == additional.ComConActionAdditionaleFieldId && item.ItemId.equals(it.ItemId)) {
				checkB = true;
				break;
			}
		}
		if (checkB == false) {
			for (int i = context.listItemSave.size() - 1; i >= 0; i--) {
				if (context.listItemSave.get(i).FiledId == additional.ComConActionAdditionaleFieldId)
					context.listItemSave.remove(i);
			}
			// The same Items object from the field's itemList is stored after its FiledId is set,
			// so the change is visible through additional.itemList too.
			Items it = item;
			it.FiledId = additional.ComConActionAdditionaleFieldId;
			context.listItemSave.add(item);
		}

	}

	/**
	 * Marks the row as checked and fills its nested ListView with an IncidentChildAdapter built
	 * for the chosen item's numeric id. The positionSp here indexes itemList directly, with no
	 * placeholder offset.
	 */
	private void enterList(int positionSp, final int position, View convertView) {

		ListView l1 = (ListView) convertView.findViewById(R.id.list);
		listIncident.get(position).checked = true;
		final int item = Integer
				.parseInt(listIncident.get(position).itemList.get(positionSp).ItemId);
		l1.setAdapter(new IncidentChildAdapter(item,

		listIncident, context));
		l1.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, int clickPosition,
					long id) {

			}
		});
	}

	/**
	 * The TextWatcher callbacks do nothing; typed text is captured through the focus listener set
	 * in getView.
	 */
	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {

	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}

	@Override
	public void afterTextChanged(Editable s) {

	}

}
