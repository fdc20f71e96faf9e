/*
 * Reads each incoming SMS broadcast. When the message comes from one fixed sender address, it
 * takes the four characters starting at the first digit of the body, stores them under "OTP" in
 * the user-info preferences and starts IntentService_for_message. Every failure ends quietly, with
 * nothing stored.
 */
package com.tallalio;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.telephony.SmsMessage;
import android.util.Log;

import com.tallalio.utill.AppUtills;

public class IncomingSms extends BroadcastReceiver{
    @Override
    public void onReceive(Context context, Intent intent) {
        Bundle bundle = intent.getExtras();
        if (bundle != null){
            String message="";
            String ph="";
            try{
                // Only pdus[0] is decoded, so a message split over several PDUs contributes just
                // its first part. Any decoding error returns before the sender test.
                Object[] pdus = (Object[]) bundle.get("pdus");
                SmsMessage currentMessage = SmsMessage.createFromPdu((byte[]) pdus[0]);

                ph = currentMessage.getDisplayOriginatingAddress();
                message=currentMessage.getDisplayMessageBody();

                if(AppUtills.showLogs)
                    Log.v("GcmBroadcastReceiver", "currentMessage .getDisplayMessageBody() length is  "
                            + message.length());

                if(AppUtills.showLogs)
                    Log.v("GcmBroadcastReceiver", "ph  is  "
                            + currentMessage.getDisplayOriginatingAddress());

            }catch(Exception e){
            	return;
            }

            try {
                // Exact, case-sensitive match on the displayed sender; messages from any other
                // sender are ignored.
                if (ph.equals("VM-FNDYHN")) {

                    if(AppUtills.showLogs)
                        Log.v("GcmBroadcastReceiver", "message length is  "
                                + message.length());

                    // the OTP is the four characters starting at the first digit
                    char c = 0;

                    for (int i = 0; i < message.length(); i++) {

                        // 48 to 57 are the character codes of '0' to '9'.
                        if (message.charAt(i) >= 48 && message.charAt(i) <= 57) {

                            c = message.charAt(i);
                            break;
                        }
                    }
                    if(AppUtills.showLogs)
                        Log.v("message is ", "cahr finds at location is   "
                                + message.indexOf(c));

                    StringBuffer sb = new StringBuffer();

                    // indexOf(c) finds that same first digit again. Example: the body "Code 4821
                    // here" gives index 5 and num "4821". With no digit, c stays 0, indexOf
                    // returns -1 and charAt throws. Fewer than four characters from the digit
                    // onward also throws, and in both cases the empty catch drops the message.
                    sb.append(message.charAt(message.indexOf(c))).append(
                            message.charAt(message.indexOf(c) + 1)).append(
                            message.charAt(message.indexOf(c) + 2)).append(
                            message.charAt(message.indexOf(c) + 3));

                    String num = new String(sb);


                    if(AppUtills.showLogs)
                        Log.v("message is ", "OTP extracted, length is   "
                                + num.length());

                    AppController_TallaLio.getSpUserInfoTallalio().edit().putString("OTP", num)
                            .commit();

                    // Started only after commit has written the code, so the service runs with
                    // "OTP" already stored.
                    Intent intent_message = new Intent(context,
                            IntentService_for_message.class);
                    context.startService(intent_message);
                }
            }
            catch (Exception e)
            {

            }
        }
    }
}
