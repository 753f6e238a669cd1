/*
 * Shows one message from MsgActivity as a dialog, then fetches the message's full details to fill
 * in the sender and address, set the destination for the navigation buttons and supply the holder
 * data that the call and info buttons read. The details callback replaces res and sets myloc.
 * Until it runs, the navigation buttons do nothing and the call and info buttons read the summary
 * that was passed in. A toggle loads either organization groups or users into the sGroups spinner
 * and keeps the raw array in json2, offset by one placeholder entry. The reply button sends the
 * typed text as a reply to this message when the placeholder is selected, and otherwise as a new
 * message to the chosen group or user id. Two status buttons, hidden below permission level 3,
 * report the responder's availability for this message.
 */
package com.projects.octopusPro.activities;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.google.android.gms.maps.model.LatLng;
import com.projects.octopusPro.R;
import com.projects.octopusPro.base.GMSUser;
import com.projects.octopusPro.base.SA;
import com.projects.octopusPro.events.GMSUserGetMessageDetailsDone;
import com.projects.octopusPro.events.GMSUserGetMessagesDone;
import com.projects.octopusPro.events.GMSUserSendMessageDone;
import com.projects.octopusPro.tools.Funcs;

import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Every button of the popup, and the close button of the info dialog it opens, goes through the
 * single onClick below, dispatched by view id. Only the friend toggle has its own listener.
 */
