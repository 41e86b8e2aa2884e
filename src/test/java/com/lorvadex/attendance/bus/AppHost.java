package com.lorvadex.attendance.bus;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.app.IntentService;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.app.Dialog;
import android.content.Intent;
import android.database.Cursor;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;

import com.lorvadex.attendance.bus.activities.MainActivity;
import com.lorvadex.attendance.bus.activities.SignInActivity;
import com.lorvadex.attendance.bus.content_providers.ApplicationContentProvider;
import com.lorvadex.attendance.bus.services.ConcurrentTaskService;
import com.lorvadex.attendance.bus.services.DownloadService;
import com.lorvadex.attendance.bus.services.LocationService;
import com.lorvadex.attendance.bus.services.SequentialTaskService;
import com.lorvadex.attendance.bus.state_machines.ApplicationStateMachine;
import com.lorvadex.attendance.bus.state_machines.MainActivityStateMachine;
import com.lorvadex.attendance.bus.state_machines.SignInStateMachine;
import com.lorvadex.device.services.TaskService;
import com.lorvadex.smartcard.ExternalNfcService;
import com.lorvadex.stubs.webservice.WebServiceStandIn;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import static org.robolectric.Shadows.shadowOf;

/**
 * Does the host's part for the app under Robolectric, as Android would: starts the launcher
 * activity and each activity it starts, binds the app's services to their real classes, runs
 * started service intents and due alarms, and idles the main looper until the work settles. It
 * starts the web-service stand-in first and points the app at it through attendance.baseUrl.
 */
public final class AppHost
{
    /**
     * Each class here is created once and its onBind binder registered with the shadow
     * application, so the app's bindService calls reach that instance.
     */
    private static final Class<?>[] BOUND_SERVICES = { SequentialTaskService.class, ConcurrentTaskService.class, DownloadService.class, ExternalNfcService.class };

    public final WebServiceStandIn webService;
    /** Where the stand-in keeps the files the app uploads. */
    public final File uploads = Files.createTempDirectory("uploads").toFile();
    public final Application app = RuntimeEnvironment.getApplication();
    /**
     * Holds one controller per service class, shared by binding and starting so that both reach
     * the same instance.
     */
    private final Map<Class<?>, ServiceController<? extends Service>> _services = new HashMap<>();
    /**
     * The back stack; the last entry is the activity in front.
     */
    private final List<ActivityController<? extends Activity>> _activities = new ArrayList<>();
    /**
     * Maps activities started for a result to the intent they were requested with, so the result
     * can go to the activity below when they finish.
     */
    private final Map<Activity, Intent> _requests = new HashMap<>();
    /**
     * Grows by one for each intent delivered to onStartCommand over the host's life.
     */
    private int _startId;
    /**
     * Added to the wall clock when judging alarms, so passTime moves alarm time forward without
     * waiting.
     */
    private long _timePassed;

