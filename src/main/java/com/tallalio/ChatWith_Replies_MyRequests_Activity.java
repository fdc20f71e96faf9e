/*
 * Shows one chat thread between the user and the other party of a selected reply, using two list
 * positions passed as string extras. onCreate parses those positions and starts a fetch with the
 * "conversation" action; getChatMessagesList turns the returned "data" array into maps in the
 * shared static chat list, and setAdapter puts that list on screen. Sending first appends a local
 * "unsent" entry, then posts the text with the "Chat" action. Each finished fetch schedules the
 * next through handler and runnable while isScreenResume is true; onStop and onDestroy clear the
 * flag and cancel the pending poll, and onRestart sets it again. The positions must be parsed
 * before any fetch or send, because every request body reads the selected reply from
 * repliesMyRequestsList.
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
 * Chat screen for one reply to one of the user's requests. It reads the selected entries from
 * AppController_TallaLio's static lists, shows a sent message at once and refreshes every 15
 * seconds while visible.
 */
public class ChatWith_Replies_MyRequests_Activity extends ActionBarActivity {

	ListView listView_chatwith_replies_myrequest;
	EditText et_chatMessage;
	CircularButton btn_chatSendMessage;
	ChatWithRepliesMyRequestsAndMyServices_Adapter adapter;

	/**
	 * Parsed from the "position_repliesMyRequestsList" extra; it indexes
	 * AppController_TallaLio.repliesMyRequestsList in both request bodies, in the title and in
	 * setAdapter, so it must lie within that list.
	 */
	int selectedRepliesMyRequestListposition;
	int selectedMyRequestListposition;
	/**
	 * Created and shown only by a fetch whose comesFrom is not "sendMessage"; it is set back to
	 * null after each dismiss, so the next such fetch builds a new one.
	 */
	ProgressDialog progressDialog;
	/**
	 * Created when the activity is constructed, so it posts to that thread's looper; the polls run
	 * there and start their AsyncTask from it.
	 */
	Handler handler = new Handler();
	/**
	 * Holds the one pending poll; it is replaced by each finished fetch and removed by onStop and
	 * onDestroy.
	 */
	Runnable runnable;
	int chatListSize = 0; // list size last shown, decides whether the adapter is set again

