/*
 * Opens SMS composition through a chooser, with the recipient number and message body filled in.
 */
package cn.jalvetix.matrix.common.util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

/**
 * 类描述：发送短信的工具类
 */

public class SmsUtils {

	/**
	 * 调用短信界面发送短信
	 * sendSms
	 * @param context
	 * @param telephoneNum 为发送目标的电话号码
	 * @param content 短信的内容
	 * void
	 */
	public static void sendSms(Context context, String telephoneNum, String content,String choserTitle) {

		// Stops string concatenation from producing the literal sms:null.
		if(telephoneNum == null){
			telephoneNum = "";
		}
		Intent smsIntent = new Intent(Intent.ACTION_SENDTO, Uri.parse("sms:"
				+ telephoneNum));
		smsIntent.putExtra("sms_body", content);
		Intent i = Intent.createChooser(smsIntent, choserTitle);
		context.startActivity(i);
	}
}
