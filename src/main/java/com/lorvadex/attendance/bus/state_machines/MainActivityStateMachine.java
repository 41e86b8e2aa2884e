/*
 * Drives the main screen through three nested stages: load the list of universities, load the
 * selected university's data, then load the selected route event's data. It does this as a
 * hierarchical state machine kept as a process-wide singleton. Each synchronize method queues a
 * Task on ConcurrentTaskService. That task's start listener fires the Refresh and Check triggers,
 * the inner DownloadTask's start listener fires the Synchronize trigger, and completion fires a
 * Ready, Failed or Canceled trigger and then calls processStateMachine. processStateMachine
 * notifies IStateListener for the current state, and for the NotReady states it starts the next
 * synchronization itself. The selected university and event live in one shared
 * RouteEventStateHandler. The task fields keep a second task of the same kind from being queued
 * while one is still unavailable for execution.
 */
package com.lorvadex.attendance.bus.state_machines;

import com.lorvadex.attendance.bus.App;
import com.lorvadex.attendance.bus.R;
import com.lorvadex.attendance.bus.common.Preferences;
import com.lorvadex.attendance.bus.common.logging.LogUtility;
import com.lorvadex.attendance.bus.common.networking.NetworkUtility;
import com.lorvadex.attendance.bus.databases.routines.MemberPhotoRoutines;
import com.lorvadex.attendance.bus.databases.routines.RouteEventRoutines;
import com.lorvadex.attendance.bus.databases.routines.UniversityRoutines;
import com.lorvadex.attendance.bus.intents.DownloadIntent;
import com.lorvadex.attendance.bus.models.downloads.DownloadCategories;
import com.lorvadex.attendance.bus.models.routes.RouteEvent;
import com.lorvadex.attendance.bus.models.universities.University;
import com.lorvadex.attendance.bus.services.ConcurrentTaskService;
import com.lorvadex.attendance.bus.services.DownloadService;
import com.lorvadex.attendance.bus.services.SynchronizationService;
import com.lorvadex.attendance.bus.state_handlers.RouteEventStateHandler;
import com.lorvadex.attendance.bus.tasks.DownloadTask;
import com.lorvadex.device.services.TaskPriorities;
import com.lorvadex.utilities.Booleans;
import com.lorvadex.utilities.Strings;
import com.lorvadex.utilities.delegates.Action1;
import com.lorvadex.utilities.tasks.AggregateCancellationToken;
import com.lorvadex.utilities.tasks.BasicTaskListener;
import com.lorvadex.utilities.tasks.BoundedProgress;
import com.lorvadex.utilities.tasks.Task;
import com.lorvadex.utilities.tasks.TaskCompletedEventArgs;
import com.lorvadex.utilities.tasks.TaskFailedEventArgs;
import com.lorvadex.utilities.tasks.TaskStartingEventArgs;

import org.joda.time.DateTime;

/**
 * The three type arguments are the state enum, the trigger enum and the listener type that
 * notifyListeners dispatches to. All transitions are declared once in the constructor through
 * configure, permit, permitReentry and substateOf.
 */
public class MainActivityStateMachine extends AsynchronousStateMachineBase<MainActivityStateMachine.States, MainActivityStateMachine.Triggers, MainActivityStateMachine.IStateListener> {

	// #region Constants

	public static final String TAG = "MainActivityStateMachine";

	// #endregion Constants

	// #region States

	public enum States {
		/**
		 * Each stage has the same shape: NotReady, then Checking, with Synchronizing nested inside
		 * Checking, then SyncFailed or SyncCanceled, which are nested under NotReady, and finally
		 * Ready. The constructor makes UniversitySelected a substate of UniversitiesReady and
		 * EventSelected a substate of UniversityDataReady, so the three stages nest one inside the
		 * next.
		 */
		UniversitiesNotReady, CheckingUniversitiesReady, SynchronizingUniversities, UniversitiesSyncFailed,
			UniversitiesSyncCanceled, UniversitiesReady,
		UniversitySelected,
		UniversityDataNotReady, CheckingUniversityDataReady, SynchronizingUniversityData, UniversityDataSyncFailed,
			UniversityDataSyncCanceled, UniversityDataReady,
		EventSelected,
		EventDataNotReady, CheckingEventDataReady, SynchronizingEventData, EventDataSyncFailed, EventDataSyncCanceled,
			EventDataReady,
		EventEnded
	}

	// #endregion States

	// #region Triggers

	public enum Triggers {
		/**
		 * Each Refresh trigger moves a Ready state back to its NotReady state. processStateMachine
		 * checks for that previous trigger so that a sync already starting does not start a second
		 * one. Each Check trigger enters the Checking state, and each Synchronize trigger is fired
		 * only when a DownloadTask actually starts.
		 */
		CheckUniversitiesReady, UniversitiesReady, UniversitiesNotReady, UniversitiesSyncCanceled,
			UniversitiesSyncFailed, RefreshUniversities, SynchronizeUniversities,
		UniversitySelected,
		CheckUniversityDataReady, UniversityDataReady, UniversityDataNotReady, UniversityDataSyncCanceled,
			UniversityDataSyncFailed, RefreshUniversityData, SynchronizeUniversityData,
		CheckEventDataReady, EventDataReady, EventDataNotReady, EventDataSyncCanceled, EventDataSyncFailed,
			RefreshEventData, SynchronizeEventData,
		EventSelected,
		EventEnded
	}

	// #endregion Triggers

	// #region Types

	public interface IStateListener {
		/**
		 * Callbacks are delivered through notifyListeners. Most run from processStateMachine for
		 * the matching state. onRefreshDataFailed and onMemberPhotosSyncFailed come straight from
		 * task completion listeners and change no state.
		 */
		void onCheckingEventDataReady();
		void onCheckingUniversitiesReady();
		void onCheckingUniversityDataReady();
		void onEventDataNotReady();
		void onEventDataReady();
		void onEventDataSyncCanceled();
		/**
		 * screenLockVisible comes from arguments[0] of processStateMachine. The sync completion
		 * listeners fill it with their checkAllData flag, so it is true only for a forced refresh.
		 */
		void onEventDataSyncFailed(SynchronizeDataResultTypes resultType, boolean screenLockVisible);
		void onEventEnded(RouteEvent newEvent);
		void onEventSelected(RouteEvent newEvent);
		/**
		 * Receives the photos task's checkAllData as screenLockVisible. The two internal callers
		 * both pass false.
		 */
		void onMemberPhotosSyncFailed(SynchronizeDataResultTypes result, boolean screenLockVisible);
		/**
		 * Called only from refreshAllDataAsync when the aggregate download does not succeed, and
		 * screenLockVisible is always true there.
		 */
		void onRefreshDataFailed(SynchronizeDataResultTypes result, boolean screenLockVisible);
		void onSynchronizingEventData();
		void onSynchronizingUniversities();
		void onSynchronizingUniversityData();
		void onUniversitiesNotReady();
		void onUniversitiesReady();
		void onUniversitiesSyncCanceled();
		void onUniversitiesSyncFailed(SynchronizeDataResultTypes result, boolean screenLockVisible);
		void onUniversityDataNotReady();
		void onUniversityDataReady();
		void onUniversityDataSyncCanceled();
		void onUniversityDataSyncFailed(SynchronizeDataResultTypes result, boolean screenLockVisible);
		void onUniversitySelected(University newValue);
	}

