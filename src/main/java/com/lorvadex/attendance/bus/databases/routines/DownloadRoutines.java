/*
 * Reads and writes download-tracking rows through the content provider's Downloads URI, building
 * each filter with a ConditionalClauseBuilder whose conditions are joined by AND and whose values
 * are bound. Rows hold a category, a status, a user, a university number, an entity, a batch, and
 * start and finish times in epoch milliseconds. Optional string filters are added only when they
 * are not null or whitespace, so leaving one out widens the match. A Completed row that finished
 * today makes needsDailyDownload return false; markDeleted sets matching rows to Deleted so they
 * stop counting, and clean later purges old rows.
 */
package com.lorvadex.attendance.bus.databases.routines;

import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.lorvadex.attendance.bus.App;
import com.lorvadex.attendance.bus.content_providers.ApplicationContentProvider;
import com.lorvadex.attendance.bus.models.downloads.Download;
import com.lorvadex.attendance.bus.models.downloads.DownloadCategories;
import com.lorvadex.attendance.bus.models.downloads.DownloadStatuses;
import com.lorvadex.device.database.CursorWrapper;
import com.lorvadex.device.database.builders.BooleanOperators;
import com.lorvadex.device.database.builders.ConditionalClauseBuilder;
import com.lorvadex.device.database.builders.ConditionalOperators;
import com.lorvadex.utilities.Closeables;
import com.lorvadex.utilities.Dates;
import com.lorvadex.utilities.Strings;

import org.joda.time.DateTime;

@SuppressWarnings("Duplicates")
public final class DownloadRoutines
{
	/**
	 * Copies the arguments onto a new Download and hands it to save, so whether a row is inserted
	 * or updated depends on save's _Id check; the returned URI is null when that path reports no
	 * row.
	 */
	public static Uri create(@NonNull String downloadId, @NonNull String userId, String univnum, String entityId,
							 String entityType, String downloadCategory, String batchId, String fileExtension)
	{
		Download download = new Download(downloadId);
		download.UserId = userId;
		download.Univnum = univnum;
		download.EntityId = entityId;
		download.EntityType = entityType;
		download.Category = downloadCategory;
		download.BatchId = batchId;
		download.FileExtension = fileExtension;
		return save(download);
	}

	/**
	 * Deletes rows in the Canceled, Completed, Failed or Deleted status whose local finish date
	 * falls before today minus daysToKeep, and returns how many were removed.
	 */
	public static int clean(int daysToKeep)
	{
		ConditionalClauseBuilder conditionalClauseBuilder = new ConditionalClauseBuilder(BooleanOperators.And);
		conditionalClauseBuilder.addInConditionUsingBindValues("status",
															   DownloadStatuses.Canceled.name(),
															   DownloadStatuses.Completed.name(),
															   DownloadStatuses.Failed.name(),
															   DownloadStatuses.Deleted.name());
		// The finish date and the cutoff are compared as local calendar dates. With daysToKeep 7,
		// a row that finished eight days ago is deleted, while one that finished exactly seven
		// days ago is kept, because the test is strict. A row with no finish time yields NULL in
		// SQLite and is never deleted.
		conditionalClauseBuilder.addConditionUsingLiteralValue(
				"date(date_finished_millis / 1000, 'unixepoch', 'localtime')", ConditionalOperators.LessThan,
				"date('now', 'localtime', '-" + daysToKeep + " day')");
		return App.getContext()
				  .getContentResolver()
				  .delete(ApplicationContentProvider.ContentUris.Downloads.getContentUri(),
						  conditionalClauseBuilder.toString(),
						  conditionalClauseBuilder.getBindValuesAsArray());
	}

	/**
	 * Reports whether any row in the batch ended Failed or Canceled, by counting such rows in one
	 * count(*) query.
	 */
	public static boolean didBatchFail(@NonNull String batchId)
	{
		CursorWrapper cursorWrapper = null;
		try
		{
			ConditionalClauseBuilder clauseBuilder = new ConditionalClauseBuilder(BooleanOperators.And);
			clauseBuilder.addConditionUsingBindValue("batch_id", ConditionalOperators.Equal, batchId);
			clauseBuilder.addInConditionUsingBindValues("status", DownloadStatuses.Failed.name(),
														DownloadStatuses.Canceled.name());
			cursorWrapper = CursorWrapper.toCursorWrapperViaCast(
					App.getContext().getContentResolver().query(
							ApplicationContentProvider.ContentUris.Downloads.getContentUri(),
							new String[] {"count(*)"},
							clauseBuilder.toString(),
							clauseBuilder.getBindValuesAsArray(), null));
			// A null or empty cursor is treated as no failures, and the finally block closes the
			// cursor on every path, including the early return.
			if (cursorWrapper != null && cursorWrapper.moveToFirst())
			{

				return cursorWrapper.getInt(0) > 0;
			}
			return false;
		}
		finally
		{
			Closeables.safeClose(cursorWrapper);
		}
	}

