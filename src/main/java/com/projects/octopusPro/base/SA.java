/*
 * Wraps server calls for self-assessment reports, organization events, incidents, operational
 * orders and message replies as static methods. Each method builds one task object, hands it its
 * inputs plus an anonymous result callback, and calls execute on it. Apart from the image-upload
 * step in ReplyMessage, each callback forwards the JSONObject it receives to one of four GMSUser
 * handlers, chosen by result kind: message lists, message details, push results or image uploads.
 * The callback passes along the caller's listener and a method name read from the stack. The class
 * keeps no fields, and ReplyMessage is the one method that chains two tasks, an image upload whose
 * result feeds the reply.
 */
package com.projects.octopusPro.base;

import android.content.Context;
import android.graphics.Bitmap;

import com.projects.octopusPro.events.GMSUserGetMessageDetailsDone;
import com.projects.octopusPro.events.GMSUserGetMessageDetailsResult;
import com.projects.octopusPro.events.GMSUserGetMessagesDone;
import com.projects.octopusPro.events.GMSUserGetMessagesResult;
import com.projects.octopusPro.events.GMSUserPushDone;
import com.projects.octopusPro.events.GMSUserPushResult;
import com.projects.octopusPro.events.GMSUserUploadImageDone;
import com.projects.octopusPro.events.GMSUserUploadImageResult;
import com.projects.tasks.ConfirmTraineeEventTask;
import com.projects.tasks.GetEventFormTypeListNewTask;
import com.projects.tasks.GetEventReasonsTask;
import com.projects.tasks.GetMarksForReportToOrganizationTast;
import com.projects.tasks.GetOrganizationEventLogTask;
import com.projects.tasks.GetOrganizationEventTask;
import com.projects.tasks.GetSACatQuestionsToOrgTask;
import com.projects.tasks.GetSAQuestionsToOrgTask;
import com.projects.tasks.ReplyMessageTask;
import com.projects.tasks.SA.CreateComputedSAReportTask;
import com.projects.tasks.SA.CreateOrUpdateOrganizationEventTask;
import com.projects.tasks.SA.GetAllComputedReportTask;
import com.projects.tasks.SA.GetComputedTestTask;
import com.projects.tasks.SA.GetIncidentListTask;
import com.projects.tasks.SA.GetOrganizationOrderOperationalListTask;
import com.projects.tasks.SA.GetOrganizationOrderOperationalTask;
import com.projects.tasks.SA.GetSACatQuestionsTask;
import com.projects.tasks.SA.GetSAMarksTask;
import com.projects.tasks.SA.GetSAQuestionsTask;
import com.projects.tasks.SA.GetSAReportsTask;
import com.projects.tasks.SA.GetSASuppliersTask;
import com.projects.tasks.SA.UploadSAComputedQuestionTask;
import com.projects.tasks.SendResponderNotAvailableTask;
import com.projects.tasks.SendResponderOnMyWayTask;
import com.projects.tasks.UpdateEventStatusTask;
import com.projects.tasks.uploadMsgImageTask;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Holds only static methods and no fields, so separate calls share nothing here. Each call returns
 * once execute has been called, and the caller hears the outcome only through the listener it
 * passed in.
 */
public class SA {

    /**
     * Queries category questions for one report id, and routes the JSON result with the listener
     * to GMSUser.getMessagesResult, the handler shared by the list-style queries in this class.
     */
    public static void GetSACatQuestions(final String SAReportId, final GMSUserGetMessagesDone event) {
        // Reads frame index 1 of the current thread's stack trace on the calling thread, before
        // the task exists. It is kept final so the anonymous callback can hand it to GMSUser as
        // the label for this request; every method below repeats this step.
        final String name = Thread.currentThread().getStackTrace()[1].getMethodName();

        // The anonymous callback captures only event and name, which is why both must be final;
        // the task itself receives the report id through its constructor.
        GetSACatQuestionsTask task = new GetSACatQuestionsTask(SAReportId, new GMSUserGetMessagesResult() {

            @Override
            public void getMessagesResult(JSONObject res) {
                GMSUser.getMessagesResult(res, event, name);
            }
        });
        // The cast to Void selects the task's execute signature; all real inputs were already
        // given to the constructor, so nothing else is passed here.
        task.execute((Void) null);
    }


