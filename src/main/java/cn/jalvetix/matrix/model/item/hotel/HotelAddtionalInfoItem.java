package cn.jalvetix.matrix.model.item.hotel;

import cn.jalvetix.matrix.model.item.Item;

/**
 * Carries last-minute, price and room-availability values as raw strings. Unlike HotelItem,
 * getPrice here returns the stored text unchanged, decimals included.
 */
public class HotelAddtionalInfoItem extends Item {
    private String lastMinute;
    private String price;
    private String roomAvai;
    
    /**
     * @return the lastMinute
     */
    public String getLastMinute() {
        return lastMinute;
    }
    /**
     * @param lastMinute the lastMinute to set
     */
    public void setLastMinute(String lastMinute) {
        this.lastMinute = lastMinute;
    }
    /**
     * @return the price
     */
    public String getPrice() {
        return price;
    }
    /**
     * @param price the price to set
     */
    public void setPrice(String price) {
        this.price = price;
    }
    /**
     * @return the roomAvai
     */
    public String getRoomAvai() {
        return roomAvai;
    }
    /**
     * @param roomAvai the roomAvai to set
     */
    public void setRoomAvai(String roomAvai) {
        this.roomAvai = roomAvai;
    }
    
}
