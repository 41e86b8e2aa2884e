package com.lorvadex.utilities.data;

import com.lorvadex.utilities.data.collections.PrimitiveCollectionAccessorsBase;

import java.util.ArrayList;
import java.util.List;

/**
 * A Table row when expressed in plain Java data structures
 */
public class BasicRow extends PrimitiveCollectionAccessorsBase<Integer>{

	/**
	 * Collection of values in this row.
	 */
	public List<Object> Values;
	
	/**
	 * Initializes a new {@link BasicRow} class.
	 */
	public BasicRow() {
		this.Values = new ArrayList<Object>();
	}
	
	/**
	 * Key is a zero-based position in Values; an out-of-range key throws IndexOutOfBoundsException
	 * from the list.
	 */
	@Override
	protected Object getValue(Integer key) {
		return this.Values.get(key);
	}
}
