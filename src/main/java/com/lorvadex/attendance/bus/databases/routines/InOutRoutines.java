/*
 * Reads and writes in/out attendance records through the application content provider and moves
 * each one through its upload lifecycle. A record is stored pending, becomes selectable for upload
 * once it has no server_id and is either no longer pending or older than the undo window, is then
 * stamped with its server id, upload time and a cleared pending flag by bulkUpdateForUpload, and
 * is finally purged by clean once its upload date is old enough. While is_pending is still 1,
 * deletePendingInOutRecord can remove it. The bulk methods rebuild the in_out table statistics
 * only after their whole loop finishes.
 */
package com.lorvadex.attendance.bus.databases.routines;

import android.content.ContentValues;
import android.net.Uri;
import android.support.annotation.Nullable;

import com.lorvadex.attendance.bus.App;
import com.lorvadex.attendance.bus.common.Preferences;
import com.lorvadex.attendance.bus.content_providers.ApplicationContentProvider;
import com.lorvadex.attendance.bus.models.attendance.InOut;
import com.lorvadex.attendance.bus.state_machines.ApplicationStateMachine;
import com.lorvadex.device.database.ContentValuesWrapper;
import com.lorvadex.device.database.CursorWrapper;
import com.lorvadex.device.database.builders.BooleanOperators;
import com.lorvadex.device.database.builders.ConditionalClauseBuilder;
import com.lorvadex.device.database.builders.ConditionalOperators;
import com.lorvadex.utilities.Dates;
import com.lorvadex.utilities.Strings;
import com.lorvadex.utilities.tasks.ICancellationToken;

import java.util.Iterator;
import java.util.concurrent.CancellationException;

@SuppressWarnings({"ConstantConditions", "WrongConstant"})
public final class InOutRoutines {

    // Updates the row in place only when the record has a local id and its DeviceId equals the web
    // service registration id, ignoring case; a null DeviceId fails that test. Otherwise, or when
    // the update does not change exactly one row, the record is inserted as a new row and the
    // insert's Uri is returned. The passed object is modified, since its _Id is cleared on the
    // insert path.
    public static Uri save( InOut inOut ) {
        if ( inOut._Id != null ) {
            if ( ApplicationStateMachine.getInstance().getWebServiceRegistrationId().equalsIgnoreCase( inOut.DeviceId ) ) {
                final Uri contentUri = ApplicationContentProvider.ContentUris.InOut.getContentUri( inOut._Id );

                final int rowCount = App.getContext().getContentResolver()
                        .update(
                                contentUri,
                                inOut.toContentValues(),
                                null,
                                null
                        );

                if ( rowCount == 1 ) {
                    return contentUri;
                }
            }

            // Reached both for a record from another device and for a failed update, e.g. one that
            // matched 0 rows because the local row is gone; either way the object is treated as
            // new from here on.
            inOut._Id = null;
        }

        return App.getContext().getContentResolver()
                .insert(
                        ApplicationContentProvider.ContentUris.InOut.getContentUri(),
                        inOut.toContentValues()
                );
    }

    // Saves each record in iteration order through save, so each is updated or inserted by its
    // rules. The count is the number of records handed to save, not of rows confirmed, because
    // save's result is not checked.
    public static int bulkSave( Iterator<InOut> inOuts, @Nullable final ICancellationToken cancellationToken ) {
        int count = 0;

        while ( inOuts.hasNext() ) {
            // Checked before every record; throwing leaves the records already saved in place and
            // skips the statistics rebuild.
            if ( cancellationToken != null && cancellationToken.isCancellationPending() ) {
                throw new CancellationException();
            }

            save( inOuts.next() );

            count++;
        }

        DatabaseRoutinesCommon.rebuildTableStatistics( "in_out" );

        return count;
    }

    // Writes back upload results for records whose DeviceId matches this device's registration id.
    // A record is skipped unless it has a local id, a non-blank server id and an upload time; only
    // server_id, time_uploaded_millis and is_pending are written, so other local columns stay as
    // they are. Returns how many updates changed exactly one row, e.g. 10 records where 2 lack a
    // server id and 1 has no row left gives 7.
    public static int bulkUpdateForUpload( Iterator<InOut> inOuts, @Nullable final ICancellationToken cancellationToken ) {
        int count = 0;

        while ( inOuts.hasNext() ) {
            if ( cancellationToken != null && cancellationToken.isCancellationPending() ) {
                throw new CancellationException();
            }

            InOut inOut = inOuts.next();

            if ( inOut._Id != null && Strings.isNotNullOrWhitespace( inOut.ServerId ) && inOut.TimeUploaded != null
                    && ApplicationStateMachine.getInstance().getWebServiceRegistrationId().equalsIgnoreCase( inOut.DeviceId ) ) {
                final Uri contentUri = ApplicationContentProvider.ContentUris.InOut.getContentUri( inOut._Id );

                final ContentValuesWrapper updateValues = new ContentValuesWrapper( new ContentValues( 3 ) );
                updateValues.put( "server_id", inOut.ServerId );
                updateValues.put( "time_uploaded_millis", inOut.TimeUploaded, false );
                // Once the pending flag is 0, deletePendingInOutRecord no longer matches this
                // record.
                updateValues.put( "is_pending", Integer.valueOf( 0 ) );

                final int rowCount = App.getContext().getContentResolver()
                        .update(
                                contentUri,
                                updateValues.getValues(),
                                null,
                                null
                        );

                if ( rowCount == 1 ) {
                    count++;
                }
            }
        }

        DatabaseRoutinesCommon.rebuildTableStatistics( "in_out" );

        return count;
    }

