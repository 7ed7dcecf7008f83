/*
 * Shows a long toast and writes a log line naming the new phone state from the "state" extra. In
 * the ringing state, the incoming number is added to the message.
 */
package com.dorrevia.android.smartcallend;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.widget.Toast;

public class smartCallEndChangedReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		String greeting = "Phone state changed to " + intent.getStringExtra("state");
		
		if (TelephonyManager.EXTRA_STATE_RINGING.equals(intent.getStringExtra("state"))) { 
			String incoming = intent.getStringExtra("incoming_number");
			greeting = greeting + ". Incoming number is " + incoming;
		}
		Toast toast = Toast.makeText(context, greeting, Toast.LENGTH_LONG); toast.show(); 
		Log.d("smartCallMemo", "smartCallEndChangedReceiver:" + greeting);	
	}

}
