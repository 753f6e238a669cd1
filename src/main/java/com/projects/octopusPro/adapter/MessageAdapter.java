/*
 * Renders a list of MessageDto items as chat rows, choosing the incoming or outgoing layout by
 * IsInbound and filling sender or recipient, message text, date, time and an attachment marker.
 * Each row's tap hands its JObject to MsgActivity.ClickNew, so the context must be a MsgActivity.
 * A horizontal swipe asks SA for the event log and opens LogEventActivity. Inbound rows with an
 * image URL download the avatar on a background thread, crop it with toCircleBitmap and post it to
 * the icon.
 */
package com.projects.octopusPro.adapter;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Path;
import android.graphics.Rect;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.projects.octopusPro.LogEventActivity;
import com.projects.octopusPro.R;
import com.projects.octopusPro.activities.MsgActivity;
import com.projects.octopusPro.base.Event;
import com.projects.octopusPro.base.MessageDto;
import com.projects.octopusPro.base.SA;
import com.projects.octopusPro.events.GMSUserGetMessageDetailsDone;
import com.projects.octopusPro.tools.Funcs;

import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class MessageAdapter extends BaseAdapter {

	 /**
	  * These hold the start and end X of the latest touch and are shared by every row's listener
	  * because they live on the adapter; ACTION_DOWN sets x1 and ACTION_UP sets x2.
	  */
	 private float x1, x2;
	    String senderImageUrl;
	    /**
	     * The threshold is in getX pixels: a press at 40 released at 220 gives deltaX 180 and
	     * opens the log, while a release at 100 gives 60 and does nothing.
	     */
	    static final int MIN_DISTANCE = 150;
		Context context;
		List<MessageDto> MessageList;		
		LayoutInflater layoutInflater;
		URL url;
		Bitmap bmp;
		String messageId="";       
		
		 public static class ViewHolder {
		        ImageView attach;
				ImageView incomingmessageicon;
				FrameLayout fr_all;	
				TextView date1;
				TextView date;
				TextView message;
				TextView txt;
				
		    }
         
		@Override
		public int getCount() {
			return MessageList.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}	

		@Override
		public long getItemId(int position) {//row id
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			// A new row is inflated on every call and convertView is never reused, so the holder
			// only groups this row's views.
			ViewHolder holder = new ViewHolder();		
			View view=null;			
			
			if (MessageList.get(position).IsInbound) {
				 // Only the incoming layout has an avatar, so incomingmessageicon stays null for
				 // outgoing rows and is used only under IsInbound below.
				 view =layoutInflater.inflate(R.layout.layout_incoming_message, null); 
				holder.incomingmessageicon = (ImageView) view.findViewById(R.id.incomingmessageicon);

			} else {
				view =layoutInflater.inflate(R.layout.layout_outgoing_message, null);  
			}
			holder.fr_all=(FrameLayout) view.findViewById(R.id.fr_all);
			holder.txt = (TextView)  view.findViewById(R.id.headline);
			holder.date = (TextView)  view.findViewById(R.id.date);
			holder.date1 = (TextView)  view.findViewById(R.id.date1);
			holder.message = (TextView)  view.findViewById(R.id.message);			
			holder.attach = (ImageView) view.findViewById(R.id.attachmentfile);		
			view.setTag(holder);	
			
	
			ViewHolder holder1=(ViewHolder)view.getTag();
		  
						// a horizontal swipe opens the event log of the message
						view.setOnTouchListener(new View.OnTouchListener(){
						public boolean onTouch(View arg0, MotionEvent arg1) {
							switch(arg1.getAction()){
						         case MotionEvent.ACTION_DOWN:
						            x1 = arg1.getX();
						            break;
						        case MotionEvent.ACTION_UP:
						           x2 = arg1.getX();
						           float deltaX = x2 - x1;
                            
						           if (Math.abs(deltaX) > MIN_DISTANCE)
						           {
						        	  
                                 // The dialog is dismissed either in the callback or, when the
                                 // row's JObject has no integer EventId, in the catch below.
                                 final Dialog dialog = Funcs.showProgress(context.getString(R.string.loadingMsg), context);
                                   try {
   									SA.GetOrganizationEventLog(MessageList.get(position).JObject.getInt("EventId"), new GMSUserGetMessageDetailsDone() {
										
										@Override
										public void getMessageDetailsDone(String res, boolean succeded,
												JSONObject result) {
											dialog.dismiss();
											 List<Event> eventList = new ArrayList<Event>();				
										        eventList = Event.EventLopFormTypeList(result);
	
												// The list reaches the new screen through the static
												// LogEventActivity.eventList field, so it has to be
												// set before startActivity.
												LogEventActivity.eventList=(ArrayList<Event>) eventList;
												Intent intentJobDetails = new Intent(context, LogEventActivity.class);
												context.startActivity(intentJobDetails);
										        
										}
									});
   								} catch (JSONException e) {
   									dialog.dismiss();
   									e.printStackTrace();
   								}
                                   }
						        case MotionEvent.ACTION_MOVE:
						            break;
						    }
							// Returning false leaves the event unconsumed, so the view's own touch
							// handling, which fires the click listener, still runs.
							return false;
						  }
						});		
						view.setOnClickListener(new View.OnClickListener() {

		            @Override
		            public void onClick(View view) {
		            	((MsgActivity) context).ClickNew(MessageList.get(position).JObject);
		            
		            }
		        });	
			

			if(MessageList.get(position).IsInbound){
				
				holder1.incomingmessageicon.setVisibility(View.VISIBLE);
			
				if (MessageList.get(position).SenderImageUrl == null || MessageList.get(position).SenderImageUrl.equals("")) {

					holder1.incomingmessageicon.setImageResource(R.drawable.usernew_new);
				}
				else
				{
					{
						senderImageUrl = MessageList.get(position).SenderImageUrl;					
						try {
							// A final copy is captured because the senderImageUrl field is
							// overwritten by the next inbound row.
							final String imageUrl = senderImageUrl;
							final ImageView icon = holder1.incomingmessageicon;
							icon.setImageResource(R.drawable.usernew_new);
							Thread thread = new Thread(new Runnable() {
								@Override
								public void run() {
									Bitmap loaded = null;
									try {
										URL imageAddress = new URL(imageUrl);
										// The image is scaled to 100x100 here, and toCircleBitmap then draws
										// it into a 50x50 circle.
										InputStream in = imageAddress.openConnection().getInputStream();
										try {
											loaded = Bitmap.createScaledBitmap(BitmapFactory.decodeStream(in), 100, 100, true);
										} finally {
											in.close();
										}
										loaded = toCircleBitmap(loaded);
									} catch (Exception e) {
										loaded = null;
									}
									final Bitmap shown = loaded;
									if (shown != null) {
										// Views may only be changed on the UI thread, so the
										// finished bitmap is posted to the icon rather than set
										// from the download thread.
										icon.post(new Runnable() {
											@Override
											public void run() {
												icon.setImageBitmap(shown);
											}
										});
									}
								}
							});
							// The default icon is shown until the download thread posts the
							// scaled image; if anything in the download fails it stays.
							thread.start();
						} catch (Exception e) {
							holder1.incomingmessageicon.setImageResource(R.drawable.usernew_new);
							e.printStackTrace();
						}	
					}	
				}
			}
			
			// VoiceFileUrl must be non-null; the text "null" means no voice file, so the clip
			// shows only for an attachment or a real voice URL.
			if (MessageList.get(position).HaveAttachment||!MessageList.get(position).VoiceFileUrl.equals("null")) {
				holder1.attach.setVisibility(View.VISIBLE);
			}
			String msg=MessageList.get(position).MessageText;
			
			// This replaces the two-character sequence backslash-n, not a real newline, with a
			// space.
			if(msg!=null)
			msg=msg.replace("\\n", " ");
			
			// Text longer than 101 characters becomes its first 100 plus "...": 101 characters
			// stay whole, while 150 become 103.
			if(msg!=null && msg.length()>101)
			msg=msg.substring(0,100)+"...";
			
			holder1.message.setText(msg);
			if (MessageList.get(position).SeverityLevel == 5) {
				holder1.message.setTextColor(Color.RED);

			}
			String lto="";
			// When To is null the headline shows only the To label; otherwise Lto is used.
			if(MessageList.get(position).To == null){
	
			}else{
				lto=MessageList.get(position).Lto;
			}
			
			// Names longer than 50 characters are cut to 49 plus "...", so a 60-character name
			// shows as 52.
			if(lto!=null && !lto.equals("null") && !lto.equals("") && lto.length()>50)
			lto=lto.substring(0,49)+"...";
			
			if(MessageList.get(position).IsInbound) {
				holder1.txt.setText(context.getResources().getString(R.string.from)+" "+MessageList.get(position).FRom);
			}
			else {
				holder1.txt.setText(context.getResources().getString(R.string.To) + " "+lto);
			}


		     // sSentDate must hold the date and time separated by a space; the first token goes to
		     // date, the second to date1, and a value without a space makes arr[1] throw.
		     String str=MessageList.get(position).sSentDate;
				 String[] arr=str.split(" ");               
				 String  time=arr[1];
				 String  date=arr[0];		
				 holder1.date.setText(date);
				 holder1.date1.setText(time);
				 
				 // MessageTypeId must parse as an int. Type 600 rows are dimmed and disabled, so
				 // they get no taps or swipes. Otherwise the row whose MessageId matches the
				 // constructor's id is opened through ClickNew the first time it is drawn.
				 if ((Integer.parseInt(MessageList.get(position).MessageTypeId)) == 600){
					view.setEnabled(false);
					view.setAlpha(0.5f);
				 }else if(MessageList!=null && !MessageList.equals("")&&MessageList.get(position).MessageId.equals(messageId)){
					 messageId = null;
					 ((MsgActivity) context).ClickNew(MessageList.get(position).JObject);					 
				 }
				 return view;
		}
		

			/**
			 * The given list reference is the data source, and messageIdFlag names the row to open
			 * automatically.
			 */
			public MessageAdapter(List<MessageDto> messageListLocal, String  messageIdFlag,Context con) {
				
				context = con; 
				layoutInflater = LayoutInflater.from(context);			
				MessageList =messageListLocal;	
				messageId = messageIdFlag;

		}
		     
			/**
			 * Draws the whole source into a 50x50 ARGB_8888 bitmap clipped to a circle centred at
			 * (24.5, 24.5) with radius 25, leaving pixels outside the circle transparent.
			 */
			protected Bitmap toCircleBitmap (Bitmap map)
			{
				    int width = 50;
				    int height = 50;

				    Bitmap output = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
				    Canvas canvas = new Canvas(output);

				   
				    final Path path = new Path();
				    path.addCircle(
				        // center X
				        (width  - 1.0f) / 2.0f,
				        // center Y
				        (height - 1.0f) / 2.0f,
				        // radius
				        (Math.min(width, height)) / 2.0f,
				        // counter-clockwise
				        Path.Direction.CCW);

				    canvas.clipPath(path);

				    final Bitmap source = map;
				    canvas.drawBitmap(
				        // Source
				        source,
				        // Source rect
				        new Rect(0, 0, source.getWidth(), source.getHeight()),
				        // Dest rect
				        new Rect(0, 0, width, height),
				        // Paint
				        null);
				    
				    return output;
			}

}
