/*
 * Each call builds a new parameterless Request for the employee's own record.
 */
package com.jalvetix.common.request;

import com.jalvetix.core.Request;

public class GetEmployeeRequest {
	/**
	 * 当前员工信息: GET /sme/employee/self.json, the path UpdateEmployeeRequest posts to.
	 */
	public static Request sme() {
		return new Request("/sme/employee/self.json");
	}
}
