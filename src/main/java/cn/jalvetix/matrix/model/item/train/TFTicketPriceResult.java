/*
 * Maps a JSON price response into a boolean status and a nested Data object whose fields are bound
 * to short upper-case JSON keys through Jackson's JsonProperty. Callers read prices either one by
 * one through the getters or all at once through getCodePriceMap, which keys each present price by
 * its JSON code.
 */
package cn.jalvetix.matrix.model.item.train;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

public class TFTicketPriceResult {
	/**
	 * Stays null if no data object was set; status defaults to false.
	 */
	private Data data;
	private boolean status;

	/**
	 * Each field takes the value of the JSON key named in its annotation rather than its Java
	 * name, so e_price is filled from "E" and wz_price from "WZ".
	 */
	public static class Data {
		@JsonProperty("A1")
		private String a1;
		@JsonProperty("A2")
		private String a2;
		@JsonProperty("A3")
		private String a3;
		@JsonProperty("A4")
		private String a4;
		@JsonProperty("A6")
		private String a6;
		@JsonProperty("A7")
		private String a7;
		@JsonProperty("A8")
		private String a8;
		@JsonProperty("A9")
		private String a9;
		@JsonProperty("E")
		private String e_price;
		@JsonProperty("H")
		private String h_price;
		@JsonProperty("M")
		private String m_price;
		@JsonProperty("O")
		private String o_price;
		@JsonProperty("P")
		private String p_price;
		@JsonProperty("Q")
		private String q_price;
		@JsonProperty("WZ")
		private String wz_price;

		public String getA1() {
			return a1;
		}

		public String getA2() {
			return a2;
		}

		public String getA3() {
			return a3;
		}

		public String getA4() {
			return a4;
		}

		public String getA6() {
			return a6;
		}

		public String getA7() {
			return a7;
		}

		public String getA8() {
			return a8;
		}

		public String getA9() {
			return a9;
		}

		/**
		 * Builds a new HashMap on each call from the fields that are neither null nor empty, keyed
		 * by the same codes as their JSON properties. For example a1="100.0" with wz_price=""
		 * yields the one-entry map {"A1"="100.0"}, and if every field is empty the map is empty.
		 * Changing the returned map does not alter this Data.
		 */
		public Map<String, String> getCodePriceMap() {
			Map<String, String> map = new HashMap<String, String>();
			if (StringUtils.isNotEmpty(a1))
				map.put("A1", a1);
			if (StringUtils.isNotEmpty(a2))
				map.put("A2", a2);
			if (StringUtils.isNotEmpty(a3))
				map.put("A3", a3);
			if (StringUtils.isNotEmpty(a4))
				map.put("A4", a4);
			if (StringUtils.isNotEmpty(a6))
				map.put("A6", a6);
			if (StringUtils.isNotEmpty(a7))
				map.put("A7", a7);
			if (StringUtils.isNotEmpty(a8))
				map.put("A8", a8);
			if (StringUtils.isNotEmpty(a9))
				map.put("A9", a9);
			if (StringUtils.isNotEmpty(wz_price))
				map.put("WZ", wz_price);
			if (StringUtils.isNotEmpty(m_price))
				map.put("M", m_price);
			if (StringUtils.isNotEmpty(o_price))
				map.put("O", o_price);
			if (StringUtils.isNotEmpty(p_price))
				map.put("P", p_price);
			if (StringUtils.isNotEmpty(q_price))
				map.put("Q", q_price);
			if (StringUtils.isNotEmpty(e_price))
				map.put("E", e_price);
			if (StringUtils.isNotEmpty(h_price))
				map.put("H", h_price);

			return map;
		}

		public String getE_price() {
			return e_price;
		}

		public String getH_price() {
			return h_price;
		}

		public String getM_price() {
			return m_price;
		}

		public String getO_price() {
			return o_price;
		}

		public String getP_price() {
			return p_price;
		}

		public String getQ_price() {
			return q_price;
		}

		public String getWz_price() {
			return wz_price;
		}

		/**
		 * Values set here appear in maps built by later getCodePriceMap calls, not in maps already
		 * returned.
		 */
		public void setA1(String a1) {
			this.a1 = a1;
		}

		public void setA2(String a2) {
			this.a2 = a2;
		}

		public void setA3(String a3) {
			this.a3 = a3;
		}

		public void setA4(String a4) {
			this.a4 = a4;
		}

		public void setA6(String a6) {
			this.a6 = a6;
		}

		public void setA7(String a7) {
			this.a7 = a7;
		}

		public void setA8(String a8) {
			this.a8 = a8;
		}

		public void setA9(String a9) {
			this.a9 = a9;
		}

		public void setE_price(String e_price) {
			this.e_price = e_price;
		}

		public void setH_price(String h_price) {
			this.h_price = h_price;
		}

		public void setM_price(String m_price) {
			this.m_price = m_price;
		}

		public void setO_price(String o_price) {
			this.o_price = o_price;
		}

		public void setP_price(String p_price) {
			this.p_price = p_price;
		}

		public void setQ_price(String q_price) {
			this.q_price = q_price;
		}

		public void setWz_price(String wz_price) {
			this.wz_price = wz_price;
		}
	}

	/**
	 * May return null when no data was set, so check it before calling getCodePriceMap.
	 */
	public Data getData() {
		return data;
	}

	public boolean isStatus() {
		return status;
	}

	public void setData(Data data) {
		this.data = data;
	}

	public void setStatus(boolean status) {
		this.status = status;
	}
}
