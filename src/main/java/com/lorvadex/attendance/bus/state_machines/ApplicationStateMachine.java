/*
 * Drives the application's lifecycle through a state machine that moves from not initialized,
 * through initialization and sign-in, to sign-out, environment reinitialization and termination.
 * Each public *Async method builds a Task and enqueues it on SequentialTaskService at highest
 * priority, but only when its previous task of that kind is null or reports it is available for
 * execution. The task fires triggers, does the work (reading preferences, opening the database,
 * creating HTTP clients, storing credentials, cancelling tokens) and calls processStateMachine,
 * which tells every registered IStateListener which state was reached. A single shared instance in
 * a static field owns the environment settings, database helper, web service clients, user session
 * and a session cancellation token nested under the machine's own token. Termination clears all of
 * these and disposes the shared instance, so the next getInstance call builds a fresh machine.
 */
package com.lorvadex.attendance.bus.state_machines;

import android.annotation.TargetApi;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.support.v4.content.LocalBroadcastManager;

import com.lorvadex.attendance.bus.App;
import com.lorvadex.attendance.bus.R;
import com.lorvadex.attendance.bus.common.CloseablesRegistrar;
import com.lorvadex.attendance.bus.common.Preferences;
import com.lorvadex.attendance.bus.common.authentication.AuthenticationUtility;
import com.lorvadex.attendance.bus.common.logging.LogTypes;
import com.lorvadex.attendance.bus.common.logging.LogUtility;
import com.lorvadex.attendance.bus.common.notifications.NotificationUtility;
import com.lorvadex.attendance.bus.common.serialization.JsonUtility;
import com.lorvadex.attendance.bus.databases.ApplicationDatabaseHelper;
import com.lorvadex.attendance.bus.databases.routines.GeolocationRoutines;
import com.lorvadex.attendance.bus.databases.routines.InOutRoutines;
import com.lorvadex.attendance.bus.models.authentication.AuthToken;
import com.lorvadex.attendance.bus.models.session.UserSession;
import com.lorvadex.attendance.bus.models.users.SystemUser;
import com.lorvadex.attendance.bus.receivers.AlarmReceiver;
import com.lorvadex.attendance.bus.services.LocationService;
import com.lorvadex.attendance.bus.services.SequentialTaskService;
import com.lorvadex.attendance.bus.web_services.AttendanceHttpClient;
import com.lorvadex.attendance.bus.web_services.BusHttpClient;
import com.lorvadex.device.logging.ActivityLog;
import com.lorvadex.device.logging.LogHive;
import com.lorvadex.device.services.TaskPriorities;
import com.lorvadex.utilities.Closeables;
import com.lorvadex.utilities.Files;
import com.lorvadex.utilities.Strings;
import com.lorvadex.utilities.delegates.Action1;
import com.lorvadex.utilities.tasks.BasicTaskListener;
import com.lorvadex.utilities.tasks.CancellationToken;
import com.lorvadex.utilities.tasks.ICancellationToken;
import com.lorvadex.utilities.tasks.NestedCancellationToken;
import com.lorvadex.utilities.tasks.Task;
import com.lorvadex.utilities.tasks.TaskFailedEventArgs;
import com.lorvadex.utilities.tasks.TaskStatusChangedEventArgs;
import com.splunk.mint.Mint;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * Formally represents and controls the state of the application
 * from the application state's perspective.
 *
 */
