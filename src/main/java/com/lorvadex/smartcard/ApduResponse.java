package com.lorvadex.smartcard;

/**
 * The parsed information from the response of a smart card
 */
public class ApduResponse
{
	/**
	 * The length of the Status values (SW1 & SW2) within the byte[] response of the smart card.
	 */
	public static final int SW_LENGTH = 2;
	
	/** The value for the first status byte (SW1) for a response indicating success. */
	public static final byte SW1_SUCCESS = (byte) 0x90;

	/** The value for the second status byte (SW2) for a response indicating success. */
	public static final byte SW2_SUCCESS = (byte) 0x00;

	/** The data returned by the smart card. */
	private byte[] _data = null;

	/** the first status byte from the smart card. */
	private byte _sw1;

	/** The last status byte from the smart card. */
	private byte _sw2;

	/**
	 * Creates an instance of the ApduResponse class.
	 * @param response the response from the smart card, ending with the two status bytes.
	 */
	public ApduResponse(byte[] response)
	{
		// The response must hold at least the two status bytes, otherwise the indexing below
		// throws. With exactly two bytes the data stays null rather than an empty array.
		if (response.length > SW_LENGTH)
		{
			_data = new byte[response.length - SW_LENGTH];
			System.arraycopy(response, 0, _data, 0, response.length - SW_LENGTH);
		}

		_sw1 = response[response.length - SW_LENGTH];
		_sw2 = response[response.length - SW_LENGTH + 1];
	}

	/**
	 * Gets the data returned from the response.
	 * @return the data returned from the response.
	 */
	public byte[] getData()
	{
		return _data;
	}

	/**
	 * Gets the status bytes combined into a single int value, SW1 in the high byte.
	 * @return the status bytes combined into a single int value, for example 0x9000.
	 */
	public int getStatus()
	{
		return ((_sw1 & 0xFF) << 8) | (_sw2 & 0xFF);
	}

	/**
	 * Gets the first status byte (SW1).
	 * @return the first status byte.
	 */
	public byte getSw1()
	{
		return _sw1;
	}

	/**
	 * Gets the last status byte (SW2).
	 * @return the last status byte.
	 */
	public byte getSw2()
	{
		return _sw2;
	}

	/**
	 * Gets whether or no the response indicates success at the logical layer.
	 * @param response the response to evaluate for success.
	 * @return whether or no the response indicates success at the logical layer.
	 */
	public static boolean isSuccessful(ApduResponse response)
	{
		// A null response is reported as unsuccessful rather than throwing.
		if (response != null && response._sw1 == SW1_SUCCESS && response._sw2 == SW2_SUCCESS)
			return true;
		return false;
	}

	@Override
	public String toString()
	{
		String dataString = null;

		String swString = String.format("SW=%04X", getStatus());

		if (_data != null)
		{
			StringBuilder dataBuilder = new StringBuilder(_data.length * 2);
			for (int i = 0; i < _data.length; i++)
				dataBuilder.append(String.format("%02X", _data[i]));
			dataString = "Data=" + dataBuilder.toString();
		}

		if (dataString == null)
			return swString;
		else
			return swString + " " + dataString;
	}
}
