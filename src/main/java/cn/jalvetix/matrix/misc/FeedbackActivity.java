/*
 * Collects feedback text and a contact string, checks both are filled in, and sends them on two
 * paths: the feedback agent's default conversation and the app's own service. The service response
 * is parsed in onDataParse into mFeedbackAdapter. onHttpDownLoadDone then reads it and shows
 * success when the code is "0". The contact is saved in the agent's user info on submit and read
 * back to prefill the field on the next create.
 */
package cn.jalvetix.matrix.misc;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.util.Xml;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import cn.jalvetix.matrix.MatrixApplication;
import cn.jalvetix.matrix.R;
import cn.jalvetix.matrix.common.activity.BaseActivity;
import cn.jalvetix.matrix.common.util.StringUtils;
import cn.jalvetix.matrix.common.util.UmengUtil;
import cn.jalvetix.matrix.model.NetworkManager;
import cn.jalvetix.matrix.model.param.MTFeedbackParams;
import cn.jalvetix.matrix.model.parser.MTFeedbackParser;
import cn.jalvetix.matrix.model.parser.adapter.MTFeedbackAdapter;
import cn.jalvetix.matrix.service.BasicSimpleService;
import cn.jalvetix.matrix.service.ServiceFactory;

import com.umeng.fb.FeedbackAgent;
import com.umeng.fb.model.Conversation;
import com.umeng.fb.model.UserInfo;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

import org.xml.sax.SAXException;

