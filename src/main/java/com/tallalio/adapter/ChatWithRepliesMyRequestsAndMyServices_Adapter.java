/*
 * Turns a list of chat messages, each held as a string map, into list rows. Messages whose
 * MessageFrom matches the stored UserId appear as outgoing bubbles, and all others appear as
 * incoming bubbles labelled with one fixed partner name. getView reuses row views through a Holder
 * tag. It compares the current and previous rows' senders to pick a bubble background, and it
 * trims RcdInsTs to hour and minute. Tapping the incoming avatar opens a profile screen after a
 * short delay.
 */
package com.tallalio.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tallalio.AppController_TallaLio;
import com.tallalio.ProfileScreen_Activity;
import com.tallalio.R;
import com.tallalio.utill.AppUtills;
import com.tallalio.utill.CircularImageView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;

public class ChatWithRepliesMyRequestsAndMyServices_Adapter extends BaseAdapter{
	
	Context context;
	LayoutInflater inflater=null;
	String chatFromUserName;
	/**
	 * sdf reads server timestamps once their T separator is swapped for a space, and sdf1 then
	 * keeps only hour and minute.
	 */
	SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	SimpleDateFormat sdf1 = new SimpleDateFormat("HH:mm");

	/**
	 * The caller's list is held by reference, so later changes to it show in getCount and getView.
	 * Rows read the keys MessageFrom, MessageTo, Message, RcdInsTs, IsMessageStatus and
	 * UserFromImage.
	 */
	ArrayList<HashMap<String, String>> chatwithRepliesRequestsServicesList;
	
	/**
	 * chatFromUserName is shown as the sender name on every incoming row, whoever the row's
	 * MessageFrom is.
	 */
	public ChatWithRepliesMyRequestsAndMyServices_Adapter(Context con, String chatFromUserName, ArrayList<HashMap<String, String>> chatwithRepliesRequestsServicesList) {
		context=con;
		inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.chatFromUserName = chatFromUserName;
		 
		this.chatwithRepliesRequestsServicesList=chatwithRepliesRequestsServicesList;
		if (AppUtills.showLogs) Log.v("ChatWithRepliesMyRequests_Adapter", "chatwithRepliesRequestsServicesList.size()..."+chatwithRepliesRequestsServicesList.size());
	}
	
	@Override
	public int getCount() {
		return chatwithRepliesRequestsServicesList.size();
	}
	
	@Override
	public Object getItem(int position) {
		// Returns the position itself rather than the message map, so callers must index the list
		// themselves.
		return position;
	}
	
	@Override
	public long getItemId(int position) {
		return position;
	}
	/**
	 * Caches one row's views so findViewById runs only when a row is first inflated. The two flags
	 * are rewritten on every bind and are not kept between rows.
	 */
	private static class Holder
	{
		CircularImageView imgView_receiverChatProfileImage,imgView_senderChatProfileImage;
		TextView txt_receiverChat_receiverName,txt_receiverChat_receiverMessage,txt_receiverChat_receiverMessageTime,txt_senderChat_senderMessage,txt_senderChat_senderMessageTime;
		RelativeLayout layout_senderChat;
		LinearLayout layout_sender,layout_receiver,layout_receiverChat;
		boolean isMessageFromLoginUser,isPreviousMessageFromLoginUser;
		
	}
	
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		Holder holder = null;
		
