/*
 * Static helpers that decorate an HttpRequestBuilder with common query parameters and attach
 * listeners that either save a successful response body to a file or mirror request progress into
 * an Android notification. Each helper that takes a builder hands back that same builder, skipping
 * its work when the builder is null, so calls can be chained. Saving comes in two forms: a task
 * listener that writes when the request completes, and a continuation task that writes after the
 * request task and reports write progress as its own. Notification listeners keep updating one
 * NotificationCompat.Builder and post it under a fixed tag and id.
 */
package com.lorvadex.attendance.bus.web_services;

import android.app.NotificationManager;
import android.content.Context;
import android.support.v4.app.NotificationCompat;

import com.lorvadex.attendance.bus.App;
import com.lorvadex.attendance.bus.web_services.models.paging.PagingInfo;
import com.lorvadex.utilities.Closeables;
import com.lorvadex.utilities.Dates;
import com.lorvadex.utilities.Files;
import com.lorvadex.utilities.Numbers;
import com.lorvadex.utilities.Strings;
import com.lorvadex.utilities.exceptions.IExceptionHandler;
import com.lorvadex.utilities.net.http.FormattedHttpResponse;
import com.lorvadex.utilities.net.http.HttpContent;
import com.lorvadex.utilities.net.http.HttpRequestBuilder;
import com.lorvadex.utilities.net.http.HttpRequestStatuses;
import com.lorvadex.utilities.net.http.tasks.HttpRequestProgress;
import com.lorvadex.utilities.net.http.tasks.HttpRequestStatus;
import com.lorvadex.utilities.tasks.BasicTaskListener;
import com.lorvadex.utilities.tasks.BoundedProgress;
import com.lorvadex.utilities.tasks.IProgressListener;
import com.lorvadex.utilities.tasks.ITaskListener;
import com.lorvadex.utilities.tasks.Task;
import com.lorvadex.utilities.tasks.TaskCompletedEventArgs;
import com.lorvadex.utilities.tasks.TaskProgressChangedEventArgs;
import com.lorvadex.utilities.tasks.TaskStartedEventArgs;
import com.lorvadex.utilities.tasks.TaskStatusChangedEventArgs;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.concurrent.ExecutionException;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;

public final class RequestHelpers
{
	public static final String TAG = "RequestHelpers";

	/**
	 * Converts the path to a File and delegates; a null path makes the File constructor throw
	 * NullPointerException before the builder is checked.
	 */
	public static HttpRequestBuilder addFileDownloadHandler(final HttpRequestBuilder requestBuilder,
															final String outputPath,
															final IProgressListener<BoundedProgress<Long>> progressListener,
															final IExceptionHandler exceptionHandler)
	{
		return (addFileDownloadHandler(requestBuilder, new File(outputPath), progressListener, exceptionHandler));
	}

	public static HttpRequestBuilder addFileDownloadHandler(final HttpRequestBuilder requestBuilder,
															final File outputFile,
															final IProgressListener<BoundedProgress<Long>> progressListener,
															final IExceptionHandler exceptionHandler)
	{
		// A null builder comes back as null without the listener being created, so a chain started
		// on null stays a no-op.
		if (requestBuilder != null)
		{
			// This listener writes the file inside the request's completion callback, blocking
			// that callback's thread until the body is fully copied.
			final ITaskListener<HttpRequestStatus, HttpRequestProgress, FormattedHttpResponse> downloadFileHandler = getFileDownloadHandlerTaskListener(
					outputFile, progressListener, exceptionHandler);
			requestBuilder.addTaskListener(downloadFileHandler);
		}

		return (requestBuilder);
	}

