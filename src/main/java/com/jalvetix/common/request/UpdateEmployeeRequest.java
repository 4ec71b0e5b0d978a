/*
 * Turns an Employee into the POST request that sends that employee's editable profile fields to
 * the self endpoint.
 */
package com.jalvetix.common.request;

import com.jalvetix.common.domain.Employee;
import com.jalvetix.core.PairSet;
import com.jalvetix.core.Request;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.time.DateFormatUtils;

public class UpdateEmployeeRequest {
	
	public static final Request getRequest(Employee employee) {
		PairSet params = new PairSet();
		
		params.put("mobile", employee.getMobile());
		// Gender and certificate type are added only when not blank (null, empty or whitespace),
		// so those keys are left out rather than sent empty. Mobile, certificate code and email
		// are always added.
		if (!StringUtils.isBlank(employee.getGender())) {
			params.put("gender", employee.getGender());
		}
		if (!StringUtils.isBlank(employee.getCertificateType())) {
			params.put("certificateType", employee.getCertificateType());
		}
		params.put("certificateCode", employee.getCertificateCode());
		params.put("email", employee.getEmail());
		if (employee.birthday != null) {
			// The Calendar is formatted as a four-digit year, two-digit month and two-digit day
			// joined by dashes; with no birthday the key is omitted.
			params.put("birthday", DateFormatUtils.format(employee.birthday, "yyyy-MM-dd"));
		}

		return new Request("POST", "/sme/employee/self.json", params);
	}
	
}
