/*
 * Maintains the geolocations table through the content provider's Geolocations URI. A row waits
 * for upload while server_id is NULL. It is released for upload once is_pending is 0 or its
 * timestamp is older than the undo time limit. bulkUpdateForUpload records the server id and
 * upload time and clears the pending flag. clean purges uploaded rows by upload date. The routines
 * that write in bulk, and deleteForUniversity, rebuild the table statistics afterwards.
 */
package com.lorvadex.attendance.bus.databases.routines;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.support.annotation.Nullable;

import com.lorvadex.attendance.bus.App;
import com.lorvadex.attendance.bus.common.Preferences;
import com.lorvadex.attendance.bus.content_providers.ApplicationContentProvider;
import com.lorvadex.attendance.bus.models.geolocations.Geolocation;
import com.lorvadex.attendance.bus.state_machines.ApplicationStateMachine;
import com.lorvadex.device.database.ContentValuesWrapper;
import com.lorvadex.device.database.CursorWrapper;
import com.lorvadex.device.database.builders.BooleanOperators;
import com.lorvadex.device.database.builders.ConditionalClauseBuilder;
import com.lorvadex.device.database.builders.ConditionalOperators;
import com.lorvadex.device.providers.ProviderWrapper;
import com.lorvadex.utilities.Dates;
import com.lorvadex.utilities.Strings;
import com.lorvadex.utilities.tasks.ICancellationToken;

import java.util.Iterator;
import java.util.concurrent.CancellationException;

@SuppressWarnings({"WeakerAccess", "unused", "Duplicates"})
public final class GeolocationRoutines
{
	public static int bulkInsert(Iterator<Geolocation> iterator, @Nullable ICancellationToken cancellationToken)
	{
		ProviderWrapper wrapper = new ProviderWrapper(App.getContext(),
													  ApplicationContentProvider.ContentUris.Geolocations.getContentUri());
		int result = wrapper.bulkInsertFromIterator(iterator, cancellationToken);
		DatabaseRoutinesCommon.rebuildTableStatistics("geolocations");
		return result;
	}

	// Saves each record in turn and returns how many were passed to save, without checking what
	// save returned.
	public static int bulkSave(Iterator<Geolocation> iterator, @Nullable ICancellationToken cancellationToken)
	{
		int rowsUpdated = 0;
		while (iterator.hasNext())
		{
			// Cancellation is checked before each record. When it is thrown, records already saved
			// stay written and the statistics rebuild is skipped.
			if (cancellationToken != null && cancellationToken.isCancellationPending())
			{
				throw new CancellationException();
			}
			Geolocation Geolocation = iterator.next();
			save(Geolocation);
			++rowsUpdated;
		}
		DatabaseRoutinesCommon.rebuildTableStatistics("geolocations");
		return rowsUpdated;
	}

	public static int bulkUpdateForUpload(Iterator<Geolocation> iterator,
										  @Nullable ICancellationToken cancellationToken)
	{
		int rowsUpdated = 0;
		while (iterator.hasNext())
		{
			if (cancellationToken != null && cancellationToken.isCancellationPending())
			{
				throw new CancellationException();
			}
			Geolocation vehicleLocation = iterator.next();
			// A record is skipped unless it has a local row key, a non-blank server id and an
			// upload time. Skipped records are not counted.
			if (vehicleLocation._Id != null && Strings.isNotNullOrWhitespace(vehicleLocation.ServerId) &&
				vehicleLocation.TimeUploaded != null)
			{
				Uri uri = ApplicationContentProvider.ContentUris.Geolocations.getContentUri(vehicleLocation._Id);
				ContentValuesWrapper contentValues = new ContentValuesWrapper(new ContentValues(3));
				contentValues.put("server_id", vehicleLocation.ServerId);
				contentValues.put("time_uploaded_millis", vehicleLocation.TimeUploaded, false);

				//Flag this as not pending.
				contentValues.put("is_pending", "0");
				ContentResolver contentResolver = App.getContext().getContentResolver();
				// Only an update that changed exactly one row adds to the count.
				if (contentResolver.update(uri, contentValues.getValues(), null, null) == 1)
				{
					++rowsUpdated;
				}
			}
		}
		DatabaseRoutinesCommon.rebuildTableStatistics("geolocations");
		return rowsUpdated;
	}

	// Deletes only uploaded rows, those with a non-null server_id, whose local upload date is
	// before today minus daysToKeep. With daysToKeep 3, a row uploaded three days ago stays and
	// one uploaded four days ago is removed.
	public static int clean(int daysToKeep)
	{
		ConditionalClauseBuilder builder = new ConditionalClauseBuilder(BooleanOperators.And);
		builder.addCondition("server_id", ConditionalOperators.IsNotNull);
		builder.addConditionUsingLiteralValue(
				"date(time_uploaded_millis / 1000, 'unixepoch', 'localtime')",
				ConditionalOperators.LessThan, "date('now', 'localtime', '-" + daysToKeep + " day')");
		return App.getContext()
				  .getContentResolver()
				  .delete(ApplicationContentProvider.ContentUris.Geolocations.getContentUri(), builder.toString(),
						  builder.getBindValuesAsArray());
	}

