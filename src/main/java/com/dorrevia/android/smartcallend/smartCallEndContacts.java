/*
 * Gathers what the app shows about a phone number during or after a call and fills the call
 * screens with it. For a number it reads the first matching contact (name, photo, note, nickname,
 * organization, e-mail, address). When no contact matches, it falls back to calendar events and
 * the call log and checks the number against the blacklist kept in shared preferences. It also
 * derives a caller-type or area label from the number's prefix. getContactsEntryLayout fills an
 * activity's views in place, while getContactsEntryOverlay fills an inflated view and keeps it on
 * screen as a toast re-shown by a Handler loop until bTaskRunning is cleared. All state is static,
 * so the blacklist lists, the two Handler loops and the current toast are shared by every caller
 * of the class.
 */
package com.dorrevia.android.smartcallend;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.provider.BaseColumns;
import android.provider.CallLog;
import android.provider.ContactsContract;
import android.provider.ContactsContract.PhoneLookup;
import android.text.Html;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.sql.Date;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Comparator;
import java.util.Locale;

public class smartCallEndContacts extends Activity {
	/**
	 * Preference key whose string value holds the blacklist, read by initArrays as entries
	 * separated by ", ".
	 */
	private final static String BLACKLIST_PREF = "blacklist";
	/**
	 * Digit patterns written as *digits*: a number is listed if it contains them anywhere. All
	 * four pattern holders are rebuilt on every isOnBlackList call, so they hold only the entries
	 * read by the most recent call.
	 */
	private static ArrayList<String> m_contains;
	/**
	 * Digit patterns written as digits*: a number is listed if it starts with them.
	 */
	private static ArrayList<String> m_startswith;
	/**
	 * Digit patterns written as *digits: a number is listed if it ends with them.
	 */
	private static ArrayList<String> m_endswith;
	/**
	 * Entries with no star, kept as exact numbers in the joined form built by initArrays.
	 */
	private static String m_fullnums;
	private final static String SMARTAG = "smartCallEnd";
	
	//블랙리스트처리	
	//번호안에 공백'-'같은 걸 입력시 다 제거하여 숫자만 비교하기.
	
	private static String normalizePhoneNum(String strPhoneNum) {
		// Keeps only the ASCII digits 0 to 9, so "02-123 4567" becomes "021234567"; a leading + or
		// any letter is dropped as well.
		return strPhoneNum.replaceAll("[^0123456789]", "");
	}
	/**
	 * Rebuilds the four pattern holders from the stored blacklist. Each entry is classified by its
	 * trimmed form, and the pattern is then stripped to digits. For example, "*123*" goes to
	 * m_contains as "123", "*123" to m_endswith, "123*" to m_startswith, and "12-3*" becomes the
	 * start pattern "123".
	 */
	private static void initArrays(SharedPreferences prefs) {
		m_contains = new ArrayList<String>();
		m_startswith = new ArrayList<String>();
		m_endswith = new ArrayList<String>();
		m_fullnums = "";
		
		// split uses the exact two-character separator ", ", so entries joined by a bare comma
		// stay together as one entry.
		String[] tmp_phonesArr = prefs.getString(BLACKLIST_PREF, "").split(", ");
		
		for (String tmp : tmp_phonesArr) {
			// The two-star case must be tested first; otherwise "*123*" would fall into the
			// ends-with or starts-with branch with a star left inside the pattern.
			if (tmp.trim().startsWith("*") && tmp.trim().endsWith("*")) {
				m_contains.add(normalizePhoneNum(tmp.substring(1, tmp.trim().length() - 1)));
			} else if (tmp.trim().startsWith("*")) {
				m_endswith.add(normalizePhoneNum(tmp.substring(1, tmp.trim().length())));
			} else if (tmp.trim().endsWith("*")) {
				m_startswith.add(normalizePhoneNum(tmp.substring(0,tmp.trim().length() - 1)));
			} else {
				// Full numbers are joined into one string, each preceded by ", ". A number is found
				// only as a whole entry: the list ", 0101234" does not make "1234" count as found.
				m_fullnums += ", " + normalizePhoneNum(tmp.trim());
			}	
		}
		
	}
	
	/**
	 * Reports whether strPhoneNum matches any blacklist entry. The number is compared exactly as
	 * given, so the shown callers reduce it to digits with normalizePhoneNum first. The checks run
	 * in the order exact, starts-with, contains, ends-with. The first hit only decides which log
	 * line is written; any hit returns true.
	 */
	public static boolean isOnBlackList(String strPhoneNum, SharedPreferences prefs) {
		boolean rc = false;
		initArrays(prefs);
		// m_fullnums has a separator only before each entry, so a trailing ", " is appended here;
		// without it the last stored entry could never be found as a whole entry.
		if(!strPhoneNum.equals("") && (m_fullnums + ", ").indexOf(", " + strPhoneNum + ", ") != -1) { 
			rc = true;
			Log.d(SMARTAG, "INF: Number found on black list (full num).");
		} else if(isNumStartsWith(strPhoneNum)) {
			rc = true;
			Log.d(SMARTAG, "INF: Number found on black list (starts with).");
		} else if (isNumContains(strPhoneNum)) {
			rc = true;
			Log.d(SMARTAG, "INF: Number found on black list (contains).");
		} else if (isNumEndsWith(strPhoneNum)) {
			rc = true;
			Log.d(SMARTAG, "INF: Number found on black list (ends with).");
		}
		return rc;
	}
	/**
	 * True once any start pattern is a prefix of strNum; after the first hit the loop keeps
	 * iterating but stops testing.
	 */
	private static boolean isNumStartsWith (String strNum) {
		boolean rc = false;
		for (String filter_num : m_startswith) {
			if (!rc) {
				if (strNum.startsWith(filter_num.trim())) {						
					rc = true;
				}
			}
		}
		return rc;
	}
	
	/**
	 * True once any stored pattern occurs anywhere inside strNum, tested in list order.
	 */
	private static boolean isNumContains(String strNum){
		boolean rc = false;
		for (String filter_num : m_contains) {
			if(!rc) {
				if (strNum.contains(filter_num.trim())) {						
					rc = true;
				}
			}
		}
		return rc;
	}
	/**
	 * True once any stored pattern is a suffix of strNum, so "*5678" matches "01012345678".
	 */
	private static boolean isNumEndsWith(String strNum) {
		boolean rc = false;
		for (String filter_num : m_endswith) {
			if(!rc) {
				if (strNum.endsWith(filter_num.trim()) ){
					rc = true;
				}
			}
		}
		return rc;
	}
	
	
	/**
	 * Returns the STARRED value of the first contact whose phone matches Num, or -1 when the
	 * lookup gives no cursor or no row; the cursor is closed before returning.
	 */
	private static int isStarred(Context context,String Num) {
		int Starred = -1;

		Cursor mCur = context.getContentResolver().query(Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI, Num),
				new String[] {ContactsContract.PhoneLookup.STARRED}, null, null, null);
		
		if (mCur != null) {
			if (mCur.moveToFirst()) {
				Starred = mCur.getInt(0);
			}
			mCur.close();
		}
		
