/*
 * Runs the app's main screen: a navigation drawer whose rows either swap a fragment into
 * R.id.content or start other activities, plus a city picker, a profile header, and rate, feedback
 * and sign-out actions. onCreate loads titles and icons, fills the header from the stored user
 * info, builds the rows through update_Nav and picks a first view from the seller preferences or
 * the "flag" intent extra. A row tap posts a delayed runnable that calls displaySelectedView and
 * then changeSelectedDrawerItemIcon. All three methods branch on the same IsSeller and is_Login
 * preferences, so a given row position means a different title for sellers and buyers. City names
 * come from the shared AppController_TallaLio.cityList. When that list is empty, an AsyncTask web
 * call fills it and then fills the dropdown.
 */
package com.tallalio;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.util.Log;
import android.util.TypedValue;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.Session;
import com.tallalio.adapter.NavDrawerListAdapter_TallaLio;
import com.tallalio.fragment.HomeScreen_SearchNewRequest_Fragment;
import com.tallalio.fragment.MyRequests_Fragment;
import com.tallalio.fragment.MyServices_Fragment;
import com.tallalio.model.NavDrawerItem;
import com.tallalio.utill.AppUtills;
import com.tallalio.utill.CircularImageView;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Extends the support-library ActionBarActivity, so setSupportActionBar can install the Toolbar as
 * the action bar.
 */
public class HomeScreen_SearchNewRequest_Activity extends ActionBarActivity{

	private DrawerLayout mDrawerLayout;
	private ListView mDrawerList;
	private ActionBarDrawerToggle drawerToggle;
	/**
	 * mTitle holds the last title given to setTitle and is shown again when the drawer closes.
	 * mDrawerTitle is read once in onCreate, just after the toolbar title is set to "", and is
	 * shown while the drawer is open.
	 */
	private CharSequence mDrawerTitle;
	private CharSequence mTitle;
	private Toolbar toolbar;

	// nav drawer title
	private String[] navMenuTitles;