	/**
	 * Returns the start time, as a UTC DateTime, of the matching Completed download that finished
	 * most recently, or null when none exists.
	 */
	public static DateTime getMostRecentCompletedDownloadStartTimeUtc(@NonNull DownloadCategories category,
																	  @Nullable String userId,
																	  @Nullable String universityNumber,
																	  @Nullable String entityId,
																	  @Nullable String entityType)
	{
		CursorWrapper cursorWrapper = null;
		try
		{
			cursorWrapper = getCompletedDownloadsDescendingChronology(category, userId, universityNumber, entityId,
																	  entityType);
			// The first row is the one with the latest finish time, because of the descending sort
			// in getCompletedDownloadsDescendingChronology. Its start time is not necessarily the
			// latest start among the rows.
			if (cursorWrapper != null && cursorWrapper.moveToFirst())
			{
				return Dates.toUtcDateTime(cursorWrapper.getLong("date_started_millis"));
			}
			return null;
		}
		finally
		{
			Closeables.safeClose(cursorWrapper);
		}
	}

	/**
	 * Returns an open cursor over every column of the Completed rows in the category that have a
	 * finish time, newest finish first. The caller must close it.
	 */
	public static CursorWrapper getCompletedDownloadsDescendingChronology(@NonNull DownloadCategories category,
																		  @Nullable String userId,
																		  @Nullable String universityNumber,
																		  @Nullable String entityId,
																		  @Nullable String entityType)
	{
		ConditionalClauseBuilder clauseBuilder = new ConditionalClauseBuilder(BooleanOperators.And);
		clauseBuilder.addConditionUsingBindValue("category", ConditionalOperators.Equal, category.name());
		clauseBuilder.addConditionUsingBindValue("status", ConditionalOperators.Equal,
												 DownloadStatuses.Completed.name());
		clauseBuilder.addCondition("date_finished_millis", ConditionalOperators.IsNotNull);
		if (Strings.isNotNullOrWhitespace(userId))
		{
			clauseBuilder.addConditionUsingBindValue("user_id", ConditionalOperators.Equal, userId);
		}
		if (Strings.isNotNullOrWhitespace(universityNumber))
		{
			clauseBuilder.addConditionUsingBindValue("univnum", ConditionalOperators.Equal, universityNumber);
		}
		if (Strings.isNotNullOrWhitespace(entityId))
		{
			clauseBuilder.addConditionUsingBindValue("entity_id", ConditionalOperators.Equal, entityId);
		}
		if (Strings.isNotNullOrWhitespace(entityType))
		{
			clauseBuilder.addConditionUsingBindValue("entity_type", ConditionalOperators.Equal, entityType);
		}
		return CursorWrapper.toCursorWrapperViaCast(
				App.getContext().getContentResolver().query(
						ApplicationContentProvider.ContentUris.Downloads.getContentUri(), null,
						clauseBuilder.toString(),
						clauseBuilder.getBindValuesAsArray(),
						"date_finished_millis desc"));
	}

	/**
	 * Soft-deletes downloads by setting their status to Deleted instead of removing rows, and
	 * returns the number of rows updated. A null status matches rows in any status, including rows
	 * that are already Deleted, and blank string filters match every value.
	 */
	public static int markDeleted(@NonNull DownloadCategories category, @Nullable String userId,
								  @Nullable String universityNumber, @Nullable String entityId,
								  @Nullable String entityType, @Nullable DownloadStatuses status)
	{
		ConditionalClauseBuilder clauseBuilder = new ConditionalClauseBuilder(BooleanOperators.And);
		clauseBuilder.addConditionUsingBindValue("category", ConditionalOperators.Equal, category.name());
		if (Strings.isNotNullOrWhitespace(userId))
		{
			clauseBuilder.addConditionUsingBindValue("user_id", ConditionalOperators.Equal, userId);
		}
		if (Strings.isNotNullOrWhitespace(universityNumber))
		{
			clauseBuilder.addConditionUsingBindValue("univnum", ConditionalOperators.Equal, universityNumber);
		}
		if (Strings.isNotNullOrWhitespace(entityId))
		{
			clauseBuilder.addConditionUsingBindValue("entity_id", ConditionalOperators.Equal, entityId);
		}
		if (Strings.isNotNullOrWhitespace(entityType))
		{
			clauseBuilder.addConditionUsingBindValue("entity_type", ConditionalOperators.Equal, entityType);
		}
		if (status != null)
		{
			clauseBuilder.addConditionUsingBindValue("status", ConditionalOperators.Equal, status.name());
		}
		ContentValues contentValues = new ContentValues(1);
		contentValues.put("status", DownloadStatuses.Deleted.name());
		return App.getContext().getContentResolver()
				  .update(ApplicationContentProvider.ContentUris.Downloads.getContentUri(), contentValues,
						  clauseBuilder.toString(),
						  clauseBuilder.getBindValuesAsArray());
	}

