/*
 * Exposes the app's SQLite database through a content provider. Each recognised URI is resolved by
 * the ContentUris enum to a table or view name, and an optional numeric "/#" segment narrows the
 * call to one row by _id. Insert, bulkInsert, update and delete write through the database helper
 * held by ApplicationStateMachine, then notifyChanges alerts observers of the written URI and of
 * the views that depend on that data. Query builds its SQL with SQLiteQueryBuilder, logs it, and
 * registers the returned cursor for change notifications on the requested URI.
 */
package com.lorvadex.attendance.bus.content_providers;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.ContentObserver;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.support.annotation.NonNull;

import com.lorvadex.attendance.bus.common.logging.LogTypes;
import com.lorvadex.attendance.bus.common.logging.LogUtility;
import com.lorvadex.attendance.bus.state_machines.ApplicationStateMachine;
import com.lorvadex.device.database.DatabaseCommon;
import com.lorvadex.utilities.Strings;

import java.util.HashMap;
import java.util.Map;

public class ApplicationContentProvider extends ContentProvider {
    private static final String TAG = "ApplicationContentProvider";
    private static final String AUTHORITY = "com.lorvadex.attendance.bus.providers";
    public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY);

    /**
     * Inserts every value set inside one transaction and returns how many rows were inserted. It
     * returns 0 whenever an exception escapes the inner block, for example an unknown URI or a
     * failing row while rollback is on.
     */
    @Override
    public int bulkInsert(@NonNull final Uri uri, @NonNull final ContentValues[] values) {
        int numInserted = 0;

        try {
            final ContentUris contentUri = ContentUris.fromUri(uri);
            final String dataSourceName = contentUri.getDataSourceName();
            final String rollbackOnError = uri.getQueryParameter(QueryParameters.ROLLBACK_ON_ERROR);
            // When the parameter is absent, rollback defaults to true; any present value other
            // than "true" (case-insensitive) parses as false.
            boolean rollback = rollbackOnError != null ? Boolean.valueOf(rollbackOnError) : true;

            SQLiteDatabase db = ApplicationStateMachine.getInstance().getAppDatabaseHelper().getWritableDatabase();

            //raw bulk insert
            db.beginTransaction();
            try {
                int count = values.length;
                for (int i = 0; i < count; ++i) {
                    ContentValues insertValues = values[i];
                    try {
                        final long id = db.insertOrThrow(dataSourceName, null, insertValues);
                        if (id != -1) {
                            ++numInserted;
                        }
                    } catch (Exception ex) {
                        // Rethrowing skips setTransactionSuccessful, so endTransaction rolls back
                        // every row of the batch and the outer catch reports 0. With rollback off,
                        // a failing row is skipped and the remaining rows still commit.
                        if (rollback) {
                            throw ex;
                        }
                    }
                }
                db.setTransactionSuccessful();

                notifyChanges(uri, contentUri);
            } finally {
                db.endTransaction();
            }
        }
        catch (Exception ex) {
            LogUtility.logError(TAG, ex);
            numInserted = 0;
        }

        return numInserted;
    }

    /**
     * Returns the number of rows deleted and notifies observers only when at least one row went.
     * An id URI such as .../in_out/5 with selection "x = ?" deletes where "_id = 5 and (x = ?)".
     */
    @Override
    public int delete(@NonNull final Uri uri, final String selection, final String[] selectionArgs) {
        final SQLiteDatabase db = ApplicationStateMachine.getInstance().getAppDatabaseHelper().getWritableDatabase();

        int count;
        final ContentUris contentUri = ContentUris.fromUri(uri);
        // The matcher code separates a single-item URI (ending in a numeric id) from the all-items
        // URI of the same data source.
        final int code = ContentUris.UriMatcher.match(uri);
        String whereClause = "";

        final String dataSourceName = contentUri.getDataSourceName();

        if (contentUri.shouldAppendIdForCode(code)) {
            // Build the final where clause.
            whereClause = "_id = " + android.content.ContentUris.parseId(uri);

            if (Strings.isNotNullOrWhitespace(selection)) {
                whereClause += " and (" + selection + ")";
            }

            count = db.delete(dataSourceName, whereClause, selectionArgs);
        }
        else {
            // Delete only where criteria matches.
            count = db.delete(dataSourceName, selection, selectionArgs);
        }

        if (count > 0) {
            // Only deletions from in_out are written to the SQL log.
            if (contentUri.equals(ContentUris.InOut)) {
                String sql = DatabaseCommon.buildDeleteStatement(dataSourceName, whereClause);
                LogUtility.log(LogTypes.Sql, TAG, sql + "; selection_args: " + Strings.join(", ", selectionArgs));
            }

            //notify appropriate content observers for changes (because we may be deleting records from multiple tables)
            notifyChanges(uri, contentUri);
        }

        return count;
    }

    /**
     * Returns null for every URI, so no MIME type is reported.
     */
    @Override
    public String getType(@NonNull Uri uri) {
        return null;
    }

    /**
     * Returns the content URI with the new row id appended. It returns null and logs the error
     * when the URI is unknown or the insert throws; insertOrThrow throws on a constraint failure
     * instead of returning -1.
     */
    @Override
    public Uri insert(@NonNull final Uri uri, final ContentValues values) {
        try {
            final ContentUris contentUri = ContentUris.fromUri(uri);
            final String dataSourceName = contentUri.getDataSourceName();
            final SQLiteDatabase db = ApplicationStateMachine.getInstance().getAppDatabaseHelper().getWritableDatabase();
            final long id = db.insertOrThrow(dataSourceName, "", values);

            if (contentUri.equals(ContentUris.InOut)) {
                String sql = DatabaseCommon.buildInsertStatement(dataSourceName, values);
                LogUtility.log(LogTypes.Sql, TAG, sql);
            }

            notifyChanges(uri, contentUri);
            return android.content.ContentUris.withAppendedId(uri, id);
        }
        catch (Exception ex) {
            LogUtility.logError(TAG, ex);
            return null;
        }
    }

    /**
     * Nothing is opened here; each operation fetches the database from ApplicationStateMachine
     * when it is called.
     */
    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Cursor query(@NonNull final Uri uri, final String[] projection, final String selection, final String[] selectionArgs, final String sortOrder) {
        Cursor cursor = null;

        try {
            final SQLiteQueryBuilder sqLiteQueryBuilder = new SQLiteQueryBuilder();
            // Sets the table to the matched data source and, for an id URI, adds an "_id = <id>"
            // restriction. An unknown URI throws here, and the catch below turns that into a null
            // cursor.
            ContentUris.configureQueryBuilderForUri(sqLiteQueryBuilder, uri);
            // This SQL text is built only for the debug log. Its placeholders remain '?', so the
            // arguments are logged separately.
            final String sql = sqLiteQueryBuilder.buildQuery(projection, selection, null, null, sortOrder, null);

            LogUtility.log(LogTypes.SqlDebug, TAG, sql + "; selection_args: " + Strings.join(", ", selectionArgs));

            cursor = sqLiteQueryBuilder.query(
                    ApplicationStateMachine.getInstance().getAppDatabaseHelper().getReadableDatabase(),
                    projection,
                    selection,
                    selectionArgs,
                    null,
                    null,
                    sortOrder);

            final Context context = getContext();
            if (context != null) {
                // Ties the cursor to the requested URI, so a notifyChange on that URI tells the
                // cursor's observers that its data changed.
                cursor.setNotificationUri(context.getContentResolver(), uri);
            }
        }
        catch (Exception ex) {
            LogUtility.logError(TAG, ex);

            // The cursor is non-null here only if the failure came after the query ran, so the
            // cursor is closed before null is returned.
            if(cursor != null) {
                cursor.close();
            }

            return null;
        }

        return cursor;
    }

    /**
     * Same shape as delete. The where clause is "_id = <id>", ANDed with any selection for id
     * URIs, and notifications and in_out logging happen only when at least one row changed.
     */
    @Override
    public int update(@NonNull final Uri uri, final ContentValues values, final String selection, final String[] selectionArgs) {
        final SQLiteDatabase db = ApplicationStateMachine.getInstance().getAppDatabaseHelper().getWritableDatabase();

        int count;

        final ContentUris contentUri = ContentUris.fromUri(uri);
        final int code = ContentUris.UriMatcher.match(uri);
        String whereClause = "";

        final String dataSourceName = contentUri.getDataSourceName();

        if (contentUri.shouldAppendIdForCode(code)) {
            // Build the final where clause.
            whereClause = "_id = " + android.content.ContentUris.parseId(uri);

            if (Strings.isNotNullOrWhitespace(selection)) {
                whereClause += " and (" + selection + ")";
            }

            count = db.update(dataSourceName, values, whereClause, selectionArgs);
        }
        else {
            // Update only where criteria matches.
            count = db.update(dataSourceName, values, selection, selectionArgs);
        }

        if (count > 0) {
            if (contentUri.equals(ContentUris.InOut)) {
                String sql = DatabaseCommon.buildUpdateStatement(dataSourceName, values, whereClause);
                LogUtility.log(LogTypes.Sql, TAG, sql + "; selection_args: " + Strings.join(", ", selectionArgs));
            }

            notifyChanges(uri, contentUri);
        }

        return count;
    }

    /**
     * Notifies the URIs of views and lists that read the written data. For example, a write to
     * in_out notifies member_attendance, route_event_attendance_summary and pending_uploads, and
     * then the in_out URI itself.
     */
    private void notifyChanges(final Uri uri, final ContentUris contentUri) {
        if (contentUri.equals(ContentUris.InOut)) {
            //notify stuff that is dependent on InOut
            notifyChange(ContentUris.MemberAttendance.getContentUri());
            notifyChange(ContentUris.RouteEventAttendanceSummary.getContentUri());
            notifyChange(ContentUris.PendingUploads.getContentUri());
        }
        else if (contentUri.equals(ContentUris.EventMembers) || contentUri.equals(ContentUris.RouteStopMembers) || contentUri.equals(ContentUris.UniversityMembers)) {
            //notify stuff that is dependent on members (i.e. the attendance lists)
            notifyChange(ContentUris.MemberAttendance.getContentUri());
            notifyChange(ContentUris.RouteEventAttendanceSummary.getContentUri());
        }
        else if (contentUri.equals(ContentUris.Geolocations)) {
            //notify stuff that is dependent on Geolocations
            notifyChange(ContentUris.PendingUploads.getContentUri());
        }
        else if (contentUri.equals(ContentUris.RouteEvents)) {
            //notify stuff that is dependent on route events (i.e. on/offs)
            notifyChange(ContentUris.RouteEvents.getContentUri());
            notifyChange(ContentUris.FavoriteRouteEvents.getContentUri());
        }
        else if (contentUri.equals(ContentUris.UserFavorites)) {
            //notify stuff that is dependent on user favorites (i.e. favorite route events)
            notifyChange(ContentUris.UserFavorites.getContentUri());
            notifyChange(ContentUris.FavoriteRouteEvents.getContentUri());
        }

        //make sure we notify for the master table
        notifyChange(uri);
    }

    private void notifyChange(final Uri uri) {
        notifyChange(uri, null);
    }

    /**
     * getContext can return null before the provider is attached, and in that case no notification
     * is sent. A null observer means no observer is excluded from the notification.
     */
    private void notifyChange(final Uri uri, final ContentObserver observer) {
        final Context context = getContext();
        if (context != null) {
            context.getContentResolver().notifyChange(uri, observer);
        }
    }

    /********* inline class: ContentUris ************/

    public enum ContentUris {
        Downloads("downloads"),
        EventMembers("event_members"),
        FavoriteRouteEvents("favorite_route_events"),
        Geolocations("geolocations"),
        InOut("in_out"),
        MemberAttendance("member_attendance"),
        MemberPhotos("member_photos"),
        MemberTokens("member_tokens"),
        PendingUploads("pending_uploads"),
        RouteEventAttendanceSummary("route_event_attendance_summary"),
        RouteEvents("route_events"),
        RouteStopMembers("route_stop_members"),
        RouteStops("route_stops"),
        Universities("universities"),
        UniversityAndEventMembers("university_and_event_members"),
        UniversityMembers("university_members"),
        UserFavorites("user_favorites");

        private String _dataSourceName;
        private int _allItemsCode;
        private int _singleItemCode;
        private Uri _contentUri;

        /**
         * Maps both matcher codes of each entry back to the entry, so a single-item or all-items
         * code resolves to the same data source.
         */
        private static final Map<Integer, ContentUris> CodeToUriMap = new HashMap<>();
        /**
         * Shared matcher registered with two patterns per entry. A URI that matches neither
         * pattern yields NO_MATCH, which has no entry in the map.
         */
        public static final UriMatcher UriMatcher = new UriMatcher(android.content.UriMatcher.NO_MATCH);

        ContentUris(final String dataSourceName) {
            _dataSourceName = dataSourceName;
            // The constructor uses only CONTENT_URI and its own fields, because the enum's static
            // map and matcher are not yet initialised while the constants are being built.
            _contentUri = CONTENT_URI.buildUpon().appendPath(dataSourceName).build();
        }

        static {
            // Codes follow declaration order: Downloads gets 0 and 1, EventMembers 2 and 3, and so
            // on up to UserFavorites with 32 and 33. Reordering or inserting constants therefore
            // changes the codes.
            int counter = 0;
            for (ContentUris e : values()) {
                e._allItemsCode = counter++;
                e._singleItemCode = counter++;
                CodeToUriMap.put(e._allItemsCode, e);
                CodeToUriMap.put(e._singleItemCode, e);

                UriMatcher.addURI(AUTHORITY, e._dataSourceName, e._allItemsCode);
                // "#" matches only a numeric segment, so .../in_out/abc matches nothing and
                // fromUri throws.
                UriMatcher.addURI(AUTHORITY, e._dataSourceName + "/#", e._singleItemCode);
            }
        }

        public int getAllItemsCode() {
            return _allItemsCode;
        }

        public Uri getContentUri() {
            return _contentUri;
        }

        public Uri getContentUri(final long id) {
            return android.content.ContentUris.withAppendedId(_contentUri, id);
        }

        public int getSingleItemCode() {
            return _singleItemCode;
        }

        public String getDataSourceName() {
            return _dataSourceName;
        }

        public boolean shouldAppendIdForCode(int code) {
            return _singleItemCode == code;
        }

        /**
         * Returns null for a code that was never assigned.
         */
        public static ContentUris fromCode(int code) {
            return CodeToUriMap.get(code);
        }

        /**
         * Unlike fromCode, this throws IllegalArgumentException for an unmatched URI, so callers
         * never receive null.
         */
        public static ContentUris fromUri(Uri uri) {
            final int code = UriMatcher.match(uri);
            final ContentUris found = CodeToUriMap.get(code);
            if (found == null) {
                throw new IllegalArgumentException("Unknown URI: " + uri);
            }

            return found;
        }

        public static void configureQueryBuilderForUri(SQLiteQueryBuilder queryBuilder, Uri uri) {
            final int code = UriMatcher.match(uri);
            final ContentUris contentUri = CodeToUriMap.get(code);

            if (contentUri == null) {
                throw new IllegalArgumentException("Unknown URI: " + uri);
            }

            if (contentUri.shouldAppendIdForCode(code)) {
                // The last path segment is the id already matched by the "/#" pattern, so only
                // digits reach this clause.
                queryBuilder.appendWhere("_id = " + uri.getLastPathSegment());
            }

            // determine the table to use
            queryBuilder.setTables(contentUri.getDataSourceName());
        }
    }

    /**
     * Names of optional query parameters read from provider URIs. rollbackOnError is read by
     * bulkInsert.
     */
    public final class QueryParameters {
        public static final String ROLLBACK_ON_ERROR = "rollbackOnError";
    }
}