	/**
	 * Threshold for getChatMessagesList: the server list replaces the shared list only when it
	 * holds more entries than this. Example: 5 server messages shown gives 5; sending sets it to 5
	 * (the size before the local row) and the list becomes 6; a poll returning 5 is ignored so the
	 * unsent row stays; a poll returning 6 rebuilds the list, all marked "sent", and sets it to 6.
	 */
	int chatListSizedisplayMessageBeforeSent = 0;
	/**
	 * Gate for scheduling the next poll in onPostExecute; a fetch still running when onStop sets
	 * it false finishes without scheduling another.
	 */
	Boolean isScreenResume = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.chatwith_replies_myrequests_and_myservices_activity);
		// the message list is shared with the other chat screens: start this thread empty
		AppController_TallaLio.chatWithRepliesMyRequestList.clear();
		try {
			if (AppUtills.showLogs) {
				Log.v("ChatWith_Replies_MyRequests_Activity", "called");
			}
			getSupportActionBar().setDisplayShowHomeEnabled(true);
			getSupportActionBar().setDisplayHomeAsUpEnabled(true);
			getSupportActionBar().setHomeButtonEnabled(true);
			listView_chatwith_replies_myrequest = (ListView) findViewById(R.id.listView_chatwith_replies);
			et_chatMessage = (EditText) findViewById(R.id.et_chatMessage);
			btn_chatSendMessage = (CircularButton) findViewById(R.id.btn_chatSendMessage);

			// Both positions must be present, non-empty and not the text "null"; otherwise nothing
			// is fetched and only logs are written. A non-numeric value throws from parseInt into
			// the outer catch, which also skips the click listener registered below.
			if (getIntent().getExtras().getString("position_repliesMyRequestsList") != null
					&& !getIntent().getExtras()
							.getString("position_repliesMyRequestsList")
							.equals("")
					&& !getIntent().getExtras()
							.getString("position_repliesMyRequestsList")
							.equalsIgnoreCase("null")
					&& getIntent().getExtras().getString("position_myRequestsList") != null
					&& !getIntent().getExtras()
							.getString("position_myRequestsList").equals("")
					&& !getIntent().getExtras()
							.getString("position_myRequestsList")
							.equalsIgnoreCase("null")) {

				// get the selected position from my requests
				selectedMyRequestListposition = Integer.parseInt(getIntent()
						.getExtras().getString("position_myRequestsList"));

				// get the selected position from replies
				selectedRepliesMyRequestListposition = Integer
						.parseInt(getIntent().getExtras().getString(
								"position_repliesMyRequestsList"));

				// The title comes from the selected reply's "FirstName"; an out-of-range position
				// throws here, before any fetch starts.
				getSupportActionBar().setTitle(
						AppController_TallaLio.repliesMyRequestsList.get(
								selectedRepliesMyRequestListposition).get(
								"FirstName"));
				// Any value other than "sendMessage" makes this first fetch show the progress
				// dialog.
				executeChatMessagesList("thread");
			} else {

				if (AppUtills.showLogs) {
					Log.v("ChatWith_Replies_MyRequests_Activity",
							"position_repliesMyRequestsList is null");
				}
				if (AppUtills.showLogs) {
					Log.v("ChatWith_Replies_MyRequests_Activity",
							"position_MyRequestsList is null");
				}

				if (AppUtills.showLogs) {
					Log.v("ChatWith_Replies_MyRequests_Activity",
							"showNoInternetLayout called");
				}
			}
			btn_chatSendMessage.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					try {
						// An empty field is ignored; whitespace-only text is still sent. The field
						// is cleared and the local row shown before the network call starts.
						if (!et_chatMessage.getText().toString().equals("")) {
							String message = et_chatMessage.getText()
									.toString();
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
	 * Fetches the whole thread for the selected reply. Without network nothing runs and no poll is
	 * scheduled, so polling stays stopped until onRestart calls this again.
	 */
	private void executeChatMessagesList(final String comesFrom) {
		try {
			if (AppUtills.isNetworkAvailable(ChatWith_Replies_MyRequests_Activity.this)) {
				new AsyncTask<Void, Void, String>() {

					@Override
					protected void onPreExecute() {
						try {
							// Polls and onRestart pass "sendMessage", so only the first load shows
							// the dialog.
							if (!comesFrom.equals("sendMessage")) {
								if (progressDialog != null) {
									if (!progressDialog.isShowing()) {
										progressDialog.show();
									}
								} else {
									progressDialog = ProgressDialogCustom_Layout
											.getCustomProgressDialog(ChatWith_Replies_MyRequests_Activity.this);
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
						JSONObject jsnObject;
						String response = "";
						try {
							jsnObject = new JSONObject();
							// The request identifies the user by the saved "UserId" and the thread
							// by the reply's "UserRequestProvideRelationId".
							jsnObject.put("UserId", AppController_TallaLio
									.getSpUserInfoTallalio().getString(
											"UserId", ""));
							jsnObject
									.put("PostRequestProviderelationId",
											AppController_TallaLio.repliesMyRequestsList
													.get(selectedRepliesMyRequestListposition)
													.get("UserRequestProvideRelationId"));

							// Picks the other participant: "MessageFrom" when it is not the user,
							// otherwise "MessageTo" when that is not the user. Example: user "7",
							// MessageFrom "7", MessageTo "12" gives ConversationWithId "12"; when
							// both equal the user, no ConversationWithId is put.
							if (!AppController_TallaLio.repliesMyRequestsList
									.get(selectedRepliesMyRequestListposition)
									.get("MessageFrom")
									.equals(AppController_TallaLio
											.getSpUserInfoTallalio()
											.getString("UserId", ""))) {
								jsnObject
										.put("ConversationWithId",
												AppController_TallaLio.repliesMyRequestsList
														.get(selectedRepliesMyRequestListposition)
														.get("MessageFrom"));

							} else if (!AppController_TallaLio.repliesMyRequestsList
									.get(selectedRepliesMyRequestListposition)
									.get("MessageTo")
									.equals(AppController_TallaLio
											.getSpUserInfoTallalio()
											.getString("UserId", ""))) {
								jsnObject
										.put("ConversationWithId",
												AppController_TallaLio.repliesMyRequestsList
														.get(selectedRepliesMyRequestListposition)
														.get("MessageTo"));
							}

							// This request carries an empty Message; text is posted by
							// executeSendAndGetMessage with the "Chat" action instead.
							jsnObject.put("Message", "");

							// The body is wrapped by AppUtills.ParseData2Send with the action name
							// and posted to the Api_Url string resource; the raw response text is
							// handed to onPostExecute.
							response = AppUtills.callWebService(
									AppUtills.ParseData2Send(jsnObject,
											"conversation",
											"ChatWith_Replies_MyRequests_Activity"),
									ChatWith_Replies_MyRequests_Activity.this
											.getResources().getString(
													R.string.Api_Url),
									"ChatWith_Replies_MyRequests_Activity");

						} catch (Exception e) {
							if (AppUtills.showLogs) {
								Log.v("ChatWith_Replies_MyRequests_Activity",
										"showNoInternetLayout called");
							}
						}
						// On any exception this returns "", which fails to parse in onPostExecute;
						// the next poll is scheduled all the same.
						return response;
					}

					@Override
					protected void onPostExecute(String resultData) {
						try {
							if (progressDialog != null
									&& progressDialog.isShowing()) {
								progressDialog.dismiss();
								progressDialog = null;
							}
							// The next poll is scheduled before parsing, so a failed poll or a
							// parse failure does not stop polling. It replaces the pending one,
							// so fetches that overlap keep a single chain, which onStop or
							// onDestroy removes.
							if (isScreenResume) {
								handler.removeCallbacks(runnable);
								runnable = new Runnable() {
									@Override
									public void run() {
										executeChatMessagesList("sendMessage");
									}
								};
								// schedule the execution of the runnable
								// for 15 seconds in the future
								handler.postDelayed(runnable, 15000);
							}
							// A response without a "status" key throws here and is only printed;
							// the poll above is already scheduled.
							JSONObject dataObject = new JSONObject(resultData);
							String mStatus = dataObject.getString("status");
							if (mStatus.equalsIgnoreCase("success")) {
								try {
									if (AppUtills.showLogs) {
										Log.e("ChatWith_Replies_MyRequests_Activity",
												"executeChatMessagesList executed...Successfully...");
									}
									// The response is parsed again inside getChatMessagesList,
									// which also reads the "data" array.
									getChatMessagesList(resultData);

								} catch (Exception e) {
									e.printStackTrace();
								}
							} else {
								if (AppUtills.showLogs) {
									Log.v("ChatWith_Replies_MyRequests_Activity",
											"showNoInternetLayout called");
								}
							}

						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}.execute(null, null, null);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Rebuilds the shared chat list from a successful response, but only when it holds more
	 * entries than chatListSizedisplayMessageBeforeSent.
	 */
	private void getChatMessagesList(String resultData) {
		JSONObject data;
		try {
			data = new JSONObject(resultData);
			String mStatus = data.getString("status");

			// Read before the status test, so a response missing "data" throws and nothing
			// changes.
			JSONArray objJson = data.getJSONArray("data");
			if (mStatus.equalsIgnoreCase("success")) {
				if (AppUtills.showLogs) {
					Log.v("ChatWith_Replies_MyRequests_Activity",
							"getChatMessagesList objJson.length().."
									+ objJson.length());
				}
				if (AppUtills.showLogs) {
					Log.v("ChatWith_Replies_MyRequests_Activity",
							"getChatMessagesList called chatListSizedisplayMessageBeforeSent.."
									+ chatListSizedisplayMessageBeforeSent);
				}
				// Strictly greater: a response with the same count leaves the current list,
				// including any local unsent row, untouched.
				if (objJson.length() > chatListSizedisplayMessageBeforeSent) {
					AppController_TallaLio.chatWithRepliesMyRequestList.clear();
					// Each field is read with getString, so an entry missing any key throws
					// mid-loop; the shared list is then left cleared and partly filled, and
					// neither the threshold nor the adapter is updated.
					for (int i = 0; i < objJson.length(); i++) {
						JSONObject j = objJson.getJSONObject(i);

						HashMap<String, String> map = new HashMap<String, String>();
						map.put("id", j.getString("$id").toString());
						map.put("MessageId", j.getString("MessageId")
								.toString());
						map.put("UserRequestProvideRelationId",

						j.getString("UserRequestProvideRelationId").toString());
						map.put("MessageTo", j.getString("MessageTo")
								.toString());
						map.put("MessageFrom", j.getString("MessageFrom")
								.toString());
						map.put("Message", j.getString("Message").toString());
						map.put("Quote", j.getString("Quote").toString());
						map.put("IsAccepted", j.getString("IsAccepted")
								.toString());
						map.put("RcdInsTs", j.getString("RcdInsTs").toString());
						map.put("RcdUpdtTs", j.getString("RcdUpdtTs")
								.toString());
						map.put("UserFromName", j.getString("UserFromName")
								.toString());
						map.put("UserToName", j.getString("UserToName")
								.toString());
						map.put("IsRead", j.getString("IsRead").toString());
						map.put("UserFromImage",
								j.getString("UserFromImage").toString());
						map.put("UserToImage", j.getString("UserToImage")
								.toString());
						map.put("UserSeoUrlFrom",
								j.getString("UserSeoUrlFrom").toString());
						map.put("IsRequestProvideAccepted",
								j.getString("IsRequestProvideAccepted")
										.toString());
						map.put("RequestProvideTitle",
								j.getString("RequestProvideTitle").toString());
						map.put("IsRequest", j.getString("IsRequest")
								.toString());
						// Every entry from the server is marked "sent", which replaces the local
						// "unsent" rows once the list is rebuilt.
						map.put("IsMessageStatus", "sent");
						map.put("IsRequestForwarded",
								j.getString("IsRequestForwarded").toString());
						map.put("ProvideId", j.getString("ProvideId")
								.toString());
						map.put("PostSeoUserid",
								j.getString("PostSeoUserid").toString());
						map.put("PostSeourl", j.getString("PostSeourl")
								.toString());

						AppController_TallaLio.chatWithRepliesMyRequestList
								.add(map);
					}
					// The new threshold equals the server count, so a later poll returning the
					// same count is ignored.
					chatListSizedisplayMessageBeforeSent = AppController_TallaLio.chatWithRepliesMyRequestList
							.size();
					setAdapter();
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	// to display msg before sent to server
	private void displayMessageBeforeSent(String message) {
		try {

			// Taken before the local row is added, so the next poll rebuilds as soon as the server
			// returns one entry more than was shown before sending.
			chatListSizedisplayMessageBeforeSent = AppController_TallaLio.chatWithRepliesMyRequestList
					.size();

			HashMap<String, String> map = new HashMap<String, String>();
			map.put("id", "");
			map.put("MessageId", "");
			map.put("UserRequestProvideRelationId", "");

			map.put("MessageTo", "");
			// Only the sender, text, time and image are filled; the adapter gets empty strings for
			// the other keys.
			map.put("MessageFrom", AppController_TallaLio
					.getSpUserInfoTallalio().getString("UserId", ""));
			map.put("Message", "" + message);
			map.put("Quote", "");
			map.put("IsAccepted", "");
			// The local row's time is the device clock, in the same pattern as the server's
			// "RcdInsTs" values the adapter also reads.
			map.put("RcdInsTs", ""
					+ new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS")
							.format(Calendar.getInstance().getTime()));
			map.put("RcdUpdtTs", "");
			map.put("UserFromName", "");
			map.put("UserToName", "");
			map.put("IsRead", "");
			// Falls back to a fixed uploads folder URL when no "ProfileImage" is saved.
			map.put("UserFromImage", AppController_TallaLio
					.getSpUserInfoTallalio().getString("ProfileImage",
							"http://www.chatapp.example/Uploads/UserImages/"));
			map.put("UserToImage", "");
			map.put("UserSeoUrlFrom", "");
			map.put("IsRequestProvideAccepted", "");
			map.put("RequestProvideTitle", "");
			map.put("IsRequest", "");
			// Marks this row as not yet confirmed; a rebuild from the server replaces it with a
			// "sent" entry.
			map.put("IsMessageStatus", "unsent");
			map.put("IsRequestForwarded", "");
			map.put("ProvideId", "");
			map.put("PostSeoUserid", "");
			map.put("PostSeourl", "");

			AppController_TallaLio.chatWithRepliesMyRequestList.add(map);

			// The list has just grown past chatListSize, so setAdapter builds a new adapter and
			// scrolls to this row.
			setAdapter();

		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Sends without a progress dialog. The local "unsent" entry stays until a poll returns a
	 * longer list. Without network, or when the send fails, nothing is sent and the network alert
	 * tells the user.
	 */
	private void executeSendAndGetMessage(final String message) {
		if (AppUtills.isNetworkAvailable(ChatWith_Replies_MyRequests_Activity.this)) {
			try {
				new AsyncTask<Void, Void, String>() {

					@Override
					protected String doInBackground(Void... params) {
						JSONObject jsnObject;
						String response = "";
						try {
							jsnObject = new JSONObject();
							// Same participant choice as in executeChatMessagesList, with "FromId"
							// and "ToId" as the keys and the actual text as Message.
							jsnObject.put("FromId", AppController_TallaLio
									.getSpUserInfoTallalio().getString(
											"UserId", ""));
							jsnObject
									.put("UserRequestProvideRelationId",
											AppController_TallaLio.repliesMyRequestsList
													.get(selectedRepliesMyRequestListposition)
													.get("UserRequestProvideRelationId"));

							if (!AppController_TallaLio.repliesMyRequestsList
									.get(selectedRepliesMyRequestListposition)
									.get("MessageFrom")
									.equals(AppController_TallaLio
											.getSpUserInfoTallalio()
											.getString("UserId", ""))) {
								jsnObject
										.put("ToId",
												AppController_TallaLio.repliesMyRequestsList
														.get(selectedRepliesMyRequestListposition)
														.get("MessageFrom"));

							} else if (!AppController_TallaLio.repliesMyRequestsList
									.get(selectedRepliesMyRequestListposition)
									.get("MessageTo")
									.equals(AppController_TallaLio
											.getSpUserInfoTallalio()
											.getString("UserId", ""))) {
								jsnObject
										.put("ToId",
												AppController_TallaLio.repliesMyRequestsList
														.get(selectedRepliesMyRequestListposition)
														.get("MessageTo"));
							}

							jsnObject.put("Message", message);

							// Uses the "Chat" action; the response is checked only for its status,
							// and the thread is refreshed only by the next poll.
							response = AppUtills.callWebService(
									AppUtills.ParseData2Send(jsnObject, "Chat",
											"ChatWith_Replies_MyRequests_Activity"),
									ChatWith_Replies_MyRequests_Activity.this
											.getResources().getString(
													R.string.Api_Url),
									"ChatWith_Replies_MyRequests_Activity");

						} catch (Exception e) {
							if (AppUtills.showLogs) {
								Log.v("ChatWith_Replies_MyRequests_Activity",
										"showNoInternetLayout called");
							}
						}
						return response;
					}

					@Override
					protected void onPostExecute(String resultData) {
						try {
							// Dismisses a dialog left by a first fetch that is still showing.
							if (progressDialog != null
									&& progressDialog.isShowing()) {
								progressDialog.dismiss();
								progressDialog = null;
							}
							// An empty or malformed response throws here and reaches the catch
							// below, which shows the same alert.
							JSONObject dataObject = new JSONObject(resultData);
							String mStatus = dataObject.getString("status");
							if (mStatus.equalsIgnoreCase("success")) {
								if (AppUtills.showLogs) {
									Log.e("ChatWith_Replies_MyRequests_Activity",
											"executeSendAndGetMessage executed...Successfully...");
								}
							} else {
								if (AppUtills.showLogs) {
									Log.v("ChatWith_Replies_MyRequests_Activity",
											"showNoInternetLayout called");
								}
								AppUtills.alertDialog(ChatWith_Replies_MyRequests_Activity.this,
										getResources().getString(R.string.txt_networkAlert));
							}

						} catch (Exception e) {
							e.printStackTrace();
							AppUtills.alertDialog(ChatWith_Replies_MyRequests_Activity.this,
									getResources().getString(R.string.txt_networkAlert));
						}
					}
				}.execute(null, null, null);
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else {
			AppUtills.alertDialog(ChatWith_Replies_MyRequests_Activity.this,
					getResources().getString(R.string.txt_networkAlert));
		}
	}

	/**
	 * Builds a new adapter only when the shared list grew past chatListSize, then scrolls to the
	 * last row; a poll that refilled the list with as many rows redraws the rows shown.
	 */
	public void setAdapter() {
		try {
			// An empty shared list leaves the view and adapter unchanged.
			if (AppController_TallaLio.chatWithRepliesMyRequestList.size() > 0) {
				if (AppUtills.showLogs) {
					Log.v("ChatWith_Replies_MyRequests_Activity",
							"getChatMessagesList chatListSize.." + chatListSize);
				}
				if (AppUtills.showLogs) {
					Log.v("ChatWith_Replies_MyRequests_Activity",
							"getChatMessagesList called AppController_TallaLio.chatWithRepliesMyRequestList.size().."
									+ AppController_TallaLio.chatWithRepliesMyRequestList
											.size());
				}
				// Example: chatListSize 5 and a local row makes 6, so a new adapter is built and
				// chatListSize becomes 6; a later poll with 6 server entries rebuilds the list,
				// but 6 > 6 fails, so the redraw below shows the rows as sent.
				if (AppController_TallaLio.chatWithRepliesMyRequestList.size() > chatListSize) {

					if (AppUtills.showLogs) {
						Log.e("ChatWith_Replies_MyRequests_Activity",
								"setAdapter..successfully.........");
					}

					chatListSize = AppController_TallaLio.chatWithRepliesMyRequestList
							.size();

					listView_chatwith_replies_myrequest
							.setVisibility(View.VISIBLE);
					// The adapter is given the selected reply's first name and the shared list
					// object itself.
					adapter = new ChatWithRepliesMyRequestsAndMyServices_Adapter(
							ChatWith_Replies_MyRequests_Activity.this, AppController_TallaLio.repliesMyRequestsList
									.get(selectedRepliesMyRequestListposition)
									.get("FirstName"),
							AppController_TallaLio.chatWithRepliesMyRequestList);
					listView_chatwith_replies_myrequest.setAdapter(adapter);
					// Selecting the last index, size minus one, scrolls the newest message into
					// view.
					listView_chatwith_replies_myrequest
							.setSelection(AppController_TallaLio.chatWithRepliesMyRequestList
									.size() - 1);
					adapter.notifyDataSetChanged();

				} else if (adapter != null) {
					// The same list was refilled in place, so a redraw is enough.
					adapter.notifyDataSetChanged();
				}
			} else {
				if (AppUtills.showLogs) {
					Log.v("ChatWith_Replies_MyRequests_Activity",
							"showNoInternetLayout called AppController_TallaLio.chatWithRepliesMyRequestList size is 0");
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		try {
			getMenuInflater().inflate(R.menu.chatwith_replies_myrequest_menu,
					menu);
			// The info item is always shown; "IsSeller" is only written to the log.
			MenuItem info_details = menu.findItem(R.id.action_menu_chatInfo);

			if (AppUtills.showLogs) {
				Log.v("ChatWith_Replies_MyRequests_Activity",
						"onCreateOptionsMenu IsSeller..."
								+ AppController_TallaLio
										.getSpUserInfoTallalio()
										.getString("IsSeller", "").toString());
			}
			info_details.setVisible(true);
		} catch (Exception e) {
			e.printStackTrace();
		}

		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		try {
			switch (item.getItemId()) {
			// The up button closes this screen; onStop and onDestroy then cancel polling.
			case android.R.id.home:
				finish();
				overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
				break;
			case R.id.action_menu_chatInfo:
				try {
					Intent intent = new Intent(
							ChatWith_Replies_MyRequests_Activity.this,
							ThankYouRequestPost_Activity.class);
					// Only the values "request" and "req" are passed on; any other flag is
					// dropped.
					if (getIntent().hasExtra("flag")) {
						if (getIntent().getStringExtra("flag").equals("request")) {
							intent.putExtra("flag", "request");
						} else if (getIntent().getStringExtra("flag").equals(
								"req")) {
							intent.putExtra("flag", "req");
						}
					}
					startActivity(intent);
					overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
					// This screen is closed after opening the info screen, so back does not return
					// here.
					finish();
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
		// The superclass result is returned even for the items handled above.
		return super.onOptionsItemSelected(item);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		try {
			if (progressDialog != null && progressDialog.isShowing()) {
				progressDialog.dismiss();
				progressDialog = null;
			}
			// Cancels only the pending poll; a fetch already running still finishes, and the flag
			// below stops it from scheduling another.
			if (handler != null) {
				// cancel the pending refresh of the chat list
				handler.removeCallbacks(runnable);
			}
			// Cleared so a fetch that finishes after this point does not schedule a poll.
			isScreenResume = false;
			overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
		try {
			if (AppUtills.showLogs) {
				Log.v("ChatWith_Replies_MyRequests_Activity", "onStop called");
			}
			// A first fetch still running when the screen stops loses its dialog here.
			if (progressDialog != null && progressDialog.isShowing()) {
				progressDialog.dismiss();
				progressDialog = null;
			}
			if (handler != null) {
				// cancel the pending refresh of the chat list
				handler.removeCallbacks(runnable);
			}
			// Together with removeCallbacks above, this stops the poll chain while the screen is
			// not visible.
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
			if (AppUtills.showLogs) {
				Log.v("ChatWith_Replies_MyRequests_Activity",
						"onRestart called");
			}
			// Set before the fetch so its onPostExecute schedules polling again.
			isScreenResume = true;
			// Resumes with a silent fetch, which schedules the polls again.
			executeChatMessagesList("sendMessage");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
