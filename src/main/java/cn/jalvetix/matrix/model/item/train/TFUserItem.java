/*
 * A plain serializable holder whose public fields are read and written directly, with
 * serialVersionUID fixed at 1.
 */
package cn.jalvetix.matrix.model.item.train;

import java.io.Serializable;

/**
 * The railway-site account logged in on this device: login name, password and the real name the
 * site shows after login.
 */
public class TFUserItem implements Serializable {

	private static final long serialVersionUID = 1L;

	public String userName;

	public String password;

	public String realName;
}
