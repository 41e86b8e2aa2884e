package com.lorvadex.utilities.tasks;

import com.lorvadex.utilities.exceptions.IExceptionHandler;

import java.lang.ref.Reference;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.FutureTask;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

/**
 * A task-like construct that runs work on an executor and notifies registered listeners of its lifecycle, progress
 * and status.
 * 
 * @param TParams
 *            The type of the parameters sent to the task upon execution.
 * @param TStatus
 *            The type of the status emitted by the task.
 * @param TProgress
 *            The type of the progress units published during the background computation.
 * @param TResult
 *            The type of the result of the background computation.
 */
public abstract class Task<TParams, TStatus, TProgress, TResult>
{
	/**
	 * The factory used to create new threads for the DEFAULT_CACHED_THREAD_POOL_EXECUTOR.
	 */
	protected static final ThreadFactory DEFAULT_THREAD_FACTORY = new ThreadFactory()
	{
		/*
		 * (non-Javadoc)
		 * 
		 * @see java.util.concurrent.ThreadFactory#newThread(java.lang.Runnable)
		 */
		@Override
		public Thread newThread(final Runnable runnable)
		{
			// Each pool thread is named with a random UUID, so names are unique but carry no order
			// or index.
			return new Thread(runnable, "SC_" + UUID.randomUUID().toString());
		}
	};

	/**
	 * The default cached thread pool executor. If the executor is shutdown it cannot be reused.
	 */
	public static final ExecutorService DEFAULT_CACHED_THREAD_POOL_EXECUTOR = Executors
		.newCachedThreadPool(Task.DEFAULT_THREAD_FACTORY);

	/**
	 * The hook runs at JVM exit; shutdownNow interrupts running tasks and drops queued ones, so
	 * pending continuations are never started.
	 */
	static
	{
		// Shut down the default thread pool when the runtime exits.
		Runtime.getRuntime().addShutdownHook(new Thread()
		{
			/*
			 * (non-Javadoc)
			 * 
			 * @see java.lang.Thread#run()
			 */
			@Override
			public void run()
			{
				try
				{
					Task.DEFAULT_CACHED_THREAD_POOL_EXECUTOR.shutdownNow();
				}
				catch(final Exception ex)
				{
					// The failure is only printed, because the JVM is already exiting and there is
					// no caller to receive it.
					ex.printStackTrace();
				}
			}
		});
	}

	/**
	 * Specifies the execution status of this Task.
	 */
	public enum ExecutionStatuses
	{
		Pending, Starting, Started, Canceling, Canceled, Completing, Completed, Failed
	}

	/**
	 * The cancellation token associated with this task.
	 */
	protected ICancellationToken _cancellationToken;
	/**
	 * The tasks that will run after this task has completed.
	 */
	protected List<Task<Task<TParams, TStatus, TProgress, TResult>, ?, ?, ?>> _continuationTasks;
	/**
	 * The exception handler associated with this Task.
	 */
	protected IExceptionHandler _exceptionHandler;
	/**
	 * The execution status of this task.
	 */
	protected volatile ExecutionStatuses _executionStatus;
	/**
	 * The executor responsible for executing this task.
	 */
	protected Executor _executor;
	/**
	 * The exception associated with a failed execution.
	 */
	protected Exception _failureException;
	/**
	 * The reason for failure.
	 */
	protected String _failureReason;
	/**
	 * The future task associated with this task.
	 */
	protected FutureTask<TResult> _futureTask;
	/**
	 * Indicates whether or not this task has finished.
	 */
	protected boolean _isFinished;
	/**
	 * The original, raw cancellation token associated with this task.
	 */
	protected ICancellationToken _originalCancellationToken;
	/**
	 * The progress of the Task.
	 */
	protected volatile TProgress _progress;
	/**
	 * The result of the Task.
	 */
	protected TResult _result;
	/**
	 * The current status of the Task.
	 */
	protected volatile TStatus _status;
	/**
	 * The task notifier that will notify any registered listeners of task events.
	 */
	protected TaskNotifier<TStatus, TProgress, TResult> _taskNotifier;
	/**
	 * The unique identifier of the task.
	 */
	protected String _taskUid;
	/**
	 * The task worker responsible for doing the work of this task.
	 */
	protected TaskWorker<TParams, TResult> _taskWorker;
	/**
	 * The continuation tasks in their untyped form.
	 */
	protected List<Task> _untypedContinuationTasks;

	/**
	 * Creates a new instance of Task.
	 */
	public Task()
	{
		this.initialize(null, null, null);
	}

	/**
	 * Creates a new instance of Task with the given cancellation token.
	 * 
	 * @param cancellationToken
	 *            the cancellation token to associate with this Task
	 */
	public Task(final ICancellationToken cancellationToken)
	{
		this.initialize(null, null, cancellationToken);
	}

	/**
	 * Creates a new instance of Task with the given task event args factory.
	 * 
	 * @param taskEventArgsFactory
	 *            the task event args factory to get task event args from
	 */
	public Task(final TaskEventArgsFactory<TStatus, TProgress, TResult> taskEventArgsFactory)
	{
		this.initialize(null, taskEventArgsFactory, null);
	}

	/**
	 * Creates a new instance of Task with the given cancellation token and task event args factory.
	 * 
	 * @param cancellationToken
	 *            the cancellation token to associate with this Task
	 * @param taskEventArgsFactory
	 *            the task event args factory to get task event args from
	 */
	public Task(final TaskEventArgsFactory<TStatus, TProgress, TResult> taskEventArgsFactory,
		final ICancellationToken cancellationToken)
	{
		this.initialize(null, taskEventArgsFactory, cancellationToken);
	}

	/**
	 * Creates a new instance of Task with the given iterable collection of task listeners.
	 * 
	 * @param listeners
	 *            an iterable of {@link ITaskListener}
	 */
	public Task(final Iterable<ITaskListener<TStatus, TProgress, TResult>> listeners)
	{
		this.initialize(listeners, null, null);
	}

	/**
	 * Creates a new instance of Task with the given iterable collection of task listeners and associated cancellation
	 * token.
	 * 
	 * @param listeners
	 *            an iterable of {@link ITaskListener}
	 * @param cancellationToken
	 *            the cancellation token to associate with this Task
	 */
	public Task(final Iterable<ITaskListener<TStatus, TProgress, TResult>> listeners,
		final ICancellationToken cancellationToken)
	{
		this.initialize(listeners, null, cancellationToken);
	}

	/**
	 * Creates a new instance of Task with the given iterable collection of task listeners and task event args factory.
	 * 
	 * @param listeners
	 *            an iterable of {@link ITaskListener}
	 * @param taskEventArgsFactory
	 *            the task event args factory to get task event args from
	 */
	public Task(final Iterable<ITaskListener<TStatus, TProgress, TResult>> listeners,
		final TaskEventArgsFactory<TStatus, TProgress, TResult> taskEventArgsFactory)
	{
		this.initialize(listeners, taskEventArgsFactory, null);
	}

