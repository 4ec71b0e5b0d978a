// Stand-in for an internal class of the UnionPay mobile payment SDK (com.unionpay.upomp.yidatec),
// written from the in-tree controller/ActivityController and Nav1/Nav2TouchListener that call it:
// the payment under way (account, merchant, order, phone, card), kept in statics.
package com.unionpay.upomp.yidatec;

public final class PaymentState {
	public static final String KEY_ACCOUNT = "account";
	public static final String KEY_MERCHANT = "merchant";
	public static final String KEY_ORDER = "order";
	public static final String KEY_PHONE = "phone";
	public static final String KEY_CARD = "card";
	private static String sAccount, sMerchant, sOrder, sPhone, sCard;
	private static boolean sStateFlag;

	public static String getAccount() { return sAccount; }
	public static void setAccount(String account) { sAccount = account; }
	public static String getMerchant() { return sMerchant; }
	public static void setMerchant(String merchant) { sMerchant = merchant; }
	public static String getOrder() { return sOrder; }
	public static void setOrder(String order) { sOrder = order; }
	public static String getPhone() { return sPhone; }
	public static void setPhone(String phone) { sPhone = phone; }
	public static String getCard() { return sCard; }
	public static void setCard(String card) { sCard = card; }
	public static boolean getStateFlag() { return sStateFlag; }
	public static void setStateFlag(boolean stateFlag) { sStateFlag = stateFlag; }
}
