/*
 * Adds the update flag to the shared code and message.
 */
package cn.jalvetix.matrix.model.parser.adapter;

/**
 * Reply of a user data update: update is "Y" when the change was made.
 */
public class MTUserInfoUpdateAdapter extends DefaultBasicAdapter {

	private static final long serialVersionUID = 1L;

	/**
	 * Null when the data element had no update attribute.
	 */
	private String update;

	public String getUpdate() {
		return update;
	}

	public void setUpdate(String update) {
		this.update = update;
	}
}
