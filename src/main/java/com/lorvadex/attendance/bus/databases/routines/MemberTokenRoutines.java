/*
 * Stores member token rows through the content provider, keeps their download bookkeeping under
 * the MemberTokens category in DownloadRoutines, and looks tokens up by tag UID. Saving, bulk
 * insert and per-university deletion follow the same pattern as the member photo routines, while
 * lookups only consider card and fob token types.
 */
package com.lorvadex.attendance.bus.databases.routines;

import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.lorvadex.attendance.bus.App;
import com.lorvadex.attendance.bus.content_providers.ApplicationContentProvider;
import com.lorvadex.attendance.bus.models.TokenTypes;
import com.lorvadex.attendance.bus.models.downloads.DownloadCategories;
import com.lorvadex.attendance.bus.models.downloads.DownloadStatuses;
import com.lorvadex.attendance.bus.models.members.MemberToken;
import com.lorvadex.device.database.CursorWrapper;
import com.lorvadex.device.database.builders.BooleanOperators;
import com.lorvadex.device.database.builders.ConditionalClauseBuilder;
import com.lorvadex.device.database.builders.ConditionalOperators;
import com.lorvadex.device.providers.ProviderWrapper;
import com.lorvadex.utilities.Strings;
import com.lorvadex.utilities.tasks.ICancellationToken;

import java.util.Iterator;

public final class MemberTokenRoutines {

    /**
     * Updates by local id and returns the Uri only when exactly one row changed, null otherwise;
     * with no id set the token is inserted and the insert's Uri returned.
     */
    public static Uri save( MemberToken memberToken ) {
        if ( memberToken._Id != null ) {
            final Uri contentUri = ApplicationContentProvider.ContentUris.MemberTokens.getContentUri( memberToken._Id );

            final int rowCount = App.getContext().getContentResolver()
                    .update(
                            contentUri,
                            memberToken.toContentValues(),
                            null,
                            null
                    );

            return rowCount == 1 ? contentUri : null;
        }
        else {
            return App.getContext().getContentResolver()
                    .insert(
                            ApplicationContentProvider.ContentUris.MemberTokens.getContentUri(),
                            memberToken.toContentValues()
                    );
        }
    }

    /**
     * Checks the MemberTokens download for this university alone; the other keys are passed as
     * null.
     */
    public static boolean needsDailyDownload( String effectiveUniversityNumber ) {
        return DownloadRoutines.needsDailyDownload(
                DownloadCategories.MemberTokens,
                null,
                effectiveUniversityNumber,
                null,
                null
        );
    }

    /**
     * Returns the insert count from ProviderWrapper and rebuilds member_tokens statistics after
     * the batch.
     */
    public static int bulkInsert( Iterator<MemberToken> memberTokens, @Nullable final ICancellationToken cancellationToken ) {
        final int operationCount = new ProviderWrapper( App.getContext(), ApplicationContentProvider.ContentUris.MemberTokens.getContentUri() )
                .bulkInsertFromIterator( memberTokens, cancellationToken );

        DatabaseRoutinesCommon.rebuildTableStatistics( "member_tokens" );

        return operationCount;
    }

    /**
     * Deletes every token row for the university and returns the count; only when
     * markDownloadsDeleted is true is the MemberTokens download record for it marked deleted,
     * after the statistics rebuild.
     */
    public static int deleteForUniversity( String effectiveUniversityNumber, boolean markDownloadsDeleted ) {
        final int deleteCount = App.getContext().getContentResolver()
                .delete(
                        ApplicationContentProvider.ContentUris.MemberTokens.getContentUri(),
                        "effective_univnum = ?",
                        new String[] { effectiveUniversityNumber }
                );

        DatabaseRoutinesCommon.rebuildTableStatistics( "member_tokens" );

        if ( markDownloadsDeleted ) {
            DownloadRoutines.markDeleted(
                    DownloadCategories.MemberTokens,
                    null,
                    effectiveUniversityNumber,
                    null,
                    null,
                    DownloadStatuses.Completed
            );
        }

        return deleteCount;
    }

    /**
     * Finds token rows whose token equals tagUid and whose type is card or fob; rows of any other
     * token type never match, even with the same token value.
     */
    public static CursorWrapper getCursorByTagUid( @NonNull final String tagUid, @Nullable final String effectiveUniversityNumber ) {
        ConditionalClauseBuilder whereClause = new ConditionalClauseBuilder( BooleanOperators.And );
        whereClause.addConditionUsingBindValue( "token", ConditionalOperators.Equal, tagUid )
        .addInConditionUsingBindValues( "token_type", TokenTypes.Card.getValue(), TokenTypes.Fob.getValue() );

        // With a null or blank university number the search spans all universities, so one tag can
        // return several rows, one per university.
        if ( Strings.isNotNullOrWhitespace( effectiveUniversityNumber ) ) {
            whereClause.addConditionUsingBindValue( "effective_univnum", ConditionalOperators.Equal, effectiveUniversityNumber );
        }

        // No sort order is given, so row order is whatever the provider returns.
        return CursorWrapper.toCursorWrapperViaCast( App.getContext().getContentResolver()
                .query(
                        ApplicationContentProvider.ContentUris.MemberTokens.getContentUri(),
                        null,
                        whereClause.toString(),
                        whereClause.getBindValuesAsArray(),
                        null
                )
        );
    }
}
