/*
 * Handles incoming text messages only when "sms_black" is on. Each PDU is parsed and its sender
 * reduced to digits. A blacklisted sender's message is logged as "BlackList" in the database,
 * counted in MyApp, reflected in the status notification and stopped from further delivery.
 * Otherwise, if "sms_block_word" is on, a body containing a listed spam word opens
 * smartCallEndSMSConfirmActivity for that message.
 */
package com.dorrevia.android.smartcallend;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.telephony.SmsMessage;
import android.util.Log;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class smartCallEndSMSReceiver extends BroadcastReceiver {

	smartCallEndDBAdapter logDBAdapter;
	private static final String SMARTAG = "smartCallEnd";
	
	
	@Override
	public void onReceive(Context context, Intent intent) {
			
		String txt;
		String from_org;
		String block_str;
	    SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
	    
	    if (prefs.getBoolean("sms_black", false)) {

			Bundle bundle = intent.getExtras();

			if (bundle != null)
				
			{
				// Each entry is the raw PDU byte array of one message part.
				Object[] pdus = (Object[]) bundle.get("pdus");

				// Parts are handled one by one, so a blocked multi-part message is logged once per
				// part.
				for (int i = 0; i < pdus.length; i++)
					
				{
					
					SmsMessage msg = SmsMessage.createFromPdu((byte[]) pdus[i]);					
					

					// The sender is reduced to digits here, a missing one to "", so the empty
					// check below catches absent addresses and those that held no digits at all.
					from_org = normalizePhoneNum(smartUtils.nvl(msg.getOriginatingAddress()));
					txt = msg.getMessageBody();
	
			
					if(!from_org.equals("") && smartCallEndContacts.isOnBlackList(normalizePhoneNum(from_org),prefs)){
						Log.d(SMARTAG, "INF: black list.");
						block_str = "BlackList";
						// The database is opened and closed around each insert.
						logDBAdapter = new smartCallEndDBAdapter(context);
						logDBAdapter.open();
				        logDBAdapter.insertToLog(from_org, txt,block_str);
				        logDBAdapter.close();
						MyApp myApp = (MyApp) context.getApplicationContext();
						myApp.AddUnReadCount();
						smartCallEndNotifier mNotifier = new smartCallEndNotifier(context);
		                // Refreshes the status notification so its text shows the increased count.
		                mNotifier.updateNotification("");
						// This only takes effect for an ordered broadcast, where it keeps
						// lower-priority receivers from getting the message.
						abortBroadcast();
					} else if (prefs.getBoolean("sms_block_word", false)) {
						String[] spam_words = context.getResources().getStringArray(
								R.array.top_spam_word);
						for (int m = 0; m < spam_words.length; m++) {
							// The body is lowercased but the words are not, so only lowercase
							// entries in top_spam_word can match.
							if (txt.toLowerCase().contains(spam_words[m])) {
								Intent oi = new Intent(context,
										smartCallEndSMSConfirmActivity.class);
								oi.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
								oi.putExtra("sms_number", from_org);
								oi.putExtra("sms_body", txt);
								context.startActivity(oi);
	
								// Stops at the first match, so each part opens at most one popup.
								break;
							}
	
						}
	
					}
				}
			}
		}
	}
	
	/**
	 * The same digit filter as in smartCallEndReceiver, e.g. "(02) 123-4567" gives "021234567".
	 */
	private String normalizePhoneNum(String phoneNumber) {
	    String regex = "[^0123456789]";
	    String replacement = "";
	    Pattern p = Pattern.compile(regex);
	    Matcher m = p.matcher(phoneNumber);
	    return m.replaceAll(replacement);
	  }
}