		return Starred;
	}	
	
	public static String getCalendarURI() {
		// API level 7 and below use the older calendar provider authority; later levels use
		// com.android.calendar. Both paths name the events table, and every calendar query below
		// goes through this choice.
		if (android.os.Build.VERSION.SDK_INT <= 7) {
			return "content://calendar/events";
		}
		
		return "content://com.android.calendar/events";
		
	}
	/**
	 * Returns the calendar event row with this _id.
	 */
	public static Cursor getCalendarEvent(Context context, long _id) {
		// The returned cursor is open and positioned before its first row; the caller must move it
		// before reading and close it. The long id is written into the selection text directly
		// rather than bound as an argument.
		Uri calendars = Uri.parse(getCalendarURI());
		
		String[] projection = new String[] {
				"calendar_id",
				"htmlUri",
				"title",
				"eventLocation",
				"description",
				"eventStatus",
				"selfAttendeeStatus",
				"commentsUri",
				"dtstart",
				"dtend",
				"eventTimezone",
				"duration",
				"allDay",
				"visibility",
				"transparency",
				"hasAlarm",
				"hasExtendedProperties",
				"rrule",
				"rdate",
				"exrule",
				"exdate",
				"originalEvent",
				"originalInstanceTime",
				"originalAllDay",
				"lastDate",
				"hasAttendeeData",
				"guestsCanModify",
				"guestsCanInviteOthers",
				"guestsCanSeeGuests",
				"organizer",
				"deleted"
		};
		Cursor managedCursor = context.getContentResolver().query(calendars, projection, " _id = " + _id, null, null);
		
		return managedCursor;
	}			
	
	/**
	 * Collects up to 21 calendar events tied to pNumber and returns one row per event. Slot [0] is
	 * the start time in epoch milliseconds as text, [1] is the title, and [2] is the whole days
	 * from that start date to today, from GetDifferenceOfDate. The rows are sorted so the event
	 * farthest from today, in either direction, comes first; the entry views then reverse that
	 * order.
	 */
	public static String[][] getCalendar(Context context, String pNumber) {
		String[][] varRet = null;

		Uri calendars = Uri.parse(getCalendarURI());
		
		String[] projection = new String[] {
				"calendar_id",
				"title",
				"eventLocation",
				"description",
				"dtstart",
				"dtend",
				"deleted"
		};
		// The number is bound as a LIKE argument with a trailing %, so a description only has to
		// start with it. The '*%' term adds every event whose description starts with a star,
		// whatever number follows. Rows arrive latest start first, so the 21 kept are the latest
		// events.
		Cursor managedCursor = context.getContentResolver().query(calendars, projection, "description like ? or description like '*%'", new String[] { pNumber + "%" }, " dtstart desc");
		// At most 21 rows are read below, so the array holds no more than that.
		varRet = new String[Math.min(managedCursor.getCount(), 21)][3];
	
		// With no matching rows moveToFirst fails, nothing is filled, and a zero-length array is
		// returned.
		if (managedCursor.moveToFirst()) {
			for (int i = 0; i < managedCursor.getCount(); i++) {
				varRet[i][0] = managedCursor.getString(4);  //dtstart
				varRet[i][1] = managedCursor.getString(1);  //title
				// Column 4 is dtstart; a positive day count means the event started before today,
				// a negative one that it lies ahead.
				varRet[i][2] = GetDifferenceOfDate(managedCursor.getString(4));  //days from today
				
				managedCursor.moveToNext();
				
				// The loop stops after the row with index 20, so at most 21 rows are filled, as
				// many as the array holds.
				if( i == 20) {
					break;
				}
				
			}
		}
	  // Sorts by the absolute day count, largest first, parsing slot [2] back to an int. Example:
	  // counts 10, -1 and 3 come out as 10, 3, -1.
	  Arrays.sort(varRet,  new Comparator<String[]>(){
		  public int compare(final String[] entry1, final String[] entry2){
		         final int time1 = Math.abs(Integer.parseInt(entry1[2]) ); 
		         final int time2 = Math.abs(Integer.parseInt(entry2[2]) ); 
		         return time1 > time2 ? -1 : 1;

		  	}
		  } 
		); 
		
		managedCursor.close();
		
		return varRet;
	}
	
	/**
	 * Returns the title of the latest event whose description starts with pNumber, or the
	 * text_unknownnr string when none does. It returns pNumber itself when the query throws or
	 * gives no cursor, because the catch also takes the resulting NullPointerException. Unlike
	 * getCalendar, events whose description starts with '*' are not matched here.
	 */
	public static String getCalendarName(Context context, String pNumber) {
		String varRet;
		
		Uri calendars = Uri.parse(getCalendarURI());
		String[] projection = new String[] {
				"calendar_id",
				"title",
				"eventLocation",
				"description",
				"dtstart",
				"dtend",
				"deleted"
		};
		try{
				Cursor managedCursor = context.getContentResolver().query(calendars, projection, "description like ?", new String[] { pNumber + "%" }, " dtstart desc");
				if(managedCursor.moveToFirst()) {
					varRet = managedCursor.getString(1);
				} else {
					varRet = context.getString(R.string.text_unknownnr);
					
				}
				
				Log.d(SMARTAG, "getCalendarName===============:" + varRet);
				managedCursor.close();

		} catch(Exception e) {
			Log.d(SMARTAG, "==========>" + e);
			varRet = pNumber;
		}
		
		
		
		return varRet;
	}
	
	
	
	
	/**
	 * Returns today's date minus the date of d1 in whole calendar days, as text. d1 is epoch
	 * milliseconds; both dates are read in the default time zone, so the time of day does not
	 * count. Each date becomes a day count: its day of year, plus, for the later year only, the
	 * lengths of all years from the earlier year up to it. Example: today is day 2 of a year and
	 * d1 falls on day 364 of the previous 365-day year, so 365 + 2 - 364 = 3. A non-numeric d1
	 * throws NumberFormatException.
	 */
	public static String GetDifferenceOfDate(String d1)
	{
	    // java.sql.Date is used here only as a java.util.Date holding the instant for
	    // Calendar.setTime.
	    Date today = new Date(System.currentTimeMillis());
	    Date theday = new Date(Long.parseLong(d1));
	    
	    int nTotalDate = 0;
	    int nDiffOfDay = 0 ;


	    //Calendar 세팅
	    Calendar cal = Calendar.getInstance();
	    int nTotalDate1 = 0;
	    int nTotalDate2 = 0;
	    int nDiffOfYear = 0;

	    //날짜 계산을 위해 Calendar 세팅/
	    Calendar c1 = Calendar.getInstance();
	    // c1 is reused: today's year, month and day are read out before it is reset to theday.
	    c1.setTime(today);
	    int nYear1 = c1.get(Calendar.YEAR);
	    int nMonth1 = c1.get(Calendar.MONTH);
	    int nDate1 = c1.get(Calendar.DATE);
	    
	    c1.setTime(theday);
	    int nYear2 = c1.get(Calendar.YEAR);
	    int nMonth2 = c1.get(Calendar.MONTH);
	    int nDate2 = c1.get(Calendar.DATE);
	    //각 날짜의 년도가 다를 경우(날짜가 년도를 넘어갈 경우)
	    if(nYear1 > nYear2)
	    {
	        for(int i=nYear2;i<nYear1;i++)
	        {
	            // Month 12 with day 0 is accepted by the lenient Calendar and rolls back to
	            // December 31 of year i, so DAY_OF_YEAR gives that year's length, 365 or 366.
	            cal.set(i, 12 ,0);
	            nDiffOfYear += cal.get(Calendar.DAY_OF_YEAR);
	        }
	        nTotalDate1 += nDiffOfYear;
	    }
	    else if(nYear1 < nYear2)
	    {
	        for(int i=nYear1;i<nYear2;i++)
	        {
	            cal.set(i, 12 ,0);
	            nDiffOfYear += cal.get(Calendar.DAY_OF_YEAR);
	        }
	        nTotalDate2 += nDiffOfYear;
	    }
	    
	    // Only the date fields are set and cal keeps its time of day, which does not matter
	    // because only DAY_OF_YEAR is read.
	    cal.set(nYear1, nMonth1,nDate1);
	    nDiffOfDay = cal.get(Calendar.DAY_OF_YEAR);
	    nTotalDate1 += nDiffOfDay;
	 
	    cal.set(nYear2, nMonth2, nDate2);
	    nDiffOfDay = cal.get(Calendar.DAY_OF_YEAR);
	    nTotalDate2 += nDiffOfDay;
	 
	    // Positive when theday lies before today, zero on the same date.
	    nTotalDate = nTotalDate1-nTotalDate2;
	    
	    return String.valueOf(nTotalDate);
	}
	

	/**
	 * Context stored by the last StartLogHandler call and handed to getLog by the log task.
	 */
	private static Context mContext;
	/**
	 * Created during class initialization, so it posts to the looper of the thread that first
	 * initializes this class.
	 */
	private static Handler mLogHandler = new Handler();
	/**
	 * Switch for the log loop; the task checks it both before dumping and before posting itself
	 * again.
	 */
	private static boolean bLogRunning = false;
	/**
	 * Runs on mLogHandler's thread every 3000 ms while logging: it waits 100 ms on that thread,
	 * dumps the current logcat output, appends the dump to the debug file, and then schedules
	 * itself again.
	 */
	private static Runnable mLogUpdateTimeTask = new Runnable() {
		public void run() {
			SystemClock.sleep(100);
			if(bLogRunning) {
				String mLog = smartCallEndContacts.getLog(mContext);
				appendToLogFile(mLog);
			}
			if (bLogRunning) {
				mLogHandler.postDelayed(this, 3000);
			}
		}
	};
	
	/**
	 * Appends szData and a line break to smartcallmemo_debug.txt at the root of external storage,
	 * creating the file when it does not exist. FileWriter is opened in append mode so earlier
	 * dumps are kept. I/O failures are printed and otherwise ignored, and the finally block closes
	 * the writer even after a failed write.
	 */
	private static void appendToLogFile(String szData)
	{
	    BufferedWriter bw = null;
	    try {
	    	String file_name = Environment.getExternalStorageDirectory() + "/smartcallmemo_debug.txt";
	    	File file = new File(file_name);
	    	if (!file.exists()) {
	    		file.createNewFile();
	    	}
	    	
	    	bw = new BufferedWriter(new FileWriter(file_name, true));
	        bw.write(szData);
	        bw.newLine();
	        bw.flush();
	    } catch (IOException ioe) {
	        ioe.printStackTrace();
	    } finally {                       // always close the file
	        if (bw != null) try {
	            bw.close();
	        } catch (IOException ioe2) {
	            // just ignore it
	        }
	    }
	}
	
	/**
	 * Starts the periodic logcat dump. removeCallbacks before the post keeps a single loop queued
	 * when this is called again while a loop is running. The start marker is written at once, and
	 * the first dump follows 3000 ms later.
	 */
	public static void StartLogHandler(Context _Context) {
		mContext = _Context;
		bLogRunning = true;
		mLogHandler.removeCallbacks(mLogUpdateTimeTask);
		mLogHandler.postDelayed(mLogUpdateTimeTask, 3000);
		if(bLogRunning) {
			appendToLogFile("START LOG---->");
		}
	}
	
	/**
	 * Writes the end marker only when a loop was running, then clears the flag and drops any
	 * queued run, so a second call writes nothing more.
	 */
	public static void StopLogHandler() {
		if(bLogRunning) {
			appendToLogFile("END LOG---->");
		}
		bLogRunning = false;
		mLogHandler.removeCallbacks(mLogUpdateTimeTask);
	}
	
	/**
	 * Runs logcat with -d, which prints the buffered log and exits, and passes CallNotifier as a
	 * filter argument. It returns the process's standard output with each line ended by the
	 * platform line separator. If the process cannot be started the result is "", and a read error
	 * returns the lines gathered so far.
	 */
	public final static String getLog(final Context context)
	{
	    final String[] LOGCAT_CMD = new String[] { "logcat", "-d", "CallNotifier"};
	    Process logcatProc = null;
	    try {
	         logcatProc = Runtime.getRuntime().exec(LOGCAT_CMD);
	    } catch (IOException e) {
	        e.printStackTrace();
	        return "";
	    }
	     
	    String lineSeparator = System.getProperty("line.separator");
	    StringBuilder strOutput = new StringBuilder();
	    try {
	          BufferedReader reader = new BufferedReader(new InputStreamReader(logcatProc.getInputStream()));
	        
	        String line = null;
	        while(true) {
	        	// readLine returns null once logcat has exited and closed its output, which closes
	        	// the reader and ends the loop.
	        	line = reader.readLine();
	        	if(line == null) {
	        		reader.close();
	        		break;
	        	}
	        	
	        	strOutput.append(line);
	        	strOutput.append(lineSeparator);
	        }
	    } catch (IOException e) {
	        e.printStackTrace();
	    }
	     
	    return strOutput.toString();
	}	
	
	/**
	 * Applies the theme_condition preference to an activity's caller-info layout. It sets one of
	 * five background shapes on layMain, white text on Dark and black text for any other value,
	 * and uses the name_font_size preference as tvName's text size. A missing theme defaults to
	 * Dark in this overload. Views the layout lacks are skipped by the null checks.
	 */
	public static void setThemeScreenID(final Context context, final Activity layout, String bType) {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		String mTheme = prefs.getString("theme_condition", "Dark");
		String NameFS = prefs.getString("name_font_size", "26");
		
		
		
		RelativeLayout layMain = (RelativeLayout) layout.findViewById(R.id.layMain);
		
		TextView tvName = (TextView) layout.findViewById(R.id.tvName);
		TextView tvNick = (TextView) layout.findViewById(R.id.tvNick);
		TextView tvNumber = (TextView) layout.findViewById(R.id.tvNumber);
		TextView tvCompany = (TextView) layout.findViewById(R.id.tvCompany);
		TextView tvNote = (TextView) layout.findViewById(R.id.tvNote);
		TextView tvLastCall = (TextView) layout.findViewById(R.id.tvLastCall);
		TextView tvAreaName = (TextView) layout.findViewById(R.id.tvAreaName);
		TextView tvEmail = (TextView) layout.findViewById(R.id.tvEmail);
		TextView tvAddress = (TextView) layout.findViewById(R.id.tvAddress);
		
		
		// An unknown theme name leaves the background as the layout defines it but still gets the
		// black text below.
		if (mTheme.equals("Sky Blue")) {
			if(layMain != null) layMain.setBackgroundResource(R.drawable.shape_sky);
			
		} else if (mTheme.equals("Yellow")) {
			if(layMain != null) layMain.setBackgroundResource(R.drawable.shape_yellow);
		} else if (mTheme.equals("Pink")) {
			if(layMain != null) layMain.setBackgroundResource(R.drawable.shape_pink);
		} else if (mTheme.equals("Dark")) {
			if(layMain != null) layMain.setBackgroundResource(R.drawable.shape_dark);
		} else if (mTheme.equals("Orange")) {
			if(layMain != null) layMain.setBackgroundResource(R.drawable.shape_orange);
		}
		
		

		// The size string must parse as an integer, otherwise NumberFormatException is thrown;
		// setTextSize reads the value in scaled pixels.
		if(tvName != null)	tvName.setTextSize(Integer.parseInt(NameFS));
		
		if (mTheme.equals("Dark")) {
			if(tvName != null) tvName.setTextColor(Color.WHITE);

			if(tvNick != null) tvNick.setTextColor(Color.WHITE);
			if(tvNumber != null) tvNumber.setTextColor(Color.WHITE);
			if(tvCompany != null) tvCompany.setTextColor(Color.WHITE);
			if(tvNote != null) tvNote.setTextColor(Color.WHITE);
			if(tvLastCall != null) tvLastCall.setTextColor(Color.WHITE);
			if(tvAreaName != null) tvAreaName.setTextColor(Color.WHITE);
			if(tvEmail != null) tvEmail.setTextColor(Color.WHITE);
			if(tvAddress != null) tvAddress.setTextColor(Color.WHITE);
				
		} else {
			if(tvName != null) tvName.setTextColor(Color.BLACK);
			
			if(tvNick != null) tvNick.setTextColor(Color.BLACK);
			if(tvNumber != null) tvNumber.setTextColor(Color.BLACK);
			
			if(tvCompany != null) tvCompany.setTextColor(Color.BLACK);
			if(tvNote != null) tvNote.setTextColor(Color.BLACK);
			if(tvLastCall != null) tvLastCall.setTextColor(Color.BLACK);
			if(tvAreaName != null) tvAreaName.setTextColor(Color.BLACK);
			if(tvEmail != null) tvEmail.setTextColor(Color.BLACK);
			if(tvAddress != null) tvAddress.setTextColor(Color.BLACK);
			
		}
	}

	/**
	 * Same steps for a plain View such as the inflated overlay, with one difference: a missing
	 * theme_condition defaults to "", so no background is set and the text turns black.
	 */
	public static void setThemeScreenID(final Context context, final View layout, String bType) {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		String mTheme = prefs.getString("theme_condition", "");
		String NameFS = prefs.getString("name_font_size", "26");
		
		
		RelativeLayout layMain = (RelativeLayout) layout.findViewById(R.id.layMain);
		
		TextView tvName = (TextView) layout.findViewById(R.id.tvName);
		TextView tvNick = (TextView) layout.findViewById(R.id.tvNick);
		TextView tvNumber = (TextView) layout.findViewById(R.id.tvNumber);
		TextView tvCompany = (TextView) layout.findViewById(R.id.tvCompany);
		TextView tvNote = (TextView) layout.findViewById(R.id.tvNote);
		TextView tvLastCall = (TextView) layout.findViewById(R.id.tvLastCall);
		TextView tvAreaName = (TextView) layout.findViewById(R.id.tvAreaName);
		TextView tvEmail = (TextView) layout.findViewById(R.id.tvEmail);
		TextView tvAddress = (TextView) layout.findViewById(R.id.tvAddress);
		
		
		if (mTheme.equals("Sky Blue")) {
			if(layMain != null) layMain.setBackgroundResource(R.drawable.shape_sky);
			
		} else if (mTheme.equals("Yellow")) {
			if(layMain != null) layMain.setBackgroundResource(R.drawable.shape_yellow);
		} else if (mTheme.equals("Pink")) {
			if(layMain != null) layMain.setBackgroundResource(R.drawable.shape_pink);
		} else if (mTheme.equals("Dark")) {
			if(layMain != null) layMain.setBackgroundResource(R.drawable.shape_dark);
		} else if (mTheme.equals("Orange")) {
			if(layMain != null) layMain.setBackgroundResource(R.drawable.shape_orange);
		}
		
		

		if(tvName != null)	tvName.setTextSize(Integer.parseInt(NameFS));
		
		if (mTheme.equals("Dark")) {
			if(tvName != null) tvName.setTextColor(Color.WHITE);

			if(tvNick != null) tvNick.setTextColor(Color.WHITE);
			if(tvNumber != null) tvNumber.setTextColor(Color.WHITE);
			if(tvCompany != null) tvCompany.setTextColor(Color.WHITE);
			if(tvNote != null) tvNote.setTextColor(Color.WHITE);
			if(tvLastCall != null) tvLastCall.setTextColor(Color.WHITE);
			if(tvAreaName != null) tvAreaName.setTextColor(Color.WHITE);
			if(tvEmail != null) tvEmail.setTextColor(Color.WHITE);
			if(tvAddress != null) tvAddress.setTextColor(Color.WHITE);
				
		} else {
			if(tvName != null) tvName.setTextColor(Color.BLACK);
			
			if(tvNick != null) tvNick.setTextColor(Color.BLACK);
			if(tvNumber != null) tvNumber.setTextColor(Color.BLACK);
			
			if(tvCompany != null) tvCompany.setTextColor(Color.BLACK);
			if(tvNote != null) tvNote.setTextColor(Color.BLACK);
			if(tvLastCall != null) tvLastCall.setTextColor(Color.BLACK);
			if(tvAreaName != null) tvAreaName.setTextColor(Color.BLACK);
			if(tvEmail != null) tvEmail.setTextColor(Color.BLACK);
			if(tvAddress != null) tvAddress.setTextColor(Color.BLACK);
			
		}
	}

	
	
	/**
	 * Only the background is themed on this screen, and layMain must be a LinearLayout here; any
	 * other view type makes the cast throw ClassCastException.
	 */
	public static void setThemeTodayScreenID(final Context context, Activity layout) {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		String mTheme = prefs.getString("theme_condition", "");
		
		
		LinearLayout layMain = (LinearLayout) layout.findViewById(R.id.layMain);
		
		

		
		if (mTheme.equals("Sky Blue")) {
			if(layMain != null) layMain.setBackgroundResource(R.drawable.shape_sky);
			
		} else if (mTheme.equals("Yellow")) {
			if(layMain != null) layMain.setBackgroundResource(R.drawable.shape_yellow);
		} else if (mTheme.equals("Pink")) {
			if(layMain != null) layMain.setBackgroundResource(R.drawable.shape_pink);
		} else if (mTheme.equals("Dark")) {
			if(layMain != null) layMain.setBackgroundResource(R.drawable.shape_dark);
		} else if (mTheme.equals("Orange")) {
			if(layMain != null) layMain.setBackgroundResource(R.drawable.shape_orange);
		}
		
	}	
	
	/**
	 * Themes a message popup: the background as on the other screens, then on Dark white message
	 * and body text with a red number, otherwise black text with a dark gray number.
	 */
	public static void setThemeSMSPopupScreenID(final Context context, Activity layout) {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		String mTheme = prefs.getString("theme_condition", "");
		
		
		
		RelativeLayout layMain = (RelativeLayout) layout.findViewById(R.id.layMain);
		
		

		
		if (mTheme.equals("Sky Blue")) {
			if(layMain != null) layMain.setBackgroundResource(R.drawable.shape_sky);
			
		} else if (mTheme.equals("Yellow")) {
			if(layMain != null) layMain.setBackgroundResource(R.drawable.shape_yellow);
		} else if (mTheme.equals("Pink")) {
			if(layMain != null) layMain.setBackgroundResource(R.drawable.shape_pink);
		} else if (mTheme.equals("Dark")) {
			if(layMain != null) layMain.setBackgroundResource(R.drawable.shape_dark);
		} else if (mTheme.equals("Orange")) {
			if(layMain != null) layMain.setBackgroundResource(R.drawable.shape_orange);
		}
		

		TextView tvConfirm_msg = (TextView) layout.findViewById(R.id.tvConfirm_msg);
		TextView tvNumber = (TextView) layout.findViewById(R.id.tvNumber);
		TextView tvBody = (TextView) layout.findViewById(R.id.tvBody);
		
		if (mTheme.equals("Dark")) {
			if(tvConfirm_msg != null) tvConfirm_msg.setTextColor(Color.WHITE);

			if(tvNumber != null) tvNumber.setTextColor(Color.RED);
			if(tvBody != null) tvBody.setTextColor(Color.WHITE);
			
				
		} else {
			if(tvConfirm_msg != null) tvConfirm_msg.setTextColor(Color.BLACK);
			
			if(tvNumber != null) tvNumber.setTextColor(Color.DKGRAY);
			
			if(tvBody != null) tvBody.setTextColor(Color.BLACK);
			
			
		}
	}
	
	
	
	/**
	 * Themes a screen that shows only a number and a name: on Dark both are white, otherwise the
	 * number is black and the name dark gray.
	 */
	public static void setThemeAfterScreenID(final Context context, Activity layout) {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		String mTheme = prefs.getString("theme_condition", "");
		
		
		
		RelativeLayout layMain = (RelativeLayout) layout.findViewById(R.id.layMain);
		
		

		
		if (mTheme.equals("Sky Blue")) {
			if(layMain != null) layMain.setBackgroundResource(R.drawable.shape_sky);
			
		} else if (mTheme.equals("Yellow")) {
			if(layMain != null) layMain.setBackgroundResource(R.drawable.shape_yellow);
		} else if (mTheme.equals("Pink")) {
			if(layMain != null) layMain.setBackgroundResource(R.drawable.shape_pink);
		} else if (mTheme.equals("Dark")) {
			if(layMain != null) layMain.setBackgroundResource(R.drawable.shape_dark);
		} else if (mTheme.equals("Orange")) {
			if(layMain != null) layMain.setBackgroundResource(R.drawable.shape_orange);
		}
		

		TextView tvNumber = (TextView) layout.findViewById(R.id.tvNumber);
		TextView tvName = (TextView) layout.findViewById(R.id.tvName);
		
		if (mTheme.equals("Dark")) {
			if(tvNumber != null) tvNumber.setTextColor(Color.WHITE);

			if(tvName != null) tvName.setTextColor(Color.WHITE);
			
				
		} else {
			if(tvNumber != null) tvNumber.setTextColor(Color.BLACK);
			
			if(tvName != null) tvName.setTextColor(Color.DKGRAY);
			
			
		}
	}
	

	
	
	/**
	 * Maps a fixed set of three- and four-digit service numbers to display labels by exact string
	 * match, so "1120" does not get the label of "112". A null, empty or unlisted number gives "",
	 * which getPhoneHead reads as not found.
	 */
	private static String getWellKnown(String pNumber) {
		String retval = "";
		
		if (pNumber == null || pNumber.equals("")) return retval;
		
		
		if(pNumber.equals("100")) {
			retval = "KT 고객 센터";
		} else if(pNumber.equals("101")) {
			retval = "LG유플러스 고객 센터";
		} else if(pNumber.equals("105")) {
			retval = "선박 무선 접수";
		} else if(pNumber.equals("106")) {
			retval = "SK브로드밴드 고객 센터";
		} else if(pNumber.equals("107")) {
			retval = "LG유플러스 고장 신고";
		} else if(pNumber.equals("108")) {
			retval = "SK브로드밴드 기업전용 고객 센터";
		} else if(pNumber.equals("109")) {
			retval = "KT 통신망 유지 보수";
		} else if(pNumber.equals("110")) {
			retval = "정부 민원 안내 콜센터";
		} else if(pNumber.equals("111")) {
			retval = "국가정보원 신고 센터";
		} else if(pNumber.equals("112")) {
			retval = "범죄 신고";
		} else if(pNumber.equals("113")) {
			retval = "간첩 신고";
		} else if(pNumber.equals("114")) {
			retval = "전화번호 안내";
		} else if(pNumber.equals("115")) {
			retval = "전보";
		} else if(pNumber.equals("116")) {
			retval = "표준 시각 안내";
		} else if(pNumber.equals("117")) {
			retval = "성매매 피해 여성 신고";
		} else if(pNumber.equals("118")) {
			retval = "사이버 테러 신고";
		} else if(pNumber.equals("119")) {
			retval = "응급 전화번호";
		} else if(pNumber.equals("120")) {
			retval = "생활 민원";
		} else if(pNumber.equals("121")) {
			retval = "수도 고장 신고";
		} else if(pNumber.equals("122")) {
			retval = "해양 긴급 신고";
		} else if(pNumber.equals("123")) {
			retval = "전기 고장 신고";
		} else if(pNumber.equals("125")) {
			retval = "밀수 사범 신고";
		} else if(pNumber.equals("126")) {
			retval = "세무 상담 센터 (국세청)";
		} else if(pNumber.equals("127")) {
			retval = "마약 사범 신고";
		} else if(pNumber.equals("128")) {
			retval = "환경 오염 신고";
		} else if(pNumber.equals("129")) {
			retval = "보건복지 콜센터";
		} else if(pNumber.equals("1300")) {
			retval = "우체국 민원";
		} else if(pNumber.equals("1301")) {
			retval = "검찰 민원";
		} else if(pNumber.equals("131")) {
			retval = "기상 예보";
		} else if(pNumber.equals("132")) {
			retval = "법률 상담";
		} else if(pNumber.equals("1330")) {
			retval = "외국인 관광 안내";
		} else if(pNumber.equals("1331")) {
			retval = "인권 관련 상담";
		} else if(pNumber.equals("1332")) {
			retval = "금융 상담";
		} else if(pNumber.equals("1333")) {
			retval = "교통 정보";
		} else if(pNumber.equals("1335")) {
			retval = "정보통신 종합 민원 센터";
		} else if(pNumber.equals("1336")) {
			retval = "개인 정보 침해 상담";
		} else if(pNumber.equals("1337")) {
			retval = "군사 보안 상담";
		} else if(pNumber.equals("1338")) {
			retval = "통신 관련 민원 및 신고";
		} else if(pNumber.equals("1339")) {
			retval = "응급 의료";
		} else if(pNumber.equals("134")) {
			retval = "관광 정보";
		} else if(pNumber.equals("1350")) {
			retval = "노동 법령 안내 및 상담";
		} else if(pNumber.equals("1355")) {
			retval = "국민연금 상담";
		} else if(pNumber.equals("1357")) {
			retval = "중소기업 지원 및 상담";
		} else if(pNumber.equals("1365")) {
			retval = "자원 봉사 안내";
		} else if(pNumber.equals("1366")) {
			retval = "여성 폭력 피해 신고";
		} else if(pNumber.equals("1369")) {
			retval = "금융 정보 조회";
		} else if(pNumber.equals("1377")) {
			retval = "푸드뱅크";
		} else if(pNumber.equals("1379")) {
			retval = "생계 침해형 부조리 신고";
		} else if(pNumber.equals("1382")) {
			retval = "주민등록 확인";
		} else if(pNumber.equals("1385")) {
			retval = "기업 불편 신고 및 상담";
		} else if(pNumber.equals("1388")) {
			retval = "청소년 유해 사범 신고";
		} else if(pNumber.equals("1389")) {
			retval = "노인 학대 신고 및 상담";
		} else if(pNumber.equals("1391")) {
			retval = "아동 학대 신고";
		} else if(pNumber.equals("1398")) {
			retval = "부패 행위 신고";
		} else if(pNumber.equals("1399")) {
			retval = "부정·불량 식품 신고,응급의료정보센터[3]";
		} else if(pNumber.equals("141")) {
			retval = "연락방 (KT)";
		} else if(pNumber.equals("182")) {
			retval = "미아 및 가출 신고";
		} else if(pNumber.equals("188")) {
			retval = "감사 민원 안내";
		} else if(pNumber.equals("1541")) {
			retval = "KT콜렉트콜";
		} else if(pNumber.equals("1633")) {
			retval = "LG유플러스 콜렉트콜";
		} else if(pNumber.equals("1677")) {
			retval = "온세텔레콤 콜렉트콜";
		} else if(pNumber.equals("1682")) {
			retval = "SK텔링크   콜렉트콜";
		} 
		
		return retval;
	}
	
	/**
	 * Builds an area label from the first two parts of a split number. The main label is read from
	 * the smartCallEndKNAdapter database under the key "M1" + tel1, and for 02 a district label is
	 * also looked up under "S1" + tel2. When no district label was found and tel2 has exactly
	 * three digits, the first digit of tel2 picks one of the hard-coded district labels for that
	 * area code. The result is the main label followed directly by the district label. Database
	 * errors are swallowed and leave their part empty.
	 */
	private static String getLocalArea(Context context, String tel1, String tel2) {
		String key = "";
		String sub = "";
		String retval = "";
		
		smartCallEndKNAdapter myDbHelper = new smartCallEndKNAdapter(context);
		
		// When the database is absent nothing is read, so retval stays "" and only hard-coded
		// district text can appear.
		if(myDbHelper.DbExists()) {
			
			try {
				myDbHelper.openDataBase();
				// Example: tel1 "031" is looked up under the key "M131".
				key = "M1" + tel1;
				retval = myDbHelper.getCodeVal(key);
			}catch(Exception e) {
				
			}
		} 
		

		
		Log.d(SMARTAG, "getLocalArea retval :" + retval);

		// Only the 02 branch asks the database for a district; for the other area codes sub is
		// still "" on entry, so the tables below always decide.
		if (tel1.equals("02")) {
			if(myDbHelper.DbExists()) {
				
				try {
					key = "S1" + tel2;
					sub = myDbHelper.getCodeVal(key);
				}catch(Exception e) {
					
				}
			} 


			if(sub.equals("")) {
				// Example: tel2 "523" starts with 5 and takes the label listed for 5; a four-digit
				// tel2 such as "5230" gets no district text.
				if (tel2.length() == 3){
					if(tel2.substring(0,1).equals("2")) {
						sub = "양천";
					} else if(tel2.substring(0,1).equals("3")) {
						sub = "은평/마포/서대문";
					} else if(tel2.substring(0,1).equals("4")) {
						sub = "송파/강동/중랑/광진/성동";
					} else if(tel2.substring(0,1).equals("5")) {
						sub = "서초/강남/과천시";
					} else if(tel2.substring(0,1).equals("6")) {
						sub = "목동";
					} else if(tel2.substring(0,1).equals("7")) {
						sub = "마포/용산/종로";
					} else if(tel2.substring(0,1).equals("8")) {
						sub = "영등포/동작/구로/금천/양서/관악/광명시";
					} else if(tel2.substring(0,1).equals("9")) {
						sub = "노원/동대문/도봉 /강북 /성북";
					}
				}	
			}
			
			
			
			retval += sub;
		} else if (tel1.equals("031")) {
			if(sub.equals("")) {
				if (tel2.length() == 3){
					if(tel2.substring(0,1).equals("2")) {
						sub = "수원";
					} else if(tel2.substring(0,1).equals("3")) {
						sub = "용인/ 안양 /화성/ 오산/ 군포";
					} else if(tel2.substring(0,1).equals("4")) {
						sub = "안양/ 안산/ 시흥";
					} else if(tel2.substring(0,1).equals("5")) {
						sub = "구리/ 포천/ 남양주 /가평";
					} else if(tel2.substring(0,1).equals("6")) {
						sub = "안성 /이천 /평택";
					} else if(tel2.substring(0,1).equals("7")) {
						sub = "성남/하남/광주/양평";
					} else if(tel2.substring(0,1).equals("8")) {
						sub = "의정부/동두천/연천/여주";
					} else if(tel2.substring(0,1).equals("9")) {
						sub = "고양/김포/파주";
					}
				}	
			} 
			
			retval += sub;
		} else if (tel1.equals("032")) {
			if(sub.equals("")) {
				if (tel2.length() == 3){
					if(tel2.substring(0,1).equals("2")) {
						sub = "남동구";
					} else if(tel2.substring(0,1).equals("3")) {
						sub = "부천시";
					} else if(tel2.substring(0,1).equals("4")) {
						sub = "부평/계양/서구";
					} else if(tel2.substring(0,1).equals("5")) {
						sub = "부평/계양/서구";
					} else if(tel2.substring(0,1).equals("6")) {
						sub = "부천시";
					} else if(tel2.substring(0,1).equals("7")) {
						sub = "중구";
					} else if(tel2.substring(0,1).equals("8")) {
						sub = "연수 남/옹진군";
					} else if(tel2.substring(0,1).equals("9")) {
						sub = "강화군";
					}
				}	
			}
			
			retval += sub;
		} else if (tel1.equals("051")) {
			if(sub.equals("")) {
				if (tel2.length() == 3){
					if(tel2.substring(0,1).equals("2")) {
						sub = "서구,사하구";
					} else if(tel2.substring(0,1).equals("3")) {
						sub = "사상/북구";
					} else if(tel2.substring(0,1).equals("4")) {
						sub = "중구/영도";
					} else if(tel2.substring(0,1).equals("5")) {
						sub = "금정/동래/해운대";
					} else if(tel2.substring(0,1).equals("6")) {
						sub = "동구/남 구";
					} else if(tel2.substring(0,1).equals("7")) {
						sub = "해운대/기장군";
					} else if(tel2.substring(0,1).equals("8")) {
						sub = "부산진/연제";
					} else if(tel2.substring(0,1).equals("9")) {
						sub = "강서";
					}
				}	
			} 
			
			retval += sub;
		} else if (tel1.equals("053")) {
			if(sub.equals("")) {
				if (tel2.length() == 3){
					if(tel2.substring(0,1).equals("2")) {
						sub = "중구";
					} else if(tel2.substring(0,1).equals("3")) {
						sub = "북구";
					} else if(tel2.substring(0,1).equals("4")) {
						sub = "중,동,남구";
					} else if(tel2.substring(0,1).equals("5")) {
						sub = "서구/달서";
					} else if(tel2.substring(0,1).equals("6")) {
						sub = "남/달서/달성";
					} else if(tel2.substring(0,1).equals("7")) {
						sub = "동구/수성";
					} else if(tel2.substring(0,1).equals("8")) {
						sub = "경산지역";
					} else if(tel2.substring(0,1).equals("9")) {
						sub = "동구";
					}
				}	
			} 
			
			retval += sub;
		} else if (tel1.equals("054")) {
			if(sub.equals("")) {
				if (tel2.length() == 3){
					if(tel2.substring(0,1).equals("2")) {
						sub = "포항";
					} else if(tel2.substring(0,1).equals("3")) {
						sub = "영천/청도/군위";
					} else if(tel2.substring(0,1).equals("4")) {
						sub = "구미/김천";
					} else if(tel2.substring(0,1).equals("5")) {
						sub = "상주/문경";
					} else if(tel2.substring(0,1).equals("6")) {
						sub = "영주/예천/봉화/영양";
					} else if(tel2.substring(0,1).equals("7")) {
						sub = "경주/영덕/울릉";
					} else if(tel2.substring(0,1).equals("8")) {
						sub = "안동/의성/청송";
					} else if(tel2.substring(0,1).equals("9")) {
						sub = "성주/고령/칠곡/울진";
					}
				}	
			} 
			
			retval += sub;
		} else if (tel1.equals("055")) {
			if(sub.equals("")) {
				if (tel2.length() == 3){
					if(tel2.substring(0,1).equals("2")) {
						sub = "마산/창원";
					} else if(tel2.substring(0,1).equals("3")) {
						sub = "김해/밀양/양산";
					} else if(tel2.substring(0,1).equals("4")) {
						// Some digits map to an empty label, which adds nothing to retval.
						sub = "";
					} else if(tel2.substring(0,1).equals("5")) {
						sub = "진해/의령/함안/창녕";
					} else if(tel2.substring(0,1).equals("6")) {
						sub = "거제/통영/고성";
					} else if(tel2.substring(0,1).equals("7")) {
						sub = "진주";
					} else if(tel2.substring(0,1).equals("8")) {
						sub = "합천/하동/남해";
					} else if(tel2.substring(0,1).equals("9")) {
						sub = "거창/함양/산청";
					}
				}	
			} 
			
			retval += sub;
		} else if (tel1.equals("033")) {
			if(sub.equals("")) {
				if (tel2.length() == 3){
					if(tel2.substring(0,1).equals("2")) {
						sub = "춘천";
					} else if(tel2.substring(0,1).equals("3")) {
						sub = "평창/횡성/영월";
					} else if(tel2.substring(0,1).equals("4")) {
						sub = "홍천/화천/철원/인제/양구";
					} else if(tel2.substring(0,1).equals("5")) {
						sub = "강릉/동해/삼척/태백/정선";
					} else if(tel2.substring(0,1).equals("6")) {
						sub = "강릉/속초/양양";
					} else if(tel2.substring(0,1).equals("7")) {
						sub = "원주";
					} else if(tel2.substring(0,1).equals("8")) {
						sub = "";
					} else if(tel2.substring(0,1).equals("9")) {
						sub = "";
					}
				}	
			} 
			
			retval += sub;
		} else if (tel1.equals("042")) {
			if(sub.equals("")) {
				if (tel2.length() == 3){
					if(tel2.substring(0,1).equals("2")) {
						sub = "동구/중구";
					} else if(tel2.substring(0,1).equals("3")) {
						sub = "";
					} else if(tel2.substring(0,1).equals("4")) {
						sub = "서구";
					} else if(tel2.substring(0,1).equals("5")) {
						sub = "중구/서구";
					} else if(tel2.substring(0,1).equals("6")) {
						sub = "동구";
					} else if(tel2.substring(0,1).equals("7")) {
						sub = "";
					} else if(tel2.substring(0,1).equals("8")) {
						sub = "유성/계룡시";
					} else if(tel2.substring(0,1).equals("9")) {
						sub = "유성/대덕";
					}
				}	
			}
			
			retval += sub;
		} else if (tel1.equals("041")) {
			if(sub.equals("")) {
				if (tel2.length() == 3){
					if(tel2.substring(0,1).equals("2")) {
						sub = "";
					} else if(tel2.substring(0,1).equals("3")) {
						sub = "예산/당진";
					} else if(tel2.substring(0,1).equals("4")) {
						sub = "";
					} else if(tel2.substring(0,1).equals("5")) {
						sub = "아산/천안";
					} else if(tel2.substring(0,1).equals("6")) {
						sub = "홍성/서산/태안";
					} else if(tel2.substring(0,1).equals("7")) {
						sub = "논산/금산";
					} else if(tel2.substring(0,1).equals("8")) {
						sub = "부여/공주/연기";
					} else if(tel2.substring(0,1).equals("9")) {
						sub = "보령/청양/서천";
					}
				}	
			}
			
			retval += sub;
		} else if (tel1.equals("043")) {
			if(sub.equals("")) {
				if (tel2.length() == 3){
					if(tel2.substring(0,1).equals("2")) {
						sub = "청주/청원";
					} else if(tel2.substring(0,1).equals("3")) {
						sub = "";
					} else if(tel2.substring(0,1).equals("4")) {
						sub = "단양";
					} else if(tel2.substring(0,1).equals("5")) {
						sub = "진천/보은";
					} else if(tel2.substring(0,1).equals("6")) {
						sub = "제천";
					} else if(tel2.substring(0,1).equals("7")) {
						sub = "옥천/영동";
					} else if(tel2.substring(0,1).equals("8")) {
						sub = "충주/괴산/음성/증평";
					} else if(tel2.substring(0,1).equals("9")) {
						sub = "";
					}
				}	
			}
			
			retval += sub;
		} else if (tel1.equals("062")) {
			if(sub.equals("")) {
				if (tel2.length() == 3){
					if(tel2.substring(0,1).equals("2")) {
						sub = "동구/북구";
					} else if(tel2.substring(0,1).equals("3")) {
						sub = "남구/서구";
					} else if(tel2.substring(0,1).equals("4")) {
						sub = "";
					} else if(tel2.substring(0,1).equals("5")) {
						sub = "북구";
					} else if(tel2.substring(0,1).equals("6")) {
						sub = "서구/남구";
					} else if(tel2.substring(0,1).equals("7")) {
						sub = "";
					} else if(tel2.substring(0,1).equals("8")) {
						sub = "";
					} else if(tel2.substring(0,1).equals("9")) {
						sub = "광산구";
					}
				}	
			} 
			
			retval += sub;
		} else if (tel1.equals("061")) {
			if(sub.equals("")) {
				if (tel2.length() == 3){
					if(tel2.substring(0,1).equals("2")) {
						sub = "목포";
					} else if(tel2.substring(0,1).equals("3")) {
						sub = "함평/ 나주/영광/곡성/화순/담양/장성";
					} else if(tel2.substring(0,1).equals("4")) {
						sub = "강진/ 무안/ 영암";
					} else if(tel2.substring(0,1).equals("5")) {
						sub = "해남/진도/완도";
					} else if(tel2.substring(0,1).equals("6")) {
						sub = "여수";
					} else if(tel2.substring(0,1).equals("7")) {
						sub = "순천/광양/구례";
					} else if(tel2.substring(0,1).equals("8")) {
						sub = "고흥/보성/장흥";
					} else if(tel2.substring(0,1).equals("9")) {
						sub = "";
					}
				}	
			} 
			
			retval += sub;
		} else if (tel1.equals("063")) {
			if(sub.equals("")) {
				if (tel2.length() == 3){
					if(tel2.substring(0,1).equals("2")) {
						sub = "전주.원주";
					} else if(tel2.substring(0,1).equals("3")) {
						sub = "무주/장수";
					} else if(tel2.substring(0,1).equals("4")) {
						sub = "군산/진안";
					} else if(tel2.substring(0,1).equals("5")) {
						sub = "정읍/김제/고창/부안";
					} else if(tel2.substring(0,1).equals("6")) {
						sub = "";
					} else if(tel2.substring(0,1).equals("7")) {
						sub = "";
					} else if(tel2.substring(0,1).equals("8")) {
						sub = "남원/익산/임실/순창";
					} else if(tel2.substring(0,1).equals("9")) {
						sub = "";
					}
				}	
			}
			
			retval += sub;
		} 
		myDbHelper.close();
		return retval;
	}
	
	/**
	 * Returns a short caller-type label for pNumber. It is a service label from getWellKnown when
	 * one exists, otherwise an area label prefixed "지역:" from getLocalArea, or a label chosen from
	 * the number's prefix and length. The number is split by smartUtils.getSplitTellNo; only parts
	 * 0 and 1 are used, and an empty part 0 selects the first set of prefix rules below.
	 */
	public static String getPhoneHead(Context context, String pNumber) {
		String retVal = "";

		if (pNumber == null  || pNumber.equals("")) return retVal;

		retVal =  getWellKnown(pNumber);
		
		
		if(retVal.equals("")) {
			String[] TelNo =  smartUtils.getSplitTellNo(pNumber);
			Log.d(SMARTAG, "TEL===============>" + TelNo[0] + ":" + TelNo[1] + ":" + TelNo[2]);
			
			String Tno3= "";
			String Tno2= "";
			
			// Tno2 and Tno3 are set only when the number is longer than two or three digits, so a
			// number of exactly three digits leaves Tno3 empty and cannot match 001 to 008.
			if(pNumber.length() > 2) {
				Tno2  = pNumber.substring(0, 2);		
			}
			

			if(pNumber.length() > 3) {
				Tno3  = pNumber.substring(0, 3);		
			}			
			

			// With no area part: a number starting 001 to 008 gets the international label; an
			// 8-digit number starting 15 or 16, such as 15xxxxxx, the customer-center label; a 9-
			// to 11-digit number starting 02 to 06 an area label; anything else the unknown-number
			// label.
			if(TelNo[0].trim().equals("")) {
				if( Tno3.equals("001") ||
					Tno3.equals("002") ||
					Tno3.equals("003") ||
					Tno3.equals("004") ||
					Tno3.equals("005") ||
					Tno3.equals("006") ||
					Tno3.equals("007") ||
					Tno3.equals("008") ) {
					retVal = "국제전화/스팸확인후통화";
				} else if((Tno2.equals("15") || 
						Tno2.equals("16")) && pNumber.length() == 8 ) {
					retVal = "고객센터";
				} else if( (Tno2.equals("02") || Tno2.equals("03") || Tno2.equals("04") || Tno2.equals("05") || Tno2.equals("06")) && 
					(pNumber.length() == 10 || pNumber.length() == 9 || pNumber.length() == 11) ){
					retVal = "지역:" + getLocalArea(context, TelNo[0],TelNo[1]);
				}else {
					retVal = "알수없는번호";
				}

			} else {
				// With an area part, the area lookup comes first, and the prefix rules apply only
				// when it yields "". 070 also needs exactly 11 digits, and a prefix not listed
				// leaves retVal "".
				String locArea = getLocalArea(context, TelNo[0],TelNo[1]);
				
				if(locArea.equals("")) {
					if(TelNo[0].equals("030")) {
						retVal = "성인/스팸확인후통화";
					} else if(TelNo[0].equals("060")) {
						retVal = "성인/스팸확인후통화";
					} else if(TelNo[0].equals("050")) {
						retVal = "개인통합번호";
					} else if(TelNo[0].equals("080")) {
						retVal = "수신자부담";
					} else if(TelNo[0].equals("700")) {
						retVal = "성인/스팸확인후통화";
					} else if(TelNo[0].equals("010") || TelNo[0].equals("011")	|| 
								TelNo[0].equals("016") || TelNo[0].equals("018")|| 
								TelNo[0].equals("019" )) {
						retVal = "휴대전화";
					} else if(TelNo[0].equals("070") && pNumber.length() == 11) {
						retVal = "인터넷전화";
					}
				} else {
					retVal = "지역:" + locArea;
				}
			}
		}
		
		
		return retVal;
	}
	
	
  /**
   * Returns today minus the given date in whole days, with the month given 1-based. Years are
   * bridged as in the string version, by adding full year lengths to the later date. Example:
   * today is day 10 of a year and the date is January 5 of the same year, so 10 - 5 = 5. A future
   * date gives a negative count.
   */
  public static int GetDifferenceOfDate(int nYear2, int nMonth2, int nDate2)
  {
      int nTotalDate = 0;
      int nDiffOfDay = 0 ;


      //Calendar 세팅
      Calendar cal = Calendar.getInstance();
      int nTotalDate1 = 0;
      int nTotalDate2 = 0;
      int nDiffOfYear = 0;

      //날짜 계산을 위해 Calendar 세팅/
      Calendar c1 = Calendar.getInstance();

      int nYear1 = c1.get(Calendar.YEAR);
      int nMonth1 = c1.get(Calendar.MONTH) + 1;
      int nDate1 = c1.get(Calendar.DATE);
      
      //각 날짜의 년도가 다를 경우(날짜가 년도를 넘어갈 경우)
      if(nYear1 > nYear2)
      {
          for(int i=nYear2;i<nYear1;i++)
          {
              // Lenient month 12 with day 0 is December 31 of year i, so each pass adds 365 or
              // 366.
              cal.set(i, 12 ,0);
              nDiffOfYear += cal.get(Calendar.DAY_OF_YEAR);
          }
          nTotalDate1 += nDiffOfYear;
      }
      else if(nYear1 < nYear2)
      {
          for(int i=nYear1;i<nYear2;i++)
          {
              cal.set(i, 12 ,0);
              nDiffOfYear += cal.get(Calendar.DAY_OF_YEAR);
          }
          nTotalDate2 += nDiffOfYear;
      }

      // Both months are 1-based here, and Calendar's are 0-based.
      cal.set(nYear1, nMonth1 - 1,nDate1);
      nDiffOfDay = cal.get(Calendar.DAY_OF_YEAR);
      nTotalDate1 += nDiffOfDay;
 
      cal.set(nYear2, nMonth2 - 1, nDate2);
      nDiffOfDay = cal.get(Calendar.DAY_OF_YEAR);
      nTotalDate2 += nDiffOfDay;
 
      nTotalDate = nTotalDate1-nTotalDate2;
 
      return nTotalDate;
  
  
  }
  
  /**
   * Returns the year of the next occurrence of month nMonth2, day nDate2 on or after the reference
   * date nYear1, nMonth1, nDate1, with 1-based months. Example: reference 12/20 of year Y with
   * target 1/5 gives Y + 1, because January comes before December. The target 12/20 itself gives
   * Y.
   */
  public static int getThisYear(int nYear1, int nMonth1, int nDate1, int nMonth2, int nDate2) {
		int retYear;
		if(nMonth2 >= nMonth1) {	
			if(nMonth2 > nMonth1 || nDate2 >= nDate1) {
				retYear = nYear1;
			} else {
				retYear = nYear1 + 1;
			}
		} else {
			retYear = nYear1 + 1;
		}
		return retYear;
		
  }
  
  /**
   * Same rule with today as the reference date; Calendar's month is shifted to 1-based so it
   * compares with nMonth2.
   */
  public static int getThisYear(int nMonth2, int nDate2) {
      Calendar c1 = Calendar.getInstance();

      int nYear1 = c1.get(Calendar.YEAR);
      int nMonth1 = c1.get(Calendar.MONTH) + 1;
      int nDate1 = c1.get(Calendar.DATE);

      int retYear;
		if(nMonth2 >= nMonth1) {	
			if(nMonth2 > nMonth1 || nDate2 >= nDate1) {
				retYear = nYear1;
			} else {
				retYear = nYear1 + 1;
			}
		} else {
			retYear = nYear1 + 1;
		}
		return retYear;
  }  
  
  public static int getCurrYear() {
      Calendar c1 = Calendar.getInstance();
      return c1.get(Calendar.YEAR);
  }
	
  /**
   * Joins year, month and day with no separators, zero-padding month and day below 10, so ("Y",
   * "3", "7") gives "Y0307". A month or day that does not parse as an integer throws
   * NumberFormatException.
   */
  public static String getDateString(String Year2, String nMonth2, String nDate2) {
  	String ret_val  = "";
  	
  	ret_val = ret_val + Year2;
  	if(Integer.parseInt(nMonth2.trim()) < 10 ) {
  		ret_val = ret_val + "0" + nMonth2;  
  	} else {
  		ret_val = ret_val + nMonth2;
  	}
  	
  	if(Integer.parseInt(nDate2.trim() ) < 10 ) {
  		ret_val = ret_val + "0" + nDate2;  
  	} else {
  		ret_val = ret_val + nDate2;
  	}		
  	
  	return ret_val;
  	
  }	
	
	
  /**
   * Dashed form with the same padding: (Y, 3, 7) gives "Y-03-07"; the year is written as given,
   * without padding.
   */
  public static String getDateString(int Year2, int nMonth2, int nDate2) {
  	String ret_val  = "";
  	
  	ret_val = ret_val + Year2;
  	if(nMonth2 < 10 ) {
  		ret_val = ret_val + "-0" + nMonth2;  
  	} else {
  		ret_val = ret_val + "-" + nMonth2;
  	}
  	
  	if(nDate2 < 10 ) {
  		ret_val = ret_val + "-0" + nDate2;  
  	} else {
  		ret_val = ret_val + "-" + nDate2;
  	}		
  	
  	return ret_val;
  	
  }
  
  /**
   * Dashed date plus a padded 24-hour time: (Y, 3, 7, 9, 5) gives "Y-03-07 09:05".
   */
  public static String getDateString(int Year2, int nMonth2, int nDate2, int HH, int MI) {
  	String ret_val  = "";
  	
  	ret_val = ret_val + Year2;
  	if(nMonth2 < 10 ) {
  		ret_val = ret_val + "-0" + nMonth2;  
  	} else {
  		ret_val = ret_val + "-" + nMonth2;
  	}
  	
  	if(nDate2 < 10 ) {
  		ret_val = ret_val + "-0" + nDate2;  
  	} else {
  		ret_val = ret_val + "-" + nDate2;
  	}		
  	
  	if(HH < 10 ) {
  		ret_val = ret_val + " 0" + HH;  
  	} else {
  		ret_val = ret_val + " " + HH;
  	}

  	if(MI < 10 ) {
  		ret_val = ret_val + ":0" + MI;  
  	} else {
  		ret_val = ret_val + ":" + MI;
  	}
  	
  	return ret_val;
 
  }  

	/**
	 * Returns the id of the first contact whose phone number matches pNumber, or -1 when none
	 * does. The number is URI-encoded so characters such as + or # stay inside the path segment.
	 * The finally block closes the cursor even if reading fails.
	 */
	public static long getContactsId(Context context, String pNumber) {
		
		long _id = -1;
	  Uri uri = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI,  Uri.encode(pNumber));
	
	  Cursor crMain = context.getContentResolver().query(uri, new String[]{ PhoneLookup._ID, PhoneLookup.DISPLAY_NAME }, null, null, null);
		try {
			if (crMain.moveToNext()) {
				_id = crMain.getLong(0); // contact ID
			}
		} finally {
			crMain.close();
		}	
		return _id;
	}
	
	
	/**
	 * Returns {id, display name} of the first matching contact as strings; with no match the id
	 * stays "" and the name falls back to pNumber itself.
	 */
	public static String[] getContactsIds(Context context, String pNumber) {
	  Uri uri = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI,  Uri.encode(pNumber));
	  String[] disp_name = {"",""};
	  Cursor crMain = context.getContentResolver().query(uri, new String[]{ PhoneLookup._ID,  PhoneLookup.DISPLAY_NAME }, null, null, null);

	  try {
	      if (crMain.moveToNext()) {
	        disp_name[0]= crMain.getString(0); // ID 
	        disp_name[1]= crMain.getString(1); // display name
	      }
	  } finally {
	      crMain.close();
	  }		
	  
	  if(disp_name[1].equals("")) {
	  	disp_name[1] = pNumber;
	  }
	  
	  return disp_name;
	}	
	
	
	/**
	 * Returns the display name of the first matching contact, or "" when no contact matches.
	 */
	public static String getContactsName(Context context, String pNumber) {
	  Uri uri = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI,  Uri.encode(pNumber));
	  String disp_name = "";
	  Cursor crMain = context.getContentResolver().query(uri, new String[]{ PhoneLookup._ID,  PhoneLookup.DISPLAY_NAME }, null, null, null);

	  try {
	      if (crMain.moveToNext()) {
	      	disp_name = crMain.getString(1);  
	      }
	  } finally {
	      crMain.close();
	  }		
	  
		return disp_name;
	}

	
	
	/**
	 * Returns the time of the latest call-log entry whose number equals SearchNum exactly,
	 * formatted with the pattern MM-dd:HH, or "" when the log has no such entry. The match is on
	 * the stored string, so the same number stored in another format is not found.
	 */
	private static String getLastCallTime(Context context, String SearchNum) {
			String mDate = "";
	    String[] projection = new String[] {
	        CallLog.Calls._ID,
	        CallLog.Calls.NUMBER,
	        CallLog.Calls.TYPE,
	        CallLog.Calls.DATE
	    };

	    ContentResolver resolver = context.getContentResolver();
	    Cursor cur = resolver.query(CallLog.Calls.CONTENT_URI, projection, "number = ?", new String[] { SearchNum }, "date DESC");
	    
	    if( cur.moveToFirst() && cur.getCount() > 0 ){
		   SimpleDateFormat dfs = new SimpleDateFormat("MM-dd:HH");
		   
		   mDate = dfs.format(new Date(cur.getLong(cur.getColumnIndex(CallLog.Calls.DATE))));
		}
		cur.close();
		return mDate;		
	}	
	
	
	
	
  /**
   * Fills the caller-info views of an activity for pNumber. It themes the screen, reads the first
   * matching contact, and then takes one of two paths. With no contact, the name comes from
   * getCalendarName, the last call from the call log and a red blocked note from the blacklist.
   * With a contact, photo, note, nickname and organization are read by contact id. The views are
   * then set, optional e-mail and address sections are shown as the preferences ask, and the memo
   * list is built from getCalendar.
   */
  public static void getContactsEntryLayout(Context context, Activity layout, String pNumber) {
  	setThemeScreenID(context, layout,"");
  	
  	Log.d(SMARTAG,"getContactsEntryLayout Starting---------------------->>>");

		Uri uri = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI, Uri.encode(pNumber));
		long _id = 0;

		String name = "";
		String note = "";
		String nick = "";
		String company = "";
		String job_title = "";
		String last_call = "";
		String AddInfo = "";

		Log.d(SMARTAG, "Start getContactsEntry:" + pNumber + ":"	+ Locale.getDefault().getDisplayLanguage());

		// Formats an epoch-millisecond time as month-day:hour in the default locale and time zone.
		SimpleDateFormat df = new SimpleDateFormat("MM-dd:HH");

		Cursor crMain = context.getContentResolver().query(  uri, 
				new String[] { BaseColumns._ID, PhoneLookup.DISPLAY_NAME, 
											 PhoneLookup.LAST_TIME_CONTACTED,
											 PhoneLookup.TIMES_CONTACTED,
											 PhoneLookup.IN_VISIBLE_GROUP,
											 PhoneLookup.STARRED,
											 PhoneLookup.TYPE,
											 PhoneLookup.LABEL, 
											 PhoneLookup.PHOTO_ID
				}, null, null, null);

		try {
			if (crMain.moveToNext()) {
				// Column 2 is LAST_TIME_CONTACTED and column 3 TIMES_CONTACTED, giving the last
				// contact time followed by the contact count in parentheses.
				_id = crMain.getLong(0); // contact ID
				name = crMain.getString(1);
				last_call = df.format(new Date(crMain.getLong(2))) // last time contacted (times contacted)
										+ "(" + crMain.getString(3) + ")";
				
				// Column 5 is STARRED: 1 gives a filled star and any other value an empty one; the
				// star is later shown beside the nickname.
				if(crMain.getInt(5) == 1) {
					AddInfo = "★";
				} else {
					AddInfo = "☆";
				}
				
			}
		} finally {
			crMain.close();
		}

		Bitmap bmPhoto = null;
		// name stays "" when the lookup found no row, which selects the not-a-contact path.
		if (name.equals("")) {
			name = getCalendarName(context, pNumber);
			
			note = "";
			nick = "";
			company = "";
			job_title = "";
			last_call = getLastCallTime(context, pNumber);
			AddInfo = "";
			
		  SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
			// The blacklist stores digit-only patterns, so pNumber is reduced to digits before the
			// check; the red font tag is rendered later through Html.fromHtml.
			if(smartCallEndContacts.isOnBlackList(normalizePhoneNum(pNumber), prefs)) { 
				company = "<font color='red'>" + context.getString(R.string.title_block_list_msg) + "</font>";
			}
			
		} else {
			// The contact id from the lookup selects the photo; a null stream leaves bmPhoto null
			// and the default image is used below.
			Uri photoUri = ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, _id);
			InputStream input = ContactsContract.Contacts.openContactPhotoInputStream(context.getContentResolver(),photoUri);
			if (input != null) {
				bmPhoto = BitmapFactory.decodeStream(input);
				try {
					input.close();
				} catch (IOException e) {
					// just ignore it
				}
			}
			//note
			String noteWhere = ContactsContract.Data.CONTACT_ID + " = ? AND " + ContactsContract.Data.MIMETYPE
					+ " = ?";
			// The Data rows are filtered by contact id and MIME type, so only note rows are
			// returned, and the first one is used; the nickname and organization queries below
			// follow the same pattern.
			String[] noteWhereParams = { String.valueOf(_id),
					ContactsContract.CommonDataKinds.Note.CONTENT_ITEM_TYPE };

			Cursor noteCur = context.getContentResolver().query(
					ContactsContract.Data.CONTENT_URI, null, noteWhere,
					noteWhereParams, null);

			try {
				if (noteCur.moveToFirst()) {
					note = noteCur
							.getString(noteCur
									.getColumnIndex(ContactsContract.CommonDataKinds.Note.NOTE));
					Log.d(SMARTAG, "note=" + note);
				}
			} finally {
				noteCur.close();
			}

			Log.d(SMARTAG, "note:" + note);

