/*
 * Wraps two TextViews looked up inside a given view, a title and a content line, and sets their
 * text from strings or string resource ids.
 */
package cn.jalvetix.matrix.train.widget;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import cn.jalvetix.matrix.R;

/**
 * 两行item：标题和内容
 * 
 */
public class DispItem {
	TextView mTitle;
	TextView mContent;
	
	/**
	 * 
	 * @param ct context
	 * @param v 父视图
	 * @param title 标题文本的资源id
	 * @param content 内容文本的资源id
	 * 
	 */
	public DispItem(Context ct, View v, int title, int content) {
		// Resolves both resource ids to strings with Context.getString, then reuses the String
		// constructor.
		this(ct, v, ct.getString(title), ct.getString(content));
	}
	
	public DispItem(Context ct, View v, String title, String content) {
		this(ct, v);
		mTitle.setText(title);
		mContent.setText(content);
	}
	
	/**
	 * Both views are cleared first, so nothing from the layout shows until text is set.
	 */
	public DispItem(Context ct, View v) {
		mTitle = (TextView)v.findViewById(R.id.title);
		mTitle.setText("");
		mContent = (TextView)v.findViewById(R.id.title);
		mContent.setText("");
	}
	
	public void setTitle(String t) {
		mTitle.setText(t);
	}
	
	/**
	 * TextView.setText(int) treats the int as a string resource id, not a number to print.
	 */
	public void setTitle(int t) {
		mTitle.setText(t);
	}
	
	public void setContent(String c) {
		mContent.setText(c);
	}
	
	public void setContent(int c) {
		mContent.setText(c);
	}
}
