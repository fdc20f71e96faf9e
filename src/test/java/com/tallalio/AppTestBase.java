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
import host.AndroidUrlContent;
import java.time.Duration;
import java.util.function.BooleanSupplier;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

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
}
