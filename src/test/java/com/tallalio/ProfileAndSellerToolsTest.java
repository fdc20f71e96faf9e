/*
 * Drives the profile screen, the write-a-review flow, the list-my-service form, feedback and
 * notification settings end to end under Robolectric, against the BackendServer held in server.
 * Users, services and reviews are created by posting web methods straight through send(), and
 * login() then writes the prefs the screens read. Activities are built or followed with next(),
 * and assertions read both the visible views and the JSON bodies the server recorded per method.
 * Before each test, the shared AppController_TallaLio lists are emptied, because openProfile and
 * openSettings treat those lists filling as the sign that a load reached the screen. The helpers
 * at the end pick dialog, sheet, tab and place-suggestion items by their visible text.
 */
package com.tallalio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;
import backend.BackendServer;
import com.google.gson.JsonObject;
import com.tallalio.service.UpdateSetting_FollowCategory;
import com.tallalio.utill.AppUtills;
import com.tallalio.utill.ObservableView.CacheFragmentStatePagerAdapter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.RandomAccessFile;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.function.BooleanSupplier;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;

/** Profile, write a review, list my service, feedback, notification settings. */
public class ProfileAndSellerToolsTest extends AppTestBase {

    /**
     * The fields submitShows clears and inspects on the list-my-service form. Each id must name an
     * EditText or a subclass such as the location AutoCompleteTextView, since every one is cast to
     * EditText.
     */
    private static final int[] LIST_SERVICE_FIELDS = {R.id.et_listService_postTitle, R.id.et_listService_category,
            R.id.et_listService_subCategory, R.id.et_listService_categoryTag, R.id.et_listService_price,
            R.id.et_listService_validTill, R.id.et_listService_phoneNumber, R.id.auto_listService_location,
            R.id.et_listService_description};

    /**
     * The feedback form's fields, handed to the five-argument submitShows so it can check that
     * only the expected one carries an error.
     */
    private static final int[] FEEDBACK_FIELDS = {R.id.et_feedback_firstName, R.id.et_feedback_EmailAddress,
            R.id.et_feedback_phoneNumber, R.id.et_feedback_message};

    /** The switches in the order the screen lists their ids. */
    private static final int[] SWITCHES = {R.id.postUserFollowing_switch, R.id.someoneJoin_switch, R.id.user_following_switch,
            R.id.newPost_switch, R.id.unreplied_message_switch, R.id.new_review_switch, R.id.newNearPost_switch,
            R.id.incompleteProfile_switch};

    @Before
    public void clearProfileState() {
        // These static collections outlive a single test. The waits below read "non-empty" or an
        // exact size as a finished load, so a leftover entry would end a wait early or make an
        // exact-size wait time out.
        AppController_TallaLio.profileDetailsHashMap.clear();
        AppController_TallaLio.profileServicesList.clear();
        AppController_TallaLio.profileReviewsList.clear();
        AppController_TallaLio.settingDetailsList.clear();
        AppController_TallaLio.subCategoryList.clear();
        AppController_TallaLio.full_address = "";
        // sellers here have already seen the list-my-service screen Home opens for a first service
        AppController_TallaLio.getSpUserInfoTallalio().edit().putString("ListMyServiceFirst", "opened").commit();
        // The first-install pref is written with commit() so it is on disk before any activity in
        // the test reads it.
        AppController_TallaLio.getSpIsFirstInstallTallalio().edit().putString("FirstInstall", "installed").commit();
    }

    @Test
    public void aSellersProfileShowsDetailsAboutServicesReviewsAndCallsTheSeller() throws Exception {
        // Six comma-separated skills are registered. The About tab shows the first five as
        // title-cased chips, and its More dialog lists all six.
        String seller = register("Asha", "Verma", "asha@example.com", "9876543210", true, "master plumber",
                "Twenty years of fixing homes.", "plumbing, pipe repair, tiling, painting, wiring, carpentry");
        String buyer = register("Ravi", "Kumar", "ravi@example.com", "9123456780", false, "", "", "");
        listService(seller, "Leak repairs in a day");
        send("SubmitReviewRating", new JSONObject().put("Review", "Fixed our tap in an hour.")
                .put("ProfileUserId", seller).put("UserId", buyer).put("Rating", "4"));
        login("asha@example.com");

        HomeScreen_SearchNewRequest_Activity home = Robolectric.buildActivity(HomeScreen_SearchNewRequest_Activity.class).setup().get();
        home.findViewById(R.id.rippleView_profileCoverPic).performClick();
        ProfileScreen_Activity profile = next(ProfileScreen_Activity.class);
        // The counts 1 and 1 match the single listService and the single SubmitReviewRating posted
        // above, so the pager is built only after both have loaded.
        ViewPager pager = openProfile(profile, 1, 1);

        assertEquals("Asha Verma", text(profile, R.id.txt_ProfileUserName));
        // The designation was registered as "master plumber"; the profile header shows it
        // title-cased.
        assertEquals("Master Plumber", text(profile, R.id.txt_ProfileUserDesignation));
        // One 4-star review gives a 4.0 header rating; 0.01 is the float tolerance.
        assertEquals(4.0f, ((RatingBar) profile.findViewById(R.id.rb_ProfileUserRatingreview)).getRating(), 0.01);
        assertEquals(View.VISIBLE, profile.findViewById(R.id.txt_profileReviewed).getVisibility());

        // About: bio, five skill chips and "More", whose dialog lists all six
        View about = page(pager, 0);
        assertEquals("Twenty years of fixing homes.", text(about, R.id.txt_expand));
        List<String> chips = texts(about.findViewById(R.id.FlowLayout_profileAboutTabsSkills));
        assertEquals(List.of("Plumbing", "Pipe Repair", "Tiling", "Painting", "Wiring"), chips);
        about.findViewById(R.id.txt_profileAboutTabsSkillsMore).performClick();
        Dialog skills = ShadowDialog.getLatestDialog();
        assertEquals(List.of("Plumbing", "Pipe Repair", "Tiling", "Painting", "Wiring", "Carpentry"),
                texts(skills.findViewById(R.id.FlowLayout_profileAboutTabsSkillsDialog)));
        // The dialog's txt_submit closes it, which is why isShowing() is false afterwards.
        skills.findViewById(R.id.txt_submit).performClick();
        assertFalse(skills.isShowing());

        // Services and Reviews tabs, opened by tapping their tabs
        tapTab(profile, "SERVICES");
        assertTrue(texts(page(pager, 1)).contains("Leak repairs in a day"));
        tapTab(profile, "REVIEW");
        List<String> review = texts(page(pager, 2));
        assertTrue(review.toString(), review.contains("Ravi Kumar") && review.contains("Fixed our tap in an hour."));

        // the call menu opens the dialer with the seller's number
        shadowOf(profile).clickMenuItem(R.id.action_menu_profileCall);
        // getNextStartedActivity removes the intent from Robolectric's record, so the dial intent
        // is read exactly once here.
        Intent dial = shadowOf(profile).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:9876543210", dial.getDataString());
    }

