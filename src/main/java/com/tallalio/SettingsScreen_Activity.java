/*
 * Loads the user's notification settings into the shared AppController_TallaLio.settingDetailsList
 * and into the switches, then turns the switch states back into an update request when the user
 * leaves. Data flows from the server or the cached JSON into saveSettingDetailsList, which fills
 * the list and sets isSettingsLoaded. On Back or Up, updateSettings reads the switches, maps each
 * one that is on to its SettingId through that list, and hands the packed request to a background
 * service. The server load is asynchronous, so a user who leaves before it returns sends nothing.
 */
package com.tallalio;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.util.Log;
import android.view.MenuItem;

import com.tallalio.service.UpdateSetting_FollowCategory;
import com.tallalio.utill.AppUtills;
import com.tallalio.utill.CacheClass;
import com.tallalio.utill.Switch;
import com.tallalio.utill.Switch.OnCheckListener;
import com.tallalio.utill.objectcache.GetCallback;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Shows eight notification switches, filled from the server "Setting" call or from the cached
 * response when offline. On leaving, once the settings have loaded, the SettingIds of the switches
 * that are on are sent through the UpdateSetting_FollowCategory service.
 */
@SuppressLint("NewApi")
public class SettingsScreen_Activity extends ActionBarActivity
{
	
	/**
	 * Each switch is paired with one TagName of the settings response only by string comparison,
	 * in saveSettingDetailsList and in getSelectedSeetingId, so a new switch needs an entry in
	 * both places.
	 */
	Switch someoneJoin_switch, newPost_switch, new_review_switch,
			incompleteProfile_switch, newNearPost_switch,
			user_following_switch, unreplied_message_switch, postUserFollowing_switch;

