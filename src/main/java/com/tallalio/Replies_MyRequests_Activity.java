/*
 * Lists the replies to one request the user made, plus the provider details that come with them.
 * onCreate reads a string index extra, fills the title and date from the shared
 * AppController_TallaLio.myRequestsList, and starts executeRepliesMyRequestsList when the network
 * is up. That task posts the user id and the request's relation id to the API and hands a
 * "success" response to getRepliesMyRequestsListResult. The result fills the shared
 * repliesMyRequestsList and provider_detail_hm, and setRepliesMyRequestsListAdapter then shows
 * either the list or the empty layout. The progressDialog field is shared by all of these, and the
 * scroll callbacks keep the header translation between 0 and minus the toolbar height.
 */
package com.tallalio;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.ViewCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tallalio.adapter.Replies_MyRequests_and_MyServices_Adapter;
import com.tallalio.utill.AppUtills;
import com.tallalio.utill.ObservableView.ObservableListView;
import com.tallalio.utill.ObservableView.ObservableScrollViewCallbacks;
import com.tallalio.utill.ObservableView.ScrollState;
import com.tallalio.utill.ObservableView.ScrollUtils;
import com.tallalio.utill.ProgressDialogCustom_Layout;
import com.nineoldandroids.view.ViewHelper;
import com.nineoldandroids.view.ViewPropertyAnimator;

import java.text.SimpleDateFormat;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Shows the replies to one of the user's requests. The request is chosen by an index into
 * AppController_TallaLio.myRequestsList, passed as the string extra "position_myRequestsList".
 * The header view slides up and down with the list's scroll.
 */
public class Replies_MyRequests_Activity extends ActionBarActivity implements ObservableScrollViewCallbacks {

    /**
     * Moved by translationY in the scroll callbacks. The toolbar's height is the distance it
     * travels between fully shown (0) and fully hidden.
     */
    private View mHeaderView;
    private View mToolbarView;

    /**
     * Shared by the task and the layout-switching methods. Every path that dismisses it also sets
     * it to null, so the next load builds a fresh dialog.
     */
    ProgressDialog progressDialog;

    private ObservableListView obsrevListView_repliesMyRequest;
    LinearLayout layout_obsrevListView_replies;

    LinearLayout noInternet_Layout;
    LinearLayout noItems_Layout;

    View noItems_error_view_layout;
    SwipeRefreshLayout swipeView;

    /**
     * The scrollY at which the header began following the current drag. It is reset to 0 on every
     * finger release.
     */
    private int mBaseTranslationY;

    Replies_MyRequests_and_MyServices_Adapter adapter;
    int selectedMyRequestListposition;

    /**
     * Used in a pair: sdf reads the leading year-month-day of the stored date, and sdf1 writes it
     * out as day/month/year for the "Created on" label.
     */
    SimpleDateFormat sdf=new SimpleDateFormat("yyyy-MM-dd");
    SimpleDateFormat sdf1=new SimpleDateFormat("dd/MM/yyyy");

