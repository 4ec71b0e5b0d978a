/*
 * Appends each key and value as an immutable pair to a single list and hands out that list's
 * iterator, so iteration sees the pairs in the order they were put.
 */
package com.jalvetix.core;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.apache.commons.lang3.tuple.ImmutablePair;
import org.apache.commons.lang3.tuple.Pair;

/**
 * Ordered request parameters. Keeps insertion order and duplicate keys (array params such as
 * "x[]" repeat), and stores null values as given; Request skips empty ones when it builds a query.
 */
public class PairSet implements Iterable<Pair<String, String>> {

	private List<Pair<String, String>> mPairs = new ArrayList<Pair<String, String>>();

	public void put(String key, String value) {
		mPairs.add(new ImmutablePair<String, String>(key, value));
	}

	/**
	 * Other values go in as their String form; null stays null.
	 */
	public void put(String key, Object value) {
		// For example, put("count", 3) stores "3".
		put(key, value == null ? null : String.valueOf(value));
	}

	public int size() {
		return mPairs.size();
	}

	@Override
	public Iterator<Pair<String, String>> iterator() {
		// This is the list's own iterator, not a copy.
		return mPairs.iterator();
	}
}
