/*
 * Checks that the next notification id differs from the fixed ACTIVITY_RECOGNITION broadcast id.
 */
package com.lorvadex.attendance.bus.common.broadcasts;

import org.junit.Test;

import static org.junit.Assert.assertNotEquals;

public class BroadcastIdsTest {

	@Test
	public void theNextIdIsNotOneAlreadyTaken() {
		assertNotEquals(BroadcastIds.ACTIVITY_RECOGNITION.intValue(), BroadcastIds.getNextNotificationIdCounter());
	}
}
