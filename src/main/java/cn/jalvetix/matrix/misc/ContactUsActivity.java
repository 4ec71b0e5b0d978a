/*
 * Offers two contact actions, a direct phone call and an email draft, both started from click ids
 * on the contact layout. Failures to start either action are caught and only printed.
 */
package cn.jalvetix.matrix.misc;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import cn.jalvetix.matrix.R;
import cn.jalvetix.matrix.common.activity.BaseActivity;

public class ContactUsActivity extends BaseActivity implements View.OnClickListener {
	public static void launch(Context context) {
		Intent intent = new Intent(context, ContactUsActivity.class);
		context.startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.contact_us_layout);
	}

	@Override
	protected String getActionBarTitle() {
		return getString(R.string.contactus_title);
	}

	/**
	 * ACTION_CALL dials at once without the dialer screen. That needs the call permission, so
	 * SecurityException is caught alongside a missing handler.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.mobile_title_layout:
			Intent i = new Intent(Intent.ACTION_CALL, Uri.parse("tel://400-555-0100"));
			try {
				startActivity(i);
			} catch (ActivityNotFoundException e) {
				e.printStackTrace();
			} catch (SecurityException e) {
				e.printStackTrace();
			}
			break;
		case R.id.email_title_layout:
			// SENDTO with a mailto URI limits the choice to email apps. The address comes from a
			// string resource.
			Intent intent = new Intent(
					android.content.Intent.ACTION_SENDTO,
					Uri.parse("mailto:" + getString((R.string.mx_email)))
					);
			try {
				startActivity(intent);
			} catch (ActivityNotFoundException e) {
				e.printStackTrace();
			}
			break;
		}
	}

}
