/*
 * Drives the home screen's navigation drawer for three users: a registered seller, a registered
 * buyer, and a guest who enters through the welcome screen's skip button. Each test builds or
 * receives the home activity into the home field, reads the drawer through its adapter (row,
 * titles, rowCount), taps rows with tapRow, and then waits for one of three outcomes: a fragment
 * swapped into R.id.content, an activity started and checked by next, or one of the app's own
 * dialogs. For a guest, protected rows and header links are expected to raise a login prompt whose
 * submit button opens the login screen.
 */
package com.tallalio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.support.v7.widget.Toolbar;
import com.tallalio.fragment.HomeScreen_SearchNewRequest_Fragment;
import com.tallalio.fragment.MyRequests_Fragment;
import com.tallalio.fragment.MyServices_Fragment;
import com.tallalio.model.NavDrawerItem;
import java.util.Arrays;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/** Home with its drawer, for a seller, a buyer and a guest. */
public class HomeDrawerTest extends AppTestBase {

    /**
     * Holds the activity under test, set by openHome or by assigning the result of next; every
     * drawer helper reads through it, so it must be set before any of them is called.
     */
    private HomeScreen_SearchNewRequest_Activity home;

    private HomeScreen_SearchNewRequest_Activity openHome() {
        return home = Robolectric.buildActivity(HomeScreen_SearchNewRequest_Activity.class).setup().get();
    }

    /**
     * Returns the adapter's item at position i as the model object; an index at or past rowCount()
     * fails the test through the adapter's own bounds check.
     */
    private NavDrawerItem row(int i) {
        return (NavDrawerItem) ((ListView) home.findViewById(R.id.navdrawer)).getAdapter().getItem(i);
    }

    private int rowCount() {
        return ((ListView) home.findViewById(R.id.navdrawer)).getAdapter().getCount();
    }

    /**
     * Collects the titles in adapter order, so a test can check the whole drawer layout with a
     * single list comparison.
     */
    private String[] titles() {
        String[] t = new String[rowCount()];
        for (int i = 0; i < t.length; i++) t[i] = row(i).getTitle();
        return t;
    }

    /**
     * Passes a null view with i as both the position and the id, so the drawer's click listener
     * receives only those two numbers.
     */
    private void tapRow(int i) {
        ListView rows = (ListView) home.findViewById(R.id.navdrawer);
        rows.performItemClick(null, i, i);
    }

    /**
     * Wraps the disk cache read so it can run inside waitFor's lambda, turning IOException into an
     * AssertionError; the tests treat a null result as a key that is not cached.
     */
    private static String cached(String key) {
        try {
            return AppController_TallaLio.getDiskCache().get(key);
        } catch (java.io.IOException e) {
            throw new AssertionError(e);
        }
    }

    /**
     * Returns the fragment now attached to home's content container, or null when none is
     * attached.
     */
    private Object content() {
        return home.getSupportFragmentManager().findFragmentById(R.id.content);
    }

