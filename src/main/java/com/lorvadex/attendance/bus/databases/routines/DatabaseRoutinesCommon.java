/*
 * Runs SQLite ANALYZE on the named table through the app's writable database, but only while the
 * application state machine reports Initialized; in any other state it does nothing.
 */
package com.lorvadex.attendance.bus.databases.routines;

import com.lorvadex.attendance.bus.state_machines.ApplicationStateMachine;

public final class DatabaseRoutinesCommon
{
	public static void rebuildTableStatistics(String tableName)
	{
		ApplicationStateMachine stateMachine = ApplicationStateMachine.getInstance();
		if (stateMachine.isInState(ApplicationStateMachine.States.Initialized))
		{
			stateMachine.getAppDatabaseHelper().getWritableDatabase().execSQL("analyze " + tableName);
		}
	}

}
