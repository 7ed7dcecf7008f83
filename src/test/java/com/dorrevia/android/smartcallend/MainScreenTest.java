package com.dorrevia.android.smartcallend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.app.NotificationManager;
import android.os.Environment;
import android.preference.CheckBoxPreference;
import android.preference.PreferenceCategory;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;

/** The launcher screen: settings, screen entries, blacklist pickers, blocked-SMS log, notification, debug log. */
public class MainScreenTest extends AppCase {

	private smartCallEndMainActivity start() {
		return Robolectric.buildActivity(smartCallEndMainActivity.class).setup().get();
	}

	private Intent click(smartCallEndMainActivity screen, String key) {
		screen.findPreference(key).performClick(screen.getPreferenceScreen());
		return shadowOf(screen).getNextStartedActivity();
	}

	@Test
	public void settingsAndEntries() {
		smartCallEndMainActivity screen = start();
		for (String key : new String[] { "enabled", "stat_notify", "call_confirm_enabled", "after_call_action", "call_end_vibrate",
				"call_end_home", "show_email", "show_address", "sms_black", "sms_block_word", "debug_log" }) {
			assertTrue(key, screen.findPreference(key) instanceof CheckBoxPreference);
			assertFalse(key, prefs.getBoolean(key, true));
		}
		assertEquals("300", prefs.getString("vibrate_time_coni", null));
		assertEquals("26", prefs.getString("name_font_size", null));
		assertEquals("Dark", prefs.getString("theme_condition", null));
		assertEquals("", prefs.getString("blacklist", null));
		assertEquals(smartCallEndTodayActivity.class.getName(), click(screen, "today").getComponent().getClassName());
		assertEquals(smartCallEndMemoActivity.class.getName(), click(screen, "memo").getComponent().getClassName());
	}

	@Test
	public void pickersAppendToTheBlacklist() {
		smartCallEndMainActivity screen = start();
		for (String[] pick : new String[][] { { "blacklist_calllog", smartCallEndCallListActivity.class.getName(), "0101112222" },
				{ "blacklist_sms", smartCallEndSMSListActivity.class.getName(), "0103334444" } }) {
			screen.findPreference(pick[0]).performClick(screen.getPreferenceScreen());
			Intent picker = shadowOf(screen).getNextStartedActivityForResult().intent;
			assertEquals(pick[1], picker.getComponent().getClassName());
			shadowOf(screen).receiveResult(picker, Activity.RESULT_OK, new Intent().putExtra("phone_br", pick[2]));
		}
		assertEquals("0101112222, 0103334444", prefs.getString("blacklist", ""));
	}

	@Test
	public void blockedSmsLogIsShownAndDeleted() {
		smartCallEndDBAdapter log = new smartCallEndDBAdapter(app);
		log.open();
		log.insertToLog("01099998888", "win a prize", "BlackList");
		log.insertToLog("01077776666", "cheap loan", "BlackList");
		smartCallEndMainActivity screen = start();
		PreferenceCategory rows = (PreferenceCategory) screen.findPreference("sms_log");
		assertEquals(2, rows.getPreferenceCount());
		assertTrue(rows.getPreference(0).getTitle().toString().startsWith("01099998888"));
		assertEquals("win a prize", rows.getPreference(0).getSummary());

		rows.getPreference(0).performClick(screen.getPreferenceScreen());
		assertEquals(1, rows.getPreferenceCount());
		assertEquals("cheap loan", rows.getPreference(0).getSummary());
		assertEquals(1, log.getAllLogCursor().getCount());

		shadowOf(screen).clickMenuItem(R.id.log_clear);
		AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
		confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idleFor(0);
		assertEquals(0, rows.getPreferenceCount());
		assertEquals(0, log.getAllLogCursor().getCount());
		log.close();
	}

	@Test
	public void notificationFollowsEnabledAndStatNotify() {
		NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		smartCallEndMainActivity screen = start();
		((CheckBoxPreference) screen.findPreference("enabled")).setChecked(true);
		assertEquals(0, shadowOf(manager).size());
		((CheckBoxPreference) screen.findPreference("stat_notify")).setChecked(true);
		assertEquals(1, shadowOf(manager).size());
		((CheckBoxPreference) screen.findPreference("enabled")).setChecked(false);
		assertEquals(0, shadowOf(manager).size());
	}

	@Test
	public void debugLogStartsAndStops() {
		File file = new File(Environment.getExternalStorageDirectory(), "smartcallmemo_debug.txt");
		smartCallEndMainActivity screen = start();
		((CheckBoxPreference) screen.findPreference("debug_log")).setChecked(true);
		assertTrue(file.length() > 0);
		long started = file.length();
		idleFor(3500);
		assertTrue(file.length() > started);

		((CheckBoxPreference) screen.findPreference("debug_log")).setChecked(false);
		long stopped = file.length();
		idleFor(10000);
		assertEquals(stopped, file.length());
	}
}
