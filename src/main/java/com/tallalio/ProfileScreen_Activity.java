/*
 * Shows one user's profile as a collapsing header (cover image, overlay, scalable title) above
 * three tabbed pages, and loads the profile from a web service. onCreate starts the detail
 * request; only a "success" reply reveals the profile views, fills the static
 * profileDetailsHashMap on AppController_TallaLio, starts the services and reviews requests that
 * fill the shared static lists, and binds the header views. The pager adapter and tabs are
 * attached 600 ms after binding. Vertical drags are taken by the TouchInterceptionFrameLayout,
 * whose Y translation stays between -(mFlexibleSpaceHeight - mTabHeight) and 0.
 * updateFlexibleSpace derives the cover image offset, overlay alpha and title scale from that
 * translation.
 */
package com.tallalio;

import android.animation.Animator;
import android.annotation.TargetApi;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.TypedArray;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.util.TypedValue;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewAnimationUtils;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.tallalio.fragment.ProfileScreen_About_Fragment;
import com.tallalio.fragment.ProfileScreen_Review_Fragment;
import com.tallalio.fragment.ProfileScreen_Services_Fragment;
import com.tallalio.utill.AppUtills;
import com.tallalio.utill.CircularImageView;
import com.tallalio.utill.ObservableView.CacheFragmentStatePagerAdapter;
import com.tallalio.utill.ObservableView.ObservableScrollViewCallbacks;
import com.tallalio.utill.ObservableView.ScrollState;
import com.tallalio.utill.ObservableView.ScrollUtils;
import com.tallalio.utill.ObservableView.Scrollable;
import com.tallalio.utill.ObservableView.SlidingTabLayout;
import com.tallalio.utill.ObservableView.TouchInterceptionFrameLayout;
import com.tallalio.utill.ProgressDialogCustom_Layout;
import com.nineoldandroids.view.ViewHelper;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The ObservableScrollViewCallbacks methods are left empty; the header moves only through
 * mInterceptionListener, which drives mInterceptionLayout.
 */
public class ProfileScreen_Activity extends ActionBarActivity implements ObservableScrollViewCallbacks {

	/**
	 * Same view as imgView_profileCoverPic; updateFlexibleSpace sets its Y translation from the
	 * container translation.
	 */
	private View view_ImageView;
	/**
	 * Its alpha goes from 0 with the header expanded to 1 once the container has moved up by the
	 * flexible range.
	 */
	private View view_overlay;

	private TextView mTitleView;
	private SlidingTabLayout layoutSlidingTabs_Profile;
	private ViewPager mPager;

	/**
	 * Header height in pixels; it is also the top padding of the pager wrapper, so the pages start
	 * under the header.
	 */
	private int mFlexibleSpaceHeight;
	private int mTabHeight;
	private ProfileScreenTabsAdapter mPagerAdapter;
	private TouchInterceptionFrameLayout mInterceptionLayout;
	/**
	 * Caps the extra title scale, so the title scale stays between 1.0 and 1.3.
	 */
	private static final float MAX_TEXT_SCALE_DELTA = 0.3f;
	/**
	 * Minimum horizontal movement, in pixels, before a drag counts as a sideways swipe meant for
	 * the pager.
	 */
	private int mSlop;
	/**
	 * True while the container is being moved vertically; while set, the sideways-swipe check in
	 * shouldInterceptTouchEvent is skipped, so a started vertical drag is not handed to the pager.
	 */
	private boolean mScrolled;

	/**
	 * Shown only by the detail request, but dismissed and nulled by whichever of the three
	 * requests finishes first; the others then find it null.
	 */
	ProgressDialog progressDialog;

