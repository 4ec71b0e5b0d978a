/*
 * Lets the user edit the hotel search filter the application holds: a keyword, a set of brands, a
 * set of star rates and a price range. On creation the filter is fetched from the application, or
 * a new one is made, and each widget is set from it. The brand and rate groups each have a
 * no-limit box without a tag, and the click listeners use two counters to keep either that box or
 * some tagged boxes checked. Submit clears the filter, refills it from the widgets, sends an
 * analytics event, stores the filter back in the application and finishes with RESULT_OK. Reset
 * changes only the widgets; the filter changes only on submit.
 */
package cn.jalvetix.matrix.hotel;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import cn.jalvetix.matrix.R;
import cn.jalvetix.matrix.common.activity.BaseActivity;
import cn.jalvetix.matrix.common.util.HotelFilter;
import cn.jalvetix.matrix.common.util.HotelFilter.RateType;
import cn.jalvetix.matrix.common.util.LogUtils;
import cn.jalvetix.matrix.common.util.StringUtils;
import cn.jalvetix.matrix.common.util.UmengUtil;
import cn.jalvetix.matrix.widget.DoubleEndSeekBar;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class HotelAdvanceSearchActivity extends BaseActivity
{
    private static final String TAG = HotelAdvanceSearchActivity.class
            .getSimpleName();

    private static final int STEP_RATE = 1;

    /**
     * Prices are floored to multiples of this before they are shown or stored, so 1250 becomes
     * 1200.
     */
    private static final int STEP_PRICE = 100;

    private HotelFilter mHotelFilter;

    private List<CheckBox> mBrandCheckBoxes = new ArrayList<CheckBox>();

    private List<CheckBox> mRateCheckBoxes = new ArrayList<CheckBox>();

    private DisplayFormat mDisplayFormat;

    private DoubleEndSeekBar mPriceBar;

    /**
     * Number of checked brand boxes that carry a tag. Zero means the no-limit box should be the
     * checked one, and the brand listener relies on this to know when to toggle that box.
     */
    private int mCountOfCheckedBrandBoxes;

    /**
     * Same role as the brand counter, for the rate boxes.
     */
    private int mCountOfCheckedRateBoxes;
    
    private EditText mKeywordEdit;

    /**
     * Filled in initData for THREE, FOUR and FIVE only, so the economy and no-limit boxes never
     * get a star drawable.
     */
    private final Map<HotelFilter.RateType, RateCheckBoxStyle> mRateCheckBoxStyleMap = new HashMap<HotelFilter.RateType, RateCheckBoxStyle>();
    
    private final BrandButtonClickListener mBrandButtonClickListener = new BrandButtonClickListener();

    private RateButtonClickListener mRateButtonClickListener = new RateButtonClickListener();

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.mx_hotel_advance_search_new);
        // initData must run first because every init step in initView reads mHotelFilter, and the
        // price setup also uses mDisplayFormat.
        initData();
        initView();
    }

    @Override
    protected String getActionBarTitle()
    {
        return getString(R.string.mx_common_advance_search_title);
    }

    protected void initData()
    {
        mDisplayFormat = new DisplayFormat();
        // mApplication comes from BaseActivity. A null result means no filter has been submitted
        // yet, so a default filter is used.
        mHotelFilter = mApplication.getmHotelFilter();
        if (mHotelFilter == null)
        {
            mHotelFilter = new HotelFilter();
        }
        mRateCheckBoxStyleMap.put(RateType.THREE,
                new RateCheckBoxStyle(R.drawable.mx_three_star_white, R.drawable.mx_three_star_black));
        mRateCheckBoxStyleMap.put(RateType.FOUR,
                new RateCheckBoxStyle(R.drawable.mx_four_star_white, R.drawable.mx_four_star_black));
        mRateCheckBoxStyleMap.put(RateType.FIVE,
                new RateCheckBoxStyle(R.drawable.mx_five_star_white, R.drawable.mx_five_star_black));
    }

    private void initView()
    {
        initKeywordText();
        initBrandCheckBoxes();
        initRateCheckBoxes();
        initPriceRangeBar();
        initButtons();
    }
    
    private void initKeywordText()
    {
        mKeywordEdit = (EditText) findViewById(R.id.hotel_key_word_edit);
        // The edit box keeps its layout text when the stored keyword is empty.
        if(!StringUtils.isTextEmpty(mHotelFilter.getmKeywordString()))
        {
            mKeywordEdit.setText(mHotelFilter.getmKeywordString());
        }
    }

    private void initBrandCheckBoxes()
    {
        CheckBox checkBox;
        
        // This box gets no tag, and a null tag is how every method here recognises the no-limit
        // box. It is added to the list first.
        checkBox = (CheckBox) findViewById(R.id.brand_no_limit_checkbox);
        updateCheckStatusOfBrand(checkBox);
        
        checkBox.setOnClickListener(mBrandButtonClickListener);
        mBrandCheckBoxes.add(checkBox);
        
        checkBox =(CheckBox) findViewById(R.id.brand_buding_checkbox);
        // Each brand is tagged with its visible label, and that string is what goes into the
        // filter's brand list and is matched against it. The tag is set before
        // updateCheckStatusOfBrand, which compares the tag.
        checkBox.setTag(checkBox.getText().toString());
        updateCheckStatusOfBrand(checkBox);
        
        checkBox.setOnClickListener(mBrandButtonClickListener);
        mBrandCheckBoxes.add(checkBox);
        
        checkBox = (CheckBox) findViewById(R.id.brand_rujia_checkbox);
        checkBox.setTag(checkBox.getText().toString());
        updateCheckStatusOfBrand(checkBox);
        
        checkBox.setOnClickListener(mBrandButtonClickListener);
        mBrandCheckBoxes.add(checkBox);
        
        checkBox = (CheckBox) findViewById(R.id.brand_qitian_checkbox);
        checkBox.setTag(checkBox.getText().toString());
        updateCheckStatusOfBrand(checkBox);
        
        checkBox.setOnClickListener(mBrandButtonClickListener);
        mBrandCheckBoxes.add(checkBox);
        
        checkBox = (CheckBox) findViewById(R.id.brand_jinjiang_checkbox);
        checkBox.setTag(checkBox.getText().toString());
        updateCheckStatusOfBrand(checkBox);
        
        checkBox.setOnClickListener(mBrandButtonClickListener);
        mBrandCheckBoxes.add(checkBox);
        
        checkBox = (CheckBox) findViewById(R.id.brand_hanting_checkbox);
        checkBox.setTag(checkBox.getText().toString());
        updateCheckStatusOfBrand(checkBox);
        
        checkBox.setOnClickListener(mBrandButtonClickListener);
        mBrandCheckBoxes.add(checkBox);
        
        checkBox = (CheckBox) findViewById(R.id.brand_suba_checkbox);
        checkBox.setTag(checkBox.getText().toString());
        updateCheckStatusOfBrand(checkBox);
        
        checkBox.setOnClickListener(mBrandButtonClickListener);
        mBrandCheckBoxes.add(checkBox);
        
        checkBox = (CheckBox) findViewById(R.id.brand_gelin_checkbox);
        checkBox.setTag(checkBox.getText().toString());
        updateCheckStatusOfBrand(checkBox);
        
        checkBox.setOnClickListener(mBrandButtonClickListener);
        mBrandCheckBoxes.add(checkBox);
    }

    private void initRateCheckBoxes()
    {
        CheckBox checkBox;
        
        // The untagged no-limit rate box goes into the list first, so
        // updateRateFilterByRateCheckBoxes reaches it before any tagged box.
        checkBox = (CheckBox) findViewById(R.id.rating_no_limit);
        verifyCheckStatusOfRate(checkBox);
        checkBox.setOnClickListener(mRateButtonClickListener);
        mRateCheckBoxes.add(checkBox);

        checkBox = (CheckBox) findViewById(R.id.rating_economy);
        // Rate boxes are tagged with their RateType, which both the filter's rate list and
        // mRateCheckBoxStyleMap use as key.
        checkBox.setTag(RateType.ECONOMY);
        verifyCheckStatusOfRate(checkBox);
        checkBox.setOnClickListener(mRateButtonClickListener);
        mRateCheckBoxes.add(checkBox);
        
        checkBox = (CheckBox) findViewById(R.id.rating_three);
        checkBox.setTag(RateType.THREE);
        verifyCheckStatusOfRate(checkBox);
        checkBox.setOnClickListener(mRateButtonClickListener);
        mRateCheckBoxes.add(checkBox);

        checkBox = (CheckBox) findViewById(R.id.rating_four);
        checkBox.setTag(RateType.FOUR);
        verifyCheckStatusOfRate(checkBox);
        checkBox.setOnClickListener(mRateButtonClickListener);
        mRateCheckBoxes.add(checkBox);

        checkBox = (CheckBox) findViewById(R.id.rating_five);
        checkBox.setTag(RateType.FIVE);
        verifyCheckStatusOfRate(checkBox);
        checkBox.setOnClickListener(mRateButtonClickListener);
        mRateCheckBoxes.add(checkBox);
    }

    private void verifyCheckStatusOfRate(CheckBox checkBox)
    {
        // With the rate filter off, only the untagged box is set checked; tagged boxes keep their
        // layout state. With it on, tagged boxes are checked exactly when the filter contains
        // their type, and the counter ends up equal to that number.
        if(!mHotelFilter.isUseRateFilter())
        {
            if(checkBox.getTag() == null)
            {
                checkBox.setChecked(true);
                mCountOfCheckedRateBoxes = 0;
            }
        }
        else
        {
            // The no-limit box has a null tag, so it is checked here only if the rate list holds
            // null.
            if(mHotelFilter.getRates().contains(checkBox.getTag()))
            {
                checkBox.setChecked(true);
                mCountOfCheckedRateBoxes++;
            }
            else
            {
                checkBox.setChecked(false);
            }
        }
        
        // Styling runs for every box in both branches so the text and drawable match the state
        // just set.
        updateRateCheckboxStyle(checkBox);
    }
    
    private void updateRateCheckboxStyle(CheckBox checkBox)
    {
        LogUtils.d(TAG, "updateRateCheckboxStyle() -- start");
        // Checked boxes get the white text style and unchecked ones the black style. Brand boxes
        // get the same pair of styles inline.
        boolean check = checkBox.isChecked();
        if (check)
        {
            checkBox.setTextAppearance(this, R.style.mx_second_level_white_text);
        }
        else
        {
            checkBox.setTextAppearance(this, R.style.mx_second_level_black_text);
        }
        
        RateType rateType = (RateType) checkBox.getTag();
        LogUtils.d(TAG, "updateRateCheckboxStyle() -- rateType is "+rateType);
        if (rateType != null)
        {
            RateCheckBoxStyle style = mRateCheckBoxStyleMap.get(rateType);
            LogUtils.d(TAG, "updateRateCheckboxStyle() -- style is "+style);
            if (style != null)
            {
                if (check)
                {
                    Drawable drawable = getResources().getDrawable(
                            style.mCheckDrawableResource);
                    // setCompoundDrawables draws with the drawable's current bounds, so they are
                    // set to its intrinsic size first; without this the drawable would not show at
                    // its full size.
                    drawable.setBounds(0, 0, drawable.getIntrinsicWidth(),
                            drawable.getIntrinsicHeight());
                    // The star image goes below the text, in the bottom slot.
                    checkBox.setCompoundDrawables(null, null, null, drawable);
                }
                else
                {
                    Drawable drawable = getResources().getDrawable(
                            style.mUncheckDrawableResource);
                    drawable.setBounds(0, 0, drawable.getIntrinsicWidth(),
                            drawable.getIntrinsicHeight());
                    checkBox.setCompoundDrawables(null, null, null, drawable);
                }
            }
        }
    }

    private void initButtons()
    {
        Button submitButton = (Button) findViewById(R.id.submit_button);
        Button resetButton = (Button) findViewById(R.id.reset_button);

        submitButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                LogUtils.d(TAG, "initButtons() -- click submit button");
                EditText keywordEdit = (EditText)findViewById(R.id.hotel_key_word_edit);
                String keyword = keywordEdit.getText().toString();
                
                // Clearing first means choices from an earlier submit cannot carry over; each
                // update method below then sets only what the widgets show. The keyword is set
                // after the reset so it is not wiped.
                mHotelFilter.reset();
                
                mHotelFilter.setmKeywordString(keyword);
                
                // Each of these three reads mHotelFilter's widget state on its own and they do not
                // depend on each other, but all must run before the event is logged and the filter
                // stored.
                updateBrandFilterByBrandCheckBoxes();
                updateRateFilterByRateCheckBoxes();
                updatePriceFilterByPriceBar();
                
                logUmengFilterInfor();
                LogUtils.d(TAG, "initButtons() -- mHotelFilter.count is "+mHotelFilter.count());

                // The filter is stored back before finishing, so the screen that asked for the
                // result can read it from the application.
                mApplication.setmHotelFilter(mHotelFilter);
                setResult(Activity.RESULT_OK);
                finish();
            }
            
        });

        resetButton.setOnClickListener(new View.OnClickListener()
        {

            @Override
            public void onClick(View v)
            {
                // Only the widgets are reset. Leaving without submit keeps the stored filter as it
                // was.
                resetFilterWindow();
            }

        });

    }

    private void logUmengFilterInfor()
    {
        // Only the active parts of the filter are sent. For example a price range of 200 to 1500
        // with no keyword, brand or rate filter gives a single entry, price = "200-1500".
        HashMap<String, String> values = new HashMap<String, String>();
        HotelFilter filter = mHotelFilter;
        if(filter.isUseKeywordFilter())
        {
            values.put("keyword", filter.getmKeywordString());
        }
        
        if(filter.isUseBrandFilter())
        {
            values.put("brand", filter.getmBrands().toString());
        }
        
        if(filter.isUseRateFilter())
        {
            values.put("star", filter.getRateList().toString());
        }
        
        if(filter.isUsePriceFilter())
        {
            String value = filter.getmMinPrice()+"-"+filter.getmMaxPrice();
            values.put("price", value);
        }
        
        UmengUtil.onEvent(this, "hotel_filter", values);
    }

    
    /**
     * Puts every widget back to the no-limit state; 3000 is the same top value initPriceRangeBar
     * gives the bar.
     */
    private void resetFilterWindow()
    {
        mPriceBar.setLowValue(0);
        mPriceBar.setHighValue(3000);

        // Only the untagged box in each group ends up checked, which is why both counters are
        // zeroed at the end.
        for (CheckBox rateCheckBox : mRateCheckBoxes)
        {
            if(rateCheckBox.getTag() == null)
            {
                rateCheckBox.setChecked(true);
            }
            else
            {
                rateCheckBox.setChecked(false);
            }
            updateRateCheckboxStyle(rateCheckBox);
        }
        
        for(CheckBox brandCheckBox : mBrandCheckBoxes)
        {
            if(brandCheckBox.getTag() == null)
            {
                brandCheckBox.setChecked(true);
                brandCheckBox.setTextAppearance(this, R.style.mx_second_level_white_text);
            }
            else
            {
                brandCheckBox.setChecked(false);
                brandCheckBox.setTextAppearance(this, R.style.mx_second_level_black_text);
            }
        }
        
        EditText keywordEdit = (EditText)findViewById(R.id.hotel_key_word_edit);
        // A null text leaves the keyword box empty, and on submit an empty keyword is passed to
        // the filter.
        keywordEdit.setText(null);

        mPriceBar.setLowValue(0);
        // The bar is set a second time with its own maximum as the top value, then both labels are
        // written directly: the minimum as a formatted 0 and the maximum as the unlimited text.
        mPriceBar.setHighValue(mPriceBar.getMaxValue());
        TextView minValueText = (TextView) findViewById(R.id.price_min_text);
        TextView maxValueText = (TextView) findViewById(R.id.price_max_text);
        minValueText.setText(mDisplayFormat
                .formatPriceDesc("0"));
        maxValueText.setText(getString(R.string.infinite_info));
        
        mCountOfCheckedBrandBoxes = 0;
        mCountOfCheckedRateBoxes = 0;
    }

    private void updateRateFilterByRateCheckBoxes()
    {
        LogUtils.d(TAG, "updateRateFilterByRateCheckBoxes() -- start");
        List<RateType> rates = new ArrayList<HotelFilter.RateType>();
        for (CheckBox rateCheckBox : mRateCheckBoxes)
        {
            if (rateCheckBox.isChecked())
            {
                // A checked no-limit box wins over any tagged box: the rate filter is closed and
                // the method returns before setRates runs.
                if (rateCheckBox.getTag() == null)
                {
                    // select noLimitBox
                    LogUtils.d(TAG, "tag is null");
                    mHotelFilter.closeRateFilter();
                    return;
                }
                else
                {
                    LogUtils
                            .d(TAG,
                                    "updateRateFilterByRateCheckBoxes() -- rateCheckBox.getTag is "
                                            + rateCheckBox.getTag());
                    rates.add((RateType) rateCheckBox.getTag());
                }
            }
        }
        LogUtils.d(TAG, "updateRateFilterByRateCheckBoxes() -- rates.size is "+rates.size());
        // If no box is checked at all, an empty list is passed on.
        mHotelFilter.setRates(rates);
    }

    private void updateBrandFilterByBrandCheckBoxes()
    {
        List<String> brands = new ArrayList<String>();
        for (CheckBox brandCheckBox : mBrandCheckBoxes)
        {
            if (brandCheckBox.isChecked())
            {
                // Same rule as for rates: a checked no-limit box closes the brand filter and skips
                // setmBrands.
                if (brandCheckBox.getTag() == null)
                {
                    // select noLimitBox
                    mHotelFilter.closeBrandFilter();
                    LogUtils.d(TAG, "updateBrandFilterByBrandCheckBoxes() -- close brand filter ");
                    return;
                }
                else
                {
                    brands.add((String) brandCheckBox.getTag());
                }
            }
        }
        mHotelFilter.setmBrands(brands);
        LogUtils.d(TAG, "updateBrandFilterByBrandCheckBoxes() -- mHotelFilter.isUseBrandFilter is "+mHotelFilter.isUseBrandFilter());
    }

    private void updatePriceFilterByPriceBar()
    {
        // Any top value above 2900 is stored as 3000, the value the bar labels show as unlimited.
        // Lower values are floored to 100s, so 2950 becomes 3000 and 1280 becomes 1200.
        int maxValue = mPriceBar.getHighValue() > 2900 ? 3000
                : ((mPriceBar.getHighValue() / STEP_PRICE) * STEP_PRICE);
        int minValue = mPriceBar.getLowValue();

        // The bottom value is floored the same way, so 350 becomes 300.
        minValue = (minValue / STEP_PRICE) * STEP_PRICE;
        mHotelFilter.setPriceRange(minValue, maxValue);
    }

    private void updateCheckStatusOfBrand(CheckBox checkBox)
    {
        // Brand boxes are set from the saved list, and the counter counts the tagged boxes that
        // match. With no saved brands only the untagged box is changed: it is checked and the
        // counter goes to 0, while tagged boxes keep their layout state.
        List<String> brands = mHotelFilter.getmBrands();
        
        if(brands != null && !brands.isEmpty())
        {
            if(brands.contains(checkBox.getTag()))
            {
                checkBox.setChecked(true);
                checkBox.setTextAppearance(this, R.style.mx_second_level_white_text);
                mCountOfCheckedBrandBoxes++;
            }
            else
            {
                checkBox.setChecked(false);
                checkBox.setTextAppearance(this, R.style.mx_second_level_black_text);
            }
        }
        else if(checkBox.getTag()==null)
        {
            checkBox.setChecked(true);
            checkBox.setTextAppearance(this, R.style.mx_second_level_white_text);
            mCountOfCheckedBrandBoxes = 0;
        }
    }
    

    private void initPriceRangeBar()
    {
        final TextView minValueText = (TextView) findViewById(R.id.price_min_text);
        final TextView maxValueText = (TextView) findViewById(R.id.price_max_text);

        // The top label shows the unlimited text when the filter reports isMaxPrice; otherwise it
        // shows the stored maximum in price format.
        if(mHotelFilter.isMaxPrice())
        {
            maxValueText.setText(R.string.infinite_info);
        }
        else
        {
            maxValueText
                    .setText(mDisplayFormat.formatPriceDesc(Integer.toString(mHotelFilter.getmMaxPrice())));
        }
        minValueText
                .setText(mDisplayFormat.formatPriceDesc(Integer.toString(mHotelFilter.getmMinPrice())));

        final DoubleEndSeekBar seekBar = (DoubleEndSeekBar) findViewById(R.id.price_range_option_bar);
        // The bar's range is set to 0-3000 before the stored low and high values are applied.
        seekBar.setMaxValue(3000);
        seekBar.setLowValue(mHotelFilter.getmMinPrice());
        seekBar.setHighValue(mHotelFilter.getmMaxPrice());

        seekBar.setOnProgressChangedListener(new DoubleEndSeekBar.OnProgressChangedListener()
        {
            // These hold the last floored values shown, so a label is rewritten only when the
            // value moves into a new 100 step. Dragging the low end from 1210 to 1290 stays at
            // 1200 and does not update the label.
            private int preMinValue = mHotelFilter.getmMinPrice();

            private int preMaxValue = mHotelFilter.getmMaxPrice();

            public void onMinProgressChanged(int progress)
            {
                progress = (progress / STEP_PRICE) * STEP_PRICE;
                if (progress != preMinValue)
                {
                    minValueText.setText(mDisplayFormat
                            .formatPriceDesc(Integer.toString(progress)));
                    preMinValue = progress;
                }
            }

            public void onProgressStart(int minValue, int maxValue)
            {
            }

            public void onProgressEnd(int minValue, int maxValue)
            {
            }

            public void onMaxProgressChanged(int progress)
            {
                // Above 2900 the label switches to the unlimited text and the remembered value
                // becomes 3000. Dragging back to 2900 then differs from 3000, so the label updates
                // to the 2900 price again.
                if (progress > 2900)
                {
                    maxValueText.setText(R.string.infinite_info);
                    progress = 3000;
                    preMaxValue = progress;
                }
                else
                {
                    progress = (progress / STEP_PRICE) * STEP_PRICE;
                    if (progress != preMaxValue)
                    {
                        maxValueText.setText(mDisplayFormat
                                .formatPriceDesc(Integer.toString(progress)));
                        preMaxValue = progress;
                    }
                }
            }
        });

        // Kept for resetFilterWindow and updatePriceFilterByPriceBar, which both run after
        // initView has set it.
        mPriceBar = seekBar;
    }
    
    private class BrandButtonClickListener implements View.OnClickListener
    {
        /**
         * A CheckBox flips its own checked state before calling the click listener, so isChecked
         * here is the new state. The text style is updated first to match it.
         */
        public void onClick(View v)
        {
            Object tag = v.getTag();
            CheckBox brandButton  = (CheckBox) v;
            if(brandButton.isChecked())
            {
                brandButton.setTextAppearance(HotelAdvanceSearchActivity.this, R.style.mx_second_level_white_text);
            }
            else
            {
                brandButton.setTextAppearance(HotelAdvanceSearchActivity.this, R.style.mx_second_level_black_text);
            }
            if (tag == null)
            {
                // select NoLimitationBox
                if(brandButton.isChecked())
                {
                    for (CheckBox checkBox : mBrandCheckBoxes)
                    {
                        if (checkBox.getTag() != null)
                        {
                            checkBox.setChecked(false);
                            checkBox.setTextAppearance(HotelAdvanceSearchActivity.this, R.style.mx_second_level_black_text);
                        }
                    }
                    mCountOfCheckedBrandBoxes = 0;
                }
                else
                {
                    brandButton.setChecked(true);
                    brandButton.setTextAppearance(HotelAdvanceSearchActivity.this, R.style.mx_second_level_white_text);
                }
            }
            else
            {
                if(brandButton.isChecked())
                {
                    // The first tagged box checked when the count is 0 unchecks the no-limit box.
                    // Unchecking the last one brings no-limit back: with two brands checked,
                    // unchecking both takes the count from 2 to 0 and checks no-limit.
                    if(mCountOfCheckedBrandBoxes == 0)
                    {
                        for(CheckBox checkBox : mBrandCheckBoxes)
                        {
                            if(checkBox.getTag()==null)
                            {
                                checkBox.setChecked(false);
                                checkBox.setTextAppearance(HotelAdvanceSearchActivity.this, R.style.mx_second_level_black_text);
                            }
                        }
                    }
                    mCountOfCheckedBrandBoxes++;
                }
                else
                {
                    mCountOfCheckedBrandBoxes--;
                    if(mCountOfCheckedBrandBoxes == 0)
                    {
                        for(CheckBox checkBox : mBrandCheckBoxes)
                        {
                            if(checkBox.getTag() == null)
                            {
                                checkBox.setChecked(true);
                                checkBox.setTextAppearance(HotelAdvanceSearchActivity.this, R.style.mx_second_level_white_text);
                            }
                        }
                    }
                }
            }
        }
        
    }
    
    /**
     * Works like BrandButtonClickListener, but restyles boxes with updateRateCheckboxStyle so star
     * drawables follow the checked state.
     */
    private class RateButtonClickListener implements View.OnClickListener
    {
        public void onClick(View v)
        {
            LogUtils.d(TAG, "onClick() -- start");
            Object tag = v.getTag();
            CheckBox rateButton  = (CheckBox) v;
            // The clicked box is restyled first, using its new state. If the no-limit box is
            // re-checked below, it is restyled again.
            updateRateCheckboxStyle(rateButton);
            if (tag == null)
            {
                // select NoLimitationBox
                if(rateButton.isChecked())
                {
                    for (CheckBox checkBox : mRateCheckBoxes)
                    {
                        if (checkBox.getTag() != null)
                        {
                            checkBox.setChecked(false);
                            updateRateCheckboxStyle(checkBox);
                        }
                    }
                    mCountOfCheckedRateBoxes = 0;
                }
                else
                {
                    rateButton.setChecked(true);
                    updateRateCheckboxStyle(rateButton);
                }
            }
            else
            {
                LogUtils.d(TAG, "onClick()-- tag is not null");
                if(rateButton.isChecked())
                {
                    LogUtils.d(TAG, "onClick() -- rateButton.isChecked is true");
                    // A count of 0 means no-limit is checked, so the first tagged rate box checked
                    // unchecks it.
                    if(mCountOfCheckedRateBoxes == 0)
                    {
                        for(CheckBox checkBox : mRateCheckBoxes)
                        {
                            if(checkBox.getTag()==null)
                            {
                                LogUtils.d(TAG, "onClick() -- find no limit box");
                                checkBox.setChecked(false);
                                updateRateCheckboxStyle(checkBox);
                                LogUtils.d(TAG, "onClick() -- checkBox.isChecked is "+checkBox.isChecked());
                            }
                        }
                    }
                    mCountOfCheckedRateBoxes++;
                }
                else
                {
                    mCountOfCheckedRateBoxes--;
                    // When the count drops back to 0 after an uncheck, no-limit is checked again
                    // so the group is never left empty.
                    if(mCountOfCheckedRateBoxes == 0)
                    {
                        for(CheckBox checkBox : mRateCheckBoxes)
                        {
                            if(checkBox.getTag() == null)
                            {
                                checkBox.setChecked(true);
                                updateRateCheckboxStyle(checkBox);
                            }
                        }
                    }
                }
            }
        }
        
    }
    
    /**
     * Pairs the drawable shown under a rate box when it is checked with the one shown when it is
     * unchecked.
     */
    private static class RateCheckBoxStyle
    {
        private int mCheckDrawableResource;

        private int mUncheckDrawableResource;

        private RateCheckBoxStyle(int checkDrawableResource, int unCheckDrawableResource)
        {
            mCheckDrawableResource = checkDrawableResource;
            mUncheckDrawableResource = unCheckDrawableResource;
        }
    }

    private class DisplayFormat
    {
        String formatPriceDesc(String price)
        {
            // The price string is put into the hotel_rmb_price_desc format resource. Callers pass
            // the number already floored to 100s, for example "1200".
            return getResources().getString(R.string.hotel_rmb_price_desc, price);
        }

        String formatRateDesc(int rate)
        {
            // Rates above 5 are capped, so 7 is shown as 5. Lower values are passed through
            // unchanged.
            if (rate >= 5)
            {
                rate = 5;
            }

            return getString(R.string.mx_rating_desc, rate);
        }
    }

}
