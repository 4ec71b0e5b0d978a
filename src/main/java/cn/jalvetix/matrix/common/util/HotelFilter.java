/*
 * Holds the on/off state and values of five hotel filters (keyword, brand, hot spot, price,
 * rating) and tests HotelItem objects against them. Each setter and close method keeps its mIsUse
 * flag in step with the stored values, and isUse and count read only those flags. isMatch runs the
 * brand, rating, price and keyword checks in that order and rejects at the first one that fails;
 * the hot spot flag only affects isUse and count. Ratings are held twice: mRates keeps the chosen
 * RateType values and mRateList keeps the star numbers they expand to, which isInRateFilter looks
 * up.
 */
package cn.jalvetix.matrix.common.util;

import cn.jalvetix.matrix.model.item.hotel.HotelItem;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class HotelFilter extends ShopFilter<HotelItem> {

	private final String TAG = HotelFilter.class.getSimpleName();

	private static final long serialVersionUID = 1L;

	private boolean mIsUseKeyword;

	private boolean mIsUseBrand;

	private boolean mIsUseHotSpot;

	private boolean mIsUsePrice;

	private boolean mIsUseRate;

	/**
	 * Selected rating categories in the order added; addRate can put the same category in twice.
	 */
	private final ArrayList<RateType> mRates = new ArrayList<HotelFilter.RateType>();

	/**
	 * Star numbers derived from mRates, e.g. ECONOMY plus FOUR gives [0, 1, 2, 4]; isInRateFilter
	 * tests a hotel's star count against this list.
	 */
	private final ArrayList<Integer> mRateList = new ArrayList<Integer>();

	public enum RateType {
		ECONOMY, THREE, FOUR, FIVE;
	}

	/**
	 * Uses the same 0 to 3000 bounds that closePriceFilter restores, and all flags start false, so
	 * a new filter matches every hotel.
	 */
	public HotelFilter() {
		mKeywordString = "";
		mMaxPrice = 3000;
		mMinDistance = 0;
		mMinPrice = 0;
		mHotLocation = null;
	}

	/**
	 * When this is false, isMatch skips every check and returns true.
	 */
	public boolean isUse() {
		return mIsUseKeyword || mIsUseBrand || mIsUsePrice || mIsUseRate
				|| mIsUseHotSpot;
	}

	public void setPriceRange(int minPrice, int maxPrice) {
		this.mMinPrice = minPrice;
		this.mMaxPrice = maxPrice;
		// Both bounds are always stored, but the filter counts as off when min <= 0 and max >
		// 2900 (no upper limit). E.g. (0, 2950) is stored yet not applied; (0, 2900) applies.
		if (minPrice <= 0 && maxPrice > 2900) {
			mIsUsePrice = false;
		} else {
			mIsUsePrice = true;
		}
	}

	/**
	 * The restored maximum of 3000 is above 2900, so isMaxPrice reads it as no upper limit.
	 */
	public void closePriceFilter() {
		mIsUsePrice = false;
		this.mMinPrice = 0;
		this.mMaxPrice = 3000;
	}

	public void closeRateFilter() {
		mIsUseRate = false;
		mRateList.clear();
		mRates.clear();
	}

	public void closeBrandFilter() {
		mIsUseBrand = false;
		mBrands.clear();
	}

	/**
	 * Read-only view of the inherited brand list; change it only through setmBrands or
	 * closeBrandFilter.
	 */
	public List<String> getmBrands() {
		return Collections.unmodifiableList(mBrands);
	}
	
	/**
	 * Replaces the earlier selection instead of adding to it: closeRateFilter clears both lists
	 * and the flag is then set again, so [THREE, FIVE] leaves mRateList as [3, 5].
	 */
	public void setRates(List<RateType> rates) {
		if (rates == null || rates.isEmpty()) {
			mIsUseRate = false;
			mRateList.clear();
			mRates.clear();
		} else {
			closeRateFilter();
			mIsUseRate = true;
			mRates.addAll(rates);
			for (RateType rateType : rates) {
				mRateList.addAll(updateRateToRateNumber(rateType));
			}
		}
	}

	/**
	 * ECONOMY stands for star counts 0 to 2, and each other category stands for its own single
	 * number.
	 */
	private List<Integer> updateRateToRateNumber(RateType rateType) {
		if (rateType == RateType.ECONOMY) {
			return Arrays.asList(new Integer[] { 0, 1, 2 });
		} else if (rateType == RateType.THREE) {
			return Arrays.asList(new Integer[] { 3 });
		} else if (rateType == RateType.FOUR) {
			return Arrays.asList(new Integer[] { 4 });
		} else if (rateType == RateType.FIVE) {
			return Arrays.asList(new Integer[] { 5 });
		}
		return null;
	}

	/**
	 * Clears the keyword to null, which isMatchKeyword never reads while the flag is false.
	 */
	public void closeKeywordFilter() {
		mIsUseKeyword = false;
		mKeywordString = null;
	}

	public void closeHotSpotFilter() {
		mIsUseHotSpot = false;
		mHotLocation = null;
	}

	@Override
	public void setmKeywordString(String keywordString) {
		// Empty text turns the keyword filter off, so passing "" has the same effect as
		// closeKeywordFilter.
		if (StringUtils.isTextEmpty(keywordString)) {
			mIsUseKeyword = false;
			mKeywordString = null;
		} else {
			mIsUseKeyword = true;
			mKeywordString = keywordString;
		}
	}

	/**
	 * Replaces the brand list; a null or empty list turns the brand filter off.
	 */
	public void setmBrands(List<String> brands) {
		if (brands != null && !brands.isEmpty()) {
			closeBrandFilter();
			mIsUseBrand = true;
			mBrands.addAll(brands);
		} else {
			closeBrandFilter();
		}

	}

	/**
	 * Looks only at the bounds and not at mIsUsePrice: for (0, 2950) this returns true even though
	 * setPriceRange left the price filter off.
	 */
	public boolean hasPriceFilte() {
		if (getmMaxPrice() < 3000 || getmMinPrice() > 0) {
			return true;
		}
		return false;
	}

    /**
     * Because of the else-if chain, only the first active check that fails is evaluated; the
     * checks run in the order brand, rating, price, keyword.
     */
    @Override
    public boolean isMatch(HotelItem shop) {
        boolean result = true;
        if(isUse()){
            if (mIsUseBrand && !isBrand(shop)) {
                result = false;
            } else if (mIsUseRate && !isInRateFilter(shop)) {
                result = false;
            } else if (mIsUsePrice && !isInPriceFilter(shop)) {
                result = false;
            } else if (mIsUseKeyword && !isMatchKeyword(shop)) {
                result = false;
            }
        }
        return result;
    }
    
    /**
     * Check if the hotel item belong to brand
     * @param shop
     * @return {@code true} if the {@code shop} belong to any one brand of {@link #mBrands}, 
     * otherwise {@code false}
     */
    private boolean isBrand(HotelItem shop){
        // A hotel belongs to a brand when its name contains the brand text, e.g. brand "Inn"
        // matches "City Inn East"; with an empty brand list the result is false.
        if(shop == null){
            return false;
        }
        String name = shop.getName();
        // if name is empty, then doesn't belong to 
        if(StringUtils.isTextEmpty(name)){
            return false;
        }
        boolean isBelong = false;
        for (String brand : mBrands) {
            if (name.contains(brand)) {
                isBelong = true;
                break;
            }
        }
        return isBelong;
    }
    
    /**
     * Check if the hotel can be in the price range
     * @param shop
     * @return {@code true} if {@code shop} price is in the range, otherwise {@code false}
     */
    private boolean isInPriceFilter(HotelItem shop){
        if(shop == null){
            return false;
        }
        String priceText = shop.getPrice();
        LogUtils.d(TAG, "isInPriceFilter() -- price text is " + priceText);
        if(StringUtils.isTextEmpty(priceText)){
            return false;
        }
        priceText = StringUtils.getTrimedText(priceText);
        
        boolean result = true;
        // Stays -1 when parsing fails, so a price that can't be parsed is rejected the same way a
        // negative one is.
        double hotelPrice = -1;
        try{
            hotelPrice = Double.parseDouble(priceText);
        }catch (Exception e) {}
        if(hotelPrice < 0){
            return false;
        }
        LogUtils.d(TAG, "isInPriceFilter() -- price number is " + hotelPrice);
        // With min 200 and max 2950, a price of 5000 passes because isMaxPrice lifts the upper
        // bound; a price of 150 fails.
        result = hotelPrice >= mMinPrice && (hotelPrice <= mMaxPrice || isMaxPrice());
        
        LogUtils.d(TAG, "isInPriceFilter() -- mMinPrice is " + mMinPrice);
        LogUtils.d(TAG, "isInPriceFilter() -- mMaxPrice is " + mMaxPrice);
        LogUtils.d(TAG, "isInPriceFilter() -- result is " + result);
        
        // Both bounds are inclusive, and a max above 2900 (shown as no limit) has no upper bound.
        return result;
    }
    
    /**
     * Check if the hotel is within rate filter
     * @param shop
     * @return 
     */
    private boolean isInRateFilter(HotelItem shop){
        if(shop == null){
            return false;
        }
        
        String hotelRateText = shop.getStar();
        // Empty or unparsable star text counts as 0, which only ECONOMY includes, so unrated
        // hotels pass only when economy is selected.
        double hotelRateNumber = 0;
        if(StringUtils.isTextEmpty(hotelRateText) == false){
            try{
                hotelRateNumber = Double.parseDouble(hotelRateText);
            }catch (Exception e) { }
        }
        if(hotelRateNumber < 0){
            return false;
        }
        
        // Truncates fractional ratings, so "3.5" is looked up as 3.
        int rate = (int) Math.abs(hotelRateNumber);
        return mRateList.contains(rate);
    }
    
    /**
     * Check if {@code shop} match keyword 
     * @param shop
     * @return 
     */
    private boolean isMatchKeyword(HotelItem shop){
        if(shop == null){
            return false;
        }
        String name = shop.getName();
        if(StringUtils.isTextEmpty(name)){
            return false;
        }
        
        // Case-sensitive substring match on the hotel name.
        return name.contains(mKeywordString);
    }
    
    public boolean isUseRateFilter(){
        return mIsUseRate;
    }
    
    public boolean isUseBrandFilter(){
        return mIsUseBrand;
    }
    
    public boolean isUseKeywordFilter(){
        return mIsUseKeyword;
    }
    
    public boolean isUsePriceFilter(){
        return mIsUsePrice;
    }

	@Override
	public boolean isMaxPrice() {
		// Any maximum above 2900 means no upper limit, both in setPriceRange and in
		// isInPriceFilter.
		return this.mMaxPrice > 2900;
	}

	/**
	 * Adds without checking for duplicates, so adding THREE twice puts 3 into mRateList twice.
	 */
	public void addRate(RateType rateType) {
		if (!mIsUseRate) {
			mIsUseRate = true;
		}
		mRates.add(rateType);
		mRateList.addAll(updateRateToRateNumber(rateType));
	}

	/**
	 * mRates.remove drops one occurrence, but removeAll drops every matching number; when no
	 * categories remain, the whole rating filter is closed.
	 */
	public void removeRate(RateType rateType) {
		mRates.remove(rateType);
		mRateList.removeAll(updateRateToRateNumber(rateType));
		if (mRates.isEmpty()) {
			closeRateFilter();
		}
	}

	public List<Integer> getRateList() {
		return Collections.unmodifiableList(mRateList);
	}
	
	public List<RateType> getRates() {
		return Collections.unmodifiableList(mRates);
	}

    /**
     * Each close call clears both the flag and the stored values, so after this isUse is false and
     * count returns 0.
     */
    @Override
    public void reset() {
        // close all filter type
        closeBrandFilter();
        closeKeywordFilter();
        closePriceFilter();
        closeRateFilter();
        closeHotSpotFilter();
    }

    /**
     * Counts active filter kinds, from 0 to 5.
     */
    @Override
    public int count() {
        // count the filter type that under using
        
        int size = 0;
        if(mIsUseBrand){
            size ++;
        }
        if(mIsUseKeyword){
            size ++;
        }
        if(mIsUsePrice){
            size ++;
        }
        if(mIsUseRate){
            size ++;
        }
        if(mIsUseHotSpot){
            size ++;
        }
        
        return size;
    }

}
