/*
 * Drives the account screens under Robolectric against a local backend: form sign-up as buyer or
 * seller, Facebook sign-up and login, email login, phone login with an SMS code, and forgotten
 * passwords. Tests open a screen, type with setText, tap views and follow next(...) to the
 * activity the app moved to, then check the request bodies the server recorded and the saved user
 * and login preferences. Field checks go through checkInOrder, which walks a table of bad inputs
 * in the order a screen validates them. Pictures come from the MediaStoreStandIn provider, and SMS
 * codes arrive as SMS_RECEIVED broadcasts built from the server's outbox.
 */
package com.tallalio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.MenuItem;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.ListPopupWindow;
import android.widget.ListView;
import android.widget.TextView;
import backend.BackendServer;
import com.facebook.Session;
import com.google.gson.JsonObject;
import com.tallalio.utill.AppUtills;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import javax.imageio.ImageIO;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

/** Sign up, Facebook, email login, phone + OTP, forgot password. */
public class AccountTest extends AppTestBase {

    /**
     * These statics keep their values from one test to the next unless reset here, so a later test
     * would otherwise start with an earlier test's skills, address or camera entry.
     */
    @After
    public void forgetWhatTheScreensKeptInStatics() {
        // An empty list makes a new seller form load its skills again, which the restart check in
        // the seller sign-up test relies on.
        AppController_TallaLio.skillsList.clear();
        AppController_TallaLio.full_address = "";
        // With null, the provider's insert hands the camera no entry until a test sets one.
        MediaStoreStandIn.inserted = null;
    }

    // ---------------------------------------------------------------- sign up with the form

    @Test
    public void buyerSignsUpWithTheFormAndCanLaterLogInWithThatPassword() throws Exception {
        // signUpForm walks Welcome, the sign-up options and the buyer button, so the title check
        // shows which variant of the form opened.
        SignUpScreen_Activity form = signUpForm(false);
        assertEquals("Signup As a Buyer", form.getSupportActionBar().getTitle());
        type(form, R.id.et_buyerSignUpFirstName, "Asha");
        type(form, R.id.et_buyerSignUpLastName, "Rao");
        type(form, R.id.et_buyerSignUpEmail, "asha.rao@example.com");
        type(form, R.id.et_buyerSignUpPassword, "tap3water");
        type(form, R.id.et_buyerSignUpConfirmPassword, "tap3water");
        type(form, R.id.et_buyerSignUpPhone, "9820012345");
        // pickPlace taps a real drop-down row and also checks the choice reached
        // AppController_TallaLio.full_address; the Address sent to UserRegistration is compared
        // with the same text below.
        pickPlace(find(form, R.id.et_buyerSignUpLocation), "M", "Mumbai, Maharashtra, India");
        tap(form, R.id.btn_submit);

        // dialogWith waits for a showing dialog that holds the title view, so a progress dialog
        // shown during the registration call is not mistaken for the welcome.
        Dialog welcome = dialogWith(R.id.txt_DialogTitle);
        assertTrue(text(welcome.findViewById(R.id.txt_DialogTitle)).startsWith("Welcome to TallaLio, Asha Rao!"));
        tap(welcome, R.id.txt_submit);
        next(HomeScreen_SearchNewRequest_Activity.class);
        // Login state lives in its own preferences, apart from the user info read through user().
        assertTrue(AppController_TallaLio.getSpIsLoginTallalio().getBoolean("is_Login", false));
        assertEquals("asha.rao@example.com", user().getString("Email", ""));
        assertEquals("9820012345", user().getString("PhoneNo", ""));
        // The body the app sent to UserRegistration; index 0 is the only registration in this
        // test.
        JsonObject sent = server.calls("UserRegistration").get(0);
        assertFalse(sent.get("IsSeller").getAsBoolean());
        assertEquals("Mumbai, Maharashtra, India", sent.get("Address").getAsString());

        // signed out later, the same email and password log in again
        user().edit().clear().commit();
        // Both preference sets are emptied, so the email login below has to rebuild the user info
        // and the login flag from the server's answer.
        AppController_TallaLio.getSpIsLoginTallalio().edit().clear().commit();
        LoginScreen_Activity login = Robolectric.buildActivity(LoginScreen_Activity.class).setup().get();
        // The login screen starts on the phone tab, so the email tab is chosen before typing.
        tap(login, R.id.radiobtn_email);
        type(login, R.id.et_loginEmail, "asha.rao@example.com");
        type(login, R.id.et_loginPassword, "tap3water");
        tap(login, R.id.btn_loginSubmit);
        next(HomeScreen_SearchNewRequest_Activity.class);
        assertEquals(sent.get("Email").getAsString(), user().getString("Email", ""));
        assertTrue(AppController_TallaLio.getSpIsLoginTallalio().getBoolean("is_Login", false));
    }