	/**
	 * Creates a new instance of Task with the given iterable collection of task listeners, cancellation token, and event
	 * args factory.
	 * 
	 * @param listeners
	 *            an iterable of {@link ITaskListener}
	 * @param taskEventArgsFactory
	 *            the task event args factory to get task event args from
	 * @param cancellationToken
	 *            the cancellation token to associate with this Task
	 */
	public Task(final Iterable<ITaskListener<TStatus, TProgress, TResult>> listeners,
		final TaskEventArgsFactory<TStatus, TProgress, TResult> taskEventArgsFactory,
		final ICancellationToken cancellationToken)
	{
		this.initialize(listeners, taskEventArgsFactory, cancellationToken);
	}

	/**
	 * Adds a listener to the task.
	 * 
	 * @param listener
	 *            an {@link ITaskListener}
	 * @return this task
	 */
	public Task<TParams, TStatus, TProgress, TResult> addListener(
		final ITaskListener<TStatus, TProgress, TResult> listener)
	{
		return this.addListener(listener, false);
	}

	/**
	 * Adds a listener to the task, optionally allowing duplicates.
	 * 
	 * @param listener
	 *            an {@link ITaskListener}
	 * @param allowDuplicates
	 *            true if duplicates are allowed; false otherwise
	 * @return this task
	 */
	public Task<TParams, TStatus, TProgress, TResult> addListener(
		final ITaskListener<TStatus, TProgress, TResult> listener, final boolean allowDuplicates)
	{
		_taskNotifier.addListener(listener, allowDuplicates);
		return this;
	}

	/**
	 * Adds a listener to the task that is wrapped within a reference.
	 * 
	 * @param reference
	 *            the reference to an {@link ITaskListener}, e.g., a {@link WeakReference}, etc.
	 * @return this task
	 */
	public Task<TParams, TStatus, TProgress, TResult> addListenerReference(
		final Reference<ITaskListener<TStatus, TProgress, TResult>> reference)
	{
		return this.addListenerReference(reference, false);
	}

	/**
	 * Adds a listener to the task that is wrapped within a reference, optionally allowing duplicates.
	 * 
	 * @param reference
	 *            the reference to an {@link ITaskListener}, e.g., a {@link WeakReference}, etc.
	 * @param allowDuplicates
	 *            true if duplicates are allowed; false otherwise
	 * @return this task
	 */
	public Task<TParams, TStatus, TProgress, TResult> addListenerReference(
		final Reference<ITaskListener<TStatus, TProgress, TResult>> reference, final boolean allowDuplicates)
	{
		_taskNotifier.addListenerReference(reference, allowDuplicates);
		return this;
	}

	/**
	 * Adds an array of listeners to the task.
	 * 
	 * @param references
	 *            an array of {@link Reference} of {@link ITaskListener}
	 * @return this task
	 */
	public Task<TParams, TStatus, TProgress, TResult> addListenerReferences(
		final Reference<ITaskListener<TStatus, TProgress, TResult>>... references)
	{
		return this.addListenerReferences(false, references);
	}

	/**
	 * Adds an array of listeners to the task, optionally allowing duplicates.
	 * 
	 * @param references
	 *            an array of {@link Reference} of {@link ITaskListener}
	 * @param allowDuplicates
	 *            true if duplicates are allowed; false otherwise
	 * @return this task
	 */
	public Task<TParams, TStatus, TProgress, TResult> addListenerReferences(
		final boolean allowDuplicates, final Reference<ITaskListener<TStatus, TProgress, TResult>>... references)
	{
		_taskNotifier.addListenerReferences(allowDuplicates, references);
		return this;
	}

	/**
	 * Adds a collection of listeners to the task.
	 * 
	 * @param references
	 *            a collection of {@link Reference} of {@link ITaskListener}
	 * @return this task
	 */
	public Task<TParams, TStatus, TProgress, TResult> addListenerReferences(
		final Collection<Reference<ITaskListener<TStatus, TProgress, TResult>>> references)
	{
		return this.addListenerReferences(references, false);
	}

	/**
	 * Adds a collection of listeners to the task, optionally allowing duplicates.
	 * 
	 * @param references
	 *            a collection of {@link Reference} of {@link ITaskListener}
	 * @param allowDuplicates
	 *            true if duplicates are allowed; false otherwise
	 * @return this task
	 */
	public Task<TParams, TStatus, TProgress, TResult> addListenerReferences(
		final Collection<Reference<ITaskListener<TStatus, TProgress, TResult>>> references,
		final boolean allowDuplicates)
	{
		_taskNotifier.addListenerReferences(references, allowDuplicates);
		return this;
	}

	/**
	 * Adds a collection of listeners to the task.
	 * 
	 * @param references
	 *            an iterable of {@link Reference} of {@link ITaskListener}
	 * @return this task
	 */
	public Task<TParams, TStatus, TProgress, TResult> addListenerReferences(
		final Iterable<Reference<ITaskListener<TStatus, TProgress, TResult>>> references)
	{
		return this.addListenerReferences(references, false);
	}

	/**
	 * Adds a collection of listeners to the task, optionally allowing duplicates.
	 * 
	 * @param references
	 *            an iterable of {@link Reference} of {@link ITaskListener}
	 * @param allowDuplicates
	 *            true if duplicates are allowed; false otherwise
	 * @return this task
	 */
	public Task<TParams, TStatus, TProgress, TResult> addListenerReferences(
		final Iterable<Reference<ITaskListener<TStatus, TProgress, TResult>>> references,
		final boolean allowDuplicates)
	{
		_taskNotifier.addListenerReferences(references, allowDuplicates);
		return this;
	}

	/**
	 * Adds an array of listeners to the task.
	 * 
	 * @param listeners
	 *            an array of {@link ITaskListener}
	 * @return this task
	 */
	public Task<TParams, TStatus, TProgress, TResult> addListeners(
		final ITaskListener<TStatus, TProgress, TResult>... listeners)
	{
		return this.addListeners(false, listeners);
	}

	/**
	 * Adds an array of listeners to the task, optionally allowing duplicates.
	 * 
	 * @param listeners
	 *            an array of {@link ITaskListener}
	 * @param allowDuplicates
	 *            true if duplicates are allowed; false otherwise
	 * @return this task
	 */
	public Task<TParams, TStatus, TProgress, TResult> addListeners(final boolean allowDuplicates,
		final ITaskListener<TStatus, TProgress, TResult>... listeners)
	{
		_taskNotifier.addListeners(allowDuplicates, listeners);
		return this;
	}

	/**
	 * Adds a collection of listeners to the task.
	 * 
	 * @param listeners
	 *            a collection of {@link ITaskListener}
	 * @return this task
	 */
	public Task<TParams, TStatus, TProgress, TResult> addListeners(
		final Collection<ITaskListener<TStatus, TProgress, TResult>> listeners)
	{
		return this.addListeners(listeners, false);
	}

	/**
	 * Adds a collection of listeners to the task, optionally allowing duplicates.
	 * 
	 * @param listeners
	 *            a collection of {@link ITaskListener}
	 * @param allowDuplicates
	 *            true if duplicates are allowed; false otherwise
	 * @return this task
	 */
	public Task<TParams, TStatus, TProgress, TResult> addListeners(
		final Collection<ITaskListener<TStatus, TProgress, TResult>> listeners, final boolean allowDuplicates)
	{
		_taskNotifier.addListeners(listeners, allowDuplicates);
		return this;
	}

