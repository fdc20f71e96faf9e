/*
 * Loads the requests for the stored UserId from the web service, shows them in a list, and falls
 * back to a cached copy or an empty-state panel. Every load path ends in getMyRequestsListResult,
 * which parses a JSON string into the shared AppController_TallaLio.myRequestsList.
 * setMyRequestListFragmentAdapter then binds that list or shows the no-items panel. A successful
 * live response is cached under "MyRequestsList", which executeMyRequestsListFromCache reads back
 * after a failed request. The progress dialog field is shared: onPostExecute,
 * getMyRequestsListResult and both show-layout methods dismiss it and set it to null, so the next
 * load builds a fresh one.
 */
package com.tallalio.fragment;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.tallalio.AppController_TallaLio;
import com.tallalio.R;
import com.tallalio.Replies_MyRequests_Activity;
import com.tallalio.adapter.MyRequests_Fragment_Adapter;
import com.tallalio.utill.AppUtills;
import com.tallalio.utill.CacheClass;
import com.tallalio.utill.ProgressDialogCustom_Layout;
import com.tallalio.utill.objectcache.GetCallback;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class MyRequests_Fragment extends Fragment {

	ListView listView_myrequestsFragment;

	/**
	 * The no-internet, no-items and list panels are switched so that only one of them is visible
	 * at a time.
	 */
	LinearLayout noInternet_Layout,noItems_Layout,layout_listView_myRequestsServicesFragment;
	MyRequests_Fragment_Adapter adapter;

	/**
	 * Created lazily in onPreExecute and set back to null whenever it is dismissed.
	 */
	ProgressDialog progressDialog;
	SwipeRefreshLayout swipeView;
	/**
	 * A shared error view whose image and title showNoItemsLayout fills in each time it runs.
	 */
	View noItems_error_view_layout;

	@Override
	@SuppressLint("ResourceAsColor") public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.myrequests_and_myservices_fragment, container, false);

		try {
			if(AppUtills.showLogs) Log.v("MyRequests_Fragment", "called....");
			listView_myrequestsFragment = (ListView)rootView.findViewById(R.id.listView_myRequestsServicesFragment);
			// Passes the tapped row position as a String extra, so position 3 arrives as "3"
			// rather than an int.
			listView_myrequestsFragment.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					Intent intent = new Intent(getActivity(), Replies_MyRequests_Activity.class);
					intent.putExtra("position_myRequestsList", "" + position);
					startActivity(intent);
				}
			});
			noInternet_Layout = (LinearLayout)rootView.findViewById(R.id.noInternet_Layout);
			noItems_Layout = (LinearLayout)rootView.findViewById(R.id.noItems_Layout);
			layout_listView_myRequestsServicesFragment = (LinearLayout)rootView.findViewById(R.id.layout_listView_myRequestsServicesFragment);
			noItems_error_view_layout = rootView.findViewById(R.id.error_view_layout);

			swipeView = (SwipeRefreshLayout)rootView.findViewById(R.id.swipe);
			// All four scheme colors are transparent and the refresh flag is cleared at once in
			// onRefresh, so the pull gesture shows no visible spinner of its own. The progress
			// dialog is the only load indicator.
			swipeView.setColorSchemeColors(Color.TRANSPARENT, Color.TRANSPARENT, Color.TRANSPARENT, Color.TRANSPARENT);
			swipeView.setProgressBackgroundColor(R.color.color_transparent);

			// With a network it always fetches live. Offline, it reuses the shared list if it
			// already holds rows, and otherwise tries the cache.
			if (AppUtills.isNetworkAvailable(getActivity())) {

				if(AppUtills.showLogs) Log.v("MyRequests_Fragment", "executeMyRequestsList called");
				executeMyRequestsList();
			} else {
				// myRequestsList lives on AppController_TallaLio, so it keeps results loaded by
				// an earlier instance of this fragment.
				if(AppController_TallaLio.myRequestsList.size() > 0){
					if(AppUtills.showLogs) Log.v("MyServices_Fragment", "setMyRequestListFragmentAdapter called");
					setMyRequestListFragmentAdapter();

				} else {
					if(AppUtills.showLogs) Log.v("MyRequests_Fragment", "executeMyRequestsListFromCache called");
					executeMyRequestsListFromCache();
				}
			}

			swipeView.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
				@Override
				public void onRefresh() {
					try {
						// Cleared before loading because the refresh follows the same three-way
						// choice as the first load and reports progress through the dialog
						// instead.
						swipeView.setRefreshing(false);
						if (AppUtills.isNetworkAvailable(getActivity())) {
							if(AppUtills.showLogs) Log.v("MyRequests_Fragment", "swipeView.setOnRefreshListener executeMyRequestsList called");
							executeMyRequestsList();
						}
						else {
							if(AppController_TallaLio.myRequestsList.size() > 0){
								if(AppUtills.showLogs) Log.v("MyServices_Fragment", "swipeView.setOnRefreshListener setMyRequestListFragmentAdapter called");
								setMyRequestListFragmentAdapter();
							} else {
								if(AppUtills.showLogs) Log.v("MyRequests_Fragment", "swipeView.setOnRefreshListener executeMyRequestsListFromCache called");
								executeMyRequestsListFromCache();	
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			});

		} catch (Exception e) {
			e.printStackTrace();
		}

		return rootView;
	}

	/**
	 * Dismisses any open dialog and leaves only the no-internet panel visible.
	 */
	private void showNoInternetLayout(){
		try {

			if (progressDialog != null && progressDialog.isShowing()) {
				progressDialog.dismiss();
				progressDialog = null;
			}

			listView_myrequestsFragment.setVisibility(View.GONE);
			layout_listView_myRequestsServicesFragment.setVisibility(View.GONE);
			noInternet_Layout.setVisibility(View.VISIBLE);
			noItems_Layout.setVisibility(View.GONE);

		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Starts a background POST for the request list. On a "success" status the raw response is
	 * cached and parsed. On any other status, an empty response or a parse error, it falls back to
	 * executeMyRequestsListFromCache.
	 */
	private void executeMyRequestsList(){
		try {

			new AsyncTask<Void, Void, String>() {
				String payload;

				// Reuses the existing dialog if one is held, otherwise creates one, and shows it
				// only when it is not already showing.
				@Override protected void onPreExecute() {
					try {
						if (progressDialog != null) {
							if (!progressDialog.isShowing()) {
								progressDialog.show();
							}
						} else {
							progressDialog = ProgressDialogCustom_Layout.getCustomProgressDialog(getActivity());
							if (!progressDialog.isShowing()) {
								progressDialog.show();
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				@Override protected String doInBackground(Void... params) {
					// Stays "" if the request throws. new JSONObject("") then throws in
					// onPostExecute, whose catch falls back to the cache.
					String response = "";
					try {
						JSONObject jsnObject = new JSONObject();
						// UserId and LoginUserId both carry the same stored id, which is "" when
						// none is stored.
						jsnObject.put("UserId", AppController_TallaLio.getSpUserInfoTallalio().getString("UserId", ""));
						jsnObject.put("Latitude", AppController_TallaLio.latitute);
						jsnObject.put("Longitude", AppController_TallaLio.longitude);
						jsnObject.put("LoginUserId", AppController_TallaLio.getSpUserInfoTallalio().getString("UserId", ""));
						// The flag is sent as the string "true", not as a JSON boolean.
						jsnObject.put("IsRequest", "true");
						payload = AppUtills.ParseData2Send(jsnObject, "UserRequestAndProvideWithMessage", "MyRequests_Fragment");
						response = AppUtills.callWebService(payload,getResources().getString(R.string.Api_Url), "MyRequests_Fragment");
					} catch (Exception e) {
						if(AppUtills.showLogs) Log.v("MyRequests_Fragment", "executeMyRequestsList response get Exception!!");
					}
					return response;
				}
				@Override protected void onPostExecute(String resultData) {
					try {
						if (progressDialog != null && progressDialog.isShowing()) {
							progressDialog.dismiss();
							progressDialog = null;
						}

						// Throws for "" or non-JSON text, and getString throws if there is no
						// "status" key. Both cases reach the catch and the cache fallback.
						JSONObject jsonObject = new JSONObject(resultData);
						if (jsonObject.getString("status").equalsIgnoreCase("success")) {
							if(AppUtills.showLogs) Log.e("MyRequests_Fragment", "executeMyRequestsList executed...Successfully...");
							// The raw string is cached before parsing, so the cache holds exactly
							// what a later offline load will feed to the same parser.
							AppUtills.putInCache("MyRequestsList", resultData,AppController_TallaLio.getCacheManager());
							getMyRequestsListResult(resultData);
						} else {
							executeMyRequestsListFromCache();
							if(AppUtills.showLogs) Log.v("MyRequests_Fragment", "executeMyRequestsList response status get Failed!!");
							if(AppUtills.showLogs) Log.v("MyRequests_Fragment", "executeMyRequestsListFromCache() called!!");
						}

					} catch (Exception e) {
						e.printStackTrace();
						executeMyRequestsListFromCache();
						if(AppUtills.showLogs) Log.v("MyRequests_Fragment", "executeMyRequestsListFromCache() called!!");
					}
				}
			}.execute(null, null, null);

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Reads the cached response asynchronously. A hit is parsed like a live response. A null entry
	 * or a read failure shows the no-items panel, so an empty cache offline ends on that panel
	 * rather than the no-internet one.
	 */
	private void executeMyRequestsListFromCache() {
		try {

			AppController_TallaLio.getCacheManager().getAsync("MyRequestsList", CacheClass.class,AppController_TallaLio.getObjectType(), new GetCallback<CacheClass>() {

				@Override
				public void onSuccess(CacheClass myObject) {

					if(myObject != null){	
						getMyRequestsListResult(myObject.getSaveString().toString());

					}else{
						if(AppUtills.showLogs) Log.v("MyRequests_Fragment", "showNoItemsLayout(); called");
						showNoItemsLayout();
					}

				}

				@Override
				public void onFailure(Exception e) {
					if(AppUtills.showLogs) Log.v("MyRequests_Fragment", "showNoItemsLayout(); called");
					showNoItemsLayout();
				}
			});

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Fills the shared list from a JSON string and then updates the views. "data" is read before
	 * the list is cleared, so a payload without that array throws first and the old rows stay
	 * untouched. Otherwise the list is cleared even for a non-success status, which leaves it
	 * empty and leads to the no-items panel.
	 */
	private void getMyRequestsListResult(String resultData) {

		try {

			if (progressDialog != null && progressDialog.isShowing()) {
				progressDialog.dismiss();
				progressDialog = null;
			}
			if(AppUtills.showLogs) Log.v("MyRequests_Fragment", "getMyRequestsListResult..resultData.." +resultData);

			JSONObject data = new JSONObject(resultData);
			JSONArray objJsonData = data.getJSONArray("data");

			AppController_TallaLio.myRequestsList.clear();
			HashMap<String, String> map = null;

			String str_status = data.getString("status");

			if (str_status.equalsIgnoreCase("success")) {

				for (int i = 0; i < objJsonData.length(); i++) {

					JSONObject obj = objJsonData.getJSONObject(i);

					// org.json turns a JSON null into the string "null", so a row with "Title":
					// null is skipped, just like an empty title.
					if(!obj.getString("Title").toString().equals("") && !obj.getString("Title").toString().equalsIgnoreCase("null")){

						map = new HashMap<String, String>();

						// Every field is read with getString. A row missing any of these keys
						// throws, which ends the loop with only the earlier rows added and skips
						// the adapter update.
						map.put("IsRequest", obj.getString("IsRequest").toString());
						map.put("RequestProvideParentId", obj.getString("RequestProvideParentId").toString());
						map.put("Title", obj.getString("Title").toString());
						map.put("UserRequestProvideRelationId", obj.getString("UserRequestProvideRelationId").toString());
						map.put("ImageName", obj.getString("ImageName").toString());
						map.put("TotalUserRespond", obj.getString("TotalUserRespond").toString());
						map.put("LastMessageByUserId", obj.getString("LastMessageByUserId").toString());
						map.put("LastMessageBy", obj.getString("LastMessageBy").toString());
						map.put("Createdby", obj.getString("Createdby").toString());
						map.put("LastMessageDate", obj.getString("LastMessageDate").toString());
						map.put("IsRead", obj.getString("IsRead").toString());
						map.put("City", obj.getString("City").toString());
						map.put("RequestStatus", obj.getString("RequestStatus").toString());
						map.put("RequestCounter", obj.getString("RequestCounter").toString());
						AppController_TallaLio.myRequestsList.add(map);
					}
				}
			}

			if(AppUtills.showLogs) Log.e("MyRequests_Fragment", "myRequestsList..." +AppController_TallaLio.myRequestsList);

			setMyRequestListFragmentAdapter();

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Builds a new adapter over the shared list each time rather than updating an existing one. An
	 * empty list shows the no-items panel instead.
	 */
	private void setMyRequestListFragmentAdapter() {
		try {

			if(AppController_TallaLio.myRequestsList.size() > 0){
				noInternet_Layout.setVisibility(View.GONE);
				noItems_Layout.setVisibility(View.GONE);
				layout_listView_myRequestsServicesFragment.setVisibility(View.VISIBLE);
				listView_myrequestsFragment.setVisibility(View.VISIBLE);
				adapter = new MyRequests_Fragment_Adapter(getActivity(), AppController_TallaLio.myRequestsList);

				listView_myrequestsFragment.setAdapter(adapter);
				adapter.notifyDataSetChanged();

			} else {
				if(AppUtills.showLogs) Log.v("MyRequests_Fragment", "showNoItemsLayout called myRequestsList is 0");
				showNoItemsLayout();
			}

		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Dismisses any open dialog, shows only the no-items panel, and sets its image and title text
	 * for the empty-request case.
	 */
	private void showNoItemsLayout(){
		try {

			if (progressDialog != null && progressDialog.isShowing()) {
				progressDialog.dismiss();
				progressDialog = null;
			}
			listView_myrequestsFragment.setVisibility(View.GONE);
			layout_listView_myRequestsServicesFragment.setVisibility(View.GONE);
			noInternet_Layout.setVisibility(View.GONE);
			noItems_Layout.setVisibility(View.VISIBLE);

			ImageView image_error_view_layout = (ImageView) noItems_error_view_layout.findViewById(R.id.error_image);
			image_error_view_layout.setBackgroundResource(R.drawable.no_item_error_big);

			TextView txt_title_error_title_layout = (TextView) noItems_error_view_layout.findViewById(R.id.error_title);
			txt_title_error_title_layout.setText(getResources().getString(R.string.noRequestFound));

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
