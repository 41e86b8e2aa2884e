/*
 * Lists route events for a user and university in a dialog built on CursorDialogFragment. Each row
 * shows the event's description and a pin button whose state mirrors the row's download_status.
 * Tapping the row reports the event as selected. Tapping the pin asks the callbacks to unpin an
 * event that is downloading or downloaded, or to pin any other event. Every callback builds a
 * fresh RouteEvent from the cursor row, and the query is built from the stored user ID, univnum
 * and the superclass's filter text.
 */
package com.lorvadex.attendance.bus.fragments;

import android.database.Cursor;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.LoaderManager;
import android.support.v4.widget.CursorAdapter;
import android.support.v4.widget.SimpleCursorAdapter;
import android.view.View;
import android.widget.TextView;

import com.lorvadex.attendance.bus.App;
import com.lorvadex.attendance.bus.R;
import com.lorvadex.attendance.bus.common.logging.LogTypes;
import com.lorvadex.attendance.bus.common.logging.LogUtility;
import com.lorvadex.attendance.bus.databases.CursorArguments;
import com.lorvadex.attendance.bus.databases.routines.RouteEventRoutines;
import com.lorvadex.attendance.bus.models.downloads.DownloadStatuses;
import com.lorvadex.attendance.bus.models.routes.RouteEvent;
import com.lorvadex.attendance.bus.views.PinProgressButton;
import com.lorvadex.device.database.CursorWrapper;

public class RouteEventListDialogFragment extends CursorDialogFragment implements LoaderManager.LoaderCallbacks<Cursor> {

    public static final String TAG = "RouteEventListDialogFragment";

    private static final String ARG_USER_ID = "user_id";
    private static final String ARG_UNIVNUM = "univnum";

    /**
     * This is a plain reference set by instantiate or attach and cleared by detach; while it is
     * null, every item callback does nothing. It is not saved in the arguments, so a recreated
     * fragment needs attach again.
     */
    private Callbacks _callbacks;

    public RouteEventListDialogFragment() {
        super(TAG);
    }

    @Override
    protected CursorAdapter createCursorAdapter() {
        // The adapter starts with no cursor, and the two columns map to the row's text and pin
        // button. Flags of 0 register no content observer.
        SimpleCursorAdapter cursorAdapter = new SimpleCursorAdapter(getActivity(), R.layout.dialog_list_item, null, new String[] { getListItemColumnName(), "download_status" }, new int[] { R.id.dialogListItemText, R.id.dialogListItemPinButton }, 0);
        cursorAdapter.setViewBinder(new SimpleCursorAdapter.ViewBinder() {
            @Override
            public boolean setViewValue(View view, Cursor cursor_, int columnIndex) {
                CursorWrapper cursor = new CursorWrapper(cursor_);
                switch (view.getId()) {
                    case R.id.dialogListItemText: ((TextView) view).setText(cursor.getString(columnIndex)); return true;
                    case R.id.dialogListItemPinButton: {
                        PinProgressButton button = (PinProgressButton) view;
                        // A null or unrecognised status value falls back to Unknown, which shows
                        // as unpinned.
                        DownloadStatuses downloadStatus = DownloadStatuses.parseOrDefault(cursor.safeGetNullableInt(columnIndex), DownloadStatuses.Unknown);
                        // The tag keeps the row position and status from bind time, because the
                        // shared cursor moves on as other rows are bound.
                        button.setTag(new PinInfo(cursor, cursor_.getPosition(), downloadStatus));
                        // InProgress shows 10% and checked, Completed shows 100% and checked, and
                        // anything else shows 0% and unchecked.
                        if (downloadStatus == DownloadStatuses.InProgress) {
                            button.setProgress(10);
                            button.setChecked(true);
                        } else if (downloadStatus == DownloadStatuses.Completed) {
                            button.setProgress(100);
                            button.setChecked(true);
                        } else {
                            button.setProgress(0);
                            button.setChecked(false);
                        }
                        // A new listener is set on each bind because row views are reused; it
                        // reads everything from the tag, not from the binder's locals.
                        button.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                PinInfo pinInfo = (PinInfo) view.getTag();
                                CursorWrapper cursor = pinInfo.Cursor;
                                // The shared cursor is moved back to the bound row before the
                                // callback reads it; if that position no longer exists, only an
                                // error is logged.
                                if (cursor.moveToPosition(pinInfo.ItemIndex)) {
                                    DownloadStatuses downloadStatus = pinInfo.DownloadStatus;
                                    // For example, a Completed row leads to onItemUnpinned, while
                                    // an Unknown row leads to onItemPinned.
                                    if ((downloadStatus == DownloadStatuses.InProgress) || (downloadStatus == DownloadStatuses.Completed)) {
                                        onItemUnpinned(cursor);
                                    } else {
                                        onItemPinned(cursor);
                                    }
                                } else {
                                    LogUtility.log(LogTypes.Error, TAG, "Invalid cursor position: " + String.valueOf(pinInfo.ItemIndex));
                                }
                            }
                        });
                        return true;
                    }
                }
                return false;
            }