	/**
	 * Adds a collection of listeners to the task.
	 * 
	 * @param listeners
	 *            an iterable of {@link ITaskListener}
	 * @return this task
	 */
	public Task<TParams, TStatus, TProgress, TResult> addListeners(
		final Iterable<ITaskListener<TStatus, TProgress, TResult>> listeners)
	{
		return this.addListeners(listeners, false);
	}

	/**
	 * Adds a collection of listeners to the task, optionally allowing duplicates.
	 * 
	 * @param listeners
	 *            an iterable of {@link ITaskListener}
	 * @param allowDuplicates
	 *            true if duplicates are allowed; false otherwise
	 * @return this task
	 */
	public Task<TParams, TStatus, TProgress, TResult> addListeners(
		final Iterable<ITaskListener<TStatus, TProgress, TResult>> listeners, final boolean allowDuplicates)
	{
		_taskNotifier.addListeners(listeners, allowDuplicates);
		return this;
	}

	/**
	 * Adds a task to execute upon completion of this task. The same executor will be used for continuation tasks as is
	 * used to execute this task. Tasks added to a Task that has already completed may not run.
	 * 
	 * @param task
	 *            a Task to execute
	 * @return this task
	 */
	public Task<TParams, TStatus, TProgress, TResult> addContinuation(
		final Task<Task<TParams, TStatus, TProgress, TResult>, ?, ?, ?> task)
	{
		return this.addContinuation(task, this.getExecutor());
	}

	/**
	 * Adds a task to execute upon completion of this task, using the given executor to execute the continuation task.
	 * Tasks added to a Task that has already completed may not run.
	 * 
	 * @param task
	 *            a Task to execute
	 * @param executor
	 *            an Executor to execute the task
	 * @return this task
	 */
	public Task<TParams, TStatus, TProgress, TResult> addContinuation(
		final Task<Task<TParams, TStatus, TProgress, TResult>, ?, ?, ?> task, final Executor executor)
	{
		if(task != null)
		{
			// The continuation shares this task's outer cancellation token, so canceling that
			// token reaches the whole chain. Its executor is fixed now, at add time.
			task.setCancellationToken(this.getCancellationToken()).setExecutor(executor);

			// The list is only ever touched under this lock because done() iterates it on the
			// executor thread.
			synchronized(_continuationTasksLock)
			{
				_continuationTasks.add(task);
			}
		}

		return this;
	}

	/**
	 * Waits, if necessary, for the computation of the task to complete, and gets the result.
	 * <p />
	 * This method blocks the calling thread until the task associated with this FutureTask has completed, been
	 * canceled, or has entered a terminal or exception state. When possible, use {@link #addListener(ITaskListener)}
	 * and {@link ITaskListener#onTaskCompleted(TaskCompletedEventArgs)} instead; it will allow your task to complete
	 * without blocking the calling thread.
	 * 
	 * @return the computed result
	 * @throws InterruptedException
	 *             if the current thread was interrupted while waiting
	 * @throws ExecutionException
	 *             if the computation threw an exception
	 * @see java.util.concurrent.FutureTask#get()
	 */
	public TResult awaitResult() throws InterruptedException, ExecutionException
	{
		// After done() finishes, the stored result of a successful run is returned directly. A
		// canceled or failed run goes to get() on the future, which reports its outcome.
		if(_isFinished && !this.isCanceled() && !this.isFailed())
		{
			return _result;
		}

		// If execute() has never been called, this blocks until another thread runs the task.
		return _futureTask.get();
	}

	/**
	 * Waits, if necessary, for at most the given time for the computation to complete, and then retrieves its
	 * result, if available.
	 * <p />
	 * This method blocks the calling thread until the task associated with this FutureTask has completed, been
	 * canceled, has entered a terminal or exception state, or the timeout has elapsed. When possible, use
	 * {@link #addListener(ITaskListener)} and {@link ITaskListener#onTaskCompleted(TaskCompletedEventArgs)} instead;
	 * it will allow your task to complete without blocking the calling thread.
	 * 
	 * @param timeout
	 *            the maximum time to wait
	 * @param unit
	 *            the time unit of the timeout argument
	 * @return the computed result
	 * @throws InterruptedException
	 *             if the current thread was interrupted while waiting
	 * @throws ExecutionException
	 *             if the computation threw an exception
	 * @throws TimeoutException
	 *             if the wait timed out
	 * @see java.util.concurrent.FutureTask#get(long, java.util.concurrent.TimeUnit)
	 */
	public TResult awaitResult(final long timeout, final TimeUnit unit) throws InterruptedException, ExecutionException,
		TimeoutException
	{
		if(_isFinished && !this.isCanceled() && !this.isFailed())
		{
			return _result;
		}

		return _futureTask.get(timeout, unit);
	}

	/**
	 * Cancels the task without interrupting it if it is running.
	 * 
	 * @see java.util.concurrent.FutureTask#cancel(boolean)
	 */
	public void cancel()
	{
		this.cancel(false);
	}

	/**
	 * Cancels the task.
	 * 
	 * @param mayInterruptIfRunning
	 *            true if the thread executing this task should be interrupted; otherwise, in-progress tasks are allowed
	 *            to complete
	 * @return false if the task could not be canceled, typically because it has already completed normally; true
	 *         otherwise
	 * @see java.util.concurrent.FutureTask#cancel(boolean)
	 */
	public boolean cancel(final boolean mayInterruptIfRunning)
	{
		// Canceling is announced and set as the status before the token is signaled, so work that
		// polls the token sees the status already changed. A task that has already finished keeps
		// its status, and the call returns false if the future had already completed.
		if(!this.isFinished())
		{
			this.notifyTaskCanceling();
		}

		// Signaling the token lets run() stop at its own checkpoints through
		// checkCancellationPending() even when mayInterruptIfRunning is false.
		_cancellationToken.cancel();
		return _futureTask.cancel(mayInterruptIfRunning);
	}

	/**
	 * Checks the cancellation token related to this task and if cancellation is pending, throws a
	 * {@link CancellationException}. You should call this method within the {@link #run(Object...)} method if you have
	 * checkpoints that can safely cancel execution of your task without causing corruption or leaks, etc.
	 * 
	 * @throws CancellationException
	 *             if isCancellationPending() returns true
	 * @see {@link #isCancellationPending()}
	 */
	public void checkCancellationPending()
	{
		if(this.isCancellationPending())
		{
			throw new CancellationException();
		}
	}

	/** The lock used to prevent the collection from being iterated over while it is being modified. */
	private final Object _continuationTasksLock = new Object();

	/**
	 * Clears all continuation tasks.
	 * 
	 * @return this task
	 */
	public Task<TParams, TStatus, TProgress, TResult> clearContinuations()
	{
		synchronized(_continuationTasksLock)
		{
			_continuationTasks.clear();
		}

		return this;
	}

	/**
	 * Clears all listeners listening to this task.
	 * 
	 * @return this task
	 */
	public Task<TParams, TStatus, TProgress, TResult> clearListeners()
	{
		_taskNotifier.clearListeners();
		return this;
	}

	/**
	 * Executes the task using {@code getExecutor()}.
	 * 
	 * @param params
	 *            the parameters that will be used to execute the run method of this task's TaskWorker
	 * @return this task
	 */
	public Task<TParams, TStatus, TProgress, TResult> execute(final TParams... params)
	{
		return this.execute(this.getExecutor(), params);
	}

