/*
 * Holds only the tag id, which is what an order sends; it stays null until setId is called.
 */
package com.jalvetix.common.domain;

import java.io.Serializable;

/**
 * A tag the company puts on orders; orders send the ids of the chosen tags.
 */
public class OrderTag implements Serializable {

	private static final long serialVersionUID = 1L;

	private String id;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}
}
