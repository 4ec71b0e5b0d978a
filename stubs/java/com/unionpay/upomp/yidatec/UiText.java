// Stand-in for an internal class of the UnionPay mobile payment SDK (com.unionpay.upomp.yidatec),
// written from the in-tree controller/ActivityController and Nav1/Nav2TouchListener that call it:
// the texts of its screens.
package com.unionpay.upomp.yidatec;

public final class UiText {
	public static final String NO_SESSION_STATE = "NO_SESSION";
	public static final String NAV_HOME_LABEL = "首页";
	public static final String NAV_ORDER_LABEL = "订单";
	public static final String NAV_PURSE_LABEL = "钱包";
	public static final String NAV_MY_LABEL = "我的";
	public static final String NAV_UNAVAILABLE = "此功能暂不可用";
	public static final String BUTTON_OK = "确定";
	public static final String BUTTON_CANCEL = "取消";
	public static final String CONFIRM_TITLE = "确定退出支付吗？";
	public static final String ERROR_TITLE = "提示";
	public static final String ERROR_MESSAGE = "支付出错";
	public static final String ERROR_POSITIVE_BUTTON = "退出";
	public static final String ERROR_NEGATIVE_BUTTON = "返回";
	public static final String MESSAGE_BUTTON = "知道了";
}