	/**
	 * The write runs as a separate task chained after the request, so it has its own cancellation
	 * token and progress. Exceptions from the copy are not caught here and propagate out of run,
	 * unlike the listener form.
	 */
	public static Task<Void, HttpRequestStatus, HttpRequestProgress, FormattedHttpResponse> addFileDownloadHandlerContinuation(final Task<Void, HttpRequestStatus, HttpRequestProgress, FormattedHttpResponse> task,
																																final File outputFile)
	{
		return (task.addContinuation(new Task<Task<Void, HttpRequestStatus, HttpRequestProgress, FormattedHttpResponse>, Void, BoundedProgress<Long>, Void>()
		{
			@Override
			protected Void run(Task<Void, HttpRequestStatus, HttpRequestProgress, FormattedHttpResponse>... tasks) throws Exception
			{
				FormattedHttpResponse response = null;

				try
				{
					// The result is read from the captured request task, not from the tasks
					// argument passed to run.
					response = task.getResult();
					// A null or unsuccessful response writes nothing and still ends with a null
					// result, so the result alone does not show whether a file was written.
					if ((response != null) && response.isSuccessful())
					{
						final HttpContent fileContent = response.getContent();
						if (fileContent != null)
						{
							// An existing file is not removed here; opening the FileOutputStream
							// below truncates it before the body is written.
							if (!outputFile.exists())
								Files.createFile(outputFile);

							// The output stream is closed before the response is closed in the outer finally.
							FileOutputStream fileOutputStream = null;
							try
							{
								fileOutputStream = new FileOutputStream(outputFile);
								// The copy runs synchronously and awaitResult blocks until the
								// whole body is written. Passing this continuation's cancellation
								// token lets cancelling the continuation stop the copy.
								fileContent.getSerializeToStreamTask(fileOutputStream)
										.addListener(new BasicTaskListener<Void, BoundedProgress<Long>, Void>()
										{
											@Override
											public void onTaskProgressChanged(final Task<?, Void, BoundedProgress<Long>, Void> task, final TaskProgressChangedEventArgs<BoundedProgress<Long>> args)
											{
												// setProgress and notifyTaskProgressChanged resolve
												// to the enclosing continuation task, so its own
												// listeners receive the write progress.
												setProgress(args.getProgress(), false);
												notifyTaskProgressChanged(args);
											}
										}).setCancellationToken(getCancellationToken()).executeSynchronously().awaitResult();
							}
							finally
							{
								Closeables.safeClose(fileOutputStream);
							}
						}
					}

					return (null);
				}
				finally
				{
					// The response is closed on every path, including when the copy throws.
					Closeables.safeClose(response);
				}
			}
		}));
	}

	/**
	 * The flag is sent as the text "true" or "false".
	 */
	public static HttpRequestBuilder addIgnoreNullValuesQueryParameter(final HttpRequestBuilder requestBuilder, final boolean ignoreNullValues)
	{
		if (requestBuilder != null)
			requestBuilder.addQueryParameter(CommonQueryParameters.IgnoreNullValues, String.valueOf(ignoreNullValues));

		return (requestBuilder);
	}

	public static HttpRequestBuilder addIncludeEntityInResponseQueryParameter(final HttpRequestBuilder requestBuilder, final boolean includeEntityInResponse)
	{
		if (requestBuilder != null)
			requestBuilder.addQueryParameter(CommonQueryParameters.IncludeEntityInResponse, String.valueOf(includeEntityInResponse));

		return (requestBuilder);
	}

	/**
	 * A date not already in UTC is first passed through Dates.toUtcDateTime, and its toString text
	 * is sent.
	 */
	public static HttpRequestBuilder addModifiedSinceQueryParameter(final HttpRequestBuilder requestBuilder, final DateTime modifiedSince)
	{
		// The cast selects the String overload; a bare null would be ambiguous between the two
		// overloads and would not compile.
		if (modifiedSince == null)
			return (addModifiedSinceQueryParameter(requestBuilder, (String) null));

		DateTime utcDate = modifiedSince;
		if (!DateTimeZone.UTC.equals(modifiedSince.getZone()))
			utcDate = Dates.toUtcDateTime(utcDate);

		return (addModifiedSinceQueryParameter(requestBuilder, utcDate.toString()));
	}

	public static HttpRequestBuilder addModifiedSinceQueryParameter(final HttpRequestBuilder requestBuilder, final String modifiedSince)
	{
		// Null, empty or whitespace-only values add no parameter, so an empty ModifiedSince is
		// never sent.
		if (requestBuilder != null && Strings.isNotNullOrWhitespace(modifiedSince))
			requestBuilder.addQueryParameter(CommonQueryParameters.ModifiedSince, modifiedSince);

		return (requestBuilder);
	}

	public static HttpRequestBuilder addNotificationTaskListener(final HttpRequestBuilder requestBuilder,
																 final int notificationId,
																 final NotificationCompat.Builder notificationBuilder)
	{
		return (addNotificationTaskListener(requestBuilder, null, notificationId, notificationBuilder));
	}

