/*
 * Adds nothing to DefaultBasicAdapter; its type alone marks the reply kind.
 */
package cn.jalvetix.matrix.model.parser.adapter;

/**
 * Reply of user/regist.xml and the verify code request: code and message only.
 */
public class MTRegisterAdapter extends DefaultBasicAdapter {

	private static final long serialVersionUID = 1L;
}
