/*
 * Tests the My Requests and My Services lists, the replies and leads screens, both chat screens
 * and the service details screen with one buyer and one or more Plumbing sellers. The users are
 * registered through the app's own web-service envelope and then signed in one after another on
 * the same device. A @Before step empties the AppController_TallaLio lists that the screens fill,
 * since they are reached through the class and would otherwise keep rows between tests. Helpers
 * build screens with Robolectric, catch each screen the app starts from the shadow application and
 * build it with its intent, wait for list rows to be laid out, pick popup items by scanning window
 * views, and switch connectivity through the shadow ConnectivityManager.
 */
package com.tallalio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v4.app.Fragment;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManagerGlobal;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import backend.BackendServer;
import com.google.gson.JsonObject;
import com.tallalio.adapter.ProfileScreen_ServicesFragment_Adapter;
import com.tallalio.fragment.MyRequests_Fragment;
import com.tallalio.fragment.MyServices_Fragment;
import com.tallalio.fragment.ProfileScreen_Services_Fragment;
import com.tallalio.utill.AppUtills;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

/**
 * My requests, my services, replies, chat, service details: a buyer and the
 * sellers of its category, on one device one after the other, against the backend stand-in.
 */
public class RequestsServicesChatTest extends AppTestBase {
    /**
     * Parent category of every post this test makes.
     */
    static final String HOME_SERVICES = "ca000000-0000-0000-0000-000000000001";
    /**
     * Category of each seller's first service and of the buyer's request.
     */
    static final String PLUMBING = "ca000000-0000-0000-0000-000000000011";
    /**
     * Category of the extra service some tests list, so a seller has two.
     */
    static final String ELECTRICAL = "ca000000-0000-0000-0000-000000000012";

    /**
     * seller is the first seller registered by setUpBuyerAndSeller; both hold registration data
     * (UserId, Email...).
     */
    JSONObject buyer, seller;
    /**
     * Sellers' registration data keyed by first name, so a chat title can be matched to the seller
     * it should load.
     */
    Map<String, JSONObject> sellers = new HashMap<>();

    /**
     * Empties the seven shared lists and resets selected_pos to -1 before each test.
     */
    @Before
    public void clearSharedLists() {
        AppController_TallaLio.myRequestsList.clear();
        AppController_TallaLio.myServicesList.clear();
        AppController_TallaLio.repliesMyRequestsList.clear();
        AppController_TallaLio.repliesmyServiceList.clear();
        AppController_TallaLio.chatWithRepliesMyRequestList.clear();
        AppController_TallaLio.chatWithRepliesMyServicesList.clear();
        AppController_TallaLio.profileServicesList.clear();
        AppController_TallaLio.selected_pos = -1;
    }

    // ------------------------------------------------------------------ the screens

    @Test
    public void buyerSeesHisRequestCancelsItAfterAskingAndOpensItsResult() throws Exception {
        setUpBuyerAndSeller("Sam");
        // Drawer row 2 shows My Requests and row 3 My Services throughout these tests.
        ListView list = openDrawerRow(home(), 2, MyRequests_Fragment.class);
        View row = row(list, 0);
        // The row shows the title upper-cased: "Leaking Tap" becomes "LEAKING TAP".
        assertEquals("LEAKING TAP", text(row, R.id.txt_categoryName));
        assertEquals("Mumbai", text(row, R.id.txt_city));
        assertEquals("Active", text(row, R.id.txt_requestStatus));

        row.findViewById(R.id.layout_menuIcon_myRequest).performClick();
        choosePopupItem("Cancel");
        Dialog ask = ShadowDialog.getLatestDialog();
        assertTrue(text(ask, R.id.txt_DialogTitle).startsWith("Are you sure you want to cancel this post?"));
        assertTrue(server.calls("UpdateRequestStatus").isEmpty());
        ask.findViewById(R.id.txt_submit).performClick();
        waitFor(() -> "Cancelled".equals(text(row(list, 0), R.id.txt_requestStatus)));
        assertEquals("11", server.calls("UpdateRequestStatus").get(0).get("RequestStatus").getAsString());
        assertEquals(View.GONE, row(list, 0).findViewById(R.id.layout_menuIcon_myRequest).getVisibility());

        row(list, 0).findViewById(R.id.imageView_categoryMyRequest).performClick();
        ThankYouRequestPost_Activity thanks = next(ThankYouRequestPost_Activity.class);
        assertEquals("Sam Seller", text(thanks, R.id.txt_thankyou_profile_name));
        assertTrue(text(thanks, R.id.txt_ref_id).startsWith("Your Reference id for Plumbing is #"));
    }

