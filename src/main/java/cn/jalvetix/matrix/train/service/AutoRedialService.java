/*
 * Runs a redial loop as an Android service. onStart reads the number and retry limit and registers
 * a call-state listener. Each idle state then either ends the service, if the last dialed call
 * lasted more than zero seconds, or places another call until the limit is passed. Dial count, the
 * off-hook flag and isStop are shared between the listener and the service. A bound client can
 * read isStop through pingBinder to learn whether a call connected.
 */
package cn.jalvetix.matrix.train.service;

import android.app.Service;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Binder;
import android.os.IBinder;
import android.provider.CallLog;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

import cn.jalvetix.matrix.common.util.LogUtils;

public class AutoRedialService extends Service {
	private String mPhoneNumber;
	/**
	 * Extra dials allowed after the first; a negative value removes the limit.
	 */
	private int mRetryCount = 0;
	private int mDialedCount = 0;
	/**
	 * Set when an off-hook state is seen, so a call-log check only counts once the last dial
	 * reached the line.
	 */
	private boolean mJustCall = false;
	private TeleListener teleListener;
	private ServiceBinder serviceBinder = new ServiceBinder();
	/**
	 * Becomes true only when a call succeeded; pingBinder reports it.
	 */
	boolean isStop;

	@Override
	public IBinder onBind(Intent intent) {
		return serviceBinder;
	}

	/**
	 * Blocks the calling thread for two seconds, then starts a call to mPhoneNumber and counts it.
	 * Clearing mJustCall first means an off-hook state from an earlier call cannot mark this dial
	 * as answered.
	 */
	private void PhoneCall() {
		try {
			/** 呼叫前等待两秒 */
			Thread.sleep(2000);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		/** 打电话前先恢复状态 **/
		mJustCall = false;
		Uri telUri = Uri.parse("tel:" + mPhoneNumber);
		Intent call = new Intent(Intent.ACTION_CALL, telUri);
		call.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(call);
		mDialedCount++;
	}

	/**
	 * With RetryCount 2, idle states dial at counts 0, 1 and 2, and stop at 3 since 3 > 2, which
	 * makes three dials in all. A negative limit never returns true, so redialing goes on until a
	 * call succeeds.
	 */
	public boolean beyndLimite() {
		if (mRetryCount >= 0 && mDialedCount > mRetryCount) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Returns false unless off-hook was seen after the last dial. Otherwise it reads the newest
	 * call-log row by date, and a duration (column 1) above zero counts as success.
	 */
	public boolean LastCallSucceed() {
		boolean result = false;
		if (!mJustCall) {
			return result;
		}
		String[] projection = new String[] { "number", "duration" };
		/** 获取通话记录内容提供者的实例对象 **/
		ContentResolver cr = getContentResolver();
		Cursor cur = cr.query(CallLog.Calls.CONTENT_URI, // 所要查询的数据库地址
				projection, // 所要查询的字段 ，如果写null则返回全部字段
				null, // 字段名 where 条件child中的?匹配
				null, // 字段的值
				"date DESC"); // 对结果排序
		if (cur.moveToFirst()) {
			/** 判断游标是否为空，也即是是否有通话记录 **/
			int dur = cur.getInt(1);
			if (dur > 0) {
				result = true;
			}
		}
		return result;
	}

	class TeleListener extends PhoneStateListener {
		private AutoRedialService manager;

		public TeleListener(AutoRedialService service) {
			manager = service;
		}

		/**
		 * 重写的方法，当电话状态发生改变时，就会触发该方法
		 */
		@Override
		public void onCallStateChanged(int state, String incomingNumber) {
			super.onCallStateChanged(state, incomingNumber);
			switch (state) {
			case TelephonyManager.CALL_STATE_IDLE: // 状态闲置
				LogUtils.d("trainfinder", "IDLE");
				// The count check keeps the idle state before any dial from being read as a
				// success.
				if (mDialedCount > 0 && manager.LastCallSucceed()) {
					manager.stopSelf();
					isStop = true;
				} else if (!manager.beyndLimite()) {
					PhoneCall();
				} else {
					manager.stopSelf();
				}
				break;
			case TelephonyManager.CALL_STATE_RINGING: // 响铃
				LogUtils.d("trainfinder", "RINGING");
				break;
			case TelephonyManager.CALL_STATE_OFFHOOK: // 电话摘机 或 通话中
				LogUtils.d("trainfinder", "OFFHOOK");
				mJustCall = true;
				break;
			default:
				break;
			}
		};
	};

	@Override
	public void onCreate() {
		super.onCreate();

		isStop = false;
	}

	/** 重写onStart方法 */
	public void onStart(Intent intent, int startID) {
		super.onStart(intent, startID);

		// The count defaults to 0, which allows one dial. The number keeps its earlier value when
		// the extra is missing.
		mRetryCount = intent.getIntExtra("RetryCount", 0);
		String tmp = intent.getStringExtra("PhoneNumber");
		if (tmp != null) {
			mPhoneNumber = tmp;
		}

		TelephonyManager telephonyMgr = (TelephonyManager) this
				.getSystemService(Context.TELEPHONY_SERVICE);
		// Drops any previous listener before adding a new one, so one start leaves one listener
		// driving the loop.
		if (teleListener != null) {
			telephonyMgr.listen(teleListener, PhoneStateListener.LISTEN_NONE);
		}
		teleListener = new TeleListener(this);
		telephonyMgr.listen(teleListener, PhoneStateListener.LISTEN_CALL_STATE);

		// Resetting the count gives each start a fresh limit.
		mDialedCount = 0;
	}

	/** 重写onDestroy事件 **/
	public void onDestroy() {
		if (teleListener != null) {
			TelephonyManager telephonyMgr = (TelephonyManager) this
					.getSystemService(Context.TELEPHONY_SERVICE);
			telephonyMgr.listen(teleListener, PhoneStateListener.LISTEN_NONE);
			teleListener = null;
		}

		mDialedCount = 0;

		super.onDestroy();
	}

	public class ServiceBinder extends Binder {
		/** 通过binder实现调用者client与Service之间的通信 **/
		public AutoRedialService getService() {
			return AutoRedialService.this;
		}

		@Override
		public boolean pingBinder() {
			return isStop;
		}
	}
}
