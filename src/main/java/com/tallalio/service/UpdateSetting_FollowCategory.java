/*
 * Sends one settings update, taken from the starting intent's "requestdata" extra, to the web
 * service off the main thread, then stops the service. onStartCommand passes the extra to
 * UpdateSetting, which runs the call in an AsyncTask. onPostExecute parses the reply as JSON and
 * calls stopSelf on success, on a non-success status, and when parsing fails. Binding is not
 * supported, since onBind returns null.
 */
package com.tallalio.service;

import android.app.Service;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.IBinder;
import android.util.Log;

import com.tallalio.R;
import com.tallalio.utill.AppUtills;

import org.json.JSONObject;

public class UpdateSetting_FollowCategory extends Service {

	@Override
	public IBinder onBind(Intent intent) 
	{
		return null;
	}
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) 
	{
		
		if(AppUtills.showLogs)
		{
			Log.v("UpdateSetting_FollowCategory Service Started","called");
		}
		// A restart of the sticky service brings no intent, and so no request to send.
		if(intent == null)
		{
			stopSelf();
			return START_NOT_STICKY;
		}
		UpdateSetting(intent.getStringExtra("requestdata"));
		
		// The base implementation returns START_STICKY, which is why a restart can arrive with a
		// null intent.
		return super.onStartCommand(intent, flags, startId);
	}
	public void UpdateSetting(final String requestData)
	{
		if(AppUtills.showLogs)
		{
			Log.v("UpdateSetting_FollowCategory Service","UpdateSetting called");
		}
		
		AsyncTask<Void, Void, String> task = new AsyncTask<Void, Void, String>() 
		{
			@Override
			protected String doInBackground(Void... params) {
				String responseData="";
				try
				{
					responseData = AppUtills.callWebService(requestData, getResources().getString(R.string.Api_Url),"UpdateSetting_FollowCategory");
				} 
				catch (Exception e)
				{
					stopSelf();
					if(AppUtills.showLogs)
					{
						Log.v("UpdateSetting_FollowCategory","UpdateSetting response get Exception Service Stoped!!");
					}
				}
				// After an exception this is still "", so the JSON parse in onPostExecute throws
				// and its catch stops the service again.
				return responseData;
			}
			@Override
			protected void onPostExecute(String resultData)
			{
				try 
				{
					JSONObject object=new JSONObject(resultData);
					
					// A missing "status" key makes getString throw, so that case also ends in the
					// catch.
					if(object.getString("status").equalsIgnoreCase("success"))
					{
						if(AppUtills.showLogs)
						{
							Log.e("UpdateSetting_FollowCategory","UpdateSetting executed...Successfully...");
						}
						stopSelf();
					}
					else
					{
						stopSelf();
						if(AppUtills.showLogs)
						{
							Log.v("SubCategory_SearchNewRequest_Activity","UpdateSetting response get Failed Service Stoped!!");
						}
					}
				}
				catch (Exception e)
				{
					stopSelf();
					e.printStackTrace();
				}
			}
		};
		
		task.execute(null, null, null);
	}
}
