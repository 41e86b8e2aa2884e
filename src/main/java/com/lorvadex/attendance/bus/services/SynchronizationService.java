/*
 * An IntentService that, on a synchronize intent, uploads pending in/out records, then pending
 * geolocations, then error logs, and reports the run through local broadcasts. For each record
 * stage it opens a pending-upload cursor, wraps it in a cursor-to-model iterator, passes that to a
 * batch upload task from the state machine's HTTP client, and runs the task synchronously. The
 * task's completion listener writes the server's returned records back through a bulk update
 * routine and adds the updated row count to a shared counter, which is then compared with the
 * cursor's row count. One boolean collects the outcome across stages and goes out in the
 * completion broadcast. The static synchronizeData entry point checks the signed-in state and the
 * Wi-Fi-only preference before starting the service.
 */
package com.lorvadex.attendance.bus.services;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import com.lorvadex.attendance.bus.App;
import com.lorvadex.attendance.bus.common.Preferences;
import com.lorvadex.attendance.bus.common.logging.LogTypes;
import com.lorvadex.attendance.bus.common.logging.LogUtility;
import com.lorvadex.attendance.bus.common.networking.NetworkUtility;
import com.lorvadex.attendance.bus.databases.routines.GeolocationRoutines;
import com.lorvadex.attendance.bus.databases.routines.InOutRoutines;
import com.lorvadex.attendance.bus.intents.SynchronizeDataIntent;
import com.lorvadex.attendance.bus.models.attendance.InOut;
import com.lorvadex.attendance.bus.models.geolocations.Geolocation;
import com.lorvadex.attendance.bus.state_machines.ApplicationStateMachine;
import com.lorvadex.attendance.bus.web_services.BusHttpClient;
import com.lorvadex.attendance.bus.web_services.JsonResponseIterator;
import com.lorvadex.device.database.CursorToModelIterator;
import com.lorvadex.device.database.CursorWrapper;
import com.lorvadex.utilities.Closeables;
import com.lorvadex.utilities.Exceptions;
import com.lorvadex.utilities.TypeToken;
import com.lorvadex.utilities.delegates.Func1;
import com.lorvadex.utilities.net.http.FormattedHttpResponse;
import com.lorvadex.utilities.net.http.tasks.HttpRequestProgress;
import com.lorvadex.utilities.net.http.tasks.HttpRequestStatus;
import com.lorvadex.utilities.tasks.BasicTaskListener;
import com.lorvadex.utilities.tasks.Task;
import com.lorvadex.utilities.tasks.TaskCompletedEventArgs;

import org.joda.time.DateTime;

public class SynchronizationService extends IntentService {
	/**
     * Logging tag
     */
    public static final String TAG = "SynchronizationService";

    /**
     * Mutable holder for the number of rows updated from a response; the anonymous listener can
     * only capture final locals, so it increments this field and the service reads it after the
     * task returns.
     */
    private static final class BatchUploadCounter {
        public int UploadCount;
    }
    /**
     * Action, extra keys and broadcast actions shared with whoever starts the service or listens
     * for its broadcasts; each string is built by concatenation, e.g. ACTION_SYNCHRONIZE is PREFIX
     * followed by ".actions.SYNCHRONIZE".
     */
    public static final class Intents {
        private static final String PREFIX = "com.lorvadex.attendance.bus.synchronization_service";

        private static final String ACTION_PREFIX = PREFIX + ".actions";
        public static final String ACTION_SYNCHRONIZE = ACTION_PREFIX + ".SYNCHRONIZE";

        private static final String CATEGORY_PREFIX = PREFIX + ".categories";

        /**
         * Read from the incoming intent (default false) and copied unchanged into the completion
         * broadcast, so receivers can tell a user-requested run from another one.
         */
        public static final String ARG_IS_MANUAL_SYNC = "isManualSync";
        /**
         * Boolean extra of the completion broadcast holding the combined outcome of all stages.
         */
        public static final String ARG_SYNC_RESULT = "syncResult";

