/*
 * Reply of the customer list; data holds the list of customers returned.
 */
package com.jalvetix.common.response;

import com.jalvetix.common.domain.Customer;
import com.jalvetix.core.Response;

import java.util.List;

public class GetCustomerResponse extends Response {
	public List<Customer> data;
}
