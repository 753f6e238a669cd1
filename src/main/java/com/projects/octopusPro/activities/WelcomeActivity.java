/*
 * Acts as the launch screen: it starts the location, alert and WiFi services, sets up push
 * registration and a background flush of queued SA reports, then routes to LoginActivity or
 * MainActivity and finishes. onCreate starts a static Timer that, every 10 seconds while a network
 * is up, calls SendRoutinToAPI to drain the static queue qe. Each report goes through
 * SaReportOFFLINE, which posts it with SA.CreateComputedSAReport, uploads its images on success
 * and re-enqueues it on failure. Routing happens in ResumeOnCreate: no stored UserId or apiURL
 * leads to login, and an offline device goes straight to MainActivity. Otherwise the server's
 * Enabled check picks login or, after a Refresh, MainActivity.
 */
package com.projects.octopusPro.activities;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.ColorDrawable;
import android.location.LocationManager;
import android.media.AudioManager;
import android.media.ToneGenerator;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.SystemClock;
import android.provider.Settings;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.bugsense.trace.BugSenseHandler;
import com.google.android.gcm.GCMRegistrar;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.projects.octopusPro.AlertService;
import com.projects.octopusPro.GMSApplication;
import com.projects.octopusPro.LocationService;
import com.projects.octopusPro.R;
import com.projects.octopusPro.WiFiService;
import com.projects.octopusPro.activities.SA.SASecondActivity;
import com.projects.octopusPro.base.GMSUser;
import com.projects.octopusPro.base.SA;
import com.projects.octopusPro.events.GMSUserEnabledDone;
import com.projects.octopusPro.events.GMSUserPushDone;
import com.projects.octopusPro.events.GMSUserRefreshDone;
import com.projects.octopusPro.events.GMSUserUploadImageDone;
import com.projects.octopusPro.tools.Funcs;
import com.projects.octopusPro.tools.SaReportDTO;
import com.samsung.android.sdk.b2b.samples.appcontrol.tasks.loginTask;
import com.samsung.android.sdk.b2b.samples.appcontrol.utils.RequestResult;

import java.util.LinkedList;
import java.util.List;
import java.util.Queue;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ConcurrentLinkedQueue;

import org.json.JSONArray;
import org.json.JSONObject;

public class WelcomeActivity extends Activity {
    /**
     * Gates the loop in SendRoutinToAPI; it is set true in onCreate and again after each report is
     * created on the server.
     */
    boolean IsNotBegin;
    /**
     * Static, so one flush timer serves the process: it outlives this screen, which finishes as
     * soon as it routes on, and a new launch replaces it.
     */
    static Timer timer;

