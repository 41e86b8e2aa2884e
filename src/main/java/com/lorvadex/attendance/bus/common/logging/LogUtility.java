/*
 * Writes tagged log lines, prunes old log files, and builds and uploads diagnostic reports. Each
 * log entry is prefixed with the class tag, the signed-in username or "unknown", and the thread
 * id, then goes to LogHive through a call chosen by category. A report zips a description, device
 * details and the app data folder, and afterwards deletes only the two generated text files.
 * uploadDebugLogAsync builds that report on a background task and sends it with a cancelable
 * notification. Both upload paths use the state machine's HTTP client once it is initialized, and
 * otherwise build one from the default environment resources.
 */
package com.lorvadex.attendance.bus.common.logging;

import android.content.Context;
import android.support.v4.app.NotificationCompat;

import com.lorvadex.attendance.bus.App;
import com.lorvadex.attendance.bus.ErrorReporter;
import com.lorvadex.attendance.bus.R;
import com.lorvadex.attendance.bus.common.notifications.NotificationIds;
import com.lorvadex.attendance.bus.models.session.UserSession;
import com.lorvadex.attendance.bus.services.ConcurrentTaskService;
import com.lorvadex.attendance.bus.state_machines.ApplicationStateMachine;
import com.lorvadex.attendance.bus.web_services.AttendanceHttpClient;
import com.lorvadex.attendance.bus.web_services.RequestHelpers;
import com.lorvadex.device.DeviceInformation;
import com.lorvadex.device.logging.LogHive;
import com.lorvadex.device.services.TaskService;
import com.lorvadex.device.storage.FileCommon;
import com.lorvadex.device.tasks.BackgroundTask;
import com.lorvadex.utilities.Dates;
import com.lorvadex.utilities.Exceptions;
import com.lorvadex.utilities.Files;
import com.lorvadex.utilities.Strings;
import com.lorvadex.utilities.net.http.HttpRequestBuilder;
import com.lorvadex.utilities.tasks.Task;
import com.lorvadex.utilities.tasks.TaskFailedEventArgs;
import com.splunk.mint.Mint;

import java.io.File;
import java.io.FilenameFilter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.Deflater;

public final class LogUtility {

    /**
     * Uses the 90-day default age.
     */
    public static int cleanFiles() {
        return cleanFiles(DEFAULT_MAX_LOG_FILE_AGE_IN_DAYS);
    }

    /**
     * Removes log files older than the given age.
     *
     * @param maximumAgeInDays maximum age of the log files to keep
     * @return remaining files in logs folder
     */
    public static int cleanFiles(final int maximumAgeInDays) {

        int            count  = 0;
        final Context  context = App.getContext();
        final File     dir     = FileCommon.Internal.getDirectory(context, "logs");

        Files.removeOldFiles(dir, maximumAgeInDays, "log");

        if (null == dir)
            return count;

        final File[] files = dir.listFiles();

        if (null == files)
            return count;

        // The count covers every entry left in the folder, including subdirectories and any file
        // type. A missing folder or a failed listing yields 0.
        count = files.length;

        return count;
    }