	// Set once the switches show the user's settings, from the server or the cache. Until then
	// leaving the screen sends nothing, so the layout defaults never overwrite them.
	boolean isSettingsLoaded = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.settingsscreen_activity);
		// One try block wraps the whole setup, so a switch id missing from the layout leaves a
		// null field whose setOncheckListener call throws, and every listener after it is never
		// set.
		try
		{
			if (AppUtills.showLogs)
				Log.v("SettingsScreen_Activity", "called");

			getSupportActionBar().setDisplayShowHomeEnabled(true);
			getSupportActionBar().setDisplayHomeAsUpEnabled(true);
			getSupportActionBar().setHomeButtonEnabled(true);
			getSupportActionBar().setTitle("Settings");

			// The casts assume each id is a com.tallalio.utill.Switch; any other view type throws
			// ClassCastException, which the outer catch prints.
			someoneJoin_switch = (Switch) findViewById(R.id.someoneJoin_switch);
			newPost_switch = (Switch) findViewById(R.id.newPost_switch);
			new_review_switch = (Switch) findViewById(R.id.new_review_switch);
			incompleteProfile_switch = (Switch) findViewById(R.id.incompleteProfile_switch);

			newNearPost_switch = (Switch) findViewById(R.id.newNearPost_switch);
			user_following_switch = (Switch) findViewById(R.id.user_following_switch);
			unreplied_message_switch = (Switch) findViewById(R.id.unreplied_message_switch);
			postUserFollowing_switch = (Switch) findViewById(R.id.postUserFollowing_switch);

			// The offline path reads the "settingDetailsList" cache entry, which is written only
			// after a successful server response. With nothing cached, the switches keep their
			// layout defaults and leaving the screen sends nothing.
			if(AppUtills.isNetworkAvailable(SettingsScreen_Activity.this))
			{
				// Returns at once; onPostExecute is queued on the UI thread, so it cannot run
				// before this onCreate finishes and the listeners below are already set when
				// server values arrive.
				getSaveSetting();
			}
			else
			{
				// The alert shows before the cache lookup, whether or not a cached response
				// exists.
				AppUtills.alertDialog(SettingsScreen_Activity.this, getResources().getString(R.string.Network_Alert_setting));
				
				// Offline: fall back to the last cached settings response
				AppController_TallaLio.getCacheManager().getAsync("settingDetailsList", CacheClass.class, AppController_TallaLio.getObjectType(),
						new GetCallback<CacheClass>() 
				{
					public void onSuccess(final CacheClass myObject) 
					{
						if (myObject != null)
						{
							try 
							{
								// The cached string is the full body stored in onPostExecute, so
								// it goes through the same parser; its status is not checked again
								// because only success responses are cached.
								saveSettingDetailsList(myObject.getSaveString().toString());
							}
							catch (Exception e)
							{	
								e.printStackTrace();
							}
						}
						else
						{
							if (AppUtills.showLogs)
							Log.v("SettingsScreen_Activity","NoInternet called");
						}
					}
					// A failed read ends like an empty cache: layout defaults stay and
					// isSettingsLoaded stays false.
					public void onFailure(Exception e) {
					if (AppUtills.showLogs)
						Log.v("SettingsScreen_Activity", "NoInternet called");
					}
				});
				
			}

			// Each listener sets its switch to the state it reports; getSelectedSeetingId later
			// reads isCheck(), so this state is what gets sent.
			someoneJoin_switch.setOncheckListener(new OnCheckListener() 
			{
				public void onCheck(Switch view, boolean on) 
				{
					try
					{
						if (on)
						  someoneJoin_switch.setChecked(true);
						else
					      someoneJoin_switch.setChecked(false);
					}
					catch (Exception e)
					{
						e.printStackTrace();
					}
				}
			});

			newPost_switch.setOncheckListener(new OnCheckListener()
			{
				public void onCheck(Switch view, boolean on)
				{
					try
					{
						if (on)
						  newPost_switch.setChecked(true);
						else
					      newPost_switch.setChecked(false);
					}
					catch (Exception e)
					{
						e.printStackTrace();
					}
				}
			});

			new_review_switch.setOncheckListener(new OnCheckListener() 
			{

				public void onCheck(Switch view, boolean on) 
				{
					try 
					{
						if (on)
						  new_review_switch.setChecked(true);
						else
						  new_review_switch.setChecked(false);

					} catch (Exception e) 
					{
						e.printStackTrace();
					}

				}
			});

			incompleteProfile_switch.setOncheckListener(new OnCheckListener() 
			{

				public void onCheck(Switch view, boolean on)
				{
					try 
					{
						if (on)
						  incompleteProfile_switch.setChecked(true);
						else
						  incompleteProfile_switch.setChecked(false);

					} catch (Exception e) 
					{
						e.printStackTrace();
					}
				}
			});

			newNearPost_switch.setOncheckListener(new OnCheckListener() 
			{

				public void onCheck(Switch view, boolean on)
				{
					try 
					{
						if (on)
						  newNearPost_switch.setChecked(true);
						else
						  newNearPost_switch.setChecked(false);

					} catch (Exception e) 
					{
						e.printStackTrace();
					}
				}
			});

			user_following_switch.setOncheckListener(new OnCheckListener()
			{
				public void onCheck(Switch view, boolean on)
				{
					try 
					{
						if (on)
						  user_following_switch.setChecked(true);
						else
						  user_following_switch.setChecked(false);

					} 
					catch (Exception e) 
					{
						e.printStackTrace();
					}
				}
			});

			unreplied_message_switch.setOncheckListener(new OnCheckListener() 
			{

				public void onCheck(Switch view, boolean on)
				{
					try 
					{
						if (on)
						  unreplied_message_switch.setChecked(true);
						else
						  unreplied_message_switch.setChecked(false);

					}
					catch (Exception e) 
					{
						e.printStackTrace();
					}
				}
			});

			postUserFollowing_switch.setOncheckListener(new OnCheckListener() 
			{

				public void onCheck(Switch view, boolean on) 
				{
					try 
					{
						if (on)
						  postUserFollowing_switch.setChecked(true);
						else
						  postUserFollowing_switch.setChecked(false);

					} catch (Exception e) 
					{
						e.printStackTrace();
					}
				}
			});
		} 
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	private void getSaveSetting() 
	{
		try 
		{
			new AsyncTask<Void, Void, String>() 
			{
				protected String doInBackground(Void... params)
				{
					// Starts as "" so that a failed call still reaches onPostExecute. There new
					// JSONObject("") throws and is caught: nothing is cached, the switches stay
					// unchanged and the network alert shows.
					String response = "";
					try 
					{
						JSONObject jobj = new JSONObject();
						// With no UserId stored in the preferences, "" is put in the request and
						// the call is still made.
						jobj.put("UserId", AppController_TallaLio.getSpUserInfoTallalio().getString("UserId", ""));
						response = AppUtills.callWebService(
								AppUtills.ParseData2Send(jobj, "Setting", "SettingsScreen_Activity"),
								getResources().getString(R.string.Api_Url), "SettingsScreen_Activity");
					}
					catch (Exception e) 
					{
						if (AppUtills.showLogs)
							Log.v("SettingsScreen_Activity", "getSaveSetting response get Exception!!");
					}
					return response;
				}

				// Runs on the UI thread, which is why saveSettingDetailsList can set the switches
				// directly from here.
				protected void onPostExecute(String resultData) 
				{
					try
					{
						// getString throws when the body has no "status" key, which reaches the
						// catch and shows the network alert; a present non-success status only
						// logs, with no alert and no cache write. Example:
						// {"status":"SUCCESS","data":[...]} passes because the match ignores case.
						if (new JSONObject(resultData).getString("status").equalsIgnoreCase("success")) 
						{
								if (AppUtills.showLogs)
									Log.v("SettingsScreen_Activity","getSaveSetting executed...Successfully...");
								
								// Cached before parsing, so a body whose "data" later fails to
								// parse is still stored and the offline path will read that same
								// body.
								AppUtills.putInCache("settingDetailsList", resultData,
										AppController_TallaLio.getCacheManager());
								
								saveSettingDetailsList(resultData);
						}
						else 
						{
							if (AppUtills.showLogs)
								Log.v("SettingsScreen_Activity","getSaveSetting response get Failed!!");
						}
					}
					catch (Exception e) 
					{
						e.printStackTrace();
						AppUtills.alertDialog(SettingsScreen_Activity.this, getResources().getString(R.string.txt_networkAlert));
					}
				}
			}.execute(null, null, null);
		} 
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * Shared by the server and cache paths. getJSONArray throws when "data" is missing or not an
	 * array, and the catch then leaves the list, the switches and isSettingsLoaded as they were;
	 * an empty array does the same, since the list is cleared only when there is at least one
	 * entry.
	 */
	private void saveSettingDetailsList(String resultData)
	{
		try 
		{
			JSONArray dataArray = new JSONObject(resultData).getJSONArray("data");
			if (dataArray.length() > 0)
			{
				// Cleared before the loop, so if a later entry lacks SettingId, TagName or Status,
				// getString throws, parsing stops, the list keeps only the earlier entries and
				// isSettingsLoaded stays false, so leaving the screen sends nothing.
				AppController_TallaLio.settingDetailsList.clear();
				for (int i = 0; i < dataArray.length(); i++)
				{
					HashMap<String, String> map = new HashMap<String, String>();
					JSONObject jobj_data = dataArray.getJSONObject(i);
					map.put("SettingId", jobj_data.getString("SettingId").toString());
					map.put("TagName", jobj_data.getString("TagName").toString());
					map.put("Status", jobj_data.getString("Status").toString());
					AppController_TallaLio.settingDetailsList.add(map);
					if (AppUtills.showLogs)
						Log.v("SettingsScreen_Activity","SettingId " + jobj_data.getString("SettingId"));
					if (AppUtills.showLogs)
						Log.v("SettingsScreen_Activity","TagName " + jobj_data.getString("TagName"));
					if (AppUtills.showLogs)
						Log.v("SettingsScreen_Activity","Status " + jobj_data.getString("Status"));
					
					// Boolean.parseBoolean gives true only for "true" in any letter case. Example:
					// Status "True" turns the switch on, while "1", "yes" or "" turn it off. An
					// entry whose TagName matches no switch is still kept in the list but changes
					// no switch.
					if (jobj_data.getString("TagName").equals("postUserFollowing"))
					{
						boolean status_Result = Boolean.parseBoolean(jobj_data.getString("Status"));
						postUserFollowing_switch.setChecked(status_Result);
					}
					if (jobj_data.getString("TagName").equals("someoneJoin"))
					{
						boolean status_Result = Boolean.parseBoolean(jobj_data.getString("Status"));
						someoneJoin_switch.setChecked(status_Result);
					}
					if (jobj_data.getString("TagName").equals("user_following"))
					{
						boolean status_Result = Boolean.parseBoolean(jobj_data.getString("Status"));
						user_following_switch.setChecked(status_Result);
					}
					if (jobj_data.getString("TagName").equals("newPost"))
					{
						boolean status_Result = Boolean.parseBoolean(jobj_data.getString("Status"));
						newPost_switch.setChecked(status_Result);
					}
					if (jobj_data.getString("TagName").equals("unreplied_message"))
					{
						boolean status_Result = Boolean.parseBoolean(jobj_data.getString("Status"));
						unreplied_message_switch.setChecked(status_Result);
					}
					if (jobj_data.getString("TagName").equals("new_review"))
					{
						boolean status_Result = Boolean.parseBoolean(jobj_data.getString("Status"));
						new_review_switch.setChecked(status_Result);
					}
					if (jobj_data.getString("TagName").equals("newNearPost"))
					{
						boolean status_Result = Boolean.parseBoolean(jobj_data.getString("Status"));
						newNearPost_switch.setChecked(status_Result);
					}
					if (jobj_data.getString("TagName").equals("incompleteProfile"))
					{
						boolean status_Result = Boolean.parseBoolean(jobj_data.getString("Status"));
						incompleteProfile_switch.setChecked(status_Result);
					}
				}
				if (AppUtills.showLogs)
					Log.v("SettingsScreen_Activity","AppController_TallaLio.settingDetailsList "+ AppController_TallaLio.settingDetailsList);
				// Reached only after every entry has parsed; this is the single place that lets
				// updateSettings send.
				isSettingsLoaded = true;
			}
		}
		catch (Exception e) 
		{
			e.printStackTrace();
		}
	}

	 protected void onDestroy()
	 {
		    super.onDestroy();
		    try 
		    {
		     // Runs after super.onDestroy(); any exception is printed and teardown goes on.
		     overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
		    } 
		    catch (Exception e)
		    {
		     e.printStackTrace();
		    }
	 }
	
	@Override
	public void onBackPressed() 
	{
		if (AppUtills.showLogs)
			Log.v("SettingsScreen_Activity", "onBackPressed updateSettingscalled");
		// updateSettings calls finish() itself only when the settings were loaded, so this call is
		// what closes the screen when it returned early.
		updateSettings();

		finish();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			// finish() only marks the activity to close once this handler returns, so
			// updateSettings can still read the switches and start the service afterwards.
			finish();
			updateSettings();
			overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
			break;

		default:
			break;
		}
		return super.onOptionsItemSelected(item);
	}

	private void updateSettings()
	{
		try 
		{
			if (!isSettingsLoaded)
				return;
			JSONObject jobj = new JSONObject();
			jobj.put("UserId", AppController_TallaLio.getSpUserInfoTallalio().getString("UserId", ""));
			// The comma-separated ids of the switches that are on. When no switch is on, an empty
			// string is sent.
			jobj.put("Settingid", getSelectedSeetingId());
			// ParseData2Send packs the JSON with the method name "UpdateSetting"; the service gets
			// this prebuilt string under the "requestdata" extra and needs nothing else from this
			// screen.
			String requestdata = AppUtills.ParseData2Send(jobj,"UpdateSetting", "SettingsScreen_Activity");
			if (AppUtills.showLogs)
				Log.v("SettingsScreen_Activity", "UpdateSetting requestdata"+ requestdata);
			
			// The screen closes here even if starting the service below throws; such an exception
			// is only printed.
			finish();
			// The update request is sent from a background service
			Intent i = new Intent(SettingsScreen_Activity.this,UpdateSetting_FollowCategory.class);
			i.putExtra("requestdata", requestdata);
			// A started Service is not tied to this activity, so the update can complete after the
			// screen has been destroyed.
			startService(i);
		} catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	// Builds a comma-separated list of the SettingIds whose switches are on
	private String getSelectedSeetingId()
	{
		// Ids are appended in the fixed order of the checks below, not in response order. Example:
		// with someoneJoin (SettingId 2) and newPost (SettingId 5) on and every other switch off,
		// the result is "2,5". Two list entries tagged newPost would add both ids.
		String Settingid = "";
		try 
		{
			// Each check scans the whole shared list, so a switch that is on but whose TagName is
			// absent from the list adds nothing.
			if (postUserFollowing_switch.isCheck())
			{
				for (int i = 0; i < AppController_TallaLio.settingDetailsList.size(); i++)
				{
					if (AppController_TallaLio.settingDetailsList.get(i).get("TagName").equals("postUserFollowing"))
					{
						if (Settingid.equals(""))
							Settingid = AppController_TallaLio.settingDetailsList.get(i).get("SettingId").toString();
						else
							Settingid = Settingid + ","+ AppController_TallaLio.settingDetailsList.get(i).get("SettingId").toString();
					}
				}
			}
			if (someoneJoin_switch.isCheck())
			{
				for (int i = 0; i < AppController_TallaLio.settingDetailsList.size(); i++)
				{
					if (AppController_TallaLio.settingDetailsList.get(i).get("TagName").equals("someoneJoin"))
					{
						if (Settingid.equals(""))
							Settingid = AppController_TallaLio.settingDetailsList.get(i).get("SettingId").toString();
						else
							Settingid = Settingid + ","+ AppController_TallaLio.settingDetailsList.get(i).get("SettingId").toString();
					}
				}
			}
			if (user_following_switch.isCheck())
			{
				for (int i = 0; i < AppController_TallaLio.settingDetailsList.size(); i++)
				{
					if (AppController_TallaLio.settingDetailsList.get(i).get("TagName").equals("user_following"))
					{
						if (Settingid.equals(""))
							Settingid = AppController_TallaLio.settingDetailsList.get(i).get("SettingId").toString();
						else
							Settingid = Settingid + ","+ AppController_TallaLio.settingDetailsList.get(i).get("SettingId").toString();
					}
				}
			}
			if (newPost_switch.isCheck())
			{
				for (int i = 0; i < AppController_TallaLio.settingDetailsList.size(); i++)
				{
					if (AppController_TallaLio.settingDetailsList.get(i).get("TagName").equals("newPost"))
					{
						if (Settingid.equals(""))
							Settingid = AppController_TallaLio.settingDetailsList.get(i).get("SettingId").toString();
						else
							Settingid = Settingid + ","+ AppController_TallaLio.settingDetailsList.get(i).get("SettingId").toString();
					}
				}
			}
			if (unreplied_message_switch.isCheck())
			{
				for (int i = 0; i < AppController_TallaLio.settingDetailsList.size(); i++)
				{
					if (AppController_TallaLio.settingDetailsList.get(i).get("TagName").equals("unreplied_message"))
					{
						if (Settingid.equals(""))
							Settingid = AppController_TallaLio.settingDetailsList.get(i).get("SettingId").toString();
						else
							Settingid = Settingid + ","+ AppController_TallaLio.settingDetailsList.get(i).get("SettingId").toString();
					}
				}
			}
			if (new_review_switch.isCheck())
			{
				for (int i = 0; i < AppController_TallaLio.settingDetailsList.size(); i++)
				{
					if (AppController_TallaLio.settingDetailsList.get(i).get("TagName").equals("new_review"))
					{
						if (Settingid.equals(""))
							Settingid = AppController_TallaLio.settingDetailsList.get(i).get("SettingId").toString();
						else
							Settingid = Settingid + ","+ AppController_TallaLio.settingDetailsList.get(i).get("SettingId").toString();
					}
				}
			}
			if (newNearPost_switch.isCheck())
			{
				for (int i = 0; i < AppController_TallaLio.settingDetailsList.size(); i++)
				{
					if (AppController_TallaLio.settingDetailsList.get(i).get("TagName").equals("newNearPost"))
					{
						if (Settingid.equals(""))
							Settingid = AppController_TallaLio.settingDetailsList.get(i).get("SettingId").toString();
						else
							Settingid = Settingid + ","+ AppController_TallaLio.settingDetailsList.get(i).get("SettingId").toString();
					}
				}
			}
			if (incompleteProfile_switch.isCheck())
			{
				for (int i = 0; i < AppController_TallaLio.settingDetailsList.size(); i++)
				{
					if (AppController_TallaLio.settingDetailsList.get(i).get("TagName").equals("incompleteProfile"))
					{
						if (Settingid.equals(""))
							Settingid = AppController_TallaLio.settingDetailsList.get(i).get("SettingId").toString();
						else
							Settingid = Settingid + ","+ AppController_TallaLio.settingDetailsList.get(i).get("SettingId").toString();
					}
				}
			}
		}
		catch (Exception e) 
		{
			// An exception returns the ids gathered so far; for example, a list entry with no
			// TagName key makes get(...).equals throw NullPointerException part way through.
			e.printStackTrace();
		}
		return Settingid;
	}
}