    @Test
    public void aBuyerWritesTheFirstReviewAndTheProfileThenListsIt() throws Exception {
        String seller = register("Asha", "Verma", "asha@example.com", "9876543210", true, "plumber", "", "plumbing");
        register("Ravi", "Kumar", "ravi@example.com", "9123456780", false, "", "", "");
        login("ravi@example.com");

        // the seller's profile as a chat avatar opens it; no reviews yet, but the button shows
        ProfileScreen_Activity profile = openSellersProfile(seller);
        // Zero services and zero reviews: the profile must finish loading with both lists empty
        // before the Review tab is opened.
        ViewPager pager = openProfile(profile, 0, 0);
        tapTab(profile, "REVIEW");
        View reviews = page(pager, 2);
        assertTrue(texts(reviews).contains("No reviews yet."));
        View write = reviews.findViewById(R.id.btn_profileTabFragmentList_WriteReview);
        assertTrue(write.isShown());
        write.performClick();
        Write_A_ReviewScreen_Activity war = next(Write_A_ReviewScreen_Activity.class);

        // no stars: the tap does nothing; no text: its message
        EditText comment = (EditText) war.findViewById(R.id.et_write_review);
        comment.setText("Came on time and fixed the leak.");
        // With the comment filled but no stars, the tap leaves no error on the comment. The
        // SubmitReviewRating check further down shows that it sent nothing either.
        war.findViewById(R.id.btn_submit).performClick();
        assertEquals(null, comment.getError());
        comment.setText("");
        ((RatingBar) war.findViewById(R.id.rb_write_review)).setRating(4);
        war.findViewById(R.id.btn_submit).performClick();
        // With a rating but an empty comment, the error lands on the comment field, and the server
        // still has no SubmitReviewRating call.
        assertEquals("Please provide your comment!", String.valueOf(comment.getError()));
        assertTrue(server.calls("SubmitReviewRating").isEmpty());

        comment.setText("Came on time and fixed the leak.");
        // alert waits for the message box that follows a successful post, skipping any progress
        // dialog shown while it runs.
        AlertDialog done = alert(() -> war.findViewById(R.id.btn_submit).performClick());
        assertEquals("Thank you! Your review of Asha Verma has been posted.", shadowOf(done).getMessage().toString());
        ok(done);
        // OK on the thank-you box finishes the review screen.
        assertTrue(war.isFinishing());
        JsonObject sent = server.calls("SubmitReviewRating").get(0);
        assertEquals(seller, sent.get("ProfileUserId").getAsString());
        assertEquals("4", sent.get("Rating").getAsString());

        // opened again, the profile lists the review
        profile = openSellersProfile(seller);
        pager = openProfile(profile, 0, 1);
        tapTab(profile, "REVIEW");
        List<String> listed = texts(page(pager, 2));
        assertTrue(listed.toString(), listed.contains("Ravi Kumar") && listed.contains("Came on time and fixed the leak."));
        assertEquals(4.0f, ((RatingBar) page(pager, 2).findViewById(R.id.ratingBar_ProfileReview_userReviewRate)).getRating(), 0.01);
    }

