package com.lorvadex.smartcard;

/**
 * Represents the final packaged information to pass to the smart card.  Contains a non-varying part
 * & a varying part.  It contains the CLA, INS, P1, P2 CLA values required for every command.
 * The P3 value represents the data or response length.  The index offsets 0 (CLA) to 3 (P2) & 4
 * (PL) -> N (DATA) or 4 (PL) -> N (LE)/ give the exact positions of the elements
 * within the encoded byte[].
 */
public class ApduCommand
{
	/** The minimum length for an APDU command. */
	public static final int APDU_MIN_LENGTH = 4;
	
	/** the command class identifier for the command.*/
	private byte _commandClass;
	
	/** the data bytes for the command.*/
	private byte[] _data;
	
	/** The instruction identifier for the command.*/
	private byte _instruction;
	
	/** The P1 (first parameter) for the command.*/
	private byte _p1;
	
	/** The P2 (second parameter) for the command.*/
	private byte _p2;
	
	/** The expected response length.*/
	private Byte _responseLength;
	
	/**
	 * Creates an instance of the ApduCommand class.
	 * @param commandClass the command class value.
	 * @param instruction the instruction value.
	 * @param p1 the P1 value.
	 * @param p2 the P2 value.
	 * @param data ther data bytes.  Can be passed as null if no data should be sent.
	 * @param responseLength the expected length of a response, null for no response expected.
	 */public ApduCommand(byte commandClass, byte instruction, byte p1, byte p2, byte[] data, Byte responseLength)
	{
		_commandClass = commandClass;
		_instruction = instruction;
		_p1 = p1;
		_p2 = p2;
		_data = data;
		_responseLength = responseLength;
	}
	
	/**
	 * Updates the command information using the indicated parameters.
	 * @param param the parameters from which to update.
	 */
	public final void update(final ApduParam param)
	{
		// Each field is overwritten only when its matching use flag in the parameter is set, so a
		// default ApduParam leaves this command unchanged. The command class flag is never
		// consulted, so a parameter's command class is ignored here.
		if (param.getUseData())
			_data = param.getData();
		
		if (param.getUseLength())
			_responseLength = param.getLength();
		
		if (param.getUseP1())
			_p1 = param.getP1();
		
		if (param.getUseP2())
			_p2 = param.getP2();
		
		// The channel replaces the logical channel bits of the current class, so calling update
		// twice with a channel applies it once. For example, class 0x00 with channel 1 becomes
		// 0x01, and stays 0x01.
		if (param.getUseChannel())
			_commandClass = (byte) ((_commandClass & 0xFC) | param.getChannel());
	}
	
	/**
	 * Gets the byte sequence for the command.
	 * @return the byte sequence for the command.
	 */
	public byte[] getBytes()
	{
		// Layout is CLA INS P1 P2, then an optional length byte plus data, then an optional Le
		// byte. For example, 3 data bytes and a response length give 4 + 4 + 1 = 9 bytes.
		int length = APDU_MIN_LENGTH;
		if (_data != null)
		{
			length += (_data.length + 1);
		}
		
		if (_responseLength != null)
			length += 1;
		
		byte[] commandBytes = new byte[length];
		
		// CLA
		commandBytes[0] = _commandClass;
		
		// INS
		commandBytes[1] = _instruction;
		
		// P1
		commandBytes[2] = _p1;
		
		// P2
		commandBytes[3] = _p2;
		
		// Copy the data, prefixed by its length.
		if (_data != null)
		{
			// Copy the data
			commandBytes[4] = (byte) _data.length;
			// Data starts at offset 5 because offset 4 holds its length. The length is cast to a
			// byte, so data longer than 255 bytes does not fit in that byte.
			System.arraycopy(_data, 0, commandBytes, 5, _data.length);
		}

		// Now add the value of the response length (Le) - note: this position will always be the
		// last position of the array
		if (_responseLength != null)
			commandBytes[commandBytes.length - 1] = _responseLength;
		
		return commandBytes;
	}
	
	/**
	 * Gets the command class for the APDU.
	 * @return the command class.
	 */
	public byte getCommandClass()
	{
		return _commandClass;
	}

	/**
	 * Gets the data bytes for the APDU.
	 * @return the data bytes for the APDU.
	 */
	public byte[] getData()
	{
		return _data;
	}

	/**
	 * Gets the Instruction byte (INS) for the APDU.
	 * @return the Instruction byte for the APDU.
	 */
	public byte getInstruction()
	{
		return _instruction;
	}
	
	/**
	 * Gets the P1 value for the APDU.
	 * @return the P1 value for the APDU.
	 */
	public byte getP1()
	{
		return _p1;
	}

	/**
	 * Gets the P2 value for the APDU.
	 * @return the P2 value for the APDU.
	 */
	public byte getP2()
	{
		return _p2;
	}
	
	/**
	 * Gets the 'P3' value for the APDU - the length of the data to send, or 0 if there is no data.
	 * @return the P3 value for the APDU.
	 */
	public Byte getP3()
	{
		// A zero is returned both for null data and for an empty array, so the two cases cannot be
		// told apart from P3.
		if (_data != null)
			return (byte) _data.length;
		else
			return (byte) 0;
	}
	
	/**
	 * Gets a byte indicating how many bytes are expected in the response.
	 * @return A byte indicating how many bytes are expected in the response.
	 */
	public Byte getResponseLength()
	{
		return _responseLength;
	}
	
	@Override
	public String toString()
	{
		String dataString = null;
		if (_data != null)
		{
			StringBuilder dataBuilder = new StringBuilder(_data.length * 2);
			for (int i = 0; i < _data.length; i++)
				dataBuilder.append(String.format("%02X", _data[i]));
			dataString = "Data=" + dataBuilder.toString();
		}
		
		StringBuilder strBuilder = new StringBuilder();
		// Only Class uses a plain two-digit width. The other fields use the widths 12, 22, 32 and
		// 42, so they are padded with leading spaces.
		strBuilder.append(String.format("Class=%02X Ins=%12X P1=%22X P2=%32X P3=%42X ",
				_commandClass, _instruction, _p1, _p2, getP3()));
		
		// No separator is appended between the data text and the response length text.
		if (_data != null)
			strBuilder.append(dataString);
		
		if (_responseLength != null)
		{
			strBuilder.append("Response Length=");
			strBuilder.append(_responseLength);
		}
		
		return strBuilder.toString();
	}
}