	/**
	 * Returns false only when at least one matching Completed download has a finish time on
	 * today's local date or later. A null cursor, an empty cursor or a zero count all return true.
	 */
	public static boolean needsDailyDownload(@NonNull DownloadCategories category, @Nullable String userId,
											 @Nullable String universityNumber, @Nullable String entityId,
											 @Nullable String entityType)
	{
		ConditionalClauseBuilder clauseBuilder = new ConditionalClauseBuilder(BooleanOperators.And);
		clauseBuilder.addConditionUsingBindValue("category", ConditionalOperators.Equal, category.name());
		clauseBuilder.addConditionUsingBindValue("status", ConditionalOperators.Equal,
												 DownloadStatuses.Completed.name());
		clauseBuilder.addCondition("date_finished_millis", ConditionalOperators.IsNotNull);
		// This compares text, pitting a local 'YYYY-MM-DD HH:MM:SS' value against the bare
		// 'YYYY-MM-DD' of today. Any time today therefore sorts at or after today's string and
		// passes, while any time yesterday sorts before it and fails.
		clauseBuilder.addConditionUsingLiteralValue("datetime(date_finished_millis / 1000, 'unixepoch', 'localtime')",
													ConditionalOperators.GreaterThanOrEqual,
													"date('now', 'localtime')");
		if (Strings.isNotNullOrWhitespace(userId))
		{
			clauseBuilder.addConditionUsingBindValue("user_id", ConditionalOperators.Equal, userId);
		}
		if (Strings.isNotNullOrWhitespace(universityNumber))
		{
			clauseBuilder.addConditionUsingBindValue("univnum", ConditionalOperators.Equal, universityNumber);
		}
		if (Strings.isNotNullOrWhitespace(entityId))
		{
			clauseBuilder.addConditionUsingBindValue("entity_id", ConditionalOperators.Equal, entityId);
		}
		if (Strings.isNotNullOrWhitespace(entityType))
		{
			clauseBuilder.addConditionUsingBindValue("entity_type", ConditionalOperators.Equal, entityType);
		}
		Cursor cursor = null;
		try
		{
			cursor = App.getContext().getContentResolver().query(
					ApplicationContentProvider.ContentUris.Downloads.getContentUri(), new String[] {"count(*)"},
					clauseBuilder.toString(),
					clauseBuilder.getBindValuesAsArray(), null);
			return cursor == null || !cursor.moveToFirst() || cursor.getInt(0) <= 0;
		}
		finally
		{
			if (cursor != null)
			{
				cursor.close();
			}
		}
	}

	/**
	 * A non-null _Id updates that single row by its row URI. The URI is returned only if exactly
	 * one row changed, otherwise null, and no insert follows. A null _Id inserts a new row and
	 * returns the URI the provider gives back.
	 */
	public static Uri save(Download download)
	{
		if (download._Id != null)
		{
			Uri uri = ApplicationContentProvider.ContentUris.Downloads.getContentUri(download._Id);
			return App.getContext()
					  .getContentResolver()
					  .update(uri, download.toContentValues(), null, null) == 1 ? uri : null;
		}
		return App.getContext().getContentResolver().insert(
				ApplicationContentProvider.ContentUris.Downloads.getContentUri(), download.toContentValues());
	}

	/**
	 * Matches on the id column, the download identifier, not the _id row key. Returns the number
	 * of rows changed, so 0 means no download has that id.
	 */
	public static int updateStatus(@NonNull String downloadId, @NonNull DownloadStatuses status)
	{
		String whereClause = "id = ?";
		String[] bindValues = new String[] {downloadId};
		ContentValues contentValues = new ContentValues();
		contentValues.put("status", status.name());
		return App.getContext()
				  .getContentResolver()
				  .update(ApplicationContentProvider.ContentUris.Downloads.getContentUri(), contentValues,
						  whereClause, bindValues);
	}

	/**
	 * Writes only the arguments that are non-null, so a null status or time leaves that column as
	 * it was. Times are stored as epoch milliseconds taken from the DateTime.
	 */
	public static int update(@NonNull String downloadId, @Nullable DownloadStatuses status,
							 @Nullable DateTime dateStartedUtc, @Nullable DateTime dateFinishedUtc)
	{
		String whereClause = "id = ?";
		String[] bindValues = new String[] {downloadId};
		ContentValues contentValues = new ContentValues();
		if (status != null)
		{
			contentValues.put("status", status.name());
		}
		if (dateStartedUtc != null)
		{
			contentValues.put("date_started_millis", dateStartedUtc.getMillis());
		}
		if (dateFinishedUtc != null)
		{
			contentValues.put("date_finished_millis", dateFinishedUtc.getMillis());
		}
		return App.getContext()
				  .getContentResolver()
				  .update(ApplicationContentProvider.ContentUris.Downloads.getContentUri(), contentValues,
						  whereClause, bindValues);
	}
}
