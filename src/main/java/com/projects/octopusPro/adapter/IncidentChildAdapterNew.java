/*
 * Renders each Additional field for IncidentDetailsAllActivitynew as a new row with a label and
 * either a drop-down or a text box, and tracks drop-down choices in the activity's listItemSave.
 * The spinner lists option names with no placeholder, so the selected index picks itemList
 * directly. On each selection, saved entries matching any option of the same field are dropped
 * before the chosen Items object is added, leaving one choice per field. Rows whose field has a
 * positive ParentId are hidden.
 */
package com.projects.octopusPro.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.projects.octopusPro.R;
import com.projects.octopusPro.activities.IncidentDetailsAllActivitynew;
import com.projects.octopusPro.base.Additional;
import com.projects.octopusPro.base.Items;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class IncidentChildAdapterNew extends BaseAdapter {
    IncidentDetailsAllActivitynew context;
    LayoutInflater layoutInflater;
    List<Additional> listIncident;

    public IncidentChildAdapterNew(List<Additional> list, IncidentDetailsAllActivitynew context) {
       this.context=context;
       layoutInflater=LayoutInflater.from(context);
        listIncident=list;

    }
    public IncidentChildAdapterNew(int id, List<Additional> list, IncidentDetailsAllActivitynew context) {
        this.context=context;
        layoutInflater=LayoutInflater.from(context);
        listIncident=list;

    }
    @Override
    public int getCount() {
        // A null list makes this throw NullPointerException.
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
    public View getView(int position, View convertView, ViewGroup parent) {
        // convertView is never reused; every call inflates and wires a fresh row.
        View row=layoutInflater.inflate(R.layout.incident_all_item,null);
        Spinner spChoose=(Spinner)row.findViewById(R.id.spinner_choose);
        TextView tvChoose=(TextView)row.findViewById(R.id.tv_choose);
        EditText nameTv=(EditText)row.findViewById(R.id.et_choose);
        ListView list=(ListView)row.findViewById(R.id.list);
        enterDetails(spChoose, tvChoose, nameTv, row, position, listIncident.get(position));
        return row;
    }
    private ArrayList<String> enterSpinner( ArrayList<Items> list , ArrayList<String> listtt){
        listtt.clear();
        for (Items items :list){
            listtt.add(items.ItemName);
        }
        return  listtt;

    }

   /**
    * Fills the spinner adapter with option names in itemList order and shows the widget that
    * matches LableType.
    */
   public void enterDetails( Spinner spChoose, TextView tvChoose, EditText nameTv, View row, int position, final Additional additional){
       ArrayList<String> list=new ArrayList<>();
       list=enterSpinner(additional.itemList,list);
       ArrayAdapter myAdapter = new ArrayAdapter(context, android.R.layout.simple_spinner_item, list);
       spChoose.setAdapter(myAdapter);
       // Spinner fires its first selection after layout, so the first option of a DDL row is saved
       // once the row is shown, even with no user action.
       spChoose.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
           @Override
           public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
              // The index is used unchanged because the list has no placeholder. Removing this
              // field's options first means the add below leaves one saved choice for the field.
              removeItemsOfField(additional);
              addItemToList(additional.itemList.get(position));
           }

           @Override
           public void onNothingSelected(AdapterView<?> parent) {

           }
       });
        tvChoose.setText(additional.LableName);
        // A LableType that is neither DDL nor TEXT leaves both widgets as the layout defines them.
        if(additional.LableType.equals("DDL")) {
            nameTv.setVisibility(View.GONE);
            spChoose.setVisibility(View.VISIBLE);
        }
        else if(additional.LableType.equals("TEXT")){
            spChoose.setVisibility(View.GONE);
            nameTv.setVisibility(View.VISIBLE);
        }
        // Child fields, those with a ParentId above zero, have their whole row hidden.
        if(additional.ParentId>0) {
           row.setVisibility(View.GONE);
        }



    }
    /**
     * Identical in effect to enterDetails.
     */
    public void enterDetails2( Spinner spChoose, TextView tvChoose, EditText nameTv, View row, int position, final Additional additional){
        ArrayList<String> list=new ArrayList<>();
        list=enterSpinner(additional.itemList,list);
        ArrayAdapter myAdapter = new ArrayAdapter(context, android.R.layout.simple_spinner_item, list);
        spChoose.setAdapter(myAdapter);
        spChoose.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                removeItemsOfField(additional);
                addItemToList(additional.itemList.get(position));
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        tvChoose.setText(additional.LableName);
        if(additional.LableType.equals("DDL")) {
            nameTv.setVisibility(View.GONE);
            spChoose.setVisibility(View.VISIBLE);
        }
        else if(additional.LableType.equals("TEXT")){
            spChoose.setVisibility(View.GONE);
            nameTv.setVisibility(View.VISIBLE);
        }
        if(additional.ParentId>0) {
            row.setVisibility(View.GONE);
        }



    }
    /**
     * Skips the add when a saved entry already matches the item's ItemId, so re-selecting an
     * option does not duplicate it.
     */
    private void addItemToList(Items item) {
        boolean have=false;
        for (Items items :context.listItemSave){
            if(items.ItemId==item.ItemId){
                have=true;
                break;
            }
        }
        if(have==false)
            context.listItemSave.add(item);
    }

    /**
     * Walks the saved list once and, for each saved entry, checks it against every option of the
     * field.
     */
    private void removeItemsOfField(Additional additional) {
        for (Iterator<Items> it = context.listItemSave.iterator(); it.hasNext();) {
            Items saved = it.next();
            for (Items option : additional.itemList) {
                if (saved.ItemId == option.ItemId) {
                    // The break matters: it.remove may be called only once per next, and a second
                    // matching option for the same entry would otherwise throw
                    // IllegalStateException.
                    it.remove();
                    break;
                }
            }
        }
    }

    private void enterList(int id, int position, Additional additional, View row) {
        ListView list=(ListView) row.findViewById(R.id.list);
    }
}
