package com.tallalio;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import org.junit.Test;
import org.robolectric.Robolectric;

/**
 * The README's start command: launches SplashScreen_Activity in its host with the backend stand-in
 * running, and prints the screen it reaches. Not a test (surefire runs it only when named).
 */
public class RunApp extends AppTestBase {

    @Test
    public void start() {
        Robolectric.buildActivity(SplashScreen_Activity.class).setup();
        Intent[] reached = new Intent[1];
        waitFor(() -> (reached[0] = shadowOf(app).getNextStartedActivity()) != null);
        System.out.println("The app reached the screen: " + reached[0].getComponent().getShortClassName());
    }
}
