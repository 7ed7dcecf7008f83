package com.dorrevia.android.smartcallend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.view.View;
import android.widget.EditText;
import android.widget.ExpandableListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/** The screens, started from intents, over rows in the stand-in providers. */
public class ScreensTest extends AppCase {
	static final String NUMBER = "01012345678";

	private Intent afterIntent(String number, long callId) {
		return new Intent(app, smartCallEndAfterActivity.class).putExtra("phone_number", number).putExtra("callog_id", String.valueOf(callId));
	}

	private Activity after(String number, long callId) {
		return Robolectric.buildActivity(smartCallEndAfterActivity.class, afterIntent(number, callId)).setup().get();
	}

	@Test
	public void afterCallScreenActions() {
		long[] alice = contact("Alice", NUMBER);
		long callId = insert(CALLS, "number", NUMBER, "duration", 65, "date", 1);

		Activity screen = after(NUMBER, callId);
		assertEquals("Alice", ((TextView) screen.findViewById(R.id.tvName)).getText().toString());
		((EditText) screen.findViewById(R.id.tvText)).setText("call back friday");
		screen.findViewById(R.id.btn_savetocal).performClick();
		Cursor event = app.getContentResolver().query(Uri.parse(EVENTS), null, null, null, null);
		assertTrue(event.moveToFirst());
		assertEquals("call back friday", event.getString(event.getColumnIndex("title")));
		assertEquals(NUMBER + "/Alice", event.getString(event.getColumnIndex("description")));
		event.close();

		long nextId = insert(CALLS, "number", "0215551234", "duration", 5, "date", 2);
		ActivityController<smartCallEndAfterActivity> open = Robolectric.buildActivity(smartCallEndAfterActivity.class, afterIntent(NUMBER, callId)).setup();
		open.newIntent(afterIntent("0215551234", nextId));
		assertEquals("0215551234", ((TextView) open.get().findViewById(R.id.tvNumber)).getText().toString());
		open.get().findViewById(R.id.btn_del_callog).performClick();
		assertEquals(1, count(CALLS));
		after(NUMBER, callId).findViewById(R.id.btn_del_callog).performClick();
		assertEquals(0, count(CALLS));

		after(NUMBER, callId).findViewById(R.id.btn_recall).performClick();
		assertEquals(Uri.parse("tel:" + smartCallEndAfterActivity.APPROVAL + NUMBER), nextStarted().getData());

		after(NUMBER, callId).findViewById(R.id.btn_add_contacts).performClick();
		Intent edit = nextStarted();
		assertEquals(Intent.ACTION_EDIT, edit.getAction());
		assertEquals(Uri.parse(ContactsContract.Contacts.CONTENT_URI + "/" + alice[0]), edit.getData());
		after("0215551234", callId).findViewById(R.id.btn_add_contacts).performClick();
		assertEquals(Intent.ACTION_INSERT, nextStarted().getAction());

		long[] bob = contact("Bob", "0107654321");
		screen = after(NUMBER, callId);
		screen.findViewById(R.id.tvRecallNumber).performLongClick();
		Intent pick = shadowOf(screen).getNextStartedActivityForResult().intent;
		shadowOf(screen).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://com.android.contacts/data/" + bob[1])));
		assertEquals("0107654321", ((EditText) screen.findViewById(R.id.tvRecallNumber)).getText().toString());
	}

