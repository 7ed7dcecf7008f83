/*
 * Stand-ins for the phone's own content providers: contacts (com.android.contacts), call log
 * (call_log), calendar (com.android.calendar) and SMS inbox (sms). Robolectric, the host here, has
 * none of them. Each keeps its rows in an in-memory SQLite database and answers with the caller's
 * projection, selection, arguments and order; a run or a test puts its own rows in through
 * ContentResolver.insert. Only the URIs and columns the app uses. Not part of the app.
 */
package phone;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.provider.ContactsContract.CommonDataKinds.Email;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.text.TextUtils;

import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class PhoneProviders {

	private static final List<SQLiteDatabase> OPEN = new ArrayList<SQLiteDatabase>();

	/** Registers all four stand-ins with Robolectric, each with empty tables; the last ones' close. */
	public static void register() {
		for (SQLiteDatabase db : OPEN) {
			db.close();
		}
		OPEN.clear();
		Robolectric.setupContentProvider(Contacts.class, "com.android.contacts");
		Robolectric.setupContentProvider(CallLogs.class, "call_log");
		Robolectric.setupContentProvider(Calendar.class, "com.android.calendar");
		Robolectric.setupContentProvider(Sms.class, "sms");
	}

	/**
	 * Path segment 0 names the table; a numeric segment 1 is the row's _id. match() gives the table
	 * and the one column/value condition that the URI itself adds to the caller's selection.
	 */
	public abstract static class Tables extends ContentProvider {
		protected SQLiteDatabase db;

		protected abstract String[] schema();

		protected String[] match(Uri uri) {
			List<String> seg = uri.getPathSegments();
			if (seg.size() > 1 && TextUtils.isDigitsOnly(seg.get(1))) {
				return new String[] { seg.get(0), "_id", seg.get(1) };
			}
			return new String[] { seg.get(0), null, null };
		}

		@Override
		public boolean onCreate() {
			// The database is in memory, so every register() starts with empty tables, unlike the
			// phone's persistent stores.
			db = SQLiteDatabase.create(null);
			OPEN.add(db);
			for (String sql : schema()) {
				db.execSQL(sql);
			}
			return true;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
			String[] m = match(uri);
			return db.query(m[0], projection, where(m, selection), args(m, args), null, null, sortOrder);
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return ContentUris.withAppendedId(uri, db.insert(match(uri)[0], null, values));
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			String[] m = match(uri);
			return db.delete(m[0], where(m, selection), args(m, args));
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			String[] m = match(uri);
			return db.update(m[0], values, where(m, selection), args(m, args));
		}

		@Override
		public String getType(Uri uri) {
			// This gives null for every URI, where the platform providers return the MIME type of
			// their rows.
			return null;
		}

		private static String where(String[] m, String selection) {
			if (m[1] == null) {
				return selection;
			}
			return TextUtils.isEmpty(selection) ? m[1] + " = ?" : "(" + selection + ") and " + m[1] + " = ?";
		}

		private static String[] args(String[] m, String[] args) {
			if (m[1] == null) {
				return args;
			}
			String[] all = args == null ? new String[1] : Arrays.copyOf(args, args.length + 1);
			all[all.length - 1] = m[2];
			return all;
		}
	}

	/**
	 * contacts, data (data1..data10; a phone row's data4 holds its digits), data/<id>, data/emails,
	 * phone_lookup/<number> matched by digits, and contacts/<id>/photo, which holds no photos.
	 */
	public static class Contacts extends Tables {
		@Override
		protected String[] schema() {
			return new String[] {
				"create table contacts (_id integer primary key autoincrement, display_name text,"
					+ " last_time_contacted integer default 0, times_contacted integer default 0,"
					+ " in_visible_group integer default 1, starred integer default 0, photo_id integer)",
				"create table data (_id integer primary key autoincrement, contact_id integer, mimetype text,"
					+ " data1, data2, data3, data4, data5, data6, data7, data8, data9, data10)",
				"create table photo (contact_id integer, data15 blob)",
				"create view phone_lookup as select c._id as _id, c.display_name as display_name,"
					+ " c.last_time_contacted as last_time_contacted, c.times_contacted as times_contacted,"
					+ " c.in_visible_group as in_visible_group, c.starred as starred, d.data2 as type,"
					+ " d.data3 as label, c.photo_id as photo_id, d.data1 as number, d.data4 as digits"
					+ " from contacts c join data d on d.contact_id = c._id"
					+ " and d.mimetype = '" + Phone.CONTENT_ITEM_TYPE + "'" };
		}

		@Override
		protected String[] match(Uri uri) {
			List<String> seg = uri.getPathSegments();
			if (seg.get(0).equals("phone_lookup")) {
				// Lookup compares bare digits exactly, so a stored +82 prefix and a leading 0 do
				// not match; the platform uses loose phone-number matching.
				return new String[] { "phone_lookup", "digits", digits(uri.getLastPathSegment()) };
			} else if (seg.size() > 1 && seg.get(1).equals("emails")) {
				return new String[] { "data", "mimetype", Email.CONTENT_ITEM_TYPE };
			} else if (seg.size() > 2 && seg.get(2).equals("photo")) {
				return new String[] { "photo", "contact_id", seg.get(1) };
			}
			return super.match(uri);
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			if (Phone.CONTENT_ITEM_TYPE.equals(values.getAsString("mimetype"))) {
				// data4 gets only the digits of data1; the platform fills it with the E.164
				// normalised number.
				values.put("data4", digits(values.getAsString("data1")));
			}
			return super.insert(uri, values);
		}

		private static String digits(String number) {
			return number.replaceAll("[^0-9]", "");
		}
	}

	/** calls: _id, number, name, type, duration, date. */
	public static class CallLogs extends Tables {
		@Override
		protected String[] schema() {
			return new String[] { "create table calls (_id integer primary key autoincrement, number text,"
				+ " name text, type integer, duration integer, date integer)" };
		}
	}

	/** events and events/<id>, with every column the app projects or writes. */
	public static class Calendar extends Tables {
		@Override
		protected String[] schema() {
			return new String[] { "create table events (_id integer primary key autoincrement, calendar_id,"
				+ " htmlUri, title, eventLocation, description, eventStatus, selfAttendeeStatus, commentsUri,"
				+ " dtstart, dtend, eventTimezone, duration, allDay, visibility, transparency, hasAlarm,"
				+ " hasExtendedProperties, rrule, rdate, exrule, exdate, originalEvent, originalInstanceTime,"
				+ " originalAllDay, lastDate, hasAttendeeData, guestsCanModify, guestsCanInviteOthers,"
				+ " guestsCanSeeGuests, organizer, deleted integer default 0)" };
		}
	}

	/** inbox: _id, address, person, body, date. */
	public static class Sms extends Tables {
		@Override
		protected String[] schema() {
			return new String[] { "create table inbox (_id integer primary key autoincrement, address text,"
				+ " person text, body text, date integer)" };
		}
	}
}
