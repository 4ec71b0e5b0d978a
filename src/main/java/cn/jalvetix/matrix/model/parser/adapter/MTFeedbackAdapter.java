/*
 * Only gives the feedback reply its own type; all state is inherited.
 */
package cn.jalvetix.matrix.model.parser.adapter;

/**
 * Reply of feedback/create.xml: code and message only.
 */
public class MTFeedbackAdapter extends DefaultBasicAdapter {

	private static final long serialVersionUID = 1L;
}
