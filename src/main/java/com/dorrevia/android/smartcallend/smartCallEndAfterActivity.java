/*
 * Shows a follow-up screen after a call ends, for the number and call-log id passed as the extras
 * "phone_number" and "callog_id". The contact name is looked up from the number. The buttons save
 * the typed note to the calendar (written directly or through the calendar editor), delete that
 * call-log row, call back, share the note, or add or edit the contact. Most buttons hand off to
 * another app or provider and then close the screen. onNewIntent reloads the fields for a newer
 * call, and onActivityResult puts a picked contact's number into the call-back field.
 */
package com.dorrevia.android.smartcallend;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.CallLog;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.Contacts;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import java.util.Calendar;

public class smartCallEndAfterActivity extends Activity {
	private static final String SMARTAG = "smartCallEnd";
	private TextView tvNumber;
	private TextView tvName;
	private String pNumber;
	private String pName;
	private String callog_id;
	private Context myContext;
	private EditText tvText;
	private EditText tvRecallNumber;
	/**
	 * Request code for the contact picker started by the long press; onActivityResult acts only on
	 * this code.
	 */
	private static final int PICK_CONTACT = 3;

	/**
	 * Prefix put in front of numbers this screen dials. smartCallEndCallReceiver strips it from
	 * any outgoing number that starts with it and lets that call through without the confirmation
	 * screen.
	 */
	public static final String APPROVAL = "584995488998820";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.after_call);

		smartCallEndContacts.setThemeAfterScreenID(this, this);

		myContext = this;

		Intent intent = getIntent();
		Bundle extras = intent.getExtras();
		// Without extras there is no call to act on, so the screen closes before any view is
		// bound.
		if (extras == null) {
			finish();
			return;
		}
		pNumber = extras.getString("phone_number");
		callog_id = extras.getString("callog_id");
		pName = smartCallEndContacts.getContactsName(this, pNumber);

		tvNumber = (TextView) findViewById(R.id.tvNumber);
		tvName = (TextView) findViewById(R.id.tvName);
		tvText = (EditText) findViewById(R.id.tvText);

		if (tvNumber != null) {
			tvNumber.setText(pNumber);
		}
		if (tvName != null) {
			tvName.setText(pName);
		}

		Button btn_savetocal = (Button) findViewById(R.id.btn_savetocal);
		btn_savetocal.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {

				// The event starts one hour from now and ends two hours from now. For example,
				// tapping at 10:00 gives 11:00 to 12:00, because 3,600,000 ms and 7,200,000 ms are
				// added to the current time.
				long startTime = System.currentTimeMillis() + 60 * 60 * 1000;
				long endTime = System.currentTimeMillis() + 2*60 * 60 * 1000;

				ContentValues event = new ContentValues();
				// The calendar id is fixed at 1. The start and end are absolute millisecond times,
				// tagged with the UTC zone.
				event.put("calendar_id", 1);
				event.put("title", tvText.getText().toString());
				event.put("eventLocation", "");
				event.put("eventTimezone", "UTC");
				// The description holds "number/name", so the event records who the note is about.
				event.put("description", pNumber + "/" + pName);
				event.put("dtstart", startTime);
				event.put("dtend", endTime);
				event.put("allDay", 0);
				event.put("hasAlarm", 0);

				Uri eventsUri = Uri.parse(smartCallEndContacts.getCalendarURI());
				
				// A failed insert is logged and reported, and the screen stays open with the note.
				try {
					getContentResolver().insert(eventsUri, event);
					Toast.makeText(myContext,
							getString(R.string.msg_savetocal),
							Toast.LENGTH_SHORT).show();
				} catch (Exception e) {
					Log.d(SMARTAG, "insert:" + e);
					Toast.makeText(myContext, getString(R.string.msg_error_savetocal), Toast.LENGTH_SHORT).show();
					return;
				}
				// The screen closes only when the insert did not throw.
				finish();
			}
		});

		Button btn_savetocal2 = (Button) findViewById(R.id.btn_savetocal2);
		btn_savetocal2.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {

				// This variant opens the calendar app's editor with the fields filled in, from now
				// until one hour later. The user saves it there, and this screen closes right
				// away.
				Calendar cal = Calendar.getInstance();
				Intent intent = new Intent(Intent.ACTION_EDIT);
				intent.setType("vnd.android.cursor.item/event");
				intent.putExtra("beginTime", cal.getTimeInMillis());
				intent.putExtra("allDay", false);
				intent.putExtra("hasAlarm", 0);
				intent.putExtra("endTime", cal.getTimeInMillis() + 60 * 60 * 1000); // one
																					// hour
																					// later

				intent.putExtra("description", pNumber + "/" + pName);
				intent.putExtra("title", tvText.getText().toString());
				startActivity(intent);

				finish();
			}
		});

		Button btn_del_callog = (Button) findViewById(R.id.btn_del_callog);
		btn_del_callog.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {

				// A delete is tried only when a non-empty call-log id came with the intent. The
				// toast shows only if a row was actually removed, and the screen closes in every
				// case.
				if (callog_id != null && !callog_id.equals("")) {
					if (deleteLastCall(callog_id)) {
						Toast.makeText(myContext,
								getString(R.string.msg_dellog),
								Toast.LENGTH_SHORT).show();
					}
				}

				finish();
			}
		});

		tvRecallNumber = (EditText) findViewById(R.id.tvRecallNumber);
		if (tvRecallNumber != null) {
			tvRecallNumber.setText(pNumber);
		}

		// A long press opens a picker of contact phone entries, and the result arrives in
		// onActivityResult under PICK_CONTACT. Returning false leaves the long press unconsumed.
		tvRecallNumber.setOnLongClickListener(new OnLongClickListener() {
			public boolean onLongClick(View v) {
				Intent intent = new Intent(Intent.ACTION_PICK,
						Contacts.CONTENT_URI);
				intent.setType(Phone.CONTENT_TYPE);
				startActivityForResult(intent, PICK_CONTACT);

				return false;
			}
		});

		Button btn_recall = (Button) findViewById(R.id.btn_recall);
		btn_recall.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// The call uses the edited call-back field, not pNumber. The APPROVAL prefix makes
				// smartCallEndCallReceiver strip it and place the call without asking for
				// confirmation.
				Intent oi = new Intent(Intent.ACTION_CALL);
				oi.setData(Uri.parse("tel:" + APPROVAL
						+ tvRecallNumber.getText().toString()));
				startActivity(oi);

				finish();
			}
		});

		Button btn_share = (Button) findViewById(R.id.btn_share);
		btn_share.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// The note goes out as plain text in both the subject and the body, with the
				// number as an extra, through a chooser titled with the app name.
				Intent sendIntent = new Intent(Intent.ACTION_SEND);
				sendIntent.putExtra("android.intent.extra.PHONE_NUMBER",
						pNumber);
				sendIntent.putExtra(Intent.EXTRA_SUBJECT, tvText.getText()
						.toString());
				sendIntent.putExtra(Intent.EXTRA_TEXT, tvText.getText()
						.toString());
				sendIntent.setType("text/plain");
				startActivity(Intent.createChooser(sendIntent,
						getString(R.string.app_name)));

				finish();
			}
		});

		Button btn_add_contacts = (Button) findViewById(R.id.btn_add_contacts);
		btn_add_contacts.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				String[] ids = smartCallEndContacts.getContactsIds(getBaseContext(), pNumber);
				
		        Bundle bundle = new Bundle();
		        bundle.putString("phone", pNumber);
		        
		        Intent cIntent;
		        if (ids[0].equals("")) {
		            cIntent = new Intent(Intent.ACTION_INSERT, Contacts.CONTENT_URI); 
		            cIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
		            cIntent.putExtras(bundle);
		            startActivity(cIntent);
		        } else {
		            cIntent = new Intent(Intent.ACTION_EDIT, Uri.parse(Contacts.CONTENT_URI + "/" + ids[0])); 
		            cIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
		            cIntent.putExtras(bundle);
		            startActivity(cIntent);
		        }

				finish();
			}
		});
		
	}

	/**
	 * Only the contact-picker result is handled. The picked row's Phone.NUMBER goes into the
	 * call-back field, and a missing column is logged instead of thrown.
	 */
	public void onActivityResult(int reqCode, int resultCode, Intent data) {
		super.onActivityResult(reqCode, resultCode, data);

		switch (reqCode) {
		case (PICK_CONTACT):
			if (resultCode == Activity.RESULT_OK) {
				Uri contactData = data.getData();
				if (contactData != null) {
					// managedQuery ties the cursor's lifetime to this activity, so it is not
					// closed here.
					Cursor c = managedQuery(contactData, null, null, null, null);
					if (c.moveToFirst()) {
						try {
							String number = c.getString(c
									.getColumnIndexOrThrow(Phone.NUMBER));

							tvRecallNumber.setText(number);
						} catch (IllegalArgumentException e) {
							Log.e("smartCallMemo", e.getMessage());
						}
					}
				}
			}
			break;
		}
	}

	/**
	 * Runs when this existing screen receives another call's intent. The note text in tvText is
	 * left as it was.
	 */
	public void onNewIntent(Intent intent) {
		super.onNewIntent(intent);

		Bundle extras = intent.getExtras();
		if (extras == null) {
			finish();
			return;
		}
		// The screen now acts on the call that just ended, as onCreate does for the first one.
		pNumber = extras.getString("phone_number");
		callog_id = extras.getString("callog_id");
		pName = smartCallEndContacts.getContactsName(this, pNumber);
		tvNumber.setText(pNumber);
		tvName.setText(pName);
		tvRecallNumber.setText(pNumber);
	}

	/**
	 * Deletes the call-log row whose _ID matches, passing the id as a bound argument. Returns true
	 * only when at least one row was removed.
	 */
	private boolean deleteLastCall(String _callog_id) {
		Log.d(SMARTAG, "_callog_id: " + _callog_id + ":");

		int row = getContentResolver().delete(CallLog.Calls.CONTENT_URI,
				CallLog.Calls._ID + "=?", new String[] { _callog_id });
		boolean isDeleted = false;
		if (row > 0)
			isDeleted = true;

		Log.d(SMARTAG, "Row Deleted status: " + isDeleted);
		return isDeleted;
	}

}
