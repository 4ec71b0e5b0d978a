/*
 * Holds one review as text fields on top of Item. The praise, complaint and free-text parts are
 * separate, and any of them may be null.
 */
package cn.jalvetix.matrix.model.item.hotel;

import cn.jalvetix.matrix.model.item.Item;

/**
 * One guest review of a hotel: who wrote it and when, with its praise, complaint and free text.
 */
public class HotelReviewItem extends Item {

	private static final long serialVersionUID = 1L;

	private String userName;
	private String userId;
	/**
	 * Raw text. StringUtils.convertDate can reformat it and gives the text back unchanged when it
	 * does not parse with the given pattern.
	 */
	private String entryDatetime;
	private String positiveContent;
	private String negativeContent;
	/**
	 * cusomContent holds the free text and keeps that spelling in its getter and setter.
	 */
	private String cusomContent;

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getEntryDatetime() {
		return entryDatetime;
	}

	public void setEntryDatetime(String entryDatetime) {
		this.entryDatetime = entryDatetime;
	}

	public String getPositiveContent() {
		return positiveContent;
	}

	public void setPositiveContent(String positiveContent) {
		this.positiveContent = positiveContent;
	}

	public String getNegativeContent() {
		return negativeContent;
	}

	public void setNegativeContent(String negativeContent) {
		this.negativeContent = negativeContent;
	}

	public String getCusomContent() {
		return cusomContent;
	}

	public void setCusomContent(String cusomContent) {
		this.cusomContent = cusomContent;
	}
}
