/*
 * Location entry with text coordinates, pinyin name forms and a sub-system bitmask stored as text;
 * the numeric helpers parse these strings each time they are called.
 */
package cn.jalvetix.matrix.model.item;

public class LocationItem extends Region {

	private String lat;
	private String lon;
	private String namePinyin;
	private String hotIndex;
	private int type;
	private String supportSubSys;
	private String code;
	private String jianPin;

	/**
	 * 是否支持指定的sub system
	 */
	public boolean supportSubsys(int subSys) {

		// This is a bitmask test. With supportSubSys "6" (binary 110), subSys 2 gives 6 & 2 = 2,
		// so the result is true; subSys 1 gives 0, so it is false; subSys 0 always gives true.
		return (getSupportType() & subSys) == subSys;
	}

	public String getCode() {
		return code;
	}

	public String getHotIndex() {
		return hotIndex;
	}

	public String getJianPin() {
		return jianPin;
	}

	public String getLat() {
		return lat;
	}

	/**
	 * A null or empty string gives 0, while other non-numeric text makes Double.valueOf throw
	 * NumberFormatException to the caller.
	 */
	public double getLatAsDouble() {
		String latStr = this.getLat();
		if (latStr != null && !"".equals(latStr))
			return Double.valueOf(latStr);

		return 0;
	}

	public String getLon() {
		return lon;
	}

	/**
	 * Follows the same rules as getLatAsDouble, applied to the longitude.
	 */
	public double getLonAsDouble() {
		String lontStr = this.getLon();
		if (lontStr != null && !"".equals(lontStr))
			return Double.valueOf(lontStr);

		return 0;
	}

	public String getNamePinyin() {
		return namePinyin;
	}

	public String getSupportSubSys() {
		return supportSubSys;
	}

	/**
	 * For null, non-numeric or space-padded text, Integer.valueOf throws NumberFormatException,
	 * which is swallowed here. The result stays 0, so supportSubsys then matches only a subSys of
	 * 0.
	 */
	public int getSupportType() {
		int iType = 0;
		try {
			iType = Integer.valueOf(supportSubSys);
		} catch (NumberFormatException e) {

		}
		return iType;
	}

	public int getType() {
		return type;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public void setHotIndex(String hotIndex) {
		this.hotIndex = hotIndex;
	}

	public void setJianPin(String jianPin) {
		this.jianPin = jianPin;
	}

	public void setLat(String lat) {
		this.lat = lat;
	}

	public void setLon(String lon) {
		this.lon = lon;
	}

	public void setNamePinyin(String namePinyin) {
		this.namePinyin = namePinyin;
	}

	public void setSupportSubSys(String supportSubSys) {
		this.supportSubSys = supportSubSys;
	}

	public void setType(int type) {
		this.type = type;
	}

	@Override
	public String toString() {
		return "LocationItem [lat=" + lat + ", lon=" + lon + ", namePinyin="
				+ namePinyin + ", hotIndex=" + hotIndex + ", type=" + type
				+ ", supportSubSys=" + supportSubSys + ", code=" + code
				+ ", jianPin=" + jianPin + ", id=" + id + ", name=" + name
				+ ", description=" + description + "]";
	}

}