    @Test
    public void sellerSignsUpWithSkillsAndAPictureFromGalleryOrCamera() throws Exception {
        // Widths 8 and 12 differ so each later width check shows whose picture the form holds.
        Uri fromGallery = mediaImage(1, 8, 8), fromCamera = mediaImage(2, 12, 6);
        SignUpScreen_Activity form = signUpForm(true);
        assertEquals("Signup As a Seller", form.getSupportActionBar().getTitle());
        AutoCompleteTextView skills = find(form, R.id.et_sellerSignUpUserSkill);
        // Skills load in the background; waiting for exactly 14 rows keeps a partly filled adapter
        // from passing.
        waitFor(() -> skills.getAdapter() != null && skills.getAdapter().getCount() == 14);
        assertEquals("Plumbing", skills.getAdapter().getItem(0));

        choosePicture(form, "Gallery", Intent.ACTION_PICK, fromGallery);
        assertEquals(8, shownPicture(form).getWidth());
        // The camera pick after the gallery pick must replace the shown picture: the width goes
        // from 8 to 12.
        choosePicture(form, "Camera", MediaStore.ACTION_IMAGE_CAPTURE, fromCamera);
        assertEquals(12, shownPicture(form).getWidth());

        type(form, R.id.et_sellerSignUpFirstName, "Vikram");
        type(form, R.id.et_sellerSignUpLastName, "Shah");
        type(form, R.id.et_sellerSignUpEmail, "vikram.shah@example.com");
        type(form, R.id.et_sellerSignUpPassword, "fixit2day");
        type(form, R.id.et_sellerSignUpConfirmPassword, "fixit2day");
        type(form, R.id.et_sellerSignUpUserName, "vikram-plumber");
        // The profile address preview follows the user name as it is typed, before any submit.
        assertEquals("http://www.market-site.example/vikram-plumber", text(find(form, R.id.txt_sellerSignUpUserName)));
        // The trailing comma and space are kept, and the Skills check below expects them sent
        // unchanged.
        type(form, R.id.et_sellerSignUpUserSkill, "Plumbing, Pipe Fitting, ");
        type(form, R.id.et_sellerSignUpUserDesignation, "Plumber");
        type(form, R.id.et_sellerSignUpUserPhoneNum, "9833300011");
        type(form, R.id.et_sellerSignUpUserBio, "Fixing leaks in Andheri for 10 years.");
        AutoCompleteTextView location = find(form, R.id.et_sellerSignUpUserLocation);
        // Only "A" is typed for the suggestions; appending the rest leaves "Andheri West, Mumbai"
        // typed by hand, no row picked, and the form still submits.
        assertEquals("Andheri West, Mumbai, Maharashtra, India", suggestions(location, "A").getItem(0));
        location.append("ndheri West, Mumbai");
        tap(form, R.id.btn_submit);

        // Only OK on the welcome dialog matters here; its text is checked in the buyer test.
        tap(dialogWith(R.id.txt_DialogTitle), R.id.txt_submit);
        next(HomeScreen_SearchNewRequest_Activity.class);
        JsonObject sent = server.calls("UserRegistration").get(0);
        assertTrue(sent.get("IsSeller").getAsBoolean());
        assertEquals("vikram-plumber", sent.get("SeoUserName").getAsString());
        assertEquals("Plumbing, Pipe Fitting, ", sent.get("Skills").getAsString());
        // The MIME decoder accepts base64 with line breaks; decoding back to an image and reading
        // its width shows which picture was sent.
        BufferedImage sentPicture = ImageIO.read(new ByteArrayInputStream(
                Base64.getMimeDecoder().decode(sent.get("ProfilePic").getAsString())));
        // ProfileImage is a URL on the local test server, not the picture's content.
        assertEquals(12, sentPicture.getWidth()); // the camera's picture, the later choice
        assertEquals("true", user().getString("IsSeller", ""));
        assertTrue(user().getString("ProfileImage", "").startsWith("http://127.0.0.1:18765/images/"));

        // after a restart the skill list comes from the disk cache, not the server
        AppController_TallaLio.skillsList.clear();
        // With skillsList emptied, a second seller form must reload its skills; SelectAllSkill
        // staying at one call shows they came from the disk cache.
        SignUpScreen_Activity again = Robolectric.buildActivity(SignUpScreen_Activity.class,
                new Intent(app, SignUpScreen_Activity.class).putExtra("IsSeller", true)).setup().get();
        AutoCompleteTextView cachedSkills = find(again, R.id.et_sellerSignUpUserSkill);
        waitFor(() -> cachedSkills.getAdapter() != null && cachedSkills.getAdapter().getCount() == 14);
        assertEquals(1, server.calls("SelectAllSkill").size());
    }

    @Test
    public void signUpFormsCheckTheirFieldsInOrder() {
        SignUpScreen_Activity seller = Robolectric.buildActivity(SignUpScreen_Activity.class,
                new Intent(app, SignUpScreen_Activity.class).putExtra("IsSeller", true)).setup().get();
        // The location is emptied first so the last step finds it blank whatever the form put
        // there on start.
        type(seller, R.id.et_sellerSignUpUserLocation, "");
        // Rows with a null good value keep the bad input, so the next row tests the same field
        // again: the email goes "" then "vikram.shah@" before the valid address, and the phone is
        // refused empty, with letter O in place of zero, and with five digits.
        checkInOrder(seller, new Object[][] {
                {R.id.et_sellerSignUpFirstName, "", "Enter a FirstName", "Vikram"},
                {R.id.et_sellerSignUpLastName, " ", "Enter a LastName", "Shah"},
                {R.id.et_sellerSignUpEmail, "", "Enter a Email", null},
                {R.id.et_sellerSignUpEmail, "vikram.shah@", "Enter a correct Email", "vikram.shah@example.com"},
                {R.id.et_sellerSignUpPassword, "", "Enter a Password", "fixit2day"},
                {R.id.et_sellerSignUpConfirmPassword, "", "Enter a Confirm Password", null},
                {R.id.et_sellerSignUpConfirmPassword, "fixit2days", "Enter a correct Password.", "fixit2day"},
                {R.id.et_sellerSignUpUserName, "", "Enter a Username.", "vikram-plumber"},
                {R.id.et_sellerSignUpUserSkill, "", "Enter a Skills", "Plumbing, "},
                {R.id.et_sellerSignUpUserDesignation, "", "Enter a Designation", "Plumber"},
                {R.id.et_sellerSignUpUserPhoneNum, "", "Enter a Phone Number", null},
                {R.id.et_sellerSignUpUserPhoneNum, "98333OOO11", "Enter correct Phone Number", null},
                {R.id.et_sellerSignUpUserPhoneNum, "98333", "Enter correct Phone Number", "9833300011"},
                {R.id.et_sellerSignUpUserBio, "", "Enter a Bio.", "Plumber"},
                {R.id.et_sellerSignUpUserLocation, "", "Enter a location.", null}});

        SignUpScreen_Activity buyer = Robolectric.buildActivity(SignUpScreen_Activity.class,
                new Intent(app, SignUpScreen_Activity.class).putExtra("IsSeller", false)).setup().get();
        // The buyer form asks for the phone before the location, unlike the seller form, which
        // asks for it before the bio.
        type(buyer, R.id.et_buyerSignUpLocation, "");
        // A leading +91 and nine digits are both refused, while the ten-digit number passes.
        checkInOrder(buyer, new Object[][] {
                {R.id.et_buyerSignUpFirstName, "", "Enter a FirstName", "Asha"},
                {R.id.et_buyerSignUpLastName, "", "Enter a LastName", "Rao"},
                {R.id.et_buyerSignUpEmail, "", "Enter a Email", null},
                {R.id.et_buyerSignUpEmail, "asha rao@example.com", "Enter a correct Email", "asha.rao@example.com"},
                {R.id.et_buyerSignUpPassword, "", "Enter a Password", "tap3water"},
                {R.id.et_buyerSignUpConfirmPassword, "", "Enter a Confirm Password", null},
                {R.id.et_buyerSignUpConfirmPassword, "tap3wate", "Enter a correct Password.", "tap3water"},
                {R.id.et_buyerSignUpPhone, "", "Enter a Phone Number", null},
                {R.id.et_buyerSignUpPhone, "+919820012345", "Enter correct Phone Number", null},
                {R.id.et_buyerSignUpPhone, "982001234", "Enter correct Phone Number", "9820012345"},
                {R.id.et_buyerSignUpLocation, "", "Enter a Location", null}});
        // No submit in either walk reached the server, since every step stopped at a field error.
        assertTrue(server.calls("UserRegistration").isEmpty());
    }

