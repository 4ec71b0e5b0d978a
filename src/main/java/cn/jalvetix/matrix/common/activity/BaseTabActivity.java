/*
 * Base for TabActivity screens with a custom header made of a back button, a right button and a
 * title, plus the shared in-layout loading view. superInitView must run after a content view with
 * those ids is set and before any setter, because the setters use the fields it fills. The loading
 * methods toggle loading_view and track the state in mIsLoading.
 */
package cn.jalvetix.matrix.common.activity;

import android.app.TabActivity;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.TextView;

import cn.jalvetix.matrix.R;

@SuppressWarnings("deprecation") 
public class BaseTabActivity extends TabActivity implements OnLoadListener {
    
    protected Button mRightButton;
    
    protected Button mBackButton;
    
    protected TextView mTitle;
    
    protected boolean mIsLoading;
    
    @Override
    protected void onResume() {
      super.onResume();     
    }
    
    @Override
    protected void onPause() {
      super.onPause();
    }
    
    /**
     * Marking the title selected lets a marquee ellipsize scroll, if the layout sets one.
     */
    protected void superInitView() {  
        mBackButton = (Button) findViewById(R.id.back_button);
        mRightButton = (Button)findViewById(R.id.right_button);       
        mTitle = (TextView) findViewById(R.id.header_title);
        mTitle.setSelected(true);
	}
    
    protected void setRightButtonListener(OnClickListener listener) {
        mRightButton.setOnClickListener(listener);
    }

    protected void setBackButtonListener(OnClickListener listener) {
        mBackButton.setOnClickListener(listener);
    }

    protected void setRightButtonText(String text) {
    	mRightButton.setText(text);
    }
    
    protected void setBackButtonBackground(int resid) {
    	mBackButton.setBackgroundResource(resid);
    }
    
    protected void setBackButtonBackground(Drawable drawable) {
    	mBackButton.setBackgroundDrawable(drawable);
    }

	protected void setRightButtonBackground(int resid) {
	    	mRightButton.setBackgroundResource(resid);
	}
    
	protected void setRightButtonBackground(Drawable drawable) {
	    	mRightButton.setBackgroundDrawable(drawable);
	}
    
    /**
     * A String argument picks this overload, which writes into the header TextView instead of the
     * window title; calls with a CharSequence or resource id still go to Activity.
     */
    protected void setTitle(String title) {
        mTitle.setText(title);
    }
    
    
    @Override
    public void showLoading(String information) {
    	mIsLoading = true;
    	findViewById(R.id.loading_view).setVisibility(View.VISIBLE);
    	TextView textView = (TextView)findViewById(R.id.loading_text);
    	if (information != null) {
    		textView.setText(information);
    	}
    }
    
    /**
     * Leaves the loading text unchanged.
     */
    @Override
    public void showLoading() {
    	mIsLoading = true;
    	findViewById(R.id.loading_view).setVisibility(View.VISIBLE);
    }
    
    @Override
    public void showLoading(int resId) {
    	mIsLoading = true;
    	findViewById(R.id.loading_view).setVisibility(View.VISIBLE);
    	TextView textView = (TextView)findViewById(R.id.loading_text);
    	textView.setText(resId);
    }
    
    /**
     * INVISIBLE hides the view but keeps its space in the layout.
     */
    @Override
    public void endLoading() {
    	mIsLoading = false;
    	findViewById(R.id.loading_view).setVisibility(View.INVISIBLE);
    }
}
