/*
 * Declares the member_photos schema through the shared base class, with every entry at version 1.
 * The constructor passes name and VERSION, and each override appends versioned columns, indexes
 * and one table constraint. A row is identified by the (id, effective_univnum) pair rather than by
 * id alone.
 */
package com.lorvadex.attendance.bus.databases.tables;

import com.lorvadex.attendance.bus.databases.DatabaseObject;
import com.lorvadex.attendance.bus.databases.VersionedSqlStatement;

import java.util.List;

/**
 * This class represents the "Member Photos" database table.
 */

public final class MemberPhotos extends DatabaseTableBase {
	public final static String TABLE_NAME = "member_photos";
	/**
	 * Every entry below is tagged 1, matching this value.
	 */
	public final static int VERSION = 1;
	
	public interface Columns extends IDatabaseTable.Columns {
		String ID = "id";
		String NAME = "name";
		String EXTENSION = "extension";
		String SIZE = "size";
		String MEMBER_ID = "member_id";
		String MEMBER_TYPE = "member_type";
		String LAST_MODIFIED_MILLIS = "last_modified_millis";
		String UNIVNUM = "univnum";
		String EFFECTIVE_UNIVNUM = "effective_univnum";
	}
	
	public MemberPhotos() {
		super(TABLE_NAME, VERSION);
	}
	
	@Override
	protected void initializeColumnDefinitions(List<DatabaseObject> definitions) {
		super.initializeColumnDefinitions(definitions);
		
		definitions.add(new DatabaseObject(Columns.ID, new VersionedSqlStatement("id text not null", 1)));
		
		definitions.add(new DatabaseObject(Columns.NAME, new VersionedSqlStatement("name text", 1)));
		
		definitions.add(new DatabaseObject(Columns.EXTENSION, new VersionedSqlStatement("extension text", 1)));
		
		// The declared type "number" gets NUMERIC affinity in SQLite. Text that looks numeric is
		// stored as an integer or real; last_modified_millis behaves the same way.
		definitions.add(new DatabaseObject(Columns.SIZE, new VersionedSqlStatement("size number", 1)));
		
		definitions.add(new DatabaseObject(Columns.MEMBER_ID, new VersionedSqlStatement("member_id text", 1)));
		
		definitions.add(new DatabaseObject(Columns.MEMBER_TYPE, new VersionedSqlStatement("member_type text collate nocase", 1)));
		
		definitions.add(new DatabaseObject(Columns.LAST_MODIFIED_MILLIS, new VersionedSqlStatement("last_modified_millis number", 1)));
		
		definitions.add(new DatabaseObject(Columns.UNIVNUM, new VersionedSqlStatement("univnum text", 1)));
		
		definitions.add(new DatabaseObject(Columns.EFFECTIVE_UNIVNUM, new VersionedSqlStatement("effective_univnum text", 1)));
	}
	
	@Override
	protected void initializeIndexStatements(List<DatabaseObject> indexes) {
		super.initializeIndexStatements(indexes);
		
		indexes.add(new DatabaseObject(buildIndexName(1), new VersionedSqlStatement(buildCreateIndexStatement(buildIndexName(1), false, Columns.ID), 1)));
		indexes.add(new DatabaseObject(buildIndexName(2), new VersionedSqlStatement(buildCreateIndexStatement(buildIndexName(2), false, Columns.MEMBER_ID), 1)));
		// Led by member_id, this index serves lookups by member_id, or by member_id with
		// member_type. It does not serve member_type alone.
		indexes.add(new DatabaseObject(buildIndexName(3), new VersionedSqlStatement(buildCreateIndexStatement(buildIndexName(3), false, Columns.MEMBER_ID, Columns.MEMBER_TYPE), 1)));
		indexes.add(new DatabaseObject(buildIndexName(4), new VersionedSqlStatement(buildCreateIndexStatement(buildIndexName(4), false, Columns.EFFECTIVE_UNIVNUM), 1)));
	}
	
	@Override
	protected void initializeTableConstraints(List<DatabaseObject> constraints) {
		super.initializeTableConstraints(constraints);
		
		// A second row with the same id and effective_univnum replaces the first. The same id with
		// a different effective_univnum is kept as a separate row.
		constraints.add(new DatabaseObject("", new VersionedSqlStatement(String.format("unique (%s, %s) on conflict replace", Columns.ID, Columns.EFFECTIVE_UNIVNUM), 1)));
	}
}
