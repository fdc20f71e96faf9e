/*
 * Tests the app's push handling end to end under Robolectric by feeding GCM broadcasts to the app
 * and checking the notification that the receiving service posts. Each test first calls
 * setUpThread, which registers a seller and a buyer, posts the seller's Plumbing service and the
 * buyer's completed Plumbing request, and sends the seller's first chat message, all through the
 * same web-service envelope the app uses. It then fires a posted notice's content intent and
 * checks the screen that opens, for profile, chat, new-lead and recommended-provider pushes. The
 * fields seller, buyer, request, provider and threadId are filled only by setUpThread, so it must
 * run before pushFromSeller or any field read. Login state goes straight into the app's shared
 * preferences, and topActivity sets which task the ActivityManager reports as in front.
 */
package com.tallalio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.widget.ListView;
import android.widget.TextView;
import com.tallalio.service.FetchDataFromServer_Service;
import com.tallalio.service.LoginLogService;
import com.tallalio.utill.AppUtills;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;

/** Push notices, the notification chat, the new-lead screen, the recommended provider. */
public class PushTest extends AppTestBase {
    /**
     * Sent as ParentCategoryId in the buyer's first post and as RequestProvideId in both new
     * posts.
     */
    static final String ZERO = "00000000-0000-0000-0000-000000000000";
    /**
     * The category shared by the seller's service and the buyer's request, so both posts land in
     * the same category.
     */
    static final String PLUMBING = "ca000000-0000-0000-0000-000000000011";
    /**
     * Sent as the request's TagIdList and as the new-lead push's CategoryTagId; the lead screen is
     * expected to show it by its name, Leaking Tap.
     */
    static final String LEAKING_TAP = "7a000000-0000-0000-0000-000000000111";
    /**
     * Profile picture payload sent with both registrations; the ProfileImage the server returns is
     * what later pushes carry as userprofilepic or image_url.
     */
    static final String PNG = "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mNkYPhfDwAChwGA60e6kgAAAABJRU5ErkJggg==";

    /**
     * Server answers kept by setUpThread: seller and buyer are the registration data objects
     * (UserId, FirstName, ProfileImage...), request is the first post's Additionaldata, and
     * provider is the replies list's Additionaldata.
     */
    JSONObject seller, buyer, request, provider;
    /**
     * UserRequestProvideRelationId of the buyer's first reply: the chat thread that the seller's
     * message, the chat pushes and the app's sends all refer to.
     */
    String threadId;

