/*
 * Shows one conversation picked by a string index into the shared
 * AppController_TallaLio.repliesmyServiceList, and sends new messages into it. A load posts a
 * "conversation" request off the main thread, copies the reply into the shared
 * chatWithRepliesMyServicesList and hands it to setAdapter. While isScreenResume is true, each
 * load schedules the next one 15 s later on a main-thread Handler. Sending adds a local "unsent"
 * row at once and then posts a "Chat" request. Two counters decide when the list is replaced and
 * when the adapter is rebuilt. onStop and onDestroy cancel the polling, and onRestart starts it
 * again.
 */
package com.tallalio;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.ActionBarActivity;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.tallalio.adapter.ChatWithRepliesMyRequestsAndMyServices_Adapter;
import com.tallalio.utill.AppUtills;
import com.tallalio.utill.CircularButton;
import com.tallalio.utill.ProgressDialogCustom_Layout;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Chat screen for one conversation picked from AppController_TallaLio.repliesmyServiceList; after
 * each load it polls the server for new messages.
 */
public class ChatWith_Replies_MyServices_Activity extends ActionBarActivity {

	ListView listView_chatwithRepliesMyServices;
	EditText et_chatMessage;
	CircularButton btn_chatSendMessage;
	/**
	 * Static, so this and selectedMyServiceListposition belong to the class rather than to one
	 * screen, and they keep the last parsed values after the activity closes.
	 */
	static int selectedRepliesMyServiceListposition;
	/**
	 * Stays at -1 until onCreate parses a valid position_myServicesList extra.
	 */
	static int selectedMyServiceListposition = -1;
	/**
	 * Replaced by setAdapter each time the shown list grows, and otherwise only told to redraw.
	 */
	ChatWithRepliesMyRequestsAndMyServices_Adapter adapter;
	/**
	 * Created lazily by the first non-poll load, then dismissed and set to null after each load,
	 * so the next visible load builds a fresh dialog.
	 */
	ProgressDialog progressDialog;

	/**
	 * Built while the activity is constructed on the main thread, so the poll runnables it runs
	 * start their AsyncTasks from that thread.
	 */
	Handler handler = new Handler();
	/**
	 * Holds the one pending poll, so removeCallbacks in the load, onStop and onDestroy can cancel
	 * it.
	 */
	Runnable runnable;

	/**
	 * Size of the list the current adapter was built with; setAdapter builds a new adapter only
	 * when the list grows past it.
	 */
	int chatListSize = 0;
	/**
	 * List size just before the last local unsent row was added; a server reply replaces the list
	 * only when it holds more items than this.
	 */
	int chatListSizedisplayMessageBeforeSent = 0;

