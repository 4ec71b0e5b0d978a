/*
 * Base class that Jackson fills from every reply with code, message and msg; subclasses add their
 * data member, and unknown properties are ignored so that envelope-only reads never fail.
 */
package com.jalvetix.core;

import java.io.Serializable;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * Envelope of every JSON reply: {"code":0,"message":"...","msg":"..."}. code 0 means success;
 * subclasses add their own data fields.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class Response implements Serializable {

	private static final long serialVersionUID = 1L;

	private int code;
	private String message;
	private String msg;

	public int getCode() {
		return code;
	}

	public void setCode(int code) {
		this.code = code;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public String getMsg() {
		return msg;
	}

	public void setMsg(String msg) {
		this.msg = msg;
	}

	/**
	 * A reply with no code property keeps the int default of 0 and so counts as successful.
	 */
	public boolean isSuccessful() {
		return code == 0;
	}
}
