/*
 * Opens a chooser of apps that handle mailto links, with the address, subject and body filled in;
 * a null address becomes an empty one so the user can type it.
 */
package cn.jalvetix.matrix.common.util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

public class EmailUtils {

	public static void sendEmail(Context context, String address, String suject,
			String content, String choserTitle) {
		if (address == null) {
			address = "";
		}
		Intent intent = new Intent(Intent.ACTION_SENDTO,Uri.parse("mailto:" + address));
        intent.putExtra(Intent.EXTRA_SUBJECT, suject);  
        intent.putExtra(Intent.EXTRA_TEXT, content);  
        Intent action = Intent.createChooser(intent, choserTitle);
        context.startActivity(action);
	}
}