//			nickname
			String nickWhere = ContactsContract.Data.CONTACT_ID + " = ? AND " + ContactsContract.Data.MIMETYPE  + " = ?";
			String[] nickWhereParams = { String.valueOf(_id), ContactsContract.CommonDataKinds.Nickname.CONTENT_ITEM_TYPE };
			
			Cursor nickCur = context.getContentResolver().query( ContactsContract.Data.CONTENT_URI, null, nickWhere, 
																													 nickWhereParams, null);
			try {
				if (nickCur.moveToFirst()) {
					nick = nickCur.getString(nickCur
							.getColumnIndex(ContactsContract.CommonDataKinds.Nickname.NAME));
					Log.d(SMARTAG, "nick=" + nick);
				}
			} finally {
				nickCur.close();
			}
			
			
//			organization
			String orgWhere = ContactsContract.Data.CONTACT_ID + " = ? AND " + ContactsContract.Data.MIMETYPE + " = ?";
			String[] orgWhereParams = { String.valueOf(_id), ContactsContract.CommonDataKinds.Organization.CONTENT_ITEM_TYPE };
			
			Cursor orgCur = context.getContentResolver().query( ContactsContract.Data.CONTENT_URI, null, orgWhere, 
																													orgWhereParams, null);
			try {
				if (orgCur.moveToFirst()) {
					company = orgCur.getString(orgCur.getColumnIndex(ContactsContract.CommonDataKinds.Organization.DATA));
					job_title = orgCur.getString(orgCur.getColumnIndex(ContactsContract.CommonDataKinds.Organization.TITLE));
					
					// If either organization field is null, both are replaced by the two title
					// strings instead of showing a partial value.
					if (company == null || job_title == null) {
						company = context.getString(R.string.title_in_contacts);
						job_title = context.getString(R.string.title_in_safe);
					}					
					
					Log.d(SMARTAG, "company=" + company + "/" + job_title);
				} else if( _id != 0) {
					company = context.getString(R.string.title_in_contacts);
					job_title = context.getString(R.string.title_in_safe);
				} 
			}	finally {
				orgCur.close();
			}
		}

		// tvPhoto is used without a null check, so this layout must contain it.
		ImageView imgPhoto = (ImageView)layout.findViewById(R.id.tvPhoto);
		
		if(bmPhoto != null) {
			imgPhoto.setImageBitmap(bmPhoto);
		} else {
			imgPhoto.setImageResource(R.drawable.stat_no_photo);
		}

		TextView tvName = (TextView)layout.findViewById(R.id.tvName);

		if (tvName != null && ! name.equals("") ) {
			tvName.setText(name);
		}

		TextView tvNick = (TextView)layout.findViewById(R.id.tvNick);

      if (tvNick != null && nick != null && ! nick.equals("") ) {
    	  	tvNick.setText(nick + "(" + AddInfo + ")");
    	  	tvNick.setVisibility(View.VISIBLE);
      }

		TextView tvNumber = (TextView)layout.findViewById(R.id.tvNumber);

		if (tvNumber != null ) {
			// The display language picks the number format: English uses
			// smartUtils.getTellNoFormat2, any other language getTellNoFormat.
			if (Locale.getDefault().getDisplayLanguage().toLowerCase().equals("english") ) {
				tvNumber.setText(smartUtils.getTellNoFormat2(pNumber));
			} else {
				tvNumber.setText(smartUtils.getTellNoFormat(pNumber));
			}

		}

		TextView tvCompany = (TextView)layout.findViewById(R.id.tvCompany);

		if (tvCompany != null) {
			// Company and title are joined only when both are set; a company value alone, such as
			// the red blocked note, is shown by itself.
			if( !company.equals("") && !job_title.equals("") ) {
				company = company + "/" + job_title;
			}  
				if (! company.equals("") ) {
					tvCompany.setText(Html.fromHtml(company));
				}
		}  
			
		// The labels from getPhoneHead are Korean text, and they are set only when the display
		// language is not English.
		if (! Locale.getDefault().getDisplayLanguage().toLowerCase().equals("english") ) {
			String prefix = getPhoneHead(context, pNumber);
			
			TextView tvAreaName = (TextView)layout.findViewById(R.id.tvAreaName);
	
			if(tvAreaName != null && prefix != null) {
				tvAreaName.setText(prefix);
			}
		}		

		TextView tvNote = (TextView)layout.findViewById(R.id.tvNote);

		// The note row is shown whenever note is non-null, including an empty note, and Linear02
		// must exist in the layout.
		if(tvNote != null && note != null) {
			
			tvNote.setText(note);
			tvNote.setVisibility(View.VISIBLE);
			LinearLayout Linear02 = (LinearLayout) layout.findViewById(R.id.Linear02);
			Linear02.setVisibility(View.VISIBLE);
		}

	  TextView tvLastCall = (TextView)layout.findViewById(R.id.tvLastCall);
	  if (tvLastCall != null) {
	    tvLastCall.setText(context.getString(R.string.LastTime) + last_call);
	  }	
	  
	  boolean isAddInfo = false;
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
	  // Optional e-mail section: all addresses stored for contact _id are joined with "/" and the
	  // trailing slash is cut, so a and b give "a/b".
	  if ( prefs.getBoolean("show_email", false) ) {
			Cursor emailCur = context.getContentResolver().query(
					ContactsContract.CommonDataKinds.Email.CONTENT_URI, 
					null,	ContactsContract.CommonDataKinds.Email.CONTACT_ID
							+ " = ?", new String[] { String.valueOf(_id) }, null);
			
			
			String email_txt = "";
			String email;
			while (emailCur.moveToNext()) {
				email = emailCur.getString(emailCur.getColumnIndex(ContactsContract.CommonDataKinds.Email.DATA));
				email_txt += email + "/";
			}
			emailCur.close();
			
			TextView tvEmail = (TextView)layout.findViewById(R.id.tvEmail);
			if (tvEmail != null && ! email_txt.equals("")) {
				email_txt = email_txt.substring(0, email_txt.length() - 1);
				tvEmail.setText(email_txt);
				tvEmail.setVisibility(View.VISIBLE);
				isAddInfo = true;
			}
	  }	
	  
	  // Optional address section: each postal row becomes its seven fields joined by spaces, with
	  // null fields passed through smartUtils.nvl, one row per line; the last newline is cut.
	  if ( prefs.getBoolean("show_address", false) ) {
			String addrWhere = ContactsContract.Data.CONTACT_ID + " = ? AND " + ContactsContract.Data.MIMETYPE + " = ?";
			String[] addrWhereParams = { String.valueOf(_id), ContactsContract.CommonDataKinds.StructuredPostal.CONTENT_ITEM_TYPE };
				
				
			Cursor addrCur = context.getContentResolver().query(  ContactsContract.Data.CONTENT_URI, null, addrWhere, addrWhereParams, null );
			
		  String address_txt = "";
		  String street;
		  String poBox;
		  String city;
		  String state;
		  String postalCode;
		  String country;
		  String type;
		  
			while (addrCur.moveToNext()) {
				poBox = smartUtils.nvl(addrCur.getString(addrCur.getColumnIndex(ContactsContract.CommonDataKinds.StructuredPostal.POBOX)));
				street = smartUtils.nvl(addrCur.getString(addrCur.getColumnIndex(ContactsContract.CommonDataKinds.StructuredPostal.STREET)));
				city = smartUtils.nvl(addrCur.getString(addrCur.getColumnIndex(ContactsContract.CommonDataKinds.StructuredPostal.CITY)));
				state = smartUtils.nvl(addrCur.getString(addrCur.getColumnIndex(ContactsContract.CommonDataKinds.StructuredPostal.REGION))); 
				postalCode = smartUtils.nvl(addrCur.getString(addrCur.getColumnIndex(ContactsContract.CommonDataKinds.StructuredPostal.POSTCODE))); 
				country = smartUtils.nvl(addrCur.getString(addrCur.getColumnIndex(ContactsContract.CommonDataKinds.StructuredPostal.COUNTRY))); 
				type = smartUtils.nvl(addrCur.getString(addrCur.getColumnIndex(ContactsContract.CommonDataKinds.StructuredPostal.TYPE)));
				
				
				address_txt += poBox + " " + street + " " + city + " " + state +
											 " " + postalCode + " " + country + " " + type + "\n";
				
			}
			addrCur.close();
			TextView tvAddress = (TextView)layout.findViewById(R.id.tvAddress);
			if (tvAddress != null && ! address_txt.equals("")) {
				address_txt = address_txt.substring(0, address_txt.length() - 1);
				tvAddress.setText(address_txt);
				tvAddress.setVisibility(View.VISIBLE);
				isAddInfo = true;
			}
	  }	
	  
		// addinfo is shown only when the e-mail or address section actually set text.
		if(isAddInfo) {
			LinearLayout LinearAddInfo = (LinearLayout)layout.findViewById(R.id.addinfo);
			LinearAddInfo.setVisibility(View.VISIBLE);
		
		}	  
	  

		// Memo list from getCalendar: the list height is 0, 75 or 150 pixels for zero, one or more
		// events. Any exception here, including a view missing from the layout, is logged and
		// leaves the rest of the screen as already filled.
		try {
			String[][] myMemo = getCalendar(context, pNumber);	
			int ListView_Height;
			smartCallEndItemAdapter lia = null;
			if (myMemo != null) {
				int count = myMemo.length;
				Log.d(SMARTAG, "index==========>" + count);
				ListView myListView = (ListView) layout.findViewById(R.id.myListView);
				ArrayList<smartCallEndItem> mItems = new ArrayList<smartCallEndItem>();
				lia = new smartCallEndItemAdapter(context, R.layout.item_row, mItems);
				
	
	
				myListView.setAdapter(lia);
	
				smartCallEndItem newItem;
				if(count == 0) {
					ListView_Height = 0;
				} else if (count == 1) {
					ListView_Height = 75;
				} else {
					ListView_Height = 150;
				}
				
				for (int i=0 ; i < count ; i++) {
					newItem = new smartCallEndItem(myMemo[i][0], myMemo[i][1], myMemo[i][2]);
					
					// Inserting at index 0 reverses getCalendar's order, so the event nearest
					// today ends up first. Example: day counts 10, 3, -1 arrive in that order and
					// the list shows -1, 3, 10.
					mItems.add(0, newItem);
				
				}
				
				LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,ListView_Height);
				myListView.setLayoutParams(lp);
	
				if(count != 0) {
					myListView.setVisibility(View.VISIBLE);
				}
			}
			lia.notifyDataSetChanged();
			LinearLayout LinearMemo = (LinearLayout) layout.findViewById(R.id.LinearMemo);
			// LinearMemo is shown even when no event was found and the list height is 0.
			LinearMemo.setVisibility(View.VISIBLE);
		
		} catch (Exception e) {
	  	Log.d(SMARTAG, "==========>" + e);
		}	  
  }
  
  /**
   * Builds the same caller-info content as getContactsEntryLayout, but into a freshly inflated
   * incall_screen view with no parent, and shows that view as a toast near the top of the screen.
   * The toast is kept in the static my_toast, so a later call replaces the toast held there, and
   * mUpdateTimeTask re-shows whichever toast it holds.
   */
  static void getContactsEntryOverlay(Context context, String pNumber) {
  	LayoutInflater inflater = LayoutInflater.from(context);
  	View layout = inflater.inflate(R.layout.incall_screen,null);
  	
  	// The View overload is used because the target is an inflated view, not an activity; it sets
  	// no background when theme_condition is unset.
  	setThemeScreenID(context, layout,"");

		Uri uri = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI, Uri.encode(pNumber));
		long _id = 0;

		String name = "";
		String note = "";
		String nick = "";
		String company = "";
		String job_title = "";
		String last_call = "";
		String AddInfo = "";

		Log.d(SMARTAG, "Start getContactsEntry:" + pNumber + ":"	+ Locale.getDefault().getDisplayLanguage());

		SimpleDateFormat df = new SimpleDateFormat("MM-dd:HH");

		Cursor crMain = context.getContentResolver().query(  uri, 
				new String[] { BaseColumns._ID, PhoneLookup.DISPLAY_NAME, 
											 PhoneLookup.LAST_TIME_CONTACTED,
											 PhoneLookup.TIMES_CONTACTED,
											 PhoneLookup.IN_VISIBLE_GROUP,
											 PhoneLookup.STARRED,
											 PhoneLookup.TYPE,
											 PhoneLookup.LABEL, 
											 PhoneLookup.PHOTO_ID
				}, null, null, null);

		try {
			if (crMain.moveToNext()) {
				_id = crMain.getLong(0); // contact ID
				name = crMain.getString(1);
				last_call = df.format(new Date(crMain.getLong(2))) // last time contacted (times contacted)
										+ "(" + crMain.getString(3) + ")";
				
				if(crMain.getInt(5) == 1) {
					AddInfo = "★";
				} else {
					AddInfo = "☆";
				}
				
			}
		} finally {
			crMain.close();
		}

		Bitmap bmPhoto = null;
		if (name.equals("")) {
			name = getCalendarName(context, pNumber);
			
			note = "";
			nick = "";
			company = "";
			job_title = "";
			last_call = getLastCallTime(context, pNumber);
			AddInfo = "";
			
		  SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		   
			if(smartCallEndContacts.isOnBlackList(normalizePhoneNum(pNumber), prefs)) { 
				company = "<font color='red'>" + context.getString(R.string.title_block_list_msg) + "</font>";
			}
			
		} else {
			Uri photoUri = ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, _id);
			InputStream input = ContactsContract.Contacts.openContactPhotoInputStream(context.getContentResolver(),photoUri);
			if (input != null) {
				bmPhoto = BitmapFactory.decodeStream(input);
				try {
					input.close();
				} catch (IOException e) {
					// just ignore it
				}
			}
			//note
			String noteWhere = ContactsContract.Data.CONTACT_ID + " = ? AND " + ContactsContract.Data.MIMETYPE
					+ " = ?";
			String[] noteWhereParams = { String.valueOf(_id),
					ContactsContract.CommonDataKinds.Note.CONTENT_ITEM_TYPE };

			Cursor noteCur = context.getContentResolver().query(
					ContactsContract.Data.CONTENT_URI, null, noteWhere,
					noteWhereParams, null);

			try {
				if (noteCur.moveToFirst()) {
					note = noteCur
							.getString(noteCur
									.getColumnIndex(ContactsContract.CommonDataKinds.Note.NOTE));
					Log.d(SMARTAG, "note=" + note);
				}
			} finally {
				noteCur.close();
			}

			Log.d(SMARTAG, "note:" + note);