    /**
     * Passing the dialog that was seen last makes each prompt in a chain wait for a newly shown
     * dialog instead of returning the one already answered.
     */
    private Dialog waitForDialog(Dialog before) {
        // the app's own dialogs (AppUtills.createDialog), not the progress dialogs
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog() != before
                && ShadowDialog.getLatestDialog().isShowing() && ShadowDialog.getLatestDialog().findViewById(R.id.txt_DialogTitle) != null);
        return ShadowDialog.getLatestDialog();
    }

    /**
     * Checks the guest prompt's wording, accepts it, and requires the login screen to be the next
     * activity started.
     */
    private void assertLoginDialogLeadsToLogin(Dialog before) {
        Dialog dialog = waitForDialog(before);
        assertEquals("Please log in to continue.", ((TextView) dialog.findViewById(R.id.txt_DialogTitle)).getText().toString());
        dialog.findViewById(R.id.txt_submit).performClick();
        next(LoginScreen_Activity.class);
    }

    @Test
    public void aSellersRowsEachOpenTheirScreenAndTheHeaderOpensTheOwnProfile() throws Exception {
        // IsSeller is true here, which is what adds the List My Service row.
        JSONObject seller = register("Sam", "sam@example.com", true);
        logIn(seller);
        openHome();
        // a seller with nothing listed yet is sent to list a service first
        next(ListMyService_Activity.class);

        // The seller's drawer has seven rows, with List My Service between My Services and
        // Settings.
        assertEquals(Arrays.asList("Home", "Post a Request", "My Requests", "My Services", "List My Service", "Settings", "Sign Out"),
                Arrays.asList(titles()));
        int[] icons = {R.drawable.nav_home, R.drawable.nav_post_request, R.drawable.nav_my_requests, R.drawable.nav_my_services,
                R.drawable.nav_list_my_service, R.drawable.nav_settings, R.drawable.nav_sign_out};
        // Before any tap, every row shows its plain icon, in the same order as the titles.
        for (int i = 0; i < icons.length; i++) assertEquals(icons[i], row(i).getIcon());

        // Tapping the header opens the user's own profile, and the user's id travels as the
        // ProfileUserId extra.
        home.findViewById(R.id.rippleView_profileCoverPic).performClick();
        ProfileScreen_Activity profile = next(ProfileScreen_Activity.class);
        assertEquals(seller.getString("UserId"), profile.getIntent().getStringExtra("ProfileUserId"));

        // Rows 1 to 3 swap a fragment into the content container and set the toolbar title, while
        // the tapped row switches to its selected icon.
        tapRow(2);
        waitFor(() -> content() instanceof MyRequests_Fragment);
        assertEquals("My Requests", ((Toolbar) home.findViewById(R.id.toolbar)).getTitle().toString());
        assertEquals(R.drawable.nav_my_requests_selected, row(2).getIcon());
        tapRow(3);
        waitFor(() -> content() instanceof MyServices_Fragment);
        assertEquals(R.drawable.nav_my_services_selected, row(3).getIcon());
        // The selection moves: the row that was selected before returns to its plain icon.
        assertEquals(R.drawable.nav_my_requests, row(2).getIcon());
        // Rows 4 and 5 start separate activities instead of swapping a fragment.
        tapRow(4);
        next(ListMyService_Activity.class);
        tapRow(5);
        next(SettingsScreen_Activity.class);
        tapRow(1);
        waitFor(() -> content() instanceof HomeScreen_SearchNewRequest_Fragment);
        assertEquals("Post a Request", ((Toolbar) home.findViewById(R.id.toolbar)).getTitle().toString());
        assertEquals(7, rowCount());
    }

    @Test
    public void aBuyersRowsSkipListMyServiceAndATappedRowKeepsItsTitleThenSignOutClearsAll() throws Exception {
        logIn(register("Bea", "bea@example.com", false));
        // Emptying the static city list makes home fetch the cities; the test knows the fetch has
        // finished once CityList appears in the disk cache.
        AppController_TallaLio.cityList.clear();
        openHome();
        waitFor(() -> cached("CityList") != null);
        // A buyer has six rows with no List My Service, so Settings and Sign Out move up to
        // positions 4 and 5.
        assertEquals(Arrays.asList("Home", "Post a Request", "My Requests", "My Services", "Settings", "Sign Out"),
                Arrays.asList(titles()));
        assertEquals(R.drawable.nav_settings, row(4).getIcon());
        assertEquals(R.drawable.nav_sign_out, row(5).getIcon());

        tapRow(4);
        next(SettingsScreen_Activity.class);
        // The tapped row keeps its title while its icon changes to the selected one.
        assertEquals("Settings", row(4).getTitle());
        assertEquals(R.drawable.nav_settings_selected, row(4).getIcon());
        assertEquals(6, rowCount());

        tapRow(5);
        // No dialog has been seen yet, so null accepts any app dialog that shows.
        Dialog signOut = waitForDialog(null);
        signOut.findViewById(R.id.txt_submit).performClick();
        next(WelcomeScreen_Activity.class);
        assertTrue(home.isFinishing());
        // The default is true, so this passes only if is_Login is stored as false, not merely
        // removed.
        assertFalse(AppController_TallaLio.getSpIsLoginTallalio().getBoolean("is_Login", true));
        assertTrue(AppController_TallaLio.getSpUserInfoTallalio().getAll().isEmpty());
        // Signing out also clears the cached city list, along with the login flag and every stored
        // user field.
        assertNull(cached("CityList"));
    }

    @Test
    public void aGuestIsAskedToLogInAndTheSignInRowStaysOne() {
        WelcomeScreen_Activity welcome = Robolectric.buildActivity(WelcomeScreen_Activity.class).setup().get();
        welcome.findViewById(R.id.btn_skip).performClick();
        home = next(HomeScreen_SearchNewRequest_Activity.class);
        assertEquals(Arrays.asList("Home", "Post a Request", "My Requests", "My Services", "Settings", "Sign In"),
                Arrays.asList(titles()));
        // A guest's last row reads Sign In and uses the login icon instead of Sign Out.
        assertEquals(R.drawable.login, row(5).getIcon());

        tapRow(2);
        assertLoginDialogLeadsToLogin(null);
        // The guest's tap on My Requests must not swap that fragment in.
        assertFalse(content() instanceof MyRequests_Fragment);
        // Each dialog just answered is kept in last, so the next assertLoginDialogLeadsToLogin has
        // to find a fresh prompt.
        Dialog last = ShadowDialog.getLatestDialog();
        tapRow(3);
        assertLoginDialogLeadsToLogin(last);
        last = ShadowDialog.getLatestDialog();
        home.findViewById(R.id.rippleView_profileCoverPic).performClick();
        assertLoginDialogLeadsToLogin(last);
        last = ShadowDialog.getLatestDialog();
        home.findViewById(R.id.txt_feedback).performClick();
        assertLoginDialogLeadsToLogin(last);
        last = ShadowDialog.getLatestDialog();
        tapRow(4);
        assertLoginDialogLeadsToLogin(last);
        assertEquals("Settings", row(4).getTitle());

        // Sign In opens the login screen directly, with no prompt, and finishes home.
        tapRow(5);
        next(LoginScreen_Activity.class);
        assertTrue(home.isFinishing());
        assertEquals(6, rowCount());
        assertEquals("Sign In", row(5).getTitle());
    }

    @Test
    public void theCityPickerListsTheServersCitiesAndRateTheAppOpensTheStorePage() {
        // With the list empty and the static city preset, home fetches the cities and fills the
        // field with Mumbai; exactly one SelectAllCity call is expected.
        AppController_TallaLio.cityList.clear();
        AppController_TallaLio.city = "Mumbai";
        openHome();
        EditText city = (EditText) home.findViewById(R.id.et_cityDropDown);
        waitFor(() -> "Mumbai".equals(city.getText().toString()));
        assertEquals(1, server.calls("SelectAllCity").size());

        city.performClick();
        // The picker is an alert dialog whose items follow the server's order.
        ShadowAlertDialog picker = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
        assertEquals(Arrays.asList("Mumbai", "Delhi", "Bengaluru", "Pune", "Chennai", "Hyderabad", "Kolkata", "Jaipur"),
                Arrays.asList(picker.getItems()).stream().map(CharSequence::toString).toList());
        // Position 3 is zero-based, so it picks the fourth city, Pune.
        picker.clickOnItem(3);
        assertEquals("Pune", city.getText().toString());

        home.findViewById(R.id.txt_rateTheApp).performClick();
        // Confirming the rate dialog starts an ACTION_VIEW intent that points at the app's store
        // page.
        Dialog rate = waitForDialog(null);
        rate.findViewById(R.id.txt_submit).performClick();
        Intent store = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("https://play.google.com/store/apps/details?id=com.tallalio", store.getDataString());
    }
}