    @SuppressLint("ResourceAsColor")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.replies_myrequests_and_myservices_activity);

        try {

            if(AppUtills.showLogs)
                Log.v("Replies_MyRequests_Activity","called");

            setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
            getSupportActionBar().setDisplayShowHomeEnabled(true);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setHomeButtonEnabled(true);

            getSupportActionBar().setTitle("Replies");

            mHeaderView = findViewById(R.id.mHeaderView);
            ViewCompat.setElevation(mHeaderView, getResources().getDimension(R.dimen.toolbar_elevation));
            mToolbarView = findViewById(R.id.toolbar);

            obsrevListView_repliesMyRequest = (ObservableListView) findViewById(R.id.obsrevListView_replies);
            obsrevListView_repliesMyRequest.setScrollViewCallbacks(this);

            LayoutInflater inflater = LayoutInflater.from(this);
            // Two padding header rows occupy list positions 0 and 1, so adapter row n sits at list
            // position n + 2. The click handler below depends on that count.
            obsrevListView_repliesMyRequest.addHeaderView(inflater.inflate(R.layout.observ_actionbar_padding, obsrevListView_repliesMyRequest, false));
            obsrevListView_repliesMyRequest.addHeaderView(inflater.inflate(R.layout.observ_actionbar_padding, obsrevListView_repliesMyRequest, false));

            layout_obsrevListView_replies = (LinearLayout) findViewById(R.id.layout_obsrevListView_replies);
            noInternet_Layout = (LinearLayout) findViewById(R.id.noInternet_Layout);
            noItems_Layout = (LinearLayout) findViewById(R.id.noItems_Layout);
            noItems_error_view_layout   = findViewById(R.id.error_view_layout);

            swipeView = (SwipeRefreshLayout) findViewById(R.id.swipe);
            // The refresh spinner is coloured transparent, and onRefresh clears the refreshing
            // state at once. The progress dialog is therefore the only visible sign of a reload.
            swipeView.setColorSchemeColors(Color.TRANSPARENT, Color.TRANSPARENT, Color.TRANSPARENT, Color.TRANSPARENT);
            swipeView.setProgressBackgroundColor(R.color.color_transparent);


            // The extra is a numeric string. If it is missing or empty, the no-internet layout is
            // shown and no request is made.
            if(getIntent().getExtras().getString("position_myRequestsList") != null && !getIntent().getExtras().getString("position_myRequestsList").equals("")) {
                // An empty shared list also gets the no-internet layout. The index itself is not
                // range-checked, so an out-of-range value throws and drops into the outer catch.
                if (AppController_TallaLio.myRequestsList.size() > 0) {
                    selectedMyRequestListposition = Integer.parseInt(getIntent().getExtras().getString("position_myRequestsList"));

                        if(AppUtills.showLogs)
                        Log.v("Replies_MyRequests_Activity", "selectedMyRequestListposition..." + selectedMyRequestListposition);
                    if(AppUtills.showLogs)
                            Log.v("Replies_MyRequests_Activity", "Title..." + AppController_TallaLio.myRequestsList.get(selectedMyRequestListposition).get("Title"));
                    if(AppUtills.showLogs)
                        Log.v("Replies_MyRequests_Activity", "LastMessageDate..." + AppController_TallaLio.myRequestsList.get(selectedMyRequestListposition).get("RcdInsTs"));


                    // Values parsed by org.json's getString turn JSON null into the text "null".
                    // This check therefore treats "null", empty and absent as no title, and the
                    // date check below applies the same three tests.
                    if (AppController_TallaLio.myRequestsList.get(selectedMyRequestListposition).get("Title") != null && !AppController_TallaLio.myRequestsList.get(selectedMyRequestListposition).get("Title").equals("") && !AppController_TallaLio.myRequestsList.get(selectedMyRequestListposition).get("Title").equalsIgnoreCase("null")) {

                        if(AppUtills.showLogs)
                            Log.v("Replies_MyRequests_Activity","title settted called");

                        ((TextView)findViewById(R.id.txt_replies_categoryName)).setText(AppController_TallaLio.myRequestsList.get(selectedMyRequestListposition).get("Title"));
                    }else{
                        if(AppUtills.showLogs)
                            Log.v("Replies_MyRequests_Activity","title not settted called");
                    }
                    // Replacing "T" with a space leaves the date fields first. DateFormat.parse
                    // reads only the leading yyyy-MM-dd and ignores the time that follows, so an
                    // ISO timestamp prints as its day/month/year.
                    if (AppController_TallaLio.myRequestsList.get(selectedMyRequestListposition).get("LastMessageDate") != null && !AppController_TallaLio.myRequestsList.get(selectedMyRequestListposition).get("LastMessageDate").equals("") && !AppController_TallaLio.myRequestsList.get(selectedMyRequestListposition).get("LastMessageDate").equalsIgnoreCase("null")) {

                        if(AppUtills.showLogs)
                            Log.v("Replies_MyRequests_Activity","LastMessageDate settted called");

                        ((TextView)findViewById(R.id.txt_replies_lastMessageDate)).setVisibility(View.VISIBLE);
                        ((TextView)findViewById(R.id.txt_replies_lastMessageDate)).setText("Created on "+sdf1.format(sdf.parse(AppController_TallaLio.myRequestsList.get(selectedMyRequestListposition).get("LastMessageDate").toString().replace("T"," "))));
                    }else{
                        if(AppUtills.showLogs)
                            Log.v("Replies_MyRequests_Activity","LastMessageDate not settted called");
                    }

                    // With no network, nothing is loaded and the layouts are left as inflated. A
                    // pull to refresh repeats this same check.
                    if (AppUtills.isNetworkAvailable(Replies_MyRequests_Activity.this)) {
                        if(AppUtills.showLogs)
                            Log.v("Replies_MyRequests_Activity","executeRepliesMyRequestsList called");

                        executeRepliesMyRequestsList();
                    }
                } else {
                    // Reached when myRequestsList is empty, so no request can be looked up.
                    showNoInternetLayout();
                }
            }else {

                if(AppUtills.showLogs)
                    Log.v("Replies_MyRequests_Activity","position_myRequestsList is null");

                noInternet_Layout.setVisibility(View.VISIBLE);
                obsrevListView_repliesMyRequest.setVisibility(View.GONE);
                layout_obsrevListView_replies.setVisibility(View.GONE);
            }



            // The extras passed on are strings built with "" + int, which matches how this
            // activity reads its own index with Integer.parseInt.
            obsrevListView_repliesMyRequest.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                @Override
                public void onItemClick(AdapterView<?> parent, View v, final int position, long id) {
                    // The first two rows are the padding header views

                    try {
                        // The Handler is created on the UI thread, so the delayed Runnable also
                        // runs there, 500 ms after the tap.
                        Handler handler = new Handler();
                        final Runnable r = new Runnable() {
                            public void run() {

                                if(AppUtills.showLogs)
                                    Log.v("Replies_MyRequests_Activity","obsrevListView_repliesMyRequest.setOnItemClickListener called" + position);

                                // Tapping the first reply gives list position 2, which becomes
                                // reply index "0". Position 1, the second padding row, does
                                // nothing.
                                if (position > 1) {
                                    Intent i = new Intent(Replies_MyRequests_Activity.this, ChatWith_Replies_MyRequests_Activity.class) ;
                                    i.putExtra("position_repliesMyRequestsList",""+(position-2));
                                    i.putExtra("position_myRequestsList",""+selectedMyRequestListposition);
                                    startActivity(i);
                                    overridePendingTransition( R.anim.fade_in,R.anim.fade_out);
                                }
                                // A tap on the first padding row closes the screen, the same as
                                // the home button.
                                if (position == 0) {
                                    finish();
                                    overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
                                }
                            }
                        };
                        handler.postDelayed(r, 500);
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                }
            });


            // Each pull starts a new task without checking whether one is still running. Both
            // tasks write to the same shared lists and dialog.
            swipeView.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {


                @Override
                public void onRefresh() {
                    try {
                        swipeView.setRefreshing(false);
                        if (AppUtills.isNetworkAvailable(Replies_MyRequests_Activity.this)) {

                            if(AppUtills.showLogs)
                                Log.v("Replies_MyRequests_Activity","swipeView.setOnRefreshListener executeRepliesMyRequestsList called");

                            executeRepliesMyRequestsList();
                        }
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                }
            });


        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Runs an AsyncTask: the dialog is shown on the UI thread, the web call runs in the
     * background, and the parsing and view updates are back on the UI thread.
     */
    private void executeRepliesMyRequestsList(){
        try {


           new AsyncTask<Void, Void, String>() {


                @Override
                protected void onPreExecute() {
                    try {
                        // Reuses a dialog that is already built, and only calls show when it is
                        // not already showing.
                        if (progressDialog != null) {
                            if (!progressDialog.isShowing()) {
                                progressDialog.show();
                            }
                        } else {
                            progressDialog = ProgressDialogCustom_Layout.getCustomProgressDialog(Replies_MyRequests_Activity.this);
                            if (!progressDialog.isShowing()) {
                                progressDialog.show();
                            }
                        }
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                }

                @Override
                protected String doInBackground(Void... voids) {
                    // If the call fails, "" is returned. new JSONObject("") then throws in
                    // onPostExecute, whose catch shows the no-internet layout.
                    String response = "";
                    try {
                        JSONObject jsnObject = new JSONObject();
                        // Reads the user id from the shared preferences, defaulting to "". The
                        // relation id comes from the selected request's map in myRequestsList.
                        jsnObject.put("UserId", AppController_TallaLio.getSpUserInfoTallalio().getString("UserId", ""));
                        jsnObject.put("PostRequestProviderelationId", AppController_TallaLio.myRequestsList.get(selectedMyRequestListposition).get("UserRequestProvideRelationId"));
                        // The returned string is used as raw JSON text by onPostExecute.
                        response = AppUtills.callWebService(AppUtills.ParseData2Send(jsnObject, "ResponseProvideMessagelists", "Replies_MyRequests_Activity"), getResources().getString(R.string.Api_Url), "Replies_MyRequests_Activity");

                    } catch (Exception e) {


                        if(AppUtills.showLogs)
                            Log.v("Replies_MyRequests_Activity","showNoInternetLayout called repliesMyRequestsList is 0");
                    }
                    return response;
                }

                @Override
                protected void onPostExecute(String s) {
                    try {
                        // Dismissed here before parsing, so every outcome below ends with the
                        // dialog closed.
                        if (progressDialog != null && progressDialog.isShowing()) {
                            progressDialog.dismiss();
                            progressDialog = null;
                        }
                        // Any parse failure or missing "status" key ends in the catch, which shows
                        // the no-internet layout in place of the list.
                        JSONObject jsonObject = new JSONObject(s);
                        if (jsonObject.getString("status").equalsIgnoreCase("success")) {

                            if(AppUtills.showLogs)
                                Log.e("Replies_MyRequests_Activity","executeRepliesMyRequestsList executed...Successfully...");

                            getRepliesMyRequestsListResult(s);
                        } else {

                            if(AppUtills.showLogs)
                                Log.v("Replies_MyRequests_Activity","showNoInternetLayout called repliesMyRequestsList is 0");

                            showNoInternetLayout();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        showNoInternetLayout();
                    }
                }
            }.execute(null, null, null);


        }catch (Exception e){
            e.printStackTrace();
        }
    }
    /**
     * Turns the response into HashMaps in the shared lists, then binds the adapter. Any exception
     * on the way is only printed, so the screen keeps whatever layout it had.
     */
    private void getRepliesMyRequestsListResult(String s){
        try{
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
                progressDialog = null;
            }


            if(AppUtills.showLogs)
                Log.e("Replies_MyRequests_Activity", "getRepliesMyRequestsListResult..resultData.." + s);

            // "data" is read before the status test, so a response without a "data" array throws
            // here. The previous reply list is then left in place.
            JSONObject json_data = new JSONObject(s);
            JSONArray objJson = json_data.getJSONArray("data");

            // Cleared even when the status is not "success", in which case no entries are added
            // and the empty layout follows.
            AppController_TallaLio.repliesMyRequestsList.clear();

            if (json_data.getString("status").equalsIgnoreCase("success")) {
                // Each reply must carry every key read below; getString throws on a missing one.
                // The rows added before that point stay in the shared list, but the adapter is not
                // set.
                for (int i = 0; i < objJson.length(); i++) {
                    JSONObject jsonObj = objJson.getJSONObject(i);
                    HashMap<String, String> hash_map = new HashMap<String, String>();
                    // The JSON "$id" value is stored under the plain key "id".
                    hash_map.put("id", jsonObj.getString("$id").toString());
                    hash_map.put("Title", jsonObj.getString("Title").toString());
                    hash_map.put("UserRequestProvideRelationId", jsonObj.getString("UserRequestProvideRelationId").toString());
                    hash_map.put("MessageTo", jsonObj.getString("MessageTo").toString());
                    hash_map.put("MessageFrom", jsonObj.getString("MessageFrom").toString());
                    hash_map.put("FirstName", jsonObj.getString("FirstName").toString());
                    hash_map.put("ProfileImage", jsonObj.getString("ProfileImage").toString());

                    hash_map.put("TotalMessage", jsonObj.getString("TotalMessage").toString());
                    hash_map.put("LastMessage", jsonObj.getString("LastMessage").toString());
                    hash_map.put("LastQuote", jsonObj.getString("LastQuote").toString());
                    hash_map.put("LastMessageDate", jsonObj.getString("LastMessageDate").toString());
                    hash_map.put("TotalQuote", jsonObj.getString("TotalQuote").toString());

                    hash_map.put("IsRead", jsonObj.getString("IsRead").toString());

                    AppController_TallaLio.repliesMyRequestsList.add(hash_map);

                }
                // Cleared before reading, so a response with an empty "Additionaldata" object
                // leaves no stale provider details behind. A response without that key throws, and
                // the list is then never bound.
                AppController_TallaLio.provider_detail_hm.clear();
                if (json_data.getJSONObject("Additionaldata").length() != 0) {

                    JSONObject jObj_additional_data = json_data.getJSONObject("Additionaldata");
                    if(AppUtills.showLogs)
                        Log.v("data is not noll", "data is not noll   " + jObj_additional_data.length());
                    AppController_TallaLio.provider_detail_hm.clear();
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
                } else {
                    if(AppUtills.showLogs)
                       Log.v("data is  noll", "data is  noll    " + json_data.getJSONObject("Additionaldata").length());

                }
            }

            if(AppUtills.showLogs)
                Log.e("Replies_MyRequests_Activity", "repliesMyRequestsList..." +AppController_TallaLio.repliesMyRequestsList);

            // Reached only when every key above was present.
            setRepliesMyRequestsListAdapter();
        }catch (Exception e){
            e.printStackTrace();
        }
    }
    /**
     * Builds a new adapter over the shared repliesMyRequestsList on each load, and hides both the
     * no-internet and no-items layouts. An empty list switches to the empty layout.
     */
    private void setRepliesMyRequestsListAdapter(){
        try{
            if(AppController_TallaLio.repliesMyRequestsList.size() > 0) {
                noInternet_Layout.setVisibility(View.GONE);
                obsrevListView_repliesMyRequest.setVisibility(View.VISIBLE);
                layout_obsrevListView_replies.setVisibility(View.VISIBLE);
                noItems_Layout.setVisibility(View.GONE);

                adapter = new Replies_MyRequests_and_MyServices_Adapter(this, AppController_TallaLio.repliesMyRequestsList);
                obsrevListView_repliesMyRequest.setAdapter(adapter);
                adapter.notifyDataSetChanged();
            }else{

                if(AppUtills.showLogs)
                        Log.v("Replies_MyRequests_Activity","showNoItemsLayout called repliesMyRequestsList is 0");
                showNoItemsLayout();
            }
        }catch (Exception e){

            e.printStackTrace();
        }
    }
    /**
     * Shows the no-internet layout and hides the list and no-items views. It is used both for a
     * failed call and for a response that is not "success".
     */
    private  void showNoInternetLayout(){
        try{
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
                progressDialog = null;
            }
            obsrevListView_repliesMyRequest.setVisibility(View.GONE);
            layout_obsrevListView_replies.setVisibility(View.GONE);
            noInternet_Layout.setVisibility(View.VISIBLE);
            noItems_Layout.setVisibility(View.GONE);
        }catch (Exception e){
            e.printStackTrace();
        }

    }
    /**
     * Shows the no-items layout and sets its image and its "no replies" text resource. It also
     * closes any dialog still showing.
     */
    private void showNoItemsLayout(){
        try{
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
                progressDialog = null;
            }
            obsrevListView_repliesMyRequest.setVisibility(View.GONE);
            layout_obsrevListView_replies.setVisibility(View.GONE);
            noInternet_Layout.setVisibility(View.GONE);
            noItems_Layout.setVisibility(View.VISIBLE);

            ((ImageView)noItems_error_view_layout.findViewById(R.id.error_image)).setBackgroundResource(R.drawable.no_item_error_big);
            ((TextView)noItems_error_view_layout.findViewById(R.id.error_title)).setText(getResources().getString(R.string.noRepliesFound));
        }catch (Exception e){
            e.printStackTrace();
        }
    }



    /**
     * Closes a dialog that is still showing so it does not outlive the activity's window. A task
     * that is still running can, however, finish after this point.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        try {
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
                progressDialog = null;
            }
            overridePendingTransition(R.anim.fade_in,R.anim.fade_out);
        }catch (Exception e){
            e.printStackTrace();
        }

    }


    /**
     * The home (up) arrow finishes the screen with the fade transition. Control still falls
     * through to the superclass call for its return value.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        try{
            switch (item.getItemId()) {
                case android.R.id.home:
                    finish();
                    overridePendingTransition(R.anim.fade_in,R.anim.fade_out);
                    break;
            }
        }catch (Exception e){
            e.printStackTrace();
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Moves the header only while the finger drags. Fling and animation scrolls are left to
     * onUpOrCancelMotionEvent.
     */
    @Override
    public void onScrollChanged(int scrollY, boolean firstScroll, boolean dragging) {
        if (dragging) {
            try {
                int toolbarHeight = mToolbarView.getHeight();
                // At the start of a drag, scrollY becomes the base unless the header is already
                // fully hidden. Without this, the header would jump by the whole distance scrolled
                // before the drag.
                if (firstScroll) {
                    float currentHeaderTranslationY = ViewHelper.getTranslationY(mHeaderView);
                    if (-toolbarHeight < currentHeaderTranslationY) {
                        mBaseTranslationY = scrollY;
                    }
                }
                // The header offset is minus the distance scrolled since the base, with
                // -toolbarHeight and 0 given as its limits. For example, with a 56 px toolbar and
                // a base of 100, a scrollY of 130 gives -30, and a scrollY of 200 gives -100
                // before the limits, which is past -56.
                float headerTranslationY = ScrollUtils.getFloat(-(scrollY - mBaseTranslationY), -toolbarHeight, 0);
                // Stops any show or hide animation still running, so that it does not fight the
                // finger-driven position.
                ViewPropertyAnimator.animate(mHeaderView).cancel();
                ViewHelper.setTranslationY(mHeaderView, headerTranslationY);
            }catch (Exception e){
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onDownMotionEvent() {

    }

    /**
     * On release, the header snaps fully shown or fully hidden. It is never left part-way.
     */
    @Override
    public void onUpOrCancelMotionEvent(ScrollState scrollState) {
        try {

            // Clears the base so the next drag sets its own.
            mBaseTranslationY = 0;
            if (scrollState == ScrollState.DOWN) {
                showToolbar();
            } else if (scrollState == ScrollState.UP) {
                // Scrolling up hides the header only once the list has moved at least one toolbar
                // height. For example, with a 56 px toolbar a scrollY of 40 shows it again, while
                // a scrollY of 60 hides it.
                int toolbarHeight = mToolbarView.getHeight();
                int scrollY = obsrevListView_repliesMyRequest.getCurrentScrollY();
                if (toolbarHeight <= scrollY) {
                    hideToolbar();
                } else {
                    showToolbar();
                }
            } else {
                // Toolbar is only partly visible: bring it back fully into view
                if (!toolbarIsShown() && !toolbarIsHidden()) {
                    showToolbar();
                }
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * An exact float compare. It works because the scroll code and the animations put the header
     * at exactly 0 or exactly minus the toolbar height.
     */
    private boolean toolbarIsShown() {
        return ViewHelper.getTranslationY(mHeaderView) == 0;
    }

    private boolean toolbarIsHidden() {
        // Compares against the same int that hideToolbar animates to.
        return ViewHelper.getTranslationY(mHeaderView) == -mToolbarView.getHeight();
    }

    /**
     * Animates the header back to 0 over 200 ms. It cancels any running animation first, and does
     * nothing if the header is already at 0.
     */
    private void showToolbar() {
        try {

            float headerTranslationY = ViewHelper.getTranslationY(mHeaderView);
            if (headerTranslationY != 0) {
                ViewPropertyAnimator.animate(mHeaderView).cancel();
                ViewPropertyAnimator.animate(mHeaderView).translationY(0).setDuration(200).start();
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Animates the header up by the full toolbar height over 200 ms. It skips the animation when
     * the header is already there.
     */
    private void hideToolbar() {
        try {
            float headerTranslationY = ViewHelper.getTranslationY(mHeaderView);
            int toolbarHeight = mToolbarView.getHeight();
            if (headerTranslationY != -toolbarHeight) {
                ViewPropertyAnimator.animate(mHeaderView).cancel();
                ViewPropertyAnimator.animate(mHeaderView).translationY(-toolbarHeight).setDuration(200).start();
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }
}
