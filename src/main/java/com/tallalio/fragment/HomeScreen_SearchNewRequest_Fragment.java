/*
 * Runs the home search screen, where a user picks a service category and a location to start a new
 * request. onCreate may start an app-update check and a one-time install registration.
 * onCreateView binds the views, fills the category grid and the tag suggestions, and wires the
 * listeners; data comes from the static lists in AppController_TallaLio, then the object cache,
 * then the web service. A category picked by tag, by suggestion chip or by the search key goes
 * through submitNewRequestPostFirst, which posts a draft request and opens the question screen or
 * the create screen from the reply. Location typing drives PlacesTask and then PlaceParserTask,
 * which fill the location drop-down, and the progressDialog field is shared by every task that
 * shows or hides a spinner.
 */
package com.tallalio.fragment;

import android.animation.Animator;
import android.animation.AnimatorInflater;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.support.v7.widget.CardView;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tallalio.AppController_TallaLio;
import com.tallalio.CreateNewRequestPost_Activity;
import com.tallalio.QuestionAnswer_NewRequestPost_Activity;
import com.tallalio.R;
import com.tallalio.SubCategory_SearchNewRequest_Activity;
import com.tallalio.adapter.SearchNewrRequest_Fragment_GridAdapter;
import com.tallalio.utill.AppUtills;
import com.tallalio.utill.CacheClass;
import com.tallalio.utill.GooglePlaceApi_JsonParser;
import com.tallalio.utill.ProgressDialogCustom_Layout;
import com.tallalio.utill.objectcache.GetCallback;
import com.google.android.gms.analytics.HitBuilders;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The views are looked up once in onCreateView and kept in fields, because cache callbacks and
 * AsyncTask results arriving later switch between the grid, the no-internet layout and the
 * no-items layout through these fields.
 */
public class HomeScreen_SearchNewRequest_Fragment extends Fragment {
    /**
     * The two shadow strips are toggled in pairs, one visible and one gone, by each of the four
     * layout switches in this class; noItems_error_view_layout is the included view in which
     * showNoItemsLayout finds its image and title.
     */
    View view_shadowToolBar, view_shadowBottomBar, noItems_error_view_layout;
    /**
     * A single spinner shared by executeCategoryList and submitNewRequestPostFirst, which show it,
     * and by several other methods, which dismiss it. Each dismissal also sets the field to null,
     * so the next onPreExecute builds a new dialog.
     */
    ProgressDialog progressDialog;
    /**
     * Reassigned in the three places that schedule a delayed task through it: the address fill,
     * the GPS dialog and the return from settings. It only points to the most recent Handler, and
     * earlier posts still run.
     */
    Handler handler;
    /**
     * Holds the latest delayed body posted on handler. Each body catches its own exceptions
     * because it runs one to five seconds after being posted.
     */
    Runnable runnable;
    /**
     * The location-settings dialog built by showGPSHomeCustomDialogWithThread; onActivityResult
     * dismisses it once GPS is reported on.
     */
    Dialog dialog;
    /**
     * There are three exclusive states: searchTop_Layout with the grid, noInternet_Layout and
     * noItems_Layout. The show methods and setCategoryGridAdapter set all three together.
     */
    LinearLayout noInternet_Layout, noItems_Layout, searchTop_Layout;
    /**
     * The category grid. Tapping a cell opens the sub-category screen and passes the cell position
     * as a string extra.
     */
    GridView gridView_Category;
    /**
     * The location card and the suggestion card are made visible only by the first tap on
     * searchCategory_View; setCategoryGridAdapter and the error layouts hide the suggestion card
     * again.
     */
    CardView auto_et_locationView, searchCategory_View, suggestCategory_View;
    /**
     * auto_et_searchCategory takes a tag whose matching entry in categoryTagList supplies the ids;
     * auto_et_location takes the address text, which must be non-empty before a tag is submitted.
     */
    AutoCompleteTextView auto_et_location, auto_et_searchCategory;
    /**
     * Suggestion chips. createSuggestCategoryNewRequest matches each chip's text against TagName
     * while ignoring case.
     */
    TextView txt_suggestCategory1, txt_suggestCategory2, txt_suggestCategory3, txt_suggestCategory4, txt_suggestCategory5;
    /**
     * A new adapter is created on every setCategoryGridAdapter call rather than updating the old
     * one.
     */
    SearchNewrRequest_Fragment_GridAdapter adapter;
    /**
     * The heading over the tag field. It shows a greeting until the search card is tapped, then 'I
     * am looking for'.
     */
    TextView txt_auto_searchCategory;
    /**
     * Set by the first tap on the search card after the layout has expanded. Nothing in this class
     * clears it, so later taps leave the layout as it is.
     */
    boolean flag = false;

