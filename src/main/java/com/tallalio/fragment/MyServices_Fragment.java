/*
 * Loads the signed-in user's services list and shows either the list or an empty-state panel. On
 * creation and on each pull-to-refresh, the same three-way choice runs: when online,
 * executeMyServicesList fetches from the web service; when offline, rows already held in memory
 * are shown again; when offline with no rows, executeMyServicesListFromCache reads the last stored
 * reply. A fresh reply whose status is success is cached, and then it and any cached reply go
 * through getMyServicesListResult. That method rebuilds the shared list and calls
 * setMyServiceListFragmentAdapter, which shows the list or falls back to showNoItemsLayout. The
 * progressDialog field is shared by these steps: onPreExecute creates or reuses it, and
 * onPostExecute or showNoItemsLayout dismiss it and set it to null.
 */
package com.tallalio.fragment;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.tallalio.AppController_TallaLio;
import com.tallalio.R;
import com.tallalio.adapter.MyRequestsAndMyServices_Fragment_Adapter;
import com.tallalio.utill.AppUtills;
import com.tallalio.utill.CacheClass;
import com.tallalio.utill.ProgressDialogCustom_Layout;
import com.tallalio.utill.objectcache.GetCallback;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Lists the user's own services (the request sends IsRequest "false"). Rows live in the shared
 * AppController_TallaLio.myServicesList, so the data outlives this view and is overwritten by
 * each load.
 */
public class MyServices_Fragment extends Fragment {

    /**
     * Created lazily in onPreExecute. Each dismissal also sets it to null, so the next load builds
     * a fresh dialog and the null checks elsewhere can tell whether one is up.
     */
    ProgressDialog progressDialog;
    ListView listView_myservicesFragment;

    /**
     * Three panels swap visibility: the no-internet panel, the no-items panel, and the container
     * around the list. Each display method sets all of them, so only one state shows after it
     * runs.
     */
    LinearLayout noInternet_Layout, noItems_Layout, layout_listView_myRequestsServicesFragment;
    /**
     * The error view inside the no-items panel. showNoItemsLayout fills its image and title each
     * time it runs.
     */
    View noItems_error_view_layout;
    SwipeRefreshLayout swipeView;

    /**
     * Replaced with a new instance on every call to setMyServiceListFragmentAdapter rather than
     * updated in place.
     */
    MyRequestsAndMyServices_Fragment_Adapter adapter;

    @SuppressLint("ResourceAsColor")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View rootView = inflater.inflate(R.layout.myrequests_and_myservices_fragment, container, false);

