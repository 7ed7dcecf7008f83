/*
 * Lists calendar memo events that fall between two chosen dates and offers actions on them.
 * onCreate sets a default range, and each date change goes through updateDisplay to populateLog,
 * which asks memoAdapter for a cursor; updateArray then copies that cursor into memoItems, which
 * backs the list adapter lia. A long press records the chosen item's id, phone, title and index in
 * fields, and the context menu built next reads those fields. It adds view, edit, new and delete
 * entries, plus call, SMS and contact entries for each link found in the item text. The share
 * button sends the current list as quoted comma-separated text.
 */
package com.dorrevia.android.smartcallend;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.text.SpannableString;
import android.text.style.URLSpan;
import android.text.util.Linkify;
import android.util.Log;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.ListView;
import android.widget.Toast;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

public class smartCallEndTodayActivity extends Activity  
{ 

	/**
	 * Dialog ids passed to showDialog and matched in onCreateDialog: 1 picks the start date, 2 the
	 * end date.
	 */
	static final int DATE_DIALOG_ID1 = 1;
	static final int DATE_DIALOG_ID2 = 2;
	
	private ListView myListView;
	smartCallEndMemoAdapter memoAdapter;
	/**
	 * Backs lia; because the list has a header row, the item at list position p is memoItems index
	 * p - 1.
	 */
	private ArrayList<smartCallEndItem> memoItems;
	private smartCallEndItemAdapter lia;
	
    /**
     * Start of the range; the month is 0-based, as Calendar returns it.
     */
    private int mYear1;
    private int mMonth1;
    private int mDay1;

    private int mYear2;
    private int mMonth2;
    private int mDay2;

	private Button fr_date;
	private Button to_date;
	private String phone_br = "";
	private String body     = "";
	private String title    = "";
	/**
	 * Event id of the long-pressed memo, used to build the calendar event URI for view, edit and
	 * delete; -1 until a long press sets it.
	 */
	private long rowId = -1;
	private int pos_item = -1;
	