	/**
	 * Every sync task returns one of these values. Successful is also returned when no download
	 * was needed at all. Canceled and Error are told apart by checking cancellation of either the
	 * outer task or the DownloadTask.
	 */
	public enum SynchronizeDataResultTypes {
		Unknown, DownloadCanceled, DownloadError, NetworkUnavailable, NotOnWifi, Successful
	}

	// #endregion Types

	// #region Fields

	private Task<Void, String, Void, SynchronizeDataResultTypes> _refreshAllDataTask;

	/**
	 * Volatile because it may be read and written from different threads. Nothing in this class
	 * reads it apart from its getter.
	 */
	private volatile boolean _hasAcknowledgedNotUsingWifi = false;

	/* Child State Handlers */
	private RouteEventStateHandler _eventStateHandler;

	/**
	 * Each field points at the most recent task of its kind. A synchronize method replaces it only
	 * when it is null or reports isAvailableForExecution, so repeated calls while a task is queued
	 * or running do nothing. The SyncFailed cases in processStateMachine set the event,
	 * universities and university-data fields back to null after reporting their result.
	 */
	private Task<Void, String, Void, SynchronizeDataResultTypes> _synchronizeEventDataTask;
	private Task<Void, String, Void, SynchronizeDataResultTypes> _synchronizeMemberPhotosTask;
	private Task<Void, String, Void, SynchronizeDataResultTypes> _synchronizeUniversitiesTask;
	private Task<Void, String, Void, SynchronizeDataResultTypes> _synchronizeUniversityDataTask;

	/* Singleton */
	private static final Object _instanceLock = new Object();

	/**
	 * Created lazily under _instanceLock by getInstance and cleared under the same lock by
	 * disposeInstance.
	 */
	private static MainActivityStateMachine _instance;
	// #endregion Fields

	// #region Constructors

	public MainActivityStateMachine() {
		// Starts in UniversitiesNotReady and hands the application-wide cancellation token to the
		// base class. Tasks built with getCancellationToken() therefore stop when the application
		// token is canceled.
		super(
				MainActivityStateMachine.States.UniversitiesNotReady,
				ApplicationStateMachine.getInstance().getAppCancellationToken());

		// The only holder of the selected university and event. The getters, the sync tasks and
		// the selection methods all read from and write to this one handler.
		_eventStateHandler = new RouteEventStateHandler();

		// First select a University and then select an Event
		this.configure(States.UniversitiesNotReady).permit(Triggers.CheckUniversitiesReady, States.CheckingUniversitiesReady).permitReentry(Triggers.UniversitiesNotReady);
		// From CheckingUniversitiesReady the universities task can move to
		// SynchronizingUniversities when a download starts, to UniversitiesSyncFailed, or to
		// UniversitiesReady. The completion listener chooses between those last two.
		this.configure(States.CheckingUniversitiesReady).substateOf(States.UniversitiesNotReady).permit(Triggers.SynchronizeUniversities, States.SynchronizingUniversities).permit(Triggers.UniversitiesSyncFailed, States.UniversitiesSyncFailed).permit(Triggers.UniversitiesReady, States.UniversitiesReady);
		// SynchronizingUniversities is nested inside Checking, so the completion listener's
		// isInState(CheckingUniversitiesReady) test is made while the download is still running.
		this.configure(States.SynchronizingUniversities).substateOf(States.CheckingUniversitiesReady);
		this.configure(States.UniversitiesSyncCanceled).substateOf(States.UniversitiesNotReady);
		this.configure(States.UniversitiesSyncFailed).substateOf(States.UniversitiesNotReady);
		// UniversitiesReady is where a university is chosen. RefreshUniversities is fired here by
		// the universities task's start listener, before it fires CheckUniversitiesReady.
		this.configure(States.UniversitiesReady).permit(Triggers.RefreshUniversities, States.UniversitiesNotReady).permit(Triggers.UniversitiesNotReady, States.UniversitiesNotReady).permit(Triggers.UniversitySelected, States.UniversitySelected).permitReentry(Triggers.UniversitiesReady);
		// UniversitySelected has only one exit. processStateMachine fires UniversityDataNotReady
		// as soon as it reaches this state, which starts the university data sync.
		this.configure(States.UniversitySelected).substateOf(States.UniversitiesReady).permit(Triggers.UniversityDataNotReady, States.UniversityDataNotReady).permitReentry(Triggers.UniversitySelected);
		this.configure(States.UniversityDataNotReady).substateOf(States.UniversitySelected).permit(Triggers.CheckUniversityDataReady, States.CheckingUniversityDataReady).permitReentry(Triggers.UniversityDataNotReady);
		this.configure(States.CheckingUniversityDataReady).substateOf(States.UniversityDataNotReady).permit(Triggers.SynchronizeUniversityData, States.SynchronizingUniversityData).permit(Triggers.UniversityDataSyncFailed, States.UniversityDataSyncFailed).permit(Triggers.UniversityDataReady, States.UniversityDataReady);
		this.configure(States.SynchronizingUniversityData).substateOf(States.CheckingUniversityDataReady);
		this.configure(States.UniversityDataSyncCanceled).substateOf(States.UniversityDataNotReady);
		this.configure(States.UniversityDataSyncFailed).substateOf(States.UniversityDataNotReady);
		// UniversityDataReady is the point where events are chosen. setSelectedEventAsync fires
		// EventSelected, EventEnded or UniversityDataReady, depending on the new event.
		this.configure(States.UniversityDataReady).substateOf(States.UniversitySelected).permit(Triggers.RefreshUniversityData, States.UniversityDataNotReady).permit(Triggers.EventEnded, States.EventEnded).permit(Triggers.EventSelected, States.EventSelected).permitReentry(Triggers.UniversityDataReady);

		// Event Selected
		this.configure(States.EventSelected).substateOf(States.UniversityDataReady).permit(Triggers.EventDataNotReady, States.EventDataNotReady).permitReentry(Triggers.EventSelected);
		// EventEnded is only a passing state. processStateMachine notifies onEventEnded and then
		// fires UniversityDataReady to go back up.
		this.configure(States.EventEnded).substateOf(States.UniversityDataReady).permit(Triggers.UniversityDataReady, States.UniversityDataReady).permitReentry(Triggers.EventEnded);
		this.configure(States.EventDataNotReady).substateOf(States.EventSelected).permit(Triggers.CheckEventDataReady, States.CheckingEventDataReady).permitReentry(Triggers.EventDataNotReady);
		// Unlike the two stages above, this Checking state also permits the SyncCanceled trigger,
		// so a canceled event download moves to EventDataSyncCanceled.
		this.configure(States.CheckingEventDataReady).substateOf(States.EventDataNotReady).permit(Triggers.SynchronizeEventData, States.SynchronizingEventData).permit(Triggers.EventDataSyncFailed, States.EventDataSyncFailed).permit(Triggers.EventDataSyncCanceled, States.EventDataSyncCanceled).permit(Triggers.EventDataReady, States.EventDataReady);
		this.configure(States.SynchronizingEventData).substateOf(States.CheckingEventDataReady);
		this.configure(States.EventDataSyncCanceled).substateOf(States.EventDataNotReady);
		this.configure(States.EventDataSyncFailed).substateOf(States.EventDataNotReady);
		// EventSelected is permitted from EventDataReady, so one event can be replaced by another
		// without passing through UniversityDataReady.
		this.configure(States.EventDataReady).substateOf(States.EventSelected).permit(Triggers.RefreshEventData, States.EventDataNotReady).permit(Triggers.EventSelected, States.EventSelected).permitReentry(Triggers.EventDataReady);
	}

