/*
 * Builds and runs one batch of downloads from a DownloadIntent and stores each download's records
 * in the local database. The constructor's initialize step turns the intent's category into an
 * ordered list of DownloadRequestTask instances, and creates a DownloadRoutines row for each one
 * right away. run() executes those requests one after another on the calling thread. Each request
 * fetches an HTTP stream through the shared BusHttpClient and parses it record by record into the
 * matching routines class. Listeners mirror every request and the batch onto notifications, local
 * broadcasts and download rows. The request list, the _requestErrors map keyed by request uid and
 * the _batchId are shared by all of these parts.
 */
package com.lorvadex.attendance.bus.tasks;

import android.Manifest;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;

import com.fasterxml.jackson.core.type.TypeReference;
import com.lorvadex.attendance.bus.App;
import com.lorvadex.attendance.bus.R;
import com.lorvadex.attendance.bus.activities.MainActivity;
import com.lorvadex.attendance.bus.common.logging.LogTypes;
import com.lorvadex.attendance.bus.common.logging.LogUtility;
import com.lorvadex.attendance.bus.common.media.MediaUtility;
import com.lorvadex.attendance.bus.common.notifications.NotificationIds;
import com.lorvadex.attendance.bus.common.serialization.JsonUtility;
import com.lorvadex.attendance.bus.databases.routines.DownloadRoutines;
import com.lorvadex.attendance.bus.databases.routines.EventMemberRoutines;
import com.lorvadex.attendance.bus.databases.routines.InOutRoutines;
import com.lorvadex.attendance.bus.databases.routines.MemberPhotoRoutines;
import com.lorvadex.attendance.bus.databases.routines.MemberTokenRoutines;
import com.lorvadex.attendance.bus.databases.routines.RouteEventRoutines;
import com.lorvadex.attendance.bus.databases.routines.RouteStopMemberRoutines;
import com.lorvadex.attendance.bus.databases.routines.RouteStopRoutines;
import com.lorvadex.attendance.bus.databases.routines.UniversityMemberRoutines;
import com.lorvadex.attendance.bus.databases.routines.UniversityRoutines;
import com.lorvadex.attendance.bus.intents.CancelDownloadIntent;
import com.lorvadex.attendance.bus.intents.DownloadIntent;
import com.lorvadex.attendance.bus.models.attendance.InOut;
import com.lorvadex.attendance.bus.models.downloads.DownloadCategories;
import com.lorvadex.attendance.bus.models.downloads.DownloadStatuses;
import com.lorvadex.attendance.bus.models.downloads.FileExtensions;
import com.lorvadex.attendance.bus.models.entities.EntityIdentity;
import com.lorvadex.attendance.bus.models.entities.EntityTypes;
import com.lorvadex.attendance.bus.models.members.EventMember;
import com.lorvadex.attendance.bus.models.members.MemberPhoto;
import com.lorvadex.attendance.bus.models.members.MemberPhotos;
import com.lorvadex.attendance.bus.models.members.MemberToken;
import com.lorvadex.attendance.bus.models.members.RouteStopMember;
import com.lorvadex.attendance.bus.models.members.UniversityMember;
import com.lorvadex.attendance.bus.models.routes.RouteEvent;
import com.lorvadex.attendance.bus.models.routes.RouteStop;
import com.lorvadex.attendance.bus.models.universities.University;
import com.lorvadex.attendance.bus.state_machines.ApplicationStateMachine;
import com.lorvadex.attendance.bus.web_services.BusHttpClient;
import com.lorvadex.attendance.bus.web_services.JsonResponseIterator;
import com.lorvadex.device.storage.FileCommon;
import com.lorvadex.utilities.Base64;
import com.lorvadex.utilities.Booleans;
import com.lorvadex.utilities.Closeables;
import com.lorvadex.utilities.Exceptions;
import com.lorvadex.utilities.Files;
import com.lorvadex.utilities.Numbers;
import com.lorvadex.utilities.Objects;
import com.lorvadex.utilities.Streams;
import com.lorvadex.utilities.Strings;
import com.lorvadex.utilities.TypeToken;
import com.lorvadex.utilities.Uuids;
import com.lorvadex.utilities.data.collections.IteratorWrapper;
import com.lorvadex.utilities.exceptions.IExceptionHandler;
import com.lorvadex.utilities.net.http.FormattedHttpResponse;
import com.lorvadex.utilities.net.http.HttpContent;
import com.lorvadex.utilities.net.http.HttpRequestBuilder;
import com.lorvadex.utilities.net.http.tasks.HttpRequestProgress;
import com.lorvadex.utilities.net.http.tasks.HttpRequestStatus;
import com.lorvadex.utilities.tasks.BasicTaskListener;
import com.lorvadex.utilities.tasks.BoundedProgress;
import com.lorvadex.utilities.tasks.ICancellationToken;
import com.lorvadex.utilities.tasks.Task;
import com.lorvadex.utilities.tasks.TaskCanceledEventArgs;
import com.lorvadex.utilities.tasks.TaskCancelingEventArgs;
import com.lorvadex.utilities.tasks.TaskCompletedEventArgs;
import com.lorvadex.utilities.tasks.TaskCompletingEventArgs;
import com.lorvadex.utilities.tasks.TaskFailedEventArgs;
import com.lorvadex.utilities.tasks.TaskProgressChangedEventArgs;
import com.lorvadex.utilities.tasks.TaskStartedEventArgs;
import com.lorvadex.utilities.tasks.TaskStartingEventArgs;
import com.lorvadex.utilities.tasks.TaskStatusChangedEventArgs;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileFilter;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.lingala.zip4j.core.ZipFile;
import net.lingala.zip4j.exception.ZipException;
import net.lingala.zip4j.model.FileHeader;
import net.lingala.zip4j.progress.ProgressMonitor;

/**
 * The batch task takes no parameters and reports a TaskStatuses value as its status. Its progress
 * counts the request tasks that have finished, out of the total in _requestTasks. Its Boolean
 * result is the aggregate of the request results, so a single false request makes the whole batch
 * false.
 */
