/*
 * Holds the signed-in user's session and wraps the app's server requests as methods. Each method
 * builds a task with an anonymous result handler, starts it, and later turns the JSON reply into a
 * call on a listener interface. Session state lives in two places: the static shared user with its
 * in-memory userDetails JSON, and SecurePreferences built on the static Context c. getString reads
 * the in-memory details first and falls back to preferences; setString and setBoolean write only
 * to preferences. Login, signUp and Refresh fill both stores, and most other requests then read
 * UserId or OrganizationLink from getUserDetails, so c must be set and a user established first.
 * Most handlers treat resCode 200 as success and pass the server's reason, or else its Message, on
 * failure, while the upload handlers treat a present reason key as failure.
 */
package com.projects.octopusPro.base;

import android.content.Context;
import android.graphics.Bitmap;
import android.location.Location;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.projects.octopusPro.GMSApplication;
import com.projects.octopusPro.R;
import com.projects.octopusPro.activities.MainActivity;
import com.projects.octopusPro.activities.SystemTabFragment;
import com.projects.octopusPro.events.GMSUserCreateUpdateVisitorDone;
import com.projects.octopusPro.events.GMSUserCreateUpdateVisitorResult;
import com.projects.octopusPro.events.GMSUserEnabledDone;
import com.projects.octopusPro.events.GMSUserEnabledResult;
import com.projects.octopusPro.events.GMSUserGetLogisticMissionDone;
import com.projects.octopusPro.events.GMSUserGetLogisticMissionResult;
import com.projects.octopusPro.events.GMSUserGetMessageDetailsDone;
import com.projects.octopusPro.events.GMSUserGetMessageDetailsResult;
import com.projects.octopusPro.events.GMSUserGetMessagesDone;
import com.projects.octopusPro.events.GMSUserGetMessagesResult;
import com.projects.octopusPro.events.GMSUserGetOpenRemoteDoorDone;
import com.projects.octopusPro.events.GMSUserGetOpenRemoteDoorResult;
import com.projects.octopusPro.events.GMSUserGetQRLogisticTaskDone;
import com.projects.octopusPro.events.GMSUserGetQRLogisticTaskResult;
import com.projects.octopusPro.events.GMSUserGetQRVisitorDone;
import com.projects.octopusPro.events.GMSUserGetQRVisitorResult;
import com.projects.octopusPro.events.GMSUserGetQRscanTypeDone;
import com.projects.octopusPro.events.GMSUserGetQRscanTypeResult;
import com.projects.octopusPro.events.GMSUserGetRemoteDoorDone;
import com.projects.octopusPro.events.GMSUserGetRemoteDoorResult;
import com.projects.octopusPro.events.GMSUserGetVehicleDone;
import com.projects.octopusPro.events.GMSUserGetVehicleResult;
import com.projects.octopusPro.events.GMSUserGetVisitorsDone;
import com.projects.octopusPro.events.GMSUserGetVisitorsResult;
import com.projects.octopusPro.events.GMSUserInShiftDone;
import com.projects.octopusPro.events.GMSUserInShiftResult;
import com.projects.octopusPro.events.GMSUserLoginDone;
import com.projects.octopusPro.events.GMSUserLoginResult;
import com.projects.octopusPro.events.GMSUserLogoutDone;
import com.projects.octopusPro.events.GMSUserLogoutResult;
import com.projects.octopusPro.events.GMSUserPushDone;
import com.projects.octopusPro.events.GMSUserPushResult;
import com.projects.octopusPro.events.GMSUserRefreshDone;
import com.projects.octopusPro.events.GMSUserResolveLogisticMissionDone;
import com.projects.octopusPro.events.GMSUserResolveLogisticMissionResult;
import com.projects.octopusPro.events.GMSUserSaveDone;
import com.projects.octopusPro.events.GMSUserSaveResult;
import com.projects.octopusPro.events.GMSUserSendMessageDone;
import com.projects.octopusPro.events.GMSUserSendMessageResult;
import com.projects.octopusPro.events.GMSUserSignUpDone;
import com.projects.octopusPro.events.GMSUserSignUpResult;
import com.projects.octopusPro.events.GMSUserUploadImageDone;
import com.projects.octopusPro.events.GMSUserUploadImageResult;
import com.projects.octopusPro.tools.Logs;
import com.projects.octopusPro.tools.SecurePreferences;
import com.projects.tasks.AssignCC_CriteriaComputedTestTask;
import com.projects.tasks.ConfirmMessageArrivaleTask;
import com.projects.tasks.CreateLogisticMissionTask;
import com.projects.tasks.CreateLogisticTaskTask;
import com.projects.tasks.CreateReportTask;
import com.projects.tasks.CreateScanTokenFromBarCodeTask;
import com.projects.tasks.CreateUpdateVisitorTask;
import com.projects.tasks.DialOrganizationRemoteDialTask;
import com.projects.tasks.GetApiUrlTask;
import com.projects.tasks.GetCCNextCategoryTestCountTask;
import com.projects.tasks.GetCC_ControlSubjectsTask;
import com.projects.tasks.GetComputedControlTestsNewTask;
import com.projects.tasks.GetEJCUsersTask;
import com.projects.tasks.GetGuardsLocationTask;
import com.projects.tasks.GetScanPointRoutesTask;
import com.projects.tasks.GetScanPointTask;
import com.projects.tasks.GetSitesTask;
import com.projects.tasks.GetTypeUserScanTask;
import com.projects.tasks.GetUserActivityPermissionTask;
import com.projects.tasks.GetUserPredefienedMessagesTask;
import com.projects.tasks.GetUsersTask;
import com.projects.tasks.IsUserInshiftTask;
import com.projects.tasks.OpenRemoteDoorTask;
import com.projects.tasks.ReportScanPointRouteTimeOutTask;
import com.projects.tasks.ReportScanPointTask;
import com.projects.tasks.ReportVisitorEntraceTask;
import com.projects.tasks.ReportVisitorExitTask;
import com.projects.tasks.SendLocationTask;
import com.projects.tasks.SendLocationsTask;
import com.projects.tasks.SendQueryAnswersTask;
import com.projects.tasks.SendUserAplicationStatusTask;
import com.projects.tasks.SendUserIsFollowMeTask;
import com.projects.tasks.SendUserIsletVolumeAlarmTask;
import com.projects.tasks.SendVidioPushTask;
import com.projects.tasks.SendVidioPushToProductionTask;
import com.projects.tasks.UpdateUserPinCodeTask;
import com.projects.tasks.UploadAnonimousEventImageTask;
import com.projects.tasks.UploadEquipmentOwnerSiginitureTask;
import com.projects.tasks.UploadLogsFileTask;
import com.projects.tasks.UploadWeaponOwnerSiginitureTask;
import com.projects.tasks.alarmTask;
import com.projects.tasks.cancelVisitorTask;
import com.projects.tasks.getAlarmDetailsTask;
import com.projects.tasks.getAppointmentDetailsByIdTask;
import com.projects.tasks.getAssignedMissionsTask;
import com.projects.tasks.getCustomMissionTask;
import com.projects.tasks.getLogisticMissionTask;
import com.projects.tasks.getManagedEquipmentDetailsTask;
import com.projects.tasks.getMessageDetailsTask;
import com.projects.tasks.getMessagesTask;
import com.projects.tasks.getOrderOperationalListTask;
import com.projects.tasks.getOrderOperationalTask;
import com.projects.tasks.getOrganizationContactsTask;
import com.projects.tasks.getOrganizationEdificationsTask;
import com.projects.tasks.getOrganizationFacilitiesTask;
import com.projects.tasks.getOrganizationGroupsTask;
import com.projects.tasks.getOrganizationRemoteDialNumsTask;
import com.projects.tasks.getOrganizationRemoteDoorTask;
import com.projects.tasks.getOrganizationVehicleByPlateTask;
import com.projects.tasks.getOutMessagesTask;
import com.projects.tasks.getPredefinedMessages;
import com.projects.tasks.getPresetReportQueriesTask;
import com.projects.tasks.getPresetReportsTask;
import com.projects.tasks.getQRLogisticTaskTask;
import com.projects.tasks.getQRVisitorTask;
import com.projects.tasks.getQRscanTypeTask;
import com.projects.tasks.getQueriesTask;
import com.projects.tasks.getRouteDetailsTask;
import com.projects.tasks.getSignificantLocationCategoriesTask;
import com.projects.tasks.getSignificantLocationsTask;
import com.projects.tasks.getVisitiorsTask;
import com.projects.tasks.loginTask;
import com.projects.tasks.logoutTask;
import com.projects.tasks.pushTask;
import com.projects.tasks.refreshTask;
import com.projects.tasks.removeUserImageTask;
import com.projects.tasks.reportMissionEqipmentTask;
import com.projects.tasks.resolveLogisticMissionTask;
import com.projects.tasks.saveTask;
import com.projects.tasks.sendMessageTask;
import com.projects.tasks.setEndCustomMissionTask;
import com.projects.tasks.setShift2Task;
import com.projects.tasks.setShiftTask;
import com.projects.tasks.setStartCustomMissionTask;
import com.projects.tasks.signupTask;
import com.projects.tasks.uploadImageTask;
import com.projects.tasks.uploadMsgImageTask;
import com.projects.tasks.uploadQueryImageTask;
import com.projects.tasks.uploadRecordTask;
import com.projects.tasks.uploadSignatureImageTask;
import com.projects.tasks.uploadVisitorImageTask;
import com.projects.tasks.uploadVisitorSignatureImageTask;
import com.projects.tasks.userEnabledTask;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Mixes session storage with one wrapper per server operation. Every instance shares the static
 * user and the static context. Most methods look details up through the static user rather than
 * through this, so the instance a call is made on matters only where a method touches its own
 * userDetails field, as getUserDetails, clear and Enabled do.
 */
public class GMSUser {

    /**
     * Application context shared by every SecurePreferences built in this class, by the
     * string-resource lookups and by SendAlarm's system-service lookup. It must be assigned before
     * any constructor, getter, setter or reply handler here runs, because none of them check it
     * for null.
     */
    public static Context c;
    /**
     * In-memory copy of the last login or refresh reply, or a small object rebuilt from
     * preferences by getUserDetails. getString prefers it over stored preferences, and most
     * request methods read UserId or OrganizationLink from it before they start their task.
     */
    public JSONObject userDetails;

    /**
     * Creates an empty session without writing anything to preferences. getCurrentUser uses it
     * when no user has been set, and the result has no details until getUserDetails rebuilds them.
     */
    protected GMSUser(){
    }

    /**
     * Stores the given id under UserId in preferences. This is the only code in the class that
     * writes that preference key, because setString and setBoolean both refuse it, while clear
     * removes it along with everything else.
     */
    public GMSUser(String userid){
        SecurePreferences prefMng=new SecurePreferences(c);
        prefMng.edit().putString("UserId", userid).commit();
    }