	/**
	 * Executes the task synchronously (on the calling thread) using the SynchronousExecutor.
	 * 
	 * @param params
	 *            the parameters that will be used to execute the run method of this task's TaskWorker
	 * @return this task
	 */
	public Task<TParams, TStatus, TProgress, TResult> executeSynchronously(final TParams... params)
	{
		return this.execute(Task.getSynchronousExecutor(), params);
	}

	/**
	 * Executes the task asynchronously using the ExecutorService that returns a cached thread pool.
	 * 
	 * @param params
	 *            the parameters that will be used to execute the run method of this task's TaskWorker
	 * @return this task
	 */
	public Task<TParams, TStatus, TProgress, TResult> executeAsynchronously(final TParams... params)
	{
		return this.execute(Task.getAsynchronousExecutor(), params);
	}

	/**
	 * Executes this task on the provided executor.
	 * 
	 * @param executor
	 *            the Executor that will execute this task
	 * @param params
	 *            the parameters that will be used to execute the run method of this task's TaskWorker
	 * @return this task
	 */
	public Task<TParams, TStatus, TProgress, TResult> execute(final Executor executor, final TParams... params)
	{
		// A task that has already run is reset before reuse. restartTask() throws
		// IllegalStateException while the task is executing or canceling, so a second execute() on
		// a running task fails instead of running it twice.
		if(_executionStatus != Task.ExecutionStatuses.Pending)
		{
			this.restartTask();
		}

		// Starting is announced before the params are stored and before the executor is chosen, so
		// listeners see it even if the executor later rejects the work.
		this.notifyTaskStarting();

		_taskWorker.setParams(params);

		Executor exec = executor;

		// A null argument falls back to the task's own executor and then to getDefaultExecutor();
		// if all of these are null the work runs inline on the calling thread.
		if(exec == null)
		{
			exec = this.getExecutor();
		}

		if(exec == null)
		{
			// Running the FutureTask directly means execute() returns only after run(), done() and
			// every continuation have finished.
			_futureTask.run();
		}
		else
		{
			// The same FutureTask instance is submitted; a FutureTask runs at most once, so reuse
			// depends on prepareTask() creating a new one.
			exec.execute(_futureTask);
		}

		return this;
	}

	/**
	 * Creates a new Task from the given default exception.
	 * 
	 * @param defaultException
	 *            the exception recorded as the failure of the task upon execution
	 * @return a Task which records the given exception
	 */
	public static <TParams, TStatus, TProgress, TResult> Task<TParams, TStatus, TProgress, TResult> fromException(
		final Exception defaultException)
	{
		return Task.fromException(defaultException, null);
	}

	/**
	 * Creates a new Task from the given default exception and return result.
	 * 
	 * @param defaultException
	 *            the exception recorded as the failure of the task upon execution
	 * @param defaultReturn
	 *            the default value to return from the run method of this Task
	 * @return a Task which records the given exception
	 */
	public static <TParams, TStatus, TProgress, TResult> Task<TParams, TStatus, TProgress, TResult> fromException(
		final Exception defaultException, final TResult defaultReturn)
	{
		return new Task<TParams, TStatus, TProgress, TResult>()
		{
			/*
			 * (non-Javadoc)
			 * 
			 * @see
			 * com.lorvadex.utilities.tasks.Task#run(java.lang.Object[])
			 */
			@Override
			protected TResult run(final TParams... params) throws Exception
			{
				// The status set to Failed here is kept by the worker and by done(), which
				// reports a failure with _failureException set to the given exception.
				_failureException = defaultException;
				_executionStatus = Task.ExecutionStatuses.Failed;

				return defaultReturn;
			}
		};
	}

	/**
	 * Creates a new Task from the given default object.
	 * 
	 * @param defaultObject
	 *            the default object that the implemented run method should return
	 * @return a Task that returns the given default object
	 */
	public static <TParams, TStatus, TProgress, TResult> Task<TParams, TStatus, TProgress, TResult> fromResult(
		final TResult defaultObject)
	{
		return new Task<TParams, TStatus, TProgress, TResult>()
		{
			/*
			 * (non-Javadoc)
			 * 
			 * @see
			 * com.lorvadex.utilities.tasks.Task#run(java.lang.Object[])
			 */
			@Override
			protected TResult run(final TParams... params) throws Exception
			{
				return defaultObject;
			}
		};
	}

	/**
	 * Gets an executor that returns a cached thread pool.
	 * 
	 * @return an ExecutorService that uses a cached thread pool for its thread execution
	 */
	public static Executor getAsynchronousExecutor()
	{
		return Task.DEFAULT_CACHED_THREAD_POOL_EXECUTOR;
	}

	/**
	 * Gets the cancellation token associated with this task.
	 * 
	 * @return the cancellation token associated with this task
	 */
	public ICancellationToken getCancellationToken()
	{
		return _cancellationToken;
	}

	/**
	 * Gets the default task notifier; should be overridden when TEventArgs and/or ITaskNotifier {@literal <}
	 * TEventArgs{@literal >} are extended.
	 * 
	 * @return the default task notifier
	 */
	protected TaskNotifier<TStatus, TProgress, TResult> getDefaultTaskNotifier()
	{
		return new TaskNotifier<TStatus, TProgress, TResult>(this);
	}

	/**
	 * Gets the default executor which this task will use if one is not provided by the implementer or client.
	 * <p />
	 * <b>Note:</b> Do not call this method from the constructor since overriding tasks rely on the constructor to
	 * initialize.
	 * 
	 * @return the default executor; if null, the task runs on the calling thread
	 */
	protected Executor getDefaultExecutor()
	{
		return null;
	}

	/**
	 * Gets the executor responsible for executing this task, falling back to {@link #getDefaultExecutor()} when none
	 * has been set. If the executor returned is null, the task runs on the calling thread.
	 * 
	 * @return the executor responsible for executing this task
	 */
	protected final Executor getExecutor()
	{
		// Setting a null executor restores the fallback to getDefaultExecutor() instead of
		// clearing it.
		return _executor == null ? this.getDefaultExecutor() : _executor;
	}

	/**
	 * Gets the reason for a failure.
	 * 
	 * @return the reason for a failure
	 */
	public String getFailureReason()
	{
		return _failureReason;
	}

	/**
	 * Gets the exception associated with a failed execution.
	 * 
	 * @return the exception associated with a failed execution
	 */
	public Throwable getFailureException()
	{
		return _failureException;
	}

	/**
	 * Gets the exception handler associated with this Task, if one exists, otherwise returns null.
	 * 
	 * @return the exception handler associated with this Task, if one exists, otherwise null
	 */
	public IExceptionHandler getExceptionHandler()
	{
		return _exceptionHandler;
	}

	/**
	 * Gets the execution status of this task.
	 * 
	 * @return the execution status of this task
	 */
	public ExecutionStatuses getExecutionStatus()
	{
		return _executionStatus;
	}

