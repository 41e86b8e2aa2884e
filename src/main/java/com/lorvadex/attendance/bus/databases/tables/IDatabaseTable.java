/*
 * Contract each table definition meets: name and version, column and index definitions, and hooks
 * to create the table or upgrade it between database versions.
 */
package com.lorvadex.attendance.bus.databases.tables;

import android.database.sqlite.SQLiteDatabase;
import android.provider.BaseColumns;

import com.lorvadex.attendance.bus.databases.DatabaseObject;

import java.util.List;

/**
 * @name IDatabaseTable
 * @description Interface that standardizes how database tables define themselves
 */

public interface IDatabaseTable {
	/**
	 * Extends BaseColumns so every table's Columns also carries Android's _ID and _COUNT names.
	 */
	interface Columns extends BaseColumns {
		
	}
	
	String getTableName();
	int getTableVersion();
	List<DatabaseObject> getColumnsDefinitions();
	List<DatabaseObject> getIndexDefinitions();
	void createTable(SQLiteDatabase database);
	void upgradeTable(SQLiteDatabase database, int fromDatabaseVersion, int toDatabaseVersion);
}
