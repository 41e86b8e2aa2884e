package com.lorvadex.utilities.data;

/**
 * A data structure that holds four values.
 *
 * @param <TItem1> The type of the first item
 * @param <TItem2> The type of the second item
 * @param <TItem3> The type of the third item
 * @param <TItem4> The type of the fourth item
 */
public class Tuple4<TItem1, TItem2, TItem3, TItem4> extends Tuple3<TItem1, TItem2, TItem3>
{
	// Private Fields
	
	/**
	 * The fourth item in this tuple.
	 */
	protected TItem4 _item4;
	
	// Constructors
	
	/**
	 * Instantiates a new instance of <i>Tuple4</i> so that the
	 * <b>Item1</b>, <b>Item2</b>, <b>Item3</b>, and <b>Item4</b>
	 * properties are set to their default values.
	 */
	public Tuple4()
	{
		// All four items stay null.
		super();
	}
	
	/**
	 * Instantiates a new instance of <i>Tuple4</i> using the values
	 * provided as the new <b>Item1</b>, <b>Item2</b>, <b>Item3</b>,
	 * and <b>Item4</b> property values, respectively.
	 * 
	 * @param item1 The new value for this instance's <b>Item1</b> property.
	 * @param item2 The new value for this instance's <b>Item2</b> property.
	 * @param item3 The new value for this instance's <b>Item3</b> property.
	 * @param item4 The new value for this instance's <b>Item4</b> property.
	 */
	public Tuple4(TItem1 item1, TItem2 item2, TItem3 item3, TItem4 item4)
	{
		// The first three items are stored through the Tuple3 constructor.
		super(item1, item2, item3);
		// The fourth item is stored by reference.
		this._item4 = item4;
	}
	
	// Public Properties

	/**
	 * Gets the fourth item in this tuple.
	 */
	public TItem4 getItem4()
	{
		// May be null when the no-argument constructor was used.
		return this._item4;
	}

	/**
	 * Gets or sets the fourth item in this tuple.
	 */
	public void setItem4(TItem4 item4)
	{
		// Replaces the fourth item; null is accepted.
		this._item4 = item4;
	}
}
