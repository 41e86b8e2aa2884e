/*
 * Packages arguments for reading the single count column of the pending uploads URI, with no where
 * clause, so a caller can run the query later.
 */
package com.lorvadex.attendance.bus.databases.routines;

import com.lorvadex.attendance.bus.content_providers.ApplicationContentProvider;
import com.lorvadex.attendance.bus.databases.CursorArguments;

public final class PendingUploadsRoutines {

    public static CursorArguments getPendingUploadsCursorArguments() {
        return new CursorArguments.Builder()
                .setTableUri( ApplicationContentProvider.ContentUris.PendingUploads.getContentUri() )
                .setProjection( new String[] { "count" } )
                .build();
    }
}
