/*
 * Static helpers for university rows held per user in the application's content provider. The list
 * query's arguments are built once in getCursorArgumentsForUniversitiesListByUser. That result is
 * reused by getUniversitiesCursorForUser, which in turn feeds getUniversitiesForUser, which turns
 * rows into University objects and closes the cursor. Download bookkeeping for universities is
 * keyed by user ID in the second argument of DownloadRoutines calls. isUniversityDataReady instead
 * combines the univnum-keyed daily checks of three other routine classes.
 */
package com.lorvadex.attendance.bus.databases.routines;

import android.content.ContentValues;
import android.net.Uri;
import android.support.annotation.Nullable;

import com.lorvadex.attendance.bus.App;
import com.lorvadex.attendance.bus.content_providers.ApplicationContentProvider;
import com.lorvadex.attendance.bus.databases.CursorArguments;
import com.lorvadex.attendance.bus.models.downloads.DownloadCategories;
import com.lorvadex.attendance.bus.models.downloads.DownloadStatuses;
import com.lorvadex.attendance.bus.models.universities.University;
import com.lorvadex.device.database.CursorWrapper;
import com.lorvadex.device.database.builders.BooleanOperators;
import com.lorvadex.device.database.builders.ConditionalClauseBuilder;
import com.lorvadex.device.database.builders.ConditionalOperators;
import com.lorvadex.device.providers.ProviderWrapper;
import com.lorvadex.utilities.Closeables;
import com.lorvadex.utilities.Strings;
import com.lorvadex.utilities.tasks.ICancellationToken;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public final class UniversityRoutines {

    /**
     * Streams universities from the iterator into the provider with an optional cancellation
     * token, then refreshes table statistics whether or not rows were inserted.
     */
    public static int bulkInsert(final Iterator<University> insertValuesIterator,
                                 @Nullable final ICancellationToken cancellationToken) {
        ProviderWrapper wrapper = new ProviderWrapper(App.getContext(),
                ApplicationContentProvider.ContentUris.Universities.getContentUri());
        int insertCount = wrapper.bulkInsertFromIterator(insertValuesIterator, cancellationToken);
        DatabaseRoutinesCommon.rebuildTableStatistics("universities");
        return insertCount;
    }

    /**
     * Deletes all universities stored for one user and returns the deleted row count. When linking
     * is requested, the Completed universities download for that user is passed to markDeleted,
     * using the same key position that needsDailyDownload reads.
     */
    public static int deleteForUser(final String userId,
                                    boolean linkWithDownloads) {
        int count = App.getContext()
                .getContentResolver()
                .delete(ApplicationContentProvider.ContentUris.Universities.getContentUri(),
                        "user_id = ?",
                        new String[] { userId });

        DatabaseRoutinesCommon.rebuildTableStatistics("universities");

        if (linkWithDownloads) {
            DownloadRoutines.markDeleted(DownloadCategories.Universities,
                    userId,
                    null,
                    null,
                    null,
                    DownloadStatuses.Completed);
        }

        return count;
    }

    /**
     * Restricts rows to the user and, when filterString is non-blank, also requires name or
     * univnum to contain it. For example, userId "u1" with filter "12" yields user_id = u1 AND
     * (name LIKE %12% OR univnum LIKE %12%). That gives three bind values, and results are ordered
     * by name ascending.
     */
    public static CursorArguments getCursorArgumentsForUniversitiesListByUser(final String userId, @Nullable final String filterString) {
        ConditionalClauseBuilder whereClauseBuilder = new ConditionalClauseBuilder(BooleanOperators.And)
                .addConditionUsingBindValue("user_id", ConditionalOperators.Equal, userId);

        if (Strings.isNotNullOrWhitespace(filterString)) {
            String filter = "%" + filterString + "%";

            ConditionalClauseBuilder nameNumberBuilder = new ConditionalClauseBuilder(BooleanOperators.Or)
                    .addConditionUsingBindValue("name", ConditionalOperators.Like, filter)
                    .addConditionUsingBindValue("univnum", ConditionalOperators.Like, filter);

            whereClauseBuilder.addConditionsFromBuilder(nameNumberBuilder);
        }

        return new CursorArguments.Builder()
                .setTableUri(ApplicationContentProvider.ContentUris.Universities.getContentUri())
                .setWhereClause(whereClauseBuilder.toString())
                .setWhereClauseArguments(whereClauseBuilder.getBindValuesAsArray())
                .setOrderBy("name asc")
                .build();
    }

    public static CursorWrapper getUniversitiesCursorForUser(final String userId) {
        // The null filter means every university of the user is returned, in name order. The
        // caller owns the returned cursor and must close it.
        CursorArguments args = getCursorArgumentsForUniversitiesListByUser(userId, null);
        return CursorWrapper.toCursorWrapperViaCast(App.getContext()
                .getContentResolver()
                .query(args.getTableUri(),
                        args.getProjection(),
                        args.getWhereClause(),
                        args.getWhereClauseArguments(),
                        args.getOrderBy()));
    }

    /**
     * Builds one University per row. A null cursor yields an empty list, and the cursor is closed
     * in finally even when reading fails.
     */
    public static List<University> getUniversitiesForUser(final String userId) {
        List<University>  universities = new ArrayList<>();
        CursorWrapper cw = null;

        try {
            cw = getUniversitiesCursorForUser(userId);
            if (cw != null) {
                while (cw.moveToNext()) {
                    University university = new University();
                    university.populateFromCursor(cw);
                    universities.add(university);
                }
            }
        } catch (Exception e) {
            // Returns whatever was read before the failure.
        } finally {
            Closeables.safeClose(cw);
        }

        return universities;
    }

    /**
     * Returns the first row matching both user and univnum, or null when none matches. Unlike
     * getUniversitiesForUser, a failing query is not caught here and reaches the caller.
     */
    public static University getUniversityForUser(final String userId,
                                                  final String univnum) {
        University university = null;
        String[] whereClauseArguments = new String[] { userId, univnum };
        CursorWrapper cursor = null;

        try {
            cursor = CursorWrapper.toCursorWrapperViaCast(App.getContext().getContentResolver().query(ApplicationContentProvider.ContentUris.Universities.getContentUri(),
                    null,
                    "user_id = ? and univnum = ?",
                    whereClauseArguments,
                    null));

            if (cursor != null && cursor.moveToFirst()) {
                university = new University();
                university.populateFromCursor(cursor);
            }
        } finally {
            Closeables.safeClose(cursor);
        }

        return university;
    }

    /**
     * Looks up the name by univnum alone, across all users' rows, reading only the name column
     * from the first matching row. Returns null when no row matches.
     */
    public static String getUniversityName(final String univnum) {
        String universityName = null;
        String[] pcs = new String[] { univnum };
        CursorWrapper cursor = null;

        try {
            cursor = CursorWrapper.toCursorWrapperViaCast(App.getContext()
                    .getContentResolver()
                    .query(ApplicationContentProvider.ContentUris.Universities.getContentUri(),
                            new String[] { "name" },
                            "univnum = ?",
                            pcs,
                            null));

            if (cursor != null && cursor.moveToFirst()) {
                universityName = cursor.getString("name");
            }
        } finally {
            if (cursor != null) {
                Closeables.safeClose(cursor);
            }
        }

        return universityName;
    }

    /**
     * Data counts as ready only when route events, members and member tokens for this university
     * all have no pending daily download. The checks run in that order and stop at the first one
     * that needs a download, so with members pending the token check never runs.
     */
    public static boolean isUniversityDataReady(final String universityNumber) {
        if (RouteEventRoutines.needsDailyDownload(universityNumber)) {
            return false;
        }

        if (UniversityMemberRoutines.needsDailyDownload(universityNumber)) {
            return false;
        }

        if (MemberTokenRoutines.needsDailyDownload(universityNumber)) {
            return false;
        }

        return true;
    }

    /**
     * Keyed by user ID, matching the markDeleted call in deleteForUser.
     */
    public static boolean needsDailyDownload(String userId) {
        return DownloadRoutines.needsDailyDownload(DownloadCategories.Universities,
                userId,
                null,
                null,
                null);
    }

    /**
     * Updates through the item URI when the university already has a row ID and returns that URI
     * only if exactly one row changed, otherwise null. Without a row ID it inserts and returns the
     * resolver's URI.
     */
    public static Uri save(final University university) {
        if (university._Id != null) {
            Uri universityUri = ApplicationContentProvider.ContentUris.Universities.getContentUri(university._Id.longValue());
            return App.getContext().getContentResolver().update(universityUri, university.toContentValues(), null, null) == 1 ? universityUri : null;
        } else {
            return App.getContext().getContentResolver().insert(ApplicationContentProvider.ContentUris.Universities.getContentUri(), university.toContentValues());
        }
    }

    /**
     * Writes 1 or 0 into downloaded on every row with this univnum, which can span several users.
     * Returns true when at least one row changed.
     */
    public static boolean setDownloaded(final String univnum, boolean downloaded) {
        String[] whereClauseArguments = new String[] { univnum };
        ContentValues cv = new ContentValues();
        cv.put("downloaded", downloaded ? 1 : 0);
        return App.getContext().getContentResolver().update(ApplicationContentProvider.ContentUris.Universities.getContentUri(), cv, "univnum = ?", whereClauseArguments) > 0;
    }
}
