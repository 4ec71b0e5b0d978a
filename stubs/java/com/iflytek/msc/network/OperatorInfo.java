// Stand-in for the iFlytek speech SDK's OperatorInfo (com.iflytek.msc.network), written from the
// in-tree ApnManager: the SIM's mobile operator and the phone's identities, read from Android's
// TelephonyManager (null where the platform refuses them).
package com.iflytek.msc.network;

import android.content.Context;
import android.telephony.TelephonyManager;

class OperatorInfo {
	enum Operator {
		China_Mobile, China_Unicom, China_Telecom, Unknown
	}

	private final TelephonyManager mTelephony;

	OperatorInfo(Context context) {
		mTelephony = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
	}

	/** By the SIM's MCC+MNC: 460 is China, the MNC names the operator. */
	Operator getOperator() {
		String code = mTelephony == null ? null : mTelephony.getSimOperator();
		if (code == null || !code.startsWith("460") || code.length() < 5) {
			return Operator.Unknown;
		}
		String mnc = code.substring(3, 5);
		if ("00".equals(mnc) || "02".equals(mnc) || "04".equals(mnc) || "07".equals(mnc) || "08".equals(mnc)) {
			return Operator.China_Mobile;
		}
		if ("01".equals(mnc) || "06".equals(mnc) || "09".equals(mnc)) {
			return Operator.China_Unicom;
		}
		if ("03".equals(mnc) || "05".equals(mnc) || "11".equals(mnc)) {
			return Operator.China_Telecom;
		}
		return Operator.Unknown;
	}

	String getImsi() {
		try {
			return mTelephony.getSubscriberId();
		} catch (RuntimeException e) {
			return null;
		}
	}

	String getImei() {
		try {
			return mTelephony.getDeviceId();
		} catch (RuntimeException e) {
			return null;
		}
	}

	String getSimSerial() {
		try {
			return mTelephony.getSimSerialNumber();
		} catch (RuntimeException e) {
			return null;
		}
	}
}