public class DownloadTask extends Task<Void, 
	DownloadTask.TaskStatuses, 
	BoundedProgress<Integer>,
	Boolean>
{
	
	/**
	 * Tag passed to LogUtility for every message that logMessage writes.
	 */
	public static final String TAG = "DownloadTask";
	
	/**
	 * A single HTTP download in the batch. run() executes the request synchronously, relays the
	 * request's status and progress onto this task, and then hands the response to
	 * processRequestResult. Each prepare* method supplies that method through an anonymous
	 * subclass. These tasks use the outer task's cancellation token, so cancelling the batch
	 * reaches every request.
	 */
	protected abstract class DownloadRequestTask extends Task<Void, 
		String, 
		BoundedProgress<Long>,
		Boolean>
	{
		protected DownloadCategories _downloadCategory;
		protected NotificationCompat.Builder _notificationBuilder;
		protected HttpRequestBuilder _requestBuilder;
		/**
		 * May be null; the universities download in the AllData branch is prepared with no
		 * univnum.
		 */
		protected String _univnum;

		public DownloadRequestTask(HttpRequestBuilder requestBuilder, @Nullable String univnum, DownloadCategories downloadCategory) {
			// The token is shared with the batch so a batch cancel is seen by
			// checkCancellationPending inside this task; attachAndAddDownloadTask later sets the
			// same token again.
			super(DownloadTask.this.getCancellationToken());
			
			_requestBuilder = requestBuilder;
			
			// The request id mirrors this task's uid so that request logs and download records can be correlated.
			_requestBuilder.setRequestId(this.getUid());
			
			_univnum = univnum;
			_downloadCategory = downloadCategory;
			// This must come after _downloadCategory is assigned, because
			// createNotificationBuilder reads it for the title and the cancel intent; if the order
			// were swapped, getDescription would be called on null.
			_notificationBuilder = createNotificationBuilder();
			
			// The log listener goes into the builder's listener list, so it fires for the HTTP
			// request task that prepareRequestTask builds from this builder.
			addRequestLogListener(_requestBuilder);
			addNotification(_notificationBuilder);
		}

		/**
		 * Keeps one per-request notification in step with this task's lifecycle. The notification
		 * is tagged with _taskUid under the DOWNLOADING id, so two requests never overwrite each
		 * other's notification.
		 */
		protected void addNotification(final NotificationCompat.Builder notificationBuilder) {
			addListener(new BasicTaskListener<String, BoundedProgress<Long>, Boolean>() {
				
				// The latest status string received through onTaskStatusChanged; it is reused as
				// the text prefix by the progress and completion handlers.
				private String _currentStatus;

				private void cancelNotification() {
					getNotificationManager().cancel(_taskUid, NotificationIds.DOWNLOADING);
				}
				
				private String getStatusPrefix() {
					
					// For example, a status of "Saving" yields the prefix "Saving - ", so progress
					// text reads "Saving - 40%". A null or blank status yields no prefix, so only
					// "40%" is shown.
					return Strings.isNullOrWhitespace(_currentStatus) ? "" : (_currentStatus + " - ");
				}

				private void updateNotification() {
					getNotificationManager().notify(_taskUid, NotificationIds.DOWNLOADING, notificationBuilder.build());
				}
				
				@Override
				public void onTaskCompleted(
					Task<?, String, BoundedProgress<Long>, Boolean> task, 
					TaskCompletedEventArgs<Boolean> args)
				{
					// The notification is posted once at 100% and then cancelled straight away, so
					// a finished request leaves nothing in the shade.
					notificationBuilder.setProgress(100, 100, false);
					notificationBuilder.setContentText(getStatusPrefix() + "100%");
					
					updateNotification();
					cancelNotification();
				}
	
				@Override
				public void onTaskStarted(
					Task<?, String, BoundedProgress<Long>, Boolean> task, 
					TaskStartedEventArgs args)
				{
					// Ongoing is set so the user cannot swipe the notification away while the
					// request runs; the only way to remove it is the cancel action or completion.
					notificationBuilder.setOngoing(true);
					notificationBuilder.setProgress(100, 0, false);
					notificationBuilder.setContentText(_currentStatus);
					updateNotification();
				}
				
				@Override
				public void onTaskProgressChanged(
					Task<?, String, BoundedProgress<Long>, Boolean> task, 
					TaskProgressChangedEventArgs<BoundedProgress<Long>> args)
				{
					BoundedProgress progress = args.getProgress();
					Long maxProgress = (Long)progress.MaxProgress, 
						progressValue = (Long)progress.Progress;
					String contentText;
					boolean indeterminate = false;
					int pctProgress = 0;
					// A percentage is shown only when the maximum is known, positive and still
					// above the current value. With a maximum of 1000 and progress of 1000, or
					// with no maximum for a stream of unknown length, the else branch runs instead
					// and shows an indeterminate bar with the status followed by "...".
					if (maxProgress != null && maxProgress > 0 && maxProgress > progressValue) {
						pctProgress = (int) Numbers.getPercentComplete(progressValue, maxProgress);
						contentText = getStatusPrefix() + pctProgress + "%";
					} else {
						contentText = _currentStatus + "...";
						indeterminate = true;
					}
					// The bar's maximum is fixed at 100, so pctProgress must be on a percent
					// scale; in the indeterminate case it stays 0 and is ignored.
					notificationBuilder.setProgress(100, pctProgress, indeterminate);
					notificationBuilder.setContentText(contentText);
					updateNotification();					
				}
				
				@Override
				public void onTaskStatusChanged(
					Task<?, String, BoundedProgress<Long>, Boolean> task, 
					TaskStatusChangedEventArgs<String> args)
				{
					// A status change replaces the whole content text, so any percentage shown
					// earlier disappears until the next progress event arrives.
					_currentStatus = args.getStatus();
					notificationBuilder.setContentText(_currentStatus);
					updateNotification();
				}				
			});
		}
		
		/**
		 * Creates a notification with default settings for a downloading notification,
		 * with a cancel action bound to this task's uid.
		 * @return The notification builder.
		 */
		@SuppressWarnings("deprecation")
		protected NotificationCompat.Builder createNotificationBuilder() {
			
			Context context = App.getContext();
			
			// The cancel intent carries this request's uid as well as the batch id and category.
			// This lets the receiver cancel just this download, while the entity and the other
			// arguments are left null.
			CancelDownloadIntent cancelIntent = new CancelDownloadIntent(this.getUid(), 
				_batchId,
				_downloadCategory,
				null,
				null,
				null,
				null);
				
			// The request code is the uid's hash, so each request gets its own PendingIntent.
			// Under FLAG_UPDATE_CURRENT, PendingIntents that share a request code and an equal
			// intent are merged, and the newest extras replace the older ones.
			PendingIntent cancelPendingIntent = PendingIntent.getBroadcast(context, 
				this.getUid().hashCode(),
				cancelIntent, 
				PendingIntent.FLAG_UPDATE_CURRENT);		
			
			NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(App.getContext());
			notificationBuilder
				.setOnlyAlertOnce(true)
				.setContentTitle(_downloadCategory.getDescription())
				.setContentText(App.getResourceString(R.string.status_downloading_data))
				.setSmallIcon(android.R.drawable.ic_popup_sync)
				.setGroup(_batchId)
				.setOngoing(true)
				.addAction(R.drawable.ic_content_remove, context.getString(R.string.dialog_action_cancel), cancelPendingIntent);
				
			return notificationBuilder;
		}
		
		public DownloadCategories getDownloadCategory() { return _downloadCategory; }
		
		public NotificationCompat.Builder getNotificationBuilder() { return _notificationBuilder; }
		
		public HttpRequestBuilder getRequestBuilder() { return _requestBuilder; }
		
		public String getUnivnum() { return _univnum; }
		
		@Override
		protected void onException(Throwable error) {
			// The base handler runs first, and then the error is recorded under this task's uid.
			// The database and broadcast listeners read that entry to report a
			// completed-but-erroring request as failed.
			super.onException(error);
			
			// Errors are recorded per download so the batch outcome can take them into account.
			_requestErrors.put(this.getUid(), true);
			
			logMessage(LogTypes.Error, "Error occurred while downloading data: " + Exceptions.toString(error), this.getUid());
		}
		
		/**
		 * Creates the actual task for retrieving the HTTP response.
		 * Subclasses may override this method to perform 
		 * additional request task configuration (e.g., add listeners).
		 * @param requestBuilder The request builder.
		 * @return The request task.
		 * @throws Exception
		 */
		protected Task<Void, HttpRequestStatus, HttpRequestProgress, FormattedHttpResponse<?>> prepareRequestTask(HttpRequestBuilder requestBuilder) throws Exception {
			
			Task<Void, 
				HttpRequestStatus, 
				HttpRequestProgress, 
				FormattedHttpResponse<?>> requestTask 
				= _busHttpClient.getRequestTask(requestBuilder);
			
			return requestTask;
		}
		
		@Override
		protected Boolean run(Void... params) throws Exception {
			
			try {
				// Sets the status text before the request exists, so the notification shows
				// "downloading" even while the connection is still being set up.
				setStatus(App.getResourceString(R.string.status_downloading_data), true);
				
				Task<Void, 
					HttpRequestStatus, 
					HttpRequestProgress, 
					FormattedHttpResponse<?>> getRequestTask = prepareRequestTask(_requestBuilder);
				
				// Mirror the request's status and progress on this task.
				getRequestTask.addListener(
					new BasicTaskListener<HttpRequestStatus, 
						HttpRequestProgress, 
						FormattedHttpResponse<?>>() {
						
						// Only the Initializing, Connecting and ReceivingData request states are
						// mapped to text; any other state leaves the current status unchanged.
						@Override
						public void onTaskStatusChanged(
							Task<?, HttpRequestStatus, HttpRequestProgress, FormattedHttpResponse<?>> task, 
							TaskStatusChangedEventArgs<HttpRequestStatus> args)
						{
							HttpRequestStatus status = args.getStatus();
							if (status != null) {
								switch (status.Status) {
									case Initializing:
										setStatus(App.getResourceString(R.string.status_initializing_with_ellipsis), true);
										break;
									case Connecting:
										setStatus(App.getResourceString(R.string.status_connecting_with_ellipsis), true);
										break;
									case ReceivingData:
										setStatus(App.getResourceString(R.string.status_downloading_data), true);
										break;
								}
							}
						}
						
						@Override
						public void onTaskProgressChanged(
							Task<?, HttpRequestStatus, HttpRequestProgress, FormattedHttpResponse<?>> task, 
							TaskProgressChangedEventArgs<HttpRequestProgress> args)
						{
							HttpRequestProgress requestProgress = args.getProgress();
							if (requestProgress != null) {
								// The request's raw progress object is forwarded unchanged, so the
								// notification listener computes percentages from the HTTP layer's
								// own maximum and current values.
								setProgress(requestProgress.Progress, true);
							}
						}
					});
				
				// Cancellation is checked both before the request starts and after it returns. A
				// cancelled batch then opens no connection, and a response that arrives after a
				// cancel is never processed.
				checkCancellationPending();
				
				// Runs the HTTP request on the current thread and blocks until the formatted
				// response is available, which keeps the requests of a batch strictly sequential.
				FormattedHttpResponse<?> formattedResponse = getRequestTask.executeSynchronously().awaitResult();

				checkCancellationPending();
				
				setStatus(App.getResourceString(R.string.status_processing_content), true);
				return processRequestResult(getRequestTask, formattedResponse);				
			} catch (Exception e) {
				onException(e);
				return false;
			}			
		}
		
		/**
		 * Returns true when the response was read and stored. The implementations in this class
		 * close the response and their iterator themselves in finally blocks.
		 */
		protected abstract boolean processRequestResult(
			Task<Void, 
				HttpRequestStatus, 
				HttpRequestProgress, 
				FormattedHttpResponse<?>> getRequestTask, 
			FormattedHttpResponse<?> formattedResponse) throws Exception;
	}
	
	/**
	 * Unpacks a downloaded zip file, given as the single run parameter, and processes its
	 * top-level .json files. Every entry is checked to stay inside the extraction directory before
	 * anything is written. Extraction runs on zip4j's own thread and is polled for progress. After
	 * that, onFileExtracted and processExtractedFiles act as hooks for subclasses. The zip is
	 * always deleted afterwards, and the extraction directory is deleted too when the flag is set.
	 */
	protected class ExtractDownloadedZipFileTask 
			extends Task<File, String, BoundedProgress<Long>, Boolean> 
	{
		
		/**
		 * When true, the whole extraction directory is removed in a finally block after
		 * processing, whether or not processing succeeded. The zipped photo download passes false
		 * because it extracts into the live photos directory.
		 */
		protected boolean _deleteExtractionDirectory = true;
		
		protected String _downloadId;
		protected String _univnum;
		protected DownloadCategories _downloadCategory;
		protected boolean _useExternalDirectory;
		protected File _extractionDirectory;
		protected NotificationCompat.Builder _notificationBuilder;

		public ExtractDownloadedZipFileTask(String downloadId, 
			String univnum,
			DownloadCategories downloadCategory, 
			@Nullable NotificationCompat.Builder notificationBuilder) {
			
			// Extracts next to the zip in internal storage (a null directory means the zip's
			// parent) and deletes that directory afterwards.
			this(downloadId, univnum, downloadCategory, false, notificationBuilder);			
		}

		public ExtractDownloadedZipFileTask(String downloadId, 
			String univnum,
			DownloadCategories downloadCategory,
			boolean useExternalDirectory, 
			@Nullable File extractionDirectory, 
			boolean deleteExtractionDirectory, 
			@Nullable NotificationCompat.Builder notificationBuilder) {
			
			super(DownloadTask.this.getCancellationToken());
			_downloadId = downloadId;
			_univnum = univnum;
			_downloadCategory = downloadCategory;
			_useExternalDirectory = useExternalDirectory;			
			_extractionDirectory = extractionDirectory;
			_deleteExtractionDirectory = deleteExtractionDirectory;
			_notificationBuilder = notificationBuilder;
			
			// The notification listener is attached at construction time, so it sees
			// onTaskStarting and every later lifecycle event.
			addNotification(_notificationBuilder);
		}
		
		public ExtractDownloadedZipFileTask(String downloadId, 
			String univnum,
			DownloadCategories downloadCategory,			 
			boolean useExternalDirectory, 
			@Nullable NotificationCompat.Builder notificationBuilder) {
			
			this(downloadId, univnum, downloadCategory, useExternalDirectory, null, true, notificationBuilder);
		}
		
		protected void addNotification(final NotificationCompat.Builder notificationBuilder) {
			addListener(new BasicTaskListener<String, BoundedProgress<Long>, Boolean>() {
				
				private String _currentStatus;

				private void cancelNotification() {
					// Uses the _downloadId tag with the EXTRACTING id, which keeps this
					// notification separate from any posted under the DOWNLOADING or SAVING ids,
					// even when the tag is the same.
					getNotificationManager().cancel(_downloadId, NotificationIds.EXTRACTING);
				}
				
				private String getStatusPrefix() {
					
					return Strings.isNullOrWhitespace(_currentStatus) ? "" : (_currentStatus + " - ");
				}

				private void updateNotification() {
					getNotificationManager().notify(_downloadId, NotificationIds.EXTRACTING, notificationBuilder.build());
				}
				
				@Override
				public void onTaskCompleted(
					Task<?, String, BoundedProgress<Long>, Boolean> task, 
					TaskCompletedEventArgs<Boolean> args)
				{
					notificationBuilder.setProgress(100, 100, false);
					notificationBuilder.setContentText(getStatusPrefix() + "100%");
					
					updateNotification();
					cancelNotification();
				}
	
				@Override
				public void onTaskStarted(
					Task<?, String, BoundedProgress<Long>, Boolean> task, 
					TaskStartedEventArgs args)
				{
					notificationBuilder.setOngoing(true);
					notificationBuilder.setProgress(100, 0, false);
					notificationBuilder.setContentText(_currentStatus);
					updateNotification();
				}
				
				@Override
				public void onTaskProgressChanged(
					Task<?, String, BoundedProgress<Long>, Boolean> task, 
					TaskProgressChangedEventArgs<BoundedProgress<Long>> args)
				{
					BoundedProgress progress = args.getProgress();
					Long maxProgress = (Long)progress.MaxProgress, 
						progressValue = (Long)progress.Progress;
					String contentText;
					boolean indeterminate = false;
					int pctProgress = 0;
					if (maxProgress != null && maxProgress > 0 && maxProgress > progressValue) {
						pctProgress = (int) Numbers.getPercentComplete(progressValue, maxProgress);
						contentText = getStatusPrefix() + pctProgress + "%";
					} else {
						contentText = _currentStatus + "...";
						indeterminate = true;
					}
					notificationBuilder.setProgress(100, pctProgress, indeterminate);
					notificationBuilder.setContentText(contentText);
					updateNotification();					
				}
				
				@Override
				public void onTaskStarting(Task<?, String, BoundedProgress<Long>, Boolean> task, 
					TaskStartingEventArgs args)
				{
					// Before run begins, the notification switches to the saving text and the save
					// icon; later status events replace only the text, not the icon.
					notificationBuilder.setContentText(App.getResourceString(R.string.status_saving));
					notificationBuilder.setSmallIcon(android.R.drawable.ic_menu_save);
					updateNotification();
				}
				
				@Override
				public void onTaskStatusChanged(
					Task<?, String, BoundedProgress<Long>, Boolean> task, 
					TaskStatusChangedEventArgs<String> args)
				{
					_currentStatus = args.getStatus();
					notificationBuilder.setContentText(_currentStatus);
					updateNotification();
				}				
			});
		}
		
		/**
		 * Extracts the zip file into the extraction directory, or into the zip file's
		 * own directory if none was given, then processes the extracted files.
		 * The zip file is deleted afterwards.
		 * @param downloadedFile The zip file.
		 * @throws Exception
		 */
		protected boolean extractFile(File downloadedFile) throws Exception {
			try {
				
				setStatus(App.getResourceString(R.string.status_processing_content), true);
				
				String zipFilePath = downloadedFile.getAbsolutePath();			
				// With no explicit directory, entries land beside the zip itself. The finally
				// block then deletes that parent directory when _deleteExtractionDirectory is
				// true.
				File unzipDir = _extractionDirectory == null 
					? downloadedFile.getParentFile() 
					: _extractionDirectory;
				String unzipPath = unzipDir.getAbsolutePath();
				
				try {
					
					checkCancellationPending();
					// The result of mkdirs is not checked; an existing directory is fine, and a
					// directory that could not be created shows up as a failure in the zip4j calls
					// that follow.
					unzipDir.mkdirs();
					
					checkCancellationPending();
					if (!Files.fileExists(zipFilePath)) {
						throw new FileNotFoundException("Zip file does not exist:" + zipFilePath);
					}
					
					ZipFile zipFile = new ZipFile(zipFilePath);
					// isValidZipFile rejects a truncated or non-zip download before any header is
					// read, so the error is reported as a ZipException rather than as a parse
					// failure later on.
					if (!zipFile.isValidZipFile()) {
						throw new ZipException("Not a valid zip file");
					}
					
					// Every entry is checked before extraction starts. If a name such as "../x"
					// canonicalises outside unzipDir, the whole extraction is aborted and no entry
					// is written. The zip is still deleted by the outer finally.
					for (Object header : zipFile.getFileHeaders()) {
						String entryName = ((FileHeader) header).getFileName();
						if (!isWithinDirectory(unzipDir, new File(unzipDir, entryName))) {
							throw new ZipException("Zip entry resolves outside the extraction directory: " + entryName);
						}
					}
					
					logMessage(LogTypes.Informational, "Extracting zip file: file_path = " + zipFilePath + ", unzip_path = " + unzipPath, _downloadId);
					
					setStatus(App.getResourceString(R.string.status_extracting_content), true);
					
					// With setRunInThread(true), zip4j's extractAll returns at once and extracts
					// on a background thread. This is why the progress monitor has to be polled
					// below instead of waiting on the call.
					zipFile.setRunInThread(true);
					zipFile.extractAll(unzipPath);
					
					ProgressMonitor progressMonitor = zipFile.getProgressMonitor();
	
					// Poll the extraction progress once a second.
					BoundedProgress<Long> progress = new BoundedProgress<Long>(progressMonitor.getTotalWork());
					// The loop ends when the monitor leaves the busy state or when a cancel is
					// pending. After a cancel break, the checkCancellationPending call below deals
					// with the cancellation.
					while (progressMonitor.getState() == ProgressMonitor.STATE_BUSY) {
						if (isCancellationPending()) {
							break;
						}
						
						progress.Progress = progressMonitor.getWorkCompleted();
						setProgress(progress, true);
	
						try {
							Thread.sleep(1000);
						} catch (InterruptedException e) {
							// An interrupt during the sleep is only printed; the loop keeps
							// polling until the monitor leaves the busy state.
							e.printStackTrace();
						}
					}
					
					checkCancellationPending();
					// Progress is forced to the total here. Because the notification shows a
					// percentage only while the maximum is greater than the progress, this final
					// update shows the indeterminate "status..." form until completion sets 100%.
					progress.Progress = (long) progress.MaxProgress;
					setProgress(progress, true);
					
					checkCancellationPending();
	
					// Cede control to subclasses prior to further processing.
					this.onFileExtracted(downloadedFile, unzipDir);
					
					// The boolean returned by processExtractedFiles is not used here. extractFile
					// returns true whenever no exception escapes, even if individual files failed.
					this.processExtractedFiles(unzipDir);
				} finally {
					// Runs on success, failure and cancellation alike, so a half-extracted
					// directory is removed whenever the flag is set.
					if (_deleteExtractionDirectory) {
						Files.deleteDirectory(unzipDir);					
					}
				}
			} finally {
				
				// The zip is deleted in every outcome, including a failed validation, so a bad
				// download is never kept for a retry.
				downloadedFile.delete();				
			}

			return true;
		}
		public File getExtractionDirectory() { return _extractionDirectory; }
		
		/**
		 * Generates the file filter to use for extracted files.
		 * @return A filter accepting .json files.
		 */
		protected FileFilter getFileFilterForProcessing() {
			
			// The match on ".json" is case-sensitive, so a file ending in ".JSON" is skipped and
			// never processed, but it is still deleted along with the directory when the directory
			// is removed.
			FileFilter fileFilter = new FileFilter() {
				
				@Override
				public boolean accept(File pathname) {
					return pathname.getAbsolutePath().endsWith(".json");
				}
			};
			
			return fileFilter;
		}
		
		@Override
		protected void onException(Throwable error) {
			// The error is recorded under _downloadId, which lets the per-request listeners mark
			// that download as failed. The UNZIP_FAILED broadcast carries the standard batch
			// extras plus download_id.
			super.onException(error);
			
			_requestErrors.put(_downloadId, true);
			logMessage(LogTypes.Error, "Error occurred while unzipping downloaded file: " + Exceptions.toString(error), _downloadId);
			
			Intent broadcastIntent = createBroadcastIntent("com.lorvadex.attendance.bus.services.download_service.broadcasts.UNZIP_FAILED", _downloadId);
			broadcastIntent.putExtra("download_id", _downloadId);
			sendBroadcast(broadcastIntent);
		}
		
		/**
		 * This hook is empty by default. The zipped photo download uses it to clear old records
		 * after extraction succeeds but before any extracted file is inserted.
		 */
		protected void onFileExtracted(File zipFile, File extractionDirectory) throws Exception { }
		
		/**
		 * Processes the files under the extracted file location.
		 * Each file will be processed separately and deleted afterwards.
		 * @param extractedFilesDirectory The directory holding the extracted files.
		 * @throws Exception
		 */
		protected boolean processExtractedFiles(File extractedFilesDirectory) throws Exception { 
			
			setStatus(App.getResourceString(R.string.status_processing_extracted_content), true);
			
			logMessage(LogTypes.Informational, "Processing extracted files...", _downloadId);
			
			// listFiles is not recursive, so only files directly under the directory are
			// processed; entries inside nested folders of the zip are never read.
			File[] files = extractedFilesDirectory.listFiles(this.getFileFilterForProcessing());
			
			logMessage(LogTypes.Informational, "extracted_file_count = " + String.valueOf(files.length), _downloadId);
			
			boolean allSuccessful = true;
			
			try {
				int len = files.length;
				
				BoundedProgress<Long> progress = new BoundedProgress<Long>(0L, (long) len);
				
				for (int idx = 0; idx < len; idx++) {
					
					checkCancellationPending();
					
					// Progress is reported for every file below 100 files, otherwise for every 100th file.
					boolean reportProgress = (len < 100) || ((idx % 100) == 0); 
					// With 250 files, progress is reported when idx is 0, 100 and 200, as 1, 101
					// and 201 of 250. With 50 files, every file reports, from 1 to 50 of 50. The
					// first file always reports.
					if (reportProgress) {
						progress.Progress = idx + 1L;
						setProgress(progress, true);
					}
					
					File currentFile = files[idx];
					
					logMessage(LogTypes.Informational,
						"Processing extracted file... path = " + currentFile.getAbsolutePath(),
						_downloadId);					
					
					// A failing file only clears allSuccessful and writes a log entry; the loop
					// goes on, so one bad file does not stop the others from being processed.
					if (!processExtractedFile(currentFile)) {
						logMessage(LogTypes.Informational, 
							"Error processing file " + currentFile.getAbsolutePath(),
							_downloadId);
						
						allSuccessful = false;
					}
				}
			} finally {
				// Every listed file is deleted, including files never reached because of a cancel
				// or an exception, so a retry will not find stale JSON in the directory.
				for (File currentFile : files) {
					try {
						currentFile.delete();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
			
			return allSuccessful;
		}
		
		protected boolean processExtractedFile(File extractedFile) throws Exception { 
			// By default every file counts as processed; subclasses override this to parse the
			// file and return false on failure.
			return true;
		}

		@Override
		protected Boolean run(File... params) throws Exception { 
			// Only the first argument is used; any other files passed in are ignored.
			return extractFile(params[0]);
		}
	}

	/**
	 * Writes an HTTP response body to a file and returns that file. The file sits under internal
	 * or external app storage at the path univnum/category/downloadId. The response is closed in
	 * every case, and a partly written file is deleted on failure.
	 */
	@SuppressWarnings("unused")
	protected class SaveFileDownloadTask extends Task<FormattedHttpResponse<?>, 
		String, 
		BoundedProgress<Long>, 
		File>
	{

		protected DownloadCategories _downloadCategory;
		protected String _downloadId;
		protected NotificationCompat.Builder _notificationBuilder;
		protected String _univnum;
		/**
		 * Chooses FileCommon.External over FileCommon.Internal when the target file is resolved in
		 * run; it can be changed through the setter before run is called.
		 */
		protected boolean _useExternalDirectory;
		
		/**
		 * Constructs an instance that saves to internal storage.
		 * @param downloadId The download id for using in the notification builder.
		 * @param univnum The univnum for using in the notification builder.
		 * @param downloadCategory The download category for using in the notification builder.
		 * @param notificationBuilder The notification builder.
		 */
		public SaveFileDownloadTask(String downloadId, 
			String univnum,
			DownloadCategories downloadCategory,			 
			@Nullable NotificationCompat.Builder notificationBuilder) {
			
			this(downloadId, univnum, downloadCategory, false, notificationBuilder);
		}
		
		/**
		 * 
		 * @param downloadId The download id for using in the notification builder.
		 * @param univnum The univnum for using in the notification builder.
		 * @param downloadCategory The download category for using in the notification builder.
		 * @param useExternalDirectory true if the external storage directory should be used, otherwise, internal storage is used.
		 * @param notificationBuilder The notification builder.
		 */
		public SaveFileDownloadTask(String downloadId,
			String univnum,
			DownloadCategories downloadCategory,
			boolean useExternalDirectory, 
			@Nullable NotificationCompat.Builder notificationBuilder)
		{
			
			super(DownloadTask.this.getCancellationToken());
			
			_downloadId = downloadId;
			_univnum = univnum;
			_downloadCategory = downloadCategory;
			_useExternalDirectory = useExternalDirectory;
			_notificationBuilder = notificationBuilder;
			
			addNotification(_notificationBuilder);
		}
		
		protected void addNotification(final NotificationCompat.Builder notificationBuilder) {
			addListener(new BasicTaskListener<String, BoundedProgress<Long>, File>() {
				
				private String _currentStatus;

				private void cancelNotification() {
					// The tag is _downloadId with the SAVING id, so the save notification sits
					// beside, not on top of, the request's DOWNLOADING notification.
					getNotificationManager().cancel(_downloadId, NotificationIds.SAVING);
				}
				
				private String getStatusPrefix() {
					
					return Strings.isNullOrWhitespace(_currentStatus) ? "" : (_currentStatus + " - ");
				}

				private void updateNotification() {
					getNotificationManager().notify(_downloadId, NotificationIds.SAVING, notificationBuilder.build());
				}
				
				@Override
				public void onTaskCompleted(
					Task<?, String, BoundedProgress<Long>, File> task, 
					TaskCompletedEventArgs<File> args)
				{
					notificationBuilder.setProgress(100, 100, false);
					notificationBuilder.setContentText(getStatusPrefix() + "100%");
					
					updateNotification();
					cancelNotification();
				}
	
				@Override
				public void onTaskStarted(
					Task<?, String, BoundedProgress<Long>, File> task, 
					TaskStartedEventArgs args)
				{
					notificationBuilder.setOngoing(true);
					notificationBuilder.setProgress(100, 0, false);
					notificationBuilder.setContentText(_currentStatus);
					updateNotification();
				}
				
				@Override
				public void onTaskProgressChanged(
					Task<?, String, BoundedProgress<Long>, File> task, 
					TaskProgressChangedEventArgs<BoundedProgress<Long>> args)
				{
					BoundedProgress progress = args.getProgress();
					Long maxProgress = (Long)progress.MaxProgress, 
						progressValue = (Long)progress.Progress;
					String contentText;
					boolean indeterminate = false;
					int pctProgress = 0;
					if (maxProgress != null && maxProgress > 0 && maxProgress > progressValue) {
						pctProgress = (int) Numbers.getPercentComplete(progressValue, maxProgress);
						contentText = getStatusPrefix() + pctProgress + "%";
					} else {
						contentText = _currentStatus + "...";
						indeterminate = true;
					}
					notificationBuilder.setProgress(100, pctProgress, indeterminate);
					notificationBuilder.setContentText(contentText);
					updateNotification();					
				}
				
				@Override
				public void onTaskStarting(Task<?, String, BoundedProgress<Long>, File> task, 
					TaskStartingEventArgs args)
				{
					notificationBuilder.setContentText(App.getResourceString(R.string.status_saving));
					notificationBuilder.setSmallIcon(android.R.drawable.ic_menu_save);
					updateNotification();
				}
				
				@Override
				public void onTaskStatusChanged(
					Task<?, String, BoundedProgress<Long>, File> task, 
					TaskStatusChangedEventArgs<String> args)
				{
					_currentStatus = args.getStatus();
					notificationBuilder.setContentText(_currentStatus);
					updateNotification();
				}				
			});
		}
		
		/**
		 * Allows subclasses to insert additional behavior upon completion 
		 * of the download file.
		 * @param file The downloaded file.
		 */
		protected void onFileDownloaded(File file) throws Exception { }
		
		@Override
		protected void onException(Throwable error) {
			super.onException(error);
			_requestErrors.put(_downloadId, true);
			logMessage(LogTypes.Error, "Error occurred while saving downloaded file: " + Exceptions.toString(error), _downloadId);
		}
		
		@Override
		protected File run(
			FormattedHttpResponse<?>... formattedResponses
		) throws Exception {
			
			FormattedHttpResponse<?> formattedResponse = null;
			
			try { 
				// Only the first response is used. A missing response or missing content is turned
				// into an IllegalArgumentException before any file is created.
				formattedResponse = formattedResponses[0];
				if (formattedResponse == null) {
					throw new IllegalArgumentException("HTTP response is null");
				}
				
				HttpContent httpContent = formattedResponse.getContent();
				if (httpContent == null) {
					throw new IllegalArgumentException("HTTP content is null");
				}
				
				// For a univnum "U1", the category MemberPhotos and the id "abc", the path is
				// "U1/MemberPhotos/abc". With a blank univnum it becomes "MemberPhotos/abc". With
				// no category either, it is just "abc".
				StringBuilder pathComponents = new StringBuilder();
				if (!Strings.isNullOrWhitespace(_univnum)) {
					pathComponents.append(_univnum);
					pathComponents.append("/");
				}
				if (_downloadCategory != null) {
					pathComponents.append(_downloadCategory.name());
					pathComponents.append("/");
				}
				pathComponents.append(_downloadId);
				
				File targetFile = _useExternalDirectory ? FileCommon.External.getDirectory(App.getContext(), pathComponents.toString())
						: FileCommon.Internal.getDirectory(App.getContext(), pathComponents.toString());
				
				// The file is created only if it does not exist; an existing file is opened with
				// FileOutputStream, which truncates it before it is written.
				if (!targetFile.exists()) {
					Files.createFile(targetFile);
				}
				BufferedOutputStream bof = null;
				try {
					checkCancellationPending();
					bof = new BufferedOutputStream(new FileOutputStream(targetFile), Streams.DEFAULT_BUFFER_SIZE);
					
					setStatus(App.getResourceString(R.string.status_saving_content), true);
					
					// The content writes itself into the buffered stream, and its progress events
					// are filtered by the listener below before they reach this task's
					// notification.
					Task<Void, Void, BoundedProgress<Long>, Void> saveFileTask = httpContent.getSerializeToStreamTask(bof)
						.addListener(new BasicTaskListener<Void, BoundedProgress<Long>, Void>() {
							
							private long _lastMillis = System.currentTimeMillis();
							
							@Override
							public void onTaskProgressChanged(
								Task<?, Void, BoundedProgress<Long>, Void> task, 
								TaskProgressChangedEventArgs<BoundedProgress<Long>> args)
							{
								// Bubble up the task progress, at most once a second.
								BoundedProgress<Long> progress = args.getProgress();
								// While a cancel is pending, progress is no longer forwarded and
								// the status switches to canceling; the serialize task itself
								// stops through the shared token.
								if (isCancellationPending()) {
									setStatus(App.getResourceString(R.string.status_canceling), true);
								} else {
									long curTime = System.currentTimeMillis();
									// Progress is forwarded only when more than 1000 ms have
									// passed since the last forward. For example, events 400 ms
									// and 900 ms after a forward are dropped, an event at 1200 ms
									// is sent, and the clock resets. The timer starts when the
									// listener is created.
									if ((curTime - _lastMillis) > 1000) {
										_lastMillis = curTime;
										setProgress(progress, true);
									}
								}
							}
						}
					);
					// The save task gets this task's token, so cancelling the batch or this save
					// stops the byte copy.
					saveFileTask.setCancellationToken(this.getCancellationToken());
					
					// Execute synchronously, i.e., on the same thread for which the file is open for writing, because the file stream must be open.
					saveFileTask.executeSynchronously().awaitResult();
					
					setStatus(App.getResourceString(R.string.status_content_saved), true);
					
					// The hook runs inside the try, before the finally block closes the output
					// stream, and any exception it throws makes the catch delete the file.
					this.onFileDownloaded(targetFile);
				} catch (Exception e) {
					// Any failure, whether cancellation, I/O or the hook, deletes the target file
					// before rethrowing, so a caller never receives a partial file.
					targetFile.delete();				
					throw e;
				} finally {
					Closeables.safeClose(bof);
				}
				
				return targetFile;
			} finally {
				// The response is closed whether saving succeeded or not; the caller must not read
				// from it afterwards.
				Closeables.safeClose(formattedResponse);
			}
		}
		
		public void setUseExternalDirectory(boolean useExternalDirectory) { _useExternalDirectory = useExternalDirectory; }
	}
	
	/**
	 * Batch-level status. Each description is loaded from string resources once, when the enum is
	 * first used, and toString returns it, so a status can be shown directly.
	 */
	public enum TaskStatuses {
		Canceled(R.string.status_canceled),
		Completed(R.string.status_completed),
		Failed(R.string.status_failed),
		InProgress(R.string.status_in_progress),
		Pending(R.string.status_pending);
		
		private String _description;
		
		TaskStatuses(int resId) { _description = App.getResourceString(resId); }
		
		@Override
		public String toString() { return _description; }
	}
	
	/**
	 * Request tasks in the order they were prepared. run executes them in this order, and
	 * cancelDownload and hasDownload search it by uid.
	 */
	protected List<DownloadRequestTask> _requestTasks = new ArrayList<>();
	/**
	 * Keyed by request uid, or by download id for the save and extract tasks; only the presence of
	 * a key matters. An entry turns a request that returned true into a failed download in both
	 * the database record and the broadcast.
	 */
	protected Map<String, Boolean> _requestErrors = new HashMap<>();
	/**
	 * Fixed for the life of this task. It is the notification group and tag, the batch_id in every
	 * broadcast and download row, and part of every log line.
	 */
	protected final String _batchId = Uuids.getRandomUuidSansSeparators();
	protected DownloadIntent _downloadIntent;
	protected EntityIdentity _entity;
	protected DownloadCategories _downloadCategory;
	/**
	 * These start as empty strings rather than null, so notification titles built before a lookup
	 * read "(...)" without the word null.
	 */
	protected String _routeEventDescription = "";
	protected String _routeEventId;
	
	protected String _routeId;
	protected String _univnum;
	protected String _userId;
	protected String _universityDescription = "";
	/**
	 * Obtained once from the application state machine; every request in the batch is built and
	 * parsed through this client.
	 */
	protected BusHttpClient _busHttpClient;
	
	/**
	 * Every request task and every DownloadRoutines row is created during construction, not in
	 * run. An intent that fails validation in initialize therefore throws from the constructor,
	 * and no task is returned.
	 */
	public DownloadTask(DownloadIntent intent, ICancellationToken cancellationToken) {
		super(cancellationToken);
		
		_downloadIntent = intent;
		// The batch begins Pending; run moves it to InProgress and then to Completed, Canceled or
		// Failed.
		_status = TaskStatuses.Pending;
		
		_busHttpClient = ApplicationStateMachine.getInstance()
				.getBusHttpClient(); 
		
		// A missing client fails construction straight away, rather than causing an error inside
		// each request later.
		if (_busHttpClient == null) {
			throw new NullPointerException("Bus HTTP client is null");
		}
		initialize();
	}
	
	public DownloadTask(DownloadIntent intent) {
		this(intent, (ICancellationToken) null);
	}
	
	/**
	 * Sends one batch-level broadcast when the batch ends, tagged with _batchId as both batch_id
	 * and _id. A result of exactly true sends COMPLETED; false or null sends FAILED; a cancel
	 * sends CANCELED.
	 */
	protected void addBatchResponseBroadcastListener() 
	{
		addListener(new BasicTaskListener<TaskStatuses, BoundedProgress<Integer>, Boolean>() {

			@Override
			public void onTaskCanceled(
				Task<?, TaskStatuses, BoundedProgress<Integer>, Boolean> task, 
				TaskCanceledEventArgs args)
			{
				Intent broadcastIntent = createBroadcastIntent("com.lorvadex.attendance.bus.services.download_service.broadcasts.DOWNLOAD_BATCH_CANCELED", _batchId);
				sendBroadcast(broadcastIntent);
			}

			@Override
			public void onTaskCompleted(
				Task<?, TaskStatuses, BoundedProgress<Integer>, Boolean> task, 
				TaskCompletedEventArgs<Boolean> args)
			{
				Boolean result = args.getResult();
				Intent broadcastIntent;
				if (result != null && result) {
					broadcastIntent = createBroadcastIntent("com.lorvadex.attendance.bus.services.download_service.broadcasts.DOWNLOAD_BATCH_COMPLETED", _batchId);
				} else {
					broadcastIntent = createBroadcastIntent("com.lorvadex.attendance.bus.services.download_service.broadcasts.DOWNLOAD_BATCH_FAILED", _batchId);
				}
				sendBroadcast(broadcastIntent);
			}
		});
	}

	/**
	 * Writes the lifecycle of one request into its download row. Each write runs in its own
	 * AsyncTask so the database work leaves the thread that raised the event. The _failed and
	 * _canceled flags remember earlier events, so a later completion cannot overwrite them.
	 */
	protected void addDatabaseUpdaterListener(
		final DownloadRequestTask requestTask
	) {
		
		final String downloadId = requestTask.getUid();
		requestTask.addListener(new BasicTaskListener<String, BoundedProgress<Long>, Boolean> () {
			
			// The flags are set on the event thread before each AsyncTask starts, so the
			// completion task reads the state as it was when the completion event fired.
			boolean _failed = false, _canceled = false;
			@Override
			public void onTaskCanceled(
				Task<?, String, BoundedProgress<Long>, Boolean> task, 
				TaskCanceledEventArgs args)
			{
				_canceled = true;
				new AsyncTask<Void, Void, Void>() {

					@Override
					protected Void doInBackground(Void... params) {

						updateDownloadRecord(downloadId,
							DownloadStatuses.Canceled,
							null,
							org.joda.time.DateTime.now());

						return null;
					}
					
				}.execute();
			}

			@Override
			public void onTaskCompleted(
				Task<?, String, BoundedProgress<Long>, Boolean> task,
				final TaskCompletedEventArgs<Boolean> completedEventArgs)
			{
				new AsyncTask<Void, Void, Void>() {

					@Override
					protected Void doInBackground(Void... params) {

						// A cancel recorded earlier wins. Otherwise Completed needs three things:
						// no failure event, a true result, and no _requestErrors entry. For
						// example, a request that returned true after onException had put its uid
						// into the map is written as Failed.
						boolean result = completedEventArgs.getResult();
						DownloadStatuses status;
						if (_canceled) {
							status = DownloadStatuses.Canceled;
						} else if (!_failed && result && !_requestErrors.containsKey(downloadId)) {
							status = DownloadStatuses.Completed;
						} else {
							status = DownloadStatuses.Failed;
						}

						updateDownloadRecord(downloadId,
							status,
							null,
							org.joda.time.DateTime.now());

						return null;
					}
					
				}.execute();
			}
			
			@Override
			public void onTaskFailed(
				Task<?, String, BoundedProgress<Long>, Boolean> task, 
				TaskFailedEventArgs args)
			{
				_failed = true;
				new AsyncTask<Void, Void, Void>() {

					@Override
					protected Void doInBackground(Void... params) {

						updateDownloadRecord(downloadId,
							DownloadStatuses.Failed,
							null,
							org.joda.time.DateTime.now());

						return null;
					}
					
				}.execute();
			}
			
			@Override
			public void onTaskStarted(
				Task<?, String, BoundedProgress<Long>, Boolean> task, 
				TaskStartedEventArgs args)
			{
				new AsyncTask<Void, Void, Void>() {

					@Override
					protected Void doInBackground(Void... params) {

						// Only the start event writes a start time; the other events pass null for
						// it and write the current time as the completion time.
						updateDownloadRecord(downloadId,
							DownloadStatuses.InProgress,
							org.joda.time.DateTime.now(),
							null);

						return null;
					}
					
				}.execute();
			}
		});
	}
	/**
	 * These are the extras that every broadcast and ready notification carries. The downloadId may
	 * be null, and "_id" then holds null.
	 */
	protected void addDownloadArgumentsToBundle(Bundle arguments, @Nullable String downloadId) {
		
		arguments.putString("_id", downloadId);
		arguments.putSerializable("download_category", _downloadCategory);
		arguments.putString("batch_id", _batchId);
		arguments.putParcelable("download_intent", _downloadIntent);
	}
	
	/**
	 * Sends a per-request broadcast with a download_id extra when the request ends. A cancel sends
	 * CANCELED. Completion sends COMPLETED only for a true result with no error recorded in
	 * _requestErrors, and FAILED otherwise.
	 */
	protected void addDownloadResponseBroadcastListener(
		final DownloadRequestTask requestTask) 
	{
		
		final String downloadId = requestTask.getUid();
		requestTask.addListener(new BasicTaskListener<String, BoundedProgress<Long>, Boolean>() {

			@Override
			public void onTaskCanceled(
				Task<?, String, BoundedProgress<Long>, Boolean> task, 
				TaskCanceledEventArgs args)
			{
				Intent broadcastIntent = createBroadcastIntent("com.lorvadex.attendance.bus.services.download_service.broadcasts.DOWNLOAD_CANCELED", downloadId);
				broadcastIntent.putExtra("download_id", downloadId);
				sendBroadcast(broadcastIntent);
			}

			@Override
			public void onTaskCompleted(
				Task<?, String, BoundedProgress<Long>, Boolean> task, 
				TaskCompletedEventArgs<Boolean> args)
			{
				Boolean result = args.getResult();
				Intent broadcastIntent;
				// The result is unboxed here, and the error map is checked too, because an error
				// caught by a handler can still leave a true result.
				if (result && !_requestErrors.containsKey(downloadId)) {
					broadcastIntent = createBroadcastIntent("com.lorvadex.attendance.bus.services.download_service.broadcasts.DOWNLOAD_COMPLETED", downloadId);
					broadcastIntent.putExtra("download_id", downloadId);
				} else {
					broadcastIntent = createBroadcastIntent("com.lorvadex.attendance.bus.services.download_service.broadcasts.DOWNLOAD_FAILED", downloadId);
					broadcastIntent.putExtra("download_id", downloadId);
				}
				sendBroadcast(broadcastIntent);
			}	
		});
	}
	
	protected void addRequestLogListener(final HttpRequestBuilder requestBuilder) 
	{
		
		// Added at index 0 so these log lines come before the output of any other listener already
		// registered on the builder.
		requestBuilder
			.getTaskListeners()
			.add(0, 
				new BasicTaskListener<HttpRequestStatus, 
					HttpRequestProgress, 
					FormattedHttpResponse<?>>() {

					@Override
					public void onTaskCompleted(
						Task<?, HttpRequestStatus, HttpRequestProgress, FormattedHttpResponse<?>> task, 
						TaskCompletedEventArgs<FormattedHttpResponse<?>> args)
					{
						boolean successful = false;
						// If the request produced no response, the line logs successful = false
						// and status_code = -1 with an empty message.
						int statusCode = -1;
						String statusMessage = "";
						FormattedHttpResponse<?> result = args.getResult();
						if (result != null) {
							successful = result.isSuccessful();
							statusCode = result.getStatusCodeSafe();

							// Reading the status message can throw IOException; in that case the
							// exception's message is logged in its place, and the completion log
							// line is still written.
							try {
								statusMessage = result.getStatusMessage();
							} catch (IOException e) {

								e.printStackTrace();
								statusMessage = e.getMessage();
							}
						}
						
						// Tagged with the builder's request id, which the DownloadRequestTask
						// constructor set to the task uid, so these lines match the download row.
						DownloadTask.this.logMessage(LogTypes.Informational,
								"Download completed: successful = "
										+ successful
										+ ", status_code = "
										+ statusCode
										+ ", status_message = "
										+ statusMessage,
								requestBuilder.getRequestId());
					}

					@Override
					public void onTaskCompleting(
						Task<?, HttpRequestStatus, HttpRequestProgress, FormattedHttpResponse<?>> task, 
						TaskCompletingEventArgs args)
					{			
						DownloadTask.this.logMessage(LogTypes.Informational,
							"Download completing...",
							requestBuilder.getRequestId());			
					}

					@Override
					public void onTaskCanceled(
						Task<?, HttpRequestStatus, HttpRequestProgress, FormattedHttpResponse<?>> task, 
						TaskCanceledEventArgs args)
					{
						DownloadTask.this.logMessage(LogTypes.Informational,
							"Download canceled",
							requestBuilder.getRequestId());			
					}

					@Override
					public void onTaskCanceling(
						Task<?, HttpRequestStatus, HttpRequestProgress, FormattedHttpResponse<?>> task, 
						TaskCancelingEventArgs args)
					{
						DownloadTask.this.logMessage(LogTypes.Informational,
							"Download canceling...",
							requestBuilder.getRequestId());			
					}

					@Override
					public void onTaskStarted(
						Task<?, HttpRequestStatus, HttpRequestProgress, FormattedHttpResponse<?>> task, 
						TaskStartedEventArgs args)
					{
						DownloadTask.this.logMessage(LogTypes.Informational,
							"Download started",
							requestBuilder.getRequestId());			
					}

					@SuppressWarnings("resource")
					@Override
					public void onTaskStarting(
						Task<?, HttpRequestStatus, HttpRequestProgress, FormattedHttpResponse<?>> task, 
						TaskStartingEventArgs args)
					{
						DownloadTask.this.logMessage(LogTypes.Informational,
							"Download starting: url = " + requestBuilder.getInterpolatedUrlFullSafe(),
							requestBuilder.getRequestId());			
					}
				});
	}
	
	/**
	 * Sends successfulIntent when the batch result is true and that intent is not null. In every
	 * other case it falls through to failureIntent when that one is given. For example, a true
	 * result with a null successfulIntent sends failureIntent.
	 */
	protected void attachDownloadCompletedBroadcastListener(
		final Intent successfulIntent, 
		final Intent failureIntent)
	{
		
		addListener(new BasicTaskListener<TaskStatuses, BoundedProgress<Integer>, Boolean>() {

			@Override
			public void onTaskCompleted(
				Task<?, TaskStatuses, BoundedProgress<Integer>, Boolean> task,
				TaskCompletedEventArgs<Boolean> args)
			{
				Boolean result = args.getResult();
				if (result) {
					if (successfulIntent != null) {
						sendBroadcast(successfulIntent);
						return;
					}
				}
				if (failureIntent != null) {
					sendBroadcast(failureIntent);
				}
			}
		});
	}

	/**
	 * Shows one batch-wide notification, tagged _batchId under the DOWNLOADING id. Its progress is
	 * the number of finished request tasks out of the total. Its cancel action, built by
	 * createDownloadNotification, names every request id in the batch.
	 */
	protected void attachNotificationListener(
		final String title, 
		final @Nullable String contentText, 
		final @Nullable String entityId, 
		final @Nullable String entityType, 
		final @Nullable String... downloadIds
	) {

		final NotificationCompat.Builder notificationBuilder = createDownloadNotification(title, 
			contentText, 
			entityId, 
			entityType, 
			downloadIds);
		
		addListener(new BasicTaskListener<TaskStatuses, BoundedProgress<Integer>, Boolean>() {

			// The batch notification uses the same DOWNLOADING id as each request, but the
			// _batchId tag keeps it separate from the per-request notifications tagged with a uid.
			private final int NOTIFICATION_ID = NotificationIds.DOWNLOADING;
			
			private void cancelNotification() {
				getNotificationManager().cancel(_batchId, NOTIFICATION_ID);
			}
			
			/**
			 * Returns the description of the current status.
			 * Only the in-progress status has a description; any other status yields null.
			 * @return The description of the current status, or null.
			 */
			private String getStatusDescription() 
			{
				String statusMessage = null;
				if (_status == null) {				
					statusMessage = null;
				} else {
					switch (_status) {
						case InProgress:
							statusMessage = "In progress";
							break;
					}
				}
				return statusMessage;
			}
			
			private void updateNotification() {
				getNotificationManager().notify(_batchId, NOTIFICATION_ID, notificationBuilder.build());
			}
			
			@Override
			public void onTaskCompleted(
				Task<?, TaskStatuses, BoundedProgress<Integer>, Boolean> task, 
				TaskCompletedEventArgs<Boolean> args)
			{
				// When there is no description (any status other than InProgress), the content
				// text is null, and completion clears the text before the notification is
				// cancelled.
				String currentStatus = getStatusDescription();				
				String contentText = Strings.isNotNullOrWhitespace(currentStatus)
						? currentStatus + " - 100%"
						: currentStatus;
						
				notificationBuilder.setProgress(100, 100, false);
				notificationBuilder.setContentText(contentText);
				updateNotification();
				cancelNotification();
			}

			@Override
			public void onTaskProgressChanged(
				Task<?, TaskStatuses, BoundedProgress<Integer>, Boolean> task, 
				TaskProgressChangedEventArgs<BoundedProgress<Integer>> args)
			{
				BoundedProgress<Integer> progress = args.getProgress();
				Integer maxProgress = progress.MaxProgress, 
					progressValue = progress.Progress;
				
				String currentStatus = getStatusDescription();
				String contentText;
				int pctProgress = 0;
				boolean indeterminate = false;
				// With 2 of 5 requests done, the bar shows the percent computed from 2 and 5. At 5
				// of 5, or with 0 requests (maximum 0), the indeterminate form with "..." is shown
				// until the completion event arrives.
				if (maxProgress != null && maxProgress > 0 && maxProgress > progressValue) {
					pctProgress = (int) Numbers.getPercentComplete(progressValue, maxProgress);
					contentText = currentStatus + " - " + pctProgress + "%";
				} else {
					contentText = currentStatus + "...";
					indeterminate = true;
				}
				notificationBuilder.setProgress(100, pctProgress, indeterminate);
				notificationBuilder.setContentText(contentText);
				updateNotification();
			}
			
			@Override
			public void onTaskStarted(
				Task<?, TaskStatuses, BoundedProgress<Integer>, Boolean> task, 
				TaskStartedEventArgs args)
			{
				String currentStatus = getStatusDescription();
				String contentText = Strings.isNotNullOrWhitespace(currentStatus)
						? currentStatus + " - 0%"
						: currentStatus;
				notificationBuilder.setOngoing(true);
				notificationBuilder.setProgress(100, 0, false);
				notificationBuilder.setContentText(contentText);
				updateNotification();
			}
			
			@Override
			public void onTaskStatusChanged(
				Task<?, TaskStatuses, BoundedProgress<Integer>, Boolean> task, 
				TaskStatusChangedEventArgs<TaskStatuses> args)
			{
				// The text always comes from the current _status, not from the status in the event
				// args, so it is null for every status except InProgress.
				notificationBuilder.setContentText(getStatusDescription());
				updateNotification();
			}
		});
	}
	
	/**
	 * Cancels the {@code DownloadRequestTask} associated with {@code downloadId}.
	 * @param downloadId The download id to cancel.
	 * @return true if the {@code DownloadRequestTask} task exists, otherwise false.
	 */
	public boolean cancelDownload(String downloadId) {
		
		// Only the first request with a matching uid is cancelled. The outer batch keeps running,
		// and run() skips that request if the cancel arrived before its turn.
		for (Task<?, ?, ?, ?> task : _requestTasks) {
			if (task.getUid().equals(downloadId)) {
				task.cancel();
				return true;
			}
		}
		
		return false;
	}
	
	protected DownloadRequestTask attachAndAddDownloadTask(
		DownloadRequestTask downloadTask
	) {
		
		// Listeners are attached before the task is added, so no lifecycle event of the request
		// can fire without a database update and a broadcast. The position in the list sets the
		// order of execution.
		downloadTask.setCancellationToken(this.getCancellationToken());
		addDatabaseUpdaterListener(downloadTask);
		addDownloadResponseBroadcastListener(downloadTask);
		_requestTasks.add(downloadTask);
		
		return downloadTask;
	}
	
	/**
	 * Creates a notification with default settings for a downloading notification,
	 * with a cancel action for the whole batch.
	 * @param title The notification title.
	 * @param content The notification content text.
	 * @param entityId The id of the entity being downloaded.
	 * @param entityType The type of the entity being downloaded.
	 * @param downloadIds The ids of the downloads in the batch.
	 * @return The notification builder.
	 */
	@SuppressWarnings("deprecation")
	protected NotificationCompat.Builder createDownloadNotification(
		String title, 
		String content, 
		String entityId, 
		String entityType, 
		String... downloadIds) 
	{
		
		Context context = App.getContext();
		CancelDownloadIntent cancelIntent = new CancelDownloadIntent(null,
				_batchId,
				_downloadCategory,
				entityId,
				entityType,
				null,
				null);
		
		// The ids of all requests in the batch go with the cancel action, so the receiver can
		// cancel every download in the batch, not just one.
		cancelIntent.setDownloadIds(downloadIds);
		
		// Every batch notification uses request code 0 with FLAG_UPDATE_CURRENT, so each new batch
		// PendingIntent replaces the extras of any earlier one that matches it.
		PendingIntent cancelPendingIntent = PendingIntent.getBroadcast(context, 
			0,
			cancelIntent, 
			PendingIntent.FLAG_UPDATE_CURRENT);
		NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(context)
			.setOnlyAlertOnce(true)
			.setContentTitle(title)
			.setContentText(content)
			.setSmallIcon(android.R.drawable.ic_popup_sync)
			.setGroup(getBatchId())
			.setOngoing(true)
			.addAction(R.drawable.ic_content_remove, 
				context.getString(R.string.dialog_action_cancel), 
				cancelPendingIntent);
		
		return notificationBuilder;
	}
	
	protected Intent createBroadcastIntent(
		@NonNull String action,
		@Nullable String downloadId) 
	{
		
		Intent intent = new Intent(action);
		Bundle arguments = new Bundle();
		this.addDownloadArgumentsToBundle(arguments, downloadId);
		// replaceExtras discards whatever extras the intent had and installs the standard batch
		// bundle; callers then add their own extras, such as download_id.
		intent.replaceExtras(arguments);
		
		return intent;
	}
	
	/**
	 * Returns false for the first request whose result Booleans.isFalse accepts. An empty request
	 * list, which happens for an unhandled or single-member intent, yields true.
	 */
	protected boolean getAggregateResult() {
		for (DownloadRequestTask requestTask : _requestTasks) {
			if (Booleans.isFalse(requestTask.getResult())) {
				return false;
			}
		}
		return true;
	}
	
	public String getBatchId() { return _batchId; }
	public DownloadIntent getDownloadIntent() { return _downloadIntent; }
	protected NotificationManager getNotificationManager() {
		// Looked up each time from the application context, so the notification code does not
		// depend on a lifecycle-bound context.
		return (NotificationManager) App.getContext().getSystemService(Context.NOTIFICATION_SERVICE);
	}
	
	/**
	 * Determines if this {@code DownloadTask} has a {@code DownloadRequestTask} with the {@code downloadId}.
	 * @param downloadId The download id to look for.
	 * @return true if the {@code DownloadRequestTask} task exists, otherwise false.
	 */
	public boolean hasDownload(String downloadId) {
		
		for (Task<?, ?, ?, ?> task : _requestTasks) {
			if (task.getUid().equals(downloadId)) {
				return true;
			}
		}
		
		return false;
	}
	
	protected void logException(Throwable error) {
		logException(error, null);
	}
	
	protected void logException(Throwable error, String downloadId) {
		
		if (error != null) {
			logMessage(LogTypes.Error, Exceptions.toString(error), downloadId);
		}
	}
	
	protected void logMessage(LogTypes logType, String logMessage) {
		logMessage(logType, logMessage, null);
	}
	
	/**
	 * For the message "Download started", batch "B" in the AllData category and download "D", the
	 * line reads "Download started; batch_id = B, category = AllData, download_id = D". It needs
	 * _downloadCategory to be set, because name() is called on it.
	 */
	protected void logMessage(LogTypes logType, String logMessage, String downloadId) {
		
		StringBuilder messageBuilder = new StringBuilder();
		if (logMessage != null) {
			
			messageBuilder.append(logMessage);
			messageBuilder.append("; ");
		}
		messageBuilder.append("batch_id = ");
		messageBuilder.append(_batchId);
		
		messageBuilder.append(", category = ");
		messageBuilder.append(_downloadCategory.name());
		
		if (downloadId != null) {
			messageBuilder.append(", download_id = ");
			messageBuilder.append(downloadId);
		}
		
		LogUtility.log(logType, TAG, messageBuilder.toString());
	}
	
	@Override
	protected void onException(Throwable e) { logException(e); }
	
	private void initialize() {
		
		// The intent fields are copied before the first log line, because logMessage reads
		// _downloadCategory.
		_downloadCategory = _downloadIntent.getDownloadCategory();
		_userId = _downloadIntent.getUserId();
		_univnum = _downloadIntent.getUnivnum();
		_entity = _downloadIntent.getEntity();
		_routeEventId = _downloadIntent.getRouteEventId();
		_routeId = _downloadIntent.getRouteId();
		
		// Set by each branch that recognises the category; at the end it decides between attaching
		// the batch broadcast listener and logging an unknown intent.
		boolean handled = false;
		
		logMessage(LogTypes.Informational, "Preparing download...");
		boolean useLastManualRefreshDate = _downloadIntent.getIsManualRefresh();
		org.joda.time.DateTime modifiedSinceUtc = _downloadIntent.getModifiedSince();
		// No modified-since date means a full download. Each prepare method then deletes the
		// existing rows once the first record arrives, and the date-based queries below are
		// skipped where they test this flag.
		boolean clearBeforeSave = modifiedSinceUtc == null;
		
		String downloadId = _entity != null ? _entity.Id : null;
		String downloadType = _entity != null ? _entity.Type : null;
		
		// The order here is the order of execution. Universities come first, then the members,
		// route events and member tokens of the current university. Route stops and their members
		// follow only with a route id, event members and attendance only with an event id, and
		// member photos always come last.
		if (_downloadCategory == DownloadCategories.AllData) {
			handled = true;
			
			List<String> requestIds = new ArrayList<>(3);
			
			DownloadRequestTask currentDownload;
			
			// Get the universities available for the user.
			currentDownload = prepareUniversitiesDownload(null, clearBeforeSave);
			// prepareUniversitiesDownload was called with a null univnum here, so a full reload
			// deletes the user's university rows and passes null to the university-scoped deletes.
			attachAndAddDownloadTask(currentDownload);
			requestIds.add(currentDownload.getUid());
			
			boolean hasCurrentUniversity = Strings.isNotNullOrWhitespace(_univnum);
			if (hasCurrentUniversity) {
				
				// Unless existing records are cleared, each category uses its own most recent completed
				// start time, so only changes since that category last succeeded are requested.
				if (!clearBeforeSave) {
					// The date comes from the most recent completed UniversityMembers download for
					// this user and university, and replaces the intent's date for this request
					// only.
					modifiedSinceUtc = DownloadRoutines.getMostRecentCompletedDownloadStartTimeUtc(DownloadCategories.UniversityMembers,
							_userId,
							_univnum,
							_univnum,
							EntityTypes.University.name());
				}
				currentDownload = prepareUniversityMembersDownload(_univnum, modifiedSinceUtc, clearBeforeSave);
				attachAndAddDownloadTask(currentDownload);
				requestIds.add(currentDownload.getUid());

				// Get the route events.
				currentDownload = prepareRouteEventsDownload(_univnum, clearBeforeSave);
				attachAndAddDownloadTask(currentDownload);
				requestIds.add(currentDownload.getUid());

				// Query for the download start time in UTC.
				if (!clearBeforeSave) {
					modifiedSinceUtc = DownloadRoutines.getMostRecentCompletedDownloadStartTimeUtc(DownloadCategories.MemberTokens,
							_userId,
							_univnum,
							_univnum,
							EntityTypes.University.name());
				}
				currentDownload = prepareMemberTokensDownload(_univnum, modifiedSinceUtc, clearBeforeSave);
				attachAndAddDownloadTask(currentDownload);
				requestIds.add(currentDownload.getUid());

				// If a route id is specified, then download the route stops
				if (Strings.isNotNullOrWhitespace(_routeId)) {
					
					currentDownload = prepareRouteStopsDownload(_univnum, _routeId, clearBeforeSave);
					attachAndAddDownloadTask(currentDownload);
					requestIds.add(currentDownload.getUid());

					// Download route stop members
					currentDownload = prepareRouteStopMembersDownload(_univnum, _routeId, clearBeforeSave);
					attachAndAddDownloadTask(currentDownload);
					requestIds.add(currentDownload.getUid());

					// If a route event id is specified, then download the event members and attendance.
					if (Strings.isNotNullOrWhitespace(_routeEventId)) {
						
						currentDownload = prepareRouteEventMembersDownload(_univnum, 
							_routeId, 
							_routeEventId,
							clearBeforeSave);
						attachAndAddDownloadTask(currentDownload);
						requestIds.add(currentDownload.getUid());
						
						// Query for the download start time in UTC.
						modifiedSinceUtc = DownloadRoutines.getMostRecentCompletedDownloadStartTimeUtc(DownloadCategories.InOut, 
							_userId,
							_univnum,
							_routeEventId,
							EntityTypes.RouteEvent.name());
						// Unlike the other dates in this branch, the attendance date is looked up
						// even when clearBeforeSave is true, and the attendance download takes no
						// clear flag.
						currentDownload = prepareRouteEventAttendanceDownload(_univnum, _routeId, _routeEventId, modifiedSinceUtc);
						attachAndAddDownloadTask(currentDownload);
						requestIds.add(currentDownload.getUid());
					}
				}
			}
			
			// The photo date is looked up whether or not clearBeforeSave is set, and the clear
			// flag is still passed, so a full reload can delete the existing photo rows while
			// asking only for changes since the last photo download.
			if (hasCurrentUniversity) {
				// Prepare the member's photo download.
				modifiedSinceUtc = DownloadRoutines.getMostRecentCompletedDownloadStartTimeUtc(DownloadCategories.MemberPhotos,
					_userId,
					_univnum,
					_univnum,
					EntityTypes.University.name());
				currentDownload = prepareMemberPhotosDownload(_univnum, modifiedSinceUtc, clearBeforeSave);
				attachAndAddDownloadTask(currentDownload);
				requestIds.add(currentDownload.getUid());
			}
			
			
			// toArray fills this exactly sized array; its elements are the request uids in
			// execution order.
			String[] requestIdArray = new String[requestIds.size()];
			attachNotificationListener(
				App.getResourceString(R.string.status_title_downloading_application_data),
				null, 
				_userId,
				EntityTypes.SystemUser.name(),
				requestIds.toArray(requestIdArray)
			);
		} else if (_downloadCategory == DownloadCategories.Universities) {
			handled = true;
			
			// Unlike AllData, this passes the current univnum, which the universities download
			// uses when it clears related data.
			DownloadRequestTask downloadTask = prepareUniversitiesDownload(_univnum, clearBeforeSave);
			
			attachAndAddDownloadTask(downloadTask);
			attachNotificationListener(
				App.getResourceString(R.string.status_title_downloading_organizations),
				null, 
				_userId,
				EntityTypes.SystemUser.name(),
				downloadTask.getUid()
			);
		} else {
			
			// The univnum is used as the default when the name lookup gives nothing, and the value
			// is used in the titles and content of the later notifications.
			if (Strings.isNotNullOrWhitespace(_univnum)) {
				_universityDescription = Objects.valueOrDefault(UniversityRoutines.getUniversityName(_univnum), _univnum);
			}
			if (_downloadCategory == DownloadCategories.UniversityData) {				
				handled = true;
					
				List<String> requestIds = new ArrayList<>(3);
				
				// Each piece downloads when this is a manual refresh or when its routines class
				// reports that a daily download is due. Otherwise it is skipped, so a second
				// non-manual run on the same day can prepare no requests at all.
				final boolean shouldDownloadEvents = useLastManualRefreshDate || RouteEventRoutines.needsDailyDownload(_univnum);
				final boolean shouldDownloadUniversityMembers = useLastManualRefreshDate || UniversityMemberRoutines.needsDailyDownload(_univnum);
				final boolean shouldDownloadTokens = useLastManualRefreshDate || MemberTokenRoutines.needsDailyDownload(_univnum);
				
				if (shouldDownloadEvents) {
					DownloadRequestTask currentDownload = prepareRouteEventsDownload(_univnum, clearBeforeSave);
					attachAndAddDownloadTask(currentDownload);
					requestIds.add(currentDownload.getUid());
				}
				if (shouldDownloadUniversityMembers) {
					
					// Query for the download start time in UTC unless this is a manual refresh,
					// which uses the passed in modified.since date, or existing records are cleared.
					if (!useLastManualRefreshDate && !clearBeforeSave) {
						modifiedSinceUtc = DownloadRoutines.getMostRecentCompletedDownloadStartTimeUtc(DownloadCategories.UniversityMembers,
							_userId, 
							_univnum,
							_univnum,
							EntityTypes.University.name());
					}
					DownloadRequestTask currentDownload = prepareUniversityMembersDownload(_univnum, modifiedSinceUtc, clearBeforeSave);
					attachAndAddDownloadTask(currentDownload);
					requestIds.add(currentDownload.getUid());
				}
				if (shouldDownloadTokens) {
					
					// Query for the download start time in UTC unless this is a manual refresh,
					// which uses the passed in modified.since date, or existing records are cleared.
					if (!useLastManualRefreshDate && !clearBeforeSave) {
						modifiedSinceUtc = DownloadRoutines.getMostRecentCompletedDownloadStartTimeUtc(DownloadCategories.MemberTokens,
								_userId,
								_univnum,
								_univnum,
								EntityTypes.University.name());
					}
					DownloadRequestTask currentDownload = prepareMemberTokensDownload(_univnum, modifiedSinceUtc, clearBeforeSave);
					attachAndAddDownloadTask(currentDownload);
					requestIds.add(currentDownload.getUid());
				}
				
				String[] requestIdArray;
				// An empty batch still gets a notification and a completion listener. run then
				// executes no requests and reports true, which can trigger the university-ready
				// check.
				if (requestIds.size() > 0) {
					requestIdArray = new String[requestIds.size()];
					
				} else {
					requestIdArray = new String[0];
					logMessage(LogTypes.Informational, "No university data to download; data has been already been downloaded for today");
				}
				
				// Copied to a final local so the notification title and content stay fixed, even
				// if the field changes later.
				final String universityDescription = _universityDescription;
				attachNotificationListener(App.getResourceString(R.string.status_title_downloading_organization_data) + " (" + universityDescription + ")",
					universityDescription, 
					_univnum,
					EntityTypes.University.name(), 
					requestIds.toArray(requestIdArray));
				
				// Add a listener to check if all data is ready for enabling the UI.
				addListener(new BasicTaskListener<TaskStatuses, BoundedProgress<Integer>, Boolean>() {
						
					@Override
					public void onTaskCompleted(
						Task<?, TaskStatuses, BoundedProgress<Integer>, Boolean> task, 
						final TaskCompletedEventArgs<Boolean> completedEventArgs)
					{
						
						// The readiness check queries the database, so it runs in an AsyncTask and
						// not on the thread that delivers the completion event.
						new AsyncTask<Void, Void, Void>() {

							@Override
							protected Void doInBackground(Void... params) {

								Boolean result = completedEventArgs.getResult();
								if (Booleans.isTrue(result)) {
									checkAndNotifyUniversityReady(_univnum);								
								}
								return null;
							}
							
						}.execute();
					}
				});
				
			} 
			
			// This is a separate if, not an else-if. Every category that the UniversityData check
			// did not return from reaches this chain, and UniversityData itself simply matches
			// none of its branches.
			if (_downloadCategory == DownloadCategories.RouteEventData) {
				handled = true;
					
				List<String> requestIds = new ArrayList<>(3);
				if (Strings.isNotNullOrWhitespace(_routeEventId)) {
					
					// The description is looked up only when an event id is present; otherwise the
					// field keeps its empty default.
					_routeEventDescription = Objects.valueOrDefault(RouteEventRoutines.getEventDescription(_routeEventId), _routeEventId);
				}
				
				// Each of the four route pieces is checked on its own, so a non-manual run
				// downloads only what its routines class reports as due today.
				final boolean shouldDownloadRouteEventMembers = useLastManualRefreshDate || EventMemberRoutines.needsDailyDownload(_univnum, _routeEventId);
				final boolean shouldDownloadRouteStops = useLastManualRefreshDate || RouteStopRoutines.needsDailyDownload(_univnum, _routeId);
				final boolean shouldDownloadRouteStopMembers = useLastManualRefreshDate || RouteStopMemberRoutines.needsDailyDownload(_univnum, _routeId);
				final boolean shouldDownloadRouteEvents = useLastManualRefreshDate || RouteEventRoutines.needsDailyDownload(_univnum);
				
				if (shouldDownloadRouteEvents) {
					DownloadRequestTask currentDownload = prepareRouteEventsDownload(_univnum, clearBeforeSave);
					attachAndAddDownloadTask(currentDownload);
					requestIds.add(currentDownload.getUid());
				}
				
				if (shouldDownloadRouteEventMembers) {
					
					DownloadRequestTask currentDownload = prepareRouteEventMembersDownload(_univnum, 
						_routeId, 
						_routeEventId,
						clearBeforeSave);
					attachAndAddDownloadTask(currentDownload);
					requestIds.add(currentDownload.getUid());
				}
				if (shouldDownloadRouteStops) {
					DownloadRequestTask currentDownload = prepareRouteStopsDownload(_univnum, _routeId, clearBeforeSave);
					attachAndAddDownloadTask(currentDownload);
					requestIds.add(currentDownload.getUid());
				}
				
				if (shouldDownloadRouteStopMembers) {
					DownloadRequestTask currentDownload = prepareRouteStopMembersDownload(_univnum, _routeId, clearBeforeSave);
					attachAndAddDownloadTask(currentDownload);
					requestIds.add(currentDownload.getUid());
				}

				// The attendance download is always added, regardless of the daily download checks.
				// Query for the download start time in UTC unless this is a manual refresh,
				// which uses the passed in modified.since date.
				if (!useLastManualRefreshDate) {
					modifiedSinceUtc = DownloadRoutines.getMostRecentCompletedDownloadStartTimeUtc(DownloadCategories.InOut, 
						_userId,
						_univnum,
						_routeEventId,
						EntityTypes.RouteEvent.name());
				}
				// The attendance request is added no matter what the daily checks decide, so
				// requestIds is never empty here and the empty-array branch below cannot run.
				final DownloadRequestTask currentDownload = prepareRouteEventAttendanceDownload(_univnum, _routeId, _routeEventId, modifiedSinceUtc);
				attachAndAddDownloadTask(currentDownload);
				requestIds.add(currentDownload.getUid());
				
				String[] requestIdArray;
				if (requestIds.size() > 0) {
					requestIdArray = new String[requestIds.size()];					
				} else {
					requestIdArray = new String[0];
					logMessage(LogTypes.Informational, "No route event data to download; data has been already been downloaded for today");
				}
				
				// Captured as finals because the listener below sets RouteEventRoutines status for
				// this event when the batch starts, fails or is cancelled.
				final String routeEventId = _routeEventId;
				final String routeEventDescription = _routeEventDescription;
					
				attachNotificationListener(App.getResourceString(R.string.status_title_downloading_route_data) + " (" + routeEventDescription + ")", 
					routeEventDescription,
					routeEventId,
					EntityTypes.RouteEvent.name(), 
					requestIds.toArray(requestIdArray));
				
				// Track the route event's download status and check if all data is ready for enabling the UI.
				addListener(new BasicTaskListener<TaskStatuses, BoundedProgress<Integer>, Boolean>() {
					
					@Override
					public void onTaskCanceled(
						Task<?, TaskStatuses, BoundedProgress<Integer>, Boolean> task, 
						TaskCanceledEventArgs args)
					{
						// The route event's status is written at once on the event thread, while
						// the ready check on completion goes through an AsyncTask.
						super.onTaskCanceled(task, args);
						RouteEventRoutines.setDownloadStatus(routeEventId, DownloadStatuses.Canceled);
					}

					@Override
					public void onTaskFailed(
						Task<?, TaskStatuses, BoundedProgress<Integer>, Boolean> task, 
						TaskFailedEventArgs args)
					{
						super.onTaskFailed(task, args);
						RouteEventRoutines.setDownloadStatus(routeEventId, DownloadStatuses.Failed);
					}

					@Override
					public void onTaskStarted(
						Task<?, TaskStatuses, BoundedProgress<Integer>, Boolean> task, 
						TaskStartedEventArgs args)
					{
						super.onTaskStarted(task, args);
						RouteEventRoutines.setDownloadStatus(routeEventId, DownloadStatuses.InProgress);
					}

					@Override
					public void onTaskCompleted(
						Task<?, TaskStatuses, BoundedProgress<Integer>, Boolean> task, 
						final TaskCompletedEventArgs<Boolean> completedEventArgs)
					{
						new AsyncTask<Void, Void, Void>() {

							@Override
							protected Void doInBackground(Void... params) {

								Boolean result = completedEventArgs.getResult();
								if (Booleans.isTrue(result)) {
									checkAndNotifyEventReady(routeEventId);								
								}
								return null;
							}
							
						}.execute();
					}
				});
			} else if (_downloadCategory == DownloadCategories.InOut) {
				
				handled = true;
				EntityIdentity entity = _downloadIntent.getEntity();
				// The entity must be a route event, compared by type name without regard to case;
				// anything else makes the constructor throw before any request is prepared.
				if (entity == null || !EntityTypes.RouteEvent.name().equalsIgnoreCase(entity.Type)) {
					throw new IllegalArgumentException("Download intent's entity argument is not a route event; download_category = " 
							+ _downloadCategory.name());
				}
				
				// Query for the download start time in UTC unless this is a manual refresh.
				if (!useLastManualRefreshDate) {
					
					modifiedSinceUtc = DownloadRoutines.getMostRecentCompletedDownloadStartTimeUtc(DownloadCategories.InOut, 
						_userId,
						_univnum,
						_routeEventId,
						EntityTypes.RouteEvent.name());
				}
				
				// The description used in the title below is still the empty default here, because
				// nothing in this branch looks it up.
				DownloadRequestTask downloadTask = prepareRouteEventAttendanceDownload(_univnum, _routeId, _routeEventId, modifiedSinceUtc);
				attachAndAddDownloadTask(downloadTask);
				
				attachNotificationListener(App.getResourceString(R.string.status_title_downloading_attendance_data) + " (" + _routeEventDescription + ")", 
					_routeEventDescription,
					_routeEventId,
					EntityTypes.RouteEvent.name(), 
					downloadTask.getUid());
				
			} else if (_downloadCategory == DownloadCategories.UniversityMembers 
					|| _downloadCategory == DownloadCategories.RouteEventMembers && useLastManualRefreshDate
					|| _downloadCategory == DownloadCategories.RouteStopMembers) {
				
				// Because && binds tighter than ||, RouteEventMembers enters this branch only on a
				// manual refresh, while UniversityMembers and RouteStopMembers always enter it.
				// The university members request passes clearBeforeSave in every case, even on a
				// manual refresh.
				handled = true;
				
				// Query for the download start time in UTC unless this is a manual refresh.
				if (!useLastManualRefreshDate) {
					modifiedSinceUtc = DownloadRoutines.getMostRecentCompletedDownloadStartTimeUtc(DownloadCategories.UniversityMembers,
							_userId,
							_univnum, 
							_univnum,
							EntityTypes.University.name());
				}
				DownloadRequestTask downloadTask = prepareUniversityMembersDownload(_univnum, modifiedSinceUtc, clearBeforeSave);
				attachAndAddDownloadTask(downloadTask);
				
				attachNotificationListener(App.getResourceString(R.string.status_title_downloading_members), 
					_universityDescription,
					_univnum,
					EntityTypes.University.name(), 
					downloadTask.getUid());
			}
			
			// Another separate if. RouteStopMembers, and RouteEventMembers on a manual refresh,
			// get the university members request from above and also the two route requests below,
			// each with its own batch notification listener.
			if (_downloadCategory == DownloadCategories.RouteEventMembers 
					|| _downloadCategory == DownloadCategories.RouteStopMembers) {
				
				handled = true;
				// Both the route id and the event id must be present; a missing one makes the
				// constructor throw.
				if (!Strings.isNotNullOrWhitespace(_routeId)
						|| !Strings.isNotNullOrWhitespace(_routeEventId)) {
					throw new IllegalArgumentException("Download intent's entity.id is null or whitespace; download_category = " 
							+ _downloadCategory.name());
				}
					
				List<String> requestIds = new ArrayList<>(2);
				
				RouteEvent event = null;
				if (Strings.isNotNullOrWhitespace(_routeEventId)) {
					
					event = RouteEventRoutines.getEvent(_routeEventId);
				} else {
					event = RouteEventRoutines.getEventByRouteId(_routeId);						
				}
				
				// If the event cannot be found locally, the batch is refused, since its route id
				// and event id drive the two requests below.
				if (event == null) {
					throw new IllegalArgumentException("Invalid routeId or routeEventId; event could not be " 
							+ _downloadCategory.name());
				}
				
				_routeEventDescription = event.Description;
				DownloadRequestTask currentDownload;
				
				// Both route requests force clearBeforeSave to true and use the ids stored on the
				// local event, not the ids in the intent.
				currentDownload = prepareRouteEventMembersDownload(_univnum, event.RouteId, event.Id, true);
				attachAndAddDownloadTask(currentDownload);
				requestIds.add(currentDownload.getUid());
				
				// Download route stop members
				currentDownload = prepareRouteStopMembersDownload(_univnum, event.RouteId, true);
				attachAndAddDownloadTask(currentDownload);
				requestIds.add(currentDownload.getUid());
				
				
				String[] requestIdArray = requestIds.size() > 0 ? new String[requestIds.size()] : new String[0];
			
				final RouteEvent routeEvent = event;
				attachNotificationListener(App.getResourceString(R.string.status_title_downloading_route_members),
					routeEvent.Description,
					routeEvent.Id,
					EntityTypes.RouteEvent.name(), 
					requestIds.toArray(requestIdArray));
				
				// Add a listener to check if all data is ready for enabling the UI.
				addListener(new BasicTaskListener<TaskStatuses, BoundedProgress<Integer>, Boolean>() {
					
					@Override
					public void onTaskCompleted(
						Task<?, TaskStatuses, BoundedProgress<Integer>, Boolean> task, 
						final TaskCompletedEventArgs<Boolean> completedEventArgs)
					{
						new AsyncTask<Void, Void, Void>() {

							@Override
							protected Void doInBackground(Void... params) {
								Boolean result = completedEventArgs.getResult();
								if (Booleans.isTrue(result)) {
									checkAndNotifyEventReady(routeEvent.Id);								
								}
								return null;
							}
							
						}.execute();
					}
				});
				
			} else if (_downloadCategory == DownloadCategories.UniversityMember) {
				
				EntityIdentity entity = _downloadIntent.getEntity();
				// The entity must be a university member; otherwise the constructor throws.
				if (entity == null || !EntityTypes.UniversityMember.name().equalsIgnoreCase(entity.Type)) {
					throw new IllegalArgumentException("Download intent's entity argument is not a university member; download_category = " 
							+ _downloadCategory.name());
				}
				
				// No download is prepared for a single member; the intent only counts as handled when it carries a member id.
				handled = Strings.isNotNullOrWhitespace(entity.Id);
			} else if (_downloadCategory == DownloadCategories.MemberTokens) {
				handled = true;
				
				// Query for the download start time in UTC unless this is a manual refresh.
				if (!useLastManualRefreshDate) {
					
					modifiedSinceUtc = DownloadRoutines.getMostRecentCompletedDownloadStartTimeUtc(DownloadCategories.MemberTokens,
						_userId,
						_univnum,
						_univnum,
						EntityTypes.University.name());
				}
				// The token request passes the intent's clearBeforeSave as is, while its date
				// comes from the last completed token download unless this is a manual refresh.
				DownloadRequestTask downloadTask = prepareMemberTokensDownload(_univnum, modifiedSinceUtc, clearBeforeSave);
				attachAndAddDownloadTask(downloadTask);
				
				attachNotificationListener(App.getResourceString(R.string.status_title_downloading_member_tokens), 
					_universityDescription,
					_univnum,
					EntityTypes.University.name(), 
					downloadTask.getUid());
			} else if (_downloadCategory == DownloadCategories.RouteEvents) {
				handled = true;
				
				DownloadRequestTask downloadTask = prepareRouteEventsDownload(_univnum, clearBeforeSave);
				attachAndAddDownloadTask(downloadTask);
				
				attachNotificationListener(App.getResourceString(R.string.status_title_downloading_route_data), 
					_universityDescription,
					_univnum,
					EntityTypes.University.name(), 
					downloadTask.getUid());
			} else if (_downloadCategory == DownloadCategories.RouteStops) {
				
				handled = true;
				// No route id check is made here; the intent's route id, possibly null, goes
				// straight into the request and the download row.
				DownloadRequestTask downloadTask = prepareRouteStopsDownload(_univnum, _routeId, clearBeforeSave);
				attachAndAddDownloadTask(downloadTask);
				
				attachNotificationListener(App.getResourceString(R.string.status_title_downloading_route_stops), 
					_universityDescription,
					_univnum,
					EntityTypes.University.name(), 
					downloadTask.getUid());
			} else if (_downloadCategory == DownloadCategories.MemberPhotos) {
				handled = true;
				
				// Query for the download start time in UTC unless this is a manual refresh.
				if (!useLastManualRefreshDate) {
					modifiedSinceUtc = DownloadRoutines.getMostRecentCompletedDownloadStartTimeUtc(DownloadCategories.MemberPhotos,
						_userId, 
						_univnum,
						_univnum,
						EntityTypes.University.name());
				}
				DownloadRequestTask downloadTask = prepareMemberPhotosDownload(_univnum, modifiedSinceUtc, clearBeforeSave);
				attachAndAddDownloadTask(downloadTask);
				
				attachNotificationListener(App.getResourceString(R.string.status_title_downloading_photos), 
					_universityDescription,
					_univnum,
					EntityTypes.MemberPhoto.name(), 
					downloadTask.getUid());
			}
		}
			
		// Only recognised categories get the batch broadcast listener. An unknown category leaves
		// the task with no requests and only an error in the log.
		if (handled) {
			this.addBatchResponseBroadcastListener();
		} else {
			logMessage(LogTypes.Error, "Unknown download service intent");
		}
	}
	
	/**
	 * Acts only when RouteEventRoutines reports that all the event's data is present. It then
	 * marks the event Completed, posts a "route ready" notification that opens MainActivity, and
	 * broadcasts EVENT_DOWNLOADED. Several requests call it, so within one batch it can fire more
	 * than once; each call replaces the previous notification, since the tag and id are the same.
	 */
	protected void checkAndNotifyEventReady(String routeEventId) {
		if (RouteEventRoutines.isEventDataReady(routeEventId)) {
			
			RouteEventRoutines.setDownloadStatus(routeEventId, DownloadStatuses.Completed);
				
			Context context = App.getContext();
			Intent navigationIntent = new Intent(context, MainActivity.class);
			// CLEAR_TOP reuses an existing MainActivity and removes the activities above it,
			// instead of stacking a second copy.
			navigationIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			
			Bundle arguments = new Bundle();
			this.addDownloadArgumentsToBundle(arguments, routeEventId);
			arguments.putString("route_event_id", routeEventId);
			// The same bundle is given to the activity intent as extras and, from API 16 on, also
			// as the options argument of getActivity.
			navigationIntent.putExtras(arguments);
				
			PendingIntent navigationPendingIntent;
			// The options bundle overload of getActivity exists only from API 16, so older devices
			// use the overload without an options bundle.
			if (Build.VERSION.SDK_INT < 16) {
				navigationPendingIntent = PendingIntent.getActivity(
						context,
						0,
						navigationIntent,
						PendingIntent.FLAG_UPDATE_CURRENT);
			} else {
				navigationPendingIntent = PendingIntent.getActivity(
						context, 
						0,
						navigationIntent, 
						PendingIntent.FLAG_UPDATE_CURRENT,
						arguments);
			}
			
			// The fallback description is looked up from the _routeEventId field, not the method's
			// parameter, and is cached in the field for later calls.
			if (Strings.isNullOrWhitespace(_routeEventDescription)) {
				_routeEventDescription = Objects.valueOrDefault(RouteEventRoutines.getEventDescription(_routeEventId), _routeEventId);
			}
			Notification readyNotification = new NotificationCompat.Builder(context)
				.setContentTitle(App.getResourceString(R.string.status_title_route_ready) + " (" + _routeEventDescription + ")")
				.setOngoing(Boolean.FALSE)
				.setSmallIcon(R.drawable.ic_navigation_accept)
				.setContentIntent(navigationPendingIntent)
				.setAutoCancel(true)
				.build();
			
			NotificationManager notificationManager = getNotificationManager();
			// The fixed tag "route_event" with the READY id means only one route-ready
			// notification exists at a time; a later one replaces it.
			notificationManager.notify("route_event",
				NotificationIds.READY,
				readyNotification);
			
			Intent broadcastIntent = createBroadcastIntent("com.lorvadex.attendance.bus.services.download_service.broadcasts.EVENT_DOWNLOADED", routeEventId);
			broadcastIntent.putExtra("route_event_id", routeEventId);
			sendBroadcast(broadcastIntent);
		}
	}
	
	/**
	 * The university counterpart of the event check. When UniversityRoutines reports the data
	 * ready, it marks the university downloaded, posts an "organization ready" notification tagged
	 * "university", and broadcasts UNIVERSITY_DOWNLOADED with a univnum extra.
	 */
	protected void checkAndNotifyUniversityReady(
		String univnum
	) {
		
		if (UniversityRoutines.isUniversityDataReady(univnum)) {
			
			// The downloaded flag is set before the notification and the broadcast, so receivers
			// of UNIVERSITY_DOWNLOADED already see the university as downloaded.
			UniversityRoutines.setDownloaded(univnum, true);
				
			Context context = App.getContext();
			Intent navigationIntent = new Intent(context, MainActivity.class);
			navigationIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			
			Bundle arguments = new Bundle();
			this.addDownloadArgumentsToBundle(arguments, univnum);
			arguments.putString("univnum", univnum);
			navigationIntent.putExtras(arguments);
				
			PendingIntent navigationPendingIntent;
			if (Build.VERSION.SDK_INT < 16) {
				navigationPendingIntent = PendingIntent.getActivity(
						context,
						0,
						navigationIntent,
						PendingIntent.FLAG_UPDATE_CURRENT);
			} else {
				navigationPendingIntent = PendingIntent.getActivity(
						context, 
						0,
						navigationIntent, 
						PendingIntent.FLAG_UPDATE_CURRENT,
						arguments);
			}
			
			Notification readyNotification = new NotificationCompat.Builder(context)
				.setContentTitle(App.getResourceString(R.string.status_title_organization_ready) + " (" + _universityDescription + ")")
				.setOngoing(Boolean.FALSE)
				.setSmallIcon(R.drawable.ic_navigation_accept)
				.setContentIntent(navigationPendingIntent)
				.setAutoCancel(true)
				.build();
			
			NotificationManager notificationManager = getNotificationManager();
			notificationManager.notify("university",
				NotificationIds.READY,
				readyNotification);
			
			Intent broadcastIntent = createBroadcastIntent("com.lorvadex.attendance.bus.services.download_service.broadcasts.UNIVERSITY_DOWNLOADED", univnum);
			broadcastIntent.putExtra("univnum", univnum);
			sendBroadcast(broadcastIntent);
		}
	}

	/**
	 * Streams member photo records as JSON. Each record's Base64 image is written to the photos
	 * directory before its row is bulk-inserted. The download row is created now, at preparation,
	 * not when the request runs.
	 */
	protected DownloadRequestTask prepareMemberPhotosDownload(
		String univnum, 
		@Nullable org.joda.time.DateTime modifiedSinceUtc,
		final boolean clearBeforeSave
	) {
		
		final HttpRequestBuilder requestBuilder = _busHttpClient.prepareGetMemberPhotosStreamRequest(univnum,
				modifiedSinceUtc,
				true,
				null,
				null,
				null); 
		final DownloadRequestTask requestTask = new DownloadRequestTask(requestBuilder, univnum, DownloadCategories.MemberPhotos) {

			@Override
			protected boolean processRequestResult(
				Task<Void, 
				HttpRequestStatus, 
				HttpRequestProgress, 
				FormattedHttpResponse<?>> getRequestTask, 
				FormattedHttpResponse<?> formattedResponse) throws Exception
			{
				
				JsonResponseIterator responseIterator = null;
				try {
					if (formattedResponse == null || !formattedResponse.isSuccessful()) {
						return false;
					}
					
					responseIterator = _busHttpClient.createResponseIterator(formattedResponse.getTransformedResponseStream(), 
						new TypeToken<MemberPhoto>() {});
									
					int recordsProcessed = 0;
					// Old rows are cleared only after the first record has actually arrived, so an
					// empty or failed response never wipes the existing photos of the university.
					if (responseIterator.hasNext()) {
						
						if (clearBeforeSave) {
							
							logMessage(LogTypes.Informational,
									"Clearing records before save...",
									requestBuilder.getRequestId());
							
							MemberPhotoRoutines.deleteForUniversity(univnum, false);
						}
						
						// Each photo is written to the photos directory as it is read.
						recordsProcessed = MemberPhotoRoutines.bulkInsert(new IteratorWrapper<MemberPhoto>(responseIterator) { 
							
							// The photos directory is resolved and created on the first record, so
							// a response with no records creates nothing on disk.
							private File _photosPath;

							@Override
							public MemberPhoto next() { 
								
								if (_photosPath == null) {
									_photosPath = MediaUtility.getPhotosPathForWriting();
									Files.createDirectory(_photosPath);
								}
								
								MemberPhoto memberPhoto = super.next();
								// A record with a blank name or blank image data is not written to
								// disk, but it is still returned and inserted as a row.
								if (memberPhoto != null 
									&& Strings.isNotNullOrWhitespace(memberPhoto.Name)
									&& Strings.isNotNullOrWhitespace(memberPhoto.Base64EncodedBytes)) {
									
									try {
									
										File photoFile = new File(_photosPath, memberPhoto.Name);
										// The canonical path check rejects names such as "../x"
										// that would land outside the photos directory. The
										// IOException is caught below, so the row is still
										// inserted, but no file is written.
										if (!isWithinDirectory(_photosPath, photoFile)) {
											throw new IOException("Photo file name resolves outside the photos directory: " + memberPhoto.Name);
										}
										if (photoFile.exists()) {
											
											long photoFileLength = photoFile.length();

											// An existing file is only rewritten when its length differs from the decoded photo.
											byte[] bytes = Base64.decode(memberPhoto.Base64EncodedBytes);
											// For example, an existing 10240-byte file and a
											// decoded image of 10240 bytes leave the file
											// untouched, even if its bytes differ; only a length
											// change rewrites it.
											if (bytes.length != photoFileLength) {
												
												BufferedOutputStream bos = null;
												
												try {
													bos = new BufferedOutputStream(new FileOutputStream(photoFile), Streams.DEFAULT_BUFFER_SIZE);
													bos.write(bytes);
													bos.flush();
												} finally {
													
													Closeables.safeClose(bos);
												}
											}
										} else {
											// A new photo is decoded straight to its file path
											// without an in-memory comparison.
											Base64.decodeToFile(memberPhoto.Base64EncodedBytes, photoFile.getAbsolutePath());
										}
									}
									catch (Exception e) {
										
										// A failure on one photo is logged under this request's
										// uid and swallowed, so the bulk insert goes on with the
										// next record.
										logException(e, getUid());
									}
								}
								
								return memberPhoto;
							}				
						} , 
						this.getCancellationToken());
					} else {
						
						// With no records, an exception the iterator recorded while parsing is
						// rethrown and makes the request fail. With no such exception, an empty
						// response counts as success with zero records.
						Exception exception = responseIterator.getLastException();
						logMessage(LogTypes.Informational,
								String.format("No records were read from response; iterator_error = %s", Exceptions.toString(exception)),
								requestBuilder.getRequestId());
						
						if (exception != null) {
							throw exception;
						}
					}
					logMessage(LogTypes.Informational,
							String.format("%s records processed", recordsProcessed),
							requestBuilder.getRequestId());
					
					// This broadcast has no batch extras; receivers learn only that photos
					// changed, not which batch did it.
					Intent broadcastIntent = new Intent("com.lorvadex.attendance.bus.services.download_service.broadcasts.PHOTOS_DOWNLOADED");
					sendBroadcast(broadcastIntent);
					
					// Each successful piece checks whether the whole university is ready, so the
					// last of the pieces to finish is the one that posts the ready notification.
					checkAndNotifyUniversityReady(univnum);
				} catch (Exception e) {
					
					onException(e);
					
					if (responseIterator != null) {
						Exception exception = responseIterator.getLastException();
						logException(exception, this.getUid());
					}
					return false;
				} finally {
					// The iterator and the response are closed on every path, including the early
					// false return for an unsuccessful response.
					Closeables.safeClose(responseIterator);				
					Closeables.safeClose(formattedResponse);
				}
				
				return true;
			}
		};
		
		// The row is keyed by the builder's request id, which the request task constructor set to
		// the task uid, so the lifecycle listeners update this same row.
		DownloadRoutines.create(requestBuilder.getRequestId(),
				_userId,
				univnum,
				univnum,
				EntityTypes.University.name(),
				DownloadCategories.MemberPhotos.name(),
				_batchId, 
				FileExtensions.Json.getValue());
			
		return requestTask;
	}
	
	/**
	 * A zip-based alternative to the photo stream. The response is saved to a file by
	 * SaveFileDownloadTask and then extracted into the photos directory, which is kept. Each
	 * extracted JSON file is parsed into MemberPhotos and bulk-inserted. Both steps run
	 * synchronously inside this request's processRequestResult.
	 */
	protected DownloadRequestTask prepareMemberPhotosDownloadZipped(
		String univnum, 
		@Nullable org.joda.time.DateTime modifiedSinceUtc,
		final boolean clearBeforeSave) 
	{
		
		final HttpRequestBuilder requestBuilder = _busHttpClient.prepareGetPhotosZipRequest(univnum, modifiedSinceUtc, null);
		final DownloadRequestTask requestTask = new DownloadRequestTask(requestBuilder, univnum, DownloadCategories.MemberPhotos) {

			@Override
			protected boolean processRequestResult(Task<Void, 
				HttpRequestStatus, 
				HttpRequestProgress, 
				FormattedHttpResponse<?>> getRequestTask, 
				FormattedHttpResponse<?> formattedResponse) throws Exception
			{
				
				// External storage is used only when it is permitted and writable.
		        boolean useExternalDirectory = ContextCompat.checkSelfPermission(App.getContext(), 
        				Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED
	        		&& FileCommon.External.isStorageWritable();
				
				// The extract task gets this request's uid as its download id, so errors it
				// records in _requestErrors count against this request.
				ExtractDownloadedZipFileTask zipTask = 
					new ExtractDownloadedZipFileTask(this.getUid(),
							univnum,
							DownloadCategories.MemberPhotos,
							useExternalDirectory,
							MediaUtility.getPhotosPathForWriting(),
							false,
							this.getNotificationBuilder()) {						
						
						@Override
						protected boolean processExtractedFile(File downloadedFile) throws Exception
						{
							try {
								// The base call always returns true; its result is ignored here,
								// and a failure surfaces as an exception instead.
								super.processExtractedFile(downloadedFile);
								
		                        MemberPhotos memberPhotos = (MemberPhotos) JsonUtility.getObjectMapper()
		                        	.readValue(downloadedFile, new TypeReference<MemberPhotos>() { });
		                        
		                        // An empty photo list skips the insert, but the file is still
		                        // deleted in the finally block.
		                        if (memberPhotos.size() > 0) {
									MemberPhotoRoutines.bulkInsert(memberPhotos.iterator(), getCancellationToken());
		                        }
							} finally {
								try {
									// This file is also deleted by processExtractedFiles after
									// this method returns; a second delete of a missing file just
									// returns false.
									downloadedFile.delete();
								} catch (Exception e) {
									
									logException(e, _downloadId);
								}
							}
							return true;							
						}

						@Override
						protected boolean processExtractedFiles(File extractionDirectory) throws Exception
						{
							// The broadcast and the log line are sent even when some files failed;
							// the combined result is passed on to extractFile.
							boolean result = super.processExtractedFiles(extractionDirectory);
							logMessage(LogTypes.Informational, "Records processed", _downloadId);
							
							Intent broadcastIntent = new Intent("com.lorvadex.attendance.bus.services.download_service.broadcasts.PHOTOS_DOWNLOADED");
							sendBroadcast(broadcastIntent);
							return result;
						}

						@Override
						public void onFileExtracted(File zipFile, File extractionDirectory) throws Exception {
							super.onFileExtracted(zipFile, extractionDirectory);
							
							// The clearing message is logged every time, but rows are deleted only
							// when clearBeforeSave is set, after extraction and before any file is
							// processed.
							logMessage(LogTypes.Informational, "Clearing records before save...", _downloadId);
							
							if (clearBeforeSave) {
								MemberPhotoRoutines.deleteForUniversity(univnum, false);
							}
						}
					};
					
				// The extract task uses the HTTP request's token, so cancelling that request also
				// stops extraction.
				zipTask.setCancellationToken(getRequestTask.getCancellationToken());
				
				// If saving fails, SaveFileDownloadTask deletes the file and rethrows. The
				// exception then reaches DownloadRequestTask.run, which records the error and
				// returns false, so extraction is never attempted.
				File zipFile = new SaveFileDownloadTask(this.getUid(),
						univnum,
						DownloadCategories.MemberPhotos,
						useExternalDirectory,
						this.getNotificationBuilder()).executeSynchronously(formattedResponse).awaitResult();
				
				Boolean result = zipTask.executeSynchronously(zipFile).awaitResult();
				
				return result;
			}
		};
		
		// The row uses the Zip extension rather than Json, marking how this download's content was
		// delivered.
		DownloadRoutines.create(requestTask.getUid(),
				_userId,
				univnum,
				univnum,
				EntityTypes.University.name(),
				DownloadCategories.MemberPhotos.name(),
				_batchId, 
				FileExtensions.Zip.getValue());
			
		return requestTask;
	}
	
	/**
	 * Streams member tokens for the university. A full download deletes the university's existing
	 * tokens once the first record arrives, and then bulk-inserts the stream.
	 */
	protected DownloadRequestTask prepareMemberTokensDownload(
		String univnum, 
		@Nullable org.joda.time.DateTime modifiedSinceUtc,
		final boolean clearBeforeSave) {

		final HttpRequestBuilder requestBuilder = _busHttpClient.prepareGetMemberTokensStreamRequest(univnum, modifiedSinceUtc);
		final DownloadRequestTask requestTask = new DownloadRequestTask(requestBuilder, univnum, DownloadCategories.MemberTokens) {
			
			@Override
			protected boolean processRequestResult(
				Task<Void, HttpRequestStatus, HttpRequestProgress, FormattedHttpResponse<?>> getRequestTask, 
				FormattedHttpResponse<?> formattedResponse) throws Exception
			{
				
				JsonResponseIterator responseIterator = null;
				try {
					if (formattedResponse == null || !formattedResponse.isSuccessful()) {
						return false;
					}
					
					responseIterator = _busHttpClient.createResponseIterator(formattedResponse.getTransformedResponseStream(), 
						new TypeToken<MemberToken>() {});
									
					int recordsProcessed = 0;
					if (responseIterator.hasNext()) {
						
						if (clearBeforeSave) {
							
							logMessage(LogTypes.Informational,
									"Clearing records before save...",
									requestBuilder.getRequestId());
							
							MemberTokenRoutines.deleteForUniversity(univnum, false);
						}
						recordsProcessed = MemberTokenRoutines.bulkInsert(responseIterator, this.getCancellationToken());
					} else {
						
						Exception exception = responseIterator.getLastException();
						logMessage(LogTypes.Informational,
								String.format("No records were read from response; iterator_error = %s", Exceptions.toString(exception)),
								requestBuilder.getRequestId());
						
						if (exception != null) {
							throw exception;
						}
					}
					logMessage(LogTypes.Informational,
							String.format("%s records processed", recordsProcessed),
							requestBuilder.getRequestId());
					
					Intent broadcastIntent = new Intent("com.lorvadex.attendance.bus.services.download_service.broadcasts.MEMBER_TOKENS_DOWNLOADED");
					sendBroadcast(broadcastIntent);
					
					checkAndNotifyUniversityReady(univnum);
				} catch (Exception e) {
					
					onException(e);
					
					if (responseIterator != null) {
						Exception exception = responseIterator.getLastException();
						logException(exception, this.getUid());
					}
					return false;
				} finally {
					Closeables.safeClose(responseIterator);				
					Closeables.safeClose(formattedResponse);
				}
				
				return true;
			}
		};
		
		DownloadRoutines.create(requestBuilder.getRequestId(),
				_userId,
				univnum,
				univnum,
				EntityTypes.University.name(),
				DownloadCategories.MemberTokens.name(),
				_batchId, 
				FileExtensions.Json.getValue());
			
		return requestTask;
	}

	/**
	 * Streams attendance records for one route event. It uses bulkSave rather than bulkInsert and
	 * takes no clear flag, so existing attendance rows are never deleted before saving.
	 */
	protected DownloadRequestTask prepareRouteEventAttendanceDownload(
		String univnum, 
		String routeId, 
		String routeEventId, 
		@Nullable org.joda.time.DateTime modifiedSinceUtc) {

		final HttpRequestBuilder requestBuilder = _busHttpClient.prepareGetRouteEventAttendanceStreamRequest(univnum, routeId, routeEventId, modifiedSinceUtc);
		final DownloadRequestTask requestTask = new DownloadRequestTask(requestBuilder, univnum, DownloadCategories.InOut) {
			
			@Override
			protected boolean processRequestResult(
				Task<Void, HttpRequestStatus, HttpRequestProgress, FormattedHttpResponse<?>> getRequestTask, 
				FormattedHttpResponse<?> formattedResponse) throws Exception
			{
				
				JsonResponseIterator responseIterator = null;
				try {
					if (formattedResponse == null || !formattedResponse.isSuccessful()) {
						return false;
					}
					
					responseIterator = _busHttpClient.createResponseIterator(formattedResponse.getTransformedResponseStream(), 
						new TypeToken<InOut>() {});
									
					int recordsProcessed = 0;
					if (responseIterator.hasNext()) {
						recordsProcessed = InOutRoutines.bulkSave(responseIterator, this.getCancellationToken());
					} else {
						
						Exception exception = responseIterator.getLastException();
						logMessage(LogTypes.Informational,
								String.format("No records were read from response; iterator_error = %s", Exceptions.toString(exception)),
								requestBuilder.getRequestId());
						
						if (exception != null) {
							throw exception;
						}
					}
					logMessage(LogTypes.Informational,
							String.format("%s records processed", recordsProcessed),
							requestBuilder.getRequestId());
					
					Intent broadcastIntent = new Intent("com.lorvadex.attendance.bus.services.download_service.broadcasts.EVENT_ATTENDANCE_DOWNLOADED");
					sendBroadcast(broadcastIntent);
					
					// After attendance is saved, the event-ready check runs for this event, which
					// may mark it Completed and post the ready notification.
					checkAndNotifyEventReady(routeEventId);
				} catch (Exception e) {
					
					onException(e);
					
					if (responseIterator != null) {
						Exception exception = responseIterator.getLastException();
						logException(exception, this.getUid());
					}
					return false;
				} finally {
					Closeables.safeClose(responseIterator);				
					Closeables.safeClose(formattedResponse);
				}
				
				return true;
			}
		};
		
		// The row is scoped to the route event, not to the university, so the next InOut date
		// lookup for this event finds it.
		DownloadRoutines.create(requestBuilder.getRequestId(),
				_userId,
				univnum,
				routeEventId,
				EntityTypes.RouteEvent.name(),
				DownloadCategories.InOut.name(),
				_batchId, 
				FileExtensions.Json.getValue());
			
		return requestTask;
	}	

	/**
	 * Streams the members of one route event. A full download deletes that event's existing
	 * members, and only that event's, once the first record arrives.
	 */
	protected DownloadRequestTask prepareRouteEventMembersDownload(
		String univnum, 
		String routeId, 
		String routeEventId,
		final boolean clearBeforeSave) {

		final HttpRequestBuilder requestBuilder = _busHttpClient.prepareGetRouteEventMembersStreamRequest(univnum, routeId, routeEventId);
		final DownloadRequestTask requestTask = new DownloadRequestTask(requestBuilder, univnum, DownloadCategories.RouteEventMembers) {
			
			@Override
			protected boolean processRequestResult(
				Task<Void, HttpRequestStatus, HttpRequestProgress, FormattedHttpResponse<?>> getRequestTask, 
				FormattedHttpResponse<?> formattedResponse) throws Exception
			{
				
				JsonResponseIterator responseIterator = null;
				try {
					if (formattedResponse == null || !formattedResponse.isSuccessful()) {
						return false;
					}
					
					responseIterator = _busHttpClient.createResponseIterator(formattedResponse.getTransformedResponseStream(), 
						new TypeToken<EventMember>() {});
									
					int recordsProcessed = 0;
					if (responseIterator.hasNext()) {
						
						if (clearBeforeSave) {
							
							logMessage(LogTypes.Informational,
									"Clearing records before save...",
									requestBuilder.getRequestId());
							
							EventMemberRoutines.deleteForEvent(routeEventId, false);
						}						
						recordsProcessed = EventMemberRoutines.bulkInsert(responseIterator, this.getCancellationToken());
					} else {
						
						Exception exception = responseIterator.getLastException();
						logMessage(LogTypes.Informational,
								String.format("No records were read from response; iterator_error = %s", Exceptions.toString(exception)),
								requestBuilder.getRequestId());
						
						if (exception != null) {
							throw exception;
						}
					}
					logMessage(LogTypes.Informational,
							String.format("%s records processed", recordsProcessed),
							requestBuilder.getRequestId());
					
					Intent broadcastIntent = new Intent("com.lorvadex.attendance.bus.services.download_service.broadcasts.EVENT_MEMBERS_DOWNLOADED");
					sendBroadcast(broadcastIntent);
					
					checkAndNotifyEventReady(routeEventId);
				} catch (Exception e) {
					
					onException(e);
					
					if (responseIterator != null) {
						Exception exception = responseIterator.getLastException();
						logException(exception, this.getUid());
					}
					return false;
				} finally {
					Closeables.safeClose(responseIterator);				
					Closeables.safeClose(formattedResponse);
				}
				
				return true;
			}
		};
		
		DownloadRoutines.create(requestBuilder.getRequestId(),
				_userId,
				univnum,
				routeEventId,
				EntityTypes.RouteEvent.name(),
				DownloadCategories.RouteEventMembers.name(),
				_batchId,
				FileExtensions.Json.getValue());
			
		return requestTask;
	}	

	/**
	 * Streams all route events of the university. A full download deletes the university's events
	 * first, and a success triggers the university-ready check.
	 */
	protected DownloadRequestTask prepareRouteEventsDownload(
		String univnum,
		final boolean clearBeforeSave) {

		final HttpRequestBuilder requestBuilder = _busHttpClient.prepareGetRouteEventsStreamRequest(univnum);
		final DownloadRequestTask requestTask = new DownloadRequestTask(requestBuilder, univnum, DownloadCategories.RouteEvents) {
			
			@Override
			protected boolean processRequestResult(
				Task<Void, HttpRequestStatus, HttpRequestProgress, FormattedHttpResponse<?>> getRequestTask, 
				FormattedHttpResponse<?> formattedResponse) throws Exception
			{
				
				JsonResponseIterator responseIterator = null;
				try {
					if (formattedResponse == null || !formattedResponse.isSuccessful()) {
						return false;
					}
					
					responseIterator = _busHttpClient.createResponseIterator(formattedResponse.getTransformedResponseStream(), 
						new TypeToken<RouteEvent>() {});
									
					int recordsProcessed = 0;
					if (responseIterator.hasNext()) {
						
						if (clearBeforeSave) {
							
							logMessage(LogTypes.Informational,
									"Clearing records before save...",
									requestBuilder.getRequestId());
							
							RouteEventRoutines.deleteForUniversity(univnum, false);
						}
						
						recordsProcessed = RouteEventRoutines.bulkInsert(responseIterator, this.getCancellationToken());
					} else {
						
						Exception exception = responseIterator.getLastException();
						logMessage(LogTypes.Informational,
								String.format("No records were read from response; iterator_error = %s", Exceptions.toString(exception)),
								requestBuilder.getRequestId());
						
						if (exception != null) {
							throw exception;
						}
					}
					logMessage(LogTypes.Informational,
							String.format("%s records processed", recordsProcessed),
							requestBuilder.getRequestId());
					
					Intent broadcastIntent = new Intent("com.lorvadex.attendance.bus.services.download_service.broadcasts.EVENTS_DOWNLOADED");
					sendBroadcast(broadcastIntent);
					
					checkAndNotifyUniversityReady(univnum);
				} catch (Exception e) {
					
					onException(e);
					
					if (responseIterator != null) {
						Exception exception = responseIterator.getLastException();
						logException(exception, this.getUid());
					}
					return false;
				} finally {
					Closeables.safeClose(responseIterator);				
					Closeables.safeClose(formattedResponse);
				}
				
				return true;
			}
		};
		
		DownloadRoutines.create(requestBuilder.getRequestId(),
				_userId,
				univnum,
				univnum,
				EntityTypes.University.name(),
				DownloadCategories.RouteEvents.name(),
				_batchId, 
				FileExtensions.Json.getValue());
			
		return requestTask;
	}

	/**
	 * Streams the members assigned to the stops of one route. A full download deletes that route's
	 * stop members first, and the row is scoped to the Route entity.
	 */
	protected DownloadRequestTask prepareRouteStopMembersDownload(
		String univnum, 
		String routeId,
		final boolean clearBeforeSave) {

		final HttpRequestBuilder requestBuilder = _busHttpClient.prepareGetRouteStopMembersStreamRequest(univnum, routeId, null);
		final DownloadRequestTask requestTask = new DownloadRequestTask(requestBuilder, univnum, DownloadCategories.RouteStopMembers) {
			
			@Override
			protected boolean processRequestResult(
				Task<Void, HttpRequestStatus, HttpRequestProgress, FormattedHttpResponse<?>> getRequestTask, 
				FormattedHttpResponse<?> formattedResponse) throws Exception
			{
				
				JsonResponseIterator responseIterator = null;
				try {
					if (formattedResponse == null || !formattedResponse.isSuccessful()) {
						return false;
					}
					
					responseIterator = _busHttpClient.createResponseIterator(formattedResponse.getTransformedResponseStream(), 
						new TypeToken<RouteStopMember>() {});
									
					int recordsProcessed = 0;
					if (responseIterator.hasNext()) {
						
						if (clearBeforeSave) {
							
							logMessage(LogTypes.Informational,
									"Clearing records before save...",
									requestBuilder.getRequestId());
							
							// Only rows for this route are deleted, so stop members of other
							// routes stay.
							RouteStopMemberRoutines.deleteForRoute(routeId, false);
						}
						
						recordsProcessed = RouteStopMemberRoutines.bulkInsert(responseIterator, this.getCancellationToken());
					} else {
						
						Exception exception = responseIterator.getLastException();
						logMessage(LogTypes.Informational,
								String.format("No records were read from response; iterator_error = %s", Exceptions.toString(exception)),
								requestBuilder.getRequestId());
						
						if (exception != null) {
							throw exception;
						}
					}
					logMessage(LogTypes.Informational,
							String.format("%s records processed", recordsProcessed),
							requestBuilder.getRequestId());
					
					Intent broadcastIntent = new Intent("com.lorvadex.attendance.bus.services.download_service.broadcasts.ROUTE_STOP_MEMBERS_DOWNLOADED");
					sendBroadcast(broadcastIntent);
					
					checkAndNotifyEventReady(univnum);
				} catch (Exception e) {
					
					onException(e);
					
					if (responseIterator != null) {
						Exception exception = responseIterator.getLastException();
						logException(exception, this.getUid());
					}
					return false;
				} finally {
					Closeables.safeClose(responseIterator);				
					Closeables.safeClose(formattedResponse);
				}
				
				return true;
			}
		};
		
		DownloadRoutines.create(requestBuilder.getRequestId(),
				_userId,
				univnum,
				routeId,
				EntityTypes.Route.name(),
				DownloadCategories.RouteStopMembers.name(),
				_batchId, 
				FileExtensions.Json.getValue());
			
		return requestTask;
	}
	
	/**
	 * Streams the stops of one route. A full download deletes that route's stops before inserting,
	 * and the row is scoped to the Route entity.
	 */
	protected DownloadRequestTask prepareRouteStopsDownload(
		String univnum, 
		String routeId,
		final boolean clearBeforeSave) {

		final HttpRequestBuilder requestBuilder = _busHttpClient.prepareGetRouteStopsStreamRequest(univnum, routeId);
		final DownloadRequestTask requestTask = new DownloadRequestTask(requestBuilder, univnum, DownloadCategories.RouteStops) {
			
			@Override
			protected boolean processRequestResult(
				Task<Void, HttpRequestStatus, HttpRequestProgress, FormattedHttpResponse<?>> getRequestTask, 
				FormattedHttpResponse<?> formattedResponse) throws Exception
			{
				
				JsonResponseIterator responseIterator = null;
				try {
					if (formattedResponse == null || !formattedResponse.isSuccessful()) {
						return false;
					}
					
					responseIterator = _busHttpClient.createResponseIterator(formattedResponse.getTransformedResponseStream(), 
						new TypeToken<RouteStop>() {});
									
					int recordsProcessed = 0;
					if (responseIterator.hasNext()) {
						
						if (clearBeforeSave) {
							
							logMessage(LogTypes.Informational,
									"Clearing records before save...",
									requestBuilder.getRequestId());
							
							RouteStopRoutines.deleteForRoute(routeId, false);
						}
						
						recordsProcessed = RouteStopRoutines.bulkInsert(responseIterator, this.getCancellationToken());
					} else {
						
						Exception exception = responseIterator.getLastException();
						logMessage(LogTypes.Informational,
								String.format("No records were read from response; iterator_error = %s", Exceptions.toString(exception)),
								requestBuilder.getRequestId());
						
						if (exception != null) {
							throw exception;
						}
					}
					logMessage(LogTypes.Informational,
							String.format("%s records processed", recordsProcessed),
							requestBuilder.getRequestId());
					
					Intent broadcastIntent = new Intent("com.lorvadex.attendance.bus.services.download_service.broadcasts.ROUTE_STOPS_DOWNLOADED");
					sendBroadcast(broadcastIntent);
					
					checkAndNotifyEventReady(univnum);
				} catch (Exception e) {
					
					onException(e);
					
					if (responseIterator != null) {
						Exception exception = responseIterator.getLastException();
						logException(exception, this.getUid());
					}
					return false;
				} finally {
					Closeables.safeClose(responseIterator);				
					Closeables.safeClose(formattedResponse);
				}
				
				return true;
			}
		};
		
		DownloadRoutines.create(requestBuilder.getRequestId(),
				_userId,
				univnum,
				routeId,
				EntityTypes.Route.name(),
				DownloadCategories.RouteStops.name(),
				_batchId, 
				FileExtensions.Json.getValue());
			
		return requestTask;
	}	

	/**
	 * Streams the members of a university. The modified-since date narrows the request to changes,
	 * while clearBeforeSave decides whether the university's members are deleted once the first
	 * record arrives.
	 */
	protected DownloadRequestTask prepareUniversityMembersDownload(String univnum, @Nullable org.joda.time.DateTime modifiedSinceUtc, final boolean clearBeforeSave) {

		final HttpRequestBuilder requestBuilder = _busHttpClient.prepareGetUniversityMembersStreamRequest(univnum, modifiedSinceUtc);
		final DownloadRequestTask requestTask = new DownloadRequestTask(requestBuilder, univnum, DownloadCategories.UniversityMembers) {
			
			@Override
			protected boolean processRequestResult(
				Task<Void, HttpRequestStatus, HttpRequestProgress, FormattedHttpResponse<?>> getRequestTask, 
				FormattedHttpResponse<?> formattedResponse) throws Exception
			{
				
				JsonResponseIterator responseIterator = null;
				try {
					if (formattedResponse == null || !formattedResponse.isSuccessful()) {
						return false;
					}
					
					responseIterator = _busHttpClient.createResponseIterator(formattedResponse.getTransformedResponseStream(), 
						new TypeToken<UniversityMember>() {});
									
					int recordsProcessed = 0;
					if (responseIterator.hasNext()) {
						
						if (clearBeforeSave) {
							
							logMessage(LogTypes.Informational,
									"Clearing records before save...",
									requestBuilder.getRequestId());
							
							UniversityMemberRoutines.deleteForUniversity(univnum, false);
						}
						
						recordsProcessed = UniversityMemberRoutines.bulkInsert(responseIterator, this.getCancellationToken());
					} else {
						
						Exception exception = responseIterator.getLastException();
						logMessage(LogTypes.Informational,
								String.format("No records were read from response; iterator_error = %s", Exceptions.toString(exception)),
								requestBuilder.getRequestId());
						
						if (exception != null) {
							throw exception;
						}
					}
					logMessage(LogTypes.Informational,
							String.format("%s records processed", recordsProcessed),
							requestBuilder.getRequestId());
					
					Intent broadcastIntent = new Intent("com.lorvadex.attendance.bus.services.download_service.broadcasts.MEMBERS_DOWNLOADED");
					sendBroadcast(broadcastIntent);
					
					checkAndNotifyUniversityReady(univnum);
				} catch (Exception e) {
					
					onException(e);
					
					if (responseIterator != null) {
						Exception exception = responseIterator.getLastException();
						logException(exception, this.getUid());
					}
					return false;
				} finally {
					Closeables.safeClose(responseIterator);				
					Closeables.safeClose(formattedResponse);
				}
				
				return true;
			}
		};
		
		DownloadRoutines.create(requestBuilder.getRequestId(),
				_userId,
				univnum,
				univnum,
				EntityTypes.University.name(),
				DownloadCategories.UniversityMembers.name(),
				_batchId, 
				FileExtensions.Json.getValue());
			
		return requestTask;
	}
	
	/**
	 * Streams the universities available to the user and stamps each one with the current user id.
	 * On a full reload it also deletes the university-scoped members, route events and event
	 * members for the given univnum. The univnum may be null, as in the AllData branch.
	 */
	protected DownloadRequestTask prepareUniversitiesDownload(@Nullable final String univnum, final boolean clearBeforeSave) {
		
		final HttpRequestBuilder requestBuilder = _busHttpClient.prepareGetUniversitiesStreamRequest();
		final DownloadRequestTask downloadTask = new DownloadRequestTask(requestBuilder, univnum, DownloadCategories.Universities) 
		{

			@Override
			protected boolean processRequestResult(
				Task<Void, HttpRequestStatus, HttpRequestProgress, FormattedHttpResponse<?>> getRequestTask, 
				FormattedHttpResponse<?> formattedResponse)
			{
				
				JsonResponseIterator responseIterator = null;
				try {
					
					// Cancellation is checked before the response is inspected and again after
					// clearing, so a cancel can stop the batch between the delete and the insert.
					this.checkCancellationPending();
					if (formattedResponse == null || !formattedResponse.isSuccessful()) {
						return false;
					}
					
					responseIterator = _busHttpClient.createResponseIterator(formattedResponse.getTransformedResponseStream(), 
						new TypeToken<University>() {});
									
					int recordsProcessed = 0;
					if (responseIterator.hasNext()) {
						
						// Clear the user's universities and their related data.
						if (clearBeforeSave) {	
							
							logMessage(LogTypes.Informational,
									"Clearing records before save...",
									this.getUid());
							
							UniversityRoutines.deleteForUser(_userId, false);
							UniversityMemberRoutines.deleteForUniversity(univnum, true);
							RouteEventRoutines.deleteForUniversity(univnum, true);
							EventMemberRoutines.deleteForUniversity(univnum, true);
						}
						
						this.checkCancellationPending();
						
						// Each university is stamped with the current user id as it is read.
						recordsProcessed = UniversityRoutines.bulkInsert(new IteratorWrapper<University>(responseIterator) {

							@Override
							public boolean hasNext() {
								// Both methods go straight to the wrapped iterator, with no
								// filtering, so every parsed university is inserted.
								return _iterator.hasNext();
							}

							@Override
							public University next() { 
								
								University university = _iterator.next();
								// The user id is set on each record as it streams, so the rows can
								// be deleted later by deleteForUser.
								university.UserId = _userId;
								
								return university;
							}

							@Override
							public void remove() { }							
						} , 
						this.getCancellationToken());
					} else {
						
						Exception exception = responseIterator.getLastException();
						logMessage(LogTypes.Informational,
								String.format("No records were read from response; iterator_error = %s", Exceptions.toString(exception)),
								this.getUid());
						
						if (exception != null) {
							throw exception;
						}
					}
					logMessage(LogTypes.Informational,
							String.format("%s records processed", recordsProcessed),
							this.getUid());
					
					Intent broadcastIntent = new Intent("com.lorvadex.attendance.bus.services.download_service.broadcasts.UNIVERSITIES_DOWNLOADED");
					sendBroadcast(broadcastIntent);
					
				} catch (Exception e) {
					
					onException(e);
					if (responseIterator != null) {
						Exception exception = responseIterator.getLastException();
						logException(exception, this.getUid());
					}
					return false;
				} finally {
					// Both are closed in every case; here the response is closed before the
					// iterator that reads from it.
					Closeables.safeClose(formattedResponse);
					Closeables.safeClose(responseIterator);
				}
				
				return true;
			}
		};
		
		// The row is keyed by the task uid, scoped to the SystemUser entity with the user's id,
		// and carries the univnum as given, possibly null.
		DownloadRoutines.create(downloadTask.getUid(),
			_userId,
			univnum,
			_userId,
			EntityTypes.SystemUser.name(),
			DownloadCategories.Universities.name(), 
			_batchId, 
			FileExtensions.Json.getValue());
			
		return downloadTask;
	}

	@Override
	protected Boolean run(Void... params) {
		
		// The maximum is fixed from the request count before the loop. For example, with four
		// requests and the second cancelled beforehand, progress goes 1, 2, 3 of 4 and never
		// reaches the maximum.
		int progressMax = _requestTasks.size();
		try {
			try {
				// Setting InProgress first lets the finally block tell a normal finish apart from
				// a cancel or failure that was set inside the loop.
				setStatus(TaskStatuses.InProgress, true);
				
				_progress = new BoundedProgress<Integer>(0, progressMax);
				setProgress(_progress, true);
				
				for (final DownloadRequestTask requestTask : _requestTasks) {
					
					// A batch cancel sets Canceled and stops the loop, leaving the remaining
					// requests unrun. Their rows are still updated by updateDownloadRecords below.
					if (this.isCancellationPending()) {
						setStatus(TaskStatuses.Canceled, true);
						break;
					}
					
					// A request cancelled on its own through cancelDownload is skipped and not
					// counted in progress.
					if (requestTask.isCancellationPending()) {
						continue;
					}
					
					final String downloadId = requestTask.getUid();
					// This handler records an error for any exception the task framework routes to
					// it, and logs it under the request's uid.
					requestTask.setExceptionHandler(new IExceptionHandler() {					
							
						@Override
						public void onException(Throwable error) {
							
							logException(error, downloadId);
							_requestErrors.put(downloadId, true);
						}
						
					});
					// The batch waits for each request to finish before starting the next, so the
					// requests never run concurrently.
					requestTask.executeSynchronously();
					
					((BoundedProgress) _progress).Progress = (int) _progress.Progress + 1;	
					// The raw cast allows the Integer progress to be reassigned in place; each
					// finished request adds exactly one.
					setProgress(_progress, true);
				}
			} catch (Exception e) {
				// An exception thrown here, outside a request's own catch, aborts the remaining
				// requests and marks the batch Failed.
				onException(e);
				setStatus(TaskStatuses.Failed, true);			
			}
			try {
				// The rows are reconciled even after a failure or a cancel, and any exception from
				// this step is only logged.
				this.updateDownloadRecords();
			} catch (Exception e) {
				onException(e);
			}
		} finally {
			// Only a batch still InProgress is promoted to Completed; Canceled and Failed remain
			// as they were.
			if (_status == TaskStatuses.InProgress) {
				setStatus(TaskStatuses.Completed, true);				
			}
		}
		
		// The result comes from the request results alone, so a cancelled batch whose executed
		// requests all returned true still reports true.
		return this.getAggregateResult();
	}
	
	protected void sendBroadcast(Intent broadcastIntent) {
		
		// LocalBroadcastManager delivers only to receivers registered inside this app's process.
		LocalBroadcastManager.getInstance(App.getContext())
			.sendBroadcast(broadcastIntent);
	}
	
	/**
	 * Both paths are made canonical, which resolves ".." and symbolic links, before the prefix
	 * comparison. The trailing separator keeps "/a/photos2/x" from matching the directory
	 * "/a/photos". The directory itself is not counted as inside, since its canonical path has no
	 * trailing separator.
	 */
	private static boolean isWithinDirectory(File directory, File file) throws IOException {
		String directoryPath = directory.getCanonicalPath();
		if (!directoryPath.endsWith(File.separator)) {
			directoryPath = directoryPath + File.separator;
		}
		return file.getCanonicalPath().startsWith(directoryPath);
	}
	
	protected void updateDownloadRecord(
		@NonNull String downloadId,
		@Nullable DownloadStatuses status,
		@Nullable org.joda.time.DateTime dateStartedUtc,
		@Nullable org.joda.time.DateTime dateCompletedUtc)
	{
		// A null status or a null date is passed through as is; what DownloadRoutines.update does
		// with nulls is up to that routine.
		DownloadRoutines.update(downloadId, status, dateStartedUtc, dateCompletedUtc);
	}

	/**
	 * A batch that ended Failed or Canceled forces that status, with the current time as
	 * completion, onto every request row. Otherwise each request's own execution status decides,
	 * and the completion time passed is null. For example, in a Completed batch, a request that
	 * completed with false is written as Failed.
	 */
	protected void updateDownloadRecord(DownloadRequestTask requestTask) {
		
		final DownloadStatuses status;
		org.joda.time.DateTime dateCompletedUtc = null; 
		switch (this.getStatus()) {
		case Failed:
			status = DownloadStatuses.Failed;
			dateCompletedUtc = org.joda.time.DateTime.now();
			break;
		case Canceled:
			status = DownloadStatuses.Canceled;
			dateCompletedUtc = org.joda.time.DateTime.now();
			break;
		default:
			status = null;
			break;
		}
		
		// Without a batch-level outcome, the request task's own execution status decides.
		DownloadStatuses resolvedStatus = null;
		if (status == null) {
			// There is no default case, so an execution status not listed here leaves
			// resolvedStatus null, and null is passed on to the update.
			switch (requestTask.getExecutionStatus()) {
			case Completed:
				boolean result = Booleans.isTrue(requestTask.getResult());
				resolvedStatus = result ? DownloadStatuses.Completed : DownloadStatuses.Failed;
				
				break;
			case Canceled:
			case Canceling:
				resolvedStatus = DownloadStatuses.Canceled;
				
				break;
			case Failed:
				resolvedStatus = DownloadStatuses.Failed;
				break;
			case Completing:
			case Starting:
			case Started:
				resolvedStatus = DownloadStatuses.InProgress;
				
				break;
			case Pending:
				resolvedStatus = DownloadStatuses.Pending;
				
				break;
			}
		} else {
			resolvedStatus = status;
		}

		this.updateDownloadRecord(requestTask.getUid(), resolvedStatus, null, dateCompletedUtc);
	}
	
	protected void updateDownloadRecords() {
		
		// One update per request task, in list order, including requests that were skipped or
		// never reached.
		for (DownloadRequestTask downloadRequestTask : _requestTasks) {
			this.updateDownloadRecord(downloadRequestTask);
		}
	}

}