    private AppHost(File dataFile) throws Exception
    {
        startProcess();
        webService = new WebServiceStandIn(dataFile, uploads);
        System.setProperty("attendance.baseUrl", webService.start(0));
        for (Class<?> serviceClass : BOUND_SERVICES)
        {
            Service service = service(serviceClass).get();
            Intent intent = new Intent(app, serviceClass);
            // service has already run onCreate; the binder from onBind is mapped to the service's
            // component so that later binds return it.
            shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent, intent.getComponent(), service.onBind(intent));
        }
    }

    /** Starts the app from its launcher activity and settles. */
    public static AppHost start() throws Exception
    {
        return start(new File(WebServiceStandIn.DEFAULT_DATA_FILE));
    }

    /** Starts the app against a stand-in that serves the given data file. */
    public static AppHost start(File dataFile) throws Exception
    {
        AppHost host = new AppHost(dataFile);
        host.launch();
        return host;
    }

    /** Ends the process without terminating the app, as Android does, and starts it again. */
    public void relaunch() throws ReflectiveOperationException
    {
        endProcess();
        startProcess();
        launch();
    }

    private void launch()
    {
        show(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()), null);
        settle();
    }

    /** Starts the app and signs in with the stand-in's driver, ending on the main screen. */
    public static AppHost startSignedIn() throws Exception
    {
        AppHost host = start();
        host.signIn("jdriver", "Route7-North");
        return host;
    }

    /** Starts the app signed in, on the main screen offering the organizations. */
    public static AppHost startOnMainScreen() throws Exception
    {
        AppHost host = startSignedIn();
        host.waitFor(MainActivity.class);
        host.waitForText("Select organization");
        return host;
    }

    public void signIn(String username, String password)
    {
        // waitFor settles until the sign-in screen is in front, so the view ids below resolve in
        // it.
        SignInActivity signIn = waitFor(SignInActivity.class);
        ((EditText) signIn.findViewById(R.id.username)).setText(username);
        ((EditText) signIn.findViewById(R.id.password)).setText(password);
        // The click handler runs at once; settle lets the work it starts finish.
        signIn.findViewById(R.id.sign_in_button).performClick();
        settle();
    }

    /** Recreates the activity in front, as turning the device does, and settles. */
    public void recreate()
    {
        _activities.get(_activities.size() - 1).recreate();
        settle();
    }

    /** Lets the given time pass for the app's alarms, and settles. */
    public void passTime(long millis)
    {
        // fireDueAlarms compares trigger times with the wall clock plus _timePassed, so
        // passTime(60000) fires every alarm due within the next minute on the following step.
        _timePassed += millis;
        settle();
    }

    /** Delivers a card tap to the activity in front, as NFC foreground dispatch does. */
    public void tapCard(String uid)
    {
        // The uid is hex, two digits per byte: "04A1" gives {0x04, (byte) 0xA1}. An odd trailing
        // digit is dropped.
        byte[] id = new byte[uid.length() / 2];
        for (int i = 0; i < id.length; i++)
        {
            id[i] = (byte) Integer.parseInt(uid.substring(2 * i, 2 * i + 2), 16);
        }
        Intent intent = new Intent(NfcAdapter.ACTION_TAG_DISCOVERED)
            .putExtra(NfcAdapter.EXTRA_ID, id)
            .putExtra(NfcAdapter.EXTRA_TAG, Tag.createMockTag(id, new int[0], new Bundle[0], 0));
        // newIntent hands the intent to the front activity's onNewIntent, as dispatch to a running
        // activity does.
        _activities.get(_activities.size() - 1).newIntent(intent);
        settle();
    }

    /** The text that shows in the front activity's window and in the latest dialog. */
    public String text()
    {
        StringBuilder text = new StringBuilder();
        appendText(activity().getWindow().getDecorView(), text);
        // A dialog has its own window outside the activity's decor view, so its text is collected
        // separately.
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing())
        {
            appendText(dialog.getWindow().getDecorView(), text);
        }
        return text.toString();
    }

    private static void appendText(View view, StringBuilder text)
    {
        // A hidden view hides its whole subtree, since the recursion stops here.
        if (view.getVisibility() != View.VISIBLE)
        {
            return;
        }
        if (view instanceof TextView)
        {
            TextView textView = (TextView) view;
            // An empty field contributes its hint instead; each shown text ends with a newline.
            CharSequence shown = textView.getText().length() > 0 ? textView.getText() : textView.getHint();
            if (shown != null && shown.length() > 0)
            {
                text.append(shown).append('\n');
            }
        }
        if (view instanceof ViewGroup)
        {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
            {
                appendText(((ViewGroup) view).getChildAt(i), text);
            }
        }
    }

    /** Settles until the text shows. */
    public void waitForText(final String text)
    {
        settleUntil(new Callable<Boolean>()
        {
            @Override
            public Boolean call()
            {
                return text().contains(text);
            }
        });
    }

    /** Waits for the dialog in front to list the text, and picks that row. */
    public void choose(String text)
    {
        waitForText(text);
        // waitForText first makes sure the row has been laid out, since tapItem only searches
        // child views.
        tapItem((AdapterView<?>) ShadowDialog.getLatestDialog().findViewById(R.id.dialogItems), text);
    }

    /** Taps the shown item of the list that holds the text, as a finger does. */
    public void tapItem(AdapterView<?> list, String text)
    {
        // Only rows laid out as children are searched, so a row scrolled out of view is not found.
        for (int i = 0; i < list.getChildCount(); i++)
        {
            View item = list.getChildAt(i);
            if (holds(item, text))
            {
                // The adapter position is asked of the list, because the child index differs from
                // it once the list scrolls.
                int position = list.getPositionForView(item);
                list.performItemClick(item, position, list.getItemIdAtPosition(position));
                settle();
                return;
            }
        }
        throw new AssertionError("No item shows " + text);
    }

    public static boolean holds(View view, String text)
    {
        if (view instanceof TextView && ((TextView) view).getText().toString().contains(text))
        {
            return true;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++)
        {
            if (holds(((ViewGroup) view).getChildAt(i), text))
            {
                return true;
            }
        }
        return false;
    }

    /** Counts the rows of one of the app provider's tables or views that match. */
    public int count(ApplicationContentProvider.ContentUris table, String where, String... arguments)
    {
        // An empty argument list is passed as null selection arguments rather than an empty array.
        Cursor cursor = app.getContentResolver().query(table.getContentUri(), null, where, arguments.length == 0 ? null : arguments, null);
        try
        {
            return cursor.getCount();
        }
        finally
        {
            cursor.close();
        }
    }

    /** The activity in front. */
    public Activity activity()
    {
        // Null before the first launch and after endProcess.
        return _activities.isEmpty() ? null : _activities.get(_activities.size() - 1).get();
    }

    /** Settles until an activity of the given class is in front, and returns it. */
    public <T extends Activity> T waitFor(final Class<T> activityClass)
    {
        settleUntil(new Callable<Boolean>()
        {
            @Override
            public Boolean call()
            {
                // isInstance is false for null, so this also waits for any activity to exist.
                return activityClass.isInstance(activity());
            }
        });
        return activityClass.cast(activity());
    }

    /** Settles until the condition holds; fails after 30 seconds. */
    public void settleUntil(Callable<Boolean> condition)
    {
        // Measured on the real clock; with the 20 ms sleep in each round, that allows at most
        // about 1500 rounds.
        long deadline = System.nanoTime() + 30_000_000_000L;
        try
        {
            while (!condition.call())
            {
                if (System.nanoTime() > deadline)
                {
                    throw new AssertionError("The app did not reach the expected state; in front: " + activity());
                }
                // Takes one step per check, not a full settle, so the condition is seen as soon as
                // it holds.
                step();
                Thread.sleep(20);
            }
        }
        catch (AssertionError | RuntimeException e)
        {
            // Assertion failures and runtime exceptions pass through unchanged; checked exceptions
            // from the condition are wrapped.
            throw e;
        }
        catch (Exception e)
        {
            throw new RuntimeException(e);
        }
        settle();
    }

    /** Runs the app's pending work until nothing is left for a while. */
    public void settle()
    {
        int quietRounds = 0;
        long deadline = System.nanoTime() + 60_000_000_000L;
        // After 60 seconds it returns without failing, even if the app never goes quiet.
        while (quietRounds < 40 && System.nanoTime() < deadline)
        {
            // step always runs first, and isIdle is asked only when step did nothing. Any work or
            // busyness resets the count, so settling needs 40 quiet rounds in a row, which is at
            // least about 800 ms of sleeping.
            quietRounds = step() || !isIdle() ? 0 : quietRounds + 1;
            try
            {
                Thread.sleep(20);
            }
            catch (InterruptedException e)
            {
                throw new RuntimeException(e);
            }
        }
    }

    /** The process ends: its activities go, and the stand-in stops. */
    public void close()
    {
        endProcess();
        webService.stop();
    }

    private void endProcess()
    {
        // Destroyed from the front back, and the list emptied so the next launch starts a fresh
        // stack. Service controllers stay, so a relaunch reuses them.
        for (int i = _activities.size() - 1; i >= 0; i--)
        {
            _activities.get(i).pause().stop().destroy();
        }
        _activities.clear();
    }

    /** A new process starts without the singletons that an earlier one made. */
    private static void startProcess() throws ReflectiveOperationException
    {
        for (Class<?> singleton : new Class<?>[] { ApplicationStateMachine.class, MainActivityStateMachine.class, SignInStateMachine.class, LocationService.class })
        {
            // Each class must declare a static field named _instance, or NoSuchFieldException is
            // thrown.
            Field instance = singleton.getDeclaredField("_instance");
            instance.setAccessible(true);
            instance.set(null, null);
        }
    }

    private boolean step()
    {
        // Idling first runs posted messages, which may start services, set alarms or start
        // activities for the calls below.
        shadowOf(Looper.getMainLooper()).idle();
        // The non-short-circuit | makes all three run on every step, even when an earlier one did
        // work.
        return runStartedServices() | fireDueAlarms() | followActivities();
    }

    private boolean isIdle()
    {
        // Busy while the main looper has messages due or any TaskService still holds tasks.
        if (!shadowOf(Looper.getMainLooper()).isIdle())
        {
            return false;
        }
        for (ServiceController<? extends Service> controller : _services.values())
        {
            Service service = controller.get();
            if (service instanceof TaskService && !((TaskService<?, ?, ?>) service).getTasks().isEmpty())
            {
                return false;
            }
        }
        return true;
    }

    private ServiceController<? extends Service> service(Class<?> serviceClass)
    {
        ServiceController<? extends Service> controller = _services.get(serviceClass);
        // && binds tighter than ||, so a new controller is built when none exists or when an
        // IntentService has stopped itself; any other stopped service is reused.
        if (controller == null || shadowOf(controller.get()).isStoppedBySelf() && controller.get() instanceof IntentService)
        {
            controller = Robolectric.buildService(serviceClass.asSubclass(Service.class)).create();
            _services.put(serviceClass, controller);
        }
        return controller;
    }

    private boolean runStartedServices()
    {
        boolean ran = false;
        Intent intent;
        // Drains every intent passed to startService, handing each to onStartCommand with flags 0
        // and a fresh start id.
        while ((intent = shadowOf(app).getNextStartedService()) != null)
        {
            try
            {
                Class<?> serviceClass = Class.forName(intent.getComponent().getClassName());
                service(serviceClass).get().onStartCommand(intent, 0, ++_startId);
                ran = true;
            }
            catch (ClassNotFoundException e)
            {
                throw new RuntimeException(e);
            }
        }
        return ran;
    }

    private boolean fireDueAlarms()
    {
        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        boolean fired = false;
        for (ShadowAlarmManager.ScheduledAlarm alarm : alarms.getScheduledAlarms())
        {
            // Alarms without a PendingIntent operation are skipped. An alarm is due once its
            // trigger time is at or before the wall clock plus _timePassed.
            if (alarm.operation != null && alarm.triggerAtTime <= System.currentTimeMillis() + _timePassed)
            {
                Intent intent = shadowOf(alarm.operation).getSavedIntent();
                AlarmManager alarmManager = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
                // The due alarm is cancelled and, if repeating, set again one interval after the
                // shifted now. For example, with _timePassed at 600000 and an interval of 900000,
                // it next fires after a further passTime(900000).
                alarmManager.cancel(alarm.operation);
                if (alarm.interval > 0)
                {
                    alarmManager.setInexactRepeating(alarm.type, System.currentTimeMillis() + _timePassed + alarm.interval, alarm.interval, alarm.operation);
                }
                // The receiver named by the saved intent is built by reflection and called
                // directly, not through a broadcast.
                try
                {
                    ((BroadcastReceiver) Class.forName(intent.getComponent().getClassName()).newInstance()).onReceive(app, intent);
                }
                catch (ReflectiveOperationException e)
                {
                    throw new RuntimeException(e);
                }
                fired = true;
            }
        }
        return fired;
    }

    private boolean followActivities()
    {
        boolean changed = false;
        Intent intent;
        while ((intent = shadowOf(app).getNextStartedActivity()) != null)
        {
            Activity front = activity();
            ShadowActivity.IntentForResult forResult = front == null ? null : shadowOf(front).peekNextStartedActivityForResult();
            // A startActivityForResult recorded by the front activity for this same intent is
            // consumed, so it cannot match a later start.
            if (forResult != null && forResult.intent.filterEquals(intent))
            {
                shadowOf(front).getNextStartedActivityForResult();
            }
            // Only a non-negative request code makes the start a request for a result; the
            // recorded intent then keys the result delivery.
            show(intent, forResult != null && forResult.requestCode >= 0 && forResult.intent.filterEquals(intent) ? forResult.intent : null);
            changed = true;
        }
        // Finished activities are swept from the top down. Only the one in front hands its result
        // code and data to the new front, which is then started and resumed.
        for (int i = _activities.size() - 1; i >= 0; i--)
        {
            Activity finished = _activities.get(i).get();
            if (finished.isFinishing())
            {
                boolean wasFront = i == _activities.size() - 1;
                _activities.remove(i).pause().stop().destroy();
                Intent request = _requests.remove(finished);
                if (wasFront && !_activities.isEmpty())
                {
                    ActivityController<? extends Activity> below = _activities.get(_activities.size() - 1);
                    if (request != null)
                    {
                        shadowOf(below.get()).receiveResult(request, shadowOf(finished).getResultCode(), shadowOf(finished).getResultIntent());
                    }
                    below.start().resume();
                }
                changed = true;
            }
        }
        return changed;
    }

    private void show(Intent intent, Intent request)
    {
        if (intent.getComponent() == null)
        {
            // A system screen, such as the permission request: the test answers it.
            return;
        }
        // CLEAR_TASK only marks every activity as finishing; the next sweep in followActivities
        // removes them, and the check below then skips pausing the old front.
        if ((intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0)
        {
            for (ActivityController<? extends Activity> controller : _activities)
            {
                controller.get().finish();
            }
        }
        Activity front = activity();
        if (front != null && !front.isFinishing())
        {
            // The covered front is paused and stopped, not destroyed, so it can resume when the
            // new one finishes.
            _activities.get(_activities.size() - 1).pause().stop();
        }
        try
        {
            Class<? extends Activity> activityClass = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            // setup runs the new activity through create, start and resume, and makes it visible.
            ActivityController<? extends Activity> controller = Robolectric.buildActivity(activityClass, intent).setup();
            _activities.add(controller);
            if (request != null)
            {
                _requests.put(controller.get(), request);
            }
        }
        catch (ClassNotFoundException e)
        {
            throw new RuntimeException(e);
        }
    }
}
