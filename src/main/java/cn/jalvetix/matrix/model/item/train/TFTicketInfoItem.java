/*
 * Holds one passenger's ticket within a train order: passenger identity, journey, seat, prices,
 * order and insurance data, plus flags about what the order allows. All data sits in public
 * mutable string and boolean fields that callers fill and read directly. Equality and hashing use
 * only card type, passenger name, seat number, seat type and ticket type, so two entries for the
 * same passenger and seat match even when order or price fields differ. isSameOrderTrain compares
 * a different set of fields, the journey ones, and toString writes out nearly every field as text.
 */
package cn.jalvetix.matrix.model.item.train;

import cn.jalvetix.matrix.model.item.Item;

public class TFTicketInfoItem extends Item {
	public String passengerName;	//乘客姓名
	/**
	 * Starts as a fixed non-null string instead of null, so a caller that reads it before it is
	 * assigned gets that value.
	 */
	public String passengerMobile = "114"; //没有移动电话
	public String cardType;	//证件类型
	public String cardId;	//证件号码
	public String price;	//原票价
	public String totalPrice;	//总票价
	public String trainNo;	//车次，格式为字母+数字例如D512
	public String trainStartDate;	//列车发车日期
	public String fromStationName;	//出发地
	public String fromStationTime;	//发车时间
	public String toStationName;	//目的地
	public String toStationTime;	//到达时间
	public String ticketType;	//票种（成人票/儿童票）
	public String seatType;	//席别
	public String carriageNumber;	//车厢号
	public String seatNumber;	//座位号
	public String status;	//票状态
	public String orderNumber;	//单号
	public String orderAction;	//订单动作
	public String insurenceNo;	//保险单号
	public String ticketKey;	//铁路局的号码

	public String credentialNo;	//带*号证件号码
	public String insuranceName;	//保险名称
	public String extraFeePrice;	//服务费

	/**
	 * Of the four order-state flags only isCanPayCancelOrderInUncomplete starts true; the other
	 * three start false until set.
	 */
	public boolean isResignOrderInUnComplete = false;
	public boolean isCanRefundInCompleted = false;
	public boolean isCanResignInCompleted = false;
	public boolean isCanPayCancelOrderInUncomplete = true;

	public String ikaPriceInfo;
	public String ikaPrice;// 原始价格
	public String paymentPrice; // 实际支付的价格
	public String ticketPrice; // 所选席别的票价

	
	/**
	 * Each of the five key fields must be null on both sides or equal by String.equals, and the
	 * first mismatch returns false.
	 */
	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		// Uses an exact class match rather than instanceof, so a subclass instance never equals a
		// plain TFTicketInfoItem and equals stays symmetric.
		if (getClass() != obj.getClass())
			return false;
		TFTicketInfoItem other = (TFTicketInfoItem) obj;
		if (cardType == null) {
			if (other.cardType != null)
				return false;
		} else if (!cardType.equals(other.cardType))
			return false;
		if (passengerName == null) {
			if (other.passengerName != null)
				return false;
		} else if (!passengerName.equals(other.passengerName))
			return false;
		if (seatNumber == null) {
			if (other.seatNumber != null)
				return false;
		} else if (!seatNumber.equals(other.seatNumber))
			return false;
		if (seatType == null) {
			if (other.seatType != null)
				return false;
		} else if (!seatType.equals(other.seatType))
			return false;
		if (ticketType == null) {
			if (other.ticketType != null)
				return false;
		} else if (!ticketType.equals(other.ticketType))
			return false;
		return true;
	}
	
	
	/**
	 * Combines the same five fields as equals in the same order, so equal items hash equally; a
	 * null field adds 0, for example all five null gives 1, 31, 961, 29791, 923521 and finally
	 * 28629151.
	 */
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + ((cardType == null) ? 0 : cardType.hashCode());
		result = prime * result + ((passengerName == null) ? 0 : passengerName.hashCode());
		result = prime * result + ((seatNumber == null) ? 0 : seatNumber.hashCode());
		result = prime * result + ((seatType == null) ? 0 : seatType.hashCode());
		result = prime * result + ((ticketType == null) ? 0 : ticketType.hashCode());
		return result;
	}
	
	/**
	 * True when departure and arrival station names, train number, start date and departure time
	 * all match, with null matching only null. Passenger and seat fields are ignored, so tickets
	 * of different passengers on the same journey return true. The argument must be non-null, or
	 * reading its fields throws NullPointerException.
	 */
	public boolean isSameOrderTrain(final TFTicketInfoItem train) {
		return (fromStationName == null ? fromStationName == train.fromStationName : fromStationName.equals(train.fromStationName))
				&& (toStationName == null ? toStationName == train.toStationName : toStationName.equals(train.toStationName))
				&& (trainNo == null ? trainNo == train.trainNo : trainNo.equals(train.trainNo))
				&& (trainStartDate == null ? trainStartDate == train.trainStartDate : trainStartDate.equals(train.trainStartDate))
				&& (fromStationTime == null ? fromStationTime == train.fromStationTime : fromStationTime.equals(train.fromStationTime));
				
	}
	
	
	/**
	 * Lists every field except paymentPrice and ticketPrice.
	 */
	@Override
	public String toString() {
		return "TFTicketInfoItem [passengerName=" + passengerName + ", passengerMobile=" + passengerMobile + ", cardType=" + cardType + ", cardId="
				+ cardId + ", price=" + price + ", totalPrice=" + totalPrice + ", trainNo=" + trainNo + ", trainStartDate=" + trainStartDate
				+ ", fromStationName=" + fromStationName + ", fromStationTime=" + fromStationTime + ", toStationName=" + toStationName
				+ ", toStationTime=" + toStationTime + ", ticketType=" + ticketType + ", seatType=" + seatType + ", carriageNumber=" + carriageNumber
				+ ", seatNumber=" + seatNumber + ", status=" + status + ", orderNumber=" + orderNumber + ", orderAction=" + orderAction
				+ ", insurenceNo=" + insurenceNo + ", ticketKey=" + ticketKey + ", credentialNo=" + credentialNo + ", insuranceName=" + insuranceName
				+ ", extraFeePrice=" + extraFeePrice + ", isResignOrderInUnComplete=" + isResignOrderInUnComplete + ", isCanRefundInCompleted="
				+ isCanRefundInCompleted + ", isCanResignInCompleted=" + isCanResignInCompleted + ", isCanPayCancelOrderInUncomplete="
				+ isCanPayCancelOrderInUncomplete + ", ikaPriceInfo=" + ikaPriceInfo + ", ikaPrice=" + ikaPrice + "]";
	}
	
}