    @Test
    public void aSellerListsAServiceWithPicturesAndAVideoAndThenSeesItInMyServicesAndProfile() throws Exception {
        register("Asha", "Verma", "asha@example.com", "9876543210", true, "plumber", "", "plumbing");
        login("asha@example.com");
        HomeScreen_SearchNewRequest_Activity home = openHome();
        // Drawer row 4 opens List My Service for a seller, who is past the first-time screen
        // thanks to the pref set in clearProfileState.
        ListMyService_Activity list = openListMyService(home);

        ((EditText) list.findViewById(R.id.et_listService_postTitle)).setText("Leak repairs in a day");
        pick(list, R.id.et_listService_category, "Home Services");
        // Sub-categories arrive only after a category is picked, so the sub-category picker is
        // opened only once that list has entries.
        waitFor(() -> !AppController_TallaLio.subCategoryList.isEmpty());
        pick(list, R.id.et_listService_subCategory, "Plumbing");
        pickTags(list, "Leaking Tap", "Pipe Repair");
        chooseLocation(list, "Mum", "Mumbai, Maharashtra, India");

        // a picture from the camera, one from the gallery, and a video from the camera
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA, true);
        // The provider is registered under the media store authority, so the content Uris that
        // MediaStoreStandIn hands out resolve to real files when the app queries them.
        MediaStoreStandIn media = Robolectric.setupContentProvider(MediaStoreStandIn.class, MediaStore.AUTHORITY);
        list.findViewById(R.id.btn_listService_addImage).performClick();
        sheetItem("Camera");
        ShadowActivity.IntentForResult camera = startedForResult(list);
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
        // The camera intent carries EXTRA_OUTPUT, the Uri the picture is expected at. A real PNG
        // is written at the file that Uri maps to, and the result then comes back with RESULT_OK
        // and no data.
        writePicture(media.file(camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT)));
        shadowOf(list).receiveResult(camera.intent, Activity.RESULT_OK, null);

        list.findViewById(R.id.btn_listService_addImage).performClick();
        sheetItem("Gallery");
        ShadowActivity.IntentForResult gallery = startedForResult(list);
        File garden = new File(app.getExternalFilesDir(null), "garden.png");
        writePicture(garden);
        // A gallery result carries the picked picture's Uri as its data, registered through
        // media.add so a query on it returns the file's path.
        shadowOf(list).receiveResult(gallery.intent, Activity.RESULT_OK, new Intent().setData(media.add(garden, "images")));
        ViewGroup pictures = (ViewGroup) list.findViewById(R.id.layout_listService_camera);
        assertEquals(3, pictures.getChildCount()); // the hint, now hidden, and the two pictures
        // texts collects only visible TextViews, so an empty list shows that the hint's text is
        // hidden and the picture views carry no text.
        assertTrue(texts(pictures).isEmpty());

        list.findViewById(R.id.btn_listService_addVideo).performClick();
        sheetItem("Camera");
        ShadowActivity.IntentForResult video = startedForResult(list);
        assertEquals(MediaStore.ACTION_VIDEO_CAPTURE, video.intent.getAction());
        File leak = new File(app.getExternalFilesDir(null), "leak.mp4");
        // A small file is written so the video Uri points at something real on disk.
        Files.write(leak.toPath(), new byte[] {0, 0, 0, 24, 'f', 't', 'y', 'p', 'm', 'p', '4', '2', 0, 0, 0, 0});
        shadowOf(list).receiveResult(video.intent, Activity.RESULT_OK, new Intent().setData(media.add(leak, "video")));
        assertEquals(View.VISIBLE, list.findViewById(R.id.imgView_listService_Video).getVisibility());

        ((EditText) list.findViewById(R.id.et_listService_price)).setText("500");
        pick(list, R.id.et_listService_validTill, "30 Days");
        ((EditText) list.findViewById(R.id.et_listService_phoneNumber)).setText("9876543210");
        ((EditText) list.findViewById(R.id.et_listService_description)).setText("Any leak, any time.");
        list.findViewById(R.id.btn_submit).performClick();

        // The wait needs both the recorded post and a dialog that has txt_DialogTitle. That title
        // is what separates the listed-service dialog from a progress dialog that may still be the
        // latest one.
        waitFor(() -> !server.calls("CreateUpdatePost").isEmpty() && ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().findViewById(R.id.txt_DialogTitle) != null);
        Dialog done = ShadowDialog.getLatestDialog();
        assertEquals("Your service \"Leak repairs in a day\" has been listed.",
                ((TextView) done.findViewById(R.id.txt_DialogTitle)).getText().toString());
        JsonObject sent = server.calls("CreateUpdatePost").get(0);
        assertEquals("ca000000-0000-0000-0000-000000000001", sent.get("ParentCategoryId").getAsString());
        assertEquals("ca000000-0000-0000-0000-000000000011", sent.get("CategoryId").getAsString());
        // The two ticked tags arrive as one comma-joined string of tag ids.
        assertEquals("7a000000-0000-0000-0000-000000000111,7a000000-0000-0000-0000-000000000115", sent.get("TagIdList").getAsString());
        // Two pictures, one from the camera and one from the gallery, give two comma-separated
        // entries.
        assertEquals(2, sent.get("UploadedImagesList").getAsString().split(",").length);
        assertFalse(sent.get("UploadVideoUrl").getAsString().isEmpty());
        // The "30 Days" choice is sent as "30".
        assertEquals("30", sent.get("ValidTill").getAsString());
        assertEquals("Mumbai, Maharashtra, India", sent.get("Address").getAsString());
        done.findViewById(R.id.txt_submit).performClick();
        assertTrue(list.isFinishing());

        // back on Home: My Services lists it, and so does the seller's profile
        tapDrawerRow(home, 3);
        waitFor(() -> texts(home.findViewById(R.id.content)).contains("LEAK REPAIRS IN A DAY")); // rows show titles in capitals
        home.findViewById(R.id.rippleView_profileCoverPic).performClick();
        ProfileScreen_Activity profile = next(ProfileScreen_Activity.class);
        // One service, the one just listed, and no reviews.
        ViewPager pager = openProfile(profile, 1, 0);
        tapTab(profile, "SERVICES");
        assertTrue(texts(page(pager, 1)).contains("Leak repairs in a day"));
    }

    @Test
    public void listServiceChecksRunInFormOrderAndAnotherSubCategoryClearsTheChosenTags() throws Exception {
        register("Asha", "Verma", "asha@example.com", "9876543210", true, "electrician", "", "wiring");
        login("asha@example.com");
        ListMyService_Activity list = openListMyService(openHome());

        // Each submitShows clears all errors, submits, and checks that exactly one field shows its
        // message. Filling the fields one at a time therefore proves which check fires first at
        // each step.
        submitShows(list, R.id.et_listService_postTitle, "Please enter tilte");
        ((EditText) list.findViewById(R.id.et_listService_postTitle)).setText("Safe wiring for homes");
        submitShows(list, R.id.et_listService_category, "Please select category");
        pick(list, R.id.et_listService_category, "Home Services");
        waitFor(() -> !AppController_TallaLio.subCategoryList.isEmpty());
        submitShows(list, R.id.et_listService_subCategory, "Please select sub category");
        pick(list, R.id.et_listService_subCategory, "Plumbing");
        submitShows(list, R.id.et_listService_categoryTag, "Please select category tag");
        pickTags(list, "Leaking Tap");
        // another sub-category clears the tags chosen for the first, so they are asked for again
        pick(list, R.id.et_listService_subCategory, "Electrical");
        assertEquals("", text(list, R.id.et_listService_categoryTag));
        submitShows(list, R.id.et_listService_categoryTag, "Please select category tag");
        pickTags(list, "Wiring");
        submitShows(list, R.id.et_listService_price, "Please select price");
        ((EditText) list.findViewById(R.id.et_listService_price)).setText("800");
        submitShows(list, R.id.et_listService_validTill, "Please select validity");
        // This choice is sent as ValidTill "1000", as the last assertion of this test checks.
        pick(list, R.id.et_listService_validTill, "Good Till Cancle");
        submitShows(list, R.id.et_listService_phoneNumber, "Enter a Phone Number");
        EditText phone = (EditText) list.findViewById(R.id.et_listService_phoneNumber);
        // Both "98765-43210" and the five-digit "98765" fail with the same message, while ten
        // plain digits pass.
        phone.setText("98765-43210");
        submitShows(list, R.id.et_listService_phoneNumber, "Enter correct Phone Number");
        phone.setText("98765");
        submitShows(list, R.id.et_listService_phoneNumber, "Enter correct Phone Number");
        phone.setText("9876543210");
        submitShows(list, R.id.auto_listService_location, "Please enter location");
        ((EditText) list.findViewById(R.id.auto_listService_location)).setText("Andheri West, Mumbai");
        submitShows(list, R.id.et_listService_description, "Please enter description");
        // No failed submit reached the server.
        assertTrue(server.calls("CreateUpdatePost").isEmpty());

        ((EditText) list.findViewById(R.id.et_listService_description)).setText("Wiring, switches and repairs.");
        list.findViewById(R.id.btn_submit).performClick();
        waitFor(() -> !server.calls("CreateUpdatePost").isEmpty());
        JsonObject sent = server.calls("CreateUpdatePost").get(0);
        // The Electrical sub-category and the Wiring tag are what get sent, not the Plumbing and
        // Leaking Tap picked earlier.
        assertEquals("ca000000-0000-0000-0000-000000000012", sent.get("CategoryId").getAsString());
        assertEquals("7a000000-0000-0000-0000-000000000121", sent.get("TagIdList").getAsString());
        assertEquals("1000", sent.get("ValidTill").getAsString());
    }

    @Test
    public void aProfileWithoutBioSkillsServicesOrPhoneSaysSo() throws Exception {
        // Registered with an empty phone, designation, bio and skills.
        register("Asha", "Verma", "asha@example.com", "", true, "", "", "");
        login("asha@example.com");
        HomeScreen_SearchNewRequest_Activity home = Robolectric.buildActivity(HomeScreen_SearchNewRequest_Activity.class).setup().get();
        home.findViewById(R.id.rippleView_profileCoverPic).performClick();
        ProfileScreen_Activity profile = next(ProfileScreen_Activity.class);
        ViewPager pager = openProfile(profile, 0, 0);

        // An empty designation leaves its view INVISIBLE, so it keeps its space. The reviewed
        // label and the About sections are GONE instead.
        assertEquals(View.INVISIBLE, profile.findViewById(R.id.txt_ProfileUserDesignation).getVisibility());
        assertEquals(View.GONE, profile.findViewById(R.id.txt_profileReviewed).getVisibility());
        assertEquals(View.GONE, page(pager, 0).findViewById(R.id.txt_profileAboutTabs_aboutDescription).getVisibility());
        assertEquals(View.GONE, page(pager, 0).findViewById(R.id.layout_profileAboutTabsSkills).getVisibility());
        tapTab(profile, "SERVICES");
        assertEquals(List.of("No services listed yet."), texts(page(pager, 1)));

        // With no phone number, the call menu shows a message box. The null next-started activity
        // below shows the dialer was not opened.
        AlertDialog noPhone = alert(() -> shadowOf(profile).clickMenuItem(R.id.action_menu_profileCall));
        assertEquals("This member has not shared a phone number.", shadowOf(noPhone).getMessage().toString());
        assertEquals(null, shadowOf(profile).getNextStartedActivity());
    }

    @Test
    public void feedbackChecksItsFieldsThenAdminNotificationStoresIt() throws Exception {
        register("Ravi", "Kumar", "ravi@example.com", "9123456780", false, "", "", "");
        login("ravi@example.com");
        HomeScreen_SearchNewRequest_Activity home = Robolectric.buildActivity(HomeScreen_SearchNewRequest_Activity.class).setup().get();
        home.findViewById(R.id.txt_feedback).performClick();
        FeedBackScreen_Activity feedback = next(FeedBackScreen_Activity.class);
        // The form opens filled with the logged-in user's first name, email and phone.
        assertEquals("Ravi", text(feedback, R.id.et_feedback_firstName));
        assertEquals("ravi@example.com", text(feedback, R.id.et_feedback_EmailAddress));
        assertEquals("9123456780", text(feedback, R.id.et_feedback_phoneNumber));

        EditText name = (EditText) feedback.findViewById(R.id.et_feedback_firstName);
        EditText email = (EditText) feedback.findViewById(R.id.et_feedback_EmailAddress);
        name.setText("");
        submitShows(feedback, R.id.btn_feedback_done, FEEDBACK_FIELDS, R.id.et_feedback_firstName, "Enter first name");
        name.setText("Ravi");
        email.setText("");
        submitShows(feedback, R.id.btn_feedback_done, FEEDBACK_FIELDS, R.id.et_feedback_EmailAddress, "Enter email");
        // "ravi@example" is rejected as an incorrect email, not as an empty one.
        email.setText("ravi@example");
        submitShows(feedback, R.id.btn_feedback_done, FEEDBACK_FIELDS, R.id.et_feedback_EmailAddress, "Enter correct email");
        email.setText("ravi@example.com");
        submitShows(feedback, R.id.btn_feedback_done, FEEDBACK_FIELDS, R.id.et_feedback_message, "Enter feedback message");
        assertTrue(server.calls("AdminNotification").isEmpty());

        ((EditText) feedback.findViewById(R.id.et_feedback_message)).setText("Please add Pune to the cities.");
        AlertDialog done = alert(() -> feedback.findViewById(R.id.btn_feedback_done).performClick());
        assertEquals("Thank you for your feedback, Ravi. We will get back to you soon.", shadowOf(done).getMessage().toString());
        ok(done);
        assertTrue(feedback.isFinishing());
        // The AdminNotification body uses the keys email, phoneNo and Message, taken from the
        // form.
        JsonObject sent = server.calls("AdminNotification").get(0);
        assertEquals("ravi@example.com", sent.get("email").getAsString());
        assertEquals("9123456780", sent.get("phoneNo").getAsString());
        assertEquals("Please add Pune to the cities.", sent.get("Message").getAsString());
    }

    @Test
    public void settingsLoadSwitchAndAreSavedOnLeavingThenTheNextLoadAndTheCacheShowTheChange() throws Exception {
        register("Ravi", "Kumar", "ravi@example.com", "9123456780", false, "", "", "");
        login("ravi@example.com");
        HomeScreen_SearchNewRequest_Activity home = Robolectric.buildActivity(HomeScreen_SearchNewRequest_Activity.class).setup().get();
        // First Setting load: six of the eight switches start on, and incompleteProfile and
        // newNearPost are off.
        SettingsScreen_Activity settings = openSettings(home, 1);
        assertEquals("postUserFollowing someoneJoin user_following newPost unreplied_message new_review", switchesOn(settings));

        settings.findViewById(R.id.new_review_switch).performClick();
        settings.findViewById(R.id.newNearPost_switch).performClick();
        // Leaving by back finishes the screen. The change is sent by UpdateSetting_FollowCategory,
        // which the test runs itself.
        settings.onBackPressed();
        assertTrue(settings.isFinishing());
        runService(UpdateSetting_FollowCategory.class);
        waitFor(() -> server.calls("UpdateSetting").size() == 1);
        // Switch ids follow SWITCHES order, 1 to 8. Turning new_review (6) off and newNearPost (7)
        // on leaves 1 to 5 and 7 on, which settingIds(1, 2, 3, 4, 5, 7) joins into the expected
        // Settingid.
        assertEquals(settingIds(1, 2, 3, 4, 5, 7), server.calls("UpdateSetting").get(0).get("Settingid").getAsString());

        settings = openSettings(home, 2);
        assertEquals("postUserFollowing someoneJoin user_following newPost unreplied_message newNearPost", switchesOn(settings));

        // offline, the screen says so and shows the last settings it loaded
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        // A one-element array lets the lambda hand back the activity it opens.
        SettingsScreen_Activity[] offline = new SettingsScreen_Activity[1];
        // openSettings still waits for eight settings and expects the Setting call count to stay
        // at 2. So offline, the list is refilled from the cache without a new call.
        AlertDialog notice = alert(() -> offline[0] = openSettings(home, 2));
        assertEquals("No internet connection. Showing your last saved notification settings.", shadowOf(notice).getMessage().toString());
        assertEquals("postUserFollowing someoneJoin user_following newPost unreplied_message newNearPost", switchesOn(offline[0]));
    }

    @Test
    public void leavingSettingsByUpWithEverySwitchOffSendsAnEmptyIdList() throws Exception {
        register("Ravi", "Kumar", "ravi@example.com", "9123456780", false, "", "", "");
        login("ravi@example.com");
        HomeScreen_SearchNewRequest_Activity home = Robolectric.buildActivity(HomeScreen_SearchNewRequest_Activity.class).setup().get();
        SettingsScreen_Activity settings = openSettings(home, 1);
        // Only switches that are on get clicked, so every switch ends off whatever the loaded
        // state was.
        for (int id : SWITCHES)
            if (((com.tallalio.utill.Switch) settings.findViewById(id)).isCheck()) settings.findViewById(id).performClick();
        // android.R.id.home is the up arrow; leaving this way also finishes the screen and leads
        // to the saved update.
        shadowOf(settings).clickMenuItem(android.R.id.home);
        assertTrue(settings.isFinishing());
        runService(UpdateSetting_FollowCategory.class);
        waitFor(() -> server.calls("UpdateSetting").size() == 1);
        // With no switch on, the joined id list is the empty string.
        assertEquals("", server.calls("UpdateSetting").get(0).get("Settingid").getAsString());

        // The second Setting load shows every switch off.
        assertEquals("", switchesOn(openSettings(home, 2)));
    }

    @Test
    public void aPictureDeletedAfterAFailedSubmitIsNotSentWithTheNextSubmit() throws Exception {
        ListMyService_Activity list = sellersListMyService();
        fillListService(list);
        MediaStoreStandIn media = Robolectric.setupContentProvider(MediaStoreStandIn.class, MediaStore.AUTHORITY);
        File tap = new File(app.getExternalFilesDir(null), "tap.png");
        writePicture(tap);
        list.findViewById(R.id.btn_listService_addImage).performClick();
        sheetItem("Gallery");
        shadowOf(list).receiveResult(startedForResult(list).intent, Activity.RESULT_OK, new Intent().setData(media.add(tap, "images")));

        // With the server stopped, the first submit fails and shows the network alert.
        server.stop(); // the first submit fails
        AlertDialog failed = alert(() -> list.findViewById(R.id.btn_submit).performClick());
        assertEquals(app.getString(R.string.txt_networkAlert), shadowOf(failed).getMessage().toString());
        ok(failed);
        // A new server on the same port replaces the old one in server, so the calls() checks
        // below read the new server's record.
        server = BackendServer.start(18765);
        ((ViewGroup) list.findViewById(R.id.layout_listService_camera)).getChildAt(1).findViewById(R.id.imgView_delete).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.txt_submit).performClick();
        list.findViewById(R.id.btn_submit).performClick();
        waitFor(() -> !server.calls("CreateUpdatePost").isEmpty());
        // After the deletion, the second submit sends an empty UploadedImagesList, so nothing from
        // the failed attempt is carried over.
        assertEquals("", server.calls("CreateUpdatePost").get(0).get("UploadedImagesList").getAsString());
    }

    @Test
    public void aVideoOverTheSizeLimitIsRefusedAndNotSent() throws Exception {
        ListMyService_Activity list = sellersListMyService();
        fillListService(list);
        MediaStoreStandIn media = Robolectric.setupContentProvider(MediaStoreStandIn.class, MediaStore.AUTHORITY);
        File big = new File(app.getExternalFilesDir(null), "big.mp4");
        big.getParentFile().mkdirs();
        try (RandomAccessFile f = new RandomAccessFile(big, "rw")) {
            // 7 << 20 is 7 MiB (7,340,032 bytes). setLength makes a file that large without
            // writing its content.
            f.setLength(7 << 20);
        }
        list.findViewById(R.id.btn_listService_addVideo).performClick();
        sheetItem("Gallery");
        Intent gallery = startedForResult(list).intent;
        // The refusal shows when the gallery result is delivered, so the delivery itself runs
        // inside alert.
        AlertDialog tooBig = alert(() -> shadowOf(list).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(media.add(big, "video"))));
        assertEquals(app.getString(R.string.txt_videofileError), shadowOf(tooBig).getMessage().toString());
        ok(tooBig);
        // After the refusal there is no video preview, and the submit below sends an empty
        // UploadVideoUrl.
        assertEquals(View.GONE, list.findViewById(R.id.imgView_listService_Video).getVisibility());
        list.findViewById(R.id.btn_submit).performClick();
        waitFor(() -> !server.calls("CreateUpdatePost").isEmpty());
        assertEquals("", server.calls("CreateUpdatePost").get(0).get("UploadVideoUrl").getAsString());
    }

    @Test
    public void aCategoryWithoutSubCategoriesOffersNoneOfTheCategoryPickedBefore() throws Exception {
        register("Asha", "Verma", "asha@example.com", "9876543210", true, "plumber", "", "plumbing");
        login("asha@example.com");
        HomeScreen_SearchNewRequest_Activity home = openHome();
        HashMap<String, String> pets = new HashMap<>();
        pets.put("CategoryId", "ca000000-0000-0000-0000-000000000005");
        pets.put("CategoryName", "Pets");
        // An extra category is added to the loaded list for which the server returns no
        // sub-categories.
        AppController_TallaLio.categoryList.add(pets);
        ListMyService_Activity list = openListMyService(home);
        pick(list, R.id.et_listService_category, "Home Services");
        waitFor(() -> !AppController_TallaLio.subCategoryList.isEmpty());
        // Picking it after Home Services must empty subCategoryList, so the sub-categories loaded
        // for the earlier pick are not offered.
        pick(list, R.id.et_listService_category, "Pets");
        waitFor(() -> AppController_TallaLio.subCategoryList.isEmpty());

        // If the same AlertDialog is the latest one before and after the tap, no picker opened;
        // the toast gives the reason.
        AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
        list.findViewById(R.id.et_listService_subCategory).performClick();
        assertEquals(before, ShadowAlertDialog.getLatestAlertDialog());
        assertEquals("No sub category found", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void twoQuickSubmitTapsListTheServiceOnce() throws Exception {
        ListMyService_Activity list = sellersListMyService();
        fillListService(list);
        // Two taps in a row, before any answer has come back.
        list.findViewById(R.id.btn_submit).performClick();
        list.findViewById(R.id.btn_submit).performClick();
        waitFor(() -> !server.calls("CreateUpdatePost").isEmpty());
        // Three more seconds of wall time give a second request the chance to reach the server
        // before the count is checked.
        long end = System.currentTimeMillis() + 3000;
        waitFor(() -> System.currentTimeMillis() > end);
        assertEquals(1, server.calls("CreateUpdatePost").size());
    }

    @Test
    public void leavingTheProfileRightAfterTappingWriteAReviewOpensNothing() throws Exception {
        String seller = register("Asha", "Verma", "asha@example.com", "9876543210", true, "plumber", "", "plumbing");
        register("Ravi", "Kumar", "ravi@example.com", "9123456780", false, "", "", "");
        login("ravi@example.com");
        ActivityController<ProfileScreen_Activity> profile = Robolectric.buildActivity(ProfileScreen_Activity.class,
                new Intent(app, ProfileScreen_Activity.class).putExtra("ProfileUserId", seller)).setup();
        ViewPager pager = openProfile(profile.get(), 0, 0);
        tapTab(profile.get(), "REVIEW");
        page(pager, 2).findViewById(R.id.btn_profileTabFragmentList_WriteReview).performClick();
        // The activity is paused, stopped and destroyed right after the tap. Idling the main
        // looper one second ahead then runs any delayed start, and nothing has been started.
        profile.pause().stop().destroy();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(null, shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void aProfileWhoseDetailsCannotBeLoadedShowsTheNoInternetLayout() throws Exception {
        String seller = register("Asha", "Verma", "asha@example.com", "9876543210", true, "plumber", "", "plumbing");
        // The server is stopped after registration, so the profile's detail load fails.
        server.stop();
        ProfileScreen_Activity profile = openSellersProfile(seller);
        waitFor(() -> profile.findViewById(R.id.noInternet_Layout).getVisibility() == View.VISIBLE);
    }

    @Test
    public void feedbackThatCannotBeSentSaysSo() throws Exception {
        register("Ravi", "Kumar", "ravi@example.com", "9123456780", false, "", "", "");
        login("ravi@example.com");
        HomeScreen_SearchNewRequest_Activity home = Robolectric.buildActivity(HomeScreen_SearchNewRequest_Activity.class).setup().get();
        home.findViewById(R.id.txt_feedback).performClick();
        FeedBackScreen_Activity feedback = next(FeedBackScreen_Activity.class);
        ((EditText) feedback.findViewById(R.id.et_feedback_message)).setText("Please add Pune to the cities.");
        server.stop();
        AlertDialog failed = alert(() -> feedback.findViewById(R.id.btn_feedback_done).performClick());
        assertEquals(app.getString(R.string.txt_networkAlert), shadowOf(failed).getMessage().toString());
        // The form stays open after the failed send, keeping what was typed.
        assertFalse(feedback.isFinishing());
    }

    @Test
    public void settingsThatFailedToLoadSendNothingOnLeaving() throws Exception {
        register("Ravi", "Kumar", "ravi@example.com", "9123456780", false, "", "", "");
        login("ravi@example.com");
        HomeScreen_SearchNewRequest_Activity home = Robolectric.buildActivity(HomeScreen_SearchNewRequest_Activity.class).setup().get();
        server.stop();
        SettingsScreen_Activity[] settings = new SettingsScreen_Activity[1];
        // Both the drawer tap and next() run inside alert, so the failure box is waited for after
        // the screen has been started.
        AlertDialog failed = alert(() -> {
            tapDrawerRow(home, 4);
            settings[0] = next(SettingsScreen_Activity.class);
        });
        assertEquals(app.getString(R.string.txt_networkAlert), shadowOf(failed).getMessage().toString());
        settings[0].onBackPressed();
        // Leaving settings that never loaded starts no service.
        assertEquals(null, shadowOf(app).getNextStartedService());
    }

    @Test
    public void theSettingsUpdateServiceRestartedWithoutItsIntentStops() {
        UpdateSetting_FollowCategory service = Robolectric.buildService(UpdateSetting_FollowCategory.class).create().get();
        // A null intent, as the system passes when restarting a sticky service, with start id 2.
        service.onStartCommand(null, 0, 2);
        assertTrue(shadowOf(service).isStoppedBySelf());
    }

    // ------------------------------------------------------------------ helpers

    /** A seller's list-my-service screen, opened from Home. */
    private ListMyService_Activity sellersListMyService() throws Exception {
        register("Asha", "Verma", "asha@example.com", "9876543210", true, "plumber", "", "plumbing");
        login("asha@example.com");
        return openListMyService(openHome());
    }

    /** Fills the form's fields with a plumbing service that passes its checks. */
    private void fillListService(ListMyService_Activity list) {
        ((EditText) list.findViewById(R.id.et_listService_postTitle)).setText("Leak repairs in a day");
        pick(list, R.id.et_listService_category, "Home Services");
        waitFor(() -> !AppController_TallaLio.subCategoryList.isEmpty());
        pick(list, R.id.et_listService_subCategory, "Plumbing");
        pickTags(list, "Leaking Tap");
        ((EditText) list.findViewById(R.id.et_listService_price)).setText("500");
        pick(list, R.id.et_listService_validTill, "30 Days");
        ((EditText) list.findViewById(R.id.et_listService_phoneNumber)).setText("9876543210");
        ((EditText) list.findViewById(R.id.auto_listService_location)).setText("Andheri West, Mumbai");
        ((EditText) list.findViewById(R.id.et_listService_description)).setText("Any leak, any time.");
    }

    /**
     * The buyer's drawer row "Settings", once its n-th Setting load has reached the switches (the
     * load rebuilds the app's setting list, emptied here to see that happen).
     */
    private SettingsScreen_Activity openSettings(HomeScreen_SearchNewRequest_Activity home, int load) {
        AppController_TallaLio.settingDetailsList.clear();
        tapDrawerRow(home, 4);
        SettingsScreen_Activity settings = next(SettingsScreen_Activity.class);
        // Eight entries, one per switch, mark the load as having reached the screen. The list was
        // cleared just before, so old entries cannot satisfy the wait.
        waitFor(() -> AppController_TallaLio.settingDetailsList.size() == 8);
        // load counts Setting calls over the whole test: 1 for the first open, 2 for the second,
        // and still 2 when the second open is answered from the cache.
        assertEquals(load, server.calls("Setting").size());
        return settings;
    }

    /** The names of the switches that are on, in the screen's id-list order. */
    private static String switchesOn(Activity settings) {
        StringBuilder on = new StringBuilder();
        for (int id : SWITCHES)
            if (((com.tallalio.utill.Switch) settings.findViewById(id)).isCheck())
                on.append(on.length() == 0 ? "" : " ").append(settings.getResources().getResourceEntryName(id).replace("_switch", ""));
        return on.toString();
    }

    /** The data's setting ids 5e..0n, comma-joined. */
    private static String settingIds(int... n) {
        StringBuilder ids = new StringBuilder();
        // Each number is appended to a fixed prefix whose last group then has twelve digits, so
        // only single digits 0 to 9 form whole ids. For example, (1, 7) gives the ids ending in 01
        // and 07, comma-joined.
        for (int i : n) ids.append(ids.length() == 0 ? "" : ",").append("5e000000-0000-0000-0000-00000000000").append(i);
        return ids.toString();
    }

    /**
     * Shorthand for the list-my-service form: its Submit button and LIST_SERVICE_FIELDS.
     */
    private void submitShows(Activity list, int field, String message) {
        submitShows(list, R.id.btn_submit, LIST_SERVICE_FIELDS, field, message);
    }

    /** Taps the button and checks that of these fields only this one shows a message, this one. */
    private void submitShows(Activity screen, int button, int[] fields, int field, String message) {
        // Errors are cleared first, so a message left by an earlier submit cannot satisfy the
        // check.
        for (int id : fields) ((EditText) screen.findViewById(id)).setError(null);
        screen.findViewById(button).performClick();
        // Advancing the main looper one second runs whatever the click posted before the errors
        // are read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        for (int id : fields) {
            CharSequence error = ((EditText) screen.findViewById(id)).getError();
            // The field's resource name is the assertion message, so a failure names the field
            // that was wrong.
            assertEquals(screen.getResources().getResourceEntryName(id), id == field ? message : null, error == null ? null : error.toString());
        }
    }

    /** Home, once its fragment has loaded the categories and tags the seller tools read. */
    private HomeScreen_SearchNewRequest_Activity openHome() {
        HomeScreen_SearchNewRequest_Activity home = Robolectric.buildActivity(HomeScreen_SearchNewRequest_Activity.class).setup().get();
        // Both lists must be non-empty, or the category and tag pickers would open with no items
        // for pick and pickTags to choose.
        waitFor(() -> !AppController_TallaLio.categoryList.isEmpty() && !AppController_TallaLio.categoryTagList.isEmpty());
        return home;
    }

    private void tapDrawerRow(HomeScreen_SearchNewRequest_Activity home, int row) {
        ListView drawer = (ListView) home.findViewById(R.id.navdrawer);
        // Clicking by position goes through the list's item-click listener, as a tap on that row
        // would.
        shadowOf(drawer).performItemClick(row);
    }

    /** The drawer's "List My Service" row (a seller who has seen the first-time screen). */
    private ListMyService_Activity openListMyService(HomeScreen_SearchNewRequest_Activity home) {
        tapDrawerRow(home, 4);
        return next(ListMyService_Activity.class);
    }

    /** Taps a picker field and the item with this label in the list it shows. */
    private void pick(Activity screen, int field, String label) {
        screen.findViewById(field).performClick();
        // The picker is taken to be the newest AlertDialog, the one the click just opened.
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        ListView items = d.getListView();
        for (int i = 0; i < items.getAdapter().getCount(); i++)
            if (label.equals(String.valueOf(items.getAdapter().getItem(i)))) {
                shadowOf(d).clickOnItem(i);
                // Idling lets the selection handler and anything it posts run before the caller
                // looks at the field.
                shadowOf(Looper.getMainLooper()).idle();
                return;
            }
        // No matching label fails with the item count, which shows whether the list was empty or
        // just lacked the label.
        throw new AssertionError("no " + label + " in " + items.getAdapter().getCount() + " items");
    }

    /** Ticks these tags in the tag picker and taps its OK. */
    private void pickTags(Activity screen, String... labels) {
        screen.findViewById(R.id.et_listService_categoryTag).performClick();
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        ListView items = d.getListView();
        for (String label : labels)
            for (int i = 0; i < items.getAdapter().getCount(); i++)
                if (label.equals(String.valueOf(items.getAdapter().getItem(i)))) shadowOf(d).clickOnItem(i);
        // The positive button closes the tag dialog with the ticked items.
        ok(d);
    }

    /** Types the start of a place and picks the suggestion the places service offers. */
    private void chooseLocation(Activity screen, String typed, String suggestion) {
        AutoCompleteTextView location = (AutoCompleteTextView) screen.findViewById(R.id.auto_listService_location);
        location.performClick();
        // One letter is typed first to start the suggestion load. The wait for a non-empty adapter
        // means the full text is then filtered against loaded data.
        location.setText(typed.substring(0, 1));
        waitFor(() -> location.getAdapter() != null && location.getAdapter().getCount() > 0);
        location.setText(typed);
        location.showDropDown();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        // The dropdown lives in its own popup window, so it is searched for among the window
        // manager's root views by matching the field's adapter.
        ShadowWindowManagerImpl windows = Shadow.extract(screen.getSystemService(Context.WINDOW_SERVICE));
        for (View window : windows.getViews()) {
            ListView dropDown = listWithAdapter(window, location.getAdapter());
            if (dropDown == null) continue;
            for (int i = 0; i < dropDown.getChildCount(); i++)
                if (texts(dropDown.getChildAt(i)).contains(suggestion)) {
                    // A child's index is offset by the first visible position to give its adapter
                    // position.
                    int position = dropDown.getFirstVisiblePosition() + i;
                    dropDown.performItemClick(dropDown.getChildAt(i), position, dropDown.getItemIdAtPosition(position));
                    // Choosing a suggestion must write its full text into the field.
                    assertEquals(suggestion, location.getText().toString());
                    return;
                }
        }
        throw new AssertionError("no suggestion " + suggestion);
    }

    /**
     * Depth-first search for a ListView whose adapter is that exact object, compared by reference;
     * returns null when there is none.
     */
    private static ListView listWithAdapter(View v, Object adapter) {
        if (v instanceof ListView && ((ListView) v).getAdapter() == adapter) return (ListView) v;
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                ListView found = listWithAdapter(((ViewGroup) v).getChildAt(i), adapter);
                if (found != null) return found;
            }
        return null;
    }

    /** The camera or gallery the screen asked for a result (taken off the app's record of starts too). */
    private ShadowActivity.IntentForResult startedForResult(Activity screen) {
        ShadowActivity.IntentForResult asked = shadowOf(screen).getNextStartedActivityForResult();
        // The same start must also show on the app's record, and reading it there removes it, so
        // later getNextStartedActivity calls on app see only newer starts.
        assertEquals(asked.intent.getAction(), shadowOf(app).getNextStartedActivity().getAction());
        return asked;
    }

    /** Taps an item of the camera / gallery bottom sheet. */
    private void sheetItem(String title) {
        Dialog sheet = ShadowDialog.getLatestDialog();
        GridView grid = (GridView) sheet.findViewById(R.id.bottom_sheet_grid);
        for (int i = 0; i < grid.getAdapter().getCount(); i++)
            if (title.equals(String.valueOf(((MenuItem) grid.getAdapter().getItem(i)).getTitle()))) {
                grid.performItemClick(grid.getChildAt(i), i, grid.getAdapter().getItemId(i));
                return;
            }
        // A missing title fails with that title.
        throw new AssertionError("no sheet item " + title);
    }

    /** A small real picture, as a camera or the gallery would leave it. */
    private static void writePicture(File file) throws Exception {
        file.getParentFile().mkdirs();
        // An 8×8 bitmap compressed to PNG. The quality argument of 100 has no effect on lossless
        // PNG.
        Bitmap bitmap = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(0xFF3366CC);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    /**
     * Stands in for the device's media store (the host has none): a file scanned or added gets a
     * content Uri, and a query on that Uri answers the file's path in _data.
     */
    public static class MediaStoreStandIn extends ContentProvider {
        /**
         * Registered files. A file's Uri ends in its 1-based position here, so the first add gives
         * a Uri ending in "/media/1".
         */
        private final List<File> files = new ArrayList<>();

        /**
         * Adds and lookups are synchronized on the provider, so calls from different threads see
         * the same list.
         */
        synchronized Uri add(File file, String kind) {
            files.add(file);
            return Uri.parse("content://" + MediaStore.AUTHORITY + "/external/" + kind + "/media/" + files.size());
        }

        synchronized File file(Uri uri) {
            // A file Uri maps straight to its path. Any other Uri uses its last segment as the
            // 1-based index, so one ending in "/media/2" gives the second file added. A
            // non-numeric or out-of-range segment throws.
            if ("file".equals(uri.getScheme())) return new File(uri.getPath());
            return files.get(Integer.parseInt(uri.getLastPathSegment()) - 1);
        }

        @Override
        public Bundle call(String method, String arg, Bundle extras) {
            // Only "scan_file" is answered: its arg path is registered as an image, and the new
            // Uri comes back under EXTRA_STREAM.
            if (!"scan_file".equals(method)) return null;
            Bundle out = new Bundle();
            out.putParcelable(Intent.EXTRA_STREAM, add(new File(arg), "images"));
            return out;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
            // One row with one _data column holding the absolute path; projection, selection,
            // arguments and sort order are ignored.
            MatrixCursor row = new MatrixCursor(new String[] {MediaStore.MediaColumns.DATA});
            row.addRow(new Object[] {file(uri).getAbsolutePath()});
            return row;
        }

        @Override
        public boolean onCreate() {
            // Returning true reports the provider as loaded.
            return true;
        }

        /**
         * Type lookups, inserts, deletes and updates are not supported here: they answer null or
         * 0.
         */
        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] selectionArgs) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
            return 0;
        }
    }

    /** The profile as a chat avatar starts it: with the other user's id. */
    private ProfileScreen_Activity openSellersProfile(String userId) {
        // The other user's id travels as the "ProfileUserId" extra.
        Intent intent = new Intent(app, ProfileScreen_Activity.class).putExtra("ProfileUserId", userId);
        return Robolectric.buildActivity(ProfileScreen_Activity.class, intent).setup().get();
    }

    /** Posts a web method as the app does and returns its answer. */
    private JSONObject send(String method, JSONObject data) throws Exception {
        // The answer is parsed as a JSONObject, so a body that is not a JSON object throws here.
        return new JSONObject(AppUtills.callWebService(AppUtills.ParseData2Send(data, method, "ProfileAndSellerToolsTest"),
                app.getString(R.string.Api_Url), "ProfileAndSellerToolsTest"));
    }

    /** Registers a user as the sign-up screen sends it; returns the UserId. */
    private String register(String first, String last, String email, String phone, boolean seller, String designation,
            String bio, String skills) throws Exception {
        JSONObject r = send("UserRegistration", new JSONObject().put("FirstName", first).put("LastName", last)
                .put("Password", "secret1").put("SeoUserName", "").put("Email", email).put("IPAddress", "")
                .put("PhoneNo", phone).put("Designation", designation).put("ProfilePic", "").put("Skills", skills)
                .put("Bio", bio).put("Latitude", 19.076).put("Longitude", 72.8777).put("Address", "Mumbai, Maharashtra, India")
                .put("City", "Mumbai").put("State", "Maharashtra").put("Country", "India").put("IsSeller", seller)
                .put("DeviceId", ""));
        // The whole answer is the assertion message, so a failed registration shows what the
        // server said.
        assertEquals(r.toString(), "success", r.getString("status"));
        // The new user's id sits under data.UserId.
        return r.getJSONObject("data").getString("UserId");
    }

    /** Logs in by email and writes the prefs the login screen writes. */
    private void login(String email) throws Exception {
        JSONObject d = send("AuthenticateUser", new JSONObject().put("EmailAddress", email).put("Password", "secret1")
                .put("DeviceId", "")).getJSONObject("data");
        // logIn writes the returned data into the prefs the screens read.
        logIn(d);
    }

    /** Lists a service for the seller as the list-my-service screen sends it. */
    private void listService(String seller, String title) throws Exception {
        // These are the parent and category ids the form sends for Home Services and Plumbing, as
        // the listing test above asserts. RequestProvideId uses the server's ZERO constant.
        JSONObject r = send("CreateUpdatePost", new JSONObject().put("ParentCategoryId", "ca000000-0000-0000-0000-000000000001")
                .put("CategoryId", "ca000000-0000-0000-0000-000000000011").put("TagIdList", "7a000000-0000-0000-0000-000000000111")
                .put("UploadedImagesList", "").put("UploadVideoUrl", "").put("Title", title).put("VideoList", "")
                .put("Description", "Any leak, any time.").put("Price", "500").put("Unit", "").put("ValidTill", "30")
                .put("IsOnline", "true").put("Latitude", "19.076").put("Longitude", "72.8777")
                .put("Address", "Mumbai, Maharashtra, India").put("City", "Mumbai").put("State", "Maharashtra")
                .put("Country", "India").put("CreatedBy", seller).put("RequestProvideId", backend.BackendServer.ZERO)
                .put("IsRequest", "false").put("Email", "").put("PhoneNo", "9876543210").put("CompleteRequest", "true")
                .put("InsertPoint", "list_my_service").put("DeviceId", ""));
        assertEquals(r.toString(), "success", r.getString("status"));
    }

    /**
     * Waits for the profile's details, then (without moving the clock, so the pager the activity
     * builds 600 ms later sees them) for its services and reviews, then for the pager.
     */
    private ViewPager openProfile(ProfileScreen_Activity profile, int services, int reviews) {
        waitFor(() -> !AppController_TallaLio.profileDetailsHashMap.isEmpty());
        // Equal UserReviewsAndRating and UserDetail call counts mean the reviews request for this
        // open has been made. The two lists must then reach the exact sizes given, so an extra
        // entry makes the wait time out.
        settle(() -> server.calls("UserReviewsAndRating").size() == server.calls("UserDetail").size()
                && AppController_TallaLio.profileServicesList.size() == services
                && AppController_TallaLio.profileReviewsList.size() == reviews);
        ViewPager pager = (ViewPager) profile.findViewById(R.id.pager);
        // The About and Services pages must both have views before the pager is handed back.
        waitFor(() -> pager.getAdapter() != null && page(pager, 0) != null && page(pager, 1) != null);
        return pager;
    }

    /** Runs what is due on the main looper, without moving its clock, until cond holds. */
    private void settle(BooleanSupplier cond) {
        // A 20-second wall-clock limit. Each pass runs only tasks already due, then sleeps 10 ms
        // so answers from other threads can be posted.
        long end = System.currentTimeMillis() + 20000;
        while (!cond.getAsBoolean()) {
            // Fails with "timed out" once the limit has passed and cond still does not hold.
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    private static View page(ViewPager pager, int position) {
        // A missing fragment gives null, which openProfile and tapTab treat as a page that is not
        // ready yet.
        Fragment f = ((CacheFragmentStatePagerAdapter) pager.getAdapter()).getItemAt(position);
        return f == null ? null : f.getView();
    }

    private void tapTab(Activity activity, String title) {
        // The tab strip is the first child of the sliding-tabs layout. A tab matches when any
        // visible text inside it equals title.
        ViewGroup strip = (ViewGroup) ((ViewGroup) activity.findViewById(R.id.layoutSlidingTabs_Profile)).getChildAt(0);
        for (int i = 0; i < strip.getChildCount(); i++) {
            if (texts(strip.getChildAt(i)).contains(title)) {
                strip.getChildAt(i).performClick();
                ViewPager pager = (ViewPager) activity.findViewById(R.id.pager);
                // Waits until the selected page has a view and no layout is pending, so the
                // visibility and text checks that follow see laid-out views.
                waitFor(() -> page(pager, pager.getCurrentItem()) != null && !pager.getRootView().isLayoutRequested());
                return;
            }
        }
        throw new AssertionError("no tab " + title);
    }

    /** Taps, then waits for the message box the app shows for it (not its progress dialog) and returns it. */
    private AlertDialog alert(Runnable tap) {
        // The dialog that is latest before the tap is kept, so an older box is never taken for the
        // new one.
        AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
        tap.run();
        waitFor(() -> {
            AlertDialog latest = ShadowAlertDialog.getLatestAlertDialog();
            // ProgressDialog is an AlertDialog subclass, so it is excluded explicitly to skip the
            // spinner shown while a request runs.
            return latest != null && latest != before && latest.isShowing() && !(latest instanceof ProgressDialog);
        });
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    /** Taps the message box's OK (its click reaches the app through the main looper). */
    private static void ok(AlertDialog dialog) {
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    /** The texts of the visible TextViews in v, in layout order. */
    private static List<String> texts(View v) {
        List<String> out = new ArrayList<>();
        collect(v, out);
        return out;
    }

    private static void collect(View v, List<String> out) {
        // A view that is not VISIBLE cuts off its whole subtree, so this returns before visiting
        // its children. TextViews with empty text are skipped.
        if (v == null || v.getVisibility() != View.VISIBLE) return;
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) out.add(((TextView) v).getText().toString());
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) collect(((ViewGroup) v).getChildAt(i), out);
    }
}
