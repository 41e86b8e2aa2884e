/*
 * Checks three utilities: a hex round trip keeps leading zero bytes, Objects.in finds null among
 * its values, and awaitAny returns on an empty task list.
 */
package com.lorvadex.utilities;

import com.lorvadex.utilities.tasks.Task;
import com.lorvadex.utilities.tasks.TaskUtility;

import org.junit.Test;

import java.util.Collections;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertTrue;

public class UtilitiesTest {

	@Test
	public void fromHexReadsWhatToHexWrites() {
		// Two leading zero bytes must survive the round trip as two bytes each way.
		byte[] bytes = { 0x00, 0x00, (byte) 0xA1 };
		assertArrayEquals(bytes, Bytes.fromHex(Bytes.toHex(bytes)));
	}

	@Test
	public void aNullIsFoundAmongTheValues() {
		assertTrue(Objects.in((String) null, "a", null));
	}

	/**
	 * The 5000 ms timeout turns a wait that never ends into a failure.
	 */
	@Test(timeout = 5000)
	public void awaitingAnyOfNoTasksReturns() throws Exception {
		TaskUtility.awaitAny(Collections.<Task>emptyList());
	}
}