	// #endregion Constructors

	// #region Methods

	public static void disposeInstance() {
		// Disposes the singleton and clears it under the lock. The next getInstance() call builds
		// a new machine with a fresh configuration in UniversitiesNotReady.
		synchronized (_instanceLock) {
			if (_instance != null) {
				_instance.dispose();
				_instance = null;
			}
		}
	}

	public boolean getHasAcknowledgedNotUsingWifi() {
		return _hasAcknowledgedNotUsingWifi;
	}

	public static MainActivityStateMachine getInstance() {
		return getInstance(true);
	}

	/**
	 * Double-checked creation: the outer null test avoids taking the lock once an instance exists,
	 * and the inner test stops two threads from both constructing one. With createIfNull false, it
	 * returns null when no instance exists.
	 */
	public static MainActivityStateMachine getInstance(final boolean createIfNull) {
		if (_instance == null && createIfNull) {
			synchronized (_instanceLock) {
				if (_instance == null)
					_instance = new MainActivityStateMachine();
			}
		}

		return _instance;
	}

	public RouteEventStateHandler getRouteEventStateHandler() {
		return _eventStateHandler;
	}

	/**
	 * Returns null when no event is selected, for example after reset or after
	 * setSelectedEventAsync(null).
	 */
	public RouteEvent getSelectedEvent() {
		return _eventStateHandler.getEvent();
	}

	public University getSelectedUniversity() {
		return _eventStateHandler.getUniversity();
	}

	/**
	 * Cancels all three data tasks first and only then waits on each one. Because of that order
	 * the downloads wind down together instead of one after another.
	 */
	private Task<Void, Void, Void, Void> getCancelDataDownloadsTask() {
		return new Task<Void, Void, Void, Void>() {
			@Override
			protected Void run(final Void ... params) throws Exception {
				if (_synchronizeUniversityDataTask != null)
					_synchronizeUniversityDataTask.cancel();
				if (_synchronizeEventDataTask != null)
					_synchronizeEventDataTask.cancel();
				if(_synchronizeMemberPhotosTask != null)
					_synchronizeMemberPhotosTask.cancel();

				if (_synchronizeUniversityDataTask != null)
					_synchronizeUniversityDataTask.awaitResult();
				if (_synchronizeEventDataTask != null)
					_synchronizeEventDataTask.awaitResult();
				if(_synchronizeMemberPhotosTask != null)
					_synchronizeMemberPhotosTask.awaitResult();

				return null;
			}
		};
	}

	/**
	 * Queued by setSelectedEventAsync ahead of its continuation. The previous event's sync has
	 * therefore stopped before the handler's event is replaced.
	 */
	private Task<Void, Void, Void, Void> getCancelEventDataDownloadTask() {
		return new Task<Void, Void, Void, Void>() {
			@Override
			protected Void run(final Void ... params) throws Exception {
				if (_synchronizeEventDataTask != null)
					_synchronizeEventDataTask.cancel();

				if (_synchronizeEventDataTask != null)
					_synchronizeEventDataTask.awaitResult();

				return null;
			}
		};
	}

	private Task<Void, Void, Void, Void> getCancelUniversitiesDownloadTask() {
		return new Task<Void, Void, Void, Void>() {
			@Override
			protected Void run(final Void ... params) throws Exception {
				if (_synchronizeUniversitiesTask != null)
					_synchronizeUniversitiesTask.cancel();

				if (_synchronizeUniversitiesTask != null)
					_synchronizeUniversitiesTask.awaitResult();

				return null;
			}
		};
	}

	private Task<Void, Void, Void, Void> getCancelUniversityDataDownloadTask() {
		return new Task<Void, Void, Void, Void>() {
			@Override
			protected Void run(final Void ... params) throws Exception {
				if (_synchronizeUniversityDataTask != null)
					_synchronizeUniversityDataTask.cancel();

				if (_synchronizeUniversityDataTask != null)
					_synchronizeUniversityDataTask.awaitResult();

				return null;
			}
		};
	}

	/**
	 * Returns false when no task has been created yet, or when the field was set back to null
	 * after a reported failure.
	 */
	public boolean isDownloadingEventData() {
		return _synchronizeEventDataTask != null &&
				_synchronizeEventDataTask.isExecuting();
	}

	public boolean isDownloadingUniversities() {
		return _synchronizeUniversitiesTask != null &&
				_synchronizeUniversitiesTask.isExecuting();
	}

	public boolean isDownloadingUniversityData() {
		return _synchronizeUniversityDataTask != null &&
				_synchronizeUniversityDataTask.isExecuting();
	}

