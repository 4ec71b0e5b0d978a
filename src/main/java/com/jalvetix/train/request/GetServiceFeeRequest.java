/*
 * Builds the service-fee requests. matrix posts the common parameters plus the ticket JSON taken
 * from GetInsuranceParam; sme returns a bare request on a fixed path with no parameters.
 */
package com.jalvetix.train.request;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.jalvetix.core.PairSet;
import com.jalvetix.core.Request;
import com.jalvetix.matrix.train.param.ParamUtils;
import com.jalvetix.train.param.GetInsuranceParam;

/**
 * <dl>
 * <dt>GetServiceFeeRequest</dt>
 * <dd>Description: 获取服务费说明Request类</dd>
 * </dl>
 */
public class GetServiceFeeRequest {
	
	public static final Request matrix(GetInsuranceParam param) {
		PairSet params = ParamUtils.getCommonParams(null);

		// If serialization fails, the trace is printed and the request is still built, just
		// without tickets_info.
		try {
			params.put("tickets_info", param.getJsonDesc());
		} catch (JsonProcessingException e) {
			e.printStackTrace();
		}

		return new Request("POST", "/pur/insurance/info.json", params);
	}

    public static final Request sme() {
        return new Request("/sme/extra/fee.json");
    }

}
