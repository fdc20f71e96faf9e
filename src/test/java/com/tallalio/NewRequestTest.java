/*
 * Tests posting a new request: from the home search (a location suggestion plus a tag or
 * category), from a suggestion chip, and from the category grid through the sub-category and
 * question screens, ending on the create and thank-you screens. The tests check both the screens
 * that next receives and the bodies the backend records for CreateUpdatePost: one call is recorded
 * when a tag is chosen, and a later call carries CompleteRequest "true" once the description is
 * submitted. Further tests cover the once-a-day version prompt, a single install report for a
 * logged-in user, and home keeping its cached categories while every server call is refused. The
 * search, location and pickLocation helpers read the home field, so openSearch has to run before
 * them.
 */
package com.tallalio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.ListPopupWindow;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpServer;
import com.tallalio.service.FetchDataFromServer_Service;
import com.tallalio.utill.AppUtills;
import com.tallalio.utill.CacheClass;
import com.tallalio.utill.objectcache.GetCallback;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

/** Posting a new request from the home search, and from a category's sub-categories. */
public class NewRequestTest extends AppTestBase {
    /**
     * The creator id these tests expect on a request posted by a guest.
     */
    static final String ZERO = "00000000-0000-0000-0000-000000000000";
    /**
     * The ids of Home Services and its child Plumbing, checked against the CategoryId and
     * ParentCategoryId fields of the posted requests.
     */
    static final String HOME_SERVICES = "ca000000-0000-0000-0000-000000000001";
    static final String PLUMBING = "ca000000-0000-0000-0000-000000000011";

    private HomeScreen_SearchNewRequest_Activity home;

    /**
     * full_address is static and outlives a test; clearing it leaves the location field empty, so
     * each test picks a location itself and the empty-location error can appear.
     */
    @Before
    public void noSavedLocation() {
        AppController_TallaLio.full_address = "";
    }

    /** Opens home and waits for its categories and tags, then taps the search card. */
    private void openSearch(HomeScreen_SearchNewRequest_Activity screen) {
        home = screen;
        GridView grid = (GridView) home.findViewById(R.id.gridView_Category);
        // Four categories in the grid, plus an adapter on the search field, means both the
        // categories and the tags have loaded.
        waitFor(() -> grid.getAdapter() != null && grid.getAdapter().getCount() == 4 && search().getAdapter() != null);
        // the location field is filled with the saved location 1.5 s after the screen opens
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        // Tapping the search card brings up the search and location fields that the later steps
        // type into.
        home.findViewById(R.id.searchCategory_View).performClick();
    }

    private AutoCompleteTextView search() {
        return (AutoCompleteTextView) home.findViewById(R.id.auto_et_searchCategory);
    }

    private AutoCompleteTextView location() {
        return (AutoCompleteTextView) home.findViewById(R.id.auto_et_location);
    }

    /**
     * Uses each item's toString, which is what the dropdowns and lists display.
     */
    private static List<String> items(ListAdapter adapter) {
        List<String> l = new ArrayList<>();
        for (int i = 0; i < adapter.getCount(); i++) l.add(adapter.getItem(i).toString());
        return l;
    }

    /** Taps item in the field's dropdown list (the field keeps its popup list to itself). */
    private static void pick(AutoCompleteTextView field, String item) {
        // Showing the dropdown first creates the popup's list view; the field does not expose that
        // popup, so it is read from the mPopup field.
        field.showDropDown();
        ListView dropDown = ((ListPopupWindow) ReflectionHelpers.getField(field, "mPopup")).getListView();
        // indexOf returns -1 for a missing item, and getView then fails, so an absent item fails
        // the test.
        int i = items(dropDown.getAdapter()).indexOf(item);
        // Unlike the drawer taps in HomeDrawerTest, this builds a real row view and passes it, so
        // the field's click handling receives a view.
        dropDown.performItemClick(dropDown.getAdapter().getView(i, null, dropDown), i, i);
    }

    private void pickLocation(String typed, String place) {
        location().setText(typed);
        // Suggestions arrive asynchronously after typing, so the wait continues until the adapter
        // lists the wanted place.
        waitFor(() -> location().getAdapter() != null && items(location().getAdapter()).contains(place));
        pick(location(), place);
    }

    /**
     * Submitting the description is what sends the completing CreateUpdatePost call, and the
     * thank-you screen follows it.
     */
    private ThankYouRequestPost_Activity complete(CreateNewRequestPost_Activity create, String description) {
        ((EditText) create.findViewById(R.id.et_createRequest_description)).setText(description);
        create.findViewById(R.id.btn_createRequest_submit).performClick();
        return next(ThankYouRequestPost_Activity.class);
    }

