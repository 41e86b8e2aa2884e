package com.lorvadex.utilities.data;

import java.util.ArrayList;
import java.util.List;

/**
 * Plain named group of tables; the table list starts empty and is never null after either
 * constructor.
 */
public class BasicSet {
	/**
	 * Name of the set.
	 */
	public String Name;
	/**
	 * Collection of tables composing the set.
	 */
	public List<BasicTable> Tables;
	
	/**
	 * Initializes a new {@link BasicSet} class.
	 */
	public BasicSet() {
		this.Name = "";
		this.Tables = new ArrayList<BasicTable>();
	}
	
	/**
	 * Initializes a new {@link BasicSet} class.
	 * @param name Name of the set.
	 */
	public BasicSet(final String name) {
		this();
		this.Name = name;
	}
	
}