    /**
     * Only the first registration id is kept: after two REGISTRATION broadcasts, both preference
     * files still hold APA91-first, stored together with the current version code.
     */
    @Test
    public void registrationIsKeptAndEachProfilePushOpensTheUsersProfileAndAPictureNoticeShows() throws Exception {
        setUpThread();
        gcm("com.google.android.c2dm.intent.REGISTRATION", "registration_id", "APA91-first");
        // A second, different id must leave the stored id unchanged, which the two asserts below
        // check in both preference files.
        gcm("com.google.android.c2dm.intent.REGISTRATION", "registration_id", "APA91-later");
        assertEquals("APA91-first", AppController_TallaLio.getSpUserInfoTallalio().getString("gcm_deviceId", ""));
        assertEquals("APA91-first", AppController_TallaLio.getSpIsFirstInstallTallalio().getString("gcm_deviceId", ""));
        assertEquals(AppUtills.getAppVersionCode(app), AppController_TallaLio.getSpUserInfoTallalio().getInt("appVersion", -1));

        // Typed pushes post nothing without a login, so the seller is logged in first.
        logInOnThisDevice(seller);
        // For each of the three profile-related types the notice title is "@" plus FirstName, its
        // text is Message, and opening it shows the logged-in seller's own name, not the sender's.
        for (String type : new String[]{"new_review", "ViewProfile", "postUserFollowing"}) {
            Notification notice = push("type", type, "FirstName", "Bina", "Message", "Bina did " + type,
                    "userprofilepic", buyer.getString("ProfileImage"));
            assertEquals("@Bina", shadowOf(notice).getContentTitle().toString());
            assertEquals("Bina did " + type, shadowOf(notice).getContentText().toString());
            // Firing the content intent starts the screen, which next then picks up from the
            // started activities.
            notice.contentIntent.send();
            ProfileScreen_Activity profile = next(ProfileScreen_Activity.class);
            // The profile name is filled after a load, so the check polls instead of reading it
            // once.
            waitFor(() -> "Sam Fixer".equals(text(profile, R.id.txt_ProfileUserName)));
        }
        // the sender's picture isn't shown, so a notice without one shows too
        assertNotNull(push("type", "new_review", "FirstName", "Bina", "Message", "Bina reviewed you"));

        // A push with image_url and no type is a picture notice: Title and SubTitle become title
        // and text, the picture is attached as the big picture, and its intent opens the splash
        // screen.
        Notification picture = push("image_url", buyer.getString("ProfileImage"), "Title", "Monsoon offer",
                "SubTitle", "Plumbers near you", "Message", "20% off this week");
        assertEquals("Monsoon offer", shadowOf(picture).getContentTitle().toString());
        assertEquals("Plumbers near you", shadowOf(picture).getContentText().toString());
        assertNotNull(shadowOf(picture).getBigPicture());
        assertEquals(SplashScreen_Activity.class.getName(), shadowOf(picture.contentIntent).getSavedIntent().getComponent().getClassName());
    }

    /**
     * Before any login a typed push posts nothing while a picture push still posts; after login a
     * chat push posts nothing while the notification chat screen is reported as the app's top
     * activity.
     */
    @Test
    public void typedPushesNeedALoginPicturesDoNotAndNoChatNoticeShowsWhileAChatIsOpen() throws Exception {
        setUpThread();
        assertNull(push("type", "new_review", "FirstName", "Bina", "Message", "Bina reviewed you",
                "userprofilepic", buyer.getString("ProfileImage")));
        assertNotNull(push("image_url", buyer.getString("ProfileImage"), "Title", "Monsoon offer",
                "SubTitle", "Plumbers near you", "Message", "20% off this week"));

        logInOnThisDevice(buyer);
        // Replaces the single launcher task set by setUpThread, so the app sees its own chat
        // screen in front.
        topActivity(app.getPackageName(), ChatWith_NotificationSenderOn_RequestService_Activity.class.getName());
        assertNull(pushFromSeller("Are you there?"));
    }