//			nickname
			String nickWhere = ContactsContract.Data.CONTACT_ID + " = ? AND " + ContactsContract.Data.MIMETYPE  + " = ?";
			String[] nickWhereParams = { String.valueOf(_id), ContactsContract.CommonDataKinds.Nickname.CONTENT_ITEM_TYPE };
			
			Cursor nickCur = context.getContentResolver().query( ContactsContract.Data.CONTENT_URI, null, nickWhere, 
																													 nickWhereParams, null);
			try {
				if (nickCur.moveToFirst()) {
					nick = nickCur.getString(nickCur
							.getColumnIndex(ContactsContract.CommonDataKinds.Nickname.NAME));
					Log.d(SMARTAG, "nick=" + nick);
				}
			} finally {
				nickCur.close();
			}
			
			
//			organization
			String orgWhere = ContactsContract.Data.CONTACT_ID + " = ? AND " + ContactsContract.Data.MIMETYPE + " = ?";
			String[] orgWhereParams = { String.valueOf(_id), ContactsContract.CommonDataKinds.Organization.CONTENT_ITEM_TYPE };
			
			Cursor orgCur = context.getContentResolver().query( ContactsContract.Data.CONTENT_URI, null, orgWhere, 
																													orgWhereParams, null);
			try {
				if (orgCur.moveToFirst()) {
					company = orgCur.getString(orgCur.getColumnIndex(ContactsContract.CommonDataKinds.Organization.DATA));
					job_title = orgCur.getString(orgCur.getColumnIndex(ContactsContract.CommonDataKinds.Organization.TITLE));
					
					if (company == null || job_title == null) {
						company = context.getString(R.string.title_in_contacts);
						job_title = context.getString(R.string.title_in_safe);
					}					
					
					Log.d(SMARTAG, "company=" + company + "/" + job_title);
				} else if( _id != 0) {
					company = context.getString(R.string.title_in_contacts);
					job_title = context.getString(R.string.title_in_safe);
				} 
			}	finally {
				orgCur.close();
			}
		}

		ImageView imgPhoto = (ImageView)layout.findViewById(R.id.tvPhoto);
		
		if(bmPhoto != null) {
			imgPhoto.setImageBitmap(bmPhoto);
		} else {
			imgPhoto.setImageResource(R.drawable.stat_no_photo);
		}

		TextView tvName = (TextView)layout.findViewById(R.id.tvName);

		if (tvName != null && ! name.equals("") ) {
			tvName.setText(name);
		}

		TextView tvNick = (TextView)layout.findViewById(R.id.tvNick);

      if (tvNick != null && nick != null && ! nick.equals("") ) {
    	  	tvNick.setText(nick + "(" + AddInfo + ")");
    	  	tvNick.setVisibility(View.VISIBLE);
      }

		TextView tvNumber = (TextView)layout.findViewById(R.id.tvNumber);

		if (tvNumber != null ) {
			if (Locale.getDefault().getDisplayLanguage().toLowerCase().equals("english") ) {
				tvNumber.setText(smartUtils.getTellNoFormat2(pNumber));
			} else {
				tvNumber.setText(smartUtils.getTellNoFormat(pNumber));
			}

		}

		TextView tvCompany = (TextView)layout.findViewById(R.id.tvCompany);

		// Unlike the activity version, this view shows "company/job title" whenever either field is
		// set. The company text can hold the red HTML marker, so it is rendered with Html.fromHtml.
		if (tvCompany != null && ( ! company.equals("") || ! job_title.equals("") ) ) {
			tvCompany.setText(Html.fromHtml(company + "/" + job_title));
		}
	
		if (! Locale.getDefault().getDisplayLanguage().toLowerCase().equals("english") ) {
			String prefix = getPhoneHead(context, pNumber);
			
			TextView tvAreaName = (TextView)layout.findViewById(R.id.tvAreaName);
	
			if(tvAreaName != null) {
				// prefix is never null here, because every path of getPhoneHead returns a string.
				tvAreaName.setText(prefix);
			}
		}		

		TextView tvNote = (TextView)layout.findViewById(R.id.tvNote);

		if(tvNote != null) {
			
			tvNote.setText(note);
			tvNote.setVisibility(View.VISIBLE);
			LinearLayout Linear02 = (LinearLayout) layout.findViewById(R.id.Linear02);
			Linear02.setVisibility(View.VISIBLE);
		}

	  TextView tvLastCall = (TextView)layout.findViewById(R.id.tvLastCall);
	  if (tvLastCall != null) {
	    tvLastCall.setText(context.getString(R.string.LastTime) + last_call);
	  }	
	  
	  boolean isAddInfo = false;
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		
	  if ( prefs.getBoolean("show_email", false) ) {
			Cursor emailCur = context.getContentResolver().query(
					ContactsContract.CommonDataKinds.Email.CONTENT_URI, 
					null,	ContactsContract.CommonDataKinds.Email.CONTACT_ID
							+ " = ?", new String[] { String.valueOf(_id) }, null);
			
			
			String email_txt = "";
			String email;
			while (emailCur.moveToNext()) {
				email = emailCur.getString(emailCur.getColumnIndex(ContactsContract.CommonDataKinds.Email.DATA));
				email_txt += email + "/";
			}
			emailCur.close();
			
			TextView tvEmail = (TextView)layout.findViewById(R.id.tvEmail);
			if (tvEmail != null && ! email_txt.equals("")) {
				email_txt = email_txt.substring(0, email_txt.length() - 1);
				tvEmail.setText(email_txt);
				tvEmail.setVisibility(View.VISIBLE);
				isAddInfo = true;
			}
	  }	
	  
	  if ( prefs.getBoolean("show_address", false) ) {
			String addrWhere = ContactsContract.Data.CONTACT_ID + " = ? AND " + ContactsContract.Data.MIMETYPE + " = ?";
			String[] addrWhereParams = { String.valueOf(_id), ContactsContract.CommonDataKinds.StructuredPostal.CONTENT_ITEM_TYPE };
				
				
			Cursor addrCur = context.getContentResolver().query(  ContactsContract.Data.CONTENT_URI, null, addrWhere, addrWhereParams, null );
			
		  String address_txt = "";
		  String street;
		  String poBox;
		  String city;
		  String state;
		  String postalCode;
		  String country;
		  String type;
		  
			while (addrCur.moveToNext()) {
				poBox = smartUtils.nvl(addrCur.getString(addrCur.getColumnIndex(ContactsContract.CommonDataKinds.StructuredPostal.POBOX)));
				street = smartUtils.nvl(addrCur.getString(addrCur.getColumnIndex(ContactsContract.CommonDataKinds.StructuredPostal.STREET)));
				city = smartUtils.nvl(addrCur.getString(addrCur.getColumnIndex(ContactsContract.CommonDataKinds.StructuredPostal.CITY)));
				state = smartUtils.nvl(addrCur.getString(addrCur.getColumnIndex(ContactsContract.CommonDataKinds.StructuredPostal.REGION))); 
				postalCode = smartUtils.nvl(addrCur.getString(addrCur.getColumnIndex(ContactsContract.CommonDataKinds.StructuredPostal.POSTCODE))); 
				country = smartUtils.nvl(addrCur.getString(addrCur.getColumnIndex(ContactsContract.CommonDataKinds.StructuredPostal.COUNTRY))); 
				type = smartUtils.nvl(addrCur.getString(addrCur.getColumnIndex(ContactsContract.CommonDataKinds.StructuredPostal.TYPE)));
				
				
				address_txt += poBox + " " + street + " " + city + " " + state +
											 " " + postalCode + " " + country + " " + type + "\n";
				
			}
			addrCur.close();
			TextView tvAddress = (TextView)layout.findViewById(R.id.tvAddress);
			if (tvAddress != null && ! address_txt.equals("")) {
				address_txt = address_txt.substring(0, address_txt.length() - 1);
				tvAddress.setText(address_txt);
				tvAddress.setVisibility(View.VISIBLE);
				isAddInfo = true;
			}
	  }	
	  

	  Log.d(SMARTAG,"isAddInfo=============>" + isAddInfo);
		if(isAddInfo) {
			LinearLayout LinearAddInfo = (LinearLayout)layout.findViewById(R.id.addinfo);
			LinearAddInfo.setVisibility(View.VISIBLE);
		
		}	  
	  

		try {
			String[][] myMemo = getCalendar(context, pNumber);	
			int ListView_Height;
			smartCallEndItemAdapter lia = null;
			if (myMemo != null) {
				int count = myMemo.length;
				Log.d(SMARTAG, "index==========>" + count);
				ListView myListView = (ListView) layout.findViewById(R.id.myListView);
				ArrayList<smartCallEndItem> mItems = new ArrayList<smartCallEndItem>();
				lia = new smartCallEndItemAdapter(context, R.layout.item_row, mItems);
				
	
	
				myListView.setAdapter(lia);
	
				smartCallEndItem newItem;
				if(count == 0) {
					ListView_Height = 0;
				} else if (count == 1) {
					ListView_Height = 75;
				} else {
					ListView_Height = 150;
				}
				
				// Same reversal as in getContactsEntryLayout, so the event nearest today is listed
				// first.
				for (int i=0 ; i < count ; i++) {
					newItem = new smartCallEndItem(myMemo[i][0], myMemo[i][1], myMemo[i][2]);
					mItems.add(0, newItem);
					Log.d(SMARTAG, "==========>" + myMemo[i][0] + ":" + myMemo[i][1]);
				
				}
				LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,ListView_Height);
				myListView.setLayoutParams(lp);
	
				if(count != 0) {
					myListView.setVisibility(View.VISIBLE);
				}
			}
			lia.notifyDataSetChanged();
			LinearLayout LinearMemo = (LinearLayout) layout.findViewById(R.id.LinearMemo);
			LinearMemo.setVisibility(View.VISIBLE);
		
		} catch (Exception e) {
	  	Log.d(SMARTAG, "==========>" + e);
		}	  

		// text02 and text03 are hidden in the overlay; both must exist in incall_screen, or
		// setVisibility is called on null.
		LinearLayout lin02 = (LinearLayout) layout.findViewById(R.id.text02);
		lin02.setVisibility(View.GONE);
		LinearLayout lin03 = (LinearLayout) layout.findViewById(R.id.text03);
		lin03.setVisibility(View.GONE);
		
		// Offset in pixels from the top edge at which the toast is placed.
		final int TOP_POS = 80;
		
		// The inflated view becomes the toast's content, centred horizontally at the top with the
		// offset above.
		my_toast = new Toast(context); 
		my_toast.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL , 0, TOP_POS );
		my_toast.setDuration(Toast.LENGTH_SHORT);
		my_toast.setView(layout);
		my_toast.show();
		
		// bTaskRunning must be set before the first post. Otherwise the task would cancel the toast
		// straight away. removeCallbacks keeps at most one refresh loop queued when several calls
		// arrive close together.
		bTaskRunning = true;
		mHandler.removeCallbacks(mUpdateTimeTask);
		mHandler.postDelayed(mUpdateTimeTask, 1000);
  	
  	
  }
	
	
	/**
	 * Toast currently kept on screen by mUpdateTimeTask; each getContactsEntryOverlay call
	 * replaces it.
	 */
	public static Toast my_toast;
	/**
	 * Set by getContactsEntryOverlay before its first post; once it is false, the next task run
	 * cancels my_toast and the loop ends.
	 */
	public static boolean bTaskRunning = false;
	/**
	 * Created during class initialization like mLogHandler, so both loops run on the looper of the
	 * thread that first initializes this class.
	 */
	private static Handler mHandler = new Handler();
	private static Runnable mUpdateTimeTask = new Runnable() {
		   public void run() {
			   // The toast is shown for only a short time on its own, so this task shows it again
			   // every second to keep it on screen. It runs while bTaskRunning is true. Once
			   // bTaskRunning is false, the next run cancels the toast and does not post itself
			   // again.
			   if( !bTaskRunning) {
				   my_toast.cancel();
			   }
			   
	       SystemClock.sleep(100);	     
	       if (bTaskRunning) {
		       my_toast.show();
	         mHandler.postDelayed(this, 1000);
	       }
		   }
	};  
	

	
	
}