    private static String text(android.app.Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    /**
     * Queries the backend directly for the user's requests (IsRequest "true") and returns the data
     * array, bypassing the app's screens.
     */
    private JSONArray requestsOf(String userId) throws Exception {
        JSONObject d = new JSONObject().put("UserId", userId).put("IsRequest", "true");
        return new JSONObject(AppUtills.callWebService(AppUtills.ParseData2Send(d, "UserRequestAndProvideWithMessage", "test"),
                app.getString(R.string.Api_Url), "test")).getJSONArray("data");
    }

    /** Lets every AsyncTask queued so far finish and deliver its result. */
    private void drainAsyncTasks() {
        // A one-element array lets the anonymous task set a flag that the lambda can read.
        boolean[] done = {false};
        // execute() uses AsyncTask's default serial executor, so this task runs only after every
        // task queued before it, and its onPostExecute is posted behind theirs.
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... v) {
                return null;
            }

            @Override
            protected void onPostExecute(Void v) {
                done[0] = true;
            }
        }.execute();
        waitFor(() -> done[0]);
    }

    @Test
    public void aBuyerPicksATagWithALocationAndCompletesTheRequest() throws Exception {
        JSONObject bea = register("bea", "bea@example.com", false);
        logIn(bea);
        HomeScreen_SearchNewRequest_Activity screen = Robolectric.buildActivity(HomeScreen_SearchNewRequest_Activity.class).setup().get();
        // The greeting capitalises the stored first name, so "bea" is shown as "Bea".
        assertEquals("Hi Bea, What service are you looking for", text(screen, R.id.txt_auto_searchCategory));
        openSearch(screen);
        pickLocation("A", "Andheri West, Mumbai, Maharashtra, India");

        search().setText("Leak");
        // Typing "Leak" narrows the tag suggestions to the single tag Leaking Tap.
        waitFor(() -> items(search().getAdapter()).equals(Arrays.asList("Leaking Tap")));
        pick(search(), "Leaking Tap");

        CreateNewRequestPost_Activity create = next(CreateNewRequestPost_Activity.class);
        // Picking a tag posts the first CreateUpdatePost before the create screen opens; it
        // carries the tag title, both category ids, the address and the user.
        JsonObject first = server.calls("CreateUpdatePost").get(0);
        assertEquals("Leaking Tap", first.get("Title").getAsString());
        assertEquals(PLUMBING, first.get("CategoryId").getAsString());
        assertEquals(HOME_SERVICES, first.get("ParentCategoryId").getAsString());
        assertEquals("Andheri West, Mumbai, Maharashtra, India", first.get("Address").getAsString());
        assertEquals(bea.getString("UserId"), first.get("CreatedBy").getAsString());
        assertEquals("Plumbing", text(create, R.id.txt_createRequest_category));
        assertEquals("Leaking Tap", text(create, R.id.txt_createRequest_tag));

        ThankYouRequestPost_Activity thanks = complete(create, "The kitchen tap drips");
        // Call index 1 is the completing post from complete().
        assertEquals("true", server.calls("CreateUpdatePost").get(1).get("CompleteRequest").getAsString());
        // The request read back from the backend is the first one in the user's list and is
        // active.
        JSONObject posted = requestsOf(bea.getString("UserId")).getJSONObject(0);
        assertEquals("Leaking Tap", posted.getString("Title"));
        assertEquals("active", posted.getString("RequestStatus"));

        thanks.findViewById(R.id.btn_goto_home).performClick();
        next(HomeScreen_SearchNewRequest_Activity.class);
    }

    @Test
    public void aGuestPostsFromASuggestionChipAndIsAskedForDetails() {
        WelcomeScreen_Activity welcome = Robolectric.buildActivity(WelcomeScreen_Activity.class).setup().get();
        welcome.findViewById(R.id.btn_skip).performClick();
        HomeScreen_SearchNewRequest_Activity screen = next(HomeScreen_SearchNewRequest_Activity.class);
        // With no user logged in, the greeting has no name.
        assertEquals("Hi, What service are you looking for", text(screen, R.id.txt_auto_searchCategory));
        openSearch(screen);
        pickLocation("P", "Powai, Mumbai, Maharashtra, India");

        // The first suggestion chip posts the Plumber tag under Plumbing, just as picking that tag
        // from the search would.
        home.findViewById(R.id.txt_suggestCategory1).performClick();
        CreateNewRequestPost_Activity create = next(CreateNewRequestPost_Activity.class);
        JsonObject first = server.calls("CreateUpdatePost").get(0);
        assertEquals("Plumber", first.get("Title").getAsString());
        assertEquals(PLUMBING, first.get("CategoryId").getAsString());
        assertEquals(ZERO, first.get("CreatedBy").getAsString());
        assertEquals("Powai, Mumbai, Maharashtra, India", first.get("Address").getAsString());

        ThankYouRequestPost_Activity thanks = complete(create, "A new sink");
        // The guest's thank-you screen asks for contact details with a full-name field, and no
        // install report is sent.
        assertNotNull(thanks.findViewById(R.id.et_thankyou_fullName));
        assertEquals("Thank You", thanks.getSupportActionBar().getTitle().toString());
        assertTrue(server.calls("UpdatePlayStoreSetting").isEmpty());
    }

    @Test
    public void anEmptyLocationOrCategoryShowsItsErrorAndPostsNothing() {
        openSearch(Robolectric.buildActivity(HomeScreen_SearchNewRequest_Activity.class).setup().get());
        search().setText("Leaking Tap");
        // The search action runs the same checks as a search submit, and the location is checked
        // first.
        search().onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        // The location is empty because of the noSavedLocation setup.
        assertEquals("please select location", location().getError().toString());

        pickLocation("A", "Andheri West, Mumbai, Maharashtra, India");
        search().setText("");
        search().onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        assertEquals("please select category", search().getError().toString());
        // The errors are shown synchronously, but a post could still be queued on a task, so all
        // tasks are drained before checking that none was sent.
        drainAsyncTasks();
        assertTrue(server.calls("CreateUpdatePost").isEmpty());
    }

    @Test
    public void theAnswerToTheFirstPostDecidesBetweenTheQuestionsAndTheCreateScreen() {
        openSearch(Robolectric.buildActivity(HomeScreen_SearchNewRequest_Activity.class).setup().get());
        pickLocation("A", "Andheri West, Mumbai, Maharashtra, India");

        // a tag whose answers go a step further: the questions
        search().setText("Bathroom Fitting");
        search().onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        QuestionAnswer_NewRequestPost_Activity questions = next(QuestionAnswer_NewRequestPost_Activity.class);
        // The question screen lists only the tag that was searched.
        assertEquals(Arrays.asList("Bathroom Fitting"),
                items(((ListView) questions.findViewById(R.id.listView_questionAnswer_tags)).getAdapter()));

        // a category without questions: the create screen
        search().setText("Cleaning");
        // Home stays alive beneath the question screen, so its search field can be used again for
        // the second case.
        search().onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        CreateNewRequestPost_Activity create = next(CreateNewRequestPost_Activity.class);
        assertEquals("Cleaning", text(create, R.id.txt_createRequest_category));
    }

    @Test
    public void theVersionPromptAppearsOnceADayWhenTheStoreListsANewerVersion() {
        // The store reports a version newer than the app's, which makes home show the prompt.
        server.setStoreVersion("1.1", 2);
        Robolectric.buildActivity(HomeScreen_SearchNewRequest_Activity.class).setup();
        AlertDialog prompt = waitForVersionPrompt();
        prompt.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling runs any work the button posted, so the store intent has been started before it
        // is read.
        shadowOf(Looper.getMainLooper()).idle();
        Intent store = shadowOf(app).getNextStartedActivity();
        assertEquals("https://play.google.com/store/search?q=com.tallalio", store.getDataString());
        // Answering the prompt stores its time as lastUpdateTime, which later opens of home
        // compare against.
        long answered = AppController_TallaLio.getSpUserInfoTallalio().getLong("lastUpdateTime", 0);
        assertTrue(answered > 0);

        // the same day: no prompt
        Robolectric.buildActivity(HomeScreen_SearchNewRequest_Activity.class).setup();
        // Draining lets the version check finish, so a second prompt would already be counted.
        drainAsyncTasks();
        assertEquals(1, versionPrompts());

        // a day later: asked again
        AppController_TallaLio.getSpUserInfoTallalio().edit().putLong("lastUpdateTime", answered - 25 * 3600 * 1000L).commit();
        // The answer time moved back 25 h (25 × 3600 × 1000 = 90,000,000 ms), more than a day, so
        // this third home shows the prompt again.
        Robolectric.buildActivity(HomeScreen_SearchNewRequest_Activity.class).setup();
        waitFor(() -> versionPrompts() == 2);
    }

    /**
     * getShownDialogs includes every dialog shown in the test, including closed ones, so the
     * result is a running total of version prompts.
     */
    private long versionPrompts() {
        return ShadowDialog.getShownDialogs().stream().filter(d -> d instanceof AlertDialog
                && String.valueOf(shadowOf((AlertDialog) d).getMessage()).startsWith("New Version of TallaLio is available!")).count();
    }

    /**
     * Waits for the first prompt, then returns the alert dialog whose message starts the same way.
     */
    private AlertDialog waitForVersionPrompt() {
        waitFor(() -> versionPrompts() == 1);
        for (Dialog d : ShadowDialog.getShownDialogs())
            if (d instanceof AlertDialog && String.valueOf(shadowOf((AlertDialog) d).getMessage()).startsWith("New Version")) return (AlertDialog) d;
        throw new AssertionError();
    }

    @Test
    public void aLoggedInUsersFirstHomeAddsTheUserToTheInstallRecordOnce() throws Exception {
        JSONObject bea = register("Bea", "bea@example.com", false);
        logIn(bea);
        // The splash screen starts the fetch service; runService then runs it, and that stores the
        // install Id the next wait looks for.
        Robolectric.buildActivity(SplashScreen_Activity.class).setup();
        runService(FetchDataFromServer_Service.class);
        waitFor(() -> !AppController_TallaLio.getSpIsFirstInstallTallalio().getString("Id", "").isEmpty());
        next(HomeScreen_SearchNewRequest_Activity.class);
        // Home's report is considered done once FirstInstallUserId reads userIdinstalled; the
        // recorded report must carry the user's id and the stored install Id.
        waitFor(() -> AppController_TallaLio.getSpIsFirstInstallTallalio().getString("FirstInstallUserId", "").equals("userIdinstalled"));
        JsonObject report = server.calls("UpdatePlayStoreSetting").get(0);
        assertEquals(bea.getString("UserId"), report.get("UserId").getAsString());
        assertEquals(AppController_TallaLio.getSpIsFirstInstallTallalio().getString("Id", ""), report.get("Id").getAsString());

        // A second home finds the record already stored and must not send the report again.
        Robolectric.buildActivity(HomeScreen_SearchNewRequest_Activity.class).setup();
        drainAsyncTasks();
        assertEquals(1, server.calls("UpdatePlayStoreSetting").size());
    }

    @Test
    public void aCategorysSubCategoriesListAndPostingFromOneGoesThroughItsQuestions() throws Exception {
        // a seller of the category, whom the request reaches
        JSONObject sam = register("Sam", "sam@example.com", true);
        // Sam's service offer (IsRequest "false") is CreateUpdatePost call 0, which is why the
        // buyer's calls are read from index 1 onwards.
        AppUtills.callWebService(AppUtills.ParseData2Send(new JSONObject().put("Title", "Plumbing repairs").put("CategoryId", PLUMBING)
                .put("Description", "Taps and pipes fixed").put("CreatedBy", sam.getString("UserId")).put("IsRequest", "false")
                .put("CompleteRequest", "true"), "CreateUpdatePost", "test"), app.getString(R.string.Api_Url), "test");
        logIn(register("Bea", "bea@example.com", false));
        HomeScreen_SearchNewRequest_Activity screen = Robolectric.buildActivity(HomeScreen_SearchNewRequest_Activity.class).setup().get();
        GridView grid = (GridView) screen.findViewById(R.id.gridView_Category);
        waitFor(() -> grid.getAdapter() != null && grid.getAdapter().getCount() == 4);
        // Position 0 in the grid is Home Services.
        grid.performItemClick(null, 0, 0);

        SubCategory_SearchNewRequest_Activity sub = next(SubCategory_SearchNewRequest_Activity.class);
        assertEquals("Home Services", sub.getSupportActionBar().getTitle().toString());
        ListView list = (ListView) sub.findViewById(R.id.listView_subCategory);
        // Home Services has three sub-categories; their names are read from the row views the
        // adapter builds.
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 3);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < 3; i++)
            names.add(((TextView) list.getAdapter().getView(i, null, list).findViewById(R.id.txt_subCategory)).getText().toString());
        assertEquals(Arrays.asList("Plumbing", "Electrical", "Cleaning"), names);

        // Plumbing has tags, so choosing it leads to the question screen rather than the create
        // screen.
        list.performItemClick(null, 0, 0);
        QuestionAnswer_NewRequestPost_Activity questions = next(QuestionAnswer_NewRequestPost_Activity.class);
        JsonObject first = server.calls("CreateUpdatePost").get(1);
        // Choosing a sub-category records its own insert point together with both category ids.
        assertEquals("app_subcat_select", first.get("InsertPoint").getAsString());
        assertEquals(HOME_SERVICES, first.get("ParentCategoryId").getAsString());
        assertEquals(PLUMBING, first.get("CategoryId").getAsString());
        assertEquals("Plumbing", text(questions, R.id.txt_questionAnswer_category));
        ListView tags = (ListView) questions.findViewById(R.id.listView_questionAnswer_tags);
        assertEquals(Arrays.asList("Leaking Tap", "Bathroom Fitting", "Pipe Repair", "Plumber"), items(tags.getAdapter()));

        // Position 2 is Pipe Repair, the third of the four tags.
        tags.performItemClick(null, 2, 2);
        CreateNewRequestPost_Activity create = next(CreateNewRequestPost_Activity.class);
        assertEquals("Pipe Repair", text(create, R.id.txt_createRequest_tag));
        ThankYouRequestPost_Activity thanks = complete(create, "The pipe under the sink leaks");
        JsonObject done = server.calls("CreateUpdatePost").get(2);
        assertEquals("Pipe Repair", done.get("Title").getAsString());
        // TagIdList carries the chosen tag's id as a single string.
        assertEquals("7a000000-0000-0000-0000-000000000115", done.get("TagIdList").getAsString());
        assertEquals("true", done.get("CompleteRequest").getAsString());

        // the thank-you screen shows the seller the request reached
        assertEquals(R.drawable.thankyou_ribbon, shadowOf(thanks.findViewById(R.id.imageView1).getBackground()).getCreatedFromResId());
        assertEquals("Sam Test", text(thanks, R.id.txt_thankyou_profile_name));
        assertEquals("100%", text(thanks, R.id.txt_pro_score_count));
        assertEquals("33%", text(thanks, R.id.txt_overall_count));
        assertEquals(0f, ((RatingBar) thanks.findViewById(R.id.ratingBar_thankyou_page)).getRating(), 0.01f);
        // The details button opens the recommended seller's profile, which shows the description
        // of Sam's offer.
        thanks.findViewById(R.id.btn_view_details).performClick();
        Recommend_profile_activity details = next(Recommend_profile_activity.class);
        assertEquals("Sam Test", text(details, R.id.txt_recommend_name));
        assertEquals("Taps and pipes fixed", text(details, R.id.txt_recommend_description));
    }

    @Test
    public void homeKeepsItsCategoriesWhenTheChildCategoriesAreRefused() throws Exception {
        // categories and tags are cached; then, in the server's place, one that refuses every call
        for (String method : new String[] {"BindCategoryMenuList", "CatagoryTag"})
            AppUtills.putInCache(method, AppUtills.callWebService(AppUtills.ParseData2Send(method, "test"),
                    app.getString(R.string.Api_Url), "test"), AppController_TallaLio.getCacheManager());
        // Stopping the backend frees its port, so the refusing server can bind the same address
        // and port for the app's next calls.
        server.stop();
        HttpServer refusing = HttpServer.create(new InetSocketAddress("127.0.0.1", 18765), 0);
        refusing.createContext("/", ex -> {
            // The body is read in full before answering, and every call then gets status 200 with
            // a failure status in the JSON.
            ex.getRequestBody().readAllBytes();
            byte[] b = "{\"status\":\"failure\",\"message\":\"Try again later.\"}".getBytes(StandardCharsets.UTF_8);
            ex.sendResponseHeaders(200, b.length);
            ex.getResponseBody().write(b);
            ex.close();
        });
        refusing.start();
        try {
            // Home starts with only the cached categories and tags to show, since every fetch now
            // fails.
            home = Robolectric.buildActivity(HomeScreen_SearchNewRequest_Activity.class).setup().get();
            GridView grid = (GridView) home.findViewById(R.id.gridView_Category);
            waitFor(() -> grid.getAdapter() != null && grid.getAdapter().getCount() == 4);
            // a cache read queued now answers after the child list's, whose fetch then ends before drainAsyncTasks
            boolean[] read = {false};
            AppController_TallaLio.getCacheManager().getAsync("CatagoryTag", CacheClass.class, null, new GetCallback<CacheClass>() {
                public void onSuccess(CacheClass c) {
                    read[0] = true;
                }

                public void onFailure(Exception e) {
                    read[0] = true;
                }
            });
            waitFor(() -> read[0]);
            drainAsyncTasks();
            // After the refused child-category fetch, the grid and the search bar stay visible and
            // the no-items layout stays hidden.
            assertEquals(View.VISIBLE, grid.getVisibility());
            assertEquals(View.VISIBLE, home.findViewById(R.id.searchTop_Layout).getVisibility());
            assertEquals(View.GONE, home.findViewById(R.id.noItems_Layout).getVisibility());
        } finally {
            // The refusing server is stopped even if an assertion fails, so it does not hold the
            // port for later tests.
            refusing.stop(0);
        }
    }
}
