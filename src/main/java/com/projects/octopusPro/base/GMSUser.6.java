package com.projects.octopusPro.base;

import android.content.Context;
import android.location.Location;
import android.telephony.TelephonyManager;

import com.projects.octopusPro.GMSApplication;
import com.projects.octopusPro.events.GMSUserGetLogisticMissionDone;
import com.projects.octopusPro.events.GMSUserGetLogisticMissionResult;
import com.projects.octopusPro.events.GMSUserGetQRLogisticTaskDone;
import com.projects.octopusPro.events.GMSUserGetQRLogisticTaskResult;
import com.projects.octopusPro.events.GMSUserGetQRVisitorDone;
import com.projects.octopusPro.events.GMSUserGetQRVisitorResult;
import com.projects.octopusPro.events.GMSUserPushDone;
import com.projects.octopusPro.events.GMSUserPushResult;
import com.projects.octopusPro.events.GMSUserResolveLogisticMissionDone;
import com.projects.octopusPro.events.GMSUserResolveLogisticMissionResult;
import com.projects.octopusPro.tools.Logs;
import com.projects.tasks.CreateLogisticMissionTask;
import com.projects.tasks.CreateReportTask;
import com.projects.tasks.ReportVisitorEntraceTask;
import com.projects.tasks.ReportVisitorExitTask;
import com.projects.tasks.SendLocationTask;
import com.projects.tasks.SendQueryAnswersTask;
import com.projects.tasks.alarmTask;
import com.projects.tasks.getAppointmentDetailsByIdTask;
import com.projects.tasks.getLogisticMissionTask;
import com.projects.tasks.getManagedEquipmentDetailsTask;
import com.projects.tasks.getQRLogisticTaskTask;
import com.projects.tasks.getQRVisitorTask;
import com.projects.tasks.resolveLogisticMissionTask;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import org.json.JSONObject;

/**
 * Wraps each server call in a task and turns the JSON reply into one call on the caller's Done
 * callback. Every reply handler here follows the same rules: success only when resCode is exactly
 * 200, and failure text is taken from "reason" before "Message".
 */
public class GMSUser
{
    /**
     * Must be set before SendAlarm runs, since SendAlarm reads the telephony service from it. If
     * it is still null there, the NullPointerException reaches the caller uncaught.
     */
    public static Context c;
 
    /**
     * Starts the lookup and returns at once; the outcome arrives only through DoneFunc. On success
     * DoneFunc gets an empty message, true and the whole reply. On failure it gets the server's
     * text, false and a null object.
     */
    public void GetQRVisitor(String QRCode, final GMSUserGetQRVisitorDone DoneFunc)
    {
		 getQRVisitorTask gt=new getQRVisitorTask(QRCode,new GMSUserGetQRVisitorResult()
		 {
			 public void getQRVisitorResult(JSONObject ji) 
			 {
			   boolean r = true;
			   try {
			         // A reply without resCode, or a null reply, throws here. The catch below then
			         // swallows it, so DoneFunc is never called and the caller must not wait on it
			         // without a timeout.
			         if (ji.getInt("resCode") != 200)
			         	r = false;

			         // The timestamp is built even when logging is off. Z writes the zone as a
			         // signed four-digit offset, such as +0200.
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

						 // If the reply has neither "reason" nor "Message", getString throws and
						 // DoneFunc is never called, even though the failure was already logged.
						 if(ji.has("reason"))
							 DoneFunc.getQRVisitorDone(ji.getString("reason"),false,null);
						 else
							 DoneFunc.getQRVisitorDone(ji.getString("Message"),false,null);
			         }
				   } catch (Exception e) 
				   {      
						// Every error in this handler ends here, so the caller hears nothing, not
						// even a failure.
						e.printStackTrace();
				   }
		        
			 }
		 });
		 gt.execute((Void)null);

    }

    /**
     * Same contract as GetQRVisitor: an empty message, true and the reply on success; the server
     * text, false and null on failure.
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
     * Same contract as GetQRVisitor, keyed by mission id instead of a scanned code.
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
     * Sends the remark along with the mission id. DoneFunc receives the full reply only when
     * resCode is 200.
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
     * Uses the visitor callback types for an appointment lookup by id. Callers therefore handle
     * this result in the same getQRVisitorDone as a QR scan, and the log line is the only thing
     * that tells them apart.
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
     * Also reports through the visitor callback types, so the object passed to getQRVisitorDone
     * here holds equipment details, not a visitor.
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
     * Reports through getQRVisitorDone as well; on success the caller receives the server's reply
     * to the exit report.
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
     * Takes a visitor id, not a QR code, yet reports through the same visitor callback as the QR
     * lookups.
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
     * Push-style call: DoneFunc gets only a message and a flag, never the reply object. On success
     * the message is empty.
     */
    public void SendAlarm(alarmTask.AlarmType at, Location loc, final GMSUserPushDone DoneFunc)
    {
   	 	// Runs on the calling thread before the task starts, so a missing Context fails here and
   	 	// no request is sent.
   	 	TelephonyManager tm = (TelephonyManager)c.getSystemService(Context.TELEPHONY_SERVICE);
   	 	// getDeviceId needs phone-state permission on Android. Without it the SecurityException is
   	 	// thrown to the caller, not into the reply handler.
   	 	String tmDevice = tm.getDeviceId();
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
     * Same push contract as SendAlarm, but sends no device id.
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
     * The answers object is handed to the task as given. The reply handler reports only a message
     * and a flag.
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
     * Unlike the other push calls, success passes the server's "Res" value as the message instead
     * of an empty string. Callers that need the created report's result read it from that first
     * argument.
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

						 // If a 200 reply lacks "Res", getString throws after the success was
						 // logged, and DoneFunc is never called.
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
	 * Like CreateReport, success hands back the reply's "Res" value through pushDone's message
	 * argument. Here loc is a String, not a Location.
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

						 // A 200 reply without "Res" throws here, so the success log line appears
						 // but the caller is never told.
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
}
