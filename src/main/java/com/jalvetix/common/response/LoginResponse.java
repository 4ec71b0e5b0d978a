/*
 * Reply of the login call; data holds the employee the login returns.
 */
package com.jalvetix.common.response;

import com.jalvetix.common.domain.Employee;
import com.jalvetix.core.Response;

public class LoginResponse extends Response {
	public Employee data;
}
