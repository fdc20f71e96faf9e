/*
 * Shows the replies to one of the user's services. onCreate reads a position extra, fills the
 * header from that entry of the shared myServicesList and, when the network is up, starts
 * executeRepliesmyServiceList. That task posts the user id and the entry's relation id to the web
 * service on a worker thread. Back on the main thread, getRepliesmyServiceListResult rebuilds the
 * shared repliesmyServiceList and setRepliesmyServiceListAdapter binds it, or one of two fallback
 * layouts replaces the list. A tap on a reply opens the chat screen with both positions,
 * pull-to-refresh repeats the fetch, and when the finger lifts the header is animated fully open
 * or closed.
 */
package com.tallalio;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.ViewCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tallalio.adapter.Replies_MyRequests_and_MyServices_Adapter;
import com.tallalio.utill.AppUtills;
import com.tallalio.utill.ObservableView.ObservableListView;
import com.tallalio.utill.ObservableView.ObservableScrollViewCallbacks;
import com.tallalio.utill.ObservableView.ScrollState;
import com.tallalio.utill.ObservableView.ScrollUtils;
import com.tallalio.utill.ProgressDialogCustom_Layout;
import com.nineoldandroids.view.ViewHelper;
import com.nineoldandroids.view.ViewPropertyAnimator;

import java.text.SimpleDateFormat;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Screen listing the replies to one entry of AppController_TallaLio.myServicesList. The entry is
 * chosen by the "position_myServicesList" extra. Replies are fetched into the shared
 * AppController_TallaLio.repliesmyServiceList, and the header slides with the list scroll.
 */
