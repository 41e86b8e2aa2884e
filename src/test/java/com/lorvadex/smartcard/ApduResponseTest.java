/*
 * A four-byte response prints its last two bytes as the status word and its first two as data.
 */
package com.lorvadex.smartcard;

import org.junit.Test;

import static org.junit.Assert.assertEquals;

public class ApduResponseTest {

	@Test
	public void theStatusHoldsBothStatusBytes() {
		assertEquals("SW=9000 Data=04A1", new ApduResponse(new byte[] { 0x04, (byte) 0xA1, (byte) 0x90, 0x00 }).toString());
	}
}
