/*
 * Binds each Additional field of an incident form to a reusable row that shows a label plus either
 * a drop-down or a text box, and records the answers in the hosting activity's listItemSave.
 * Drop-down rows get a leading "choose" placeholder, so a spinner index is one past its itemList
 * index. The chosen index for each row is kept in integers and restored whenever the row is bound
 * again. Choosing an option stores its parsed ItemId in pos and the row in posBefore, then
 * refreshes the list so rows whose ParentValue equals pos appear and other child rows hide. Text
 * answers are saved when their box loses focus, and initial answers come from the static
 * IncidentDetailsAllActivitynew.eventBase.listAdditional.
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
import com.projects.octopusPro.activities.IncidentDetailsAllActivitynew;
import com.projects.octopusPro.base.Additional;
import com.projects.octopusPro.base.Items;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class IncidentAllAdapterNew extends BaseAdapter implements TextWatcher {
    /**
     * Holds the parsed ItemId of the most recently chosen option, or the constructor id before any
     * choice; it is one value for the whole list and is compared against each child row's
     * ParentValue.
     */
    int pos=0;
    /**
     * Holds the row position where the last choice was made; that row stays visible even when its
     * field is a child.
     */
    int posBefore=0;
    // selected spinner position per row
    public ArrayList<Integer> integers=new ArrayList<>();
    IncidentDetailsAllActivitynew  context;
    LayoutInflater layoutInflater;
    List<Additional> listIncident;
    /**
     * Holds the row positions whose ll_incident layout adjustImageVisibility shows; starts empty.
     */
    private ArrayList<Integer> visiblePositions;

    /**
     * Seeds pos with id, so child rows whose ParentValue equals id are visible before the user
     * picks anything.
     */
    public IncidentAllAdapterNew(int id, List<Additional> list, IncidentDetailsAllActivitynew context) {
       this.context=context;
       layoutInflater=LayoutInflater.from(context);
        listIncident=list;
        pos= id;
        visiblePositions=new ArrayList<>();
    }
    public IncidentAllAdapterNew(List<Additional> list, IncidentDetailsAllActivitynew context) {
        this.context=context;
        layoutInflater=LayoutInflater.from(context);
        listIncident=list;
        visiblePositions=new ArrayList<>();
    }

    /**
     * A null list yields an empty view instead of an exception.
     */
    @Override
    public int getCount() { return listIncident !=null? listIncident.size():0; }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }
    /**
     * INVISIBLE, unlike GONE, keeps the layout's space. In getView the ParentId check runs later
     * on the same layout and sets VISIBLE or GONE, so that later value is the one that stays.
     */
    public  void  adjustImageVisibility(LinearLayout imageView,boolean visibility){

        if(visibility){

            imageView.setVisibility(View.VISIBLE);
        }else{

            imageView.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // Each inflated row has its views looked up once and cached in its tag, so recycled rows
        // skip findViewById.
        if (convertView == null) {
            holder = new ViewHolder();

            convertView =  layoutInflater.inflate(R.layout.incident_all_item, null);
            holder.spChoose = (Spinner) convertView.findViewById(R.id.spinner_choose);
            holder.tvChoose = (TextView) convertView.findViewById(R.id.tv_choose);
            holder.detailsEt = (EditText) convertView.findViewById(R.id.et_choose);
            holder.list = (ListView) convertView.findViewById(R.id.list);
            holder.linearLayout = (LinearLayout) convertView.findViewById(R.id.ll_incident);
            holder.linearLayout.setTag(position);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        adjustImageVisibility(holder.linearLayout,visiblePositions.contains(position));

       // Appends 0 entries while size <= position + 1, so integers.get(position) below exists for
       // any bind order. For example, size 2 with position 3 appends until size becomes 5.
       while(integers.size()-1<=position){
               integers.add(0);
       }
        final Additional additional= listIncident.get(position);
        ArrayList<String> list=new ArrayList<>();
        list=enterSpinner(additional.itemList,list);
        // The placeholder at index 0 shifts the options by one: itemList [A, B] becomes [Choose,
        // A, B], and picking B gives position1 2, which reads itemList.get(1).
        list.add(0,context.getResources().getString(R.string.choose));
        ArrayAdapter myAdapter = new ArrayAdapter(context, android.R.layout.simple_spinner_dropdown_item, list);
        holder.spChoose.setAdapter(myAdapter);
            // A new listener is set on every bind, so it captures this row's position and field
            // even when the view was recycled from another row.
            holder.spChoose.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position1, long id) {
                    // Index 0 is the placeholder; skipping it also keeps the spinner's automatic
                    // first selection callback from saving anything.
                    if(position1>0){
                        // Integer.parseInt throws NumberFormatException if the option's ItemId is
                        // not a decimal integer.
                        int id1=Integer.parseInt(listIncident.get(position).itemList.get(position1-1).ItemId);
                        posBefore=position;
                        pos=id1;
                        addItemToList(additional.itemList.get(position1-1),additional);
                       // The refresh happens only when the index changes. Rebinding calls
                       // setSelection with the stored index, which can fire this listener again,
                       // and the equal index then stops a refresh loop. Example: choosing index 2
                       // in row 3 stores 2 and refreshes once; the repeated callback with 2 does
                       // nothing.
                       if(integers.get(position)!=position1){
                           integers.set(position,position1);
                           notifyDataSetChanged();
                       }
                    }
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {

                }
            });

            holder.tvChoose.setText(additional.LableName);
        // A LableType other than DDL or TEXT leaves both widgets as inflated, or as the recycled
        // row left them.
        if(additional.LableType.equals("DDL")){

            holder.detailsEt.setVisibility(View.GONE);
            holder.spChoose.setVisibility(View.VISIBLE);
            // Restores a saved answer; a return of 0 selects the placeholder.
            holder.spChoose.setSelection(checkAdditional(additional));
       }
        else if(additional.LableType.equals("TEXT")){
            holder.spChoose.setVisibility(View.GONE);
            holder.detailsEt.setVisibility(View.VISIBLE);
            holder.detailsEt.setText(checkAdditionalText2(additional));
        }

        // child fields are shown only when their parent value is selected
        if(additional.ParentId<=0) {
            holder.linearLayout.setVisibility(View.VISIBLE);
        }
        else{
            // Example: after choosing an option with ItemId 12 in row 0, pos is 12 and posBefore
            // is 0, so child rows with ParentValue 12 show and the rest hide. Because pos holds
            // one value, children of an earlier choice in another row hide again.
            if(additional.ParentValue==pos||position==posBefore)
                holder.linearLayout.setVisibility(View.VISIBLE);
            else
                holder.linearLayout.setVisibility(View.GONE);
        }
        // A choice made in this list overrides the saved selection applied just above.
        if(integers.get(position)>0)
       holder.spChoose.setSelection(integers.get(position));
        // Typed text is saved only when the box loses focus, not on each keystroke.
        holder.detailsEt.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    EditText Caption = (EditText) v;
                    listIncident.get(position).itemText = Caption.getText().toString();
                    addItemStringToList(additional, listIncident.get(position).itemText);
                }

            }
        });
        return convertView;
    }

    /**
     * Keeps one entry per field: the field's earlier entries are removed, then a new entry
     * carrying the typed text in ItemId is added.
     */
    protected  void addItemStringToList(Additional additional, String edText) {
        Items item=new Items();
        item.FiledId=additional.ComConActionAdditionaleFieldId;
        item.ItemId=edText;
        removeFieldItems(additional);
        context.listItemSave.add(item);
    }

    private void removeFieldItems(Additional additional) {
        // Removing through the iterator avoids ConcurrentModificationException while listItemSave
        // is being scanned.
        Iterator<Items> iterator=context.listItemSave.iterator();
        while (iterator.hasNext()){
            if(iterator.next().FiledId==additional.ComConActionAdditionaleFieldId){
                iterator.remove();
            }
        }
    }

    /**
     * Returns the label of the saved entry with the same AdditionalKey, or an empty string when
     * the saved list is null or nothing matches.
     */
    private CharSequence checkAdditionalText(Additional additional) {
        if(IncidentDetailsAllActivitynew.eventBase.listAdditional!=null) {
            for (Additional additional1 : IncidentDetailsAllActivitynew.eventBase.listAdditional) {
                if (additional1.AdditionalKey==(additional.AdditionalKey)) {
                    return additional1.LableName;
                }
            }
        }
        return "";

    }
    /**
     * Finds the saved entry whose first item belongs to this field and returns that item's ItemId,
     * which holds the typed text, to refill the box. get(0) throws IndexOutOfBoundsException when
     * a saved entry has an empty itemList.
     */
    private CharSequence checkAdditionalText2(Additional additional) {
        if(IncidentDetailsAllActivitynew.eventBase.listAdditional!=null) {
            for (Additional additional1 : IncidentDetailsAllActivitynew.eventBase.listAdditional) {
                if (additional1.itemList.get(0).FiledId==(additional.ComConActionAdditionaleFieldId)) {
                    return additional1.itemList.get(0).ItemId;
                }
            }
        }
        return "";

    }

   /**
    * Returns the spinner index of this field's saved option. For the saved entry with the same
    * field id, the first saved item that matches an option by ItemId gives j + 1, where the +1
    * skips the placeholder. Example: saved ItemId 7 with options 5 and 7 gives j 1 and returns 2.
    * Exceptions inside an entry are ignored and the scan goes on; no match returns 0.
    */
   private int checkAdditional(Additional additional1){
       if( IncidentDetailsAllActivitynew.eventBase.listAdditional!=null) {
           for (Additional additional : IncidentDetailsAllActivitynew.eventBase.listAdditional) {
               try {
               if (additional.ComConActionAdditionaleFieldId == additional1.ComConActionAdditionaleFieldId) {
                   for (int i=0;i<additional.itemList.size();i++) {
                       for (int j=0;j<additional1.itemList.size();j++) {
                           if (additional.itemList.get(i).ItemId.equals(additional1.itemList.get(j).ItemId)) {
                               {
                                   return j+1;

                               }
                           }
                       }
                   }
               }
           }
               catch(Exception e){

               }
           }
       }
       return 0;
   }


    /**
     * Clears listtt, fills it with the item names in order and returns the same list; enterSpinner
     * below does exactly the same.
     */
    private ArrayList<String> additional( ArrayList<Items> list , ArrayList<String> listtt){
        listtt.clear();
        for (Items items :list){
            listtt.add(items.ItemName);
        }
        return  listtt;

    }
    private ArrayList<String> enterSpinner( ArrayList<Items> list , ArrayList<String> listtt){
        listtt.clear();
        for (Items items :list){
            listtt.add(items.ItemName);
        }
        return  listtt;

    }
    /**
     * Adds the item only if listItemSave has no entry of this field matching its ItemId, and tags
     * it with this field's id and drops the field's earlier entries first. The Items object from
     * itemList is itself changed and stored.
     */
    private void addItemToList(Items item, Additional additional) {
        boolean have=false;
        for (Items items :context.listItemSave){
            if(items.FiledId==additional.ComConActionAdditionaleFieldId && item.ItemId.equals(items.ItemId)){
                have=true;
                break;
            }
        }
        if(have==false){
            removeFieldItems(additional);
            item.FiledId=additional.ComConActionAdditionaleFieldId;
            context.listItemSave.add(item);
        }
    }

    private void enterList(int id, int position, View convertView) {
        ListView list=(ListView) convertView.findViewById(R.id.list);
        listIncident.get(position).checked=true;
        int id1=Integer.parseInt(listIncident.get(position).itemList.get(id).ItemId);
        list.setAdapter(new IncidentAllAdapterNew(id1, listIncident, context));
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

            }
        });
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {

    }

    /**
     * Holds one row's views; getView stores it in the row's tag.
     */
    public static class ViewHolder {


        Spinner spChoose;
        EditText detailsEt;
        TextView tvChoose;
        ListView list;
        LinearLayout linearLayout;
    }
}
