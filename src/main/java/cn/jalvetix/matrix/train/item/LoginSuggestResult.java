/*
 * Holds the outcome of a login suggestion request: a status flag, an HTTP status code and the id
 * of the validation messages to show, each with a plain getter and setter.
 */
package cn.jalvetix.matrix.train.item;

public class LoginSuggestResult{
	public static class Data{
		
	}
	private String validateMessagesShowId;
	private boolean status;
	private int httpstatus;
	
	public int getHttpstatus() {
		return httpstatus;
	}
	public String getValidateMessagesShowId() {
		return validateMessagesShowId;
	}
	public boolean isStatus() {
		return status;
	}
	public void setHttpstatus(int httpstatus) {
		this.httpstatus = httpstatus;
	}
	public void setStatus(boolean status) {
		this.status = status;
	}
	public void setValidateMessagesShowId(String validateMessagesShowId) {
		this.validateMessagesShowId = validateMessagesShowId;
	}
}
