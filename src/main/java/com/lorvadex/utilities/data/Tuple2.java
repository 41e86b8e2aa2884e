package com.lorvadex.utilities.data;

/**
 * A data structure that holds two values.
 *
 * @param <TItem1> The type of the first item
 * @param <TItem2> The type of the second item
 */
public class Tuple2<TItem1, TItem2>
{
	// Private Fields
	
	/**
	 * The first item in this tuple.
	 */
	protected TItem1 _item1;
	
	/**
	 * The second item in this tuple.
	 */
	protected TItem2 _item2;
	
	// Constructors
	
	/**
	 * Instantiates a new instance of <i>Tuple2</i> so that the
	 * <b>Item1</b> and <b>Item2</b> properties are set to their
	 * default values.
	 */
	public Tuple2()
	{
		// Both items keep their field defaults, which are null.
		;
	}
	
	/**
	 * Instantiates a new instance of <i>Tuple2</i> using the values
	 * provided as the new <b>Item1</b> and <b>Item2</b> property
	 * values, respectively.
	 * 
	 * @param item1 The new value for this instance's <b>Item1</b> property.
	 * @param item2 The new value for this instance's <b>Item2</b> property.
	 */
	public Tuple2(TItem1 item1, TItem2 item2)
	{
		// Stored by reference; no copy is made.
		this._item1 = item1;
		this._item2 = item2;
	}
	
	// Public Properties
	
	/**
	 * Gets the first item in this tuple.
	 */
	public TItem1 getItem1()
	{
		// May be null when the no-argument constructor was used.
		return this._item1;
	}
	
	/**
	 * Gets the second item in this tuple.
	 */
	public TItem2 getItem2()
	{
		// May be null when the no-argument constructor was used.
		return this._item2;
	}
	
	/**
	 * Gets or sets the first item in this tuple.
	 */
	public void setItem1(TItem1 item1)
	{
		// Replaces the first item; any value, including null, is accepted.
		this._item1 = item1;
	}
	
	/**
	 * Gets or sets the second item in this tuple.
	 */
	public void setItem2(TItem2 item2)
	{
		// Replaces the second item; any value, including null, is accepted.
		this._item2 = item2;
	}
}
