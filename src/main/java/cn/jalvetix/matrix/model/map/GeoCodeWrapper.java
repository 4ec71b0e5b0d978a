package cn.jalvetix.matrix.model.map;

import android.location.Address;

import java.util.List;

/**
 * 地理编码处理接口
 */
public interface GeoCodeWrapper {
	/**
	 * 通过经纬度坐标得到地址信息
	 * @param maxResults 返回地址的最大条数
	 */
	public List<Address> getFromLocation(double latitude, double longitude, int maxResults);
	
	/**
	 * 通过地址名得到地址信息
	 * @param maxResults 返回地址的最大条数
	 */
	public List<Address> getFromLocationName(String locationName, int maxResults);
	
	/**
	 * 通过地址名得到指定范围内的地址信息
	 * @param maxResults 返回地址的最大条数
	 * @param lowerLeftLatitude 范围左下点纬度
	 * @param lowerLeftLongitude 范围左下点经度
	 * @param upperRightLatitude 范围右上点纬度
	 * @param upperRightLongitude 范围右上点经度
	 */
	public List<Address> getFromLocationName(String locationName, 
			int maxResults, double lowerLeftLatitude, double lowerLeftLongitude,
			double upperRightLatitude, double upperRightLongitude);
}