    /**
     * Same flow as GetSACatQuestions, keyed by an organization link instead of a report id.
     */
    public static void GetSACatQuestionsToOrg(final String OrganizationLink, final GMSUserGetMessagesDone event) {
        final String name = Thread.currentThread().getStackTrace()[1].getMethodName();

        GetSACatQuestionsToOrgTask task = new GetSACatQuestionsToOrgTask(OrganizationLink, new GMSUserGetMessagesResult() {

            @Override
            public void getMessagesResult(JSONObject res) {
                GMSUser.getMessagesResult(res, event, name);
            }
        });
        task.execute((Void) null);
    }

    /**
     * Needs both the organization link and the report id, passed to the task in that order.
     */
    public static void GetSAMarks(final String orglink,  final String reportId, final GMSUserGetMessagesDone event) {
        final String name = Thread.currentThread().getStackTrace()[1].getMethodName();

        GetSAMarksTask task = new GetSAMarksTask(orglink, reportId, new GMSUserGetMessagesResult() {

            @Override
            public void getMessagesResult(JSONObject res) {
                GMSUser.getMessagesResult(res, event, name);
            }
        });
        task.execute((Void) null);
    }

    /**
     * Takes a list of category ids and gives the whole list to a single task, so several
     * categories are requested in one call rather than one call per id.
     */
    public static void GetSAQuestions(final List<String> SACatQuestionId, final GMSUserGetMessagesDone event) {
        final String name = Thread.currentThread().getStackTrace()[1].getMethodName();

        GetSAQuestionsTask task = new GetSAQuestionsTask(SACatQuestionId, new GMSUserGetMessagesResult() {

            @Override
            public void getMessagesResult(JSONObject res) {
                GMSUser.getMessagesResult(res, event, name);
            }
        });
        task.execute((Void) null);
    }


    /**
     * Organization-wide counterpart of GetSAQuestions, keyed by the link alone.
     */
    public static void GetSAQuestionsToOrg(final String OrganizationLink, final GMSUserGetMessagesDone event) {
        final String name = Thread.currentThread().getStackTrace()[1].getMethodName();

        GetSAQuestionsToOrgTask task = new GetSAQuestionsToOrgTask(OrganizationLink, new GMSUserGetMessagesResult() {

            @Override
            public void getMessagesResult(JSONObject res) {
                GMSUser.getMessagesResult(res, event, name);
            }
        });
        task.execute((Void) null);
    }



    /**
     * Lists the reports for one organization link, routed like the other list queries.
     */
    public static void GetSAReports(final String orglink,  final GMSUserGetMessagesDone event) {
        final String name = Thread.currentThread().getStackTrace()[1].getMethodName();

        GetSAReportsTask task = new GetSAReportsTask(orglink,new GMSUserGetMessagesResult() {

            @Override
            public void getMessagesResult(JSONObject res) {
                GMSUser.getMessagesResult(res, event, name);
            }
        });
        task.execute((Void) null);
    }

    /**
     * Fetches marks for an organization using only its link, with the same list-result routing.
     */
    public static void GetMarksForReportToOrganization(final String orglink,  final GMSUserGetMessagesDone event) {
        final String name = Thread.currentThread().getStackTrace()[1].getMethodName();

        GetMarksForReportToOrganizationTast task = new GetMarksForReportToOrganizationTast(orglink,new GMSUserGetMessagesResult() {

            @Override
            public void getMessagesResult(JSONObject res) {
                GMSUser.getMessagesResult(res, event, name);
            }
        });
        task.execute((Void) null);
    }



    /**
     * Lists suppliers for one organization link through the same list-result path.
     */
    public static void GetSASuppliers(final String orglink,  final GMSUserGetMessagesDone event) {
        final String name = Thread.currentThread().getStackTrace()[1].getMethodName();

        GetSASuppliersTask task = new GetSASuppliersTask(orglink,new GMSUserGetMessagesResult() {

            @Override
            public void getMessagesResult(JSONObject res) {
                GMSUser.getMessagesResult(res, event, name);
            }
        });
        task.execute((Void) null);
    }


