/*
 * Implements an Android Service that queues Tasks and runs them through a shared
 * TaskServiceExecutor. Subclasses supply configuration, intent handling and exception reporting.
 * Clients reach the service either by binding and casting the returned Binder, or through static
 * helpers that bind, act and then unbind. Cancel requests arrive as ACTION_CANCEL_TASK broadcasts.
 * These are received both system-wide and through LocalBroadcastManager. onCreate wires the
 * executor so that it reports errors and calls stopSelf once its queue is empty and it has
 * finished. The first enqueue into an empty queue starts the service, which lets onStartCommand
 * run the executor.
 */
package com.lorvadex.device.services;

import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.LocalBroadcastManager;

import com.lorvadex.device.R;
import com.lorvadex.device.intents.CancelTaskIntent;
import com.lorvadex.device.tasks.BackgroundTask;
import com.lorvadex.device.tasks.MainThreadTaskNotifier;
import com.lorvadex.utilities.exceptions.IExceptionHandler;
import com.lorvadex.utilities.tasks.Task;

import java.util.List;

public abstract class TaskService<TStatus,TProgress,TResult> extends Service
{
    public static final String TAG = TaskService.class.getSimpleName();

    /**
     * Guards initialize so the executor's handler, continuation and configureService are set up
     * only once.
     */
    protected boolean _initialized = false;
    /**
     * The single binder returned to every client. Through it, bound callers get this exact service
     * instance.
     */
    protected final Binder _binder = new Binder();
    /**
     * Owns the queue and running tasks. Every enqueue, cancel and query below delegates to it.
     */
    protected final TaskServiceExecutor<TStatus,TProgress,TResult> _taskExecutor = new TaskServiceExecutor<>();

    /**
     * Action, broadcast and extra names, all built under one shared prefix. Of these, only
     * ACTION_CANCEL_TASK is handled by the receiver here.
     */
    public static final class Intents
    {
        private static final String AUTHORITY_PREFIX = "com.lorvadex.device.services.task_service";
        private static final String ACTION_PREFIX = AUTHORITY_PREFIX + "." + "actions";
        private static final String BROADCAST_PREFIX = AUTHORITY_PREFIX + "." + "broadcasts";

        public static final String ACTION_CANCEL_TASK = ACTION_PREFIX + "." + "CANCEL_TASK";

        public static final String BROADCAST_TASK_STARTED = BROADCAST_PREFIX + "." + "TASK_STARTED";
        public static final String BROADCAST_TASK_COMPLETED = BROADCAST_PREFIX + "." + "TASK_COMPLETED";
        public static final String BROADCAST_TASK_CANCELED = BROADCAST_PREFIX + "." + "TASK_CANCELED";
        public static final String BROADCAST_TASK_FAILED = BROADCAST_PREFIX + "." + "TASK_FAILED";

        // Keys for intent arguments
        public static final String ARG_TASK_ID = "task_id";
        /**
         * A String array extra that lists several task ids in one cancel request.
         */
        public static final String ARG_TASK_IDS = "task_ids";
    }

    /**
     * getService works only when the IBinder is this local object, which is why the static helpers
     * bind in-process and cast.
     */
    public class Binder extends android.os.Binder
    {
        public TaskService<TStatus,TProgress,TResult> getService()
        {
            return TaskService.this;
        }
    }

    /**
     * For a cancel action, a single task_id takes precedence over task_ids. An intent with neither
     * extra cancels everything.
     */
    private BroadcastReceiver _broadcastReceiver = new BroadcastReceiver()
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            String action = intent.getAction();