	/**
	 * Creates a new future task using this task's worker.
	 * 
	 * @return a newly created future task
	 */
	protected FutureTask<TResult> getFutureTask()
	{
		// The FutureTask hook done() runs once on every terminal path: normal return, exception
		// thrown by run(), or cancel(). A cancel() before the worker starts still triggers it, so
		// listeners hear Canceled even when run() never executed.
		return new FutureTask<TResult>(_taskWorker)
		{
			@Override
			protected void done()
			{
				try
				{
					// get() never blocks here because done() is only invoked after the future has
					// reached a terminal state; it either returns the value or rethrows the
					// outcome as CancellationException or ExecutionException.
					final TResult result = this.get();

					// Storing the result and notifying completion happens before _isFinished is
					// set below, because every notify method skips listeners once _isFinished is
					// true. Moving the flag earlier would silence the final event.
					if(Task.this.isFailed())
					{
						// run() marked the task Failed without throwing; the result is kept and the
						// failure is reported as in the exception branch below.
						Task.this.setResult(result, false);
						Task.this.notifyTaskFailed(true);
						Task.this.notifyTaskCompleted(false);
					}
					else
					{
						Task.this.setResult(result, true);
					}
				}
				catch(final CancellationException canceledEx)
				{
					// The Canceled status and event are sent first, then Completed without
					// changing the status, so the task stays Canceled while listeners still
					// receive a completion event.
					Task.this.notifyTaskCanceled();
					Task.this.notifyTaskCompleted(false);
				}
				catch(final Exception ex)
				{
					// The stored exception is the ExecutionException wrapper from get(), not the
					// exception thrown by run(); callers that need the original must unwrap its
					// cause.
					_failureException = ex;
					// Failed is set as the status and Completed is then sent with updateStatus
					// false, so isFailed() stays true after completion.
					Task.this.notifyTaskFailed(true);
					Task.this.notifyTaskCompleted(false);
				}

				// From here on every notify method is a no-op, and awaitResult() returns _result
				// directly without touching the future.
				_isFinished = true;

				// Continuations are started while holding the lock, so add, remove and clear calls
				// from other threads wait until every continuation has been handed to its
				// executor. With a synchronous or null executor that means waiting until each
				// continuation has fully run.
				synchronized(_continuationTasksLock)
				{
					final int size = _continuationTasks.size();

					for(int i = 0; i < size; i++)
					{
						// Each continuation receives this task as its single parameter, which is
						// why continuation tasks are typed with this Task as their TParams.
						_continuationTasks.get(i).execute(Task.this);
					}
				}
			}
		};
	}

	/**
	 * Gets a listener associated with this task at the given position.
	 * 
	 * @param index
	 *            the position of the listener to retrieve
	 * @return the listener in this task with the given position
	 */
	public ITaskListener<TStatus, TProgress, TResult> getListener(final int index)
	{
		return _taskNotifier.getListener(index);
	}

	/**
	 * Gets the progress of the task.
	 * 
	 * @return the progress of the task
	 */
	public TProgress getProgress()
	{
		return _progress;
	}

	/**
	 * Gets the result of the task.
	 * 
	 * @return the result of the task
	 */
	public TResult getResult()
	{
		return _result;
	}

	/**
	 * Gets the status of the task.
	 * 
	 * @return the status of the task
	 */
	public TStatus getStatus()
	{
		return _status;
	}

	/**
	 * Gets an executor that runs synchronously on the calling thread.
	 * 
	 * @return an Executor that will run the task on the calling thread
	 */
	public static Executor getSynchronousExecutor()
	{
		// A new Executor is returned on each call; it runs the task on the caller's thread, so
		// execution happens entirely inside execute().
		return new Executor()
		{
			@Override
			public void execute(final Runnable r)
			{
				r.run();
			}
		};
	}

	/**
	 * Gets the task notifier associated with this task for publishing messages regarding its status.
	 * 
	 * @return the task notifier associated with this task
	 */
	public TaskNotifier<TStatus, TProgress, TResult> getTaskNotifier()
	{
		return _taskNotifier;
	}

	/**
	 * Gets the worker responsible for running this particular task; should be overriden in order to return your
	 * implemented TaskWorker.
	 * 
	 * @return the ITask {@literal <}TParams, TProgress, TResult{@literal >} worker that will be used for performing the
	 *         task
	 */
	protected TaskWorker<TParams, TResult> getTaskWorker()
	{
		return new TaskWorker<TParams, TResult>()
		{
			/*
			 * (non-Javadoc)
			 * 
			 * @see java.util.concurrent.Callable#call()
			 */
			@Override
			public TResult call() throws Exception
			{
				// Started is only announced once the executor actually runs the worker; before
				// that the status stays Starting as set by execute().
				Task.this.notifyTaskStarted();
				final TResult result = Task.this.run(this.getParams());
				// Completing is only reached when run() returns normally without marking the task
				// Failed; an exception skips it and goes straight to the failure branch of done().
				if(!Task.this.isFailed())
				{
					Task.this.notifyTaskCompleting(true);
				}
				return result;
			}
		};
	}

	/**
	 * Gets the unique identifier for this task.
	 * 
	 * @return the unique identifier of this task
	 */
	public String getUid()
	{
		return _taskUid;
	}

	/**
	 * Initializes the object before first use.
	 * 
	 * @param listeners
	 *            the listeners to add, or null
	 * @param taskEventArgsFactory
	 *            the task event args factory, or null
	 * @param cancellationToken
	 *            the cancellation token, or null
	 */
	private void initialize(final Iterable<ITaskListener<TStatus, TProgress, TResult>> listeners,
		final TaskEventArgsFactory<TStatus, TProgress, TResult> taskEventArgsFactory,
		final ICancellationToken cancellationToken)
	{
		// The token is assigned before prepareTask(), which passes it to setCancellationToken() to
		// build the working token.
		_originalCancellationToken = cancellationToken;
		_taskUid = UUID.randomUUID().toString();
		// getDefaultTaskNotifier() is an overridable method called while the constructor runs, so
		// a subclass override cannot rely on its own fields having been initialized yet.
		_taskNotifier = this.getDefaultTaskNotifier();
		_taskNotifier.setEventArgsFactory(taskEventArgsFactory);

		_taskNotifier.addListeners(listeners);

		// Exceptions reported by the notifier are sent to whatever handler is set when they occur,
		// so setExceptionHandler() after construction still takes effect.
		_taskNotifier.setExceptionHandler(new IExceptionHandler()
		{
			@Override
			public void onException(final Throwable ex)
			{
				Task.this.onException(ex);
			}
		});

		// The list is created with the task, so add, remove and the loop in done() never see a
		// null list.
		synchronized(_continuationTasksLock)
		{
			if(_continuationTasks == null)
			{
				_continuationTasks = new ArrayList<Task<Task<TParams, TStatus, TProgress, TResult>, ?, ?, ?>>();
			}
			else
			{
				_continuationTasks.clear();
			}
		}

		this.prepareTask();
	}

	/**
	 * Checks to see if the task is in a status that is likely to accept being executed.
	 * 
	 * @return true if the task is likely able to be executed, otherwise false
	 */
	public final boolean isAvailableForExecution()
	{
		// Finished tasks can be executed again; Starting, Started, Completing and Canceling
		// cannot, and restartTask() throws for them.
		return this.isPending() || this.isFinished();
	}

	/**
	 * Checks to see if the task is canceled.
	 * 
	 * @return true if task has been canceled, otherwise false
	 */
	public boolean isCanceled()
	{
		return _executionStatus == Task.ExecutionStatuses.Canceled;
	}

	/**
	 * Checks to see if the task is in the process of canceling.
	 * 
	 * @return true if task is in the process of being canceled, otherwise false
	 */
	public boolean isCanceling()
	{
		return _executionStatus == Task.ExecutionStatuses.Canceling;
	}

