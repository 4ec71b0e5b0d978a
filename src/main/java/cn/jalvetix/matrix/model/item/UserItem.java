/*
 * Holds the logged-in user's contact details, points and invitation code as text, on top of Item's
 * id and name.
 */
package cn.jalvetix.matrix.model.item;

/**
 * The logged-in user as login.xml returns it; all values are text (numToReview goes to a TextView).
 */
public class UserItem extends Item {

	private static final long serialVersionUID = 1L;

	private String telephone;

	/**
	 * Stored as given with no check; StringUtils.isValidEmail can test it.
	 */
	private String email;

	/**
	 * Points and the review count are kept as text, so parse them, for example with
	 * StringUtils.parseInt, before any arithmetic.
	 */
	private String point;

	private String invitationCode;

	private String numToReview;

	public String getTelephone() {
		return telephone;
	}

	public void setTelephone(String telephone) {
		this.telephone = telephone;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public String getPoint() {
		return point;
	}

	public void setPoint(String point) {
		this.point = point;
	}

	public String getInvitationCode() {
		return invitationCode;
	}

	public void setInvitationCode(String invitationCode) {
		this.invitationCode = invitationCode;
	}

	public String getNumToReview() {
		return numToReview;
	}

	public void setNumToReview(String numToReview) {
		this.numToReview = numToReview;
	}
}
