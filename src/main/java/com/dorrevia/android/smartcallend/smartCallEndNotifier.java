/*
 * Keeps one ongoing status-bar notification in step with the preferences: updateNotification posts
 * it when both "enabled" and "stat_notify" are true and cancels it otherwise. Its text adds the
 * blocked-SMS count kept by MyApp, and tapping it opens smartCallEndMainActivity.
 */
package com.dorrevia.android.smartcallend;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public class smartCallEndNotifier {

  private static final int NOTIFICATION_ID = 1;
  
  private Context mContext;
  private SharedPreferences mSharedPreferences;
  private NotificationManager mNotificationManager;
private String fNotiMessage = "";
  
  public smartCallEndNotifier(Context context) {
    mContext = context;
    mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
    mSharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
  }
  
  public void updateNotification(String _delayTime) {
    // Both preferences default to false, so missing values cancel the notification.
    if (mSharedPreferences.getBoolean("enabled", false) && mSharedPreferences.getBoolean("stat_notify", false)) {
      enableNotification(_delayTime);
    } else {
      disableNotification();
    }
  }

  private void enableNotification(String _delayTime) {

     Intent notificationIntent = new Intent(mContext, smartCallEndMainActivity.class);
     // Request code and flags are 0, so repeated calls get back the matching existing
     // PendingIntent for the same intent.
     PendingIntent pendingIntent = PendingIntent.getActivity(mContext,0, notificationIntent,0);
		MyApp myApp = (MyApp) mContext.getApplicationContext();
	  int Unread = myApp.getUnReadCount();
	  fNotiMessage = "";
	  // A count of 0 adds nothing; a count of 3 appends " ( SMS :3 Blocked )".
	  if(Unread != 0) {          	
            fNotiMessage = " ( SMS :"+Unread+" Blocked )";
      }

    Notification notification = new Notification(R.drawable.stat_sys_smartcallmemo, null, 0);
      
      // The user cannot clear it; it stays until disableNotification cancels it.
      notification.flags |= Notification.FLAG_ONGOING_EVENT | Notification.FLAG_NO_CLEAR;
    notification.setLatestEventInfo(mContext,
        mContext.getString(R.string.title_notification),
        (mContext.getString(R.string.text_notification)+fNotiMessage),
        pendingIntent);
    // Posting under the fixed id 1 replaces the previous notification instead of adding another.
    mNotificationManager.notify(NOTIFICATION_ID, notification);
  }

  private void disableNotification()
  {
    mNotificationManager.cancel(NOTIFICATION_ID);
  }  
  
    
}