    @Test
    public void sellersCameraPictureIsTakenFromTheEntryTheCameraWasToldToWrite() throws Exception {
        // Set before the form opens: the app's insert for the camera gets this entry, and the
        // result below carries no Intent, so the picture can come only from that entry.
        MediaStoreStandIn.inserted = mediaImage(3, 10, 5); // the camera writes there and hands back no URI
        SignUpScreen_Activity form = Robolectric.buildActivity(SignUpScreen_Activity.class,
                new Intent(app, SignUpScreen_Activity.class).putExtra("IsSeller", true)).setup().get();
        choosePicture(form, "Camera", MediaStore.ACTION_IMAGE_CAPTURE, null);
        // Width 10 matches the image behind the inserted entry.
        assertEquals(10, shownPicture(form).getWidth());
    }

    @Test
    public void locationSuggestionsFollowTheWholeTypedText() {
        SignUpScreen_Activity form = Robolectric.buildActivity(SignUpScreen_Activity.class,
                new Intent(app, SignUpScreen_Activity.class).putExtra("IsSeller", false)).setup().get();
        AutoCompleteTextView location = find(form, R.id.et_buyerSignUpLocation);
        // Cleared first, then typed one letter at a time, so the adapter is rebuilt as the text
        // grows.
        location.setText("");
        for (char c : "Nagar".toCharArray()) location.append(String.valueOf(c));
        // The expected place is looked for anywhere in the list, since other suggestions may come
        // before it.
        waitFor(() -> {
            ListAdapter a = location.getAdapter();
            for (int i = 0; a != null && i < a.getCount(); i++)
                if ("T. Nagar, Chennai, Tamil Nadu, India".equals(a.getItem(i))) return true;
            return false;
        });
    }

    // ---------------------------------------------------------------- Facebook

    @Test
    public void facebookSignUpAsSellerAsksANewUserForPhoneAndSeoNameThenReachesHome() {
        // The Facebook profile the app reads; the picture URL built from the id is what
        // ProfileImage must end up as.
        signInToFacebook("1000001", "Ravi", "Kumar", "ravi.kumar@example.com");
        SignUpOptionScreen_Activity options = signUpOptions();
        tap(options, R.id.btn_signUpOption_signUpAsSellerViaFB);
        // answerPhoneDialog first walks the dialog's own checks, then submits the phone and SEO
        // name.
        answerPhoneDialog(dialogWith(R.id.et_DialogPhoneNumber), "9123456780", "ravi-electric");

        next(HomeScreen_SearchNewRequest_Activity.class);
        assertTrue(AppController_TallaLio.getSpIsLoginTallalio().getBoolean("is_Login", false));
        // LoginWithFacebook's IsSeller is read as a string, whereas UserRegistration's is a
        // boolean.
        assertEquals("true", server.calls("LoginWithFacebook").get(0).get("IsSeller").getAsString());
        assertEquals("9123456780", server.calls("UpdateProfile").get(0).get("PhoneNo").getAsString());
        assertEquals("9123456780", user().getString("PhoneNo", ""));
        assertEquals("ravi-electric", user().getString("SeoUserName", ""));
        assertEquals("true", user().getString("IsSeller", ""));
        // The stored profile image is the Facebook picture URL, not one from the local server.
        assertEquals("https://graph.example/1000001.jpg", user().getString("ProfileImage", ""));
    }

