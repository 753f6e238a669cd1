/*
 * Shows a dialog on top of MsgActivityNew for one event, holding its caller, contact, address and
 * location details, with every null text replaced by a single space. The constructor turns the
 * coordinates string into the lon and lat fields, and onCreate only inflates the layout. The
 * private helpers post the responder's status through SA and then react to the reply: after an "on
 * my way" reply they open Waze at the stored location, and after a "not available" reply they
 * close the host activity. Both use the host activity for resources, progress dialogs and starting
 * intents.
 */
package com.projects.octopusPro.activities;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.projects.octopusPro.GCMIntentService;
import com.projects.octopusPro.R;
import com.projects.octopusPro.base.SA;
import com.projects.octopusPro.events.GMSUserGetMessageDetailsDone;
import com.projects.octopusPro.tools.Funcs;

import java.net.URL;

import org.json.JSONArray;
import org.json.JSONObject;

public class MsgPopUpActivityNew  extends Dialog{
	
	public MsgActivityNew activity;
	String alertId,UPic,stringTelNew;
	public String eventId,fullName,numberToCall,  address, workAddress,title,coordinates,comments,medicine;
	int MessageTypeIdNew;
	Button btCall,btFinish,btReply,btWaze,btInfo,btGoogle;
	LinearLayout llAway,l_m_addimg;
	ImageButton imageAttach,btnAddImage;
	URL url3;
	Bitmap bmp3,selImage;
	JSONArray json2,x;
	MsgPopUpActivityNew tContext;
	Dialog myDialog;
	EditText etSend; 
	Spinner sUsers,sGroups;
	ToggleButton toggleButtonFriend;
	TextView tSendNew;
    boolean inBound=false;
    /**
     * Starts empty. The constructor sets lon and lat to "0.0" when coordinates is null, and
     * replaces them only when the string splits into at least two parts, so a one-part value such
     * as "34.7" leaves both empty.
     */
    public String lon="";
    public String lat="";
    String awayLon="";
    String awayLat="";

    /**
     * Each null text argument is stored as " " rather than null, so later string use of these
     * fields never sees null.
     */
    public MsgPopUpActivityNew(MsgActivityNew msgActivityNew, String title, String coordinates, String eventId, String fullName, String numberToCall, String comments, String medicine,
                               String workAddress, String address) {
        super(msgActivityNew);
        // Sets the static flag on GCMIntentService as soon as the dialog is constructed, before it
        // is shown.
        GCMIntentService.IsShowAlert = true;
        this.activity=msgActivityNew;
        this.eventId=eventId;
        if(fullName==null){
            this.fullName=" ";
        }else{
            this.fullName=fullName;
        }
        if(numberToCall==null){
            this.numberToCall=" ";
        }else{
            this.numberToCall=numberToCall;
        }
        if(comments==null){
            this.comments=" ";
        }else{
            this.comments=comments;
        }
        if(medicine==null){
            this.medicine=" ";
        }else{
            this.medicine=medicine;
        }
        if(workAddress==null){
            this.workAddress=" ";
        }else{
            this.workAddress=workAddress;
        }
        if(address==null){
            this.address=" ";
        }else{
            this.address=address;
        }
        if(title==null){
            this.title=" ";
        }else{
            this.title=title;
        }
        if(coordinates==null){
            this.coordinates=" ";
            lon="0.0";
            lat="0.0";
        }else{
            this.coordinates=coordinates;

        }
        // coordinates arrive as "lon lat"
        if(coordinates!=null && !coordinates.isEmpty()){
            String ezer=" ";
            String [] parts=coordinates.split(ezer);
            if(parts.length>1){
                lon=parts[0];
                lat=parts[1];
            }

        }
    }

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_msg_pop_upnew);
        tContext=this;

    }
    private void away(){
        // Copies the position at call time, so the navigation intent built in the callback uses
        // these values even if lon or lat change while the request is pending.
        awayLon=lon;
        awayLat=lat;
        final Dialog dialog=Funcs.showProgress(activity.getResources().getString(R.string.sendingData), activity);
        SA.SendResponderOnMyWay(activity.getBaseContext(), eventId,new GMSUserGetMessageDetailsDone() {

            @Override
            public void getMessageDetailsDone(String res, boolean succeded,
                                              JSONObject result) {
                // Runs on any reply, because succeded is not checked, so navigation starts whether
                // or not the server accepted the status.
                dialog.dismiss();
                try{
                    // The geo URI takes latitude first, so the stored "lon lat" order is reversed
                    // here, for example "geo:32.08,34.78".
                    Intent navigation = new Intent(android.content.Intent.ACTION_VIEW, 	Uri.parse("geo:" + awayLat + "," + awayLon));
                    navigation.setPackage("com.waze");
                    activity.startActivity(navigation);
                }catch(Exception e){
                    Funcs.showAlert2 ("Waze not installed. Please install and try again." , activity,  null).show();
                }
            }
        });

    }

    private void btNotAway() {
        final Dialog dialog=Funcs.showProgress(activity.getResources().getString(R.string.sendingData), activity);
        SA.SendResponderNotAvailable(activity.getBaseContext(), eventId,new GMSUserGetMessageDetailsDone() {

            @Override
            public void getMessageDetailsDone(String res, boolean succeded,
                                              JSONObject result) {
                dialog.dismiss();
                // Closes the whole host activity, not just this dialog, whatever the reply says.
                activity.finish();
            }
        });

    }



    private void enableDis(boolean enable, Button bt, int color) {
        bt.setEnabled(enable);
        bt.setBackgroundColor(color);
    }
    private void addImage(View t) {
        try {
            JSONObject j = new JSONObject();
            j.put("GMSFor", "ADDIMAGE");
            // The JSON tag marks the view, so the host's context-menu code can tell this menu
            // apart by its "GMSFor" value.
            t.setTag(j);
            activity.registerForContextMenu(t);
            // Long press is turned off, so this menu opens only through the openContextMenu call
            // below.
            t.setLongClickable(false);
            activity.openContextMenu(t);
        } catch (Exception e) {
        }
    }



}