public class FeedbackActivity extends BaseActivity implements View.OnClickListener,
		NetworkManager.OnHttpDownloadListener, NetworkManager.OnDataParseListener {
	public static final String UMENG_CONTACT_KEY = "contact";

	public static void launch(Context context) {
		Intent intent = new Intent(context, FeedbackActivity.class);
		context.startActivity(intent);
	}

	/**
	 * initView runs first so mApp is set before any submit. When the agent has no user info, a
	 * fresh one is stored so feedback() can read it back.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.feedback_layout_activity);
		initView();

		umengFeedbackAgent = new FeedbackAgent(this);

		// UserInfo设置
		UserInfo userInfo = umengFeedbackAgent.getUserInfo();
		if (userInfo == null) {
			userInfo = new UserInfo();
			umengFeedbackAgent.setUserInfo(userInfo);
		}
		System.err.println(userInfo.toJson());

		// Prefills the contact field from the saved contact map, if one exists.
		Map<String, String> umengContact = userInfo.getContact();
		if (umengContact != null) {
			String contactInfo = umengContact.get(UMENG_CONTACT_KEY);
			EditText contactEdit = (EditText) findViewById(R.id.contact_content_edit);
			contactEdit.setText(contactInfo);
		}

	}

	@Override
	protected void onPause() {
		super.onPause();

		EditText feedbackEdit = (EditText) findViewById(R.id.feedback_content_edit);
		String content = feedbackEdit.getText().toString();
		EditText contactEdit = (EditText) findViewById(R.id.contact_content_edit);
		String contact = contactEdit.getText().toString();
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("content", content);
		map.put("contact", contact);
		UmengUtil.onEvent(this, "about_feedback_giveup", map);

	}

	@Override
	protected String getActionBarTitle() {
		return getString(R.string.about_feedback_title);
	}

	private void initView() {
		initData();
		findViewById(R.id.submit_button).setOnClickListener(this);
	}

	private MatrixApplication mApp;
	private BasicSimpleService mFeedbackService;
	private MTFeedbackAdapter mFeedbackAdapter;

	private void initData() {
		mApp = (MatrixApplication) getApplication();
	}

	/**
	 * Shows loading, then stores the contact under UMENG_CONTACT_KEY, creating the map if absent.
	 * It then adds the text to the default conversation and syncs with a null listener. Last, it
	 * creates a new service and sends the uid, the composed content, and the user name only when
	 * logged in.
	 */
	private void feedback() {
		showLoading();
		EditText feedbackEdit = (EditText) findViewById(R.id.feedback_content_edit);
		String content = feedbackEdit.getText().toString();
		EditText contactEdit = (EditText) findViewById(R.id.contact_content_edit);
		String contact = contactEdit.getText().toString();

		// umeng feedback
		UserInfo userInfo = umengFeedbackAgent.getUserInfo();
		Map<String, String> umengContact = userInfo.getContact();
		if (umengContact == null) {
			umengContact = new HashMap<String, String>();
			userInfo.setContact(umengContact);
		}
		umengContact.put(UMENG_CONTACT_KEY, contact);
		umengFeedbackAgent.setUserInfo(userInfo);

		Conversation defaultConversation = umengFeedbackAgent
				.getDefaultConversation();
		defaultConversation.addUserReply(content);
		defaultConversation.sync(null);

		mFeedbackService = (BasicSimpleService) ServiceFactory.instance()
				.createService(8);
		mFeedbackService.getDataFromService(new MTFeedbackParams(mApp
				.getUid(), constructFeedbackContent(), mApp.getLoginState() ? mApp
				.getLoginUserItem().getName() : null), FeedbackActivity.this,
				FeedbackActivity.this);
	}

	private void feedbackFailed() {
		Toast.makeText(FeedbackActivity.this, R.string.feedback_error,
				Toast.LENGTH_LONG).show();
	}

	/**
	 * Shows the server's error description, as opposed to the generic failure string in the other
	 * overload.
	 */
	private void feedbackFailed(String msg) {
		Toast.makeText(FeedbackActivity.this, msg, Toast.LENGTH_LONG).show();
	}

	/**
	 * Closes the screen after the success toast.
	 */
	private void feedbackSuccess() {
		Toast.makeText(FeedbackActivity.this, R.string.feedback_success,
				Toast.LENGTH_LONG).show();
		finish();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.submit_button:
			if (check()) {
				feedback();
			}
			break;
		}
	}

	/**
	 * Checks content before contact, so when both are empty only the content error shows. Returns
	 * true only when both hold text.
	 */
	private boolean check() {
		boolean flag = false;
		EditText feedbackEdit = (EditText) findViewById(R.id.feedback_content_edit);
		String content = feedbackEdit.getText().toString();
		EditText contactEdit = (EditText) findViewById(R.id.contact_content_edit);
		String contact = contactEdit.getText().toString();
		if (StringUtils.isTextEmpty(content)) {
			Toast.makeText(FeedbackActivity.this, R.string.feedback_null_error,
					Toast.LENGTH_SHORT).show();
		} else if (StringUtils.isTextEmpty(contact)) {
			Toast.makeText(FeedbackActivity.this,
					R.string.feedback_contact_null_error, Toast.LENGTH_SHORT)
					.show();
		} else
			flag = true;
		return flag;
	}

	@Override
	public String onDataParse(int id, InputStream is) {
		String result = null;
		try {
			mFeedbackAdapter = new MTFeedbackAdapter();
			android.util.Xml.parse(is, Xml.Encoding.UTF_8, new MTFeedbackParser(
					mFeedbackAdapter));
			result = "Success";
		} catch (IOException e) {
			e.printStackTrace();
		} catch (SAXException e) {
			e.printStackTrace();
		}
		return result;
	}

	@Override
	public void onHttpDownLoadDone(int taskId, String result) {
		endLoading();
		if ("Success".equals(result)) {
			if ("0".equals(mFeedbackAdapter.getCode())) {
				feedbackSuccess();
			} else {
				feedbackFailed(mFeedbackAdapter.getErrorDescription());
			}
		} else {
			feedbackFailed();
		}
	}

	private FeedbackAgent umengFeedbackAgent;

	/**
	 * Appends tagged lines after the feedback text. For example, text "hello", contact "abc" on
	 * Wi-Fi gives "hello\n[contact:abc]\n[NetworkType:WIFI]\n[SystemVersion:…]\n[PhoneModel:…]\n".
	 * The contact line is omitted when the contact is empty.
	 */
	public String constructFeedbackContent() {
		EditText feedbackEdit = (EditText) findViewById(R.id.feedback_content_edit);
		StringBuilder content = new StringBuilder(feedbackEdit.getText()
				.toString()
				+ "\n");

		EditText contactEdit = (EditText) findViewById(R.id.contact_content_edit);
		String contact = contactEdit.getText().toString();
		if (!StringUtils.isTextEmpty(contact)) {
			content.append("[contact:");
			content.append(contact);
			content.append("]\n");
		}

		ConnectivityManager conMgr = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo networkInfo = conMgr.getActiveNetworkInfo();
		if (networkInfo != null) {
			String subNetworkType = networkInfo.getSubtypeName();
			String UsingNetworkType = "";
			// Prefers the subtype name, such as a mobile standard, and falls back to the type name
			// when the subtype is empty.
			if (subNetworkType != null && !"".equals(subNetworkType)) {
				UsingNetworkType = subNetworkType;
			} else {
				UsingNetworkType = networkInfo.getTypeName();
			}
			content.append("[NetworkType:");
			content.append(UsingNetworkType);
			content.append("]\n");
		} else {
			// With no active network, it only shows a toast. The content is still returned without
			// a network line.
			Toast.makeText(this, R.string.common_no_open_wifi_error,
					Toast.LENGTH_SHORT).show();
		}

		String SystemVersion = android.os.Build.VERSION.RELEASE;
		content.append("[SystemVersion:");
		content.append(SystemVersion);
		content.append("]\n");

		String PhoneModel = android.os.Build.MODEL;
		content.append("[PhoneModel:");
		content.append(PhoneModel);
		content.append("]\n");

		return content.toString();
	}

}