	public static HttpRequestBuilder addNotificationTaskListener(final HttpRequestBuilder requestBuilder,
																 final String notificationTag,
																 final int notificationId,
																 final NotificationCompat.Builder notificationBuilder)
	{
		if (requestBuilder != null)
		{
			final ITaskListener<HttpRequestStatus, HttpRequestProgress, FormattedHttpResponse> notificationTaskListener = getNotificationTaskListener(
					notificationTag, notificationId, notificationBuilder);
			requestBuilder.addTaskListener(notificationTaskListener);
		}

		return (requestBuilder);
	}

	/**
	 * If either argument is null, the builder is returned unchanged; otherwise the public
	 * CurrentPage and RecordsPerPage fields are sent.
	 */
	public static HttpRequestBuilder addPagingQueryParameters(final HttpRequestBuilder requestBuilder, final PagingInfo pagingInfo)
	{
		if (requestBuilder == null || pagingInfo == null)
			return (requestBuilder);

		return (addPagingQueryParameters(requestBuilder, pagingInfo.CurrentPage, pagingInfo.RecordsPerPage));
	}

	/**
	 * Values are not range-checked, so a page of 0 or a negative count is sent exactly as given,
	 * e.g. "0".
	 */
	public static HttpRequestBuilder addPagingQueryParameters(final HttpRequestBuilder requestBuilder,
															  final int currentPage,
															  final int recordsPerPage)
	{
		if (requestBuilder != null)
		{
			requestBuilder.addQueryParameter(CommonQueryParameters.CurrentPage, String.valueOf(currentPage));
			requestBuilder.addQueryParameter(CommonQueryParameters.RecordsPerPage, String.valueOf(recordsPerPage));
		}

		return (requestBuilder);
	}

	public static HttpRequestBuilder addPageAndZipQueryParameter(final HttpRequestBuilder requestBuilder, final boolean pageAndZip)
	{
		if (requestBuilder != null)
			requestBuilder.addQueryParameter(CommonQueryParameters.PageAndZip, String.valueOf(pageAndZip));

		return (requestBuilder);
	}

	/**
	 * The uniqueIdentifier value is sent under the UniversityNumber key; a blank value adds
	 * nothing.
	 */
	public static HttpRequestBuilder addUniversityNumberQueryParameter(final HttpRequestBuilder requestBuilder, final String uniqueIdentifier)
	{
		if (requestBuilder != null && Strings.isNotNullOrWhitespace(uniqueIdentifier))
			requestBuilder.addQueryParameter(CommonQueryParameters.UniversityNumber, uniqueIdentifier);

		return (requestBuilder);
	}

	/**
	 * The builder is always a GET for the given location.
	 */
	public static HttpRequestBuilder createRequestBuilderForLocation(final String location)
	{
		final HttpRequestBuilder requestBuilder = HttpRequestBuilder.forGet(location);
		return (requestBuilder);
	}

	/**
	 * Page numbering starts at 1. DEFAULT_RECORDS_PER_PAGE is a non-final static, so it is read at
	 * call time and a changed value affects later calls.
	 */
	public static PagingInfo getDefaultPagingInfo()
	{
		return (new PagingInfo(1, WebServiceConstants.DEFAULT_RECORDS_PER_PAGE));
	}

	public static ITaskListener<HttpRequestStatus, HttpRequestProgress, FormattedHttpResponse> getFileDownloadHandlerTaskListener(final String fileName,
																																  final IProgressListener<BoundedProgress<Long>> progressListener,
																																  final IExceptionHandler exceptionHandler)
	{
		return (getFileDownloadHandlerTaskListener(new File(fileName), progressListener, exceptionHandler));
	}

