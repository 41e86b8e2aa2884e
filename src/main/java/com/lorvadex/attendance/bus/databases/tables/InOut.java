/*
 * Declares the in_out table's schema as versioned entries for the base class. The constructor
 * passes the name and VERSION, and the overrides append columns and eleven indexes. Unlike its
 * siblings, it has no effective_univnum column and adds no table constraint, so row identity rests
 * on id alone. Entry time is stored twice, as text and as integer milliseconds, and both are not
 * null.
 */
package com.lorvadex.attendance.bus.databases.tables;

import com.lorvadex.attendance.bus.databases.DatabaseObject;
import com.lorvadex.attendance.bus.databases.VersionedSqlStatement;

import java.util.List;

/**
 * Definition for the "In Out" database table
 */
public class InOut extends DatabaseTableBase {
	public final static String TABLE_NAME = "in_out";
	/**
	 * Matches the highest version tag below, 2, carried by is_pending and its index.
	 */
	public final static int VERSION = 2;
	
	public interface Columns extends IDatabaseTable.Columns {
		String ID = "id";
		String ATTENDANCE_CODE = "attendance_code";
		String EVENT_ID = "event_id";
		String ROUTE_ID = "route_id";
		String STOP_ID = "stop_id";
		String MEMBER_ID = "member_id";
		String DEVICE_ID = "device_id";
		String IN_OUT_CODE = "in_out_code";
		String ENTRY_TYPE = "entry_type";
		String ENTRY_TIME = "entry_time";
		String ENTRY_TIME_MILLIS = "entry_time_millis";
		String TAG_UID = "tag_uid";
		String IN_ROUTE = "in_route";
		String IS_VALID_STOP = "is_valid_stop";
		String SERVER_ID = "server_id";
		String TIME_UPLOADED_MILLIS = "time_uploaded_millis";
		String TIME_IGNORED_MILLIS = "time_ignored_millis";
		String IGNORE = "ignore";
		String UNIVNUM = "univnum";
		String IS_PENDING = "is_pending";
	}
	
	public InOut() {
		super(TABLE_NAME, VERSION);
	}
	
	/**
	 * id is unique on conflict replace at column level. Writing a row whose id already exists
	 * deletes the old row and keeps the new one, whatever its other fields. Event, route, member,
	 * device, in/out code, entry type and both entry times are not null, so an insert missing any
	 * of them fails. The two codes and entry type compare case-insensitively.
	 */
	@Override
	protected void initializeColumnDefinitions(List<DatabaseObject> definitions) {
		// Called first so base-class columns stay at the front of the list.
		super.initializeColumnDefinitions(definitions);
		
		// ID
		definitions.add(new DatabaseObject(Columns.ID, new VersionedSqlStatement("id text not null unique on conflict replace", 1)));
		
		// Attendance Code
		definitions.add(new DatabaseObject(Columns.ATTENDANCE_CODE, new VersionedSqlStatement("attendance_code text collate nocase", 1)));
		
		// Event ID
		definitions.add(new DatabaseObject(Columns.EVENT_ID, new VersionedSqlStatement("event_id text not null", 1)));
		
		// Route ID
		definitions.add(new DatabaseObject(Columns.ROUTE_ID, new VersionedSqlStatement("route_id text not null", 1)));
		
		// Stop ID
		definitions.add(new DatabaseObject(Columns.STOP_ID, new VersionedSqlStatement("stop_id text", 1)));
		
		// Member ID
		definitions.add(new DatabaseObject(Columns.MEMBER_ID, new VersionedSqlStatement("member_id text not null", 1)));
		
		// Device ID
		definitions.add(new DatabaseObject(Columns.DEVICE_ID, new VersionedSqlStatement("device_id text not null", 1)));
		
		// In Out Code
		definitions.add(new DatabaseObject(Columns.IN_OUT_CODE, new VersionedSqlStatement("in_out_code text not null collate nocase", 1)));
		
		// Entry Type
		definitions.add(new DatabaseObject(Columns.ENTRY_TYPE, new VersionedSqlStatement("entry_type text not null collate nocase", 1)));
		
		// Entry Time
		definitions.add(new DatabaseObject(Columns.ENTRY_TIME, new VersionedSqlStatement("entry_time text not null", 1)));
		
		// Entry Time Millis
		definitions.add(new DatabaseObject(Columns.ENTRY_TIME_MILLIS, new VersionedSqlStatement("entry_time_millis integer not null", 1)));
		
		// Tag UID
		definitions.add(new DatabaseObject(Columns.TAG_UID, new VersionedSqlStatement("tag_uid text", 1)));
		
		// In Route
		definitions.add(new DatabaseObject(Columns.IN_ROUTE, new VersionedSqlStatement("in_route integer", 1)));
		
		// Is Valid Stop
		definitions.add(new DatabaseObject(Columns.IS_VALID_STOP, new VersionedSqlStatement("is_valid_stop integer", 1)));
		
		// Server ID
		definitions.add(new DatabaseObject(Columns.SERVER_ID, new VersionedSqlStatement("server_id text", 1)));
		
		// Time Uploaded Millis
		definitions.add(new DatabaseObject(Columns.TIME_UPLOADED_MILLIS, new VersionedSqlStatement("time_uploaded_millis integer", 1)));
		
		// Time Ignored Millis
		definitions.add(new DatabaseObject(Columns.TIME_IGNORED_MILLIS, new VersionedSqlStatement("time_ignored_millis integer", 1)));
		
		// Ignore
		definitions.add(new DatabaseObject(Columns.IGNORE, new VersionedSqlStatement("ignore integer", 1)));
		
		// UnivNum
		definitions.add(new DatabaseObject(Columns.UNIVNUM, new VersionedSqlStatement("univnum text", 1)));
		
		// Indicates whether there's a pending operation for the row
		definitions.add(new DatabaseObject(Columns.IS_PENDING, new VersionedSqlStatement("is_pending integer", 2)));
	}
	