    public static void log(LogTypes logType, String classTag, String message) {

        // The whole body is guarded so logging never throws to the caller; a failure only prints a
        // stack trace.
        try {

            String localUserName = null;
            final ApplicationStateMachine app = ApplicationStateMachine.getInstance();

            // The username is read only in the SignedIn state; otherwise, or when it is blank,
            // "unknown" is written.
            if (app.isInState(ApplicationStateMachine.States.SignedIn)) {

                final UserSession session = app.getUserSession();
                localUserName = session.getUsername();
            }

            // For example, tag "Sync", user "u1", thread 12 and message "done" give "Sync:u1:12:
            // done".
            message = String.format("%s:%s:%s: %s", classTag, (Strings.isNullOrWhitespace(localUserName) ? "unknown" : localUserName), Thread.currentThread().getId(), message);

            // Informational and Error use dedicated LogHive calls; every other category is logged
            // under its getName text, so Sql is logged as "sql".
            switch (logType)
            {
                case Informational: {
                    LogHive.safeLogMessage(message);
                    break;
                }
                case Error: {
                    LogHive.safeLogErrorMessage(message);
                    break;
                }
                default: {
                    LogHive.safeLogMessage(logType.getName(), message);
                    break;
                }
            }

        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public static void logError(String classTag, String message) { log(LogTypes.Error, classTag, message); }

    public static void logError(String classTag, Throwable error) {

        // The error is written to the local log as text and also sent to Mint wrapped in a new
        // Exception.
        log(LogTypes.Error, classTag, Exceptions.toString(error));
        Mint.logException(new Exception(error));
    }

    public static void logError(String classTag, TaskFailedEventArgs eventArgs) {

        // A null eventArgs logs nothing.
        if (null == eventArgs)
            return;

        String message  = eventArgs.getReason();
        Throwable error = eventArgs.getException();
        boolean hasMessage = Strings.isNotNullOrWhitespace(message);
        boolean exception  = (null != error);

        // If both a reason and an exception exist, the result is "reason: trace". An exception
        // alone gives the trace, a reason alone stays as it is, and neither gives the fixed
        // fallback text.
        if (hasMessage && exception)
            message += ": " + Exceptions.toString(error);
        else if ( ! hasMessage) {

            if (exception)
                message = Exceptions.toString(error);
            else
                message = "Unknown task exception occurred!";
        }

        log(LogTypes.Error, classTag, message);
    }

//region Zip logs

    public static File generateReportFile(Context context, String description) {

        // Returns null if any step fails; the generated text files are deleted in finally whether
        // or not zipping succeeded.
        File archive = null;
        List<ZipFileEntry> files = null;

        try {

            String fileName         = String.format("logs_%s.zip", Dates.getCurrentFileTimeStamp());
            // zipFiles maps each entry path to its source and is what gets archived; files tracks
            // the same entries with their delete flag for cleanup.
            Map<String, File> zipFiles = new HashMap<>();
            files               = new ArrayList<>(4);
            File tempDir        = FileCommon.Internal.getDirectory(context, "temp");
            Files.createDirectory(tempDir);

            // add issue_description.txt file
            ZipFileEntry file       = new ZipFileEntry();
            file.EntryPath          = "issue_description.txt";
            file.SourceFile         = new File(tempDir, file.EntryPath);
            file.DeletePostArchive  = true;
            Files.writeAllText(file.SourceFile, Strings.safeTrim(description));
            zipFiles.put(file.EntryPath, file.SourceFile);
            files.add(file);

            file                    = new ZipFileEntry();
            file.EntryPath          = "device_info.txt";
            file.SourceFile         = new File(tempDir, file.EntryPath);
            file.DeletePostArchive  = true;
            Files.writeAllText(file.SourceFile, DeviceInformation.getDeviceInformation(context).toString());
            zipFiles.put(file.EntryPath, file.SourceFile);
            files.add(file);

            // add application data files, except excluded folders, to zip file
            File dataDir            = new File(context.getApplicationInfo().dataDir);
            ArrayList<File> data    = Files.getDirectoryListing(dataDir, new FilenameFilter() {
                @Override
                public boolean accept(File directory, String filename) {
                    // Entries named temp, cache, lib, photos, code_cache or dex are left out,
                    // whatever their letter case.
                    return ( ! Strings.inIgnoreCase(filename, "temp", "cache", "lib", "photos", "code_cache", "dex"));
                }
            }, true);

            for (File dataFile : data) {

                file = new ZipFileEntry();

                // Directories become "name/" entries. Files are keyed only by their parent
                // folder's name and their own name, so files/logs/a.log becomes "logs/a.log". Two
                // files with the same parent name and file name share a key, and the later put
                // replaces the earlier one in zipFiles.
                if (dataFile.isDirectory())
                    file.EntryPath = dataFile.getName() + File.separator;
                else
                    file.EntryPath = dataFile.getParentFile().getName() + File.separator + dataFile.getName();

                file.SourceFile         = dataFile;
                // App data is only read into the archive, never deleted.
                file.DeletePostArchive  = false;
                zipFiles.put(file.EntryPath, dataFile);
                files.add(file);
            }

            archive = FileCommon.Internal.getFile(context, fileName);

            Files.zipFiles(zipFiles, archive, Deflater.BEST_COMPRESSION);

        } catch (Exception ex) {
            // On failure the method returns null and the exception goes to LogHive.
            archive = null;
            LogHive.safeLogException(ex);
        }
        finally {

            // cleanup temporary files
            if (null != files && files.size() > 0) {

                for (ZipFileEntry file : files) {

                    // Only the two generated text files carry DeletePostArchive, so app data
                    // survives cleanup.
                    if (file.DeletePostArchive && null != file.SourceFile)
                        file.SourceFile.delete();
                }
            }
        }

        return archive;
    }

    public static void uploadDebugLogAsync( final String description) {

        // Queues report creation and upload on ConcurrentTaskService and returns at once.
        ConcurrentTaskService.enqueueTaskAsync(new BackgroundTask<Void, Void, Void, Void>()             {

            @Override
            protected Void run(Void... params) throws Exception {

                final Context context   = App.getContext();
                final File file         = LogUtility.generateReportFile(context, description);

                // Without a report the task ends without uploading anything.
                if (null == file)
                    return null;

                final ApplicationStateMachine app   = ApplicationStateMachine.getInstance();
                    // The shared client is used only after initialization; otherwise a fresh
                    // client is built from the default environment resource strings.
                    AttendanceHttpClient httpClient = app.isInState(ApplicationStateMachine.States.Initialized)
                                                        ? app.getAttendanceHttpClient()
                                                        : null;

                if (null == httpClient) {

                    final String name   = App.getResourceString(R.string.default_environment);
                    final String user   = App.getResourceString(R.string.default_environment_modifier);
                        httpClient      = new AttendanceHttpClient(name, user);
                }

                HttpRequestBuilder request = httpClient.prepareLogFileUploadRequest(file.getAbsolutePath(), true);
                // The notification is built with the request id as its cancel target, then
                // attached to the request under the UPLOAD notification id.
                final NotificationCompat.Builder notification = TaskService.createCancelableNotificationBuilder(App.getContext(), request.getRequestId(), App.getResourceString(R.string.status_title_uploading_report_file));
                notification.setSmallIcon(R.drawable.ic_av_upload);
                RequestHelpers.addNotificationTaskListener(request, NotificationIds.UPLOAD.intValue(), notification);

                // The request is executed on this background task, and the task returns null
                // whatever the upload outcome.
                httpClient.execute(request);

                return null;
            }
        });
    }
//endregion

    public static Task<Void, Void, Void, Boolean> getErrorLogsUploadTask() {

        // Returned unstarted, so the caller runs it. Each error file is uploaded in turn and later
        // files are still tried after a failure. The result is true only if every upload
        // succeeded, and also true when there are no files.
        return new Task<Void, Void, Void, Boolean>() {

            @Override
            protected Boolean run(Void... params) throws Exception {

                final ErrorReporter reporter        = ErrorReporter.getInstance();
                final ArrayList<File> errorFiles    = reporter.getErrorFileList();

                final ApplicationStateMachine app   = ApplicationStateMachine.getInstance();
                    // Uses the same client selection as the debug report upload.
                    AttendanceHttpClient httpClient = app.isInState(ApplicationStateMachine.States.Initialized)
                                                        ? app.getAttendanceHttpClient()
                                                        : null;

                if (null == httpClient) {

                    final String name   = App.getResourceString(R.string.default_environment);
                    final String user   = App.getResourceString(R.string.default_environment_modifier);
                        httpClient      = new AttendanceHttpClient(name, user);
                }

                // The client is chosen before this check, so an empty list can still construct
                // one.
                if (errorFiles.size() <= 0)
                    return true;

                boolean success = true;

                for (final File file : errorFiles) {

                    final boolean result = httpClient.uploadLogFile(file.getAbsolutePath(), true);

                    if ( ! result)
                        success = false;
                }

                return success;
            }
        };
    }

//region Members

    public static final int DEFAULT_MAX_LOG_FILE_AGE_IN_DAYS = 90;

    //region Nested types

    private static class ZipFileEntry {

        /**
         * Path inside the zip, and also the key in the zip map.
         */
        public String EntryPath;
        /**
         * File whose contents are archived under EntryPath.
         */
        public File SourceFile;
        /**
         * True only for the generated text files that cleanup removes.
         */
        public boolean DeletePostArchive;
    }
    //endregion
//endregion
}
