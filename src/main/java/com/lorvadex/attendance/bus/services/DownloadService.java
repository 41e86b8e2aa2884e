/*
 * Runs download tasks in the background, at most three at a time, and lets other code enqueue or
 * cancel them. Download requests arrive as intents with the DOWNLOAD action; onHandleIntent wraps
 * each in a DownloadIntent and enqueues a DownloadTask unless an equal one is already in the task
 * list. Cancellation comes two ways: the static cancel methods bind to the service, walk its task
 * list once and unbind, while a receiver registered on both the global and local broadcast
 * channels reacts to sign-out and cancel broadcasts. The nested Intents class holds the action,
 * extra and broadcast names these paths share.
 */
package com.lorvadex.attendance.bus.services;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.support.v4.content.LocalBroadcastManager;

import com.lorvadex.attendance.bus.App;
import com.lorvadex.attendance.bus.common.logging.LogUtility;
import com.lorvadex.attendance.bus.intents.DownloadIntent;
import com.lorvadex.attendance.bus.tasks.DownloadTask;
import com.lorvadex.device.services.TaskPriorities;
import com.lorvadex.device.services.TaskService;
import com.lorvadex.utilities.tasks.BoundedProgress;
import com.lorvadex.utilities.tasks.Task;

import java.util.List;

/**
 * The download service.
 */
public class DownloadService extends TaskService<DownloadTask.TaskStatuses, BoundedProgress<Integer>, Boolean> {

    //----------------------------------------------------------------------------------------//
    //------//
    //CONSTANTS
    //------//
    //----------------------------------------------------------------------------------------//

    public static final String TAG = "DownloadService";

    /**
     * Concurrency limit handed to the executor in configureService.
     */
    public static final int DEFAULT_MAX_CONCURRENT_DOWNLOADS = 3;

    //----------------------------------------------------------------------------------------//
    //------//
    //STATIC FIELDS
    //------//
    //----------------------------------------------------------------------------------------//

    private static final Class SERVICE_INSTANCE_CLASS = DownloadService.class;

    //----------------------------------------------------------------------------------------//
    //------//
    //PRIVATE FIELDS
    //------//
    //----------------------------------------------------------------------------------------//

    private BroadcastReceiver _broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();

