/*
 * Shows a loading indicator, optionally with a message, while data downloads, then ends it.
 */
package cn.jalvetix.matrix.common.activity;

/**
 * 该Listener用于控制Loading图标的显示过程，包括图标显示前的初始化和图标的关闭等。
 * 主要用于发起数据下载的Activity或者Fragment
 */
public interface OnLoadListener {

	public void showLoading(int resId);

	public void showLoading(String message);

	public void showLoading();

	public void endLoading();
}
