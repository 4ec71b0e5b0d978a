/*
 * Plain holder for two strings, numRoom and total, each stored and returned unchanged through its
 * own accessor pair.
 */
package cn.jalvetix.matrix.model.item.hotel;

public class HotelRewardDetail {

	private String numRoom;
	private String total;
	
	public String getNumRoom() {
		return numRoom;
	}
	
	public void setNumRoom(String numRoom) {
		this.numRoom = numRoom;
	}
	
	public String getTotal() {
		return total;
	}
	
	public void setTotal(String total) {
		this.total = total;
	}
	
	
}