public class ApplicationStateMachine
        extends AsynchronousStateMachineBase<ApplicationStateMachine.States, ApplicationStateMachine.Triggers, ApplicationStateMachine.IStateListener>
{
    // <editor-fold defaultstate="collapsed" desc="Constants">

        public static final String TAG = "ApplicationStateMachine";
    // </editor-fold>


    // <editor-fold defaultstate="collapsed" desc="Nested Types">

        public static enum States
        {
            /**
             * NotInitialized is the start state and the state that Terminated returns to;
             * Initializing and ReinitializingForEnvironmentChange are configured as its substates.
             */
            NotInitialized,
            Initializing,
            /**
             * Initialized is the hub: SigningIn, SignedIn, SignedOut and SigningOut are all
             * configured as its substates, and from it the machine can sign in, reinitialize for
             * an environment change or terminate.
             */
            Initialized,
            SignedIn,
            /**
             * SignedOut is only passed through: as soon as processStateMachine sees it, it fires
             * Initialize, which moves the machine back to Initialized.
             */
            SignedOut,
            SigningIn,
            SigningOut,
            ReinitializingForEnvironmentChange,
            Terminating;
            private States() {}
        }

        /**
         * Most triggers come in pairs, a request such as SignIn and a completion such as SignedIn,
         * so the machine sits in an in-progress state while a task does its work between the two
         * fires; EnvironmentSettingsChanged is completed by Initialized.
         */
        public static enum Triggers
        {
            Initialize,
            Initialized,
            SignIn,
            SignedIn,
            SignOut,
            SignedOut,
            EnvironmentSettingsChanged,
            Terminate,
            Terminated;
            private Triggers() {}
        }

        /**
         * Callbacks are raised through notifyListeners, one for each state from
         * processStateMachine, plus onInitializationStatusChanged, which carries the progress text
         * that the initialization task reports through setStatus.
         */
        public interface IStateListener
        {
            void onInitializationStatusChanged(String status);
            void onInitialized();
            void onInitializing();
            void onNotInitialized();
            void onReinitializingForEnvironmentChange(String environment, String environmentModifier);
            /**
             * Receives the current _userSession. After a successful sign-in it holds the token and
             * user that were passed to signInAsync.
             */
            void onSignedIn(UserSession session);
            void onSignedOut();
            void onSigningIn();
            void onSigningOut();
            void onTerminating();
        }
    // </editor-fold>


    // <editor-fold defaultstate="collapsed" desc="Fields">

        private static ApplicationStateMachine _instance;
        /**
         * Guards creation and disposal of _instance. getInstance reads _instance outside the lock
         * first and takes the lock only when the value looks null.
         */
        private static final Object _instanceLock = new Object();

        /**
         * Each task field keeps the last task its *Async method created, so a repeat call enqueues
         * nothing until that task reports isAvailableForExecution. The initialize task's second
         * type argument is String because it reports status text, and the sign-in task's last one
         * is Boolean because it returns a success result.
         */
        private Task<Void, String, Void, Void> _initializeTask;
        private Task<Void, Void, Void, Void> _reinitializeForEnvironmentChangeTask;
        private Task<Void, Void, Void, Boolean> _signInTask;
        private Task<Void, Void, Void, Void> _signOutTask;
        private Task<Void, Void, Void, Void> _terminateTask;

        private ApplicationDatabaseHelper _appDatabaseHelper = null;
        /**
         * Read from preferences during initialization and reinitialization and passed to the
         * database helper and both HTTP clients, so all three are rebuilt whenever these values
         * change.
         */
        private String _appEnvironment = null;
        private String _appEnvironmentModifier = null;
        /**
         * Generated and saved to preferences on the first run; later runs read back the same
         * value.
         */
        private String _webServiceRegistrationId = null;
        private AttendanceHttpClient _attendanceHttpClient = null;
        private BusHttpClient _busHttpClient = null;
        /**
         * Nested under the machine's own cancellation token. Sign-out cancels it and sign-in
         * replaces it, so callers should fetch it again after each sign-in rather than keep an old
         * reference.
         */
        private ICancellationToken _sessionCancellationToken = null;
        /**
         * Starts as an empty session, is replaced on sign-in, and is set to null on sign-out and
         * termination, so getUserSession can return null.
         */
        private UserSession _userSession = null;
    // </editor-fold>


    // <editor-fold defaultstate="collapsed" desc="Constructors">

        public ApplicationStateMachine()
        {
            // The machine starts in NotInitialized with its own root CancellationToken, which
            // terminateAsync cancels.
            super(States.NotInitialized, new CancellationToken());
            _userSession = new UserSession();
            // Created up front so that getSessionCancellationToken returns a token even before
            // anyone has signed in.
            _sessionCancellationToken = new NestedCancellationToken(getCancellationToken());

            configure(States.NotInitialized)
                .permit(Triggers.Initialize, States.Initializing);

            // Initializing and ReinitializingForEnvironmentChange both finish with the Initialized
            // trigger, which leads to the Initialized state.
            configure(States.Initializing)
                .substateOf(States.NotInitialized)
                .permit(Triggers.Initialized, States.Initialized);

            configure(States.Initialized)
                .permit(Triggers.EnvironmentSettingsChanged, States.ReinitializingForEnvironmentChange)
                .permit(Triggers.SignIn, States.SigningIn)
                .permit(Triggers.Terminate, States.Terminating);

            configure(States.ReinitializingForEnvironmentChange)
                .substateOf(States.NotInitialized)
                .permit(Triggers.Initialized, States.Initialized);

            // A failed sign-in fires SignedOut from SigningIn, which goes straight back to
            // Initialized rather than to SignedOut. Because of this, a rejected credential check
            // is followed by onInitialized, not by onSignedOut.
            configure(States.SigningIn)
                .substateOf(States.Initialized)
                .permit(Triggers.SignedIn, States.SignedIn)
                .permit(Triggers.SignedOut, States.Initialized);

            // SignOut is the only transition out of SignedIn configured here. signInAsync and
            // signOutAsync test isInState(SignedIn) to decide whether they have any work to do.
            configure(States.SignedIn)
                .substateOf(States.Initialized)
                .permit(Triggers.SignOut, States.SigningOut);

            // From SignedOut, the Initialize trigger returns to Initialized, and a repeated
            // SignOut re-enters SignedOut instead of being refused.
            configure(States.SignedOut)
                .substateOf(States.Initialized)
                .permit(Triggers.Initialize, States.Initialized)
                .permitReentry(Triggers.SignOut);

            configure(States.SigningOut)
                .substateOf(States.Initialized)
                .permit(Triggers.SignedOut, States.SignedOut);

            // Terminated returns the machine to NotInitialized, the state it was constructed in.
            configure(States.Terminating)
                .permit(Triggers.Terminated, States.NotInitialized);

        }
    // </editor-fold>


    // <editor-fold defaultstate="collapsed" desc="Methods & Event Handlers">

        public static void disposeInstance()
        {
            // Creation in getInstance and this disposal both lock _instanceLock. Once this has
            // run, getInstance(true) builds a new machine and getInstance(false) returns null.
            synchronized (_instanceLock)
            {
                if (_instance != null) {
                    _instance.dispose();
                    _instance = null;
                }
            }
        }

        /**
         * Deletes the app's stored data only when App.getVersionCode() is below 47; from 47 upward
         * it returns at once. On API 19 and above it first asks ActivityManager to clear the user
         * data; the annotation matches that SDK_INT check. On every API level it then empties the
         * parent of the internal cache directory and, when one exists, the parent of the external
         * cache directory. Each entry is deleted inside its own try, so one failure does not stop
         * the rest. A failure for a whole directory is caught for that directory alone, and
         * anything else is logged by the outer catch.
         */
        @TargetApi(19)
        private static void deleteBusV1Data()
        {
            try
            {
                // If an older bus version was being used, delete the following ...
                //    1. the database
                //    2. the preferences
                //    3. any other data or files used previously

                if (App.getVersionCode() >= 47)
                {
                    // Do NOT continue to delete anything.
                    return;
                }

                if (Build.VERSION.SDK_INT >= 19)
                {
                    final ActivityManager manager = ((ActivityManager) App.getContext().getSystemService(Context.ACTIVITY_SERVICE));
                    manager.clearApplicationUserData();
                }

                final Context context = App.getContext();
                final List<File> directories = new ArrayList<>();

                // On Android, the parent of the internal cache directory also holds the app's
                // other private folders, so each of them is deleted along with the cache.
                directories.add(context.getCacheDir().getParentFile());

                final File externalCacheDirectory = context.getExternalCacheDir();
                // getExternalCacheDir returns null when external storage is unavailable, so that
                // directory is added only when it is present.
                if (externalCacheDirectory != null) {
                    directories.add(externalCacheDirectory.getParentFile());
                }

                for (final File directory : directories) {
                    try {
                        if (directory.exists()) {
                            final String[] children = directory.list();
                            // list() returns null when the directory cannot be read. The exception
                            // this raises in the loop is caught by the per-directory catch, and
                            // the next directory is still processed.
                            for (final String filename : children) {
                                try {
                                    final File file = new File(directory, filename);
                                    // Subdirectories are removed through Files.deleteDirectory and
                                    // plain files through File.delete.
                                    if (file.isDirectory()) {
                                        Files.deleteDirectory(file);
                                    } else {
                                        file.delete();
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    // TODO: log exceptions as warnings
                                }
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
            catch (Exception e)
            {
                LogUtility.logError(ApplicationStateMachine.TAG, e);
            }
        }

        public static ApplicationStateMachine getInstance()
        {
            // Always creates the instance if none exists.
            return ApplicationStateMachine.getInstance(true);
        }

        /**
         * Passing false lets a caller look at the instance without creating one; the result is
         * then null before first use or after disposeInstance. The null test is repeated inside
         * the lock so that two threads that both saw null still construct only one machine.
         */
        public static ApplicationStateMachine getInstance(boolean createIfNotExists)
        {
            if (_instance == null && createIfNotExists)
            {
                synchronized (_instanceLock)
                {
                    if (_instance == null) {
                        _instance = new ApplicationStateMachine();
                    }
                }
            }
            return ApplicationStateMachine._instance;
        }

        /**
         * Goes through the static getInstance instead of this. It therefore returns the token of
         * whichever machine is current, and creates a new machine if the shared instance has been
         * disposed.
         */
        public ICancellationToken getAppCancellationToken()
        {
            return ApplicationStateMachine
                    .getInstance()
                    .getCancellationToken();
        }

        /**
         * Null until initializeDatabase has run and again after termination. Reinitialization
         * replaces it with a new helper, so callers should not keep the returned helper.
         */
        public ApplicationDatabaseHelper getAppDatabaseHelper()
        {
            return _appDatabaseHelper;
        }

        public String getAppEnvironment()
        {
            return _appEnvironment;
        }

        public String getAppEnvironmentModifier()
        {
            return _appEnvironmentModifier;
        }

        /**
         * Null until initialization creates the clients and after termination. Reinitialization
         * replaces both clients, so a caller holding an old one keeps talking to the old
         * environment.
         */
        public AttendanceHttpClient getAttendanceHttpClient()
        {
            return _attendanceHttpClient;
        }

        public BusHttpClient getBusHttpClient()
        {
            return _busHttpClient;
        }

        public ICancellationToken getSessionCancellationToken()
        {
            return _sessionCancellationToken;
        }

        public UserSession getUserSession()
        {
            return _userSession;
        }

        /**
         * After initialization this is a 32-character string with the UUID dashes removed; it is
         * null before initialization and after termination.
         */
        public String getWebServiceRegistrationId()
        {
            return _webServiceRegistrationId;
        }

        /**
         * Enqueues initialization. The method is synchronized together with the null-or-available
         * check, so concurrent callers queue at most one initialize task at a time. If the machine
         * already reports being in Initialized, the task skips all the work and only calls
         * processStateMachine to repeat the current state to listeners.
         */
        public synchronized void initializeApplicationAsync()
        {
            if (_initializeTask == null || _initializeTask.isAvailableForExecution())
            {
                _initializeTask = new Task<Void, String, Void, Void>() {
                    @Override
                    protected Void run(final Void... params) throws Exception
                    {
                        try
                        {
                            if (!ApplicationStateMachine.this.isInState(States.Initialized))
                            {
                                // Initialize moves NotInitialized to Initializing. The
                                // processStateMachine call just below then sends onInitializing to
                                // listeners.
                                ApplicationStateMachine.this.fire(Triggers.Initialize);
                                // Logging is set up before the first LogUtility.log call that
                                // follows. An IOException from it jumps to the catch and leaves
                                // the machine in Initializing.
                                ApplicationStateMachine.this.initializeLogging();
                                LogUtility.log(LogTypes.Informational, "Application", "Initializing...");

                                ApplicationStateMachine.this.processStateMachine();
                                // The status string travels through setStatus to the task listener
                                // below, which forwards it to each IStateListener as
                                // onInitializationStatusChanged.
                                this.setStatus(App.getResourceString(R.string.status_loading_settings_with_ellipsis), true);

                                // Clean up data left behind by the previous bus version
                                deleteBusV1Data();

                                // Preferences are read only after deleteBusV1Data, which for
                                // version codes below 47 may have removed them, so these reads see
                                // the data as it is after the cleanup.
                                ApplicationStateMachine.this._appEnvironment = Preferences.Application.getEnvironment();
                                ApplicationStateMachine.this._appEnvironmentModifier = Preferences.Application.getEnvironmentModifier();
                                ApplicationStateMachine.this._webServiceRegistrationId = Preferences.Application.getWebServiceRegistrationId();
                                // When no id is stored, a random UUID has its dashes stripped and
                                // is saved; the five hex groups of 8, 4, 4, 4 and 12 characters
                                // become one 32-character string that later runs reuse.
                                if (Strings.isNullOrWhitespace(ApplicationStateMachine.this._webServiceRegistrationId)) {
                                    ApplicationStateMachine.this._webServiceRegistrationId = UUID.randomUUID().toString().replace("-", "");
                                    Preferences.Application.setWebServiceRegistrationId(ApplicationStateMachine.this._webServiceRegistrationId);
                                }

                                LogUtility.log(LogTypes.Informational, "Application", "environment = " + ApplicationStateMachine.this._appEnvironment);
                                LogUtility.log(LogTypes.Informational, "Application", "environment_modifier = " + ApplicationStateMachine.this._appEnvironmentModifier);
                                LogUtility.log(LogTypes.Informational, "Application", "ws_registration_id = " + ApplicationStateMachine.this._webServiceRegistrationId);

                                // The same three values are attached to Mint crash reports as
                                // extra data.
                                Mint.addExtraData("environment", ApplicationStateMachine.this._appEnvironment);
                                Mint.addExtraData("environment_modifier", ApplicationStateMachine.this._appEnvironmentModifier);
                                Mint.addExtraData("ws_registration_id", ApplicationStateMachine.this._webServiceRegistrationId);

                                this.setStatus(App.getResourceString(R.string.status_initializing_app_components_with_ellipsis), true);
                                // The order matters: the database helper and web clients are built
                                // from _appEnvironment and _appEnvironmentModifier, which must
                                // already have been loaded above.
                                ApplicationStateMachine.this.initializeDatabase();
                                ApplicationStateMachine.this.initializeSerialization();
                                ApplicationStateMachine.this.initializeWebServiceClients();

                                NotificationUtility.clearAllNotifications();

                                // Schedules the Clean alarm after the database and clients have
                                // been set up.
                                AlarmReceiver.setAlarm(AlarmReceiver.AlarmTypes.Clean);

                                // Initialized moves Initializing to Initialized. The
                                // APP_INIT_FINISHED local broadcast is sent only on this success
                                // path and never after a caught failure.
                                ApplicationStateMachine.this.fire(Triggers.Initialized);
                                LogUtility.log(LogTypes.Informational, "Application", "Initialization -> SUCCEEDED");
                                LocalBroadcastManager.getInstance(App.getContext()).sendBroadcast(new Intent("com.lorvadex.attendance.bus.broadcasts.APP_INIT_FINISHED"));
                            }

                            // Reached on both the fresh path and the already-initialized path, so
                            // listeners always hear the state the machine ends in.
                            ApplicationStateMachine.this.processStateMachine();
                        }
                        catch (Exception e)
                        {
                            // run catches every Exception itself, so these failures do not reach
                            // the onTaskFailed listener. The machine stays in the state it had
                            // reached, which is Initializing if the failure came after the first
                            // fire.
                            LogUtility.logError(ApplicationStateMachine.TAG, e);
                            LogUtility.log(LogTypes.Informational, "Application", "Initialization -> FAILED");
                        }
                        LogUtility.log(LogTypes.Informational, "Application", "Initialization finished.");
                        return null;
                    }
                }
                .addListener(new BasicTaskListener<String, Void, Void>() {
                    @Override
                    public void onTaskFailed(final Task<?, String, Void, Void> task, final TaskFailedEventArgs args)
                    {
                        super.onTaskFailed(task, args);
                        LogUtility.logError(ApplicationStateMachine.TAG, args);
                    }
                    // Only the initialize task has a String status type, so it is the only task
                    // that forwards progress text to listeners.
                    @Override
                    public void onTaskStatusChanged(final Task<?, String, Void, Void> task, final TaskStatusChangedEventArgs<String> statusChangedEventArgs)
                    {
                        super.onTaskStatusChanged(task, statusChangedEventArgs);
                        ApplicationStateMachine.this.notifyListeners(new Action1<IStateListener>() {
                            @Override
                            public void invoke(final IStateListener listener)
                            {
                                listener.onInitializationStatusChanged(statusChangedEventArgs.getStatus());
                            }
                        });
                    }
                });
                // Queued at highest priority on the sequential task service; this method returns
                // without waiting for the work to finish.
                SequentialTaskService.enqueueTaskAsync(_initializeTask, TaskPriorities.Highest);
            }
        }

        /**
         * Closes any previous helper before creating one for the current environment, so
         * reinitialization does not leave two helpers open. Each new helper is registered with
         * CloseablesRegistrar so that terminateAsync closes it.
         */
        private void initializeDatabase()
        {
            LogUtility.log(LogTypes.Informational, "Application", "Initializing database...");
            if (_appDatabaseHelper != null) {
                _appDatabaseHelper.close();
            }
            _appDatabaseHelper = new ApplicationDatabaseHelper(App.getContext(), _appEnvironment, _appEnvironmentModifier);
            CloseablesRegistrar.getInstance().register(_appDatabaseHelper);
            LogUtility.log(LogTypes.Informational, "Application", "Database initialized.");
        }

        /**
         * Adds four activity logs next to the defaults, each file named after its LogTypes name
         * plus ".log", for example the Sql log's name followed by ".log". It throws IOException
         * rather than catching it, so the initialization task's catch logs the failure.
         */
        private void initializeLogging()
        throws IOException
        {
            final Context context = App.getContext();
            LogHive.createDefaultLogs(context);
            LogHive.addLog(LogTypes.Debug.getName(), new ActivityLog(context, LogTypes.Debug.getName() + ".log"));
            LogHive.addLog(LogTypes.Sql.getName(), new ActivityLog(context, LogTypes.Sql.getName() + ".log"));
            LogHive.addLog(LogTypes.SqlDebug.getName(), new ActivityLog(context, LogTypes.SqlDebug.getName() + ".log"));
            LogHive.addLog(LogTypes.WebServices.getName(), new ActivityLog(context, LogTypes.WebServices.getName() + ".log"));
        }

        /**
         * Sets up JsonUtility's default mapper. Only first initialization calls this;
         * reinitialization leaves the mapper as it is.
         */
        private void initializeSerialization()
        {
            JsonUtility.initializeDefaultJsonMapper();
        }

        /**
         * Both clients are built from the current environment and modifier and replace any earlier
         * ones in the fields.
         */
        private void initializeWebServiceClients()
        {
            LogUtility.log(LogTypes.Informational, "Application", "Initializing web service clients...");
            _attendanceHttpClient = new AttendanceHttpClient(_appEnvironment, _appEnvironmentModifier);
            _busHttpClient = new BusHttpClient(_appEnvironment, _appEnvironmentModifier);
            LogUtility.log(LogTypes.Informational, "Application", "Web service clients initialized.");
        }

        /**
         * Enqueues a sign-out first and then the reinitialize task, both at highest priority; the
         * sign-out task does nothing unless the user is signed in. Unlike initialization, this
         * task fires EnvironmentSettingsChanged without checking the current state. It reloads
         * only the environment and modifier and keeps the registration id, logging and JSON setup.
         */
        public synchronized void reiInitializeForEnvironmentChangeAsync()
        {
            signOutAsync();

            if (_reinitializeForEnvironmentChangeTask == null || _reinitializeForEnvironmentChangeTask.isAvailableForExecution())
            {
                _reinitializeForEnvironmentChangeTask= new Task<Void, Void, Void, Void>() {
                    @Override
                    protected Void run(final Void... params) throws Exception
                    {
                        try
                        {
                            // EnvironmentSettingsChanged is configured from Initialized to
                            // ReinitializingForEnvironmentChange. The processStateMachine call
                            // that follows passes the old environment values to
                            // onReinitializingForEnvironmentChange, because the new values are
                            // read only afterwards.
                            ApplicationStateMachine.this.fire(Triggers.EnvironmentSettingsChanged);
                            LogUtility.log(LogTypes.Informational, "Application", "Environment settings changed; reinitializing...");

                            ApplicationStateMachine.this.processStateMachine();
                            ApplicationStateMachine.this._appEnvironment = Preferences.Application.getEnvironment();
                            ApplicationStateMachine.this._appEnvironmentModifier = Preferences.Application.getEnvironmentModifier();

                            LogUtility.log(LogTypes.Informational, "Application", "environment = " + ApplicationStateMachine.this._appEnvironment);
                            LogUtility.log(LogTypes.Informational, "Application", "environment_modifier = " + ApplicationStateMachine.this._appEnvironmentModifier);

                            Mint.addExtraData("environment", ApplicationStateMachine.this._appEnvironment);
                            Mint.addExtraData("environment_modifier", ApplicationStateMachine.this._appEnvironmentModifier);

                            // The database and web clients are rebuilt for the new environment;
                            // serialization is not set up again.
                            ApplicationStateMachine.this.initializeDatabase();
                            ApplicationStateMachine.this.initializeWebServiceClients();

                            NotificationUtility.clearAllNotifications();

                            // Initialized takes ReinitializingForEnvironmentChange back to
                            // Initialized, and the same APP_INIT_FINISHED broadcast as for first
                            // initialization is sent.
                            ApplicationStateMachine.this.fire(Triggers.Initialized);
                            LogUtility.log(LogTypes.Informational, "Application", "Reinitialization -> SUCCEEDED");
                            LocalBroadcastManager.getInstance(App.getContext()).sendBroadcast(new Intent("com.lorvadex.attendance.bus.broadcasts.APP_INIT_FINISHED"));
                            ApplicationStateMachine.this.processStateMachine();
                        }
                        catch (Exception e)
                        {
                            LogUtility.logError(ApplicationStateMachine.TAG, e);
                            LogUtility.log(LogTypes.Informational, "Application", "Reinitialization -> FAILED");
                        }
                        LogUtility.log(LogTypes.Informational, "Application", "Reinitialization finished.");
                        return null;
                    }
                }
                .addListener(new BasicTaskListener<Void, Void, Void>() {
                    @Override
                    public void onTaskFailed(final Task<?, Void, Void, Void> task, final TaskFailedEventArgs args)
                    {
                        super.onTaskFailed(task, args);
                        LogUtility.logError(ApplicationStateMachine.TAG, args);
                    }
                });
                SequentialTaskService.enqueueTaskAsync(_reinitializeForEnvironmentChangeTask, TaskPriorities.Highest);
            }
        }

        /**
         * Queues a sign-in with the given token and user. The Boolean result is true only when
         * AuthenticationUtility.areCredentialsValid accepts them and SignedIn has fired. It is
         * false when the user is already signed in, when validation fails, or when an exception is
         * caught.
         */
        public synchronized void signInAsync(final AuthToken authToken, final SystemUser user)
        {
            if (_signInTask == null || _signInTask.isAvailableForExecution())
            {
                _signInTask = new Task<Void, Void, Void, Boolean>() {
                    @Override
                    protected Boolean run(final Void... params) throws Exception
                    {
                        try
                        {
                            if (!ApplicationStateMachine.this.isInState(States.SignedIn))
                            {
                                LogUtility.log(LogTypes.Informational, "Application", "Signing in...");
                                // SignIn moves Initialized to SigningIn, and processStateMachine
                                // sends onSigningIn before the credentials are checked.
                                ApplicationStateMachine.this.fire(Triggers.SignIn);
                                ApplicationStateMachine.this.processStateMachine();

                                if (!AuthenticationUtility.areCredentialsValid(user, authToken))
                                {
                                    LogUtility.log(LogTypes.Informational, "Application", "Sign-in -> FAILED");
                                    // SignedOut from SigningIn leads back to Initialized, so after
                                    // the SIGNED_OUT broadcast listeners receive onInitialized
                                    // rather than onSignedOut.
                                    ApplicationStateMachine.this.fire(Triggers.SignedOut);
                                    LocalBroadcastManager.getInstance(App.getContext()).sendBroadcast(new Intent("com.lorvadex.attendance.bus.authorization.broadcasts.SIGNED_OUT"));
                                    ApplicationStateMachine.this.processStateMachine();
                                    return false;
                                }
                                else
                                {
                                    // The token and user are saved to preferences before the
                                    // in-memory session is built.
                                    Preferences.Application.setWebServiceAuthToken(authToken);
                                    Preferences.Application.setAuthenticatedUser(user);

                                    // A fresh session token replaces the one that sign-out
                                    // cancelled. It is nested under the machine's token so that
                                    // termination still cancels it.
                                    ApplicationStateMachine.this._sessionCancellationToken = new NestedCancellationToken(ApplicationStateMachine.this.getCancellationToken());
                                    ApplicationStateMachine.this._userSession = new UserSession();
                                    ApplicationStateMachine.this._userSession.setAuthToken(authToken);
                                    ApplicationStateMachine.this._userSession.setUser(user);
                                    // The Sync alarm is set on each sign-in and cancelled on
                                    // sign-out and termination.
                                    AlarmReceiver.setAlarm(AlarmReceiver.AlarmTypes.Sync);

                                    // Each clear runs inside its own try, so a failure in one
                                    // routine is logged and blocks neither the other routine nor
                                    // the sign-in.
                                    try { InOutRoutines.clearPendingStatuses(); } catch(Exception e) { LogUtility.logError(ApplicationStateMachine.TAG, e); }
                                    try { GeolocationRoutines.clearPendingStatuses(); } catch(Exception e) { LogUtility.logError(ApplicationStateMachine.TAG, e); }

                                    // SignedIn moves SigningIn to SignedIn. The
                                    // processStateMachine call that follows passes the new session
                                    // to onSignedIn.
                                    ApplicationStateMachine.this.fire(Triggers.SignedIn);
                                    LogUtility.log(LogTypes.Informational, "Application", "User signed in: user_id = " + user.UserId);
                                    LogUtility.log(LogTypes.Informational, "Application", "Sign-in -> SUCCEEDED");
                                    LocalBroadcastManager.getInstance(App.getContext()).sendBroadcast(new Intent("com.lorvadex.attendance.bus.authorization.broadcasts.SIGNED_IN"));

                                    ApplicationStateMachine.this.processStateMachine();
                                    return true;
                                }
                            }

                            // The user is already signed in: listeners hear the current state
                            // again and the result is false.
                            ApplicationStateMachine.this.processStateMachine();
                            return false;
                        }
                        catch (Exception e)
                        {
                            LogUtility.logError(ApplicationStateMachine.TAG, e);
                            LogUtility.log(LogTypes.Informational, "Application", "Sign-in -> FAILED");
                        }
                        // Reached only after an exception, because every other path returns
                        // earlier.
                        LogUtility.log(LogTypes.Informational, "Application", "Sign-in finished.");
                        return false;
                    }
                }
                .addListener(new BasicTaskListener<Void, Void, Boolean>() {
                    @Override
                    public void onTaskFailed(final Task<?, Void, Void, Boolean> task, final TaskFailedEventArgs args)
                    {
                        super.onTaskFailed(task, args);
                        LogUtility.logError(ApplicationStateMachine.TAG, args);
                    }
                });
                SequentialTaskService.enqueueTaskAsync(_signInTask, TaskPriorities.Highest);
            }
        }

        /**
         * Queues a sign-out that acts only when the machine is in SignedIn; in any other state the
         * task just calls processStateMachine. On a real sign-out, listeners see onSigningOut,
         * then onSignedOut, then onInitialized, because reaching SignedOut makes
         * processStateMachine fire Initialize.
         */
        public synchronized void signOutAsync()
        {
            if (_signOutTask == null || _signOutTask.isAvailableForExecution())
            {
                _signOutTask = new Task<Void, Void, Void, Void>() {
                    @Override
                    protected Void run(final Void... params) throws Exception
                    {
                        try
                        {
                            if (ApplicationStateMachine.this.isInState(States.SignedIn))
                            {
                                LogUtility.log(LogTypes.Informational, "Application", "Signing out...");
                                ApplicationStateMachine.this.fire(Triggers.SignOut);
                                ApplicationStateMachine.this.processStateMachine();

                                String id;
                                // The user id is captured before the session is cleared so it can
                                // still be logged. It is "" when there is no session or no user.
                                final UserSession objSession = ApplicationStateMachine.this._userSession;
                                final SystemUser objUser;

                                if (objSession != null && (objUser = objSession.getUser()) != null) {
                                    id = objUser.UserId;
                                } else {
                                    id = "";
                                }

                                // The session is set to null rather than replaced, so
                                // getUserSession returns null until the next sign-in.
                                ApplicationStateMachine.this._userSession = null;
                                // Cancelling signals any work tied to this session. The token
                                // stays cancelled until signInAsync creates a new one.
                                ApplicationStateMachine.this._sessionCancellationToken.cancel();
                                Preferences.Application.setAuthenticatedUser(null);
                                Preferences.Application.clearWebServiceAuthToken();

                                // Location updates are disconnected and the Sync alarm is
                                // cancelled before SignedOut fires, so both have stopped by the
                                // time listeners hear of the sign-out.
                                LocationService.getInstance().disconnect();
                                AlarmReceiver.cancelAlarm(AlarmReceiver.AlarmTypes.Sync);
                                ApplicationStateMachine.this.fire(Triggers.SignedOut);
                                LogUtility.log(LogTypes.Informational, "Application", "User -> signed out: user_id = " + id);
                                LogUtility.log(LogTypes.Informational, "Application", "Sign-out -> SUCCEEDED");
                                LocalBroadcastManager.getInstance(App.getContext()).sendBroadcast(new Intent("com.lorvadex.attendance.bus.authorization.broadcasts.SIGNED_OUT"));
                            }

                            ApplicationStateMachine.this.processStateMachine();
                        }
                        catch (Exception e)
                        {
                            LogUtility.logError(ApplicationStateMachine.TAG, e);
                            LogUtility.log(LogTypes.Informational, "Application", "Sign-out -> FAILED");
                        }
                        LogUtility.log(LogTypes.Informational, "Application", "Sign-out finished.");
                        return null;
                    }
                }
                .addListener(new BasicTaskListener<Void, Void, Void>() {
                    @Override
                    public void onTaskFailed(final Task<?, Void, Void, Void> task, final TaskFailedEventArgs args)
                    {
                        super.onTaskFailed(task, args);
                        LogUtility.logError(ApplicationStateMachine.TAG, args);
                    }
                });
                SequentialTaskService.enqueueTaskAsync(_signOutTask, TaskPriorities.Highest);
            }
        }

        /**
         * Queues termination and fires Terminate without checking the current state first.
         * Whatever happens inside, the finally block nulls every field and disposes the shared
         * instance, so later getInstance calls build a new machine that starts at NotInitialized.
         */
        public synchronized void terminateAsync()
        {
            if (_terminateTask == null || _terminateTask.isAvailableForExecution())
            {
                _terminateTask = new Task<Void, Void, Void, Void>() {
                    @Override
                    protected Void run(final Void... params) throws Exception
                    {
                        try
                        {
                            LogUtility.log(LogTypes.Informational, "Application", "Terminating...");
                            ApplicationStateMachine.this.fire(Triggers.Terminate);
                            ApplicationStateMachine.this.processStateMachine();

                            ApplicationStateMachine.this._userSession = null;

                            // Both the session token and the root token it is nested under end up
                            // cancelled, which ends work tied to either one.
                            ApplicationStateMachine.this._sessionCancellationToken.cancel();
                            ApplicationStateMachine.this.getCancellationToken().cancel();

                            Preferences.Application.clearWebServiceAuthToken();
                            LocationService.getInstance().disconnect();
                            // Closes every closeable registered with CloseablesRegistrar,
                            // including each database helper that initializeDatabase registered.
                            Closeables.safeClose(CloseablesRegistrar.getInstance());

                            NotificationUtility.clearAllNotifications();

                            AlarmReceiver.cancelAlarm(AlarmReceiver.AlarmTypes.Sync);
                            // Terminated takes Terminating to NotInitialized, so the
                            // processStateMachine call that follows sends onNotInitialized.
                            ApplicationStateMachine.this.fire(Triggers.Terminated);

                            LogUtility.log(LogTypes.Informational, "Application", "Termination -> SUCCEEDED");
                            ApplicationStateMachine.this.processStateMachine();
                        }
                        catch (Exception e)
                        {
                            LogUtility.logError(ApplicationStateMachine.TAG, e);
                            LogUtility.log(LogTypes.Informational, "Application", "Termination -> FAILED");
                        }
                        finally
                        {
                            LogUtility.log(LogTypes.Informational, "Application", "Termination finished.");
                            // The finally block also runs when termination fails part-way, so the
                            // fields and the shared instance are cleared in every case; any
                            // failure inside disposeInstance is swallowed.
                            ApplicationStateMachine.this._appDatabaseHelper = null;
                            ApplicationStateMachine.this._appEnvironment = null;
                            ApplicationStateMachine.this._appEnvironmentModifier = null;
                            ApplicationStateMachine.this._webServiceRegistrationId = null;
                            ApplicationStateMachine.this._attendanceHttpClient = null;
                            ApplicationStateMachine.this._busHttpClient = null;
                            ApplicationStateMachine.this._sessionCancellationToken = null;
                            ApplicationStateMachine.this._userSession = null;
                            try { ApplicationStateMachine.disposeInstance(); } catch (Exception ignored) {}
                        }
                        return null;
                    }
                }
                .addListener(new BasicTaskListener<Void, Void, Void>() {
                    @Override
                    public void onTaskFailed(final Task<?, Void, Void, Void> task, final TaskFailedEventArgs args)
                    {
                        super.onTaskFailed(task, args);
                        LogUtility.logError(ApplicationStateMachine.TAG, args);
                    }
                });
                SequentialTaskService.enqueueTaskAsync(_terminateTask, TaskPriorities.Highest);
            }
        }

        /**
         * Maps the current state to one IStateListener callback. It runs under the base class's
         * Lock, and because Java monitors are reentrant, the SignedOut case can fire Initialize
         * and call this method again on the same thread without deadlocking.
         */
        @Override
        public void processStateMachine(final Object... args)
        {
            synchronized (Lock)
            {
                States state = this.getState();
                switch (state)
                {
                    case NotInitialized:
                        notifyListeners(new Action1<IStateListener>() {
                            @Override
                            public void invoke(final IStateListener listener) {
                                listener.onNotInitialized();
                            }
                        });
                        break;

                    case Initializing:
                        notifyListeners(new Action1<IStateListener>() {
                            @Override
                            public void invoke(final IStateListener listener) {
                                listener.onInitializing();
                            }
                        });
                        break;

                    case Initialized:
                        notifyListeners(new Action1<IStateListener>() {
                            @Override
                            public void invoke(final IStateListener listener) {
                                listener.onInitialized();
                            }
                        });
                        break;

                    case SignedIn:
                        notifyListeners(new Action1<IStateListener>() {
                            @Override
                            public void invoke(final IStateListener listener) {
                                // Passes the session as it stands when the callback runs; right
                                // after sign-in, this is the session just built.
                                listener.onSignedIn(ApplicationStateMachine.this._userSession);
                            }
                        });
                        break;

                    // SignedOut never stays current: after onSignedOut, the Initialize trigger
                    // moves the machine back to Initialized, and the recursive call reports
                    // onInitialized.
                    case SignedOut:
                        notifyListeners(new Action1<IStateListener>() {
                            @Override
                            public void invoke(final IStateListener listener) {
                                listener.onSignedOut();
                            }
                        });

                        // return to the initialized state
                        fire(Triggers.Initialize);
                        processStateMachine();
                        break;

                    case SigningIn:
                        notifyListeners(new Action1<IStateListener>() {
                            @Override
                            public void invoke(final IStateListener listener) {
                                listener.onSigningIn();
                            }
                        });
                        break;

                    case SigningOut:
                        notifyListeners(new Action1<IStateListener>() {
                            @Override
                            public void invoke(final IStateListener listener) {
                                listener.onSigningOut();
                            }
                        });
                        break;

                    case ReinitializingForEnvironmentChange:
                        notifyListeners(new Action1<IStateListener>() {
                            @Override
                            public void invoke(final IStateListener listener) {
                                // Reports the environment fields as they are at this moment;
                                // during reinitialization this happens before they are reloaded.
                                listener.onReinitializingForEnvironmentChange(ApplicationStateMachine.this._appEnvironment, ApplicationStateMachine.this._appEnvironmentModifier);
                            }
                        });
                        break;

                    case Terminating:
                        notifyListeners(new Action1<IStateListener>() {
                            @Override
                            public void invoke(final IStateListener listener) {
                                listener.onTerminating();
                            }
                        });
                        break;

                    // Every one of the nine states has its own case, so no current state reaches
                    // default.
                    default:
                        break;
                }
            }
        }
    // </editor-fold>
}
