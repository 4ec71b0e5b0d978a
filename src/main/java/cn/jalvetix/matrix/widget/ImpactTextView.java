/*
 * A TextView drawn in a font loaded from the app's assets, whose measured width comes from a copy
 * of its text with every character replaced by 8.
 */
package cn.jalvetix.matrix.widget;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

import cn.jalvetix.matrix.common.util.DisplayUtils;

public class ImpactTextView extends TextView {
	
	private Paint testPaint;

	public ImpactTextView(Context context) {
		super(context);
		intiTextView();
	}
	
	public ImpactTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		intiTextView();
	}

	public ImpactTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		intiTextView();
	}
	
	private void intiTextView() {
		Typeface font = Typeface.createFromAsset(getContext().getAssets(),
				"impact.ttf");
		testPaint = new Paint();
		testPaint.setTypeface(font);
		// The text size is copied once here, so a later size change does not reach the paint used
		// for measuring.
		testPaint.setTextSize(getTextSize());
		setTypeface(font);
	}
	
	@Override  
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {  
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);  
     
        // The regex "." matches every character except line breaks, so text of any content
        // measures like the same number of 8s; the height is then reduced by 4 dp.
        String testText = getText().toString().replaceAll(".", "8");
        
        setMeasuredDimension((int)testPaint.measureText(testText),
        		getMeasuredHeight() - DisplayUtils.dp2pix(getContext(), 4.0F));
    }  
}