    /**
     * An unreplied_message push opens the notification chat for its thread, which loads the
     * thread, sends a typed message to the seller on that thread and opens the request's details
     * from its menu.
     */
    @Test
    public void unrepliedMessageOpensTheChatWhichLoadsTheThreadSendsAndShowsTheRequestDetails() throws Exception {
        setUpThread();
        logInOnThisDevice(buyer);
        Notification notice = pushFromSeller("I can fix it today");
        // The title is "@" plus the push's FirstName, here the seller's first name.
        assertEquals("@Sam", shadowOf(notice).getContentTitle().toString());
        assertEquals("I can fix it today", shadowOf(notice).getContentText().toString());

        notice.contentIntent.send();
        ChatWith_NotificationSenderOn_RequestService_Activity chat = next(ChatWith_NotificationSenderOn_RequestService_Activity.class);
        assertEquals("Sam", chat.getSupportActionBar().getTitle().toString());
        ListView rows = (ListView) chat.findViewById(R.id.listView_chatwith_replies);
        // The loaded thread must hold two rows, with the seller's message from setUpThread second.
        waitFor(() -> rows.getAdapter() != null && rows.getAdapter().getCount() == 2);
        assertEquals("I can fix it today", AppController_TallaLio.chatWithRepliesMyRequestList.get(1).get("Message"));

        ((TextView) chat.findViewById(R.id.et_chatMessage)).setText("Please come at 5");
        chat.findViewById(R.id.btn_chatSendMessage).performClick();
        // The new message is counted at once, before any server answer: 2 loaded rows plus 1 gives
        // 3.
        assertEquals(3, rows.getAdapter().getCount());
        // Two Chat calls are expected: the seller's message sent by setUpThread first, then the
        // app's send.
        waitFor(() -> server.calls("Chat").size() == 2);
        // The recorded body is read back as JSON to check both users and the thread id the app
        // sent.
        JSONObject sent = new JSONObject(server.calls("Chat").get(1).toString());
        assertEquals(buyer.getString("UserId"), sent.getString("FromId"));
        assertEquals(seller.getString("UserId"), sent.getString("ToId"));
        assertEquals(threadId, sent.getString("UserRequestProvideRelationId"));
        // the next poll shows the server's copy of the message, and its row on screen says so
        waitFor(() -> rows.getChildCount() == 3 && ((TextView) rows.getChildAt(2).findViewById(R.id.txt_senderChat_senderMessageTime))
                .getText().toString().endsWith("sent"));
        assertEquals("Please come at 5", AppController_TallaLio.chatWithRepliesMyRequestList.get(2).get("Message"));

        // The chat-info item must be visible; invoking it opens the request's details with title
        // and description.
        Menu menu = ((Toolbar) chat.findViewById(R.id.action_bar)).getMenu();
        assertTrue(menu.findItem(R.id.action_menu_chatInfo).isVisible());
        menu.performIdentifierAction(R.id.action_menu_chatInfo, 0);
        ServicesDetails_Activity details = next(ServicesDetails_Activity.class);
        assertTrue(text(details, R.id.txt_detail).startsWith("Leaking Tap"));
        assertTrue(text(details, R.id.txt_detail).contains("Kitchen tap drips"));
    }

    /**
     * With the thread loaded, the server is stopped, so the next send fails and the network alert
     * must show, and the polling must go on after a failed poll.
     */
    @Test
    public void theNotificationChatTellsAFailedSendAndKeepsPollingAfterAFailedPoll() throws Exception {
        setUpThread();
        logInOnThisDevice(buyer);
        pushFromSeller("I can fix it today").contentIntent.send();
        ChatWith_NotificationSenderOn_RequestService_Activity chat = next(ChatWith_NotificationSenderOn_RequestService_Activity.class);
        ListView rows = (ListView) chat.findViewById(R.id.listView_chatwith_replies);
        waitFor(() -> rows.getAdapter() != null && rows.getAdapter().getCount() == 2);
        // Stopping only after the thread has loaded keeps the initial load successful, so only the
        // send and the polls fail.
        server.stop();
        ((TextView) chat.findViewById(R.id.et_chatMessage)).setText("Please come at 5");
        chat.findViewById(R.id.btn_chatSendMessage).performClick();
        waitForNetworkAlert();
        failTheNextPollThenWaitForOneAfterIt();
    }

    /**
     * A For provider push opens the new-lead screen with the tag's name, the request number and
     * the provider message as plain text.
     */
    @Test
    public void forProviderOpensTheNewLeadScreenWithTheLead() throws Exception {
        setUpThread();
        logInOnThisDevice(seller);
        // startApp returns only after categoryTagList has entries, which the lead screen needs to
        // turn CategoryTagId into a name.
        startApp();
        Notification notice = push("type", "For provider", "FirstName", "Bina", "Message", "New lead: Leaking Tap",
                "userprofilepic", buyer.getString("ProfileImage"), "CategoryTagId", LEAKING_TAP,
                "RequestProvideId", request.getString("RequestProvideId"), "ProviderMessage", "<b>Leaking Tap</b><br/>Kitchen tap drips");
        assertEquals("@Bina", shadowOf(notice).getContentTitle().toString());
        assertEquals("New lead: Leaking Tap", shadowOf(notice).getContentText().toString());

        notice.contentIntent.send();
        New_Lead_Notifiction_Activity lead = next(New_Lead_Notifiction_Activity.class);
        assertEquals("Leaking Tap", text(lead, R.id.txt_newLead_tag));
        // The request id is shown with a leading "#".
        assertEquals("#" + request.getString("RequestProvideId"), text(lead, R.id.txt_newLead_requestId));
        // The HTML message is shown as text: the bold tags drop and <br/> becomes a line break,
        // giving "Leaking Tap\nKitchen tap drips".
        assertEquals("Leaking Tap\nKitchen tap drips", text(lead, R.id.txt_newLead_message));
    }

