/*
 * Builds the POST request that saves a customer. It copies each field of the parameter object into
 * a pair set under the server's form field names.
 */
package com.jalvetix.common.request;

import com.jalvetix.core.PairSet;
import com.jalvetix.core.Request;
import com.jalvetix.train.param.AddCustomerParam;

public class AddCustomerRequest {

	public static final Request getRequest(AddCustomerParam param) {
		PairSet params = new PairSet();
		
		params.put("id", param.getId());
		params.put("name", param.getName());
		params.put("mobile", param.getMobile());
		params.put("gender", param.getGender());
		params.put("hostCompanyName", param.getHostCompanyName());
		params.put("certificateType", param.getCertificateType());
		params.put("certificateCode", param.getCertificateCode());
		params.put("birthday", param.getBirthday());
		params.put("belongEmployeeId", param.getBelongEmployeeId());
		params.put("belongCompanyId", param.getBelongCompanyId());
		// The pair set holds strings, so the int flag is sent as its decimal text: 1 becomes "1".
		params.put("visible", Integer.toString(param.getVisibleFlag()));
		
		return new Request("POST", "/sme/customer.json", params);
	}
	
}