	@Override
	public void processStateMachine(final Object ... arguments) {
		// Every case runs under Lock. Java monitors are reentrant, so the recursive
		// processStateMachine calls after a fire get the lock again on the same thread without
		// deadlocking.
		synchronized (Lock) {
			switch (getState()) {
				case CheckingEventDataReady:
					notifyListeners(new Action1<IStateListener>() {
						@Override
						public void invoke(final IStateListener listener) {
							listener.onCheckingEventDataReady();
						}
					});
					break;
				case CheckingUniversitiesReady:
					notifyListeners(new Action1<IStateListener>() {
						@Override
						public void invoke(final IStateListener listener) {
							listener.onCheckingUniversitiesReady();
						}
					});
					break;
				case CheckingUniversityDataReady:
					notifyListeners(new Action1<IStateListener>() {
						@Override
						public void invoke(final IStateListener listener) {
							listener.onCheckingUniversityDataReady();
						}
					});
					break;
				// Reached when an event has just been selected, after a failed sync with no task
				// left, or after RefreshEventData. The automatic sync passes checkAllData false,
				// so it downloads only when RouteEventRoutines reports the data not ready, and it
				// honours the Wi-Fi-only preference.
				case EventDataNotReady:
					notifyListeners(new Action1<IStateListener>() {
						@Override
						public void invoke(final IStateListener listener) {
							listener.onEventDataNotReady();
						}
					});
                /* We don't want to refresh the data if the previous trigger was a RefreshData trigger */
					if (!Triggers.RefreshEventData.equals(getPreviousTrigger()))
						MainActivityStateMachine.this.synchronizeEventDataAsync(false, true);
					break;
				case EventDataReady:
					notifyListeners(new Action1<IStateListener>() {
						@Override
						public void invoke(final IStateListener listener) {
							listener.onEventDataReady();
						}
					});
					break;
				case EventDataSyncCanceled:
					notifyListeners(new Action1<IStateListener>() {
						@Override
						public void invoke(final IStateListener listener) {
							listener.onEventDataSyncCanceled();
						}
					});
					break;
				case EventDataSyncFailed:
					// The anonymous listener reads _result when it is constructed, before
					// notifyListeners runs, so the finally block can safely set the field to null
					// afterwards. arguments[0] is the checkAllData that the completion listener
					// passed in.
					if (_synchronizeEventDataTask != null) {
						try {
							notifyListeners(new Action1<IStateListener>() {
								private SynchronizeDataResultTypes _result = _synchronizeEventDataTask.getResult();

								@Override
								public void invoke(final IStateListener listener) {
									listener.onEventDataSyncFailed(_result, Booleans.isTrue((Boolean)arguments[0]));
								}
							});
						}
						finally {
							MainActivityStateMachine.this._synchronizeEventDataTask = null;
						}
					} else {
						fire(Triggers.EventDataNotReady);
						processStateMachine();
					}
					break;
				// The event is captured from the handler before the state changes.
				// setSelectedEventAsync has already stored the new ended event there, so that
				// event is what listeners receive.
				case EventEnded:
					notifyListeners(new Action1<IStateListener>() {
						private RouteEvent _selectedEvent = MainActivityStateMachine.this._eventStateHandler.getEvent();

						@Override
						public void invoke(final IStateListener listener) {
							listener.onEventEnded(_selectedEvent);
						}
					});

					// Goes back to UniversityDataReady. The recursive call then notifies
					// onUniversityDataReady.
					fire(Triggers.UniversityDataReady);
					processStateMachine();
					break;
				// Example: the user picks a route while in UniversityDataReady. EventSelected
				// notifies onEventSelected, fires EventDataNotReady and recurses, and that case
				// queues synchronizeEventDataAsync(false, true).
				case EventSelected:
					notifyListeners(new Action1<IStateListener>() {
						private RouteEvent _selectedEvent = MainActivityStateMachine.this._eventStateHandler.getEvent();

						@Override
						public void invoke(final IStateListener listener) {
							listener.onEventSelected(_selectedEvent);
						}
					});

					fire(Triggers.EventDataNotReady);
					processStateMachine();
					break;
				// Reached only on a later processStateMachine call. The DownloadTask start
				// listeners that fire the Synchronize triggers do not process the machine
				// themselves.
				case SynchronizingEventData:
					notifyListeners(new Action1<IStateListener>() {
						@Override
						public void invoke(final IStateListener listener) {
							listener.onSynchronizingEventData();
						}
					});
					break;
				case SynchronizingUniversities:
					notifyListeners(new Action1<IStateListener>() {
						@Override
						public void invoke(final IStateListener listener) {
							listener.onSynchronizingUniversities();
						}
					});
					break;
				case SynchronizingUniversityData:
					notifyListeners(new Action1<IStateListener>() {
						@Override
						public void invoke(final IStateListener listener) {
							listener.onSynchronizingUniversityData();
						}
					});
					break;
				// Also reached through restart and reset. Unless the previous trigger was
				// RefreshUniversities, it queues a universities sync that downloads only when
				// UniversityRoutines.needsDailyDownload says so, or when checkAllData is set.
				case UniversitiesNotReady:
					notifyListeners(new Action1<IStateListener>() {
						@Override
						public void invoke(final IStateListener listener) {
							listener.onUniversitiesNotReady();
						}
					});
                /* We don't want to refresh the data if the previous trigger was a RefreshData trigger */
					if (!Triggers.RefreshUniversities.equals(getPreviousTrigger()))
						MainActivityStateMachine.this.synchronizeUniversitiesAsync(false, true);
					break;
				case UniversitiesReady:
					notifyListeners(new Action1<IStateListener>() {
						@Override
						public void invoke(final IStateListener listener) {
							listener.onUniversitiesReady();
						}
					});
					break;
				case UniversitiesSyncCanceled:
					notifyListeners(new Action1<IStateListener>() {
						@Override
						public void invoke(final IStateListener listener) {
							listener.onUniversitiesSyncCanceled();
						}
					});
					break;
				// Same pattern as EventDataSyncFailed. When no task remains, firing
				// UniversitiesNotReady makes the recursive call start a new universities sync.
				case UniversitiesSyncFailed:
					if (_synchronizeUniversitiesTask != null) {
						try {
							notifyListeners(new Action1<IStateListener>() {
								private SynchronizeDataResultTypes _result = _synchronizeUniversitiesTask.getResult();

								@Override
								public void invoke(final IStateListener listener) {
									listener.onUniversitiesSyncFailed(_result, Booleans.isTrue((Boolean)arguments[0]));
								}
							});
						} finally {
							MainActivityStateMachine.this._synchronizeUniversitiesTask = null;
						}
					} else {
						fire(Triggers.UniversitiesNotReady);
						processStateMachine();
					}
					break;
				case UniversityDataNotReady:
					notifyListeners(new Action1<IStateListener>() {
						@Override
						public void invoke(final IStateListener listener) {
							listener.onUniversityDataNotReady();
						}
					});
                /* We don't want to refresh the data if the previous trigger was a RefreshData trigger */
					if (!Triggers.RefreshUniversityData.equals(getPreviousTrigger()))
						MainActivityStateMachine.this.synchronizeUniversityDataAsync(false, true);
					break;
				case UniversityDataReady:
					notifyListeners(new Action1<IStateListener>() {
						@Override
						public void invoke(final IStateListener listener) {
							listener.onUniversityDataReady();
						}
					});
					break;
				case UniversityDataSyncCanceled:
					notifyListeners(new Action1<IStateListener>() {
						@Override
						public void invoke(final IStateListener listener) {
							listener.onUniversityDataSyncCanceled();
						}
					});
					break;
				// Unlike the other two failure cases, there is no else branch here. When the field
				// is already null, nothing is notified or fired.
				case UniversityDataSyncFailed:
					if (_synchronizeUniversityDataTask != null) {
						try {
							notifyListeners(new Action1<IStateListener>() {
								private SynchronizeDataResultTypes _result = _synchronizeUniversityDataTask.getResult();

								@Override
								public void invoke(final IStateListener listener) {
									listener.onUniversityDataSyncFailed(_result, Booleans.isTrue((Boolean)arguments[0]));
								}
							});
						}
						finally {
							MainActivityStateMachine.this._synchronizeUniversityDataTask = null;
						}
					}
					break;
				// Captures the university that setSelectedUniversityAsync just stored, then moves
				// straight on to UniversityDataNotReady so that its data sync starts.
				case UniversitySelected:
					notifyListeners(new Action1<IStateListener>() {
						private University _university = MainActivityStateMachine.this._eventStateHandler.getUniversity();

						@Override
						public void invoke(final IStateListener listener) {
							listener.onUniversitySelected(_university);
						}
					});

					fire(Triggers.UniversityDataNotReady);
					processStateMachine();
					break;
				default:
					break;
			}
		}
	}