	@Test
	public void todayScreenListsSharesAndDeletes() {
		long now = System.currentTimeMillis();
		long lunch = event("Lunch", NUMBER, now + DAY);
		event("Old", "0107654321", now - 90 * DAY);
		smartCallEndTodayActivity screen = Robolectric.buildActivity(smartCallEndTodayActivity.class).setup().get();
		ListView list = (ListView) screen.findViewById(R.id.myListView);
		assertEquals(2, list.getCount()); // the date header and Lunch
		assertEquals("Lunch", ((smartCallEndItem) list.getItemAtPosition(1)).title);

		screen.showDialog(smartCallEndTodayActivity.DATE_DIALOG_ID1);
		DatePickerDialog from = (DatePickerDialog) ShadowDialog.getLatestDialog();
		Calendar c = Calendar.getInstance();
		c.add(Calendar.MONTH, -4);
		from.updateDate(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
		from.onClick(from, DialogInterface.BUTTON_POSITIVE);
		assertEquals(3, list.getCount());

		screen.findViewById(R.id.btn_share).performClick();
		String csv = nextStarted().<Intent>getParcelableExtra(Intent.EXTRA_INTENT).getStringExtra(Intent.EXTRA_TEXT);
		assertTrue(csv.startsWith("\"" + NUMBER + "\",\"Lunch\","));
		assertTrue(csv.contains("\"Old\","));

		assertTrue(list.getOnItemLongClickListener().onItemLongClick(list, null, 0, 0));
		list.getOnItemLongClickListener().onItemLongClick(list, null, 1, 0);
		screen.onContextItemSelected(new RoboMenuItem().setTitle(screen.getString(R.string.title_new_memo)));
		Intent memo = nextStarted();
		assertEquals(Intent.ACTION_EDIT, memo.getAction());
		assertEquals(NUMBER, memo.getStringExtra("description"));

		screen.onContextItemSelected(new RoboMenuItem().setTitle(screen.getString(R.string.title_del_memo)));
		assertEquals(0, count(EVENTS + "/" + lunch));
		assertEquals(2, list.getCount());
		assertEquals("Old", ((smartCallEndItem) list.getItemAtPosition(1)).title);
	}

	@Test
	public void memoScreenGroupsByDescription() {
		long now = System.currentTimeMillis();
		event("Lunch", NUMBER, now);
		event("Dinner", NUMBER, now - DAY);
		event("Meeting", "0107654321", now - 2 * DAY);
		event("No number", "", now);
		smartCallEndMemoActivity screen = Robolectric.buildActivity(smartCallEndMemoActivity.class).setup().get();
		ExpandableListAdapter groups = screen.getExpandableListAdapter();
		assertEquals(3, groups.getGroupCount());
		assertTrue(screen.getExpandableListView().expandGroup(0));
		assertEquals(2, groups.getChildrenCount(0));
		assertEquals(1, groups.getChildrenCount(2));
		View child = groups.getChildView(0, 0, false, null, screen.getExpandableListView());
		assertEquals(new SimpleDateFormat("yyyy/MM/dd").format(new Date(now)), ((TextView) child.findViewById(R.id.tvDate)).getText().toString());

		assertTrue(screen.onOptionsItemSelected(new RoboMenuItem(R.id.log_clear)));
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idleFor(0);
		assertEquals(3, groups.getGroupCount());
	}

	@Test
	public void pickersReturnTheChosenNumber() {
		insert(CALLS, "number", "0101112222", "duration", 10, "date", 2);
		insert(CALLS, "number", NUMBER, "name", "Alice", "duration", 10, "date", 1);
		Activity calls = Robolectric.buildActivity(smartCallEndCallListActivity.class).setup().get();
		shadowOf(((smartCallEndCallListActivity) calls).getListView()).performItemClick(0);
		assertEquals("0101112222", shadowOf(calls).getResultIntent().getStringExtra("phone_br"));
		assertEquals("Unknown Caller", shadowOf(calls).getResultIntent().getStringExtra("phone_nm"));

		insert("content://sms/inbox", "address", "0103334444", "person", "7", "body", "hi", "date", 1);
		Activity sms = Robolectric.buildActivity(smartCallEndSMSListActivity.class).setup().get();
		shadowOf(((smartCallEndSMSListActivity) sms).getListView()).performItemClick(0);
		assertEquals(Activity.RESULT_OK, shadowOf(sms).getResultCode());
		assertEquals("0103334444", shadowOf(sms).getResultIntent().getStringExtra("phone_br"));
		assertEquals("7", shadowOf(sms).getResultIntent().getStringExtra("phone_nm"));
	}
}