	/**
	 * The listener writes the file in onTaskCompleted on whichever thread raises completion.
	 * IOException, InterruptedException and ExecutionException go to exceptionHandler; other
	 * runtime exceptions propagate. saveFileProgressListener is called on every write progress
	 * event, so it must be non-null whenever a body is written.
	 */
	public static ITaskListener<HttpRequestStatus, HttpRequestProgress, FormattedHttpResponse> getFileDownloadHandlerTaskListener(final File outputFile,
																																  final IProgressListener<BoundedProgress<Long>> saveFileProgressListener,
																																  final IExceptionHandler exceptionHandler)
	{
		return (new BasicTaskListener<HttpRequestStatus, HttpRequestProgress, FormattedHttpResponse>()
		{
			@Override
			public void onTaskCompleted(final Task<?, HttpRequestStatus, HttpRequestProgress, FormattedHttpResponse> task, final TaskCompletedEventArgs<FormattedHttpResponse> args)
			{
				FormattedHttpResponse response = null;

				try
				{
					response = args.getResult();
					if ((response != null) && response.isSuccessful())
					{
						final HttpContent fileContent = response.getContent();
						if (fileContent != null)
						{
							if (!outputFile.exists())
								Files.createFile(outputFile);

							// The output stream is closed before the response is closed in the outer finally.
							FileOutputStream fileOutputStream = null;
							try
							{
								fileOutputStream = new FileOutputStream(outputFile);
								fileContent.getSerializeToStreamTask(fileOutputStream)
										.addListener(new BasicTaskListener<Void, BoundedProgress<Long>, Void>()
										{
											@Override
											public void onTaskProgressChanged(final Task<?, Void, BoundedProgress<Long>, Void> task, final TaskProgressChangedEventArgs<BoundedProgress<Long>> args)
											{
												// Copy progress is forwarded as is, and no
												// cancellation token is attached to this copy.
												saveFileProgressListener.onProgressChanged(args.getProgress());
											}
										}).executeSynchronously().awaitResult();
							}
							finally
							{
								Closeables.safeClose(fileOutputStream);
							}
						}
					}
				}
				catch (final IOException | InterruptedException | ExecutionException e)
				{
					// With no handler, these exceptions are swallowed and the listener returns
					// normally.
					if (exceptionHandler != null)
						exceptionHandler.onException(e);
				}
				finally
				{
					Closeables.safeClose(response);
				}
			}
		});
	}

	public static IProgressListener<BoundedProgress<Long>> getNotificationProgressListener(final int notificationId,
																						   final NotificationCompat.Builder notificationBuilder)
	{
		return (getNotificationProgressListener(null, notificationId, notificationBuilder));
	}

	public static IProgressListener<BoundedProgress<Long>> getNotificationProgressListener(final String notificationTag,
																						   final int notificationId,
																						   final NotificationCompat.Builder notificationBuilder)
	{
		return (new IProgressListener<BoundedProgress<Long>>()
		{
			// The manager is looked up from the application context on each update, so the
			// listener holds no manager reference.
			private NotificationManager getNotificationManager()
			{
				return ((NotificationManager) App.getContext().getSystemService(Context.NOTIFICATION_SERVICE));
			}

			private void cancelNotification()
			{
				final NotificationManager notificationManager = getNotificationManager();

				notificationManager.cancel(notificationTag, notificationId);
			}

			private void updateNotification()
			{
				final NotificationManager notificationManager = getNotificationManager();

				notificationManager.notify(notificationTag, notificationId, notificationBuilder.build());
			}

			@Override
			public void onProgressChanged(final BoundedProgress<Long> progressEvent)
			{
				final Long maxProgress = progressEvent.MaxProgress;
				final Long progress = progressEvent.Progress;
				Integer percentage = 0;
				boolean indeterminate = false;
				final String percentageString;
				// The bar becomes indeterminate when the total is unknown (null or at most 0) or
				// progress exceeds it; e.g. 250 of 200 shows an indeterminate bar with empty text,
				// while 200 of 200 stays determinate.
				if ((maxProgress == null || maxProgress <= 0) || (maxProgress < progress))
				{
					percentageString = "";
					indeterminate = true;
				}
				else
				{
					percentage = (int) Numbers.getPercentComplete(progress, maxProgress);
					percentageString = percentage + "%";
				}

				// The bar maximum is fixed at 100, so the computed percentage is used directly as
				// the bar position.
				notificationBuilder.setProgress(100, percentage, indeterminate);
				notificationBuilder.setContentText(percentageString);
				updateNotification();

				// At 100 percent the notification is posted and then cancelled at once. In the
				// indeterminate case percentage stays 0, so this never cancels it.
				if (percentage >= 100)
					cancelNotification();
			}
		});
	}