	/**
	 * Checks to see if task is pending cancellation.
	 * 
	 * @return true if cancellation is currently pending, otherwise false
	 */
	public boolean isCancellationPending()
	{
		return _cancellationToken.isCancellationPending();
	}

	/**
	 * Checks to see if the task is completed.
	 * 
	 * @return true if task has been completed, otherwise false
	 */
	public boolean isCompleted()
	{
		return _executionStatus == Task.ExecutionStatuses.Completed;
	}

	/**
	 * Checks to see if the task is in the process of completing.
	 * 
	 * @return true if task is in the process of completing, otherwise false
	 */
	public boolean isCompleting()
	{
		return _executionStatus == Task.ExecutionStatuses.Completing;
	}

	/**
	 * Checks to see if either the Started, Starting, or Completing status is applied to this task.
	 * 
	 * @return true if task is executing, otherwise false
	 */
	public boolean isExecuting()
	{
		return this.isStarted() || this.isStarting() || this.isCompleting();
	}

	/**
	 * Checks to see if the task is failed.
	 * 
	 * @return true if task has failed, otherwise false
	 */
	public boolean isFailed()
	{
		return _executionStatus == Task.ExecutionStatuses.Failed;
	}

	/**
	 * Checks to see if the task is finished, i.e. one of the finished statuses is applied.
	 * 
	 * @return true if task is finished, otherwise false
	 */
	public boolean isFinished()
	{
		// _isFinished covers the window where done() has run but the status field was left at
		// another value.
		return _isFinished || this.isCanceled() || this.isCompleted() || this.isFailed();
	}

	/**
	 * Checks to see if the task is pending.
	 * 
	 * @return true if the task is pending, otherwise false
	 */
	public boolean isPending()
	{
		return _executionStatus == Task.ExecutionStatuses.Pending;
	}

	/**
	 * Checks to see if the task is started.
	 * 
	 * @return true if task has started, otherwise false
	 */
	public boolean isStarted()
	{
		return _executionStatus == Task.ExecutionStatuses.Started;
	}

	/**
	 * Checks to see if the task is in the process of starting.
	 * 
	 * @return true if task is in the process of starting, otherwise false
	 */
	public boolean isStarting()
	{
		return _executionStatus == Task.ExecutionStatuses.Starting;
	}

	/**
	 * Notifies the Task Notifier that the task has been canceled.
	 */
	protected void notifyTaskCanceled()
	{
		this.notifyTaskCanceled(true);
	}

	/**
	 * Notifies the Task Notifier that the task has been canceled.
	 * 
	 * @param updateStatus
	 *            true if the status of this task should be set to canceled
	 */
	protected void notifyTaskCanceled(final boolean updateStatus)
	{
		if(updateStatus)
		{
			_executionStatus = Task.ExecutionStatuses.Canceled;
		}

		// Once done() has finished, further cancel notifications are dropped silently, though the
		// status is still updated.
		if(!_isFinished)
		{
			_taskNotifier.notifyTaskCanceled();
		}
	}

	/**
	 * Notifies listeners that the task has been canceled.
	 * 
	 * @param eventArgs
	 *            the event arguments to send along with the notification
	 */
	protected void notifyTaskCanceled(final TaskCanceledEventArgs eventArgs)
	{
		this.notifyTaskCanceled(true, eventArgs);
	}

	/**
	 * Notifies listeners that the task has been canceled.
	 * 
	 * @param updateStatus
	 *            true if the status of this task should be set to canceled
	 * @param eventArgs
	 *            the event arguments to send along with the notification
	 */
	protected void notifyTaskCanceled(final boolean updateStatus, final TaskCanceledEventArgs eventArgs)
	{
		if(updateStatus)
		{
			_executionStatus = Task.ExecutionStatuses.Canceled;
		}

		if(!_isFinished)
		{
			_taskNotifier.notifyTaskCanceled(eventArgs);
		}
	}

	/**
	 * Notifies the Task Notifier that the task is being canceled.
	 */
	protected void notifyTaskCanceling()
	{
		this.notifyTaskCanceling(true);
	}

	/**
	 * Notifies the Task Notifier that the task is being canceled.
	 * 
	 * @param updateStatus
	 *            true if the status of this task should be set to canceling
	 */
	protected void notifyTaskCanceling(final boolean updateStatus)
	{
		if(updateStatus)
		{
			_executionStatus = Task.ExecutionStatuses.Canceling;
		}

		if(!_isFinished)
		{
			_taskNotifier.notifyTaskCanceling();
		}
	}

	/**
	 * Notifies listeners that the task is being canceled.
	 * 
	 * @param eventArgs
	 *            the event arguments to send along with the notification
	 */
	protected void notifyTaskCanceling(final TaskCancelingEventArgs eventArgs)
	{
		this.notifyTaskCanceling(true, eventArgs);
	}

	/**
	 * Notifies listeners that the task is being canceled.
	 * 
	 * @param updateStatus
	 *            true if the status of this task should be set to canceling
	 * @param eventArgs
	 *            the event arguments to send along with the notification
	 */
	protected void notifyTaskCanceling(final boolean updateStatus, final TaskCancelingEventArgs eventArgs)
	{
		if(updateStatus)
		{
			_executionStatus = Task.ExecutionStatuses.Canceling;
		}

		if(!_isFinished)
		{
			_taskNotifier.notifyTaskCanceling(eventArgs);
		}
	}

	/**
	 * Notifies the Task Notifier that the task has been completed.
	 */
	protected void notifyTaskCompleted()
	{
		this.notifyTaskCompleted(true);
	}

	/**
	 * Notifies the Task Notifier that the task has been completed.
	 * 
	 * @param updateStatus
	 *            true if the status of this task should be set to completed
	 */
	protected void notifyTaskCompleted(final boolean updateStatus)
	{
		if(updateStatus)
		{
			_executionStatus = Task.ExecutionStatuses.Completed;
		}

		if(!_isFinished)
		{
			_taskNotifier.notifyTaskCompleted();
		}
	}

	/**
	 * Notifies listeners that the task has been completed.
	 * 
	 * @param eventArgs
	 *            the event arguments to send along with the notification
	 */
	protected void notifyTaskCompleted(final TaskCompletedEventArgs<TResult> eventArgs)
	{
		this.notifyTaskCompleted(true, eventArgs);
	}

	/**
	 * Notifies listeners that the task has been completed.
	 * 
	 * @param updateStatus
	 *            true if the status of this task should be set to completed
	 * @param eventArgs
	 *            the event arguments to send along with the notification
	 */
	protected void notifyTaskCompleted(final boolean updateStatus, final TaskCompletedEventArgs<TResult> eventArgs)
	{
		if(updateStatus)
		{
			_executionStatus = Task.ExecutionStatuses.Completed;
		}

		if(!_isFinished)
		{
			_taskNotifier.notifyTaskCompleted(eventArgs);
		}
	}

	/**
	 * Notifies the Task Notifier that the task is completing.
	 */
	protected void notifyTaskCompleting()
	{
		this.notifyTaskCompleting(true);
	}

