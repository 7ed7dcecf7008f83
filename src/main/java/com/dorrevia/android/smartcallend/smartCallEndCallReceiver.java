/*
 * Handles the outgoing-call broadcast, reading the dialed number from EXTRA_PHONE_NUMBER. It acts
 * only when both the "enabled" and "call_confirm_enabled" preferences are true. A number carrying
 * the approval prefix is dialed without it and saved as the last caller number. Any other number
 * is cancelled and sent to smartCallEndConfirmActivity for confirmation.
 */
package com.dorrevia.android.smartcallend;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public class smartCallEndCallReceiver extends BroadcastReceiver {
	private static final String SMARTAG = "smartCallEnd";
	public static final String LAST_CALLER_NUMBER = "last_caller_number"; 

	@Override
	public void onReceive(Context context, Intent intent) {
		String number = intent.getStringExtra(Intent.EXTRA_PHONE_NUMBER);
		SharedPreferences settings = PreferenceManager
				.getDefaultSharedPreferences(context);
		boolean on = settings.getBoolean("enabled", false);
		boolean call_on = settings.getBoolean("call_confirm_enabled", false);

		if (on && call_on) {
			// For example, the prefix followed by 5551234 goes out as 5551234, because the
			// prefix's length is cut off.
			if (number.startsWith(smartCallEndAfterActivity.APPROVAL)) {
				setResultData(number.substring(smartCallEndAfterActivity.APPROVAL.length()));
				SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
				editor.putString(LAST_CALLER_NUMBER, number.substring(smartCallEndAfterActivity.APPROVAL.length()) );
				editor.commit();
			} else {
				// A null result number cancels this call; it is placed again only if the
				// confirmation screen dials it with the prefix.
				setResultData(null);

				Intent oi = new Intent(context, smartCallEndConfirmActivity.class);
				oi.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				oi.putExtra("phone_number", number);
				context.startActivity(oi);
			}
		}
	}
 
}
