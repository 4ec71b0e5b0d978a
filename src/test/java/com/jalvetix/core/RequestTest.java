/*
 * Checks how Request builds its URL and query string from the static HOST and basic parameters.
 * For GET, the parameters are percent-encoded as UTF-8 and each is followed by "&", and the basic
 * parameters are appended when getUrl is called. For POST, the parameters stay out of the URL, and
 * empty or null values are dropped from the query. setUp and tearDown reset the static basic
 * parameters so that tests do not affect each other.
 */
package com.jalvetix.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class RequestTest {

	@Before
	public void setUp() {
		Request.HOST = "http://api.example";
		Request.setBasicParams(null);
	}

	@After
	public void tearDown() {
		Request.setBasicParams(null);
	}

	@Test
	public void getPutsEncodedParamsAndBasicParamsInTheUrl() {
		PairSet params = new PairSet();
		params.put("city", "北京");
		params.put("page", "2");
		Request request = new Request(Request.GET, "/flight.json", params);
		// With no basic parameters, the URL ends with the "&" left after the last pair.
		assertEquals("http://api.example/flight.json?city=%E5%8C%97%E4%BA%AC&page=2&", request.getUrl());

		// Set after the request was built, yet they appear in the URL, so getUrl reads them at
		// call time.
		Request.setBasicParams("v=1&m=a");
		assertEquals("http://api.example/flight.json?city=%E5%8C%97%E4%BA%AC&page=2&v=1&m=a", request.getUrl());
	}

	@Test
	public void postAndEmptyValuesStayOutOfTheUrl() {
		PairSet params = new PairSet();
		params.put("a", "");
		params.put("b", (String) null);
		params.put("c", "3");
		// Only c appears: the empty and the null value are both left out.
		assertEquals("c=3&", new Request(Request.POST, "/order.json", params).assembleQuery());
		assertEquals("http://api.example/order.json", new Request(Request.POST, "/order.json", params).getUrl());
		assertEquals("http://api.example/x", new Request(Request.GET, "/x", new PairSet()).getUrl());
		// A null parameter set gives a null query, unlike an empty set, whose URL has no query.
		assertNull(new Request(Request.GET, "/x", null).assembleQuery());
	}
}
