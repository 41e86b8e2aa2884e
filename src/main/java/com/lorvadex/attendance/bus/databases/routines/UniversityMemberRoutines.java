/*
 * Static helpers that read and write university member rows through the application's content
 * provider, using the members content URI. Bulk insert goes through ProviderWrapper and delete
 * goes through the content resolver; both then refresh the table statistics. Queries build their
 * where clause with ConditionalClauseBuilder and hand back an open cursor that the caller must
 * close. The download bookkeeping for members is keyed by univnum in the third argument of
 * DownloadRoutines calls, in both deleteForUniversity and needsDailyDownload, so those two calls
 * address the same download record.
 */
package com.lorvadex.attendance.bus.databases.routines;

import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.lorvadex.attendance.bus.App;
import com.lorvadex.attendance.bus.content_providers.ApplicationContentProvider;
import com.lorvadex.attendance.bus.models.downloads.DownloadCategories;
import com.lorvadex.attendance.bus.models.downloads.DownloadStatuses;
import com.lorvadex.attendance.bus.models.members.UniversityMember;
import com.lorvadex.device.database.CursorWrapper;
import com.lorvadex.device.database.builders.BooleanOperators;
import com.lorvadex.device.database.builders.ConditionalClauseBuilder;
import com.lorvadex.device.database.builders.ConditionalOperators;
import com.lorvadex.device.providers.ProviderWrapper;
import com.lorvadex.utilities.Strings;
import com.lorvadex.utilities.tasks.ICancellationToken;

import java.util.Iterator;

public final class UniversityMemberRoutines {

    /**
     * Streams members from the iterator into the provider, passing the optional cancellation token
     * through, and returns the count the wrapper reports as inserted.
     */
    public static int bulkInsert(final Iterator<UniversityMember> insertValuesIterator,
                                 @Nullable final ICancellationToken cancellationToken) {
        ProviderWrapper wrapper = new ProviderWrapper(App.getContext(),
                ApplicationContentProvider.ContentUris.UniversityMembers.getContentUri());
        int insertCount = wrapper.bulkInsertFromIterator(insertValuesIterator, cancellationToken);
        // Statistics are rebuilt after every bulk insert, even when nothing was inserted or the
        // insert was cancelled part way.
        DatabaseRoutinesCommon.rebuildTableStatistics("university_members");
        return insertCount;
    }

    /**
     * Removes every member row whose effective_univnum equals univnum and returns the number of
     * rows the resolver reports as deleted.
     */
    public static int deleteForUniversity(final String univnum,
                                          boolean linkWithDownloads) {
        int count = App.getContext()
                .getContentResolver()
                .delete(ApplicationContentProvider.ContentUris.UniversityMembers.getContentUri(),
                        "effective_univnum = ?",
                        new String[] { univnum });

        DatabaseRoutinesCommon.rebuildTableStatistics("university_members");

        // Only when asked is the Completed members download for this univnum passed to
        // markDeleted; without the flag only the rows go and the download record is left
        // untouched.
        if (linkWithDownloads) {
            DownloadRoutines.markDeleted(DownloadCategories.UniversityMembers,
                    null,
                    univnum,
                    null,
                    null,
                    DownloadStatuses.Completed);
        }

        return count;
    }

    /**
     * Gets a cursor over the member specified by the ID.
     */
    public static CursorWrapper getMemberCursorById(@NonNull final String id,
                                                    @Nullable final String memberType,
                                                    @Nullable final String effectiveUnivnum) {
        // The id condition is always present, and each optional filter is AND-ed onto it. For
        // example, id "42" with memberType "staff" and a blank effectiveUnivnum gives two
        // conditions and two bind values.
        ConditionalClauseBuilder whereClauseBuilder = new ConditionalClauseBuilder(BooleanOperators.And)
                .addConditionUsingBindValue("id", ConditionalOperators.Equal, id);

        // A null or whitespace-only filter is treated as absent rather than matched literally.
        if (Strings.isNotNullOrWhitespace(memberType)) {
            whereClauseBuilder.addConditionUsingBindValue("member_type", ConditionalOperators.Equal, memberType);
        }

        if (Strings.isNotNullOrWhitespace(effectiveUnivnum)) {
            whereClauseBuilder.addConditionUsingBindValue("effective_univnum", ConditionalOperators.Equal, effectiveUnivnum);
        }

        // A null projection returns all columns, and no sort order is applied.
        return CursorWrapper.toCursorWrapperViaCast(App.getContext()
                .getContentResolver()
                .query(ApplicationContentProvider.ContentUris.UniversityMembers.getContentUri(),
                        null,
                        whereClauseBuilder.toString(),
                        whereClauseBuilder.getBindValuesAsArray(),
                        null));
    }

