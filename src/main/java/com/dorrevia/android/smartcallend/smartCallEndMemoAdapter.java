/*
 * Runs read-only queries on the calendar events provider and hands the cursors to the caller, who
 * must close them. Each method picks the provider URI by API level, then filters rows and sorts
 * them by start time, newest first. getAllLogGroupByName lets a query exception propagate, while
 * the other two log it and return null.
 */
package com.dorrevia.android.smartcallend;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.util.Log;

public class smartCallEndMemoAdapter {
	private static final String SMARTAG = "smartCallEnd";
	Context mContext;
	public smartCallEndMemoAdapter(Context _context) 
	{
		mContext = _context;
	}
	
	public Cursor getAllLogGroupByName()
	{
		Uri calendars;

	   	// API level 7 and below use the "calendar" authority; later levels use
	   	// "com.android.calendar".
	   	if (android.os.Build.VERSION.SDK_INT<=7) {
    		calendars = Uri.parse("content://calendar/events");
    	} else {
			calendars = Uri.parse("content://com.android.calendar/events");
    	}

		String calendars_projection[] = new String[] {
				 "calendar_id"
				 , "title"
				 , "eventLocation"
				 , "description" 
				 , "dtstart" 
				 , "dtend" 				 
				 , "deleted"
				 , "_id" }; // the tree adapter reads each row's id from "_id"



        // Run query
        String mAllLogSelection = "description is not null and description <> ''";
		   		
		// The selection excludes events whose description is null or empty.
		Cursor managedCursor = mContext.getContentResolver().query
			(
				calendars,
				calendars_projection,
				mAllLogSelection,
				null,
				" dtstart desc"
			);
		return managedCursor;
	}

	public Cursor getLogCursorByName(String pName)
	{
		Uri calendars;

	   	if (android.os.Build.VERSION.SDK_INT<=7) {
    		calendars = Uri.parse("content://calendar/events");
    	} else {
			calendars = Uri.parse("content://com.android.calendar/events");
    	}

		String calendars_projection[] = new String[] {
				 "calendar_id"
				 , "title"
				 , "eventLocation"
				 , "description" 
				 , "dtstart" 
				 , "dtend" 				 
				 , "deleted"
				 , "_id" }; // the tree adapter reads each row's id from "_id"

		Cursor managedCursor;
		try {
		// pName is bound as an argument, so quotes in it need no escaping. In LIKE, '*' is a
		// literal and '%' matches any tail, so every event whose description starts with '*' is
		// returned for every name.
		managedCursor = mContext.getContentResolver().query
			(
				calendars,
				calendars_projection,
				"description = ? or description like '*%'",
				new String[] { pName },
				
		        " dtstart desc"

			);
		} catch (Exception e) {
			Log.d(SMARTAG, "==========>"+e);
			return null;
		}
		return managedCursor;
	}
	
	public Cursor getTodayLogCursor(long st, long et) {
		Uri calendars;

	   	if (android.os.Build.VERSION.SDK_INT<=7) {
    		calendars = Uri.parse("content://calendar/events");
    	} else {
			calendars = Uri.parse("content://com.android.calendar/events");
    	}
    	

		// This projection puts _id first and has no calendar_id, unlike the other two.
		String calendars_projection[] = new String[] {
					 "_id"
					 , "title"
					 , "eventLocation"
					 , "description" 
					 , "dtstart" 
					 , "dtend" 				 
					 , "deleted" };

            // Run query
		Cursor managedCursor;
			try {
		// st and et are epoch milliseconds written straight into the SQL. BETWEEN includes both
		// ends, so st=1000 and et=2000 match dtstart 1000 through 2000.
		managedCursor = mContext.getContentResolver().query
			(
				calendars,
				calendars_projection,
				" dtstart between " + st + " and " + et ,
				null,
				" dtstart desc"
			);
		} catch (Exception e) {
			Log.d(SMARTAG, "==========>"+e);
			return null;
		}
		return managedCursor;
	}
	
}