	/**
	 * Notifies the Task Notifier that the task is completing.
	 * 
	 * @param updateStatus
	 *            true if the status of this task should be set to completing
	 */
	protected void notifyTaskCompleting(final boolean updateStatus)
	{
		if(updateStatus)
		{
			_executionStatus = Task.ExecutionStatuses.Completing;
		}

		if(!_isFinished)
		{
			_taskNotifier.notifyTaskCompleting();
		}
	}

	/**
	 * Notifies listeners that the task is completing.
	 * 
	 * @param eventArgs
	 *            the event arguments to send along with the notification
	 */
	protected void notifyTaskCompleting(final TaskCompletingEventArgs eventArgs)
	{
		this.notifyTaskCompleting(true, eventArgs);
	}

	/**
	 * Notifies listeners that the task is completing.
	 * 
	 * @param updateStatus
	 *            true if the status of this task should be set to completing
	 * @param eventArgs
	 *            the event arguments to send along with the notification
	 */
	protected void notifyTaskCompleting(final boolean updateStatus, final TaskCompletingEventArgs eventArgs)
	{
		if(updateStatus)
		{
			_executionStatus = Task.ExecutionStatuses.Completing;
		}

		if(!_isFinished)
		{
			_taskNotifier.notifyTaskCompleting(eventArgs);
		}
	}

	/**
	 * Notifies the Task Notifier that the task has failed.
	 */
	protected void notifyTaskFailed()
	{
		this.notifyTaskFailed(true);
	}

	/**
	 * Notifies the Task Notifier that the task has failed.
	 * 
	 * @param updateStatus
	 *            true if the status of this task should be set to failed
	 */
	protected void notifyTaskFailed(final boolean updateStatus)
	{
		if(updateStatus)
		{
			_executionStatus = Task.ExecutionStatuses.Failed;
		}

		if(!_isFinished)
		{
			_taskNotifier.notifyTaskFailed();
		}
	}

	/**
	 * Notifies listeners that the task has failed.
	 * 
	 * @param eventArgs
	 *            the event arguments to send along with the notification
	 */
	protected void notifyTaskFailed(final TaskFailedEventArgs eventArgs)
	{
		this.notifyTaskFailed(true, eventArgs);
	}

	/**
	 * Notifies listeners that the task has failed.
	 * 
	 * @param updateStatus
	 *            true if the status of this task should be set to failed
	 * @param eventArgs
	 *            the event arguments to send along with the notification
	 */
	protected void notifyTaskFailed(final boolean updateStatus, final TaskFailedEventArgs eventArgs)
	{
		if(updateStatus)
		{
			_executionStatus = Task.ExecutionStatuses.Failed;
		}

		if(!_isFinished)
		{
			_taskNotifier.notifyTaskFailed(eventArgs);
		}
	}

	/**
	 * Notifies the Task Notifier that the task's progress has been changed.
	 */
	protected void notifyTaskProgressChanged()
	{
		if(!_isFinished)
		{
			_taskNotifier.notifyTaskProgressChanged();
		}
	}

	/**
	 * Notifies listeners that the task's progress has been changed.
	 * 
	 * @param eventArgs
	 *            the event arguments to send along with the notification
	 */
	protected void notifyTaskProgressChanged(final TaskProgressChangedEventArgs<TProgress> eventArgs)
	{
		if(!_isFinished)
		{
			_taskNotifier.notifyTaskProgressChanged(eventArgs);
		}
	}

	/**
	 * Notifies the Task Notifier that the task has started.
	 */
	protected void notifyTaskStarted()
	{
		this.notifyTaskStarted(true);
	}

	/**
	 * Notifies the Task Notifier that the task has started.
	 * 
	 * @param updateStatus
	 *            true if the status of this task should be set to started
	 */
	protected void notifyTaskStarted(final boolean updateStatus)
	{
		if(updateStatus)
		{
			_executionStatus = Task.ExecutionStatuses.Started;
		}

		if(!_isFinished)
		{
			_taskNotifier.notifyTaskStarted();
		}
	}

	/**
	 * Notifies listeners that the task has started.
	 * 
	 * @param eventArgs
	 *            the event arguments to send along with the notification
	 */
	protected void notifyTaskStarted(final TaskStartedEventArgs eventArgs)
	{
		this.notifyTaskStarted(true, eventArgs);
	}

	/**
	 * Notifies listeners that the task has started.
	 * 
	 * @param updateStatus
	 *            true if the status of this task should be set to started
	 * @param eventArgs
	 *            the event arguments to send along with the notification
	 */
	protected void notifyTaskStarted(final boolean updateStatus, final TaskStartedEventArgs eventArgs)
	{
		if(updateStatus)
		{
			_executionStatus = Task.ExecutionStatuses.Started;
		}

		if(!_isFinished)
		{
			_taskNotifier.notifyTaskStarted(eventArgs);
		}
	}

	/**
	 * Notifies the Task Notifier that the task is starting.
	 */
	protected void notifyTaskStarting()
	{
		this.notifyTaskStarting(true);
	}

	/**
	 * Notifies the Task Notifier that the task is starting.
	 * 
	 * @param updateStatus
	 *            true if the status of this task should be set to starting
	 */
	protected void notifyTaskStarting(final boolean updateStatus)
	{
		if(updateStatus)
		{
			_executionStatus = Task.ExecutionStatuses.Starting;
		}

		if(!_isFinished)
		{
			_taskNotifier.notifyTaskStarting();
		}
	}

	/**
	 * Notifies listeners that the task is starting.
	 * 
	 * @param eventArgs
	 *            the event arguments to send along with the notification
	 */
	protected void notifyTaskStarting(final TaskStartingEventArgs eventArgs)
	{
		this.notifyTaskStarting(true, eventArgs);
	}

	/**
	 * Notifies listeners that the task is starting.
	 * 
	 * @param updateStatus
	 *            true if the status of this task should be set to starting
	 * @param eventArgs
	 *            the event arguments to send along with the notification
	 */
	protected void notifyTaskStarting(final boolean updateStatus, final TaskStartingEventArgs eventArgs)
	{
		if(updateStatus)
		{
			_executionStatus = Task.ExecutionStatuses.Starting;
		}

		if(!_isFinished)
		{
			_taskNotifier.notifyTaskStarting(eventArgs);
		}
	}

	/**
	 * Notifies the Task Notifier that the task's status has been changed.
	 */
	protected void notifyTaskStatusChanged()
	{
		if(!_isFinished)
		{
			_taskNotifier.notifyTaskStatusChanged();
		}
	}

	/**
	 * Notifies listeners that the task's status has been changed.
	 * 
	 * @param eventArgs
	 *            the event arguments to send along with the notification
	 */
	protected void notifyTaskStatusChanged(final TaskStatusChangedEventArgs<TStatus> eventArgs)
	{
		if(!_isFinished)
		{
			_taskNotifier.notifyTaskStatusChanged(eventArgs);
		}
	}

	/**
	 * Handles exception by calling the exception handler's onException(Throwable ex) method if it is not null.
	 * 
	 * @param ex
	 *            the exception to handle
	 */
	protected void onException(final Throwable ex)
	{
		// The field is read into a local once, so a concurrent setExceptionHandler(null) cannot
		// turn the check and the call into a null dereference.
		final IExceptionHandler exceptionHandler = _exceptionHandler;

		if(exceptionHandler != null)
		{
			exceptionHandler.onException(ex);
		}
	}