    /**
     * Runs before the view exists, so it only reads preferences and starts background work. Any
     * exception is printed, and the fragment still goes on to onCreateView.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            // Display Version Check Dialog
            if ((AppController_TallaLio.getSpUserInfoTallalio().getLong("lastUpdateTime", 0)) != 0) {
                // The check runs again only once a full day has passed since the user last
                // answered the dialog. 24*60*60*1000 = 86,400,000 ms, so an answer stored at time
                // 1,000,000 allows the next check after 87,400,000.
                if ((AppController_TallaLio.getSpUserInfoTallalio().getLong("lastUpdateTime", 0) + (24 * 60 * 60 * 1000)) < System.currentTimeMillis()) {
                    checkVersionUpdate();
                }
            } else {
                // lastUpdateTime is written only by the dialog buttons, so a stored 0 means no
                // answer has been recorded yet. In that case the check runs on every creation.
                checkVersionUpdate();
            }
            // Registration needs a connection, a logged-in user and an empty FirstInstallUserId.
            // The marker is written only after a success reply, so a failed call is retried the
            // next time the fragment is created.
            if (AppUtills.isNetworkAvailable(getActivity()) && AppController_TallaLio.getSpIsLoginTallalio().getBoolean("is_Login", false) && AppController_TallaLio.getSpIsFirstInstallTallalio().getString("FirstInstallUserId", "").equals("")) {
                registerUserIdPlayStoreSetting();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager attaches the returned view itself;
        // passing container still gives the root its layout parameters.
        View rootView = inflater.inflate(R.layout.homescreen_searchnewrequest_fragment, container, false);
        try {
            if (AppUtills.showLogs)
                Log.v("HomeScreen_SearchNewRequest_Fragment", "called");
            // Marks ListMyServiceFirst as opened on every view creation. commit writes
            // synchronously on the main thread.
            AppController_TallaLio.getSpUserInfoTallalio().edit().putString("ListMyServiceFirst", "opened").commit();
            // LOAD NO INTERNET // NO_ITEM ERROR LAYOUT
            noInternet_Layout = (LinearLayout) rootView.findViewById(R.id.noInternet_Layout);
            noItems_Layout = (LinearLayout) rootView.findViewById(R.id.noItems_Layout);
            noItems_error_view_layout = rootView.findViewById(R.id.error_view_layout);
            // VIEW BOTH TOP AND BOTTOM SHADOW VIEW
            view_shadowToolBar = rootView.findViewById(R.id.view_shadowToolBar);
            view_shadowBottomBar = rootView.findViewById(R.id.view_shadowBottomBar);
            // LOAD TOP SEARCHING TEXT AND LOCATION AND FULL LAYOUT
            searchTop_Layout = (LinearLayout) rootView.findViewById(R.id.searchTop_Layout);
            auto_et_locationView = (CardView) rootView.findViewById(R.id.auto_et_locationView);
            searchCategory_View = (CardView) rootView.findViewById(R.id.searchCategory_View);
            suggestCategory_View = (CardView) rootView.findViewById(R.id.suggestCategory_View);
            // LOAD CATEGORY ITEMS GRIDVIEW
            gridView_Category = (GridView) rootView.findViewById(R.id.gridView_Category);
            // LOAD AUTO TEXT TEXTVIEW TAB, LOCATION
            auto_et_location = (AutoCompleteTextView) rootView.findViewById(R.id.auto_et_location);
            auto_et_searchCategory = (AutoCompleteTextView) rootView.findViewById(R.id.auto_et_searchCategory);
            // LOAD SUGGEST CATEGORY VIEWS
            txt_suggestCategory1 = (TextView) rootView.findViewById(R.id.txt_suggestCategory1);
            txt_suggestCategory2 = (TextView) rootView.findViewById(R.id.txt_suggestCategory2);
            txt_suggestCategory3 = (TextView) rootView.findViewById(R.id.txt_suggestCategory3);
            txt_suggestCategory4 = (TextView) rootView.findViewById(R.id.txt_suggestCategory4);
            txt_suggestCategory5 = (TextView) rootView.findViewById(R.id.txt_suggestCategory5);
            // PALACE CURSOR POSITION
            auto_et_searchCategory.setFocusableInTouchMode(false);
            // Both inputs are focusable but not focusable in touch mode, so the first tap reaches
            // their click listeners instead of placing a cursor. The click handlers below turn
            // touch mode on.
            auto_et_searchCategory.setFocusable(true);
            // A threshold of 1 opens the suggestion drop-down from the first character. The
            // location field below uses the same value.
            auto_et_searchCategory.setThreshold(1);
            auto_et_location.setFocusableInTouchMode(false);
            auto_et_location.setFocusable(true);
            auto_et_location.setThreshold(1);
            auto_et_searchCategory.clearFocus();
            InputMethodManager mgr = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            mgr.showSoftInput(auto_et_searchCategory, InputMethodManager.SHOW_IMPLICIT);
            // showSoftInput is requested, but the window mode set here keeps the keyboard hidden
            // when the screen opens. The search card click later changes the mode to always
            // visible.
            getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
            // LOAD AUTO TEXT
            txt_auto_searchCategory = (TextView) rootView.findViewById(R.id.txt_auto_searchCategory);
            // The name is used only when the capitalised FirstName is non-empty and differs from
            // the txt_guestUser string, compared ignoring case. Otherwise the plain greeting is
            // shown.
            if (!AppUtills.CapsFirstLetterString("" + AppController_TallaLio.getSpUserInfoTallalio().getString("FirstName", "")).equals("") && !AppUtills.CapsFirstLetterString("" + AppController_TallaLio.getSpUserInfoTallalio().getString("FirstName", "")).equalsIgnoreCase(getResources().getString(R.string.txt_guestUser)))
                txt_auto_searchCategory.setText("Hi " + AppUtills.CapsFirstLetterString("" + AppController_TallaLio.getSpUserInfoTallalio().getString("FirstName", "").trim().toString()) + ", What service are you looking for");
            else
                txt_auto_searchCategory.setText("Hi, What service are you looking for");
            // LOAD CATEGORY GRID ADAPTER
            if (AppController_TallaLio.categoryList != null) {
                if (AppController_TallaLio.categoryList.size() != 0) {
                    setCategoryGridAdapter();
                } else {
                    if (AppUtills.showLogs)
                        Log.v("HomeScreen_SearchNewRequest_Fragment", "and else AppController_TallaLio.categoryList.size().." + AppController_TallaLio.categoryList.size());
                    getCategoryListFromCache();
                }
            } else {
                if (AppUtills.showLogs)
                    Log.v("HomeScreen_SearchNewRequest_Fragment", "and else AppController_TallaLio.categoryList is null");
                getCategoryListFromCache();
            }

            // LOAD CATEGORY TAG ADAPTER
            if (AppController_TallaLio.categoryTagList != null) {
                if (AppController_TallaLio.categoryTagList.size() != 0) {
                    setCategoryTagAdapter();
                } else {
                    getCategoryTagListFromCache();
                }
            } else {
                getCategoryTagListFromCache();
            }

            // The first tap expands the search. It reveals the location card and the suggestions,
            // hides the grid, swaps which shadow shows, flips the location card in with an
            // animation and opens the keyboard on the tag field.
            searchCategory_View.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // flag makes this a one-way switch, so further taps do not restart the flip
                    // animation or reset the hint and heading.
                    if (!flag) {
                        auto_et_locationView.setVisibility(View.VISIBLE);
                        searchTop_Layout.setBackgroundColor(getResources().getColor(R.color.app_color));
                        suggestCategory_View.setVisibility(View.VISIBLE);
                        gridView_Category.setVisibility(View.GONE);
                        view_shadowToolBar.setVisibility(View.GONE);
                        view_shadowBottomBar.setVisibility(View.VISIBLE);
                        // Touch mode is turned on only here. From now on a tap places the cursor
                        // in the tag field instead of only firing a click.
                        auto_et_searchCategory.setFocusable(true);
                        auto_et_searchCategory.setFocusableInTouchMode(true);
                        auto_et_searchCategory.setHint(getResources().getString(R.string.post_title_request_hint));
                        Animator anim = AnimatorInflater.loadAnimator(getActivity(), R.animator.serachnewrequest_flip_on_horizantal);
                        anim.setTarget(auto_et_locationView);
                        anim.start();
                        txt_auto_searchCategory.setText("I am looking for");
                        auto_et_searchCategory.requestFocus();
                        InputMethodManager mgr = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                        mgr.showSoftInput(auto_et_searchCategory, InputMethodManager.SHOW_IMPLICIT);
                        // Setting the window mode to always visible reverses the hidden mode set
                        // when the view was created, so the keyboard stays up for typing a tag.
                        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
                        flag = true;
                    }
                }
            });

            // auto_et_location Click or touch RemoveText Auto complete keyboard
            auto_et_location.setOnTouchListener(new OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    // getCompoundDrawables returns the drawables in the order left, top, right,
                    // bottom, so index 2 is the icon at the end of the field.
                    final int DRAWABLE_RIGHT = 2;
                    if (event.getAction() == MotionEvent.ACTION_UP) {
                        // A release whose raw x falls within the right icon's width of getRight
                        // counts as a tap on that icon. For example, with getRight 1000 and an
                        // icon 48 wide, x of 952 or more clears the text. Returning true consumes
                        // the event, so no click follows.
                        if (event.getRawX() >= (auto_et_location.getRight() - auto_et_location.getCompoundDrawables()[DRAWABLE_RIGHT].getBounds().width())) {
                            auto_et_location.setText("");
                            auto_et_location.setFocusable(true);
                            auto_et_location.setFocusableInTouchMode(true);
                            return true;
                        }
                    }
                    // Touches elsewhere return false, so the view's normal handling and the click
                    // listener below still run.
                    return false;
                }
            });

            // auto_et_location Auto complete keyboard List value
            auto_et_location.addTextChangedListener(new TextWatcher() {
                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    try {
                        // A lookup starts only when the text is exactly one character long,
                        // whether from the first character typed or from deleting down to one.
                        // Later characters start no new request, and the drop-down filters the
                        // suggestions already loaded. A full address set by setText is longer than
                        // one character, so it starts no lookup.
                        if (s.toString().length() > 0 && s.toString().length() == 1) {
                            if (AppUtills.showLogs)
                                Log.v("HomeScreen_SearchNewRequest_Fragment", "if auto_et_location.addTextChangedListener...length.." + s.toString().length());
                            // A new PlacesTask is created each time because an AsyncTask instance
                            // can execute only once.
                            PlacesTask placesTask = new PlacesTask();
                            placesTask.execute(s.toString());
                        } else {
                            if (AppUtills.showLogs)
                                Log.v("HomeScreen_SearchNewRequest_Fragment", "else auto_et_location.addTextChangedListener...length.." + s.toString().length());
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void afterTextChanged(Editable s) {
                }
            });


            // auto_et_location Auto complete keyboard settenxt value
            auto_et_location.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    try {
                        if (AppUtills.showLogs)
                            Log.v("HomeScreen_SearchNewRequest_Fragment", "auto_et_location.setOnItemClickListener selectedPlaceAddress.." + (String) parent.getItemAtPosition(position));
                        // The chosen item is one of the description strings put into the adapter
                        // by PlaceParserTask. It is passed to
                        // AppUtills.saveLocationOnAutoCompleteItemClick together with this
                        // screen's log tag.
                        AppUtills.saveLocationOnAutoCompleteItemClick(getActivity(), "HomeScreen_SearchNewRequest_Fragment", (String) parent.getItemAtPosition(position));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });

            // auto_et_location Auto complete keyboard List value
            auto_et_location.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        // Turning on touch mode on the first click lets later taps focus the field
                        // and move the cursor directly.
                        auto_et_location.setFocusable(true);
                        auto_et_location.setFocusableInTouchMode(true);
                        // Moving the selection to the text length puts the cursor after the last
                        // character, so typing appends to the address already shown.
                        auto_et_location.setSelection(auto_et_location.getText().toString().length());
                        if (AppUtills.showLogs)
                            Log.e("HomeScreen_SearchNewRequest_Fragment", "Length Of auto_et_location.getText.." + auto_et_location.getText().toString().length());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });

            // LOAD CATEGORY GRIDIEM CLICK STARTACTIVITY ACTION
            gridView_Category.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(final AdapterView<?> adapterView, final View view, final int position, long id) {
                    try {
                        if (AppUtills.showLogs) {
                            Log.e("HomeScreen_SearchNewRequest_Fragment", "gridView_Category.setOnItemClickListener called");
                        }
                        // Each grid tap sends an analytics event before opening
                        // SubCategory_SearchNewRequest_Activity.
                        AppController_TallaLio.getTracker().send(new HitBuilders.EventBuilder()
                                .setCategory("TallaLio")
                                .setAction("click")
                                .setLabel("category_icon_SearchNewRequest")
                                .build());
                        Intent intent = new Intent(getActivity(), SubCategory_SearchNewRequest_Activity.class);
                        // The position is sent as a string, so the third cell sends '2'. The
                        // receiving screen has to read a string extra, not an int.
                        intent.putExtra("gridView_Category_position", "" + position);
                        getActivity().startActivity(intent);
                        // overridePendingTransition is called right after startActivity, so the
                        // fade replaces the default transition.
                        getActivity().overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });

            // LOAD AUTO TEXT ADAPTER LOAD
            auto_et_searchCategory.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    try {
                        if (AppUtills.showLogs)
                            Log.v("HomeScreen_SearchNewRequest_Fragment", "auto_et_searchCategory setOnItemClickListener..." + parent.getItemAtPosition(position));
                        String CategoryName = "";
                        String CategoryId = "";
                        String CategoryUrl = "";
                        String ParentCategoryUrl = "";
                        String ParentCategoryId = "";
                        String ParentCategoryName = "";
                        String TagName = "";
                        // Location is checked before the tag. An empty location field is cleared,
                        // given an error and focused, even when a tag was picked.
                        if (auto_et_location.getText().toString().length() > 0) {
                            if (auto_et_searchCategory.getText().toString().length() > 0) {
                                TagName = auto_et_searchCategory.getText().toString();
                                // TagName is compared case-sensitively with the full field text,
                                // and the loop does not stop at a match, so with duplicate tag
                                // names the last one supplies the ids. With no match, TagName
                                // keeps the typed text, the other fields stay empty, and the
                                // request is still submitted.
                                for (int i = 0; i < AppController_TallaLio.categoryTagList.size(); i++) {
                                    if (AppController_TallaLio.categoryTagList.get(i).get("TagName").equals(auto_et_searchCategory.getText().toString())) {
                                        if (AppUtills.showLogs)
                                            Log.v("HomeScreen_SearchNewRequest_Fragment", "auto_et_searchCategory setOnItemClickListener...CategoryId..." + AppController_TallaLio.categoryTagList.get(i).get("CategoryId"));
                                        CategoryName = AppController_TallaLio.categoryTagList.get(i).get("CategoryName");
                                        CategoryId = AppController_TallaLio.categoryTagList.get(i).get("CategoryId");
                                        CategoryUrl = AppController_TallaLio.categoryTagList.get(i).get("CategoryUrl");
                                        ParentCategoryUrl = AppController_TallaLio.categoryTagList.get(i).get("ParentCategoryUrl");
                                        ParentCategoryId = AppController_TallaLio.categoryTagList.get(i).get("ParentCategoryId");
                                        ParentCategoryName = AppController_TallaLio.categoryTagList.get(i).get("ParentCategoryName");
                                        TagName = AppController_TallaLio.categoryTagList.get(i).get("TagName");
                                    }
                                }
                                // ANALYTIC TRACKER
                                //------------------------
                                AppController_TallaLio.getTracker().send(new HitBuilders.EventBuilder()
                                        .setCategory("TallaLio")
                                        .setAction("click")
                                        .setLabel("searched_category_tag_SearchNewRequest")
                                        .build());

                                //------------------------
                                ArrayList<String> list = new ArrayList<String>();
                                // submitNewRequestPostFirst reads this list by index: 0 is the tag
                                // used as title, 1 and 2 the category name, 3 the category id, 4
                                // the parent name, 5 the parent id, 6 the parent URL and 7 '0'.
                                // Only indexes 0, 3 and 5 are read there, so their positions must
                                // be kept.
                                list.add("" + TagName);
                                list.add("" + CategoryName);
                                list.add("" + CategoryName);
                                list.add("" + CategoryId);
                                list.add("" + ParentCategoryName);
                                list.add("" + ParentCategoryId);
                                list.add("" + ParentCategoryUrl);
                                list.add("0");
                                // The 'auto_et_searchCategory' source string decides which
                                // analytics label is sent once the request is created.
                                submitNewRequestPostFirst(list, "auto_et_searchCategory");
                            } else {
                                // An empty tag field gets an error and focus, and nothing is sent.
                                auto_et_searchCategory.setError("please select category");
                                auto_et_searchCategory.setText("");
                                auto_et_searchCategory.requestFocus();
                            }
                        } else {
                            auto_et_location.setError("please select location");
                            auto_et_location.setText("");
                            auto_et_location.requestFocus();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });

            // The keyboard's search action runs the same checks as picking a suggestion, on
            // whatever text is in the field, so a typed tag can be submitted without choosing from
            // the drop-down.
            auto_et_searchCategory.setOnEditorActionListener(new TextView.OnEditorActionListener() {

                @Override
                public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                    try {
                        // Only IME_ACTION_SEARCH is handled. Other actions return false and keep
                        // their default handling.
                        if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                            if (AppUtills.showLogs)
                                Log.v("HomeScreen_SearchNewRequest_Fragment", "auto_et_searchCategory setOnEditorActionListener...");
                            String CategoryName = "";
                            String CategoryId = "";
                            String CategoryUrl = "";
                            String ParentCategoryUrl = "";
                            String ParentCategoryId = "";
                            String ParentCategoryName = "";
                            String TagName = "";
                            if (auto_et_location.getText().toString().length() > 0) {
                                if (auto_et_searchCategory.getText().toString().length() > 0) {
                                    TagName = auto_et_searchCategory.getText().toString();
                                    // This uses the same case-sensitive lookup as the drop-down
                                    // handler, where the last match wins; an unknown tag is
                                    // submitted with empty ids.
                                    for (int i = 0; i < AppController_TallaLio.categoryTagList.size(); i++) {
                                        if (AppController_TallaLio.categoryTagList.get(i).get("TagName").equals(auto_et_searchCategory.getText().toString())) {
                                            if (AppUtills.showLogs)
                                                Log.v("HomeScreen_SearchNewRequest_Fragment", "auto_et_searchCategory setOnItemClickListener...CategoryId..." + AppController_TallaLio.categoryTagList.get(i).get("CategoryId"));
                                            CategoryName = AppController_TallaLio.categoryTagList.get(i).get("CategoryName");
                                            CategoryId = AppController_TallaLio.categoryTagList.get(i).get("CategoryId");
                                            CategoryUrl = AppController_TallaLio.categoryTagList.get(i).get("CategoryUrl");
                                            ParentCategoryUrl = AppController_TallaLio.categoryTagList.get(i).get("ParentCategoryUrl");
                                            ParentCategoryId = AppController_TallaLio.categoryTagList.get(i).get("ParentCategoryId");
                                            ParentCategoryName = AppController_TallaLio.categoryTagList.get(i).get("ParentCategoryName");
                                            TagName = AppController_TallaLio.categoryTagList.get(i).get("TagName");
                                        }
                                    }

                                    // ANALYTIC TRACKER
                                    //------------------------
                                    AppController_TallaLio.getTracker().send(new HitBuilders.EventBuilder()
                                            .setCategory("TallaLio")
                                            .setAction("click")
                                            .setLabel("searched_category_tag_SearchNewRequest")
                                            .build());

                                    //------------------------
                                    ArrayList<String> list = new ArrayList<String>();
                                    list.add("" + TagName);
                                    list.add("" + CategoryName);
                                    list.add("" + CategoryName);
                                    list.add("" + CategoryId);
                                    list.add("" + ParentCategoryName);
                                    list.add("" + ParentCategoryId);
                                    list.add("" + ParentCategoryUrl);
                                    list.add("0");
                                    submitNewRequestPostFirst(list, "auto_et_searchCategory");
                                } else {
                                    auto_et_searchCategory.setError("please select category");
                                    auto_et_searchCategory.setText("");
                                    auto_et_searchCategory.requestFocus();
                                }
                            } else {
                                auto_et_location.setError("please select location");
                                auto_et_location.setText("");
                                auto_et_location.requestFocus();
                            }
                            // true is returned even when validation fails, so the search action is
                            // consumed in both cases and the keyboard does not act on it again.
                            return true;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    return false;
                }
            });

            // Each chip passes itself, so createSuggestCategoryNewRequest can read its text and
            // set an error on that chip.
            txt_suggestCategory1.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {
                        createSuggestCategoryNewRequest(txt_suggestCategory1);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });

            txt_suggestCategory2.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {
                        createSuggestCategoryNewRequest(txt_suggestCategory2);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });

            txt_suggestCategory3.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {
                        createSuggestCategoryNewRequest(txt_suggestCategory3);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });

            txt_suggestCategory4.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {
                        createSuggestCategoryNewRequest(txt_suggestCategory4);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });

            txt_suggestCategory5.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {
                        createSuggestCategoryNewRequest(txt_suggestCategory5);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });

            if (AppUtills.showLogs)
                Log.v("Splash_Activity", "checkGpsAndsaveLocationAddress called");
            // Starts the location save. The delayed task below copies
            // AppController_TallaLio.full_address into the field 1.5 seconds later, showing
            // whatever address is stored by then.
            AppUtills.checkGpsAndsaveLocationAddress(getActivity());
            handler = new Handler();
            runnable = new Runnable() {
                @Override
                public void run() {
                    try {
                        // A full address is longer than one character, so this setText starts no
                        // place lookup in the text watcher.
                        auto_et_location.setText(AppController_TallaLio.full_address);
                        auto_et_location.setSelection(auto_et_location.getText().toString().length());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            };
            // The Handler was created on the main thread in onCreateView, so the delayed setText
            // runs on the UI thread.
            handler.postDelayed(runnable, 1500);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The root view is returned even if setup threw part way through, in which case the views
        // after the failing step stay unbound.
        return rootView;
    }

    /**
     * Asks AppUtills.isVersionUpdate off the main thread. If an update is reported, it shows a
     * non-cancellable dialog; either button stores the current time as lastUpdateTime, which
     * onCreate uses to wait a day before asking again.
     */
    private void checkVersionUpdate() {
        try {
            if (AppUtills.showLogs)
                Log.v("HomeScreen_SearchNewRequest_Fragment", "checkVersionUpdate called");
            new AsyncTask<Boolean, Boolean, Boolean>() {
                Boolean isUpdate = false;

                @Override
                protected Boolean doInBackground(Boolean... params) {
                    try {
                        // If the check throws, isUpdate keeps its initial false and no dialog
                        // appears.
                        isUpdate = AppUtills.isVersionUpdate(getActivity(), "HomeScreen_SearchNewRequest_Fragment");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    return isUpdate;
                }

                @Override
                protected void onPostExecute(Boolean result) {
                    super.onPostExecute(result);
                    try {
                        if (result) {
                            if (AppUtills.showLogs)
                                Log.v("HomeScreen_SearchNewRequest_Fragment", "checkVersionUpdate dialog display called");
                            new AlertDialog.Builder(getActivity())
                                    .setIcon(R.drawable.app_icon)
                                    .setTitle(getResources().getString(R.string.app_name))
                                    .setCancelable(false)
                                    .setMessage("New Version of " + getResources().getString(R.string.app_name) + " is available!\n\nOpen Google Play Store and see the details?")
                                    .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int whichButton) {
                                            // The time is saved before leaving for the store, so
                                            // the 24-hour wait starts whichever button is pressed.
                                            AppController_TallaLio.getSpUserInfoTallalio().edit().putLong("lastUpdateTime", System.currentTimeMillis()).commit();
                                            // The store page opens as a search for this app's
                                            // package name, built from getPackageName.
                                            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/search?q=" + getActivity().getPackageName()));
                                            startActivity(intent);
                                            dialog.dismiss();
                                        }
                                    }).setNegativeButton("No", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int whichButton) {
                                    AppController_TallaLio.getSpUserInfoTallalio().edit().putLong("lastUpdateTime", System.currentTimeMillis()).commit();
                                    dialog.dismiss();
                                }
                            }).show();

                        } else {
                            if (AppUtills.showLogs)
                                Log.v("HomeScreen_SearchNewRequest_Fragment", "checkVersionUpdate dialog display not called");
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
     * Sends the stored install details with the user id to the 'UpdatePlayStoreSetting' action. A
     * success status writes the FirstInstallUserId marker, which stops onCreate from sending them
     * again.
     */
    private void registerUserIdPlayStoreSetting() {
        try {
            new AsyncTask<Void, Void, String>() {

                @Override
                protected String doInBackground(Void... params) {
                    String resultData = "";
                    try {
                        JSONObject jobj = new JSONObject();
                        if (AppUtills.showLogs)
                            Log.v("HomeScreen_SearchNewRequest_Fragment", "registerUserIdPlayStoreSetting UserId..." + AppController_TallaLio.getSpUserInfoTallalio().getString("UserId", ""));
                        jobj.put("UserId", AppController_TallaLio.getSpUserInfoTallalio().getString("UserId", ""));
                        jobj.put("DeviceUserId", AppController_TallaLio.getSpIsFirstInstallTallalio().getString("mat_deviceUserId", ""));
                        // Latitude and Longitude are parsed as doubles. A missing value defaults
                        // to '' and parseDouble throws, so resultData stays '', onPostExecute
                        // fails to parse it, the marker is not written, and the next creation
                        // tries again.
                        jobj.put("Latitude", Double.parseDouble(AppController_TallaLio.getSpIsFirstInstallTallalio().getString("Latitude", "")));
                        jobj.put("Longitude", Double.parseDouble(AppController_TallaLio.getSpIsFirstInstallTallalio().getString("Longitude", "")));
                        // Utmsources joins the referral source, the install referrer and the
                        // referral URL from getMobileAppTracker into one labelled string.
                        jobj.put("Utmsources", "source : " + AppController_TallaLio.getMobileAppTracker().getReferralSource() + " referrer : " + AppController_TallaLio.getMobileAppTracker().getInstallReferrer() + " referelurl : " + AppController_TallaLio.getMobileAppTracker().getReferralUrl());
                        jobj.put("Isuninstalled", AppController_TallaLio.getSpIsFirstInstallTallalio().getString("Isuninstalled", ""));
                        jobj.put("Id", AppController_TallaLio.getSpIsFirstInstallTallalio().getString("Id", ""));
                        jobj.put("City", AppController_TallaLio.getSpIsFirstInstallTallalio().getString("City", ""));
                        jobj.put("DeviceId", "" + AppController_TallaLio.getSpIsFirstInstallTallalio().getString("gcm_deviceId", ""));
                        jobj.put("ApkVersionName", "" + AppController_TallaLio.getSpIsFirstInstallTallalio().getString("ApkVersionName", ""));
                        jobj.put("DeviceInfo", AppController_TallaLio.getSpIsFirstInstallTallalio().getString("DeviceInfo", ""));
                        resultData = AppUtills.callWebService(AppUtills.ParseData2Send(jobj, "UpdatePlayStoreSetting", "HomeScreen_SearchNewRequest_Fragment"), getResources().getString(R.string.Api_Url), "HomeScreen_SearchNewRequest_Fragment");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    return resultData;
                }

                @Override
                protected void onPostExecute(String resultData) {
                    try {
                        // An empty or non-JSON reply throws here and is only printed, leaving the
                        // marker unset.
                        JSONObject jsn_resultData = new JSONObject(resultData);
                        if (jsn_resultData.getString("status").equalsIgnoreCase("success")) {
                            if (AppUtills.showLogs)
                                Log.v("HomeScreen_SearchNewRequest_Fragment", "registerUserIdPlayStoreSetting response get success!!");
                            AppController_TallaLio.getSpIsFirstInstallTallalio().edit().putString("FirstInstallUserId", "userIdinstalled").commit();
                        } else {
                            if (AppUtills.showLogs)
                                Log.v("HomeScreen_SearchNewRequest_Fragment", "registerUserIdPlayStoreSetting response get Failed!!");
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
     * Dismisses the shared spinner and hides the search area, the suggestions and the grid,
     * leaving the no-internet layout under the top shadow.
     */
    private void showNoInternetLayout() {
        try {
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
                progressDialog = null;
            }
            view_shadowToolBar.setVisibility(View.VISIBLE);
            view_shadowBottomBar.setVisibility(View.GONE);
            searchTop_Layout.setVisibility(View.GONE);
            suggestCategory_View.setVisibility(View.GONE);
            gridView_Category.setVisibility(View.GONE);
            noInternet_Layout.setVisibility(View.VISIBLE);
            noItems_Layout.setVisibility(View.GONE);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Works like showNoInternetLayout but shows the no-items layout and sets its image and its
     * noCategoryFound title inside the included error view.
     */
    private void showNoItemsLayout() {
        try {
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
                progressDialog = null;
            }
            view_shadowToolBar.setVisibility(View.VISIBLE);
            view_shadowBottomBar.setVisibility(View.GONE);
            searchTop_Layout.setVisibility(View.GONE);
            suggestCategory_View.setVisibility(View.GONE);
            gridView_Category.setVisibility(View.GONE);
            noInternet_Layout.setVisibility(View.GONE);
            noItems_Layout.setVisibility(View.VISIBLE);
            ImageView error_image = (ImageView) noItems_error_view_layout.findViewById(R.id.error_image);
            error_image.setBackgroundResource(R.drawable.no_item_error_big);
            TextView error_title = (TextView) noItems_error_view_layout.findViewById(R.id.error_title);
            error_title.setText(getResources().getString(R.string.noCategoryFound));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // LOAD CATEGORY LIST FROM CACHE(asyncCallback) AND OFFLINE DATA DOWNLOAD
    private void getCategoryListFromCache() {
        // Looks up 'BindCategoryMenuList' in the object cache. A hit is parsed straight into the
        // grid; a miss or a cache failure calls the service when online, and shows the no-internet
        // layout otherwise. The callback arrives later, so it relies on the view fields being
        // bound by then.
        try {
            AppController_TallaLio.getCacheManager().getAsync("BindCategoryMenuList", CacheClass.class, AppController_TallaLio.getObjectType(), new GetCallback<CacheClass>() {
                @Override
                public void onSuccess(CacheClass myObject) {
                    try {
                        if (myObject != null) {
                            // The cached string is a complete earlier service reply, so it goes
                            // through the same parser as a fresh one.
                            getCategoryList(myObject.getSaveString().toString());
                        } else {
                            // GET CATEGORY LIST API HIT
                            if (AppUtills.isNetworkAvailable(getActivity())) {
                                if (AppUtills.showLogs)
                                    Log.v("HomeScreen_SearchNewRequest_Fragment", "In getCategoryListFromCache executeCategoryList() called");
                                executeCategoryList();
                            } else {
                                if (AppUtills.showLogs)
                                    Log.v("HomeScreen_SearchNewRequest_Fragment", "onCreate internet not found else called");
                                showNoInternetLayout();
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        if (AppUtills.showLogs)
                            Log.v("HomeScreen_SearchNewRequest_Fragment", "crashed");
                        // An error while parsing or binding the cached copy also ends on the
                        // no-internet layout.
                        showNoInternetLayout();
                    }
                }

                @Override
                public void onFailure(Exception e) {
                    try {
                        if (AppUtills.isNetworkAvailable(getActivity())) {
                            if (AppUtills.showLogs)
                                Log.v("HomeScreen_SearchNewRequest_Fragment", "In getCategoryListFromCache executeCategoryList() called");
                            executeCategoryList();
                        } else {
                            if (AppUtills.showLogs)
                                Log.v("HomeScreen_SearchNewRequest_Fragment", "onCreate internet not found else called");
                            showNoInternetLayout();
                        }
                    } catch (Exception e2) {
                        e2.printStackTrace();
                        if (AppUtills.showLogs)
                            Log.v("HomeScreen_SearchNewRequest_Fragment", "crashed");
                        showNoInternetLayout();
                    }
                }
            });

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Fetches the category menu with the spinner shown. A success reply is cached under
     * 'BindCategoryMenuList' before it is parsed, so a later visit with an empty list reads it
     * from the cache.
     */
    private void executeCategoryList() {
        new AsyncTask<Void, Void, String>() {
            @Override
            protected void onPreExecute() {
                try {
                    // Reuses the shared dialog when one exists and creates one otherwise. The
                    // isShowing checks avoid a second show while another task already displays it.
                    if (progressDialog != null) {
                        if (!progressDialog.isShowing()) {
                            progressDialog.show();
                        }
                    } else {
                        progressDialog = ProgressDialogCustom_Layout.getCustomProgressDialog(getActivity());
                        if (!progressDialog.isShowing()) {
                            progressDialog.show();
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
                    resultData = AppUtills.callWebService(AppUtills.ParseData2Send("BindCategoryMenuList", "HomeScreen_SearchNewRequest_Fragment"), getResources().getString(R.string.Api_Url), "HomeScreen_SearchNewRequest_Fragment");
                } catch (Exception e) {
                    if (AppUtills.showLogs)
                        Log.v("HomeScreen_SearchNewRequest_Fragment", "executeCategoryList response get Exception Service Stoped!!");
                    // resultData stays "", so onPostExecute's catch shows the layout on the UI thread
                }
                // An exception leaves '' as the result. new JSONObject then throws in
                // onPostExecute, which shows the no-items layout on the UI thread.
                return resultData;
            }

            @Override
            protected void onPostExecute(String resultData) {
                try {
                    if (progressDialog != null && progressDialog.isShowing()) {
                        progressDialog.dismiss();
                        progressDialog = null;
                    }
                    JSONObject jobj = new JSONObject(resultData);
                    String status = jobj.getString("status");
                    // Any status other than success, compared ignoring case, shows the no-items
                    // layout, and the reply is not cached.
                    if (status.equalsIgnoreCase("success")) {
                        // Caching happens before getCategoryList, so a reply that then fails to
                        // parse is still stored and is read again on the next cache hit.
                        AppUtills.putInCache("BindCategoryMenuList", resultData, AppController_TallaLio.getCacheManager());
                        getCategoryList(resultData);
                    } else {
                        if (AppUtills.showLogs)
                            Log.v("HomeScreen_SearchNewRequest_Fragment", "executeCategoryList response get Failed Service Stoped!!");
                        showNoItemsLayout();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    if (AppUtills.showLogs)
                        Log.v("HomeScreen_SearchNewRequest_Fragment", "crashed");
                    showNoItemsLayout();
                }
            }
        }.execute(null, null, null);
    }

    /**
     * Parses the 'data' array into the shared categoryList and binds the grid. It then makes sure
     * the child-category reply is cached, fetching it only when the cache has no entry.
     */
    private void getCategoryList(String resultData) {
        try {
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
                progressDialog = null;
            }
            //OFFLINE DATA BIND
            // ASSIGN ALL ARRAY TO THIS JSONARAY
            JSONObject jsn_resultData = new JSONObject(resultData);
            JSONArray jsn_resultData_array = new JSONArray();
            // getJSONArray throws when 'data' is missing, and each getString below throws on a
            // missing field. One incomplete item therefore ends the loop, keeping only the items
            // before it, and the grid is not bound.
            jsn_resultData_array = jsn_resultData.getJSONArray("data");
            // The list is shared through AppController_TallaLio. Clearing first keeps a reload
            // from duplicating entries.
            AppController_TallaLio.categoryList.clear();
            for (int i = 0; i < jsn_resultData_array.length(); i++) {
                JSONObject jsn_resultData_array_item = jsn_resultData_array.getJSONObject(i);
                // ASSIGN ITEM VALUE TO THIS OBJECT
                HashMap<String, String> categroylist_arrayItem = new HashMap<String, String>();
                // Each map copies eight JSON fields under their own names, all stored as strings.
                categroylist_arrayItem.put("CategoryId", jsn_resultData_array_item.getString("CategoryId").toString());
                categroylist_arrayItem.put("CategoryName", jsn_resultData_array_item.getString("CategoryName").toString());
                categroylist_arrayItem.put("CategoryLevel", jsn_resultData_array_item.getString("CategoryLevel").toString());
                categroylist_arrayItem.put("CategoryUrl", jsn_resultData_array_item.getString("CategoryUrl").toString());
                categroylist_arrayItem.put("CategoryImage", jsn_resultData_array_item.getString("CategoryImage").toString());
                categroylist_arrayItem.put("CategoryCoverImage", jsn_resultData_array_item.getString("CategoryCoverImage").toString());
                categroylist_arrayItem.put("ParentCategoryName", jsn_resultData_array_item.getString("ParentCategoryName").toString());
                categroylist_arrayItem.put("ParentCategoryId", jsn_resultData_array_item.getString("ParentCategoryId").toString());
                AppController_TallaLio.categoryList.add(categroylist_arrayItem);
            }
            if (AppUtills.showLogs)
                Log.v("HomeScreen_SearchNewRequest_Fragment", "In getCategoryList AppController_TallaLio.categoryList.." + AppController_TallaLio.categoryList);
            // The grid is bound before the child list is checked, so the child-list lookup never
            // delays showing the categories.
            setCategoryGridAdapter();
            // GET CATEGORY CHILD LIST API HIT
            AppController_TallaLio.getCacheManager().getAsync("BindChildCategoryList", CacheClass.class, AppController_TallaLio.getObjectType(), new GetCallback<CacheClass>() {
                @Override
                public void onSuccess(CacheClass myObject) {
                    // A cache hit for the child list does nothing here. Only a miss starts a
                    // fetch, and that reply is stored in the cache without being parsed in this
                    // class.
                    if (myObject == null) {
                        try {
                            if (AppUtills.isNetworkAvailable(getActivity())) {
                                if (AppUtills.showLogs)
                                    Log.v("HomeScreen_SearchNewRequest_Fragment", "In getCatagoryTagResult executeCategoryChildList() called");
                                executeCategoryChildList();
                            } else {
                                if (AppUtills.showLogs)
                                    Log.v("HomeScreen_SearchNewRequest_Fragment", "onCreate internet not found else called");
                                showNoInternetLayout();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            if (AppUtills.showLogs)
                                Log.v("HomeScreen_SearchNewRequest_Fragment", "crashed");
                            // An error here shows the no-items layout, which also hides the grid
                            // bound just above.
                            showNoItemsLayout();
                        }
                    }
                }

                @Override
                public void onFailure(Exception e) {
                    try {
                        if (AppUtills.isNetworkAvailable(getActivity())) {
                            if (AppUtills.showLogs)
                                Log.v("HomeScreen_SearchNewRequest_Fragment", "In getCatagoryTagResult executeCategoryChildList() called");
                            executeCategoryChildList();
                        } else {
                            if (AppUtills.showLogs)
                                Log.v("HomeScreen_SearchNewRequest_Fragment", "onCreate internet not found else called");
                            if (AppUtills.showLogs)
                                Log.v("HomeScreen_SearchNewRequest_Fragment", "crashed");
                            showNoInternetLayout();
                        }
                    } catch (Exception e2) {
                        e2.printStackTrace();
                        if (AppUtills.showLogs)
                            Log.v("HomeScreen_SearchNewRequest_Fragment", "crashed");
                        showNoItemsLayout();
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Switches to the normal state: top shadow and search layout visible, the grid shown with a
     * new adapter, and the suggestions and both error layouts hidden. A null or empty categoryList
     * only logs and leaves the current views unchanged.
     */
    private void setCategoryGridAdapter() {
        try {
            if (AppController_TallaLio.categoryList != null) {
                if (AppController_TallaLio.categoryList.size() != 0) {
                    // CATEGORY LIST DATA SET ON ADAPTER  AND NO ITEM LAYOUT EXCLUDE
                    if (AppUtills.showLogs)
                        Log.v("HomeScreen_SearchNewRequest_Fragment", "after api hit if to run SearchNewrRequest_Fragment_GridAdapter");
                    view_shadowToolBar.setVisibility(View.VISIBLE);
                    view_shadowBottomBar.setVisibility(View.GONE);
                    searchTop_Layout.setVisibility(View.VISIBLE);
                    suggestCategory_View.setVisibility(View.GONE);
                    gridView_Category.setVisibility(View.VISIBLE);
                    noInternet_Layout.setVisibility(View.GONE);
                    noItems_Layout.setVisibility(View.GONE);
                    // The adapter is built from the activity alone, so no list is passed to it
                    // from this class.
                    adapter = new SearchNewrRequest_Fragment_GridAdapter(getActivity());
                    gridView_Category.setAdapter(adapter);
                    adapter.notifyDataSetChanged();
                } else {
                    if (AppUtills.showLogs)
                        Log.v("HomeScreen_SearchNewRequest_Fragment", "setCategoryGridAdapter AppController_TallaLio.categoryList.size().." + AppController_TallaLio.categoryList.size());
                }
            } else {
                if (AppUtills.showLogs)
                    Log.v("HomeScreen_SearchNewRequest_Fragment", "setCategoryGridAdapter AppController_TallaLio.categoryTagList is null.");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Fetches 'BindChildCategoryList' without showing a spinner and caches a success reply. A
     * failure shows the no-items layout only when categoryList is empty, so a loaded grid stays
     * visible.
     */
    private void executeCategoryChildList() {
        new AsyncTask<Void, Void, String>() {
            @Override
            protected String doInBackground(Void... params) {
                String resultData = "";
                try {
                    resultData = AppUtills.callWebService(AppUtills.ParseData2Send("BindChildCategoryList", "HomeScreen_SearchNewRequest_Fragment"), getResources().getString(R.string.Api_Url), "HomeScreen_SearchNewRequest_Fragment");
                } catch (Exception e) {
                    if (AppUtills.showLogs)
                        Log.v("HomeScreen_SearchNewRequest_Fragment", "executeCategoryChildList response get Exception Service Stoped!!");
                    // doInBackground runs off the main thread, so the layout change is posted to
                    // the main looper instead of being made here.
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            // the child list is only cached here: a failure hides no category grid
                            if (AppController_TallaLio.categoryList.isEmpty())
                                showNoItemsLayout();
                        }
                    });
                }
                // After an exception this also returns ''. That fails to parse in onPostExecute
                // and is only printed there, so the posted runnable is the only visible reaction
                // to the failure.
                return resultData;
            }

            @Override
            protected void onPostExecute(String resultData) {
                try {
                    // Dismisses the shared spinner even though this task never shows it, so it can
                    // close a spinner opened by executeCategoryList or by a submit still in
                    // progress.
                    if (progressDialog != null && progressDialog.isShowing()) {
                        progressDialog.dismiss();
                        progressDialog = null;
                    }
                    JSONObject jobj = new JSONObject(resultData);
                    String status = jobj.getString("status");
                    if (status.equalsIgnoreCase("success")) {
                        AppUtills.putInCache("BindChildCategoryList", resultData, AppController_TallaLio.getCacheManager());
                    } else {
                        if (AppUtills.showLogs)
                            Log.v("HomeScreen_SearchNewRequest_Fragment", "executeCategoryChildList response get Failed Service Stoped!!");
                        if (AppController_TallaLio.categoryList.isEmpty())
                            showNoItemsLayout();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }.execute(null, null, null);
    }

    // LOAD CATEGORY TAG LIST FROM CACHE(asyncCallback) AND OFFLINE DATA DOWNLOAD
    private void getCategoryTagListFromCache() {
        // Follows the same cache-then-service order as the category list, using the key
        // 'CatagoryTag'. A miss without a connection shows the no-internet layout; an error while
        // handling the cached copy shows the no-items layout.
        try {
            if (AppUtills.showLogs)
                Log.v("HomeScreen_SearchNewRequest_Fragment", "getCategoryTagListFromCache() is called");
            AppController_TallaLio.getCacheManager().getAsync("CatagoryTag", CacheClass.class, AppController_TallaLio.getObjectType(), new GetCallback<CacheClass>() {
                @Override
                public void onSuccess(CacheClass myObject) {
                    try {
                        if (myObject != null) {
                            getCatagoryTagResult(myObject.getSaveString().toString());
                        } else {
                            // CATEGORYTAG API HIT
                            if (AppUtills.isNetworkAvailable(getActivity())) {
                                if (AppUtills.showLogs)
                                    Log.v("HomeScreen_SearchNewRequest_Fragment", "onCreate executeCategoryTag() called");
                                executeCategoryTag();
                            } else {
                                if (AppUtills.showLogs)
                                    Log.v("HomeScreen_SearchNewRequest_Fragment", "onCreate internet not found else called");
                                showNoInternetLayout();
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        if (AppUtills.showLogs)
                            Log.v("HomeScreen_SearchNewRequest_Fragment", "crashed");
                        showNoItemsLayout();
                    }
                }

                @Override
                public void onFailure(Exception e) {
                    try {
                        if (AppUtills.isNetworkAvailable(getActivity())) {
                            if (AppUtills.showLogs)
                                Log.v("HomeScreen_SearchNewRequest_Fragment", "onCreate executeLoginLog() called user id: " + AppController_TallaLio.getSpUserInfoTallalio().getString("user_id", "").toString());
                            executeCategoryTag();
                        } else {
                            if (AppUtills.showLogs)
                                Log.v("HomeScreen_SearchNewRequest_Fragment", "onCreate internet not found else called");
                            showNoInternetLayout();
                        }
                    } catch (Exception e2) {
                        e2.printStackTrace();
                        if (AppUtills.showLogs)
                            Log.v("HomeScreen_SearchNewRequest_Fragment", "crashed");
                        showNoItemsLayout();
                    }
                }
            });

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Fetches the tag list without opening a spinner. A success reply is cached and parsed;
     * anything else, including the empty result after an exception, shows the no-internet layout.
     */
    private void executeCategoryTag() {
        new AsyncTask<Void, Void, String>() {
            @Override
            protected String doInBackground(Void... params) {
                String resultData = "";
                try {
                    resultData = AppUtills.callWebService(AppUtills.ParseData2Send("CatagoryTag", "HomeScreen_SearchNewRequest_Fragment"), getResources().getString(R.string.Api_Url), "HomeScreen_SearchNewRequest_Fragment");
                } catch (Exception e) {
                    if (AppUtills.showLogs)
                        Log.v("HomeScreen_SearchNewRequest_Fragment", "executeCategoryTag response get Exception Service Stoped!!");
                    // resultData stays "", so onPostExecute's catch shows the layout on the UI thread
                }
                return resultData;
            }

            @Override
            protected void onPostExecute(String resultData) {
                try {
                    // As in executeCategoryChildList, this closes whichever spinner happens to be
                    // open.
                    if (progressDialog != null && progressDialog.isShowing()) {
                        progressDialog.dismiss();
                        progressDialog = null;
                    }
                    JSONObject jobj = new JSONObject(resultData);
                    String status = jobj.getString("status");
                    if (status.equalsIgnoreCase("success")) {
                        AppUtills.putInCache("CatagoryTag", resultData, AppController_TallaLio.getCacheManager());
                        getCatagoryTagResult(resultData);
                    } else {
                        if (AppUtills.showLogs)
                            Log.v("HomeScreen_SearchNewRequest_Fragment", "executeCategoryTag response get Failed Service Stoped!!");
                        // A non-success status ends on the no-internet layout, which hides the
                        // grid even if the categories loaded.
                        showNoInternetLayout();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    if (AppUtills.showLogs)
                        Log.v("HomeScreen_SearchNewRequest_Fragment", "crashed");
                    showNoInternetLayout();
                }
            }
        }.execute(null, null, null);
    }

    // LOAD CATEGORY TAG LIST
    private void getCatagoryTagResult(String resultData) {
        // Rebuilds categoryTagList from the 'data' array and refreshes the tag drop-down. The
        // lookups in the tag handlers and in createSuggestCategoryNewRequest read the TagName,
        // CategoryId and parent fields stored here.
        try {
            // OFFLINE DATA BIND
            // PARSE ALL ITEMS VALUE FROM JSONOBJECT
            JSONObject jsn_resultData = new JSONObject(resultData);
            // ASSIGN ALL ARRAY TO THIS JSONARAY
            JSONArray jsn_resultData_array = new JSONArray();
            jsn_resultData_array = jsn_resultData.getJSONArray("data");
            // The list is cleared before refilling, so a reload does not duplicate tags. A missing
            // field in any item throws after the clear, keeping only the earlier items and jumping
            // to the no-internet layout.
            AppController_TallaLio.categoryTagList.clear();
            for (int i = 0; i < jsn_resultData_array.length(); i++) {
                JSONObject jsn_resultData_array_item = jsn_resultData_array.getJSONObject(i);
                HashMap<String, String> categroytag_arrayItem = new HashMap<String, String>();
                categroytag_arrayItem.put("CategoryTagId", jsn_resultData_array_item.getString("CategoryTagId"));
                categroytag_arrayItem.put("TagName", jsn_resultData_array_item.getString("TagName"));
                categroytag_arrayItem.put("CategoryId", jsn_resultData_array_item.getString("CategoryId"));
                categroytag_arrayItem.put("CategoryName", jsn_resultData_array_item.getString("CategoryName"));
                categroytag_arrayItem.put("CategoryUrl", jsn_resultData_array_item.getString("CategoryUrl"));
                categroytag_arrayItem.put("ParentTagId", jsn_resultData_array_item.getString("ParentTagId"));
                categroytag_arrayItem.put("ParentCategoryUrl", jsn_resultData_array_item.getString("ParentCategoryUrl"));
                categroytag_arrayItem.put("ParentCategoryId", jsn_resultData_array_item.getString("ParentCategoryId"));
                categroytag_arrayItem.put("ParentCategoryName", jsn_resultData_array_item.getString("ParentCategoryName"));
                AppController_TallaLio.categoryTagList.add(categroytag_arrayItem);
            }
            if (AppUtills.showLogs)
                Log.v("HomeScreen_SearchNewRequest_Fragment", "In getCatagoryTagResult AppController_TallaLio.categoryTagList.." + AppController_TallaLio.categoryTagList);
            setCategoryTagAdapter();
        } catch (Exception e) {
            e.printStackTrace();
            if (AppUtills.showLogs)
                Log.v("HomeScreen_SearchNewRequest_Fragment", "executeCategoryTag response get GetCatagoryTagResult Exception Service Stoped!!");
            showNoInternetLayout();
        }
    }

    /**
     * Builds a new ArrayAdapter of TagName strings, in list order, for the tag field; duplicate
     * names stay as separate rows. A null or empty list only logs and leaves any adapter already
     * set.
     */
    private void setCategoryTagAdapter() {
        try {
            if (AppController_TallaLio.categoryTagList != null) {
                if (AppController_TallaLio.categoryTagList.size() != 0) {
                    // CATEGORY TAG LIST DATA SET ON ADAPTER
                    ArrayAdapter<String> autoAdapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_list_item_1);
                    for (int i = 0; i < AppController_TallaLio.categoryTagList.size(); i++) {
                        autoAdapter.add(AppController_TallaLio.categoryTagList.get(i).get("TagName"));
                    }
                    // The drop-down rows use simple_spinner_dropdown_item, while
                    // simple_list_item_1 from the constructor is the item view.
                    autoAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                    auto_et_searchCategory.setAdapter(autoAdapter);
                } else {
                    if (AppUtills.showLogs)
                        Log.v("HomeScreen_SearchNewRequest_Fragment", "setCategoryTagAdapter AppController_TallaLio.categoryTagList.size().." + AppController_TallaLio.categoryTagList.size());
                }
            } else {
                if (AppUtills.showLogs)
                    Log.v("HomeScreen_SearchNewRequest_Fragment", "setCategoryTagAdapter AppController_TallaLio.categoryTagList is null.");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    // Shows the location settings dialog after a short delay
    private void showGPSHomeCustomDialogWithThread() {
        // After one second, shows a non-cancellable dialog from AppUtills.createDialog with the
        // location message. Its button opens the system location settings with request code 102,
        // the code onActivityResult checks.
        try {
            handler = new Handler();
            runnable = new Runnable() {
                @Override
                public void run() {
                    try {
                        dialog = AppUtills.createDialog(getActivity(), true);
                        dialog.setCancelable(false);
                        TextView dialog4all_txt = (TextView) dialog.findViewById(R.id.txt_DialogTitle);
                        // The message string resource is rendered as HTML, so markup in it becomes
                        // styled text.
                        dialog4all_txt.setText(Html.fromHtml(getResources().getString(R.string.dialog_txt_location)));
                        dialog4all_txt.setTextColor(getResources().getColor(R.color.black));
                        TextView txt_submit = (TextView) dialog.findViewById(R.id.txt_submit);
                        txt_submit.setText(getResources().getString(R.string.dialog_txt_go_settings));
                        txt_submit.setOnClickListener(new OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                getActivity().startActivityForResult(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS), 102);
                            }
                        });
                        dialog.show();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            };
            handler.postDelayed(runnable, 1000);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // After returning from the location settings with GPS on, reload the address after a delay
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        try {
            if (AppUtills.showLogs)
                Log.v("HomeScreen_SearchNewRequest_Fragment", "onActivityResult requestCode.." + requestCode);
            if (AppUtills.showLogs)
                Log.v("HomeScreen_SearchNewRequest_Fragment", "onActivityResult resultCode.." + resultCode);
            // Both conditions must hold: request code 102 and GPS reported on. Returning with GPS
            // still off leaves the non-cancellable dialog open.
            if (AppUtills.isGpsOn(getActivity()) && requestCode == 102) {
                if (AppUtills.showLogs)
                    Log.v("HomeScreen_SearchNewRequest_Fragment", "onActivityResult result ok and location on ");
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }
                handler = new Handler();
                runnable = new Runnable() {
                    @Override
                    public void run() {
                        try {
                            if (AppUtills.showLogs)
                                Log.v("HomeScreen_SearchNewRequest_Fragment", "onActivityResult checkGpsAndsaveLocationAddress called");
                            AppUtills.checkGpsAndsaveLocationAddress(getActivity());
                            auto_et_location.setText(AppController_TallaLio.full_address);
                            auto_et_location.setSelection(auto_et_location.getText().toString().length());
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                };
                // Waits five seconds, longer than the 1.5 seconds used on first display, before
                // putting AppController_TallaLio.full_address into the field as it is stored at
                // that moment.
                handler.postDelayed(runnable, 5000);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Turns a chip's text into the same eight-item list that the tag field builds, and submits it
     * after one second.
     */
    private void createSuggestCategoryNewRequest(TextView txt_suggestCategory) {
        try {
            String CategoryName = "";
            String CategoryId = "";
            String CategoryUrl = "";
            String ParentCategoryUrl = "";
            String ParentCategoryId = "";
            String ParentCategoryName = "";
            String TagName = "";
            // An empty chip only gets an error and focus, and nothing is sent.
            if (txt_suggestCategory.getText().toString().length() > 0) {
                for (int i = 0; i < AppController_TallaLio.categoryTagList.size(); i++) {
                    // Matching ignores case on both sides, so a chip 'Plumber' matches a tag
                    // 'plumber'. The loop does not stop, so the last matching tag wins.
                    if (AppController_TallaLio.categoryTagList.get(i).get("TagName").toLowerCase().equalsIgnoreCase(txt_suggestCategory.getText().toString().toLowerCase())) {
                        CategoryName = AppController_TallaLio.categoryTagList.get(i).get("CategoryName");
                        CategoryId = AppController_TallaLio.categoryTagList.get(i).get("CategoryId");
                        CategoryUrl = AppController_TallaLio.categoryTagList.get(i).get("CategoryUrl");
                        ParentCategoryUrl = AppController_TallaLio.categoryTagList.get(i).get("ParentCategoryUrl");
                        ParentCategoryId = AppController_TallaLio.categoryTagList.get(i).get("ParentCategoryId");
                        ParentCategoryName = AppController_TallaLio.categoryTagList.get(i).get("ParentCategoryName");
                        TagName = AppController_TallaLio.categoryTagList.get(i).get("TagName");
                    }

                }
                // ANALYTIC TRACKER
                //------------------------
                AppController_TallaLio.getTracker().send(new HitBuilders.EventBuilder()
                        .setCategory("TallaLio")
                        .setAction("click")
                        .setLabel("top_category_SearchNewRequest")
                        .build());
                //------------------------
                final ArrayList<String> list = new ArrayList<String>();
                // With no matching tag, the lowercased chip text becomes the title and every id
                // stays empty. For example, a chip 'Yoga' with no tag sends the title 'yoga'.
                if (TagName.equals("")) {
                    list.add("" + txt_suggestCategory.getText().toString().toLowerCase());
                } else {
                    list.add("" + TagName);
                }
                list.add("" + CategoryName);
                list.add("" + CategoryName);
                list.add("" + CategoryId);
                list.add("" + ParentCategoryName);
                list.add("" + ParentCategoryId);
                list.add("" + ParentCategoryUrl);
                list.add("0");
                // The local runnable and handler shadow the fields of the same name, so this delay
                // does not replace the field's runnable.
                Runnable runnable = new Runnable() {
                    @Override
                    public void run() {
                        if (AppUtills.showLogs)
                            Log.v("WelcomeScreen_Activity", "submitNewRequestPostFirst called");
                        submitNewRequestPostFirst(list, "txt_suggestCategory");
                    }
                };
                Handler handler = new Handler();
                // Created from a click on the main thread, so submitNewRequestPostFirst runs on
                // the UI thread one second after the tap.
                handler.postDelayed(runnable, 1000);
            } else {
                txt_suggestCategory.setError("please select suggest category");
                txt_suggestCategory.requestFocus();
                return;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Posts a new request, built from the list and the stored location, to 'CreateUpdatePost'. On
     * success it saves the reply's step list and request details, then opens the question screen
     * or the create screen. On failure it shows the server message or the network alert; offline,
     * it shows the network alert and starts no task.
     */
    private void submitNewRequestPostFirst(final ArrayList<String> list, final String from) {
        try {
            if (AppUtills.isNetworkAvailable(getActivity())) {
                new AsyncTask<Void, Void, String>() {
                    @Override
                    protected void onPreExecute() {
                        try {
                            if (progressDialog != null) {
                                if (!progressDialog.isShowing()) {
                                    progressDialog.show();
                                }
                            } else {
                                progressDialog = ProgressDialogCustom_Layout.getCustomProgressDialog(getActivity());
                                if (!progressDialog.isShowing()) {
                                    progressDialog.show();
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
                            JSONObject jobj = new JSONObject();
                            if (AppUtills.showLogs)
                                Log.v("HomeScreen_SearchNewRequest_Fragment", "submitNewRequestPostFirst list.size()......" + list.size());
                            // An empty index 5 is sent as the fixed identifier string instead of
                            // ''. Index 3 below is handled the same way, so an unmatched tag sends
                            // that string for both ids.
                            if (list.get(5).toString().equals("")) {
                                jobj.put("ParentCategoryId", "00000000-0000-0000-0000-000000000000");
                            } else {
                                jobj.put("ParentCategoryId", "" + list.get(5).toString());
                            }
                            if (list.get(3).toString().equals("")) {
                                jobj.put("CategoryId", "00000000-0000-0000-0000-000000000000");
                            } else {
                                jobj.put("CategoryId", "" + list.get(3).toString());
                            }
                            jobj.put("UploadedImagesList", "");
                            jobj.put("UploadVideoUrl", "");
                            // The title is index 0: the matched TagName, or the text typed into
                            // the tag field or shown on the chip.
                            jobj.put("Title", "" + list.get(0).toString());
                            jobj.put("VideoList", "");
                            jobj.put("Description", "");
                            jobj.put("Price", "");
                            jobj.put("Unit", "");
                            // Apart from the JSON object itself, every value is sent as a string,
                            // including 'true', 'false' and ValidTill '1000'.
                            jobj.put("ValidTill", "1000");
                            jobj.put("IsOnline", "true");
                            // Location comes from the static fields in AppController_TallaLio, not
                            // from the text in auto_et_location. The request therefore uses
                            // whatever coordinates and address are stored when it is built.
                            jobj.put("Latitude", "" + AppController_TallaLio.latitute);
                            jobj.put("Longitude", "" + AppController_TallaLio.longitude);
                            jobj.put("Address", "" + AppController_TallaLio.full_address);
                            jobj.put("City", "" + AppController_TallaLio.city);
                            jobj.put("State", "" + AppController_TallaLio.state);
                            jobj.put("Country", "" + AppController_TallaLio.country);
                            // A missing UserId falls back to the same fixed identifier string used
                            // for empty ids.
                            jobj.put("CreatedBy", AppController_TallaLio.getSpUserInfoTallalio().getString("UserId", "00000000-0000-0000-0000-000000000000"));
                            jobj.put("RequestProvideId", "00000000-0000-0000-0000-000000000000");
                            jobj.put("IsRequest", "true");
                            jobj.put("Email", "");
                            jobj.put("PhoneNo", "");
                            jobj.put("CompleteRequest", "false");
                            jobj.put("DeviceId", AppController_TallaLio.getSpIsFirstInstallTallalio().getString("gcm_deviceId", ""));
                            jobj.put("InsertPoint", "app_catobj_select");
                            jobj.put("TagIdList", "");
                            resultData = AppUtills.callWebService(AppUtills.ParseData2Send(jobj, "CreateUpdatePost", "HomeScreen_SearchNewRequest_Fragment"), getResources().getString(R.string.Api_Url), "HomeScreen_SearchNewRequest_Fragment");
                        } catch (Exception e) {
                            if (AppUtills.showLogs)
                                Log.v("HomeScreen_SearchNewRequest_Fragment", "submitNewRequestPostFirst response get Exception!!");
                        }
                        return resultData;
                    }

                    @Override
                    protected void onPostExecute(String resultData) {
                        try {
                            if (progressDialog != null && progressDialog.isShowing()) {
                                progressDialog.dismiss();
                                progressDialog = null;
                            }
                            // resultData is empty when the call threw. Parsing it throws, and the
                            // catch below shows the network alert.
                            JSONObject jsnObject = new JSONObject(resultData);
                            String str_status = jsnObject.getString("status");
                            // status is compared ignoring case. Any other value shows the reply's
                            // message field in an alert.
                            if (str_status.equalsIgnoreCase("success")) {
                                if (AppUtills.showLogs)
                                    Log.v("HomeScreen_SearchNewRequest_Fragment", "submitNewRequestPostFirst Api executed...Successfully...");
                                // from only chooses the analytics label; the routing below is the
                                // same for both sources.
                                if (from.equals("auto_et_searchCategory")) {
                                    // GA FOR FIRST REQUEST CREATED THROUGH AUTOCOMPLETETEXTVIEW
                                    AppController_TallaLio.getTracker().send(new HitBuilders.EventBuilder()
                                            .setCategory("TallaLio")
                                            .setAction("first_request_created")
                                            .setLabel("searched_category_tag_SearchNewRequest")
                                            .build());

                                } else {
                                    // GA FOR FIRST REQUEST CREATED THROUGH SUGGESTED TOP CATEGORIES
                                    AppController_TallaLio.getTracker().send(new HitBuilders.EventBuilder()
                                            .setCategory("TallaLio")
                                            .setAction("first_request_created")
                                            .setLabel("top_category_SearchNewRequest")
                                            .build());
                                }
                                // CLEAR STEPCOUNT LIST
                                JSONArray jsonArray = jsnObject.getJSONArray("ExtDescription");
                                // The previous step list is cleared and then refilled from
                                // ExtDescription, keeping TagId, TagName and StepCount for each
                                // entry. If the key is absent, getJSONArray above has already
                                // thrown and the catch shows the network alert.
                                AppController_TallaLio.newRequestPostFirst_StepCountList.clear();
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    HashMap<String, String> SpStepCountList = new HashMap<>();
                                    SpStepCountList.put("TagId", "" + jsonArray.getJSONObject(i).get("TagId").toString());
                                    SpStepCountList.put("TagName", "" + jsonArray.getJSONObject(i).get("TagName").toString());
                                    SpStepCountList.put("StepCount", "" + jsonArray.getJSONObject(i).get("StepCount").toString());
                                    AppController_TallaLio.newRequestPostFirst_StepCountList.add(SpStepCountList);
                                }
                                if (AppUtills.showLogs)
                                    Log.v("HomeScreen_SearchNewRequest_Fragment", "AppController_TallaLio.newRequestPostFirst_StepCountList..." + AppController_TallaLio.newRequestPostFirst_StepCountList);

                                // USE IN QUESTIONANSWER WHEN CATEGORY QUESTION HAS
                                JSONObject jObj_data = jsnObject.getJSONObject("Additionaldata");
                                // Stores the reply's request id, category name and id, tag id and
                                // ParentTagCount, together with the submitted title from index 0,
                                // in one commit before any screen opens. A missing key throws and
                                // shows the network alert.
                                AppController_TallaLio.getSpUserInfoTallalio().edit().putString("NewRequestPostFirst_requestProvideId", jObj_data.getString("RequestProvideId").toString()).
                                        putString("NewRequestPostFirst_CategoryName", jObj_data.getString("CategoryName").toString()).
                                        putString("NewRequestPostFirst_CategoryTagName", "" + list.get(0).toString()).putString("NewRequestPostFirst_CategoryId", jObj_data.getString("CategoryId").toString()).
                                        putString("NewRequestPostFirst_ParentTagCount", jObj_data.getString("ParentTagCount").toString()).
                                        putString("NewRequestPostFirst_CategoryTagId", jObj_data.getString("CategoryTagId").toString()).commit();
                                // Routing: 'true' opens the question screen when ParentTagCount is
                                // above 1 or the first step's StepCount is above 0; otherwise it
                                // opens the create screen. For example, ParentTagCount '1' with a
                                // first StepCount of '3' opens the question screen, and with '0'
                                // opens the create screen. 'false' opens the create screen, and
                                // any other value opens nothing.
                                if (jObj_data.getString("CategoryHasQuestion").toString().equalsIgnoreCase("true")) {

                                    // ParentTagCount is parsed as an int and a non-number throws.
                                    // It is tested before the step list. An empty step list (no
                                    // ExtDescription) opens the create screen.
                                    if (Integer.parseInt(jObj_data.getString("ParentTagCount").toString()) > 1) {
                                        // go to questionAnswerActivity
                                        if (AppUtills.showLogs)
                                            Log.v("HomeScreen_SearchNewRequest_Fragment", "getResponseNewRequestPostFirst CategoryHasQuestion is true!!");
                                        getActivity().startActivity(new Intent(getActivity(), QuestionAnswer_NewRequestPost_Activity.class));
                                        getActivity().overridePendingTransition(R.anim.fade_in,
                                                R.anim.fade_out);
                                    } else if (!AppController_TallaLio.newRequestPostFirst_StepCountList.isEmpty() && Integer.parseInt(AppController_TallaLio.newRequestPostFirst_StepCountList.get(0).get("StepCount").toString()) > 0) {
                                        // go to questionAnswerActivity
                                        if (AppUtills.showLogs)
                                            Log.v("HomeScreen_SearchNewRequest_Fragment", "getResponseNewRequestPostFirst CategoryHasQuestion is true!!");
                                        getActivity().startActivity(new Intent(getActivity(), QuestionAnswer_NewRequestPost_Activity.class));
                                        getActivity().overridePendingTransition(R.anim.fade_in,
                                                R.anim.fade_out);
                                    } else {
                                        // go to createnewrequestpost activity
                                        if (AppUtills.showLogs)
                                            Log.v("HomeScreen_SearchNewRequest_Fragment", "getResponseNewRequestPostFirst CategoryHasQuestion is false!!");
                                        getActivity().startActivity(new Intent(getActivity(), CreateNewRequestPost_Activity.class));
                                        getActivity().overridePendingTransition(R.anim.fade_in,
                                                R.anim.fade_out);
                                    }


                                } else if (jObj_data.getString("CategoryHasQuestion").toString().equalsIgnoreCase("false")) {
                                    // go to createnewrequestpost activity
                                    if (AppUtills.showLogs)
                                        Log.v("HomeScreen_SearchNewRequest_Fragment", "getResponseNewRequestPostFirst CategoryHasQuestion is false!!");
                                    getActivity().startActivity(new Intent(getActivity(), CreateNewRequestPost_Activity.class));
                                    getActivity().overridePendingTransition(R.anim.fade_in,
                                            R.anim.fade_out);
                                } else {
                                    if (AppUtills.showLogs)
                                        Log.v("HomeScreen_SearchNewRequest_Fragment", "getResponseNewRequestPostFirst CategoryHasQuestion is null!!");
                                }
                            } else {
                                if (AppUtills.showLogs)
                                    Log.v("HomeScreen_SearchNewRequest_Fragment", "submitNewRequestPostFirst response get Failed!!");
                                AppUtills.alertDialog(getActivity(), jsnObject.getString("message"));
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            // isAdded guards getResources, which needs the fragment attached,
                            // because the reply can arrive after the user has left the screen.
                            if (isAdded())
                                AppUtills.alertDialog(getActivity(), getResources().getString(R.string.txt_networkAlert));
                        }
                    }
                }.execute(null, null, null);
            } else {
                // Without a connection only the alert appears, and the built list is dropped.
                AppUtills.alertDialog(getActivity(), getResources().getString(R.string.txt_networkAlert));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Builds a place-suggestion URL from the text passed in and fetches it off the main thread. A
     * reply that parses as JSON with a status field is handed to PlaceParserTask.
     */
    private class PlacesTask extends AsyncTask<String, Void, String> {

        @Override
        protected String doInBackground(String... place) {
            String resultData = "";
            try {
                if (AppUtills.showLogs)
                    Log.v("HomeScreen_SearchNewRequest_Fragment", "PlacesTask doInBackground..");
                String key = "key=" + getActivity().getResources().getString(R.string.google_placetask_Id);
                // The input is URL-encoded as UTF-8, so a space becomes '+' and '&' becomes '%26',
                // and the query string stays intact.
                String input = "input=" + URLEncoder.encode(place[0], "utf-8");
                String types = "types=geocode";
                String sensor = "sensor=false";
                String parameters = input + "&" + types + "&" + sensor + "&" + key;
                String output = "json";
                // The URL is Places_Url + 'json?' + parameters. For input 'a' that gives
                // Places_Url + 'json?input=a&types=geocode&sensor=false&key=' followed by the key.
                String url = getResources().getString(R.string.Places_Url) + output + "?" + parameters;
                if (AppUtills.showLogs)
                    Log.v("HomeScreen_SearchNewRequest_Fragment", "PlacesTask doInBackground..url.." + url.replace(key, "key=***"));
                resultData = AppUtills.getStringFromUrl(url);
                if (AppUtills.showLogs)
                    Log.v("HomeScreen_SearchNewRequest_Fragment", "PlacesTask doInBackground..resultData=.." + resultData);
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Returns '' when the fetch or the resource lookup throws. The JSON parse in
            // onPostExecute then fails, and the current suggestions stay.
            return resultData;
        }

        @Override
        protected void onPostExecute(String resultData) {
            super.onPostExecute(resultData);
            try {
                // Parsing here only checks that the reply is JSON with a status field. getString
                // throws when status is absent, and then no parser task starts.
                JSONObject jobj = new JSONObject(resultData.toString());
                // the status is read but the parser runs whatever its value
                jobj.getString("status");
                PlaceParserTask placeParserTask = new PlaceParserTask();
                placeParserTask.execute(resultData);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Parses the places reply off the main thread with GooglePlaceApi_JsonParser and installs a
     * new drop-down adapter of the description strings on the location field.
     */
    private class PlaceParserTask extends AsyncTask<String, Integer, List<HashMap<String, String>>> {

        /**
         * Held as a field but used only inside doInBackground.
         */
        JSONObject jObject;

        @Override
        protected List<HashMap<String, String>> doInBackground(String... jsonData) {
            // Stays null when the parse throws, which onPostExecute must cope with.
            List<HashMap<String, String>> places_list = null;
            GooglePlaceApi_JsonParser placeJsonParser = new GooglePlaceApi_JsonParser();
            try {
                jObject = new JSONObject(jsonData[0]);
                places_list = placeJsonParser.parse(jObject);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return places_list;
        }

        @Override
        protected void onPostExecute(List<HashMap<String, String>> placesresult_list) {
            try {
                // A null list from a failed parse throws at size(), and the catch leaves the
                // existing adapter in place. An empty list installs an empty adapter, which clears
                // the suggestions.
                ArrayList<String> resultAddress_List = new ArrayList<String>();
                ArrayAdapter<String> autoAdapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_list_item_1);
                for (int i = 0; i < placesresult_list.size(); i++) {
                    resultAddress_List.add(placesresult_list.get(i).get("description"));
                    autoAdapter.add(placesresult_list.get(i).get("description"));
                }
                if (AppUtills.showLogs)
                    Log.v("HomeScreen_SearchNewRequest_Fragment", "PlaceParserTask onPostExecute resultAddress_List.size" + resultAddress_List.size() + " placesresult_list.size" + placesresult_list.size());
                autoAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                // Replacing the adapter swaps in the new suggestions. The field's threshold of 1
                // decides when the drop-down opens for them.
                auto_et_location.setAdapter(autoAdapter);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
