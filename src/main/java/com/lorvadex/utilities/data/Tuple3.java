package com.lorvadex.utilities.data;

/**
 * A data structure that holds three values.
 *
 * @param <TItem1> The type of the first item
 * @param <TItem2> The type of the second item
 * @param <TItem3> The type of the third item
 */
public class Tuple3<TItem1, TItem2, TItem3> extends Tuple2<TItem1, TItem2>
{
	// Private Fields
	
	/**
	 * The third item in this tuple.
	 */
	protected TItem3 _item3;
	
	// Constructors
	
	/**
	 * Instantiates a new instance of <i>Tuple3</i> so that the
	 * <b>Item1</b>, <b>Item2</b>, and <b>Item3</b> properties
	 * are set to their default values.
	 */
	public Tuple3()
	{
		// The first two items start null and the third stays null as well.
		super();
	}
	
	/**
	 * Instantiates a new instance of <i>Tuple3</i> using the values
	 * provided as the new <b>Item1</b>, <b>Item2</b>, and <b>Item3</b>
	 * property values, respectively.
	 * 
	 * @param item1 The new value for this instance's <b>Item1</b> property.
	 * @param item2 The new value for this instance's <b>Item2</b> property.
	 * @param item3 The new value for this instance's <b>Item3</b> property.
	 */
	public Tuple3(TItem1 item1, TItem2 item2, TItem3 item3)
	{
		// The first two items are stored by the Tuple2 constructor.
		super(item1, item2);
		// The third item is stored by reference.
		this._item3 = item3;
	}
	
	// Public Properties

	/**
	 * Gets the third item in this tuple.
	 */
	public TItem3 getItem3()
	{
		// May be null when the no-argument constructor was used.
		return this._item3;
	}

	/**
	 * Gets or sets the third item in this tuple.
	 */
	public void setItem3(TItem3 item3)
	{
		// Replaces the third item; null is accepted.
		this._item3 = item3;
	}
}
