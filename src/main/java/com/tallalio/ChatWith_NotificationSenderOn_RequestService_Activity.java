/*
 * Shows a chat between the current user and one other user for one relation id, loading the
 * messages from a web service and polling for new ones every 15 seconds while the screen is
 * visible. onCreate reads the ids from the intent and starts executeChatMessagesList, whose reply
 * goes through getChatMessagesList into the shared list of string maps and then to setAdapter. A
 * sent message first appears as a local "unsent" row from displayMessageBeforeSent, while
 * executeSendAndGetMessage posts it; a later poll swaps in the server copy once it returns more
 * records than the saved threshold. onStop and onDestroy cancel polling through isScreenResume and
 * the handler, and onRestart starts it again. The menu opens a profile or service details chosen
 * from the first message.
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

public class ChatWith_NotificationSenderOn_RequestService_Activity extends ActionBarActivity
{
    /**
     * Used by both the load and send tasks; each dismissal also nulls it, so the next visible load
     * builds a fresh dialog through ProgressDialogCustom_Layout.
     */
    ProgressDialog progressDialog;
    /**
     * Handler() binds to the looper of the thread that constructs the activity, which is the main
     * thread, so each poll runnable and the AsyncTask it starts run from there.
     */
    Handler handler = new Handler();
    /**
     * Null until the first load finishes and schedules a poll.
     */
    Runnable runnable;
    ChatWithRepliesMyRequestsAndMyServices_Adapter adapter;
    ListView listView_ChatWithNotificationRequestService;
    EditText et_chatMessage;
    CircularButton btn_chatSendMessage;
    /**
     * chatListSize is the row count when the adapter was last created, and setAdapter compares
     * against it. chatListSizedisplayMessageBeforeSent is the count a server reply must exceed
     * before getChatMessagesList replaces the list: the count after the last rebuild, or the count
     * just before the newest placeholder was appended.
     */
    int chatListSize = 0, chatListSizedisplayMessageBeforeSent = 0;
    /**
     * Checked when a load finishes: false after onStop or onDestroy, so a load still in flight
     * then schedules no further poll; onRestart sets it back to true.
     */
    Boolean isScreenResume = true;
    /**
     * Filled from the intent extras in onCreate; the two ids go into every conversation and chat
     * request, and FirstName becomes the title and is passed to the adapter.
     */
    String FirstName = "", ConversationWithId = "", PostRequestProviderelationId = "";

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.chatwith_replies_myrequests_and_myservices_activity);
        // the message list is shared with the other chat screens: start this thread empty
        AppController_TallaLio.chatWithRepliesMyRequestList.clear();

        try {
            if (AppUtills.showLogs)
                Log.v(ChatWith_NotificationSenderOn_RequestService_Activity.class.getSimpleName(), "called");

            getSupportActionBar().setDisplayShowHomeEnabled(true);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setHomeButtonEnabled(true);

            listView_ChatWithNotificationRequestService = (ListView) findViewById(R.id.listView_chatwith_replies);
            et_chatMessage = (EditText) findViewById(R.id.et_chatMessage);
            btn_chatSendMessage = (CircularButton) findViewById(R.id.btn_chatSendMessage);

            // All three extras must be non-null and non-empty for the thread to load. Without
            // FirstName the title is left as it is and nothing is fetched; with either id missing
            // the title is set but no load or poll starts.
            if (getIntent().getExtras().getString("FirstName") != null && !getIntent().getExtras().getString("FirstName").equals("")) {
                FirstName = getIntent().getExtras().getString("FirstName").toString();
                getSupportActionBar().setTitle(FirstName);
                if (getIntent().getExtras().getString("ConversationWithId") != null && !getIntent().getExtras().getString("ConversationWithId").equals("") && getIntent().getExtras().getString("PostRequestProviderelationId") != null && !getIntent().getExtras().getString("PostRequestProviderelationId").equals("")) {
                    ConversationWithId = getIntent().getExtras().getString("ConversationWithId").toString();
                    PostRequestProviderelationId = getIntent().getExtras().getString("PostRequestProviderelationId").toString();
                    // "thread" is any value other than "sendMessage", so this first load shows the
                    // progress dialog; polls and onRestart pass "sendMessage" to load without one.
                    executeChatMessagesList("thread");
                } else {
                    if (AppUtills.showLogs)
                        Log.v(ChatWith_NotificationSenderOn_RequestService_Activity.class.getSimpleName(), "ConversationWithId and PostRequestProviderelationId is null");
                }
            } else {
                if (AppUtills.showLogs)
                    Log.v(ChatWith_NotificationSenderOn_RequestService_Activity.class.getSimpleName(), "firstName is null");
            }

            btn_chatSendMessage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        if (!et_chatMessage.getText().toString().equals("")) {
                            String message = "" + et_chatMessage.getText().toString();
                            et_chatMessage.setText("");
                            // Order matters: displayMessageBeforeSent saves the row count before
                            // appending, and that count is what the next poll must exceed to swap
                            // the placeholder for the server copy.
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
     * Fetches the whole conversation for the current pair of ids. It schedules the next poll and,
     * on success, merges the result into the shared chat list.
     */
    private void executeChatMessagesList(final String comesFrom)
    {
        try {
            // With no network nothing is requested and no poll is scheduled, so the 15-second
            // chain stops here until onRestart starts a new load.
            if (AppUtills.isNetworkAvailable(this)) {
                new AsyncTask<Void, Void, String>() {
                    @Override
                    protected void onPreExecute() {
                        try {
                            // A dialog left by an earlier load is shown again instead of being
                            // replaced.
                            if (!comesFrom.equals("sendMessage")) {
                                if (progressDialog != null) {
                                    if (!progressDialog.isShowing()) {
                                        progressDialog.show();
                                    }
                                } else {
                                    progressDialog = ProgressDialogCustom_Layout.getCustomProgressDialog(ChatWith_NotificationSenderOn_RequestService_Activity.this);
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
                        String response = "";
                        try {
                            // The conversation request carries an empty Message; the data array of
                            // its reply is treated as the full thread.
                            JSONObject jsnObject = new JSONObject();
                            jsnObject.put("UserId", AppController_TallaLio.getSpUserInfoTallalio().getString("UserId", ""));
                            jsnObject.put("PostRequestProviderelationId", PostRequestProviderelationId);
                            jsnObject.put("ConversationWithId", ConversationWithId);
                            jsnObject.put("Message", "");
                            // ParseData2Send builds the body from this JSON and the "conversation"
                            // method name, and callWebService posts it to the Api_Url resource.
                            response = AppUtills.callWebService(AppUtills.ParseData2Send(jsnObject, "conversation", ChatWith_NotificationSenderOn_RequestService_Activity.class.getSimpleName()), getResources().getString(R.string.Api_Url), ChatWith_NotificationSenderOn_RequestService_Activity.class.getSimpleName());
                        } catch (Exception e) {
                            if (AppUtills.showLogs)
                                Log.v(ChatWith_NotificationSenderOn_RequestService_Activity.class.getSimpleName(), "showNoInternetLayout called");
                        }
                        // Returns "" on failure. new JSONObject("") then throws in onPostExecute,
                        // after the next poll is scheduled.
                        return response;
                    }

                    @Override
                    protected void onPostExecute(String resultData) {
                        try {
                            // Runs for silent polls too, so a poll that finishes can close a
                            // dialog opened by a visible load.
                            if (progressDialog != null && progressDialog.isShowing()) {
                                progressDialog.dismiss();
                                progressDialog = null;
                            }

                            // Poll for new messages every 15 seconds while the screen is active,
                            // whether or not this load succeeded
                            if (isScreenResume) {
                                // Each load replaces the pending runnable, so loads that overlap
                                // keep one chain, which onStop and onDestroy cancel.
                                handler.removeCallbacks(runnable);
                                runnable = new Runnable() {
                                    @Override
                                    public void run() {
                                        executeChatMessagesList("sendMessage");
                                    }
                                };
                                handler.postDelayed(runnable, 15000);
                            }

                            JSONObject dataObject = new JSONObject(resultData);
                            // Only a success status reaches getChatMessagesList; any other status
                            // leaves the list and both counters as they were.
                            if (dataObject.getString("status").equalsIgnoreCase("success")) {
                                try {
                                    if (AppUtills.showLogs)
                                        Log.e(ChatWith_NotificationSenderOn_RequestService_Activity.class.getSimpleName(), "executeChatMessagesList executed...Successfully...");

                                    // Passes the raw string, which getChatMessagesList parses
                                    // again.
                                    getChatMessagesList(resultData);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            } else {
                                if (AppUtills.showLogs)
                                    Log.v(ChatWith_NotificationSenderOn_RequestService_Activity.class.getSimpleName(), "showNoInternetLayout called");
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
     * Rebuilds the shared list from a conversation reply only when it holds more records than
     * chatListSizedisplayMessageBeforeSent. Example: five messages shown, threshold 5; a send
     * keeps the threshold at 5 and adds a sixth, unsent row. A poll with five records leaves that
     * row; a poll with six replaces all rows with six sent ones and sets the threshold to 6. After
     * two quick sends the threshold is 6 with seven rows, so only a reply with seven records
     * replaces them.
     */
    private void getChatMessagesList(String resultData)
    {
        try {
            JSONObject data = new JSONObject(resultData);
            String mStatus = data.getString("status");
            // data is read before the status check, so a reply without that array throws and the
            // catch leaves everything unchanged.
            JSONArray objJson = data.getJSONArray("data");
            if (mStatus.equalsIgnoreCase("success") ) {
                if (AppUtills.showLogs)
                    Log.v(ChatWith_NotificationSenderOn_RequestService_Activity.class.getSimpleName(), "getChatMessagesList objJson.length().." + objJson.length());
                if (AppUtills.showLogs)
                    Log.v(ChatWith_NotificationSenderOn_RequestService_Activity.class.getSimpleName(), "getChatMessagesList called chatListSizedisplayMessageBeforeSent.." + chatListSizedisplayMessageBeforeSent);
                // A reply with as many or fewer records than the threshold is ignored, including
                // an empty array on a new thread, since 0 is not greater than 0.
                if (objJson.length() > chatListSizedisplayMessageBeforeSent) {
                    AppController_TallaLio.chatWithRepliesMyRequestList.clear();
                    for (int i = 0; i < objJson.length(); i++) {
                        JSONObject jsonObj = objJson.getJSONObject(i);
                        // Every key read below must exist in each record: getString throws
                        // otherwise, and the catch ends the rebuild part-way, before the threshold
                        // update and redraw.
                        HashMap<String, String> map = new HashMap<>();
                        // The reply's "$id" is stored under "id".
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
                        // Server rows are marked "sent", unlike the "unsent" placeholders from
                        // displayMessageBeforeSent.
                        map.put("IsMessageStatus", "sent");
                        map.put("IsRequestForwarded", jsonObj.getString("IsRequestForwarded").toString());
                        map.put("ProvideId", jsonObj.getString("ProvideId").toString());
                        map.put("PostSeoUserid", jsonObj.getString("PostSeoUserid").toString());
                        map.put("PostSeourl", jsonObj.getString("PostSeourl").toString());
                        AppController_TallaLio.chatWithRepliesMyRequestList.add(map);
                    }
                    // The new threshold is the full server count, so the next poll must bring at
                    // least one more message to change the list.
                    chatListSizedisplayMessageBeforeSent = AppController_TallaLio.chatWithRepliesMyRequestList.size();
                    setAdapter();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Appends a placeholder so a message shows before the server confirms it. The current row
     * count is saved first as the threshold; the placeholder goes away only when a later poll
     * returns more records than that and the list is rebuilt from the reply.
     */
    private void displayMessageBeforeSent(String message)
    {
        try {
            chatListSizedisplayMessageBeforeSent = AppController_TallaLio.chatWithRepliesMyRequestList.size();
            HashMap<String, String> map = new HashMap<>();
            map.put("id", "");
            map.put("MessageId", "");
            map.put("UserRequestProvideRelationId", "");
            // MessageTo stays empty, so while a placeholder is the first row the info menu item
            // does nothing.
            map.put("MessageTo", "");
            map.put("MessageFrom", AppController_TallaLio.getSpUserInfoTallalio().getString("UserId", ""));
            map.put("Message", "" + message);
            map.put("Quote", "");
            map.put("IsAccepted", "");
            // Local device time formatted yyyy-MM-dd HH:mm:ss.SSS; the server's timestamp takes
            // its place when the list is rebuilt.
            map.put("RcdInsTs", "" + new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS").format(Calendar.getInstance().getTime()));
            map.put("RcdUpdtTs", "");
            map.put("UserFromName", "");
            map.put("UserToName", "");
            map.put("IsRead", "");
            // Falls back to a fixed image folder path when no ProfileImage is stored.
            map.put("UserFromImage", AppController_TallaLio.getSpUserInfoTallalio().getString("ProfileImage", "http://www.app-host.example/Uploads/UserImages/"));
            map.put("UserToImage", "");
            map.put("UserSeoUrlFrom", "");
            map.put("IsRequestProvideAccepted", "");
            map.put("RequestProvideTitle", "");
            map.put("IsRequest", "");
            map.put("IsMessageStatus", "unsent");
            map.put("IsRequestForwarded", "");
            map.put("ProvideId", "");
            map.put("PostSeoUserid", "");
            map.put("PostSeourl", "");
            AppController_TallaLio.chatWithRepliesMyRequestList.add(map);
            setAdapter();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Posts one message to the "Chat" service. A failed send shows the network alert, and the list
     * is not changed here.
     */
    private void executeSendAndGetMessage(final String message)
    {
        // Without a network connection nothing is sent and nothing is retried; the alert says so.
        if (AppUtills.isNetworkAvailable(this)) {
            try {
                new AsyncTask<Void, Void, String>() {
                    @Override
                    protected String doInBackground(Void... params) {
                        String response = "";
                        try {
                            // Field names differ from the conversation request: FromId is the
                            // current user, ToId the other party and UserRequestProvideRelationId
                            // the relation id.
                            JSONObject jsnObject = new JSONObject();
                            jsnObject.put("FromId", AppController_TallaLio.getSpUserInfoTallalio().getString("UserId", ""));
                            jsnObject.put("UserRequestProvideRelationId", PostRequestProviderelationId);
                            jsnObject.put("ToId", ConversationWithId);
                            jsnObject.put("Message", message);
                            response = AppUtills.callWebService(AppUtills.ParseData2Send(jsnObject, "Chat", ChatWith_NotificationSenderOn_RequestService_Activity.class.getSimpleName()), getResources().getString(R.string.Api_Url), ChatWith_NotificationSenderOn_RequestService_Activity.class.getSimpleName());
                        } catch (Exception e) {
                            if (AppUtills.showLogs)
                                Log.v(ChatWith_NotificationSenderOn_RequestService_Activity.class.getSimpleName(), "showNoInternetLayout called");
                        }
                        return response;
                    }

                    @Override
                    protected void onPostExecute(String resultData) {
                        try {
                            // Sending opens no dialog of its own; this closes one still showing
                            // from a load.
                            if (progressDialog != null && progressDialog.isShowing()) {
                                progressDialog.dismiss();
                                progressDialog = null;
                            }

                            // An empty reply from a failed call throws here and ends in the same
                            // network alert as a non-success status.
                            JSONObject dataObject = new JSONObject(resultData);
                            // On success only a log is written; the unsent row turns into a sent
                            // one when a later poll returns the stored message, up to 15 seconds
                            // later.
                            if (dataObject.getString("status").equalsIgnoreCase("success")) {
                                if (AppUtills.showLogs)
                                    Log.e(ChatWith_NotificationSenderOn_RequestService_Activity.class.getSimpleName(), "executeSendAndGetMessage executed...Successfully...");
                            } else {
                                if (AppUtills.showLogs)
                                    Log.v(ChatWith_NotificationSenderOn_RequestService_Activity.class.getSimpleName(), "showNoInternetLayout called");
                                AppUtills.alertDialog(ChatWith_NotificationSenderOn_RequestService_Activity.this, getResources().getString(R.string.txt_networkAlert));
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            AppUtills.alertDialog(ChatWith_NotificationSenderOn_RequestService_Activity.this, getResources().getString(R.string.txt_networkAlert));
                        }
                    }
                }.execute(null, null, null);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            // The placeholder added before this call stays in the list marked unsent.
            AppUtills.alertDialog(this, getResources().getString(R.string.txt_networkAlert));
        }
    }

    /**
     * Shows the shared list, recreating the adapter only when the list has grown, else redrawing its rows.
     */
    public void setAdapter()
    {
        try {
            // An empty list leaves the list view and any existing adapter untouched.
            if (AppController_TallaLio.chatWithRepliesMyRequestList.size() > 0) {
                if (AppUtills.showLogs)
                    Log.v(ChatWith_NotificationSenderOn_RequestService_Activity.class.getSimpleName(), "getChatMessagesList chatListSize.." + chatListSize);
                if (AppUtills.showLogs)
                    Log.v(ChatWith_NotificationSenderOn_RequestService_Activity.class.getSimpleName(), "getChatMessagesList called AppController_TallaLio.chatWithRepliesMyRequestList.size().." + AppController_TallaLio.chatWithRepliesMyRequestList.size());
                // The adapter is recreated only when the list is larger than the size last shown.
                // A refresh that keeps the same count swaps an unsent row for its sent copy, so
                // the rows are redrawn.
                if (AppController_TallaLio.chatWithRepliesMyRequestList.size() > chatListSize) {
                    if (AppUtills.showLogs)
                        Log.e(ChatWith_NotificationSenderOn_RequestService_Activity.class.getSimpleName(), "setAdapter..successfully.........");
                    chatListSize = AppController_TallaLio.chatWithRepliesMyRequestList.size();
                    listView_ChatWithNotificationRequestService.setVisibility(View.VISIBLE);
                    // The adapter is given the shared list itself, so later clear-and-refill
                    // rebuilds show through notifyDataSetChanged without a new adapter.
                    adapter = new ChatWithRepliesMyRequestsAndMyServices_Adapter(ChatWith_NotificationSenderOn_RequestService_Activity.this, FirstName, AppController_TallaLio.chatWithRepliesMyRequestList);
                    listView_ChatWithNotificationRequestService.setAdapter(adapter);
                    // Scrolls to the newest row; this happens only when the list grows, not on a
                    // plain redraw.
                    listView_ChatWithNotificationRequestService.setSelection(AppController_TallaLio.chatWithRepliesMyRequestList.size() - 1);
                    adapter.notifyDataSetChanged();
                } else if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            } else {
                if (AppUtills.showLogs)
                    Log.v(ChatWith_NotificationSenderOn_RequestService_Activity.class.getSimpleName(), "showNoInternetLayout called AppController_TallaLio.chatWithRepliesMyRequestList size is 0");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Same cleanup as onStop: closes the dialog, cancels the pending poll and stops a load still
     * in flight from scheduling another.
     */
    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        try {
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

    /**
     * Stops polling whenever the screen is no longer visible. The list and both counters are kept,
     * so onRestart resumes with the same threshold.
     */
    @Override
    protected void onStop()
    {
        super.onStop();
        try {
            if (AppUtills.showLogs)
                Log.v(ChatWith_NotificationSenderOn_RequestService_Activity.class.getSimpleName(), "onStop called");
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

    /**
     * Restarts the poll chain with a load that shows no dialog; because isScreenResume is true
     * again, its completion schedules the next poll.
     */
    @Override
    protected void onRestart()
    {
        super.onRestart();
        try {
            if (AppUtills.showLogs)
                Log.v(ChatWith_NotificationSenderOn_RequestService_Activity.class.getSimpleName(), "onRestart called");
            isScreenResume = true;
            executeChatMessagesList("sendMessage");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * After the default handling, starts the home screen with NEW_TASK and CLEAR_TASK, which
     * clears the current task so the home screen becomes its root instead of the previous screen
     * showing.
     */
    @Override
    public void onBackPressed()
    {
        super.onBackPressed();
        try {
            if (AppUtills.showLogs)
                Log.v(ChatWith_NotificationSenderOn_RequestService_Activity.class.getSimpleName(), "onBackPressed called");
            Intent intent = new Intent(ChatWith_NotificationSenderOn_RequestService_Activity.this, HomeScreen_SearchNewRequest_Activity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Home goes to the home screen just as back does; the info item opens details chosen from the
     * first row of the thread. Every path returns the superclass result.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        try {
            switch (item.getItemId()) {
                case android.R.id.home:
                    if (AppUtills.showLogs)
                        Log.v(ChatWith_NotificationSenderOn_RequestService_Activity.class.getSimpleName(), "onHomePressed called");
                    Intent homeIntent = new Intent(ChatWith_NotificationSenderOn_RequestService_Activity.this, HomeScreen_SearchNewRequest_Activity.class);
                    homeIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    startActivity(homeIntent);
                    overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
                    break;

                case R.id.action_menu_chatInfo:
                    try {
                        // Requires a first row with both MessageFrom and MessageTo set, which
                        // rules out an empty thread and a placeholder in first place; otherwise
                        // the item does nothing.
                        if (AppController_TallaLio.chatWithRepliesMyRequestList.size() > 0 && AppController_TallaLio.chatWithRepliesMyRequestList.get(0).get("MessageFrom") != null && !AppController_TallaLio.chatWithRepliesMyRequestList.get(0).get("MessageFrom").equals("") && AppController_TallaLio.chatWithRepliesMyRequestList.get(0).get("MessageTo") != null && !AppController_TallaLio.chatWithRepliesMyRequestList.get(0).get("MessageTo").equals("")) {
                            // "0" opens the profile of whichever party is not the current user;
                            // any other value opens the service details for the post named in that
                            // row.
                            if (AppController_TallaLio.chatWithRepliesMyRequestList.get(0).get("IsRequestForwarded").equalsIgnoreCase("0")) {
                                Intent intent = new Intent(ChatWith_NotificationSenderOn_RequestService_Activity.this, ProfileScreen_Activity.class);
                                // If both ids equal the current user, no ProfileUserId extra is
                                // added and the profile screen starts without one.
                                if (!AppController_TallaLio.chatWithRepliesMyRequestList.get(0).get("MessageFrom").equals(AppController_TallaLio.getSpUserInfoTallalio().getString("UserId", ""))) {
                                    intent.putExtra("ProfileUserId", "" + AppController_TallaLio.chatWithRepliesMyRequestList.get(0).get("MessageFrom"));
                                } else if (!AppController_TallaLio.chatWithRepliesMyRequestList.get(0).get("MessageTo").equals(AppController_TallaLio.getSpUserInfoTallalio().getString("UserId", ""))) {
                                    intent.putExtra("ProfileUserId", "" + AppController_TallaLio.chatWithRepliesMyRequestList.get(0).get("MessageTo"));
                                }
                                startActivity(intent);
                                overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
                            } else {
                                Intent intent = new Intent(ChatWith_NotificationSenderOn_RequestService_Activity.this, ServicesDetails_Activity.class);
                                intent.putExtra("PostSeoUserid", "" + AppController_TallaLio.chatWithRepliesMyRequestList.get(0).get("PostSeoUserid"));
                                intent.putExtra("PostSeourl", "" + AppController_TallaLio.chatWithRepliesMyRequestList.get(0).get("PostSeourl"));
                                // IsRequest is passed as the string "false", not as a boolean.
                                intent.putExtra("IsRequest", "false");
                                startActivity(intent);
                                overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
                            }
                            break;
                        }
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
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        try {
            // Inflate the menu; this adds items to the action bar if it is present.
            getMenuInflater().inflate(R.menu.chatwith_replies_myrequest_menu, menu);
            MenuItem info_details = menu.findItem(R.id.action_menu_chatInfo);
            if (AppUtills.showLogs)
                Log.v(ChatWith_NotificationSenderOn_RequestService_Activity.class.getSimpleName(), "onCreateOptionsMenu IsSeller..." + AppController_TallaLio.getSpUserInfoTallalio().getString("IsSeller", "").toString());
            // The info item is shown only when the stored IsSeller is exactly "false"; a missing
            // value, read as "", or any other text hides it.
            if (AppController_TallaLio.getSpUserInfoTallalio().getString("IsSeller", "").toString().equals("false")) {
                if (AppUtills.showLogs)
                    Log.v(ChatWith_NotificationSenderOn_RequestService_Activity.class.getSimpleName(), "onCreateOptionsMenu if Info visible IsSeller..." + AppController_TallaLio.getSpUserInfoTallalio().getString("IsSeller", "").toString());
                info_details.setVisible(true);
            } else {
                if (AppUtills.showLogs)
                    Log.v(ChatWith_NotificationSenderOn_RequestService_Activity.class.getSimpleName(), "onCreateOptionsMenu if Info Hide IsSeller..." + AppController_TallaLio.getSpUserInfoTallalio().getString("IsSeller", "").toString());
                info_details.setVisible(false);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Returning true keeps the menu displayed.
        return true;
    }
}
