package com.projects.octopusPro.base;

import com.projects.octopusPro.GMSApplication;
import com.projects.octopusPro.events.GMSUserCreateUpdateVisitorDone;
import com.projects.octopusPro.events.GMSUserCreateUpdateVisitorResult;
import com.projects.octopusPro.events.GMSUserGetMessagesDone;
import com.projects.octopusPro.events.GMSUserGetMessagesResult;
import com.projects.octopusPro.tools.Logs;
import com.projects.tasks.AssignCC_CriteriaComputedTestTask;
import com.projects.tasks.CreateUpdateVisitorTask;
import com.projects.tasks.GetScanPointRoutesTask;
import com.projects.tasks.GetUserPredefienedMessagesTask;
import com.projects.tasks.GetUsersTask;
import com.projects.tasks.getMessagesTask;
import com.projects.tasks.getOrderOperationalListTask;
import com.projects.tasks.getOrganizationContactsTask;
import com.projects.tasks.getOrganizationFacilitiesTask;
import com.projects.tasks.getOrganizationGroupsTask;
import com.projects.tasks.getOutMessagesTask;
import com.projects.tasks.getPredefinedMessages;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Wraps the server calls made on behalf of the signed-in user. Each method starts a task and
 * reports the outcome only through the callback it is given. Only resCode 200 counts as success;
 * any other code takes the failure branch.
 */
public class GMSUser 
{

	/**
	 * One static reference shared by all callers. The visitor log line reads it.
	 */
	public static GMSUser user; 

	/**
	 * Creates or updates a visitor appointment. The callback gets the "Response" text with true on
	 * success, or a reason with false on failure.
	 */
	public void CreateUpdateVisitorTask(String AppointmentId,String HostUserId,String MeetingTitle,String VisitorName,String StartTime,String EndTime,String VisitorCellPhone,
			String VisitorCarPlate,String VisitorIdNum,String email,String dest,String MeetingNote,int CanAccessSensativeAria,String TagNo, Boolean visitorHaveEntered , 
			Boolean isCarAllowed, int EdifcationId,final GMSUserCreateUpdateVisitorDone event )
	{
		
		// Z prints the zone offset with no colon, such as +0200.
		DateFormat df = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ");
        String date = df.format(Calendar.getInstance().getTime());
        if(GMSApplication.LogsVersion)
        {
        	// This reads from the static user only when LogsVersion is on, so the static must be
        	// set before calling with logging enabled.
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
				 	// If resCode is absent, getInt throws and control goes to the catch below.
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
				 		// This failure line is written whether or not LogsVersion is set, and it
				 		// includes the whole response.
				 		Logs.GetInstance().appendLog("Create Update Visitor : not succeeded\r\n" + res);
				 		// The failure text comes from "reason" when present, otherwise from
				 		// "Message". If neither key exists, getString throws and the catch takes
				 		// over.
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
					// An exception thrown by the callback itself also lands here. After a success
					// call has thrown, the callback is called a second time, now with false.
					event.createUpdateVisitorDone("error from API", false);
					e.printStackTrace();
				}
				
			}
		
		}
		).execute(null);
		
	}
	
	/**
	 * Reuses the visitor result and callback types. On success the callback gets the "Response"
	 * string; on failure it gets "reason" or "Message", as with visitors.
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
					// Any parse error or exception from the callback ends here, and the callback
					// receives this fixed text with false.
					event.createUpdateVisitorDone("error from API", false);
					e.printStackTrace();
				}
				
			}
		
		}
		).execute(null);
		
	}
	
	
	/**
	 * Fetches a page of messages for the user's UserId, starting at startIndex, with nRecords
	 * rows. On success the callback gets an empty text, true and the "arr" array. On failure it
	 * gets a reason, false and null.
	 */
	public void GetMessages(boolean checkIncident , int startIndex,int nRecords,int MsgType,final GMSUserGetMessagesDone event )
	{
		try {
			// If the user details lack "UserId", the outer catch runs, no task starts and the
			// callback is never called.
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
							// The timestamp is built on every response, even when logging is off.
							DateFormat df = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ");
						    String date = df.format(Calendar.getInstance().getTime());
							if(succeeded)
							{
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
							// Unlike the visitor methods, this catch only prints the trace. A
							// missing "arr", "reason" or "Message" key leaves the callback
							// uncalled.
							e.printStackTrace();
						}
					       
					}
				
				}
			).execute(null);
		} catch (JSONException e) 
		{
			e.printStackTrace();
		}
	
	}
	
	/**
	 * Needs no user details, so there is no outer try here. Paging works as in GetMessages.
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
						
						// A malformed response only prints the trace; the callback is not called.
						e.printStackTrace();
					}
				       
				}
			
			}
		).execute(null);
			
		
	
	}
	
	/**
	 * Looks up messages by the user's "OrganizationLink". If that key is missing, the outer catch
	 * runs and no callback follows.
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
				).execute(null);
		}
			
			catch(JSONException e)
			{
				e.printStackTrace();
			}
		
	}
	/**
	 * Takes no arguments and no user details. The success array comes from "arr".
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
						
						// The callback is not called when parsing fails.
						e.printStackTrace();
					}
				       
				}
			
			}
		).execute(null);
	
	}public void GetOutMessages(int startIndex,int nRecords,final GMSUserGetMessagesDone event )
	{
		// Pages outgoing messages for the user's UserId. A missing UserId reaches the outer catch,
		// and no task starts.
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
		).execute(null);
		}
		catch (JSONException e) 
		{
			e.printStackTrace();
		}
	
	}
	
	/**
	 * Looks up by "OrganizationLink". The result shape matches the other list calls: "" with true
	 * and "arr", or a reason with false and null.
	 */
	public void GetPredefinedMessages(final GMSUserGetMessagesDone event )
	{
		try 
		{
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
		).execute(null);
		}
		catch (JSONException e) 
		{
		
			e.printStackTrace();
		}
	
	}
	
	/**
	 * Same result shape as the other list calls, keyed by "OrganizationLink".
	 */
	public void GetOrganizationFacilities(final GMSUserGetMessagesDone event )
	{
		try 
		{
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
		).execute(null);
		}
		catch (JSONException e) 
		{
			e.printStackTrace();
		}
	
	}
	
	/**
	 * Keyed by "OrganizationLink". The result shape matches the other list calls.
	 */
	public void GetScanPointRoutes(final GMSUserGetMessagesDone event )
	{
		try 
		{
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
		).execute(null);
		}
		catch (JSONException e) 
		{
			e.printStackTrace();
		}
	
	}
	
	
	/**
	 * Keyed by "OrganizationLink". A missing key means no task and no callback.
	 */
	public void GetOrganizationGroups(final GMSUserGetMessagesDone event )
	{
		try 
		{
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
		).execute(null);
		}
		catch (JSONException e) 
		{
			e.printStackTrace();
		}
	
	}
	
	/**
	 * Unlike the other list calls, the success array comes from "Res", not "arr".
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
					 		// Re-parsing the string form accepts either a JSONArray or a string
					 		// holding array text, because a JSONArray's toString is its JSON text.
					 		// Text that is not an array throws here, and the catch below drops the
					 		// callback.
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
						
						// Parse failures, including a "Res" that is not an array, end here without
						// calling the callback.
						e.printStackTrace();
					}
				       
				}
			
			}
		).execute(null);
		}
		catch (JSONException e) 
		{
			e.printStackTrace();
		}
	
	}
}
