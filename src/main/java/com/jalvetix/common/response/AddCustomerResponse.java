/*
 * Reply to adding a customer; data holds the customer the server returns.
 */
package com.jalvetix.common.response;

import com.jalvetix.common.domain.Customer;
import com.jalvetix.core.Response;

public class AddCustomerResponse extends Response {
	public Customer data;
}
