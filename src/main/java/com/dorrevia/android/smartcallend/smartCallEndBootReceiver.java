/*
 * On any broadcast it receives, asks smartCallEndNotifier to update its notification with an empty
 * string.
 */
package com.dorrevia.android.smartcallend;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class smartCallEndBootReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		smartCallEndNotifier notifier = new smartCallEndNotifier( context );
		notifier.updateNotification("" );
	}

}
