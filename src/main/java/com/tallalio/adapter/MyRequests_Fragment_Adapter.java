/*
 * Shows the signed-in user's own requests as list rows and drives two actions from each row.
 * getView binds each row map to a recycled item view and hides any text field whose value is empty
 * or the literal "null". The row's menu icon opens a popup whose cancel item asks for
 * confirmation. A confirmed cancel runs executeCancelMyRequest, which on success chains into
 * executeMyRequestsList; that call reloads AppController_TallaLio.myRequestsList, caches the raw
 * response and calls notifyDataSetChanged. Tapping the category image runs
 * executeRepliesMyRequestsList after a short delay, then fills the shared replies list and
 * provider map before starting ThankYouRequestPost_Activity. All three background tasks share the
 * single progressDialog field.
 */
package com.tallalio.adapter;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Handler;
import android.support.v7.widget.PopupMenu;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tallalio.AppController_TallaLio;
import com.tallalio.R;
import com.tallalio.ThankYouRequestPost_Activity;
import com.tallalio.utill.AppUtills;
import com.tallalio.utill.ProgressDialogCustom_Layout;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class MyRequests_Fragment_Adapter extends BaseAdapter {

    /**
     * Taken from the context's LAYOUT_INFLATER_SERVICE in the constructor and used only to inflate
     * new rows in getView.
     */
    LayoutInflater inflater = null;
    Context context;
    /**
     * The row data, one map of string values per request, keyed by server field names such as
     * RequestStatus, Title, City and RequestCounter. The adapter holds the list object it was
     * given, and getCount and getView read it on every call.
     */
    ArrayList<HashMap<String, String>> myRequestsServicesList;
    /**
     * Shared by all three AsyncTasks. Null means no dialog exists yet. onPreExecute creates one
     * lazily or reuses an existing one, and completion paths dismiss it and set the field back to
     * null so the next task builds a fresh one.
     */
    ProgressDialog progressDialog;
    /**
     * sdf reads the leading yyyy-MM-dd part of LastMessageDate and sdf1 writes the displayed
     * day/month/year form. A value shaped like "YYYY-MM-DDTHH:MM:SS" has its T replaced with a
     * space, parse(String) stops after the date part and ignores the trailing time, and the result
     * is shown as "DD/MM/YYYY".
     */
    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
    SimpleDateFormat sdf1 = new SimpleDateFormat("dd/MM/yyyy");

    /**
     * The list must be non-null: getCount always calls size on it, and the constructor also does
     * when logging is on.
     */
    public MyRequests_Fragment_Adapter(Context con, ArrayList<HashMap<String, String>> list) {
        context = con;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        myRequestsServicesList = list;
        if (AppUtills.showLogs)
            Log.v("MyRequests_Fragment_Adapter", "myRequestsServicesList.size()..." + myRequestsServicesList.size());
    }

    @Override
    public int getCount() {
        return myRequestsServicesList.size();
    }

    /**
     * Returns the boxed position rather than the row map, so a caller that wants the data indexes
     * myRequestsServicesList itself.
     */
    @Override
    public Object getItem(int position) {
        return position;
    }

    /**
     * The position doubles as the id, so ids belong to slots and not to requests; after a reload a
     * request can sit under a different id.
     */
    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Applies the view-holder pattern: a new row is inflated once and its child views are cached
     * in a Holder stored as the view's tag, and a recycled row reuses that Holder. All binding
     * runs inside one try, so an exception partway through (a missing key, an unparseable date or
     * count) stops binding there and leaves later views showing what the recycled row last held.
     */
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        Holder holder = null;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.myrequests_fragment_adapter, parent, false);
            holder = new Holder();
            holder.imageView_categoryMyRequest = (ImageView) convertView.findViewById(R.id.imageView_categoryMyRequest);
            holder.layout_menuIcon_myRequest = (LinearLayout) convertView.findViewById(R.id.layout_menuIcon_myRequest);
            holder.txt_requestStatus = (TextView) convertView.findViewById(R.id.txt_requestStatus);
            holder.txt_categoryName = (TextView) convertView.findViewById(R.id.txt_categoryName);
            holder.txt_lastMessageDate = (TextView) convertView.findViewById(R.id.txt_lastMessageDate);
            holder.txt_city = (TextView) convertView.findViewById(R.id.txt_city);
            holder.txt_totalUserRespond = (TextView) convertView.findViewById(R.id.txt_totalUserRespond);

            convertView.setTag(holder);
        } else {
            holder = (Holder) convertView.getTag();
        }
        try {
            // Cancelled rows lose the menu icon so they cannot be cancelled again; the comparison
            // ignores case. Both branches are needed because a recycled view may still carry the
            // previous row's visibility.
            if (myRequestsServicesList.get(position).get("RequestStatus").toString().equalsIgnoreCase("cancelled")) {
                holder.layout_menuIcon_myRequest.setVisibility(View.GONE);
            } else {
                holder.layout_menuIcon_myRequest.setVisibility(View.VISIBLE);
            }
            // The anonymous listener needs a final variable, and holder itself is reassigned
            // above, so it is copied here.
            final Holder clickHolder  = holder;
            // The listener is set again on every bind so it captures this row's position and not
            // the position of the row the view last showed.
            holder.layout_menuIcon_myRequest.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {

                        PopupMenu popup = new PopupMenu(context, clickHolder.layout_menuIcon_myRequest);

                        popup.getMenuInflater().inflate(R.menu.popup_menu_myrequest, popup.getMenu());

                        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                            @Override
                            public boolean onMenuItemClick(MenuItem item) {
                                // Only the cancel item does anything, yet returning true marks
                                // every menu click as handled.
                                if (item.getItemId() == R.id.menu_cancel) {
                                    showDialogCancelRequest(position);
                                }
                                return true;
                            }
                        });

                        popup.show();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
            // Loads the row's ImageName through the shared image loader with the big-image
            // options.
            AppController_TallaLio.getImageLoader().displayImage(myRequestsServicesList.get(position).get("ImageName").toString(), holder.imageView_categoryMyRequest, AppController_TallaLio.getImageLoaderOptionsBig());
            holder.imageView_categoryMyRequest.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        // A Handler created without a Looper binds to the calling thread's looper,
                        // here the UI thread, so the delayed run and the AsyncTask execute call
                        // both happen on the UI thread 500 ms after the tap.
                        Handler handler = new Handler();

                        Runnable r = new Runnable() {
                            @Override
                            public void run() {

                                if (AppUtills.showLogs)
                                    Log.v("MyRequests_Fragment", "listView_myrequestsFragment.setOnItemClickListener called");

                                executeRepliesMyRequestsList(position);

                            }
                        };
                        handler.postDelayed(r, 500);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

            });
            if (AppUtills.showLogs) Log.w("myRequestsServicesList  Title", "" + myRequestsServicesList.get(position).get("Title").toString());

            // The same two-step test guards each text field: the view is shown only when the value
            // is neither "" nor "null" in any case, and otherwise it is set to GONE. If the key is
            // absent from the map, get returns null and equals throws, which ends binding through
            // the outer catch.
            if (!myRequestsServicesList.get(position).get("RequestStatus").equals("")) {
                if (!(myRequestsServicesList.get(position).get("RequestStatus").equalsIgnoreCase("null"))) {
                    holder.txt_requestStatus.setVisibility(View.VISIBLE);
                    // The raw value "inprocess" (any case) displays as "In Process". Any other
                    // value goes through CapsFirstLetterString and then Html.fromHtml.
                    if(myRequestsServicesList.get(position).get("RequestStatus").toString().equalsIgnoreCase("inprocess")) {
                        holder.txt_requestStatus.setText("In Process");
                    }else{
                        holder.txt_requestStatus.setText(Html.fromHtml(AppUtills.CapsFirstLetterString("" + myRequestsServicesList.get(position).get("RequestStatus").toString())));
                    }
                } else {
                    holder.txt_requestStatus.setVisibility(View.GONE);
                }
            } else {
                holder.txt_requestStatus.setVisibility(View.GONE);
            }
            if (!myRequestsServicesList.get(position).get("Title").equals("")) {
                if (!(myRequestsServicesList.get(position).get("Title").equalsIgnoreCase("null"))) {
                    holder.txt_categoryName.setVisibility(View.VISIBLE);

                    if (AppUtills.showLogs)
                        Log.v("myRequestsServicesList  Title", "" + myRequestsServicesList.get(position).get("Title").toString());

                    holder.txt_categoryName.setText(Html.fromHtml(myRequestsServicesList.get(position).get("Title").toString().toUpperCase()));
                } else {
                    holder.txt_categoryName.setVisibility(View.GONE);
                }
            } else {
                holder.txt_categoryName.setVisibility(View.GONE);
            }
            if (!myRequestsServicesList.get(position).get("LastMessageDate").equals("")) {
                if (!(myRequestsServicesList.get(position).get("LastMessageDate").equalsIgnoreCase("null"))) {
                    holder.txt_lastMessageDate.setVisibility(View.VISIBLE);
                    // Replacing T with a space only changes the text after the date; sdf reads the
                    // first ten characters either way. A ParseException here skips City and the
                    // response count for this row.
                    holder.txt_lastMessageDate.setText(sdf1.format(sdf.parse(myRequestsServicesList.get(position).get("LastMessageDate").toString().replace("T", " "))));
                } else {
                    holder.txt_lastMessageDate.setVisibility(View.GONE);
                }
            } else {
                holder.txt_lastMessageDate.setVisibility(View.GONE);
            }
            if (!myRequestsServicesList.get(position).get("City").equals("")) {
                if (!(myRequestsServicesList.get(position).get("City").equalsIgnoreCase("null"))) {
                    holder.txt_city.setVisibility(View.VISIBLE);
                    holder.txt_city.setText(Html.fromHtml("" + myRequestsServicesList.get(position).get("City")));
                } else {
                    holder.txt_city.setVisibility(View.GONE);
                }
            } else {
                holder.txt_city.setVisibility(View.GONE);
            }
            // Example: "5" shows "5", "0" or "-2" shows "0", and "05" parses to 5 and is shown as
            // the original "05". Empty and "null" also show "0". Text that is not an integer
            // throws NumberFormatException, which leaves the recycled text in place. The view's
            // visibility is never changed here.
            if (!myRequestsServicesList.get(position).get("TotalUserRespond").equals("")) {
                if (!(myRequestsServicesList.get(position).get("TotalUserRespond").equalsIgnoreCase("null"))) {
                    if (AppUtills.showLogs)
                        Log.v("MyRequestsAndMyServices_Fragment_Adapter", "TotalUserRespond..." + Integer.parseInt(myRequestsServicesList.get(position).get("TotalUserRespond").toString()));

                    if (Integer.parseInt(myRequestsServicesList.get(position).get("TotalUserRespond").toString()) > 0) {
                        holder.txt_totalUserRespond.setText(myRequestsServicesList.get(position).get("TotalUserRespond").toString());
                    } else {
                        holder.txt_totalUserRespond.setText("0");
                    }
                } else {
                    holder.txt_totalUserRespond.setText("0");
                }
            } else {
                holder.txt_totalUserRespond.setText("0");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return convertView;
    }

    /**
     * The dialog comes from AppUtills.createDialog and is made non-cancelable, so only its yes and
     * no buttons close it. The heading view is hidden, and the title, button texts and behaviour
     * are filled in here before show.
     */
    private void showDialogCancelRequest(final int position) {
        try {
            final Dialog dialog = AppUtills.createDialog(context, false);
            dialog.setCancelable(false);
            TextView txt_DialogHeadingTitle = (TextView) dialog.findViewById(R.id.txt_DialogHeadingTitle);
            txt_DialogHeadingTitle.setVisibility(View.GONE);
            txt_DialogHeadingTitle.setText(context.getResources().getString(R.string.app_name));
            txt_DialogHeadingTitle.setCompoundDrawablesWithIntrinsicBounds(R.drawable.app_icon_logo_small, 0, 0, 0);
            TextView txt_DialogTitle = (TextView) dialog.findViewById(R.id.txt_DialogTitle);
            txt_DialogTitle.setText(Html.fromHtml(context.getResources().getString(R.string.txt_cancel_myRequest)));

            TextView txt_submit = (TextView) dialog.findViewById(R.id.txt_submit);
            txt_submit.setText(context.getResources().getString(R.string.txt_cancel_myRequest_yes));
            txt_submit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        // The dialog is dismissed before the task starts, so the progress dialog
                        // shown by onPreExecute appears on its own.
                        dialog.dismiss();
                        executeCancelMyRequest(position);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
            TextView txt_cancel = (TextView) dialog.findViewById(R.id.txt_cancel);
            txt_cancel.setText(context.getResources().getString(R.string.txt_cancel_myRequest_no));
            txt_cancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        dialog.dismiss();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
            dialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Sends a status update for the row at position. On success it does not close the progress
     * dialog but hands it on to executeMyRequestsList, which reloads the list. Any failure in
     * doInBackground returns "", and new JSONObject("") then throws in onPostExecute, which
     * dismisses the dialog.
     */
    public void executeCancelMyRequest(final int position) {
        try {
            new AsyncTask<Void, Void, String>() {

                @Override
                protected void onPreExecute() {
                    try {
                        // A dialog left over from an earlier task is reused if it still exists; a
                        // new one is built only when the field is null.
                        if (progressDialog != null) {
                            if (!progressDialog.isShowing())
                                progressDialog.show();
                        } else {
                            progressDialog = ProgressDialogCustom_Layout.getCustomProgressDialog(context);
                            if (!progressDialog.isShowing())
                                progressDialog.show();

                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                protected String doInBackground(Void... params) {
                    String callWebServiceResult = "";
                    try {
                        JSONObject jsnObject = new JSONObject();
                        // The row is read on the background thread when the task runs, not when
                        // the user tapped, using the position captured at bind time. An
                        // out-of-range index throws here and leads to the "" result.
                        jsnObject.put("RequestCounter", myRequestsServicesList.get(position).get("RequestCounter"));
                        // RequestStatus is sent as the fixed value "11" together with a fixed
                        // comment; the row's own RequestStatus is not used.
                        jsnObject.put("RequestStatus", "11");
                        jsnObject.put("Comment", "cancelled by User");

                        callWebServiceResult = AppUtills.callWebService(AppUtills.ParseData2Send(jsnObject, "UpdateRequestStatus", "MyRequests_Fragment_Adapter"), context.getResources().getString(R.string.Api_Url), "MyRequests_Fragment_Adapter");
                    } catch (Exception e) {
                        if (AppUtills.showLogs)
                            Log.v("MyRequests_Fragment_Adapter", "executeCancelMyRequest response get Exception!!");
                    }

                    return callWebServiceResult;
                }

                @Override
                protected void onPostExecute(String result) {
                    try {
                        JSONObject status = new JSONObject(result);
                        // On success the progress dialog stays open. executeMyRequestsList's
                        // onPreExecute finds it non-null and showing, so it reuses it, and that
                        // task's onPostExecute closes it.
                        if (status.getString("status").equalsIgnoreCase("success")) {

                            if (AppUtills.showLogs)
                                Log.e("MyRequests_Fragment_Adapter", "executeCancelMyRequest executed...Successfully...");

                            if (AppUtills.showLogs)
                                Log.v("MyRequests_Fragment_Adapter", "executeMyRequestsList called");

                            executeMyRequestsList();
                        } else {
                            // The dialog is dismissed and nulled only if it is showing. A dialog
                            // that exists but is hidden stays in the field and is reused by the
                            // next onPreExecute.
                            if (progressDialog != null) {
                                if (progressDialog.isShowing()) {
                                    progressDialog.dismiss();
                                    progressDialog = null;
                                }
                            }

                            if (AppUtills.showLogs)
                                Log.v("MyRequests_Fragment_Adapter", "executeCancelMyRequest response status get Failed!!");

                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        if (progressDialog != null) {
                            if (progressDialog.isShowing()) {
                                progressDialog.dismiss();
                                progressDialog = null;
                            }
                        }
                    }
                }

            }.execute(null, null, null);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Fetches the user's request list and rebuilds AppController_TallaLio.myRequestsList from it.
     * The stored UserId is sent as both UserId and LoginUserId, together with the current
     * coordinates and IsRequest "true". An empty result from a failed call makes the JSONObject
     * constructor throw, and the catch only handles the dialog.
     */
    private void executeMyRequestsList() {
        try {
            new AsyncTask<Void, Void, String>() {

                @Override
                protected void onPreExecute() {
                    try {
                        if (progressDialog != null) {
                            if (!progressDialog.isShowing())
                                progressDialog.show();
                        } else {
                            progressDialog = ProgressDialogCustom_Layout.getCustomProgressDialog(context);
                            if (!progressDialog.isShowing())
                                progressDialog.show();

                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                protected String doInBackground(Void... params) {
                    String callWebServiceResult = "";
                    try {
                        JSONObject jsnObject = new JSONObject();
                        jsnObject.put("UserId", AppController_TallaLio.getSpUserInfoTallalio().getString("UserId", ""));
                        jsnObject.put("Latitude", AppController_TallaLio.latitute);
                        jsnObject.put("Longitude", AppController_TallaLio.longitude);
                        jsnObject.put("LoginUserId", AppController_TallaLio.getSpUserInfoTallalio().getString("UserId", ""));
                        jsnObject.put("IsRequest", "true");

                        callWebServiceResult = AppUtills.callWebService(AppUtills.ParseData2Send(jsnObject, "UserRequestAndProvideWithMessage", "MyRequests_Fragment_Adapter"), context.getResources().getString(R.string.Api_Url), "MyRequests_Fragment_Adapter");
                    } catch (Exception e) {
                        if (AppUtills.showLogs)
                            Log.v("MyRequests_Fragment_Adapter", "executeMyRequestsList response get Exception!!");
                    }

                    return callWebServiceResult;
                }

                @Override
                protected void onPostExecute(String result) {
                    try {
                        // The dialog closes before any parsing, so it goes away whether the
                        // response succeeds, reports another status, or cannot be parsed.
                        if (progressDialog != null) {
                            if (progressDialog.isShowing()) {
                                progressDialog.dismiss();
                                progressDialog = null;
                            }
                        }
                        JSONObject status = new JSONObject(result);
                        if (status.getString("status").equalsIgnoreCase("success")) {

                            if (AppUtills.showLogs)
                                Log.e("MyRequests_Fragment_Adapter", "executeMyRequestsList executed...Successfully...");

                            // The raw response is cached under "MyRequestsList" before parsing, so
                            // the cache holds it even if building the rows below throws.
                            AppUtills.putInCache("MyRequestsList", result, AppController_TallaLio.getCacheManager());

                            if (AppUtills.showLogs)
                                Log.v("MyRequests_Fragment_Adapter", "getMyRequestsListResult..resultData.." + result);

                            JSONObject objJsonObj_myRequests = new JSONObject(result);

                            JSONArray objJsonData = objJsonObj_myRequests.getJSONArray("data");

                            // This refills the shared AppController_TallaLio.myRequestsList.
                            // getCount and getView read myRequestsServicesList, so
                            // notifyDataSetChanged below shows the new rows only if this adapter
                            // was built with that same list object.
                            AppController_TallaLio.myRequestsList.clear();
                            if (objJsonObj_myRequests.getString("status").equalsIgnoreCase("success")) {

                                // Items whose Title is "" or "null" are skipped, so positions are
                                // renumbered. For example, three items where the second has Title
                                // "null" become rows 0 and 1. Each kept row copies fourteen fields
                                // with getString, and a missing key throws. In that case the
                                // shared list is left partly filled and notifyDataSetChanged is
                                // not reached.
                                for (int i = 0; i < objJsonData.length(); i++) {
                                    JSONObject objJson = objJsonData.getJSONObject(i);
                                    if (!objJson.getString("Title").toString().equals("") && !objJson.getString("Title").toString().equalsIgnoreCase("null")) {
                                        HashMap<String, String> hm = new HashMap<String, String>();
                                        hm.put("IsRequest", objJson.getString("IsRequest").toString());
                                        hm.put("RequestProvideParentId", objJson.getString("RequestProvideParentId").toString());
                                        hm.put("Title", objJson.getString("Title").toString());
                                        hm.put("UserRequestProvideRelationId", objJson.getString("UserRequestProvideRelationId").toString());
                                        hm.put("ImageName", objJson.getString("ImageName").toString());
                                        hm.put("TotalUserRespond", objJson.getString("TotalUserRespond").toString());
                                        hm.put("LastMessageByUserId", objJson.getString("LastMessageByUserId").toString());
                                        hm.put("LastMessageBy", objJson.getString("LastMessageBy").toString());
                                        hm.put("Createdby", objJson.getString("Createdby").toString());
                                        hm.put("LastMessageDate", objJson.getString("LastMessageDate").toString());
                                        hm.put("IsRead", objJson.getString("IsRead").toString());
                                        hm.put("City", objJson.getString("City").toString());
                                        hm.put("RequestStatus", objJson.getString("RequestStatus").toString());
                                        hm.put("RequestCounter", objJson.getString("RequestCounter").toString());
                                        AppController_TallaLio.myRequestsList.add(hm);
                                    }
                                }
                            }
                            if (AppUtills.showLogs)
                                Log.e("MyRequests_Fragment_Adapter", "myRequestsList..." + AppController_TallaLio.myRequestsList);

                            // Runs on the UI thread inside onPostExecute, so the ListView can
                            // re-query getCount and getView right away.
                            notifyDataSetChanged();

                        }
                    } catch (Exception e) {
                        if (progressDialog != null) {
                            if (progressDialog.isShowing()) {
                                progressDialog.dismiss();
                                progressDialog = null;
                            }
                        }
                        e.printStackTrace();
                    }
                }

            }.execute(null, null, null);
        } catch (Exception e) {
            if (progressDialog != null) {
                if (progressDialog.isShowing()) {
                    progressDialog.dismiss();
                    progressDialog = null;
                }
            }
            e.printStackTrace();
        }
    }

    /**
     * Loads the replies to the request at position and hands the parsed result to
     * getRepliesMyRequestsListResult. The progress dialog is closed in onPostExecute before
     * parsing, so a failed call returning "" ends in the catch without leaving the dialog up.
     */
    private void executeRepliesMyRequestsList(final int position) {
        try {
            new AsyncTask<Void, Void, String>() {

                @Override
                protected void onPreExecute() {
                    try {
                        if (progressDialog != null) {
                            if (!progressDialog.isShowing())
                                progressDialog.show();
                        } else {
                            progressDialog = ProgressDialogCustom_Layout.getCustomProgressDialog(context);
                            if (!progressDialog.isShowing())
                                progressDialog.show();

                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                protected String doInBackground(Void... params) {
                    String callWebServiceResult = "";
                    try {
                        JSONObject jsnObject = new JSONObject();
                        jsnObject.put("UserId", AppController_TallaLio.getSpUserInfoTallalio().getString("UserId", ""));
                        // The relation id is read from AppController_TallaLio.myRequestsList at
                        // the tapped position, not from myRequestsServicesList. Both must hold the
                        // same rows in the same order for the intended request's replies to be
                        // fetched.
                        jsnObject.put("PostRequestProviderelationId", AppController_TallaLio.myRequestsList.get(position).get("UserRequestProvideRelationId"));

                        callWebServiceResult = AppUtills.callWebService(AppUtills.ParseData2Send(jsnObject, "ResponseProvideMessagelists", "Replies_MyRequests_Activity"), context.getResources().getString(R.string.Api_Url), "Replies_MyRequests_Activity");
                    } catch (Exception e) {
                        if (AppUtills.showLogs)
                            Log.v("Replies_MyRequests_Activity", "showNoInternetLayout called repliesMyRequestsList is 0");
                    }

                    return callWebServiceResult;
                }

                @Override
                protected void onPostExecute(String result) {
                    try {
                        if (progressDialog != null) {
                            if (progressDialog.isShowing()) {
                                progressDialog.dismiss();
                                progressDialog = null;
                            }
                        }
                        JSONObject status = new JSONObject(result);
                        if (status.getString("status").equalsIgnoreCase("success")) {

                            if (AppUtills.showLogs)
                                Log.e("Replies_MyRequests_Activity", "executeRepliesMyRequestsList executed...Successfully...");

                            // The position is passed on so it can travel to
                            // ThankYouRequestPost_Activity as an extra.
                            getRepliesMyRequestsListResult(result, position);

                        } else {
                            if (AppUtills.showLogs)
                                Log.v("Replies_MyRequests_Activity", "showNoInternetLayout called repliesMyRequestsList is 0");
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

            }.execute(null, null, null);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Parses the replies response into AppController_TallaLio.repliesMyRequestsList and
     * provider_detail_hm, then starts ThankYouRequestPost_Activity. Every field read uses
     * getString, so a missing key throws and skips the launch.
     */
    private void getRepliesMyRequestsListResult(String result, final int position) {
        try {
            if (progressDialog != null) {
                if (progressDialog.isShowing()) {
                    progressDialog.dismiss();
                    progressDialog = null;
                }
            }

            if (AppUtills.showLogs)
                Log.e("Replies_MyRequests_Activity", "getRepliesMyRequestsListResult..resultData.." + result);

            JSONObject objJsonObj_myRequests = new JSONObject(result);

            JSONArray objJsonData = objJsonObj_myRequests.getJSONArray("data");

            // The shared replies list is cleared before the status check, so a non-success status
            // leaves it empty. Unlike the request list, no item is filtered: every element adds a
            // row of thirteen fields, and the server's "$id" is stored under "id".
            AppController_TallaLio.repliesMyRequestsList.clear();
            if (objJsonObj_myRequests.getString("status").equalsIgnoreCase("success")) {

                for (int i = 0; i < objJsonData.length(); i++) {
                    JSONObject objJson = objJsonData.getJSONObject(i);
                    HashMap<String, String> hm = new HashMap<String, String>();
                    hm.put("id", objJson.getString("$id").toString());
                    hm.put("Title", objJson.getString("Title").toString());
                    hm.put("UserRequestProvideRelationId", objJson.getString("UserRequestProvideRelationId").toString());
                    hm.put("MessageTo", objJson.getString("MessageTo").toString());
                    hm.put("MessageFrom", objJson.getString("MessageFrom").toString());
                    hm.put("FirstName", objJson.getString("FirstName").toString());
                    hm.put("ProfileImage", objJson.getString("ProfileImage").toString());
                    hm.put("TotalMessage", objJson.getString("TotalMessage").toString());
                    hm.put("LastMessage", objJson.getString("LastMessage").toString());
                    hm.put("LastQuote", objJson.getString("LastQuote").toString());
                    hm.put("LastMessageDate", objJson.getString("LastMessageDate").toString());
                    hm.put("TotalQuote", objJson.getString("TotalQuote").toString());
                    hm.put("IsRead", objJson.getString("IsRead").toString());
                    AppController_TallaLio.repliesMyRequestsList.add(hm);
                }
                // The map is cleared first, so an empty Additionaldata object leaves it empty
                // rather than holding the previous request's provider. getJSONObject throws if
                // Additionaldata is missing or is not an object, which skips the activity launch.
                AppController_TallaLio.provider_detail_hm.clear();
                if (objJsonObj_myRequests.getJSONObject("Additionaldata").length() != 0) {
                    JSONObject jObj_additional_data = objJsonObj_myRequests.getJSONObject("Additionaldata");
                    if (AppUtills.showLogs)
                        Log.v("data is not noll", "data is not noll   " + jObj_additional_data.length());
                    AppController_TallaLio.provider_detail_hm.clear();
                    // Copies twenty-two provider fields. The "" prefix makes each stored value a
                    // String, and a missing key throws before the activity starts.
                    AppController_TallaLio.provider_detail_hm.put("$id", "" + jObj_additional_data.getString("$id"));
                    AppController_TallaLio.provider_detail_hm.put("RequestCounter", "" + jObj_additional_data.getString("RequestCounter"));
                    AppController_TallaLio.provider_detail_hm.put("CategoryName", "" + jObj_additional_data.getString("CategoryName"));
                    AppController_TallaLio.provider_detail_hm.put("CategoryId", "" + jObj_additional_data.getString("CategoryId"));
                    AppController_TallaLio.provider_detail_hm.put("AvgRatingVal", "" + jObj_additional_data.getString("AvgRatingVal"));
                    AppController_TallaLio.provider_detail_hm.put("ProvideId", "" + jObj_additional_data.getString("ProvideId"));
                    AppController_TallaLio.provider_detail_hm.put("ProvideCounter", "" + jObj_additional_data.getString("ProvideCounter"));
                    AppController_TallaLio.provider_detail_hm.put("SeoUrl", "" + jObj_additional_data.getString("SeoUrl"));
                    AppController_TallaLio.provider_detail_hm.put("Email", "" + jObj_additional_data.getString("Email"));
                    AppController_TallaLio.provider_detail_hm.put("UserId", "" + jObj_additional_data.getString("UserId"));
                    AppController_TallaLio.provider_detail_hm.put("FirstName", "" + jObj_additional_data.getString("FirstName"));
                    AppController_TallaLio.provider_detail_hm.put("LastName", "" + jObj_additional_data.getString("LastName"));
                    AppController_TallaLio.provider_detail_hm.put("SocialScore", "" + jObj_additional_data.getString("SocialScore"));
                    AppController_TallaLio.provider_detail_hm.put("TrustScore", "" + jObj_additional_data.getString("TrustScore"));
                    AppController_TallaLio.provider_detail_hm.put("ProfessionalScore", "" + jObj_additional_data.getString("ProfessionalScore"));
                    AppController_TallaLio.provider_detail_hm.put("ProfileImage", "" + jObj_additional_data.getString("ProfileImage"));
                    AppController_TallaLio.provider_detail_hm.put("PhoneNo", "" + jObj_additional_data.getString("PhoneNo"));
                    AppController_TallaLio.provider_detail_hm.put("SeoUserName", "" + jObj_additional_data.getString("SeoUserName"));
                    AppController_TallaLio.provider_detail_hm.put("OverallScore", "" + jObj_additional_data.getString("OverallScore"));
                    AppController_TallaLio.provider_detail_hm.put("ProviderSkills", "" + jObj_additional_data.getString("ProviderSkills"));
                    AppController_TallaLio.provider_detail_hm.put("Description", "" + jObj_additional_data.getString("Description"));
                    AppController_TallaLio.provider_detail_hm.put("CoverImage", "" + jObj_additional_data.getString("CoverImage"));

                } else {
                    if (AppUtills.showLogs)
                        Log.v("data is  noll", "data is  noll    " + objJsonObj_myRequests.getJSONObject("Additionaldata").length());
                }
                // Reached only on a success status, after both shared structures are filled. The
                // position goes as a string extra, so position 3 becomes "3". The context is cast
                // to Activity, so an adapter built with a non-Activity context throws
                // ClassCastException here, which the catch swallows, and nothing starts.
                Intent intent = new Intent(context, ThankYouRequestPost_Activity.class);
                intent.putExtra("flag", "request");
                intent.putExtra("position_myRequestsList", "" + position);
                ((Activity) context).startActivity(intent);
                ((Activity) context).overridePendingTransition(R.anim.fade_in, R.anim.fade_out);

            }
            if (AppUtills.showLogs)
                Log.e("Replies_MyRequests_Activity", "repliesMyRequestsList..." + AppController_TallaLio.repliesMyRequestsList);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Caches one row's child views. It is stored as the row view's tag, so findViewById runs only
     * when a row is first inflated.
     */
    private static class Holder {
        TextView txt_requestStatus;
        ImageView imageView_categoryMyRequest;
        TextView txt_categoryName;
        TextView txt_lastMessageDate;
        TextView txt_city;
        TextView txt_totalUserRespond;
        LinearLayout layout_menuIcon_myRequest;
    }

}