    /**
     * A For Requester push shows the recommended provider; its screen opens the provider's chat on
     * the right thread and his profile with category, skills and service description.
     */
    @Test
    public void forRequesterShowsTheProviderAndViewDetailsHisProfile() throws Exception {
        setUpThread();
        logInOnThisDevice(buyer);
        // the push carries the provider's summary as the server keeps it (FirstName, LastName, scores, skills...)
        List<String> fields = new ArrayList<>(List.of("type", "For Requester", "Message", "We recommend Sam Fixer for your request",
                "userprofilepic", seller.getString("ProfileImage"), "UserRequestProvideRelationId", threadId,
                "MessageFrom", seller.getString("UserId"), "MessageTo", buyer.getString("UserId")));
        // Each provider field is appended as a key followed by its string value, keeping the list
        // in pairs for gcm's two-at-a-time extras loop.
        for (Iterator<String> keys = provider.keys(); keys.hasNext(); ) {
            String key = keys.next();
            fields.add(key);
            fields.add(provider.getString(key));
        }
        Notification notice = push(fields.toArray(new String[0]));
        assertEquals("@Sam", shadowOf(notice).getContentTitle().toString());
        assertEquals("We recommend Sam Fixer for your request", shadowOf(notice).getContentText().toString());

        notice.contentIntent.send();
        ThankYouRequestPost_Activity thanks = next(ThankYouRequestPost_Activity.class);
        assertEquals("Sam Fixer", text(thanks, R.id.txt_thankyou_profile_name));
        // The reference line joins the category's name with the request's RequestCounter after a
        // "#".
        assertEquals("Your Reference id for Plumbing is #" + request.getString("RequestCounter"), text(thanks, R.id.txt_ref_id));

        // its chat icon opens the provider's thread, and what is written there reaches it
        thanks.findViewById(R.id.img_thankyou_chat_img).performClick();
        // The chat icon opens the buyer's chat with the provider, titled with his first name.
        ChatWith_Replies_MyRequests_Activity chat = next(ChatWith_Replies_MyRequests_Activity.class);
        assertEquals("Sam", chat.getSupportActionBar().getTitle().toString());
        ListView rows = (ListView) chat.findViewById(R.id.listView_chatwith_replies);
        waitFor(() -> rows.getAdapter() != null && rows.getAdapter().getCount() == 2);
        ((TextView) chat.findViewById(R.id.et_chatMessage)).setText("Please come at 5");
        chat.findViewById(R.id.btn_chatSendMessage).performClick();
        // Two Chat calls again: setUpThread's message, then this send, which must carry threadId.
        waitFor(() -> server.calls("Chat").size() == 2);
        assertEquals(threadId, server.calls("Chat").get(1).get("UserRequestProvideRelationId").getAsString());

        // View details opens the provider's profile, with skills from his registration and
        // description from his service post.
        thanks.findViewById(R.id.btn_view_details).performClick();
        Recommend_profile_activity profile = next(Recommend_profile_activity.class);
        assertEquals("Sam Fixer", text(profile, R.id.txt_recommend_name));
        assertEquals("Plumbing", text(profile, R.id.txt_recommend_category));
        assertEquals("Taps, pipes, drains", text(profile, R.id.txt_recommend_skills));
        assertEquals("Leaks and blocked drains fixed", text(profile, R.id.txt_recommend_description));
    }

