/*
 * Carries a customer's details through Lombok-generated accessors, with visibility stored as an
 * int flag.
 */
package com.jalvetix.train.param;

import lombok.Data;

@Data
public class AddCustomerParam {

	private String id;

	private String name;

	private String mobile;

	private String gender;

	private String hostCompanyName;

	private String certificateType;

	private String certificateCode;

	private String birthday;

	private String belongEmployeeId;

	private String belongCompanyId;

	private int visibleFlag;

	/**
	 * Maps true to 1 and false to 0, so visibleFlag only ever holds 0 or 1 when set through this
	 * method.
	 */
	public void setVisibleFlag(boolean visible) {
		if (visible) {
			this.visibleFlag = 1;
		} else {
			this.visibleFlag = 0;
		}

	}
}
