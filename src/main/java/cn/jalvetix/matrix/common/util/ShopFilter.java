/*
 * Abstract base for filters over MTPoiItem lists. It holds keyword, price and distance bounds,
 * brands, cook styles and a destination point, and leaves matching, counting and reset to
 * subclasses. setHotLocation turns a location's text coordinates into the destination GeoPoint.
 * Because that point is transient, custom serialization writes it as two ints after the default
 * fields and reads them back in the same order.
 */
package cn.jalvetix.matrix.common.util;

import cn.jalvetix.matrix.model.item.LocationItem;
import cn.jalvetix.matrix.model.item.MTPoiItem;

import com.amap.mapapi.core.GeoPoint;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public abstract class ShopFilter<E extends MTPoiItem> implements Serializable {
	private static final long serialVersionUID = 1L;
	private static final String TAG = ShopFilter.class.getSimpleName();

	protected String mKeywordString = null;
	protected int mMaxPrice;

	protected int mMinPrice;


	protected int mMaxDistance;


	protected int mMinDistance;

	protected final ArrayList<String> mBrands = new ArrayList<String>();

	abstract public boolean isMatch(E item);

	abstract public boolean isMaxPrice();

	public boolean isMaxDistance() {
		// Any distance of 50 or more counts as the maximum setting.
		return mMaxDistance >= 50;
	}

	abstract public void reset();

	abstract public int count();

	public String getmKeywordString() {
		return mKeywordString;
	}

	public void setmKeywordString(String mKeywordString) {
		this.mKeywordString = mKeywordString;
	}

	public int getmMaxPrice() {
		return mMaxPrice;
	}

	public void setmMaxPrice(int mMaxPrice) {
		this.mMaxPrice = mMaxPrice;
	}

	public int getmMinPrice() {
		return mMinPrice;
	}

	public void setmMinPrice(int mMinPrice) {
		this.mMinPrice = mMinPrice;
	}

	public int getmMaxDistance() {
		return mMaxDistance;
	}

	public void setmMaxDistance(int mMaxDistance) {
		this.mMaxDistance = mMaxDistance;
	}

	public int getmMinDistance() {
		return mMinDistance;
	}

	public void setmMinDistance(int mMinDistance) {
		this.mMinDistance = mMinDistance;
	}

	protected boolean mIsUse;
	protected transient GeoPoint mDestPoint;
	protected LocationItem mHotLocation;

	public LocationItem getHotLocation() {
		return mHotLocation;
	}

	/**
	 * Parses the location's text coordinates and scales them by one million into the integer
	 * microdegrees GeoPoint takes: 30.5 and 120.25 become 30500000 and 120250000. If either string
	 * fails to parse, both values are set to Double.MIN_VALUE and the previous mDestPoint is kept.
	 * The location itself is stored even then.
	 */
	public void setHotLocation(LocationItem mHotLocation) {
		LogUtils.d(TAG, "setHotLocation() -- start");
		LogUtils.d(TAG, "setHotLocation() -- mHotLocation is " + mHotLocation);
		this.mHotLocation = mHotLocation;
		String lat = mHotLocation.getLat();
		String lon = mHotLocation.getLon();
		double latitude;
		double longitude;
		try {
			latitude = Double.parseDouble(lat);
			longitude = Double.parseDouble(lon);
		} catch (Exception e) {
			e.printStackTrace();
			latitude = Double.MIN_VALUE;
			longitude = Double.MIN_VALUE;
		}
		if (latitude != Double.MIN_VALUE) {
			latitude = latitude * 1000000;
			longitude = longitude * 1000000;
			LogUtils.d(TAG, "setHotLocation() -- is not google map");
			mDestPoint = new GeoPoint((int) latitude, (int) longitude);
			LogUtils.d(TAG, "setHotLocation() -- mDestPoint is " + mDestPoint);
		}
	}

	public ArrayList<String> getmCookStyles() {
		return mCookStyles;
	}

	public void setmCookStyles(ArrayList<String> mCookStyles) {
		this.mCookStyles = mCookStyles;
	}

	public GeoPoint getmDestPoint() {
		return mDestPoint;
	}

	protected ArrayList<String> mCookStyles;

	private boolean contain(String key, List<String> array) {
		for (String string : array) {
			if (string.equals(key)) {
				return true;
			}
		}

		return false;
	}

	public void setmDestPoint(GeoPoint mDestPoint) {
		this.mDestPoint = mDestPoint;
	}

	/**
	 * Writes latitude then longitude as microdegrees, or Integer.MIN_VALUE twice when there is no
	 * point. readObject relies on this order.
	 */
	private void writeObject(ObjectOutputStream out)
			throws IOException {
		out.defaultWriteObject();
		if (mDestPoint != null) {
			out.writeInt(mDestPoint.getLatitudeE6());
			out.writeInt(mDestPoint.getLongitudeE6());
		} else {
			out.writeInt(Integer.MIN_VALUE);
			out.writeInt(Integer.MIN_VALUE);
		}
	}

	private void readObject(ObjectInputStream in) throws IOException,
			ClassNotFoundException {
		in.defaultReadObject();
		int latitude = in.readInt();
		int longitude = in.readInt();
		// If either int is Integer.MIN_VALUE, the point is restored as null.
		if (latitude != Integer.MIN_VALUE && longitude != Integer.MIN_VALUE) {
			mDestPoint = new GeoPoint(latitude, longitude);
		} else {
			mDestPoint = null;
		}
	}
}
