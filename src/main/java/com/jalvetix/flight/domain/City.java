/*
 * Serializable bean for a city with a code, name, pinyin name, id and hot index, read and written
 * through plain getters and setters with no checks.
 */
package com.jalvetix.flight.domain;

import java.io.Serializable;

public class City implements Serializable{
    private static final long serialVersionUID = 1L;
	
	private String flightCityCode;
	/**
	 * A primitive, so it reads 0 when never set and can't be told apart from an explicit zero.
	 */
	private int flightCityHotIndex;
	
	private String id;
	
	private String name;
	private String namePinyin;
	
	public String getFlightCityCode() {
        return flightCityCode;
    }
	public int getFlightCityHotIndex() {
        return flightCityHotIndex;
    }
	public String getId() {
        return id;
    }
	public String getName() {
        return name;
    }
	public String getNamePinyin() {
        return namePinyin;
    }
	
	public void setFlightCityCode(String flightCityCode) {
        this.flightCityCode = flightCityCode;
    }
	public void setFlightCityHotIndex(int flightCityHotIndex) {
        this.flightCityHotIndex = flightCityHotIndex;
    }
	public void setId(String id) {
        this.id = id;
    }
	public void setName(String name) {
        this.name = name;
    }
	public void setNamePinyin(String namePinyin) {
        this.namePinyin = namePinyin;
    }
	
	
}
