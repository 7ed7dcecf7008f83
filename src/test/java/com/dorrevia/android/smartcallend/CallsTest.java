package com.dorrevia.android.smartcallend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Vibrator;
import android.telephony.TelephonyManager;
import android.widget.TextView;
import android.widget.Toast;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** The phone-state, outgoing-call and boot broadcasts, through the receivers the manifest declares. */
public class CallsTest extends AppCase {
	static final String NUMBER = "01012345678";

	private void phoneState(String state, String number) {
		app.sendBroadcast(new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED)
				.putExtra(TelephonyManager.EXTRA_STATE, state)
				.putExtra(TelephonyManager.EXTRA_INCOMING_NUMBER, number));
		idleFor(0);
	}

	/** The overlay's text view, from the last toast that shows the in-call layout. */
	private String overlay(int id) {
		String text = null;
		for (Toast toast : shadowOf(app).getShownToasts()) {
			if (toast.getView() != null) {
				text = ((TextView) toast.getView().findViewById(id)).getText().toString();
			}
		}
		return text;
	}

	@Test
	public void ringingShowsTheCallerAndStoresTheNumber() {
		set("enabled", true, "blacklist", "*9999");
		contact("Alice", "010-1234-5678");
		phoneState(TelephonyManager.EXTRA_STATE_RINGING, NUMBER);
		assertEquals("Alice", overlay(R.id.tvName));
		assertEquals(NUMBER, prefs.getString(smartCallEndReceiver.LAST_CALLER_NUMBER, ""));

		phoneState(TelephonyManager.EXTRA_STATE_RINGING, "01055559999");
		assertEquals(app.getString(R.string.title_block_list_msg) + "/", overlay(R.id.tvCompany));
	}

	@Test
	public void callEndOpensTheAfterCallScreen() {
		set("enabled", true, "after_call_action", true, "call_end_vibrate", true, "vibrate_time_coni", "500", "call_end_home", true);
		long callId = insert(CALLS, "number", NUMBER, "duration", 65, "date", System.currentTimeMillis(), "type", 1);
		insert(CALLS, "number", "0107654321", "duration", 5, "date", System.currentTimeMillis() + 1000, "type", 1);
		insert(CALLS, "number", NUMBER, "duration", 30, "date", System.currentTimeMillis() - DAY, "type", 1);
		phoneState(TelephonyManager.EXTRA_STATE_RINGING, NUMBER);
		phoneState(TelephonyManager.EXTRA_STATE_OFFHOOK, null);
		phoneState(TelephonyManager.EXTRA_STATE_IDLE, null);

		Vibrator vibrator = (Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE);
		assertEquals(500, shadowOf(vibrator).getMilliseconds());
		assertTrue(nextStarted().hasCategory(Intent.CATEGORY_HOME));
		assertNull(nextStarted());

		idleFor(1000);
		Intent after = nextStarted();
		assertEquals(smartCallEndAfterActivity.class.getName(), after.getComponent().getClassName());
		assertEquals(NUMBER, after.getStringExtra("phone_number"));
		assertEquals(String.valueOf(callId), after.getStringExtra("callog_id"));
	}

	private String outgoing(String number) {
		final String[] result = { "unset" };
		app.sendOrderedBroadcast(new Intent(Intent.ACTION_NEW_OUTGOING_CALL).putExtra(Intent.EXTRA_PHONE_NUMBER, number), null,
				new BroadcastReceiver() {
					public void onReceive(Context context, Intent intent) {
						result[0] = getResultData();
					}
				}, null, Activity.RESULT_OK, number, null);
		idleFor(0);
		return result[0];
	}

	@Test
	public void outgoingCallWaitsForTheConfirmScreen() {
		set("enabled", true, "call_confirm_enabled", true);
		contact("Alice", NUMBER);
		assertNull(outgoing(NUMBER));
		Intent confirm = nextStarted();
		assertEquals(NUMBER, confirm.getStringExtra("phone_number"));

		ActivityController<smartCallEndConfirmActivity> controller = Robolectric.buildActivity(smartCallEndConfirmActivity.class, confirm).setup();
		assertEquals("Alice", ((TextView) controller.get().findViewById(R.id.tvName)).getText().toString());
		controller.get().findViewById(R.id.btn_yes).performClick();
		Intent call = nextStarted();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals(Uri.parse("tel:" + smartCallEndAfterActivity.APPROVAL + NUMBER), call.getData());

		contact("Bob", "0107654321");
		controller.newIntent(new Intent(confirm).putExtra("phone_number", "0107654321"));
		assertEquals("Bob", ((TextView) controller.get().findViewById(R.id.tvName)).getText().toString());
		controller.get().findViewById(R.id.btn_yes).performClick();
		assertEquals(Uri.parse("tel:" + smartCallEndAfterActivity.APPROVAL + "0107654321"), nextStarted().getData());

		assertEquals(NUMBER, outgoing(smartCallEndAfterActivity.APPROVAL + NUMBER));
		assertEquals(NUMBER, prefs.getString(smartCallEndCallReceiver.LAST_CALLER_NUMBER, ""));
		assertNull(nextStarted());
	}

	@Test
	public void phoneStateChangeIsShown() {
		phoneState(TelephonyManager.EXTRA_STATE_RINGING, NUMBER);
		assertTrue(ShadowToast.showedToast("Phone state changed to RINGING. Incoming number is " + NUMBER));
	}

	@Test
	public void bootPostsOrCancelsTheNotification() {
		NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		set("enabled", true, "stat_notify", true);
		app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		idleFor(0);
		assertEquals(1, shadowOf(manager).size());

		set("stat_notify", false);
		app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		idleFor(0);
		assertEquals(0, shadowOf(manager).size());
	}
}