		// A null convertView means a fresh row must be inflated and tagged. Otherwise the recycled
		// row's Holder is reused and every field below must be overwritten.
		if (convertView == null)
		{
			convertView = inflater.inflate(R.layout.chatwith_replies_myrequests_and_myservices_adapter, parent, false);
			
			holder = new Holder();
			
			holder.layout_receiver=(LinearLayout)convertView.findViewById(R.id.layout_receiver);
			holder.layout_sender=(LinearLayout)convertView.findViewById(R.id.layout_sender);
			holder.layout_receiverChat=(LinearLayout)convertView.findViewById(R.id.layout_receiverChat);
			holder.imgView_receiverChatProfileImage = (CircularImageView) convertView.findViewById(R.id.imgView_receiverChatProfileImage);
			holder.txt_receiverChat_receiverName = (TextView) convertView.findViewById(R.id.txt_receiverChat_receiverName);
			holder.txt_receiverChat_receiverMessage = (TextView) convertView.findViewById(R.id.txt_receiverChat_receiverMessage);
			holder.txt_receiverChat_receiverMessageTime = (TextView) convertView.findViewById(R.id.txt_receiverChat_receiverMessageTime);
			holder.layout_senderChat = (RelativeLayout) convertView.findViewById(R.id.layout_senderChat);
			holder.imgView_senderChatProfileImage = (CircularImageView) convertView.findViewById(R.id.imgView_senderChatProfileImage);
			holder.txt_senderChat_senderMessage = (TextView) convertView.findViewById(R.id.txt_senderChat_senderMessage);
			holder.txt_senderChat_senderMessageTime = (TextView) convertView.findViewById(R.id.txt_senderChat_senderMessageTime);
			
			
			convertView.setTag(holder);
			
		}else
		{
			holder=(Holder) convertView.getTag();
		}
		try {
			
			// The logged-in user's id comes from shared preferences, defaulting to an empty
			// string. A missing MessageFrom key throws here, and the outer catch then leaves the
			// recycled row's old content in place.
			if (chatwithRepliesRequestsServicesList.get(position).get("MessageFrom").equals(AppController_TallaLio.getSpUserInfoTallalio().getString("UserId", ""))) {
				holder.isMessageFromLoginUser = true;
			}else {
				holder.isMessageFromLoginUser = false;
			}
			
			// The previous row's sender picks the bubble variant. For example, own messages at
			// rows 3 and 4 give row 4 sender_previous and row 3 plain sender, if row 2 came from
			// the other side.
			if (position!=0) {
				
				if (chatwithRepliesRequestsServicesList.get(position-1).get("MessageFrom").equals(AppController_TallaLio.getSpUserInfoTallalio().getString("UserId", ""))) {
					holder.isPreviousMessageFromLoginUser = true;
				}else {
					holder.isPreviousMessageFromLoginUser = false;
				}
			}else {
				// first row has no previous message; clear state left by a recycled view
				holder.isPreviousMessageFromLoginUser = false;
			}
			
			if (holder.isMessageFromLoginUser) {
				
				if (holder.isPreviousMessageFromLoginUser) {
					holder.layout_sender.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.sender_previous));
				}else {
					holder.layout_sender.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.sender));	
				}
				// An "unsent" status shows "sending..." in the chat_time color. Any other value is
				// labelled "sent" in app_color.
				if (chatwithRepliesRequestsServicesList.get(position).get("IsMessageStatus").equals("unsent")) {
					
					holder.layout_receiverChat.setVisibility(View.GONE);
					holder.layout_senderChat.setVisibility(View.VISIBLE);
					
					AppController_TallaLio.getImageLoader().displayImage(chatwithRepliesRequestsServicesList.get(position).get("UserFromImage"),	holder.imgView_senderChatProfileImage,AppController_TallaLio.getImageLoaderOptionsCircular());
					holder.txt_senderChat_senderMessage.setText(Html.fromHtml(chatwithRepliesRequestsServicesList.get(position).get("Message").toString()));
					// A stored time of 14:05:30 after the T becomes "14:05  sending...". The two
					// spaces separate the time from the status.
					holder.txt_senderChat_senderMessageTime.setText(sdf1.format(sdf.parse((chatwithRepliesRequestsServicesList.get(position).get("RcdInsTs").toString()).replace("T", " ")))+"  "+"sending...");
					holder.txt_senderChat_senderMessageTime.setTextColor(context.getResources().getColor(R.color.chat_time));
				
				}else {
					
					holder.layout_receiverChat.setVisibility(View.GONE);
					holder.layout_senderChat.setVisibility(View.VISIBLE);
					
					AppController_TallaLio.getImageLoader().displayImage(chatwithRepliesRequestsServicesList.get(position).get("UserFromImage"),	holder.imgView_senderChatProfileImage,AppController_TallaLio.getImageLoaderOptionsCircular());
					holder.txt_senderChat_senderMessage.setText(Html.fromHtml(chatwithRepliesRequestsServicesList.get(position).get("Message").toString()));
					holder.txt_senderChat_senderMessageTime.setText(sdf1.format(sdf.parse((chatwithRepliesRequestsServicesList.get(position).get("RcdInsTs").toString()).replace("T", " ")))+"  "+"sent");
					holder.txt_senderChat_senderMessageTime.setTextColor(context.getResources().getColor(R.color.app_color));
					
				}
			}else {
				
				// An incoming bubble gets the plain receiver background when it starts a run,
				// meaning the row is first or follows an own message. An incoming message that
				// follows another incoming one gets receiver_previous.
				if (holder.isPreviousMessageFromLoginUser) {
					holder.layout_receiver.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.receiver));
				}else if (position==0) {
					holder.layout_receiver.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.receiver));
				}else {
					holder.layout_receiver.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.receiver_previous));
				}
				holder.layout_receiverChat.setVisibility(View.VISIBLE);
				holder.layout_senderChat.setVisibility(View.GONE);
				
				AppController_TallaLio.getImageLoader().displayImage(chatwithRepliesRequestsServicesList.get(position).get("UserFromImage"),	holder.imgView_receiverChatProfileImage,AppController_TallaLio.getImageLoaderOptionsCircular());
				// The partner name is HTML-decoded, turned into a plain string and then passed to
				// CapsNameWord before display.
				holder.txt_receiverChat_receiverName.setText(AppUtills.CapsNameWord(Html.fromHtml(chatFromUserName)+""));
				holder.txt_receiverChat_receiverMessage.setText(Html.fromHtml(chatwithRepliesRequestsServicesList.get(position).get("Message").toString()));
				holder.txt_receiverChat_receiverMessageTime.setText(sdf1.format(sdf.parse((chatwithRepliesRequestsServicesList.get(position).get("RcdInsTs").toString()).replace("T", " "))));
				
			}
			
			// The listener is reattached on every bind so a recycled avatar captures the current
			// position and not an earlier row's.
			holder.imgView_receiverChatProfileImage.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					try {
						
						if (AppUtills.showLogs) Log.v("ChatWithRepliesMyRequests_Adapter", "holder.imgView_receiverChatProfileImage.setOnClickListener position is..."+position);
						// The Handler is created on the thread running getView and launches the
						// profile screen 500 ms later. The runnable reads the list at that moment,
						// not at bind time.
						Handler handler = new Handler();
	    				Runnable run = new Runnable() {
	    					
	    					@Override
	    					public void run() {
	    						
	    						Intent checkIntent = new Intent(context, ProfileScreen_Activity.class);
								// The profile id is MessageFrom when that isn't the logged-in
								// user, or else MessageTo when that isn't. If both match the user,
								// the intent carries no ProfileUserId.
								if (!chatwithRepliesRequestsServicesList.get(position).get("MessageFrom").equals(AppController_TallaLio.getSpUserInfoTallalio().getString("UserId", ""))) {
									checkIntent.putExtra("ProfileUserId", ""+chatwithRepliesRequestsServicesList.get(position).get("MessageFrom"));
								}else if (!chatwithRepliesRequestsServicesList.get(position).get("MessageTo").equals(AppController_TallaLio.getSpUserInfoTallalio().getString("UserId", ""))) {
									checkIntent.putExtra("ProfileUserId", ""+chatwithRepliesRequestsServicesList.get(position).get("MessageTo"));
								}
								
								// The cast needs context to be an Activity. It runs inside the
								// delayed runnable, outside the surrounding try, so a failure
								// there is not caught by it.
								context.startActivity(checkIntent);
								((Activity) context).overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
								
							}
	    					};
	    				handler.postDelayed(run, 500);
						
					} catch (Exception e) {
						e.printStackTrace();
					}
					
				}
			});
			
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return convertView;
	}
	
}
