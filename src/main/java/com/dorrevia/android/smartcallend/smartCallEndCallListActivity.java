/*
 * Lists the device call log newest first, binding each row's cached name, number and duration to
 * the sms_list layout. Tapping a row returns that row's number and name to the calling activity as
 * result extras, then closes.
 */
package com.dorrevia.android.smartcallend;

import android.app.ListActivity;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.CallLog;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.SimpleCursorAdapter;

public class smartCallEndCallListActivity extends ListActivity {
	private static final String SMARTAG = "smartCallEnd";
	private ListAdapter adapter;

	public void onCreate(Bundle bundle) {
		super.onCreate(bundle);

		Cursor cursor = getContentResolver().query(CallLog.Calls.CONTENT_URI,
				null, null, null, CallLog.Calls.DATE + " DESC");
		startManagingCursor(cursor);

		// The columns and view ids pair up by position: the name goes to sms_name, the number to
		// sms_number and the duration to sms_body.
		String[] columns = new String[] { CallLog.Calls.CACHED_NAME,
				CallLog.Calls.NUMBER, CallLog.Calls.DURATION, };
		int[] names = new int[] { R.id.sms_name, R.id.sms_number, R.id.sms_body };

		adapter = new SimpleCursorAdapter(this, R.layout.sms_list,
				cursor, columns, names);

		setListAdapter(adapter);
	}

	
	 protected void onListItemClick(ListView l, View v, int position, long id) { 
	        super.onListItemClick(l, v, position, id); 
	        Cursor c = (Cursor) adapter.getItem(position);
	        
			String phone_nm = c.getString(c.getColumnIndexOrThrow(CallLog.Calls.CACHED_NAME));
			String phone_br = c.getString(c.getColumnIndexOrThrow(CallLog.Calls.NUMBER));

			// A blank or missing cached name is returned as "Unknown Caller", so the caller always
			// gets a name string.
			if (phone_nm == null || phone_nm.trim().equals("")) phone_nm = "Unknown Caller";
			
	        // The extras are added to the intent that started this activity, which is then sent
	        // back as the result.
	        getIntent().putExtra("phone_br", phone_br);
	        getIntent().putExtra("phone_nm", phone_nm);
	        setResult(RESULT_OK, getIntent());
	        finish();
	 } 

}
