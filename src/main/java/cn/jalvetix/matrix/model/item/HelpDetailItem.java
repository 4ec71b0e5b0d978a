/*
 * Item holding one help question and its answer as public mutable fields.
 */
package cn.jalvetix.matrix.model.item;

public class HelpDetailItem extends Item {
	public String answer;
	public String question;
}
