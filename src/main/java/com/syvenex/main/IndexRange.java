/*
 * Holds a run of count indexes starting at first and answers whether an index falls inside it.
 */
package com.syvenex.main;

public class IndexRange {
	private int first;
	private int count;
	public IndexRange(){
		this(0,0);
	}
	public IndexRange(int first, int count) {
		this.first = first;
		this.count = count;
	}
	public int getFirst() {
		return first;
	}

	/**
	 * For first 3 and count 4 the last index is 6; a count of 0 makes contains false for every
	 * index.
	 */
	public int getLast() {
		return getFirst() + getCount() - 1;
	}

	public int getCount() {
		return count;
	}

	public boolean contains(int index) {
		return index >= getFirst() && index <= getLast();
	}

}
