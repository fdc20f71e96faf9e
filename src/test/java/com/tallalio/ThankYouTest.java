/*
 * Exercises ThankYouRequestPost_Activity in three forms: the details form for a guest or a user
 * who is not logged in, the plain screen with a home button, and a provider's summary reached from
 * My Requests. Test data goes through api, which wraps a method and its JSON payload with
 * AppUtills, posts it to the Api_Url resource and fails unless the status is success. register,
 * post and logIn build users and posts before the screen is opened. Each test then clicks the
 * screen's buttons, follows the next activity with next, and checks fields, preferences, dialogs
 * and the calls server recorded.
 */
package com.tallalio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;
import com.facebook.Session;
import com.google.gson.JsonObject;
import com.tallalio.fragment.MyRequests_Fragment;
import com.tallalio.utill.AppUtills;
import java.time.Duration;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

/** The thank-you screen: the guest's details form, the plain one and the provider summary. */
public class ThankYouTest extends AppTestBase {
    /**
     * UserId a guest carries after Skip on the welcome screen; the guest tests seed it and compare
     * against it.
     */
    static final String ZERO = "00000000-0000-0000-0000-000000000000";
    /**
     * Category id used for every post here; the details screen shows it as Plumbing.
     */
    static final String PLUMBING = "ca000000-0000-0000-0000-000000000011";

    /**
     * The status assertion takes the whole reply as its message, so a failed call shows what the
     * server answered.
     */
    private JSONObject api(String method, JSONObject data) throws Exception {
        JSONObject answer = new JSONObject(AppUtills.callWebService(AppUtills.ParseData2Send(data, method, "test"),
                app.getString(R.string.Api_Url), "test"));
        assertEquals(answer.toString(), "success", answer.getString("status"));
        return answer;
    }

    /** Posts a completed request or service for the user, as the create screens do. */
    private void post(String userId, String title, boolean request, String description) throws Exception {
        // IsRequest is sent as the string "true" or "false", and CompleteRequest is always "true".
        api("CreateUpdatePost", new JSONObject().put("Title", title).put("CategoryId", PLUMBING).put("CreatedBy", userId)
                .put("IsRequest", "" + request).put("Description", description).put("CompleteRequest", "true"));
    }

    /** The thank-you screen as the create screen opens it after a request is posted. */
    private ThankYouRequestPost_Activity openThankYou() {
        // The intent carries no extras, so which form appears depends only on state set up
        // beforehand, such as the preferences and hm_opt_content.
        return Robolectric.buildActivity(ThankYouRequestPost_Activity.class, new Intent(app, ThankYouRequestPost_Activity.class)).setup().get();
    }

    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    /**
     * Returns null when the field has no error, so assertions can compare the error text directly.
     */
    private static String error(EditText field) {
        return field.getError() == null ? null : field.getError().toString();
    }