    /**
     * Uses the same key position for univnum as deleteForUniversity's markDeleted call, so a
     * delete made with linking affects this check.
     */
    public static boolean needsDailyDownload(String univnum) {
        return DownloadRoutines.needsDailyDownload(DownloadCategories.UniversityMembers,
                null,
                univnum,
                null,
                null);
    }

    /**
     * Gets a cursor over the members matching the given optional filters.
     */
    public static CursorWrapper getMembersCursor(@Nullable final String effectiveUnivnum,
                                                 @Nullable final String name,
                                                 @Nullable final String personalId,
                                                 @Nullable final String memberType,
                                                 @Nullable final String memberTypeCode) {
        // The builder starts with no conditions, and each filter below is added only when it is
        // non-blank, all of them joined with And.
        ConditionalClauseBuilder whereClauseBuilder = new ConditionalClauseBuilder(BooleanOperators.And);

        if (Strings.isNotNullOrWhitespace(effectiveUnivnum)) {
            whereClauseBuilder.addConditionUsingBindValue("effective_univnum", ConditionalOperators.Equal, effectiveUnivnum);
        }

        if (Strings.isNotNullOrWhitespace(memberType)) {
            whereClauseBuilder.addConditionUsingBindValue("member_type", ConditionalOperators.Equal, memberType);
        }

        if (Strings.isNotNullOrWhitespace(memberTypeCode)) {
            whereClauseBuilder.addConditionUsingBindValue("member_type_code", ConditionalOperators.Equal, memberTypeCode);
        }

        // The name is matched as a substring of either first_name or last_name. That OR group is
        // nested as one condition inside the outer AND, so "ann" becomes "%ann%" and matches
        // "Joanna" in either column.
        if (Strings.isNotNullOrWhitespace(name)) {
            String filter = "%" + name + "%";

            ConditionalClauseBuilder nameBuilder = new ConditionalClauseBuilder(BooleanOperators.Or)
                    .addConditionUsingBindValue("first_name", ConditionalOperators.Like, filter)
                    .addConditionUsingBindValue("last_name", ConditionalOperators.Like, filter);

            whereClauseBuilder.addConditionsFromBuilder(nameBuilder);
        }

        // Unlike id in getMemberCursorById, personal_id is a substring LIKE match and not an
        // equality test.
        if (Strings.isNotNullOrWhitespace(personalId)) {
            whereClauseBuilder.addConditionUsingBindValue("personal_id", ConditionalOperators.Like, "%" + personalId + "%");
        }

        return CursorWrapper.toCursorWrapperViaCast(App.getContext()
                .getContentResolver()
                .query(ApplicationContentProvider.ContentUris.UniversityMembers.getContentUri(),
                        null,
                        whereClauseBuilder.toString(),
                        whereClauseBuilder.getBindValuesAsArray(),
                        null));
    }

    /**
     * A member with a row ID is updated through its own item URI, and a member without one is
     * inserted. For example, _Id 17 updates the item URI built from 17; that URI is returned only
     * if exactly one row changed, otherwise null. Inserts return whatever URI the resolver yields.
     */
    public static Uri save(final UniversityMember member) {
        if (member._Id != null) {
            Uri universityMemberUri = ApplicationContentProvider.ContentUris.UniversityMembers.getContentUri(member._Id.longValue());
            return App.getContext().getContentResolver().update(universityMemberUri, member.toContentValues(), null, null) == 1 ? universityMemberUri : null;
        } else {
            return App.getContext().getContentResolver().insert(ApplicationContentProvider.ContentUris.UniversityMembers.getContentUri(), member.toContentValues());
        }
    }
}