    // Clears the pending flag on every row still marked pending and returns how many rows changed;
    // those rows then fall into the upload selection regardless of the undo window, as long as
    // server_id is null.
    public static int clearPendingStatuses() {
        final ContentValuesWrapper updateValues = new ContentValuesWrapper( new ContentValues( 1 ) );
        updateValues.put( "is_pending", Integer.valueOf( 0 ) );

        final ConditionalClauseBuilder updateWhereClause =
                new ConditionalClauseBuilder( BooleanOperators.And )
                        .addCondition( "is_pending", ConditionalOperators.Equal, "1" );

        return App.getContext().getContentResolver()
                .update(
                        ApplicationContentProvider.ContentUris.InOut.getContentUri(),
                        updateValues.getValues(),
                        updateWhereClause.toString(),
                        updateWhereClause.getBindValuesAsArray()
                );
    }

    // Runs the upload selection with every column and oldest entry_time_millis first, so records
    // come back in the order they were entered.
    public static CursorWrapper getPendingUploadCursor() {
        ConditionalClauseBuilder whereClause = getPendingUploadWhereClauseBuilder();

        return CursorWrapper.toCursorWrapperViaCast( App.getContext().getContentResolver()
                .query(
                        ApplicationContentProvider.ContentUris.InOut.getContentUri(),
                        null,
                        whereClause.toString(),
                        whereClause.getBindValuesAsArray(),
                        "entry_time_millis asc"
                )
        );
    }

    // While signed in the user's stored undo window is used; otherwise the default applies.
    // Example: with a window of 60000 ms at time 1000000, pending rows with an entry time at or
    // below 940000 qualify.
    public static ConditionalClauseBuilder getPendingUploadWhereClauseBuilder() {
        // The cutoff is fixed when the builder is made; a builder kept and reused later still
        // compares against this time, so rows that have since passed the undo window are not
        // picked up.
        final long currentTime = Dates.getCurrentDateTimeUtc().getMillis();
        final int undoTimeLimit;

        if ( ApplicationStateMachine.getInstance().isInState( ApplicationStateMachine.States.SignedIn ) ) {
            undoTimeLimit = Preferences.User.getUndoTimeLimit();
        }
        else {
            undoTimeLimit = Preferences.UserPreferences.DEFAULT_UNDO_TIME_LIMIT;
        }

        // Not yet uploaded, and either no longer pending or past the undo window
        return new ConditionalClauseBuilder( BooleanOperators.And )
                .addCondition( "server_id", ConditionalOperators.IsNull )
                .addConditionsFromBuilder( new ConditionalClauseBuilder( BooleanOperators.Or )
                                .addCondition( "is_pending", ConditionalOperators.Equal, "0" )
                                .addConditionUsingBindValue( "entry_time_millis", ConditionalOperators.LessThanOrEqual, Long.toString( currentTime - undoTimeLimit ) )
                );
    }

    // Matches on the id column using inOut.Id, not the local _Id, and deletes only while
    // is_pending is still 1. Returns the rows deleted: 0 for a null record or for one already
    // cleared by clearPendingStatuses or bulkUpdateForUpload.
    public static int deletePendingInOutRecord( InOut inOut ) {
        if ( inOut != null ) {
            ConditionalClauseBuilder whereClause = new ConditionalClauseBuilder( BooleanOperators.And )
                    .addConditionUsingBindValue( "id", ConditionalOperators.Equal, inOut.Id )
                    .addCondition( "is_pending", ConditionalOperators.Equal, "1" );

            return App.getContext().getContentResolver()
                    .delete(
                            ApplicationContentProvider.ContentUris.InOut.getContentUri(),
                            whereClause.toString(),
                            whereClause.getBindValuesAsArray()
                    );
        }

        return 0;
    }

    // Deletes uploaded rows (server_id set) whose upload calendar date in local time is before
    // today minus maxDaysToKeep days; the millisecond upload time is divided by 1000 because
    // SQLite's unixepoch modifier takes seconds. Example: with maxDaysToKeep 7 on the 20th, rows
    // uploaded on the 12th or earlier go and rows from the 13th stay, whatever the hour. Rows
    // never uploaded are kept. Returns the number deleted.
    public static int clean( int maxDaysToKeep ) {
        final ConditionalClauseBuilder whereClause = new ConditionalClauseBuilder( BooleanOperators.And )
                .addCondition( "server_id", ConditionalOperators.IsNotNull )
                .addConditionUsingLiteralValue(
                        "date(time_uploaded_millis / 1000, 'unixepoch', 'localtime')",
                        ConditionalOperators.LessThan,
                        "date('now', 'localtime', '-" + maxDaysToKeep + " day')"
                );

        return App.getContext().getContentResolver()
                .delete(
                        ApplicationContentProvider.ContentUris.InOut.getContentUri(),
                        whereClause.toString(),
                        whereClause.getBindValuesAsArray()
                );
    }

}
