/*
 * Wraps an already inflated view that holds a title TextView and an EditText, found by R.id.title
 * and R.id.input, and clears both texts at construction. The other constructors then fill in the
 * title and the hint, from strings or from resource ids. Callers read and write the input through
 * this object and can restrict its input type and length. They can also play a horizontal shake on
 * the field to draw attention to it. Each instance builds the shake once and reuses it on every
 * call.
 */
package cn.jalvetix.matrix.widget;

import android.content.Context;
import android.text.InputFilter;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.CycleInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.EditText;
import android.widget.TextView;

import cn.jalvetix.matrix.R;

/**
 * 输入框组件
 * <br>可以设置title和hint
 * <br>可以统一设置maxLength
 * <br>可以统一设置inputType
 * <br>带有shake动画
 */
public class InputItem {
	
	TextView mTitle;
	EditText mInput;
	Animation mTipAnimation;
	
	public InputItem(Context context, View view) {
		mTitle = (TextView) view.findViewById(R.id.title);
		mTitle.setText("");
		mInput = (EditText) view.findViewById(R.id.input);
		mInput.setHint("");

		// The view slides along x between 0 and 10 px, and CycleInterpolator(7) repeats that swing
		// seven times within the 1000 ms duration.
		Animation animation = new TranslateAnimation(0.0f, 10.0f, 0.0f, 0.0f);
		animation.setDuration(1000);
		CycleInterpolator cycleInterpolator = new CycleInterpolator(7.0f);
		animation.setInterpolator(cycleInterpolator);
		mTipAnimation = animation;
	}
	
	public InputItem(Context context, View view, int titleId, int hintId) {
		// Resolves both resource ids to strings and hands them to the string constructor, which
		// runs the base setup first.
		this(context, view, context.getString(titleId), context.getString(hintId));
	}
	
	public InputItem(Context context, View view, String title, String hint) {
		this(context, view);
		mTitle.setText(title);
		mInput.setHint(hint);
	}
	
	public String getInputText() {
		return mInput.getText().toString();
	}

	public void setInputText(String text) {
		mInput.setText(text);
	}
	
	public void setInputText(int textId) {
		mInput.setText(textId);
	}
	
	public void setInputType(int inputType) {
		mInput.setInputType(inputType);
	}
	
	/**
	 * setFilters replaces every filter already on the EditText, so after this call only this
	 * length limit applies.
	 */
	public void setMaxLength(int maxLength) {
		InputFilter.LengthFilter filter = new InputFilter.LengthFilter(maxLength);
		InputFilter [] filters = { filter };
		mInput.setFilters(filters);
	}
	
	public void playTipAnimation() {
		mInput.startAnimation(mTipAnimation);
	}
	
}