	private long dtstart = 0;
	private long dtend   = 0;
	/**
	 * Kept so updateArray can requery it and onDestroy can close it.
	 */
	Cursor logCursor;
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.log_list);
		smartCallEndContacts.setThemeTodayScreenID(this,this);
		
		myListView   = (ListView)findViewById(R.id.myListView);
		View list_header = getLayoutInflater().inflate(R.layout.today_header, null, false);
		// The header is added before setAdapter, which older ListView versions require.
		myListView.addHeaderView(list_header);
		fr_date = (Button) list_header.findViewById(R.id.fr_date);
		to_date = (Button) list_header.findViewById(R.id.to_date);
        memoItems = new ArrayList<smartCallEndItem>();

        lia = new smartCallEndItemAdapter(this, R.layout.item_row, memoItems );
        myListView.setAdapter(lia);
        memoAdapter = new smartCallEndMemoAdapter(this);
        // default range: one month before to one month after today
        Calendar c = Calendar.getInstance();
        // Calendar clamps the day when months change, so from January 31 the end becomes February
        // 28 (or 29), and going back two months from that gives December 28 rather than December
        // 31.
        c.add(Calendar.MONTH, +1);
        mYear2 = c.get(Calendar.YEAR);
        mMonth2 = c.get(Calendar.MONTH);
        mDay2 = c.get(Calendar.DAY_OF_MONTH);
        
        c.add(Calendar.MONTH, -2);
        mYear1 = c.get(Calendar.YEAR);
        mMonth1 = c.get(Calendar.MONTH);
        mDay1   = c.get(Calendar.DAY_OF_MONTH);
        updateDisplay();
        Button btnMemo = (Button) this.findViewById(R.id.btn_memo);
        btnMemo.setOnClickListener(new View.OnClickListener() 
        {
			@Override
			public void onClick(View v) 
			{
				Calendar cal = Calendar.getInstance();
				try
				{
					// Opens the calendar editor for a new event starting now and lasting
					// 60*60*1000 = 3,600,000 ms; if no app handles it, the error is only logged.
					Intent intent = new Intent(Intent.ACTION_EDIT); 
					intent.setType("vnd.android.cursor.item/event");
					
					intent.putExtra("beginTime", cal.getTimeInMillis());
					intent.putExtra("allDay", false);
					intent.putExtra("endTime", cal.getTimeInMillis()+60*60*1000);
					intent.putExtra("hasAlarm", 0);
					intent.putExtra("description", "*"); //전화번호들어가는곳
					intent.putExtra("title", "");
					intent.putExtra("eventTimezone", TimeZone.getDefault());
					startActivity(intent);
				}
				catch(ActivityNotFoundException ane)
				{
					ane.printStackTrace();
				}
	        }
		});
        fr_date.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
            	// showDialog calls onCreateDialog only the first time for each id and reuses that
            	// dialog afterwards.
            	smartCallEndTodayActivity.this.showDialog(DATE_DIALOG_ID1);
            }
        }); 
        to_date.setOnClickListener(new View.OnClickListener() 
        {
            public void onClick(View v) 
            {
            	smartCallEndTodayActivity.this.showDialog(DATE_DIALOG_ID2);
            }
        }); 
        Button btn_share = (Button) findViewById(R.id.btn_share);
		btn_share.setOnClickListener( new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String[] mailto = { "" };
				Intent sendIntent = new Intent(Intent.ACTION_SEND);
				sendIntent.putExtra(Intent.EXTRA_EMAIL, mailto);
				sendIntent.putExtra(Intent.EXTRA_SUBJECT, "");
				// The message body is the current memoItems rendered by getCSVText.
				String myText = getCSVText(); 
				sendIntent.putExtra(Intent.EXTRA_TEXT, myText);
				sendIntent.setType("text/plain");
				startActivity(Intent.createChooser(sendIntent, getString(R.string.app_name)));
			}
		});

		// Registering the list makes a long press open the menu built in onCreateContextMenu.
		registerForContextMenu(myListView);
		myListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View v, int position, long id) {
				// position 0 is the list header, which holds no memo and opens no menu
				if (position == 0) return true;
				// Subtracting 1 skips the header, e.g. position 3 reads memoItems index 2.
				rowId     = memoItems.get(position - 1).id;
				phone_br  = memoItems.get(position - 1).phone_nr;
				title     = memoItems.get(position - 1).title;
				dtstart   = memoItems.get(position - 1).created.getTime();
				pos_item  = position - 1;
				// Returning false leaves the event unconsumed, so the list goes on to open the
				// context menu, which reads the fields set above.
				return false;
			}
		});
	} 

	@Override
	protected Dialog onCreateDialog(int id) {
		DatePickerDialog dialog = null;
	    switch (id) {
	        case DATE_DIALOG_ID1:
	            // Each picker opens at the date currently stored for its end of the range.
	            dialog = new DatePickerDialog(this, mDateSetListener1, mYear1, mMonth1, mDay1);
	            break; 
	        case DATE_DIALOG_ID2:
	            dialog = new DatePickerDialog(this, mDateSetListener2, mYear2, mMonth2, mDay2);
	            break;
	        default:
	        	break;
	    } 
	    return dialog;
	}

	/**
	 * Builds one line per item with three double-quoted fields (phone, title, and created time as
	 * yyyy-MM-dd HH:mm), each followed by a comma and the line by a newline; null phone or title
	 * becomes empty, and an empty list gives "".
	 */
	private String getCSVText()
	{
		String vRet  = "";
		SimpleDateFormat dfs = new SimpleDateFormat("yyyy-MM-dd HH:mm");
		for( int i=0; i < memoItems.size(); i++ )
		{
			smartCallEndItem item = memoItems.get(i);
			String vLine = "\"" + nvl(item.phone_nr) + "\",";
			vLine += "\"" + nvl(item.title) + "\",";
			vLine += "\"" + dfs.format(item.created) + "\",";
			vRet  += vLine + "\n";
		}
		return vRet;
	}

    // updates the date range buttons and reloads the list
    private void updateDisplay() {
    	// Month is shown +1 because the stored month is 0-based; nothing is zero-padded, so month
    	// 0, day 5 shows as year-1-5.
    	fr_date.setText(mYear1 + "-" + (mMonth1 + 1) + "-" + mDay1 + " ");
    	to_date.setText(mYear2 + "-" + (mMonth2 + 1) + "-" + mDay2 + " ");
    	populateLog();
    }
    // the callback received when the user "sets" the date in the dialog
    private DatePickerDialog.OnDateSetListener mDateSetListener1 =
        new DatePickerDialog.OnDateSetListener() {

            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                mYear1 = year;
                mMonth1 = monthOfYear;
                mDay1 = dayOfMonth;
                // Stores the new start date, then refreshes the labels and reloads the list.
                updateDisplay();
            }
        };
    // the callback received when the user "sets" the date in the dialog
    private DatePickerDialog.OnDateSetListener mDateSetListener2 =
        new DatePickerDialog.OnDateSetListener() {

            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                mYear2 = year;
                mMonth2 = monthOfYear;
                mDay2 = dayOfMonth;
                // Stores the new end date, then refreshes the labels and reloads the list.
                updateDisplay();
            }
    };

	/**
	 * Returns the URL of each span in array order, keeping duplicates; an empty array gives an
	 * empty list.
	 */
	public ArrayList<String> extractUris(URLSpan[] spans){
	    int size = spans.length;
	    ArrayList<String> accumulator = new ArrayList<String>();

	    for(int i = 0; i < size; i++){
	        accumulator.add(spans[i].getURL());
	    }
	    return accumulator;
	}

	@Override
	public void onCreateContextMenu(final ContextMenu menu, View v, final ContextMenu.ContextMenuInfo menuInfo) 
	{
		super.onCreateContextMenu(menu, v, menuInfo);

		// Joins phone, title and body with colons and lets Linkify mark every link type it knows,
		// so a phone number becomes a URL with a scheme prefix.
		SpannableString msg = new SpannableString(phone_br + ":" + title + ":" + body);
	    Linkify.addLinks(msg, Linkify.ALL);
	    ArrayList<String> uris = extractUris(msg.getSpans(0, msg.length(), URLSpan.class));		    
	    menu.setHeaderTitle(getString(R.string.title_select_menu));
	    // All four fixed entries share the id v.getId(), so onContextItemSelected tells them apart
	    // by title.
	    menu.add(0, v.getId(), 0, getString(R.string.title_view_memo)); 
        menu.add(0, v.getId(), 0, getString(R.string.title_edit_memo)); 
        menu.add(0, v.getId(), 0, getString(R.string.title_new_memo));  
        menu.add(0, v.getId(), 0, getString(R.string.title_del_memo));
         
		// Handles each distinct URL once: the first copy is taken and any later copies are
		// removed.
		while(uris.size()>0) 
	    { 
	        String uriString = uris.remove(0); 
	        while(uris.contains(uriString))
	            uris.remove(uriString); 
	        // Drops the scheme up to the first colon, e.g. "tel:12345" becomes "12345".
	        int sep = uriString.indexOf(":");
	        if(sep >= 0)
	        { 
	            uriString = uriString.substring(sep+1); 
	        } 
	        // ids[1] fills the %s in each label, and an empty ids[0] selects the add-contact entry
	        // instead of the edit-contact one.
	        String[] ids = smartCallEndContacts.getContactsIds(getBaseContext(), uriString);
	        // make call menu
	        String callBackString = getString(R.string.title_action_call).replace("%s", ids[1]);
	        // ACTION_CALL places the call directly rather than opening the dialer.
	        Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:"+uriString));
	        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
	        menu.add(0, v.getId(), 0, callBackString).setIntent(intent);
	        String smsBackString = getString(R.string.title_action_send).replace("%s", ids[1]);
	        Intent intentSms = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:"+uriString));
	        intentSms.setFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
	        menu.add(0, v.getId(), 0, smsBackString).setIntent(intentSms);
	        //// create menu for customer
            Bundle bundle = new Bundle();
			// The contact entry carries the selected memo's phone_br, not the link text taken from
			// it.
			bundle.putString("phone", phone_br);
			if( ids[0].equals("") )
			{
				String custBackString = getString(R.string.title_action_add_phonebook).replace("%s", ids[1]);
				Intent cIntent = new Intent(Intent.ACTION_INSERT, ContactsContract.Contacts.CONTENT_URI);
	            cIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
	            cIntent.putExtras(bundle);
	            menu.add(0, v.getId(), 0, custBackString).setIntent(cIntent);
			}
			else
			{
				String custBackString = getString(R.string.title_action_edit_phonebook).replace("%s", ids[1]);
	            // Points the editor at the contact whose id is ids[0].
	            Intent cIntent = new Intent(Intent.ACTION_EDIT, Uri.parse(ContactsContract.Contacts.CONTENT_URI+"/"+ids[0]) );
	            cIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
	            cIntent.putExtras(bundle);
	            menu.add(0, v.getId(), 0, custBackString).setIntent(cIntent);
			}
		}
	}

	/**
	 * Turns null into ""; unlike smartUtils.nvl it does not trim.
	 */
	public String nvl(String szStr)
	{
		if(szStr == null )
			return "";
		else
			return szStr;
	}        
	@Override
	public boolean onContextItemSelected(MenuItem item)
	{
		// Dispatch is by title because all entries share one id; the call, SMS and contact entries
		// reach the final else and return false, so the system starts the intent attached to them.
		if( getString(R.string.title_view_memo).equals(item.getTitle()) )
		{
			String contentUri = smartCallEndContacts.getCalendarURI();
			Intent intent = new Intent(Intent.ACTION_VIEW);
			// The event URI is the calendar URI plus "/" plus rowId.
			intent.setData(Uri.parse(contentUri+"/"+rowId));
			intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
			startActivity(intent);
		}
        else
		if( getString(R.string.title_edit_memo).equals(item.getTitle()) )
		{
			Intent intent = new Intent(Intent.ACTION_EDIT);
			String contentUri = smartCallEndContacts.getCalendarURI();
			intent.setData(Uri.parse(contentUri+"/"+rowId));
			intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
			// Copies the stored event's fields into extras so the editor opens prefilled; if no
			// row is found the intent is sent without them.
			Cursor c = smartCallEndContacts.getCalendarEvent(getBaseContext(),rowId);
			if( c.moveToFirst() )
			{
				intent.putExtra("calendar_id", c.getLong(c.getColumnIndex("calendar_id")));
				intent.putExtra("beginTime", c.getLong(c.getColumnIndex("dtstart")));
				intent.putExtra("endTime", c.getLong(c.getColumnIndex("dtend")));
				intent.putExtra("allDay", c.getInt(c.getColumnIndex("allDay")) != 0);
				intent.putExtra("hasAlarm", c.getInt(c.getColumnIndex("hasAlarm")));
				// A null timezone column is replaced by the device's default zone.
				if( c.getString(c.getColumnIndex("eventTimezone")) == null )
					intent.putExtra("eventTimezone", TimeZone.getDefault());
				else	
					intent.putExtra("eventTimezone", nvl(c.getString(c.getColumnIndex("eventTimezone"))));
				intent.putExtra("duration", nvl(c.getString(c.getColumnIndex("duration"))));
				intent.putExtra("description", nvl(c.getString(c.getColumnIndex("description"))));
				intent.putExtra("title", nvl(c.getString(c.getColumnIndex("title"))));
				intent.putExtra("rrule", nvl(c.getString(c.getColumnIndex("rrule"))));
				intent.putExtra("eventLocation", nvl(c.getString(c.getColumnIndex("eventLocation"))));
			}
			c.close();
			try
			{
				startActivity(intent);
			}
			catch( Exception e )
			{
				// Any failure to start the editor is shown as a short toast.
				Toast.makeText(getBaseContext(), getString(R.string.msg_error_cal_edit), Toast.LENGTH_SHORT).show();
			}
		}
		else if( getString(R.string.title_del_memo).equals(item.getTitle()) )
		{
			Uri eventsUri = Uri.parse(smartCallEndContacts.getCalendarURI());
			Uri deleteEventUri = Uri.withAppendedPath(eventsUri,String.valueOf(rowId)); 
			getContentResolver().delete(deleteEventUri, null, null);
			// pos_item, set by the long press, finds the list item to remove after the provider
			// row is deleted, so the list updates without a reload.
			smartCallEndItem memoItem = memoItems.get(pos_item);
			lia.remove(memoItem);
			Toast.makeText(getBaseContext(), getString(R.string.msg_del_memo) + ":" + rowId, Toast.LENGTH_SHORT).show();
		} 
		else if( getString(R.string.title_new_memo).equals(item.getTitle()) )
		{
			Calendar cal = Calendar.getInstance();
			try
			{
				Intent intent = new Intent(Intent.ACTION_EDIT); 
				intent.setType("vnd.android.cursor.item/event");
				intent.putExtra("beginTime", cal.getTimeInMillis());
				intent.putExtra("allDay", false);
				intent.putExtra("endTime", cal.getTimeInMillis()+60*60*1000);
				intent.putExtra("hasAlarm", 0);
				intent.putExtra("eventTimezone", TimeZone.getDefault());
				// Prefills the description with the selected memo's phone, or "*" when it has
				// none.
				if( phone_br.equals("") )
					intent.putExtra("description", "*"); //전화번호들어가는곳
				else
					intent.putExtra("description", phone_br); //전화번호들어가는곳
				intent.putExtra("title", "");
				startActivity(intent);
			}
			catch(ActivityNotFoundException ane)
			{
				ane.printStackTrace();
			} 
		}
		else
		{
			return false;
		}
		return true;
	}	

    /**
     * Hour 24 rolls over to midnight of the next day, so the end day is included: an end date of
     * the 10th gives an upper bound of the 11th at 00:00, and the start is the 0:00 of the first
     * day.
     */
    private void populateLog() {

      	Calendar c = Calendar.getInstance();
      	// Cleared first, so neither bound carries the current seconds and milliseconds.
      	c.clear();
      	c.set(mYear1, mMonth1, mDay1, 0, 0);
       	long st = c.getTimeInMillis();
      	c.set(mYear2, mMonth2, mDay2, 24, 0);
      	long et = c.getTimeInMillis();

        logCursor = memoAdapter.getTodayLogCursor(st,et);
    	// A null cursor leaves the current list unchanged.
    	if(logCursor != null) {
    		startManagingCursor(logCursor);
    		updateArray();
    	}
    }

    /**
     * Reads rows from last to first and inserts each at index 0, so memoItems ends up in cursor
     * order; column 0 is the id, 1 the title, 3 the phone and 4 the creation time in ms.
     */
    private void updateArray() 
    {
		logCursor.requery();
		memoItems.clear();
		Log.d("smartCallEnd","updateArray=================>"+logCursor.getCount());
		if (logCursor.moveToLast()) {
			do {
				long id= logCursor.getLong(0);
				String phone_nr = smartUtils.nvl(logCursor.getString(3));
				String title    = smartUtils.nvl(logCursor.getString(1));
				Date   created  = new Date(logCursor.getLong(4));
				// The same column 4 is also read as a string to compute the day-difference text.
				String dday     = smartCallEndContacts.GetDifferenceOfDate(smartUtils.nvl(logCursor.getString(4)));
				smartCallEndItem newItem = new smartCallEndItem(id,created,title,phone_nr,dday,true);
				memoItems.add(0,newItem);
			} while (logCursor.moveToPrevious());
		}
		// Notifies the adapter once, after the whole list has been rebuilt.
		lia.notifyDataSetChanged();
	}

	@Override
	protected void onDestroy() {
 		super.onDestroy();
 		if(logCursor != null)
 			logCursor.close();
	}
}
