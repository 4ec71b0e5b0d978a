// Stand-in for the Umeng feedback SDK's FeedbackAgent (com.umeng.fb), written from the app's
// callers: keeps the user's info and feedback conversation in the app's preferences.
package com.umeng.fb;

import android.content.Context;
import android.content.SharedPreferences;

import com.umeng.fb.model.Conversation;
import com.umeng.fb.model.UserInfo;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class FeedbackAgent {
	private static final String PREFS = "umeng_feedback";
	private static final String KEY_USER_INFO = "user_info";
	private final Context mContext;
	private final SharedPreferences mPrefs;

	public FeedbackAgent(Context context) {
		mContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
		mPrefs = mContext.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
	}

	/**
	 * @return the info saved last, or null when none was saved
	 */
	public UserInfo getUserInfo() {
		String saved = mPrefs.getString(KEY_USER_INFO, null);
		if (saved == null) {
			return null;
		}
		UserInfo info = new UserInfo();
		try {
			JSONObject contact = new JSONObject(saved).optJSONObject("contact");
			if (contact != null) {
				Map<String, String> map = new HashMap<String, String>();
				for (Iterator<String> keys = contact.keys(); keys.hasNext();) {
					String key = keys.next();
					map.put(key, contact.getString(key));
				}
				info.setContact(map);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return info;
	}

	public void setUserInfo(UserInfo info) {
		mPrefs.edit().putString(KEY_USER_INFO, info.toJson().toString()).commit();
	}

	public Conversation getDefaultConversation() {
		return new Conversation(mContext, PREFS);
	}
}
