/*
 * Shows calendar events that carry a description as an expandable list. onCreate gets one group
 * row per such event from smartCallEndMemoAdapter. The tree adapter then asks for each group's
 * children using that row's description, and gets back the events whose description equals it or
 * starts with '*'. Group rows show the description; child rows show the start date and title, with
 * rowDateBinder turning the dtstart milliseconds into a date. The group cursor is opened in
 * onCreate and closed in onDestroy.
 */
package com.dorrevia.android.smartcallend;

import android.app.AlertDialog;
import android.app.ExpandableListActivity;
import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.os.Bundle;
import android.util.Log;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ExpandableListAdapter;
import android.widget.SimpleCursorTreeAdapter;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Date;

public class smartCallEndMemoActivity extends ExpandableListActivity {
	
	private static final String SMARTAG = "smartCallEnd";	
	private String phone_br ="" , body="", title="";
	private Cursor groupCursor;  
	smartCallEndMemoAdapter memoAdapter;
	private long rowId;
	private int mGroupIndex;
	private Cursor myCursor;
	private ExpandableListAdapter mAdapter;
	
    @Override
    public void onCreate(Bundle savedInstanceState) 
    {
        super.onCreate(savedInstanceState);
		memoAdapter = new smartCallEndMemoAdapter(this);
    	groupCursor = memoAdapter.getAllLogGroupByName();
    	// getColumnIndexOrThrow throws IllegalArgumentException if the events query has no
    	// description column; the index itself is only logged.
    	mGroupIndex = groupCursor.getColumnIndexOrThrow("description");
    	Log.d(SMARTAG, "mGroupIndex==================>"+mGroupIndex);
        // rowId still holds its default 0 here, so that is the createDate the adapter receives.
        mAdapter  = new MyExpandableListAdapter(rowId,
                groupCursor,
                this,
                android.R.layout.simple_expandable_list_item_1,
                R.layout.item_row,
                new String[]{"description"},
                new int[]{android.R.id.text1},  
                new String[]{"dtstart","title"},
                new int[]{R.id.tvDate, R.id.tvTitle});
                
        setListAdapter(mAdapter);
        
        
    }
    
    @Override  
    public void onCreateContextMenu(ContextMenu menu, View v,ContextMenu.ContextMenuInfo menuInfo) 
    {  
        super.onCreateContextMenu(menu, v, menuInfo);  
		
    }
    
    /**
     * Returns true for every item, marking it handled without acting on it.
     */
    @Override  
    public boolean onContextItemSelected(MenuItem item) 
    {  
		return true;
	}
    
    public class MyExpandableListAdapter extends SimpleCursorTreeAdapter
    {
       
        private Long createDate;

        public MyExpandableListAdapter(Long createDate, Cursor cursor, Context context, int groupLayout, int childLayout,
                                       String[] groupFrom,
                                       int[] groupTo,
                                       String[] childrenFrom,
                                       int[] childrenTo) {
            super(context, cursor, groupLayout, groupFrom, groupTo, childLayout, childrenFrom, childrenTo);
            // The binder is consulted for every column bound in both groups and children, but it
            // only takes over for dtstart, which only the child mapping names.
            super.setViewBinder(new rowDateBinder());
            this.createDate = createDate;
        }

        @Override
        protected Cursor getChildrenCursor(Cursor _groupCursor)
        {
			// Index 3 is description in the events projection, so the group row's description
			// selects its children.
			String dispname = _groupCursor.getString(3);
			Log.d(SMARTAG, "dispname==================>"+dispname);
			// The returned cursor is null if the resolver query throws, since getLogCursorByName
			// catches the exception.
			return memoAdapter.getLogCursorByName(dispname);
     	
    	}
        
        
    }
    
    private final class rowDateBinder implements SimpleCursorTreeAdapter.ViewBinder{
	    /*
	     * Writes the dtstart column as "yyyy/MM/dd"; every other column is left to the adapter's
	     * default binding.
	     */
        public boolean setViewValue(View view, Cursor cursor, int columnIndex) {
	        // dtstart holds epoch milliseconds; SimpleDateFormat renders them in the device's
	        // default time zone, and returning true stops the adapter's default text binding.
	        if (columnIndex == cursor.getColumnIndex("dtstart")) {
	            ((TextView) view).setText(new SimpleDateFormat("yyyy/MM/dd").format(new Date(cursor.getLong(columnIndex))));
	            return true;
	        }
	        return false;
	    }
    }
    
    @Override
    public void onDestroy() {
    	
	    super.onDestroy();
        // onCreate never hands this cursor to startManagingCursor, so it is released only here.
        groupCursor.close();
    }

    public boolean onOptionsItemSelected(MenuItem item) 
	{
    	switch (item.getItemId()) 
    	{
			case R.id.log_clear:
				// OK only calls notifyDataSetChanged, which redraws the list from the current
				// cursors; Cancel just closes the dialog.
				AlertDialog builder = new AlertDialog.Builder(
						this).setIcon(
						android.R.drawable.ic_dialog_alert).setTitle(
						R.string.delete_title).setMessage(
						R.string.delete_message).setPositiveButton(
						R.string.message_ok,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								((SimpleCursorTreeAdapter) mAdapter).notifyDataSetChanged();
							}
						}).setNegativeButton(
						R.string.message_cancel, null).show();
				// true marks the item as consumed; any other id goes to the superclass.
				return true;
			default:
	    		return super.onOptionsItemSelected(item);
    	}
    }	

}