	/**
	 * Prepares the task for first use, or to be used again.
	 */
	protected void prepareTask()
	{
		// Every per-run field is reset here and a new worker and FutureTask are created, because a
		// completed FutureTask cannot run again and _isFinished would otherwise silence all
		// notifications on the next run.
		_executionStatus = Task.ExecutionStatuses.Pending;
		_taskWorker = this.getTaskWorker();
		_futureTask = this.getFutureTask();
		_failureException = null;
		_failureReason = null;
		_status = null;
		_isFinished = false;
		_progress = null;
		_result = null;

		// Passing the stored original token rebuilds the working token, so a cancel from an
		// earlier run does not carry over into the next one.
		this.setCancellationToken(_originalCancellationToken);

		// Continuations are bound to the new working token so that cancels of this run reach them.
		synchronized(_continuationTasksLock)
		{
			for(final Task<Task<TParams, TStatus, TProgress, TResult>, ?, ?, ?> task : _continuationTasks)
			{
				task.setCancellationToken(_cancellationToken);
			}
		}
	}

	/**
	 * Removes a task to execute upon completion of this task from the list of continuation tasks.
	 * 
	 * @param index
	 *            the index of the continuation task to remove
	 * @return this task
	 */
	public Task<TParams, TStatus, TProgress, TResult> removeContinuation(final int index)
	{
		synchronized(_continuationTasksLock)
		{
			_continuationTasks.remove(index);
		}

		return this;
	}

	/**
	 * Removes a task to execute upon completion of this task from the list of continuation tasks.
	 * 
	 * @param task
	 *            the continuation Task to remove
	 * @return this task
	 */
	public Task<TParams, TStatus, TProgress, TResult> removeContinuation(
		final Task<? extends Task<TParams, TStatus, TProgress, TResult>, ?, ?, ?> task)
	{
		synchronized(_continuationTasksLock)
		{
			_continuationTasks.remove(task);
		}

		return this;
	}

	/**
	 * Removes a listener from the task at the provided position.
	 * 
	 * @param index
	 *            the position of the listener to remove
	 * @return this task
	 */
	public Task<TParams, TStatus, TProgress, TResult> removeListener(final int index)
	{
		_taskNotifier.removeListener(index);
		return this;
	}

	/**
	 * Removes an instance of a listener from the task if it exists.
	 * 
	 * @param listener
	 *            the listener to remove
	 * @return this task
	 */
	public Task<TParams, TStatus, TProgress, TResult> removeListener(
		final ITaskListener<TStatus, TProgress, TResult> listener)
	{
		_taskNotifier.removeListener(listener);
		return this;
	}

	/**
	 * Resets the task so it can be executed again (only needed if the task is not Pending).
	 * 
	 * @return this task
	 * @throws IllegalStateException
	 *             if the task is not available for execution
	 */
	protected Task<TParams, TStatus, TProgress, TResult> restartTask()
	{
		if(!this.isAvailableForExecution())
		{
			// Reached when execute() is called while the task is mid-run or canceling.
			throw new IllegalStateException("Task is currently executing");
		}

		this.prepareTask();

		return this;
	}

	/**
	 * Runs the body of this task on the executor chosen at execution time, or on the calling thread when there is
	 * none. The returned result is stored and listeners are notified of completion unless the task has been canceled
	 * or has failed.
	 * 
	 * @param params
	 *            the parameters of the task
	 * @return A result, defined by the subclass of this task
	 * @throws Exception
	 *             if the task has failed
	 * @see {@link #fromException(Exception) fromException(Exception)} and {@link #fromResult(Object) fromResult}
	 */
	protected abstract TResult run(TParams... params) throws Exception;

	/**
	 * Sets the cancellation token associated with this task.
	 * 
	 * @param cancellationToken
	 *            a cancellation token
	 * @return this task
	 */
	public Task<TParams, TStatus, TProgress, TResult> setCancellationToken(final ICancellationToken cancellationToken)
	{
		_originalCancellationToken = cancellationToken;
		// With no outer token the task gets its own token. With one it is wrapped, so the outer
		// token can cancel this task while cancel() here only marks the wrapper.
		_cancellationToken = (_originalCancellationToken == null) ? new CancellationToken()
			: new NestedCancellationToken(_originalCancellationToken);

		return this;
	}

	/**
	 * Sets the executor that will be used to execute tasks.
	 * 
	 * @param executor
	 *            an Executor, or null to use the default executor
	 * @return this task
	 */
	public Task<TParams, TStatus, TProgress, TResult> setExecutor(final Executor executor)
	{
		_executor = executor;
		return this;
	}

	/**
	 * Sets the exception handler for this task, which receives exceptions reported by the task notifier.
	 * 
	 * @param exceptionHandler
	 *            an IExceptionHandler used to handle exceptions, or null to unset the handler
	 * @return this task
	 */
	public Task<TParams, TStatus, TProgress, TResult> setExceptionHandler(final IExceptionHandler exceptionHandler)
	{
		_exceptionHandler = exceptionHandler;
		return this;
	}

	/**
	 * Sets the progress of the task.
	 * 
	 * @param progress
	 *            the new progress of the task
	 * @param notifyListeners
	 *            true if all listeners attached to this Task should be notified of the change; otherwise false
	 * @return this task
	 */
	protected Task<TParams, TStatus, TProgress, TResult> setProgress(final TProgress progress,
		final boolean notifyListeners)
	{
		_progress = progress;

		if(notifyListeners)
		{
			this.notifyTaskProgressChanged();
		}

		return this;
	}

	/**
	 * Sets the result of the task.
	 * 
	 * @param result
	 *            the result of the task (only the latest result is kept)
	 * @param notifyListeners
	 *            true if all ITaskListeners attached to this Task should be notified of the change; otherwise false
	 * @return this task
	 */
	protected Task<TParams, TStatus, TProgress, TResult> setResult(final TResult result,
		final boolean notifyListeners)
	{
		_result = result;

		if(notifyListeners)
		{
			// This also sets the status to Completed; with notifyListeners false the status is
			// left unchanged.
			this.notifyTaskCompleted();
		}

		return this;
	}

	/**
	 * Sets the status of the task.
	 * 
	 * @param status
	 *            the new status of the task
	 * @param notifyListeners
	 *            true if all listeners attached to this Task should be notified of the change; otherwise false
	 * @return this task
	 */
	protected Task<TParams, TStatus, TProgress, TResult> setStatus(final TStatus status, final boolean notifyListeners)
	{
		_status = status;

		if(notifyListeners)
		{
			this.notifyTaskStatusChanged();
		}

		return this;
	}

	/**
	 * Sets the task notifier to be used to notify listeners of events related to this task.
	 * 
	 * @param taskNotifier
	 *            the task notifier to be associated with this task
	 * @return this task
	 */
	public Task<TParams, TStatus, TProgress, TResult> setTaskNotifier(
		final TaskNotifier<TStatus, TProgress, TResult> taskNotifier)
	{
		_taskNotifier = taskNotifier;
		return this;
	}

	/**
	 * Sets a unique identifier for this task.
	 * 
	 * @param uid
	 *            a unique identifier for this task
	 * @return this task
	 */
	public Task<TParams, TStatus, TProgress, TResult> setUid(final String uid)
	{
		_taskUid = uid;
		return this;
	}
}