    /**
     * Only method here whose result goes through GMSUser.pushResult with a GMSUserPushDone
     * listener. Context, report id, computed report object, category and question array and the
     * close flag all go straight to the task.
     */
    public static void CreateComputedSAReport(final Context context, final String ReportId, final JSONObject SAComputedReport, final JSONArray CatAndQuestion, final boolean close, final GMSUserPushDone event){
        final String name = Thread.currentThread().getStackTrace()[1].getMethodName();

        CreateComputedSAReportTask task = new CreateComputedSAReportTask(context,ReportId, SAComputedReport, CatAndQuestion, close,new GMSUserPushResult() {
            @Override
            public void pushResult(JSONObject res) {
                // The push handler gets the raw response, so the meaning of success or failure for
                // this save is decided inside GMSUser, not here.
                GMSUser.pushResult(res, event, name);
            }
        });
        task.execute((Void)null);





    }



    /**
     * Takes numeric ids and a Bitmap rather than strings. Its result is routed through
     * GMSUser.uploadImageResult, which no other method in this class uses directly.
     */
    public static void UploadSAComputedQuestion(int SAComputedReportId, int SAQuestionId, Bitmap selImage, final GMSUserUploadImageDone event){
        final String name = Thread.currentThread().getStackTrace()[1].getMethodName();

        UploadSAComputedQuestionTask task = new UploadSAComputedQuestionTask(SAComputedReportId, SAQuestionId, selImage, new GMSUserUploadImageResult() {
            @Override
            public void uploadImageResult(JSONObject res) {
                GMSUser.uploadImageResult(res, event, name);
            }
        });
        task.execute((Void) null);

    }

    /**
     * Filters computed reports by both user id and organization link, passed to the task in that
     * order.
     */
    public static void GetAllComputedReport(final String UserId, final String orglink,  final GMSUserGetMessagesDone event) {
        final String name = Thread.currentThread().getStackTrace()[1].getMethodName();

        GetAllComputedReportTask task = new GetAllComputedReportTask(UserId,orglink,new GMSUserGetMessagesResult() {

            @Override
            public void getMessagesResult(JSONObject res) {
                GMSUser.getMessagesResult(res, event, name);
            }
        });
        task.execute((Void) null);
    }

    /**
     * Methods from here to the end route their task results through GMSUserGetMessageDetailsResult
     * and GMSUser.getMessageResult, a separate path from the getMessagesResult handler above.
     */
    public static void GetComputedTest(String SAReportId,  final GMSUserGetMessageDetailsDone event){
        final String name = Thread.currentThread().getStackTrace()[1].getMethodName();

        GetComputedTestTask task = new GetComputedTestTask(SAReportId, new GMSUserGetMessageDetailsResult() {
            @Override
            public void getMessageDetailsResult(JSONObject res) {
                GMSUser.getMessageResult(res, event, name);
            }
        });
        task.execute((Void)null);
    }

    /**
     * Takes no input besides the listener, so the task alone decides what it requests.
     */
    public static void GetEventFormTypeListNew( final GMSUserGetMessageDetailsDone event){
        final String name = Thread.currentThread().getStackTrace()[1].getMethodName();

        GetEventFormTypeListNewTask task = new GetEventFormTypeListNewTask( new GMSUserGetMessageDetailsResult() {
            @Override
            public void getMessageDetailsResult(JSONObject res) {
                GMSUser.getMessageResult(res, event, name);
            }
        });
        task.execute((Void)null);
    }

    /**
     * Takes an int event id, unlike the string ids used by the report queries above.
     */
    public static void GetOrganizationEvent(int orgEventId,  final GMSUserGetMessageDetailsDone event){
        final String name = Thread.currentThread().getStackTrace()[1].getMethodName();

        GetOrganizationEventTask task = new GetOrganizationEventTask(orgEventId,  new GMSUserGetMessageDetailsResult() {
            @Override
            public void getMessageDetailsResult(JSONObject res) {
                GMSUser.getMessageResult(res, event, name);
            }
        });
        task.execute((Void)null);
    }


    /**
     * Overload of CreateComputedSAReport by parameter list. This one builds a
     * GetEventFormTypeListNewTask with no inputs, exactly as GetEventFormTypeListNew does, and
     * routes the result through getMessageResult.
     */
    public static void CreateComputedSAReport( final GMSUserGetMessageDetailsDone event){
        final String name = Thread.currentThread().getStackTrace()[1].getMethodName();

        GetEventFormTypeListNewTask task = new GetEventFormTypeListNewTask( new GMSUserGetMessageDetailsResult() {
            @Override
            public void getMessageDetailsResult(JSONObject res) {
                GMSUser.getMessageResult(res, event, name);
            }
        });
        task.execute((Void)null);
    }