	// Sets every row with is_pending 1 to 0, which makes all of them eligible for upload under
	// getPendingUploadWhereClause. Returns the number of rows changed.
	public static int clearPendingStatuses()
	{
		ContentValuesWrapper contentValues = new ContentValuesWrapper(new ContentValues(1));
		contentValues.put("is_pending", Integer.valueOf(0));
		ConditionalClauseBuilder builder = new ConditionalClauseBuilder(BooleanOperators.And);
		builder.addConditionUsingBindValue("is_pending", ConditionalOperators.Equal, "1");
		return App.getContext()
				  .getContentResolver()
				  .update(ApplicationContentProvider.ContentUris.Geolocations.getContentUri(),
						  contentValues.getValues(), builder.toString(),
						  builder.getBindValuesAsArray());
	}

	public static int deleteForUniversity(String universityNumber)
	{
		ContentResolver resolver = App.getContext().getContentResolver();
		String whereClause = "effective_univnum = ?";
		String[] bindValues = new String[] {universityNumber};
		int rowsDeleted = resolver.delete(ApplicationContentProvider.ContentUris.Geolocations.getContentUri(),
										  whereClause, bindValues);
		DatabaseRoutinesCommon.rebuildTableStatistics("geolocations");
		return rowsDeleted;
	}

	// Deletes by the record's id column, and only while the row is still pending. A null record,
	// or a row that is no longer pending, deletes nothing and returns 0.
	public static int deletePendingGeolocationRecord(Geolocation geolocation)
	{
		int rowsDeleted = 0;
		if (geolocation != null)
		{
			ConditionalClauseBuilder builder = new ConditionalClauseBuilder(BooleanOperators.And);
			builder.addConditionUsingBindValue("id", ConditionalOperators.Equal, geolocation.Id);
			builder.addConditionUsingBindValue("is_pending", ConditionalOperators.Equal, "1");
			rowsDeleted = App.getContext()
							 .getContentResolver()
							 .delete(ApplicationContentProvider.ContentUris.Geolocations.getContentUri(),
									 builder.toString(),
									 builder.getBindValuesAsArray());
		}
		return rowsDeleted;
	}

	// Returns all columns of the rows awaiting upload, ordered by _id ascending. The caller must
	// close the cursor.
	public static CursorWrapper getPendingUploadCursor()
	{
		ConditionalClauseBuilder builder = getPendingUploadWhereClause();
		Cursor cursor = App.getContext()
						   .getContentResolver()
						   .query(ApplicationContentProvider.ContentUris.Geolocations.getContentUri(), null,
								  builder.toString(),
								  builder.getBindValuesAsArray(), "_id asc");
		return CursorWrapper.toCursorWrapperViaCast(cursor);
	}

	public static ConditionalClauseBuilder getPendingUploadWhereClause()
	{
		// Builds the filter server_id IS NULL AND (is_pending = 0 OR timestamp_millis <= now -
		// undoTimeLimit), with the limit subtracted from milliseconds. For example, with now at
		// 1,000,000 and a limit of 30,000, a pending row stamped 970,000 qualifies and one stamped
		// 970,001 does not.
		long currentTimeMillis = Dates.getCurrentDateTimeUtc().getMillis();
		ApplicationStateMachine stateMachine = ApplicationStateMachine.getInstance();
		// The undo window from user preferences applies while signed in; otherwise the default
		// limit is used.
		int undoTimeLimit =
				stateMachine.isInState(ApplicationStateMachine.States.SignedIn) ? Preferences.User.getUndoTimeLimit()
																				 : Preferences.UserPreferences.DEFAULT_UNDO_TIME_LIMIT;
		ConditionalClauseBuilder clauseBuilder = new ConditionalClauseBuilder(BooleanOperators.And);
		clauseBuilder.addCondition("server_id", ConditionalOperators.IsNull);
		clauseBuilder.addConditionsFromBuilder(new ConditionalClauseBuilder(BooleanOperators.Or).addCondition(
				"is_pending", ConditionalOperators.Equal, "0")
																							   .addConditionUsingBindValue(
																									   "timestamp_millis",
																									   ConditionalOperators.LessThanOrEqual,
																									   Long.toString(
																											   currentTimeMillis -
																											   undoTimeLimit)));
		return clauseBuilder;
	}

	// Tries an update by _Id first. If that does not change exactly one row, it clears _Id on the
	// passed object and inserts it as a new row, returning the inserted row's URI.
	public static Uri save(Geolocation Geolocation)
	{
		if (Geolocation._Id != null)
		{
			Uri uri = ApplicationContentProvider.ContentUris.Geolocations.getContentUri(Geolocation._Id);
			if (App.getContext().getContentResolver().update(uri, Geolocation.toContentValues(), null, null) == 1)
			{
				return uri;
			}
			Geolocation._Id = null;
		}
		return App.getContext()
				  .getContentResolver()
				  .insert(ApplicationContentProvider.ContentUris.Geolocations.getContentUri(),
						  Geolocation.toContentValues());
	}
}
