/*
 * A Button that acts as a drop-down selector. initSpinner must run first: it wires the click
 * handling, picks the background, inflates the drop-down layout and records the base text size.
 * setData then binds a string list to the ListView inside that layout. Each click builds a new
 * PopupWindow sized from the button width and the shown line count and shows it below the button.
 * Choosing a row sets the button text, stores the position, notifies the listener with the spinner
 * id and dismisses the popup. onMeasure shrinks the text by binary search until it fits the width.
 */
package cn.jalvetix.matrix.widget;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.jalvetix.matrix.R;
import cn.jalvetix.matrix.common.util.DisplayUtils;

import com.jalvetix.util.Logger;

import java.util.List;

public class SpinnerButton extends Button implements AdapterView.OnItemClickListener, View.OnClickListener  {
	private static final String CLASS_TAG = SpinnerButton.class.getSimpleName();
	
	public static final String HOLO_LIGHT = "holo_light";
	public static final String HOLO_DARK  = "holo_dark";
	
	private OnSpinnerItemClickListener mOnItemClickListener;
	public static interface OnSpinnerItemClickListener {
		/**
		 * SpinnerResId is the id given to initSpinner, so one listener shared by several spinners
		 * can tell which one fired.
		 */
		public void onSpinnerClickListener(int SpinnerResId, int position, String content);
	}
	
	private Context mContext;
	private int mResourceId;

	private View parentDropdownView;
	private ListView dropdownView;
	private PopupWindow spinnerDropdownView;
	private WindowManager mWinMgr;
	
	/**
	 * The largest number of rows the popup is sized for. Longer lists scroll inside it.
	 */
	private int mShowLineNum = 5;
	private List<String> mDropdownDatas;
	private SpinnerDropdownAdapter adapter;
	/**
	 * -1 means no item has been chosen yet.
	 */
	private int mSelectionPosition = -1;
	
	public SpinnerButton(Context context) {
		super(context);
		mContext = context;
	}
	
