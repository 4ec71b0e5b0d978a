/*
 * Holds a traveller's identity and booking details as public fields, with equality decided by id
 * alone.
 */
package com.jalvetix.common.domain;

import java.io.Serializable;
import java.util.Calendar;

public class Passenger implements Serializable {

	public String id;
	public String name;
	public String gender;
	public String certificateType;
	public String certificateCode;
	public String mobile;
	public String types;
	public Calendar birthday;
	public String namePinyin;
	public String needInsurance;
	// 乘客是否添加到常用列表
	public String passengerNeedAddToContacts;
	// 出生日期
	public String passengerBirthday;
	
	@Override
	public boolean equals(Object o) {
		Passenger p = (Passenger) o;
		// Equal only when this id is non-null and matches the other's id, so two passengers that
		// both have a null id are never equal.
		return id != null && p != null && id.equals(p.id);
	}
	
	private static final long serialVersionUID = 1L;

}
