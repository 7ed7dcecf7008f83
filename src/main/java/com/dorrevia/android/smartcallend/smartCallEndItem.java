/*
 * Holds one entry with a creation date, title, phone number, name and day fields. toString prints
 * the date as yyyy/MM/dd in brackets, followed by the phone number.
 */
package com.dorrevia.android.smartcallend;

import java.text.SimpleDateFormat;
import java.util.Date;

public class smartCallEndItem {

	public long id;
	public Date created;
	public String title;
	public String phone_nr;
	public boolean today_view;
	public String dday;
	public String name;

	public smartCallEndItem(String _date, String _title, String _dday) {
		title = _title;
		dday = _dday;
		// _date is a millisecond count held as text; non-numeric text makes Long.parseLong throw
		// NumberFormatException.
		created = new Date(Long.parseLong(_date));
	}
		
	public smartCallEndItem(long _id , Date _date, String _title, String _phone_nr, String _dday, boolean _today_view) {
		id = _id;
		title = _title;
		phone_nr = _phone_nr;
		created = _date;
		dday = _dday;
		today_view = _today_view;
	}
	public String toString() {		

		SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd");
		String dateString = sdf.format(created);
		
		return "(" + dateString + ") " + phone_nr;			
	}

}