    /**
     * No inputs; the incident list request is defined entirely by the task.
     */
    public static void GetIncidentList( final GMSUserGetMessageDetailsDone event){
        final String name = Thread.currentThread().getStackTrace()[1].getMethodName();

        GetIncidentListTask task = new GetIncidentListTask( new GMSUserGetMessageDetailsResult() {
            @Override
            public void getMessageDetailsResult(JSONObject res) {
                GMSUser.getMessageResult(res, event, name);
            }
        });
        task.execute((Void)null);
    }

    /**
     * Fetches one operational order by its int id.
     */
    public static void GetOrganizationOrderOperational(int OrganizationOrderOperationId,  final GMSUserGetMessageDetailsDone event)
    {
        final String name = Thread.currentThread().getStackTrace()[1].getMethodName();

        GetOrganizationOrderOperationalTask task = new GetOrganizationOrderOperationalTask(OrganizationOrderOperationId,  new GMSUserGetMessageDetailsResult() {
            @Override
            public void getMessageDetailsResult(JSONObject res) {
                GMSUser.getMessageResult(res, event, name);
            }
        });
        task.execute((Void)null);
    }

    /**
     * Counterpart of GetOrganizationOrderOperational that lists operational orders and needs no
     * id.
     */
    public static void GetOrganizationOrderOperationalList( final GMSUserGetMessageDetailsDone event)
    {
        final String name = Thread.currentThread().getStackTrace()[1].getMethodName();

        GetOrganizationOrderOperationalListTask task = new GetOrganizationOrderOperationalListTask( new GMSUserGetMessageDetailsResult() {
            @Override
            public void getMessageDetailsResult(JSONObject res) {
                GMSUser.getMessageResult(res, event, name);
            }
        });
        task.execute((Void)null);
    }

    /**
     * The whole EventBase object goes to the task, which receives no other inputs.
     */
    public static void CreateOrUpdateOrganizationEvent(EventBase eventBase,  final GMSUserGetMessageDetailsDone event)
    {
        final String name = Thread.currentThread().getStackTrace()[1].getMethodName();

        CreateOrUpdateOrganizationEventTask task = new CreateOrUpdateOrganizationEventTask(eventBase,  new GMSUserGetMessageDetailsResult() {
            @Override
            public void getMessageDetailsResult(JSONObject res) {
                GMSUser.getMessageResult(res, event, name);
            }
        });
        task.execute((Void)null);
    }

    /**
     * Sends a reply in one of two ways. Without an image, a single ReplyMessageTask is used; with
     * one, the image is uploaded first and the reply is built only inside the upload's callback,
     * carrying the value the upload returned under "symbol". The parameters are final so that
     * nested callback can still reach them.
     */
    public static void ReplyMessage(final Boolean checkIncident,final String messageId, final String messageText, final Bitmap selImage, final GMSUserGetMessageDetailsDone event)
    {
        // Read once on the calling thread; both branches and the nested reply callback reuse this
        // label.
        final String name = Thread.currentThread().getStackTrace()[1].getMethodName();
        // The null check alone picks the branch, so any non-null Bitmap forces an upload before
        // the reply.
        if (selImage == null) {

            // The empty string fills the argument that carries the uploaded image's symbol in the
            // other branch.
            ReplyMessageTask task = new ReplyMessageTask(checkIncident, messageId, messageText, "", new GMSUserGetMessageDetailsResult() {
                @Override
                public void getMessageDetailsResult(JSONObject res) {
                    GMSUser.getMessageResult(res, event, name);
                }
            });
            task.execute((Void)null);

        } else {
            // No reply task exists until this upload reports back; the reply is created and
            // started from inside this callback.
            uploadMsgImageTask task = new uploadMsgImageTask(selImage, new GMSUserUploadImageResult() {
                @Override
                public void uploadImageResult(JSONObject res) {
                    // An upload result containing "reason" ends the chain here: no reply is sent
                    // and event gets the reason as a failure.
                    if (!res.has("reason")) {
                        // JSONObject.getString throws JSONException when "symbol" is absent, which
                        // the catch below turns into a failure on event.
                        try {


                            // The inner parameter, also named res, shadows the upload result, so
                            // inside this callback res is the reply's outcome and not the
                            // upload's.
                            ReplyMessageTask task = new ReplyMessageTask(checkIncident, messageId, messageText, res.getString("symbol"), new GMSUserGetMessageDetailsResult() {
                                @Override
                                public void getMessageDetailsResult(JSONObject res) {
                                    GMSUser.getMessageResult(res, event, name);
                                }
                            });
                            task.execute((Void)null);
                        }catch (Exception exception)
                        {
                            // Any exception here, including a missing "symbol", reaches event as
                            // its string form with false and null, the same shape as the "reason"
                            // failure below. GMSUser is not called on this path.
                            event.getMessageDetailsDone(String.valueOf(exception), false, null);
                        }
                    } else {
                        event.getMessageDetailsDone(res.optString("reason"), false, null);
                    }
                }
            });
            // Starts the upload only; the reply follows from its callback, not from this thread.
            task.execute((Void)null);
        }
    }