    @Test
    public void facebookSignUpAsBuyerWithAPhoneOnRecordGoesStraightHome() throws Exception {
        // Registering first gives the account a phone on record, so no phone dialog is expected
        // and UpdateProfile is never called.
        String userId = register("Meera", "Iyer", "meera.iyer@example.com", "chai4two", "9988776655");
        signInToFacebook("1000002", "Meera", "Iyer", "meera.iyer@example.com");
        SignUpOptionScreen_Activity options = signUpOptions();
        tap(options, R.id.btn_signUpOption_signUpAsBuyerViaFB);

        next(HomeScreen_SearchNewRequest_Activity.class);
        assertEquals("false", server.calls("LoginWithFacebook").get(0).get("IsSeller").getAsString());
        assertTrue(server.calls("UpdateProfile").isEmpty());
        assertTrue(AppController_TallaLio.getSpIsLoginTallalio().getBoolean("is_Login", false));
        // The Facebook login lands on the account registered with the same email: its UserId is
        // the one register returned.
        assertEquals(userId, user().getString("UserId", ""));
        assertEquals("9988776655", user().getString("PhoneNo", ""));
    }

    @Test
    public void facebookLoginKeepsThePhoneAndSeoNameTypedInTheDialog() {
        signInToFacebook("1000003", "Ravi", "Kumar", "ravi.kumar@example.com");
        // loginScreen leaves the phone tab chosen, which decides where the app goes after the
        // dialog.
        LoginScreen_Activity login = loginScreen();
        tap(login, R.id.btn_loginAsBuyerViaFB);
        answerPhoneDialog(dialogWith(R.id.et_DialogPhoneNumber), "9123456780", "ravi-kumar");

        // with the phone tab chosen (as it starts), the number is verified next
        LoginScreen_VerifyMobileNumber_Activity verify = next(LoginScreen_VerifyMobileNumber_Activity.class);
        assertEquals("9123456780", text(find(verify, R.id.tv_verify_phoneNumber)));
        assertEquals("ravi-kumar", user().getString("SeoUserName", ""));

        // from the email tab the next Facebook login, phone now on record, reaches Home logged in
        LoginScreen_Activity again = Robolectric.buildActivity(LoginScreen_Activity.class).setup().get();
        // The email tab is chosen before this second Facebook login, so the app goes straight
        // home.
        tap(again, R.id.radiobtn_email);
        tap(again, R.id.btn_loginAsBuyerViaFB);
        next(HomeScreen_SearchNewRequest_Activity.class);
        assertTrue(AppController_TallaLio.getSpIsLoginTallalio().getBoolean("is_Login", false));
        // UpdateProfile staying at one call shows the second login sent no phone update.
        assertEquals(1, server.calls("UpdateProfile").size());
        assertEquals("9123456780", user().getString("PhoneNo", ""));
    }

    @Test
    public void thankYouScreenFacebookLoginAsksForPhoneAndSeoNameThenShowsTheLoggedInScreen() {
        signInToFacebook("1000004", "Kiran", "Das", "kiran.das@example.com");
        // Logged out, the screen shows the guest form, checked through its email field.
        ThankYouRequestPost_Activity thanks = Robolectric.buildActivity(ThankYouRequestPost_Activity.class).setup().get();
        assertNotNull(find(thanks, R.id.et_thankyou_email)); // the guest form
        tap(thanks, R.id.btn_thankyou_loginAsBuyerViaFB);
        answerPhoneDialog(dialogWith(R.id.et_DialogPhoneNumber), "9000011122", "kiran-das");

        // After the Facebook login the app opens a new ThankYouRequestPost_Activity with the
        // logged-in layout, recognised by btn_goto_home.
        ThankYouRequestPost_Activity loggedIn = next(ThankYouRequestPost_Activity.class);
        assertNotNull(find(loggedIn, R.id.btn_goto_home));
        assertTrue(AppController_TallaLio.getSpIsLoginTallalio().getBoolean("is_Login", false));
        assertEquals("9000011122", user().getString("PhoneNo", ""));
        assertEquals("kiran-das", user().getString("SeoUserName", ""));
        // The SEO name typed in the dialog goes to the server as well as into the saved user info.
        assertEquals("kiran-das", server.calls("UpdateProfile").get(0).get("SeoUserName").getAsString());
    }

    @Test
    public void facebookSignUpTellsTheUserWhenTheLoginCallFails() {
        signInToFacebook("1000005", "Ravi", "Kumar", "ravi.kumar@example.com");
        SignUpOptionScreen_Activity options = signUpOptions();
        // The server is stopped after the options screen opens and before the tap, so only the
        // Facebook login call fails.
        server.stop();
        tap(options, R.id.btn_signUpOption_signUpAsBuyerViaFB);
        // assertNetworkAlert also checks that no progress dialog is left showing.
        assertNetworkAlert();
    }

    @Test
    public void facebookSignUpTellsTheUserWhenThePhoneUpdateFails() {
        signInToFacebook("1000001", "Ravi", "Kumar", "ravi.kumar@example.com");
        tap(signUpOptions(), R.id.btn_signUpOption_signUpAsSellerViaFB);
        // The dialog is taken before the server stops, so the Facebook login succeeds and only the
        // UpdateProfile call fails.
        Dialog phone = dialogWith(R.id.et_DialogPhoneNumber);
        server.stop();
        answerPhoneDialog(phone, "9123456780", "ravi-electric");
        assertNetworkAlert();
    }

    @Test
    public void facebookLoginTellsTheUserWhenThePhoneUpdateFails() {
        signInToFacebook("1000003", "Ravi", "Kumar", "ravi.kumar@example.com");
        tap(loginScreen(), R.id.btn_loginAsBuyerViaFB);
        // The same failure from the login screen: the dialog is up before the server stops.
        Dialog phone = dialogWith(R.id.et_DialogPhoneNumber);
        server.stop();
        answerPhoneDialog(phone, "9123456780", "ravi-kumar");
        assertNetworkAlert();
    }

    // ---------------------------------------------------------------- email login

