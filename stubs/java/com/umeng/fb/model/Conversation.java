// Stand-in for the Umeng feedback SDK's Conversation (com.umeng.fb.model), written from the app's
// callers: the user's feedback replies, kept in the app's preferences; sync sends nothing.
package com.umeng.fb.model;

import android.content.Context;
import android.content.SharedPreferences;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class Conversation {
	private static final String KEY_REPLIES = "replies";
	private final SharedPreferences mPrefs;

	public Conversation(Context context, String preferencesName) {
		mPrefs = context.getSharedPreferences(preferencesName, Context.MODE_PRIVATE);
	}

	public void addUserReply(String content) {
		try {
			JSONArray replies = new JSONArray(mPrefs.getString(KEY_REPLIES, "[]"));
			JSONObject reply = new JSONObject();
			reply.put("content", content);
			reply.put("time", System.currentTimeMillis());
			replies.put(reply);
			mPrefs.edit().putString(KEY_REPLIES, replies.toString()).commit();
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * No feedback server stands behind the stand-in: the listener, when given, gets the user's
	 * replies kept so far.
	 */
	public void sync(SyncListener listener) {
		if (listener == null) {
			return;
		}
		List<String> contents = new ArrayList<String>();
		try {
			JSONArray replies = new JSONArray(mPrefs.getString(KEY_REPLIES, "[]"));
			for (int i = 0; i < replies.length(); i++) {
				contents.add(replies.getJSONObject(i).getString("content"));
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		listener.onSendUserReply(contents);
	}

	public interface SyncListener {
		void onSendUserReply(List<String> replies);
	}
}
