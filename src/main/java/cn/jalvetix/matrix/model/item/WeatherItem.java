/*
 * One weather forecast entry: a date, a temperature range and from/to weather types, all stored as
 * raw strings.
 */
package cn.jalvetix.matrix.model.item;

public class WeatherItem extends Item {
	
	public String date;
	public String lowestTemp;
	public String highestTemp;
	public String typeIdFrom;
	public String typeNameFrom;
	public String typeIdTo;
	public String typeNameTo;

}
