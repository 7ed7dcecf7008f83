package com.dorrevia.android.smartcallend;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.provider.ContactsContract.CommonDataKinds.Phone;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

import phone.PhoneProviders;

/** The app with the phone's stand-in providers registered, and rows a test puts in. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppCase {
	static final long DAY = 24 * 60 * 60 * 1000L;
	static final String CALLS = "content://call_log/calls";
	static final String EVENTS = "content://com.android.calendar/events";
	Application app;
	SharedPreferences prefs;

	@Before
	public void registerPhone() {
		PhoneProviders.register();
		app = RuntimeEnvironment.getApplication();
		prefs = PreferenceManager.getDefaultSharedPreferences(app);
	}

	/** Settings as key, value pairs: Boolean values as booleans, the rest as strings. */
	void set(Object... kv) {
		SharedPreferences.Editor editor = prefs.edit();
		for (int i = 0; i < kv.length; i += 2) {
			if (kv[i + 1] instanceof Boolean) {
				editor.putBoolean((String) kv[i], (Boolean) kv[i + 1]);
			} else {
				editor.putString((String) kv[i], String.valueOf(kv[i + 1]));
			}
		}
		editor.commit();
	}

	long insert(String uri, Object... kv) {
		ContentValues values = new ContentValues();
		for (int i = 0; i < kv.length; i += 2) {
			if (kv[i + 1] instanceof Number) {
				values.put((String) kv[i], ((Number) kv[i + 1]).longValue());
			} else {
				values.put((String) kv[i], (String) kv[i + 1]);
			}
		}
		return ContentUris.parseId(app.getContentResolver().insert(Uri.parse(uri), values));
	}

	/** A contact with one phone number; returns {contact id, phone data row id}. */
	long[] contact(String name, String number) {
		long id = insert("content://com.android.contacts/contacts", "display_name", name);
		long data = insert("content://com.android.contacts/data", "contact_id", id, "mimetype", Phone.CONTENT_ITEM_TYPE, "data1", number);
		return new long[] { id, data };
	}

	long event(String title, String description, long dtstart) {
		return insert(EVENTS, "calendar_id", 1, "title", title, "description", description, "dtstart", dtstart, "dtend", dtstart + DAY / 24);
	}

	int count(String uri) {
		Cursor c = app.getContentResolver().query(Uri.parse(uri), null, null, null, null);
		int count = c.getCount();
		c.close();
		return count;
	}

	Intent nextStarted() {
		return shadowOf(app).getNextStartedActivity();
	}

	void idleFor(long millis) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}
}
