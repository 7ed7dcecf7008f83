package com.dorrevia.android.smartcallend;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

/**
 * Wraps the filter_log table. open() must be called before any query, insert or delete, because db
 * is set only there.
 */
public class smartCallEndDBAdapter
{
	public static final String KEY_ID = "_id";
	public static final String KEY_PHONENR = "phone_nr";
	public static final String KEY_CREATION_DATE = "creation_date";
	public static final String KEY_TYPE = "data_type";
	public static final String KEY_SMS_TXT = "body";		

	private final Context context;

	private static class logDBOpenHelper extends SQLiteOpenHelper
	{
		public logDBOpenHelper(Context context, String name,
								SQLiteDatabase.CursorFactory factory, int version)
		{
			super(context, name, factory, version);
		}

		// SQL Statement to create a new database.
		private static final String DATABASE_CREATE = "create table " + 
			TABLE_NAME + " (" + KEY_ID + " integer primary key autoincrement, "
			+ KEY_PHONENR + " text not null, " + KEY_TYPE + " text , " 
			+ KEY_SMS_TXT + " text , " + KEY_CREATION_DATE + " long);";

		// Called when no database exists in disk and the helper class needs
		// to create a new one. 
		@Override
		public void onCreate(SQLiteDatabase _db)
		{
			// The table name constant is declared in the outer class, which this nested helper can
			// read.
			_db.execSQL(DATABASE_CREATE);
		}

		// Called when there is a database version mismatch meaning that
		// the version of the database on disk needs to be upgraded to 
		// the current version.
		@Override
		public void onUpgrade(SQLiteDatabase _db, int _oldVersion, int _newVersion)
		{
			// Log the version upgrade.
			Log.w("TaskDBAdapter", "Upgrading from version " + 
				  _oldVersion + " to " + _newVersion + ", which will destroy all old data");

			// The simplest case is to drop the old table and create a new one.
			_db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME);
			// Create a new one.
			onCreate(_db);
		}
	}

	// Variable to hold the database instance
	private SQLiteDatabase db;
	// Database open/upgrade helper
	private logDBOpenHelper dbHelper;
	/**
	 * Raising this number runs onUpgrade, which drops the table and deletes all stored rows.
	 */
	private static final int DATABASE_VERSION = 1;
	private static final String TABLE_NAME = "filter_log";
	private static final String DATABASE_NAME = "filter_log.db";

	public smartCallEndDBAdapter(Context _context) 
	{
		context = _context;	
		dbHelper = new logDBOpenHelper(context, DATABASE_NAME,
										   null, DATABASE_VERSION);
	}

	public void open() throws SQLiteException 
	{
		try {
			// If the database cannot be opened for writing, it falls back to read-only. Inserts
			// and deletes may then fail.
			db = dbHelper.getWritableDatabase();
		}
		catch (SQLiteException ex) {
			db = dbHelper.getReadableDatabase();
		}
	}

	public void close() 
	{
		db.close();
	}

	public long insertToLog(String _phone_nr, String _body, String _black_type) 
	{
		// Create a new row of values to insert.
		ContentValues newLogValues = new ContentValues();
		// Assign values for each row.
		newLogValues.put(KEY_PHONENR, _phone_nr);
		newLogValues.put(KEY_TYPE, _black_type);
		newLogValues.put(KEY_SMS_TXT, _body);		
		// Stored as epoch milliseconds, the same form smartCallEndItem parses with Long.parseLong.
		newLogValues.put(KEY_CREATION_DATE, System.currentTimeMillis());
		// Insert the row.
		return db.insert(TABLE_NAME, null, newLogValues);
	}

	// Get a cursor to all items in the database
	public Cursor getAllLogCursor() 
	{
		return db.query(TABLE_NAME, new String[] {KEY_ID, KEY_PHONENR, 
										KEY_CREATION_DATE, KEY_TYPE, KEY_SMS_TXT }, 
						null, null, null, null, null);
	}

	// Delete all the Current items in the database.
	public void clearAllItems() 
	{
		db.delete(TABLE_NAME, null, null);
	}

	public void clearItems(long rowId) 
	{
		// rowId is a long, so building it into the clause cannot inject text.
		db.delete(TABLE_NAME, KEY_ID + "=" + rowId, null);
	}


}