    @Test
    public void aGuestsDetailsAreCheckedThenSavedAndTheGuestBecomesAUser() throws Exception {
        register("Bea", "bea@example.com", false);
        // a guest, as Skip on the welcome screen leaves the prefs, with a request posted
        AppController_TallaLio.getSpUserInfoTallalio().edit().putString("UserId", ZERO).putString("FirstName", "Guest User")
                .putBoolean("skipped", true).commit();
        post(ZERO, "Leaking Tap", true, "The kitchen tap drips");
        ThankYouRequestPost_Activity thanks = openThankYou();
        EditText name = (EditText) thanks.findViewById(R.id.et_thankyou_fullName);
        EditText email = (EditText) thanks.findViewById(R.id.et_thankyou_email);
        View submit = thanks.findViewById(R.id.btn_thankyou_submit);

        // Login on the guest form must open the login screen and set login_flag.
        thanks.findViewById(R.id.btn_thankyou_login).performClick();
        next(LoginScreen_Activity.class);
        assertTrue(AppController_TallaLio.login_flag);

        // Each submit stops at the first failing check, in this order: a missing name, then a
        // missing email, then a malformed email.
        submit.performClick();
        assertEquals("Please enter full name.", error(name));
        name.setText("Gia Guest");
        submit.performClick();
        assertEquals("Please enter email.", error(email));
        email.setText("gia@example");
        submit.performClick();
        assertEquals("Please enter correct email.", error(email));
        // A malformed address is cleared from the field rather than left for editing.
        assertEquals("", email.getText().toString());
        email.setText("bea@example.com");
        submit.performClick();
        // The already-registered dialog is polled for because the answer arrives after the click,
        // and the user must still not be logged in.
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing()
                && "This email is already registered. Please login.".equals(
                        String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage())));
        assertFalse(AppController_TallaLio.getSpIsLoginTallalio().getBoolean("is_Login", false));

        email.setText("gia@example.com");
        submit.performClick();
        ThankYouRequestPost_Activity plain = next(ThankYouRequestPost_Activity.class);
        // Index 1 is the second UpdateGuestUserInformation call; the first one came from the
        // submit with the already registered address.
        JsonObject sent = server.calls("UpdateGuestUserInformation").get(1);
        assertEquals(ZERO, sent.get("UserId").getAsString());
        assertEquals("gia@example.com", sent.get("EmailAddress").getAsString());
        assertEquals("Gia Guest", sent.get("FirstName").getAsString());
        // A successful save logs the guest in and replaces the guest UserId with a new one,
        // keeping the entered name.
        assertTrue(AppController_TallaLio.getSpIsLoginTallalio().getBoolean("is_Login", false));
        String userId = AppController_TallaLio.getSpUserInfoTallalio().getString("UserId", ZERO);
        assertFalse(userId.equals(ZERO));
        assertEquals("Gia Guest", AppController_TallaLio.getSpUserInfoTallalio().getString("FirstName", ""));
        // the guest's request is now the user's
        JSONObject mine = api("UserRequestAndProvideWithMessage", new JSONObject().put("UserId", userId).put("IsRequest", "true"));
        // Asking for the new user's requests returns the one posted as a guest, showing that the
        // post moved to the new account.
        assertEquals("Leaking Tap", mine.getJSONArray("data").getJSONObject(0).getString("Title"));

        plain.findViewById(R.id.btn_goto_home).performClick();
        next(HomeScreen_SearchNewRequest_Activity.class);
    }

    @Test
    public void aUserNotLoggedInGetsTheFormUnlessTheOtpStepKnowsTheirNameAndEmail() {
        // hm_opt_content is static, so these values persist for the later screen in this test; an
        // Email of the string "null" leaves the email field empty.
        LoginScreen_VerifyMobileNumber_Activity.hm_opt_content.put("FirstName", "Gia");
        LoginScreen_VerifyMobileNumber_Activity.hm_opt_content.put("Email", "null");
        ThankYouRequestPost_Activity form = openThankYou();
        assertEquals("Gia", text(form, R.id.et_thankyou_fullName));
        assertEquals("", text(form, R.id.et_thankyou_email));

        // With both a name and a real email known, the screen that opens has the plain screen's
        // home button.
        LoginScreen_VerifyMobileNumber_Activity.hm_opt_content.put("Email", "gia@example.com");
        assertNotNull(openThankYou().findViewById(R.id.btn_goto_home));
    }

    @Test
    public void theProviderSummaryShowsTheScoresAndOpensTheChatAndTheDetails() throws Exception {
        JSONObject sam = register("Sam", "sam@example.com", true);
        post(sam.getString("UserId"), "Plumbing repairs", false, "Taps and pipes fixed the same day");
        JSONObject bea = register("Bea", "bea@example.com", false);
        post(bea.getString("UserId"), "Leaking Tap", true, "The kitchen tap drips");
        // Bea rates Sam 4, which the summary later shows on its rating bar.
        api("SubmitReviewRating", new JSONObject().put("UserId", bea.getString("UserId")).put("ProfileUserId", sam.getString("UserId"))
                .put("Rating", "4").put("Review", "Quick and tidy"));
        logIn(bea);

        // My Requests in the drawer, then the request's picture
        HomeScreen_SearchNewRequest_Activity home = Robolectric.buildActivity(HomeScreen_SearchNewRequest_Activity.class).setup().get();
        ((ListView) home.findViewById(R.id.navdrawer)).performItemClick(null, 2, 2);
        // Clicking position and id 2 in the drawer swaps the fragment in later, so the test waits
        // until MyRequests_Fragment holds the content area.
        waitFor(() -> home.getSupportFragmentManager().findFragmentById(R.id.content) instanceof MyRequests_Fragment);
        ListView requests = (ListView) home.findViewById(R.id.listView_myRequestsServicesFragment);
        // Waits until Bea's single request is listed before building its row and clicking its
        // picture.
        waitFor(() -> requests.getAdapter() != null && requests.getAdapter().getCount() == 1);
        requests.getAdapter().getView(0, null, requests).findViewById(R.id.imageView_categoryMyRequest).performClick();

        ThankYouRequestPost_Activity summary = next(ThankYouRequestPost_Activity.class);
        assertEquals("Your Reference id for Plumbing is #1002", text(summary, R.id.txt_ref_id));
        assertEquals("Sam Test", text(summary, R.id.txt_thankyou_profile_name));
        assertEquals("0%", text(summary, R.id.txt_trust_score_count));
        assertEquals("100%", text(summary, R.id.txt_pro_score_count));
        assertEquals("20%", text(summary, R.id.txt_social_score_count));
        assertEquals("40%", text(summary, R.id.txt_overall_count));
        assertEquals(4.0f, ((RatingBar) summary.findViewById(R.id.ratingBar_thankyou_page)).getRating(), 0.01f);
        // Advancing the main looper 2.1 seconds lets the circle views reach their final values;
        // mCurrentValue is then read by reflection for each one.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2100));
        int[] circles = {R.id.circleView_trust_score_text, R.id.circleView_pro_score_text, R.id.circleView_social_score_text,
                R.id.circleView_overall_score};
        float[] scores = {0, 100, 20, 40};
        for (int i = 0; i < circles.length; i++)
            assertEquals(scores[i], (float) ReflectionHelpers.getField(summary.findViewById(circles[i]), "mCurrentValue"), 0.01f);

        summary.findViewById(R.id.img_thankyou_chat_img).performClick();
        ChatWith_Replies_MyRequests_Activity chat = next(ChatWith_Replies_MyRequests_Activity.class);
        // The chat opens for the first request, with position "0" passed as a string and the flag
        // "request".
        assertEquals("0", chat.getIntent().getStringExtra("position_myRequestsList"));
        assertEquals("request", chat.getIntent().getStringExtra("flag"));

        summary.findViewById(R.id.btn_view_details).performClick();
        Recommend_profile_activity details = next(Recommend_profile_activity.class);
        // The details screen shows the provider's name, the category, and the description of Sam's
        // service post.
        assertEquals("Sam Test", text(details, R.id.txt_recommend_name));
        assertEquals("Plumbing", text(details, R.id.txt_recommend_category));
        assertEquals("Taps and pipes fixed the same day", text(details, R.id.txt_recommend_description));
    }

    @Test
    public void aFacebookLoginThatCannotBeSentClosesTheSpinnerAndSaysSo() {
        // the Facebook user shares no email, so LoginWithFacebook is never sent
        Session.setSignedInUser("1000005", "Kiran", "Das", null, "01/15/1990", null, null, null, 0);
        // The sign-in set above has a null email, which the existing comment ties to
        // LoginWithFacebook never being sent.
        ThankYouRequestPost_Activity thanks = openThankYou();
        thanks.findViewById(R.id.btn_thankyou_loginAsBuyerViaFB).performClick();
        waitForNetworkAlert();
        // Once the alert is up, the spinner must be gone, with progressDialog set back to null.
        assertNull(thanks.progressDialog);
    }

    @Test
    public void aFailedProfileUpdateAfterFacebookClosesTheSpinnerAndSaysSo() {
        Session.setSignedInUser("1000006", "Kiran", "Das", "kiran.das@example.com", "01/15/1990", null, null, null, 0);
        ThankYouRequestPost_Activity thanks = openThankYou();
        thanks.findViewById(R.id.btn_thankyou_loginAsBuyerViaFB).performClick();
        // The phone dialog is recognised by its phone-number field, which sets it apart from any
        // other dialog shown.
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.et_DialogPhoneNumber) != null);
        Dialog phone = ShadowDialog.getLatestDialog();
        ((EditText) phone.findViewById(R.id.et_DialogPhoneNumber)).setText("9000011122");
        ((EditText) phone.findViewById(R.id.et_DialogSeoUserName)).setText("kiran-das");
        // Stopping server before the submit makes the profile update after the Facebook login
        // fail.
        server.stop();
        phone.findViewById(R.id.txt_submit).performClick();
        waitForNetworkAlert();
        // As in the previous test, progressDialog must end up null once the failure alert is
        // shown.
        assertNull(thanks.progressDialog);
    }
}
