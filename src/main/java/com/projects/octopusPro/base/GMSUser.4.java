package com.projects.octopusPro.base;
import android.graphics.Bitmap;
import android.location.Location;

import com.projects.octopusPro.GMSApplication;
import com.projects.octopusPro.events.GMSUserGetMessageDetailsDone;
import com.projects.octopusPro.events.GMSUserGetMessageDetailsResult;
import com.projects.octopusPro.events.GMSUserGetMessagesDone;
import com.projects.octopusPro.events.GMSUserGetMessagesResult;
import com.projects.octopusPro.events.GMSUserGetOpenRemoteDoorDone;
import com.projects.octopusPro.events.GMSUserGetOpenRemoteDoorResult;
import com.projects.octopusPro.events.GMSUserSendMessageDone;
import com.projects.octopusPro.events.GMSUserSendMessageResult;
import com.projects.octopusPro.events.GMSUserUploadImageResult;
import com.projects.octopusPro.tools.Logs;
import com.projects.tasks.ConfirmMessageArrivaleTask;
import com.projects.tasks.DialOrganizationRemoteDialTask;
import com.projects.tasks.OpenRemoteDoorTask;
import com.projects.tasks.cancelVisitorTask;
import com.projects.tasks.getAlarmDetailsTask;
import com.projects.tasks.getCustomMissionTask;
import com.projects.tasks.getMessageDetailsTask;
import com.projects.tasks.getOrderOperationalTask;
import com.projects.tasks.getPresetReportsTask;
import com.projects.tasks.getRouteDetailsTask;
import com.projects.tasks.removeUserImageTask;
import com.projects.tasks.sendMessageTask;
import com.projects.tasks.uploadMsgImageTask;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Each method starts one request task and turns its JSON reply into a listener call. A resCode of
 * 200 is success, and the listener then gets an empty code. Any other resCode is failure: the code
 * comes from "reason", or from "Message" when "reason" is absent, and the payload is null.
 */
public class GMSUser {
    /**
     * A single shared instance that other classes reach through this static field.
     * getMessageDetails reads from it, so it must be set before that method runs.
     */
    public static GMSUser user;

