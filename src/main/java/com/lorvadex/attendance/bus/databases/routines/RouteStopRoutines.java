/*
 * Static helpers for route stop rows keyed by route: bulk loading, deleting a route's stops, and
 * asking whether the route's stops need their daily download. Deletes mark, and the download check
 * reads, RouteStops download records keyed by route id and the Route entity type.
 */
package com.lorvadex.attendance.bus.databases.routines;

import android.support.annotation.Nullable;

import com.lorvadex.attendance.bus.App;
import com.lorvadex.attendance.bus.content_providers.ApplicationContentProvider;
import com.lorvadex.attendance.bus.models.downloads.DownloadCategories;
import com.lorvadex.attendance.bus.models.downloads.DownloadStatuses;
import com.lorvadex.attendance.bus.models.entities.EntityTypes;
import com.lorvadex.attendance.bus.models.routes.RouteStop;
import com.lorvadex.device.providers.ProviderWrapper;
import com.lorvadex.utilities.tasks.ICancellationToken;

import java.util.Iterator;

public final class RouteStopRoutines {

    /**
     * Returns the ProviderWrapper insert count. route_stops statistics are rebuilt after it
     * returns.
     */
    public static int bulkInsert(Iterator<RouteStop> routeStops, @Nullable ICancellationToken cancellationToken) {
        ProviderWrapper providerWrapper = new ProviderWrapper(App.getContext(),
                ApplicationContentProvider.ContentUris.RouteStops.getContentUri());

        int result = providerWrapper.bulkInsertFromIterator(routeStops, cancellationToken);
        DatabaseRoutinesCommon.rebuildTableStatistics("route_stops");
        return result;
    }

    /**
     * Deletes every stop of the route and returns that count. With checkPendingDeletes, the
     * route's RouteStops download record is marked after the statistics rebuild.
     */
    public static int deleteForRoute(String routeId, boolean checkPendingDeletes) {
        int result = App.getContext().getContentResolver().delete(
                ApplicationContentProvider.ContentUris.RouteStops.getContentUri(),
                "route_id = ?",
                new String[]{routeId});

        DatabaseRoutinesCommon.rebuildTableStatistics("route_stops");

        if (checkPendingDeletes) {
            DownloadRoutines.markDeleted(DownloadCategories.RouteStops, null, null,
                    routeId, EntityTypes.Route.name(), DownloadStatuses.Completed);
        }

        return result;
    }

    /**
     * The univnum is passed along with the route key, while deleteForRoute marks records with a
     * null univnum.
     */
    public static boolean needsDailyDownload(String univnum, String routeId) {
        return DownloadRoutines.needsDailyDownload(DownloadCategories.RouteStops, null,
                univnum, routeId, EntityTypes.Route.name());
    }
}