	/**
	 * With checkAllData set, a single AllData download carries the selected university and event
	 * ids, if any, and fires no state triggers. Only onRefreshDataFailed or a log entry reports
	 * how it went. Otherwise it forces a universities sync by passing true as that method's
	 * checkAllData. The synchronized modifier locks this object, which is a different monitor from
	 * Lock.
	 */
	public synchronized void refreshAllDataAsync(final boolean checkAllData, final boolean checkWifiPreference) {
		if (checkAllData) {
			// Queues a new aggregate refresh only when none exists or the previous one reports it
			// is available for execution. Otherwise the call does nothing.
			if (_refreshAllDataTask == null || _refreshAllDataTask.isAvailableForExecution()) {
				final String username = ApplicationStateMachine.getInstance().getUserSession().getUsername();
				// Without a logged-in username no download can be addressed, so nothing is queued
				// and no listener is told.
				if (Strings.isNullOrWhitespace(username)) {
					return;
				}

				_refreshAllDataTask = new Task<Void, String, Void, SynchronizeDataResultTypes>(getCancellationToken()) {
					@Override
					protected SynchronizeDataResultTypes run(final Void ... params) throws Exception {
						/* Only download the new data if we have a network connection */
						if (NetworkUtility.isNetworkAvailable()) {
							// The download goes ahead if the Wi-Fi check is skipped, if the user
							// does not restrict syncing to Wi-Fi, or if the device is on Wi-Fi.
							// Example: checkWifiPreference true, Wi-Fi-only true, on mobile data
							// gives NotOnWifi without any download.
							if (!checkWifiPreference || !Preferences.User.getDataSyncOverWifiOnly() || NetworkUtility.isUsingWifi()) {
								// The selection is read when the task runs rather than when it is
								// queued, so a selection change made in between is included.
								final University university = _eventStateHandler.getUniversity();
								final RouteEvent event = _eventStateHandler.getEvent();

								final DownloadIntent downloadData = new DownloadIntent(App.getContext(), username, DownloadCategories.AllData);
								downloadData.setIsManualRefresh(false);
								if (university != null)
									downloadData.setUnivnum(university.Univnum);
								if (event != null) {
									downloadData.setRouteEventId(event.Id);
									downloadData.setRouteId(event.RouteId);
								}

								// The aggregate token cancels the download when either this
								// machine's token or the user session's token is canceled.
								final DownloadTask downloadTask = new DownloadTask(
										downloadData,
										new AggregateCancellationToken(getCancellationToken(), ApplicationStateMachine.getInstance().getSessionCancellationToken()));

								DownloadService.enqueueAsync(downloadTask, TaskPriorities.High);
								// awaitResult blocks this worker thread until DownloadService
								// finishes the queued download. Only a result that Booleans.isTrue
								// accepts counts as success.
								if (Booleans.isTrue(downloadTask.awaitResult())) {
									// After a successful refresh, member photos sync without
									// forcing and without the Wi-Fi check. They still download
									// only when MemberPhotoRoutines reports a daily download is
									// due.
									MainActivityStateMachine.this.synchronizeMemberPhotosAsync(false, false);

									return SynchronizeDataResultTypes.Successful;
								} else {
									// A cancel on either the outer task or the download is
									// reported as DownloadCanceled rather than as DownloadError.
									if (isCanceled() || downloadTask.isCanceled()) {
										return SynchronizeDataResultTypes.DownloadCanceled;
									}

									return SynchronizeDataResultTypes.DownloadError;
								}
							} else {
								return SynchronizeDataResultTypes.NotOnWifi;
							}
						} else {
							return SynchronizeDataResultTypes.NetworkUnavailable;
						}
					}
				}.addListener(new BasicTaskListener<String, Void, SynchronizeDataResultTypes>() {
					@Override
					public void onTaskCompleted(final Task<?, String, Void, SynchronizeDataResultTypes> task, final TaskCompletedEventArgs<SynchronizeDataResultTypes> e) {
						final SynchronizeDataResultTypes result = e.getResult();

						/* If the refresh failed, then let the user know */
						if (!SynchronizeDataResultTypes.Successful.equals(result)) {
							notifyListeners(new Action1<IStateListener>() {
								@Override
								public void invoke(final IStateListener listener) {
									listener.onRefreshDataFailed(result, true);
								}
							});
						}
					}

					@Override
					public void onTaskFailed(Task<?, String, Void, SynchronizeDataResultTypes> task, TaskFailedEventArgs e) {
						LogUtility.logError(TAG, e);
					}
				});
				ConcurrentTaskService.enqueueTaskAsync(_refreshAllDataTask);
			}
		} else {
			MainActivityStateMachine.this.synchronizeUniversitiesAsync(true, checkWifiPreference);
		}
	}

