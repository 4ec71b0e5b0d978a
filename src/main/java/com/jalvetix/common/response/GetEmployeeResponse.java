/*
 * Reply of the employee query; data holds the employee returned.
 */
package com.jalvetix.common.response;

import com.jalvetix.common.domain.Employee;
import com.jalvetix.core.Response;

public class GetEmployeeResponse extends Response {
	public Employee data;
}