    // ------------------------------------------------------------------ set-up

    /** A seller with an active Plumbing service, a buyer whose completed Plumbing request reached him, and his reply. */
    private void setUpThread() throws Exception {
        // The seller registers as a seller; only the data object of the answer is kept.
        seller = call("UserRegistration", new JSONObject().put("FirstName", "Sam").put("LastName", "Fixer")
                .put("Email", "sam@example.com").put("Password", "secret1").put("PhoneNo", "9800000001")
                .put("SeoUserName", "").put("Designation", "Plumber").put("ProfilePic", PNG)
                .put("Skills", "Taps, pipes, drains").put("Bio", "").put("City", "Mumbai").put("IsSeller", true)).getJSONObject("data");
        // The seller's service is posted complete (IsRequest false, CompleteRequest true) in the
        // Plumbing category.
        call("CreateUpdatePost", new JSONObject().put("ParentCategoryId", "ca000000-0000-0000-0000-000000000001")
                .put("CategoryId", PLUMBING).put("Title", "Plumbing repairs").put("Description", "Leaks and blocked drains fixed")
                .put("City", "Mumbai").put("CreatedBy", seller.getString("UserId")).put("RequestProvideId", ZERO)
                .put("IsRequest", "false").put("CompleteRequest", "true").put("InsertPoint", "list_my_service"));
        buyer = call("UserRegistration", new JSONObject().put("FirstName", "Bina").put("LastName", "Shah")
                .put("Email", "bina@example.com").put("Password", "secret2").put("PhoneNo", "9800000002")
                .put("SeoUserName", "").put("ProfilePic", PNG).put("City", "Mumbai").put("IsSeller", false)).getJSONObject("data");
        // The buyer's request is first created incomplete, and its server-given RequestProvideId
        // is read from Additionaldata.
        request = call("CreateUpdatePost", new JSONObject().put("ParentCategoryId", ZERO).put("CategoryId", PLUMBING)
                .put("Title", "Leaking Tap").put("CreatedBy", buyer.getString("UserId")).put("RequestProvideId", ZERO)
                .put("IsRequest", "true").put("CompleteRequest", "false").put("InsertPoint", "app_catobj_select")).getJSONObject("Additionaldata");
        // Posting again with that RequestProvideId adds the tag, description and city and marks
        // the request complete.
        call("CreateUpdatePost", new JSONObject().put("RequestProvideId", request.getString("RequestProvideId"))
                .put("CategoryId", PLUMBING).put("Title", "Leaking Tap").put("TagIdList", LEAKING_TAP)
                .put("Description", "Kitchen tap drips").put("City", "Mumbai").put("CreatedBy", buyer.getString("UserId"))
                .put("IsRequest", "true").put("CompleteRequest", "true"));
        // The replies to the buyer's request: the first entry's relation id becomes the thread,
        // and Additionaldata the provider summary sent in the For Requester push.
        JSONObject replies = call("ResponseProvideMessagelists", new JSONObject().put("UserId", buyer.getString("UserId"))
                .put("PostRequestProviderelationId", request.getString("RequestProvideId")));
        threadId = replies.getJSONArray("data").getJSONObject(0).getString("UserRequestProvideRelationId");
        provider = replies.getJSONObject("Additionaldata");
        // The seller's first message on the thread; it is the first Chat call the server records,
        // which the later call counts rely on.
        call("Chat", new JSONObject().put("FromId", seller.getString("UserId")).put("UserRequestProvideRelationId", threadId)
                .put("ToId", buyer.getString("UserId")).put("Message", "I can fix it today"));
        // the app is in the background: the launcher is on top
        topActivity("com.android.launcher", "com.android.launcher.Launcher");
    }