public class MsgPopUpActivity extends Dialog implements
        android.view.View.OnClickListener {
    Button Quit, btGoogle, btWaze, btInfo, btReply, btCall;
    EditText etSend;
    /**
     * Host screen: it supplies resources and progress dialogs, starts the call and navigation
     * intents, and provides selImage, currLoc and checkIncident for sending.
     */
    public MsgActivity activity;
    MsgPopUpActivity tContext;
    TextView tSend;
    LinearLayout l_m_addimg;
    /**
     * Starts as the message summary passed in. The details callback swaps in the detailed object,
     * and the call and info handlers read AlarmingGuard from whichever object it holds.
     */
    JSONObject res;
    ImageButton btnAddImage, imageAttach;
    LinearLayout llAway;
    /**
     * Raw array behind the sGroups spinner, overwritten on every toggle reload. Spinner position p
     * maps to index p - 1 because position 0 is a placeholder.
     */
    JSONArray json2;
    ToggleButton toggleButtonFriend;
    Spinner sGroups;
    Spinner sUsers;
    /**
     * MessageId of this message. It stays null if res lacks that key, and it is then passed as
     * null to the details request, the reply and both status calls.
     */
    String alertId = null;
    boolean inBound = false;
    int MessageTypeId;
    String stringTel;
    /**
     * Shared between the info handler and its download thread. bmp3 outlives each info dialog, so
     * it still holds the last downloaded picture when the panel is opened again.
     */
    URL url3;
    String UPic;
    Bitmap bmp3;
    /**
     * Built anew on each press of the info button. The close case dismisses whichever one was
     * built last.
     */
    Dialog myDialog;
    /**
     * Null until the details callback runs. Each navigation case checks it before building an
     * intent.
     */
    LatLng myloc;
    JSONArray x;
    /**
     * Image attached to a new, non-reply message. It is copied from the host just before sending
     * and cleared when the send callback runs.
     */
    Bitmap selImage;

    /**
     * onCreate reads MessageText, MessageId, IsInbound and MessageTypeId from res, and it
     * tolerates any of them being missing.
     */
    public MsgPopUpActivity(MsgActivity activityM, JSONObject res) {
        super(activityM);
        this.activity = activityM;
        this.res = res;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Every findViewById below depends on this layout being set first.
        setContentView(R.layout.activity_msg_pop_up);
        btGoogle = (Button) findViewById(R.id.bt_google_msg);
        tContext = this;
        final Button btMap = (Button) findViewById(R.id.bt_map_msg);
        final Button btWaze = (Button) findViewById(R.id.bt_waze_msg);
        final Button btInfo = (Button) findViewById(R.id.bt_info_msg);
        final Button btReply = (Button) findViewById(R.id.bt_reply_msg);
        final Button btCall = (Button) findViewById(R.id.bt_call_msg);
        final Button btAway = (Button) findViewById(R.id.bt_away);
        final Button btNotAway = (Button) findViewById(R.id.bt_aviable_noto);
        final TextView tvAddress = (TextView) findViewById(R.id.tv_address_msg);
        final TextView tvName = (TextView) findViewById(R.id.tv_msg_name);

        etSend = (EditText) findViewById(R.id.et_message);

        // A missing MessageText is only logged, and the field keeps the layout's own text.
        try {
            etSend.setText(res.getString("MessageText"));
        } catch (JSONException e1) {
            e1.printStackTrace();
        }
        btnAddImage = (ImageButton) findViewById(R.id.addimg);

        sGroups = (Spinner) findViewById(R.id.grouptypespiner);
        llAway = (LinearLayout) findViewById(R.id.ll_aviable_away);
        l_m_addimg = (LinearLayout) findViewById(R.id.l_m_addimg);

        btnAddImage.setOnClickListener(this);
        Quit = (Button) findViewById(R.id.bt_close_msgo);
        btGoogle.setOnClickListener(this);
        btMap.setOnClickListener(this);
        btWaze.setOnClickListener(this);
        btInfo.setOnClickListener(this);
        btReply.setOnClickListener(this);
        btCall.setOnClickListener(this);
        btAway.setOnClickListener(this);
        btNotAway.setOnClickListener(this);
        Quit.setOnClickListener(this);
        // The two responder status buttons are hidden below permission level 3 and keep their
        // layout visibility otherwise.
        if (MainActivity.PermissionLevel < 3) {
            btAway.setVisibility(View.GONE);
            btNotAway.setVisibility(View.GONE);
        }

        // The reads stop at the first missing key. Without MessageId, alertId stays null, and
        // inBound and MessageTypeId keep their defaults of false and 0.
        try {
            alertId = res.getString("MessageId");
            inBound = res.getBoolean("IsInbound");
            MessageTypeId = res.getInt("MessageTypeId");

        } catch (Exception e) {
        }
        // The status row is made visible only when MsgActivity.fromPush is set. Otherwise it keeps
        // the visibility from the layout.
        if (MsgActivity.fromPush) {
            llAway.setVisibility(View.VISIBLE);
        }

        // The request is asynchronous, so until its callback runs, res still holds the summary and
        // myloc is null.
        GMSUser.getCurrentUser().getMessageDetails(alertId, inBound,
                new GMSUserGetMessageDetailsDone() {

                    @Override
                    public void getMessageDetailsDone(String res, boolean succeded, JSONObject result) {
                        try {
                            if (succeded) {
                                String alarm = "";

                                // The location is read before res is replaced. If Latitude or
                                // Longitude is missing, the outer catch skips the rest, and res,
                                // the address and the name stay unchanged.
                                myloc = new LatLng(result.getDouble("Latitude"),
                                        result.getDouble("Longitude"));
                                // Replacing the shared res means that later call and info presses
                                // see the detailed fields rather than the summary.
                                MsgPopUpActivity.this.res = result;

                                // isNull is true both for an absent key and for a JSON null, so
                                // either case shows an empty address instead of the text null.
                                if (MsgPopUpActivity.this.res.isNull("AlarmAddressDescription"))
                                    tvAddress.setText("");
                                else
                                    tvAddress.setText(MsgPopUpActivity.this.res.getString("AlarmAddressDescription"));

                                if (MsgPopUpActivity.this.res.isNull("From"))
                                    tvName.setText("");
                                else
                                    tvName.setText(MsgPopUpActivity.this.res.getString("From"));

                                if (MsgPopUpActivity.this.res.has("AlarmingGuard")
                                        && MsgPopUpActivity.this.res.getString("AlarmingGuard") != null
                                        && MsgPopUpActivity.this.res.getString("AlarmingGuard") != "")
                                    alarm = MsgPopUpActivity.this.res.getString("AlarmingGuard");
                                if (alarm == "null") {
                                    // Call and info both depend on the AlarmingGuard data, so
                                    // enableDis disables and greys them together.
                                    enableDis(false, btCall, Color.GRAY);
                                    enableDis(false, btInfo, Color.GRAY);

                                }

                            }
                            else {
                                // On failure the location is still tried, so navigation can work
                                // even when the details call reports an error. A null result
                                // throws outside this inner catch and lands in the outer one.
                                try {
                                    myloc = new LatLng(
                                            result.getDouble("Latitude"),
                                            result.getDouble("Longitude"));
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    }

                });
        toggleButtonFriend = (ToggleButton) findViewById(R.id.tb_check_friend);
        toggleButtonFriend
                .setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, final boolean isChecked) {
                        // Each change reloads the spinner. Checked loads groups, unchecked loads
                        // users, and json2 is overwritten with the new list.
                        MsgPopUpActivity.this.enterSpinner(isChecked);

                    }
                });
        // setSelected changes only the selected state, not the checked state, so the change
        // listener does not fire. The direct call below loads the groups list instead.
        toggleButtonFriend.setSelected(true);
        enterSpinner(true);
    }

    private void enterSpinner(final boolean isChecked) {
        // Each callback dismisses the progress dialog first, before any parsing, so a parse error
        // cannot leave it open.
        final Dialog dialog = Funcs.showProgress(activity.getResources().getString(R.string.loadingData), activity);
        if (isChecked) {
            GMSUser.getCurrentUser().GetOrganizationGroups(new GMSUserGetMessagesDone() {

                @Override
                public void getMessagesDone(String res, boolean succeded, JSONArray json) {
                    dialog.dismiss();
                    try {
                        // Kept so that addMessage can turn the chosen spinner position back into a
                        // GroupId.
                        json2 = json;

                        final ArrayList<String> spinnerArray = new ArrayList<String>();
                        // The placeholder takes position 0. With three groups the entries are
                        // placeholder, group 0, group 1 and group 2, so spinner position 2 reads
                        // json2 index 1.
                        spinnerArray.add(activity.getString(R.string.selectgroup));
                        for (int i = 0; i < json.length(); i++)
                            spinnerArray.add(json.getJSONObject(i)
                                    .getString("GroupName"));
                        final ArrayAdapter<String> spinnerArrayAdapter = new ArrayAdapter<String>(
                                activity, android.R.layout.simple_spinner_item,
                                spinnerArray);
                        spinnerArrayAdapter
                                .setDropDownViewResource(android.R.layout.simple_dropdown_item_1line);
                        sGroups.setAdapter(spinnerArrayAdapter);
                        spinnerArrayAdapter.notifyDataSetChanged();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            });
        } else {
            GMSUser.getCurrentUser().GetUsers(new GMSUserGetMessagesDone() {

                @Override
                public void getMessagesDone(String res, boolean succeded, JSONArray json) {
                    dialog.dismiss();
                    try {
                        // In this branch json2 holds users, and addMessage reads UserId from it
                        // when the toggle is unchecked.
                        json2 = json;

                        final ArrayList<String> spinnerArray = new ArrayList<String>();
                        spinnerArray.add(activity.getString(R.string.select_friend));
                        for (int i = 0; i < json.length(); i++)
                            spinnerArray.add(json.getJSONObject(i).getString("FullName"));

                        ArrayAdapter<String> spinnerArrayAdapter = new ArrayAdapter<String>(
                                activity, android.R.layout.simple_spinner_item,
                                spinnerArray);
                        spinnerArrayAdapter
                                .setDropDownViewResource(android.R.layout.simple_dropdown_item_1line);
                        // Users go into the same sGroups spinner as groups, so the spinner shows
                        // whichever list the last toggle change loaded.
                        sGroups.setAdapter(spinnerArrayAdapter);
                        spinnerArrayAdapter.notifyDataSetChanged();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            });
        }
    }

    private void enterSpinnerUser(final boolean isChecked) {
        final Dialog dialog = Funcs.showProgress(activity.getResources().getString(R.string.loadingData), activity);
        if (isChecked) {
            GMSUser.getCurrentUser().GetOrganizationGroups(new GMSUserGetMessagesDone() {

                @Override
                public void getMessagesDone(String res, boolean succeded, JSONArray json) {
                    dialog.dismiss();
                    try {
                        json2 = json;

                        final ArrayList<String> spinnerArray = new ArrayList<String>();
                        spinnerArray.add(activity.getString(R.string.selectuser));
                        for (int i = 0; i < json.length(); i++)
                            spinnerArray.add(json.getJSONObject(i)
                                    .getString("UserName"));
                        final ArrayAdapter<String> spinnerArrayAdapter = new ArrayAdapter<String>(
                                activity, android.R.layout.simple_spinner_item,
                                spinnerArray);
                        spinnerArrayAdapter
                                .setDropDownViewResource(android.R.layout.simple_dropdown_item_1line);
                        sUsers.setAdapter(spinnerArrayAdapter);
                        spinnerArrayAdapter.notifyDataSetChanged();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            });
        } else {
            GMSUser.getCurrentUser().GetUsers(new GMSUserGetMessagesDone() {

                @Override
                public void getMessagesDone(String res, boolean succeded, JSONArray json) {
                    dialog.dismiss();
                    try {
                        json2 = json;

                        final ArrayList<String> spinnerArray = new ArrayList<String>();
                        spinnerArray.add(activity.getString(R.string.select_friend));
                        for (int i = 0; i < json.length(); i++)
                            spinnerArray.add(json.getJSONObject(i).getString("FullName"));

                        ArrayAdapter<String> spinnerArrayAdapter = new ArrayAdapter<String>(
                                activity, android.R.layout.simple_spinner_item,
                                spinnerArray);
                        spinnerArrayAdapter
                                .setDropDownViewResource(android.R.layout.simple_dropdown_item_1line);
                        sUsers.setAdapter(spinnerArrayAdapter);
                        spinnerArrayAdapter.notifyDataSetChanged();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            });
        }
    }

    @Override
    public void onClick(View v) {
        // R.id.close belongs to the info dialog built in the info case, whose close button is also
        // wired to this listener.
        switch (v.getId()) {
            case R.id.bt_close_msgo:
                // tContext is this dialog, so this closes the popup itself.
                tContext.dismiss();
                break;
            case R.id.addimg:
                addImage(v);
                break;
            case R.id.bt_reply_msg:
                // The image row is revealed on every reply press, including when addMessage
                // rejects empty text.
                l_m_addimg.setVisibility(View.VISIBLE);
                addMessage();
                break;
            case R.id.bt_call_msg:
                try {
                    // Reads the number from AlarmingGuard in res, which holds the detailed object
                    // once the details callback has run. Any lookup failure lands in the empty
                    // catch below, and the press does nothing.
                    String tell = res.getJSONObject("AlarmingGuard")
                            .getString("holderPphone");
                    if (tell == null || tell.equals(""))
                        break;

                    // ACTION_CALL places the call directly instead of opening the dialer. If the
                    // app lacks the call permission, the SecurityException is swallowed by the
                    // empty catch.
                    Intent callIntent = new Intent(
                            "android.intent.action.CALL",
                            Uri.parse("tel:" + tell));
                    activity.startActivity(callIntent);
                } catch (Exception e) {
                }
                break;
            case R.id.bt_info_msg:
                // A fresh dialog is built on each press and stored in myDialog so the close case
                // can dismiss it.
                myDialog = new Dialog(activity);
                myDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                myDialog.setContentView(R.layout.usersendpushalarm);
                myDialog.getWindow().setBackgroundDrawable(
                        new ColorDrawable(android.graphics.Color.TRANSPARENT));
                // Not cancelable, so back presses and outside taps do not close it; only its close
                // button does.
                myDialog.setCancelable(false);
                myDialog.getWindow().setLayout(
                        android.view.ViewGroup.LayoutParams.MATCH_PARENT,
                        android.view.ViewGroup.LayoutParams.MATCH_PARENT);

                final ImageButton approve_details = (ImageButton) myDialog
                        .findViewById(R.id.approve_details);

                // UPic is a field, so if this lookup throws, it keeps whatever value an earlier
                // open stored.
                try {
                    UPic = res.getJSONObject("AlarmingGuard").getString(
                            "UserImageURI");
                } catch (JSONException e1) {
                    e1.printStackTrace();
                }

                if (UPic == null || UPic.equals(""))
                    approve_details.setImageResource(R.drawable.person);

                else {

                    try {
                        // Download the picture on a worker thread and show it when it arrives
                        Thread t = new Thread(new Runnable() {
                            @Override
                            public void run() {
                                InputStream in = null;
                                try {
                                    url3 = new URL(UPic);
                                    in = url3.openConnection().getInputStream();
                                    // The decoded picture is scaled to 100 by 100 pixels. Any
                                    // network or decode failure is logged and leaves bmp3 as it
                                    // was.
                                    bmp3 = Bitmap.createScaledBitmap(BitmapFactory.decodeStream(in), 100, 100, true);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                } finally {
                                    if (in != null) {
                                        try {
                                            in.close();
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    }
                                }
                                // Views may be touched only on the main thread, so the result is
                                // posted back through the button instead of being set on this
                                // worker thread.
                                approve_details.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (bmp3 != null) {
                                            approve_details.setImageBitmap(bmp3);
                                        } else {
                                            approve_details.setImageResource(R.drawable.person);
                                        }
                                    }
                                });
                            }
                        });
                        t.start();
                        // bmp3 is a field, so until the download finishes it may still hold
                        // whatever an earlier open of this panel stored in it.
                        if (bmp3 != null) {
                            approve_details.setImageBitmap(bmp3);
                        } else {
                            approve_details.setImageResource(R.drawable.person);
                        }
                    } catch (Exception e) {
                        approve_details.setImageResource(R.drawable.person);
                        e.printStackTrace();
                    }
                }
                // ======LastUpdate=====
                TextView lastupdate = (TextView) myDialog.findViewById(R.id.lastupdate);
                // Only the label gets the separator. No update time is written into this dialog.
                lastupdate.setText(lastupdate.getText() + " : ");
                // ======MDVisitorName=========
                TextView MDvisitorName = (TextView) myDialog.findViewById(R.id.MDvisitorName);
                try {
                    // Values longer than 15 characters are cut to 15 and end with three dots. For
                    // example, a 20-character name shows its first 15 characters plus the dots, 18
                    // characters in all.
                    String o = res.getString("From");
                    if (o.length() > 15)
                        o = o.substring(0, 15) + "...";
                    MDvisitorName.setText(o);

                } catch (JSONException e1) {
                    e1.printStackTrace();
                }


                // =======Remarks==========
                TextView rema = (TextView) myDialog.findViewById(R.id.rema);
                // Appending to the label's current text adds the separator only once, because the
                // dialog and its views are rebuilt on each press.
                rema.setText(rema.getText() + " : ");
                String p;
                TextView remarks = (TextView) myDialog.findViewById(R.id.remarks);
                try {
                    // Each field has its own try, so a missing key leaves only that line unfilled
                    // and the rest of the dialog still fills in.
                    p = res.getJSONObject("AlarmingGuard").getString(
                            "holderRemarks");
                    if (p.length() > 15)
                        p = p.substring(0, 15) + "...";

                    remarks.setText(p);

                } catch (JSONException e1) {
                    e1.printStackTrace();
                }

                // ===========Medicine============

                TextView med = (TextView) myDialog.findViewById(R.id.med);
                med.setText(med.getText() + " : ");

                TextView txtMedicine = (TextView) myDialog
                        .findViewById(R.id.txtMedicine);
                try {
                    String u = res.getJSONObject("AlarmingGuard").getString(
                            "holderListOfPeels");
                    if (u.length() > 15)
                        u = u.substring(0, 15) + "...";
                    txtMedicine.setText(u);

                } catch (JSONException e1) {
                    e1.printStackTrace();
                }

                // =======WorkAddress=========
                TextView add = (TextView) myDialog.findViewById(R.id.add);
                add.setText(add.getText() + " : ");

                TextView alarmSAddress = (TextView) myDialog
                        .findViewById(R.id.alarmSAddress);

                try {
                    String oo = res.getJSONObject("AlarmingGuard").getString(
                            "holderWaddress");
                    if (oo.length() > 15)
                        oo = oo.substring(0, 15) + "...";
                    alarmSAddress.setText(oo);
                } catch (JSONException e1) {
                    e1.printStackTrace();
                }

                // =========alarmM Address======
                TextView am = (TextView) myDialog.findViewById(R.id.am);
                am.setText(am.getText() + " : ");

                TextView alarmMAddress = (TextView) myDialog
                        .findViewById(R.id.alarmMAddress);
                try {
                    String pp = res.getJSONObject("AlarmingGuard").getString(
                            "holderPaddress");
                    if (pp.length() > 15) {
                        int cc = 15;
                        // subSequence followed by string concatenation gives the same 15-character
                        // cut plus dots as the other fields.
                        pp = pp.subSequence(0, cc) + "...";
                    }
                    alarmMAddress.setText(pp);

                } catch (JSONException e1) {
                    e1.printStackTrace();
                }

                Button x = (Button) myDialog.findViewById(R.id.close);
                // Passing this routes the dialog's close button to the R.id.close case of this
                // same onClick.
                x.setOnClickListener(this);
                myDialog.show();

                break;
            case R.id.bt_map_msg:
                // setPackage limits the intent to that app, so if it is absent, startActivity
                // throws ActivityNotFoundException. Before the details callback has set myloc,
                // nothing happens.
                if (myloc == null)
                    break;
                try {
                    Intent navigation = new Intent(
                            Intent.ACTION_VIEW,
                            Uri.parse("http://maps.google.com/maps?daddr=" + myloc.latitude + "," + myloc.longitude));
                    navigation.setPackage("com.google.android.apps.maps");
                    activity.startActivity(navigation);
                } catch (Exception e) {
                    Funcs.showAlert2("Google Maps not installed. Please install and try again.", activity, null).show();
                }
                break;
            case R.id.bt_waze_msg:
                if (myloc == null)
                    break;
                try {
                    // Waze gets a plain geo URI with the same coordinates instead of the maps URL.
                    // As in the map case, a missing app ends in the alert.
                    Intent navigation = new Intent(Intent.ACTION_VIEW, Uri.parse("geo:" + myloc.latitude + "," + myloc.longitude));
                    navigation.setPackage("com.waze");
                    activity.startActivity(navigation);
                } catch (Exception e) {
                    Funcs.showAlert2("Waze not installed. Please install and try again.", activity, null).show();
                }
                break;
            // Behaves exactly like the map button: the same URL, the same package and the same
            // fallback alert.
            case R.id.bt_google_msg:
                if (myloc == null)
                    break;
                try {
                    Intent navigation = new Intent(
                            Intent.ACTION_VIEW,
                            Uri.parse("http://maps.google.com/maps?daddr="
                                    + myloc.latitude + "," + myloc.longitude));
                    navigation.setPackage("com.google.android.apps.maps");
                    activity.startActivity(navigation);
                } catch (Exception e) {
                    Funcs.showAlert2("Google Maps not installed. Please install and try again.", activity, null).show();
                }
                break;
            case R.id.bt_away:
                Away();
                break;
            case R.id.bt_aviable_noto:
                btNotAway();

                break;
            case R.id.close:

                // Reached from the info dialog's close button, which is wired only after myDialog
                // has been assigned in the info case.
                myDialog.dismiss();
                break;
        }
    }

    /**
     * Reports the responder as on the way for alertId. The progress dialog closes on any outcome,
     * and the result is not shown to the user.
     */
    private void Away() {
        final Dialog dialog = Funcs.showProgress(activity.getResources().getString(R.string.sendingData), activity);
        SA.SendResponderOnMyWay(activity.getBaseContext(), alertId, new GMSUserGetMessageDetailsDone() {
            @Override
            public void getMessageDetailsDone(String res, boolean succeded, JSONObject result) {
                dialog.dismiss();
            }
        });
    }

    /**
     * Same flow as Away, but reports the responder as not available.
     */
    private void btNotAway() {
        final Dialog dialog = Funcs.showProgress(activity.getResources().getString(R.string.sendingData), activity);
        SA.SendResponderNotAvailable(activity.getBaseContext(), alertId, new GMSUserGetMessageDetailsDone() {
            @Override
            public void getMessageDetailsDone(String res, boolean succeded, JSONObject result) {
                dialog.dismiss();
            }
        });

    }

    /**
     * Sets the enabled state and the background colour together, so a disabled button also looks
     * disabled.
     */
    private void enableDis(boolean b, Button bt, int i) {
        bt.setEnabled(b);
        bt.setBackgroundColor(i);
    }

    /**
     * Sends the typed text as a reply or as a new message, depending on the spinner selection.
     * Empty text only shows a toast and sends nothing.
     */
    public void addMessage() {

        if (etSend.getText().toString().equals("")) {
            Toast.makeText(
                    activity,
                    activity.getResources().getString(R.string.app_name_toast)
                            + activity.getResources().getString(R.string.fillFields), Toast.LENGTH_LONG).show();
        }

        else {
            GMSUser user = GMSUser.getCurrentUser();
            {
                try {
                    // Holds either a GroupId or a UserId, depending on the toggle. Both go into
                    // the same argument of SendMessage.
                    int groupId = 0;
                    // Position 0 is the placeholder entry. In that case the text goes out only as
                    // a reply to alertId.
                    if (sGroups.getSelectedItemPosition() == 0) {
                        final Dialog dialog = Funcs.showProgress(activity.getResources().getString(R.string.sendingData), activity);
                        // Uses the host's selImage and checkIncident directly, not the field copy
                        // made further down.
                        SA.ReplyMessage(activity.checkIncident, alertId, etSend.getText().toString(), activity.selImage, new GMSUserGetMessageDetailsDone() {

                            @Override
                            public void getMessageDetailsDone(String res, boolean succeded, JSONObject result) {
                                dialog.dismiss();
                                // A failed reply keeps the draft and says why.
                                if (succeded)
                                    etSend.setText("");
                                else
                                    Funcs.showAlert2(res, activity, null).show();
                            }

                        });
                        // Returning here skips the clear at the end of the method, so in the reply
                        // path only a successful callback empties the field.
                        return;
                    } else if (toggleButtonFriend.isChecked()) {
                        // Subtracts 1 for the placeholder entry. For example, position 3 reads
                        // json2 index 2. A lookup failure stops the send.
                        try {
                            // Read with GroupId because the toggle is checked. The toggle's
                            // current state picks the key, so json2 must have been loaded under
                            // that same state.
                            groupId = json2.getJSONObject(
                                    sGroups.getSelectedItemPosition() - 1)
                                    .getInt("GroupId");
                        } catch (Exception e) {
                            e.printStackTrace();
                            return;
                        }
                    } else {
                        try {
                            groupId = json2.getJSONObject(
                                    sGroups.getSelectedItemPosition() - 1)
                                    .getInt("UserId");
                        } catch (Exception e) {
                            e.printStackTrace();
                            return;
                        }

                    }

                    selImage = activity.selImage;
                    // Besides the text, the copied image, the host's currLoc and the chosen id go
                    // out with the message.
                    user.SendMessage(false, false, 1, etSend.getText()
                            .toString(), 0, selImage, activity.currLoc, groupId, new GMSUserSendMessageDone() {

                        @Override
                        public void sendMessageDone(String res, boolean succeded) {
                            // Whatever the outcome, the callback clears the copied image and
                            // refreshes the host. On success it also shows a toast and closes the
                            // popup.
                            selImage = null;
                            activity.Refresh();
                            if (!succeded) {
                                Funcs.showAlert2(res, activity, null).show();
                            } else if (succeded) {
                                Toast.makeText(
                                        activity,
                                        activity.getResources().getString(
                                                R.string.app_name_toast)
                                                + activity.getResources()
                                                .getString(
                                                        R.string.MsgSent),
                                                Toast.LENGTH_LONG).show();

                                dismiss();
                            } else
                                Toast.makeText(
                                        activity,
                                        activity.getResources()
                                                .getString(
                                                        R.string.app_name_toast)
                                                + res, Toast.LENGTH_LONG)
                                                .show();
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            // The send call above got the text as a String when it was called, so clearing the
            // field here does not change what was sent.
            etSend.setText("");
        }

    }

    /**
     * Tags the button with a JSON marker and opens a context menu for it on the host. The tag
     * travels with the view that Android passes to the host's context-menu callbacks.
     */
    private void addImage(View v) {
        try {
            JSONObject j = new JSONObject();
            j.put("GMSFor", "ADDIMAGE");
            v.setTag(j);
            activity.registerForContextMenu(v);
            // Registering for a context menu makes the view long-clickable, so this turns it back
            // off. The menu then opens only through this press, and any failure is swallowed.
            v.setLongClickable(false);
            activity.openContextMenu(v);
        } catch (Exception e) {
        }
    }

}