	ImageView imgView_profileCoverPic;
	CircularImageView imgView_profilePic;
	TextView txt_ProfileUserName, txt_ProfileUserDesignation;
	RatingBar rb_ProfileUserRatingreview;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.profilescreen_activity);
		try {

			if(AppUtills.showLogs) Log.v("ProfileScreen_Activity", "called");
			
			Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
			setSupportActionBar(toolbar);

			getSupportActionBar().setDisplayShowHomeEnabled(true);
			getSupportActionBar().setDisplayHomeAsUpEnabled(true);
			getSupportActionBar().setHomeButtonEnabled(true);

			// Start call JSON Call for Profile Details	
			if(getIntent().getExtras().getString("ProfileUserId")!=null && !getIntent().getExtras().getString("ProfileUserId").equals("")){
				// getUserProfileDetails repeats this network check; offline, the error layout is
				// shown at once and no request is made.
				if(AppUtills.isNetworkAvailable(ProfileScreen_Activity.this)){
					getUserProfileDetails();
				}else{
					showNoInternetLayout();
				}
			}else{
				if(AppUtills.showLogs) Log.v("ProfileScreen_Activity", "showNoInternetLayout called");
			}

			// These are looked up after the request is started, which works because onPostExecute
			// runs on the main thread only after onCreate returns.
			imgView_profileCoverPic = (ImageView) findViewById(R.id.imgView_profileCoverPic);
			imgView_profilePic = (CircularImageView) findViewById(R.id.imgView_profilePic);
			txt_ProfileUserName = (TextView) findViewById(R.id.txt_ProfileUserName);
			txt_ProfileUserDesignation = (TextView) findViewById(R.id.txt_ProfileUserDesignation);
			rb_ProfileUserRatingreview = (RatingBar) findViewById(R.id.rb_ProfileUserRatingreview);


			ViewCompat.setElevation(findViewById(R.id.header), getResources().getDimension(R.dimen.toolbar_elevation));

			view_ImageView = findViewById(R.id.imgView_profileCoverPic);
			view_overlay = findViewById(R.id.view_overlay);

			// Both values are in pixels; they set the scroll range of the header and where the
			// tabs sit.
			mFlexibleSpaceHeight = getResources().getDimensionPixelSize(R.dimen.flexible_space_image_height);
			mTabHeight = getResources().getDimensionPixelSize(R.dimen.tab_height);

			// Padding equal to the header height keeps the page content from starting under the
			// cover image.
			findViewById(R.id.pager_wrapper).setPadding(0, mFlexibleSpaceHeight, 0, 0);

			mTitleView = (TextView) findViewById(R.id.title);
			// Clears the action bar title; mTitleView is the title that gets scaled instead.
			setTitle(null);

			layoutSlidingTabs_Profile = (SlidingTabLayout) findViewById(R.id.layoutSlidingTabs_Profile);
			layoutSlidingTabs_Profile.setCustomTabView(R.layout.profilescreen_tab_indicator, android.R.id.text1);
			layoutSlidingTabs_Profile.setSelectedIndicatorColors(getResources().getColor(R.color.accent));
			// Sets whether the tab views should expand to fill the available space.
			layoutSlidingTabs_Profile.setDistributeEvenly(true);

			layoutSlidingTabs_Profile.setViewPager(mPager);

			// Place the tabs at the bottom of the flexible space
			FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) layoutSlidingTabs_Profile.getLayoutParams();
			// Puts the bottom of the tab strip on the bottom edge of the header; with a 240 px
			// header and 48 px tabs the top margin is 192 px.
			lp.topMargin = mFlexibleSpaceHeight - mTabHeight;

			ViewConfiguration vc = ViewConfiguration.get(this);
			mSlop = vc.getScaledTouchSlop();
			mInterceptionLayout = (TouchInterceptionFrameLayout) findViewById(R.id.container);
			mInterceptionLayout.setScrollInterceptionListener(mInterceptionListener);

			// Runs after layout, when view_overlay has a height, and applies the current
			// translation (0 at first) so the overlay alpha and title scale start consistent.
			ScrollUtils.addOnGlobalLayoutListener(mInterceptionLayout, new Runnable() {
				@Override
				public void run() {

					try {
						updateFlexibleSpace();
					} catch (Exception e) {
						e.printStackTrace();
					}

				}
			});

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Also used when the server answers with a non-success status or the details request fails,
	 * not only when offline. It hides the profile views and gives the toolbar a solid color and a
	 * fixed title.
	 */
	private void showNoInternetLayout(){
		try {
			if(AppUtills.showLogs) Log.v("ProfileScreen_Activity", "showNoInternetLayout called");
			findViewById(R.id.noInternet_Layout).setVisibility(View.VISIBLE);
			findViewById(R.id.pager_wrapper).setVisibility(View.GONE);
			findViewById(R.id.layout_profileContainer).setVisibility(View.GONE);
			findViewById(R.id.view_overlay).setVisibility(View.GONE);
			findViewById(R.id.layoutSlidingTabs_Profile).setVisibility(View.GONE);
			findViewById(R.id.imgView_profileCoverPic).setVisibility(View.GONE);
			findViewById(R.id.layout_toolBarTitle).setVisibility(View.GONE);
			// The cover image behind the toolbar is hidden here, so the toolbar gets a solid color
			// instead.
			findViewById(R.id.toolbar).setBackgroundColor(getResources().getColor(R.color.app_color));
			getSupportActionBar().setTitle("Profile");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * These three callbacks are not used; scrolling is handled by mInterceptionListener below.
	 */
	@Override
	public void onScrollChanged(int scrollY, boolean firstScroll, boolean dragging) {
	}

	@Override
	public void onDownMotionEvent() {
	}

	@Override
	public void onUpOrCancelMotionEvent(ScrollState scrollState) {
	}

	/**
	 * Decides per gesture whether the container moves with a vertical drag or the events go on to
	 * the page content or the pager.
	 */
	private TouchInterceptionFrameLayout.TouchInterceptionListener mInterceptionListener = new TouchInterceptionFrameLayout.TouchInterceptionListener() {

		@Override
		public boolean shouldInterceptTouchEvent(MotionEvent ev, boolean moving, float diffX, float diffY) {

			boolean result = false;
			try {
				// A sideways swipe beyond the slop that is wider than it is tall is not
				// intercepted, so the ViewPager can change pages; for example diffX 20, diffY 5
				// with slop 8 returns false.
				if (!mScrolled && mSlop < Math.abs(diffX) && Math.abs(diffY) < Math.abs(diffX)) {
					/*
					 * This event can be used only when TouchInterceptionFrameLayout
					 * doesn't handle the consecutive events.
					 */
					return result;
				}

				// With no page content to scroll, nothing is intercepted.
				Scrollable scrollable = getCurrentScrollable();
				if (scrollable == null) {
					mScrolled = false;
					return result;
				}

				// If interceptionLayout can move, it should intercept.
				// And once it begins to move, horizontal scroll shouldn't work any longer.
				int flexibleSpace = mFlexibleSpaceHeight - mTabHeight;
				// Translation 0 means fully expanded; -(mFlexibleSpaceHeight - mTabHeight) means
				// collapsed with only the tabs showing.
				int translationY = (int) ViewHelper.getTranslationY(mInterceptionLayout);
				// A positive diffY is intercepted only while the container is above its resting
				// place, and a negative one only until it reaches the collapsed limit; in every
				// other case false is returned and the inner scrollable gets the events.
				boolean scrollingUp = 0 < diffY;
				boolean scrollingDown = diffY < 0;
				if (scrollingUp) {
					if (translationY < 0) {
						mScrolled = true;
						return true;
					}
				} else if (scrollingDown) {
					if (-flexibleSpace < translationY) {
						mScrolled = true;
						return true;
					}
				}
				mScrolled = false;
			} catch (Exception e) {
				e.printStackTrace();
			}
			return result;
		}

		@Override
		public void onDownMotionEvent(MotionEvent ev) {
		}

		@Override
		public void onMoveMotionEvent(MotionEvent ev, float diffX, float diffY) {
			try {
				// New translation = current + diffY, clamped to [-(mFlexibleSpaceHeight -
				// mTabHeight), 0]; with a 192 px range, current -100 and diffY -120 gives -220,
				// clamped to -192.
				float translationY = ScrollUtils.getFloat(ViewHelper.getTranslationY(mInterceptionLayout) + diffY, -(mFlexibleSpaceHeight - mTabHeight), 0);
				updateFlexibleSpace(translationY);
				// While moved up, the container is made taller by the same amount so its bottom
				// still reaches the screen bottom; at -192 with a 1000 px screen the height
				// becomes 1192.
				if (translationY < 0) {
					FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) mInterceptionLayout.getLayoutParams();
					lp.height = (int) (-translationY + getScreenHeight());
					mInterceptionLayout.requestLayout();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		@Override
		public void onUpOrCancelMotionEvent(MotionEvent ev) {
			try {
				// Clearing the flag at the end of each gesture lets the next gesture be tested as
				// a sideways swipe again.
				mScrolled = false;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};

	/**
	 * Looks for the view with id scroll in the current page's fragment and casts it to Scrollable;
	 * returns null when the fragment or its view does not exist yet.
	 */
	private Scrollable getCurrentScrollable() {
		
		Scrollable scrollable = null;
		
		Fragment fragment = getCurrentFragment();
		if (fragment == null) {
			return scrollable;
		}
		View view = fragment.getView();
		if (view == null) {
			return scrollable;
		}
		
		scrollable = (Scrollable) view.findViewById(R.id.scroll);

		return scrollable;
		
	}

	/**
	 * Reapplies the stored translation of mInterceptionLayout, used after layout when no drag
	 * delta is involved.
	 */
	private void updateFlexibleSpace() {
		// Translate layout and image, fade overlay
		try {
			updateFlexibleSpace(ViewHelper.getTranslationY(mInterceptionLayout));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void updateFlexibleSpace(float translationY) {
		try {
			ViewHelper.setTranslationY(mInterceptionLayout, translationY);
			// The cover image translation is -translationY / 2, clamped between (action bar size -
			// overlay height) and 0.
			int minOverlayTransitionY = getActionBarSize() - view_overlay.getHeight();
			ViewHelper.setTranslationY(view_ImageView, ScrollUtils.getFloat(-translationY / 2, minOverlayTransitionY, 0));

			// Change alpha of overlay
			float flexibleRange = mFlexibleSpaceHeight - getActionBarSize();
			ViewHelper.setAlpha(view_overlay, ScrollUtils.getFloat(-translationY / flexibleRange, 0, 1));

			// Scale title text
			float scale = 1 + ScrollUtils.getFloat((flexibleRange + translationY - mTabHeight) / flexibleRange, 0, MAX_TEXT_SCALE_DELTA);
			// The pivot sits on the start edge (right edge in RTL) with Y 0, so the title grows
			// away from its top start corner.
			setPivotXToTitle();
			ViewHelper.setPivotY(mTitleView, 0);
			ViewHelper.setScaleX(mTitleView, scale);
			ViewHelper.setScaleY(mTitleView, scale);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * mPager and mPagerAdapter are assigned only in the delayed runnable of
	 * setGetUserProfileDetails.
	 */
	private Fragment getCurrentFragment() {
		return  mPagerAdapter.getItemAt(mPager.getCurrentItem());
	}

	/**
	 * Three pages titled from TITLES; getCount is the array length, so positions run from 0 to 2.
	 */
	private class ProfileScreenTabsAdapter extends CacheFragmentStatePagerAdapter {

		private final String[] TITLES = new String[] { "ABOUT", "SERVICES", "REVIEW"};

		public ProfileScreenTabsAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		protected Fragment createItem(int position) {

			Fragment f = null;
			// For positions 0 to 2 the remainder equals the position, so each page gets its own
			// fragment type.
			final int pattern = position % 5;
			switch (pattern) {
			case 0:
				f = new ProfileScreen_About_Fragment();
				break;
			case 1:
				f = new ProfileScreen_Services_Fragment();
				break;
			case 2:
				Bundle bundle = new Bundle();
				// Only the review page gets the profile user id as an argument; the other two are
				// created without arguments.
				bundle.putString("ProfileUserId", getIntent().getExtras().getString("ProfileUserId").toString());

				f = new ProfileScreen_Review_Fragment();
				f.setArguments(bundle);
				break;
			}

			return f;
		}

		@Override
		public int getCount() {
			return TITLES.length;
		}

		@Override
		public CharSequence getPageTitle(int position) {
			return TITLES[position];
		}
	}

	/**
	 * Dismissing a still-visible dialog here keeps it from outliving its activity window.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		try {
			if(progressDialog!=null && progressDialog.isShowing()){
				progressDialog.dismiss();
				progressDialog = null;
			}
			overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
		}catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		try {
			switch (item.getItemId()) {

			// The up arrow closes the screen with the same fade used elsewhere.
			case android.R.id.home: {
				finish();
				overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
				break;
			}
			// The phone number comes from the shared profile map; an empty value or the text
			// "null" shows an alert instead of opening the dialer.
			case R.id.action_menu_profileCall: {
				if(!AppController_TallaLio.profileDetailsHashMap.get("PhoneNo").equals("") && !AppController_TallaLio.profileDetailsHashMap.get("PhoneNo").equalsIgnoreCase("null")){
					// ACTION_DIAL only opens the dialer with the number filled in; the user places
					// the call.
					Intent callIntent = new Intent(Intent.ACTION_DIAL);
					callIntent.setData(Uri.parse("tel:"+AppController_TallaLio.profileDetailsHashMap.get("PhoneNo")));
					startActivity(callIntent);
					overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
				}else{
					AppUtills.alertDialog(ProfileScreen_Activity.this, getResources().getString(R.string.txt_noPhoneNumber));
				}
				break;
			}

			default:
				break;
			}
		}catch (Exception e) {
			e.printStackTrace();
		}
		// The super result is returned whichever case ran.
		return super.onOptionsItemSelected(item);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// The inflated menu holds the call action handled in onOptionsItemSelected.
		getMenuInflater().inflate(R.menu.profilescreen_activity_call_menu, menu);
		return super.onCreateOptionsMenu(menu);
	}

	@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
	private void setPivotXToTitle() {
		try {
			Configuration config = getResources().getConfiguration();
			// getLayoutDirection exists only from API 17, so the version check comes first and
			// older devices take the left-pivot branch.
			if (Build.VERSION_CODES.JELLY_BEAN_MR1 <= Build.VERSION.SDK_INT
					&& config.getLayoutDirection() == View.LAYOUT_DIRECTION_RTL) {
				ViewHelper.setPivotX(mTitleView, findViewById(android.R.id.content).getWidth());
			} else {
				ViewHelper.setPivotX(mTitleView, 0);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Height of the content view, used to stretch the container while it is moved up.
	 */
	protected int getScreenHeight() {
		return findViewById(android.R.id.content).getHeight();
	}

	/**
	 * Resolves the actionBarSize theme attribute in pixels, with -1 if it cannot be read; the
	 * TypedArray is recycled after the read.
	 */
	protected int getActionBarSize() {
		TypedValue typedValue = new TypedValue();
		int[] actionBarSizeAttr = new int[] { R.attr.actionBarSize };
		int indexOfAttrActionBarSize = 0;
		TypedArray a = obtainStyledAttributes(typedValue.data, actionBarSizeAttr);
		int actionBarSize = a.getDimensionPixelSize(indexOfAttrActionBarSize, -1);
		a.recycle();
		return actionBarSize;
	}

	//=======================================================================
	//----------- Step 1. Get User Profile DetailsJSON ----------------------
	//=======================================================================

	private void getUserProfileDetails(){
		// Sends the UserDetail request; its reply decides between the profile and the no-internet
		// layout.
		try {
			if(AppUtills.isNetworkAvailable(ProfileScreen_Activity.this)){
				// onPreExecute shows the dialog, doInBackground calls the web service off the main
				// thread, and onPostExecute checks the status on the main thread.
				new AsyncTask<Void, Void, String>() {

					public void onPreExecute() {
						try {
							// Reuses an existing dialog if one is kept, otherwise creates the
							// custom one.
							if(progressDialog!=null){
								if (!progressDialog.isShowing()) {
									progressDialog.show();
								}
							}else{
								progressDialog = ProgressDialogCustom_Layout.getCustomProgressDialog(ProfileScreen_Activity.this);
								if (!progressDialog.isShowing()) {
									progressDialog.show();
								}
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					};

					@Override
					protected String doInBackground(Void... unused) {

						// If the request throws, "" is returned. Parsing it in onPostExecute then
						// throws and the catch there shows the no-internet layout.
						String response = "";
						try {
							// Seouserid is the profile being viewed; LoginUserId comes from shared
							// preferences and is "" when not stored.
							JSONObject jsnObject = new JSONObject();
							jsnObject.put("Seouserid", getIntent().getExtras().getString("ProfileUserId"));
							jsnObject.put("LoginUserId", AppController_TallaLio.getSpUserInfoTallalio().getString("UserId", ""));

							// The method name "UserDetail" goes into the wrapped payload with the
							// JSON body.
							String strData2Send = AppUtills.ParseData2Send(jsnObject, "UserDetail", "ProfileScreen_Activity");

							response = AppUtills.callWebService(strData2Send, getResources().getString(R.string.Api_Url), "ProfileScreen_Activity");

						} catch (Exception e) {
							if(AppUtills.showLogs) Log.v("ProfileScreen_Activity", "showNoInternetLayout called");
						}
						return response;
					}
					protected void onPostExecute(String resultData) {
						try {

							// The dialog is closed before parsing so it also goes away on a bad
							// reply.
							if(progressDialog!=null && progressDialog.isShowing()){
								progressDialog.dismiss();
								progressDialog = null;
							}

							// The reply must be JSON with a status field; only "success", in any
							// letter case, goes on to parse the profile.
							JSONObject jobj_status = new JSONObject(resultData);
							String status = jobj_status.getString("status");

							if(status.equalsIgnoreCase("success")){
								if(AppUtills.showLogs) Log.e("ProfileScreen_Activity", "getUserProfileDetails executed...Successfully...");

								// Start Parse and get data of profile details
								getUserProfileDetailsResult(resultData);

							}else{
								if(AppUtills.showLogs) Log.v("ProfileScreen_Activity", "showNoInternetLayout called");
								showNoInternetLayout();
							}
						} catch (Exception e) {
							e.printStackTrace();
							showNoInternetLayout();
						}
					}

				}.execute(null, null, null);
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Shows the profile views, refills the shared details map, starts the services and reviews
	 * requests, then binds the header views, in that order.
	 */
	private void getUserProfileDetailsResult(String resultData){
		try {

			// Reverses every visibility change made by showNoInternetLayout.
			findViewById(R.id.noInternet_Layout).setVisibility(View.GONE);
			findViewById(R.id.pager_wrapper).setVisibility(View.VISIBLE);
			findViewById(R.id.layout_profileContainer).setVisibility(View.VISIBLE);
			findViewById(R.id.view_overlay).setVisibility(View.VISIBLE);
			findViewById(R.id.layoutSlidingTabs_Profile).setVisibility(View.VISIBLE);
			findViewById(R.id.imgView_profileCoverPic).setVisibility(View.VISIBLE);
			findViewById(R.id.layout_toolBarTitle).setVisibility(View.VISIBLE);

			// Step 1. Clear Old Data
			AppController_TallaLio.profileDetailsHashMap.clear();

			JSONObject json_data = new JSONObject(resultData);
			// The profile fields are read from the data object of the reply.
			JSONObject jObj_data = json_data.getJSONObject("data");

			// The reviewed label shows only when TotalRatingReviews parses to more than 0; "" or
			// "null" hides it, and a non-numeric value throws, skipping the map, both requests and
			// the binding.
			if(!jObj_data.getString("TotalRatingReviews").toString().equals("") && !jObj_data.getString("TotalRatingReviews").toString().equalsIgnoreCase("null")){
				if(Integer.parseInt(jObj_data.getString("TotalRatingReviews").toString())>0){
					findViewById(R.id.txt_profileReviewed).setVisibility(View.VISIBLE);
				}else{
					findViewById(R.id.txt_profileReviewed).setVisibility(View.GONE);
				}
			}else{
				findViewById(R.id.txt_profileReviewed).setVisibility(View.GONE);
			}

			// Parse and assign data for Putting on hashmap
			AppController_TallaLio.profileDetailsHashMap.put("IsEmailVerified", jObj_data.getString("IsEmailVerified").toString());
			// org.json returns a JSON null as the text "null", which is why readers of this map
			// test for that string; a missing key throws and stops the rest of this method.
			AppController_TallaLio.profileDetailsHashMap.put("IsMobileVerified", jObj_data.getString("IsMobileVerified").toString());
			AppController_TallaLio.profileDetailsHashMap.put("IsOfflineIdVerified", jObj_data.getString("IsOfflineIdVerified").toString());
			AppController_TallaLio.profileDetailsHashMap.put("FirstName", jObj_data.getString("FirstName").toString());
			AppController_TallaLio.profileDetailsHashMap.put("LastName", jObj_data.getString("LastName").toString());
			AppController_TallaLio.profileDetailsHashMap.put("Designation", jObj_data.getString("Designation").toString());
			AppController_TallaLio.profileDetailsHashMap.put("AvgRating", jObj_data.getString("AvgRating").toString());
			AppController_TallaLio.profileDetailsHashMap.put("Bio", jObj_data.getString("Bio").toString());
			AppController_TallaLio.profileDetailsHashMap.put("ProfileImage", jObj_data.getString("ProfileImage").toString());
			AppController_TallaLio.profileDetailsHashMap.put("CoverImage", jObj_data.getString("CoverImage").toString());
			AppController_TallaLio.profileDetailsHashMap.put("UserSkills", jObj_data.getString("UserSkills").toString());
			// The map is complete before setGetUserProfileDetails and the call menu action read
			// from it.
			AppController_TallaLio.profileDetailsHashMap.put("PhoneNo", jObj_data.getString("PhoneNo").toString());			

			// Start Call For User Profile Services Details
			getUserProfileServicesDetails();

			// Start Call For User Profile Reviews Details
			getUserProfileReviewDetails();

			// Put Values on View Layout
			setGetUserProfileDetails();

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void setGetUserProfileDetails(){
		try {

			// The cover image loads through the shared image loader with the large-image options.
			AppController_TallaLio.getImageLoader().displayImage(AppController_TallaLio.profileDetailsHashMap.get("CoverImage"), imgView_profileCoverPic, AppController_TallaLio.getImageLoaderOptionsBig());

			// Circular reveal exists from API 21; it grows from the bottom-right corner with
			// radius 0 up to twice the image height.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
				Animator anim = 
						ViewAnimationUtils.createCircularReveal(imgView_profileCoverPic, imgView_profileCoverPic.getWidth(), imgView_profileCoverPic.getHeight(), 0, imgView_profileCoverPic.getHeight()*2);
				anim.start();
			}

			AppController_TallaLio.getImageLoader().displayImage(AppController_TallaLio.profileDetailsHashMap.get("ProfileImage"), imgView_profilePic, AppController_TallaLio.getImageLoaderOptionsCircular());

			// First and last names are joined with one space before CapsNameWord formats them.
			txt_ProfileUserName.setText(AppUtills.CapsNameWord(AppController_TallaLio.profileDetailsHashMap.get("FirstName") + " "+AppController_TallaLio.profileDetailsHashMap.get("LastName")));

			// An empty or "null" designation makes the view INVISIBLE, so it still keeps its space
			// in the layout.
			if(!AppController_TallaLio.profileDetailsHashMap.get("Designation").equals("") && !AppController_TallaLio.profileDetailsHashMap.get("Designation").equalsIgnoreCase("null")){
				txt_ProfileUserDesignation.setText(AppUtills.CapsNameWord(""+ AppController_TallaLio.profileDetailsHashMap.get("Designation")));
			}else{
				txt_ProfileUserDesignation.setVisibility(View.INVISIBLE);;
			}

			// A missing rating shows 0 stars; a value that is not a number throws and skips the
			// rest of the binding, including the tabs.
			if(!AppController_TallaLio.profileDetailsHashMap.get("AvgRating").equals("") && !AppController_TallaLio.profileDetailsHashMap.get("AvgRating").equalsIgnoreCase("null")){
				rb_ProfileUserRatingreview.setRating(Float.parseFloat(AppController_TallaLio.profileDetailsHashMap.get("AvgRating")));
			}else{
				rb_ProfileUserRatingreview.setRating((float) 0.0);
			}			

			// The handler is created on the main thread, so the runnable runs there too; until it
			// runs, no page fragments exist.
			Handler mHandler = new Handler();
			Runnable mRunnable = new Runnable() {
				@Override
				public void run() {

					try {
						// Set the Tabs Adapter and Tabs View
						mPagerAdapter = new ProfileScreenTabsAdapter(getSupportFragmentManager());
						mPager = (ViewPager) findViewById(R.id.pager);
						mPager.setAdapter(mPagerAdapter);
						
						// Bind the tabs to the ViewPager
						layoutSlidingTabs_Profile.setViewPager(mPager);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			};
			// The adapter and tab binding happen 600 ms after the header is bound.
			mHandler.postDelayed(mRunnable, 600);
		}catch (Exception e) {
			e.printStackTrace();
		}
	}

	//=======================================================================
	//----------- Step 2. Get User Profile Services -------------------------
	//=======================================================================
	private void getUserProfileServicesDetails(){
		// Unlike the detail request, this one shows no dialog and only logs failures; the profile
		// stays visible without services.
		try {
			if(AppUtills.isNetworkAvailable(ProfileScreen_Activity.this)){
				new AsyncTask<Void, Void, String>() {

					@Override
					protected String doInBackground(Void... unused) {

						String response = "";
						try {
							JSONObject jsnObject = new JSONObject();
							// Besides both user ids, the request sends the stored latitude and
							// longitude and IsRequest as the string "false".
							jsnObject.put("UserId", getIntent().getExtras().getString("ProfileUserId"));
							jsnObject.put("Latitude", AppController_TallaLio.latitute);
							jsnObject.put("Longitude", AppController_TallaLio.longitude);
							jsnObject.put("LoginUserId", AppController_TallaLio.getSpUserInfoTallalio().getString("UserId", ""));
							jsnObject.put("IsRequest", "false");

							String strData2Send = AppUtills.ParseData2Send(jsnObject, "UserRequestAndProvide", "ProfileScreen_Activity");

							response = AppUtills.callWebService(strData2Send, getResources().getString(R.string.Api_Url), "ProfileScreen_Activity");

						} catch (Exception e) {
							if(AppUtills.showLogs) Log.v("ProfileScreen_Activity", "showNoInternetLayout called");
						}
						return response;
					}
					protected void onPostExecute(String resultData) {
						try {
							// This may close the dialog the detail request opened if it is still
							// showing.
							if(progressDialog!=null && progressDialog.isShowing()){
								progressDialog.dismiss();
								progressDialog = null;
							}

							JSONObject jobj_status = new JSONObject(resultData);
							String status = jobj_status.getString("status");

							// A status other than "success" leaves profileServicesList as it was.
							if(status.equalsIgnoreCase("success")){
								if(AppUtills.showLogs) Log.e("ProfileScreen_Activity", "getUserProfileServicesDetails executed...Successfully...");

								// Start Parse and get data of Services details
								getUserProfileServicesDetailsResult(resultData);

							}else{
								if(AppUtills.showLogs) Log.v("ProfileScreen_Activity", "showNoInternetLayout getUserProfileServicesDetails called");
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}

				}.execute(null, null, null);

			}else{
				if(AppUtills.showLogs) Log.v("ProfileScreen_Activity", "showNoInternetLayout in getUserProfileServicesDetails called");
			}
		}catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Replaces the contents of the shared services list with one string map per element of the
	 * data array.
	 */
	private void getUserProfileServicesDetailsResult(String resultData){
		try {

			// Step 1. Clear Old Data
			AppController_TallaLio.profileServicesList.clear();

			JSONObject json_data = new JSONObject(resultData);
			JSONArray json_array = json_data.getJSONArray("data");

			// A missing key throws inside the loop, stopping it; entries added before that stay in
			// the list.
			for (int i = 0; i < json_array.length(); i++) {

				JSONObject jsnObject = json_array.getJSONObject(i);

				HashMap<String, String> hmap_ProfileServcies = new HashMap<String, String>();

				// Parse and assign data for Putting on hashmap
				hmap_ProfileServcies.put("Title", ""+jsnObject.get("Title").toString());
				// Each value is stored as a string, with JSON nulls becoming the text "null".
				hmap_ProfileServcies.put("CategoryName", ""+jsnObject.get("CategoryName").toString());
				hmap_ProfileServcies.put("ProfileImage", ""+jsnObject.get("ProfileImage").toString());
				hmap_ProfileServcies.put("ImageName", ""+jsnObject.get("ImageName").toString());
				hmap_ProfileServcies.put("CreaterName", ""+jsnObject.get("CreaterName").toString());
				hmap_ProfileServcies.put("SeoUserName", ""+jsnObject.get("SeoUserName").toString());
				hmap_ProfileServcies.put("SeoUrl", ""+jsnObject.get("SeoUrl").toString());
				hmap_ProfileServcies.put("City", ""+jsnObject.get("City").toString());
				hmap_ProfileServcies.put("Sublocality_level_1", ""+jsnObject.get("Sublocality_level_1").toString());
				hmap_ProfileServcies.put("Sublocality_level_2", ""+jsnObject.get("Sublocality_level_2").toString());

				// Add data to global arraylist 
				AppController_TallaLio.profileServicesList.add(hmap_ProfileServcies);

			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	//=======================================================================
	//----------- Step 3. Get User Profile Review ---------------------------
	//=======================================================================
	private void getUserProfileReviewDetails(){
		// Fetches the reviews with the same pattern as the services request; offline, or on
		// failure, the reviews list is not touched.
		try {
			if(AppUtills.isNetworkAvailable(ProfileScreen_Activity.this)){
				new AsyncTask<Void, Void, String>() {

					@Override
					protected String doInBackground(Void... unused) {

						String response = "";
						try {
							JSONObject jsnObject = new JSONObject();
							jsnObject.put("UserId", getIntent().getExtras().getString("ProfileUserId"));
							jsnObject.put("LoginUserId", AppController_TallaLio.getSpUserInfoTallalio().getString("UserId", ""));

							// The method name "UserReviewsAndRating" selects the reviews call on
							// the same API URL.
							String strData2Send = AppUtills.ParseData2Send(jsnObject, "UserReviewsAndRating", "ProfileScreen_Activity");

							response = AppUtills.callWebService(strData2Send, getResources().getString(R.string.Api_Url), "ProfileScreen_Activity");

						} catch (Exception e) {
							if(AppUtills.showLogs) Log.v("ProfileScreen_Activity", "showNoInternetLayout called");
						}
						return response;
					}
					protected void onPostExecute(String resultData) {
						try {
							if(progressDialog!=null && progressDialog.isShowing()){
								progressDialog.dismiss();
								progressDialog = null;
							}

							JSONObject jobj_status = new JSONObject(resultData);
							String status = jobj_status.getString("status");

							// Only a "success" status replaces the shared reviews list.
							if(status.equalsIgnoreCase("success")){
								if(AppUtills.showLogs) Log.e("ProfileScreen_Activity", "getUserProfileReviewDetails executed...Successfully...");

								// Start Parse and get data of Reviews details
								getUserProfileReviewDetailsResult(resultData);

							}else{
								if(AppUtills.showLogs) Log.v("ProfileScreen_Activity", "showNoInternetLayout getUserProfileReviewDetails called");
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}

				}.execute(null, null, null);

			}else{
				if(AppUtills.showLogs) Log.v("ProfileScreen_Activity", "showNoInternetLayout in getUserProfileReviewDetails called");
			}
		}catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Clears the shared reviews list, then adds one string map per review in the data array, in
	 * server order.
	 */
	private void getUserProfileReviewDetailsResult(String resultData){
		try {

			// Step 1. Clear Old Data
			AppController_TallaLio.profileReviewsList.clear();

			JSONObject json_data = new JSONObject(resultData);
			JSONArray json_array = json_data.getJSONArray("data");

			for (int i = 0; i < json_array.length(); i++) {

				JSONObject jsnObject = json_array.getJSONObject(i);

				HashMap<String, String> hmap_ProfileReviews = new HashMap<String, String>();

				// Parse and assign data for Putting on hashmap
				hmap_ProfileReviews.put("Comment", ""+jsnObject.get("Comment").toString());
				hmap_ProfileReviews.put("ReviewRating", ""+jsnObject.get("ReviewRating").toString());
				hmap_ProfileReviews.put("SenderName", ""+jsnObject.get("SenderName").toString());
				hmap_ProfileReviews.put("ProfileImage", ""+jsnObject.get("ProfileImage").toString());
				// The timestamp is kept exactly as the server returns it, with no parsing.
				hmap_ProfileReviews.put("RcdInsdtTs", ""+jsnObject.get("RcdInsdtTs").toString());

				// Add data to global arraylist 
				AppController_TallaLio.profileReviewsList.add(hmap_ProfileReviews);

			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
