/*
 * Stores member photo rows through the content provider and ties them to the download records kept
 * by DownloadRoutines under the MemberPhotos category. Photos are saved one at a time or bulk
 * inserted, and are removed per university, optionally marking the matching download as deleted.
 */
package com.lorvadex.attendance.bus.databases.routines;

import android.net.Uri;
import android.support.annotation.Nullable;

import com.lorvadex.attendance.bus.App;
import com.lorvadex.attendance.bus.content_providers.ApplicationContentProvider;
import com.lorvadex.attendance.bus.models.downloads.DownloadCategories;
import com.lorvadex.attendance.bus.models.downloads.DownloadStatuses;
import com.lorvadex.attendance.bus.models.members.MemberPhoto;
import com.lorvadex.device.providers.ProviderWrapper;
import com.lorvadex.utilities.tasks.ICancellationToken;

import java.util.Iterator;

public final class MemberPhotoRoutines {

    /**
     * Updates when a local id is set and returns its Uri only if exactly one row changed,
     * otherwise null; there is no fallback to insert as in InOutRoutines.save. Without an id the
     * record is inserted.
     */
    public static Uri save( MemberPhoto memberPhoto ) {
        if ( memberPhoto._Id != null ) {
            final Uri contentUri = ApplicationContentProvider.ContentUris.MemberPhotos.getContentUri( memberPhoto._Id );

            final int rowCount = App.getContext().getContentResolver()
                    .update(
                            contentUri,
                            memberPhoto.toContentValues(),
                            null,
                            null
                    );

            return rowCount == 1 ? contentUri : null;
        }
        else {
            return App.getContext().getContentResolver()
                    .insert(
                            ApplicationContentProvider.ContentUris.MemberPhotos.getContentUri(),
                            memberPhoto.toContentValues()
                    );
        }
    }

    /**
     * Asks DownloadRoutines about the MemberPhotos category for this university only, passing null
     * for the other three keys.
     */
    public static boolean needsDailyDownload( String effectiveUniversityNumber ) {
        return DownloadRoutines.needsDailyDownload(
                DownloadCategories.MemberPhotos,
                null,
                effectiveUniversityNumber,
                null,
                null
        );
    }

    /**
     * Returns the count reported by ProviderWrapper, which gets the cancellation token directly;
     * member_photos statistics are rebuilt after the insert call returns.
     */
    public static int bulkInsert( Iterator<MemberPhoto> memberPhotos, @Nullable final ICancellationToken cancellationToken ) {
        final int operationCount = new ProviderWrapper( App.getContext(), ApplicationContentProvider.ContentUris.MemberPhotos.getContentUri() )
                .bulkInsertFromIterator( memberPhotos, cancellationToken );

        DatabaseRoutinesCommon.rebuildTableStatistics( "member_photos" );

        return operationCount;
    }

    /**
     * Removes every photo row for the university and returns how many were deleted. The statistics
     * are rebuilt before the download record is touched, and that record is only marked when
     * markDownloadsDeleted is true, so passing false leaves it as it was.
     */
    public static int deleteForUniversity( String effectiveUniversityNumber, boolean markDownloadsDeleted ) {
        final int deleteCount = App.getContext().getContentResolver()
                .delete(
                        ApplicationContentProvider.ContentUris.MemberPhotos.getContentUri(),
                        "effective_univnum = ?",
                        new String[] { effectiveUniversityNumber }
                );

        DatabaseRoutinesCommon.rebuildTableStatistics( "member_photos" );

        if ( markDownloadsDeleted ) {
            DownloadRoutines.markDeleted(
                    DownloadCategories.MemberPhotos,
                    null,
                    effectiveUniversityNumber,
                    null,
                    null,
                    DownloadStatuses.Completed
            );
        }

        return deleteCount;
    }

}