            // Row state captured when the pin button was bound.
            class PinInfo {
                final CursorWrapper Cursor;
                final int ItemIndex;
                final DownloadStatuses DownloadStatus;

                PinInfo(CursorWrapper cursor, int itemIndex, DownloadStatuses downloadStatus) {
                    Cursor = cursor;
                    ItemIndex = itemIndex;
                    DownloadStatus = downloadStatus;
                }
            }
        });
        return cursorAdapter;
    }

    public void attach(Callbacks callbacks) {
        _callbacks = callbacks;
    }

    public void detach() {
        _callbacks = null;
    }

    /**
     * userId and univnum go into the arguments so they survive recreation, while callbacks are
     * attached directly.
     */
    public static RouteEventListDialogFragment instantiate(String userId, String univnum, Callbacks callbacks) {
        RouteEventListDialogFragment fragment = new RouteEventListDialogFragment();
        Bundle arguments = new Bundle();
        arguments.putString(ARG_USER_ID, userId);
        arguments.putString(ARG_UNIVNUM, univnum);
        fragment.setArguments(arguments);
        fragment.attach(callbacks);
        return fragment;
    }

    @Override
    protected CursorArguments getCursorArguments(@Nullable String filter) {
        Bundle arguments = getArguments();
        // The arguments are set by instantiate, and filter may be null; both are passed straight
        // to the routine that builds the query.
        return RouteEventRoutines.getCursorArgumentsForFavoriteEventsListByUniversity(arguments.getString(ARG_USER_ID), arguments.getString(ARG_UNIVNUM), filter);
    }

    @Override
    protected String getDialogTitle() {
        return App.getResourceString(R.string.dialog_title_select_route);
    }

    @Override
    protected void onItemSelected(CursorWrapper cursor) {
        // Nothing happens without callbacks; otherwise a new RouteEvent is filled from the
        // cursor's current row.
        if (_callbacks != null) {
            RouteEvent routeEvent = new RouteEvent();
            routeEvent.populateFromCursor(cursor);
            _callbacks.onEventSelected(routeEvent);
        }
    }

    protected void onItemPinned(CursorWrapper cursor) {
        if (_callbacks != null) {
            RouteEvent routeEvent = new RouteEvent();
            routeEvent.populateFromCursor(cursor);
            _callbacks.onItemPinned(routeEvent);
        }
    }

    protected void onItemUnpinned(CursorWrapper cursor) {
        if (_callbacks != null) {
            RouteEvent routeEvent = new RouteEvent();
            routeEvent.populateFromCursor(cursor);
            _callbacks.onItemUnpinned(routeEvent);
        }
    }

    @Override
    protected String getListItemColumnName() {
        // This column supplies the row text for the adapter built in createCursorAdapter.
        return "description";
    }

    public interface Callbacks {
        void onEventSelected(RouteEvent routeEvent);
        void onItemPinned(RouteEvent routeEvent);
        void onItemUnpinned(RouteEvent routeEvent);
    }
}
