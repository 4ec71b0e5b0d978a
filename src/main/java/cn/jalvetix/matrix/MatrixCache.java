/*
 * Holds static state that activities share for flight results and passengers, train passengers,
 * login status, refund and ticket-change selections, payment orders and rule loading. Every field
 * is reached through a static getter and setter pair that simply reads or assigns the reference.
 * Values stay for the life of the process until a setter replaces them, and every field starts as
 * null or false, so readers must handle those initial values.
 */
package cn.jalvetix.matrix;

import cn.jalvetix.matrix.flight.item.FlightPassengerItem;
import cn.jalvetix.matrix.model.item.train.TFCompleteOrderListResult;
import cn.jalvetix.matrix.model.item.train.TFPayOrderParOrderResult;
import cn.jalvetix.matrix.model.item.train.TFRefundTicketResult;
import cn.jalvetix.matrix.model.item.train.TFTicketInfoItem;
import cn.jalvetix.matrix.model.item.train.TFTicketItem;

import com.jalvetix.core.Cache;
import com.jalvetix.flight.response.GetFlightResponse;
import com.jalvetix.matrix.train.domain.PassengerItem;
import com.jalvetix.matrix.train.domain.TrainUserLoginStatus;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * 跨Activity存储的静态数据
 */
public class MatrixCache extends Cache {
	/**
	 * False until setIsResign changes it; it keeps its last value across activities until it is
	 * set again.
	 */
	private static boolean isResign = false;
	
	// 查询得到的机票结果
	private static GetFlightResponse.Data flightResult = null;
	// 机票选择乘车人列表
	private static ArrayList<FlightPassengerItem> passengerList = null;

	public static boolean getIsResign() {
		return isResign;
	}
	public static void setIsResign(boolean isResign) {
		MatrixCache.isResign = isResign;
	}
	public static Calendar getCalendar() {
		return calendar;
	}
	public static GetFlightResponse.Data getFlightResult() {
		return flightResult;
	}
	/**
	 * Returns the stored list itself, so a caller that changes it changes what every other reader
	 * sees; null until setPassengerList is called.
	 */
	public static ArrayList<FlightPassengerItem> getPassengerList() {
		return passengerList;
	}
	public static List<String> getPassengersMobile() {
		return passengersMobile;
	}
	public static TFRefundTicketResult.Data getRefundInfoData() {
		return refundInfoData;
	}
	public static TFCompleteOrderListResult.Ticket getSelectRefundTicket() {
		return selectRefundTicket;
	}
	public static TFCompleteOrderListResult.Ticket getSelectResignTicket() {
		return selectResignTicket;
	}
	public static ArrayList<PassengerItem> getTFPassengerList() {
		return TFPassengerList;
	}
	/**
	 * Hands out the stored array as is; it is null before setTFPassengersChosen, so readers need a
	 * null check.
	 */
	public static int[] getTFPassengersChosen() {
		return TFPassengersChosen;
	}
	public static TFTicketItem getTicketInfo() {
		return ticketInfo;
	}
	public static TFTicketInfoItem getTicketInfoItem() {
		return ticketInfoItem;
	}
	public static TFPayOrderParOrderResult getToPayOrder() {
		return toPayOrder;
	}
	public static TrainUserLoginStatus getTrainLoginStatus() {
		return trainLoginStatus;
	}
	public static List<TFTicketInfoItem> getUncompleteOrderTicketsInfoForIkaPay() {
		return uncompleteOrderTicketsInfoForIkaPay;
	}
	/**
	 * False until setRuleLoaded(true); nothing in this class sets it, so it reflects only what
	 * callers report.
	 */
	public static boolean isRuleLoaded() {
		return isRuleLoaded;
	}
	public static void setCalendar(Calendar calendar) {
		MatrixCache.calendar = calendar;
	}
	public static void setFlightResult(GetFlightResponse.Data flightResult) {
		MatrixCache.flightResult = flightResult;
	}
	public static void setPassengerList(
			ArrayList<FlightPassengerItem> passengerList) {
		// Stores the caller's reference without copying, so later edits by the caller are visible
		// through getPassengerList.
		MatrixCache.passengerList = passengerList;
	}
	public static void setPassengersMobile(List<String> passengersMobile) {
		MatrixCache.passengersMobile = passengersMobile;
	}
	public static void setRefundInfoData(TFRefundTicketResult.Data refundInfoData) {
		MatrixCache.refundInfoData = refundInfoData;
	}
	public static void setRuleLoaded(boolean isRuleLoaded) {
		MatrixCache.isRuleLoaded = isRuleLoaded;
	}
	public static void setSelectRefundTicket(
			TFCompleteOrderListResult.Ticket selectRefundTicket) {
		MatrixCache.selectRefundTicket = selectRefundTicket;
	}
	public static void setSelectResignTicket(
			TFCompleteOrderListResult.Ticket selectResignTicket) {
		MatrixCache.selectResignTicket = selectResignTicket;
	}
	public static void setTFPassengerList(
			ArrayList<PassengerItem> tFPassengerList) {
		// Assigns without the class prefix because the parameter differs from the field only in
		// the case of its first letter.
		TFPassengerList = tFPassengerList;
	}
	public static void setTFPassengersChosen(int[] tFPassengersChosen) {
		TFPassengersChosen = tFPassengersChosen;
	}
	public static void setTicketInfo(TFTicketItem ticketInfo) {
		MatrixCache.ticketInfo = ticketInfo;
	}
	public static void setTicketInfoItem(TFTicketInfoItem ticketInfoItem) {
		MatrixCache.ticketInfoItem = ticketInfoItem;
	}
	public static void setToPayOrder(TFPayOrderParOrderResult toPayOrder) {
		MatrixCache.toPayOrder = toPayOrder;
	}
	public static void setTrainLoginStatus(TrainUserLoginStatus trainLoginStatus) {
		MatrixCache.trainLoginStatus = trainLoginStatus;
	}
	public static void setUncompleteOrderTicketsInfoForIkaPay(
			List<TFTicketInfoItem> uncompleteOrderTicketsInfoForIkaPay) {
		MatrixCache.uncompleteOrderTicketsInfoForIkaPay = uncompleteOrderTicketsInfoForIkaPay;
	}
	//供改签退票使用
	private static TFCompleteOrderListResult.Ticket selectRefundTicket = null;
	private static TFCompleteOrderListResult.Ticket selectResignTicket = null;
	
	private static TFTicketInfoItem ticketInfoItem = null;
	
	//乘车人列表
	private static ArrayList<PassengerItem> TFPassengerList = null;
	//私人账号的登录信息
	private static TrainUserLoginStatus trainLoginStatus = null;
	//已选择的乘车人
	private static int[] TFPassengersChosen = null;
	private static TFTicketItem ticketInfo = null;
	private static TFPayOrderParOrderResult toPayOrder = null;
	//存储退票结果
	private static TFRefundTicketResult.Data refundInfoData = null;
	//联系人手机号
	private static List<String> passengersMobile = null;
	/**
	 * Null until setUncompleteOrderTicketsInfoForIkaPay stores a list; the getter returns that
	 * same list instance.
	 */
	private static List<TFTicketInfoItem> uncompleteOrderTicketsInfoForIkaPay = null;
	private static boolean isRuleLoaded = false;
	private static Calendar calendar = null; //保存上次选择的日期
}