    /**
     * Confirms a trainee event by its int id and routes the result through getMessageResult.
     */
    public static void ConfirmTraineeEvent(int eventId, final GMSUserGetMessageDetailsDone event){
        final String name = Thread.currentThread().getStackTrace()[1].getMethodName();

        ConfirmTraineeEventTask task = new ConfirmTraineeEventTask(eventId, new GMSUserGetMessageDetailsResult() {
            @Override
            public void getMessageDetailsResult(JSONObject res) {
                GMSUser.getMessageResult(res, event, name);
            }
        });
        task.execute((Void)null);

    }

    /**
     * No inputs; fetches the list of event reasons, whose ids can be sent to UpdateEventStatus.
     */
    public static void GetEventReasons( final GMSUserGetMessageDetailsDone event){
        final String name = Thread.currentThread().getStackTrace()[1].getMethodName();
        GetEventReasonsTask task = new GetEventReasonsTask( new GMSUserGetMessageDetailsResult() {
            @Override
            public void getMessageDetailsResult(JSONObject res) {
                GMSUser.getMessageResult(res, event, name);
            }
        });
        task.execute((Void)null);
    }

    /**
     * Sends the event id together with a reason id and the reason text; all three go to the task
     * unchanged.
     */
    public static void UpdateEventStatus(int eventId, int idReason, String Reason, final GMSUserGetMessageDetailsDone event){
        final String name = Thread.currentThread().getStackTrace()[1].getMethodName();

        UpdateEventStatusTask task = new UpdateEventStatusTask(eventId, idReason, Reason, new GMSUserGetMessageDetailsResult() {
            @Override
            public void getMessageDetailsResult(JSONObject res) {
                GMSUser.getMessageResult(res, event, name);
            }
        });
        task.execute((Void)null);
    }

    /**
     * Fetches the log for one organization event, keyed by an int id.
     */
    public static void GetOrganizationEventLog(int organizationEventId, final GMSUserGetMessageDetailsDone event){
        final String name = Thread.currentThread().getStackTrace()[1].getMethodName();

        GetOrganizationEventLogTask task = new GetOrganizationEventLogTask(organizationEventId, new GMSUserGetMessageDetailsResult() {
            @Override
            public void getMessageDetailsResult(JSONObject res) {
                GMSUser.getMessageResult(res, event, name);
            }
        });
        task.execute((Void)null);
    }

    /**
     * Unlike most methods here, takes a Context and a string event id, both passed to the task.
     */
    public static void SendResponderOnMyWay(Context context,String organizationEventId,final GMSUserGetMessageDetailsDone event){
        final String name = Thread.currentThread().getStackTrace()[1].getMethodName();

        SendResponderOnMyWayTask task = new SendResponderOnMyWayTask(context,organizationEventId, new GMSUserGetMessageDetailsResult() {
            @Override
            public void getMessageDetailsResult(JSONObject res) {
                GMSUser.getMessageResult(res, event, name);
            }
        });
        task.execute((Void)null);
    }

    /**
     * Mirrors SendResponderOnMyWay with the same inputs, sending the not-available response
     * instead; the listener receives the result through getMessageResult.
     */
    public static void SendResponderNotAvailable(Context contex,String organizationEventId,final GMSUserGetMessageDetailsDone event){
        final String name = Thread.currentThread().getStackTrace()[1].getMethodName();

        SendResponderNotAvailableTask task = new SendResponderNotAvailableTask(contex,organizationEventId, new GMSUserGetMessageDetailsResult() {
            @Override
            public void getMessageDetailsResult(JSONObject res) {
                GMSUser.getMessageResult(res, event, name);
            }
        });
        task.execute((Void)null);
    }
}