	public static ITaskListener<HttpRequestStatus, HttpRequestProgress, FormattedHttpResponse> getNotificationTaskListener(final int notificationId,
																															final NotificationCompat.Builder notificationBuilder)
	{
		return (getNotificationTaskListener(null, notificationId, notificationBuilder));
	}

	public static ITaskListener<HttpRequestStatus, HttpRequestProgress, FormattedHttpResponse> getNotificationTaskListener(final String notificationTag,
																															final int notificationId,
																															final NotificationCompat.Builder notificationBuilder)
	{
		return (new BasicTaskListener<HttpRequestStatus, HttpRequestProgress, FormattedHttpResponse>()
		{
			// Starts as Pending and is replaced on each status event; its description prefixes
			// every text this listener sets.
			private HttpRequestStatuses _currentStatus = HttpRequestStatuses.Pending;

			private NotificationManager getNotificationManager()
			{
				return ((NotificationManager) App.getContext().getSystemService(Context.NOTIFICATION_SERVICE));
			}

			private void cancelNotification()
			{
				final NotificationManager notificationManager = getNotificationManager();

				notificationManager.cancel(notificationTag, notificationId);
			}

			private void updateNotification()
			{
				final NotificationManager notificationManager = getNotificationManager();

				notificationManager.notify(notificationTag, notificationId, notificationBuilder.build());
			}

			@Override
			public void onTaskCompleted(final Task<?, HttpRequestStatus, HttpRequestProgress, FormattedHttpResponse> task,
										final TaskCompletedEventArgs<FormattedHttpResponse> eventArgs)
			{
				// Completion is handled the same whether or not the request succeeded: the
				// notification shows 100 percent and is then cancelled immediately.
				notificationBuilder.setProgress(100, 100, false);
				notificationBuilder.setContentText(_currentStatus.getDescription() + " - 100%");
				updateNotification();

				cancelNotification();
			}

			@Override
			public void onTaskStarted(final Task<?, HttpRequestStatus, HttpRequestProgress, FormattedHttpResponse> task, final TaskStartedEventArgs eventArgs)
			{
				// An ongoing notification cannot be swiped away by the user; it is removed only by
				// the cancel on completion.
				notificationBuilder.setOngoing(true);
				notificationBuilder.setProgress(100, 0, false);
				notificationBuilder.setContentText(_currentStatus.getDescription() + " - 0%");
				updateNotification();
			}

			@Override
			public void onTaskProgressChanged(final Task<?, HttpRequestStatus, HttpRequestProgress, FormattedHttpResponse> task,
											  final TaskProgressChangedEventArgs<HttpRequestProgress> progressEventArgs)
			{
				// HttpRequestProgress wraps a BoundedProgress<Long> in its Progress field, which
				// holds the byte counts.
				final BoundedProgress<Long> requestProgress = progressEventArgs.getProgress().Progress;
				final Long maxProgress = requestProgress.MaxProgress;
				final Long progress = requestProgress.Progress;
				Integer percentage = 0;
				boolean indeterminate = false;
				final String percentageString;
				// Unlike the standalone progress listener, this test uses <=, so progress equal to
				// the total is shown as indeterminate and 100 percent is left to onTaskCompleted;
				// e.g. 200 of 200 shows only the status description.
				if ((maxProgress == null || maxProgress <= 0) || (maxProgress <= progress))
				{
					percentageString = "";
					indeterminate = true;
				}
				else
				{
					percentage = (int) Numbers.getPercentComplete(progress, maxProgress);
					// The separator sits inside the percentage text, so the indeterminate case
					// shows the status description alone.
					percentageString = " - " + percentage + "%";
				}

				notificationBuilder.setProgress(100, percentage, indeterminate);
				notificationBuilder.setContentText(_currentStatus.getDescription() + percentageString);
				updateNotification();
			}

			@Override
			public void onTaskStatusChanged(final Task<?, HttpRequestStatus, HttpRequestProgress, FormattedHttpResponse> task,
											final TaskStatusChangedEventArgs<HttpRequestStatus> eventArgs)
			{
				// The text is reset to the bare status description; the bar keeps whatever
				// position was last set.
				_currentStatus = eventArgs.getStatus().Status;
				notificationBuilder.setContentText(_currentStatus.getDescription());
				updateNotification();
			}
		});
	}
}
