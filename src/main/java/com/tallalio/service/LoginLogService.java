/*
 * Sends one login log entry for the signed-in user to the server, then stops itself. onCreate
 * checks the network and two shared-preference values. Only when all three checks pass does
 * executeLoginLog post the stored UserId under the LoginLog action on a background thread. The
 * reply is logged but never examined.
 */
package com.tallalio.service;

import android.app.Service;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.IBinder;
import android.util.Log;

import com.tallalio.AppController_TallaLio;
import com.tallalio.R;
import com.tallalio.utill.AppUtills;

import org.json.JSONObject;

public class LoginLogService extends Service {


    /**
     * Work happens here rather than in onStartCommand, so at most one request is sent per created
     * instance.
     */
    @Override
    public void onCreate() {
        super.onCreate();
        try {
            if (AppUtills.showLogs) {
                Log.v("LoginLogService", "onCreate is called");
            }
            // Checks the network first, so an offline device stops the service without reading
            // preferences.
            if (AppUtills.isNetworkAvailable(LoginLogService.this)) {
                // Both a true "is_Login" flag and a non-empty "UserId" are required. Any missing
                // condition stops the service without a request.
                if (AppController_TallaLio.getSpIsLoginTallalio().getBoolean("is_Login", false)) {
                    // The empty-string default makes a missing UserId key behave the same as an
                    // empty value.
                    if (!AppController_TallaLio.getSpUserInfoTallalio().getString("UserId", "").toString().equals("")) {
                        if (AppUtills.showLogs) {
                            Log.v("LoginLogService", "onCreate executeLoginLog() called user id: " + AppController_TallaLio.getSpUserInfoTallalio().getString("UserId", "").toString());
                        }
                        executeLoginLog();
                    } else {
                        stopSelf();
                        if (AppUtills.showLogs) {
                            Log.v("LoginLogService", "onCreate User ID not found else called");
                        }
                    }
                } else {
                    stopSelf();
                    if (AppUtills.showLogs) {
                        Log.v("LoginLogService", "onCreate GCM ID not found else called");
                    }
                }
            } else {
                stopSelf();
                if (AppUtills.showLogs) {
                    Log.v("LoginLogService", "onCreate internet not found else called");
                }
            }


        } catch (Exception e) {
            stopSelf();
            e.printStackTrace();
        }
    }

    /**
     * This is used in the background for sending the login log of the user to the server.
     */
    private void executeLoginLog() {
        // Runs the request on a background thread through AsyncTask and stops the service in
        // onPostExecute on the main thread.
        new AsyncTask<Void, Void, String>() {

            @Override
            protected String doInBackground(Void... params) {
                String response = "";
                try {
                    JSONObject jobj = new JSONObject();
                    // UserId is read again from preferences rather than passed in from onCreate,
                    // so the value at send time is the one posted.
                    jobj.put("UserId", AppController_TallaLio.getSpUserInfoTallalio().getString("UserId", "").toString());
                    // Uses the ParseData2Send overload that takes a JSON object, carrying the
                    // UserId along with the LoginLog action.
                    response = AppUtills.callWebService(AppUtills.ParseData2Send(jobj, "LoginLog", "LoginLogService"), getResources().getString(R.string.Api_Url), "LoginLogService");
                } catch (Exception e) {
                    stopSelf();
                }
                return response;
            }

            @Override
            protected void onPostExecute(String result) {
                // Stops whether the call succeeded, failed or returned empty.
                stopSelf();
                if (AppUtills.showLogs) {
                    Log.v("LoginLogService", "onCreate internet not found else called result" + result);
                }
            }
        }.execute(null, null, null);
    }

    /**
     * Binding is not supported; returning null offers no interface.
     */
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        try {
            stopSelf();
            if (AppUtills.showLogs) {
                Log.v("LoginLogService", "onDestroy is called");
            }

        } catch (Exception e) {
            e.printStackTrace();
            stopSelf();
        }

    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (AppUtills.showLogs) {
            Log.v("LoginLogService", "onStartCommand is called");
        }
        return super.onStartCommand(intent, flags, startId);
    }
}
