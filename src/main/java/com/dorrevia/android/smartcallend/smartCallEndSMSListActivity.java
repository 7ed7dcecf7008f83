/*
 * Lists inbox text messages newest first. When one is tapped, it returns the message's address as
 * "phone_br" and its person as "phone_nm" to the caller with RESULT_OK.
 */
package com.dorrevia.android.smartcallend;

import android.app.ListActivity;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.SimpleCursorAdapter;

public class smartCallEndSMSListActivity extends ListActivity {
	
    private static final Uri SMS_INBOX =  Uri.parse("content://sms/inbox");
	private ListAdapter adapter;

    public void onCreate(Bundle bundle)
    {
        super.onCreate(bundle);

        // A null projection returns every column, including the _id the adapter needs.
        Cursor c = getContentResolver().query(SMS_INBOX, null, null, null, "date DESC");

        // The activity owns the cursor from here and closes it when it is destroyed.
        startManagingCursor(c);

        // Matched by position to sms_name, sms_number and sms_body.
        String[] columns = new String[] { "person", "address", "body" };

        // Construct the cursor adapter to display the person, address and body fields.
        adapter = new SimpleCursorAdapter(this, R.layout.sms_list, c, columns,new int[] {
                                                R.id.sms_name,
                                                R.id.sms_number,
                                                R.id.sms_body });

        setListAdapter(adapter);

        // The list view content will be built from the cursor through the adapter
        ListView listView = getListView();

        listView.setItemsCanFocus(false);

        listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        
        
    }

    @Override
    protected void onListItemClick(ListView listView, View view, int position, long id) {
        super.onListItemClick(listView, view, position, id);

        // SimpleCursorAdapter.getItem returns the adapter's cursor moved to that position, so it
        // must not be closed here.
        Cursor cursor = (Cursor) adapter.getItem(position);
        String phone_nm  = cursor.getString(cursor.getColumnIndexOrThrow("person"));
        String phone_br = cursor.getString(cursor.getColumnIndexOrThrow("address"));
        
        // The extras go onto the intent that started this activity, which then becomes the result,
        // so the caller also gets back its own original extras.
        getIntent().putExtra("phone_br", phone_br);
        getIntent().putExtra("phone_nm", phone_nm);
        setResult(RESULT_OK, getIntent());
        finish();
    }
}
