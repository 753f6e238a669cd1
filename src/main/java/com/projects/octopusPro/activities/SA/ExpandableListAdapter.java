/*
 * Shows an expandable list whose group 0 is a fixed general-information group and whose later
 * groups are the categories in cats. Group N (N ≥ 1) takes its children from questions[N-1], so
 * every position above zero is shifted down by one before either array is indexed, and the two
 * arrays must run in the same order. The general row loads suppliers into a spinner. Each question
 * row loads marks into a grades spinner and then offers either a list of options or a free-text
 * field. Supplier and mark responses arrive through callbacks and are stored in suppliersarr and
 * marksarr, which the selection listeners later read by spinner position.
 */
package com.projects.octopusPro.activities.SA;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.BaseExpandableListAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.projects.octopusPro.R;
import com.projects.octopusPro.base.GMSUser;
import com.projects.octopusPro.base.SA;
import com.projects.octopusPro.events.GMSUserGetMessagesDone;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ExpandableListAdapter extends BaseExpandableListAdapter {

	private Context _context;
	/**
	 * Holds the latest marks response. Each question row's GetSAMarks callback replaces it, and
	 * every row's grades listener indexes it by spinner position.
	 */
	private JSONArray marksarr;
	/**
	 * Holds the latest suppliers response. It stays null until the callback for a group 0 view has
	 * run.
	 */
	private JSONArray suppliersarr;
	/**
	 * Holds one inner array per category, in the same order as cats; inner array k holds the
	 * questions of group k+1.
	 */
	private JSONArray questions;
	/**
	 * Holds the category objects; getGroupCount adds one to this length for the general group.
	 */
	private JSONArray cats;
	private Activity activity ;
	/**
	 * The JSON arrays are kept by reference, not copied, so the adapter reads whatever they hold
	 * at each call.
	 */
	public ExpandableListAdapter(Context context,Activity _act, JSONArray cat,
			JSONArray questions) {
		this._context = context;

		activity = _act;
		this.cats = cat;
		this.questions = questions;
	}

	@Override
	public Object getChild(int groupPosition, int childPosititon) {
		// Group 0 has no backing object, so it returns null. Otherwise group g, child c maps to
		// questions[g-1][c]; for example, group 2, child 0 reads questions[1][0]. A bad index
		// prints the stack trace and also returns null.
		JSONObject this_obj = null;
		if (groupPosition != 0) {
			try {
				this_obj = questions.getJSONArray(groupPosition - 1)
						.getJSONObject(childPosititon);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return this_obj;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		// Child ids are plain positions, so the same id repeats in every group.
		return childPosition;
	}

	@Override
	public View getChildView(final int groupPosition, final int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {

		// Group 0 and category children use different layouts. A group 0 view is built and bound only
		// when convertView is null and is otherwise returned as is; category children are always built anew.
		if (groupPosition == 0) {
			if (convertView == null) {
				LayoutInflater infalInflater = (LayoutInflater) this._context
						.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				convertView = infalInflater.inflate(R.layout.sa2_list_general_item, null);
				final Spinner suppliers = (Spinner) convertView
						.findViewById(R.id.suppliers);
				final TextView contact = (TextView) convertView
						.findViewById(R.id.contact);
				// Suppliers are requested each time a group 0 view is inflated. onItemSelected
				// indexes suppliersarr by spinner position; an entry without a SupplierName is
				// listed with an empty name, so positions stay aligned with the array.
				SA.GetSASuppliers(GMSUser.getCurrentUser().getString("OrganizationLink"),new GMSUserGetMessagesDone() {
					@Override
					public void getMessagesDone(String res, boolean succeded,
							JSONArray json) {
						// Kept on the adapter so onItemSelected can look up the chosen supplier by
						// its position.
						suppliersarr = json;
						ArrayList<String> list = new ArrayList<String>();
						for (int i = 0; i < json.length(); i++) {
							try {
								list.add(json.getJSONObject(i).optString(
										"SupplierName"));
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
						ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(
								_context, android.R.layout.simple_spinner_item,
								list);
						dataAdapter
								.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
						suppliers.setAdapter(dataAdapter);
						// The listener reads suppliersarr, which holds this response only until a
						// later group 0 inflation's callback replaces it.
						suppliers
								.setOnItemSelectedListener(new OnItemSelectedListener() {

									@Override
									public void onItemSelected(
											AdapterView<?> arg0, View arg1,
											int arg2, long arg3) {
										try {
											// Builds the contact line from a fixed prefix plus the
											// ContactName and CellularPhone of the entry at the
											// chosen position. A missing key throws, and the old
											// text stays.
											contact.setText("\ufffd?\u05d9\u05e9 \u05e7\u05e9\u05e8: "
													+ suppliersarr
															.getJSONObject(
																	arg2)
															.getString(
																	"ContactName")
													+ " "
													+ suppliersarr
															.getJSONObject(
																	arg2)
															.getString(
																	"CellularPhone"));
										} catch (JSONException e) {
											e.printStackTrace();
										}
									}

									@Override
									public void onNothingSelected(
											AdapterView<?> arg0) {

									}
								});
					}
				});
			}
		} else {
			convertView = null;
			if (convertView == null) {
				LayoutInflater infalInflater = (LayoutInflater) this._context
						.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

				convertView = infalInflater.inflate(R.layout.sa2_list_item, parent, false);
				final Spinner grades = (Spinner) convertView
						.findViewById(R.id.grades);
				final TextView details = (TextView) convertView
						.findViewById(R.id.details);

				final Spinner spinner2 = (Spinner) convertView
						.findViewById(R.id.spinner2);
				final EditText text2 = (EditText) convertView
						.findViewById(R.id.text2);

				LinearLayout catremarkll = (LinearLayout) convertView.findViewById(R.id.catremarkll);
				EditText text1 = (EditText) catremarkll.findViewById(R.id.catremark);
				try {
					// The remark field is shown only under the last question of a category. With
					// three questions, child 2 matches because 2 == 3-1.
					if(childPosition == questions.getJSONArray(groupPosition - 1).length()-1)
					{
						catremarkll.setVisibility(View.VISIBLE);
					}
				} catch (JSONException e1) {
					e1.printStackTrace();
				}
				TextView txtListChild = (TextView) convertView
						.findViewById(R.id.lblListItem);

				// Marks are requested each time a question row is built. The callback fills this
				// row's grades spinner and replaces the shared marksarr for all rows. The "1"
				// argument is passed as it stands.
				SA.GetSAMarks(GMSUser.getCurrentUser().getString("OrganizationLink"),"1",new GMSUserGetMessagesDone() {
					@Override
					public void getMessagesDone(String res, boolean succeded,
							JSONArray json) {

						marksarr = json;
						ArrayList<String> list = new ArrayList<String>();
						for (int i = 0; i < json.length(); i++) {
							try {
								// Each mark's label is its Input.Name; an entry without one is
								// left out of the spinner list.
								list.add(json.getJSONObject(i)
										.getJSONObject("Input").getString("Name"));
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
						ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(
								_context, android.R.layout.simple_spinner_item,
								list);
						dataAdapter
								.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
						grades.setAdapter(dataAdapter);
					}
				});

				// A JSONException anywhere in this block skips every step after it. A question
				// without KindQuestoin therefore gets no grades listener, title or details text.
				try {
					// KindQuestoin chooses the answer control. A value of 0 fills spinner2 from
					// the question's LQ entries; any other value hides spinner2 and shows text2.
					int kind = questions.getJSONArray(groupPosition - 1)
							.getJSONObject(childPosition).getInt("KindQuestoin");

					if (kind == 0) {
						JSONArray mishtanimarr = questions
								.getJSONArray(groupPosition - 1)
								.getJSONObject(childPosition)
								.getJSONArray("LQ");

						ArrayList<String> list = new ArrayList<String>();
						// Option labels come from each LQ entry's Input.Name; entries without one
						// are left out.
						for (int i = 0; i < mishtanimarr.length(); i++) {
							try {
								list.add(mishtanimarr.getJSONObject(i)
										.getJSONObject("Input")
										.getString("Name"));

							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
						ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(
								_context,
								android.R.layout.simple_spinner_item, list);
						dataAdapter
								.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
						spinner2.setAdapter(dataAdapter);
					} else {
						spinner2.setVisibility(View.GONE);
						text2.setVisibility(View.VISIBLE);
					}

					// On each grade change, the details line is rebuilt from the question's
					// Weight, an empty middle value and the Value of the mark at the selected
					// position in marksarr.
					grades.setOnItemSelectedListener(new OnItemSelectedListener() {

						@Override
						public void onItemSelected(
								AdapterView<?> arg0,
								View arg1, int arg2,
								long arg3) {
							try {
								String weight;
								weight = String
										.format("\u05de\u05e9\u05e7\u05dc \u05d4\u05e9\ufffd?\u05dc\u05d4: %s | \u05de\u05e9\u05e7\u05dc \u05d1\u05e4\u05d5\u05e2\u05dc: %s | \u05e6\u05d9\u05d5\u05df: %s",
												questions
														.getJSONArray(
																groupPosition - 1)
														.getJSONObject(
																childPosition)
														.getString(
																"Weight"),
												"",
												marksarr.getJSONObject(
														grades.getSelectedItemPosition())
														.getString(
																"Value"));
								details.setText(weight);
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}

						@Override
						public void onNothingSelected(
								AdapterView<?> arg0) {

						}
					});

					// The row title is the question's Input.Name.
					txtListChild
							.setText(questions
									.getJSONArray(groupPosition - 1)
									.getJSONObject(childPosition)
									.getJSONObject("Input").getString("Name"));

					// Until a grade is chosen, the details line shows the question weight, an
					// empty middle value and a grade of "0".
					String weight = String.format(
							"\u05de\u05e9\u05e7\u05dc \u05d4\u05e9\ufffd?\u05dc\u05d4: %s | \u05de\u05e9\u05e7\u05dc \u05d1\u05e4\u05d5\u05e2\u05dc: %s | \u05e6\u05d9\u05d5\u05df: %s",
							questions.getJSONArray(groupPosition - 1)
									.getJSONObject(childPosition)
									.getString("Weight"), "", "0");
					details.setText(weight);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}

		return convertView;
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		int length = 0;
		try {
			// Group 0 always has exactly one child, the general row. Group g has as many children
			// as questions[g-1], and a missing inner array gives 0.
			length = groupPosition == 0 ? 1 : this.questions.getJSONArray(
					groupPosition - 1).length();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return length;
	}

	@Override
	public Object getGroup(int groupPosition) {
		// Group 0 returns null; group g returns cats[g-1].
		Object questcatarr = null;
		if (groupPosition != 0) {
			try {
				questcatarr = cats.get(groupPosition - 1);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return questcatarr;
	}

	@Override
	public int getGroupCount() {
		// Adds one group for the general header at position 0, so 4 categories give 5 groups.
		return this.cats.length() + 1;
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent) {
		// The view is inflated only when none is recycled; the header text is set on every call.
		if (convertView == null) {
			LayoutInflater infalInflater = (LayoutInflater) this._context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = infalInflater.inflate(R.layout.sa2_list_group, null);
		}

			TextView lblListHeader = (TextView) convertView
					.findViewById(R.id.lblListHeader);
			lblListHeader.setTypeface(null, Typeface.BOLD);

			if (groupPosition == 0) {
				lblListHeader.setText("מידע כללי");
			} else {
				try {
					// The header joins the group number with the category's Input.Name. Group 3
					// shows 3 and the name of cats[2].
					String fullname = String.format("\u05e0\u05d5\u05e9\ufffd? %s: %s",
							groupPosition, cats.getJSONObject(groupPosition - 1)
									.getJSONObject("Input").getString("Name"));
					lblListHeader.setText(fullname);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

		return convertView;
	}

	@Override
	public boolean hasStableIds() {
		// Ids are positions, so they do not stay stable when the data changes.
		return false;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}

}