    /**
     * With two services listed, the one listed last is first; cancelling it leaves the Plumbing
     * service with its one responder, and its picture opens My Leads with the buyer's lead.
     */
    @Test
    public void sellerSeesHisServicesCancelsOneAndOpensTheLeadsOfTheOther() throws Exception {
        setUpBuyerAndSeller("Sam");
        listService(seller, "House wiring", ELECTRICAL);
        signIn(seller);
        ListView list = openDrawerRow(home(), 3, MyServices_Fragment.class);
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 2);
        // House wiring was listed after the Plumbing service yet comes first, so the newer service
        // is on top.
        assertEquals("HOUSE WIRING", text(row(list, 0), R.id.txt_categoryName));

        row(list, 0).findViewById(R.id.layout_menuIcon_myRequest).performClick();
        choosePopupItem("Cancel");
        ShadowDialog.getLatestDialog().findViewById(R.id.txt_submit).performClick();
        waitFor(() -> list.getAdapter().getCount() == 1);
        assertEquals("TAP AND PIPE REPAIRS", text(row(list, 0), R.id.txt_categoryName));
        // One user, the buyer, has responded to the remaining service.
        assertEquals("1", text(row(list, 0), R.id.txt_totalUserRespond));

        row(list, 0).findViewById(R.id.imageView_categoryMyRequest).performClick();
        Replies_MyServices_Activity leads = next(Replies_MyServices_Activity.class);
        assertEquals("My Leads", leads.getSupportActionBar().getTitle());
        assertEquals("TAP AND PIPE REPAIRS", text(leads, R.id.txt_replies_categoryName));
        ListView replies = (ListView) leads.findViewById(R.id.obsrevListView_replies);
        // The adapter holds two entries before the replies, so the first lead is at position 2.
        View lead = row(replies, 2);
        assertEquals("Bina", text(lead, R.id.txt_repliesUserFirstName));
        // The lead's last message is the request's title and description joined by a space.
        assertTrue(text(lead, R.id.txt_repliesUserLastMessage).startsWith("Leaking Tap Kitchen tap drips"));
    }

    /**
     * With two sellers, the replies list holds both; each reply opens a chat titled with that
     * seller's name that loads the conversation between the buyer and him, in whatever order the
     * replies come.
     */
    @Test
    public void buyerOpensTheRepliesToHisRequestAndEachOpensItsChat() throws Exception {
        setUpBuyerAndSeller("Sam", "Ravi");
        ListView list = openDrawerRow(home(), 2, MyRequests_Fragment.class);
        list.performItemClick(row(list, 0), 0, 0);
        Replies_MyRequests_Activity replies = next(Replies_MyRequests_Activity.class);
        assertEquals("Replies", replies.getSupportActionBar().getTitle());
        assertEquals("Leaking Tap", text(replies, R.id.txt_replies_categoryName));
        ListView rows = (ListView) replies.findViewById(R.id.obsrevListView_replies);
        // Two entries precede the replies, so two sellers give 2 + 2 = 4.
        waitFor(() -> rows.getAdapter() != null && rows.getAdapter().getCount() == 2 + 2);

        List<String> seen = new ArrayList<>();
        for (int position = 2; position < 4; position++) {
            View reply = row(rows, position);
            String name = text(reply, R.id.txt_repliesUserFirstName);
            assertTrue(text(reply, R.id.txt_repliesUserLastMessage).startsWith("Leaking Tap Kitchen tap drips"));
            // The date reads as a three-letter month, a two-digit day, a comma and a four-digit
            // year.
            assertTrue(text(reply, R.id.txt_repliesUserLastMessageDate).matches("[A-Z][a-z]{2} \\d{2}, \\d{4}"));
            rows.performItemClick(reply, position, position);
            ActivityController<ChatWith_Replies_MyRequests_Activity> chat = nextScreen(ChatWith_Replies_MyRequests_Activity.class);
            assertEquals(name, chat.get().getSupportActionBar().getTitle());
            // Before anyone writes, the chat holds one row.
            messages(chat.get(), R.id.listView_chatwith_replies, 1);
            JsonObject loaded = last(server.calls("conversation"));
            assertEquals(buyer.getString("UserId"), loaded.get("UserId").getAsString());
            // The conversation loaded must be with the seller whose name titles the chat, looked
            // up in sellers.
            assertEquals(sellers.get(name).getString("UserId"), loaded.get("ConversationWithId").getAsString());
            // Closing the chat before the next click lets nextScreen catch the next start, not
            // this one.
            back(chat);
            seen.add(name);
        }
        assertTrue(seen.containsAll(List.of("Sam", "Ravi")));
    }

    /**
     * The buyer writes from his request's result, the seller answers from his lead's chat, and the
     * buyer, reopening, sees the answer while his own new message shows sending... until a poll
     * brings the seller's next message and marks it sent.
     */
    @Test
    public void buyerAndSellerChatAboutTheRequestWhileTheChatPolls() throws Exception {
        setUpBuyerAndSeller("Sam");
        // the buyer opens the chat from his request's result and writes to the seller
        ActivityController<ChatWith_Replies_MyRequests_Activity> chat = openChatFromRequestResult();
        assertEquals("Sam", chat.get().getSupportActionBar().getTitle());
        ListView messages = messages(chat.get(), R.id.listView_chatwith_replies, 1);
        // The first row is the buyer's own and starts with the request's title and description on
        // two lines.
        assertTrue(own(messages, 0).startsWith("Leaking Tap\nKitchen tap drips"));
        say(chat.get(), "Can you come at 5pm?");
        waitFor(() -> server.calls("Chat").size() == 1);
        assertEquals("Can you come at 5pm?", server.calls("Chat").get(0).get("Message").getAsString());
        tapMenuItem(chat.get(), R.id.action_menu_chatInfo);
        ThankYouRequestPost_Activity thanks = next(ThankYouRequestPost_Activity.class);
        assertEquals("Sam Seller", text(thanks, R.id.txt_thankyou_profile_name));
        // Chat info opens the result screen and finishes the chat.
        assertTrue(chat.get().isFinishing());
        close(chat);

        // the seller sees it in his lead's chat and answers
        signIn(seller);
        ListView services = openDrawerRow(home(), 3, MyServices_Fragment.class);
        row(services, 0).findViewById(R.id.imageView_categoryMyRequest).performClick();
        ListView leads = (ListView) next(Replies_MyServices_Activity.class).findViewById(R.id.obsrevListView_replies);
        leads.performItemClick(row(leads, 2), 2, 2);
        ActivityController<ChatWith_Replies_MyServices_Activity> sellerChat = nextScreen(ChatWith_Replies_MyServices_Activity.class);
        assertEquals("Bina", sellerChat.get().getSupportActionBar().getTitle());
        // The seller sees two rows: the request and the buyer's message.
        ListView sellerMessages = messages(sellerChat.get(), R.id.listView_chatwith_replies, 2);
        assertEquals("Can you come at 5pm?", incoming(sellerMessages, 1));
        say(sellerChat.get(), "Yes, 5pm works");
        waitFor(() -> server.calls("Chat").size() == 2);
        // The seller's own row 2 must be redrawn as sent once the server has the message.
        waitFor(() -> shownTime(sellerMessages, 2).endsWith("sent"));
        back(sellerChat);

        // the buyer opens the chat again: the answer is there, and what comes next shows at the next poll
        signIn(buyer);
        thanks.findViewById(R.id.img_thankyou_chat_img).performClick();
        chat = nextScreen(ChatWith_Replies_MyRequests_Activity.class);
        // Reopened, the buyer sees three rows: the request, his message and the seller's answer.
        ListView again = messages(chat.get(), R.id.listView_chatwith_replies, 3);
        assertEquals("Yes, 5pm works", incoming(again, 2));
        say(chat.get(), "See you then");
        // The new message is added at once, 3 + 1 = 4, and shows sending... until a poll.
        assertEquals(4, again.getAdapter().getCount());
        assertTrue(time(again, 3).endsWith("sending..."));
        waitFor(() -> server.calls("Chat").size() == 3);
        // The thread id comes from the seller's recorded send (call 1), the same thread the
        // buyer's chat polls.
        chatAs(seller, server.calls("Chat").get(1).get("UserRequestProvideRelationId").getAsString(), "On my way");
        // The poll that brings the seller's message (5 rows) also marks the buyer's row 3 as sent.
        waitFor(() -> again.getAdapter().getCount() == 5);
        assertTrue(time(again, 3).endsWith("sent"));
        assertEquals("On my way", incoming(again, 4));
        close(chat);
    }

    /**
     * Two messages sent back to back must both show sent once a poll holds them; shownTime reads
     * the drawn rows, so this checks the redraw, not only the adapter.
     */
    @Test
    public void aPollThatHoldsBothSentMessagesRedrawsTheirRowsAsSent() throws Exception {
        setUpBuyerAndSeller("Sam");
        ActivityController<ChatWith_Replies_MyRequests_Activity> chat = openChatFromRequestResult();
        ListView messages = messages(chat.get(), R.id.listView_chatwith_replies, 1);
        say(chat.get(), "Can you come at 5pm?");
        say(chat.get(), "Or at 6pm?");
        waitFor(() -> server.calls("Chat").size() == 2);
        waitFor(() -> shownTime(messages, 1).endsWith("sent") && shownTime(messages, 2).endsWith("sent"));
        close(chat);
    }

    /**
     * The server is stopped after the chat has loaded, so the send fails and the network alert
     * must show, and polling must go on after a failed poll.
     */
    @Test
    public void aFailedSendIsToldAndAFailedPollDoesNotEndThePolling() throws Exception {
        setUpBuyerAndSeller("Sam");
        ActivityController<ChatWith_Replies_MyRequests_Activity> chat = openChatFromRequestResult();
        messages(chat.get(), R.id.listView_chatwith_replies, 1);
        server.stop();
        say(chat.get(), "Can you come at 5pm?");
        waitForNetworkAlert();
        failTheNextPollThenWaitForOneAfterIt();
        close(chat);
    }

    /**
     * From the seller's lead chat, chat info shows the request's details and Back returns to a new
     * chat; from the buyer's chat, the seller's picture opens his profile, whose Services tab
     * opens a service's details, and Back there starts nothing.
     */
    @Test
    public void serviceDetailsFromTheServicesChatAndFromAProfilesServicesTab() throws Exception {
        setUpBuyerAndSeller("Sam");
        // the seller's lead chat: its details are the request, and Back returns to the chat
        signIn(seller);
        ListView services = openDrawerRow(home(), 3, MyServices_Fragment.class);
        row(services, 0).findViewById(R.id.imageView_categoryMyRequest).performClick();
        ListView leads = (ListView) next(Replies_MyServices_Activity.class).findViewById(R.id.obsrevListView_replies);
        leads.performItemClick(row(leads, 2), 2, 2);
        ActivityController<ChatWith_Replies_MyServices_Activity> chat = nextScreen(ChatWith_Replies_MyServices_Activity.class);
        // The seller's chat starts with one row before his reply.
        messages(chat.get(), R.id.listView_chatwith_replies, 1);
        say(chat.get(), "Yes, I can fix it");
        waitFor(() -> server.calls("Chat").size() == 1);
        tapMenuItem(chat.get(), R.id.action_menu_chatInfo);
        ServicesDetails_Activity details = next(ServicesDetails_Activity.class);
        // The chat is ended here, so Back from the details must start a new chat, which nextScreen
        // then catches.
        close(chat);
        assertEquals("Request details", details.getSupportActionBar().getTitle());
        // The details are title, description and "Location: " plus the city on separate lines.
        assertEquals("Leaking Tap\nKitchen tap drips\nLocation: Mumbai", text(details, R.id.txt_detail).trim());
        details.onBackPressed();
        chat = nextScreen(ChatWith_Replies_MyServices_Activity.class);
        assertEquals("Bina", chat.get().getSupportActionBar().getTitle());
        // The new chat loads two rows: the request and the seller's reply.
        messages(chat.get(), R.id.listView_chatwith_replies, 2);
        back(chat);

        // the buyer opens the seller's profile from his answer, and a service on its Services tab
        signIn(buyer);
        ListView list = openDrawerRow(home(), 2, MyRequests_Fragment.class);
        list.performItemClick(row(list, 0), 0, 0);
        ListView replies = (ListView) next(Replies_MyRequests_Activity.class).findViewById(R.id.obsrevListView_replies);
        replies.performItemClick(row(replies, 2), 2, 2);
        ActivityController<ChatWith_Replies_MyRequests_Activity> chat2 = nextScreen(ChatWith_Replies_MyRequests_Activity.class);
        ListView messages = messages(chat2.get(), R.id.listView_chatwith_replies, 2);
        // The seller's reply is row 1; its sender picture opens his profile.
        item(messages, 1).findViewById(R.id.imgView_receiverChatProfileImage).performClick();
        ProfileScreen_Activity profile = next(ProfileScreen_Activity.class);
        // The tab strip fills in after loading, so the SERVICES tab is searched for by its text
        // until it appears.
        waitFor(() -> byText(profile.getWindow().getDecorView(), "SERVICES") != null);
        byText(profile.getWindow().getDecorView(), "SERVICES").performClick();
        ListView tab = servicesTab(profile);
        row(tab, 0).findViewById(R.id.imageView_ProfileServiceImage).performClick();
        ServicesDetails_Activity service = next(ServicesDetails_Activity.class);
        // A service's details are its title, its category's name, and the seller's full name with
        // city.
        assertEquals("Tap and pipe repairs\nPlumbing\nSam Seller, Mumbai", text(service, R.id.txt_detail).trim());
        service.onBackPressed();
        assertTrue(service.isFinishing());
        // Back from these details finishes the screen and starts no other one.
        assertNull(shadowOf(app).getNextStartedActivity());
        close(chat2);
    }

    // ------------------------------------------------------------------ the rules they rest on

    @Test
    public void cancellingAServiceAsksFirstAndReloadsTheServicesWhichTheCacheThenKeeps() throws Exception {
        setUpBuyerAndSeller("Sam");
        listService(seller, "House wiring", ELECTRICAL);
        signIn(seller);
        ListView list = openDrawerRow(home(), 3, MyServices_Fragment.class);
        waitFor(() -> list.getAdapter().getCount() == 2);
        row(list, 0).findViewById(R.id.layout_menuIcon_myRequest).performClick();
        choosePopupItem("Cancel");
        Dialog ask = ShadowDialog.getLatestDialog();
        assertEquals("No", text(ask, R.id.txt_cancel));
        ask.findViewById(R.id.txt_cancel).performClick();
        assertFalse(ask.isShowing());
        assertTrue(server.calls("UpdateRequestStatus").isEmpty());

        row(list, 0).findViewById(R.id.layout_menuIcon_myRequest).performClick();
        choosePopupItem("Cancel");
        ShadowDialog.getLatestDialog().findViewById(R.id.txt_submit).performClick();
        waitFor(() -> list.getAdapter().getCount() == 1);
        assertEquals("false", last(server.calls("UserRequestAndProvideWithMessage")).get("IsRequest").getAsString());

        // the app starts again without a connection: My Services shows the reloaded list from the cache
        AppController_TallaLio.myServicesList.clear();
        offline();
        ListView cached = openDrawerRow(home(), 3, MyServices_Fragment.class);
        assertEquals(1, cached.getAdapter().getCount());
        assertEquals("TAP AND PIPE REPAIRS", text(row(cached, 0), R.id.txt_categoryName));
    }

    @Test
    public void offlineTheRequestsComeFromTheCacheAndWithoutOneNoneAreShown() throws Exception {
        setUpBuyerAndSeller("Sam");
        offline();
        HomeScreen_SearchNewRequest_Activity home = home();
        // tapDrawerRow is used because openDrawerRow would wait for rows that never come.
        tapDrawerRow(home, 2, MyRequests_Fragment.class);
        waitFor(() -> home.findViewById(R.id.noItems_Layout).isShown());
        assertEquals("You have not posted any requests yet.", text(home, R.id.error_title));

        online();
        openDrawerRow(home(), 2, MyRequests_Fragment.class);
        // the app starts again without a connection
        AppController_TallaLio.myRequestsList.clear();
        offline();
        // The load count taken before the offline open must be unchanged after it.
        int loads = server.calls("UserRequestAndProvideWithMessage").size();
        ListView cached = openDrawerRow(home(), 2, MyRequests_Fragment.class);
        assertEquals("LEAKING TAP", text(row(cached, 0), R.id.txt_categoryName));
        assertEquals(loads, server.calls("UserRequestAndProvideWithMessage").size());
    }

    @Test
    public void repliesShowTheirDateInAnyLanguageAndNoInternetWhenTheirLoadFails() throws Exception {
        setUpBuyerAndSeller("Sam");
        signIn(seller);
        // The seller's services list is opened first so its row can still be tapped after the
        // buyer signs in.
        ListView services = openDrawerRow(home(), 3, MyServices_Fragment.class);
        signIn(buyer);
        ListView list = openDrawerRow(home(), 2, MyRequests_Fragment.class);
        Locale locale = Locale.getDefault();
        // Under French names the month is matched by any text before the day.
        Locale.setDefault(Locale.FRANCE);
        try {
            list.performItemClick(row(list, 0), 0, 0);
            ListView replies = (ListView) next(Replies_MyRequests_Activity.class).findViewById(R.id.obsrevListView_replies);
            assertTrue(text(row(replies, 2), R.id.txt_repliesUserLastMessageDate).matches(".+ \\d{2}, \\d{4}"));
        } finally {
            // Restoring the default in finally keeps the French locale from leaking into later
            // tests, even when the assert fails.
            Locale.setDefault(locale);
        }

        server.stop();
        list.performItemClick(row(list, 0), 0, 0);
        Replies_MyRequests_Activity replies = next(Replies_MyRequests_Activity.class);
        waitFor(() -> replies.findViewById(R.id.noInternet_Layout).isShown());
        row(services, 0).findViewById(R.id.imageView_categoryMyRequest).performClick();
        Replies_MyServices_Activity leads = next(Replies_MyServices_Activity.class);
        waitFor(() -> leads.findViewById(R.id.noInternet_Layout).isShown());
        // Starts a new server on port 18765 and keeps it in server.
        server = BackendServer.start(18765);
    }

    @Test
    public void aChatOpenedWithoutItsThreadShowsNoneOfThePreviousOne() throws Exception {
        setUpBuyerAndSeller("Sam", "Ravi");
        ListView list = openDrawerRow(home(), 2, MyRequests_Fragment.class);
        list.performItemClick(row(list, 0), 0, 0);
        ListView replies = (ListView) next(Replies_MyRequests_Activity.class).findViewById(R.id.obsrevListView_replies);
        replies.performItemClick(row(replies, 2), 2, 2);
        ActivityController<ChatWith_Replies_MyRequests_Activity> first = nextScreen(ChatWith_Replies_MyRequests_Activity.class);
        say(first.get(), "Can you come at 5pm?");
        messages(first.get(), R.id.listView_chatwith_replies, 2);
        back(first);

        offline();
        // Offline, the second seller's thread cannot load, so the list holds only what is typed
        // next.
        replies.performItemClick(row(replies, 3), 3, 3);
        ActivityController<ChatWith_Replies_MyRequests_Activity> second = nextScreen(ChatWith_Replies_MyRequests_Activity.class);
        say(second.get(), "Hello?");
        ListView messages = messages(second.get(), R.id.listView_chatwith_replies, 1);
        assertEquals("Hello?", own(messages, 0));
        assertTrue(time(messages, 0).endsWith("sending..."));
        close(second);
    }

    // ------------------------------------------------------------------ set-up: two users, a service and a request

    /** Registers sellers with a Plumbing service each, then a buyer who posts and completes a Plumbing request. */
    void setUpBuyerAndSeller(String... sellerNames) throws Exception {
        for (String name : sellerNames) {
            JSONObject s = register(name, "Seller", name.toLowerCase() + "@example.com", "98200000" + (10 + name.length()), true);
            listService(s, "Tap and pipe repairs", PLUMBING);
            // seller is an instance field, null at the start of each test, so it keeps the first
            // name given.
            if (seller == null) seller = s;
            sellers.put(name, s);
        }
        buyer = register("Bina", "Buyer", "bina@example.com", "9820000001", false);
        // The request is sent once, complete, with its description added to the common post
        // fields; the buyer is then left signed in.
        JSONObject request = post(buyer, "Leaking Tap", PLUMBING, "true");
        request.put("Description", "Kitchen tap drips");
        send("CreateUpdatePost", request);
        signIn(buyer);
    }

    void listService(JSONObject user, String title, String category) throws Exception {
        send("CreateUpdatePost", post(user, title, category, "false"));
    }

    /**
     * Common fields of a service or request: its creator, IsRequest as given, CompleteRequest
     * "true", parent HOME_SERVICES, the category, the title and Mumbai.
     */
    JSONObject post(JSONObject user, String title, String category, String isRequest) throws Exception {
        JSONObject d = new JSONObject();
        d.put("RequestProvideId", backend.BackendServer.ZERO);
        d.put("CreatedBy", user.getString("UserId"));
        d.put("IsRequest", isRequest);
        d.put("CompleteRequest", "true");
        d.put("ParentCategoryId", HOME_SERVICES);
        d.put("CategoryId", category);
        d.put("Title", title);
        d.put("City", "Mumbai");
        return d;
    }

    /**
     * Every user gets the password "secret1", which signIn sends back.
     */
    JSONObject register(String first, String last, String email, String phone, boolean isSeller) throws Exception {
        JSONObject d = new JSONObject();
        d.put("FirstName", first);
        d.put("LastName", last);
        d.put("Email", email);
        d.put("Password", "secret1");
        d.put("PhoneNo", phone);
        d.put("IsSeller", isSeller);
        return send("UserRegistration", d).getJSONObject("data");
    }

    /** Posts the envelope the app would send and returns the answer. */
    JSONObject send(String method, JSONObject data) throws Exception {
        JSONObject answer = new JSONObject(AppUtills.callWebService(AppUtills.ParseData2Send(data, method, "Setup"),
                app.getString(R.string.Api_Url), "Setup"));
        assertEquals(answer.toString(), "success", answer.getString("status"));
        return answer;
    }

    /** A message the user sends from his own device. */
    void chatAs(JSONObject user, String thread, String message) throws Exception {
        JSONObject d = new JSONObject();
        d.put("FromId", user.getString("UserId"));
        d.put("UserRequestProvideRelationId", thread);
        d.put("Message", message);
        send("Chat", d);
    }

    /** Logs the user in (the server's answer is up to date) and saves him as a login does. */
    void signIn(JSONObject registered) throws Exception {
        JSONObject login = new JSONObject();
        login.put("EmailAddress", registered.getString("Email"));
        login.put("Password", "secret1");
        JSONObject u = send("AuthenticateUser", login).getJSONObject("data");
        AppController_TallaLio.getSpUserInfoTallalio().edit().clear().commit();
        logIn(u);
    }

    // ------------------------------------------------------------------ driving the screens

    HomeScreen_SearchNewRequest_Activity home() {
        // Builds a fresh home screen through its whole start-up each time.
        return Robolectric.buildActivity(HomeScreen_SearchNewRequest_Activity.class).setup().get();
    }

    /** Taps a drawer row and returns the list of the fragment it shows, once it has rows. */
    ListView openDrawerRow(HomeScreen_SearchNewRequest_Activity home, int position, Class<?> fragment) {
        tapDrawerRow(home, position, fragment);
        ListView list = (ListView) home.findViewById(R.id.listView_myRequestsServicesFragment);
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0);
        return list;
    }

    void tapDrawerRow(HomeScreen_SearchNewRequest_Activity home, int position, Class<?> fragment) {
        ListView drawer = (ListView) home.findViewById(R.id.navdrawer);
        drawer.performItemClick(row(drawer, position), position, position);
        // Waits until the content container holds a fragment of the expected class.
        waitFor(() -> fragment.isInstance(home.getSupportFragmentManager().findFragmentById(R.id.content)));
    }

    /** The buyer's chat with the seller, opened from his request's result: My Requests, its picture, the chat icon. */
    ActivityController<ChatWith_Replies_MyRequests_Activity> openChatFromRequestResult() {
        // My Requests, the first row's picture, then the result screen's chat icon.
        ListView list = openDrawerRow(home(), 2, MyRequests_Fragment.class);
        row(list, 0).findViewById(R.id.imageView_categoryMyRequest).performClick();
        next(ThankYouRequestPost_Activity.class).findViewById(R.id.img_thankyou_chat_img).performClick();
        return nextScreen(ChatWith_Replies_MyRequests_Activity.class);
    }

    /** The view a list shows at a position, once it is laid out. */
    View row(ListView list, int position) {
        // The position is converted to a child index of the laid-out views: with the first visible
        // position at 0, position 2 is child 2; the wait lasts until it is on screen.
        waitFor(() -> {
            int i = position - list.getFirstVisiblePosition();
            return list.getAdapter() != null && i >= 0 && i < list.getChildCount();
        });
        return list.getChildAt(position - list.getFirstVisiblePosition());
    }

    /** The next screen the app starts, built, with its controller (to close it as the system does). */
    <T extends Activity> ActivityController<T> nextScreen(Class<T> screen) {
        // One-element array so the lambda can keep the intent it dequeued.
        Intent[] started = new Intent[1];
        waitFor(() -> (started[0] = shadowOf(app).getNextStartedActivity()) != null);
        // The started screen must be the expected class; building it with that intent passes its
        // extras to the screen.
        assertEquals(screen.getName(), started[0].getComponent().getClassName());
        return Robolectric.buildActivity(screen, started[0]).setup();
    }

    /** Back, as the user presses it, then the system ends the screen. */
    static void back(ActivityController<? extends Activity> screen) {
        screen.get().onBackPressed();
        close(screen);
    }

    static void close(ActivityController<? extends Activity> screen) {
        screen.pause().stop().destroy();
    }

    /**
     * Waits for the exact row count, not a minimum.
     */
    ListView messages(Activity chat, int id, int count) {
        ListView list = (ListView) chat.findViewById(id);
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == count);
        return list;
    }

    /**
     * Builds a fresh view from the adapter, so it shows the data and not what the list has drawn.
     */
    static View item(ListView list, int i) { return list.getAdapter().getView(i, null, list); }

    /**
     * Asserts the row is an own message (sender layout visible) and returns its text.
     */
    static String own(ListView list, int i) {
        assertEquals(View.VISIBLE, item(list, i).findViewById(R.id.layout_senderChat).getVisibility());
        return text(item(list, i), R.id.txt_senderChat_senderMessage);
    }

    static String time(ListView list, int i) { return text(item(list, i), R.id.txt_senderChat_senderMessageTime); }

    /** The time line of an own message's row as the list shows it now ("" while the row isn't laid out). */
    static String shownTime(ListView list, int i) {
        View row = list.getChildAt(i - list.getFirstVisiblePosition());
        return row == null ? "" : text(row, R.id.txt_senderChat_senderMessageTime);
    }

    /**
     * Asserts the row is a received message (receiver layout visible) and returns its text.
     */
    static String incoming(ListView list, int i) {
        assertEquals(View.VISIBLE, item(list, i).findViewById(R.id.layout_receiverChat).getVisibility());
        return text(item(list, i), R.id.txt_receiverChat_receiverMessage);
    }

    /**
     * Types the message and taps send, as the user does.
     */
    static void say(Activity chat, String message) {
        ((EditText) chat.findViewById(R.id.et_chatMessage)).setText(message);
        chat.findViewById(R.id.btn_chatSendMessage).performClick();
    }

    /** Taps an item of the screen's action bar, once it is shown. */
    void tapMenuItem(Activity screen, int id) {
        // Waits until the item exists and is shown, since action-bar items appear after the menu
        // is built.
        waitFor(() -> screen.findViewById(id) != null && screen.findViewById(id).isShown());
        screen.findViewById(id).performClick();
    }

    /**
     * Depth-first search, children in order; returns the first TextView whose text equals the
     * given one, or null.
     */
    static TextView byText(View root, String text) {
        if (root instanceof TextView && ((TextView) root).getText().toString().equals(text)) return (TextView) root;
        if (root instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                TextView t = byText(((ViewGroup) root).getChildAt(i), text);
                if (t != null) return t;
            }
        return null;
    }

    /** The list on a profile's Services tab, once it shows the profile's services. */
    ListView servicesTab(ProfileScreen_Activity profile) {
        // Rescans the fragments on each poll until the Services fragment has a view whose list
        // uses ProfileScreen_ServicesFragment_Adapter.
        ListView[] list = new ListView[1];
        waitFor(() -> {
            for (Fragment f : profile.getSupportFragmentManager().getFragments())
                if (f instanceof ProfileScreen_Services_Fragment && f.getView() != null)
                    list[0] = (ListView) f.getView().findViewById(R.id.listView_profileTabFragment);
            return list[0] != null && list[0].getAdapter() instanceof ProfileScreen_ServicesFragment_Adapter;
        });
        return list[0];
    }

    /**
     * Throws IndexOutOfBoundsException on an empty list.
     */
    static <T> T last(List<T> l) { return l.get(l.size() - 1); }

    /** Picks an item of the popup menu on screen. */
    void choosePopupItem(String title) {
        // Waits for a popup list, then clicks the first item whose title equals the given one
        // exactly; with none, the test fails.
        ListView[] menu = new ListView[1];
        waitFor(() -> (menu[0] = popupList()) != null);
        for (int i = 0; i < menu[0].getAdapter().getCount(); i++)
            if (((MenuItem) menu[0].getAdapter().getItem(i)).getTitle().toString().equals(title)) {
                menu[0].performItemClick(menu[0].getAdapter().getView(i, null, menu[0]), i, menu[0].getAdapter().getItemId(i));
                return;
            }
        fail("no item " + title);
    }

    /**
     * Scans window views from the last added, so the newest popup window is found first; returns
     * its first ListView, or null when no popup is shown.
     */
    static ListView popupList() {
        List<View> windows = WindowManagerGlobal.getInstance().getWindowViews();
        for (int i = windows.size() - 1; i >= 0; i--)
            if (windows.get(i).getClass().getName().contains("Popup")) return find(windows.get(i), ListView.class);
        return null;
    }

    /**
     * Depth-first search returning the first view of the type, the root itself included.
     */
    static <T extends View> T find(View v, Class<T> type) {
        if (type.isInstance(v)) return type.cast(v);
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                T t = find(((ViewGroup) v).getChildAt(i), type);
                if (t != null) return t;
            }
        return null;
    }

    static String text(View v, int id) { return ((TextView) v.findViewById(id)).getText().toString(); }

    static String text(Activity a, int id) { return ((TextView) a.findViewById(id)).getText().toString(); }

    static String text(Dialog d, int id) { return ((TextView) d.findViewById(id)).getText().toString(); }

    /**
     * No active network, as the app sees it without a connection.
     */
    void offline() {
        shadowOf(connectivity()).setActiveNetworkInfo(null);
    }

    /**
     * An active, connected Wi-Fi network.
     */
    void online() {
        shadowOf(connectivity()).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
    }

    ConnectivityManager connectivity() { return (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE); }
}