	/**
	 * Composite indexes are ordered. SQLite uses one only when a query constrains its leading
	 * columns, so every multi-column index here starts with event_id, then member_id.
	 */
	@Override
	protected void initializeIndexStatements(List<DatabaseObject> indexes) {
		super.initializeIndexStatements(indexes);
		
		// Index for filtering by Event ID
		indexes.add(new DatabaseObject(buildIndexName(1), new VersionedSqlStatement(buildCreateIndexStatement(buildIndexName(1), false, Columns.EVENT_ID), 1)));
		// Index for filtering by Member ID
		indexes.add(new DatabaseObject(buildIndexName(2), new VersionedSqlStatement(buildCreateIndexStatement(buildIndexName(2), false, Columns.MEMBER_ID), 1)));
		// Index for filtering by In Out Code
		indexes.add(new DatabaseObject(buildIndexName(3), new VersionedSqlStatement(buildCreateIndexStatement(buildIndexName(3), false, Columns.IN_OUT_CODE), 1)));
		// Separate index because stop_id is only the third column of the composite index below.
		// That index cannot serve a lookup on stop_id alone.
		indexes.add(new DatabaseObject(buildIndexName(4), new VersionedSqlStatement(buildCreateIndexStatement(buildIndexName(4), false, Columns.STOP_ID), 1)));
		// Index for filtering by Event ID and Member ID
		indexes.add(new DatabaseObject(buildIndexName(5), new VersionedSqlStatement(buildCreateIndexStatement(buildIndexName(5), false, Columns.EVENT_ID, Columns.MEMBER_ID), 1)));
		// Index for filtering by Event ID, Member ID, and In Out Code
		indexes.add(new DatabaseObject(buildIndexName(6), new VersionedSqlStatement(buildCreateIndexStatement(buildIndexName(6), false, Columns.EVENT_ID, Columns.MEMBER_ID, Columns.IN_OUT_CODE), 1)));
		// Index for filtering by Event ID, Member ID, and Stop ID
		indexes.add(new DatabaseObject(buildIndexName(7), new VersionedSqlStatement(buildCreateIndexStatement(buildIndexName(7), false, Columns.EVENT_ID, Columns.MEMBER_ID, Columns.STOP_ID), 1)));
		// Numbers run on with no gaps. A new index should take the next unused number, since a
		// repeated number yields a repeated name.
		indexes.add(new DatabaseObject(buildIndexName(8), new VersionedSqlStatement(buildCreateIndexStatement(buildIndexName(8), false, Columns.SERVER_ID), 1)));
		indexes.add(new DatabaseObject(buildIndexName(9), new VersionedSqlStatement(buildCreateIndexStatement(buildIndexName(9), false, Columns.IGNORE), 1)));
		indexes.add(new DatabaseObject(buildIndexName(10), new VersionedSqlStatement(buildCreateIndexStatement(buildIndexName(10), false, Columns.UNIVNUM), 1)));
		// Tagged 2 like the is_pending column, so the index is due only once the column exists.
		indexes.add(new DatabaseObject(buildIndexName(11), new VersionedSqlStatement(buildCreateIndexStatement(buildIndexName(11), false, Columns.IS_PENDING), 2)));
	}
}
