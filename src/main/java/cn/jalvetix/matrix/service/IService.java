/*
 * Contract for services: a context, a type switch, local storage reads and writes, and a network
 * fetch that returns a task id. The int constants are service type codes that
 * ServiceFactory.createService switches on. IUploadService redeclares USER, ORDER and COMMENT with
 * different values.
 */
package cn.jalvetix.matrix.service;

import android.content.Context;

import cn.jalvetix.matrix.model.NetworkManager;
import cn.jalvetix.matrix.model.param.MTHttpParams;

import java.util.List;

public interface IService<E> {

	int COMMENT = 6;

	int NOTICE = 4;

	int USER = 5;

	int ORDER = 3;

	int HOTEL = 1;

	int HOTEL_ROOM = 2;

	int HOTEL_REVIEW = 23;

	int POI = 19;

	int CITY = 9;

	int WEATHER = 34;

	int CAR = 18;

	int SEAT = 16;

	int COUPON = 17;

	int SEARCH = 20;

	int CANTEEN = 21;

	int SIMPLE = 8;

	int SHOWTIMES = 7;

	int FLIGHT_CREDITCARD = 22;

	int PAY_IKA = 33;

	int RULE_XML = 32;

	int HTML = 25;

	int REGION = 36;

	int HOTEL_BANK = 37;

	int HOTEL_ADD_ON = 35;

	int BUSINESS_RECOMMEND = 38;
	
	int ORDER_LIST_IKA = 48;

	int DISCLAIMER = 41;
	
	int AVAILABILITY = 39;

	void setContext(Context context);

	void setServiceType(int type);

	List<E> getDataFromDB();

	void saveData2DB(E item);

	int getDataFromService(MTHttpParams params,
			NetworkManager.OnHttpDownloadListener outListener,NetworkManager.OnDataParseListener dataParser);


}