        private static final String BROADCAST_PREFIX = PREFIX + ".broadcasts";
        /**
         * The started broadcast is sent before any state or network check, so for every
         * synchronize intent a started broadcast is followed by the completed broadcast from the
         * finally block.
         */
        public static final String BROADCAST_SYNC_STARTED = BROADCAST_PREFIX + ".SYNC_STARTED";
        public static final String BROADCAST_SYNC_COMPLETED = BROADCAST_PREFIX + ".SYNC_COMPLETED";
    }

    /**
     * IntentService uses this name for its worker thread; onHandleIntent runs there, one intent at
     * a time.
     */
    public SynchronizationService() {
        super(TAG);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // Anything thrown outside the inner handling, including from the completion broadcast in
        // the finally block, is logged here and not rethrown from onHandleIntent.
        try{
            if (Intents.ACTION_SYNCHRONIZE.equals(intent.getAction())) {
                LogUtility.log(LogTypes.Informational, TAG, "Received sync intent");
                sendLocalBroadcast(new Intent(Intents.BROADCAST_SYNC_STARTED));

                // Starts as true and is only ever set to false; a failing stage does not stop
                // later stages, e.g. an in/out mismatch still lets geolocations and error logs be
                // attempted.
                boolean syncResult = true;
                try {
                    // Check the state of the app first. If the application state is not SignedIn, don't sync
                    ApplicationStateMachine appStateMachine = ApplicationStateMachine.getInstance();
                    // Only a signed-in state allows network work; otherwise the run ends with a
                    // false result.
                    if (appStateMachine.isInState(ApplicationStateMachine.States.SignedIn))
                    {
                        if (NetworkUtility.isNetworkAvailable()) {
                            // Upload the InOuts
                            try{
                                LogUtility.log(LogTypes.Informational, TAG, "Synchronizing in/out...");
                                // Declared outside the try so the finally block can close the
                                // cursor even when building the iterator or running the upload
                                // throws.
                                CursorWrapper cursor = null;
                                try {
                                    // A null cursor counts as failure, while a cursor with zero
                                    // rows leaves the result unchanged, so having nothing to
                                    // upload is treated as success.
                                    cursor = InOutRoutines.getPendingUploadCursor();
                                    if (cursor != null) {
                                        // The row count is taken before uploading and later
                                        // compared with the rows updated from the response; any
                                        // difference marks the run as failed.
                                        int recordCount = cursor.getCount();
                                        if (recordCount > 0) {
                                            final BatchUploadCounter uploadCounter = new BatchUploadCounter();

                                            // The iterator turns cursor rows into InOut models
                                            // through this function, and the upload task consumes
                                            // the iterator as its request data.
                                            CursorToModelIterator<InOut> iterator = new CursorToModelIterator<InOut>(
                                                    cursor,
                                                    new Func1<CursorWrapper, InOut>() {
                                                        @Override
                                                        public InOut invoke(CursorWrapper arg) {
                                                            final InOut inOut = new InOut();
                                                            inOut.populateFromCursor(arg);

                                                            // Set the device upload time to now
                                                            inOut.TimeUploadedDevice = DateTime.now();
                                                            return inOut;
                                                        }
                                                    });

                                            // A missing client skips the upload and marks the run
                                            // as failed, as does a null cursor.
                                            BusHttpClient busHttpClient = appStateMachine.getBusHttpClient();
                                            if (busHttpClient != null) {
                                                // The listener below is the only place UploadCount
                                                // grows, so the comparison after
                                                // executeSynchronously depends on the listener
                                                // having run by the time that call returns.
                                                Task<Void, ?, ?, ?> task =
                                                        busHttpClient.prepareBatchInOutUploadTask(
                                                                iterator,
                                                                new BasicTaskListener<HttpRequestStatus, HttpRequestProgress, FormattedHttpResponse>() {
                                                                    @Override
                                                                    public void onTaskCompleted(
                                                                            Task<?, HttpRequestStatus, HttpRequestProgress, FormattedHttpResponse> task,
                                                                            TaskCompletedEventArgs<FormattedHttpResponse> event) {
                                                                        // If the request was successful, update
                                                                        // the InOuts in the local database.
                                                                        JsonResponseIterator<InOut> responseIterator = null;
                                                                        FormattedHttpResponse httpResponse = null;
                                                                        // Only a non-null, successful response updates local
                                                                        // rows; otherwise UploadCount stays 0, e.g. 5
                                                                        // pending rows with a failed request give 5 != 0 and
                                                                        // a false result.
                                                                        try {
                                                                            httpResponse = event.getResult();
                                                                            if (httpResponse != null && httpResponse.isSuccessful()) {
                                                                                String requestId = httpResponse.getRequest().getId();
                                                                                // Deserializes InOut items from the response stream;
                                                                                // the empty anonymous TypeToken subclass keeps the
                                                                                // generic element type available to the client.
                                                                                responseIterator =
                                                                                        busHttpClient.createResponseIterator(
                                                                                                httpResponse.getTransformedResponseStream(),
                                                                                                new TypeToken<InOut>() {
                                                                                                });
                                                                                int result;
                                                                                // No first item means either an empty response or a
                                                                                // read error; the iterator's last exception is
                                                                                // rethrown into the catch below, so it is logged,
                                                                                // while an empty response just logs 0 records.
                                                                                if (responseIterator.hasNext()) {
                                                                                    // Returns the number of local rows updated from the
                                                                                    // returned records, which is added to the counter;
                                                                                    // e.g. 5 sent and 4 updated gives 4 != 5 and marks
                                                                                    // the run failed. The app cancellation token is
                                                                                    // passed so the update can stop early.
                                                                                    result = InOutRoutines.bulkUpdateForUpload(
                                                                                                    responseIterator,
                                                                                                    ApplicationStateMachine.getInstance().getAppCancellationToken());
                                                                                    uploadCounter.UploadCount += result;
                                                                                } else {
                                                                                    Exception error = responseIterator.getLastException();
                                                                                    String errorString = Exceptions.toString(error);

                                                                                    LogUtility.log(LogTypes.Informational,
                                                                                            String.format("No records were read from response; iterator_error = %s", errorString), requestId);

                                                                                    if (error != null) {
                                                                                        throw error;
                                                                                    }
                                                                                    result = 0;
                                                                                }

                                                                                LogUtility.log(LogTypes.Informational,
                                                                                        String.format("%s records processed", result), requestId);
                                                                            }
                                                                        } catch (Exception ex) {
                                                                            LogUtility.logError(TAG, ex);
                                                                        } finally {
                                                                            // The iterator reads from the response stream, so it
                                                                            // is closed before the response; both may still be
                                                                            // null when the request failed, and safeClose is
                                                                            // called on them either way.
                                                                            Closeables.safeClose(responseIterator);
                                                                            Closeables.safeClose(httpResponse);
                                                                        }
                                                                    }
                                                                });

                                                // Blocks this worker thread until the batch request
                                                // and its listener have finished, which keeps the
                                                // stages strictly in order.
                                                task.executeSynchronously();

                                                if (recordCount != uploadCounter.UploadCount) {
                                                    syncResult = false;
                                                }
                                            }
                                            else {
                                                syncResult = false;
                                            }
                                        }
                                    }
                                    else {
                                        syncResult = false;
                                    }
                                }
                                finally {
                                    // The cursor is closed only after the synchronous upload,
                                    // because the iterator reads rows from it while the task runs.
                                    Closeables.safeClose(cursor);
                                }
                            } catch (Exception ex) {
                                // Any failure in the in/out stage is logged and marks the run
                                // failed, then geolocations are still attempted.
                                LogUtility.logError(TAG, ex);
                                syncResult = false;
                            }

                            // Upload geolocations
                            try{
                                LogUtility.log(LogTypes.Informational, TAG, "Synchronizing geolocations...");
                                CursorWrapper cursor = null;
                                try {
                                    // Same rules as the in/out stage: a null cursor fails the run,
                                    // and an empty one uploads nothing and is treated as success.
                                    cursor = GeolocationRoutines.getPendingUploadCursor();
                                    if (cursor != null) {
                                        int recordCount = cursor.getCount();
                                        if (recordCount > 0) {
                                            final BatchUploadCounter uploadCounter = new BatchUploadCounter();
                                            // Unlike in/out records, geolocations are sent as read
                                            // from the cursor, with no upload time set on the
                                            // model.
                                            CursorToModelIterator<Geolocation> iterator = new CursorToModelIterator<Geolocation>(
                                                    cursor,
                                                    new Func1<CursorWrapper, Geolocation>() {
                                                        @Override
                                                        public Geolocation invoke(CursorWrapper arg) {
                                                            final Geolocation geolocation = new Geolocation();
                                                            geolocation.populateFromCursor(arg);
                                                            return geolocation;
                                                        }
                                                    });

                                            // A separate client reference is fetched for this
                                            // stage; a null client marks the run failed.
                                            BusHttpClient httpClient = appStateMachine.getBusHttpClient();
                                            if (httpClient != null) {
                                                Task<Void, ?, ?, ?> task =
                                                        httpClient.prepareBatchGeolocationUploadTask(iterator, new BasicTaskListener<HttpRequestStatus, HttpRequestProgress, FormattedHttpResponse>() {
                                                            @Override
                                                            public void onTaskCompleted(Task<?, HttpRequestStatus, HttpRequestProgress, FormattedHttpResponse> task, TaskCompletedEventArgs<FormattedHttpResponse> event) {
                                                                // If the request was successful, update the geolocations in the local
                                                                // database.
                                                                JsonResponseIterator<Geolocation> responseIterator = null;
                                                                FormattedHttpResponse httpResponse = null;
                                                                try {
                                                                    httpResponse = event.getResult();
                                                                    // As with in/out records, a null or unsuccessful
                                                                    // response leaves the counter at 0, so any pending
                                                                    // rows cause a mismatch.
                                                                    if (httpResponse != null && httpResponse.isSuccessful()) {
                                                                        String requestId = httpResponse.getRequest().getId();
                                                                        responseIterator = httpClient.createResponseIterator(
                                                                                httpResponse.getTransformedResponseStream(),
                                                                                new TypeToken<Geolocation>() {
                                                                                });
                                                                        int result;
                                                                        // Either the returned geolocations update local rows
                                                                        // and the count is added, or the iterator's last
                                                                        // exception, if any, is rethrown into the catch
                                                                        // below and only logged.
                                                                        if (responseIterator.hasNext()) {
                                                                            result = GeolocationRoutines.bulkUpdateForUpload(
                                                                                            responseIterator,
                                                                                            ApplicationStateMachine.getInstance().getAppCancellationToken());
                                                                            uploadCounter.UploadCount += result;
                                                                        } else {
                                                                            Exception error = responseIterator.getLastException();
                                                                            String errorString = Exceptions.toString(error);

                                                                            LogUtility.log(LogTypes.Informational,
                                                                                    String.format("No records were read from response; iterator_error = %s", errorString), requestId);

                                                                            if (error != null) {
                                                                                throw error;
                                                                            }
                                                                            result = 0;
                                                                        }
                                                                        LogUtility.log(LogTypes.Informational,
                                                                                String.format("%s records processed", result), requestId);
                                                                    }
                                                                } catch (Exception ex) {
                                                                    LogUtility.logError(TAG, ex);
                                                                } finally {
                                                                    Closeables.safeClose(responseIterator);
                                                                    Closeables.safeClose(httpResponse);
                                                                }
                                                            }
                                                        });

                                                // Runs the geolocation batch on this thread; the
                                                // count check below relies on the listener having
                                                // finished by then.
                                                task.executeSynchronously();

                                                if (recordCount != uploadCounter.UploadCount) {
                                                    syncResult = false;
                                                }
                                            }
                                            else {
                                                syncResult = false;
                                            }
                                        }
                                    }
                                    else {
                                        syncResult = false;
                                    }
                                }
                                finally {
                                    // Closed after the synchronous task so the iterator can read
                                    // every row during the upload.
                                    Closeables.safeClose(cursor);
                                }
                            } catch (Exception ex) {
                                LogUtility.logError(TAG, ex);
                                syncResult = false;
                            }

                            // Upload error logs
                            try{
                                LogUtility.log(LogTypes.Informational, TAG, "Uploading error logs...");
                                // The error-log upload task is run synchronously and its boolean
                                // result awaited; false marks the run failed but does not throw.
                                if (!LogUtility.getErrorLogsUploadTask().executeSynchronously().awaitResult()) {
                                    syncResult = false;
                                }
                            }
                            catch (Exception ex){
                                LogUtility.logError(TAG, ex);
                                syncResult = false;
                            }
                        }
                        else {
                            // Without a network none of the three stages runs and the completion
                            // broadcast carries false.
                            LogUtility.log(LogTypes.Informational, TAG, "Network is unavailable; skipping sync...");
                            syncResult = false;
                        }
                    }
                    else{
                        LogUtility.log(LogTypes.Informational, TAG, "User is not signed in; skipping sync...");
                        syncResult = false;
                    }
                }
                catch (Exception ex){
                    LogUtility.logError(TAG, ex);
                }
                finally {
                    // Runs whether the checks passed, failed or threw, so listeners that saw the
                    // started broadcast always receive a completion broadcast with the result and
                    // manual flag.
                    Intent intentResult = new Intent(Intents.BROADCAST_SYNC_COMPLETED);
                    intentResult.putExtra(Intents.ARG_SYNC_RESULT, syncResult);
                    intentResult.putExtra(Intents.ARG_IS_MANUAL_SYNC, intent.getBooleanExtra(Intents.ARG_IS_MANUAL_SYNC, false));
                    sendLocalBroadcast(intentResult);
                }
            } else {
                LogUtility.logError(TAG, "Invalid intent: action = " + intent.getAction());
            }
        }
        catch (Exception ex){
            LogUtility.logError(TAG, ex);
        }
    }