            if(Intents.ACTION_CANCEL_TASK.equals(action))
            {
                if(intent.hasExtra(Intents.ARG_TASK_ID))
                {
                    String taskId = intent.getStringExtra(Intents.ARG_TASK_ID);
                    cancelTask(taskId);
                }
                else if(intent.hasExtra(Intents.ARG_TASK_IDS))
                {
                    String[] taskIds = intent.getStringArrayExtra(Intents.ARG_TASK_IDS);
                    cancelTasks(taskIds);
                }
                else
                {
                    _taskExecutor.cancel();
                }
            }
        }
    };

    public void cancel()
    {
        _taskExecutor.cancel();
    }

    /**
     * BIND_AUTO_CREATE creates the service if it is not running. The connection then cancels all
     * tasks and unbinds itself in the same callback.
     */
    public static void cancelAsync(Context context, Class taskService)
    {
        Intent serviceIntent = new Intent(context, taskService);
        ServiceConnection connection = new ServiceConnection()
        {
            @Override
            public void onServiceConnected(ComponentName name, IBinder service)
            {
                TaskService<?, ?, ?> asyncTaskService = ((TaskService<?, ?, ?>.Binder)service).getService();
                asyncTaskService.cancel();
                context.unbindService(this);
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {}
        };
        context.bindService(serviceIntent, connection, Context.BIND_AUTO_CREATE);
    }

    public void cancelTask(String taskId)
    {
        _taskExecutor.cancelTask(taskId);
    }

    public void cancelTasks(String[] taskIds)
    {
        _taskExecutor.cancelTasks(taskIds);
    }

    /**
     * Wraps the single id in a one-element array so that one code path handles both cases.
     */
    public static void cancelTaskAsync(Context context, Class taskService, String taskId)
    {
        cancelTasksAsync(context, taskService, new String[]{ taskId });
    }

    /**
     * Unlike cancelTasks, this path cancels each Task object directly. It only matches ids present
     * in getTasks(), and unknown ids are ignored.
     */
    public static void cancelTasksAsync(Context context, Class taskService, final String[] taskIds)
    {
        Intent serviceIntent = new Intent(context, taskService);
        ServiceConnection connection = new ServiceConnection()
        {
            @Override
            public void onServiceConnected(ComponentName name, IBinder service)
            {
                TaskService<?, ?, ?> asyncTaskService = ((TaskService<?, ?, ?>.Binder)service).getService();

                List<? extends Task<?, ?, ?, ?>> tasks = asyncTaskService.getTasks();

                // Runs in ids × tasks time. The break means that when two tasks share a uid, only
                // the first one found is canceled per id.
                for(String taskId : taskIds)
                {
                    for(Task<?, ?, ?, ?> task : tasks)
                    {
                        if(task.getUid().equals(taskId))
                        {
                            task.cancel();
                            break;
                        }
                    }
                }

                context.unbindService(this);
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {}
        };
        context.bindService(serviceIntent, connection, Context.BIND_AUTO_CREATE);
    }

    /**
     * An ongoing notification with the system sync icon that alerts only the first time it is
     * posted.
     */
    public static NotificationCompat.Builder createNotificationBuilder(Context context, String notificationTitle)
    {
        return new NotificationCompat.Builder(context)
            .setContentTitle(notificationTitle)
            .setOnlyAlertOnce(true)
            .setSmallIcon(android.R.drawable.ic_popup_sync)
            .setOngoing(true);
    }

    public static NotificationCompat.Builder createCancelableNotificationBuilder(Context context, String taskId, String notificationTitle)
    {
        NotificationCompat.Builder builder = createNotificationBuilder(context, notificationTitle);

        // setPackage limits this broadcast to receivers in the app's own package. The
        // PendingIntent uses request code 0 with FLAG_UPDATE_CURRENT.
        PendingIntent cancelIntent = PendingIntent.getBroadcast(context, 0, new CancelTaskIntent(taskId).setPackage(context.getPackageName()), PendingIntent.FLAG_UPDATE_CURRENT);
        builder.addAction(new NotificationCompat.Action.Builder(R.drawable.ic_content_remove, context.getString(R.string.cancel), cancelIntent).build());

        return builder;
    }

    /**
     * Despite its name, this hands off to enqueueAsync with Normal priority, so it returns before
     * the task is queued.
     */
    public void enqueue(Task<Void,TStatus,TProgress,TResult> task)
    {
        enqueueAsync(task, TaskPriorities.Normal);
    }

    /**
     * Ignores a null task. Otherwise it swaps in a MainThreadTaskNotifier that carries the
     * existing listeners over. The instanceof check keeps a notifier from being wrapped twice.
     */
    public void enqueue(Task<Void,TStatus,TProgress,TResult> task, TaskPriorities priority)
    {
        // getClass() yields the concrete subclass, so startService targets the service that is
        // actually running.
        Class<?> taskServiceClass = getClass();

        if(task != null)
        {
            if(!(task.getTaskNotifier() instanceof MainThreadTaskNotifier))
            {
                MainThreadTaskNotifier<TStatus,TProgress,TResult> mainThreadTaskNotifier = new MainThreadTaskNotifier<>(task);
                mainThreadTaskNotifier.addListeners(task.getTaskNotifier().getListeners());
                task.setTaskNotifier(mainThreadTaskNotifier);
            }

            boolean queueWasEmpty = _taskExecutor.enqueue(task, priority);

            // Only a transition out of an empty queue starts the service. Later enqueues rely on
            // the executor already running.
            if(queueWasEmpty)
            {
                Context context = getApplicationContext();
                Intent uploadIntent = new Intent(context, taskServiceClass);
                context.startService(uploadIntent);
            }
        }
    }

    public void enqueueAsync(Task<Void,TStatus,TProgress,TResult> task)
    {
        enqueueAsync(task, TaskPriorities.Normal);
    }

    /**
     * Runs enqueue on a BackgroundTask, so the caller's thread never touches the executor
     * directly.
     */
    public void enqueueAsync(final Task<Void,TStatus,TProgress,TResult> task, final TaskPriorities priority)
    {
        if(task != null)
        {
            new BackgroundTask<Void,Void,Void,Void>()
            {
                @Override
                protected Void run(Void... params) throws Exception
                {
                    TaskService.this.enqueue(task, priority);
                    return null;
                }
            }.execute();
        }
    }

    // Queues the task on the specified task service asynchronously
    public static <TStatus,TProgress,TResult> void enqueueTaskAsync(final Context context, final Class taskService, Task<Void,TStatus,TProgress,TResult> task)
    {
        enqueueTaskAsync(context, taskService, task, TaskPriorities.Normal);
    }

    /**
     * Wraps the notifier on the caller's side, binds to the service, and keeps the binding until
     * the task's continuation runs. This holds the service alive while the task is pending. A null
     * task binds nothing.
     */
    public static <TStatus,TProgress,TResult> void enqueueTaskAsync(final Context context,
                                                                    final Class taskService,
                                                                    final Task<Void,TStatus,TProgress,TResult> task,
                                                                    final TaskPriorities priority)
    {
        if(task != null)
        {
            if(!(task.getTaskNotifier() instanceof MainThreadTaskNotifier))
            {
                MainThreadTaskNotifier<TStatus,TProgress,TResult> taskNotifier = new MainThreadTaskNotifier<>(task);
                taskNotifier.addListeners(task.getTaskNotifier().getListeners());
                task.setTaskNotifier(taskNotifier);
            }

            Intent bindIntent = new Intent(context, taskService);
            ServiceConnection connection = new ServiceConnection()
            {
                @Override
                public void onServiceConnected(ComponentName name, IBinder service)
                {
                    TaskService<TStatus,TProgress,TResult> taskService = ((TaskService<TStatus,TProgress,TResult>.Binder)service).getService();

                    // Inside the anonymous Task below, this refers to the Task, so the connection
                    // is captured here first.
                    final ServiceConnection connection = this;

                    // The continuation is added before enqueuing, so it is already in place
                    // however quickly the task finishes.
                    task.addContinuation(new Task<Task<Void,TStatus,TProgress,TResult>,Void,Void,Void>()
                    {
                        @Override
                        protected Void run(Task<Void,TStatus,TProgress,TResult>... tasks) throws Exception
                        {
                            context.unbindService(connection);
                            return null;
                        }
                    });

                    // By now the notifier is a MainThreadTaskNotifier, so enqueue will not wrap it
                    // again.
                    taskService.enqueueAsync(task, priority);
                }

                @Override
                public void onServiceDisconnected(ComponentName name) {}
            };

            context.bindService(bindIntent, connection, Context.BIND_AUTO_CREATE);
        }
    }

    /**
     * configureService runs once, from initialize. onHandleIntent receives each start intent and
     * returns true to run the executor. onException receives errors from the executor.
     */
    protected abstract void configureService();
    protected abstract boolean onHandleIntent(Intent intent);
    protected abstract void onException(Throwable e);

    public int getMaxConcurrentTasks()
    {
        return _taskExecutor.getMaxConcurrentTasks();
    }

    public List<TaskServiceQueueItem<TStatus,TProgress,TResult>> getQueuedItems()
    {
        return _taskExecutor.getQueuedItems();
    }

    public List<Task<Void,TStatus,TProgress,TResult>> getTasks()
    {
        return _taskExecutor.getTasks();
    }

    /**
     * Sets the handler and continuation before configureService, so any subclass configuration
     * runs with error reporting and auto-stop already wired. The flag is set last.
     */
    private void initialize()
    {
        if(!_initialized)
        {
            _taskExecutor.setExceptionHandler(new IExceptionHandler()
            {
                @Override
                public void onException(Throwable e)
                {
                    TaskService.this.onException(e);
                }
            });

            _taskExecutor.addContinuation(new Task<Task<Context,Void,Void,Void>,Void,Void,Void>()
            {
                @Override
                protected Void run(Task<Context,Void,Void,Void>... tasks) throws Exception
                {
                    // Stops the service only when nothing is queued and the executor reports that
                    // it has finished. Otherwise the service keeps running for the remaining work.
                    if(TaskService.this._taskExecutor.getQueueCount() <=0 && TaskService.this._taskExecutor.isFinished())
                    {
                        TaskService.this.stopSelf();
                    }

                    return null;
                }
            });

            configureService();

            _initialized = true;
        }
    }

    protected boolean containsTask(String taskId)
    {
        return _taskExecutor.containsTask(taskId);
    }

    @Override
    public IBinder onBind(Intent intent)
    {
        return _binder;
    }

    /**
     * Initializes before registering receivers, so a cancel broadcast never reaches an
     * unconfigured executor.
     */
    @Override
    public void onCreate()
    {
        super.onCreate();
        initialize();
        registerReceivers();
    }

    /**
     * Undoes both registrations made in onCreate.
     */
    @Override
    public void onDestroy()
    {
        unRegisterReceivers();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId)
    {
        // The executor runs only when the subclass says so. A false return leaves queued work
        // waiting.
        boolean restart = onHandleIntent(intent);

        if(restart)
        {
            //noinspection unchecked
            _taskExecutor.execute();
        }

        // Restart with the last intent if the system terminates the service
        return Service.START_REDELIVER_INTENT;
    }

    /**
     * Registers the same receiver twice. The system-wide registration catches notification
     * PendingIntents, and the local one catches in-process broadcasts. Both use the application
     * context, which the unregister step must match.
     */
    protected void registerReceivers()
    {
        Context context = getApplicationContext();
        IntentFilter intentFilter = new IntentFilter(Intents.ACTION_CANCEL_TASK);
        context.registerReceiver(_broadcastReceiver, intentFilter);
        LocalBroadcastManager.getInstance(context).registerReceiver(_broadcastReceiver, intentFilter);
    }

    public void setMaxConcurrentTasks(int value)
    {
        _taskExecutor.setMaxConcurrentTasks(value);
    }

    /**
     * Must mirror registerReceivers. Context.unregisterReceiver throws IllegalArgumentException
     * for a receiver that is not registered.
     */
    protected void unRegisterReceivers()
    {
        Context context = getApplicationContext();
        context.unregisterReceiver(_broadcastReceiver);
        LocalBroadcastManager.getInstance(context).unregisterReceiver(_broadcastReceiver);
    }
}