    /** Sends a web method's envelope as the app does and returns the answer. */
    private JSONObject call(String method, JSONObject data) throws Exception {
        // The data is wrapped by ParseData2Send with the method name and posted to the Api_Url
        // resource, as the app sends it.
        JSONObject answer = new JSONObject(AppUtills.callWebService(AppUtills.ParseData2Send(data, method, "PushTest"),
                app.getString(R.string.Api_Url), "PushTest"));
        // The whole answer is the failure message, so a setup step the server rejects shows its
        // reply.
        assertEquals(answer.toString(), "success", answer.getString("status"));
        return answer;
    }

    /**
     * Writes the three preference stores a login leaves: the first-install marker, the login flag,
     * and the user's fields with a device id; commit writes synchronously, so the service run next
     * already sees them.
     */
    private void logInOnThisDevice(JSONObject user) throws Exception {
        AppController_TallaLio.getSpIsFirstInstallTallalio().edit().putString("FirstInstall", "installed").commit();
        AppController_TallaLio.getSpIsLoginTallalio().edit().putBoolean("is_Login", true).commit();
        AppController_TallaLio.getSpUserInfoTallalio().edit().putString("UserId", user.getString("UserId"))
                .putString("FirstName", user.getString("FirstName")).putString("LastName", user.getString("LastName"))
                .putString("IsSeller", user.getString("IsSeller")).putString("ProfileImage", user.getString("ProfileImage"))
                .putString("gcm_deviceId", "APA91-device").commit();
    }

    /** The logged-in user has opened the app: it fetched its lists and reached home. */
    private void startApp() {
        // Follows the app's start order: splash, the fetch service, the home screen, the login-log
        // service, then a wait until the category tags have loaded.
        Robolectric.buildActivity(SplashScreen_Activity.class).setup();
        runService(FetchDataFromServer_Service.class);
        next(HomeScreen_SearchNewRequest_Activity.class);
        runService(LoginLogService.class);
        waitFor(() -> !AppController_TallaLio.categoryTagList.isEmpty());
    }

    /**
     * Replaces the shadow ActivityManager's task list with one task whose top activity is the
     * given component, which is what the app sees when it asks for the running tasks.
     */
    private void topActivity(String pkg, String cls) {
        ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
        task.topActivity = new ComponentName(pkg, cls);
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(List.of(task));
    }

    /**
     * The chat push the seller's message produces, pointing at threadId with the seller's id and
     * picture.
     */
    private Notification pushFromSeller(String message) throws Exception {
        return push("type", "unreplied_message", "UserId", seller.getString("UserId"), "RelationId", threadId,
                "FirstName", "Sam", "Message", message, "userprofilepic", seller.getString("ProfileImage"));
    }

    /** GCM delivers a push (the RECEIVE broadcast, the payload's fields as extras); returns the notice shown, or null. */
    private Notification push(String... fields) {
        // Clearing first leaves only this push's notice in the list, so get(0) cannot return an
        // earlier one; with none posted the result is null.
        NotificationManager notices = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        notices.cancelAll(); // the user has cleared the earlier notices
        gcm("com.google.android.c2dm.intent.RECEIVE", fields);
        List<Notification> shown = shadowOf(notices).getAllNotifications();
        return shown.isEmpty() ? null : shown.get(0);
    }

    /** GCM's broadcast to the app; the service the receiver starts runs to its end. */
    private void gcm(String action, String... fields) {
        // The intent is addressed to the app by its package as category, and the fields are put as
        // string extras two at a time, so an odd count throws ArrayIndexOutOfBoundsException.
        Intent intent = new Intent(action).addCategory(app.getPackageName());
        for (int i = 0; i < fields.length; i += 2) intent.putExtra(fields[i], fields[i + 1]);
        app.sendBroadcast(intent);
        // The service the broadcast starts is run here and awaited until it stops itself, so its
        // notice has been posted when gcm returns.
        GcmIntentService service = runService(GcmIntentService.class);
        waitFor(() -> shadowOf(service).isStoppedBySelf());
    }

    /**
     * Throws ClassCastException if the view with that id is not a TextView.
     */
    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }
}