	/**
	 * Syncs data for the currently selected event. With no event selected it returns without
	 * queuing anything. Passing checkAllData true forces a download marked as a manual refresh.
	 * Passing false downloads only when RouteEventRoutines reports the event's data as not ready.
	 */
	public synchronized void synchronizeEventDataAsync(final boolean checkAllData, final boolean checkWifiPreference) {
		if (_synchronizeEventDataTask == null || _synchronizeEventDataTask.isAvailableForExecution()) {
			// The event is captured at queue time, so a later selection change does not redirect
			// this task's download.
			final RouteEvent selectedEvent = _eventStateHandler.getEvent();
			if (selectedEvent == null) {
				return;
			}

			_synchronizeEventDataTask = new Task<Void, String, Void, SynchronizeDataResultTypes>(getCancellationToken()) {
				@Override
				protected SynchronizeDataResultTypes run(final Void ... params) throws Exception {
					// When the data is already present and no forced download is asked for, the
					// task reports Successful without touching the network, and completion then
					// fires EventDataReady.
					if (checkAllData || !RouteEventRoutines.isEventDataReady(selectedEvent)) {
                        /* Only download the new data if we have a network connection */
						if (NetworkUtility.isNetworkAvailable()) {
							if (!checkWifiPreference || !Preferences.User.getDataSyncOverWifiOnly() || NetworkUtility.isUsingWifi()) {
								final ApplicationStateMachine appStateMachine = ApplicationStateMachine.getInstance();
								final String username = appStateMachine.getUserSession().getUsername();
								// The request is built from the captured event's university
								// number, event id and route id.
								final DownloadIntent downloadData = new DownloadIntent(App.getContext(), username, DownloadCategories.RouteEventData);
								downloadData.setUnivnum(selectedEvent.Univnum);
								downloadData.setRouteEventId(selectedEvent.Id);
								downloadData.setRouteId(selectedEvent.RouteId);
								downloadData.setIsManualRefresh(checkAllData);

								final DownloadTask downloadTask = new DownloadTask(
										downloadData,
										new AggregateCancellationToken(getCancellationToken(), appStateMachine.getSessionCancellationToken()));

								downloadTask.addListener(new BasicTaskListener<DownloadTask.TaskStatuses, BoundedProgress<Integer>, Boolean>() {
									@Override
									public void onTaskStarting(Task<?, DownloadTask.TaskStatuses, BoundedProgress<Integer>, Boolean> task, TaskStartingEventArgs e) {
										// Moves CheckingEventDataReady into SynchronizingEventData
										// only when a download actually starts. A skipped download
										// never enters the Synchronizing state.
										MainActivityStateMachine.this.fire(Triggers.SynchronizeEventData);
										updateStatus(R.string.status_title_downloading_route_data);
									}
								});

								DownloadService.enqueueAsync(downloadTask, TaskPriorities.High);
								if (Booleans.isTrue(downloadTask.awaitResult())) {
									return SynchronizeDataResultTypes.Successful;
								} else {
									if (this.isCanceled() || downloadTask.isCanceled())
										return SynchronizeDataResultTypes.DownloadCanceled;
									else
										return SynchronizeDataResultTypes.DownloadError;
								}
							} else {
								return SynchronizeDataResultTypes.NotOnWifi;
							}
						} else {
							return SynchronizeDataResultTypes.NetworkUnavailable;
						}
					}

					return SynchronizeDataResultTypes.Successful;
				}

				private void updateStatus(final int statusResourceId) {
					// Sets the status on the outer sync task, even though it is called from the
					// DownloadTask's listener.
					setStatus(App.getResourceString(statusResourceId), true);
				}
			}.addListener(new BasicTaskListener<String, Void, SynchronizeDataResultTypes>() {
				@Override
				public void onTaskCompleted(final Task<?, String, Void, SynchronizeDataResultTypes> task, final TaskCompletedEventArgs<SynchronizeDataResultTypes> e) {
					// Exactly one trigger is chosen. A canceled task gives EventDataSyncCanceled,
					// Successful gives EventDataReady, and any other result gives
					// EventDataSyncFailed, but only while the machine is still in
					// CheckingEventDataReady.
					if (task.isCanceled()) {
						fire(Triggers.EventDataSyncCanceled);
					} else {
						final SynchronizeDataResultTypes result = e.getResult();
						if (SynchronizeDataResultTypes.Successful.equals(result)) {
							fire(Triggers.EventDataReady);
						} else if (isInState(States.CheckingEventDataReady)) {
							fire(Triggers.EventDataSyncFailed);
						}
					}

					// Passes checkAllData through as arguments[0], which the EventDataSyncFailed
					// case reads as screenLockVisible.
					processStateMachine(checkAllData);
				}

				@Override
				public void onTaskStarting(final Task<?, String, Void, SynchronizeDataResultTypes> task, final TaskStartingEventArgs e) {
					// Both transitions happen under Lock, so no other processing runs between
					// them. From EventDataReady the refresh first drops to EventDataNotReady,
					// where the RefreshEventData check stops a second sync, and then
					// CheckEventDataReady is fired.
					synchronized (Lock) {
						/* If we are currently in the Event Data Ready state, we should transition over to refreshing our data */
						if (isInState(States.EventDataReady)) {
							fire(Triggers.RefreshEventData);
							processStateMachine();
						}
						fire(Triggers.CheckEventDataReady);
						processStateMachine();
					}
				}

				@Override
				public void onTaskFailed(final Task<?, String, Void, SynchronizeDataResultTypes> task, final TaskFailedEventArgs e) {
					LogUtility.logError(TAG, e);
				}
			});
			ConcurrentTaskService.enqueueTaskAsync(_synchronizeEventDataTask);
		}
	}

	/**
	 * Syncs the universities list for the logged-in user. The steps match
	 * synchronizeEventDataAsync. A missing or blank username queues nothing, and without
	 * checkAllData a download happens only when UniversityRoutines.needsDailyDownload(username) is
	 * true.
	 */
	public synchronized void synchronizeUniversitiesAsync(final boolean checkAllData, final boolean checkWifiPreference) {
		if (_synchronizeUniversitiesTask == null || _synchronizeUniversitiesTask.isAvailableForExecution()) {
			final String username = ApplicationStateMachine.getInstance().getUserSession().getUsername();
			if (Strings.isNullOrWhitespace(username)) {
				return;
			}

			_synchronizeUniversitiesTask = new Task<Void, String, Void, SynchronizeDataResultTypes>(getCancellationToken()) {
				@Override
				protected SynchronizeDataResultTypes run(final Void ... params) throws Exception {
					// When no daily download is needed, Successful comes back immediately and
					// completion fires UniversitiesReady.
					if (checkAllData || UniversityRoutines.needsDailyDownload(username)) {
						/* Only download the new data if we have a network connection */
						if (NetworkUtility.isNetworkAvailable()) {
							if (!checkWifiPreference || !Preferences.User.getDataSyncOverWifiOnly() || NetworkUtility.isUsingWifi()) {
								final DownloadIntent downloadData = new DownloadIntent(App.getContext(), username, DownloadCategories.Universities);
								downloadData.setIsManualRefresh(checkAllData);

								final DownloadTask downloadTask = new DownloadTask(
										downloadData,
										new AggregateCancellationToken(getCancellationToken(), ApplicationStateMachine.getInstance().getSessionCancellationToken()));

								downloadTask.addListener(new BasicTaskListener<DownloadTask.TaskStatuses, BoundedProgress<Integer>, Boolean>() {
									@Override
									public void onTaskStarting(Task<?, DownloadTask.TaskStatuses, BoundedProgress<Integer>, Boolean> task, TaskStartingEventArgs e) {
										// Moves into SynchronizingUniversities only once the
										// DownloadTask starts. Listeners are not told until the
										// next processStateMachine call.
										MainActivityStateMachine.this.fire(Triggers.SynchronizeUniversities);
										updateStatus(R.string.status_title_downloading_organizations);
									}
								});

								DownloadService.enqueueAsync(downloadTask, TaskPriorities.High);
								if (Booleans.isTrue(downloadTask.awaitResult())) {
									return SynchronizeDataResultTypes.Successful;
								} else {
									if (this.isCanceled() || downloadTask.isCanceled()) {
										return SynchronizeDataResultTypes.DownloadCanceled;
									} else {
										return SynchronizeDataResultTypes.DownloadError;
									}
								}
							} else {
								return SynchronizeDataResultTypes.NotOnWifi;
							}
						} else {
							return SynchronizeDataResultTypes.NetworkUnavailable;
						}
					}

					return SynchronizeDataResultTypes.Successful;
				}

				private void updateStatus(final int statusResourceId) {
					setStatus(App.getResourceString(statusResourceId), true);
				}
			}.addListener(new BasicTaskListener<String, Void, SynchronizeDataResultTypes>() {
				@Override
				public void onTaskCompleted(final Task<?, String, Void, SynchronizeDataResultTypes> task, final TaskCompletedEventArgs<SynchronizeDataResultTypes> e) {
					// Cancellation fires UniversitiesSyncCanceled. A non-Successful result fires
					// UniversitiesSyncFailed only when the machine is still in
					// CheckingUniversitiesReady.
					if (task.isCanceled()) {
						fire(Triggers.UniversitiesSyncCanceled);
					} else {
						final SynchronizeDataResultTypes result = e.getResult();
						if (SynchronizeDataResultTypes.Successful.equals(result)) {
							fire(Triggers.UniversitiesReady);
						} else if (isInState(States.CheckingUniversitiesReady)) {
							fire(Triggers.UniversitiesSyncFailed);
						}
					}

					processStateMachine(checkAllData);
				}

				@Override
				public void onTaskStarting(final Task<?, String, Void, SynchronizeDataResultTypes> task, final TaskStartingEventArgs e) {
					// From UniversitiesReady, RefreshUniversities drops the machine to
					// UniversitiesNotReady first, and the previous-trigger check there keeps it
					// from queuing another universities sync.
					synchronized (Lock) {
						/* If we are currently in the Universities Ready state, we should transition over to refreshing our data */
						if (isInState(States.UniversitiesReady)) {
							fire(Triggers.RefreshUniversities);
							processStateMachine();
						}
						fire(Triggers.CheckUniversitiesReady);
						processStateMachine();
					}
				}

				@Override
				public void onTaskFailed(final Task<?, String, Void, SynchronizeDataResultTypes> task, final TaskFailedEventArgs e) {
					LogUtility.logError(TAG, e);
				}
			});
			ConcurrentTaskService.enqueueTaskAsync(_synchronizeUniversitiesTask);
		}
	}

