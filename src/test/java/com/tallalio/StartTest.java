/*
 * Drives the app's start under Robolectric: each test builds SplashScreen_Activity or
 * WelcomeScreen_Activity, runs the services the start queues with runService, and checks which
 * screen opens with next. The first-install, offline and logged-in cases differ only in the shared
 * preferences and network state set before the splash is built. The welcome tests click its
 * buttons directly. Results are read back from the AppController_TallaLio preferences and lists,
 * and from the calls that server recorded.
 */
package com.tallalio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import com.tallalio.service.FetchDataFromServer_Service;
import com.tallalio.service.LoginLogService;
import java.time.Duration;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/** The start and the welcome pager. */
public class StartTest extends AppTestBase {

    @Test
    public void firstStartReportsTheInstallFetchesTheListsAndShowsWelcome() {
        Robolectric.buildActivity(SplashScreen_Activity.class).setup();
        runService(FetchDataFromServer_Service.class);
        next(WelcomeScreen_Activity.class);

        // The FirstInstall flag may be written after the splash has moved on, so it is polled
        // until non-empty before its value is checked.
        waitFor(() -> !AppController_TallaLio.getSpIsFirstInstallTallalio().getString("FirstInstall", "").isEmpty());
        assertEquals("installed", AppController_TallaLio.getSpIsFirstInstallTallalio().getString("FirstInstall", ""));
        assertFalse(server.calls("PlayStoreSetting").isEmpty());
        assertFalse(AppController_TallaLio.getSpIsFirstInstallTallalio().getString("Id", "").isEmpty());
        // The three lists fill from responses, so the test waits until all of them are non-empty
        // instead of asserting at once.
        waitFor(() -> !AppController_TallaLio.categoryList.isEmpty() && !AppController_TallaLio.categoryTagList.isEmpty()
                && !AppController_TallaLio.cityList.isEmpty());
    }

    @Test
    public void aFirstStartWithoutNetworkGoesOnWhenTheUserComesBackWithOne() {
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // The current network is kept so it can be put back after the start without a network.
        NetworkInfo network = cm.getActiveNetworkInfo();
        shadowOf(cm).setActiveNetworkInfo(null);
        ActivityController<SplashScreen_Activity> splash = Robolectric.buildActivity(SplashScreen_Activity.class).setup();
        // Pausing and stopping, then starting and resuming, mirrors the user leaving for the
        // settings and coming back, with the network restored in between.
        splash.pause().stop(); // off to the settings to turn the network on
        shadowOf(cm).setActiveNetworkInfo(network);
        splash.start().resume();
        // The broadcast announces the restored connection the way the system would when the
        // network changes.
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        runService(FetchDataFromServer_Service.class);
        next(WelcomeScreen_Activity.class);
    }

    @Test
    public void aLoggedInUserStartsAtHomeAndTheLoginIsLogged() {
        // Marking the app as installed and logged in, with a user id, before the splash is built
        // is what leads the start to home instead of welcome.
        AppController_TallaLio.getSpIsFirstInstallTallalio().edit().putString("FirstInstall", "installed").commit();
        AppController_TallaLio.getSpIsLoginTallalio().edit().putBoolean("is_Login", true).commit();
        AppController_TallaLio.getSpUserInfoTallalio().edit().putString("UserId", "u-1").putString("gcm_deviceId", "g").commit();

        Robolectric.buildActivity(SplashScreen_Activity.class).setup();
        runService(FetchDataFromServer_Service.class);
        next(HomeScreen_SearchNewRequest_Activity.class);
        runService(LoginLogService.class);
        waitFor(() -> !server.calls("LoginLog").isEmpty());
        // The first LoginLog call must carry the UserId saved in the preferences.
        assertEquals("u-1", server.calls("LoginLog").get(0).get("UserId").getAsString());
    }

    @Test
    public void skipOnWelcomeReachesHomeAsAGuest() {
        WelcomeScreen_Activity welcome = Robolectric.buildActivity(WelcomeScreen_Activity.class).setup().get();
        // Skip must set skipped and store the UserId checked below.
        welcome.findViewById(R.id.btn_skip).performClick();
        next(HomeScreen_SearchNewRequest_Activity.class);
        assertTrue(AppController_TallaLio.getSpUserInfoTallalio().getBoolean("skipped", false));
        assertEquals("00000000-0000-0000-0000-000000000000",
                AppController_TallaLio.getSpUserInfoTallalio().getString("UserId", ""));
    }

    @Test
    public void aDoubleTapOnWelcomeOpensTheNextScreenOnce() {
        WelcomeScreen_Activity welcome = Robolectric.buildActivity(WelcomeScreen_Activity.class).setup().get();
        welcome.findViewById(R.id.btn_login).performClick();
        welcome.findViewById(R.id.btn_login).performClick();
        next(LoginScreen_Activity.class);
        // Two seconds of main-looper time let any delayed start from the second click happen; none
        // may remain after the one consumed by next.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertNull(shadowOf(app).getNextStartedActivity());
    }
}
