/*
 * Feeds hand-built GSM SMS PDUs to the app's SMS_RECEIVED receiver as ordered broadcasts and
 * checks the results. A lower-priority receiver registered by receive() shows whether the app let
 * each message through. The tests cover logging, the unread count and the notification for a
 * blacklisted sender, and the popup for a spam word. They also check how the popup adds its sender
 * to the blacklist and refreshes when a new intent arrives.
 */
package com.dorrevia.android.smartcallend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;

/** SMS_RECEIVED through the manifest's receiver, and the spam popup. */
public class SmsTest extends AppCase {
	static final String SPAMMER = "01099998888";

	/** A GSM SMS-DELIVER PDU from the sender, with a UCS-2 body. */
	static byte[] pdu(String from, String body) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		out.write(0x00); // no service centre address
		out.write(0x04); // SMS-DELIVER
		// The address length counts digits, not octets: 11 for SPAMMER.
		out.write(from.length());
		out.write(0x81);
		// Odd-length numbers are padded with F so the digits pair up into whole semi-octets.
		String digits = from.length() % 2 == 0 ? from : from + "F";
		for (int i = 0; i < digits.length(); i += 2) {
			// Each pair is written low digit first: "01" is parsed as hex "10", giving 0x10, and
			// SPAMMER's last pair "8F" gives 0xF8.
			out.write(Integer.parseInt("" + digits.charAt(i + 1) + digits.charAt(i), 16));
		}
		out.write(0x00); // protocol identifier
		out.write(0x08); // UCS-2
		out.write(new byte[] { 0x62, 0x21, 0x31, 0x21, 0x43, 0x65, 0x00 }, 0, 7); // 2026-12-13 12:34:56
		byte[] text = body.getBytes(StandardCharsets.UTF_16BE);
		// The user-data length is the UCS-2 byte count, so "hello" gives 10.
		out.write(text.length);
		out.write(text, 0, text.length);
		return out.toByteArray();
	}

	/** Sends the message; returns whether the lower-priority inbox still got it. */
	private boolean receive(String from, String body) {
		// A one-element array lets the anonymous receiver set a flag that the enclosing method
		// then reads.
		final boolean[] inbox = { false };
		IntentFilter filter = new IntentFilter("android.provider.Telephony.SMS_RECEIVED");
		// Priority -1 places this receiver after the app's own, so the flag stays false when the
		// app stops the broadcast.
		filter.setPriority(-1);
		app.registerReceiver(new BroadcastReceiver() {
			public void onReceive(Context context, Intent intent) {
				inbox[0] = true;
			}
		}, filter);
		app.sendOrderedBroadcast(new Intent("android.provider.Telephony.SMS_RECEIVED")
				.putExtra("pdus", new Object[] { pdu(from, body) }), null);
		idleFor(0);
		return inbox[0];
	}

	@Test
	public void blacklistedSenderIsLoggedCountedAndStopped() {
		set("sms_black", true, "blacklist", SPAMMER, "enabled", true, "stat_notify", true);
		// A false result means the blacklisted message was kept from the inbox receiver.
		assertFalse(receive(SPAMMER, "hello"));

		smartCallEndDBAdapter log = new smartCallEndDBAdapter(app);
		log.open();
		Cursor c = log.getAllLogCursor();
		assertTrue(c.moveToFirst());
		// Column 1 of the log row holds the sender and column 4 the body.
		assertEquals(SPAMMER, c.getString(1));
		assertEquals("hello", c.getString(4));
		c.close();
		log.close();
		assertEquals(1, ((MyApp) app).getUnReadCount());
		Notification note = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications().get(0);
		// The notification text ends with the blocked-SMS count, here 1.
		assertTrue(note.extras.getCharSequence(Notification.EXTRA_TEXT).toString().endsWith("( SMS :1 Blocked )"));

		// A sender that is not on the blacklist still reaches the inbox.
		assertTrue(receive("01012345678", "hello"));

		byte[] text = "hello".getBytes(StandardCharsets.UTF_16BE);
		ByteArrayOutputStream noSender = new ByteArrayOutputStream();
		// SMS-SUBMIT, UCS-2: its one address is a recipient, so the message has no sender
		noSender.write(new byte[] { 0x00, 0x01, 0x00, 0x00, (byte) 0x81, 0x00, 0x08, (byte) text.length }, 0, 8);
		noSender.write(text, 0, text.length);
		app.sendOrderedBroadcast(new Intent("android.provider.Telephony.SMS_RECEIVED").putExtra("pdus", new Object[] { noSender.toByteArray() }), null);
		idleFor(0);
		// The count stays at 1, so a message without a sender is not counted as blocked.
		assertEquals(1, ((MyApp) app).getUnReadCount());
	}

	@Test
	public void spamWordOpensThePopup() {
		set("sms_black", true, "sms_block_word", true);
		// A spam word does not stop the message; it reaches the inbox and also starts the
		// confirmation popup.
		assertTrue(receive("01055550000", "Cheap LOAN today"));
		Intent popup = nextStarted();
		assertEquals(smartCallEndSMSConfirmActivity.class.getName(), popup.getComponent().getClassName());
		assertEquals("01055550000", popup.getStringExtra("sms_number"));
		assertEquals("Cheap LOAN today", popup.getStringExtra("sms_body"));
	}

	@Test
	public void popupRegisterAppendsTheSender() {
		set("blacklist", "0101111");
		Intent popup = new Intent(app, smartCallEndSMSConfirmActivity.class).putExtra("sms_number", "01055550000").putExtra("sms_body", "loan");
		Activity screen = Robolectric.buildActivity(smartCallEndSMSConfirmActivity.class, popup).setup().get();
		screen.findViewById(R.id.btn_reg).performClick();
		// The new sender is joined to the existing list with ", ".
		assertEquals("0101111, 01055550000", prefs.getString("blacklist", ""));

		ActivityController<smartCallEndSMSConfirmActivity> open = Robolectric.buildActivity(smartCallEndSMSConfirmActivity.class, popup).setup();
		// The popup that is already open must show the number and body from the new intent, not
		// the first one.
		open.newIntent(new Intent(popup).putExtra("sms_number", "01066667777").putExtra("sms_body", "cheap loan"));
		assertEquals("01066667777", ((TextView) open.get().findViewById(R.id.tvNumber)).getText().toString());
		assertEquals("cheap loan", ((TextView) open.get().findViewById(R.id.tvBody)).getText().toString());
	}
}
