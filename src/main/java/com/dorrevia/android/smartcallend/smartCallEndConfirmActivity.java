/*
 * Asks the user whether to place an outgoing call that smartCallEndCallReceiver held back. "Yes"
 * dials the same number again with the approval prefix, so the receiver recognises it, strips the
 * prefix and lets it through. "No" only closes the screen. The contact details for the number are
 * shown when a number is present.
 */
package com.dorrevia.android.smartcallend;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;

public class smartCallEndConfirmActivity extends Activity {
	private static final String SMARTAG = "smartCallEnd";
	private String pNumber;

	/**
	 * Must match smartCallEndAfterActivity.APPROVAL, because that is the prefix the call receiver
	 * checks for.
	 */
	public static final String APPROVAL = "584995488998820";
	public static final String EXTRA_PHONE_NUMBER = "phone_number";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.incall_screen);

		Intent intent = getIntent();
		Bundle extras = intent.getExtras();
		if (extras == null) {
			finish();
			return;
		}
		pNumber = extras.getString(EXTRA_PHONE_NUMBER);

		Button btnYes = (Button) findViewById(R.id.btn_yes);
		btnYes.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				Intent oi = new Intent(Intent.ACTION_CALL);
				// Without the prefix, this call would be cancelled again and reopen this same
				// screen.
				oi.setData(Uri.parse("tel:" + APPROVAL + pNumber));
				startActivity(oi);
				finish();
			}
		});

		Button btnNo = (Button) findViewById(R.id.btn_no);
		btnNo.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});

		if ( pNumber != null) {
			smartCallEndContacts.getContactsEntryLayout(this, this, pNumber);
		}

   	}

	@Override
	public void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		
		Bundle extras = intent.getExtras();
		if (extras == null) {
			finish();
			return;
		}
		// The contact layout is filled again, as in onCreate, so it shows the number that
		// confirming dials.
		pNumber = extras.getString(EXTRA_PHONE_NUMBER);
		if (pNumber != null) {
			smartCallEndContacts.getContactsEntryLayout(this, this, pNumber);
		}
	}

}