    @Test
    public void emailLoginChecksItsFieldsShowsTheServersMessageAndReachesHome() throws Exception {
        String userId = register("Meera", "Iyer", "meera.iyer@example.com", "chai4two", "9988776655");
        LoginScreen_Activity login = loginScreen();
        tap(login, R.id.radiobtn_email);
        assertEquals(View.VISIBLE, find(login, R.id.layout_Email).getVisibility());
        assertEquals(View.GONE, find(login, R.id.layout_phoneNumber).getVisibility());
        // The last row leaves a wrong password in place, so the next tap reaches the server and
        // shows its answer.
        checkInOrder(login, R.id.btn_loginSubmit, new Object[][] {
                {R.id.et_loginEmail, "", "Please enter email.", null},
                {R.id.et_loginEmail, "meera.iyer@example", "Please enter correct email.", "meera.iyer@example.com"},
                {R.id.et_loginPassword, " ", "Please enter password.", "chai4three"}});
        // None of the field errors sent AuthenticateUser.
        assertTrue(server.calls("AuthenticateUser").isEmpty());
        tap(login, R.id.btn_loginSubmit);
        // A wrong password gives the server's message in an alert and leaves the user logged out.
        assertEquals("The password you entered is wrong. Please try again.", alertMessage());
        assertFalse(AppController_TallaLio.getSpIsLoginTallalio().getBoolean("is_Login", false));

        // The same screen, with the right password, logs in without reopening.
        type(login, R.id.et_loginPassword, "chai4two");
        tap(login, R.id.btn_loginSubmit);
        next(HomeScreen_SearchNewRequest_Activity.class);
        assertTrue(AppController_TallaLio.getSpIsLoginTallalio().getBoolean("is_Login", false));
        assertEquals(userId, user().getString("UserId", ""));
        assertEquals("Meera", user().getString("FirstName", ""));
    }

    // ---------------------------------------------------------------- phone and OTP

    @Test
    public void phoneLoginTakesTheCodeFromTheIncomingSmsAndLogsIn() throws Exception {
        String userId = register("Meera", "Iyer", "meera.iyer@example.com", "chai4two", "9988776655");
        LoginScreen_Activity login = loginScreen();
        // No tab is tapped: the phone tab is the one the screen starts on.
        type(login, R.id.et_phoneNumber, "9988776655");
        tap(login, R.id.btn_loginSubmit);
        LoginScreen_VerifyMobileNumber_Activity verify = next(LoginScreen_VerifyMobileNumber_Activity.class);
        assertEquals("9988776655", text(find(verify, R.id.tv_verify_phoneNumber)));

        // The first outbox text is the code for this login, and it went to the typed number.
        BackendServer.Text sms = server.outbox().get(0);
        assertEquals("9988776655", sms.phone());
        // The broadcast alone does not finish the login; the test also runs
        // IntentService_for_message before expecting the next screens.
        receiveSms(sms);
        runService(IntentService_for_message.class);
        next(ThankYouRequestPost_Activity.class); // logged in after a code login, it goes on home
        next(HomeScreen_SearchNewRequest_Activity.class);
        // The code landed in the OTP field, and the same four digits went to VerifyOTPPassword.
        assertEquals(code(sms), text(find(verify, R.id.et_verify_otp)));
        assertEquals(code(sms), server.calls("VerifyOTPPassword").get(0).get("OTP").getAsString());
        assertTrue(AppController_TallaLio.getSpIsLoginTallalio().getBoolean("is_Login", false));
        assertEquals(userId, user().getString("UserId", ""));
    }

    @Test
    public void phoneLoginChecksTheNumberRejectsAWrongCodeResendsAndTakesATypedCode() {
        LoginScreen_Activity login = loginScreen();
        // A blank number, one with letters and one of nine digits are each refused before any
        // request.
        checkInOrder(login, R.id.btn_loginSubmit, new Object[][] {
                {R.id.et_phoneNumber, " ", "Enter a Phone Number", null},
                {R.id.et_phoneNumber, "91234five6", "Enter correct Phone Number", null},
                {R.id.et_phoneNumber, "912345678", "Enter correct Phone Number", "9123456789"}});
        // No code request went out while the number was invalid.
        assertTrue(server.calls("ResendOTPPassword").isEmpty());
        tap(login, R.id.btn_loginSubmit);
        LoginScreen_VerifyMobileNumber_Activity verify = next(LoginScreen_VerifyMobileNumber_Activity.class);
        EditText otp = find(verify, R.id.et_verify_otp);
        TextView resend = find(verify, R.id.txt_verify_resend), timer = find(verify, R.id.txt_verify_timer);
        // Resend stays disabled while the countdown runs.
        assertFalse(resend.isEnabled());

        // Four digits start verification without a submit tap; a wrong code brings this alert.
        otp.setText("0000");
        assertEquals("The OTP you entered is wrong. Please try again.", alertMessage());

        waitFor(resend::isEnabled); // the 25 s timer ran out
        assertEquals("00:00", text(timer));
        // The click's work is posted, so the main looper is idled before the field, the button and
        // the restarted 00:25 countdown are checked.
        resend.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("", text(otp));
        assertFalse(resend.isEnabled());
        assertEquals("00:25", text(timer));
        // The new code is sent in the background; the second outbox text carries it.
        waitFor(() -> server.outbox().size() == 2);

        // A typed code is taken as the SMS one is; the number has no account, so the user goes to
        // the thank-you form and PhoneNo is stored anyway.
        otp.setText(code(server.outbox().get(1)));
        ThankYouRequestPost_Activity thanks = next(ThankYouRequestPost_Activity.class);
        assertNotNull(find(thanks, R.id.et_thankyou_fullName)); // a new number: name and email next
        assertEquals("9123456789", user().getString("PhoneNo", ""));
    }

