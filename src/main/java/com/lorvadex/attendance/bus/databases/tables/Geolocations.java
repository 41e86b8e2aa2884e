/*
 * Describes the geolocations table as versioned entries rather than raw SQL. The constructor hands
 * the table name and VERSION to the base class. Each override appends column, index and constraint
 * entries to a list supplied by the base class.
 */
package com.lorvadex.attendance.bus.databases.tables;

import com.lorvadex.attendance.bus.databases.DatabaseObject;
import com.lorvadex.attendance.bus.databases.VersionedSqlStatement;

import java.util.List;

/**
 * Definition for the "Geolocations" database table
 */
public class Geolocations extends DatabaseTableBase {
	public final static String TABLE_NAME = "geolocations";
	/**
	 * Matches the highest version tag used below, 2. Only is_pending and its index carry that tag.
	 */
	public final static int VERSION = 2;
	
	/**
	 * Through IDatabaseTable.Columns this also inherits BaseColumns' _ID and _COUNT. Those are
	 * distinct from the plain "id" column declared here.
	 */
	public interface Columns extends IDatabaseTable.Columns {
		String ID = "id";
		String PARENT_ID = "parent_id";
		String PARENT_TYPE = "parent_type";
		String ACCURACY = "accuracy";
		String ALTITUDE = "altitude";
		String HEADING = "heading";
		String LATITUDE = "latitude";
		String LONGITUDE = "longitude";
		String SPEED = "speed";
		String TIMESTAMP_MILLIS = "timestamp_millis";
		String SERVER_ID = "server_id";
		String TIME_UPLOADED_MILLIS = "time_uploaded_millis";
		String UNIVNUM = "univnum";
		String EFFECTIVE_UNIVNUM = "effective_univnum";
		String IS_PENDING = "is_pending";
	}
	
	public Geolocations() {
		super(TABLE_NAME, VERSION);
	}
	
	/**
	 * Only id, parent_id and parent_type are not null, so an insert lacking any of them fails.
	 * parent_type compares case-insensitively, and nocase folds ASCII letters only.
	 */
	@Override
	protected void initializeColumnDefinitions(List<DatabaseObject> definitions) {
		// Called first so any base-class entries stay ahead of this table's in the list.
		super.initializeColumnDefinitions(definitions);
		
		// ID
		definitions.add(new DatabaseObject(Columns.ID, new VersionedSqlStatement("id text not null", 1)));
		
		// Parent ID
		definitions.add(new DatabaseObject(Columns.PARENT_ID, new VersionedSqlStatement("parent_id text not null", 1)));
		
		// Parent type
		definitions.add(new DatabaseObject(Columns.PARENT_TYPE, new VersionedSqlStatement("parent_type text not null collate nocase", 1)));
		
		// Accuracy
		definitions.add(new DatabaseObject(Columns.ACCURACY, new VersionedSqlStatement("accuracy real", 1)));
		
		// Altitude
		definitions.add(new DatabaseObject(Columns.ALTITUDE, new VersionedSqlStatement("altitude real", 1)));
		
		// Heading
		definitions.add(new DatabaseObject(Columns.HEADING, new VersionedSqlStatement("heading real", 1)));
		
		// Latitude
		definitions.add(new DatabaseObject(Columns.LATITUDE, new VersionedSqlStatement("latitude real", 1)));
		
		// Longitude
		definitions.add(new DatabaseObject(Columns.LONGITUDE, new VersionedSqlStatement("longitude real", 1)));
		
		// Speed
		definitions.add(new DatabaseObject(Columns.SPEED, new VersionedSqlStatement("speed real", 1)));
		
		// Timestamp millis
		definitions.add(new DatabaseObject(Columns.TIMESTAMP_MILLIS, new VersionedSqlStatement("timestamp_millis integer", 1)));
		
		// Server ID
		definitions.add(new DatabaseObject(Columns.SERVER_ID, new VersionedSqlStatement("server_id text", 1)));
		
		// Time the geolocation was uploaded
		definitions.add(new DatabaseObject(Columns.TIME_UPLOADED_MILLIS, new VersionedSqlStatement("time_uploaded_millis integer", 1)));
		
		// UnivNum
		definitions.add(new DatabaseObject(Columns.UNIVNUM, new VersionedSqlStatement("univnum text", 1)));
		
		// Effective UnivNum
		definitions.add(new DatabaseObject(Columns.EFFECTIVE_UNIVNUM, new VersionedSqlStatement("effective_univnum text", 1)));
		
		// Indicates whether there's a pending operation for the row
		definitions.add(new DatabaseObject(Columns.IS_PENDING, new VersionedSqlStatement("is_pending integer", 2)));
	}
	
	@Override
	protected void initializeIndexStatements(List<DatabaseObject> indexes) {
		super.initializeIndexStatements(indexes);
		
		// buildIndexName gets the same number twice, so the entry's name and the name in the
		// create statement agree.
		indexes.add(new DatabaseObject(buildIndexName(1), new VersionedSqlStatement(buildCreateIndexStatement(buildIndexName(1), false, Columns.ID), 1)));
		indexes.add(new DatabaseObject(buildIndexName(2), new VersionedSqlStatement(buildCreateIndexStatement(buildIndexName(2), false, Columns.SERVER_ID), 1)));
		indexes.add(new DatabaseObject(buildIndexName(3), new VersionedSqlStatement(buildCreateIndexStatement(buildIndexName(3), false, Columns.EFFECTIVE_UNIVNUM), 1)));
		// Tagged 2 like the is_pending column, so the index is never due before the column it
		// covers exists.
		indexes.add(new DatabaseObject(buildIndexName(4), new VersionedSqlStatement(buildCreateIndexStatement(buildIndexName(4), false, Columns.IS_PENDING), 2)));
	}
	
	@Override
	protected void initializeTableConstraints(List<DatabaseObject> constraints) {
		super.initializeTableConstraints(constraints);
		
		// With on conflict replace, SQLite deletes the clashing row and stores the new one instead
		// of failing. Example: inserting id "a" with effective_univnum "X" twice leaves one row
		// holding the second values. Inserting "a" with "Y" adds a second row.
		constraints.add(new DatabaseObject("", new VersionedSqlStatement(String.format("unique (%s, %s) on conflict replace", Columns.ID, Columns.EFFECTIVE_UNIVNUM), 1)));
	}
}
