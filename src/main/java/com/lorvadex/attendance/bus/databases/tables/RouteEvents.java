package com.lorvadex.attendance.bus.databases.tables;

import com.lorvadex.attendance.bus.databases.DatabaseObject;
import com.lorvadex.attendance.bus.databases.VersionedSqlStatement;

import java.util.List;

/**
 * This class represents the "Route Events" database table.
 */

public final class RouteEvents extends DatabaseTableBase {
	/**
	 * Also written literally in the upgrade statements below, which need the same change if this
	 * name changes.
	 */
	public final static String TABLE_NAME = "route_events";
	/**
	 * Must be at least 4 so that download_status is added and the version 4 drop-column statements
	 * are run.
	 */
	public final static int VERSION = 4;
	
	public interface Columns extends IDatabaseTable.Columns {
		String ID = "id";
		String DESCRIPTION = "description";
		String ROUTE_ID = "route_id";
		String ATTENDANCE_DATE = "attendance_date";
		String SCHEDULED_START_TIME_MILLIS = "scheduled_start_time_millis";
		String SCHEDULED_END_TIME_MILLIS = "scheduled_end_time_millis";
		String TIME_STARTED_MILLIS = "time_started_millis";
		String TIME_ENDED_MILLIS = "time_ended_millis";
		String DOWNLOAD_STATUS = "download_status";
		String UNIVNUM = "univnum";
		String EFFECTIVE_UNIVNUM = "effective_univnum";
	}
	
	/**
	 * Passes the name and version to the base class, which builds the create and upgrade SQL from
	 * the definitions added below.
	 */
	public RouteEvents() {
		super(TABLE_NAME, VERSION);
	}
	
	@Override
	protected void initializeColumnDefinitions(List<DatabaseObject> definitions) {
		// Base definitions come first, so this table's columns are appended after any columns the
		// base class supplies.
		super.initializeColumnDefinitions(definitions);
		
		// This column will store the event's ID.
		definitions.add(new DatabaseObject(Columns.ID, new VersionedSqlStatement("id text not null", 1)));
		
		// This column will store the event's description.
		definitions.add(new DatabaseObject(Columns.DESCRIPTION, new VersionedSqlStatement("description text collate nocase", 1)));
		
		// Route ID
		definitions.add(new DatabaseObject(Columns.ROUTE_ID, new VersionedSqlStatement("route_id text not null", 1)));
		
		// Attendance date
		definitions.add(new DatabaseObject(Columns.ATTENDANCE_DATE, new VersionedSqlStatement("attendance_date text", 1)));
		
		// Scheduled Start Time
		definitions.add(new DatabaseObject(Columns.SCHEDULED_START_TIME_MILLIS, new VersionedSqlStatement("scheduled_start_time_millis integer", 1)));
		
		// Scheduled End Time
		definitions.add(new DatabaseObject(Columns.SCHEDULED_END_TIME_MILLIS, new VersionedSqlStatement("scheduled_end_time_millis integer", 1)));
		
		// This column will store the time the event started.
		definitions.add(new DatabaseObject(Columns.TIME_STARTED_MILLIS, new VersionedSqlStatement("time_started_millis integer", 1)));
		
		// This column will store the time the event ended.
		definitions.add(new DatabaseObject(Columns.TIME_ENDED_MILLIS, new VersionedSqlStatement("time_ended_millis integer", 1)));
		
		// Download status of the event.
		definitions.add(new DatabaseObject(Columns.DOWNLOAD_STATUS, new VersionedSqlStatement("download_status integer", 4)));
		
		// UnivNum.
		definitions.add(new DatabaseObject(Columns.UNIVNUM, new VersionedSqlStatement("univnum text", 1)));
		
		// Effective UnivNum.
		definitions.add(new DatabaseObject(Columns.EFFECTIVE_UNIVNUM, new VersionedSqlStatement("effective_univnum text", 1)));
	}
	
	@Override
	protected void initializeIndexStatements(List<DatabaseObject> indexes) {
		super.initializeIndexStatements(indexes);
		
		// Index for filtering by ID
		indexes.add(new DatabaseObject(buildIndexName(1), new VersionedSqlStatement(buildCreateIndexStatement(buildIndexName(1), false, Columns.ID), 1)));
		// Index for filtering by route ID
		indexes.add(new DatabaseObject(buildIndexName(2), new VersionedSqlStatement(buildCreateIndexStatement(buildIndexName(2), false, Columns.ROUTE_ID), 1)));
		// Index for filtering by effective univnum
		indexes.add(new DatabaseObject(buildIndexName(3), new VersionedSqlStatement(buildCreateIndexStatement(buildIndexName(3), false, Columns.EFFECTIVE_UNIVNUM), 1)));
		
		// Index for filtering events by attendance date.
		indexes.add(new DatabaseObject(buildIndexName(4), new VersionedSqlStatement(buildCreateIndexStatement(buildIndexName(4), false, Columns.ATTENDANCE_DATE), 1)));
	}
	
	@Override
	protected void initializeTableConstraints(List<DatabaseObject> constraints) {
		super.initializeTableConstraints(constraints);
		
		// Duplicate (id, effective_univnum) pairs replace the existing row instead of failing.
		constraints.add(new DatabaseObject("", new VersionedSqlStatement(String.format("unique (%s, %s) on conflict replace", Columns.ID, Columns.EFFECTIVE_UNIVNUM), 1)));
	}
	
	@Override
	protected void initializeUpgradeStatements(List<VersionedSqlStatement> statements) {
		// Base upgrade statements come before this table's own statements.
		super.initializeUpgradeStatements(statements);
		
		// Both of the following columns are removed in version 4.
		statements.add(new VersionedSqlStatement("alter table route_events drop column pinned", 4));
		// SQLite supports ALTER TABLE DROP COLUMN only from version 3.35 on. These statements run
		// only when a device moves from a version below 4 to version 4 or later, and a fresh
		// create never includes these columns.
		statements.add(new VersionedSqlStatement("alter table route_events drop column downloaded", 4));
	}
}