    @Test
    public void aCodeStoredForTheSmsWhileTheTimerRunsIsVerifiedOnce() throws Exception {
        register("Meera", "Iyer", "meera.iyer@example.com", "chai4two", "9988776655");
        LoginScreen_Activity login = loginScreen();
        type(login, R.id.et_phoneNumber, "9988776655");
        tap(login, R.id.btn_loginSubmit);
        next(LoginScreen_VerifyMobileNumber_Activity.class);
        String code = code(server.outbox().get(0));
        // An OTP written to the SMS preferences while the verify screen is open is picked up and
        // sent.
        AppController_TallaLio.getSpSMSTallalio().edit().putString("OTP", code).commit();
        next(ThankYouRequestPost_Activity.class);
        // Exactly one VerifyOTPPassword call shows the stored code was not verified twice.
        assertEquals(1, server.calls("VerifyOTPPassword").size());
        assertEquals(code, server.calls("VerifyOTPPassword").get(0).get("OTP").getAsString());
    }

    // ---------------------------------------------------------------- forgot password

    @Test
    public void forgotPasswordChecksTheEmailAndAnswersForAKnownAndAnUnknownOne() throws Exception {
        register("Meera", "Iyer", "meera.iyer@example.com", "chai4two", "9988776655");
        LoginScreen_Activity login = loginScreen();
        tap(login, R.id.txt_loginForgotPassword);
        ForgetPassword_Activity forgot = next(ForgetPassword_Activity.class);
        // The last row leaves an unknown address typed, so the next tap asks the server.
        checkInOrder(forgot, R.id.btn_forgetPasswordReset, new Object[][] {
                {R.id.et_forgetPasswordEmailAddress, "", "Enter email", null},
                {R.id.et_forgetPasswordEmailAddress, "meera.iyer", "Enter correct email", "nobody@example.com"}});
        // Neither field error sent ForgotPassword.
        assertTrue(server.calls("ForgotPassword").isEmpty());

        tap(forgot, R.id.btn_forgetPasswordReset);
        assertEquals("This email is not registered with us.", alertMessage());
        // OK on the unknown-email alert leaves the screen open for another try.
        okLatestAlert();
        assertFalse(forgot.isFinishing());

        type(forgot, R.id.et_forgetPasswordEmailAddress, "meera.iyer@example.com");
        tap(forgot, R.id.btn_forgetPasswordReset);
        // The answer for a known address names it in the alert.
        assertEquals("We have sent a link to reset your password to meera.iyer@example.com.", alertMessage());
        okLatestAlert();
        // OK on the success alert closes the screen.
        assertTrue(forgot.isFinishing());
    }

    @Test
    public void forgotPasswordTellsTheUserWhenTheCallFails() {
        ForgetPassword_Activity forgot = Robolectric.buildActivity(ForgetPassword_Activity.class).setup().get();
        type(forgot, R.id.et_forgetPasswordEmailAddress, "meera.iyer@example.com");
        // Stopping the server makes the reset call fail, and the network alert must replace the
        // progress dialog.
        server.stop();
        tap(forgot, R.id.btn_forgetPasswordReset);
        assertNetworkAlert();
    }

    // ---------------------------------------------------------------- the way in

    private SignUpOptionScreen_Activity signUpOptions() {
        // Starting from WelcomeScreen_Activity puts the real button wiring of each screen on the
        // path.
        WelcomeScreen_Activity welcome = Robolectric.buildActivity(WelcomeScreen_Activity.class).setup().get();
        tap(welcome, R.id.btn_signUp);
        return next(SignUpOptionScreen_Activity.class);
    }

    private SignUpScreen_Activity signUpForm(boolean seller) {
        SignUpOptionScreen_Activity options = signUpOptions();
        // One helper serves both variants; the button decides whether the form opens as seller or
        // buyer.
        tap(options, seller ? R.id.btn_signUpOption_signUpAsSeller : R.id.btn_signUpOption_signUpAsBuyer);
        return next(SignUpScreen_Activity.class);
    }

    private LoginScreen_Activity loginScreen() {
        WelcomeScreen_Activity welcome = Robolectric.buildActivity(WelcomeScreen_Activity.class).setup().get();
        tap(welcome, R.id.btn_login);
        return next(LoginScreen_Activity.class);
    }

    /** An account made earlier, as the sign-up screen makes it; returns its UserId. */
    private String register(String first, String last, String email, String password, String phone) throws Exception {
        // Sends UserRegistration through AppUtills as the app builds it, so a test starts with an
        // account without driving the form.
        JSONObject data = new JSONObject().put("FirstName", first).put("LastName", last).put("Email", email)
                .put("Password", password).put("PhoneNo", phone).put("IsSeller", false);
        String answer = AppUtills.callWebService(AppUtills.ParseData2Send(data, "UserRegistration", "AccountTest"),
                app.getString(R.string.Api_Url), "AccountTest");
        // The answer's data object carries the new UserId, which tests compare with the saved user
        // info.
        return new JSONObject(answer).getJSONObject("data").getString("UserId");
    }

    private void signInToFacebook(String id, String first, String last, String email) {
        // Only the id, names and email matter to these tests; the picture URL is built from the
        // id.
        Session.setSignedInUser(id, first, last, email, "01/15/1990", "Mumbai, India",
                "https://graph.example/" + id + ".jpg", "https://graph.example/" + id + "-cover.jpg", 20);
    }

    // ---------------------------------------------------------------- screens

    @SuppressWarnings("unchecked")
    private static <T extends View> T find(Activity a, int id) {
        // The caller's target type decides the cast; a wrong type fails with ClassCastException
        // where the result is assigned.
        return (T) a.findViewById(id);
    }

    private static void tap(Activity a, int id) {
        find(a, id).performClick();
    }

    private static void tap(Dialog d, int id) {
        d.findViewById(id).performClick();
    }

    /**
     * setText puts the whole text in one change, so a text watcher sees one edit rather than one
     * per letter.
     */
    private static void type(Activity a, int id, String text) {
        ((TextView) find(a, id)).setText(text);
    }

