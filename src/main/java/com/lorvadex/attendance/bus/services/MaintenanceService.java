/*
 * Runs database and log housekeeping on an IntentService worker thread. performMaintenance packs a
 * MaintenanceType into an intent extra and starts the service, and onHandleIntent reads it back.
 * For Clean, log files are removed first, then records older than 90 days are deleted from five
 * tables in turn, with each removed count logged; Unknown does no work.
 */
package com.lorvadex.attendance.bus.services;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;

import com.lorvadex.attendance.bus.App;
import com.lorvadex.attendance.bus.common.logging.LogTypes;
import com.lorvadex.attendance.bus.common.logging.LogUtility;
import com.lorvadex.attendance.bus.databases.routines.DownloadRoutines;
import com.lorvadex.attendance.bus.databases.routines.EventMemberRoutines;
import com.lorvadex.attendance.bus.databases.routines.GeolocationRoutines;
import com.lorvadex.attendance.bus.databases.routines.InOutRoutines;
import com.lorvadex.attendance.bus.databases.routines.RouteEventRoutines;

public class MaintenanceService extends IntentService {

    public static final String TAG = "MaintenanceService";

    /**
     * Age cutoff passed to every clean routine below.
     */
    public static final int DEFAULT_RECORDS_MAX_DAYS_OLD = 90;

    public MaintenanceService() {
        super(MaintenanceService.TAG);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        try {
            // A missing extra yields null, and name() then throws; the exception is caught and
            // logged, and the finish message is still written.
            MaintenanceType maintenanceType = (MaintenanceType) intent.getSerializableExtra(ARG_MAINTENANCE_TYPE);
            LogUtility.log(LogTypes.Informational, MaintenanceService.TAG, "Starting maintenance: maintenance_type = " + maintenanceType.name());
            // Only Clean has a case, so Unknown skips straight to the finish message.
            switch (maintenanceType) {
                case Clean:
                    // log files are cleaned before the database records
                    LogUtility.cleanFiles();

                    // Reused for each table's removed count.
                    int rowsAffected;
                    // All five deletions share one try block, so if one routine throws, the ones
                    // after it are skipped for this run.
                    rowsAffected = DownloadRoutines.clean(DEFAULT_RECORDS_MAX_DAYS_OLD);
                    LogUtility.log(LogTypes.Informational, MaintenanceService.TAG, "Download records cleaned: records_removed = " + String.valueOf(rowsAffected));

                    rowsAffected = GeolocationRoutines.clean(DEFAULT_RECORDS_MAX_DAYS_OLD);
                    LogUtility.log(LogTypes.Informational, MaintenanceService.TAG, "Geolocation records cleaned: records_removed = " + String.valueOf(rowsAffected));

                    rowsAffected = InOutRoutines.clean(DEFAULT_RECORDS_MAX_DAYS_OLD);
                    LogUtility.log(LogTypes.Informational, MaintenanceService.TAG, "Attendance records cleaned: records_removed = " + String.valueOf(rowsAffected));

                    rowsAffected = RouteEventRoutines.clean(DEFAULT_RECORDS_MAX_DAYS_OLD);
                    LogUtility.log(LogTypes.Informational, MaintenanceService.TAG, "Route event records cleaned: records_removed = " + String.valueOf(rowsAffected));

                    rowsAffected = EventMemberRoutines.clean(DEFAULT_RECORDS_MAX_DAYS_OLD);
                    LogUtility.log(LogTypes.Informational, MaintenanceService.TAG, "Event member records cleaned: records_removed = " + String.valueOf(rowsAffected));

                    break;
            }
        } catch (Exception er) {
            LogUtility.logError(MaintenanceService.TAG, er);
        }

        // Outside the try, so it is logged after success and failure alike.
        LogUtility.log(LogTypes.Informational, MaintenanceService.TAG, "Finished maintenance.");
    }

    /**
     * Starts the service from the application context; IntentService handles queued intents one at
     * a time on its worker thread.
     */
    public static void performMaintenance(MaintenanceType maintenanceType) {
        final Context context = App.getContext();
        Intent intent = new Intent(context, MaintenanceService.class);
        intent.putExtra(ARG_MAINTENANCE_TYPE, maintenanceType);
        context.startService(intent);
    }

    /**
     * Extra key shared by performMaintenance and onHandleIntent.
     */
    private static final String ARG_MAINTENANCE_TYPE = "maintenanceType";

    /**
     * Enum values are Serializable, which is how putExtra carries them; getCode exposes 0 for
     * Unknown and 1 for Clean.
     */
    public enum MaintenanceType {
        Unknown(0),
        Clean(1);

        MaintenanceType(int code) {
            this._code = code;
        }

        public int getCode() {
            return _code;
        }

        private int _code;
    }

}