	/**
	 * Syncs data for the selected university, which is captured at queue time. With no university
	 * selected nothing is queued. Without checkAllData a download happens only when
	 * UniversityRoutines.isUniversityDataReady returns false.
	 */
	public synchronized void synchronizeUniversityDataAsync(final boolean checkAllData, final boolean checkWifiPreference) {
		if (_synchronizeUniversityDataTask == null || _synchronizeUniversityDataTask.isAvailableForExecution()) {
			final University selectedUniversity = _eventStateHandler.getUniversity();
			if (selectedUniversity == null) {
				return;
			}

			_synchronizeUniversityDataTask = new Task<Void, String, Void, MainActivityStateMachine.SynchronizeDataResultTypes>(getCancellationToken()) {
				@Override
				protected SynchronizeDataResultTypes run(Void ... params) throws Exception {
					if (checkAllData || !UniversityRoutines.isUniversityDataReady(selectedUniversity.Univnum)) {
						/* Only download the new data if we have a network connection */
						if (NetworkUtility.isNetworkAvailable()) {
							if (!checkWifiPreference || !Preferences.User.getDataSyncOverWifiOnly() || NetworkUtility.isUsingWifi()) {
								final ApplicationStateMachine appStateMachine = ApplicationStateMachine.getInstance();
								final String username = appStateMachine.getUserSession().getUsername();
								final DownloadIntent downloadData = new DownloadIntent(App.getContext(), username, DownloadCategories.UniversityData);
								downloadData.setUnivnum(selectedUniversity.Univnum);
								downloadData.setIsManualRefresh(checkAllData);

								final DownloadTask downloadTask = new DownloadTask(
										downloadData,
										new AggregateCancellationToken(getCancellationToken(), appStateMachine.getSessionCancellationToken()));

								downloadTask.addListener(new BasicTaskListener<DownloadTask.TaskStatuses, BoundedProgress<Integer>, Boolean>() {
									@Override
									public void onTaskStarting(Task<?, DownloadTask.TaskStatuses, BoundedProgress<Integer>, Boolean> task, TaskStartingEventArgs e) {
										MainActivityStateMachine.this.fire(Triggers.SynchronizeUniversityData);
										updateStatus(R.string.status_title_downloading_organization_data);
									}
								});

								DownloadService.enqueueAsync(downloadTask, TaskPriorities.High);
								if (Booleans.isTrue(downloadTask.awaitResult())) {
									// Member photos depend on university data, so their sync is
									// queued only after a successful university data download. It
									// does not force a download and skips the Wi-Fi check.
									MainActivityStateMachine.this.synchronizeMemberPhotosAsync(false, false);

									return SynchronizeDataResultTypes.Successful;
								} else {
									if (this.isCanceled() || downloadTask.isCanceled())
										return SynchronizeDataResultTypes.DownloadCanceled;
									else
										return SynchronizeDataResultTypes.DownloadError;
								}
							} else {
								return SynchronizeDataResultTypes.NotOnWifi;
							}
						} else {
							return SynchronizeDataResultTypes.NetworkUnavailable;
						}
					}

					return SynchronizeDataResultTypes.Successful;
				}

				private void updateStatus(final int statusResourceId) {
					this.setStatus(App.getResourceString(statusResourceId), true);
				}
			}.addListener(new BasicTaskListener<String, Void, MainActivityStateMachine.SynchronizeDataResultTypes>() {
				@Override
				public void onTaskCompleted(final Task<?, String, Void, SynchronizeDataResultTypes> task, final TaskCompletedEventArgs<MainActivityStateMachine.SynchronizeDataResultTypes> e) {
					// A canceled task fires UniversityDataSyncCanceled. Success fires
					// UniversityDataReady. Any other result fires UniversityDataSyncFailed, but
					// only while the machine is in CheckingUniversityDataReady.
					if (task.isCanceled()) {
						fire(Triggers.UniversityDataSyncCanceled);
					} else {
						final SynchronizeDataResultTypes result = e.getResult();
						if (SynchronizeDataResultTypes.Successful.equals(result)) {
							fire(Triggers.UniversityDataReady);
						} else if (isInState(States.CheckingUniversityDataReady)) {
							fire(Triggers.UniversityDataSyncFailed);
						}
					}

					processStateMachine(checkAllData);
				}

				@Override
				public void onTaskStarting(final Task<?, String, Void, SynchronizeDataResultTypes> task, final TaskStartingEventArgs e) {
					// From UniversityDataReady, RefreshUniversityData moves to
					// UniversityDataNotReady, and that case leaves the sync to the task already
					// starting. CheckUniversityDataReady is then fired.
					synchronized (Lock) {
						/* If we are currently in the University Data Ready state, we should transition over to refreshing our data */
						if (isInState(States.UniversityDataReady)) {
							fire(Triggers.RefreshUniversityData);
							processStateMachine();
						}
						fire(Triggers.CheckUniversityDataReady);
						processStateMachine();
					}
				}

				@Override
				public void onTaskFailed(final Task<?, String, Void, SynchronizeDataResultTypes> task, final TaskFailedEventArgs e) {
					LogUtility.logError(TAG, e);
				}
			});
			ConcurrentTaskService.enqueueTaskAsync(_synchronizeUniversityDataTask);
		}
	}

