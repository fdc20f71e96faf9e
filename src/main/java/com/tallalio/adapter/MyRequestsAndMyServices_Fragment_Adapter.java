/*
 * Fills a list of request rows, one map of strings per row, and lets the user cancel a request
 * from a row's popup menu. getView binds each map to a recycled row through Holder and wires two
 * taps: the menu icon opens a popup whose cancel item leads to showDialogCancelRequest, and the
 * picture opens Replies_MyServices_Activity after half a second. Confirming the dialog runs
 * executeCancelMyRequest, whose success path chains into executeMyServicesList, which reloads
 * AppController_TallaLio.myServicesList and redraws. Both tasks share the progressDialog field:
 * the first shows it and, on success, leaves it up for the second to dismiss.
 */
package com.tallalio.adapter;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Handler;
import android.support.v7.widget.PopupMenu;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tallalio.AppController_TallaLio;
import com.tallalio.R;
import com.tallalio.Replies_MyServices_Activity;
import com.tallalio.utill.AppUtills;
import com.tallalio.utill.ProgressDialogCustom_Layout;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class MyRequestsAndMyServices_Fragment_Adapter extends BaseAdapter {
	Context context;
	LayoutInflater inflater = null;
	/**
	 * Parses the leading date part of LastMessageDate in getView; parse stops once the pattern is
	 * matched, so any time text that follows is ignored.
	 */
	SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
	/**
	 * Output pattern for the row's last message date, day first with slashes.
	 */
	SimpleDateFormat sdf1 = new SimpleDateFormat("dd/MM/yyyy");
	/**
	 * Held by reference, not copied; getCount and getView read it on each call, so changes made to
	 * this same list object show after notifyDataSetChanged.
	 */
	ArrayList<HashMap<String, String>> myRequestsServicesList;
	/**
	 * Shared by executeCancelMyRequest and executeMyServicesList; it is created lazily, reused
	 * while present, and set to null only when it is dismissed while showing.
	 */
	ProgressDialog progressDialog;

	/**
	 * Caches a row's views in its tag so recycled rows skip the findViewById lookups.
	 */
	private static class Holder {
		ImageView imageView_categoryMyRequest;
		TextView txt_categoryName, txt_city, txt_requestStatus, txt_totalUserRespond,
				txt_lastMessageDate;
		LinearLayout layout_menuIcon_myRequest, ll_res;
	}

	public MyRequestsAndMyServices_Fragment_Adapter(Context con,
			ArrayList<HashMap<String, String>> myRequestsServicesList) {
		this.context = con;
		inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.myRequestsServicesList = myRequestsServicesList;
		if (AppUtills.showLogs)
			Log.v("MyRequests_Fragment_Adapter",
					"myRequestsServicesList.size()..."
							+ this.myRequestsServicesList.size());
	}

	/**
	 * The row count follows the list size at each call.
	 */
	public int getCount() {
		return myRequestsServicesList.size();
	}

	/**
	 * Returns the position itself as an Integer, not the row's map; callers that need the data
	 * read myRequestsServicesList.
	 */
	public Object getItem(int position) {
		return position;
	}

	public long getItemId(int position) {
		return position;
	}

	/**
	 * Each field below either gets text and is shown or is hidden, so a recycled row does not keep
	 * values from the row it showed before.
	 */
	public View getView(final int position, View convertView, ViewGroup parent) {
		Holder holder;
		// A new row is inflated against parent without attaching, and its views are found once and
		// stored in the tag; a recycled row reuses them.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.myrequests_fragment_adapter,
					parent, false);
			holder = new Holder();
			holder.imageView_categoryMyRequest = (ImageView) convertView
					.findViewById(R.id.imageView_categoryMyRequest);
			holder.layout_menuIcon_myRequest = (LinearLayout) convertView
					.findViewById(R.id.layout_menuIcon_myRequest);
			holder.ll_res = (LinearLayout) convertView
					.findViewById(R.id.ll_res);
			holder.txt_requestStatus = (TextView) convertView
					.findViewById(R.id.txt_requestStatus);
			holder.txt_categoryName = (TextView) convertView
					.findViewById(R.id.txt_categoryName);
			holder.txt_lastMessageDate = (TextView) convertView
					.findViewById(R.id.txt_lastMessageDate);
			holder.txt_city = (TextView) convertView.findViewById(R.id.txt_city);
			holder.txt_totalUserRespond = (TextView) convertView
					.findViewById(R.id.txt_totalUserRespond);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}
		// A missing key makes get return null, and the resulting exception skips the remaining
		// fields of this row until the catch below, leaving them as the recycled view had them.
		try {
			// ll_res is made visible on every bind, whatever state the recycled view was in.
			holder.ll_res.setVisibility(View.VISIBLE);
			// The popup must anchor on this row's icon, so the holder is copied into a final local
			// that the anonymous listener can reach.
			final Holder menuHolder = holder;
			// The listener is replaced on each bind, so the captured position is the row currently
			// shown.
			holder.layout_menuIcon_myRequest
					.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							try {
								PopupMenu popup = new PopupMenu(context,
										menuHolder.layout_menuIcon_myRequest);
								popup.getMenuInflater().inflate(
										R.menu.popup_menu_myrequest,
										popup.getMenu());
								popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
									public boolean onMenuItemClick(
											MenuItem item) {
										// Only the cancel item does anything; any click returns
										// true, so the menu treats it as handled.
										if (item.getItemId() == R.id.menu_cancel) {
											showDialogCancelRequest(position);
										}
										return true;
									}
								});
								popup.show();
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					});
			// The image string is passed unchanged to the shared image loader with its large-image
			// options.
			AppController_TallaLio
					.getImageLoader()
					.displayImage(
							""
									+ myRequestsServicesList.get(position)
											.get("ImageName").toString(),
							holder.imageView_categoryMyRequest,
							AppController_TallaLio.getImageLoaderOptionsBig());
			holder.imageView_categoryMyRequest
					.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							try {
								// The click runs on the main thread, so this Handler posts the
								// Runnable back to it 500 ms after the tap.
								Handler handler = new Handler();
								Runnable runnable = new Runnable() {
									public void run() {
										// Nothing opens once the user has left the screen.
										if (((Activity) context).isFinishing())
											return;
										if (AppUtills.showLogs)
											Log.v("MyRequests_Fragment",
													"listView_myrequestsFragment.setOnItemClickListener called");
										// context must be an Activity for the casts here; the row
										// index goes as a string extra, e.g. position 2 is sent as
										// "2".
										Intent intent1 = new Intent(
												context,
												Replies_MyServices_Activity.class);
										intent1.putExtra(
												"position_myServicesList",
												"" + position);
										((Activity) context)
												.startActivity(intent1);
										((Activity) context)
												.overridePendingTransition(
														R.anim.fade_in,
														R.anim.fade_out);

									}
								};
								handler.postDelayed(runnable, 500);
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					});
			if (AppUtills.showLogs)
				Log.w("myRequestsServicesList  Title", ""
						+ myRequestsServicesList.get(position).get("Title")
								.toString());
			// The status view is hidden for every row and never filled here.
			holder.txt_requestStatus.setVisibility(View.GONE);
			// An empty string or the text "null" in any case hides the title; otherwise it is read
			// as HTML and upper-cased, e.g. "plumber" shows as PLUMBER.
			if (!myRequestsServicesList.get(position).get("Title")
					.equals("")) {
				if (!myRequestsServicesList.get(position).get("Title")
						.equalsIgnoreCase("null")) {
					holder.txt_categoryName.setVisibility(View.VISIBLE);
					if (AppUtills.showLogs)
						Log.v("myRequestsServicesList  Title",
								""
										+ myRequestsServicesList
												.get(position)
												.get("Title").toString());
					holder.txt_categoryName
							.setText(Html.fromHtml(myRequestsServicesList
									.get(position).get("Title").toString()
									.toUpperCase()));
				} else {
					holder.txt_categoryName.setVisibility(View.GONE);
				}
			} else {
				holder.txt_categoryName.setVisibility(View.GONE);
			}
			// A value of the form yyyy-MM-ddTHH:mm:ss has its T replaced by a space, sdf reads the
			// leading date, and sdf1 writes it as dd/MM/yyyy; a parse failure jumps to the outer
			// catch.
			if (!myRequestsServicesList.get(position).get("LastMessageDate")
					.equals("")) {
				if (!myRequestsServicesList.get(position)
						.get("LastMessageDate").equalsIgnoreCase("null")) {
					holder.txt_lastMessageDate.setVisibility(View.VISIBLE);
					holder.txt_lastMessageDate
							.setText(""
									+ sdf1.format(sdf
											.parse(""
													+ myRequestsServicesList
															.get(position)
															.get("LastMessageDate")
															.toString()
															.replace("T",
																	" "))));
				} else {
					holder.txt_lastMessageDate.setVisibility(View.GONE);
				}
			} else {
				holder.txt_lastMessageDate.setVisibility(View.GONE);
			}
			// City follows the same empty or "null" rule as the title and is read as HTML, but
			// keeps its case.
			if (!myRequestsServicesList.get(position).get("City").equals("")) {
				if (!myRequestsServicesList.get(position).get("City")
						.equalsIgnoreCase("null")) {
					holder.txt_city.setVisibility(View.VISIBLE);
					holder.txt_city.setText(Html.fromHtml(myRequestsServicesList
							.get(position).get("City")
							+ ""));
				} else {
					holder.txt_city.setVisibility(View.GONE);
				}
			} else {
				holder.txt_city.setVisibility(View.GONE);
			}
			// The count is shown only when it parses to more than zero; empty, "null", zero and
			// negative values all show "0", e.g. "3" shows 3 and "-1" shows 0.
			if (!myRequestsServicesList.get(position)
					.get("TotalForwardedLead").equals("")) {
				if (!myRequestsServicesList.get(position)
						.get("TotalForwardedLead")
						.equalsIgnoreCase("null")) {
					if (AppUtills.showLogs)
						Log.v("MyRequestsAndMyServices_Fragment_Adapter",
								"TotalForwardedLead..."
										+ Integer.parseInt(myRequestsServicesList
												.get(position)
												.get("TotalForwardedLead")
												.toString()));
					// A value that is not an integer throws here, so the count text keeps what the
					// recycled row had.
					if (Integer.parseInt(myRequestsServicesList
							.get(position).get("TotalForwardedLead")
							.toString()) > 0) {
						holder.txt_totalUserRespond
								.setText(""
										+ myRequestsServicesList
												.get(position)
												.get("TotalForwardedLead")
												.toString());
					} else {
						holder.txt_totalUserRespond.setText("0");
					}
				} else {
					holder.txt_totalUserRespond.setText("0");
				}
			} else {
				holder.txt_totalUserRespond.setText("0");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return convertView;
	}

	/**
	 * Builds a confirmation dialog that only its two buttons close, since setCancelable(false)
	 * makes back presses and outside taps ignored.
	 */
	private void showDialogCancelRequest(final int position) {
		try {
			// The title, submit and cancel views are found by id in the dialog's layout; if one is
			// absent the call throws and the catch shows no dialog.
			final Dialog dialog = AppUtills.createDialog(context, false);
			dialog.setCancelable(false);
			TextView txt_DialogHeadingTitle = (TextView) dialog
					.findViewById(R.id.txt_DialogHeadingTitle);
			// The heading gets text and an icon but stays hidden.
			txt_DialogHeadingTitle.setVisibility(View.GONE);
			txt_DialogHeadingTitle.setText(""
					+ context.getResources().getString(R.string.app_name));
			txt_DialogHeadingTitle
					.setCompoundDrawablesWithIntrinsicBounds(
							R.drawable.app_icon_logo_small, 0, 0, 0);
			TextView txt_DialogTitle = (TextView) dialog
					.findViewById(R.id.txt_DialogTitle);
			txt_DialogTitle.setText(Html.fromHtml(context.getResources()
					.getString(R.string.txt_cancel_myRequest)));
			TextView txt_submit = (TextView) dialog
					.findViewById(R.id.txt_submit);
			txt_submit.setText(context.getResources().getString(
					R.string.txt_cancel_myRequest_yes));
			// Yes closes this dialog before the request starts, so only the progress dialog is
			// left on screen.
			txt_submit.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					try {
						dialog.dismiss();
						executeCancelMyRequest(position);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			});
			TextView txt_cancel = (TextView) dialog
					.findViewById(R.id.txt_cancel);
			txt_cancel.setText(context.getResources().getString(
					R.string.txt_cancel_myRequest_no));
			// No only closes the dialog; nothing is sent.
			txt_cancel.setOnClickListener(new View.OnClickListener() {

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

	// ==========================execute
	// MyRequests_CancelMyRequest==========================
	public void executeCancelMyRequest(final int position) {
		// Sends a status update for the row's RequestCounter and, on a success reply, reloads the
		// whole list from the server instead of removing the row locally.
		try {
			new AsyncTask<Void, Void, String>() {
				@Override
				protected void onPreExecute() {
					try {
						// Reuses a progress dialog left by an earlier task or creates one; it is
						// shown only if not already showing.
						if (progressDialog != null) {
							if (!progressDialog.isShowing()) {
								progressDialog.show();
							}
						} else {
							progressDialog = ProgressDialogCustom_Layout
									.getCustomProgressDialog(context);
							if (!progressDialog.isShowing()) {
								progressDialog.show();
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}

				@Override
				protected String doInBackground(Void... submitdata) {
					String response = "";
					try {
						JSONObject jsnObject = new JSONObject();
						// The row's RequestCounter is read on the background thread, so the list
						// must still hold that position; the status goes as the string "11" with a
						// fixed comment.
						jsnObject.put(
								"RequestCounter",
								myRequestsServicesList.get(position).get(
										"RequestCounter"));
						jsnObject.put("RequestStatus", "11");
						jsnObject.put("Comment", "cancelled by User");
						// The JSON is wrapped by ParseData2Send under the UpdateRequestStatus
						// method and posted to the Api_Url string resource.
						response = AppUtills.callWebService(AppUtills.ParseData2Send(jsnObject,
								"UpdateRequestStatus",
								"MyRequests_Fragment_Adapter"), context
								.getResources().getString(R.string.Api_Url),
								"MyRequests_Fragment_Adapter");

					} catch (Exception e) {
						// Any failure leaves response as an empty string, which makes the
						// JSONObject constructor in onPostExecute throw, sending control to its
						// catch.
						if (AppUtills.showLogs)
							Log.v("MyRequests_Fragment_Adapter",
									"executeCancelMyRequest response get Exception!!");
					}
					return response;
				}

				@Override
				protected void onPostExecute(String resultData) {
					try {
						// A reply whose status is not success, or that is not JSON, dismisses the
						// progress dialog; a success keeps it up for executeMyServicesList.
						JSONObject jsonObj = new JSONObject(resultData);
						if (jsonObj.getString("status").equalsIgnoreCase(
								"success")) {
							if (AppUtills.showLogs)
								Log.e("MyRequests_Fragment_Adapter",
										"executeCancelMyRequest executed...Successfully...");
							if (AppUtills.showLogs)
								Log.v("MyRequests_Fragment_Adapter",
										"executeMyRequestsList called");
							executeMyServicesList();
						} else {
							if (progressDialog != null) {
								if (progressDialog.isShowing()) {
									progressDialog.dismiss();
									progressDialog = null;
								}
							}
							if (AppUtills.showLogs)
								Log.v("MyRequests_Fragment_Adapter",
										"executeCancelMyRequest response status get Failed!!");
						}

					} catch (Exception e) {
						e.printStackTrace();
						// No Need for Alert
						if (progressDialog != null) {
							if (progressDialog.isShowing()) {
								progressDialog.dismiss();
								progressDialog = null;
							}
						}
					}
				}
			}.execute(null, null, null);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}


	// ==========================executeGetMyServicesList==========================
	private void executeMyServicesList() {
		// Fetches the user's list with IsRequest set to "false", caches the raw reply, and
		// rebuilds AppController_TallaLio.myServicesList from it.
		try {
			new AsyncTask<Void, Void, String>() {
				@Override
				protected void onPreExecute() {
					try {
						if (progressDialog != null) {
							if (!progressDialog.isShowing()) {
								progressDialog.show();
							}
						} else {
							progressDialog = ProgressDialogCustom_Layout
									.getCustomProgressDialog(context);
							if (!progressDialog.isShowing()) {
								progressDialog.show();
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}

				@Override
				protected String doInBackground(Void... submitdata) {
					String response = "";
					try {
						JSONObject jsnObject = new JSONObject();
						// UserId and LoginUserId both take the stored UserId, or an empty string
						// if none is stored.
						jsnObject
								.put("UserId",
										""
												+ AppController_TallaLio
														.getSpUserInfoTallalio()
														.getString("UserId",
																""));
						// Location comes from the shared static fields as they are at send time.
						jsnObject.put("Latitude", AppController_TallaLio.latitute);
						jsnObject.put("Longitude", AppController_TallaLio.longitude);
						jsnObject
								.put("LoginUserId",
										""
												+ AppController_TallaLio
														.getSpUserInfoTallalio()
														.getString("UserId",
																""));
						jsnObject.put("IsRequest", "false");
						response = AppUtills.callWebService(AppUtills.ParseData2Send(jsnObject,
								"UserRequestAndProvideWithMessage",
								"MyRequests_Fragment_Adapter"), context
								.getResources().getString(R.string.Api_Url),
								"MyRequests_Fragment_Adapter");
					} catch (Exception e) {
						if (AppUtills.showLogs)
							Log.v("MyRequests_Fragment_Adapter",
									"executeMyRequestsList response get Exception!!");
					}
					return response;
				}

				@Override
				protected void onPostExecute(String resultData) {
					try {
						// The dialog is dismissed before any parsing, so every reply, good or bad,
						// ends the spinner left by either task.
						if (progressDialog != null) {
							if (progressDialog.isShowing()) {
								progressDialog.dismiss();
								progressDialog = null;
							}
						}
						JSONObject jsonObj = new JSONObject(resultData);
						if (jsonObj.getString("status").equalsIgnoreCase(
								"success")) {
							if (AppUtills.showLogs)
								Log.e("MyRequests_Fragment_Adapter",
										"executeMyRequestsList executed...Successfully...");
							// The raw reply is cached under "MyServicesList" before it is parsed.
							AppUtills.putInCache("MyServicesList",
									resultData,
									AppController_TallaLio.getCacheManager());
							if (AppUtills.showLogs)
								Log.v("MyRequests_Fragment_Adapter",
										"getMyRequestsListResult..resultData.."
												+ resultData);
							JSONObject data = new JSONObject(resultData);
							// Getting JSON Array node
							JSONArray objJsonData = data.getJSONArray("data");
							// The shared list is cleared only after the reply says success and
							// holds a data array, so a failed call keeps the old rows.
							AppController_TallaLio.myServicesList.clear();
							// This repeats the check made on jsonObj, so it passes whenever
							// control gets here.
							if (data.getString("status").equalsIgnoreCase(
									"success")) {
								for (int i = 0; i < objJsonData.length(); i++) {
									JSONObject obj = objJsonData
											.getJSONObject(i);
									// Entries whose Title is empty or the text "null" are skipped,
									// so the shared list can be shorter than the data array.
									if (!obj.getString("Title").toString()
											.equals("")) {
										if (!obj.getString("Title").toString()
												.equalsIgnoreCase("null")) {
										// Each kept entry becomes a map of fourteen string fields;
										// getString throws if one is missing, and the catch then
										// leaves the list with only the entries added before it.
										HashMap<String, String> map = new HashMap<String, String>();
										map.put("IsRequest", obj
												.getString("IsRequest")
												.toString());
										map.put("RequestProvideParentId",
												obj.getString(
														"RequestProvideParentId")
														.toString());
										map.put("Title", obj.getString("Title")
												.toString());
										map.put("UserRequestProvideRelationId",
												obj.getString(
														"UserRequestProvideRelationId")
														.toString());
										map.put("ImageName", obj.getString(
												"ImageName").toString());
										map.put(
												"TotalForwardedLead",
												obj.getString(
														"TotalForwardedLead")
														.toString());
										map.put(
												"LastMessageByUserId",
												obj.getString(
														"LastMessageByUserId")
														.toString());
										map.put("LastMessageBy", obj.getString(
												"LastMessageBy").toString());
										map.put("Createdby",
												obj.getString("Createdby")
														.toString());
										map.put(
												"LastMessageDate",
												obj.getString(
														"LastMessageDate")
														.toString());
										map.put("IsRead", obj
												.getString("IsRead").toString());
										map.put("City", obj.getString("City")
												.toString());
										map.put("RequestStatus",obj.getString("RequestStatus").toString());
										map.put("RequestCounter",obj.getString("RequestCounter").toString());
										AppController_TallaLio.myServicesList
												.add(map);
									}
									}
								}
							}
							if (AppUtills.showLogs)
								Log.e("MyRequests_Fragment_Adapter",
										"myServicesList..."
												+ AppController_TallaLio.myServicesList);
							// Redraws from myRequestsServicesList. The reloaded rows appear here
							// only if that is the same list object as
							// AppController_TallaLio.myServicesList.
							notifyDataSetChanged();
						}

					} catch (Exception e) {
						// Any parse error ends here; the list may already be cleared, and no
						// redraw is requested.
						if (progressDialog != null) {
							if (progressDialog.isShowing()) {
								progressDialog.dismiss();
								progressDialog = null;
							}
						}
						e.printStackTrace();
						// No Need For Alert
					}
				}
			}.execute(null, null, null);
		} catch (Exception e) {
			// Reached only if starting the task throws; the dialog is dismissed and cleared if
			// showing, so a later call creates a fresh one.
			if (progressDialog != null) {
				if (progressDialog.isShowing()) {
					progressDialog.dismiss();
					progressDialog = null;
				}
			}
			e.printStackTrace();
		}
	}
}