public class Replies_MyServices_Activity extends ActionBarActivity
		implements ObservableScrollViewCallbacks {

	/**
	 * Header view that slides; its translationY runs from 0 when shown to minus the toolbar height
	 * when hidden, the two values toolbarIsShown and toolbarIsHidden test exactly.
	 */
	private View mHeaderView;
	private View mToolbarView;
	/**
	 * Scroll offset at which the current drag started moving the header; onScrollChanged subtracts
	 * it from scrollY and onUpOrCancelMotionEvent resets it to 0.
	 */
	private int mBaseTranslationY;

	private ObservableListView obsrevListView_repliesMyServices;

	Replies_MyRequests_and_MyServices_Adapter adapter;
	SwipeRefreshLayout swipeView;
	ProgressDialog progressDialog;

	LinearLayout layout_obsrevListView_replies, noInternet_Layout,
			noItems_Layout;
	/**
	 * sdf reads the leading yyyy-MM-dd part of a server date and sdf1 prints that date as
	 * dd/MM/yyyy; both are used only in onCreate on the main thread.
	 */
	SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
	SimpleDateFormat sdf1 = new SimpleDateFormat("dd/MM/yyyy");

	View noItems_error_view_layout;

	/**
	 * Index into AppController_TallaLio.myServicesList, parsed from the string extra; it picks the
	 * header data and the relation id sent to the server, and it is passed on to the chat screen.
	 */
	int selectedMyServicesListposition;

	@SuppressWarnings("deprecation")
	@SuppressLint("ResourceAsColor")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.replies_myrequests_and_myservices_activity);
		// All setup sits in one try, so any exception, such as a missing extras bundle, a
		// non-numeric or out-of-range position or an unparseable date, ends setup at that step and
		// the later steps, including the click and refresh listeners, are not reached.
		try {

			if (AppUtills.showLogs)
				Log.v("Replies_MyServices_Activity", "called");

			if (AppUtills.showLogs)
				Log.v("Replies_MyServices_Activity"+" myServicesList size ",
						"size is   "
								+ AppController_TallaLio.myServicesList.size());

			setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
			getSupportActionBar().setDisplayShowHomeEnabled(true);
			getSupportActionBar().setDisplayHomeAsUpEnabled(true);
			getSupportActionBar().setHomeButtonEnabled(true);
			getSupportActionBar().setTitle("My Leads");

			mHeaderView = findViewById(R.id.mHeaderView);
			ViewCompat.setElevation(mHeaderView, getResources()
					.getDimension(R.dimen.toolbar_elevation));
			mToolbarView = findViewById(R.id.toolbar);

			obsrevListView_repliesMyServices = (ObservableListView) findViewById(R.id.obsrevListView_replies);
			obsrevListView_repliesMyServices.setScrollViewCallbacks(this);

			LayoutInflater inflater = LayoutInflater.from(this);

			// Two padding header rows are added, so list positions 0 and 1 are not replies; the
			// click handler relies on this offset of 2.
			obsrevListView_repliesMyServices.addHeaderView(inflater.inflate(
					R.layout.observ_actionbar_padding,
					obsrevListView_repliesMyServices, false));
			obsrevListView_repliesMyServices.addHeaderView(inflater.inflate(
					R.layout.observ_actionbar_padding,
					obsrevListView_repliesMyServices, false));

			layout_obsrevListView_replies = (LinearLayout) findViewById(R.id.layout_obsrevListView_replies);

			noInternet_Layout = (LinearLayout) findViewById(R.id.noInternet_Layout);
			noItems_Layout = (LinearLayout) findViewById(R.id.noItems_Layout);
			noItems_error_view_layout = findViewById(R.id.error_view_layout);

			swipeView = (SwipeRefreshLayout) findViewById(R.id.swipe);
			// All four spinner colours are transparent and onRefresh turns refreshing off at once,
			// so the pull gesture only starts the fetch and the progress dialog is what the user
			// sees.
			swipeView.setColorSchemeColors(Color.TRANSPARENT,
					Color.TRANSPARENT, Color.TRANSPARENT, Color.TRANSPARENT);
			swipeView.setProgressBackgroundColor(R.color.color_transparent);

			if (AppUtills.showLogs)
				Log.v("Replies_MyServices_Activity", "myServicesList size "
						+ AppController_TallaLio.myServicesList.size());

			// The position arrives as a string extra; a null or empty value leads to the else
			// branch below, which shows the no-internet layout.
			if (getIntent().getExtras().getString("position_myServicesList") != null
					&& !getIntent().getExtras()
							.getString("position_myServicesList").equals("")) {

				// With an empty myServicesList there is nothing to index, so the no-items layout
				// is shown and nothing is fetched.
				if (AppController_TallaLio.myServicesList.size() > 0) {

					selectedMyServicesListposition = Integer
							.parseInt(getIntent().getExtras().getString(
									"position_myServicesList"));

					if (AppUtills.showLogs)
						Log.v("Replies_MyServices_Activity", "selectedMyServicesListposition..."
								+ selectedMyServicesListposition);

					if (AppUtills.showLogs)
						Log.v("Replies_MyServices_Activity", "Title..."
								+ AppController_TallaLio.myServicesList.get(selectedMyServicesListposition).get("Title"));

					if (AppUtills.showLogs)
						Log.v("Replies_MyServices_Activity", "LastMessageDate..."
								+ AppController_TallaLio.myServicesList.get(selectedMyServicesListposition).get("LastMessageDate"));

					// Title is shown upper-cased only when it is present, non-empty and not the
					// text "null"; otherwise the view keeps the text from its layout.
					if (AppController_TallaLio.myServicesList.get(selectedMyServicesListposition)
							.get("Title") != null
							&& !AppController_TallaLio.myServicesList.get(
									selectedMyServicesListposition).get("Title")
									.equals("")
							&& !AppController_TallaLio.myServicesList.get(
									selectedMyServicesListposition).get("Title")
									.equalsIgnoreCase("null")) {

						if (AppUtills.showLogs)
							Log.v("Replies_MyServices_Activity", "title settted called");

						((TextView) findViewById(R.id.txt_replies_categoryName))
								.setText(AppController_TallaLio.myServicesList
										.get(selectedMyServicesListposition)
										.get("Title")
										.toUpperCase());

					} else {

						if (AppUtills.showLogs)
							Log.v("Replies_MyServices_Activity", "title not settted called");

					}

					// Same three checks as for Title. The T between date and time becomes a space,
					// and sdf parses only the leading yyyy-MM-dd part and ignores the rest, so a
					// value shaped like yyyy-MM-ddThh:mm:ss is shown as "Created on dd/MM/yyyy".
					if (AppController_TallaLio.myServicesList.get(selectedMyServicesListposition)
							.get("LastMessageDate") != null
							&& !AppController_TallaLio.myServicesList.get(
									selectedMyServicesListposition).get(
									"LastMessageDate").equals("")
							&& !AppController_TallaLio.myServicesList.get(
									selectedMyServicesListposition).get(
									"LastMessageDate").equalsIgnoreCase("null")) {

						if (AppUtills.showLogs)
							Log.v("Replies_MyServices_Activity", "RcdInsTs settted called");

						((TextView) findViewById(R.id.txt_replies_lastMessageDate))
								.setText("Created on "
										+ sdf1.format(sdf
												.parse(AppController_TallaLio.myServicesList
														.get(selectedMyServicesListposition)
														.get("LastMessageDate")
														.toString()
														.replace("T", " "))));

					} else {

						if (AppUtills.showLogs)
							Log.v("Replies_MyServices_Activity", "LastMessageDate not settted called");
					}

					// When offline no fetch starts and no layout is switched, so the list area
					// keeps its initial state.
					if (AppUtills.isNetworkAvailable(this)) {

						if (AppUtills.showLogs)
							Log.v("Replies_MyServices_Activity", "executeRepliesmyServiceList called");

						executeRepliesmyServiceList();
					}

				} else {

					showNoItemsLayout();

				}

			} else {
				if (AppUtills.showLogs)
					Log.v("Replies_MyServices_Activity", "position_myServicesList is null");

				// A missing position reuses the no-internet layout and hides the list.
				noInternet_Layout.setVisibility(View.VISIBLE);
				obsrevListView_repliesMyServices.setVisibility(View.GONE);
				layout_obsrevListView_replies.setVisibility(View.GONE);
			}

			obsrevListView_repliesMyServices
					.setOnItemClickListener(new AdapterView.OnItemClickListener() {

						@Override
						public void onItemClick(AdapterView<?> parent,
								View view, final int position, long id) {
							try {

								// The action runs 500 ms after the tap through a main-thread
								// handler; position is final so the runnable can read it.
								Handler handler = new Handler();
								Runnable r = new Runnable() {
									public void run() {
										if (AppUtills.showLogs)
											Log.v("Replies_MyServices_Activity", "obsrevListView_repliesMyServices.setOnItemClickListener called"
													+ position);

										// The first two rows are the padding header views
										if (position > 1) {

											// Example: a tap on position 3 opens the chat for
											// repliesmyServiceList index 1; both positions are
											// sent as strings, the same form this screen reads its
											// own extra in.
											Intent intent = new Intent(
													Replies_MyServices_Activity.this,
													ChatWith_Replies_MyServices_Activity.class);
											intent.putExtra(
													"position_repliesmyServiceList",
													position - 2 + "");
											intent.putExtra(
													"position_myServicesList",
													selectedMyServicesListposition
															+ "");
											startActivity(intent);
											overridePendingTransition(
													R.anim.fade_in,
													R.anim.fade_out);
										}

										// Position 0, the first padding row, closes the screen;
										// position 1 matches neither branch and does nothing.
										if (position == 0) {

											finish();
											overridePendingTransition(
													R.anim.fade_in,
													R.anim.fade_out);
										}
									}
								};

								handler.postDelayed(r, 500);

							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					});

			swipeView
					.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
						public void onRefresh() {
							try {

								// Refreshing is turned off at once because the fetch shows its own
								// progress dialog; when offline the pull does nothing else.
								swipeView.setRefreshing(false);

								if (AppUtills.isNetworkAvailable(Replies_MyServices_Activity.this)) {

									if (AppUtills.showLogs)
										Log.v("Replies_MyServices_Activity", "swipeView.setOnRefreshListener executeRepliesmyServiceList called");

									executeRepliesmyServiceList();
								}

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
	 * Runs the replies request as an anonymous AsyncTask: the dialog is shown first, the call runs
	 * on a worker thread and the result is handled on the main thread. Each call makes a new task,
	 * so a refresh during a running fetch starts a second one.
	 */
	private void executeRepliesmyServiceList() {

		try {

			new AsyncTask<Void, Void, String>() {

				@Override
				protected void onPreExecute() {
					try {

						// The dialog is reused if a reference is still held, otherwise created;
						// every result path dismisses it and sets the field back to null.
						if (progressDialog != null) {

							if (!progressDialog.isShowing())
								progressDialog.show();

						} else {

							progressDialog = ProgressDialogCustom_Layout
									.getCustomProgressDialog(Replies_MyServices_Activity.this);

							if (!progressDialog.isShowing())
								progressDialog.show();
						}

					} catch (Exception e) {
						e.printStackTrace();
					}
				}

				@Override
				@SuppressWarnings("deprecation")
				protected String doInBackground(Void... params) {

					// Stays "" if the call fails. new JSONObject("") then throws in onPostExecute,
					// whose catch shows the no-internet layout.
					String resultData = "";

					try {

						// Request body: the stored UserId, or "" if none is saved, and the
						// selected entry's UserRequestProvideRelationId under the key
						// PostRequestProviderelationId; it goes to ParseData2Send together with
						// the method name ResponseProvideMessagelists.
						JSONObject jsnObject = new JSONObject();

						jsnObject
								.put("UserId",
										AppController_TallaLio
												.getSpUserInfoTallalio()
												.getString("UserId", ""));

						jsnObject
								.put("PostRequestProviderelationId",
										AppController_TallaLio.myServicesList
												.get(selectedMyServicesListposition)
												.get("UserRequestProvideRelationId"));

						resultData = AppUtills.callWebService(
								AppUtills.ParseData2Send(jsnObject,
										"ResponseProvideMessagelists",
										"Replies_MyServices_Activity"),
								getResources().getString(R.string.Api_Url),
								"Replies_MyServices_Activity");

					} catch (Exception e) {
						if (AppUtills.showLogs)
							Log.v("Replies_MyServices_Activity", "showNoInternetLayout called repliesmyServiceList is 0");
					}

					return resultData;
				}

				@Override
				protected void onPostExecute(String resultData) {

					try {

						if (progressDialog != null && progressDialog.isShowing()) {
							progressDialog.dismiss();
							progressDialog = null;
						}

						// A reply that is not JSON or has no status throws here and the catch
						// shows the no-internet layout; a status other than success leads to the
						// same layout.
						JSONObject jsonObject = new JSONObject(resultData);

						String status = jsonObject.getString("status");

						if (status.equalsIgnoreCase("success")) {

							if (AppUtills.showLogs)
								Log.e("Replies_MyServices_Activity", "executeRepliesmyServiceList executed..."
										+ "Successfully...");

							getRepliesmyServiceListResult(resultData);

						} else {

							if (AppUtills.showLogs)
								Log.v("Replies_MyServices_Activity", "showNoInternetLayout called repliesmyServiceList is 0");

							showNoInternetLayout();

						}

					} catch (Exception e) {
						e.printStackTrace();
						showNoInternetLayout();
					}
				}

			}.execute(null, null, null);

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Rebuilds the shared repliesmyServiceList from the data array, one map of string fields per
	 * reply, then binds the list. The list is cleared before the status check, so a reply without
	 * success status leaves it empty.
	 */
	private void getRepliesmyServiceListResult(String resultData) {

		try {

			// When this runs from onPostExecute, the dialog has already been dismissed and set to
			// null, so the check finds nothing to do on that path.
			if (progressDialog != null && progressDialog.isShowing()) {
				progressDialog.dismiss();
				progressDialog = null;
			}

			if (AppUtills.showLogs)
				Log.e("Replies_MyServices_Activity", "getRepliesmyServiceListResult..resultData.."
						+ resultData);

			JSONObject data = new JSONObject(resultData);

			JSONArray objJson = data.getJSONArray("data");
			HashMap<String, String> map;

			AppController_TallaLio.repliesmyServiceList.clear();

			if (data.getString("status").equalsIgnoreCase("success")) {

				// getString throws when a key is missing; the catch then stops parsing, leaving
				// the rows read so far in the shared list without rebinding the adapter.
				for (int i = 0; i < objJson.length(); i++) {
					JSONObject jsonObj = objJson.getJSONObject(i);
					map = new HashMap<String, String>();

					map.put("id", jsonObj.getString("$id").toString());
					map.put("Title", jsonObj.getString("Title").toString());
					map.put("UserRequestProvideRelationId", jsonObj.getString(
							"UserRequestProvideRelationId").toString());

					map.put("MessageTo", jsonObj.getString("MessageTo")
							.toString());
					map.put("MessageFrom", jsonObj.getString("MessageFrom")
							.toString());
					map.put("FirstName", jsonObj.getString("FirstName")
							.toString());
					map.put("ProfileImage", jsonObj.getString("ProfileImage")
							.toString());
					map.put("TotalMessage", jsonObj.getString("TotalMessage")
							.toString());
					map.put("LastMessage", jsonObj.getString("LastMessage")
							.toString());
					map.put("LastQuote", jsonObj.getString("LastQuote")
							.toString());

					map.put("LastMessageDate", jsonObj.getString("LastMessageDate")
							.toString());

					map.put("TotalQuote", jsonObj.getString("TotalQuote")
							.toString());
					map.put("IsRead", jsonObj.getString("IsRead").toString());

					AppController_TallaLio.repliesmyServiceList.add(map);
				}
			}

			if (AppUtills.showLogs)
				Log.e("Replies_MyServices_Activity", "repliesmyServiceList..."
						+ AppController_TallaLio.repliesmyServiceList);

			setRepliesmyServiceListAdapter();

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Shows the list with a new adapter over repliesmyServiceList when it has rows, and the
	 * no-items layout otherwise.
	 */
	private void setRepliesmyServiceListAdapter() {

		try {

			if (AppController_TallaLio.repliesmyServiceList.size() > 0) {

				noInternet_Layout.setVisibility(View.GONE);
				obsrevListView_repliesMyServices.setVisibility(View.VISIBLE);
				layout_obsrevListView_replies.setVisibility(View.VISIBLE);
				noItems_Layout.setVisibility(View.GONE);

				// A new adapter is built on every successful fetch and replaces the previous one
				// on the list.
				adapter = new Replies_MyRequests_and_MyServices_Adapter(
						Replies_MyServices_Activity.this,
						AppController_TallaLio.repliesmyServiceList);
				obsrevListView_repliesMyServices.setAdapter(adapter);
				adapter.notifyDataSetChanged();

			} else {
				if (AppUtills.showLogs)
					Log.v("Replies_MyServices_Activity", "showNoItemsLayout called repliesmyServiceList is 0");

				showNoItemsLayout();
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Hides the list and no-items views and shows the no-internet view; it is used for request
	 * failures, statuses other than success and an unreadable reply.
	 */
	private void showNoInternetLayout() {
		try {

			if (progressDialog != null && progressDialog.isShowing()) {
				progressDialog.dismiss();
				progressDialog = null;
			}

			obsrevListView_repliesMyServices.setVisibility(View.GONE);
			layout_obsrevListView_replies.setVisibility(View.GONE);
			noInternet_Layout.setVisibility(View.VISIBLE);
			noItems_Layout.setVisibility(View.GONE);

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Shows the no-items view and fills its shared error layout with the no-item image and the
	 * noRepliesFound text, after dismissing the dialog as every result path does.
	 */
	@SuppressWarnings("deprecation")
	private void showNoItemsLayout() {
		try {

			if (progressDialog != null && progressDialog.isShowing()) {
				progressDialog.dismiss();
				progressDialog = null;
			}

			obsrevListView_repliesMyServices.setVisibility(View.GONE);
			layout_obsrevListView_replies.setVisibility(View.GONE);
			noInternet_Layout.setVisibility(View.GONE);
			noItems_Layout.setVisibility(View.VISIBLE);

			((ImageView) noItems_error_view_layout
					.findViewById(R.id.error_image))
					.setBackgroundResource(R.drawable.no_item_error_big);

			((TextView) noItems_error_view_layout
					.findViewById(R.id.error_title)).setText(getResources()
					.getString(R.string.noRepliesFound));

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		try {

			// Android reports a dialog that is still showing when its activity is destroyed as a
			// leaked window, so it is dismissed here.
			if (progressDialog != null && progressDialog.isShowing()) {
				progressDialog.dismiss();
				progressDialog = null;
			}

			overridePendingTransition(R.anim.fade_in, R.anim.fade_out);

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * The home arrow closes the screen with the same fade used elsewhere; the super result is
	 * returned for every item.
	 */
	public boolean onOptionsItemSelected(MenuItem item) {
		try {

			switch (item.getItemId()) {

			case android.R.id.home:
				finish();
				overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
				break;
			}

		} catch (Exception e) {
			e.printStackTrace();
		}

		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onScrollChanged(int scrollY, boolean firstScroll,
			boolean dragging) {
		if (dragging) {
			try {

				// Example: toolbar height 56 and a drag that began at scrollY 40, so
				// mBaseTranslationY is 40; at scrollY 70 the value -(70 - 40) = -30 is passed with
				// the bounds -56 and 0 to ScrollUtils.getFloat.
				int toolbarHeight = mToolbarView.getHeight();

				// On the first scroll of a drag the base moves to the current scrollY only while
				// the header is not fully hidden, so the header moves relative to where this drag
				// began.
				if (firstScroll) {
					float currentHeaderTranslationY = ViewHelper
							.getTranslationY(mHeaderView);
					if (-toolbarHeight < currentHeaderTranslationY) {
						mBaseTranslationY = scrollY;
					}
				}
				float headerTranslationY = ScrollUtils.getFloat(
						-(scrollY - mBaseTranslationY), -toolbarHeight, 0);
				// Any running show or hide animation is cancelled so it cannot overwrite the
				// translation set directly here.
				ViewPropertyAnimator.animate(mHeaderView).cancel();
				ViewHelper.setTranslationY(mHeaderView, headerTranslationY);

			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public void onDownMotionEvent() {
	}

	@Override
	public void onUpOrCancelMotionEvent(ScrollState scrollState) {
		try {

			// The base is reset so the next drag starts from 0 unless its first scroll moves it.
			mBaseTranslationY = 0;

			// Scrolling down reveals the header; scrolling up hides it only once the list has
			// scrolled at least one toolbar height, so with a toolbar of 56 and scrollY 40 it
			// stays shown.
			if (scrollState == ScrollState.DOWN) {
				showToolbar();
			} else if (scrollState == ScrollState.UP) {
				int toolbarHeight = mToolbarView.getHeight();
				int scrollY = obsrevListView_repliesMyServices
						.getCurrentScrollY();
				if (toolbarHeight <= scrollY) {
					hideToolbar();
				} else {
					showToolbar();
				}
			} else if (!toolbarIsShown() && !toolbarIsHidden()) {
				// Toolbar is moving but doesn't know which to move:
				// you can change this to hideToolbar()
				showToolbar();
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Exact float comparison with 0, the end value showToolbar animates to.
	 */
	private boolean toolbarIsShown() {
		return ViewHelper.getTranslationY(mHeaderView) == 0;
	}

	/**
	 * Exact float comparison with minus the toolbar height, the end value hideToolbar animates to.
	 */
	private boolean toolbarIsHidden() {
		return ViewHelper.getTranslationY(mHeaderView) == -mToolbarView
				.getHeight();
	}

	/**
	 * Animates the header to 0 over 200 ms unless it is already there, cancelling any animation in
	 * progress first.
	 */
	private void showToolbar() {

		try {

			float headerTranslationY = ViewHelper.getTranslationY(mHeaderView);
			if (headerTranslationY != 0) {
				ViewPropertyAnimator.animate(mHeaderView).cancel();
				ViewPropertyAnimator.animate(mHeaderView).translationY(0)
						.setDuration(200).start();
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Animates the header to minus the toolbar height over 200 ms unless it is already there,
	 * cancelling any animation in progress first.
	 */
	private void hideToolbar() {

		try {

			float headerTranslationY = ViewHelper.getTranslationY(mHeaderView);
			int toolbarHeight = mToolbarView.getHeight();
			if (headerTranslationY != -toolbarHeight) {
				ViewPropertyAnimator.animate(mHeaderView).cancel();
				ViewPropertyAnimator.animate(mHeaderView)
						.translationY(-toolbarHeight).setDuration(200).start();
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