	/**
	 * Gates scheduling of the next poll; cleared in onStop and onDestroy, set again in onRestart.
	 */
	Boolean isScreenResume = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.chatwith_replies_myrequests_and_myservices_activity);
		// the message list is shared with the other chat screens: start this thread empty
		AppController_TallaLio.chatWithRepliesMyServicesList.clear();
		try {
			if (AppUtills.showLogs)
				Log.v("ChatWith_Replies_MyServices_Activity", "called");

			getSupportActionBar().setDisplayShowHomeEnabled(true);
			getSupportActionBar().setDisplayHomeAsUpEnabled(true);
			getSupportActionBar().setHomeButtonEnabled(true);

			listView_chatwithRepliesMyServices = (ListView) findViewById(R.id.listView_chatwith_replies);
			et_chatMessage = (EditText) findViewById(R.id.et_chatMessage);
			btn_chatSendMessage = (CircularButton) findViewById(R.id.btn_chatSendMessage);

			// Both extras must be present, non-empty and not the text "null" in any letter case;
			// otherwise the screen only logs and loads nothing.
			if (getIntent().getExtras().getString("position_repliesmyServiceList") != null && !getIntent().getExtras().getString("position_repliesmyServiceList").equals("")
					&& !getIntent().getExtras().getString("position_repliesmyServiceList").equalsIgnoreCase("null") && getIntent().getExtras().getString("position_myServicesList") != null
					&& !getIntent().getExtras().getString("position_myServicesList").equals("") && !getIntent().getExtras().getString("position_myServicesList").equalsIgnoreCase("null")) {
				// parseInt throws on non-numeric text, which jumps to the outer catch and so also
				// skips attaching the send listener below.
				selectedMyServiceListposition = Integer.parseInt(getIntent().getExtras().getString("position_myServicesList"));
				selectedRepliesMyServiceListposition = Integer.parseInt(getIntent().getExtras().getString("position_repliesmyServiceList"));

				getSupportActionBar().setTitle(AppController_TallaLio.repliesmyServiceList.get(selectedRepliesMyServiceListposition).get("FirstName"));

				// "thread" is any value other than "sendMessage", so this first load shows the
				// progress dialog.
				executeChatMessagesList("thread");
			} else {

				if (AppUtills.showLogs)
					Log.v("ChatWith_Replies_MyServices_Activity", "position_repliesmyServiceList is null");
				if (AppUtills.showLogs)
					Log.v("ChatWith_Replies_MyServices_Activity", "position_myServicesList is null");

				if (AppUtills.showLogs)
					Log.v("ChatWith_Replies_MyServices_Activity", "showNoInternetLayout called");

			}

			// Attached only after the extras were read; anything that throws earlier in the try
			// leaves the button with no listener.
			btn_chatSendMessage.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View view) {

					try {
						// Only an exactly empty field is ignored; whitespace-only text is still
						// sent.
						if (!et_chatMessage.getText().toString().equals("")) {
							String message = et_chatMessage.getText().toString();
							// Clearing first and showing the row before the network call lets the
							// message appear at once, whatever the send's result.
							et_chatMessage.setText("");
							displayMessageBeforeSent(message);
							executeSendAndGetMessage(message);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			});

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Posts one message to the "Chat" method. Without network, or when the send fails, the network
	 * alert tells the user; the local "unsent" row stays until the next poll brings a larger list.
	 */
	private void executeSendAndGetMessage(final String message) {

		// When the device is offline nothing is sent, but the local unsent row added just before
		// stays in the list.
		if (AppUtills.isNetworkAvailable(ChatWith_Replies_MyServices_Activity.this)) {
			try {
				AsyncTask<Void, Void, String> asyncTask = new AsyncTask<Void, Void, String>() {

					@Override
					protected String doInBackground(Void... params) {

						String resultData = "";

						try {
							JSONObject jsnObject = new JSONObject();
							jsnObject.put("FromId", AppController_TallaLio.getSpUserInfoTallalio().getString("UserId", ""));
							jsnObject.put("UserRequestProvideRelationId", AppController_TallaLio.repliesmyServiceList.get(selectedRepliesMyServiceListposition)
									.get("UserRequestProvideRelationId"));

							// The recipient is whichever side of the conversation is not the
							// current user. For example, with own UserId "7", MessageFrom "7" and
							// MessageTo "12", the first test fails and ToId becomes "12". If both
							// match "7", no ToId is put.
							if (!AppController_TallaLio.repliesmyServiceList.get(selectedRepliesMyServiceListposition).get("MessageFrom")
									.equals(AppController_TallaLio.getSpUserInfoTallalio().getString("UserId", ""))) {
								jsnObject.put("ToId", AppController_TallaLio.repliesmyServiceList.get(selectedRepliesMyServiceListposition).get("MessageFrom"));
							} else if (!AppController_TallaLio.repliesmyServiceList.get(selectedRepliesMyServiceListposition).get("MessageTo")
									.equals(AppController_TallaLio.getSpUserInfoTallalio().getString("UserId", ""))) {
								jsnObject.put("ToId", AppController_TallaLio.repliesmyServiceList.get(selectedRepliesMyServiceListposition).get("MessageTo"));
							}
							jsnObject.put("Message", message);

							// Wraps the object as a "Chat" call; callWebService then posts it to
							// the Api_Url resource and returns the raw reply, or "" when the catch
							// below runs.
							String payload = AppUtills.ParseData2Send(jsnObject, "Chat", "ChatWith_Replies_MyServices_Activity");

							resultData = AppUtills.callWebService(payload, getResources().getString(R.string.Api_Url), "ChatWith_Replies_MyServices_Activity");

						} catch (Exception e) {
							if (AppUtills.showLogs)
								Log.v("ChatWith_Replies_MyServices_Activity", "showNoInternetLayout called");
						}
						return resultData;
					}

					@Override
					protected void onPostExecute(final String resultData) {
						try {

							// Sending never creates a dialog, so this only closes one left showing
							// by a load that is still running.
							if (progressDialog != null) {
								if (progressDialog.isShowing()) {
									progressDialog.dismiss();
									progressDialog = null;
								}
							}

							// Parse resultData data
							JSONObject data = new JSONObject(resultData);
							// An empty or non-JSON reply, or one with no "status", throws here and
							// reaches the catch, which shows the same network alert as a failed
							// status.
							String mStatus = data.getString("status");

							if (mStatus.equalsIgnoreCase("success")) {

								if (AppUtills.showLogs)
									Log.e("ChatWith_Replies_MyServices_Activity", "executeSendAndGetMessage executed...Successfully...");

							} else {

								if (AppUtills.showLogs)
									Log.v("ChatWith_Replies_MyServices_Activity", "showNoInternetLayout called");
								AppUtills.alertDialog(ChatWith_Replies_MyServices_Activity.this, getResources().getString(R.string.txt_networkAlert));

							}

						} catch (Exception e) {
							e.printStackTrace();
							AppUtills.alertDialog(ChatWith_Replies_MyServices_Activity.this, getResources().getString(R.string.txt_networkAlert));
						}
					}
				};
				// The three nulls fill the Void varargs; doInBackground ignores its parameters.
				asyncTask.execute(null, null, null);

			} catch (Exception e) {
				e.printStackTrace();
			}
		} else {
			AppUtills.alertDialog(ChatWith_Replies_MyServices_Activity.this, getResources().getString(R.string.txt_networkAlert));
		}

	}

	/**
	 * Loads the conversation. It schedules itself again after 15 s with "sendMessage", which keeps
	 * the poll silent.
	 */
	private void executeChatMessagesList(final String comesFrom) {

		try {

			// When offline, no request is made and no poll is scheduled, so the chain stops until
			// onRestart calls this again.
			if (AppUtills.isNetworkAvailable(ChatWith_Replies_MyServices_Activity.this)) {

				AsyncTask<Void, Void, String> asyncTask = new AsyncTask<Void, Void, String>() {

					@Override
					protected void onPreExecute() {

						try {
							// Silent polls skip the dialog, so only the first load and other
							// non-"sendMessage" calls block the screen.
							if (!comesFrom.equals("sendMessage")) {
								if (progressDialog != null) {
									if (!progressDialog.isShowing()) {
										progressDialog.show();
									}
								} else {
									progressDialog = ProgressDialogCustom_Layout.getCustomProgressDialog(ChatWith_Replies_MyServices_Activity.this);
									if (!progressDialog.isShowing()) {
										progressDialog.show();
									}
								}
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}

					@Override
					protected String doInBackground(Void... params) {

						String resultData = "";

						try {
							JSONObject jsnObject = new JSONObject();
							jsnObject.put("UserId", AppController_TallaLio.getSpUserInfoTallalio().getString("UserId", ""));
							// The key is spelled differently from the Chat request's relation key,
							// but it carries the same UserRequestProvideRelationId value.
							jsnObject.put("PostRequestProviderelationId", AppController_TallaLio.repliesmyServiceList.get(selectedRepliesMyServiceListposition)
									.get("UserRequestProvideRelationId"));

							// Same rule as the send path: ConversationWithId is the participant
							// who is not the current user, left out when both ids match.
							if (!AppController_TallaLio.repliesmyServiceList.get(selectedRepliesMyServiceListposition).get("MessageFrom")
									.equals(AppController_TallaLio.getSpUserInfoTallalio().getString("UserId", ""))) {
								jsnObject.put("ConversationWithId", AppController_TallaLio.repliesmyServiceList.get(selectedRepliesMyServiceListposition).get("MessageFrom"));
							} else if (!AppController_TallaLio.repliesmyServiceList.get(selectedRepliesMyServiceListposition).get("MessageTo")
									.equals(AppController_TallaLio.getSpUserInfoTallalio().getString("UserId", ""))) {
								jsnObject.put("ConversationWithId", AppController_TallaLio.repliesmyServiceList.get(selectedRepliesMyServiceListposition).get("MessageTo"));
							}
							// An empty Message makes this a read-only conversation request.
							jsnObject.put("Message", "");

							// Wraps the object as a "conversation" call, whose reply
							// getChatMessagesList expects to hold "status" and a "data" array.
							String payload = AppUtills.ParseData2Send(jsnObject, "conversation", "ChatWith_Replies_MyServices_Activity");

							resultData = AppUtills.callWebService(payload, getResources().getString(R.string.Api_Url), "ChatWith_Replies_MyServices_Activity");

						} catch (Exception e) {
							if (AppUtills.showLogs)
								Log.v("ChatWith_Replies_MyServices_Activity", "showNoInternetLayout called");
						}
						return resultData;
					}

					@Override
					protected void onPostExecute(final String resultData) {
						try {

							// Unlike the send path, this dismisses whenever the dialog is showing,
							// including after silent polls that overlap a visible load.
							if (progressDialog != null && progressDialog.isShowing()) {
								progressDialog.dismiss();
								progressDialog = null;
							}

							// Poll for new messages every 15 seconds while the screen is active
							if (isScreenResume) {
								// Each load replaces the pending poll, so loads that overlap keep
								// one chain, which onStop and onDestroy cancel.
								handler.removeCallbacks(runnable);
								runnable = new Runnable() {
									public void run() {

										executeChatMessagesList("sendMessage");

									}

								};
								// 15000 ms is the poll period; the posted runnable calls back here
								// with "sendMessage", so each run schedules the next.
								handler.postDelayed(runnable, 15000);
							}

							// Parse resultData data
							JSONObject data = new JSONObject(resultData);
							String mStatus = data.getString("status");

							if (mStatus.equalsIgnoreCase("success")) {
								try {

									if (AppUtills.showLogs)
										Log.e("ChatWith_Replies_MyServices_Activity", "executeChatMessagesList executed...Successfully...");

									// The next poll is scheduled before the parse, so neither a
									// failed load nor a parse failure stops polling.
									getChatMessagesList(resultData);

								} catch (Exception e) {
									e.printStackTrace();
								}
							} else {

								if (AppUtills.showLogs)
									Log.v("ChatWith_Replies_MyServices_Activity", "showNoInternetLayout called");

							}

						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				};
				asyncTask.execute(null, null, null);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	private void getChatMessagesList(String resultData) {
		try {
			JSONObject data = new JSONObject(resultData);
			String mStatus = data.getString("status");
			// Read before the status check, so a reply without a "data" array throws and is
			// swallowed by the catch, leaving the list unchanged.
			JSONArray objArray = data.getJSONArray("data");

			if (mStatus.equalsIgnoreCase("success")) {

				if (AppUtills.showLogs)
					Log.v("ChatWith_Replies_MyServices_Activity", "getChatMessagesList objJson.length().." + objArray.length());

				if (AppUtills.showLogs)
					Log.v("ChatWith_Replies_MyServices_Activity", "getChatMessagesList called chatListSizedisplayMessageBeforeSent.." + chatListSizedisplayMessageBeforeSent);

				// For example, with 5 messages the user sends one, so this counter is 5 and the
				// list shows 6 rows. A poll returning 5 changes nothing. A poll returning 6
				// replaces all rows, and the unsent row is dropped.
				if (objArray.length() > chatListSizedisplayMessageBeforeSent) {
					// Cleared only after the size test, so a reply that is no larger never empties
					// the shown list.
					AppController_TallaLio.chatWithRepliesMyServicesList.clear();
					// Every item must carry all these keys; getString throws on a missing one, the
					// catch ends the loop, and setAdapter is not called for the rows copied so
					// far.
					for (int i = 0; i < objArray.length(); i++) {
						JSONObject jsonObj = objArray.getJSONObject(i);

						HashMap<String, String> map = new HashMap<>();
						map.put("id", jsonObj.getString("$id").toString());
						map.put("MessageId", jsonObj.getString("MessageId").toString());
						map.put("UserRequestProvideRelationId", jsonObj.getString("UserRequestProvideRelationId").toString());
						map.put("MessageTo", jsonObj.getString("MessageTo").toString());
						map.put("MessageFrom", jsonObj.getString("MessageFrom").toString());
						map.put("Message", jsonObj.getString("Message").toString());
						map.put("Quote", jsonObj.getString("Quote").toString());
						map.put("IsAccepted", jsonObj.getString("IsAccepted").toString());
						map.put("RcdInsTs", jsonObj.getString("RcdInsTs").toString());
						map.put("RcdUpdtTs", jsonObj.getString("RcdUpdtTs").toString());
						map.put("UserFromName", jsonObj.getString("UserFromName").toString());
						map.put("UserToName", jsonObj.getString("UserToName").toString());
						map.put("IsRead", jsonObj.getString("IsRead").toString());
						map.put("UserFromImage", jsonObj.getString("UserFromImage").toString());
						map.put("UserToImage", jsonObj.getString("UserToImage").toString());
						map.put("UserSeoUrlFrom", jsonObj.getString("UserSeoUrlFrom").toString());
						map.put("IsRequestProvideAccepted", jsonObj.getString("IsRequestProvideAccepted").toString());
						map.put("RequestProvideTitle", jsonObj.getString("RequestProvideTitle").toString());
						map.put("IsRequest", jsonObj.getString("IsRequest").toString());
						// Rows from the server are always marked sent, which is what replaces the
						// local unsent marker once the reply grows.
						map.put("IsMessageStatus", "sent");
						map.put("IsRequestForwarded", jsonObj.getString("IsRequestForwarded").toString());
						map.put("ProvideId", jsonObj.getString("ProvideId").toString());
						map.put("PostSeoUserid", jsonObj.getString("PostSeoUserid").toString());
						map.put("PostSeourl", jsonObj.getString("PostSeourl").toString());
						AppController_TallaLio.chatWithRepliesMyServicesList.add(map);
					}
					// Resetting to the new full size means the next poll must bring still more
					// items before it replaces the list again.
					chatListSizedisplayMessageBeforeSent = AppController_TallaLio.chatWithRepliesMyServicesList.size();
					// After a replace, the size usually equals chatListSize from the unsent row,
					// so setAdapter only redraws.
					setAdapter();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void displayMessageBeforeSent(String message) {
		try {
			// Taken before the add below, so the local row does not count toward the size a server
			// reply must exceed.
			chatListSizedisplayMessageBeforeSent = AppController_TallaLio.chatWithRepliesMyServicesList.size();
			HashMap<String, String> map = new HashMap<>();
			map.put("id", "");
			map.put("MessageId", "");
			map.put("UserRequestProvideRelationId", "");
			map.put("MessageTo", "");
			map.put("MessageFrom", AppController_TallaLio.getSpUserInfoTallalio().getString("UserId", ""));
			map.put("Message", "" + message);
			map.put("Quote", "");
			map.put("IsAccepted", "");
			// Device-local time with milliseconds, in the same shape as the RcdInsTs text the
			// server sends.
			SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");
			String formattedDate = df.format(Calendar.getInstance().getTime());
			map.put("RcdInsTs", "" + formattedDate);
			map.put("RcdUpdtTs", "");
			map.put("UserFromName", "");
			map.put("UserToName", "");
			map.put("IsRead", "");
			// Uses the stored ProfileImage, falling back to the default path literal when the
			// preference has no value.
			map.put("UserFromImage", AppController_TallaLio.getSpUserInfoTallalio().getString("ProfileImage", "http://www.chatapp.example/Uploads/UserImages/"));
			map.put("UserToImage", "");
			map.put("UserSeoUrlFrom", "");
			map.put("IsRequestProvideAccepted", "");
			map.put("RequestProvideTitle", "");
			map.put("IsRequest", "");
			// Marks the row as local; getChatMessagesList replaces it with server rows marked
			// "sent".
			map.put("IsMessageStatus", "unsent");
			map.put("IsRequestForwarded", "");
			map.put("ProvideId", "");
			map.put("PostSeoUserid", "");
			map.put("PostSeourl", "");
			AppController_TallaLio.chatWithRepliesMyServicesList.add(map);
			// The list grew by one, so setAdapter builds a new adapter and scrolls to this row.
			setAdapter();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Builds a new adapter only when the list has grown; a reply of the same size as the shown
	 * list keeps the current adapter and redraws its rows.
	 */
	public void setAdapter() {
		try {
			// An empty list only logs, so neither an adapter nor a visible list is set.
			if (AppController_TallaLio.chatWithRepliesMyServicesList.size() > 0) {

				if (AppUtills.showLogs)
					Log.v("ChatWith_Replies_MyServices_Activity", "getChatMessagesList chatListSize.." + chatListSize);

				if (AppUtills.showLogs)
					Log.v("ChatWith_Replies_MyServices_Activity", "getChatMessagesList called AppController_TallaLio.chatWithRepliesMyServicesList.size().."
							+ AppController_TallaLio.chatWithRepliesMyServicesList.size());

				if (AppController_TallaLio.chatWithRepliesMyServicesList.size() > chatListSize) {
					if (AppUtills.showLogs)
						Log.e("ChatWith_Replies_MyServices_Activity", "setAdapter..successfully.........");
					// Recorded before building, so a later call with the same size takes the
					// redraw-only branch.
					chatListSize = AppController_TallaLio.chatWithRepliesMyServicesList.size();
					listView_chatwithRepliesMyServices.setVisibility(View.VISIBLE);
					// The adapter gets the other participant's FirstName and the shared list
					// itself, so later changes to that list show after notifyDataSetChanged.
					adapter = new ChatWithRepliesMyRequestsAndMyServices_Adapter(this, AppController_TallaLio.repliesmyServiceList.get(selectedRepliesMyServiceListposition).get("FirstName"),
							AppController_TallaLio.chatWithRepliesMyServicesList);
					listView_chatwithRepliesMyServices.setAdapter(adapter);
					// Scrolls to the newest message, the last index of the list.
					listView_chatwithRepliesMyServices.setSelection(AppController_TallaLio.chatWithRepliesMyServicesList.size() - 1);
					adapter.notifyDataSetChanged();
				} else if (adapter != null) {
					adapter.notifyDataSetChanged();
				}
			} else {
				if (AppUtills.showLogs)
					Log.v("ChatWith_Replies_MyServices_Activity", "showNoInternetLayout called AppController_TallaLio.chatWithRepliesMyServicesList size is 0");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		try {
			// Closes any load dialog still showing, since the activity that owns it is being
			// destroyed.
			if (progressDialog != null && progressDialog.isShowing()) {
				progressDialog.dismiss();
				progressDialog = null;
			}

			if (handler != null) {
				// Cancels the pending poll. A load already in flight sees isScreenResume false
				// below and does not schedule another.
				handler.removeCallbacks(runnable);
			}

			isScreenResume = false;
			// Sets the fade animations for the transition away from this screen.
			overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
		try {
			if (AppUtills.showLogs)
				Log.v("ChatWith_Replies_MyServices_Activity", "onStop called");
			// Mirrors onDestroy, so polling also stops while the screen is hidden and not
			// destroyed.
			if (progressDialog != null && progressDialog.isShowing()) {
				progressDialog.dismiss();
				progressDialog = null;
			}

			if (handler != null) {
				handler.removeCallbacks(runnable);
			}

			isScreenResume = false;
			overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		try {
			if (AppUtills.showLogs)
				Log.v("ChatWith_Replies_MyServices_Activity", "onRestart called");
			// Set before the call so that the load schedules the poll chain again.
			isScreenResume = true;
			// "sendMessage" keeps this reload silent: it refreshes the list and, with the flag set
			// above, restarts the 15 s chain.
			executeChatMessagesList("sendMessage");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle presses on the action bar items
		try {
			switch (item.getItemId()) {
			case android.R.id.home:
				// The up arrow just closes this screen with the fade transition.
				finish();
				overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
				break;
			// Opens the details screen and closes this one; the info item is visible only to
			// sellers.
			case R.id.action_menu_chatInfo:
				try {
					// No extras are passed, so the details screen must find its data elsewhere.
					Intent iServicesDetails = new Intent(ChatWith_Replies_MyServices_Activity.this, ServicesDetails_Activity.class);
					startActivity(iServicesDetails);
					finish();
					overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;

			default:
				break;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Both handled cases still fall through to the superclass, whose result is returned.
		return super.onOptionsItemSelected(item);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		try {
			getMenuInflater().inflate(R.menu.chatwith_replies_myrequest_menu, menu);

			// Inflated first so this item exists; the seller check below then decides whether it
			// shows.
			MenuItem info_details = menu.findItem(R.id.action_menu_chatInfo);

			if (AppUtills.showLogs)
				Log.v("ChatWith_Replies_MyRequests_Activity", "onCreateOptionsMenu IsSeller..." + AppController_TallaLio.getSpUserInfoTallalio().getString("IsSeller", "").toString());

			// The leads' chat is a seller's: only the exact string "true" shows the info item; a
			// missing key ("") or any other value hides it.
			if (AppController_TallaLio.getSpUserInfoTallalio().getString("IsSeller", "").toString().equals("true")) {
				if (AppUtills.showLogs)
					Log.v("ChatWith_Replies_MyRequests_Activity", "onCreateOptionsMenu if Info visible IsSeller..." + AppController_TallaLio.getSpUserInfoTallalio().getString("IsSeller", "").toString());
				info_details.setVisible(true);
			} else {
				if (AppUtills.showLogs)
					Log.v("ChatWith_Replies_MyRequests_Activity", "onCreateOptionsMenu if Info Hide IsSeller..." + AppController_TallaLio.getSpUserInfoTallalio().getString("IsSeller", "").toString());
				info_details.setVisible(false);
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
		// Returning true displays the menu even when inflation threw inside the try.
		return true;
	}

}