    /**
     * Works only for TextView and subclasses such as EditText.
     */
    private static String text(View v) {
        return ((TextView) v).getText().toString();
    }

    /**
     * The user info preferences the app writes after sign-up or login.
     */
    private static SharedPreferences user() {
        return AppController_TallaLio.getSpUserInfoTallalio();
    }

    private void checkInOrder(Activity a, Object[][] steps) {
        // The sign-up forms submit with btn_submit; other screens pass their own button.
        checkInOrder(a, R.id.btn_submit, steps);
    }

    /** Each step: field, bad input, the message submit shows on that field, then the good input (null: none yet). */
    private void checkInOrder(Activity a, int submit, Object[][] steps) {
        // Rows run in order, so each field's good value must be in place before the next field can
        // be reached.
        for (Object[] step : steps) {
            TextView field = find(a, (Integer) step[0]);
            field.setText((String) step[1]);
            tap(a, submit);
            // String.valueOf turns a missing error into "null", so a field that passed fails with
            // a readable mismatch.
            assertEquals(step[2], String.valueOf(field.getError()));
            // A null good value leaves the bad text, as the next row tests the same field.
            if (step[3] != null) field.setText((String) step[3]);
        }
    }

    /** Types the first letters and waits for the Places stand-in's suggestions. */
    private ListAdapter suggestions(AutoCompleteTextView field, String typed) {
        // setText replaces the field's text, so typed is the whole input, not an addition.
        field.setText(typed);
        // Waits for any non-empty adapter, so the rows returned are the first answer that had any.
        waitFor(() -> field.getAdapter() != null && field.getAdapter().getCount() > 0);
        return field.getAdapter();
    }

    /** Taps the suggestion's row in the drop-down. */
    private void pickPlace(AutoCompleteTextView field, String typed, String place) {
        ListAdapter suggestions = suggestions(field, typed);
        int position = -1;
        // If the place appears more than once, the last matching row is used.
        for (int i = 0; i < suggestions.getCount(); i++) if (place.equals(suggestions.getItem(i))) position = i;
        // Fails with a message naming the place when no suggestion matches.
        assertTrue(place + " suggested", position >= 0);
        field.showDropDown();
        // The popup list is private to AutoCompleteTextView; reading mPopup by reflection lets the
        // click take the same item-click path a finger would.
        ListView list = ((ListPopupWindow) ReflectionHelpers.getField(field, "mPopup")).getListView();
        list.performItemClick(suggestions.getView(position, null, list), position, suggestions.getItemId(position));
        assertEquals(place, field.getText().toString());
        // The chosen place must also reach the shared full_address field.
        assertEquals(place, AppController_TallaLio.full_address);
    }

    private Dialog dialogWith(int viewId) {
        // A one-element array lets the lambda hand the found dialog out.
        Dialog[] d = new Dialog[1];
        // Only a showing dialog that holds viewId counts, so an older or progress dialog does not
        // match.
        waitFor(() -> (d[0] = ShadowDialog.getLatestDialog()) != null && d[0].isShowing() && d[0].findViewById(viewId) != null);
        return d[0];
    }

    private String alertMessage() {
        AlertDialog[] d = new AlertDialog[1];
        // ProgressDialog is an AlertDialog too, so it is skipped or a spinner shown during a call
        // would be read as the answer.
        waitFor(() -> (d[0] = ShadowAlertDialog.getLatestAlertDialog()) != null && d[0].isShowing()
                && !(d[0] instanceof ProgressDialog));
        // The alert's message text, as given to the dialog.
        return shadowOf(d[0]).getMessage().toString();
    }

    /** A web call got no answer: the progress dialog is gone and the app's network alert shows. */
    private void assertNetworkAlert() {
        // The text must be the app's own network alert string.
        assertEquals(app.getString(R.string.txt_networkAlert), alertMessage());
        // Every shown dialog is checked, not only the latest, since the progress dialog may sit
        // under the alert.
        for (Dialog d : ShadowDialog.getShownDialogs()) assertFalse(d instanceof ProgressDialog && d.isShowing());
    }

    private static void okLatestAlert() {
        // Idling runs what the button posted, such as finishing the screen, before the next
        // assertion.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The phone + SEO-name dialog: its checks in order, then the answer. */
    private void answerPhoneDialog(Dialog dialog, String phone, String seoName) {
        EditText phoneField = dialog.findViewById(R.id.et_DialogPhoneNumber);
        EditText seoField = dialog.findViewById(R.id.et_DialogSeoUserName);
        // An empty submit first: the phone error comes before the SEO name is checked.
        tap(dialog, R.id.txt_submit);
        assertEquals("Please enter Phone number", String.valueOf(phoneField.getError()));
        phoneField.setText("91234five0");
        tap(dialog, R.id.txt_submit);
        // A number with letters is refused, and the field is emptied too.
        assertEquals("Please enter digit only", String.valueOf(phoneField.getError()));
        assertEquals("", text(phoneField));
        phoneField.setText(phone);
        tap(dialog, R.id.txt_submit);
        // With a valid phone the SEO name is checked next.
        assertEquals("Please enter Seo Name", String.valueOf(seoField.getError()));
        // No UpdateProfile call goes out while any field is invalid.
        assertTrue(server.calls("UpdateProfile").isEmpty());
        seoField.setText(seoName);
        tap(dialog, R.id.txt_submit);
        // A valid answer closes the dialog.
        assertFalse(dialog.isShowing());
    }

    // ---------------------------------------------------------------- pictures

    /** Pictures in the phone's media store, as a gallery or camera hands them back: content://media/... */
    public static class MediaStoreStandIn extends ContentProvider {
        /**
         * Content URIs mapped to file paths, served back in the DATA column.
         */
        static final Map<Uri, String> files = new HashMap<>();
        /** The entry a new insert (the camera's output) gets. */
        static Uri inserted;

        @Override public boolean onCreate() { return true; }

        @Override public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            // Only the DATA column is offered; an unknown URI gives an empty cursor.
            MatrixCursor c = new MatrixCursor(new String[] {MediaStore.Images.Media.DATA});
            if (files.containsKey(uri)) c.addRow(new Object[] {files.get(uri)});
            return c;
        }

        @Override public String getType(Uri uri) { return "image/png"; }
        /**
         * Every insert returns the same entry, whatever values it is given.
         */
        @Override public Uri insert(Uri uri, ContentValues values) { return inserted; }
        @Override public int delete(Uri uri, String selection, String[] args) { return 0; }
        @Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
    }