	public SpinnerButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
	}
	
	public SpinnerButton(Context context, AttributeSet attrs, int defStyle) {  
        super(context, attrs, defStyle);  
        mContext = context;
    }  
	
	/**
	 * 初始化Spinner样式，或者使用默认的。
	 * @param SpinnerId
	 * 当有两个Spinner组件和同一个OnSpinnerItemClickListener时，加此属性，用于区分点击的是哪个Spinner
	 * @param SpinnerStyle
	 * 可传"holo_light"或"holo_dark"，其他值不设置背景
	 */
	public void initSpinner(int SpinnerId, String SpinnerStyle) {
		setGravity(Gravity.BOTTOM | Gravity.LEFT);
        LinearLayout.LayoutParams spinnerBottomParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        spinnerBottomParams.setMargins(DisplayUtils.dp2pix(mContext, 4), 0, 0, 0);
		// The button is its own click listener, so clicking it runs onClick, which opens the
		// popup.
		this.setOnClickListener(this);
		this.setSingleLine(true);
		
		mResourceId = SpinnerId;
		
		mWinMgr = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
		
		// Any other style value leaves the current background in place.
		if (HOLO_LIGHT.equals(SpinnerStyle)) {
			setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.spinner_background_holo_light));
		} else if (HOLO_DARK.equals(SpinnerStyle)) {
			setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.spinner_background_holo_dark));
		}
		
		LayoutInflater mInflater  = LayoutInflater.from(mContext);
		// The layout is inflated with no parent. onClick detaches it from a previous popup's
		// container before each reuse.
		parentDropdownView = mInflater.inflate(mContext.getResources().getLayout(R.layout.spinner_button_dropdown), null);
		
		// Records the current text size as the upper bound that refitText and onMeasure work from.
		initialise();
	}

	/**
	 * 设置Spinner的data
	 * @param datas
	 */
	public void setData(List<String> datas){
		this.mDropdownDatas = datas;
		adapter = new SpinnerDropdownAdapter(mDropdownDatas);
		// Needs initSpinner to have run, because the list is looked up inside the inflated
		// drop-down layout. Each call builds a new adapter over the given list, which is kept by
		// reference.
		dropdownView = (ListView)parentDropdownView.findViewById(R.id.spinner_button_dropdown_listview);
		dropdownView.setAdapter(adapter);
		dropdownView.setOnItemClickListener(this);
	}
	
	public void setSpinnerHint(int resid) {
		super.setHint(resid);
	}

	public void setSpinnerHint(String hint) {
		super.setHint(hint);
	}


	/**
	 * 修改spinner在下拉列表中选中的index
	 * @param position
	 * 选中的index
	 */
	public void setSpinnerSelectionPosition(int position){
		// Any position is stored and returned by the getter, but the text changes only when the
		// list is set and the position is a valid index into it.
		mSelectionPosition = position;
		if (mDropdownDatas != null) {
			if (mSelectionPosition >= 0 && mDropdownDatas.size() > mSelectionPosition) {
				String selectedText = mDropdownDatas.get(mSelectionPosition);
				setText(selectedText);
			}
		}
	}
	/**
	 * Returns the stored value as is, so it can be -1 or an index the list does not have.
	 */
	public int getSpinnerSelectedItemPosition() {
		return mSelectionPosition;
	}

	/**
	 * Spinner点击后回调函数
	 * @param listener
	 */
	public void setOnSpinnerItemClickListener (OnSpinnerItemClickListener listener) {
		this.mOnItemClickListener = listener;
	}
	
	private OnSpinnerItemClickListener getOnSpinnerItemClickListener(){
		return this.mOnItemClickListener;
	}
	
	/**
	 * 获得下拉列表的宽度
	 * @return 宽度值
	 */
	private int getDropdownWidth(){
		// The popup is 5 dp narrower than the button. The button width is 0 until it has been laid
		// out.
		return this.getWidth()-DisplayUtils.dp2pix(mContext, 5);
	}
	
	/**
	 * 获得下拉列表的高度
	 * @return 高度值
	 */
	private int getDropdownHeight() {
		// Every row counts as 40 dp, and onClick converts the result to px. Example: 8 items with
		// 5 lines gives 200 dp, and 3 items gives 120 dp. Requires mDropdownDatas to be non-null,
		// which onClick checks.
		int dropdownHeight;
		int dropdownDataNum = mDropdownDatas.size();
		int itemHeight = 40;
		
		if (mShowLineNum <= dropdownDataNum) {
			dropdownHeight = itemHeight* mShowLineNum;
		} else {
			dropdownHeight = itemHeight* dropdownDataNum;
		}
		return dropdownHeight;
	}

	/**
	 * 设定将要显示的条目数量
	 * @param num
	 */
	public void setShowLineNum(int num) {
		mShowLineNum = num;
	}

	public int getShowLineNum() {
		return mShowLineNum;
	}

	/**
	 * 下拉列表adapter
	 *
	 */
	private class SpinnerDropdownAdapter extends BaseAdapter {
		private LayoutInflater inflater;
		private List<String> dropdownDatas;
		public SpinnerDropdownAdapter(List<String>datas) {
			this.dropdownDatas = datas;
		}

		@Override
		public int getCount() {
			int count = 0;
			if (dropdownDatas != null) {
				count = dropdownDatas.size();
			}
			return count;
		}

		@Override
		public Object getItem(int position) {
			Object obj = null;
			if (dropdownDatas != null) {
				obj = dropdownDatas.get(position);
			}
			return obj;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (dropdownDatas != null) {
				// Reuses a recycled row view when one is given and inflates spinner_dropdown_item
				// only when there is none.
				if (convertView == null) {
					inflater = LayoutInflater.from(mContext);
					convertView = inflater.inflate(R.layout.spinner_dropdown_item, null);
				}
				TextView textview = (TextView) convertView.findViewById(R.id.spinner_dropdown_item_content);
				textview.setText(dropdownDatas.get(position));
			}
			return convertView;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parentView, View childView, int position,
			long id) {
		// Only reacts to this spinner's own list and only while its popup is showing.
		if (dropdownView == parentView) {
			if (spinnerDropdownView.isShowing()) {
				mSelectionPosition = position;
				String content  = mDropdownDatas.get(position);
				this.setText(content);
				
				if (getOnSpinnerItemClickListener() != null) {
					getOnSpinnerItemClickListener().onSpinnerClickListener(mResourceId, position, content);
				}
				// The popup is dismissed after the listener has run, so the listener sees the new
				// text and position already set.
				spinnerDropdownView.dismiss();
			}
		}
	}

	@Override
	public void onClick(View v) {
		Logger.e("onClick() -- start");
		if (mDropdownDatas != null) {
			// A view can have only one parent, so the layout is removed from the previous popup's
			// container before a new PopupWindow takes it.
			if (parentDropdownView.getParent() != null && parentDropdownView.getParent() instanceof ViewGroup) {
					Logger.e("onClick() -- vg is not null");
					ViewGroup vg = (ViewGroup) parentDropdownView.getParent();
					vg.removeAllViews();
			}
			// Each click creates a new PopupWindow. Its height comes from getDropdownHeight in dp
			// and is converted to px here.
			spinnerDropdownView = new PopupWindow(parentDropdownView, getDropdownWidth(), DisplayUtils.dp2pix(mContext, getDropdownHeight()));
			spinnerDropdownView.setFocusable(true);
			// On Android a PopupWindow needs a background drawable so that outside touches and the
			// back key dismiss it.
			spinnerDropdownView.setBackgroundDrawable(new BitmapDrawable());
			spinnerDropdownView.setOutsideTouchable(true);
			if (!spinnerDropdownView.isShowing()) {
				spinnerDropdownView.update();
				// Shown under the button and moved up 4 dp so it overlaps the button's bottom
				// edge.
				spinnerDropdownView.showAsDropDown(v,0, DisplayUtils.dp2pix(mContext, -4));
			} else {
				spinnerDropdownView.dismiss();
				spinnerDropdownView = null;
			}
		}
	}

	private Paint mTestPaint;
	private float mOriginalTextSize;

	private void initialise() {
		mTestPaint = new Paint();
		mOriginalTextSize = this.getTextSize();
	}

	/* Re size the font so the specified text fits in the text box
	 * assuming the text box is the specified width.
	 */
	private void refitText(String text, int textWidth) {
		if (textWidth > 0) {
			int availableWidth = textWidth - this.getPaddingLeft()
					- this.getPaddingRight();
			// reset text size
			mTestPaint.setTextSize(mOriginalTextSize);

			// Binary search between 10 px and the original size until the range is under 0.5 px.
			// Example: original 40 px, available 200 px; trial sizes 25, 32.5 and so on close in
			// on the largest size whose text width stays below 200. The final size is 2 px under
			// that bound.
			if (mTestPaint.measureText(text) >= availableWidth) {
				// start fontsize by text size
				float high = mOriginalTextSize;
				float low = 10;

				while ((high - low) > 0.5f) {
					float trySize = (high + low) / 2;
					mTestPaint.setTextSize(trySize);
					if (mTestPaint.measureText(text) >= availableWidth) {
						high = trySize;
					} else {
						low = trySize;
					}

				}
				// Reduce the text size slightly below the fitted size
				this.setTextSize(TypedValue.COMPLEX_UNIT_PX, low - 2);
			}
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Unit 0 is TypedValue.COMPLEX_UNIT_PX. Resetting to the original size first stops a
		// shrink from an earlier pass from carrying over, and the refit then uses the width from
		// the spec.
		this.setTextSize(0, mOriginalTextSize);
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		// refit the text again base on width //
		int parentWidth = MeasureSpec.getSize(widthMeasureSpec);
		refitText(this.getText().toString(), parentWidth);
	}

}