    /**
     * LocalBroadcastManager delivers only to receivers registered in this app's process, using the
     * application context from App.
     */
    protected static void sendLocalBroadcast(Intent intent)
    {
        LocalBroadcastManager.getInstance(App.getContext()).sendBroadcast(intent);
    }

    /**
     * Starts this service to perform an action with the given parameter. If
     * the service is already performing a task this action will be queued.
     */
    public static void synchronizeData(boolean isManualSync, boolean setupWakeLock)
    {
        // If the user is not signed in, nothing is started and no broadcast is sent, so callers
        // waiting for a completion broadcast get none in that case.
        try{
            Context appContext = App.getContext();
            ApplicationStateMachine appStateMachine = ApplicationStateMachine.getInstance();
            if (appStateMachine.isInState(ApplicationStateMachine.States.SignedIn)) {
                // This flag only decides whether the Wi-Fi-only preference is checked; both
                // branches start the same intent.
                if (setupWakeLock) {
                    // When the user allows syncing over Wi-Fi only and Wi-Fi is not in use, a
                    // completed broadcast with a false result is sent at once without starting the
                    // service and without a started broadcast.
                    if (Preferences.User.getDataSyncOverWifiOnly() && !NetworkUtility.isUsingWifi()) {
                        Intent doneIntent = new Intent(Intents.BROADCAST_SYNC_COMPLETED);
                        doneIntent.putExtra(Intents.ARG_IS_MANUAL_SYNC, isManualSync);
                        doneIntent.putExtra(Intents.ARG_SYNC_RESULT, false);
                        sendLocalBroadcast(doneIntent);
                        return;
                    }
                    // startService queues the intent; IntentService handles queued intents one
                    // after another on its worker thread, so repeated calls run in sequence rather
                    // than in parallel.
                    appContext.startService(new SynchronizeDataIntent(appContext, isManualSync));
                }
                else {
                    appContext.startService(new SynchronizeDataIntent(appContext, isManualSync));
                }
            }
        }
        catch (Exception ex){
            // Failures while checking state or starting the service are logged only; the caller
            // gets no return value or broadcast for them.
            LogUtility.logError(TAG, ex);
        }
    }
}