	/**
	 * Syncs member photos for the selected university and never changes state. It queues the
	 * download at Normal priority, while the other downloads use High. Without checkAllData it
	 * downloads only when MemberPhotoRoutines.needsDailyDownload is true.
	 */
	public synchronized void synchronizeMemberPhotosAsync(final boolean checkAllData, final boolean checkWifiPreference) {
		if(_synchronizeMemberPhotosTask == null || _synchronizeMemberPhotosTask.isAvailableForExecution()) {
			final University selectedUniversity = _eventStateHandler.getUniversity();
			if (selectedUniversity == null) {
				return;
			}

			_synchronizeMemberPhotosTask = new Task<Void, String, Void, MainActivityStateMachine.SynchronizeDataResultTypes>(getCancellationToken()) {
				@Override
				protected SynchronizeDataResultTypes run(Void ... params) throws Exception {
					if (checkAllData || MemberPhotoRoutines.needsDailyDownload(selectedUniversity.Univnum)) {
						/* Only download the new data if we have a network connection */
						if (NetworkUtility.isNetworkAvailable()) {
							if (!checkWifiPreference || !Preferences.User.getDataSyncOverWifiOnly() || NetworkUtility.isUsingWifi()) {
								final ApplicationStateMachine appStateMachine = ApplicationStateMachine.getInstance();
								final String username = appStateMachine.getUserSession().getUsername();
								final DownloadIntent downloadData = new DownloadIntent(App.getContext(), username, DownloadCategories.MemberPhotos);
								downloadData.setUnivnum(selectedUniversity.Univnum);
								downloadData.setIsManualRefresh(checkAllData);

								final DownloadTask downloadTask = new DownloadTask(
										downloadData,
										new AggregateCancellationToken(getCancellationToken(), appStateMachine.getSessionCancellationToken()));

								DownloadService.enqueueAsync(downloadTask, TaskPriorities.Normal);
								if (Booleans.isTrue(downloadTask.awaitResult())) {
									return SynchronizeDataResultTypes.Successful;
								} else {
									if (this.isCanceled() || downloadTask.isCanceled())
										return SynchronizeDataResultTypes.DownloadCanceled;
									else
										return SynchronizeDataResultTypes.DownloadError;
								}
							} else {
								return SynchronizeDataResultTypes.NotOnWifi;
							}
						} else {
							return SynchronizeDataResultTypes.NetworkUnavailable;
						}
					}

					return SynchronizeDataResultTypes.Successful;
				}
			}.addListener(new BasicTaskListener<String, Void, MainActivityStateMachine.SynchronizeDataResultTypes>() {
				@Override
				public void onTaskCompleted(final Task<?, String, Void, SynchronizeDataResultTypes> task, final TaskCompletedEventArgs<MainActivityStateMachine.SynchronizeDataResultTypes> e) {
					final SynchronizeDataResultTypes result = e.getResult();

					/* If the refresh failed, then let the user know */
					if (!SynchronizeDataResultTypes.Successful.equals(result)) {
						notifyListeners(new Action1<IStateListener>() {
							@Override
							public void invoke(final IStateListener listener) {
								listener.onMemberPhotosSyncFailed(result, checkAllData);
							}
						});
					}
				}

				@Override
				public void onTaskFailed(final Task<?, String, Void, SynchronizeDataResultTypes> task, final TaskFailedEventArgs e) {
					LogUtility.logError(TAG, e);
				}
			});
			ConcurrentTaskService.enqueueTaskAsync(_synchronizeMemberPhotosTask);
		}
	}

	/**
	 * Clears the selected university and then restarts. The selected event held by the handler is
	 * left unchanged.
	 */
	public void reset(final boolean processStateMachine) {
		_eventStateHandler.setUniversity(null);
		restart(processStateMachine);
	}

	/**
	 * When processStateMachine is true, the UniversitiesNotReady case runs at once and queues a
	 * universities sync. When it is false, the caller must process the machine later.
	 */
	public void restart(final boolean processStateMachine) {
		fire(Triggers.UniversitiesNotReady);
		if (processStateMachine)
			processStateMachine();
	}

	public void setHasAcknowledgedNotUsingWifi(boolean hasAcknowledged) {
		_hasAcknowledgedNotUsingWifi = hasAcknowledged;
	}

	/**
	 * Runs on a High priority background task. A null university means going back to the
	 * universities list. Any other university fires UniversitySelected, which leads on to the
	 * university data sync.
	 */
	public void setSelectedUniversityAsync(final University newValue) {
		ConcurrentTaskService.enqueueTaskAsync(new Task<Void, Void, Void, Void>() {
			@Override
			protected Void run(final Void ... params) throws Exception {
				_eventStateHandler.setUniversity(newValue);

				if (newValue == null) {
					// Compares the exact current state. From a nested state such as
					// UniversityDataReady, UniversitiesReady is therefore still fired, while in
					// UniversitiesReady itself no trigger is fired and the machine is only
					// processed again.
					if (!States.UniversitiesReady.equals(getState())) {
						fire(Triggers.UniversitiesReady);
					}
				} else {
					fire(Triggers.UniversitySelected);
				}
				processStateMachine();

				return null;
			}
		}, TaskPriorities.High);
	}

	/**
	 * Runs as a continuation of getCancelEventDataDownloadTask. Any sync for the previous event
	 * has been canceled and waited for before the new event is saved, stored and triggered. Save
	 * failures are logged, and the selection still goes ahead.
	 */
	public void setSelectedEventAsync(final RouteEvent newValue) {
		ConcurrentTaskService.enqueueTaskAsync(this.getCancelEventDataDownloadTask().addContinuation(new Task<Task<Void, Void, Void, Void>, Void, Void, Void>() {
			@Override
			protected Void run(final Task<Void, Void, Void, Void> ... params) throws Exception {
				// No event or an ended one: mark the previously selected event as ended
				if (newValue == null || newValue.hasEnded()) {
					try {
						Preferences.User.setLastSelectedEventId(null);

						// Read before setEvent below, so the end time is stamped on the previously
						// selected event rather than on newValue.
						RouteEvent selectedEvent = getSelectedEvent();
						if (selectedEvent != null) {
							selectedEvent.TimeEnded = DateTime.now();
							RouteEventRoutines.save(selectedEvent);
						}
					} catch (final Exception ex) {
						LogUtility.logError(TAG, ex);
					}
				} else {
					// Set the TimeStarted for the route event
					try {
						// Only "Start" the event if it hasn't yet started...
						if (newValue.TimeStarted == null) {
							newValue.TimeStarted = DateTime.now();
							RouteEventRoutines.save(newValue);
						}
					} catch (final Exception ex) {
						LogUtility.logError(TAG, ex);
					}
				}

				_eventStateHandler.setEvent(newValue);

				// Null returns to UniversityDataReady. An ended event goes through EventEnded,
				// which reports newValue and then moves up to UniversityDataReady. Any other event
				// enters EventSelected, which starts its data sync.
				if (newValue == null) {
					fire(Triggers.UniversityDataReady);
				} else if (newValue.hasEnded()) {
					fire(Triggers.EventEnded);
				} else {
					fire(Triggers.EventSelected);
				}

				/* Upload and download data in the Background when we change the selected event */
				SynchronizationService.synchronizeData(false, true);

				processStateMachine();

				return null;
			}
		}), TaskPriorities.High);
	}

	// #endregion Methods
}
