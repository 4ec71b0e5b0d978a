/*
 * An immutable key and value, both set once in the constructor; either may be null, since nothing
 * checks them.
 */
package com.jalvetix.common.domain;

import java.io.Serializable;

/**
 * A label and its text, such as a seat class and how many tickets are left.
 */
public class Pair implements Serializable {

	private static final long serialVersionUID = 1L;

	private final String key;

	private final String value;

	public Pair(String key, String value) {
		this.key = key;
		this.value = value;
	}

	public String getKey() {
		return key;
	}

	public String getValue() {
		return value;
	}
}