    /**
     * Runs at the end of onCreate, including after the offline dialog has been shown. The only
     * early return is the push-support check; the Play services dialog does not stop the routing
     * that follows.
     */
    private void ResumeOnCreate() {
        final GMSUser user = GMSUser.getCurrentUser();

        try {
            // checkDevice throws on devices without push support. The alert finishes the activity
            // when clicked, and this method stops here.
            GCMRegistrar.checkDevice(WelcomeActivity.this);
        } catch (Exception e) {
            Funcs.showAlert2("Push Service is not available on your device. \n Please install Google Services and try again.", WelcomeActivity.this, new OnClickListener() {

                @Override
                public void onClick(View v) {

                    WelcomeActivity.this.finish();
                }
            }).show();
            return;
        }
        GCMRegistrar.checkManifest(WelcomeActivity.this);
        String regId = GCMRegistrar.getRegistrationId(WelcomeActivity.this);
        // An empty ID means this device has no push registration yet, so one is requested. That
        // request completes asynchronously, so regId stays empty for the login task below.
        if (regId.equals("")) {

            GCMRegistrar.register(WelcomeActivity.this, "YOUR_GCM_SENDER_ID");
        } else {

            GCMRegistrar.isRegisteredOnServer(WelcomeActivity.this);
        }

        String deviceName = Build.MODEL;
        String deviceManufacturer = Build.MANUFACTURER;
        // Sent to the login task as the manufacturer, a space, then the model.
        deviceName = deviceManufacturer + " " + deviceName;

        // The login task runs in the background and its result callback does nothing, so the
        // routing below does not wait for it.
        new loginTask(regId, deviceName, new RequestResult() {

            @Override
            public void RequestResult(JSONObject res) {

            }
        }).execute((Void[]) null);


        int resultCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(WelcomeActivity.this);

        if (resultCode != ConnectionResult.SUCCESS) {
            // Request code 69 is passed to the error dialog. The dialog cannot be cancelled, and
            // dismissing it finishes the activity.
            Dialog errorDialog = GooglePlayServicesUtil.getErrorDialog(resultCode, WelcomeActivity.this, 69);
            if (errorDialog != null) {
            errorDialog.setCancelable(false);
            errorDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

                @Override
                public void onDismiss(DialogInterface dialog) {
                    WelcomeActivity.this.finish();
                }
            });
            errorDialog.show();
            }

        }

        Settings.Secure.getString(getContentResolver(), Settings.Secure.LOCATION_PROVIDERS_ALLOWED);

        String url = user.getString("apiURL");

        // A missing UserId or apiURL means there is no signed-in session, so the pending
        // notification count and launcher badge are reset to zero before going to login.
        if (user.getString("UserId") == null || url == null) {
            GMSApplication.setPendingNotificationsCount(0);
            MainActivity.setBadge(WelcomeActivity.this, 0);
            Intent i = new Intent(getApplicationContext(), LoginActivity.class);
            startActivity(i);
            finish();
        } else {
            if (isNetworkAvailable()) {
                // Read again so that a registration stored since the first read is the one sent to
                // Enabled.
                regId = GCMRegistrar.getRegistrationId(WelcomeActivity.this);
                final Context activity = WelcomeActivity.this;
                // On failure, Enabled takes the same reset-and-login path as a missing session.
                user.Enabled(regId, new GMSUserEnabledDone() {
                    public void userEnabledDone(String res, boolean succeeded) {
                        if (!succeeded) {
                            GMSApplication.setPendingNotificationsCount(0);
                            MainActivity.setBadge(activity, 0);
                            Intent i = new Intent(getApplicationContext(), LoginActivity.class);
                            startActivity(i);
                            finish();

                        }
                        if (succeeded) {
                            // MainActivity opens once Refresh returns, whether or not the refresh
                            // succeeded.
                            user.Refresh(new GMSUserRefreshDone() {

                                @Override
                                public void refreshDone(String res, boolean succeded) {
                                    Intent i = new Intent(getApplicationContext(), MainActivity.class);
                                    startActivity(i);
                                    finish();

                                }
                            });

                        }
                    }
                });
            } else {
                Intent i = new Intent(getApplicationContext(), MainActivity.class);
                startActivity(i);
                finish();
            }
        }


    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        BugSenseHandler.initAndStartSession(this, "YOUR_BUGSENSE_API_KEY");
        setContentView(R.layout.activity_welcome);
        // The three services start before any routing, so they run whichever screen the user ends
        // on.
        startService(new Intent(this, LocationService.class));
        startService(new Intent(this, AlertService.class));
        startService(new Intent(this, WiFiService.class));


        final GMSUser user = GMSUser.getCurrentUser();
        IsNotBegin = true;
        // Cancelling the previous timer before creating a new one keeps a single flush task per
        // process even when this screen is created again.
        if (timer != null)
            timer.cancel();
        timer = new Timer();
        // Fires once at once, then every 10,000 ms. The task runs on the Timer's own thread, so
        // the tone and sleep in SendRoutinToAPI block that thread, not the UI.
        timer.scheduleAtFixedRate(new TimerTask() {

            @Override
            public void run() {
                if (isNetworkAvailable()) // check internet access
                {
                    if (qe.size() > 0) {
                        if (isNetworkAvailable())//when wan is back
                        {
                            SendRoutinToAPI();//send reports by queue
                        }
                    }
                }
            }
        }, 0, 10000);//do routin every 10 seconds

        // Without an emergency phone the app alerts and returns here, skipping ResumeOnCreate.
        // With one, a dialog offers to call it or exit, and onCreate goes on to ResumeOnCreate
        // while the dialog shows.
        if (!isNetworkAvailable()) {
            final String orgEmerPhone;
            orgEmerPhone = user.getString("orgEmerPhone");

            if (orgEmerPhone == null)
            {
                Funcs.showAlert2("No internet connection application will exit now", this, new OnClickListener() {

                    @Override
                    public void onClick(View v) {

                        WelcomeActivity.this.finish();

                    }
                }).show();
                return;
            } else {
                // custom dialog
                final Dialog myDialog = new Dialog(this);
                myDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

                myDialog.setContentView(R.layout.my_push_dialog_new);
                myDialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
                myDialog.setCancelable(false);
                TextView msg = (TextView) myDialog.findViewById(R.id.msg);
                Button b = (Button) myDialog.findViewById(R.id.close);
                Button esc = (Button) myDialog.findViewById(R.id.esc);
                esc.setOnClickListener(new OnClickListener() {

                    public void onClick(View v) {
                        myDialog.dismiss();
                    }
                });
                msg.setText("No internet connection application will exit now");

                b.setText("Call Control Center");

                final Context activity = this;
                b.setOnClickListener(new OnClickListener() {
                    public void onClick(View v) {
                        myDialog.dismiss();
                        // ACTION_CALL dials the stored number directly, which needs the CALL_PHONE
                        // permission; a stored value of 100 becomes the URI tel:100.
                        Uri calluri = Uri.parse("tel:" + orgEmerPhone);
                        Intent callIntent = new Intent(Intent.ACTION_CALL, calluri);
                        activity.startActivity(callIntent);
                        WelcomeActivity.this.finish();

                    }
                });

                esc.setText("Exit");
                // This listener replaces the one set on esc above, so Exit both finishes the
                // activity and dismisses the dialog.
                esc.setOnClickListener(new OnClickListener() {
                    public void onClick(View v) {
                        WelcomeActivity.this.finish();
                        myDialog.dismiss();

                    }
                });

                myDialog.show();
            }

        }

        LocationManager service = (LocationManager) getSystemService(LOCATION_SERVICE);

        ResumeOnCreate();


    }

    /**
     * Drains the queue while IsNotBegin is true. Each report is removed before its upload is
     * started, and a failed upload puts it back for a later run.
     */
    protected void SendRoutinToAPI() {
        SaReportDTO r = new SaReportDTO();

        int count = 0;
        // poll can return null if another thread empties the queue between the size check and the
        // poll, hence the break.
        while (qe.size() > 0 && IsNotBegin == true) {
            r = qe.poll();
            if (r == null) break;

            SaReportOFFLINE(r.getsAReportId(), r.getsAComputedReport(), r.getcatAndQuestion(), r.getclose(), r.getimages());
            // After each report is handed off, an alarm tone plays at volume 100 on the
            // generator's 0 to 100 scale. The thread then sleeps the same 200 ms so the tone can
            // finish before the generator is released.
            ToneGenerator toneG = new ToneGenerator(AudioManager.STREAM_ALARM, 100);
            toneG.startTone(ToneGenerator.TONE_CDMA_ALERT_CALL_GUARD, 200);
            SystemClock.sleep(200);
            toneG.release();
            count++;

        }
    }

    /**
     * images is indexed by group, then by question; each imageDetails carries a questionid and its
     * list of images in img.
     */
    private void SaReportOFFLINE(String sAReportId, JSONObject sAComputedReport,
                                 JSONArray catAndQuestion, boolean close, final List<List<SASecondActivity.imageDetails>> images) {

        SA.CreateComputedSAReport(this, sAReportId, sAComputedReport, catAndQuestion, close, new GMSUserPushDone() {

            @Override
            public void pushDone(String res, boolean succeded) {


                if (succeded) {
                    // On success res holds the new computed report's ID, which Integer.valueOf
                    // parses for each image upload. A non-numeric res throws NumberFormatException
                    // inside this callback.
                    final String compSAReportId = res;

                    int totalimagecount = 0;
                    for (int i = 0; i < images.size(); i++) {
                        for (int j = 0; j < images.get(i).size(); j++) {
                            totalimagecount += images.get(i).get(j).img.size();
                        }
                    }


                    for (int i = 0; i < images.size(); i++) {
                        for (int j = 0; j < images.get(i).size(); j++) {

                            final int SAcQuestionId = images.get(i).get(j).questionid;
                            for (int l = 0; l < images.get(i).get(j).img.size(); l++) {
                                // One upload runs per image, each sent with the report ID and its
                                // question ID. The upload callbacks ignore the outcome, so a
                                // failed image is not queued again.
                                SA.UploadSAComputedQuestion(Integer.valueOf(compSAReportId), SAcQuestionId, images.get(i).get(j).img.get(l), new GMSUserUploadImageDone() {

                                    @Override
                                    public void uploadImageDone(String res, boolean succeded) {

                                    }
                                });
                            }
                        }
                    }

                    IsNotBegin = true;

                } else
                    qe.add(new SaReportDTO(sAReportId, sAComputedReport, catAndQuestion, close, images));
            }
        });
    }

    @Override
    protected void onDestroy() {

        try {
            // Unregisters the push receivers; an error here is only logged, and super.onDestroy
            // still runs.
            GCMRegistrar.onDestroy(this);
        } catch (Exception e) {
            Log.e("UnRegister Receiver Error", "> " + e.getMessage());
        }
        super.onDestroy();
    }

    /**
     * True only when an active network exists and reports itself connected; both the timer task
     * and onCreate's routing use it.
     */
    private boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager
                = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }

    /**
     * Broadcasts the launcher badge intent with the count, this package and its launcher
     * activity's class name. When no launcher activity is found, nothing is sent.
     */
    public static void setBadge(Context context, int count) {
        String launcherClassName = getLauncherClassName(context);
        if (launcherClassName == null) {
            return;
        }
        Intent intent = new Intent("android.intent.action.BADGE_COUNT_UPDATE");
        intent.putExtra("badge_count", count);
        intent.putExtra("badge_count_package_name", context.getPackageName());
        intent.putExtra("badge_count_class_name", launcherClassName);
        context.sendBroadcast(intent);
    }

    /**
     * Returns the class of the first MAIN/LAUNCHER activity whose package equals this app's,
     * compared case-insensitively, or null if there is none.
     */
    public static String getLauncherClassName(Context context) {

        PackageManager pm = context.getPackageManager();

        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_LAUNCHER);

        List<ResolveInfo> resolveInfos = pm.queryIntentActivities(intent, 0);
        for (ResolveInfo resolveInfo : resolveInfos) {
            String pkgName = resolveInfo.activityInfo.applicationInfo.packageName;
            if (pkgName.equalsIgnoreCase(context.getPackageName())) {
                String className = resolveInfo.activityInfo.name;
                return className;
            }
        }
        return null;
    }

    /**
     * The Timer thread polls this queue while report callbacks add to it, and the concurrent queue
     * allows both without locks. It is static, so queued reports outlive this activity, which
     * finishes as soon as it routes on.
     */
    public static Queue<SaReportDTO> qe = new ConcurrentLinkedQueue<SaReportDTO>();
}
