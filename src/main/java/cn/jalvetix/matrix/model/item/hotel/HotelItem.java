package cn.jalvetix.matrix.model.item.hotel;

import cn.jalvetix.matrix.model.item.MTPoiItem;

/**
 * Prices and counts are kept as strings as received; only getPrice reshapes its value.
 */
public class HotelItem extends MTPoiItem {
	/**
	 * 星级
	 */
	private String star;

	private String recommend;

	private String img;
	private String lastMinute;
	private String price;
	private String roomAvai;

	/**
	 * False until setIsGetDetailFromServer is called; nothing in this class sets it.
	 */
	private boolean mIsGetDetailFromServer;

	/**
	 * @return the star
	 */
	public String getStar() {
		return star;
	}

	/**
	 * @param star
	 *            the star to set
	 */
	public void setStar(String star) {
		this.star = star;
	}

	/**
	 * @return the recommend
	 */
	public String getRecommend() {
		return recommend;
	}

	/**
	 * @param recommend
	 *            the recommend to set
	 */
	public void setRecommend(String recommend) {
		this.recommend = recommend;
	}

	/**
	 * @return the img
	 */
	public String getImg() {
		return img;
	}

	/**
	 * @param img
	 *            the img to set
	 */
	public void setImg(String img) {
		this.img = img;
	}

	/**
	 * @return the lastMinute
	 */
	public String getLastMinute() {
		return lastMinute;
	}

	/**
	 * @param lastMinute
	 *            the lastMinute to set
	 */
	public void setLastMinute(String lastMinute) {
		this.lastMinute = lastMinute;
	}

	/**
	 * @return the price
	 */
	public String getPrice() {
		// Cuts at the first dot without rounding: "299.90" gives "299" and "1.2.3" gives "1".
		// Null, or a value with no dot, comes back unchanged.
		if(this.price != null && this.price.indexOf(".") != -1) {
			return this.price.substring(0, this.price.indexOf("."));
		}
		else {
			return this.price;
		}
	}

	/**
	 * @param price
	 *            the price to set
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
	 * @param roomAvai
	 *            the roomAvai to set
	 */
	public void setRoomAvai(String roomAvai) {
		this.roomAvai = roomAvai;
	}

	/**
	 * @return the mIsGetDetailFromServer
	 */
	public boolean isGetDetailFromServer() {
		return mIsGetDetailFromServer;
	}

	/**
	 * @param isGetDetailFromServer
	 *            the mIsGetDetailFromServer to set
	 */
	public void setIsGetDetailFromServer(boolean isGetDetailFromServer) {
		this.mIsGetDetailFromServer = isGetDetailFromServer;
	}

	@Override
	public String toString() {
		// Prints the raw price field, so it can differ from getPrice, for example "299.90" here
		// against "299".
		return "hotel [img=" + img + ", recommend=" + recommend
				+ ", lastMinute=" + lastMinute + ", price=" + price
				+ ", roomAvai=" + roomAvai + ", star=" + star
				+ ", mIsGetDetailFromServer=" + mIsGetDetailFromServer
				+ ", latitude=" + this.getLatitude() + ", longitude="
				+ this.getLongitude() + ", address=" + this.getAddress()
				+ ", mCityName=" + mCityName + ", name=" + this.getName() + "]";
	}

}
