/*
 * Wraps an inflated view that holds a title, a selector TextView and a ProgressBar, clearing both
 * texts and hiding the bar. The extra constructors fill in the title and put the hint into the
 * selector's text. setProgress swaps the bar and the selector in place while something loads. The
 * click listener is attached to the selector under an id chosen by the caller. A shared shake
 * animation draws attention to the selector.
 */
package cn.jalvetix.matrix.widget;

import android.content.Context;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.CycleInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.jalvetix.matrix.R;

/**
 * 选择自定义组件
 * 封装了相应动画等
 */
public class SelectItem {
	
	TextView mTitle;
	TextView mSelector;
	ProgressBar mLoading;
	Animation mTipAnimation;

	public SelectItem(Context context, View view) {
		mTitle = (TextView) view.findViewById(R.id.title);
		mTitle.setText("");
		mSelector  = (TextView) view.findViewById(R.id.selector);
		mSelector.setText("");
		mLoading = (ProgressBar) view.findViewById(R.id.loading);
		// The bar starts GONE, but setProgress switches between VISIBLE and INVISIBLE, so once
		// toggled the bar keeps its space in the layout.
		mLoading.setVisibility(View.GONE);

		Animation animation = new TranslateAnimation(0.0f, 10.0f, 0.0f, 0.0f);  
		animation.setDuration(1000);
		CycleInterpolator cycleInterpolator = new CycleInterpolator(7.0f);
		animation.setInterpolator(cycleInterpolator);
		mTipAnimation = animation;
	}
	
	public SelectItem(Context context, View view, int titleId, int hintId) {
		this(context, view, context.getString(titleId), context.getString(hintId));
	}
	
	public SelectItem(Context context, View view, String title, String hint) {
		this(context, view);
		mTitle.setText(title);
		// The hint becomes the selector's text, not its hint, so a later setSelectorText replaces
		// it.
		mSelector.setText(hint);
	}
	
	/**
	 * true shows the loading bar in place of the selector, and false shows the selector again. The
	 * hidden view stays INVISIBLE so the row keeps its size.
	 */
	public void setProgress(boolean progress) {
		if (progress) {
			mLoading.setVisibility(View.VISIBLE);
			mSelector.setVisibility(View.INVISIBLE);
		} else {
			mLoading.setVisibility(View.INVISIBLE);
			mSelector.setVisibility(View.VISIBLE);
		}
	}
	
	public void setOnClickListener(View.OnClickListener listener, int id) {
		// The id is set before the listener, so one listener shared by several items can tell them
		// apart through the clicked view's getId().
		mSelector.setId(id);
		mSelector.setOnClickListener(listener);
	}
	
	public void setSelectorText(int textId) {
		mSelector.setText(textId);
	}
	
	public void setSelectorText(String text) {
		mSelector.setText(text);
	}

	public void playTipAnimation() {
		mSelector.startAnimation(mTipAnimation);
	}
	
}
