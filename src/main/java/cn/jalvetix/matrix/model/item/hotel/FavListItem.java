/*
 * Holds one favourites entry that is either a city or a hotel. Each constructor sets the isCity
 * flag and assigns only the matching reference, so the getter for the other kind returns null.
 */
package cn.jalvetix.matrix.model.item.hotel;

import cn.jalvetix.matrix.model.item.LocationItem;

import java.io.Serializable;

public class FavListItem implements Serializable {
    private static final long serialVersionUID = 1L;
    /**
     * This flag decides which reference is filled: true means only mCity is set, and false means
     * only mHotelItem is set.
     */
    private boolean mIsCity;
    private LocationItem mCity;
    private HotelItem mHotelItem;
    
    public FavListItem(LocationItem city) {
        this.mIsCity = true;
        this.mCity = city;
    }

    public FavListItem(HotelItem hotelItem) {
        this.mIsCity = false;
        this.mHotelItem = hotelItem;
    }

    /**
     * @return the mIsCity
     */
    public boolean isCity() {
        return mIsCity;
    }

    /**
     * @return the mCity
     */
    public LocationItem getCity() {
        return mCity;
    }

    /**
     * @return the mHotelItem
     */
    public HotelItem getHotel() {
        return mHotelItem;
    }
}