        // All setup sits in one try block. An exception at any step skips the remaining steps,
        // including registering the refresh listener, but the inflated view is still returned.
        try {

            if (AppUtills.showLogs)
                Log.v("MyServices_Fragment", "called....");

            listView_myservicesFragment = (ListView) rootView.findViewById(R.id.listView_myRequestsServicesFragment);

            // Rows are separated by a gray line one pixel high.
            listView_myservicesFragment.setDivider(new ColorDrawable(getActivity().getResources().getColor(R.color.gray_view_color)));
            listView_myservicesFragment.setDividerHeight(1);

            noInternet_Layout = (LinearLayout) rootView.findViewById(R.id.noInternet_Layout);
            noItems_Layout = (LinearLayout) rootView.findViewById(R.id.noItems_Layout);
            layout_listView_myRequestsServicesFragment = (LinearLayout) rootView.findViewById(R.id.layout_listView_myRequestsServicesFragment);

            noItems_error_view_layout = rootView.findViewById(R.id.error_view_layout);

            swipeView = (SwipeRefreshLayout) rootView.findViewById(R.id.swipe);
            // Transparent colours make the swipe spinner invisible; the progress
            // dialog shows loading instead.
            swipeView.setColorSchemeColors(Color.TRANSPARENT, Color.TRANSPARENT, Color.TRANSPARENT, Color.TRANSPARENT);
            swipeView.setProgressBackgroundColor(R.color.color_transparent);

            // Online, a fresh fetch runs even if rows are already in memory. Offline, the
            // in-memory list is preferred over the disk cache. Example: offline with 3 rows
            // already in myServicesList, the adapter is set at once and the cache is never read.
            if (AppUtills.isNetworkAvailable(getActivity())) {
                if (AppUtills.showLogs)
                    Log.v("MyServices_Fragment", "executeMyServicesList called");
                executeMyServicesList();
            } else {
                if (AppController_TallaLio.myServicesList.size() > 0) {
                    if (AppUtills.showLogs)
                        Log.v("MyServices_Fragment", "setMyServiceListFragmentAdapter called");
                    setMyServiceListFragmentAdapter();
                } else {
                    if (AppUtills.showLogs)
                        Log.v("MyServices_Fragment", "executeMyServicesListFromCache called");
                    executeMyServicesListFromCache();
                }
            }

            // A pull repeats the same online, in-memory or cache choice as the first load, so an
            // offline refresh never reaches the server.
            swipeView.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {

                @Override
                public void onRefresh() {

                    try {

                        // The refreshing state is cleared at once, before any loading starts. The
                        // spinner never stays active, and the dialog from executeMyServicesList
                        // covers the wait.
                        swipeView.setRefreshing(false);

                        if (AppUtills.isNetworkAvailable(getActivity())) {
                            if (AppUtills.showLogs)
                                Log.v("MyServices_Fragment", "swipeView.setOnRefreshListener executeMyServicesList called");
                            executeMyServicesList();
                        } else {
                            if (AppController_TallaLio.myServicesList.size() > 0) {
                                if (AppUtills.showLogs)
                                    Log.v("MyServices_Fragment", "swipeView.setOnRefreshListener setMyServiceListFragmentAdapter called");
                                setMyServiceListFragmentAdapter();
                            } else {
                                if (AppUtills.showLogs)
                                    Log.v("MyServices_Fragment", "swipeView.setOnRefreshListener executeMyServicesListFromCache called");
                                executeMyServicesListFromCache();
                            }
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });

        } catch (Exception e) {
            e.printStackTrace();
        }

        return rootView;
    }

    /**
     * Reads the reply stored under "MyServicesList" from the object cache without blocking. That
     * value is the raw JSON saved after an earlier successful fetch, so it is parsed the same way
     * as a fresh reply. A null result or a failure shows the no-items panel, not the no-internet
     * panel.
     */
    private void executeMyServicesListFromCache() {

        try {

            AppController_TallaLio.getCacheManager().getAsync("MyServicesList", CacheClass.class, AppController_TallaLio.getObjectType(),
                    new GetCallback<CacheClass>() {

                        @Override
                        public void onSuccess(CacheClass myObject) {
                            if (myObject != null) {
                                // The cached string goes through the same parser as a network
                                // reply. A cached reply with no valid rows therefore also ends in
                                // the no-items panel, through setMyServiceListFragmentAdapter.
                                getMyServicesListResult(myObject.getSaveString().toString());
                            } else {
                                if (AppUtills.showLogs)
                                    Log.v("MyServices_Fragment", "showNoItemsLayout called");
                                showNoItemsLayout();
                            }
                        }

                        @Override
                        public void onFailure(Exception e) {
                            if (AppUtills.showLogs)
                                Log.v("MyServices_Fragment", "showNoItemsLayout called");
                            showNoItemsLayout();
                        }
                    });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Checks the network again here. When offline, nothing runs: no dialog appears and the panels
     * keep whatever state they already had.
     */
    private void executeMyServicesList() {
        try {
            if (AppUtills.isNetworkAvailable(getActivity())) {
                // onPreExecute and onPostExecute run on the UI thread, so they can touch the
                // dialog and views. doInBackground runs on a worker thread and only builds the
                // request and sends it.
                new AsyncTask<Void, Void, String>() {
                    @Override
                    protected void onPreExecute() {
                        try {
                            // An existing dialog is reused and shown only if it is hidden. Loads
                            // that overlap, such as two quick pulls, share one dialog, and the
                            // first onPostExecute dismisses it.
                            if (progressDialog != null) {
                                if (!progressDialog.isShowing())
                                    progressDialog.show();
                            } else {
                                progressDialog = ProgressDialogCustom_Layout.getCustomProgressDialog(getActivity());
                                if (!progressDialog.isShowing())
                                    progressDialog.show();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    }

                    @Override
                    protected String doInBackground(Void... params) {
                        String response = "";
                        try {

                            JSONObject jsnObject = new JSONObject();
                            // UserId and LoginUserId both carry the stored user id. If the
                            // preference is missing, both are sent as "".
                            jsnObject.put("UserId", AppController_TallaLio.getSpUserInfoTallalio().getString("UserId", ""));
                            jsnObject.put("Latitude", AppController_TallaLio.latitute);
                            jsnObject.put("Longitude", AppController_TallaLio.longitude);
                            jsnObject.put("LoginUserId", AppController_TallaLio.getSpUserInfoTallalio().getString("UserId", ""));
                            jsnObject.put("IsRequest", "false");

                            // ParseData2Send wraps the JSON with the
                            // "UserRequestAndProvideWithMessage" operation name, and
                            // callWebService posts it to the Api_Url resource. The call blocks the
                            // worker thread until the reply arrives.
                            response = AppUtills.callWebService(
                                    AppUtills.ParseData2Send(jsnObject, "UserRequestAndProvideWithMessage",
                                            "MyServices_Fragment"),
                                    getResources().getString(R.string.Api_Url), "MyServices_Fragment");

                        } catch (Exception e) {
                            // Any failure while building or sending the request leaves "", which
                            // onPostExecute's catch answers with the cached data.
                            if (AppUtills.showLogs)
                                Log.v("MyServices_Fragment", "showNoInternetLayout called");
                        }
                        return response;
                    }

                    @Override
                    protected void onPostExecute(String resultData) {

                        try {

                            // The dialog is dismissed before any parsing, so it closes whether the
                            // reply succeeds, fails or cannot be parsed.
                            if (progressDialog != null && progressDialog.isShowing()) {
                                progressDialog.dismiss();
                                progressDialog = null;
                            }

                            JSONObject jObj = null;

                            // An empty response from doInBackground makes this constructor throw,
                            // which routes to the catch and the cache read.
                            jObj = new JSONObject(resultData);

                            // The status is compared without regard to case, so "Success" passes.
                            // Any other status falls back to the cache. A reply without a "status"
                            // key throws and takes the same fallback through the catch.
                            if (jObj.getString("status").equalsIgnoreCase("success")) {

                                if (AppUtills.showLogs)
                                    Log.e("MyServices_Fragment", "executeMyServicesList() executed...Successfully...");

                                // Put Data In Cache

                                AppUtills.putInCache("MyServicesList", resultData, AppController_TallaLio.getCacheManager());

                                getMyServicesListResult(resultData);

                            } else {
                                executeMyServicesListFromCache();
                            }

                        } catch (Exception e) {
                            e.printStackTrace();
                            // An empty or unparseable reply shows the cached list.
                            executeMyServicesListFromCache();
                        }

                    }
                }.execute(null, null, null);

            } else {
                if (AppUtills.showLogs)
                    Log.v("MyServices_Fragment", "showNoInternetLayout in executeMyServicesList not called");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @SuppressWarnings("unused")
    private void showNoInternetLayout() {
        try {

            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
                progressDialog = null;
            }

            listView_myservicesFragment.setVisibility(View.GONE);
            layout_listView_myRequestsServicesFragment.setVisibility(View.GONE);

            noInternet_Layout.setVisibility(View.VISIBLE);
            noItems_Layout.setVisibility(View.GONE);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Clears the shared list before parsing, so old rows never mix with new ones. If parsing
     * throws part-way, for example on a missing "data" array or a row missing one of the keys
     * below, the list keeps only the rows added so far. In that case the adapter step is skipped
     * and the panels stay as they were.
     */
    private void getMyServicesListResult(String resultData) {

        try {

            AppController_TallaLio.myServicesList.clear();

            JSONObject data = new JSONObject(resultData);
            JSONArray json_array = data.getJSONArray("data");


            for (int i = 0; i < json_array.length(); i++) {

                JSONObject jsnObject = json_array.getJSONObject(i);
                HashMap<String, String> map = new HashMap<String, String>();

                // Rows whose Title is empty or the literal "null" in any case are skipped.
                // Example: 5 rows with one Title of "null" give 4 entries. Each kept row must
                // contain all fourteen keys, or getString throws.
                if (!jsnObject.getString("Title").toString().equals("") && !jsnObject.getString("Title").toString().equalsIgnoreCase("null")) {

                    map.put("IsRequest", jsnObject.getString("IsRequest").toString());
                    map.put("RequestProvideParentId", jsnObject.getString("RequestProvideParentId").toString());
                    map.put("Title", jsnObject.getString("Title").toString());
                    map.put("UserRequestProvideRelationId", jsnObject.getString("UserRequestProvideRelationId").toString());
                    map.put("ImageName", jsnObject.getString("ImageName").toString());
                    map.put("TotalForwardedLead", jsnObject.getString("TotalForwardedLead").toString());
                    map.put("LastMessageByUserId", jsnObject.getString("LastMessageByUserId").toString());
                    map.put("LastMessageBy", jsnObject.getString("LastMessageBy").toString());
                    map.put("Createdby", jsnObject.getString("Createdby").toString());
                    map.put("LastMessageDate", jsnObject.getString("LastMessageDate").toString());
                    map.put("IsRead", jsnObject.getString("IsRead").toString());
                    map.put("City", jsnObject.getString("City").toString());
                    map.put("RequestStatus", jsnObject.getString("RequestStatus").toString());
                    map.put("RequestCounter", jsnObject.getString("RequestCounter").toString());
                    AppController_TallaLio.myServicesList.add(map);
                }
            }
            setMyServiceListFragmentAdapter();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Chooses the display from the shared list alone, so it works the same after a network load, a
     * cache load, or an offline reuse of earlier rows.
     */
    private void setMyServiceListFragmentAdapter() {

        try {

            if (AppController_TallaLio.myServicesList.size() > 0) {

                noInternet_Layout.setVisibility(View.GONE);

                layout_listView_myRequestsServicesFragment.setVisibility(View.VISIBLE);
                listView_myservicesFragment.setVisibility(View.VISIBLE);
                noItems_Layout.setVisibility(View.GONE);

                // The adapter receives the shared list itself, so a later load that clears or
                // refills myServicesList changes the data behind this adapter.
                adapter = new MyRequestsAndMyServices_Fragment_Adapter(getActivity(), AppController_TallaLio.myServicesList);
                listView_myservicesFragment.setAdapter(adapter);
                adapter.notifyDataSetChanged();
            } else {

                if (AppUtills.showLogs)
                    Log.v("MyServices_Fragment", "showNoInternetLayout called myServiceList is 0");
                showNoItemsLayout();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Dismisses any dialog still showing, because this panel is also reached from the cache
     * callbacks, which otherwise leave the dialog alone.
     */
    private void showNoItemsLayout() {
        try {

            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
                progressDialog = null;
            }

            listView_myservicesFragment.setVisibility(View.GONE);
            layout_listView_myRequestsServicesFragment.setVisibility(View.GONE);

            noInternet_Layout.setVisibility(View.GONE);
            noItems_Layout.setVisibility(View.VISIBLE);

            ((ImageView) noItems_error_view_layout.findViewById(R.id.error_image)).setBackgroundResource(R.drawable.no_item_error_big);
            ((TextView) noItems_error_view_layout.findViewById(R.id.error_title)).setText(getResources().getString(R.string.noServiceFound));

        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
