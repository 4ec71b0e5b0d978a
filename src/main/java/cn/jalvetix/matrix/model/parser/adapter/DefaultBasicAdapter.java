/*
 * Base of every reply holder. It is serializable, so subclasses and their fields are written out
 * with it.
 */
package cn.jalvetix.matrix.model.parser.adapter;

import java.io.Serializable;

/**
 * What every reply carries: the code of its data element ("0" = success) and the text of its
 * message element when it failed.
 */
public class DefaultBasicAdapter implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * Kept as the raw attribute text and compared as a string. It stays null if setCode is never
	 * called.
	 */
	private String code;

	private String errorDescription;

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public String getErrorDescription() {
		return errorDescription;
	}

	public void setErrorDescription(String errorDescription) {
		this.errorDescription = errorDescription;
	}
}
