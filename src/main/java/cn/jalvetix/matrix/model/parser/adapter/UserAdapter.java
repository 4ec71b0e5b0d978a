/*
 * Holds the single UserItem that MTUserParser passes in when the user element closes.
 */
package cn.jalvetix.matrix.model.parser.adapter;

import cn.jalvetix.matrix.model.item.UserItem;

/**
 * The user that login.xml returns.
 */
public class UserAdapter extends DefaultBasicAdapter {

	private static final long serialVersionUID = 1L;

	private UserItem user;

	public UserItem getUser() {
		return user;
	}

	public void setUser(UserItem user) {
		this.user = user;
	}
}
