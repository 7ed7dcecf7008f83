/*
 * Follows phone-state broadcasts to act when a call ends. RINGING stores the caller's number in
 * shared preferences and shows the contact overlay, and OFFHOOK marks the line "ONLINE". IDLE
 * clears both values, optionally vibrates and goes to the home screen. One second after IDLE it
 * finds the ended call in the call log; if that call lasted more than zero seconds and
 * "after_call_action" is on, it shows the duration and opens smartCallEndAfterActivity. The
 * preferences carry the number from the RINGING broadcast to the IDLE one.
 */
package com.dorrevia.android.smartcallend;

import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Handler;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.provider.CallLog;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.widget.Toast;

import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class smartCallEndReceiver extends BroadcastReceiver {

  public static final String LAST_CALLER_STATUS = "last_caller_status";	
  public static final String LAST_CALLER_NUMBER = "last_caller_number";
  
  private static final String SMARTAG = "smartCallEnd";
  private Context mcontext;
  private SharedPreferences prefs;

  @Override
  public void onReceive(Context context, final Intent intent) {
	  
  mcontext = context;  
   prefs = PreferenceManager.getDefaultSharedPreferences(context);
   
	String phone_state = intent.getStringExtra(TelephonyManager.EXTRA_STATE);
	String number = intent.getStringExtra(TelephonyManager.EXTRA_INCOMING_NUMBER);
	if(phone_state.equals(TelephonyManager.EXTRA_STATE_OFFHOOK)){
		SharedPreferences.Editor editor = prefs.edit();
		editor.putString(LAST_CALLER_STATUS, "ONLINE");
		editor.commit();
		if(smartCallEndContacts.my_toast != null) {
			smartCallEndContacts.bTaskRunning = false;
			smartCallEndContacts.my_toast.cancel();
		}
	} else	if(phone_state.equals(TelephonyManager.EXTRA_STATE_IDLE)){
		// Read before the clear below and captured by the delayed task, which still needs the
		// number after the preference is emptied.
		String last_number = prefs.getString(LAST_CALLER_NUMBER, "");	
		SharedPreferences.Editor editor = prefs.edit();
		editor.putString(LAST_CALLER_NUMBER, "");
		// An empty status lets the next RINGING broadcast record its caller.
		editor.putString(LAST_CALLER_STATUS, "");
		editor.commit();
		if(smartCallEndContacts.my_toast != null) {
			smartCallEndContacts.bTaskRunning = false;
			smartCallEndContacts.my_toast.cancel();
		}
        if (prefs.getBoolean("enabled", false)) {
              
              if (prefs.getBoolean("call_end_vibrate",false)) {
	            String vibrate_time = prefs.getString("vibrate_time_coni","300");
		   		// vibrate_time_coni is stored as a string; the default "300" gives 300 ms, and a
		   		// non-numeric value throws NumberFormatException here.
		   		int ivibrate_time = Integer.parseInt(vibrate_time); 
		   		Log.d(SMARTAG,"vibrate_time:"+ivibrate_time);
                Vibrator v = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
				v.vibrate(ivibrate_time);
				}  

				
				              
                
              if (prefs.getBoolean("call_end_home",false)) {
        		Intent startMain = new Intent(Intent.ACTION_MAIN);
				startMain.addCategory(Intent.CATEGORY_HOME);
				// A receiver context is not an activity, so the NEW_TASK flag is required to start
				// one from it.
				startMain.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				context.startActivity(startMain);
				}  
				  
		    	
            // Give the call log time to record the finished call before reading it
            Handler gHandler = new Handler();
            // The handler posts to the looper of the thread running onReceive, and the one-second
            // delay comes before the call log is read.
            gHandler.postDelayed(new Runnable(){
     public void run() {
	              		
              // retVal[2] is the raw duration in seconds, or "-1" when none of the three newest
              // call log rows matches.
              String[] retVal = getLastCallLogEntry(mcontext,last_number);
             Log.d(SMARTAG,"Handler gHandler:"+retVal[2]+":"+last_number);
              // One immediate retry when the first lookup found no match.
              if(Long.parseLong(retVal[2])==-1) retVal = getLastCallLogEntry(mcontext,last_number);

	          // Calls with a duration of 0 seconds, or with no match (-1), are skipped.
	          if (Long.parseLong(retVal[2])>0 && prefs.getBoolean("after_call_action",false)) {
				String msg_call_end = mcontext.getString(R.string.msg_call_end);
	  			// Replaces the "%s" placeholder with the formatted duration, e.g. "2 Min 5 Sec".
	  			msg_call_end = msg_call_end.replace("%s",retVal[1]);
		  		Toast.makeText(mcontext, msg_call_end, Toast.LENGTH_SHORT).show();
		        Intent inCall = new Intent(mcontext, smartCallEndAfterActivity.class);
		        inCall.putExtra("phone_number", last_number);
		        // The call log row id, passed as a string.
		        inCall.putExtra("callog_id", retVal[4]);		        
		        inCall.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				mcontext.startActivity(inCall);
				}
	          }
	 }, 1000);
	    
		} 
	} else if(phone_state.equals(TelephonyManager.EXTRA_STATE_RINGING)){
        if (prefs.getBoolean("enabled", false)) {
			String last_status = prefs.getString(LAST_CALLER_STATUS, "");
			// While a call is active the status is "ONLINE", so a second incoming call does not
			// replace the stored number.
			if(last_status.equals("")) {
				SharedPreferences.Editor editor = prefs.edit();
				editor.putString(LAST_CALLER_NUMBER, number);
				editor.commit();				
			}
			smartCallEndContacts.getContactsEntryOverlay(context, number);
		}
	}
	
  }

	/**
	 * Scans the call log newest first and returns data for the first of at most three rows whose
	 * digits-only number equals pNumber's, as {number, formatted duration, raw duration, type,
	 * id}. Without a match the array holds "", a duration text built from -1, "-1", "" and "". The
	 * cursor is closed before returning.
	 */
	private String[] getLastCallLogEntry(Context context, String pNumber) {
      String _id="";
      String iduration = "-1";
      int idColumn = -1,idx=0;
        Cursor cur = null;

      String[] projection =
        { CallLog.Calls._ID, CallLog.Calls.NUMBER, CallLog.Calls.TYPE, CallLog.Calls.DURATION	
        };

      String number = "",type="", duration="";
      int numberColumn = 0, typeColumn = 0, durationColumn=0;

        ContentResolver resolver = context.getContentResolver();
      cur = resolver.query(
          CallLog.Calls.CONTENT_URI,
          projection,
          null,
          null,
          CallLog.Calls.DATE + " DESC");
      durationColumn = cur.getColumnIndex(CallLog.Calls.DURATION);
      idColumn = cur.getColumnIndex(CallLog.Calls._ID);
      numberColumn = cur.getColumnIndex(CallLog.Calls.NUMBER);
      typeColumn =  cur.getColumnIndex(CallLog.Calls.TYPE);
      long durTime = -1;

      String s = normalizePhoneNum(pNumber);
	
      // moveToPosition returns false past the last row, so a log with fewer rows ends the loop
      // early.
      while(cur.moveToPosition(idx)){
        if(normalizePhoneNum(cur.getString(numberColumn)).equals(s))
        {  
          number = cur.getString(numberColumn);
          type = cur.getString(typeColumn);
          duration = cur.getString(durationColumn);
          iduration = cur.getString(durationColumn);
          durTime = Long.parseLong(duration);
          _id = cur.getString(idColumn);
          // The newest matching row is the call that just ended.
          break;
        }
 	   // Stops after index 2, so only the three newest rows are compared.
 	   if (idx == 2) break;
	   idx++;	      	
 	      
      
      }
      // With durTime 125, 125%3600/60 = 2 and 125%3600%60 = 5, giving "2 Min 5 Sec" for an English
      // display language, or Korean unit labels otherwise. Hours are not shown, so 3725 seconds
      // gives the same text, and the no-match value -1 gives "0 Min -1 Sec".
      if (Locale.getDefault().getDisplayLanguage().toLowerCase().equals("english")) {
          duration = (durTime%3600/60)+" Min "+(durTime%3600%60)+" Sec";
      } else{
          duration = (durTime%3600/60)+" 분"+(durTime%3600%60)+"초";
      }

	  String[] retRec = new String[5];
	  retRec[0] =  number;
	  retRec[1] =  duration;
	  retRec[2] =  iduration;
      retRec[3] =  type;
      retRec[4] =  _id;

  	  cur.close();
      return retRec;
   }
  /**
   * Keeps only the digits 0-9, so "(02) 123-4567" becomes "021234567"; the input must not be null.
   */
  private String normalizePhoneNum(String phoneNumber) {
    String regex = "[^0123456789]";
    String replacement = "";
    Pattern p = Pattern.compile(regex);
    Matcher m = p.matcher(phoneNumber);
    return m.replaceAll(replacement);
  }

}
