/*
 * Shows the current user's visitor appointments as table rows and lets the user add, open or
 * cancel them. onCreate sets up the action bar and loads the list through GMSUser.GetVisitors.
 * getData then turns each JSON appointment into an inflated row: the row's tag holds the
 * appointment for MessageClicked, and its delete button holds the AppointmentId. Adding and
 * editing both open NewMeetingActivity for a result, and on return onResume clears and reloads the
 * table unless onActivityResult saw RESULT_CANCELED. A successful cancel calls onResume itself to
 * reload, and loadGeneration lets only the newest of overlapping loads fill the table.
 */
package com.projects.octopusPro.activities;

import android.app.ActionBar;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import com.projects.octopusPro.R;
import com.projects.octopusPro.base.GMSUser;
import com.projects.octopusPro.events.GMSUserGetMessageDetailsDone;
import com.projects.octopusPro.events.GMSUserGetVisitorsDone;
import com.projects.octopusPro.tools.Funcs;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class VisitorsActivity extends Activity {
    private TableLayout tb;
    String OrganizationName;
    private Context tContext;
    /**
     * Stays false through the first onResume, which follows onCreate's own load, so the list is
     * not fetched twice. It is set true at the end of every onResume, and onActivityResult resets
     * it to false on RESULT_CANCELED so the resume after a cancelled edit keeps the current rows.
     */
    private boolean requiresRefresh=false;
    // Incremented by each visitors request; only the latest request may fill the table.
    private int loadGeneration = 0;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.visitors);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        tContext = this;
        tb = (TableLayout) findViewById(R.id.tb);
        // Initilize ActionBar + custom properties
        getActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        getActionBar().setCustomView(R.layout.actionbar_newlayout);

        TextView tv = (TextView) findViewById(R.id.header);

        tv.setText(getResources().getString(R.string.visitorsHeadline));
        ImageView i = (ImageView) findViewById(R.id.icontitle);
        i.setImageResource(R.drawable.back_new);
        // Clears any touch listener on the icon so only the click handler below reacts to it.
        i.setOnTouchListener(null);
        i.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        ImageView o = (ImageView) findViewById(R.id.lefticon);

        o.setImageResource(R.drawable.addvisitor);
        o.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    GMSUser user = GMSUser.getCurrentUser();
                    JSONObject UserInfo = user.getUserDetails();
                    // The permission flag is compared as the exact text "false", so any other
                    // value lets the user through. A missing key throws JSONException, which is
                    // only logged, so nothing opens.
                    if (UserInfo.getString("CanInviteGuests").equals("false")) {
                        Toast.makeText(tContext, getResources().getString(R.string.app_name_toast) + getResources().getString(R.string.cannotInviteGuests), Toast.LENGTH_LONG).show();
                    } else {
                        Intent p = new Intent(tContext, NewMeetingActivity.class);
                        // Request code 1 is not checked in onActivityResult; only the result code
                        // decides whether the next onResume reloads.
                        startActivityForResult(p, 1);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

        });

        final Dialog dialog = Funcs.showProgress(getResources().getString(R.string.loadingData), tContext);
        // The generation is captured before the request so the callback can tell whether a later
        // load from onResume has started since; if one has, this result is dropped.
        final int generation = ++loadGeneration;

        GMSUser user = GMSUser.getCurrentUser();
        user.GetVisitors(new GMSUserGetVisitorsDone() {

            @Override
            public void getVisitorsDone(String res, boolean succeded, JSONArray result) {
                // The dialog is dismissed whatever the outcome. On failure this first load leaves
                // the table empty and shows no message, while the reload in onResume shows an
                // alert.
                dialog.dismiss();
                if (succeded && generation == loadGeneration) {

                    try {
                        getData(result);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }


                }

            }
        });

    }

    /**
     * Opens NewMeetingActivity prefilled from the appointment JSON that getData stored as the
     * clicked row's tag.
     */
    private View.OnClickListener MessageClicked = new View.OnClickListener() {

        public void onClick(View view) {
            GMSUser user = GMSUser.getCurrentUser();
            try {
                JSONObject UserInfo = user.getUserDetails();

                if (UserInfo.getString("CanInviteGuests").equals("false")) {

                    Toast.makeText(tContext, getResources().getString(R.string.app_name_toast) + getResources().getString(R.string.cannotInviteGuests), Toast.LENGTH_LONG).show();
                } else {
                    JSONObject Appointment = (JSONObject) view.getTag();
                    Intent p = new Intent(tContext, NewMeetingActivity.class);
                    try {
                        // Each getString and getBoolean from here on throws when its key is
                        // missing or of the wrong type. The outer catch then skips
                        // startActivityForResult, so an appointment lacking any of these fields
                        // cannot be opened.
                        p.putExtra("AppointmentId", Appointment.getString("AppointmentId"));
                        p.putExtra("CanAccessSensativeAria", Appointment.getBoolean("CanAccessSensativeAria"));
                        p.putExtra("isCarAllowed", Appointment.getBoolean("isCarAllowed"));

                        p.putExtra("sEndTime", Appointment.getString("sEndTime"));
                        p.putExtra("MeetingNote", Appointment.getString("MeetingNote"));

                        p.putExtra("MeetingTitle", Appointment.getString("MeetingTitle"));
                        p.putExtra("sStartTime", Appointment.getString("sStartTime"));

                        p.putExtra("VisitorCarPlate", Appointment.getString("VisitorCarPlate"));
                        p.putExtra("VisitorCellPhone", Appointment.getString("VisitorCellPhone"));
                        p.putExtra("VisitorIdNum", Appointment.getString("VisitorIdNum"));
                        p.putExtra("VisitorName", Appointment.getString("VisitorName"));
                        p.putExtra("VisitorEmail", Appointment.getString("VisitorEmail"));
                        try {
                            // This key is optional. When it is missing or null, the fallback passes
                            // "0", a site no list holds, so no site is preselected.
                            p.putExtra("EdifcationId", String.valueOf(Appointment.getInt("DestinationEdificationId")));
                        } catch (Exception e) {
                            p.putExtra("EdifcationId", "0");
                        }
                        // Passed only when present, so the receiving screen sees no extra at all
                        // rather than false.
                        if (Appointment.has("VisitorHaveSigned")) {
                            p.putExtra("VisitorHaveSigned", Appointment.getBoolean("VisitorHaveSigned"));
                        }
                        startActivityForResult(p, 1);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            } catch (JSONException e1) {
                e1.printStackTrace();
            }

        }
    };

    /**
     * Appends one row per array element to tb without clearing it first; onResume clears tb, and
     * onCreate starts with it empty. A missing MeetingTitle, VisitorName, sStartTime, sEndTime or
     * AppointmentId throws out of the loop, and the rows already added stay in place.
     */
    private void getData(JSONArray totalAlerts) throws JSONException {

        for (int i = 0; i < totalAlerts.length(); i++) {


            TableRow row = new TableRow(
                    getApplicationContext());
            TableRow.LayoutParams tableRowParams = new TableRow.LayoutParams(
                    LayoutParams.FILL_PARENT,
                    LayoutParams.WRAP_CONTENT);
            row.setLayoutParams(tableRowParams);
            row.setGravity(Gravity.CENTER_HORIZONTAL);
            row.setPadding(0, 2, 0, 2);

            // With attachToRoot true, inflate adds the message layout as a child of row and
            // returns row itself, so the cast keeps the same row with the params and padding set
            // above.
            row = (TableRow) this.getLayoutInflater().inflate(R.layout.layout_visitors_message, row, true);
            FrameLayout ll = (FrameLayout) row.findViewById(R.id.ll);
            // Each frame's id becomes its array index; for example, the third appointment gets id
            // 2.
            ll.setId(i);
            ll.setOnClickListener(MessageClicked);
            ll.setTag(totalAlerts.getJSONObject(i));
            TextView headline = (TextView) ll.findViewById(R.id.headline);
            TextView date = (TextView) ll.findViewById(R.id.date);
            TextView time = (TextView) ll.findViewById(R.id.time);
            TextView visitor = (TextView) ll.findViewById(R.id.visitor);
            ImageView status = (ImageView) ll.findViewById(R.id.status);
            final ImageButton img = (ImageButton) ll.findViewById(R.id.delete);
            // The delete button keeps only the AppointmentId, and the confirm handler reads it
            // back from img's tag.
            img.setTag(totalAlerts.getJSONObject(i).getString("AppointmentId"));
            img.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    Funcs.showYesNoDialog(R.layout.myyesnodialog, getResources().getString(R.string.ruSure), tContext, getResources().getString(R.string.approve), getResources().getString(R.string.btnBack),
                            new OnClickListener() {

                                @Override
                                public void onClick(View v) {
                                    GMSUser user = GMSUser.getCurrentUser();
                                    final Dialog dialog = Funcs.showProgress(getResources().getString(R.string.delMeeting), tContext);

                                    user.cancelVisitorInvitation((String) img.getTag(), new GMSUserGetMessageDetailsDone() {
                                        @Override
                                        public void getMessageDetailsDone(String res,
                                                                          boolean succeded, JSONObject result) {
                                            if (!succeded) {
                                                dialog.dismiss();
                                                Funcs.showAlert2(res, tContext, null).show();
                                            } else {
                                                dialog.dismiss();
                                                // Calling onResume directly reuses its reload
                                                // branch, which runs because requiresRefresh is
                                                // already true once the first resume has passed.
                                                onResume();
                                            }
                                        }

                                    });
                                }
                            }, new OnClickListener() {

                                @Override
                                public void onClick(View v) {


                                }
                            }
                    );

                }
            });
            String starttime = totalAlerts.getJSONObject(i).getString("sStartTime");
            String endtime = totalAlerts.getJSONObject(i).getString("sEndTime");

            // VisitorHaveEntered is optional: a missing or non-boolean value is swallowed and
            // counts as not entered, so the status image keeps the layout's default.
            boolean VisitorHaveEntered = false;
            try {
                VisitorHaveEntered = totalAlerts.getJSONObject(i).getBoolean("VisitorHaveEntered");
            } catch (Exception e) {

            }

            if (VisitorHaveEntered)
                status.setImageResource(R.drawable.greenled_new);


            String title = totalAlerts.getJSONObject(i).getString("MeetingTitle");
            // Titles over 35 characters are cut to 35 plus "...", so a 50-character title shows as
            // 38 characters. Names below are cut the same way at 20.
            if (title.length() > 35)
                title = title.substring(0, 35) + "...";


            headline.setText(title);
            // The date field shows the start string and the time field the end string, both
            // exactly as received.
            date.setText(starttime);
            time.setText(endtime);

            String VName = totalAlerts.getJSONObject(i).getString("VisitorName");
            if (VName.length() > 20)
                VName = VName.substring(0, 20) + "...";
            visitor.setText(VName);


            tb.addView(row);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Skipped on the resume right after onCreate, whose own load is still running. Later
        // resumes, and the direct call after a cancelled invitation, clear the table and fetch
        // again.
        if (requiresRefresh) {
            tb.removeAllViews();
            // Bumping the generation here makes any load still in flight, from onCreate or an
            // earlier resume, drop its result when it returns.
            final int generation = ++loadGeneration;

            final Dialog dialog = Funcs.showProgress(getResources().getString(R.string.loadingData), tContext);

            GMSUser user = GMSUser.getCurrentUser();
            user.GetVisitors(new GMSUserGetVisitorsDone() {

                @Override
                public void getVisitorsDone(String res, boolean succeded, JSONArray result) {
                    if (!succeded) {
                        dialog.dismiss();
                        Funcs.showAlert2(res, tContext, null).show();
                    } else {
                        dialog.dismiss();
                        // succeded is always true in this branch, so the generation comparison is
                        // the check that decides.
                        if (succeded && generation == loadGeneration) {

                            try {
                                getData(result);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }


                        }
                    }
                }
            });
        }
        // Set after the check so every resume after the first reloads unless onActivityResult
        // clears it first. Android calls onActivityResult before the onResume that follows a
        // returned result.
        requiresRefresh=true;

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_CANCELED) {
            // Nothing changed, so no reload on resume
            requiresRefresh=false;
        }

    }


}