	// nav drawer icons from resources
	private TypedArray navMenuIcons;
	/**
	 * Icons for a highlighted row, indexed by title position like navMenuIcons. Both TypedArrays
	 * are kept for the activity's life because update_Nav and changeSelectedDrawerItemIcon read
	 * them on every start and every tap.
	 */
	private TypedArray selected_nav_drawer_icons;
	private NavDrawerListAdapter_TallaLio adapter;
	/**
	 * Rows shown in mDrawerList. A seller gets seven rows: titles 0 to 6, with Sign In replacing
	 * title 6 when logged out. A buyer gets six rows: titles 0 to 3, then title 5, then title 6 or
	 * Sign In, so buyer row 4 holds title 5.
	 */
	private ArrayList<NavDrawerItem> navDrawerItems;
	/**
	 * These public static views are reassigned to this instance's header views in each onCreate,
	 * so other classes can reach them without an activity reference.
	 */
	public static CircularImageView profile_img;
	public static TextView txt_user_name_drawer;
	/**
	 * The drawer panel itself; every open, close and isDrawerOpen call targets this view rather
	 * than mDrawerList.
	 */
	RelativeLayout mRelativeDrawer;
	/**
	 * City names in cityList order. They serve as the picker's items and are matched against
	 * AppController_TallaLio.city, so each index lines up with cityList.
	 */
	String[] arrayLocationCity;
	EditText et_cityDropDown;
	/**
	 * Resolved from the theme's colorPrimary and colorPrimaryDark in onCreate; darkenColor
	 * compares its input against primaryColor.
	 */
	private int primaryColor, primaryDarkColor;
	private ImageView statusBar;
	public static ImageView imgView_profileCoverPic;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.homescreen_searchnewrequest_activity);
		try {

			// it creates a translucent status bar
			getWindow()
					.setFlags(
							WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS,
							WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
			// ADJUST_RESIZE shrinks the window when the soft keyboard opens, so fields in the
			// content area stay above it.
			getWindow().setSoftInputMode(
					WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
			if (AppUtills.showLogs)
				Log.v("HomeScreen_SearchNewRequest_Activity", "called");

			// The city list is shared through AppController_TallaLio, so a list filled earlier is
			// reused. An empty list triggers a server fetch, which fills the dropdown when it
			// returns.
			if (AppController_TallaLio.cityList.size() > 0) {
				// Copies only the CityName value of each map, keeping cityList's order.
				arrayLocationCity = new String[AppController_TallaLio.cityList
						.size()];
				for (int i = 0; i < AppController_TallaLio.cityList.size(); i++) {
					arrayLocationCity[i] = AppController_TallaLio.cityList
							.get(i).get("CityName");
				}
				setCityDropDown();
			} else {
				executeGetCityList();
			}
			// load slide menu items
			navMenuTitles = getResources().getStringArray(
					R.array.nav_drawer_items);

			// here we go load icons
			navMenuIcons = getResources().obtainTypedArray(
					R.array.nav_drawer_icons);
			// nav drawer icons from resources
			selected_nav_drawer_icons = getResources().obtainTypedArray(
					R.array.selected_nav_drawer_icons);
			// These views must be looked up before the header is filled and before update_Nav sets
			// an adapter on mDrawerList.
			mRelativeDrawer = (RelativeLayout) findViewById(R.id.relativeDrawer);
			mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
			mDrawerList = (ListView) findViewById(R.id.navdrawer);
			profile_img = (CircularImageView) findViewById(R.id.profile_img);
			txt_user_name_drawer = (TextView) findViewById(R.id.txt_user_name_drawer);
			imgView_profileCoverPic = (ImageView) findViewById(R.id.imgView_profileCoverPic);

			// Missing CoverImage, ProfileImage, FirstName or LastName keys fall back to "", so a
			// user with no stored info shows a name that is a single space.
			AppController_TallaLio
					.getImageLoader()
					.displayImage(
							AppController_TallaLio.getSpUserInfoTallalio()
									.getString("CoverImage", ""),
							imgView_profileCoverPic,
							AppController_TallaLio.getImageLoaderOptionsBig());
			
			AppController_TallaLio
			.getImageLoader()
			.displayImage(
					AppController_TallaLio.getSpUserInfoTallalio()
							.getString("ProfileImage", ""),
							profile_img,
					AppController_TallaLio.getImageLoaderOptionsCircular());
			txt_user_name_drawer.setText(AppController_TallaLio
					.getSpUserInfoTallalio().getString("FirstName", "")
					+ " "
					+ AppController_TallaLio.getSpUserInfoTallalio()
							.getString("LastName", ""));

			statusBar = (ImageView) findViewById(R.id.statusBar);
			toolbar = (Toolbar) findViewById(R.id.toolbar);

			// resolve the theme's status bar colors
			final TypedValue typedValue = new TypedValue();
			// With resolveRefs true, resolveAttribute writes the final color into typedValue.data.
			// The same TypedValue is reused, so each data read must come right after its own
			// resolve.
			getTheme().resolveAttribute(R.attr.colorPrimary, typedValue,
					true);
			primaryColor = typedValue.data;
			getTheme().resolveAttribute(R.attr.colorPrimaryDark, typedValue,
					true);
			primaryDarkColor = typedValue.data;
			// The statusBar image is painted only on API 19 exactly, with colorPrimaryDark passed
			// through darkenColor; on other versions it stays as laid out.
			if (Build.VERSION.SDK_INT == Build.VERSION_CODES.KITKAT)
				statusBar.setImageDrawable(new ColorDrawable(
						darkenColor(primaryDarkColor)));
			// The title is emptied first, so mDrawerTitle, read back from the toolbar below, is
			// empty as well.
			toolbar.setTitle("");
			// use the toolbar to replace an action bar
			if (toolbar != null) {
				setSupportActionBar(toolbar);
				// display toggle icon
				toolbar.setNavigationIcon(R.drawable.ic_drawer);
			}
			mTitle = mDrawerTitle = toolbar.getTitle();

			// build the nav drawer items and adapter
			update_Nav();

			// handle nav drawer item clicks
			mDrawerList.setOnItemClickListener(new OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						final int position, long id) {
					try {
						// A Handler made here binds to the UI thread's looper. displaySelectedView
						// and changeSelectedDrawerItemIcon therefore run on that thread 500 ms
						// after the tap, in that order, with the tapped row's position.
						Handler handler = new Handler();
						Runnable runnable = new Runnable() {

							@Override
							public void run() {
								// display view for selected nav drawer item
								displaySelectedView(position);
								changeSelectedDrawerItemIcon(position);
							}
						};
						handler.postDelayed(runnable, 500);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			});

			// Runs only on a fresh launch. When the activity is recreated, the fragment manager
			// restores the fragment already in R.id.content, so no view is chosen here.
			if (savedInstanceState == null) {
				if (AppUtills.showLogs)
					Log.v("savedInstanceState savedInstanceState ",
							"is nuull      ");

				// A seller whose ProvideCount is "0" and who has no ListMyServiceFirst value goes
				// straight to row 4, which for sellers starts ListMyService_Activity. Missing keys
				// take defaults that fail this test, so users with no stored info fall through to
				// the later branches.
				if (AppController_TallaLio.getSpUserInfoTallalio()
						.getString("IsSeller", "false").equals("true")
						&& AppController_TallaLio.getSpUserInfoTallalio()
								.getString("ProvideCount", "0").equals("0")
						&& AppController_TallaLio
								.getSpUserInfoTallalio()
								.getString("ListMyServiceFirst", "")
								.equals("")) {
					navDrawerItems.set(4, new NavDrawerItem(
							navMenuTitles[4], selected_nav_drawer_icons
									.getResourceId(4, -1)));
					displaySelectedView(4);

				}

				else if (getIntent().hasExtra("flag")) {
					if (getIntent().getStringExtra("flag").equals("request")) {
						if (AppUtills.showLogs)
							Log.v("intent in if is ", ""
									+ getIntent().hasExtra("flag"));
						navDrawerItems.set(2, new NavDrawerItem(
								navMenuTitles[2], selected_nav_drawer_icons
										.getResourceId(2, -1)));
						displaySelectedView(2);
					}

				} else {
					// Default start: row 0 gets its selected icon and
					// HomeScreen_SearchNewRequest_Fragment is loaded.
					navDrawerItems.set(0, new NavDrawerItem(navMenuTitles[0],
							selected_nav_drawer_icons.getResourceId(0, -1)));
					displaySelectedView(0);

				}

			}

			// The toggle is also set as the drawer listener, so it animates the nav icon as the
			// drawer slides and switches the toolbar title between mTitle and mDrawerTitle.
			drawerToggle = new ActionBarDrawerToggle(this, // host Activity
					mDrawerLayout, // DrawerLayout object
					toolbar, // nav drawer image to replace 'Up' caret
					R.string.app_name, // "open drawer" description for
										// accessibility
					R.string.app_name // "close drawer" description for
										// accessibility
			) {
				public void onDrawerClosed(View view) {
					toolbar.setTitle(mTitle);
					// calling onPrepareOptionsMenu() to show action bar
					// icons
					invalidateOptionsMenu();
				}

				public void onDrawerOpened(View drawerView) {
					toolbar.setTitle(mDrawerTitle);
					// calling onPrepareOptionsMenu() to hide action bar
					// icons
					invalidateOptionsMenu();
				}
			};
			mDrawerLayout.setDrawerListener(drawerToggle);

			// on click of profile cover pic
			findViewById(R.id.rippleView_profileCoverPic).setOnClickListener(
					new OnClickListener() {

						@Override
						public void onClick(View v) {
							try {
								Runnable runnable = new Runnable() {

									@Override
									public void run() {
										try {
											mDrawerLayout
													.closeDrawer(mRelativeDrawer);
											if (AppUtills.showLogs)
												Log.e("HomeScreen_SearchNewRequest_Activity",
														"imgView_profileCoverPic Clicked");
											if (AppController_TallaLio
													.getSpIsLoginTallalio()
													.getBoolean("is_Login",
															false)) {
												if (AppController_TallaLio
														.getSpUserInfoTallalio()
														.getString("IsSeller",
																"false").equals(
																"true")) {
													Intent intent = new Intent(
															HomeScreen_SearchNewRequest_Activity.this,
															ProfileScreen_Activity.class);
													intent.putExtra(
															"ProfileUserId",
															(""
																	+ AppController_TallaLio
																			.getSpUserInfoTallalio()
																			.getString(
																					"UserId",
																					"")));
													startActivity(intent);
													overridePendingTransition(
															R.anim.fade_in,
															R.anim.fade_out);
												}
											} else {
												AppUtills
														.showLoginCustomDialog(HomeScreen_SearchNewRequest_Activity.this);

											}

										} catch (Exception e) {
											e.printStackTrace();
										}
									}
								};
								Handler h = new Handler();
								h.postDelayed(runnable, 500);

							} catch (Exception e) {
								e.printStackTrace();
							}

						}
					});

			// on click of rate the app
			findViewById(R.id.txt_rateTheApp).setOnClickListener(
					new OnClickListener() {

						@Override
						public void onClick(View v) {
							try {
								Runnable runnable = new Runnable() {

									@Override
									public void run() {
										mDrawerLayout
												.closeDrawer(mRelativeDrawer);
										showDialogRateAppOnPlayStore();
									}
								};
								Handler h = new Handler();
								h.postDelayed(runnable, 500);
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					});

			// on click of FeedBack
			findViewById(R.id.txt_feedback).setOnClickListener(
					new OnClickListener() {

						@Override
						public void onClick(View v) {
							try {
								Handler h = new Handler();
								Runnable runnable = new Runnable() {

									@Override
									public void run() {
										// close drawer and open feedback screen or login dialog

										if (AppController_TallaLio
												.getSpIsLoginTallalio()
												.getBoolean("is_Login", false)) {
											mDrawerLayout
													.closeDrawer(mRelativeDrawer);

											startActivity(new Intent(
													HomeScreen_SearchNewRequest_Activity.this,
													FeedBackScreen_Activity.class));
											overridePendingTransition(
													R.anim.fade_in,
													R.anim.fade_out);

										} else {
											mDrawerLayout
													.closeDrawer(mRelativeDrawer);
											AppUtills
													.showLoginCustomDialog(HomeScreen_SearchNewRequest_Activity.this);

										}
									}
								};
								h.postDelayed(runnable, 500);
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					});

			// Click Listener END's Here
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	// on Start HomeScreen_SearchNewRequest_Activity....
	@Override
	protected void onStart() {
		// Runs after onCreate on first launch and again each time the activity becomes visible.
		// Rebuilding the rows here picks up IsSeller or is_Login changes made on other screens,
		// such as after logging in.
		super.onStart();

		if (AppUtills.showLogs)
			Log.e("HomeScreen_SearchNewRequest_Activity on resumer",
					"islogin   "
							+ AppController_TallaLio.getSpIsLoginTallalio()
									.getBoolean("is_Login", false));
		update_Nav();
	}

	/**
	 * Builds a new list and a new adapter on each call, so every row returns to its plain icon.
	 * Rows 0 to 3 are shared by both user types; the branch then appends the seller or buyer rows.
	 * Example: a logged-out buyer gets titles 0, 1, 2, 3 and 5, plus a Sign In row with
	 * R.drawable.login, six rows in all.
	 */
	public void update_Nav() {
		navDrawerItems = new ArrayList<NavDrawerItem>();

		navDrawerItems.add(new NavDrawerItem(navMenuTitles[0], navMenuIcons
				.getResourceId(0, -1)));
		navDrawerItems.add(new NavDrawerItem(navMenuTitles[1], navMenuIcons
				.getResourceId(1, -1)));
		navDrawerItems.add(new NavDrawerItem(navMenuTitles[2], navMenuIcons
				.getResourceId(2, -1)));
		navDrawerItems.add(new NavDrawerItem(navMenuTitles[3], navMenuIcons
				.getResourceId(3, -1)));
		// A missing IsSeller key yields "" here, so such users get the buyer rows.
		if (AppController_TallaLio.getSpUserInfoTallalio()
				.getString("IsSeller", "").toString().equals("true")) {
			if (AppUtills.showLogs)
				Log.e("HomeScreen_SearchNewRequest_Activity",
						"UserType is : Seller");
			navDrawerItems.add(new NavDrawerItem(navMenuTitles[4], navMenuIcons
					.getResourceId(4, -1)));
			navDrawerItems.add(new NavDrawerItem(navMenuTitles[5], navMenuIcons
					.getResourceId(5, -1)));

			if (AppController_TallaLio.getSpIsLoginTallalio().getBoolean(
					"is_Login", false)) {
				navDrawerItems.add(new NavDrawerItem(navMenuTitles[6],
						navMenuIcons.getResourceId(6, -1)));
			} else {
				navDrawerItems.add(new NavDrawerItem("Sign In",
						R.drawable.login));
			}

		} else {
			if (AppUtills.showLogs)
				Log.e("HomeScreen_SearchNewRequest_Activity",
						"UserType is : Buyer");

			navDrawerItems.add(new NavDrawerItem(navMenuTitles[5], navMenuIcons
					.getResourceId(5, -1)));

			if (AppController_TallaLio.getSpIsLoginTallalio().getBoolean(
					"is_Login", false)) {
				navDrawerItems.add(new NavDrawerItem(navMenuTitles[6],
						navMenuIcons.getResourceId(6, -1)));
			} else {
				navDrawerItems.add(new NavDrawerItem("Sign In",
						R.drawable.login));
			}

		}
		// The adapter is replaced rather than notified, so any highlight set in the old list is
		// dropped.
		adapter = new NavDrawerListAdapter_TallaLio(getApplicationContext(),
				navDrawerItems);
		mDrawerList.setAdapter(adapter);
	}

	/**
	 * Resets every row to its plain icon, then gives the tapped row its icon from
	 * selected_nav_drawer_icons. The buyer branch mirrors update_Nav by putting title 5 at row 4
	 * and title 6 at row 5, for the tapped row too. For a seller, row 2 also gets the extra
	 * arguments true and "1".
	 */
	private void changeSelectedDrawerItemIcon(int position) {

		try {
			if (AppController_TallaLio.getSpUserInfoTallalio()
					.getString("IsSeller", "").toString().equals("true")) {

				// Resets rows 0 to 5 to their plain icons before highlighting, so only the tapped
				// row shows a selected icon. The list must already hold the seven seller rows that
				// update_Nav builds.
				navDrawerItems.set(0, new NavDrawerItem(navMenuTitles[0],
						navMenuIcons.getResourceId(0, -1)));
				navDrawerItems.set(1, new NavDrawerItem(navMenuTitles[1],
						navMenuIcons.getResourceId(1, -1)));

				navDrawerItems.set(2, new NavDrawerItem(navMenuTitles[2],
						navMenuIcons.getResourceId(2, -1), true, "1"));
				navDrawerItems.set(3, new NavDrawerItem(navMenuTitles[3],
						navMenuIcons.getResourceId(3, -1)));
				navDrawerItems.set(4, new NavDrawerItem(navMenuTitles[4],
						navMenuIcons.getResourceId(4, -1)));
				navDrawerItems.set(5, new NavDrawerItem(navMenuTitles[5],
						navMenuIcons.getResourceId(5, -1)));

				// Logged in: row 6 is reset to title 6, then the tapped row, 0 to 6, gets its
				// selected icon. Row 2 keeps the true and "1" arguments whether or not it is the
				// tapped row.
				if (AppController_TallaLio.getSpIsLoginTallalio().getBoolean(
						"is_Login", false)) {
					navDrawerItems.set(6, new NavDrawerItem(navMenuTitles[6],
							navMenuIcons.getResourceId(6, -1)));

					if (position == 2) {
						navDrawerItems
								.set(position, new NavDrawerItem(
										navMenuTitles[position],
										selected_nav_drawer_icons
												.getResourceId(position, -1),
										true, "1"));
					} else {
						navDrawerItems.set(position,
								new NavDrawerItem(navMenuTitles[position],
										selected_nav_drawer_icons
												.getResourceId(position, -1)));
					}
				} else {
					// Logged out: a tapped row 2 is highlighted without the true and "1"
					// arguments. A tapped row 6 swaps the Sign In icon from R.drawable.login to
					// R.drawable.login_icon. Row 6 is otherwise left as it was.
					if (position == 2) {
						navDrawerItems.set(position,
								new NavDrawerItem(navMenuTitles[position],
										selected_nav_drawer_icons
												.getResourceId(position, -1)));
					} else if (position == 6) {
						navDrawerItems.set(6, new NavDrawerItem("Sign In",
								R.drawable.login_icon));
					} else {

						navDrawerItems.set(position,
								new NavDrawerItem(navMenuTitles[position],
										selected_nav_drawer_icons
												.getResourceId(position, -1)));
					}
				}

			} else {

				// buyer rows 4 and 5 hold titles 5 and 6, as update_Nav builds them
				int titleIndex = position < 4 ? position : position + 1;
				navDrawerItems.set(0, new NavDrawerItem(navMenuTitles[0],
						navMenuIcons.getResourceId(0, -1)));
				navDrawerItems.set(1, new NavDrawerItem(navMenuTitles[1],
						navMenuIcons.getResourceId(1, -1)));

				navDrawerItems.set(2, new NavDrawerItem(navMenuTitles[2],
						navMenuIcons.getResourceId(2, -1)));
				navDrawerItems.set(3, new NavDrawerItem(navMenuTitles[3],
						navMenuIcons.getResourceId(3, -1)));
				navDrawerItems.set(4, new NavDrawerItem(navMenuTitles[5],
						navMenuIcons.getResourceId(5, -1)));

				// Logged in, row 5 is reset to title 6. Logged out, row 5 is left as it was unless
				// it is the tapped row.
				if (AppController_TallaLio.getSpIsLoginTallalio().getBoolean(
						"is_Login", false)) {
					navDrawerItems.set(5, new NavDrawerItem(navMenuTitles[6],
							navMenuIcons.getResourceId(6, -1)));

					// Example: a tap on row 4 gives titleIndex 5, so row 4 gets navMenuTitles[5]
					// with selected icon 5. A tap on row 5 gives titleIndex 6. Rows 0 to 3 keep
					// titleIndex equal to the row.
					if (position == 2) {
						navDrawerItems.set(position,
								new NavDrawerItem(navMenuTitles[titleIndex],
										selected_nav_drawer_icons
												.getResourceId(titleIndex, -1)));
					} else {
						navDrawerItems.set(position,
								new NavDrawerItem(navMenuTitles[titleIndex],
										selected_nav_drawer_icons
												.getResourceId(titleIndex, -1)));
					}
				} else {
					// Logged out, buyer row 5 is Sign In, and tapping it switches that row to
					// R.drawable.login_icon.
					if (position == 2) {
						navDrawerItems.set(position,
								new NavDrawerItem(navMenuTitles[titleIndex],
										selected_nav_drawer_icons
												.getResourceId(titleIndex, -1)));
					} else if (position == 5) {
						navDrawerItems.set(5, new NavDrawerItem("Sign In",
								R.drawable.login_icon));
					} else {

						navDrawerItems.set(position,
								new NavDrawerItem(navMenuTitles[titleIndex],
										selected_nav_drawer_icons
												.getResourceId(titleIndex, -1)));
					}
				}

			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Returns primaryDarkColor as is when given primaryColor. Any other color keeps its hue and
	 * saturation while its HSV value is multiplied by 0.8: 1.0 becomes 0.8, and 0.5 becomes 0.4.
	 * HSVToColor(float[]) returns an opaque color, so the input's alpha is not kept.
	 */
	protected int darkenColor(int color) {
		if (color == primaryColor)
			return primaryDarkColor;
		float hsv[] = new float[3];
		Color.colorToHSV(color, hsv);
		hsv[2] *= 0.8f; // value component
		color = Color.HSVToColor(hsv);
		return color;
	}

	/**
	 * Diplaying fragment view for selected nav drawer list item
	 * */
	private void displaySelectedView(int position) {
		if (AppUtills.showLogs)
			Log.v("displaySelectedView displaySelectedView ",
					"displaySelectedView     " + position);
		try {

			// update the main content by replacing fragments
			Fragment fragment = null;
			// Rows 0 and 1 both load HomeScreen_SearchNewRequest_Fragment. Rows 2 and 3 load
			// MyRequests_Fragment or MyServices_Fragment only when logged in; otherwise the drawer
			// closes, the login dialog appears and fragment stays null.
			if (position == 0) {
				fragment = new HomeScreen_SearchNewRequest_Fragment();
			} else if (position == 1) {
				fragment = new HomeScreen_SearchNewRequest_Fragment();
			} else if (position == 2) {
				if (AppController_TallaLio.getSpIsLoginTallalio().getBoolean(
						"is_Login", false)) {
					fragment = new MyRequests_Fragment();
				} else {
					mDrawerLayout.closeDrawer(mRelativeDrawer);
					AppUtills
							.showLoginCustomDialog(HomeScreen_SearchNewRequest_Activity.this);

				}
			} else if (position == 3) {
				if (AppController_TallaLio.getSpIsLoginTallalio().getBoolean(
						"is_Login", false)) {
					fragment = new MyServices_Fragment();
				} else {
					mDrawerLayout.closeDrawer(mRelativeDrawer);
					AppUtills
							.showLoginCustomDialog(HomeScreen_SearchNewRequest_Activity.this);

				}
			}
			// Rows 4 and up start activities instead of fragments, so fragment stays null and the
			// final branch only logs. Seller rows sit one place later than buyer rows: settings is
			// seller row 5 but buyer row 4, and sign out or sign in is row 6 versus row 5.
			if (AppController_TallaLio.getSpUserInfoTallalio()
					.getString("IsSeller", "").toString().equals("true")) {
				if (position == 4) {
					mDrawerLayout.closeDrawer(mRelativeDrawer);
					startActivity(new Intent(
							HomeScreen_SearchNewRequest_Activity.this,
							ListMyService_Activity.class));
					overridePendingTransition(R.anim.fade_in, R.anim.fade_out);

				} else if (position == 5) {
					if (AppController_TallaLio.getSpIsLoginTallalio()
							.getBoolean("is_Login", false)) {
						mDrawerLayout.closeDrawer(mRelativeDrawer);

						startActivity(new Intent(
								HomeScreen_SearchNewRequest_Activity.this,
								SettingsScreen_Activity.class));
						overridePendingTransition(R.anim.fade_in,
								R.anim.fade_out);
					} else {
						mDrawerLayout.closeDrawer(mRelativeDrawer);
						AppUtills
								.showLoginCustomDialog(HomeScreen_SearchNewRequest_Activity.this);
					}
				} else if (position == 6) {
					if (AppController_TallaLio.getSpIsLoginTallalio()
							.getBoolean("is_Login", false)) {
						mDrawerLayout.closeDrawer(mRelativeDrawer);
						showDialogSignOut();
					} else {
						// A logged-out tap on Sign In opens LoginScreen_Activity. CLEAR_TASK
						// together with NEW_TASK empties the task, so back cannot return here, and
						// finish ends this instance.
						mDrawerLayout.closeDrawer(mRelativeDrawer);
						Intent intent = new Intent(
								HomeScreen_SearchNewRequest_Activity.this,
								LoginScreen_Activity.class);
						intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
								| Intent.FLAG_ACTIVITY_NEW_TASK
								| Intent.FLAG_ACTIVITY_CLEAR_TASK);
						startActivity(intent);
						overridePendingTransition(R.anim.fade_in,
								R.anim.fade_out);
						finish();
					}
				}
			} else {
				if (position == 4) {
					if (AppController_TallaLio.getSpIsLoginTallalio()
							.getBoolean("is_Login", false)) {
						mDrawerLayout.closeDrawer(mRelativeDrawer);

						startActivity(new Intent(
								HomeScreen_SearchNewRequest_Activity.this,
								SettingsScreen_Activity.class));
						overridePendingTransition(R.anim.fade_in,
								R.anim.fade_out);
					} else {
						mDrawerLayout.closeDrawer(mRelativeDrawer);
						AppUtills
								.showLoginCustomDialog(HomeScreen_SearchNewRequest_Activity.this);
					}
				} else if (position == 5) {
					if (AppController_TallaLio.getSpIsLoginTallalio()
							.getBoolean("is_Login", false)) {
						mDrawerLayout.closeDrawer(mRelativeDrawer);
						showDialogSignOut();
					} else {
						mDrawerLayout.closeDrawer(mRelativeDrawer);
						Intent intent = new Intent(
								HomeScreen_SearchNewRequest_Activity.this,
								LoginScreen_Activity.class);
						intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
								| Intent.FLAG_ACTIVITY_NEW_TASK
								| Intent.FLAG_ACTIVITY_CLEAR_TASK);
						startActivity(intent);
						overridePendingTransition(R.anim.fade_in,
								R.anim.fade_out);
						finish();
					}
				}
			}
			// Only a created fragment reaches this point. It replaces whatever is in R.id.content,
			// then the list and toolbar are recolored, the drawer closes and the row is marked
			// checked.
			if (fragment != null) {

				// replacing fragments
				FragmentManager fragmentManager = getSupportFragmentManager();

				fragmentManager.beginTransaction()
						.replace(R.id.content, fragment).commit();
				mDrawerList.setBackgroundColor(getResources().getColor(
						R.color.app_color));
				toolbar.setBackgroundColor(getResources().getColor(
						R.color.app_color));
				mDrawerLayout.closeDrawer(mRelativeDrawer);

				// update selected item and title
				mDrawerList.setItemChecked(position, true);
				mDrawerList.setSelection(position);
				// Row 0 shows the app logo with an empty title; other rows show their title from
				// navMenuTitles with a transparent logo. Because setTitle stores mTitle, closing
				// the drawer later brings back the same text.
				if (position != 0) {
					if (AppUtills.showLogs)
						Log.e("HomeScreen_SearchNewRequest_Activity",
								"Title text is " + navMenuTitles[position]);
					setTitle(navMenuTitles[position]);
					toolbar.setLogo(R.color.transparent_color);
				} else {
					toolbar.setLogo(R.drawable.app_logo);
					setTitle("");
				}
				// override transition for new fragment open
				overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
			} else {
				// error in creating fragment
				if (AppUtills.showLogs)
					Log.e("HomeScreen_SearchNewRequest_Activity",
							"Error in creating fragment");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Records the title in mTitle and puts it on the toolbar; onDrawerClosed reads mTitle back.
	 * The call is not passed to super.
	 */
	@Override
	public void setTitle(CharSequence title) {
		try {
			mTitle = title;
			toolbar.setTitle(mTitle);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * The home item opens or closes mRelativeDrawer. Every item, home included, is then passed on
	 * to super.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		switch (item.getItemId()) {
		case android.R.id.home:
			if (mDrawerLayout.isDrawerOpen(mRelativeDrawer)) {
				mDrawerLayout.closeDrawer(mRelativeDrawer);
			} else {
				mDrawerLayout.openDrawer(mRelativeDrawer);
			}
			break;
		default:
			break;

		}

		return super.onOptionsItemSelected(item);
	}

	/**
	 * When using the ActionBarDrawerToggle, you must call it during
	 * onPostCreate() and onConfigurationChanged()...
	 */

	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
		// Sync the toggle state after onRestoreInstanceState has occurred.
		drawerToggle.syncState();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// Lets the toggle refresh its state for the new configuration; this runs only for changes
		// the activity handles itself.
		drawerToggle.onConfigurationChanged(newConfig);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		try {

			if (AppUtills.showLogs)
				Log.v("HomeScreen_SearchNewRequest_Activity",
						"onActivityResult requestCode.." + requestCode);
			if (AppUtills.showLogs)
				Log.v("HomeScreen_SearchNewRequest_Activity",
						"onActivityResult resultCode.." + resultCode);

			// Only request code 102 is forwarded, to the fragment currently in R.id.content; other
			// codes stop here after super.
			if (requestCode == 102) {
				Fragment fragment = getSupportFragmentManager()
						.findFragmentById(R.id.content);
				fragment.onActivityResult(requestCode, resultCode, data);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	// Show signOut Dialog
	private void showDialogSignOut() {
		// The dialog cannot be cancelled, so only its two buttons close it.
		try {
			final Dialog dialog = AppUtills
					.createDialog(
							HomeScreen_SearchNewRequest_Activity.this, false);
			dialog.setCancelable(false);

			TextView txt_DialogHeadingTitle = (TextView) dialog
					.findViewById(R.id.txt_DialogHeadingTitle);
			// The heading view is hidden, so the text and icon set on it below do not show.
			txt_DialogHeadingTitle.setVisibility(View.GONE);
			txt_DialogHeadingTitle.setText(getResources().getString(
					R.string.app_name));
			txt_DialogHeadingTitle.setCompoundDrawablesWithIntrinsicBounds(
					R.drawable.app_icon_logo_small, 0, 0, 0);

			TextView txt_DialogTitle = (TextView) dialog
					.findViewById(R.id.txt_DialogTitle);
			txt_DialogTitle.setText(Html.fromHtml(getResources().getString(
					R.string.txt_signout_message)));

			TextView txt_submit = (TextView) dialog
					.findViewById(R.id.txt_submit);
			txt_submit.setText(getResources().getString(R.string.txt_signout_yes));
			txt_submit.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					try {

						dialog.dismiss();

						// Sign-out order: wipe all user info, clear is_Login, start
						// WelcomeScreen_Activity in a cleared task and finish. Then clear the disk
						// cache and cache manager, and close any open Facebook session along with
						// its token. The steps after finish still run, because finish only
						// schedules the teardown.
						AppController_TallaLio.getSpUserInfoTallalio()
								.edit().clear().commit();
						AppController_TallaLio.getSpIsLoginTallalio().edit()
								.putBoolean("is_Login", false).commit();
						Intent intent = new Intent(
								HomeScreen_SearchNewRequest_Activity.this,
								WelcomeScreen_Activity.class);

						intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
								| Intent.FLAG_ACTIVITY_NEW_TASK
								| Intent.FLAG_ACTIVITY_CLEAR_TASK);
						startActivity(intent);
						overridePendingTransition(R.anim.fade_in,
								R.anim.fade_out);
						finish();
						AppController_TallaLio.getDiskCache().clearCache();
						AppController_TallaLio.getCacheManager().clear();

						Session session = Session.getActiveSession();
						if (session != null) {
							if (session.isOpened()) {
								session.closeAndClearTokenInformation();
								session.close();
								Session.setActiveSession(null);

							}

						}

					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			});

			TextView txt_cancel = (TextView) dialog
					.findViewById(R.id.txt_cancel);
			txt_cancel.setText(getResources().getString(R.string.txt_signout_no));
			txt_cancel.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					try {

						dialog.dismiss();

					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			});

			dialog.show();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// Show RateApp Dialog
	private void showDialogRateAppOnPlayStore() {
		try {
			final Dialog dialog = AppUtills
					.createDialog(
							HomeScreen_SearchNewRequest_Activity.this, false);
			dialog.setCancelable(false);

			TextView txt_DialogHeadingTitle = (TextView) dialog
					.findViewById(R.id.txt_DialogHeadingTitle);
			txt_DialogHeadingTitle.setVisibility(View.GONE);
			txt_DialogHeadingTitle.setText(getResources().getString(
					R.string.app_name));
			txt_DialogHeadingTitle.setCompoundDrawablesWithIntrinsicBounds(
					R.drawable.app_icon_logo_small, 0, 0, 0);

			TextView txt_DialogTitle = (TextView) dialog
					.findViewById(R.id.txt_DialogTitle);
			txt_DialogTitle.setText(Html.fromHtml(getResources().getString(
					R.string.txt_rateMessage)));

			TextView txt_submit = (TextView) dialog
					.findViewById(R.id.txt_submit);
			txt_submit.setText(getResources().getString(R.string.txt_rateNow));
			txt_submit.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					try {

						dialog.dismiss();
						// Opens the Play Store web page for this app's package name through an
						// ACTION_VIEW intent, letting the system choose the handler.
						startActivity(new Intent(
								Intent.ACTION_VIEW,
								Uri.parse("https://play.google.com/store/apps/details?id="
										+ getPackageName())));
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			});

			TextView txt_cancel = (TextView) dialog
					.findViewById(R.id.txt_cancel);
			txt_cancel.setText(getResources().getString(
					R.string.txt_rateNoThanks));
			txt_cancel.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					try {
						dialog.dismiss();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			});

			dialog.show();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// ================================Code to fetch city
	// list==================================
	private void executeGetCityList() {
		try {

			// doInBackground makes the SelectAllCity call off the main thread and returns "" if it
			// throws. onPostExecute runs on the main thread, where an empty or non-JSON reply
			// makes JSONObject throw, and the catch ends the fetch quietly.
			new AsyncTask<Void, Void, String>() {
				@Override
				protected String doInBackground(Void... params) {
					String response = "";
					try {
						response = AppUtills
								.callWebService(
										AppUtills
												.ParseData2Send(
														"SelectAllCity",
														"HomeScreen_SearchNewRequest_Activity"),
										getResources().getString(R.string.Api_Url),
										"HomeScreen_SearchNewRequest_Activity");

					} catch (Exception ex) {
						ex.printStackTrace();
					}

					return response;
				}

				@Override
				protected void onPostExecute(String resultData) {
					try {

						if (new JSONObject(resultData).getString("status")
								.equalsIgnoreCase("success")) {
							if (AppUtills.showLogs)
								Log.v("HomeScreen_SearchNewRequest_Activity",
										"executeGetCityList executed...Successfully...");
							// Only a status of "success", in any letter case, caches the raw reply
							// under CityList and refills cityList. Any other status leaves
							// cityList unchanged.
							AppUtills.putInCache("CityList", resultData,
									AppController_TallaLio
											.getCacheManager());

							getCityList(resultData);

						} else {
							if (AppUtills.showLogs)
								Log.v("HomeScreen_SearchNewRequest_Activity",
										"executeGetCityList response get Failed Service Stoped!!");
						}

					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}.execute(null, null, null);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// ------------------get city
	// list---------------------------------------------

	private void getCityList(String resultData) {
		try {

			JSONObject json = new JSONObject(resultData);
			JSONArray jsn_resultData_array = json.getJSONArray("data");

			// The shared list is cleared before refilling, so anything reading it sees an empty or
			// partial list until the loop ends.
			AppController_TallaLio.cityList.clear();

			if (AppUtills.showLogs)
				Log.v("HomeScreen_SearchNewRequest_Activity",
						"In getCityList jsn_resultData_array.length()..."
								+ jsn_resultData_array.length());

			// Each item must hold all six keys; getString throws on a missing one, which ends the
			// loop with the cities parsed so far. All six values are stored as strings, including
			// Latitude and Longitude.
			for (int i = 0; i < jsn_resultData_array.length(); i++) {
				JSONObject jsn_resultData_array_item = jsn_resultData_array
						.getJSONObject(i);

				HashMap<String, String> citylist_arrayItem = new HashMap<String, String>();

				citylist_arrayItem.put("CityId",
						jsn_resultData_array_item.getString("CityId")
								.toString());

				citylist_arrayItem.put("CityName",
						jsn_resultData_array_item.getString("CityName")
								.toString());

				citylist_arrayItem.put("Latitude",
						jsn_resultData_array_item.getString("Latitude")
								.toString());

				citylist_arrayItem.put("Longitude",
						jsn_resultData_array_item.getString("Longitude")
								.toString());

				citylist_arrayItem.put("IsActive",
						jsn_resultData_array_item.getString("IsActive")
								.toString());

				citylist_arrayItem.put("IsDeleted",
						jsn_resultData_array_item.getString("IsDeleted")
								.toString());

				AppController_TallaLio.cityList.add(citylist_arrayItem);

				// The name array and the dropdown are rebuilt after every added city and once more
				// after the loop, so n cities mean n + 1 calls to setCityDropDown. An empty data
				// array skips the loop, and arrayLocationCity keeps its previous value.
				arrayLocationCity = new String[AppController_TallaLio.cityList
						.size()];
				for (int j = 0; j < AppController_TallaLio.cityList.size(); j++) {
					arrayLocationCity[j] = AppController_TallaLio.cityList
							.get(j).get("CityName");
				}

				setCityDropDown();
			}

			if (AppUtills.showLogs)
				Log.v("HomeScreen_SearchNewRequest_Activity",
						"In cityList AppController_TallaLio.cityList.."
								+ AppController_TallaLio.cityList);

			setCityDropDown();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// ==================City drop Down Set==================

	private void setCityDropDown() {
		try {
			// Looks up the field on each call and replaces its click listener, so repeated calls
			// leave a single listener that reads the current arrayLocationCity.
			et_cityDropDown = (EditText) findViewById(R.id.et_cityDropDown);

			if (AppUtills.showLogs)
				Log.v("AppController_TallaLio city",
						" city is" + AppController_TallaLio.city);
			if (AppUtills.showLogs)
				Log.v("", "");
			// Shows the city that matches AppController_TallaLio.city, ignoring case. If nothing
			// matches, or the city is null, it shows default_city. An empty array leaves the text
			// as it was.
			for (int i = 0; i < arrayLocationCity.length; i++) {
				// Example: with the names Pune and Mumbai and city "mumbai", index 0 sets
				// default_city, index 1 matches and sets Mumbai, and the loop stops.
				if (arrayLocationCity[i]
						.equalsIgnoreCase(AppController_TallaLio.city)) {
					et_cityDropDown.setText(arrayLocationCity[i]);
					break;
				} else {
					et_cityDropDown.setText(getResources().getString(
							R.string.default_city));
				}
			}

			// ==========city dropdown===================
			et_cityDropDown.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {

					// The picker lists arrayLocationCity. A choice writes the name into the field
					// without changing AppController_TallaLio.city, then closes the drawer 500 ms
					// later if it is open.
					AlertDialog.Builder builder = new AlertDialog.Builder(
							HomeScreen_SearchNewRequest_Activity.this);
					builder.setTitle(R.string.question_dropdownCity);
					builder.setItems(arrayLocationCity,
							new DialogInterface.OnClickListener() {
								public void onClick(
										DialogInterface dialog, final int item) {

									et_cityDropDown
											.setText(arrayLocationCity
													[item]
															.toString());

									Runnable runnable = new Runnable() {
										
										@Override
										public void run() {
											if (mDrawerLayout.isDrawerOpen(mRelativeDrawer)) {
												mDrawerLayout.closeDrawer(mRelativeDrawer);
											}
										
										}
									};
									Handler h = new Handler();
									h.postDelayed(runnable, 500);
								}
							});
					AlertDialog alert = builder.create();
					alert.show();

				}
			});

		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		try {
			overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onBackPressed() {
		try {
			// Back first closes an open drawer; only when the drawer is closed does default back
			// handling run and finish the activity.
			if (mDrawerLayout.isDrawerOpen(mRelativeDrawer)) {
				mDrawerLayout.closeDrawer(mRelativeDrawer);
			} else {
				super.onBackPressed();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