    /**
     * Returns the cached details and, only when there are none, builds a new object from four
     * keys. When this instance is the shared user, getString finds nothing in the new empty
     * object, so all four values come from preferences. The puts go to the shared user's details,
     * which is this same object in that case. Once built, the object is returned unchanged on
     * later calls, so values stored in preferences afterwards are not seen until clear resets the
     * field or Login or Refresh replaces it.
     */
    public JSONObject getUserDetails(){
        if (userDetails ==null){
            userDetails = new JSONObject();
            // A JSONException from one put leaves the object partly filled, and it is still cached
            // and returned below.
            try {
                user.userDetails.put("OrganizationLink", user.getString("OrganizationLink"));
                user.userDetails.put("orgEmerPhone", user.getString("orgEmerPhone"));
                user.userDetails.put("OrganizationVideoChatAccount", user.getString("OrganizationVideoChatAccount"));
                user.userDetails.put("UserId", user.getString("UserId"));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return userDetails;
    }

    /**
     * Replaces the shared session instance without touching preferences, so the new instance reads
     * whatever the previous session stored there.
     */
    public static void setGMSUser(GMSUser u) {
        user = u;
    }

    /**
     * Looks the key up first in the shared user's in-memory details and then in preferences, and
     * returns null when neither has it. A key missing from the details makes JSONObject.getString
     * throw, and the empty catch turns that into the preference fallback. For example, after Login
     * holderName is found in the login reply, while a key only ever written with setString, such
     * as pass, comes from preferences.
     */
    public String getString(String key) {
        SecurePreferences prefMng = new SecurePreferences(c);
        try {
            if (user.userDetails != null && user.userDetails.getString(key) != null)
                return user.userDetails.getString(key);
        } catch (JSONException e) {}

        return prefMng.getString(key, null) ;
    }

    /**
     * Reads only from preferences, unlike getString. Flags stored by setBoolean, such as IsGuard
     * or letLocation, are found, but a boolean that exists only in userDetails is not. A missing
     * key reads as false.
     */
    public boolean getBoolean(String key) {
        SecurePreferences prefMng = new SecurePreferences(c);
        return prefMng.getBoolean(key, false);
    }

    /**
     * Persists the value but silently ignores the UserId key, so only the constructor sets that
     * preference. The in-memory userDetails is not updated, so getString keeps returning any value
     * the details already hold for the same key instead of the one written here.
     */
    public void setString(String key, String value) {
        SecurePreferences prefMng=new SecurePreferences(c);
        if(!key.equals("UserId"))
            prefMng.edit().putString(key, value).commit();
    }

    /**
     * Removes every stored preference, including UserId, pass and PinCode, and drops this
     * instance's cached details. The next getUserDetails call therefore rebuilds its details from
     * the now empty store.
     */
    public void clear() {
        SecurePreferences prefMng=new SecurePreferences(c);
        prefMng.edit().clear().commit();
        userDetails=null;
    }

    /**
     * Uses the same UserId guard as setString, for boolean flags that getBoolean reads back later.
     */
    public void setBoolean(String key, boolean value) {
        SecurePreferences prefMng=new SecurePreferences(c);
        if(!key.equals("UserId"))
            prefMng.edit().putBoolean(key, value).commit();
    }

    /**
     * The shared session instance. Login and signUp replace it with a newly constructed user,
     * setGMSUser replaces it directly, and getCurrentUser creates it lazily when it is null.
     */
    public static GMSUser user;

    /**
     * Never returns null: when no user is set, it creates and keeps an empty session. That session
     * has no details until getUserDetails rebuilds them from preferences or Login, signUp or
     * Refresh fill them.
     */
    public static GMSUser getCurrentUser(){
        if (user == null)
            user = new GMSUser();
        return user;
    }

    /**
     * Sends the follow-me flag to the server and, on resCode 200, passes the reply's Res text to
     * the listener. Any exception while reading the reply is only printed and pushDone is not
     * called. Examples are a 200 reply without Res, or a failure reply with neither reason nor
     * Message.
     */
    public void SendUserIsFollowMe(boolean UserIsFollowMe, final GMSUserPushDone pushResultEvent){
        GMSUserPushResult res = new GMSUserPushResult(){
            @Override
            public void pushResult(JSONObject result) {
                boolean good=true;
                try {
                    if(result.getInt("resCode")!=200)
                        good=false;
                    // The timestamp pattern gives the date, a literal T, the time to milliseconds
                    // and a numeric zone offset such as +0300, formatted in the device's default
                    // zone. The same pattern is used for log lines throughout the class.
                    DateFormat DTFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ");
                    String SentTime=DTFormat.format(Calendar.getInstance().getTime());
                    if(good){
                        if(GMSApplication.LogsVersion) Logs.GetInstance().appendLog(SentTime+" Report Scan Point : succeeded\r\n");
                        pushResultEvent.pushDone(result.getString("Res"), true);
                    } else{
                        if(GMSApplication.LogsVersion) Logs.GetInstance().appendLog(SentTime+" Report Scan Point : not succeeded\r\n");
                        if(result.has("reason"))
                            pushResultEvent.pushDone(result.getString("reason"), false);
                        else
                            pushResultEvent.pushDone(result.getString("Message"), false);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }};

        // The task holds the handler and is started at once. The reply arrives later through
        // pushResult, not as a return value, so this method returns before the listener hears
        // anything.
        SendUserIsFollowMeTask GetUserData = new SendUserIsFollowMeTask(UserIsFollowMe, res);
        GetUserData.execute((Void)null);
    }

    /**
     * Starts a login request and, when the reply is accepted, replaces the shared user and copies
     * selected reply fields into preferences. It is static, so it can run before any session
     * exists. The outer catch reports "error" for any exception in the handler, so the listener
     * hears back even when the reply is malformed.
     */
    public static void Login(String Username, String Password, String OrganizationLink,String PNToken,String UdId,int Version, final GMSUserLoginDone loginResultEvent){
        GMSUserLoginResult res = new GMSUserLoginResult(){
            @Override
            public void loginResult(JSONObject result) {
                boolean good = true;
                try {

                    if(result.getInt("resCode")!=200)
                        good=false;
                    DateFormat DTFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ");
                    String SentTime=DTFormat.format(Calendar.getInstance().getTime());
                    if(good){
                        // A 200 reply can still be refused. IsBlocked gives the userblocked text,
                        // and IsFailLogin gives the loginfailed text with CountFailLogin appended,
                        // so a count of 2 adds the digit 2 to the end. Both flags are read with
                        // getBoolean, so a 200 reply lacking either one throws and the listener
                        // gets "error".
                        if(result.getBoolean("IsBlocked")==true) {
                            loginResultEvent.loginDone(c.getString(R.string.userblocked), false);
                        }else if(result.getBoolean("IsFailLogin")==true){
                            loginResultEvent.loginDone(c.getString(R.string.loginfailed)+result.getInt("CountFailLogin"), false);
                        }
                        else{
                            if(GMSApplication.LogsVersion) Logs.GetInstance().appendLog(SentTime+" Login : userId - " + result.getString("UserId")+"succeeded");
                            // Constructing the user stores UserId in preferences. The whole reply
                            // then becomes userDetails, so any reply key can later be read through
                            // getString without having been persisted.
                            user = new GMSUser(result.getString("UserId"));
                            user.userDetails=result;
                            user.setString("OrganizationLink", result.getString("OrganizationLink"));
                            user.setString("holderName", result.getString("holderName"));
                            user.setBoolean("IsGuard", result.getBoolean("IsGuard"));
                            user.setString("RoleDescription", result.getString("RoleDescription"));
                            // The password given to Login, not a reply value, is stored under
                            // pass.
                            user.setString("pass", Password);
                            user.setString("orgEmerPhone", result.getString("orgEmerPhone"));
                            user.setString("OrganizationVideoChatAccount", result.getString("OrganizationVideoChatAccount"));
                            // OrgModules is kept as the array's JSON text. A reply without it
                            // throws and the listener gets "error", yet the new shared user and
                            // the keys already written above stay in place.
                            user.setString("OrgModules", result.getJSONArray("OrgModules").toString());

                            SecurePreferences prefMng=new SecurePreferences(c);

                            // The stored default is 4 unless the reply carries
                            // DefaultVisitorHours. The reply value is then written twice, once
                            // through setString and once directly through the preferences editor.
                            user.setString("DefaultVisitorHours", "4");
                            if(result.has("DefaultVisitorHours")){
                                user.setString("DefaultVisitorHours", result.getString("DefaultVisitorHours"));
                                prefMng.edit().putString("DefaultVisitorHours", result.getString("DefaultVisitorHours")).commit();}

                            // PinCode is cleared on every accepted login so a PIN from an earlier
                            // session does not survive. It is then replaced only when the reply
                            // has a non-empty PinCode.
                            prefMng.edit().putString("PinCode", "").commit();
                            if(result.has("PinCode")&& result.getString("PinCode")!=null && result.getString("PinCode")!=""  && !result.getString("PinCode").isEmpty()){
                                prefMng.edit().putString("PinCode", result.getString("PinCode")).commit();}

                            user.setBoolean("", true);
                            // CanWatchGuardsOnApp is written only when the reply has it, so
                            // without it the previously stored value stays.
                            if(result.has("CanWatchGuardsOnApp"))
                                user.setBoolean("CanWatchGuardsOnApp", result.getBoolean("CanWatchGuardsOnApp"));

                            // letLocation is true only when IsFollowMe equals 1. A missing key, or
                            // any other number such as 0 or 2, stores false.
                            boolean letLocation=false;
                            if(result.has("IsFollowMe")) {
                                Integer IsFollowMe = result.getInt("IsFollowMe");
                                if (IsFollowMe == 1)
                                    letLocation = true;
                            }
                            user.setBoolean("letLocation", letLocation);

                            // Same rule as letLocation, read from the reply's letVolumeAlarm
                            // number.
                            boolean letVolumeAlarm=false;
                            if(result.has("letVolumeAlarm")) {
                                Integer IsFollowMe = result.getInt("letVolumeAlarm");
                                if (IsFollowMe == 1)
                                    letVolumeAlarm = true;
                            }
                            user.setBoolean("letVolumeAlarm", letVolumeAlarm);

                            // Success is reported with an empty message, and only after every
                            // preference write above has finished.
                            loginResultEvent.loginDone("",true);
                        }
                    } else{
                        // When logging is on, the failure line reads UserId from the reply. If
                        // that key is absent, getString throws before the listener is told, and
                        // the catch then reports "error" instead of the server's reason.
                        if(GMSApplication.LogsVersion) Logs.GetInstance().appendLog(SentTime+" Login : userId - " + result.getString("UserId")+" not succeeded");
                        if(result.has("reason"))
                            loginResultEvent.loginDone(result.getString("reason"), false);
                        else
                            loginResultEvent.loginDone(result.getString("Message"), false);
                    }

                } catch (Exception e) {
                    loginResultEvent.loginDone("error", false);
                    e.printStackTrace();
                }
            }};

            // OrganizationLink, PNToken, UdId and Version are only handed to the task. None of
            // them is stored here, and the stored OrganizationLink comes from the reply instead.
            loginTask loginT = new loginTask(Username, Password, OrganizationLink,PNToken,UdId,Version, res);
            loginT.execute((Void) null);
        }

    /**
     * Reports video-call receipt, service state and battery level to the server. On resCode 200
     * the listener gets the reply's Res. Any exception while reading the reply is printed without
     * calling the listener.
     */
    public void SendUserAplicationStatus( boolean IsRecivedVidioCall, boolean IsService,float Battery, final GMSUserPushDone pushResultEvent){
        GMSUserPushResult res = new GMSUserPushResult(){
            @Override
            public void pushResult(JSONObject result) {
                boolean good=true;
                try {
                    if(result.getInt("resCode")!=200)
                        good=false;
                    DateFormat DTFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ");
                    String SentTime=DTFormat.format(Calendar.getInstance().getTime());
                    if(good){
                        if(GMSApplication.LogsVersion) Logs.GetInstance().appendLog(SentTime+" Create Report : succeeded\r\n");
                        pushResultEvent.pushDone(result.getString("Res"), true);
                    } else{
                        if(GMSApplication.LogsVersion) Logs.GetInstance().appendLog(SentTime+" Create Report : not succeeded\r\n");
                        if(result.has("reason"))
                            pushResultEvent.pushDone(result.getString("reason"), false);
                        else
                            pushResultEvent.pushDone(result.getString("Message"), false);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }};

        SendUserAplicationStatusTask GetUserData = new SendUserAplicationStatusTask( IsRecivedVidioCall, IsService,Battery, res);
        GetUserData.execute((Void)null);
    }
    /**
     * Sends a new PIN to the server. The locally stored PinCode is not changed here; it is written
     * only by Login and Refresh. On success the listener gets Res, and exceptions are printed
     * without a callback.
     */
    public void UpdateUserPinCode( String PinCode, final GMSUserPushDone pushResultEvent){
        GMSUserPushResult res = new GMSUserPushResult(){
            @Override
            public void pushResult(JSONObject result) {
                boolean good=true;
                try {
                    if(result.getInt("resCode")!=200)
                        good=false;
                    DateFormat DTFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ");
                    String SentTime=DTFormat.format(Calendar.getInstance().getTime());
                    if(good){
                        if(GMSApplication.LogsVersion) Logs.GetInstance().appendLog(SentTime+" Create Report : succeeded\r\n");
                        pushResultEvent.pushDone(result.getString("Res"), true);
                    } else{
                        if(GMSApplication.LogsVersion) Logs.GetInstance().appendLog(SentTime+" Create Report : not succeeded\r\n");
                        if(result.has("reason"))
                            pushResultEvent.pushDone(result.getString("reason"), false);
                        else
                            pushResultEvent.pushDone(result.getString("Message"), false);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }};

        UpdateUserPinCodeTask GetUserData = new UpdateUserPinCodeTask( PinCode, res);
        GetUserData.execute((Void)null);
    }

    /**
     * Looks up a user for a scan and, on success, writes the returned UserId and FullName into
     * SystemTabFragment's static host fields before signalling success, so the listener can read
     * them straight away. Unlike most calls it writes no log line. Any exception reports "error".
     */
    public static void GetTypeUserScan(String UserID, String OrgId, final GMSUserLoginDone loginResultEvent){
        GMSUserLoginResult res = new GMSUserLoginResult(){
            @Override
            public void loginResult(JSONObject result) {
                boolean good = true;
                try {
                    if(result.getInt("resCode")!=200)
                        good=false;
                    if(good){
                        SystemTabFragment.NewUserHostId=result.getString("UserId");
                        SystemTabFragment.NewUserHostName=result.getString("FullName");
                        loginResultEvent.loginDone("",true);
                    } else{
                        if(result.has("reason"))
                            loginResultEvent.loginDone(result.getString("reason"), false);
                        else
                            loginResultEvent.loginDone(result.getString("Message"), false);
                    }

                } catch (Exception e) {
                    loginResultEvent.loginDone("error", false);
                    e.printStackTrace();
                }
            }};

            GetTypeUserScanTask loginT = new GetTypeUserScanTask(UserID, OrgId, res);
            loginT.execute((Void) null);
    }
    /**
     * Re-reads the user's profile and rebuilds userDetails from the reply, flattening list fields
     * into numbered keys that other code can read one at a time. On success the listener gets a
     * null message. A JSONException anywhere, including a failure reply without reason, gives
     * "error".
     */
    public void Refresh(final GMSUserRefreshDone refreshResultEvent){

        // UserId is captured before the request, because the reply later replaces userDetails and
        // is given this id back at the end. It is read through getString, so it comes from the
        // current details or, failing that, from preferences.
        final String userid=getString("UserId");

        GMSUserSignUpResult res = new GMSUserSignUpResult(){
            @Override
            public void signUpResult(JSONObject result) {
                try {
                    boolean good=false;
                    if(result.getInt("resCode")==200)
                        good=true;
                    DateFormat DTFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ");
                    String SentTime=DTFormat.format(Calendar.getInstance().getTime());
                    if(good){
                        if(GMSApplication.LogsVersion) Logs.GetInstance().appendLog(SentTime+" Refresh : succeeded\r\n");

                        setString("holderName", result.getString("holderName"));
                        setString("RoleDescription", result.getString("RoleDescription"));
                        // LastSiteId is overwritten only when the reply has one. SetStartShift
                        // writes the same preference key.
                        if(result.has("LastSiteId"))
                            user.setString("LastSiteId", result.getString("LastSiteId"));

                        // Each EmergencySms entry becomes sms1, sms2 and so on in the reply; for
                        // example ["a","b"] adds sms1="a" and sms2="b". Without the array no sms
                        // keys are added, and unlike the emails and phones below the count is not
                        // capped.
                        if(result.optJSONArray("EmergencySms")!=null)
                        {
                            JSONArray j=result.getJSONArray("EmergencySms");
                            for(int i=1;i<=j.length();i++){
                                result.put("sms"+i,j.getString(i-1));
                            }
                        }
                        if(result.has("CanWatchGuardsOnApp")){
                            user.setBoolean("CanWatchGuardsOnApp", result.getBoolean("CanWatchGuardsOnApp"));}


                        // Emails are always flattened into exactly six keys, EmEmail1 to EmEmail6.
                        // A missing key fills all six with empty strings here, and isNull below is
                        // also true for a missing key, so they are filled again the same way.
                        if(!result.has("EmergencyEmails")){
                                for(int i=1;i<=6;i++){
                                    result.put("EmEmail"+i,"");
                                }
                            }

                            if(result.isNull("EmergencyEmails")){
                                for(int i=1;i<=6;i++){
                                    result.put("EmEmail"+i,"");
                                }
                            }
                            else if (result.get("EmergencyEmails")!=null || result.get("EmergencyEmails") != "") {
                                JSONArray j = result.getJSONArray("EmergencyEmails");
                                for (int i = 1; i <= 6; i++) {
                                    if(j.length()<=i-1)
                                    {
                                        result.put("EmEmail" + i, "");
                                    }
                                    else if(j.getString(i-1).isEmpty() || j.getString(i-1)==null||"null".equals(j.getString(i-1))){
                                        result.put("EmEmail" + i, "");
                                    }else
                                        result.put("EmEmail" + i, j.getString(i - 1));
                                }
                            }

                        // Phones get the same slot-by-slot treatment with two slots,
                        // holderContactEmer1 and holderContactEmer2, so ["p"] gives
                        // holderContactEmer1="p" and an empty holderContactEmer2. A missing key or
                        // a JSON null falls to the else branch and blanks both.
                        if (result.has("EmergencyPhones")&&result.get("EmergencyPhones")!=null&& !result.get("EmergencyPhones").equals(null) && result.get("EmergencyPhones")!="" ) {
                                JSONArray j = result.getJSONArray("EmergencyPhones");
                                for (int i = 1; i <= 2; i++) {
                                    if(j.length()<=i-1) {
                                        result.put("holderContactEmer" + i, "");
                                    }else if(j.getString(i-1).isEmpty()||j.getString(i-1)==null||"null".equals(j.getString(i-1)))
                                        result.put("holderContactEmer" + i, "");
                                    else
                                        result.put("holderContactEmer" + i, j.getString(i - 1));
                                }
                            }else {
                            for (int i = 1; i <= 2; i++) {
                                result.put("holderContactEmer" + i, "");
                            }
                        }

                            // These five values are required. A reply missing any of them throws
                            // and the listener gets "error", while userDetails keeps its old value
                            // even though some preferences above were already updated.
                            user.setString("OrganizationName",  result.getString("OrganizationName"));
                            user.setString("OrganizationLink",  result.getString("OrganizationLink"));
                            user.setString("orgEmerPhone",  result.getString("orgEmerPhone"));
                            user.setString("OrganizationVideoChatAccount",  result.getString("OrganizationVideoChatAccount"));
                            user.setString("OrgModules", result.getJSONArray("OrgModules").toString());

                        SecurePreferences prefMng=new SecurePreferences(c);
                        // PinCode is cleared and then replaced when the reply has one, as in
                        // Login, but here an empty reply value is also stored.
                        prefMng.edit().putString("PinCode", "").commit();
                        if(result.has("PinCode")){
                            prefMng.edit().putString("PinCode", result.getString("PinCode")).commit();
                        }

                            // The reply, including the numbered keys added above, replaces the
                            // shared user's details. UserId is then set from the id captured at
                            // the start, overriding any UserId the reply carries.
                            user.userDetails= result;
                            user.userDetails.put("UserId",userid);

                        refreshResultEvent.refreshDone(null,good);
                    } else{
                        if(GMSApplication.LogsVersion) Logs.GetInstance().appendLog(SentTime+" Refresh : not succeeded\r\n");
                        refreshResultEvent.refreshDone(result.getString("reason"), good);
                    }
                } catch (JSONException e) {
                    refreshResultEvent.refreshDone("error", false);
                    e.printStackTrace();
                }
            }};

        refreshTask creatingT = new refreshTask(userid,res);
        creatingT.execute((Void)null);
    }

    /**
     * Sends a save request that takes no arguments from this class. Success reports an empty
     * message. On failure the whole reply is appended to the log whether or not LogsVersion is on,
     * and any exception reports "ERROR".
     */
    public void Save(final GMSUserSaveDone saveResultEvent){

        GMSUserSaveResult res = new GMSUserSaveResult(){
            @Override
            public void saveResult(JSONObject result) {
                boolean good=true;
                try {
                    if(result.getInt("resCode")!=200)
                        good=false;
                    DateFormat DTFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ");
                    String SentTime=DTFormat.format(Calendar.getInstance().getTime());
                    if(good){
                        // When logging is on, UserId is read from the shared user while the
                        // success line is built.
                        if(GMSApplication.LogsVersion) Logs.GetInstance().appendLog(SentTime+" Save new user : userId - " + user.getString("UserId"));
                        saveResultEvent.saveDone("", true);
                    } else{
                        Logs.GetInstance().appendLog(SentTime+" Save new user : not succeeded "+ result);
                        if(result.has("reason"))
                            saveResultEvent.saveDone(result.getString("reason"), false);
                        else
                            saveResultEvent.saveDone(result.getString("Message"), false);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    saveResultEvent.saveDone("ERROR", false);
                }
            }};

        saveTask saveT = new saveTask(res);
        saveT.execute((Void)null);
    }

    /**
     * Sends a video push for HostUser and, on success, reports the reply's Response through the
     * visitor callback type. Failures append the full reply to the log regardless of LogsVersion.
     * Any exception, including a missing Response, reports "error from API".
     */
    public void SendVidioPush(String vidioPush,String PhBody, int HostUser, final GMSUserCreateUpdateVisitorDone createUpdateVisitorResultEvent){
        GMSUserCreateUpdateVisitorResult res = new GMSUserCreateUpdateVisitorResult(){
            @Override
            public void createUpdateVisitorResult(JSONObject result) {
                boolean good=true;
                try {
                    if(result.getInt("resCode")!=200)
                        good=false;
                    if(good){
                        createUpdateVisitorResultEvent.createUpdateVisitorDone(result.getString("Response"), true);
                    } else{
                        Logs.GetInstance().appendLog("Create Update Visitor : not succeeded\r\n"+ result);
                        if(result.has("reason"))
                            createUpdateVisitorResultEvent.createUpdateVisitorDone(result.getString("reason"), false);
                        else
                            createUpdateVisitorResultEvent.createUpdateVisitorDone(result.getString("Message"), false);
                    }
                } catch (Exception e) {
                    createUpdateVisitorResultEvent.createUpdateVisitorDone("error from API", false);
                    e.printStackTrace();
                }
            }};

        SendVidioPushTask creatingT = new SendVidioPushTask( vidioPush, PhBody, HostUser, res);
        creatingT.execute((Void)null);
    }

    /**
     * Handles the reply exactly like SendVidioPush; the two methods differ only in the task they
     * start.
     */
    public void SendVidioPushToProduction(String vidioPush,String PhBody, int HostUser, final GMSUserCreateUpdateVisitorDone createUpdateVisitorResultEvent){
        GMSUserCreateUpdateVisitorResult res = new GMSUserCreateUpdateVisitorResult(){
            @Override
            public void createUpdateVisitorResult(JSONObject result) {
                boolean good=true;
                try {
                    if(result.getInt("resCode")!=200)
                        good=false;
                    if(good){
                        createUpdateVisitorResultEvent.createUpdateVisitorDone(result.getString("Response"), true);
                    } else{
                        Logs.GetInstance().appendLog("Create Update Visitor : not succeeded\r\n"+ result);
                        if(result.has("reason"))
                            createUpdateVisitorResultEvent.createUpdateVisitorDone(result.getString("reason"), false);
                        else
                            createUpdateVisitorResultEvent.createUpdateVisitorDone(result.getString("Message"), false);
                    }
                } catch (Exception e) {
                    createUpdateVisitorResultEvent.createUpdateVisitorDone("error from API", false);
                    e.printStackTrace();
                }
            }};

        SendVidioPushToProductionTask creatingT = new SendVidioPushToProductionTask( vidioPush, PhBody, HostUser, res);
        creatingT.execute((Void)null);
    }

	/**
	 * Creates or updates a visitor appointment. When LogsVersion is on, the request is logged
	 * before the task starts, with UserId read through the shared user's getString. On success the
	 * listener gets the reply's Response. Failures log the whole reply unconditionally, and any
	 * exception reports "error from API".
	 */
	public void CreateUpdateVisitorTask(String AppointmentId,String HostUserId,String MeetingTitle,String VisitorName,String StartTime,String EndTime,String VisitorCellPhone,
			String VisitorCarPlate,String VisitorIdNum,String email,String dest,String MeetingNote,int CanAccessSensativeAria,String TagNo, Boolean visitorHaveEntered , 
			Boolean isCarAllowed, int EdifcationId,final GMSUserCreateUpdateVisitorDone event )
	{
		
		DateFormat df = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ");
        String date = df.format(Calendar.getInstance().getTime());
        if(GMSApplication.LogsVersion)
        {
        	Logs.GetInstance().appendLog(date + " Create Update Visitor : userId - " + user.getString("UserId") + ",MeetingTitle - " + MeetingTitle + ",VisitorName - " + VisitorName + "\u00d7\u00aa" +"StartTime - " + StartTime);
        }
	
		new CreateUpdateVisitorTask(AppointmentId, HostUserId, MeetingTitle, VisitorName, StartTime, EndTime, VisitorCellPhone, VisitorCarPlate, VisitorIdNum, email, dest, MeetingNote, CanAccessSensativeAria, TagNo, visitorHaveEntered, 
				isCarAllowed, EdifcationId,new GMSUserCreateUpdateVisitorResult(){
		
			@Override
			public void createUpdateVisitorResult(JSONObject res)
			{
				boolean succeeded = false;
				try
				{
				 	// Only resCode 200 counts as success; every other code takes the failure
				 	// branch, even when Response is present.
				 	if(res.getInt("resCode") == 200)
					{
						succeeded = true;
					}
				 	DateFormat df = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ");
			        String date = df.format(Calendar.getInstance().getTime());
			        
				 	if(succeeded)
				 	{
				 		
				 		if(GMSApplication.LogsVersion)
				 		{
				 			Logs.GetInstance().appendLog(date + " Create Update Visitor : succeeded\r\n");
				 		}
				 		event.createUpdateVisitorDone(res.getString("Response"), true);	
				 		
				 	}
				 	else 
				 	{
				 		Logs.GetInstance().appendLog("Create Update Visitor : not succeeded\r\n" + res);
				 		if(res.has("reason"))
				 		{
				 			event.createUpdateVisitorDone(res.getString("reason"), false);	
				 		}
				 		else
				 		{
				 			event.createUpdateVisitorDone(res.getString("Message"), false);	
				 		}
				 		
				 	}
				
				}
			
				catch (Exception e) 
				{
					event.createUpdateVisitorDone("error from API", false);
					e.printStackTrace();
				}
				
			}
		
		}
		).execute((Void)null);
		
	}
	
	/**
	 * Records a computed test score for one criterion and reuses the visitor callback type.
	 * Nothing is logged. Success passes Response, and any exception reports "error from API", so
	 * the listener always hears back once the reply arrives.
	 */
	public void AssignCC_CriteriaComputedTest(	int CCCriteriaId , String Remark ,String TesterName,String TesterPosition, String TestScore , 
			String Cc_SiteId, final GMSUserCreateUpdateVisitorDone event )
	{
	
		new AssignCC_CriteriaComputedTestTask(CCCriteriaId , Remark , TesterName,TesterPosition , TestScore , Cc_SiteId , new GMSUserCreateUpdateVisitorResult(){
		
			@Override
			public void createUpdateVisitorResult(JSONObject res)
			{
				boolean succeeded = false;
				try
				{
				 	if(res.getInt("resCode") == 200)
					{
						succeeded = true;
					}
				 	if(succeeded)
				 	{
				 		event.createUpdateVisitorDone(res.getString("Response"), true);	
				 		
				 	}
				 	else 
				 	{
				 		if(res.has("reason"))
				 		{
				 			event.createUpdateVisitorDone(res.getString("reason"), false);	
				 		}
				 		else
				 		{
				 			event.createUpdateVisitorDone(res.getString("Message"), false);	
				 		}
				 		
				 	}
				
				}
			
				catch (Exception e) 
				{
					event.createUpdateVisitorDone("error from API", false);
					e.printStackTrace();
				}
				
			}
		
		}
		).execute((Void)null);
		
	}
	
	
	/**
	 * Pages through incoming messages: startIndex and nRecords select the slice, while
	 * checkIncident and MsgType are passed on unchanged. UserId is read before the task exists, so
	 * details without UserId end in the outer catch with no request and no callback. On success
	 * the listener gets the arr array, and only failures are logged.
	 */
	public void GetMessages(boolean checkIncident , int startIndex,int nRecords,int MsgType,final GMSUserGetMessagesDone event )
	{
		try {
			new getMessagesTask(checkIncident,getUserDetails().getString("UserId")
					,startIndex,nRecords,MsgType,new GMSUserGetMessagesResult(){
				
					@Override
					public void getMessagesResult(JSONObject res)
					{
						boolean succeeded = false;
						try
						{
							
							if(res.getInt("resCode") == 200)
							{
								succeeded = true;
							}
							DateFormat df = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ");
						    String date = df.format(Calendar.getInstance().getTime());
							if(succeeded)
							{
								// A 200 reply without arr throws here; the catch only prints it
								// and the listener is not called.
								event.getMessagesDone("", true, res.getJSONArray("arr"));	
								
							}
							else 
							{
								if(GMSApplication.LogsVersion)
								{
									Logs.GetInstance().appendLog(date + " get messages : not succeeded\r\n");
								}
								if(res.has("reason"))
								{
									event.getMessagesDone(res.getString("reason"), false, null);	
								}
								else
								{
									event.getMessagesDone(res.getString("Message"), false, null);	
								}
						
						 		
							}
						}
						catch (Exception e) 
						{
							e.printStackTrace();
						}
					       
					}
				
				}
			).execute((Void)null);
		} catch (JSONException e) 
		{
			e.printStackTrace();
		}
	
	}
	
	/**
	 * Pages organization contacts. Unlike most list calls, it takes no user or organization value
	 * from the details, so there is no outer try. Both outcomes are logged, and exceptions in the
	 * handler, including a missing arr, are printed without a callback.
	 */
	public void GetOrganizationContacts(int startIndex,int nRecords,final GMSUserGetMessagesDone event )
	{
			
				new getOrganizationContactsTask(startIndex,nRecords,new GMSUserGetMessagesResult(){
				
				@Override
				public void getMessagesResult(JSONObject res)
				{
					boolean succeeded = false;
					try
					{
						if(res.getInt("resCode") == 200)
						{
							succeeded = true;
						}
						DateFormat df = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ");
					    String date = df.format(Calendar.getInstance().getTime());
						if(succeeded)
						{
							if(GMSApplication.LogsVersion)
							{
								Logs.GetInstance().appendLog(date + " Get Organization Contacts : succeeded\r\n");	
							}
							event.getMessagesDone("", true, res.getJSONArray("arr"));	
							
						}
						else 
						{
							if(GMSApplication.LogsVersion)
							{
								Logs.GetInstance().appendLog(date + " Get Organization Contacts : not succeeded\r\n");	
							}
							if(res.has("reason"))
							{
								event.getMessagesDone(res.getString("reason"), false, null);	
							}
							else
							{
								event.getMessagesDone(res.getString("Message"), false, null);	
							}
					 		
					 		
						}
					}
					catch (Exception e) 
					{
						
						e.printStackTrace();
					}
				       
				}
			
			}
		).execute((Void)null);
			
		
	
	}
	
	/**
	 * Fetches the user's predefined messages, sending the OrganizationLink from the details. A
	 * missing OrganizationLink stops the request in the outer catch. On success the listener gets
	 * arr, and exceptions in the handler are printed without a callback.
	 */
	public void GetUserPredefienedMessages(final GMSUserGetMessagesDone event )
	{
		try 
		{
			new GetUserPredefienedMessagesTask(getUserDetails().getString("OrganizationLink"),new GMSUserGetMessagesResult()
			{
						
						@Override
						public void getMessagesResult(JSONObject res)
						{
							boolean succeeded = false;
							try
							{
								
								if(res.getInt("resCode") == 200)
								{
									succeeded = true;
								}
								DateFormat df = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ");
							    String date = df.format(Calendar.getInstance().getTime());
							 	if(succeeded)
							 	{	if(GMSApplication.LogsVersion)
									{
										Logs.GetInstance().appendLog(date + " get messages : succeeded\r\n");	
									}
							 		event.getMessagesDone("", true, res.getJSONArray("arr"));	
							 		
							 	}
							 	else 
							 	{
							 		if(GMSApplication.LogsVersion)
									{
										Logs.GetInstance().appendLog(date + " get messages : not succeeded\r\n");	
									}
							 		if(res.has("reason"))
							 		{
							 			event.getMessagesDone(res.getString("reason"), false, null);	
							 		}
							 		else
							 		{
							 			event.getMessagesDone(res.getString("Message"), false, null);	
							 		}
							 		
							 	}
							
							}
							catch (Exception e) 
							{
								
								e.printStackTrace();
							}
						       
						}
					
					}
				).execute((Void)null);
		}
			
			catch(JSONException e)
			{
				e.printStackTrace();
			}
		
	}
	/**
	 * Fetches the operational order list without arguments. Both outcomes are logged when
	 * LogsVersion is on. The listener gets arr on success or the reason or Message on failure, and
	 * a reply missing those is printed without a callback.
	 */
	public void GetOrderOperationalList(final GMSUserGetMessagesDone event )
	{
			
				new getOrderOperationalListTask(				
				new GMSUserGetMessagesResult(){
				
				@Override
				public void getMessagesResult(JSONObject res)
				{
					boolean succeeded = false;
					try
					{
						if(res.getInt("resCode") == 200)
						{
							succeeded = true;
						}
						DateFormat df = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ");
						String date = df.format(Calendar.getInstance().getTime());

					 	if(succeeded)
					 	{
					 		if(GMSApplication.LogsVersion)
							{
								Logs.GetInstance().appendLog(date + " get Order Operational List : succeeded\r\n");	
							}
					 		event.getMessagesDone("", true, res.getJSONArray("arr"));	
					 		
					 	}
					 	else 
					 	{
					 		if(GMSApplication.LogsVersion)
							{
								Logs.GetInstance().appendLog(date + " get Order Operational List : not succeeded\r\n");	
							}
					 		if(res.has("reason"))
					 		{
					 			event.getMessagesDone(res.getString("reason"), false, null);	
					 		}
					 		else
					 		{
					 			event.getMessagesDone(res.getString("Message"), false, null);	
					 		}
					 		
					 	}
					}
					catch (Exception e) 
					{
						
						e.printStackTrace();
					}
				       
				}
			
			}
		).execute((Void)null);
	
	}public void GetOutMessages(int startIndex,int nRecords,final GMSUserGetMessagesDone event )
	{
		// Outgoing messages are paged like GetMessages but without a type or incident filter.
		// UserId comes from the details, and its absence stops the request here with no callback.
		try 
		{
			new getOutMessagesTask(getUserDetails().getString("UserId"),startIndex,nRecords,new GMSUserGetMessagesResult(){
				
				@Override
				public void getMessagesResult(JSONObject res)
				{
					boolean succeeded = false;
					try
					{
						if(res.getInt("resCode") == 200)
						{
							succeeded = true;
						}
						DateFormat df = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ");
						String date = df.format(Calendar.getInstance().getTime());
					 	if(succeeded)
					 	{
					 		if(GMSApplication.LogsVersion)
							{
								Logs.GetInstance().appendLog(date + " get Out Messages : succeeded\r\n");	
							}
					 		event.getMessagesDone("", true, res.getJSONArray("arr"));	
					 		
					 	}
					 	else 
					 	{
					 		if(GMSApplication.LogsVersion)
							{
								Logs.GetInstance().appendLog(date + " get Out Messages : not succeeded\r\n");	
							}
					 		if(res.has("reason"))
					 		{
					 			event.getMessagesDone(res.getString("reason"), false, null);	
					 		}
					 		else
					 		{
					 			event.getMessagesDone(res.getString("Message"), false, null);	
					 		}
					 		
					 	}
					}
					catch (Exception e) 
					{
						
						e.printStackTrace();
					}
				       
				}
			
			}
		).execute((Void)null);
		}
		catch (JSONException e) 
		{
			e.printStackTrace();
		}
	
	}
	
	public void GetPredefinedMessages(final GMSUserGetMessagesDone event )
	{
		try 
		{
			// Sends the same OrganizationLink value as GetUserPredefienedMessages, but to the
			// getPredefinedMessages task. The reply handling is the same: arr on success, reason
			// or Message on failure.
			new getPredefinedMessages(getUserDetails().getString("OrganizationLink"),new GMSUserGetMessagesResult(){
				
				@Override
				public void getMessagesResult(JSONObject res)
				{
					boolean succeeded = false;
					try
					{
						if(res.getInt("resCode") == 200)
						{
							succeeded = true;
						}
						DateFormat df = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ");
						String date = df.format(Calendar.getInstance().getTime());
					 	if(succeeded)
					 	{
					 		if(GMSApplication.LogsVersion)
							{
								Logs.GetInstance().appendLog(date + " get Predefined Messages : succeeded\r\n");	
							}
					 		
					 		event.getMessagesDone("", true, res.getJSONArray("arr"));	
					 		
					 	}
					 	else 
					 	{
					 		if(GMSApplication.LogsVersion)
							{
								Logs.GetInstance().appendLog(date + " get Predefined Messages : not succeeded\r\n");	
							}
					 		if(res.has("reason"))
					 		{
					 			event.getMessagesDone(res.getString("reason"), false, null);	
					 		}
					 		else
					 		{
					 			event.getMessagesDone(res.getString("Message"), false, null);	
					 		}
					 		
					 	}
					}
					catch (Exception e) 
					{
						
						e.printStackTrace();
					}
				       
				}
			
			}
		).execute((Void)null);
		}
		catch (JSONException e) 
		{
		
			e.printStackTrace();
		}
	
	}
	
	public void GetOrganizationFacilities(final GMSUserGetMessagesDone event )
	{
		try 
		{
			// Lists organization facilities for the OrganizationLink in the details. The list
			// arrives under arr; a reply lacking it, or a failure reply lacking both reason and
			// Message, is printed without calling the listener.
			new getOrganizationFacilitiesTask(getUserDetails().getString("OrganizationLink"),new GMSUserGetMessagesResult(){
				
				@Override
				public void getMessagesResult(JSONObject res)
				{
					boolean succeeded = false;
					try
					{
						if(res.getInt("resCode") == 200)
						{
							succeeded = true;
						}
						DateFormat df = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ");
						String date = df.format(Calendar.getInstance().getTime());
					 	if(succeeded)
					 	{
					 		
					 		if(GMSApplication.LogsVersion)
							{
								Logs.GetInstance().appendLog(date + " Get Organization Facilities : succeeded\r\n");	
							}
					 		event.getMessagesDone("", true, res.getJSONArray("arr"));	
					 		
					 	}
					 	else 
					 	{
					 		if(GMSApplication.LogsVersion)
							{
								Logs.GetInstance().appendLog(date + " Get Organization Facilities : not succeeded\r\n");	
							}
					 		if(res.has("reason"))
					 		{
					 			event.getMessagesDone(res.getString("reason"), false, null);	
					 		}
					 		else
					 		{
					 			event.getMessagesDone(res.getString("Message"), false, null);	
					 		}
					 		
					 	}
					}
					catch (Exception e) 
					{
						
						e.printStackTrace();
					}
				       
				}
			
			}
		).execute((Void)null);
		}
		catch (JSONException e) 
		{
			e.printStackTrace();
		}
	
	}
	
	public void GetScanPointRoutes(final GMSUserGetMessagesDone event )
	{
		try 
		{
			// Lists scan point routes for the organization from the details. Success hands arr to
			// the listener, and a missing OrganizationLink stops the request before the task is
			// created.
			new GetScanPointRoutesTask(getUserDetails().getString("OrganizationLink"),new GMSUserGetMessagesResult(){
				
				@Override
				public void getMessagesResult(JSONObject res)
				{
					boolean succeeded = false;
					try
					{
						if(res.getInt("resCode") == 200)
						{
							succeeded = true;
						}
						DateFormat df = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ");
						String date = df.format(Calendar.getInstance().getTime());
					 	if(succeeded)
					 	{
					 		if(GMSApplication.LogsVersion)
					 		{
					 			Logs.GetInstance().appendLog(date + " Get Organization Groups : succeeded\r\n");	
					 		}
					 		event.getMessagesDone("", true, res.getJSONArray("arr"));	
					 		
					 	}
					 	else 
					 	{
					 		if(GMSApplication.LogsVersion)
							{
								Logs.GetInstance().appendLog(date + " Get Organization Groups : not succeeded\r\n");	
							}
					 		if(res.has("reason"))
					 		{
					 			event.getMessagesDone(res.getString("reason"), false, null);	
					 		}
					 		else
					 		{
					 			event.getMessagesDone(res.getString("Message"), false, null);	
					 		}
					 		
					 	}
					}
					catch (Exception e) 
					{
						
						e.printStackTrace();
					}
				       
				}
			
			}
		).execute((Void)null);
		}
		catch (JSONException e) 
		{
			e.printStackTrace();
		}
	
	}
	
	
	public void GetOrganizationGroups(final GMSUserGetMessagesDone event )
	{
		try 
		{
			// Lists organization groups. Like the other organization lists, it reads
			// OrganizationLink from the details before the task is built, so it needs a session
			// whose details or preferences hold that key.
			new getOrganizationGroupsTask(getUserDetails().getString("OrganizationLink"),new GMSUserGetMessagesResult(){
				
				@Override
				public void getMessagesResult(JSONObject res)
				{
					boolean succeeded = false;
					try
					{
						if(res.getInt("resCode") == 200)
						{
							succeeded = true;
						}
						DateFormat df = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ");
						String date = df.format(Calendar.getInstance().getTime());
					 	if(succeeded)
					 	{
					 		if(GMSApplication.LogsVersion)
					 		{
					 			Logs.GetInstance().appendLog(date + " Get Organization Groups : succeeded\r\n");	
					 		}
					 		event.getMessagesDone("", true, res.getJSONArray("arr"));	
					 		
					 	}
					 	else 
					 	{
					 		if(GMSApplication.LogsVersion)
							{
								Logs.GetInstance().appendLog(date + " Get Organization Groups : not succeeded\r\n");	
							}
					 		if(res.has("reason"))
					 		{
					 			event.getMessagesDone(res.getString("reason"), false, null);	
					 		}
					 		else
					 		{
					 			event.getMessagesDone(res.getString("Message"), false, null);	
					 		}
					 		
					 	}
					}
					catch (Exception e) 
					{
						
						e.printStackTrace();
					}
				       
				}
			
			}
		).execute((Void)null);
		}
		catch (JSONException e) 
		{
			e.printStackTrace();
		}
	
	}
	
	/**
	 * Lists the organization's users. Unlike the arr-based lists, the list is rebuilt from Res via
	 * toString and new JSONArray, so Res may be either an array or a string holding array text.
	 * Anything else throws, and the catch prints it without calling the listener.
	 */
	public void GetUsers(final GMSUserGetMessagesDone event )
	{
		try 
		{
			new GetUsersTask(getUserDetails().getString("OrganizationLink"),new GMSUserGetMessagesResult(){
				
				@Override
				public void getMessagesResult(JSONObject res)
				{
					boolean succeeded = false;
					try
					{
						if(res.getInt("resCode") == 200)
						{
							succeeded = true;
						}
						DateFormat df = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ");
						String date = df.format(Calendar.getInstance().getTime());
					 	if(succeeded)
					 	{
					 		if(GMSApplication.LogsVersion)
					 		{
					 			Logs.GetInstance().appendLog(date + " Get Organization Groups : succeeded\r\n");	
					 		}
					 		// the users list comes back as JSON text under "Res"
					 		String JSONString = res.get("Res").toString();
					 		JSONArray jsonMainArr = new JSONArray(JSONString);    
					 		event.getMessagesDone("", true, jsonMainArr);	
					 		
					 	}
					 	else 
					 	{
					 		if(GMSApplication.LogsVersion)
							{
								Logs.GetInstance().appendLog(date + " Get Organization Groups : not succeeded\r\n");	
							}
					 		if(res.has("reason"))
					 		{
					 			event.getMessagesDone(res.getString("reason"), false, null);	
					 		}
					 		else
					 		{
					 			event.getMessagesDone(res.getString("Message"), false, null);	
					 		}
					 		
					 	}
					}
					catch (Exception e) 
					{
						
						e.printStackTrace();
					}
				       
				}
			
			}
		).execute((Void)null);
		}
		catch (JSONException e) 
		{
			e.printStackTrace();
		}
	
	}

	/**
	 * Parses Res the same way as GetUsers, through GetEJCUsersTask. The ternary below is only the
	 * resCode 200 test; the calendar value feeds the timestamp for the log line.
	 */
	public void GetEJCUsers(final GMSUserGetMessagesDone event) {
		try {
			GetEJCUsersTask g = new GetEJCUsersTask(getUserDetails().getString("OrganizationLink"),
					new GMSUserGetMessagesResult() {
						@Override
						public void getMessagesResult(JSONObject res) {
							boolean succeeded = false;
							try {
								succeeded = (res.getInt("resCode") == 200) ? true : false;
								DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ");
								Calendar cal = Calendar.getInstance();
								String date = dateFormat.format(cal.getTime());
								if (succeeded) {
									if (GMSApplication.LogsVersion)
										Logs.GetInstance().appendLog(
												date + " Get Organization Groups : succeeded\r\n");
									String JSONString = res.get("Res").toString();
									JSONArray jsonMainArr = new JSONArray(JSONString);
									event.getMessagesDone("", true, jsonMainArr);
								}else{
									if (GMSApplication.LogsVersion)
										Logs.GetInstance().appendLog(
												date + " Get Organization Groups : not succeeded\r\n");
									if (res.has("reason"))
										event.getMessagesDone(res.getString("reason"), false, null);
									else
										event.getMessagesDone(res.getString("Message"), false, null);
								}
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					});
			g.execute((Void)null);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Lists the organization's edifications from arr. A missing OrganizationLink stops the request
	 * in the outer catch, and handler exceptions are printed without a callback.
	 */
	public void GetOrganizationEdifications(final GMSUserGetMessagesDone event) {
		try {
			getOrganizationEdificationsTask g = new getOrganizationEdificationsTask(getUserDetails().getString("OrganizationLink"),
					new GMSUserGetMessagesResult() {
						@Override
						public void getMessagesResult(JSONObject res) {
							boolean succeeded = false;
							try {
								succeeded = (res.getInt("resCode") == 200) ? true : false;
								DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ");
								Calendar cal = Calendar.getInstance();
								String date = dateFormat.format(cal.getTime());
								if (succeeded) {
									if (GMSApplication.LogsVersion)
										Logs.GetInstance().appendLog(
												date + " Get Organization Edifications : succeeded\r\n");
									event.getMessagesDone("", true, res.getJSONArray("arr"));


								} else {
									if (GMSApplication.LogsVersion)
										Logs.GetInstance().appendLog(
												date + " Get Organization Edifications : not succeeded\r\n");
									if (res.has("reason"))
										event.getMessagesDone(res.getString("reason"), false, null);
									else
										event.getMessagesDone(res.getString("Message"), false, null);
								}
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					});
			g.execute((Void)null);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Lists sites for the organization and hands arr to the listener on success. The reply
	 * handling matches GetOrganizationEdifications.
	 */
	public void GetSites(final GMSUserGetMessagesDone event) {
		try {
			GetSitesTask g = new GetSitesTask(getUserDetails().getString("OrganizationLink"),
					new GMSUserGetMessagesResult() {
						@Override
						public void getMessagesResult(JSONObject res) {
							boolean succeeded = false;
							try {
								succeeded = (res.getInt("resCode") == 200) ? true : false;
								DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ");
								Calendar cal = Calendar.getInstance();
								String date = dateFormat.format(cal.getTime());
								if (succeeded) {
									if (GMSApplication.LogsVersion)
										Logs.GetInstance().appendLog(
												date + " Get Organization Edifications : succeeded\r\n");
									event.getMessagesDone("", true, res.getJSONArray("arr"));


								} else {
									if (GMSApplication.LogsVersion)
										Logs.GetInstance().appendLog(
												date + " Get Organization Edifications : not succeeded\r\n");
									if (res.has("reason"))
										event.getMessagesDone(res.getString("reason"), false, null);
									else
										event.getMessagesDone(res.getString("Message"), false, null);
								}
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					});
			g.execute((Void)null);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Lists control subjects for one site. SiteId is passed with the organization link, and arr is
	 * handed on unchanged on success.
	 */
	public void GetCC_ControlSubjects(int SiteId,final GMSUserGetMessagesDone event) {
		try {
			GetCC_ControlSubjectsTask g = new GetCC_ControlSubjectsTask(getUserDetails().getString("OrganizationLink"),SiteId,
					new GMSUserGetMessagesResult() {
						@Override
						public void getMessagesResult(JSONObject res) {
							boolean succeeded = false;
							try {
								succeeded = (res.getInt("resCode") == 200) ? true : false;
								DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ");
								Calendar cal = Calendar.getInstance();
								String date = dateFormat.format(cal.getTime());
								if (succeeded) {
									if (GMSApplication.LogsVersion)
										Logs.GetInstance().appendLog(
												date + " Get Organization Edifications : succeeded\r\n");
									event.getMessagesDone("", true, res.getJSONArray("arr"));


								} else {
									if (GMSApplication.LogsVersion)
										Logs.GetInstance().appendLog(
												date + " Get Organization Edifications : not succeeded\r\n");
									if (res.has("reason"))
										event.getMessagesDone(res.getString("reason"), false, null);
									else
										event.getMessagesDone(res.getString("Message"), false, null);
								}
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					});
			g.execute((Void)null);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Fetches the criteria of one computed control test for a site and reports them as text
	 * through the login callback type. Nothing is logged. A non-200 reply gives a null message
	 * with false, and exceptions are printed without a callback.
	 */
	public void GetComputedControlTestsNew(int SiteId,int CC_Id,final GMSUserLoginDone event) {
		try {
			GetComputedControlTestsNewTask g = new GetComputedControlTestsNewTask(getUserDetails().getString("OrganizationLink"),SiteId,CC_Id
					,new GMSUserLoginResult() {
						@Override
						public void loginResult(JSONObject res) {
							boolean succeeded = false;
							try {
								String h="";
								succeeded = (res.getInt("resCode") == 200) ? true : false;
								// LControlCriteria is read only once resCode is 200. If it is
								// missing then, the exception skips loginDone entirely.
								// The += turns the array into its JSON text, so the caller
								// receives a string such as "[{...}]" rather than a JSONArray.
								if (succeeded) {
									h+=		res.getJSONArray("LControlCriteria");
									event.loginDone(h, true);

								}else{event.loginDone(null, false);}
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					});
			g.execute((Void)null);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Asks for the next test count in a category. Success hands the whole reply to the listener,
	 * so the caller reads the fields it needs. A timestamp is formatted but no log line is
	 * written.
	 */
	public void GetCCNextCategoryTestCount(int Category,final GMSUserGetQRscanTypeDone event) {
		try {
			GetCCNextCategoryTestCountTask g = new GetCCNextCategoryTestCountTask(Category,getUserDetails().getString("OrganizationLink"),
					new GMSUserGetQRscanTypeResult() {
						@Override
						public void getQRVisitorResult(JSONObject res) {
							boolean succeeded = false;
							try {
								succeeded = (res.getInt("resCode") == 200) ? true : false;
								DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ");
								Calendar cal = Calendar.getInstance();
								String date = dateFormat.format(cal.getTime());
								if (succeeded) {
									event.getQRscanTypeDone("", true, res);
								} else {
									if (res.has("reason"))
										event.getQRscanTypeDone(res.getString("reason"), false, null);
									else
										event.getQRscanTypeDone(res.getString("Message"), false, null);
								}
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					});
			g.execute((Void)null);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	/**
	 * Fetches the user's activity permissions and derives two values from them: the static
	 * MainActivity.PermissionLevel and the stored isTrainee flag. The success callback carries no
	 * data, so callers read the outcome from those two places.
	 */
	public void GetUserActivityPermission(final GMSUserGetMessagesDone event) {
		try {
			GetUserActivityPermissionTask g = new GetUserActivityPermissionTask(getUserDetails().getString("OrganizationLink"),
					new GMSUserGetMessagesResult() {
						@Override
						public void getMessagesResult(JSONObject res) {
							boolean succeeded = false;
							try {
								// The user counts as a trainee until any activity permission is returned
								SecurePreferences mainpref = new SecurePreferences(GMSUser.c);
								// Trainee status and level 0 are written before resCode is
								// checked, so a non-200 reply leaves the user a trainee and the
								// failure goes to the callback.
								MainActivity.PermissionLevel=0;
								user.setBoolean("isTrainee", true);
								mainpref.edit().putString("isTrainee", "1").commit();
								succeeded = (res.getInt("resCode") == 200) ? true : false;
								DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ");
								Calendar cal = Calendar.getInstance();
								String date = dateFormat.format(cal.getTime());
								if (succeeded) {
									JSONArray result=res.getJSONArray("arr");
									// Each permission entry clears trainee status and raises
									// PermissionLevel to the highest UserRole seen. For example,
									// roles "2", "5" and "3" end at 5, while an empty arr leaves
									// level 0 and trainee set. A UserRole that is not an integer
									// makes parseInt throw, and the catch prints it without a
									// callback, keeping the level reached so far.
									for (int u=0;u<result.length();u++) {
										// The isTrainee key is written as the string "0", then as
										// boolean false, then again through setBoolean. All of
										// these run inside the loop, so they repeat once per
										// entry.
										mainpref.edit().putString("isTrainee", "0").commit();
										mainpref.edit().putBoolean("isTrainee", false).commit();
										mainpref.edit().commit();
										user.setBoolean("isTrainee", false);
										if (MainActivity.PermissionLevel < Integer.parseInt(result.getJSONObject(u).getString("UserRole")))
											MainActivity.PermissionLevel = Integer.parseInt(result.getJSONObject(u).getString("UserRole"));
									}
									event.getMessagesDone("", true, null);
								} else {
									// optString falls back to Message when reason is absent, and
									// to an empty string when both are missing, so this failure
									// path does not throw.
									event.getMessagesDone(res.optString("reason", res.optString("Message")), false, null);


								}
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					});
			g.execute((Void)null);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}


	/**
	 * Lists significant locations near the given point for one category. OrganizationLink comes
	 * through getString, so it falls back to preferences instead of stopping when the details lack
	 * it. Any exception reports the locationnotfound text, including one thrown by the listener's
	 * own success call, which then hears a second, failing call.
	 */
	public void GetSignificantLocations(double Longitude,double Latitude,int categoryId, final GMSUserGetMessagesDone event) {
		getSignificantLocationsTask g = new getSignificantLocationsTask(getString("OrganizationLink"),Longitude, Latitude,categoryId,
				new GMSUserGetVisitorsResult() {
					@Override
					public void getVisitorsResult(JSONObject res) {
						boolean succeeded = false;
						try {
							succeeded = (res.getInt("resCode") == 200) ? true : false;
							DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ");
							Calendar cal = Calendar.getInstance();
							String date = dateFormat.format(cal.getTime());
							if (succeeded) {
								if (GMSApplication.LogsVersion)
									Logs.GetInstance().appendLog(
											date + " Get Significant Locations : succeeded\r\n");
								event.getMessagesDone("", true, res.getJSONArray("arr"));
							}else{
								if (GMSApplication.LogsVersion)
									Logs.GetInstance().appendLog(
											date + " Get Significant Locations : not succeeded\r\n");
								if (res.has("reason"))
									event.getMessagesDone(res.getString("reason"), false, null);
								else
									event.getMessagesDone(res.getString("Message"), false, null);
							}
						} catch (Exception e) {
							event.getMessagesDone(c.getString(R.string.locationnotfound), false, null);
							e.printStackTrace();
						}
					}
				});
		g.execute((Void)null);

	}

	/**
	 * Lists guard locations for the organization. The handling matches GetSignificantLocations,
	 * including the preference fallback for OrganizationLink and the locationnotfound text on any
	 * exception.
	 */
	public void GetGuardsLocation(final GMSUserGetMessagesDone event) {
		GetGuardsLocationTask g = new GetGuardsLocationTask(getString("OrganizationLink"),
				new GMSUserGetVisitorsResult() {
					@Override
					public void getVisitorsResult(JSONObject res) {
						boolean succeeded = false;
						try {
							succeeded = (res.getInt("resCode") == 200) ? true : false;
							DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ");
							Calendar cal = Calendar.getInstance();
							String date = dateFormat.format(cal.getTime());
							if (succeeded) {
								if (GMSApplication.LogsVersion)
									Logs.GetInstance().appendLog(
											date + " Get Significant Locations : succeeded\r\n");
								event.getMessagesDone("", true, res.getJSONArray("arr"));
							}else{
								if (GMSApplication.LogsVersion)
									Logs.GetInstance().appendLog(
											date + " Get Significant Locations : not succeeded\r\n");
								if (res.has("reason"))
									event.getMessagesDone(res.getString("reason"), false, null);
								else
									event.getMessagesDone(res.getString("Message"), false, null);
							}
						} catch (Exception e) {
							event.getMessagesDone(c.getString(R.string.locationnotfound), false, null);
							e.printStackTrace();
						}
					}
				});
		g.execute((Void)null);

	}

	/**
	 * Lists location categories without any user or organization argument. Success hands arr to
	 * the listener, and any exception reports "error".
	 */
	public void GetSignificantLocationCategories(final GMSUserGetMessagesDone event) {
		getSignificantLocationCategoriesTask g = new getSignificantLocationCategoriesTask(
				new GMSUserGetVisitorsResult() {
					@Override
					public void getVisitorsResult(JSONObject res) {
						boolean succeeded = false;
						try {
							succeeded = (res.getInt("resCode") == 200) ? true : false;
							DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ");
							Calendar cal = Calendar.getInstance();
							String date = dateFormat.format(cal.getTime());
							if (succeeded) {
								if (GMSApplication.LogsVersion)
									Logs.GetInstance().appendLog(
											date + " Get Significant Locations Categories : succeeded\r\n");
								event.getMessagesDone("", true, res.getJSONArray("arr"));


							} else {
								if (GMSApplication.LogsVersion)
									Logs.GetInstance().appendLog(
											date + " Get Significant Locations Categories : not succeeded\r\n");
								if (res.has("reason"))
									event.getMessagesDone(res.getString("reason"), false, null);
								else
									event.getMessagesDone(res.getString("Message"), false, null);
							}
						} catch (Exception e) {
							event.getMessagesDone("error", false, null);
							e.printStackTrace();
						}
					}
				});
		g.execute((Void)null);
	}

	/**
	 * Lists the missions assigned to the user; the task gets no arguments from here. Success hands
	 * arr to the listener, and any exception, including a missing arr, reports "error".
	 */
	public void GetAssignedMissions(final GMSUserGetMessagesDone event) {
		getAssignedMissionsTask g = new getAssignedMissionsTask(
			new GMSUserGetMessagesResult() {
				@Override
				public void getMessagesResult(JSONObject res) {
					boolean succeeded = false;
					try {
						succeeded = (res.getInt("resCode") == 200) ? true : false;
						DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ");
						Calendar cal = Calendar.getInstance();
						String date = dateFormat.format(cal.getTime());
						if (succeeded) {
							if (GMSApplication.LogsVersion)
								Logs.GetInstance().appendLog(
										date + " Get Assigned Missions : succeeded\r\n");
							event.getMessagesDone("", true, res.getJSONArray("arr"));


						} else {
							if (GMSApplication.LogsVersion)
								Logs.GetInstance().appendLog(
										date + " Get Assigned Missions : not succeeded\r\n");
							if (res.has("reason"))
								event.getMessagesDone(res.getString("reason"), false, null);
							else
								event.getMessagesDone(res.getString("Message"), false, null);
						}
					} catch (Exception e) {
						event.getMessagesDone("error", false, null);
						e.printStackTrace();
					}
				}
			});
		g.execute((Void)null);
	}
	/**
	 * Lists queries without arguments. Unlike GetAssignedMissions, exceptions here are only
	 * printed, so a 200 reply without arr leaves the listener uncalled.
	 */
	public void GetQueries(final GMSUserGetMessagesDone event) {
		getQueriesTask g = new getQueriesTask(
				new GMSUserGetMessagesResult() {
					@Override
					public void getMessagesResult(JSONObject res) {
						boolean succeeded = false;
						try {
							succeeded = (res.getInt("resCode") == 200) ? true : false;
							DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ");
							Calendar cal = Calendar.getInstance();
							String date = dateFormat.format(cal.getTime());
							if (succeeded) {
								if (GMSApplication.LogsVersion)
									Logs.GetInstance().appendLog(
											date + " Get Queries : succeeded\r\n");
								event.getMessagesDone("", true, res.getJSONArray("arr"));


							} else {
								if (GMSApplication.LogsVersion)
									Logs.GetInstance().appendLog(
											date + " Get Queries : not succeeded\r\n");
								if (res.has("reason"))
									event.getMessagesDone(res.getString("reason"), false, null);
								else
									event.getMessagesDone(res.getString("Message"), false, null);
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				});
		g.execute((Void)null);
	}


	/**
	 * Fetches the queries of a preset report. QueryIds is passed as the single string the caller
	 * built; no splitting or checking happens here.
	 */
	public void GetPresetReportQueries(String QueryIds,final GMSUserGetMessagesDone event) {
		getPresetReportQueriesTask g = new getPresetReportQueriesTask(QueryIds,
				new GMSUserGetMessagesResult() {
					@Override
					public void getMessagesResult(JSONObject res) {
						boolean succeeded = false;
						try {
							succeeded = (res.getInt("resCode") == 200) ? true : false;
							DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ");
							Calendar cal = Calendar.getInstance();
							String date = dateFormat.format(cal.getTime());
							if (succeeded) {
								if (GMSApplication.LogsVersion)
									Logs.GetInstance().appendLog(
											date + " Get Preset Report Queries : succeeded\r\n");
								event.getMessagesDone("", true, res.getJSONArray("arr"));


							} else {
								if (GMSApplication.LogsVersion)
									Logs.GetInstance().appendLog(
											date + " Get Preset Report Queries : not succeeded\r\n");
								if (res.has("reason"))
									event.getMessagesDone(res.getString("reason"), false, null);
								else
									event.getMessagesDone(res.getString("Message"), false, null);
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				});
		g.execute((Void)null);
	}

    /**
     * Lists preset reports for an identifier supplied by the caller rather than read from the
     * details. The failure text is taken from reason or else Message before the single listener
     * call.
     */
    public void GetPresetReports(String userIdentifier, final GMSUserGetMessagesDone event)
    {
        getPresetReportsTask getMessages = new getPresetReportsTask(userIdentifier, new GMSUserGetMessagesResult() {
            @Override
            public void getMessagesResult(JSONObject res) {
                try {
                    boolean isSucceded = res.getInt("resCode") == 200;
                    DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ");
                    String currentDateandTime = dateFormat.format(Calendar.getInstance().getTime());
                    if(isSucceded) {
                        if (GMSApplication.LogsVersion)
                            Logs.GetInstance().appendLog(currentDateandTime + " Get Preset Report : succeeded\r\n");
                        event.getMessagesDone("",true,  res.getJSONArray("arr"));
                    }  // end if
                    else {
                        if (GMSApplication.LogsVersion)
                            Logs.GetInstance().appendLog(currentDateandTime + " Get Preset Report : not succeeded\r\n");
                        String mCode = "";
                        if(res.has("reason"))
                            mCode = res.getString("reason");
                        else
                            mCode = res.getString("Message");

                        event.getMessagesDone(mCode,false,null);
                    }  // end else
                }  // end try
                catch (Exception e) {
                    e.printStackTrace();
                }  // end
            }  // end
        });
        getMessages.execute((Void)null);
    }  // end void
    /**
     * Fetches one message's details. The request line is appended to the log whether or not
     * LogsVersion is on, and it reads UserId through the shared user. Success hands the whole
     * reply to the listener.
     */
    public void getMessageDetails(String messageId,boolean isIncomming, final GMSUserGetMessageDetailsDone event)
    {
        Logs.GetInstance().appendLog( "get Message Details : userId - " + user.getString("UserId") + " ,message Id - " + messageId +"\r\n");
        getMessageDetailsTask messageTask = new getMessageDetailsTask(messageId,isIncomming,new GMSUserGetMessageDetailsResult() {
            @Override
            public void getMessageDetailsResult(JSONObject res) {
                try {
                    boolean isSucceded = res.getInt("resCode") == 200;
                    DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ");
                    String currentDateandTime = dateFormat.format(Calendar.getInstance().getTime());
                    if(isSucceded) {
                        if (GMSApplication.LogsVersion)
                            Logs.GetInstance().appendLog(currentDateandTime + " get Message Details : succeeded\r\n");
                        event.getMessageDetailsDone("",true, res);
                    }  // end if
                    else {
                        if (GMSApplication.LogsVersion)
                            Logs.GetInstance().appendLog(currentDateandTime + " get Message Details : not succeeded\r\n");
                        String mCode = "";
                        if(res.has("reason"))
                            mCode = res.getString("reason");
                        else
                            mCode = res.getString("Message");
                        event.getMessageDetailsDone(mCode,false,null);
                    }  // end else
                }  // end try
                catch (Exception e) {
                    e.printStackTrace();
                }  // end
            }  // end
        });
        messageTask.execute((Void)null);
    }  // end void
    /**
     * Fetches one operational order by message id. Success passes the whole reply, and failure
     * passes reason or Message with a null object.
     */
    public void getOrderOperational(int msgid, final GMSUserGetMessageDetailsDone event)
    {
        getOrderOperationalTask operationalTask = new getOrderOperationalTask(msgid,new GMSUserGetMessageDetailsResult() {
            @Override
            public void getMessageDetailsResult(JSONObject res) {
                try {
                    boolean isSucceded = res.getInt("resCode") == 200;
                    DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ");
                    String currentDateandTime = dateFormat.format(Calendar.getInstance().getTime());
                    if(isSucceded) {
                        if (GMSApplication.LogsVersion)
                            Logs.GetInstance().appendLog(currentDateandTime + " get Order Operational : succeeded\r\n");
                        event.getMessageDetailsDone("",true, res);
                    }  // end if
                    else {
                        if (GMSApplication.LogsVersion)
                            Logs.GetInstance().appendLog(currentDateandTime + " get Order Operational : not succeeded\r\n");
                        String mCode = "";
                        if(res.has("reason"))
                            mCode = res.getString("reason");
                        else
                            mCode = res.getString("Message");

                        event.getMessageDetailsDone(mCode,false,null);
                    }  // end else
                }  // end try
                catch (Exception e) {
                    e.printStackTrace();
                }  // end
            }  // end
        });
        operationalTask.execute((Void)null);
    }  // end void
    /**
     * Fetches a custom mission by id and hands the full reply to the listener on success.
     * Exceptions are printed without a callback.
     */
    public void GetCustomMission(String CustomMissionId,final GMSUserGetMessageDetailsDone event)
    {
        getCustomMissionTask customMissionTask = new getCustomMissionTask(CustomMissionId,new GMSUserGetMessageDetailsResult() {
            @Override
            public void getMessageDetailsResult(JSONObject res) {
                try {
                    boolean isSucceded = res.getInt("resCode") == 200;
                    DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ");
                    String currentDateandTime = dateFormat.format(Calendar.getInstance().getTime());
                    if(isSucceded) {
                        if (GMSApplication.LogsVersion)
                            Logs.GetInstance().appendLog(currentDateandTime + " Get Custom Mission : succeeded\r\n");
                        event.getMessageDetailsDone("",true, res);
                    }  // end if
                    else {
                        if (GMSApplication.LogsVersion)
                            Logs.GetInstance().appendLog(currentDateandTime + " Get Custom Mission : not succeeded\r\n");
                        String mCode = "";
                        if(res.has("reason"))
                            mCode = res.getString("reason");
                        else
                            mCode = res.getString("Message");

                        event.getMessageDetailsDone(mCode,false,null);
                    }  // end else
                }  // end try
                catch (Exception e) {
                    e.printStackTrace();
                }  // end
            }  // end
        });
        customMissionTask.execute((Void)null);
    }  // end void
    /**
     * Cancels a visitor appointment and reports the server's full reply on success. Failure text
     * comes from reason or else Message.
     */
    public void cancelVisitorInvitation(String AppointmentId, final GMSUserGetMessageDetailsDone event)
    {
        cancelVisitorTask cancelVisitor = new cancelVisitorTask(AppointmentId,new GMSUserGetMessageDetailsResult() {
            @Override
            public void getMessageDetailsResult(JSONObject res) {
                try {
                    boolean isSucceded = res.getInt("resCode") == 200;
                    DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ");
                    String currentDateandTime = dateFormat.format(Calendar.getInstance().getTime());
                    if(isSucceded) {
                        if (GMSApplication.LogsVersion)
                            Logs.GetInstance().appendLog(currentDateandTime + " cancel Visitor Invitation : succeeded\r\n");
                        event.getMessageDetailsDone("",true, res);
                    }  // end if
                    else {
                        if (GMSApplication.LogsVersion)
                            Logs.GetInstance().appendLog(currentDateandTime + " cancel Visitor Invitation : not succeeded\r\n");
                        String mCode = "";
                        if(res.has("reason"))
                            mCode = res.getString("reason");
                        else
                            mCode = res.getString("Message");

                        event.getMessageDetailsDone(mCode,false,null);
                    }  // end else
                }  // end try
                catch (Exception e) {
                    e.printStackTrace();
                }  // end
            }  // end
        });
        cancelVisitor.execute((Void)null);
    }  // end void
    /**
     * Removes the current user's image on the server, sending UserId from the details. A missing
     * UserId stops the request in the outer catch without a callback.
     */
    public void removeUserImage(final GMSUserGetMessageDetailsDone event)
    {
        try{
            removeUserImageTask remModel = new removeUserImageTask(getUserDetails().getString("UserId"), new GMSUserGetMessageDetailsResult() {
                @Override
                public void getMessageDetailsResult(JSONObject res) {
                    try {
                        boolean isSucceded = res.getInt("resCode") == 200;
                        DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ");
                        String currentDateandTime = dateFormat.format(Calendar.getInstance().getTime());
                        if(isSucceded) {
                            if (GMSApplication.LogsVersion)
                                Logs.GetInstance().appendLog(currentDateandTime + " remove User Image : succeeded\r\n");
                            event.getMessageDetailsDone("",true, res);
                        }  // end if
                        else {
                            if (GMSApplication.LogsVersion)
                                Logs.GetInstance().appendLog(currentDateandTime + " remove User Image : not succeeded\r\n");
                            String mCode = "";
                            if(res.has("reason"))
                                mCode = res.getString("reason");
                            else
                                mCode = res.getString("Message");

                            event.getMessageDetailsDone(mCode,false,null);
                        }  // end else
                    }  // end try
                    catch (Exception e) {
                        e.printStackTrace();
                    }  // end
                }  // end
            });
            remModel.execute((Void)null);
        }  // end try
        catch (JSONException e) {
            e.printStackTrace();
        }
    }  // end removeUserImage
    /**
     * Fetches alarm details by id and passes the complete reply to the listener on success.
     */
    public void getAlarmDetails(String alertId,final GMSUserGetMessageDetailsDone event)
    {
        getAlarmDetailsTask alarmDetailsTask = new getAlarmDetailsTask(alertId,new GMSUserGetMessageDetailsResult() {
            @Override
            public void getMessageDetailsResult(JSONObject res) {
                try {
                    boolean isSucceded = res.getInt("resCode") == 200;
                    DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ");
                    String currentDateandTime = dateFormat.format(Calendar.getInstance().getTime());
                    if(isSucceded) {
                        if (GMSApplication.LogsVersion)
                            Logs.GetInstance().appendLog(currentDateandTime + " get Alarm Details : succeeded\r\n");
                        event.getMessageDetailsDone("",true, res);
                    }  // end if
                    else {
                        if (GMSApplication.LogsVersion)
                            Logs.GetInstance().appendLog(currentDateandTime + " get Alarm Details : not succeeded\r\n");
                        String mCode = "";
                        if(res.has("reason"))
                            mCode = res.getString("reason");
                        else
                            mCode = res.getString("Message");

                        event.getMessageDetailsDone(mCode,false,null);
                    }  // end else
                }  // end try
                catch (Exception e) {
                    e.printStackTrace();
                }  // end
            }  // end
        });
        alarmDetailsTask.execute((Void)null);
    }  // end void
    /**
     * Fetches one route's details. The route id is passed as given, and success hands the whole
     * reply to the listener.
     */
    public void getRouteDetails(String routeid, final GMSUserGetMessageDetailsDone event)
    {
        getRouteDetailsTask routeDetails = new getRouteDetailsTask(routeid,new GMSUserGetMessageDetailsResult() {
            @Override
            public void getMessageDetailsResult(JSONObject res) {
                try {
                    boolean isSucceded = res.getInt("resCode") == 200;
                    DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ");
                    String currentDateandTime = dateFormat.format(Calendar.getInstance().getTime());
                    if(isSucceded) {
                        if (GMSApplication.LogsVersion)
                            Logs.GetInstance().appendLog(currentDateandTime + " get Route Details : succeeded\r\n");
                        event.getMessageDetailsDone("",true, res);
                    }  // end if
                    else {
                        if (GMSApplication.LogsVersion)
                            Logs.GetInstance().appendLog(currentDateandTime + " get Route Details : not succeeded\r\n");
                        String mCode = "";
                        if(res.has("reason"))
                            mCode = res.getString("reason");
                        else
                            mCode = res.getString("Message");

                        event.getMessageDetailsDone(mCode,false,null);
                    }  // end else
                }  // end try
                catch (Exception e) {
                    e.printStackTrace();
                }  // end
            }  // end
        });
        routeDetails.execute((Void)null);
    }  // end void
    /**
     * Confirms to the server that a message arrived. The full reply goes to the listener on
     * success.
     */
    public void confrimMessageArrivale(String messageID, final GMSUserGetMessageDetailsDone event)
    {
        ConfirmMessageArrivaleTask confirmArrivalTask = new ConfirmMessageArrivaleTask(messageID,new GMSUserGetMessageDetailsResult() {
            @Override
            public void getMessageDetailsResult(JSONObject res) {
                try {
                    boolean isSucceded = res.getInt("resCode") == 200;
                    DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ");
                    String currentDateandTime = dateFormat.format(Calendar.getInstance().getTime());
                    if(isSucceded) {
                        if (GMSApplication.LogsVersion)
                            Logs.GetInstance().appendLog(currentDateandTime + " confrim Message Arrivale : succeeded\r\n");
                        event.getMessageDetailsDone("",true, res);
                    }  // end if
                    else {
                        if (GMSApplication.LogsVersion)
                            Logs.GetInstance().appendLog(currentDateandTime + " confrim Message Arrivale : not succeeded\r\n");
                        String mCode = "";
                        if(res.has("reason"))
                            mCode = res.getString("reason");
                        else
                            mCode = res.getString("Message");

                        event.getMessageDetailsDone(mCode,false,null);
                    }  // end else
                }  // end try
                catch (Exception e) {
                    e.printStackTrace();
                }  // end
            }  // end
        });
        confirmArrivalTask.execute((Void)null);
    }  // end void
    /**
     * Asks the server to dial one of the organization's remote dial entries by id. The reply
     * handling matches the other detail calls, using the message-details callback type.
     */
    public void DialOrganizationRemoteDial(int dialId,final GMSUserGetMessageDetailsDone event)
    {
        DialOrganizationRemoteDialTask orgRemoteDial = new DialOrganizationRemoteDialTask(dialId,new GMSUserGetMessageDetailsResult() {
            @Override
            public void getMessageDetailsResult(JSONObject res) {
                try {
                    boolean isSucceded = res.getInt("resCode") == 200;
                    DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ");
                    String currentDateandTime = dateFormat.format(Calendar.getInstance().getTime());
                    if(isSucceded) {
                        if (GMSApplication.LogsVersion)
                            Logs.GetInstance().appendLog(currentDateandTime + " Dial Organization Remote Dial : succeeded\r\n");
                        event.getMessageDetailsDone("",true, res);
                    }  // end if
                    else {
                        if (GMSApplication.LogsVersion)
                            Logs.GetInstance().appendLog(currentDateandTime + " Dial Organization Remote Dial : not succeeded\r\n");
                        String mCode = "";
                        if(res.has("reason"))
                            mCode = res.getString("reason");
                        else
                            mCode = res.getString("Message");

                        event.getMessageDetailsDone(mCode,false,null);
                    }  // end else
                }  // end try
                catch (Exception e) {
                    e.printStackTrace();
                }  // end
            }  // end
        });
        orgRemoteDial.execute((Void)null);
    }  // end void
    /**
     * Asks the server to open a remote door by id. It uses its own callback type, but the success
     * and failure handling are the same as the detail calls above.
     */
    public void OpenRemoteDoor(int remoteDoorId,final GMSUserGetOpenRemoteDoorDone event)
    {
        OpenRemoteDoorTask doorTask = new OpenRemoteDoorTask(remoteDoorId,new GMSUserGetOpenRemoteDoorResult() {
            @Override
            public void getOpenRemoteDoorResult(JSONObject res) {
                try {
                    boolean isSucceded = res.getInt("resCode") == 200;
                    DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ");
                    String currentDateandTime = dateFormat.format(Calendar.getInstance().getTime());
                    if(isSucceded) {
                        if (GMSApplication.LogsVersion)
                            Logs.GetInstance().appendLog(currentDateandTime + " Open Remote Door : succeeded\r\n");
                        event.getOpenRemoteDoorDone("",true, res);
                    }  // end if
                    else {
                        if (GMSApplication.LogsVersion)
                            Logs.GetInstance().appendLog(currentDateandTime + " Open Remote Door : not succeeded\r\n");
                        String mCode = "";
                        if(res.has("reason"))
                            mCode = res.getString("reason");
                        else
                            mCode = res.getString("Message");

                        event.getOpenRemoteDoorDone(mCode,false,null);
                    }  // end else
                }  // end try
                catch (Exception e) {
                    e.printStackTrace();
                }  // end
            }  // end
        });
        doorTask.execute((Void)null);
    }  // end void
    /**
     * Sends a text or image message. Without an image, the message goes out at once. With one, the
     * image is uploaded first and the message is sent only after the upload reports no reason, so
     * the listener hears once, after the second request. groupIdFinal gives the inner handlers a
     * final copy of Groupid.
     */
    public void SendMessage(boolean checkIncident, Boolean IsChannel, int status, String msg, int UserPredefinedMessageId, Bitmap selImage, Location loc, int Groupid,final GMSUserSendMessageDone event)
    {
        final int groupIdFinal = Groupid;
        if(selImage == null) {
            // The empty string fills the slot where the image path passes the symbol returned by
            // the upload.
            sendMessageTask task = new sendMessageTask(checkIncident, IsChannel, status, msg, UserPredefinedMessageId, "", loc, groupIdFinal,new GMSUserSendMessageResult() {
                @Override
                public void sendMessageResult(JSONObject res) {
                    try {
                        boolean isSucceded = res.getInt("resCode") == 200;
                        DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ");
                        String currentDateandTime = dateFormat.format(Calendar.getInstance().getTime());
                        if(isSucceded) {
                            if (GMSApplication.LogsVersion)
                                Logs.GetInstance().appendLog(currentDateandTime + " Send Message : succeeded\r\n");
                            event.sendMessageDone("",true);
                        }  // end if
                        else {
                            if (GMSApplication.LogsVersion)
                                Logs.GetInstance().appendLog(currentDateandTime + " Send Message : not succeeded\r\n");
                            String mCode = "";
                            if(res.has("reason"))
                                mCode = res.getString("reason");
                            else
                                mCode = res.getString("Message");

                            event.sendMessageDone(mCode,false);
                        }  // end else
                    }  // end try
                    catch (Exception e) {
                        e.printStackTrace();
                    }  // end
                }  // end
            });
            task.execute((Void)null);
        }  // end if
        else {
            // upload the image first, then send the message with the symbol the upload returns
            uploadMsgImageTask imgTask = new uploadMsgImageTask(selImage, new GMSUserUploadImageResult() {
                @Override
                public void uploadImageResult(JSONObject res) {
                    // Upload success is judged by the absence of reason, not by resCode.
                    if (!res.has("reason")) {
                        try {
                            // The "symbol" from the upload reply ties the image to the message. If
                            // it is missing, the listener gets "ERROR".
                            sendMessageTask smTask = new sendMessageTask(checkIncident, IsChannel, status, msg, UserPredefinedMessageId, res.getString("symbol"), loc, groupIdFinal, new GMSUserSendMessageResult() {
                                @Override
                                public void sendMessageResult(JSONObject res) {
                                    try {
                                        boolean isSucceded = res.getInt("resCode") == 200;
                                        DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ");
                                        String currentDateandTime = dateFormat.format(Calendar.getInstance().getTime());
                                        if(isSucceded) {
                                            if (GMSApplication.LogsVersion)
                                                Logs.GetInstance().appendLog(currentDateandTime + " upload Image Result : succeeded\r\n");
                                            event.sendMessageDone("",true);
                                        }  // end if
                                        else {
                                            if (GMSApplication.LogsVersion)
                                                Logs.GetInstance().appendLog(currentDateandTime + " upload Image Result : not succeeded\r\n");

                                            String mCode = "";
                                            if(res.has("reason"))
                                                mCode = res.getString("reason");
                                            else
                                                mCode = res.getString("Message");
                                            event.sendMessageDone(mCode,false);
                                        }  // end else
                                    }  // end try
                                    catch (Exception e) {
                                        // Any exception while reading the send reply still reports
                                        // "ERROR" on this path, whereas the no-image path only
                                        // prints it.
                                        event.sendMessageDone("ERROR",false);
                                        e.printStackTrace();
                                    }  // end catch
                                }  // end sendMessageResult
                            });
                            smTask.execute((Void)null);
                        }  // end try
                        catch (JSONException e) {
                            event.sendMessageDone("ERROR",false);
                            e.printStackTrace();
                        }  // end catch
                    }  // end if
                    else {
                        // An upload failure ends the chain here: no message is sent, and the
                        // listener gets the upload's reason.
                        try {
                            event.sendMessageDone(res.getString("reason"),false);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }  // end else
                }  // end
            });
            imgTask.execute((Void)null);
        }  // end else
    }  // end void

	/**
	 * Sends a message that refers to an already uploaded audio item by id. It uses the
	 * two-argument sendMessageTask constructor that uploadRecord also uses. Exceptions in the
	 * handler are printed without a callback.
	 */
	public void SendAudioMessage(String audioid,Location loc,final GMSUserSendMessageDone event){
		new sendMessageTask(audioid,loc, new GMSUserSendMessageResult() {
			
			@Override
			public void sendMessageResult(JSONObject res) {
				
				try {
					boolean succeeded = true;
					int resCode = res.getInt("resCode");
					if (resCode != 200) {
						succeeded = false;
					}
					DateFormat dateFormat = new SimpleDateFormat(
							"yyyy-MM-dd'T'HH:mm:ss.SSSZ");
					Calendar cal = Calendar.getInstance();
					String date = dateFormat.format(cal.getTime());
					
					if (succeeded) {
						if (GMSApplication.LogsVersion)
							Logs.GetInstance().appendLog(
									date + " Send Audio Message : succeeded\r\n");
						event.sendMessageDone("", true);
					} else {
						if (GMSApplication.LogsVersion)
							Logs.GetInstance().appendLog(
									date + " Send Audio Message : not succeeded\r\n");
						
						if (res.has("reason"))
							event.sendMessageDone(res.getString("reason"), false);
						else
							event.sendMessageDone(res.getString("Message"), false);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		})
		.execute((Void)null);

		
	
	}
/**
 * Checks with the server whether this user is enabled, sending the push token and a UserId. A 200
 * reply with Response true reports success, and Response false reports a fixed failure text. Any
 * exception, including a missing Response, reports "error" without printing anything.
 */
public void Enabled(String PNToken,final GMSUserEnabledDone event) {
		
		// Each call keeps any existing userDetails and sets UserId in them.
		if (userDetails == null)
			userDetails = new JSONObject();
		
		try {
			// getString runs before the put, so the id comes from the shared user's details or,
			// failing that, from preferences, and is then copied into this instance's details.
			userDetails.put("UserId", getString("UserId"));
			
			new userEnabledTask(PNToken, userDetails.getString("UserId"),new GMSUserEnabledResult() {
				
				@Override
				public void userEnabledResult(JSONObject res) {
					
					try {
						boolean succeeded = true;
						int resCode = res.getInt("resCode");
						if (resCode != 200) {
							succeeded = false;
						}
						DateFormat dateFormat = new SimpleDateFormat(
								"yyyy-MM-dd'T'HH:mm:ss.SSSZ");
						Calendar cal = Calendar.getInstance();
						String date = dateFormat.format(cal.getTime());
						
						if (succeeded) {
							
							if (GMSApplication.LogsVersion)
								Logs.GetInstance().appendLog(
										date + " Enabled : succeeded\r\r\n");
							if(res.getBoolean("Response"))
								event.userEnabledDone("", true);
							else
								event.userEnabledDone("\u00d7\u201d\u00ef\u00bf\u00bd?\u00d7\u00a9\u00d7\u00aa\u00ef\u00bf\u00bd?\u00d7\u00a9 \u00ef\u00bf\u00bd?\u00ef\u00bf\u00bd? \u00ef\u00bf\u00bd?\u00d7\u2022\u00d7\u00a9\u00d7\u00a8 \u00d7\u2018\u00d7\u00a2\u00ef\u00bf\u00bd?\u00d7\u201c\u00d7\u00aa \u00d7\u00a0\u00d7\u2122\u00d7\u201d\u00d7\u2022\u00ef\u00bf\u00bd?", false);
						} else {
							if (GMSApplication.LogsVersion)
								Logs.GetInstance().appendLog(
										date + " Enabled : not succeeded\r\r\n");
							if (res.has("reason"))
								event.userEnabledDone(res.getString("reason"), false);
							else
								event.userEnabledDone(res.getString("Message"), false);
						}
						
						
					} catch (Exception e) {
						event.userEnabledDone("error", false);
					}
					

					
				}
			}).execute((Void)null);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
/**
 * Static, so it needs no session. It looks up the organization link and passes the reply's
 * Response text to the listener as the success message. An empty Response is reported as failure
 * with the codenotcorrect text. Every exception, including a failure reply with neither reason nor
 * Message, is swallowed without printing, and the listener is not called.
 */
public static void GetApiUrlTask(final String OrganizationLink,final GMSUserEnabledDone event) {
	
new GetApiUrlTask(OrganizationLink,new GMSUserEnabledResult() {
	
	@Override
	public void userEnabledResult(JSONObject res) {
		
		try {
			boolean succeeded = true;
			int resCode = res.getInt("resCode");
			if (resCode != 200) {
				succeeded = false;
			}
			
			
			
			if (succeeded) {
				if(res.getString("Response")!=null){
					if(!res.getString("Response").equals("")){
					
					event.userEnabledDone(res.getString("Response"), true);
					}else{
						String cc=GMSUser.c.getResources().getString(R.string.codenotcorrect);
					event.userEnabledDone(cc, false);
					}
				}
			} else {
				
				
				if (res.has("reason"))
					event.userEnabledDone(res.getString("reason"), false);
				else
					event.userEnabledDone(res.getString("Message"), false);
			}
			
			
		} catch (Exception e) {
		}
		

		
	}
}).execute((Void)null);
	
}
	/**
	 * Logs the user out on the server, using UserId from the details. Local state is not touched
	 * here: preferences and the shared user stay as they are, and clear is the method in this
	 * class that removes them. Exceptions in the handler are swallowed without a callback.
	 */
	public void Logout(final GMSUserLogoutDone event) {
		
	try {
		new logoutTask(getUserDetails().getString("UserId"),
				new GMSUserLogoutResult() {
			
			@Override
			public void logoutResult(JSONObject res) {
				
				try {
					boolean succeeded = true;
					int resCode = res.getInt("resCode");
					if (resCode != 200) {
						succeeded = false;
					}
					DateFormat dateFormat = new SimpleDateFormat(
							"yyyy-MM-dd'T'HH:mm:ss.SSSZ");
					Calendar cal = Calendar.getInstance();
					String date = dateFormat.format(cal.getTime());
					
					if (succeeded) {
						if (GMSApplication.LogsVersion)
							Logs.GetInstance().appendLog(
									date + " Logout : succeeded\r\n");
						event.logoutDone("", true);
					} else {
						if (GMSApplication.LogsVersion)
							Logs.GetInstance().appendLog(
									date + " Logout : not succeeded\r\n");
						
						if (res.has("reason"))
							event.logoutDone(res.getString("reason"), false);
						else
							event.logoutDone(res.getString("Message"), false);
					}
				} catch (Exception e) {
				}

				
			}
		}).execute((Void)null);
	} catch (JSONException e) {
		e.printStackTrace();
	}
}
	/**
	 * Reports equipment for a custom assignment, sending UserId from the details. It reuses the
	 * logout callback type, and exceptions in the handler are swallowed without any callback.
	 */
	public void ReportMissionEqipment(String CustomAssignmentId,String EquipmentDescription,final GMSUserLogoutDone event) {
		
		try {
			new reportMissionEqipmentTask(getUserDetails().getString("UserId"),CustomAssignmentId,EquipmentDescription,
					new GMSUserSignUpResult() {
				
				@Override
				public void signUpResult(JSONObject res) {
					
					try {
						boolean succeeded = true;
						int resCode = res.getInt("resCode");
						if (resCode != 200) {
							succeeded = false;
						}
						DateFormat dateFormat = new SimpleDateFormat(
								"yyyy-MM-dd'T'HH:mm:ss.SSSZ");
						Calendar cal = Calendar.getInstance();
						String date = dateFormat.format(cal.getTime());
						
						if (succeeded) {
							if (GMSApplication.LogsVersion)
								Logs.GetInstance().appendLog(
										date + " Report Mission Eqipment : succeeded\r\n");
							event.logoutDone("", true);
						} else {
							if (GMSApplication.LogsVersion)
								Logs.GetInstance().appendLog(
										date + " Report Mission Eqipment : not succeeded\r\n");
							
							if (res.has("reason"))
								event.logoutDone(res.getString("reason"), false);
							else
								event.logoutDone(res.getString("Message"), false);
						}
					} catch (Exception e) {
					}

					
				}
			}).execute((Void)null);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	/**
	 * Ends a custom mission with a description and location. Success reports an empty message, and
	 * exceptions in the handler are swallowed silently.
	 */
	public void SetEndCustomMission(String CustomAssignmentId,String desc,final Location loc,final GMSUserLogoutDone event) {
		
		try {
			new setEndCustomMissionTask(getUserDetails().getString("UserId"),CustomAssignmentId,desc,loc,
					new GMSUserSignUpResult() {
				
				@Override
				public void signUpResult(JSONObject res) {
					
					try {
						boolean succeeded = true;
						int resCode = res.getInt("resCode");
						if (resCode != 200) {
							succeeded = false;
						}
						DateFormat dateFormat = new SimpleDateFormat(
								"yyyy-MM-dd'T'HH:mm:ss.SSSZ");
						Calendar cal = Calendar.getInstance();
						String date = dateFormat.format(cal.getTime());
						
						if (succeeded) {
							if (GMSApplication.LogsVersion)
								Logs.GetInstance().appendLog(
										date + " Set End Custom Mission : succeeded\r\n");
							event.logoutDone("", true);
						} else {
							if (GMSApplication.LogsVersion)
								Logs.GetInstance().appendLog(
										date + " Set End Custom Mission : not succeeded\r\n");
							
							if (res.has("reason"))
								event.logoutDone(res.getString("reason"), false);
							else
								event.logoutDone(res.getString("Message"), false);
						}
					} catch (Exception e) {
					}

					
				}
			}).execute((Void)null);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	/**
	 * Starts a custom mission at a location. Unlike the end call, success passes the reply's Res
	 * to the listener, so a 200 reply without Res is swallowed with no callback.
	 */
	public void SetStartCustomMission(String id,final Location loc,final GMSUserLogoutDone event) {
		
		try {
			new setStartCustomMissionTask(getUserDetails().getString("UserId"),id,loc, new GMSUserSignUpResult() {
				
				@Override
				public void signUpResult(JSONObject res) {
					
					try {
						boolean succeeded = true;
						int resCode = res.getInt("resCode");
						if (resCode != 200) {
							succeeded = false;
						}
						DateFormat dateFormat = new SimpleDateFormat(
								"yyyy-MM-dd'T'HH:mm:ss.SSSZ");
						Calendar cal = Calendar.getInstance();
						String date = dateFormat.format(cal.getTime());
						
						if (succeeded) {
							if (GMSApplication.LogsVersion)
								Logs.GetInstance().appendLog(
										date + " Set Start Custom Mission : succeeded\r\n");
							event.logoutDone(res.getString("Res"), true);
						} else {
							if (GMSApplication.LogsVersion)
								Logs.GetInstance().appendLog(
										date + " Set Start Custom Mission : not succeeded\r\n");
							
							if (res.has("reason"))
								event.logoutDone(res.getString("reason"), false);
							else
								event.logoutDone(res.getString("Message"), false);
						}
					} catch (Exception e) {
					}

					
				}
			}).execute((Void)null);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	/**
	 * Starts a shift at a site. On success the site id is stored as LastSiteId before the listener
	 * runs, so the listener already sees it. Any exception reports "error".
	 */
	public void SetStartShift(Location loc,final String SiteId,final GMSUserLogoutDone event) {
		
		try {
			new setShiftTask(getUserDetails().getString("UserId"),SiteId,true,loc, new GMSUserSignUpResult() {
				
				@Override
				public void signUpResult(JSONObject res) {
					
					try {
						boolean succeeded = true;
						int resCode = res.getInt("resCode");
						if (resCode != 200) {
							succeeded = false;
						}
						DateFormat dateFormat = new SimpleDateFormat(
								"yyyy-MM-dd'T'HH:mm:ss.SSSZ");
						Calendar cal = Calendar.getInstance();
						String date = dateFormat.format(cal.getTime());
						
						if (succeeded) {
							// Refresh can later overwrite this same key with the server's
							// LastSiteId.
							SecurePreferences sp = new SecurePreferences(c);
							sp.edit().putString("LastSiteId", SiteId).commit();
							if (GMSApplication.LogsVersion)
								Logs.GetInstance().appendLog(
										date + " Set Start Shift : succeeded\r\n");
							event.logoutDone("", true);
						} else {
							if (GMSApplication.LogsVersion)
								Logs.GetInstance().appendLog(
										date + " Set Start Shift : not succeeded\r\n");
							
							if (res.has("reason"))
								event.logoutDone(res.getString("reason"), false);
							else
								event.logoutDone(res.getString("Message"), false);
						}
					} catch (Exception e) {
						event.logoutDone("error", false);
					}

					
				}
			}).execute((Void)null);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	
	/**
	 * Records an entry or exit, chosen by isentrance, for an explicit UserId rather than the
	 * current user's. Only failures are logged, and any exception reports "error".
	 */
	public void SetStartShift2(String UserId,boolean isentrance,final GMSUserLogoutDone event) throws JSONException {

		
			new setShift2Task(UserId,isentrance, new GMSUserSignUpResult() {
				
				@Override
				public void signUpResult(JSONObject res) {
					
					try {
						boolean succeeded = true;
						int resCode = res.getInt("resCode");
						if (resCode != 200) {
							succeeded = false;
						}
						DateFormat dateFormat = new SimpleDateFormat(
								"yyyy-MM-dd'T'HH:mm:ss.SSSZ");
						Calendar cal = Calendar.getInstance();
						String date = dateFormat.format(cal.getTime());
						
						if (succeeded) {
							
							event.logoutDone("", true);
						} else {
							if (GMSApplication.LogsVersion)
								Logs.GetInstance().appendLog(
										date + " Set Start Shift : not succeeded\r\n");
							
							if (res.has("reason"))
								event.logoutDone(res.getString("reason"), false);
							else
								event.logoutDone(res.getString("Message"), false);
						}
					} catch (Exception e) {
						event.logoutDone("error", false);
					}

					
				}
			}).execute((Void)null);
		
	}
	/**
	 * Ends a shift through the same task as SetStartShift, with false in place of true. LastSiteId
	 * is left unchanged.
	 */
	public void SetEndShift(Location loc,final String SiteId,final GMSUserLogoutDone event) {
		
		try {
			new setShiftTask(getUserDetails().getString("UserId"),SiteId,false,loc, new GMSUserSignUpResult() {
				
				@Override
				public void signUpResult(JSONObject res) {
					
					try {
						boolean succeeded = true;
						int resCode = res.getInt("resCode");
						if (resCode != 200) {
							succeeded = false;
						}
						DateFormat dateFormat = new SimpleDateFormat(
								"yyyy-MM-dd'T'HH:mm:ss.SSSZ");
						Calendar cal = Calendar.getInstance();
						String date = dateFormat.format(cal.getTime());
						
						if (succeeded) {
							
							if (GMSApplication.LogsVersion)
								Logs.GetInstance().appendLog(
										date + " Set End Shift : succeeded\r\n");
							event.logoutDone("", true);
						} else {
							if (GMSApplication.LogsVersion)
								Logs.GetInstance().appendLog(
										date + " Set End Shift : not succeeded\r\n");
							
							if (res.has("reason"))
								event.logoutDone(res.getString("reason"), false);
							else
								event.logoutDone(res.getString("Message"), false);
						}
					} catch (Exception e) {
						event.logoutDone("error", false);
					}

					
				}
			}).execute((Void)null);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Sends a push request with no arguments. Success reports an empty message, and exceptions in
	 * the handler are swallowed without a callback.
	 */
	public void Push(final GMSUserPushDone event) {
		
		
		
		new pushTask(new GMSUserPushResult() {
			
			@Override
			public void pushResult(JSONObject res) {
				
				try {
					boolean succeeded = true;
					int resCode = res.getInt("resCode");
					if (resCode != 200) {
						succeeded = false;
					}
					DateFormat dateFormat = new SimpleDateFormat(
							"yyyy-MM-dd'T'HH:mm:ss.SSSZ");
					Calendar cal = Calendar.getInstance();
					String date = dateFormat.format(cal.getTime());
					
					if (succeeded) {
						
						if (GMSApplication.LogsVersion)
							Logs.GetInstance().appendLog(
									date + " Push : succeeded\r\n");
						event.pushDone("", true);
					} else {
						if (GMSApplication.LogsVersion)
							Logs.GetInstance().appendLog(
									date + " Push : not succeeded\r\n");
						
						if (res.has("reason"))
							event.pushDone(res.getString("reason"), false);
						else
							event.pushDone(res.getString("Message"), false);
					}
				} catch (Exception e) {
				}

				
			}
		}).execute((Void)null);
	}
	/**
	 * Asks the server what kind of item a scanned code is. Success hands the whole reply to the
	 * listener. Failure reads only reason, so a failure reply without it throws and the listener
	 * is not called. The Log.i line goes to the platform log whatever LogsVersion is.
	 */
	public void GetQRScanType(String QRCode,final GMSUserGetQRscanTypeDone event) {

	
		new getQRscanTypeTask(QRCode, new GMSUserGetQRscanTypeResult() {
			
			@Override
			public void getQRVisitorResult(JSONObject res) {
				
				try {
					Log.i("aaa", "GetQRScanType");
					boolean succeeded = true;
					int resCode = res.getInt("resCode");
					if (resCode != 200) {
						succeeded = false;
					}
					DateFormat dateFormat = new SimpleDateFormat(
							"yyyy-MM-dd'T'HH:mm:ss.SSSZ");
					Calendar cal = Calendar.getInstance();
					String date = dateFormat.format(cal.getTime());
					
					if (succeeded) {
						if (GMSApplication.LogsVersion)
							Logs.GetInstance().appendLog(
									date + " Get QR scan type : succeeded\r\n");
						event.getQRscanTypeDone("", true,res);
					} else {
						if (GMSApplication.LogsVersion)
							Logs.GetInstance().appendLog(
									date + " Get QR scan type : not succeeded\r\n");
						event.getQRscanTypeDone(res.getString("reason"), false,null);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}

			}
		}).execute((Void)null);
	}
	/**
	 * Resolves a scanned code to a scan point. Failure handling is the same as in GetQRScanType,
	 * including the reason-only lookup.
	 */
	public void GetScanPoint(String QRCode,final GMSUserGetQRscanTypeDone event) {

		
		new GetScanPointTask(QRCode, new GMSUserGetQRscanTypeResult() {
			
			@Override
			public void getQRVisitorResult(JSONObject res) {
				
				try {
					Log.i("aaa", "GetQRScanType");
					boolean succeeded = true;
					int resCode = res.getInt("resCode");
					if (resCode != 200) {
						succeeded = false;
					}
					// ScanPointName and ScanMessage are read only on success. The two are joined
					// with ";", e.g. "Gate A" and "Open" give "Gate A;Open".
					DateFormat dateFormat = new SimpleDateFormat(
							"yyyy-MM-dd'T'HH:mm:ss.SSSZ");
					Calendar cal = Calendar.getInstance();
					String date = dateFormat.format(cal.getTime());
					
					if (succeeded) {
						if (GMSApplication.LogsVersion)
							Logs.GetInstance().appendLog(
									date + " Get QR scan type : succeeded\r\n");
						String resu=res.getString("ScanPointName");
						String remark=res.getString("ScanMessage");
						resu=resu+";"+remark;
						event.getQRscanTypeDone(resu, true,res);
					} else {
						if (GMSApplication.LogsVersion)
							Logs.GetInstance().appendLog(
									date + " Get QR scan type : not succeeded\r\n");
						event.getQRscanTypeDone(res.getString("reason"), false,null);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}

			}
		}).execute((Void)null);
	}

    /**
     * Fetches the visitor for a scanned code and hands the whole reply to the listener on success.
     * Failure text comes from reason or else Message.
     */
    public void GetQRVisitor(String QRCode, final GMSUserGetQRVisitorDone DoneFunc)
    {
		 getQRVisitorTask gt=new getQRVisitorTask(QRCode,new GMSUserGetQRVisitorResult()
		 {
			 public void getQRVisitorResult(JSONObject ji) 
			 {
			   boolean r = true;
			   try {
			         if (ji.getInt("resCode") != 200)
			         	r = false;

			         SimpleDateFormat s =new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ");
			         String format = s.format(Calendar.getInstance().getTime());
			        
			         if(r)
			         { 
                        if(GMSApplication.LogsVersion)
                            Logs.GetInstance().appendLog(format+" Get QR Visitor : succeeded\r\n");

						 DoneFunc.getQRVisitorDone("",true,ji);
			         }
			         else
			         {
			        	 if(GMSApplication.LogsVersion)
                             Logs.GetInstance().appendLog(format+" Get QR Visitor : not succeeded\r\n");

						 if(ji.has("reason"))
							 DoneFunc.getQRVisitorDone(ji.getString("reason"),false,null);
						 else
							 DoneFunc.getQRVisitorDone(ji.getString("Message"),false,null);
			         }
				   } catch (Exception e) 
				   {      
						e.printStackTrace();
				   }
		        
			 }
		 });
		 gt.execute((Void)null);

    }

    /**
     * Fetches the logistic task for a scanned code. The handler matches GetQRVisitor with its own
     * callback type.
     */
    public void GetQRLogisticTask(String QRCode,final GMSUserGetQRLogisticTaskDone DoneFunc)
    {
		 getQRLogisticTaskTask gt=new getQRLogisticTaskTask(QRCode,new GMSUserGetQRLogisticTaskResult()
		 {
			 public void getQRLogisticTaskResult(JSONObject ji)
			 {
			   boolean r = true;
			   try {
			         if (ji.getInt("resCode") != 200)
			         	r = false;

			         SimpleDateFormat s =new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ");
			         String format = s.format(Calendar.getInstance().getTime());
			        
			         if(r)
			         { 
                        if(GMSApplication.LogsVersion)
                            Logs.GetInstance().appendLog(format+" Get QR Logistic Task : succeeded\r\n");

						 DoneFunc.getQRLogisticTaskDone("",true,ji);
			         }
			         else
			         {
			        	 if(GMSApplication.LogsVersion)
                             Logs.GetInstance().appendLog(format+" Get QR Logistic Task : not succeeded\r\n");

						 if(ji.has("reason"))
							 DoneFunc.getQRLogisticTaskDone(ji.getString("reason"),false,null);
						 else
							 DoneFunc.getQRLogisticTaskDone(ji.getString("Message"),false,null);
			         }
				   } catch (Exception e) 
				   {      
						e.printStackTrace();
				   }
		        
			 }
		 });
		 gt.execute((Void)null);

    }

    /**
     * Fetches a logistic mission by id and hands the full reply to the listener on success.
     */
    public void GetLogisticMission(String LogisticMissionId,final GMSUserGetLogisticMissionDone DoneFunc)
    {
		 getLogisticMissionTask gt=new getLogisticMissionTask(LogisticMissionId,new GMSUserGetLogisticMissionResult()
    	 {
			 public void getLogisticMissionResult(JSONObject ji)
			 {
			   boolean r = true;
			   try {
			         if (ji.getInt("resCode") != 200)
			         	r = false;

			         SimpleDateFormat s =new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ");
			         String format = s.format(Calendar.getInstance().getTime());
			        
			         if(r)
			         { 
                        if(GMSApplication.LogsVersion)
                            Logs.GetInstance().appendLog(format+" Get Logistic Mission : succeeded\r\n");

						 DoneFunc.getLogisticMissionDone("",true,ji);
			         }
			         else
			         {
			        	 if(GMSApplication.LogsVersion)
                             Logs.GetInstance().appendLog(format+" Get Logistic Mission : not succeeded\r\n");

						 if(ji.has("reason"))
							 DoneFunc.getLogisticMissionDone(ji.getString("reason"),false,null);
						 else
							 DoneFunc.getLogisticMissionDone(ji.getString("Message"),false,null);
			         }
				   } catch (Exception e) 
				   {      
						e.printStackTrace();
				   }
		        
			 }
		 });
		 gt.execute((Void)null);

    }

    /**
     * Marks a logistic mission resolved with a remark. On success the whole reply goes to the
     * listener.
     */
    public void ResolveLogisticMission(String LogisticMissionId, String Remark,final GMSUserResolveLogisticMissionDone DoneFunc)
    {
		 resolveLogisticMissionTask gt=new resolveLogisticMissionTask(LogisticMissionId,Remark,new GMSUserResolveLogisticMissionResult()
		 {
			 public void resolveLogisticMissionResult(JSONObject ji)
			 {
			   boolean r = true;
			   try {
			         if (ji.getInt("resCode") != 200)
			         	r = false;

			         SimpleDateFormat s =new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ");
			         String format = s.format(Calendar.getInstance().getTime());
					 
			         if(r)
			         { 
                        if(GMSApplication.LogsVersion)
                            Logs.GetInstance().appendLog(format+" Resolve Logistic Mission : succeeded\r\n");

						 DoneFunc.resolveLogisticMissionDone("",true,ji);
			         }
			         else
			         {
			        	 if(GMSApplication.LogsVersion)
                             Logs.GetInstance().appendLog(format+" Resolve Logistic Mission : not succeeded\r\n");

						 if(ji.has("reason"))
							 DoneFunc.resolveLogisticMissionDone(ji.getString("reason"),false,null);
						 else
							 DoneFunc.resolveLogisticMissionDone(ji.getString("Message"),false,null);
			         }
				   } catch (Exception e) 
				   {      
						e.printStackTrace();
				   }
		        
			 }
		 });
		 gt.execute((Void)null);

    }

    /**
     * Fetches appointment details by id, reporting through the same callback type as GetQRVisitor
     * so callers can share a listener.
     */
    public void GetQRVisitorById(String appId, final GMSUserGetQRVisitorDone DoneFunc)
    {
		 getAppointmentDetailsByIdTask gt=new getAppointmentDetailsByIdTask(appId,new GMSUserGetQRVisitorResult()
		 {
			 public void getQRVisitorResult(JSONObject ji)
			 {
			   boolean r = true;
			   try {
			         if (ji.getInt("resCode") != 200)
			         	r = false;

			         SimpleDateFormat s =new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ");
			         String format = s.format(Calendar.getInstance().getTime());
			        
			         if(r)
			         { 
                        if(GMSApplication.LogsVersion)
                            Logs.GetInstance().appendLog(format+" Get QR Visitor By Id : succeeded\r\n");

						 DoneFunc.getQRVisitorDone("",true,ji);
			         }
			         else
			         {
			        	 if(GMSApplication.LogsVersion)
                             Logs.GetInstance().appendLog(format+" Get QR Visitor By Id : not succeeded\r\n");

						 if(ji.has("reason"))
							 DoneFunc.getQRVisitorDone(ji.getString("reason"),false,null);
						 else
							 DoneFunc.getQRVisitorDone(ji.getString("Message"),false,null);
			         }
				   } catch (Exception e) 
				   {      
						e.printStackTrace();
				   }
		        
			 }
		 });
		 gt.execute((Void)null);

    }


    /**
     * Fetches managed equipment details for a scanned code, using the visitor callback type.
     * Handling is the same as GetQRVisitor.
     */
    public void GetManagedEquipmnetDetails(String QRCode, final GMSUserGetQRVisitorDone DoneFunc)
    {
		 getManagedEquipmentDetailsTask gt=new getManagedEquipmentDetailsTask(QRCode,new GMSUserGetQRVisitorResult()
		 {
			 public void getQRVisitorResult(JSONObject ji) 
			 {
			   boolean r = true;
			   try {
			         if (ji.getInt("resCode") != 200)
			         	r = false;

			         SimpleDateFormat s =new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ");
			         String format = s.format(Calendar.getInstance().getTime());
			        
			         if(r)
			         { 
                        if(GMSApplication.LogsVersion)
                            Logs.GetInstance().appendLog(format+" Get Managed Equipmnet Details : succeeded\r\n");

						 DoneFunc.getQRVisitorDone("",true,ji);
			         }
			         else
			         {
			        	 if(GMSApplication.LogsVersion)
                             Logs.GetInstance().appendLog(format+" Get Managed Equipmnet Details : not succeeded\r\n");

						 if(ji.has("reason"))
							 DoneFunc.getQRVisitorDone(ji.getString("reason"),false,null);
						 else
							 DoneFunc.getQRVisitorDone(ji.getString("Message"),false,null);
			         }
				   } catch (Exception e) 
				   {      
						e.printStackTrace();
				   }
		        
			 }
		 });
		 gt.execute((Void)null);

    }

    /**
     * Reports a visitor's exit for a scanned code and hands the server reply on unchanged when it
     * succeeds.
     */
    public void ReportVisitorExit(String QRCode, final GMSUserGetQRVisitorDone DoneFunc)
    {
		 ReportVisitorExitTask gt=new ReportVisitorExitTask(QRCode,new GMSUserGetQRVisitorResult()
		 {
			 public void getQRVisitorResult(JSONObject ji) 
			 {
			   boolean r = true;
			   try {
			         if (ji.getInt("resCode") != 200)
			         	r = false;

			         SimpleDateFormat s =new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ");
			         String format = s.format(Calendar.getInstance().getTime());
			        
			         if(r)
			         { 
                        if(GMSApplication.LogsVersion)
                            Logs.GetInstance().appendLog(format+" Report Visitor Exit : succeeded\r\n");

						 DoneFunc.getQRVisitorDone("",true,ji);
			         }
			         else
			         {
			        	 if(GMSApplication.LogsVersion)
                             Logs.GetInstance().appendLog(format+" Report Visitor Exit : not succeeded\r\n");

						 if(ji.has("reason"))
							 DoneFunc.getQRVisitorDone(ji.getString("reason"),false,null);
						 else
							 DoneFunc.getQRVisitorDone(ji.getString("Message"),false,null);
			         }
				   } catch (Exception e) 
				   {      
						e.printStackTrace();
				   }
		        
			 }
		 });
		 gt.execute((Void)null);

    }

    /**
     * Reports a visitor's entrance by visitor id. The handling is the same as ReportVisitorExit.
     */
    public void ReportVisitorEntrace(String visitorid, final GMSUserGetQRVisitorDone DoneFunc)
    {
		 ReportVisitorEntraceTask gt=new ReportVisitorEntraceTask(visitorid,new GMSUserGetQRVisitorResult()
		 {
			 public void getQRVisitorResult(JSONObject ji) 
			 {
			   boolean r = true;
			   try {
			         if (ji.getInt("resCode") != 200)
			         	r = false;

			         SimpleDateFormat s =new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ");
			         String format = s.format(Calendar.getInstance().getTime());
			        
			         if(r)
			         { 
                        if(GMSApplication.LogsVersion)
                            Logs.GetInstance().appendLog(format+" Report Visitor Entrace : succeeded\r\n");

						 DoneFunc.getQRVisitorDone("",true,ji);
			         }
			         else
			         {
			        	 if(GMSApplication.LogsVersion)
                             Logs.GetInstance().appendLog(format+" Report Visitor Entrace : not succeeded\r\n");

						 if(ji.has("reason"))
							 DoneFunc.getQRVisitorDone(ji.getString("reason"),false,null);
						 else
							 DoneFunc.getQRVisitorDone(ji.getString("Message"),false,null);
			         }
				   } catch (Exception e) 
				   {      
						e.printStackTrace();
				   }
		        
			 }
		 });
		 gt.execute((Void)null);

    }

    /**
     * Sends an alarm of the given type with the location and, when it can be read, the device id.
     * It needs the static context for the telephony service. Success reports an empty message, and
     * exceptions are printed without a callback.
     */
    public void SendAlarm(alarmTask.AlarmType at, Location loc, final GMSUserPushDone DoneFunc)
    {
   	 	TelephonyManager tm = (TelephonyManager)c.getSystemService(Context.TELEPHONY_SERVICE);
   	 	// getDeviceId needs phone-state permission on Android. Without it, or where the platform
   	 	// refuses it, the alarm is sent with no device id, as when the device reports none.
   	 	String tmDevice = null;
   	 	try {
   	 		tmDevice = tm.getDeviceId();
   	 	} catch (SecurityException e) {
   	 		e.printStackTrace();
   	 	}
    	alarmTask at1=new alarmTask(at,loc,tmDevice,new GMSUserPushResult()
    	{
			 public void pushResult(JSONObject ji) 
			 {
			   boolean r = true;
			   try {
			         if (ji.getInt("resCode") != 200)
			         	r = false;

			         SimpleDateFormat s =new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ");
			         String format = s.format(Calendar.getInstance().getTime());
			        
			         if(r)
			         { 
                        if(GMSApplication.LogsVersion)
                            Logs.GetInstance().appendLog(format+" Send Alarm : succeeded\r\n");

						 DoneFunc.pushDone("",true);
			         }
			         else
			         {
			        	 if(GMSApplication.LogsVersion)
                             Logs.GetInstance().appendLog(format+" Send Alarm : not succeeded\r\n");

						 if(ji.has("reason"))
							 DoneFunc.pushDone(ji.getString("reason"),false);
						 else
							 DoneFunc.pushDone(ji.getString("Message"),false);
			         }
				   } catch (Exception e) 
				   {      
						e.printStackTrace();
				   }
		        
			 }
    	});
    	at1.execute((Void)null);
    }

    /**
     * Sends a single location. Success reports an empty message. Unlike SendLocations, an
     * exception in the handler leaves the listener uncalled.
     */
    public void SendLocation(Location loc, final GMSUserPushDone DoneFunc)
    {
    	SendLocationTask at1=new SendLocationTask(loc,new GMSUserPushResult()
    	{
			 public void pushResult(JSONObject ji) 
			 {
			   boolean r = true;
			   try {
			         if (ji.getInt("resCode") != 200)
			         	r = false;

			         SimpleDateFormat s =new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ");
			         String format = s.format(Calendar.getInstance().getTime());
			        
			         if(r)
			         { 
                        if(GMSApplication.LogsVersion)
                            Logs.GetInstance().appendLog(format+" Send Location : succeeded\r\n");

						 DoneFunc.pushDone("",true);
			         }
			         else
			         {
			        	 if(GMSApplication.LogsVersion)
                             Logs.GetInstance().appendLog(format+" Send Location : not succeeded\r\n");

						 if(ji.has("reason"))
							 DoneFunc.pushDone(ji.getString("reason"),false);
						 else
							 DoneFunc.pushDone(ji.getString("Message"),false);
			         }
				   } catch (Exception e) 
				   {      
						e.printStackTrace();
				   }
		        
			 }
    	});
    	at1.execute((Void)null);
    }


    /**
     * Sends query answers exactly as the caller assembled them in jo. The reply handling matches
     * SendLocation.
     */
    public void SendQueryAnswers(JSONObject jo,final GMSUserPushDone DoneFunc)
    {
    	SendQueryAnswersTask at1=new SendQueryAnswersTask(jo,new GMSUserPushResult()
    	{
			 public void pushResult(JSONObject ji) 
			 {
			   boolean r = true;
			   try {
			         if (ji.getInt("resCode") != 200)
			         	r = false;

			         SimpleDateFormat s =new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ");
			         String format = s.format(Calendar.getInstance().getTime());
			        
			         if(r)
			         { 
                        if(GMSApplication.LogsVersion)
                            Logs.GetInstance().appendLog(format+" Send Query Answers : succeeded\r\n");

						 DoneFunc.pushDone("",true);
			         }
			         else
			         {
			        	 if(GMSApplication.LogsVersion)
                             Logs.GetInstance().appendLog(format+" Send Query Answers : not succeeded\r\n");

						 if(ji.has("reason"))
							 DoneFunc.pushDone(ji.getString("reason"),false);
						 else
							 DoneFunc.pushDone(ji.getString("Message"),false);
			         }
				   } catch (Exception e) 
				   {      
						e.printStackTrace();
				   }
		        
			 }
    	});
    	at1.execute((Void)null);
    }

    /**
     * Creates a report from the given location and descriptive fields. Success passes the reply's
     * Res to the listener, so a 200 reply without Res is printed with no callback.
     */
    public void CreateReport(Location loc,String FacilityId,int ReportSubjectType,String QuestionedName,String QuestionedTz,String PresetReportId,String DirectorName,String TypeOfInspection,String TypeOfJob,final GMSUserPushDone DoneFunc)
    {
    	CreateReportTask at1=new CreateReportTask(loc,FacilityId,ReportSubjectType,QuestionedName,QuestionedTz,PresetReportId,DirectorName,TypeOfInspection,TypeOfJob,new GMSUserPushResult()
    	{
			 public void pushResult(JSONObject ji) 
			 {
			   boolean r = true;
			   try {
			         if (ji.getInt("resCode") != 200)
			         	r = false;

			         SimpleDateFormat s =new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ");
			         String format = s.format(Calendar.getInstance().getTime());
			        
			         if(r)
			         { 
                        if(GMSApplication.LogsVersion)
                            Logs.GetInstance().appendLog(format+" Create Report : succeeded\r\n");

						 DoneFunc.pushDone(ji.getString("Res"),true);
			         }
			         else
			         {
			        	 if(GMSApplication.LogsVersion)
                             Logs.GetInstance().appendLog(format+" Create Report : not succeeded\r\n");

						 if(ji.has("reason"))
							 DoneFunc.pushDone(ji.getString("reason"),false);
						 else
							 DoneFunc.pushDone(ji.getString("Message"),false);
			         }
				   } catch (Exception e) 
				   {      
						e.printStackTrace();
				   }
		        
			 }
    	});
    	at1.execute((Void)null);
    }
    
	/**
	 * Creates a logistic mission for a facility and group. Success passes Res to the listener.
	 */
	public void CreateLogisticMission(String FacilityId,String groupid,String desc, String loc, final GMSUserPushDone DoneFunc)
    {
		CreateLogisticMissionTask clm=new CreateLogisticMissionTask(FacilityId,groupid,desc,loc, new GMSUserPushResult()
    	{
			 public void pushResult(JSONObject ji) 
			 {
			   boolean r = true;
			   try {
			         if (ji.getInt("resCode") != 200)
			         	r = false;

			         SimpleDateFormat s =new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ");
			         String format = s.format(Calendar.getInstance().getTime());
			        
			         if(r)
			         { 
                        if(GMSApplication.LogsVersion)
                            Logs.GetInstance().appendLog(format+" Create Logistic Mission : succeeded\r\n");

						 DoneFunc.pushDone(ji.getString("Res"),true);
			         }
			         else
			         {
			        	 if(GMSApplication.LogsVersion)
                             Logs.GetInstance().appendLog(format+" Create Logistic Mission : not succeeded\r\n");

						 if(ji.has("reason"))
							 DoneFunc.pushDone(ji.getString("reason"),false);
						 else
							 DoneFunc.pushDone(ji.getString("Message"),false);
			         }
				   } catch (Exception e) 
				   {      
						e.printStackTrace();
				   }
		        
			 }
    	});
		clm.execute((Void)null);
    }

	/**
	 * The message handed to event is empty on success; a failure hands on the server's "reason",
	 * or else its "Message".
	 */
	public void CreateScanTokenFromBarCode(String Token, int ScanPointRouetId, String ScanPointName, String latitude, String longitude, String ScanMessage, final GMSUserPushDone event) {
		new CreateScanTokenFromBarCodeTask(Token, ScanPointRouetId, ScanPointName, latitude, longitude, ScanMessage,new GMSUserPushResult() {

			@Override
			public void pushResult(JSONObject res) {
				boolean succ= true;
				try {
					// Only resCode 200 sets success; an exception while reading resCode leaves the
					// listener uncalled.
					if (res.getInt("resCode") == 200)
						succ = true;
					else
						succ = false;
					SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ");
					String currentDateTimeString = sdf.format(Calendar.getInstance().getTime());
					if (succ)
					{
						if (GMSApplication.LogsVersion)							
							Logs.GetInstance().appendLog(currentDateTimeString +" "+ "Create Logistic Mission : succeeded\r\n");
						event.pushDone("", true);
					}
					else
					{
						if (GMSApplication.LogsVersion)
							Logs.GetInstance().appendLog(currentDateTimeString +" "+ "Create Logistic Mission : not succeeded\r\n");
						if (res.has("reason"))
							event.pushDone(res.getString("reason"), false);
						else
							event.pushDone(res.getString("Message"), false);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}).execute((Void)null);
	}
	/**
	 * Sends the volume-alarm flag and passes Res to the listener on success.
	 */
	public void SendUserIsletVolumeAlarm(boolean is, final GMSUserPushDone event) {
		new SendUserIsletVolumeAlarmTask(is, new GMSUserPushResult() {

			@Override
			public void pushResult(JSONObject res) {
				boolean succ= true;
				try {
					if (res.getInt("resCode") == 200)
						succ = true;
					else
						succ = false;
					SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ");
					String currentDateTimeString = sdf.format(Calendar.getInstance().getTime());
					if (succ)
					{
						if (GMSApplication.LogsVersion)							
							Logs.GetInstance().appendLog(currentDateTimeString +" "+ "Report Scan Point : succeeded\r\n");
						event.pushDone(res.getString("Res"), true);
					}
					else
					{
						if (GMSApplication.LogsVersion)
							Logs.GetInstance().appendLog(currentDateTimeString +" "+ "Report Scan Point : not succeeded\r\n");
						if (res.has("reason"))
							event.pushDone(res.getString("reason"), false);
						else
							event.pushDone(res.getString("Message"), false);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}).execute((Void)null);
	}
	/**
	 * Overload taking three strings. It starts CreateLogisticTaskTask rather than
	 * CreateLogisticMissionTask, so the number of arguments decides which server call is made.
	 */
	public void CreateLogisticMission(String groupid, String desc, String logisticFacility, final GMSUserPushDone event) {
		new CreateLogisticTaskTask(groupid, desc, logisticFacility, new GMSUserPushResult() {

			@Override
			public void pushResult(JSONObject res) {
				boolean succ= true;
				try {
					if (res.getInt("resCode") == 200)
						succ = true;
					else
						succ = false;
					SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ");
					String currentDateTimeString = sdf.format(Calendar.getInstance().getTime());
					if (succ)
					{
						if (GMSApplication.LogsVersion)							
							Logs.GetInstance().appendLog(currentDateTimeString +" "+ "Create Logistic Mission : succeeded\r\n");
						event.pushDone(res.getString("Res"), true);
					}
					else
					{
						if (GMSApplication.LogsVersion)
							Logs.GetInstance().appendLog(currentDateTimeString +" "+ "Create Logistic Mission : not succeeded\r\n");
						if (res.has("reason"))
							event.pushDone(res.getString("reason"), false);
						else
							event.pushDone(res.getString("Message"), false);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}).execute((Void)null);
	}
	/**
	 * Sends a batch of locations. Unlike SendLocation, any exception still reports failure with an
	 * empty message, so the listener hears back once the reply arrives.
	 */
	public void SendLocations(JSONArray locs, final GMSUserPushDone event) {
		new SendLocationsTask(locs, new GMSUserPushResult() {

			@Override
			public void pushResult(JSONObject res) {
				boolean succ= true;
				try {
					if (res.getInt("resCode") == 200)
						succ = true;
					else
						succ = false;
					SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ");
					String currentDateTimeString = sdf.format(Calendar.getInstance().getTime());
					if (succ)
					{
						if (GMSApplication.LogsVersion)							
							Logs.GetInstance().appendLog(currentDateTimeString +" "+ "Send Locations : succeeded\r\n");
						event.pushDone("", true);
					}
					else
					{
						if (GMSApplication.LogsVersion)
							Logs.GetInstance().appendLog(currentDateTimeString +" "+ "Send Locations : not succeeded\r\n");
						if (res.has("reason"))
							event.pushDone(res.getString("reason"), false);
						else
							event.pushDone(res.getString("Message"), false);
					}
				} catch (Exception e) {
					event.pushDone("", false);
					e.printStackTrace();
				}
			}
		}).execute((Void)null);
	}
	/**
	 * Reports a scanned point with location and remark. Success passes Res to the listener.
	 */
	public void ReportScanPoint(String code, Location loc, String rema, final GMSUserPushDone event) {
		new ReportScanPointTask(code, loc, rema,new GMSUserPushResult() {

			@Override
			public void pushResult(JSONObject res) {
				boolean succ= true;
				try {
					if (res.getInt("resCode") == 200)
						succ = true;
					else
						succ = false;
					SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ");
					String currentDateTimeString = sdf.format(Calendar.getInstance().getTime());
					if (succ)
					{
						if (GMSApplication.LogsVersion)							
							Logs.GetInstance().appendLog(currentDateTimeString +" "+ "Report Scan Point : succeeded\r\n");
						event.pushDone(res.getString("Res"), true);
					}
					else
					{
						if (GMSApplication.LogsVersion)
							Logs.GetInstance().appendLog(currentDateTimeString +" "+ "Report Scan Point : not succeeded\r\n");
						if (res.has("reason"))
							event.pushDone(res.getString("reason"), false);
						else
							event.pushDone(res.getString("Message"), false);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}).execute((Void)null);
	}
	/**
	 * Reports a route timeout. Both outcomes of CompletedSuccesfully report success as true; the
	 * flag only chooses between two fixed texts, so the boolean alone does not tell a completed
	 * route from an incomplete one. A reply missing that flag throws and is only printed.
	 */
	public void ReportScanPointRouteTimeOut( final GMSUserPushDone event) {
		new ReportScanPointRouteTimeOutTask(new GMSUserPushResult() {

			@Override
			public void pushResult(JSONObject res) {
				boolean succ= true;
				try {
					if (res.getInt("resCode") == 200)
						succ = true;
					else
						succ = false;
					SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ");
					String currentDateTimeString = sdf.format(Calendar.getInstance().getTime());
					if (succ)
					{
						if (GMSApplication.LogsVersion)							
							Logs.GetInstance().appendLog(currentDateTimeString +" "+ "Report Scan Point Route Time Out : succeeded\r\n");
						if (res.getBoolean("CompletedSuccesfully"))
							event.pushDone("\u00d7\u201d\u00ef\u00bf\u00bd?\u00d7\u00a1\u00ef\u00bf\u00bd?\u00d7\u2022\u00ef\u00bf\u00bd? \u00d7\u00a0\u00d7\u00a1\u00d7\u00a8\u00d7\u00a7 \u00d7\u2018\u00d7\u201d\u00d7\u00a6\u00ef\u00bf\u00bd?\u00d7\u2014\u00d7\u201d", true);
						else
							event.pushDone("\u00ef\u00bf\u00bd?\u00ef\u00bf\u00bd? \u00d7\u203a\u00ef\u00bf\u00bd? \u00d7\u201d\u00d7\u00a0\u00d7\u00a7\u00d7\u2022\u00d7\u201c\u00d7\u2022\u00d7\u00aa \u00d7\u00a0\u00d7\u00a1\u00d7\u00a8\u00d7\u00a7\u00d7\u2022 \u00d7\u2018\u00d7\u2013\u00ef\u00bf\u00bd?\u00ef\u00bf\u00bd? \u00d7\u2018\u00ef\u00bf\u00bd?\u00d7\u00a1\u00ef\u00bf\u00bd?\u00d7\u2022\u00ef\u00bf\u00bd?", true);
					}
					else
					{
						if (GMSApplication.LogsVersion)
							Logs.GetInstance().appendLog(currentDateTimeString +" "+ "Report Scan Point Route Time Out : not succeeded\r\n");
						if (res.has("reason"))
							event.pushDone(res.getString("reason"), false);
						else
							event.pushDone(res.getString("Message"), false);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}).execute((Void)null);
	}
	/**
	 * Lists the user's visitors using UserId from the details. Success passes a null message with
	 * arr. Failure reads only reason, so a failure reply without it throws and is printed without
	 * a callback.
	 */
	public void GetVisitors(final GMSUserGetVisitorsDone event){
		JSONObject usrDetails;
		try {
			usrDetails = getUserDetails();
			new getVisitiorsTask(usrDetails.getString("UserId"), new GMSUserGetVisitorsResult(){

				@Override
				public void getVisitorsResult(JSONObject res) {
					try {
						boolean succ= true;
						if (res.getInt("resCode") == 200)
							succ = true;
						else
							succ = false;
						SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ");
						String currentDateTimeString = sdf.format(Calendar.getInstance().getTime());
						if (succ)
						{
							if (GMSApplication.LogsVersion)							
								Logs.GetInstance().appendLog(currentDateTimeString +" "+ "Get Visitors : succeeded\r\n");
							event.getVisitorsDone(null, succ, res.getJSONArray("arr"));
						}
						else
						{
							if (GMSApplication.LogsVersion)
								Logs.GetInstance().appendLog(currentDateTimeString +" "+ "Get Visitors : not succeeded\r\n");
							event.getVisitorsDone(res.getString("reason"), succ,null);
						}

					} catch (JSONException e) {
						e.printStackTrace();
					}

				}

			}).execute((Void)null);

		} catch (JSONException e1) {
			e1.printStackTrace();
		}
	}
	/**
	 * Lists the organization's remote dial numbers through the visitors callback type. The
	 * handling matches GetVisitors.
	 */
	public void getOrganizationRemoteDialNums(final GMSUserGetVisitorsDone event) {
		JSONObject usrDetails;
		try {
			usrDetails = getUserDetails();
			new getOrganizationRemoteDialNumsTask(usrDetails.getString("OrganizationLink")
					, new GMSUserGetVisitorsResult(){

				@Override
				public void getVisitorsResult(JSONObject res) {
					try {
						boolean succ= true;
						if (res.getInt("resCode") == 200)
							succ = true;
						else
							succ = false;
						SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ");
						String currentDateTimeString = sdf.format(Calendar.getInstance().getTime());
						if (succ)
						{
							if (GMSApplication.LogsVersion)							
								Logs.GetInstance().appendLog(currentDateTimeString +" "+ "get Organization Remote Dial Nums : succeeded\r\n");
							event.getVisitorsDone(null, succ, res.getJSONArray("arr"));
						}
						else
						{
							if (GMSApplication.LogsVersion)
								Logs.GetInstance().appendLog(currentDateTimeString +" "+ "get Organization Remote Dial Nums : not succeeded\r\n");
							event.getVisitorsDone(res.getString("reason"), succ,null);
						}

					} catch (JSONException e) {
						e.printStackTrace();
					}

				}

			}).execute((Void)null);

		} catch (JSONException e1) {
			e1.printStackTrace();
		}
	}
	/**
	 * Lists remote doors for the organization. Success passes a null message with arr, and failure
	 * passes reason only.
	 */
	public void GetRemoteDoorList(final GMSUserGetRemoteDoorDone event){
		JSONObject usrDetails;
		try {
			usrDetails = getUserDetails();
			new getOrganizationRemoteDoorTask(usrDetails.getString("OrganizationLink"), new GMSUserGetRemoteDoorResult(){

				@Override
				public void getRemoteDoorResult(JSONObject res) {
					try {
						boolean succ= true;
						if (res.getInt("resCode") == 200)
							succ = true;
						else
							succ = false;
						SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ");
						String currentDateTimeString = sdf.format(Calendar.getInstance().getTime());
						if (succ)
						{
							if (GMSApplication.LogsVersion)							
								Logs.GetInstance().appendLog(currentDateTimeString +" "+ "Get Remote Door List : succeeded\r\n");
							event.getRemoteDoorDone(null, succ, res.getJSONArray("arr"));
						}
						else
						{
							if (GMSApplication.LogsVersion)
								Logs.GetInstance().appendLog(currentDateTimeString +" "+ "Get Remote Door List : not succeeded\r\n");
							event.getRemoteDoorDone(res.getString("reason"), succ,null);
						}

					} catch (JSONException e) {
						e.printStackTrace();
					}

				}

			}).execute((Void)null);

		} catch (JSONException e1) {
			e1.printStackTrace();
		}
	}

	/**
	 * Uploads the user's image, tagged with UserId from the details. Success is judged only by the
	 * absence of reason in the reply, with no resCode check.
	 */
	public void uploadImage(Bitmap selImage, final GMSUserUploadImageDone event)
	{
		JSONObject usrDetails;
		try {
			usrDetails = getUserDetails();
			new uploadImageTask(usrDetails.getString("UserId"), selImage, new GMSUserUploadImageResult() {
				@Override
				public void uploadImageResult(JSONObject res) {
					SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ");
					String currentDateTimeString = sdf.format(Calendar.getInstance().getTime());
					if (!res.has("reason")) {
						if (GMSApplication.LogsVersion)							
							Logs.GetInstance().appendLog(currentDateTimeString +" "+ "upload Image : succeeded\r\n");
						event.uploadImageDone("", true);
					} else {
						try {
							if (GMSApplication.LogsVersion)
							Logs.GetInstance().appendLog(currentDateTimeString +" "+ "upload Image : not succeeded\r\n");
							event.uploadImageDone(res.getString("reason"), false);
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}

				}
			}).execute((Void)null);
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
	
	}
	/**
	 * Uploads an anonymous event image tagged with UserId from the details. Success is judged by a
	 * missing reason, and the listener then receives the reply's text value.
	 */
	public void UploadAnonimousEventImage(Bitmap selImage, final GMSUserUploadImageDone event)
	{
		JSONObject usrDetails;
		try {
			usrDetails = getUserDetails();
			new UploadAnonimousEventImageTask(usrDetails.getString("UserId"), selImage, new GMSUserUploadImageResult() {
				@Override
				public void uploadImageResult(JSONObject res) {
					SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ");
					String currentDateTimeString = sdf.format(Calendar.getInstance().getTime());
					if (!res.has("reason")) {
						if (GMSApplication.LogsVersion)							
							Logs.GetInstance().appendLog(currentDateTimeString +" "+ "upload Image : succeeded\r\n");
						try {
							// JSON keys are case-sensitive. This reads lowercase res, which is
							// distinct from the Res used by the push calls. A failure passes the
							// reason instead.
							event.uploadImageDone(res.getString("res"), true);
						} catch (JSONException e) {
							e.printStackTrace();
						}
					} else {
						try {
							if (GMSApplication.LogsVersion)
							Logs.GetInstance().appendLog(currentDateTimeString +" "+ "upload Image : not succeeded\r\n");
							event.uploadImageDone(res.getString("reason"), false);
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}

				}
			}).execute((Void)null);
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
	
	}
	/**
	 * Uploads an image for a computed preset report. It needs no user details, and success is
	 * judged by a missing reason.
	 */
	public void uploadQueryImage(String ComputedPresetReportId, Bitmap selImage, final GMSUserUploadImageDone event)
	{
		new uploadQueryImageTask(ComputedPresetReportId, selImage, new GMSUserUploadImageResult() {
			@Override
			public void uploadImageResult(JSONObject res) {
				SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ");
				String currentDateTimeString = sdf.format(Calendar.getInstance().getTime());
				if (!res.has("reason")) {
					if (GMSApplication.LogsVersion)							
						Logs.GetInstance().appendLog(currentDateTimeString +" "+ "upload Query Image : succeeded\r\n");
					event.uploadImageDone("", true);
				} else {
					try {
						if (GMSApplication.LogsVersion)
							Logs.GetInstance().appendLog(currentDateTimeString +" "+ "upload Query Image : not succeeded\r\n");
						event.uploadImageDone(res.getString("reason"), false);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}

			}
		}).execute((Void)null);
	
	}

	/* Uploads the record file, then sends a message referring to the uploaded symbol */
	public void uploadRecord(final int groupid, final int userId, String filName, final Location location, final GMSUserUploadImageDone event) {
		// Takes the groupid, userId and file name for the upload only. The location is used later,
		// for the message send.
		uploadRecordTask st = new uploadRecordTask(groupid, userId, filName, new GMSUserUploadImageResult() {

			@Override
			public void uploadImageResult(JSONObject res) {

				DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ");
				Calendar cal = Calendar.getInstance();
				String date =dateFormat.format( cal.getTime());
				if (!res.has("reason")) {
					if(GMSApplication.LogsVersion)
						Logs.GetInstance().appendLog(date+ " upload Record : succeeded\r\n");
				} else {
					if(GMSApplication.LogsVersion)
						Logs.GetInstance().appendLog(date+ " upload Record : not succeeded\r\n");
					try {
						event.uploadImageDone(res.getString("reason"), false);
					} catch (JSONException e) {
						e.printStackTrace();
					}
					// Returning here keeps a failed upload from being followed by a message send.
					return;
				}
				try {
					// The symbol from the upload reply is passed to the send. If it is missing,
					// the listener gets "error". The send's own success is again judged by the
					// absence of reason.
					sendMessageTask st = new sendMessageTask(res.getString("symbol"), location,new GMSUserSendMessageResult() {

						@Override
						public void sendMessageResult(JSONObject res) {
							DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ");
							Calendar cal = Calendar.getInstance();
							String date =dateFormat.format( cal.getTime());
							if (!res.has("reason")) {
								if(GMSApplication.LogsVersion)
									Logs.GetInstance().appendLog(date+ " send Message : succeeded\r\n");
								event.uploadImageDone("", true);
								
							} else {
								if(GMSApplication.LogsVersion)
									Logs.GetInstance().appendLog(date+ " send Message : not succeeded\r\n");
								try {
									event.uploadImageDone(res.getString("reason"), false);
								} catch (JSONException e) {
									e.printStackTrace();
								}
							}
						}});
					st.execute((Void)null);
				} catch (JSONException e) {
					e.printStackTrace();
					event.uploadImageDone("error", false);
				}

			}
		});
		st.execute((Void)null);
	}

	/********** upload LogsFile **********/
	public void uploadLogsFile(String filName,final GMSUserUploadImageDone event) {
		// Uploads a log file by name. Success is judged by the absence of reason, and a failure
		// passes that reason on.
		UploadLogsFileTask st = new UploadLogsFileTask(filName, new GMSUserUploadImageResult() {

			@Override
			public void uploadImageResult(JSONObject res) {
				DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ");
				Calendar cal = Calendar.getInstance();
				String date =dateFormat.format( cal.getTime());
				if (!res.has("reason")) {
					if(GMSApplication.LogsVersion)
						Logs.GetInstance().appendLog(date+ " upload Logs File : succeeded\r\n");
					event.uploadImageDone("", true);
				} else {
					if(GMSApplication.LogsVersion)
						Logs.GetInstance().appendLog(date+ " upload Logs File : not succeeded\r\n");
					try {
						event.uploadImageDone(res.getString("reason"), false);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				

			}
		});
		st.execute((Void)null);
}

	/************************************* uplaod new signature  ******************************************/
	public void uploadSignatureImage(String qrcode ,Bitmap selImage, final GMSUserUploadImageDone event) {

		// Uploads a signature image for a scanned code. The reply handling matches uploadLogsFile.
		uploadSignatureImageTask st = new  uploadSignatureImageTask(qrcode,  selImage, new GMSUserUploadImageResult() {

			@Override
			public void uploadImageResult(JSONObject res) {
				DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ");
				Calendar cal = Calendar.getInstance();
				String date =dateFormat.format( cal.getTime());
				if (!res.has("reason")) {
					if(GMSApplication.LogsVersion)
						Logs.GetInstance().appendLog(date+ " upload Signature Image : succeeded\r\n");
					event.uploadImageDone("", true);
				} else {
					if(GMSApplication.LogsVersion)
						Logs.GetInstance().appendLog(date+ " upload Signature Image : not succeeded\r\n");
					try {
						event.uploadImageDone(res.getString("reason"), false);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
		});
		st.execute((Void)null);
	}


	/************************** Upload Visitor Signature Image*****************************/
	public void uploadVisitorSignatureImage(String qrcode , Bitmap selImage, final GMSUserUploadImageDone event) {

		// Uploads a visitor's signature image for a scanned code, reporting success when the reply
		// has no reason.
		uploadVisitorSignatureImageTask st = new  uploadVisitorSignatureImageTask(qrcode,  selImage, new GMSUserUploadImageResult() {

			@Override
			public void uploadImageResult(JSONObject res) {
				DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ");
				Calendar cal = Calendar.getInstance();
				String date =dateFormat.format( cal.getTime());
				if (!res.has("reason")) {
					if(GMSApplication.LogsVersion)
						Logs.GetInstance().appendLog(date+ " upload Visitor Signature Image : succeeded\r\n");
					event.uploadImageDone("", true);
				} else {
					if(GMSApplication.LogsVersion)
						Logs.GetInstance().appendLog(date+ " upload Visitor Signature Image : not succeeded\r\n");
					try {
						event.uploadImageDone(res.getString("reason"), false);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
		});
		st.execute((Void)null);
	}
	
	/****************Upload weapon Owner Siginiture***********/
	public void UploadWeaponOwnerSiginiture(String WeaponId ,Bitmap selImage, final GMSUserUploadImageDone event) {
		// Uploads a weapon owner's signature for a weapon id. The reply handling is the shared
		// upload rule.
		UploadWeaponOwnerSiginitureTask st = new  UploadWeaponOwnerSiginitureTask(WeaponId,  selImage, new GMSUserUploadImageResult() {

			@Override
			public void uploadImageResult(JSONObject res) {
				DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ");
				Calendar cal = Calendar.getInstance();
				String date =dateFormat.format( cal.getTime());
				if (!res.has("reason")) {
					if(GMSApplication.LogsVersion)
						Logs.GetInstance().appendLog(date+ " Upload Weapon Owner Siginiture : succeeded\r\n");
					event.uploadImageDone("", true);
				} else {
					if(GMSApplication.LogsVersion)
						Logs.GetInstance().appendLog(date+ " Upload Weapon Owner Siginiture : not succeeded\r\n");
					try {
						event.uploadImageDone(res.getString("reason"), false);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
		});
		st.execute((Void)null);
	}

	/****************Upload Equipment Owner Siginiture***********/
	public void UploadEquipmentOwnerSiginiture(String EquipmentId ,Bitmap selImage, final GMSUserUploadImageDone event) {
		// Uploads an equipment owner's signature for an equipment id. The handling matches
		// UploadWeaponOwnerSiginiture.
		UploadEquipmentOwnerSiginitureTask st = new  UploadEquipmentOwnerSiginitureTask(EquipmentId,  selImage, new GMSUserUploadImageResult() {

			@Override
			public void uploadImageResult(JSONObject res) {
				DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ");
				Calendar cal = Calendar.getInstance();
				String date =dateFormat.format( cal.getTime());
				if (!res.has("reason")) {
					if(GMSApplication.LogsVersion)
						Logs.GetInstance().appendLog(date+ " Upload Equipment Owner Siginiture : succeeded\r\n");
					event.uploadImageDone("", true);
				} else {
					if(GMSApplication.LogsVersion)
						Logs.GetInstance().appendLog(date+ " Upload Equipment Owner Siginiture : not succeeded\r\n");
					try {
						event.uploadImageDone(res.getString("reason"), false);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
		});
		st.execute((Void)null);
	}

	/****************Upload Visitor Image***********/
	public void UploadVisitorImage(String AppointmentId ,Bitmap selImage, final GMSUserUploadImageDone event) {
		// Uploads a visitor image for an appointment. Success is judged by a missing reason in the
		// reply.
		uploadVisitorImageTask st = new  uploadVisitorImageTask(AppointmentId,  selImage, new GMSUserUploadImageResult() {

			@Override
			public void uploadImageResult(JSONObject res) {
				DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ");
				Calendar cal = Calendar.getInstance();
				String date =dateFormat.format( cal.getTime());
				if (!res.has("reason")) {
					if(GMSApplication.LogsVersion)
						Logs.GetInstance().appendLog(date+ " Upload Visitor Image : succeeded\r\n");
					event.uploadImageDone("", true);
				} else {
					if(GMSApplication.LogsVersion)
						Logs.GetInstance().appendLog(date+ " Upload Visitor Image : not succeeded\r\n");
					try {
						event.uploadImageDone(res.getString("reason"), false);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
		});
		st.execute((Void)null);
	}

	
	/* On success creates the current user from the returned id and stores the password */
	public static void signUp(String username, final String pass, String organization,String token, String fname, String lname, String tz, String sPhone,String deviceId, final GMSUserSignUpDone event) {
		signupTask st = new signupTask(username,pass, organization, token, fname, lname, tz, sPhone, deviceId, new GMSUserSignUpResult() {
			@Override
			public void signUpResult(JSONObject res) {
				try {
					boolean success = res.getInt("resCode") == 200;
					DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ");
					Calendar cal = Calendar.getInstance();
					String date =dateFormat.format( cal.getTime());
					if (success) {
						if(GMSApplication.LogsVersion)
							Logs.GetInstance().appendLog(date+ " sign up : succeeded\r\n");
						// Creating the user stores RequestUserId as UserId in preferences. The
						// details then hold only that id, so other keys are read from preferences
						// until Login or Refresh fills them.
						GMSUser.user = new GMSUser(res.getString("RequestUserId"));
						JSONObject x = new JSONObject();
						x.put("UserId", res.getString("RequestUserId"));
						GMSUser.user.userDetails = x;
						// The password given at sign-up is stored under pass, the same key Login
						// uses.
						GMSUser.user.setString("pass", pass);
						
					}else{
						if(GMSApplication.LogsVersion)
							Logs.GetInstance().appendLog(date+ " sign up : not succeeded\r\n");
					}
					// Success is signalled with a null message, as in Refresh, rather than the
					// empty string most calls use.
					if (success)
						
						event.signUpDone(null, true);
					
					else
						if (res.has("reason"))
							event.signUpDone(res.getString("reason"), false);
						else
							event.signUpDone(res.getString("Message"), false);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
		st.execute((Void)null);
	}
	

	/**
	 * Looks a vehicle up by plate. Success hands the whole reply to the listener, and any
	 * JSONException reports "ERROR".
	 */
	public void getOrganizationVehicleByPlate(String carPlate,final GMSUserGetVehicleDone event) {
		getOrganizationVehicleByPlateTask st = new getOrganizationVehicleByPlateTask(carPlate, new GMSUserGetVehicleResult() {
			@Override
			public void getVehicleResult(JSONObject res) {
				try {
					boolean success = res.getInt("resCode") == 200;
					DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ");
					Calendar cal = Calendar.getInstance();
					String date =dateFormat.format( cal.getTime());
					if (success) {
						if(GMSApplication.LogsVersion)
							Logs.GetInstance().appendLog(date+ " get Organization Vehicle By Plate : succeeded\r\n");
						event.getVehicleDone("",true,res);
					}else{
						if(GMSApplication.LogsVersion)
							Logs.GetInstance().appendLog(date+ " get Organization Vehicle By Plate : not succeeded\r\n");
						if (res.has("reason"))
							event.getVehicleDone(res.getString("reason"), false, null);
						else
							event.getVehicleDone(res.getString("Message"), false,  null);
					}
				} catch (JSONException e) {
					event.getVehicleDone("ERROR", false,  null);
					e.printStackTrace();
				}
			}
		});
		st.execute((Void)null);
	}

	 /**
	  * Asks whether the user is currently in shift and hands the whole reply to the listener on
	  * success. Any exception reports "error".
	  */
	 public void GetUserInShift(final GMSUserInShiftDone event) {
		 IsUserInshiftTask st = new IsUserInshiftTask(new GMSUserInShiftResult() {
				@Override
				public void userInShiftResult(JSONObject res) {

					 DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ");
					 Calendar cal = Calendar.getInstance();
					 String date = dateFormat.format(cal.getTime());
					try {
						boolean success = res.getInt("resCode") == 200;
						if (success) {
							if(GMSApplication.LogsVersion)
								Logs.GetInstance().appendLog(date+" Get Queries : succeeded\r\n");
							event.userInShiftDone("", true,res );
							
						} else {
							if(GMSApplication.LogsVersion)
								Logs.GetInstance().appendLog(date+" Get Queries : not succeeded\r\n");
							if (res.has("reason"))
								event.userInShiftDone(res.getString("reason"), false, null);
							else
								event.userInShiftDone(res.getString("Message"), false, null);
						}
					} catch (Exception e) {
						event.userInShiftDone("error", false,  null);
						e.printStackTrace();
					}
				}
			});
				st.execute((Void)null);
	}
	 /* Shared handler for message list results */
		public static void getMessagesResult(JSONObject res,GMSUserGetMessagesDone event,String methodname){
			try {
				boolean success = res.getInt("resCode") == 200;
				DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ");
				Calendar cal = Calendar.getInstance();
				String date =dateFormat.format( cal.getTime());
				if (success) {
					if(GMSApplication.LogsVersion)
						Logs.GetInstance().appendLog(date+ methodname+" : succeeded\r\n");
					event.getMessagesDone("", true, res.getJSONArray("arr"));
				} else {
					if(GMSApplication.LogsVersion)
						Logs.GetInstance().appendLog(date+ methodname+ " : not succeeded\r\n");
					if (res.has("reason"))
						event.getMessagesDone(res.getString("reason"), false,  null);
					else
						event.getMessagesDone(res.getString("Message"), false, null);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	/* getMessage */
	public static void getMessageResult(JSONObject res,GMSUserGetMessageDetailsDone event,String methodname){
		try {
			boolean success = res.getInt("resCode") == 200;
			DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ");
			Calendar cal = Calendar.getInstance();
			String date =dateFormat.format( cal.getTime());
			if (success) {
				if(GMSApplication.LogsVersion)
					Logs.GetInstance().appendLog(date+ methodname+" : succeeded\r\n");
				event.getMessageDetailsDone("",true,res );

			} else {
				if(GMSApplication.LogsVersion)
					Logs.GetInstance().appendLog(date+ methodname+" : not succeeded\r\n");
				if (res.has("reason"))
					event.getMessageDetailsDone(res.getString("reason"), false, null);
				else
					event.getMessageDetailsDone(res.getString("Message"), false, null);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	/* Shared handler for push results */
	public static void pushResult(JSONObject res ,GMSUserPushDone event,String methodname) {
		try {
			boolean success = res.getInt("resCode") == 200;
			DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ");
			Calendar cal = Calendar.getInstance();
			String date =dateFormat.format( cal.getTime());
			if (success) {
				if(GMSApplication.LogsVersion)
					Logs.GetInstance().appendLog(date+ methodname+" : succeeded\r\n");
				event.pushDone(res.getString("Res"), true);
			} else {
				if(GMSApplication.LogsVersion)
					Logs.GetInstance().appendLog(date+ methodname+": not succeeded\r\n");
				if (res.has("reason"))
					event.pushDone(res.getString("reason"), false);
				else
					event.pushDone(res.getString("Message"), false);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	/* Shared handler for upload results; a "reason" entry marks failure */
	public static void uploadImageResult(JSONObject res,GMSUserUploadImageDone event,String methodname) {

		DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ");
		Calendar cal = Calendar.getInstance();
		String date =dateFormat.format( cal.getTime());
		// The reply is not checked for resCode; only the presence of reason decides the outcome,
		// and success always reports an empty message.
		if (!res.has("reason")) {
			if(GMSApplication.LogsVersion)
				Logs.GetInstance().appendLog(date+ methodname+ " : succeeded\r\n");
			event.uploadImageDone("", true);
		} else {
			if(GMSApplication.LogsVersion)
				Logs.GetInstance().appendLog(date+ methodname+": not succeeded\r\n");
			try {
				event.uploadImageDone(res.getString("reason"), false);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}
}
