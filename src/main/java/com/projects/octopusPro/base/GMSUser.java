package com.projects.octopusPro.base;

import android.content.Context;

import com.projects.octopusPro.GMSApplication;
import com.projects.octopusPro.R;
import com.projects.octopusPro.activities.SystemTabFragment;
import com.projects.octopusPro.events.GMSUserCreateUpdateVisitorDone;
import com.projects.octopusPro.events.GMSUserCreateUpdateVisitorResult;
import com.projects.octopusPro.events.GMSUserLoginDone;
import com.projects.octopusPro.events.GMSUserLoginResult;
import com.projects.octopusPro.events.GMSUserPushDone;
import com.projects.octopusPro.events.GMSUserPushResult;
import com.projects.octopusPro.events.GMSUserRefreshDone;
import com.projects.octopusPro.events.GMSUserSaveDone;
import com.projects.octopusPro.events.GMSUserSaveResult;
import com.projects.octopusPro.events.GMSUserSignUpResult;
import com.projects.octopusPro.tools.Logs;
import com.projects.octopusPro.tools.SecurePreferences;
import com.projects.tasks.GetTypeUserScanTask;
import com.projects.tasks.SendUserAplicationStatusTask;
import com.projects.tasks.SendUserIsFollowMeTask;
import com.projects.tasks.SendVidioPushTask;
import com.projects.tasks.SendVidioPushToProductionTask;
import com.projects.tasks.UpdateUserPinCodeTask;
import com.projects.tasks.loginTask;
import com.projects.tasks.refreshTask;
import com.projects.tasks.saveTask;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GMSUser {

    public static Context c;
    public JSONObject userDetails;

    protected GMSUser(){
    }

    public GMSUser(String userid){
        SecurePreferences prefMng=new SecurePreferences(c);
        prefMng.edit().putString("UserId", userid).commit();
    }

    public JSONObject getUserDetails(){
        if (userDetails ==null){
            userDetails = new JSONObject();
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

    public static void setGMSUser(GMSUser u) {
        user = u;
    }

    public String getString(String key) {
        SecurePreferences prefMng = new SecurePreferences(c);
        try {
            if (user.userDetails != null && user.userDetails.getString(key) != null)
                return user.userDetails.getString(key);
        } catch (JSONException e) {}

        return prefMng.getString(key, null) ;
    }

    public boolean getBoolean(String key) {
        SecurePreferences prefMng = new SecurePreferences(c);
        return prefMng.getBoolean(key, false);
    }

    public void setString(String key, String value) {
        SecurePreferences prefMng=new SecurePreferences(c);
        if(!key.equals("UserId"))
            prefMng.edit().putString(key, value).commit();
    }

    public void clear() {
        SecurePreferences prefMng=new SecurePreferences(c);
        prefMng.edit().clear().commit();
        userDetails=null;
    }

    public void setBoolean(String key, boolean value) {
        SecurePreferences prefMng=new SecurePreferences(c);
        if(!key.equals("UserId"))
            prefMng.edit().putBoolean(key, value).commit();
    }

    public static GMSUser user;

    public static GMSUser getCurrentUser(){
        if (user == null)
            user = new GMSUser();
        return user;
    }

    public void SendUserIsFollowMe(boolean UserIsFollowMe, final GMSUserPushDone pushResultEvent){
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

        SendUserIsFollowMeTask GetUserData = new SendUserIsFollowMeTask(UserIsFollowMe, res);
        GetUserData.execute((Void)null);
    }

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
                        if(result.getBoolean("IsBlocked")==true) {
                            loginResultEvent.loginDone(c.getString(R.string.userblocked), false);
                        }else if(result.getBoolean("IsFailLogin")==true){
                            loginResultEvent.loginDone(c.getString(R.string.loginfailed)+result.getInt("CountFailLogin"), false);
                        }
                        else{
                            if(GMSApplication.LogsVersion) Logs.GetInstance().appendLog(SentTime+" Login : userId - " + result.getString("UserId")+"succeeded");
                            user = new GMSUser(result.getString("UserId"));
                            user.userDetails=result;
                            user.setString("OrganizationLink", result.getString("OrganizationLink"));
                            user.setString("holderName", result.getString("holderName"));
                            user.setBoolean("IsGuard", result.getBoolean("IsGuard"));
                            user.setString("RoleDescription", result.getString("RoleDescription"));
                            user.setString("pass", Password);
                            user.setString("orgEmerPhone", result.getString("orgEmerPhone"));
                            user.setString("OrganizationVideoChatAccount", result.getString("OrganizationVideoChatAccount"));
                            user.setString("OrgModules", result.getJSONArray("OrgModules").toString());

                            SecurePreferences prefMng=new SecurePreferences(c);

                            user.setString("DefaultVisitorHours", "4");
                            if(result.has("DefaultVisitorHours")){
                                user.setString("DefaultVisitorHours", result.getString("DefaultVisitorHours"));
                                prefMng.edit().putString("DefaultVisitorHours", result.getString("DefaultVisitorHours")).commit();}

                            prefMng.edit().putString("PinCode", "").commit();
                            if(result.has("PinCode")&& result.getString("PinCode")!=null && result.getString("PinCode")!=""  && !result.getString("PinCode").isEmpty()){
                                prefMng.edit().putString("PinCode", result.getString("PinCode")).commit();}

                            user.setBoolean("", true);
                            if(result.has("CanWatchGuardsOnApp"))
                                user.setBoolean("CanWatchGuardsOnApp", result.getBoolean("CanWatchGuardsOnApp"));

                            boolean letLocation=false;
                            if(result.has("IsFollowMe")) {
                                Integer IsFollowMe = result.getInt("IsFollowMe");
                                if (IsFollowMe == 1)
                                    letLocation = true;
                            }
                            user.setBoolean("letLocation", letLocation);

                            boolean letVolumeAlarm=false;
                            if(result.has("letVolumeAlarm")) {
                                Integer IsFollowMe = result.getInt("letVolumeAlarm");
                                if (IsFollowMe == 1)
                                    letVolumeAlarm = true;
                            }
                            user.setBoolean("letVolumeAlarm", letVolumeAlarm);

                            loginResultEvent.loginDone("",true);
                        }
                    } else{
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

            loginTask loginT = new loginTask(Username, Password, OrganizationLink,PNToken,UdId,Version, res);
            loginT.execute((Void) null);
        }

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
    public void Refresh(final GMSUserRefreshDone refreshResultEvent){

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
                        if(result.has("LastSiteId"))
                            user.setString("LastSiteId", result.getString("LastSiteId"));

                        if(result.get("EmergencySms")!=null)
                        {
                            JSONArray j=result.getJSONArray("EmergencySms");
                            for(int i=1;i<=j.length();i++){
                                result.put("sms"+i,j.getString(i-1));
                            }
                        }
                        if(result.has("CanWatchGuardsOnApp")){
                            user.setBoolean("CanWatchGuardsOnApp", result.getBoolean("CanWatchGuardsOnApp"));}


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

                            user.setString("OrganizationName",  result.getString("OrganizationName"));
                            user.setString("OrganizationLink",  result.getString("OrganizationLink"));
                            user.setString("orgEmerPhone",  result.getString("orgEmerPhone"));
                            user.setString("OrganizationVideoChatAccount",  result.getString("OrganizationVideoChatAccount"));
                            user.setString("OrgModules", result.getJSONArray("OrgModules").toString());

                        SecurePreferences prefMng=new SecurePreferences(c);
                        prefMng.edit().putString("PinCode", "").commit();
                        if(result.has("PinCode")){
                            prefMng.edit().putString("PinCode", result.getString("PinCode")).commit();
                        }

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
}
