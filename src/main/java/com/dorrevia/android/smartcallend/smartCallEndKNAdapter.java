package com.dorrevia.android.smartcallend;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

/**
 * Area names by code key ("M1" + area prefix). The database is built from the data file
 * assets/kn_code.txt (one "key,name" line each) the first time the adapter is made.
 */
public class smartCallEndKNAdapter extends SQLiteOpenHelper {
	private static final String DATABASE_NAME = "kn_code.db";
	private static final String DATA_FILE = "kn_code.txt";
	private final Context mContext;
	private SQLiteDatabase mDataBase;

	public smartCallEndKNAdapter(Context context) {
		super(context, DATABASE_NAME, null, 1);
		mContext = context;
		if (!DbExists()) {
			getWritableDatabase().close();
		}
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("create table kn_code (code_key text primary key, code_val text not null)");
		try {
			BufferedReader reader = new BufferedReader(new InputStreamReader(mContext.getAssets().open(DATA_FILE), "UTF-8"));
			String line;
			while ((line = reader.readLine()) != null) {
				String[] kv = line.split(",", 2);
				if (kv.length == 2) {
					db.execSQL("insert into kn_code (code_key, code_val) values (?, ?)", new Object[] { kv[0].trim(), kv[1].trim() });
				}
			}
			reader.close();
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	public boolean DbExists() {
		return mContext.getDatabasePath(DATABASE_NAME).exists();
	}

	public void openDataBase() {
		mDataBase = getReadableDatabase();
	}

	public String getCodeVal(String key) {
		String val = "";
		Cursor c = mDataBase.rawQuery("select code_val from kn_code where code_key = ?", new String[] { key });
		if (c.moveToFirst()) {
			val = c.getString(0);
		}
		c.close();
		return val;
	}
}
