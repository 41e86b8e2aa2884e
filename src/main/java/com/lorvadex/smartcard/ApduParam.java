package com.lorvadex.smartcard;

/**
 * Represents a set of 'overriding' APDU parameters that can be used to send to a smart card
 * in order to modify a prepared message.
 */
public class ApduParam
{
	/** A channel value - only modifies a Class value. */
	private byte _channel = 0;

	/** The command class of the APDU. */
	private byte _commandClass = 0;
	
	private byte[] _data = null;
	
	private Byte _length = null;
	
	private byte _p1 = 0;
	
	private byte _p2 = 0;
	
	private boolean _useChannel = false;
	
	private boolean _useCommandClass = false;
	
	private boolean _useData = false;
	
	private boolean _useLength = false;
	
	private boolean _useP1 = false;
	
	private boolean _useP2 = false;
	
	
	/**
	 * Instantiates a new instance of the ApduParam class.
	 */
	public ApduParam()
	{
	}

	/**
	 * Every value passed here except a null length is marked as used, including a null data array, so update will clear
	 * the command's data in that case.
	 */
	public ApduParam(byte commandClass, byte p1, byte p2, byte[] data, Byte length)
	{
		setCommandClass(commandClass);
		setP1(p1);
		setP2(p2);
		setData(data);
		if (length != null)
		{
			setLength(length);
		}
	}
	
	/**
	 * Instantiates a new instance of the ApduParam class, filling it values from
	 * another instance.
	 */
	public ApduParam(ApduParam copy)
	{
		// The data array is deep-copied so the copy and the source never share an array. All other
		// fields are values or immutable Byte references.
		if (copy._data != null)
		{
			_data = new byte[copy._data.length];
			System.arraycopy(copy._data, 0, _data, 0, copy._data.length);
		}
		
		this._commandClass = copy._commandClass;
		this._channel = copy._channel;
		this._p1 = copy._p1;
		this._p2 = copy._p2;
		this._length = copy._length;
		
		this._useChannel = copy._useChannel;
		this._useCommandClass = copy._useCommandClass;
		this._useData = copy._useData;
		this._useLength = copy._useLength;
		this._useP1 = copy._useP1;
		this._useP2 = copy._useP2;
	}
	
	/**
	 * Clones this instance.
	 * @return The cloned instance of this instance.
	 */
	public final ApduParam Clone()
	{
		return new ApduParam(this);
	}
	
	/**
	 * Resets the values of this instance and marks none of them as used.
	 */
	public final void Reset()
	{
		_commandClass = 0;
		_channel = 0;
		_p1 = _p2 = 0;
		_data = null;
		// Reset leaves the length at -1 rather than the null that a new instance starts with.
		// Because the use flag is cleared, update still ignores it.
		_length = (byte) -1;		
		_useChannel = _useCommandClass = _useData = _useLength = _useP1 = _useP2 = false;
	}
	
	/**
	 * Gets channel value set for this instance.
	 * @return Gets channel value set for this instance.
	 */
	public byte getChannel()
	{
		return _channel;
	}
	
	/**
	 * Gets command class value set for this instance.
	 * @return Gets command class value set for this instance.
	 */
	public byte getCommandClass()
	{
		return _commandClass;
	}
	
	/**
	 * Gets data value set for this instance.
	 * @return Gets data value set for this instance.
	 */
	public byte[] getData()
	{
		return _data;
	}
	
	/**
	 * Gets length set for this instance.
	 * @return length set for this instance.
	 */
	public Byte getLength()
	{
		return _length;
	}
	
	/**
	 * Gets the P2 set for this instance.
	 * @return the P2 set for this instance.
	 */
	public byte getP2()
	{
		return _p2;
	}
	
	/**
	 * Gets the P1 set for this instance.
	 * @return the P1 set for this instance.
	 */
	public byte getP1()
	{
		return _p1;
	}
	
	/**
	 * Gets whether or not to use the channel value for this instance.
	 * @return whether or not to use the channel value for this instance.
	 */
	public boolean getUseChannel()
	{
		return _useChannel;
	}
	
	/**
	 * Gets whether or not to use the command class value for this instance.
	 * @return whether or not to use the command class value for this instance.
	 */
	public boolean getUseCommandClass()
	{
		return _useCommandClass;
	}
	
	/**
	 * Gets whether or not to use the data value for this instance.
	 * @return whether or not to use the data value for this instance.
	 */
	public boolean getUseData()
	{
		return _useData;
	}
	
	/**
	 * Gets whether or not to use the length value for this instance.
	 * @return whether or not to use the length value for this instance.
	 */
	public boolean getUseLength()
	{
		return _useLength;
	}
	
	/**
	 * Gets whether or not to use the P1 value for this instance.
	 * @return whether or not to use the P1 value for this instance.
	 */
	public boolean getUseP1()
	{
		return _useP1;
	}
	
	/**
	 * Gets whether or not to use the P2 value for this instance.
	 * @return whether or not to use the P2 value for this instance.
	 */
	public boolean getUseP2()
	{
		return _useP2;
	}
	
	/**
	 * Sets the channel value for this instance.
	 * @param value the value to set.
	 */
	public void setChannel(byte value)
	{
		_channel = value;
		_useChannel = true;
	}
	
	/**
	 * Sets the command class value for this instance.
	 * @param value the value to set.
	 */
	public void setCommandClass(byte value)
	{
		_commandClass = value;
		_useCommandClass = true;
	}
	
	/**
	 * Sets the P1 value for this instance.
	 * @param value the value to set.
	 */
	public void setP1(byte value)
	{
		_p1 = value;
		_useP1 = true;
	}
	
	/**
	 * Sets the P2 value for this instance.
	 * @param value the value to set.
	 */
	public void setP2(byte value)
	{
		_p2 = value;
		_useP2 = true;
	}
	
	/**
	 * Sets the data value for this instance.
	 * @param value the value to set.
	 */
	public void setData(byte[] value)
	{
		// The array is stored by reference, so later changes the caller makes to it are visible to
		// any command updated from this instance.
		_data = value;
		_useData = true;
	}
	
	/**
	 * Sets the length value for this instance.
	 * @param value the value to set.
	 */
	public void setLength(byte value)
	{
		_length = value;
		_useLength = true;
	}
}
