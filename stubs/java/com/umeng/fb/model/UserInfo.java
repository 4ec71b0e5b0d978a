// Stand-in for the Umeng feedback SDK's UserInfo (com.umeng.fb.model), written from the app's
// callers: the user's contact details that go with feedback.
package com.umeng.fb.model;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Map;

public class UserInfo {
	private Map<String, String> mContact;

	public Map<String, String> getContact() {
		return mContact;
	}

	public void setContact(Map<String, String> contact) {
		mContact = contact;
	}

	public JSONObject toJson() {
		JSONObject json = new JSONObject();
		try {
			if (mContact != null) {
				json.put("contact", new JSONObject(mContact));
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return json;
	}
}
