/*
 * Declares an abstract hotel-detail service type that adds nothing to BasicSimpleService.
 */
package cn.jalvetix.matrix.hotel.service;

import cn.jalvetix.matrix.service.BasicSimpleService;

public abstract class HotelDetailService extends BasicSimpleService {

}
