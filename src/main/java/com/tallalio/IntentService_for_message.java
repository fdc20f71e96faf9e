package com.tallalio;

import android.app.IntentService;
import android.content.Intent;
import android.util.Log;

/**
 * Relays the stored-code event: each start sends one broadcast with action "otp" and no extras.
 */
public class IntentService_for_message extends IntentService {
    /** 
     * A constructor is required, and must call the super IntentService(String)
     * constructor with a name for the worker thread.
     */
    public IntentService_for_message() {
        // The worker thread name differs from the class name; it appears only in thread listings.
        super("UpdateService");
    }

    /**
     * The IntentService calls this method from the default worker thread with
     * the intent that started the service. When this method returns, IntentService
     * stops the service, as appropriate.
     */
    @Override
    protected void onHandleIntent(Intent intent) {
        Log.d("UpdateService", "About to execute MyTask");
        Intent intent_;
        intent_=new Intent("otp");
        sendBroadcast(intent_);

    }
 
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
    		Log.i("asdasd", "here..!");
      return super.onStartCommand(intent, flags, startId);
    }
}