    private Uri mediaImage(int id, int width, int height) throws Exception {
        // A black PNG of the given size in the app's external files dir, so later width checks can
        // tell images apart.
        File file = new File(app.getExternalFilesDir(null), "IMG_" + id + ".png");
        ImageIO.write(new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB), "png", file);
        // The URI looks like a media store image entry numbered by id.
        Uri uri = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, String.valueOf(id));
        MediaStoreStandIn.files.put(uri, file.getAbsolutePath());
        // Registered on every call; files is static, so images made earlier stay reachable.
        Robolectric.setupContentProvider(MediaStoreStandIn.class, MediaStore.AUTHORITY);
        return uri;
    }

    /** Taps the picture, picks source in the bottom sheet and answers the app's request with the image (null: none). */
    private void choosePicture(SignUpScreen_Activity form, String source, String action, Uri image) {
        // Tapping the picture opens a bottom sheet of sources.
        tap(form, R.id.imgView_sellerSignUpprofilePic);
        GridView sheet = ShadowDialog.getLatestDialog().findViewById(R.id.bottom_sheet_grid);
        // Taps the row whose MenuItem title is source; a null view is passed with the position and
        // id.
        for (int i = 0; i < sheet.getCount(); i++)
            if (source.equals(((MenuItem) sheet.getItemAtPosition(i)).getTitle().toString()))
                sheet.performItemClick(null, i, sheet.getItemIdAtPosition(i));
        // The app must have started the chosen source for a result, and its action shows which
        // one.
        ShadowActivity.IntentForResult request = shadowOf(form).getNextStartedActivityForResult();
        assertEquals(action, request.intent.getAction());
        assertEquals(action, shadowOf(app).getNextStartedActivity().getAction()); // the same start, as the app saw it
        // RESULT_OK with the image URI as data, or no Intent when image is null, as when the
        // camera wrote to a prepared entry.
        shadowOf(form).receiveResult(request.intent, Activity.RESULT_OK, image == null ? null : new Intent().setData(image));
    }

    private static android.graphics.Bitmap shownPicture(SignUpScreen_Activity form) {
        // Fails with ClassCastException if the form shows anything but a BitmapDrawable.
        return ((BitmapDrawable) ((android.widget.ImageView) find(form, R.id.imgView_sellerSignUpprofilePic))
                .getDrawable()).getBitmap();
    }

    // ---------------------------------------------------------------- SMS

    /** The OTP text as the platform hands it to IncomingSms: an SMS_RECEIVED broadcast with its PDU. */
    private void receiveSms(BackendServer.Text sms) {
        // One PDU in the pdus extra, plus the 3gpp format, the extras the broadcast receiver gets.
        app.sendBroadcast(new Intent("android.provider.Telephony.SMS_RECEIVED")
                .putExtra("pdus", new Object[] {deliverPdu(sms.sender(), sms.body())}).putExtra("format", "3gpp"));
    }

    private static String code(BackendServer.Text sms) {
        // The first run of four digits in the text is taken as the code.
        Matcher m = Pattern.compile("\\d{4}").matcher(sms.body());
        assertTrue(m.find());
        return m.group();
    }

    /** A GSM SMS-DELIVER PDU (3GPP TS 23.040) from an alphanumeric sender, 7-bit text. */
    private static byte[] deliverPdu(String sender, String body) {
        ByteArrayOutputStream pdu = new ByteArrayOutputStream();
        pdu.write(0x00); // no service centre address
        pdu.write(0x04); // SMS-DELIVER, no more messages
        // Semi-octets of the packed sender, rounded up: a 6-letter sender is 42 bits, so (42 + 3)
        // / 4 = 11.
        pdu.write((sender.length() * 7 + 3) / 4); // address length in semi-octets
        pdu.write(0xD0); // alphanumeric, GSM 7-bit
        // septets packs the sender into whole bytes: 6 letters give 6 bytes.
        pdu.writeBytes(septets(sender));
        pdu.write(0x00); // protocol identifier
        pdu.write(0x00); // default alphabet
        pdu.writeBytes(new byte[] {0x42, 0x10, 0x10, 0x21, 0x43, 0x65, 0x00}); // sent 2024-01-01 12:34:56
        // The length is counted in septets, one per character, not in bytes.
        pdu.write(body.length());
        pdu.writeBytes(septets(body));
        return pdu.toByteArray();
    }

    /** Packs text into 7-bit septets; the texts here use only characters the GSM alphabet shares with ASCII. */
    private static byte[] septets(String text) {
        // Rounds 7 bits per character up to whole bytes: 3 characters are 21 bits, so (21 + 7) / 8
        // = 3 bytes.
        byte[] out = new byte[(text.length() * 7 + 7) / 8];
        // Bit b of character i goes to overall bit 7i + b, low bit first: "AC" packs to 0xC1 0x21,
        // the C's low bit filling the top bit of byte 0.
        for (int i = 0, bit = 0; i < text.length(); i++)
            for (int b = 0; b < 7; b++, bit++)
                if ((text.charAt(i) >> b & 1) != 0) out[bit / 8] |= 1 << (bit % 8);
        return out;
    }
}
