/*
 * Holds the current university, route event and route stop behind one lock, and tells registered
 * listeners before and after each of them changes. The three values form a chain: choosing a
 * university clears the event and stop, and choosing an event clears the stop, so a stop never
 * outlives the event it was picked under. Each setter runs a changing callback, assigns the value,
 * then runs a changed callback, all while holding InstanceLock. isReadyForRouteStopAttendance
 * combines the three values into one check for attendance work.
 */
package com.lorvadex.attendance.bus.state_handlers;

import com.lorvadex.attendance.bus.common.logging.LogUtility;
import com.lorvadex.attendance.bus.models.routes.RouteEvent;
import com.lorvadex.attendance.bus.models.routes.RouteStop;
import com.lorvadex.attendance.bus.models.universities.University;
import com.lorvadex.utilities.delegates.Action2;
import com.lorvadex.utilities.exceptions.IExceptionHandler;
import com.lorvadex.utilities.notifications.SimpleNotifier;

import java.lang.ref.WeakReference;

public class RouteEventStateHandler {

    /**
     * Callbacks come in pairs: the changing call receives the outgoing and incoming values, and
     * the changed call receives only the new one.
     */
    public interface IRouteEventStateListener {

        void onEventChanging(final RouteEvent oldEvent, final RouteEvent newEvent);

        void onEventChanged(final RouteEvent newEvent);

        void onStopChanging(final RouteStop oldStop, final RouteStop newStop);

        void onStopChanged(final RouteStop newStop);

        void onUniversityChanging(final University oldUniversity, final University newUniversity);

        void onUniversityChanged(final University newUniversity);
    }

    /// region Member variables

    public static final String TAG = "RouteEventStateHandler";

    protected RouteEvent _event;
    protected University _university;

    protected RouteStop _stop;

    /**
     * Public so callers can hold it across several getter calls and read the university, event and
     * stop as one consistent set.
     */
    public final Object InstanceLock = new Object();

    protected SimpleNotifier<IRouteEventStateListener> _notifier;

    /// endregion

    public RouteEventStateHandler() {
        _notifier = new SimpleNotifier<>();
        // Exceptions the notifier reports while calling listeners go to the error log under TAG.
        _notifier.setExceptionHandler(new IExceptionHandler() {
            @Override
            public void onException(Throwable ex) {
                LogUtility.logError(TAG, ex);
            }
        });
    }

    /// region Getters and Setters

    public RouteEvent getEvent() {
        synchronized (InstanceLock) {
            return _event;
        }
    }

    public RouteStop getStop() {
        synchronized (InstanceLock) {
            return _stop;
        }
    }

    public University getUniversity() {
        synchronized (InstanceLock) {
            return _university;
        }
    }

    /// endregion

    /// region Readiness Properties

    public boolean isReadyForRouteStopAttendance() {
        synchronized (InstanceLock) {
            // True only when all three values are set and the event has not ended; for example,
            // right after setUniversity the event and stop are null, so this returns false until
            // both are set again.
            return _university != null && _event != null && _stop != null && !_event.hasEnded();
        }
    }

    /// endregion

    /// region Registration Methods

    public void registerListener(IRouteEventStateListener listener) {
        registerListener(listener, true);
    }

    /**
     * With weakReference true the notifier receives only a WeakReference, so the caller must keep
     * its own strong reference or the listener can be collected and stop receiving calls.
     */
    public void registerListener(IRouteEventStateListener listener, boolean weakReference) {
        if (weakReference) {
            _notifier.addListenerReference(new WeakReference<>(listener));
        }
        else {
            _notifier.addListener(listener);
        }
    }

    public void unregisterListener(IRouteEventStateListener listener) {
        _notifier.removeListener(listener);
    }

    /// endregion

    /// region Setter Methods


    public void setEvent(final RouteEvent routeEvent) {
        synchronized (InstanceLock) {
            // Notifies when nothing was set yet or the new event differs by equals; calling twice
            // with an equal event notifies only once, and setting null when no event is set still
            // sends both callbacks.
            if(_event == null || !_event.equals(routeEvent)) {
                _notifier.notifyListeners(new Action2<IRouteEventStateListener, RouteEvent>() {
                    @Override
                    public void invoke(IRouteEventStateListener listener, RouteEvent event) {
                        // Reads the _event field when the callback runs rather than a captured
                        // copy, so it reports the outgoing event only if the notifier calls
                        // listeners before the assignment below.
                        listener.onEventChanging(_event, event);
                    }
                }, routeEvent);
                _event = routeEvent;
                // The stop is cleared without sending stop callbacks; listeners learn of it only
                // through onEventChanged.
                _stop = null;
                _notifier.notifyListeners(new Action2<IRouteEventStateListener, RouteEvent>() {
                    @Override
                    public void invoke(IRouteEventStateListener listener, RouteEvent event) {
                        listener.onEventChanged(event);
                    }
                }, routeEvent);
            }
        }
    }

    public void setStop(final RouteStop routeStop) {
        synchronized (InstanceLock) {
            if(_stop == null || !_stop.equals(routeStop)) {
                _notifier.notifyListeners(new Action2<IRouteEventStateListener, RouteStop>() {
                    @Override
                    public void invoke(IRouteEventStateListener listener, RouteStop stop) {
                        listener.onStopChanging(_stop, stop);
                    }
                }, routeStop);
                _stop = routeStop;
                _notifier.notifyListeners(new Action2<IRouteEventStateListener, RouteStop>() {
                    @Override
                    public void invoke(IRouteEventStateListener listener, RouteStop stop) {
                        listener.onStopChanged(stop);
                    }
                }, routeStop);
            }
        }
    }

    public void setUniversity(final University university) {
        synchronized (InstanceLock) {
            // Same equality rule as setEvent: an equal university sends nothing and leaves the
            // event and stop untouched.
            if(_university == null || !_university.equals(university)) {
                _notifier.notifyListeners(new Action2<IRouteEventStateListener, University>() {
                    @Override
                    public void invoke(IRouteEventStateListener listener, University school) {
                        listener.onUniversityChanging(_university, school);
                    }
                }, university);
                _university = university;
                // Both dependants are reset without their own callbacks, so after this call
                // isReadyForRouteStopAttendance returns false.
                _event = null;
                _stop = null;
                _notifier.notifyListeners(new Action2<IRouteEventStateListener, University>() {
                    @Override
                    public void invoke(IRouteEventStateListener listener, University school) {
                        listener.onUniversityChanged(school);
                    }
                }, university);
            }
        }
    }

    /// endregion
}
