/*
 * A popup that shows a text message's sender and body, passed as the "sms_number" and "sms_body"
 * extras, and lets the user add the sender to the blacklist. The register button appends the
 * number to the "blacklist" preference, a list joined with ", ", then shows a toast and closes;
 * the other button only closes. A new intent to the running popup replaces the shown message, and
 * an intent without extras closes the popup.
 */
package com.dorrevia.android.smartcallend;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.ContactsContract;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Collections;

public class smartCallEndSMSConfirmActivity extends Activity {
	
	private static final String SMARTAG = "smartCallEnd";
	
	private String pNumber;
	private String pBody;

	private static final String BLACKLIST_PREF = "blacklist";
	
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);    			
		setContentView(R.layout.sms_popup);
		smartCallEndContacts.setThemeSMSPopupScreenID(this,this);
        Intent i = getIntent();

        Bundle b = i.getExtras();

		// Without extras there is nothing to show, so the popup closes; the return skips the view
		// setup.
		if (b == null) {
			finish();
			return;
		}

		pNumber = b.getString("sms_number");
		pBody = b.getString("sms_body");
       	TextView tvNumber = (TextView) findViewById(R.id.tvNumber);
		TextView tvBody = (TextView) findViewById(R.id.tvBody);
		tvNumber.setText(pNumber);
		tvBody.setText(pBody);
    
		Button btn_reg = (Button) findViewById(R.id.btn_reg);
		btn_reg.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// Get preferences
				ArrayList<String> m_phones = new ArrayList<String>();
				ArrayList<String> m_contacts = new ArrayList<String>();
				SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(smartCallEndSMSConfirmActivity.this);
				// get phones
				String tmp_phones = settings.getString(BLACKLIST_PREF, "");
			    // An empty preference means no numbers yet; splitting "" would otherwise yield one
			    // empty entry.
			    if (!tmp_phones.equals("")){
					// Splitting on ", " matches the format written below by ArrayList.toString.
					String[] tmp_phonesArr = tmp_phones.split(", ");
					Collections.addAll(m_phones, tmp_phonesArr);
					for(String s : m_phones) {
					ContentResolver cr = getContentResolver();
		            // Looks up each stored number's contact display name via PhoneLookup, using
		            // the unknown-number text when no contact matches.
		            Uri uri = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI, Uri.encode(s));
					Cursor cur = cr.query(uri,new String[]{"display_name"},null,null,null);
					if(cur.moveToFirst()) {
						String name = cur.getString(cur.getColumnIndex("display_name"));
						m_contacts.add(name);
					} else {
      					m_contacts.add(getString(R.string.text_unknownnr));
          			}
					cur.close();
				}
				}
				// There is no duplicate check, so registering the same sender twice stores it
				// twice.
				m_phones.add(pNumber);
				// get contacts
				m_contacts.add(getString(R.string.text_unknownnr));
				// Store changes
				tmp_phones = m_phones.toString();
				// ArrayList.toString gives "[a, b]"; dropping the brackets stores "a, b", the form
				// split above. The list is never empty here, since pNumber was just added.
				tmp_phones = tmp_phones.substring(1,tmp_phones.length()-1);
				SharedPreferences.Editor editor = settings.edit();
				editor.putString(BLACKLIST_PREF, tmp_phones);
				// commit writes synchronously, so the number is stored before the toast and
				// finish.
				editor.commit();
			
				String toast_text = getString(R.string.phone_added);
				Toast.makeText(getApplicationContext(), toast_text, Toast.LENGTH_SHORT).show();
			
				finish();
			}
		});

		Button btnNo = (Button) findViewById(R.id.btn_no);
		btnNo.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
						
			
	}
	
	public void onNewIntent(Intent i) {
		super.onNewIntent(i);
		Bundle b = i.getExtras();
		
		if (b == null) {
			finish();
			return;
		}
		// The popup now shows the message whose sender the register button adds.
		pNumber = b.getString("sms_number");
		pBody = b.getString("sms_body");
		((TextView) findViewById(R.id.tvNumber)).setText(pNumber);
		((TextView) findViewById(R.id.tvBody)).setText(pBody);
	}
}
