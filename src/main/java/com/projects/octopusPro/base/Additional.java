/*
 * Turns JSON field definitions into Additional objects, each holding a list of Items.
 * getJsonAdditional reads a full field definition and its LItem option array.
 * getJsonAdditionalFields reads one filled-in value and stores it as a single Items entry. Both
 * return null if any read fails, never a partly filled object. The no-argument constructor starts
 * itemList empty, so a default instance can be added to safely.
 */
package com.projects.octopusPro.base;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class Additional {
	public int AdditionalKey;
	public int FieldLength;
	public int DisplayOrder;
	public int ParentId;
	public int ParentValue;
	public String LableName;
	public String LableType;
	public ArrayList<Items> itemList;
	public Items items;
	public boolean IsNesecary;
	public String itemText = "";
	public int ComConActionAdditionaleFieldId;
	public boolean checked = false;

	public Additional() {
		itemList = new ArrayList<Items>();
	}

	public static Additional getJsonAdditional(JSONObject itemAdd) {
		Additional additional = null;
		try {
			additional = new Additional();
			additional.AdditionalKey = itemAdd.getInt("AdditionalKey");
			additional.ComConActionAdditionaleFieldId = itemAdd
					.getInt("ComConActionAdditionaleFieldId");
			additional.DisplayOrder = itemAdd.getInt("DisplayOrder");
			additional.FieldLength = itemAdd.getInt("FieldLength");
			// IsNesecary is the only optional key and defaults to false; a missing required key
			// throws, and the method then returns null.
			additional.IsNesecary = itemAdd.has("IsNesecary") ? itemAdd
					.getBoolean("IsNesecary") : false;
			additional.LableName = itemAdd.getString("LableName");
			additional.LableType = itemAdd.getString("LableType");
			additional.ParentId = itemAdd.getInt("ParentId");
			additional.ParentValue = itemAdd.getInt("ParentValue");
			additional.itemList = new ArrayList<Items>();
			// LItem is turned into text and parsed again, so it may be a JSON array or a string
			// holding array text; anything else fails the whole field.
			String JSONString = itemAdd.get("LItem").toString();
			JSONArray jsonMainArrItem = new JSONArray(JSONString);
			for (int y = 0; y < jsonMainArrItem.length(); y++) {
				JSONObject items = jsonMainArrItem.getJSONObject(y);
				Items item2 = new Items();
				// ItemId and FiledMyId both come from the same integer, so an ItemId of 7 gives
				// "7" in both.
				item2.ItemId = String.valueOf(items.getInt("ItemId"));
				item2.FiledMyId = String.valueOf(items.getInt("ItemId"));
				item2.ItemName = items.getString("ItemName");

				additional.itemList.add(item2);
			}

		} catch (Exception e) {
			// A failure partway through throws away the object already built, including any
			// options read so far.
			additional = null;
		}
		return additional;
	}

	public static Additional getJsonAdditionalFields(JSONObject itemAdd) {
		Additional additional = null;
		try {
			additional = new Additional();
			// The integer FieldName is stored twice, here and as the item's FiledId; FieldText
			// becomes ItemId and FieldValue becomes ItemName.
			additional.ComConActionAdditionaleFieldId = itemAdd
					.getInt("FieldName");
			additional.itemList = new ArrayList<Items>();
			additional.IsNesecary = itemAdd.has("IsNesecary") ? itemAdd
					.getBoolean("IsNesecary") : false;
			Items item2 = new Items();
			item2.ItemId = String.valueOf(itemAdd.getString("FieldText"));
			item2.ItemName = itemAdd.getString("FieldValue");
			item2.FiledId = itemAdd.getInt("FieldName");
			additional.itemList.add(item2);

		} catch (Exception e) {
			additional = null;
		}
		return additional;
	}
}
