/*
 * Base for screens that show several fragments in a swipeable pager, with a row of clickable
 * titles and a slider bar under the selected title. onCreate sets a fixed layout, then initData
 * takes fragments and titles from the subclass and splits the screen width evenly among tabs.
 * initView then builds the titles, the slider and the adapter, in that order. Selecting a page
 * animates the slider, tells the previous fragment to remove its touch views and the new one to
 * add its own, and recolours the titles. Clicking a title only changes the pager item, which
 * reaches the same onPageSelected path when the index differs.
 */
package cn.jalvetix.matrix.common.activity;

import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.jalvetix.matrix.AbsViewPagerFragment;
import cn.jalvetix.matrix.MatrixApplication;
import cn.jalvetix.matrix.R;
import cn.jalvetix.matrix.common.util.DisplayUtils;
import cn.jalvetix.matrix.common.util.LogUtils;
import cn.jalvetix.matrix.widget.MatrixViewPager;

import java.util.ArrayList;
import java.util.List;

/**
 * 多Page切换ViewPager的基类
 */
public abstract class BasePagerActivity extends BaseActivity implements ViewPager.OnPageChangeListener {

	private static final String TAG = BasePagerActivity.class.getSimpleName();
	
	/** ViewPager里的多个Fragment */	
	private List<AbsViewPagerFragment> mMyFinderFragments;
	
	/** ViewPager里的多个Fragment的标题 */
	private List<String> mPagerTitles;
	
	/** ViewPager */
	private MatrixViewPager mMyFinderPager;
	
	/** Pager适配器 */	
	private FragmentPagerAdapter mPagerAdapter;
	
	/** Pager光标 */
	private ImageView mSlider;
	
	/** 每个Tab的初始宽度 */
	private int mWidthOfTab;
	
	/** Pager光标的左边距 */
	private int mMarginOfSlider;
	
	/** Pager光标的宽度 */
	private int mWidthOfSlider;
	
	/** Pager光标的偏移量 */
	private int mOffsetOfSlider;
	
	/** 当前选中项 */
	protected int mCurIndex;
	
	/** Pager标题容器 */
	private LinearLayout mPagerTitleLayout;
	
	/** Pager光标容器 */
	private LinearLayout mPagerManLayout;
	