    /**
     * Fetches the preset reports. On success the listener receives only the "arr" array, not the
     * whole reply.
     */
    public void GetPresetReports(String userIdentifier, final GMSUserGetMessagesDone event)
    {
        getPresetReportsTask getMessages = new getPresetReportsTask(userIdentifier, new GMSUserGetMessagesResult() {
            @Override
            public void getMessagesResult(JSONObject res) {
                try {
                    // The status is read before anything else. A reply without an integer resCode
                    // throws here, and the exception is only printed, so the listener is not
                    // called.
                    boolean isSucceded = res.getInt("resCode") == 200;
                    // A new formatter is created in each callback because SimpleDateFormat is not
                    // thread-safe. The stamp has millisecond precision and a numeric zone offset
                    // such as +0200, and it is used only to prefix log lines.
                    DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ");
                    String currentDateandTime = dateFormat.format(Calendar.getInstance().getTime());
                    if(isSucceded) {
                        if (GMSApplication.LogsVersion)
                            Logs.GetInstance().appendLog(currentDateandTime + " Get Preset Report : succeeded\r\n");
                        // If the reply has no "arr" array, getJSONArray throws and the listener
                        // never hears back. Listeners should not rely on always getting a
                        // callback.
                        event.getMessagesDone("",true,  res.getJSONArray("arr"));
                    }  // end if
                    else {
                        if (GMSApplication.LogsVersion)
                            Logs.GetInstance().appendLog(currentDateandTime + " Get Preset Report : not succeeded\r\n");
                        // "reason" wins when both keys are present. If neither is present,
                        // getString throws and no failure is reported.
                        String mCode = "";
                        if(res.has("reason"))
                            mCode = res.getString("reason");
                        else
                            mCode = res.getString("Message");

                        // On failure the array argument is null, so listeners must check the flag
                        // before using it.
                        event.getMessagesDone(mCode,false,null);
                    }  // end else
                }  // end try
                catch (Exception e) {
                    e.printStackTrace();
                }  // end
            }  // end
        });
        getMessages.execute(null);
    }  // end void
    /**
     * Fetches one message. isIncomming is passed through to the task unchanged.
     */
    public void getMessageDetails(String messageId,boolean isIncomming, final GMSUserGetMessageDetailsDone event)
    {
        // This line is written whether or not GMSApplication.LogsVersion is set, unlike the result
        // lines below. It also reads UserId from the shared instance, so that instance must be
        // set.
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
                        // The whole reply object is passed on, not a sub-field, and the listener
                        // picks out what it needs.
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
        messageTask.execute(null);
    }  // end void
    /**
     * Uses the same details listener as getMessageDetails, so the payload shape depends on which
     * task produced it.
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
        operationalTask.execute(null);
    }  // end void
    /**
     * Fetches a custom mission by id. The reply is handled exactly like the other details
     * requests.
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
        customMissionTask.execute(null);
    }  // end void
    /**
     * Cancels a visitor appointment by id. On success the listener still gets the full reply.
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
        cancelVisitor.execute(null);
    }  // end void
    /**
     * Takes the user id from getUserDetails() rather than from a parameter.
     */
    public void removeUserImage(final GMSUserGetMessageDetailsDone event)
    {
        try{
            // If UserId cannot be read, the catch below only prints the exception. No task starts
            // and the listener is never called.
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
            remModel.execute(null);
        }  // end try
        catch (JSONException e) {
            e.printStackTrace();
        }
    }  // end removeUserImage
    /**
     * Fetches details of one alarm by id and reports them through the shared details listener.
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
        alarmDetailsTask.execute(null);
    }  // end void
    /**
     * Fetches route details by id and reports them through the shared details listener.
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
        routeDetails.execute(null);
    }  // end void
    /**
     * Reports the arrival of a message to the server. The reply is forwarded on success.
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
        confirmArrivalTask.execute(null);
    }  // end void
    /**
     * Triggers a remote dial for the given id. The result is reported like the other details
     * requests.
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
        orgRemoteDial.execute(null);
    }  // end void
    /**
     * Uses its own listener type, but the success and failure rules are the same as in the other
     * methods.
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
                        // The full reply goes to the listener on success, and null goes on
                        // failure.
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
        doorTask.execute(null);
    }  // end void
    /**
     * Sends a message with an optional image. Without an image it sends straight away with an
     * empty symbol. With an image it sends only after the upload returns a symbol.
     */
    public void SendMessage(boolean checkIncident, Boolean IsChannel, int status, String msg, int UserPredefinedMessageId, Bitmap selImage, Location loc, int Groupid,final GMSUserSendMessageDone event)
    {
        // Copied into a final local so the anonymous callbacks can capture it. The other
        // parameters are captured as effectively final.
        final int groupIdFinal = Groupid;
        // A null image is the only case that skips the upload. An empty string is passed in place
        // of the image symbol.
        if(selImage == null) {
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
                            // The send listener gets no payload, so the reply body is dropped on
                            // success.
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
            task.execute(null);
        }  // end if
        else {
            // upload the image first, then send the message with the symbol the upload returns
            uploadMsgImageTask imgTask = new uploadMsgImageTask(selImage, new GMSUserUploadImageResult() {
                @Override
                public void uploadImageResult(JSONObject res) {
                    // Upload success is judged by the absence of "reason", not by resCode. Any
                    // reply without "reason" goes on to the send step.
                    if (!res.has("reason")) {
                        try {
                            // The "symbol" from the upload reply ties the image to the message. If
                            // it is missing, the JSONException is only printed and the listener is
                            // not called.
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
                                        // Unlike the other handlers, a failure while reading the
                                        // reply still reaches the caller, with the fixed code
                                        // "ERROR".
                                        event.sendMessageDone("ERROR",false);
                                        e.printStackTrace();
                                    }  // end catch
                                }  // end sendMessageResult
                            });
                            smTask.execute(null);
                        }  // end try
                        catch (JSONException e) {
                            e.printStackTrace();
                        }  // end catch
                    }  // end if
                    else {
                        try {
                            // A failed upload ends the flow here. No message is sent, and the
                            // upload's reason is passed to the listener as the code.
                            event.sendMessageDone(res.getString("reason"),false);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }  // end else
                }  // end
            });
            imgTask.execute(null);
        }  // end else
    }  // end void
}  // end Class
