/*
 * Keeps a process-wide registry of named ActivityLog instances and routes messages and exceptions
 * to them by name. createDefaultLogs must run first to register the application and error logs.
 * Until then, the safe helpers that target those default logs do nothing. The throwing variants
 * depend on the name already being registered. Every safe variant catches any exception and
 * reports it to standard error and logcat instead of propagating it.
 */
package com.lorvadex.device.logging;

import android.content.Context;
import android.util.Log;

import com.lorvadex.utilities.Exceptions;
import com.lorvadex.utilities.Strings;
import com.lorvadex.utilities.data.collections.CaseInsensitiveMap;

import java.io.IOException;

@SuppressWarnings("unused")
public final class LogHive
{
    // Public Static Fields
    public static final String APPLICATION_LOG_NAME = LoggingConstants.DEFAULT_LOG_NAME;
    public static final String ERROR_LOG_NAME = LoggingConstants.DEFAULT_ERROR_LOG_NAME;


    // Private Static Fields
    private static final String TAG = "LorvaDex.LogHive";
    /**
     * Shared by all static methods; logs are added by addLog or createDefaultLogs and removed only
     * by removeLog.
     */
    private static final CaseInsensitiveMap<ActivityLog> LOG_HIVE = new CaseInsensitiveMap<>();
    /**
     * Set only by createDefaultLogs, and never cleared here; it gates the safe default-log
     * helpers.
     */
    private static boolean _defaultLogsCreated = false;


    // Public Static Methods
    public static void logMessage(String message) throws IOException {
        // write to the default application activity log
        logMessage(APPLICATION_LOG_NAME, message);
    }
    public static void logMessage(String message, Object... args) throws IOException {
        // write to the default application activity log
        logMessage(APPLICATION_LOG_NAME, message, args);
    }
    /**
     * Looks the log up by name and writes one line; the name must already be registered.
     */
    public static void logMessage(String logName, String message) throws IOException {
        LOG_HIVE.get(logName).writeLine(message);
    }
    /**
     * The args are passed through to the log's formatting writeLine overload.
     */
    public static void logMessage(String logName, String message, Object... args) throws IOException {
        LOG_HIVE.get(logName).writeLine(message, args);
    }
    /**
     * Before createDefaultLogs has run, the message is dropped rather than failing.
     */
    public static void safeLogMessage(String message) {
        if(_defaultLogsCreated) {
            try{
                // write to the default application activity log
                logMessage(message);
            }
            catch(Exception ex)
            {
                ex.printStackTrace();
                Log.e(TAG, "", ex);
            }
        }
    }
    public static void safeLogMessage(String message, Object... args) {
        if(_defaultLogsCreated) {
            try{
                // write to the default application activity log
               logMessage(message, args);
            }
            catch(Exception ex)
            {
                ex.printStackTrace();
                Log.e(TAG, "", ex);
            }
        }
    }
    /**
     * Unlike the default-log variants, this one does not check _defaultLogsCreated; any failure in
     * lookup or write is caught and sent to logcat.
     */
    public static void safeLogMessage(String logName, String message) {
        try {
            LogHive.logMessage(logName, message);
        } catch (Exception e) {
            e.printStackTrace();
            Log.e(TAG, "", e);
        }
    }
    public static void safeLogMessage(String logName, String message, Object... args) {
        try {
            LogHive.logMessage(logName, message, args);
        } catch (Exception e) {
            e.printStackTrace();
            Log.e(TAG, "", e);
        }
    }

    public static void logException(Throwable ex) throws IOException {
        // write to the default error log
        logMessage(ERROR_LOG_NAME, Exceptions.toString(ex));
    }
    /**
     * Writes the title, a newline, then the text Exceptions.toString produces, for example "Sync:"
     * followed by the exception text on the next line.
     */
    public static void logException(String title, Throwable ex) throws IOException {
        // write to the default error log
        logMessage(ERROR_LOG_NAME, String.format("%s:%s%s", title, Strings.NEW_LINE, Exceptions.toString(ex)));
    }
    /**
     * A null throwable is ignored, as are calls made before the default logs exist.
     */
    public static void safeLogException(Throwable ex) {
        if(_defaultLogsCreated && ex != null) {
            try {
                // write to the default error log
                logException(ex);
            } catch (Exception e) {
                e.printStackTrace();
                Log.e(TAG, "", e);
            }
        }
    }
    public static void safeLogException(String title, Throwable ex) {
        if(_defaultLogsCreated && ex != null) {
            try {
                // write to the default error log
                logException(title, ex);
            } catch (Exception e) {
                e.printStackTrace();
                Log.e(TAG, "", e);
            }
        }
    }

    public static void logErrorMessage(String message) throws IOException {
        logMessage(ERROR_LOG_NAME, message);
    }
    public static void logErrorMessage(String message, Object... args) throws IOException {
        logMessage(ERROR_LOG_NAME, message, args);
    }
    public static void safeLogErrorMessage(String message) {
        if(_defaultLogsCreated) {
            try{
                // write to the default error log
                logErrorMessage(message);
            }
            catch(Exception ex)
            {
                ex.printStackTrace();
                Log.e(TAG, "", ex);
            }
        }
    }
    public static void safeLogErrorMessage(String message, Object... args) {
        if(_defaultLogsCreated) {
            try{
                // write to the default error log
                logErrorMessage(message, args);
            }
            catch(Exception ex)
            {
                ex.printStackTrace();
                Log.e(TAG, "", ex);
            }
        }
    }

    /**
     * Any log previously registered under the same name is not closed here.
     */
    public static void addLog(String logName, ActivityLog activityLog)
    {
        // add the activity to the log hive
        LOG_HIVE.put(logName, activityLog);
    }
    /**
     * Only the first successful call registers the logs; later calls return immediately.
     */
    public static void createDefaultLogs(Context context) throws IOException
    {
        // Registers logs named "application" and "error", backed by files "application.log" and
        // "error.log".
        if(!_defaultLogsCreated) {
            // add the application log to the log hive
            LOG_HIVE.put(APPLICATION_LOG_NAME, new ActivityLog(context, APPLICATION_LOG_NAME+LoggingConstants.LOG_FILE_EXTENSION));

            // add the error log to the log hive
            LOG_HIVE.put(ERROR_LOG_NAME, new ActivityLog(context, ERROR_LOG_NAME+LoggingConstants.LOG_FILE_EXTENSION));

            // Set only after both logs are built, so if either ActivityLog constructor throws, a
            // later call tries again.
            _defaultLogsCreated = true;
        }
    }
    /**
     * Each close is wrapped separately, so one failing log does not stop the rest from closing;
     * the logs stay registered afterwards.
     */
    public static void closeLogs() {
        // Close all log objects in the log hive
        for(ActivityLog log:LOG_HIVE.values())
        {
            try{
                log.close();
            }
            catch(Exception ex)
            {
                ex.printStackTrace();
                Log.e(TAG, "", ex);
            }
        }
    }
    /**
     * The removed log is not closed here.
     */
    public static void removeLog(String logName)
    {
        // remove the activity from the log hive
        LOG_HIVE.remove(logName);
    }
    /**
     * Returns what the registry holds for the name; no log is created on demand.
     */
    public static ActivityLog getLog(String logName)
    {
        return LOG_HIVE.get(logName);
    }
    public static ActivityLog getApplicationLog()
    {
        return LOG_HIVE.get(APPLICATION_LOG_NAME);
    }
    /**
     * Returns the ActivityLog registered under ERROR_LOG_NAME.
     */
    public static ActivityLog getErrorLogName()
    {
        return LOG_HIVE.get(ERROR_LOG_NAME);
    }
}