	/**
	 * One view per title in title order, so a list index equals the page index it selects.
	 */
	private List<TextView> mHeaderTextViews = new ArrayList<TextView>();
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.hotel_finder_pager_view);
		
		initData();
		initView();
	}
	/**
	 * countOfTitle falls back to 1 so an empty or null title list cannot divide by zero; for
	 * example, a 720px screen with 3 titles gives mWidthOfTab = 240.
	 */
	protected void initData() {
		mApplication = (MatrixApplication)this.getApplication();
		mMyFinderFragments = getPagerViewFragmentList();
		mPagerTitles = getPagerViewTitles();
		int countOfTitle = 1;
		if (mPagerTitles != null && !mPagerTitles.isEmpty()) {
			countOfTitle = mPagerTitles.size();
		}
		//获取屏幕分辨率 
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		int screenWidth = dm.widthPixels;
		mWidthOfTab = screenWidth / countOfTitle;
	}
	
	/**
	 * Order matters: titles must be built before updateHeaderTextViewStyle(0) reads
	 * mHeaderTextViews, so at least one title is needed, and initSlider relies on mWidthOfTab from
	 * initData.
	 */
	private void initView() {
		superInitView();
		initHeaderView();
		initPagerTitleView();
		mMyFinderPager = (MatrixViewPager)findViewById(R.id.my_finder_pager);
		initSlider();
		FragmentManager fragmentManager = getSupportFragmentManager();
		mPagerAdapter = new HotelFinderPagerAdapter(fragmentManager, mMyFinderFragments);
		mMyFinderPager.setAdapter(mPagerAdapter);
		mMyFinderPager.setCurrentItem(0);
		updateHeaderTextViewStyle(0);
		mMyFinderPager.setOnPageChangeListener(this);
	}
	
	/**
	 * Each title is tagged with its index under tag_pager_index, which MyFinderTabListener reads
	 * back to pick the page; all titles share one listener.
	 */
	private void initPagerTitleView() {
		mPagerTitleLayout = (LinearLayout)findViewById(R.id.pager_title_layout);
		LinearLayout.LayoutParams layoutParams = generateLayoutParams();
		if (mPagerTitles != null) {
			int index = 0;
			final MyFinderTabListener listener = new MyFinderTabListener();
			for (String title : mPagerTitles) {
				TextView textView = generateTitleText();
				textView.setText(title);
				textView.setTextAppearance(this, R.style.mx_second_level_black_text);
				textView.setTag(R.string.tag_pager_index, index);
				textView.setOnClickListener(listener);
				mHeaderTextViews.add(textView);
				mPagerTitleLayout.addView(textView, layoutParams);
				index++;
			}
		}
	}
	
	/**
	 * The selected title gets the red style and every other title is reset to the black style.
	 */
	private void updateHeaderTextViewStyle(int curIndex) {
		mHeaderTextViews.get(curIndex).setTextAppearance(this, R.style.mx_second_level_common_red_text);
		for (int index = 0; index < mHeaderTextViews.size(); index++) {
			if (index != curIndex) {
				mHeaderTextViews.get(index).setTextAppearance(this, R.style.mx_second_level_black_text);
			}
		}
	}
	
	private TextView generateTitleText() {
		TextView textView = new TextView(this);
		textView.setGravity(Gravity.CENTER);
		textView.setTextAppearance(this, R.style.TabText);
		return textView;
	}
	
	/**
	 * Weight 1 for every title splits the row equally among tabs, whatever their text width.
	 */
	private LinearLayout.LayoutParams generateLayoutParams() {
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
				LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
		layoutParams.setMargins(0, 
				this.getResources().getDimensionPixelSize(R.dimen.normal_top_bottom_margin), 0, 
				this.getResources().getDimensionPixelSize(R.dimen.normal_top_bottom_margin));
		layoutParams.weight = 1;
		layoutParams.gravity = Gravity.CENTER;
		return layoutParams;
	}
	
	/**
	 * 初始化底上Slider
	 */
	private void initSlider() {
		LogUtils.d(TAG, "initSlider() -- start");
		int paddingOfSlider = 0;
		mPagerManLayout = (LinearLayout)findViewById(R.id.pager_manager_layout);
		mSlider = new ImageView(this);
		mSlider.setImageResource(R.drawable.mx_pager_slider);
		mSlider.setScaleType(ScaleType.MATRIX);
		paddingOfSlider = this.getResources().getDimensionPixelSize(R.dimen.padding_small);
		int widthOfSlider = mWidthOfTab - (paddingOfSlider * 2);
		LogUtils.d(TAG, "initSlider() -- widthOfSlider is " + widthOfSlider);
		int originalWidth = BitmapFactory.decodeResource(getResources(), R.drawable.mx_pager_slider).getWidth();
		LogUtils.d(TAG, "initSlider() -- originalWidth is " + originalWidth);
		float aspect = widthOfSlider / (float)originalWidth;
		LogUtils.d(TAG, "initSlider() -- aspect is " + aspect);
		// The slider is 2dp tall and sits at the bottom of the manager layout.
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				widthOfSlider, DisplayUtils.dp2pix(this, 2));
		params.gravity = Gravity.BOTTOM;
		mSlider.setLayoutParams(params);
		mPagerManLayout.addView(mSlider, params);
		mWidthOfSlider = widthOfSlider;
		mOffsetOfSlider = (mWidthOfTab - mWidthOfSlider) / 2;
		// Scale is applied before the translation, so the image is stretched first and then
		// shifted by the offset; with zero offset no matrix is set and the default image matrix is
		// kept.
		if (mOffsetOfSlider > 0){
		    Matrix matrix = new Matrix();
		    matrix.postTranslate(mOffsetOfSlider, 0);
		    matrix.preScale(aspect, 1);
		    mSlider.setImageMatrix(matrix);
		}
	}
	
	
	@Override
	public void onPageScrollStateChanged(int arg0) {
	}

	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {
	}
	
	/**
	 * -1 means no touch index; this class only stores the value through the getter and setter.
	 */
	protected int mTouchIndex = -1;
	
	/**
	 * Starts at 0 to match the first page set in initView, so the first page change removes the
	 * touch views of page 0.
	 */
	protected int mPreIndex = 0;
	
	/**
	 * The slider slides from the old tab position to the new one; mMarginOfSlider is never
	 * assigned in this class, so it stays 0. Example: tab width 240, moving from page 0 to 2
	 * translates from 0 to 480. fillAfter keeps the slider at its end position.
	 */
	@Override
	public void onPageSelected(int index) {
		int preOffset = mCurIndex * mWidthOfTab + mMarginOfSlider;
		mOffsetOfSlider = mWidthOfTab * index + mMarginOfSlider;
		Animation animation = new TranslateAnimation(preOffset, mOffsetOfSlider, 0, 0);
		mCurIndex = index;
		animation.setFillAfter(true);
		animation.setDuration(300);
		mSlider.startAnimation(animation);
		
		AbsViewPagerFragment preFrament = mMyFinderFragments.get(mPreIndex);
		preFrament.removeTouchViews();
		
		AbsViewPagerFragment fragment = mMyFinderFragments.get(index);
		fragment.addTouchViews();
		
		mPreIndex = index;
		
		updateHeaderTextViewStyle(mCurIndex);
	}
	
	/**
	 * addTouchView ignores views until this is called and again after destroyTouchView.
	 */
	public void initTouchView() {
		mTouchViewList = new ArrayList<View>();
	}
	
	public void destroyTouchView() {
		mTouchViewList = null;
	}
	
	public void addTouchView(View view) {
		if (mTouchViewList != null) {
			mTouchViewList.add(view);
		}
	}
	
	public int getTouchIndex() {
		return mTouchIndex;
	}
	
	public void setTouchIndex(int mTouchIndex) {
		this.mTouchIndex = mTouchIndex;
	}
	
	protected abstract List<AbsViewPagerFragment> getPagerViewFragmentList();
	protected abstract List<String> getPagerViewTitles();
	protected abstract void initHeaderView();
	
	private List<View> mTouchViewList;

	/**
	 * Holds the same list the activity clears in onDestroy; getItem returns null for a position
	 * beyond the list size.
	 */
	private class HotelFinderPagerAdapter extends FragmentPagerAdapter {

		private List<AbsViewPagerFragment> mPagerFragments;
		private List<String> mPagerTitles;
		
		private HotelFinderPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		private HotelFinderPagerAdapter(FragmentManager fm, List<AbsViewPagerFragment> pagerFragments) {
			super(fm);
			mPagerFragments = pagerFragments;
		}
		
		@Override
		public int getCount() {
			return mPagerFragments == null ? 0 : mPagerFragments.size();
		}

		@Override
		public Fragment getItem(int position) {
			LogUtils.d(TAG, "getItem() -- position is " + position);
			return (mPagerFragments == null ? null : (position < mPagerFragments.size() ? mPagerFragments.get(position) : null));
		}
		
	}
	
	public MatrixViewPager getFinderPager() {
		return mMyFinderPager;
	}
	
	/**
	 * A missing tag or one that does not parse as an integer leaves index at -1, so the click is
	 * ignored.
	 */
	private class MyFinderTabListener implements OnClickListener {

		@Override
		public void onClick(View v) {
			LogUtils.d(TAG, "onClick() -- start");
			Object tag = v.getTag(R.string.tag_pager_index);
			int index = -1;
			if (tag != null) {
				try {
					index = Integer.parseInt(tag.toString());
				} catch (Exception e) {
				}
			}
			if (index >= 0) {
				mMyFinderPager.setCurrentItem(index);
			}
		}

	}
	
	/**
	 * Clearing the list also empties the adapter's view of it, since both hold the same list, so
	 * getCount returns 0 afterwards.
	 */
	@Override
	protected void onDestroy() {
		if (mMyFinderFragments != null) {
			mMyFinderFragments.clear();
		}
		super.onDestroy();
	}
}
