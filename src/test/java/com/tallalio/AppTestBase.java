package com.tallalio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.Intent;
import android.os.Looper;
import backend.BackendServer;
import com.facebook.Session;
import com.tallalio.utill.AppUtills;
import host.AndroidUrlContent;
import java.time.Duration;
import java.util.function.BooleanSupplier;
import org.junit.After;
import org.junit.Before;
import org.json.JSONObject;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/** Starts the backend stand-in for each test and drives the app's screens as the app joins them. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    protected BackendServer server;
    protected Application app;

    @Before
    public void startBackend() throws Exception {
        AndroidUrlContent.install();
        server = BackendServer.start(18765);
        app = RuntimeEnvironment.getApplication();
        // the app keeps its state in statics, which outlive one test in the same class loader
        AppController_TallaLio.login_flag = false;
        AppController_TallaLio.otp_flag = false;
        AppController_TallaLio.categoryList.clear();
        AppController_TallaLio.categoryTagList.clear();
        AppController_TallaLio.provider_detail_hm.clear();
        LoginScreen_VerifyMobileNumber_Activity.hm_opt_content.clear();
        Session.clearSignedInUser();
    }

    @After
    public void stopBackend() {
        server.stop();
    }

    /** Runs the main looper (advancing its clock) and lets background work go on until cond holds. */
    protected void waitFor(BooleanSupplier cond) {
        long end = System.currentTimeMillis() + 20000;
        while (!cond.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Waits until the app's network alert shows. */
    protected void waitForNetworkAlert() {
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing()
                && app.getString(R.string.txt_networkAlert).equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage())));
    }

    /** With the server down, lets an open chat's next poll fail; then starts the server again and waits for a poll there. */
    protected void failTheNextPollThenWaitForOneAfterIt() throws Exception {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(16));
        Thread.sleep(1000);
        shadowOf(Looper.getMainLooper()).idle();
        server = BackendServer.start(18765);
        waitFor(() -> !server.calls("conversation").isEmpty());
    }

    /** Waits for the next screen the app starts, checks it and builds it. */
    protected <T extends Activity> T next(Class<T> screen) {
        Intent[] started = new Intent[1];
        waitFor(() -> (started[0] = shadowOf(app).getNextStartedActivity()) != null);
        assertEquals(screen.getName(), started[0].getComponent().getClassName());
        return Robolectric.buildActivity(screen, started[0]).setup().get();
    }

    /** Waits for the next service the app starts and runs it. */
    protected <T extends Service> T runService(Class<T> service) {
        Intent[] started = new Intent[1];
        waitFor(() -> (started[0] = shadowOf(app).getNextStartedService()) != null);
        assertEquals(service.getName(), started[0].getComponent().getClassName());
        return Robolectric.buildService(service, started[0]).create().startCommand(0, 1).get();
    }

    /** Registers a user through the backend stand-in (UserRegistration) and returns the answer's data. */
    protected JSONObject register(String firstName, String email, boolean seller) throws Exception {
        JSONObject d = new JSONObject().put("FirstName", firstName).put("LastName", "Test").put("Email", email)
                .put("Password", "secret1").put("PhoneNo", "98" + Math.abs(email.hashCode() % 100000000))
                .put("IsSeller", "" + seller).put("Designation", seller ? "Plumber" : "").put("Bio", seller ? "Fixes taps" : "")
                .put("Skills", seller ? "Plumbing" : "").put("SeoUserName", "");
        JSONObject answer = new JSONObject(AppUtills.callWebService(AppUtills.ParseData2Send(d, "UserRegistration", "test"),
                app.getString(R.string.Api_Url), "test"));
        assertEquals(answer.toString(), "success", answer.getString("status"));
        return answer.getJSONObject("data");
    }

    /** Stores the user as the app's login does (LoginScreen_Activity), so the app starts logged in. */
    protected void logIn(JSONObject data) throws Exception {
        AppController_TallaLio.getSpUserInfoTallalio().edit().putString("UserId", data.getString("UserId"))
                .putString("SeoUserName", data.getString("SeoUserName")).putString("FirstName", data.getString("FirstName"))
                .putString("LastName", data.getString("LastName")).putString("ProfileImage", data.getString("ProfileImage"))
                .putString("CoverImage", data.getString("CoverImage")).putString("Email", data.getString("Email"))
                .putString("user_lat", data.getString("Latitude")).putString("user_long", data.getString("Longitude"))
                .putString("PhoneNo", data.getString("PhoneNo")).putString("IsSeller", data.getString("IsSeller"))
                .putString("ProvideCount", data.getString("ProvideCount")).commit();
        AppController_TallaLio.getSpIsLoginTallalio().edit().putBoolean("is_Login", true).commit();
    }
}