            // A sign-out broadcast calls the instance cancel() directly and ignores any extras on
            // the intent.
            if ("com.lorvadex.attendance.bus.authorization.broadcasts.SIGNED_OUT".equals(action)) {
                DownloadService.this.cancel();
            } else if (Intents.ACTION_CANCEL_DOWNLOAD.equals(action)) {
                // Extras are checked in a fixed order: batch id, batch ids, download id, download
                // ids, and only the first one present is used; an intent carrying both batch_id
                // and download_ids therefore cancels just that batch.
                if (intent.hasExtra(Intents.ARG_BATCH_ID)) {
                    cancelBatchAsync(intent.getStringExtra(Intents.ARG_BATCH_ID));
                } else if (intent.hasExtra(Intents.ARG_BATCH_IDS)) {
                    cancelBatchesAsync(intent.getStringArrayExtra(Intents.ARG_BATCH_IDS));
                } else if (intent.hasExtra(Intents.ARG_DOWNLOAD_ID)) {
                    cancelDownloadAsync(intent.getStringExtra(Intents.ARG_DOWNLOAD_ID));
                } else if (intent.hasExtra(Intents.ARG_DOWNLOAD_IDS)) {
                    cancelDownloadsAsync(intent.getStringArrayExtra(Intents.ARG_DOWNLOAD_IDS));
                } else {
                    // A cancel broadcast with none of the four extras falls back to cancelling the
                    // whole service.
                    cancel();
                }
            }
        }
    };

    //----------------------------------------------------------------------------------------//
    //REGION: ASYNC METHODS
    //----------------------------------------------------------------------------------------//

    public static void cancelBatchAsync(final String id) {
        // One id becomes a one-element array so single and bulk batch cancellation share the
        // binding logic below.
        cancelBatchesAsync(new String[]{id});
    }

    public static void cancelBatchesAsync(final String[] ids) {
        final Context context = App.getContext();

        // Binding with BIND_AUTO_CREATE starts the service if it is not running, and
        // onServiceConnected runs only once the binder is available, so the cancellation happens
        // later rather than before this method returns.
        context.bindService(new Intent(context, DownloadService.class), new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder iBinder) {
                // The binder is cast to the service's Binder type to reach the live service and
                // its current task list.
                final TaskService service = ((Binder)iBinder).getService();
                final List<Task> tasks = service.getTasks();

                for (String id : ids) {
                    for (Task task : tasks) {
                        // The cast assumes each task in the list is a DownloadTask, as the enqueue
                        // paths in this class create; any other task type would throw
                        // ClassCastException here.
                        DownloadTask downloadTask = (DownloadTask)task;

                        if (downloadTask.getBatchId().equals(id)) {
                            downloadTask.cancel();
                            // The break stops at the first task with a matching batch id, so for
                            // each id at most one task is cancelled.
                            break;
                        }
                    }
                }

                // Unbinding right after the pass makes the connection one-shot; without it the
                // binding would stay open and, under BIND_AUTO_CREATE, keep the service alive.
                context.unbindService(this);
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
            }
        }, Context.BIND_AUTO_CREATE);
    }

    public static void cancelDownloadAsync(final String id) {
        // Single download id wrapped in an array for the bulk path.
        cancelDownloadsAsync(new String[]{id});
    }

    public static void cancelDownloadsAsync(final String[] ids) {
        final Context context = App.getContext();

        context.bindService(new Intent(context, DownloadService.class), new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder iBinder) {
                final TaskService service = ((Binder)iBinder).getService();
                final List<Task> tasks = service.getTasks();

                for (String id : ids) {
                    for (Task task : tasks) {
                        DownloadTask downloadTask = (DownloadTask)task;

                        // Unlike batch cancellation, this calls cancelDownload(id) on the task
                        // rather than cancel(), and again stops at the first task that reports
                        // holding the id.
                        if (downloadTask.hasDownload(id)) {
                            downloadTask.cancelDownload(id);
                            break;
                        }
                    }
                }

                context.unbindService(this);
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
            }
        }, Context.BIND_AUTO_CREATE);
    }

    public static void cancelDownloadAsync(final DownloadIntent downloadIntent) {
        cancelDownloadsAsync(new DownloadIntent[]{downloadIntent});
    }

    public static void cancelDownloadsAsync(final DownloadIntent[] downloadIntents) {
        final Context context = App.getContext();

        context.bindService(new Intent(context, DownloadService.class), new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder iBinder) {
                final TaskService service = ((Binder)iBinder).getService();
                final List<Task> tasks = service.getTasks();

                DownloadTask task;

                // Here the loops run task-first with no break, so every task whose DownloadIntent
                // equals any given intent is cancelled as a whole; if tasks A and B both equal one
                // given intent, both are cancelled.
                for (Task t : tasks) {
                    for (DownloadIntent downloadIntent : downloadIntents) {
                        task = (DownloadTask)t;

                        if (task.getDownloadIntent().equals(downloadIntent)) {
                            task.cancel();
                        }
                    }
                }

                context.unbindService(this);
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
            }
        }, Context.BIND_AUTO_CREATE);
    }

    public static void enqueueAsync(final DownloadTask task) {
        // Downloads enqueued without a priority get TaskPriorities.Normal.
        enqueueAsync(task, TaskPriorities.Normal);
    }

    public static void enqueueAsync(final DownloadTask task, final TaskPriorities priority) {
        // Goes through TaskService's static enqueue with the application context and this class,
        // so callers need no reference to a running service.
        enqueueTaskAsync(App.getContext(), SERVICE_INSTANCE_CLASS, task, priority);
    }

    //----------------------------------------------------------------------------------------//
    //REGION: METHODS
    //----------------------------------------------------------------------------------------//

    @Override
    protected void configureService() {
        // Limits the inherited executor to three simultaneous download tasks.
        _taskExecutor.setMaxConcurrentTasks(DEFAULT_MAX_CONCURRENT_DOWNLOADS);
    }

    /**
     * Linear scan of the current tasks comparing by DownloadIntent.equals; the first equal intent
     * returns true, and an empty task list returns false.
     */
    private boolean isDownloadInProgress(final DownloadIntent downloadIntent) {
        DownloadTask task;

        for (Task t : getTasks()) {
            task = (DownloadTask)t;

            if (task.getDownloadIntent().equals(downloadIntent)) {
                return true;
            }
        }

        return false;
    }

    @Override
    protected void onException(final Throwable throwable) {
        LogUtility.logError(TAG, throwable);
    }

    @Override
    protected boolean onHandleIntent(final Intent i) {
        // Intents with any other action, or a null action, skip the block and return true; calling
        // equals on the constant keeps a null action from throwing.
        if (Intents.ACTION_DOWNLOAD.equals(i.getAction())) {
            DownloadIntent intent = new DownloadIntent(i);

            // A request equal to one already in the task list is skipped and reports true, so
            // repeating the same DOWNLOAD intent does not queue a second task.
            if (!isDownloadInProgress(intent)) {
                // Only for a newly queued download does the enqueue result become the return
                // value.
                return _taskExecutor.enqueue(new DownloadTask(intent));
            }
        }

        return true;
    }

    @Override
    protected void registerReceivers() {
        // Base receivers are registered first, and unRegisterReceivers mirrors this, so the two
        // methods must stay paired.
        super.registerReceivers();

        Context context = App.getContext();

        IntentFilter filter = new IntentFilter();

        filter.addAction("com.lorvadex.attendance.bus.authorization.broadcasts.SIGNED_OUT");
        filter.addAction(Intents.ACTION_CANCEL_DOWNLOAD);

        // The same receiver instance is registered with the context for system-wide broadcasts and
        // with LocalBroadcastManager for in-process ones, so a SIGNED_OUT or CANCEL_DOWNLOAD sent
        // either way reaches it.
        context.registerReceiver(_broadcastReceiver, filter);
        LocalBroadcastManager.getInstance(context).registerReceiver(_broadcastReceiver, filter);
    }

    @Override
    protected void unRegisterReceivers() {
        super.unRegisterReceivers();

        Context context = App.getContext();

        // Context.unregisterReceiver throws IllegalArgumentException for a receiver that was never
        // registered, so this relies on registerReceivers having run first.
        context.unregisterReceiver(_broadcastReceiver);
        LocalBroadcastManager.getInstance(context).unregisterReceiver(_broadcastReceiver);
    }

    //----------------------------------------------------------------------------------------//
    //------//
    //CONSTANTS
    //------//
    //----------------------------------------------------------------------------------------//

    public static final class Intents {

        /**
         * Every action and broadcast name is built from this prefix; ACTION_DOWNLOAD, for example,
         * expands to com.lorvadex.attendance.bus.services.download_service.actions.DOWNLOAD.
         */
        private static final String AUTHORITY_PREFIX = "com.lorvadex.attendance.bus.services.download_service";

        private static final String CATEGORY_PREFIX = AUTHORITY_PREFIX + ".categories";

        private static final String ACTION_PREFIX = AUTHORITY_PREFIX + ".actions";

        private static final String BROADCAST_PREFIX = AUTHORITY_PREFIX + ".broadcasts";

        public static final String ACTION_DOWNLOAD = ACTION_PREFIX + ".DOWNLOAD";

        public static final String ACTION_CANCEL_DOWNLOAD = ACTION_PREFIX + ".CANCEL_DOWNLOAD";

        public static final String ARG_DOWNLOAD_INTENT = "download_intent";

        /**
         * The four id keys are the ones the cancel receiver checks, in the order batch_id,
         * batch_ids, download_id, download_ids.
         */
        public static final String ARG_BATCH_ID = "batch_id";

        public static final String ARG_BATCH_IDS = "batch_ids";

        public static final String ARG_DOWNLOAD_ID = "download_id";

        public static final String ARG_DOWNLOAD_IDS = "download_ids";

        public static final String BROADCAST_MEMBERS_DOWNLOADED =
                BROADCAST_PREFIX + ".MEMBERS_DOWNLOADED";

        public static final String BROADCAST_EVENTS_DOWNLOADED =
                BROADCAST_PREFIX + ".EVENTS_DOWNLOADED";

        public static final String BROADCAST_ROUTES_DOWNLOADED =
                BROADCAST_PREFIX + ".ROUTES_DOWNLOADED";

        public static final String BROADCAST_IN_OUT_DOWNLOADED =
                BROADCAST_PREFIX + ".IN_OUT_DOWNLOADED";

        public static final String BROADCAST_UNIVERSITIES_DOWNLOADED =
                BROADCAST_PREFIX + ".UNIVERSITIES_DOWNLOADED";

        public static final String BROADCAST_MEMBER_TOKENS_DOWNLOADED =
                BROADCAST_PREFIX + ".MEMBER_TOKENS_DOWNLOADED";

        /**
         * This name and BROADCAST_MEMBER_PHOTO_DOWNLOADED differ only by the plural,
         * PHOTOS_DOWNLOADED versus PHOTO_DOWNLOADED, so receivers must match the exact string.
         */
        public static final String BROADCAST_MEMBER_PHOTOS_DOWNLOADED =
                BROADCAST_PREFIX + ".PHOTOS_DOWNLOADED";

        public static final String BROADCAST_ROUTE_STOP_MEMBERS_DOWNLOADED =
                BROADCAST_PREFIX + ".ROUTE_STOP_MEMBERS_DOWNLOADED";

        public static final String BROADCAST_ROUTE_STOPS_DOWNLOADED =
                BROADCAST_PREFIX + ".ROUTE_STOPS_DOWNLOADED";

        public static final String BROADCAST_EVENT_DOWNLOADED =
                BROADCAST_PREFIX + ".EVENT_DOWNLOADED";

        public static final String BROADCAST_EVENT_ATTENDANCE_DOWNLOADED =
                BROADCAST_PREFIX + ".EVENT_ATTENDANCE_DOWNLOADED";

        public static final String BROADCAST_EVENT_MEMBERS_DOWNLOADED =
                BROADCAST_PREFIX + ".EVENT_MEMBERS_DOWNLOADED";

        public static final String BROADCAST_MEMBER_PHOTO_DOWNLOADED =
                BROADCAST_PREFIX + ".PHOTO_DOWNLOADED";

        public static final String BROADCAST_UNIVERSITY_DOWNLOADED =
                BROADCAST_PREFIX + ".UNIVERSITY_DOWNLOADED";

        /**
         * Download outcomes come as completed, canceled and failed broadcasts, both for single
         * downloads and for batches.
         */
        public static final String BROADCAST_DOWNLOAD_COMPLETED =
                BROADCAST_PREFIX + ".DOWNLOAD_COMPLETED";

        public static final String BROADCAST_DOWNLOAD_CANCELED =
                BROADCAST_PREFIX + ".DOWNLOAD_CANCELED";

        public static final String BROADCAST_DOWNLOAD_FAILED =
                BROADCAST_PREFIX + ".DOWNLOAD_FAILED";

        public static final String BROADCAST_DOWNLOAD_BATCH_COMPLETED =
                BROADCAST_PREFIX + ".DOWNLOAD_BATCH_COMPLETED";

        public static final String BROADCAST_DOWNLOAD_BATCH_CANCELED =
                BROADCAST_PREFIX + ".DOWNLOAD_BATCH_CANCELED";

        public static final String BROADCAST_DOWNLOAD_BATCH_FAILED =
                BROADCAST_PREFIX + ".DOWNLOAD_BATCH_FAILED";

        /**
         * Unzip failures get their own broadcast name, separate from the download failure names
         * above.
         */
        public static final String BROADCAST_UNZIP_FAILED =
                BROADCAST_PREFIX + ".UNZIP_FAILED";
    }
}
