/*
 * Maps a passenger lookup reply whose data splits the passengers into customer and employee lists.
 */
package com.jalvetix.common.response;

import com.jalvetix.common.domain.Customer;
import com.jalvetix.common.domain.Employee;
import com.jalvetix.core.Response;

import java.util.List;

public class GetPassengerResponse extends Response {

	public Data data;
	
	public static class Data {
		public List<Customer> customerPassengers;
		public List<Employee> employeePassengers;
	}
	
}
