/*
 * Adds an element list to the code and message that every reply carries. Parsers call add as
 * elements close.
 */
package cn.jalvetix.matrix.model.parser.adapter;

import java.util.ArrayList;
import java.util.List;

/**
 * A reply that carries a list of elements, kept in reply order.
 */
public class BasicAdapter<E> extends DefaultBasicAdapter {

	private static final long serialVersionUID = 1L;

	protected List<E> mList = new ArrayList<E>();

	public void add(E item) {
		mList.add(item);
	}

	public E get(int index) {
		return mList.get(index);
	}

	public int size() {
		return mList.size();
	}

	/**
	 * Returns the live list, so changes made by the caller change this adapter too.
	 */
	public List<E> getList() {
		return mList;
	}

	public void setList(List<E> list) {
		mList = list;
	}

	public void clear() {
		mList.clear();
	}
}
