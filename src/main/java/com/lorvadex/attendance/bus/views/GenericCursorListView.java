/*
 * Base list fragment that loads rows through a CursorLoader and shows them via a CursorAdapter,
 * leaving subclasses to handle a tapped row in onRecordClick. A subclass first calls
 * initializeList or initializeLoader, which store the adapter, CursorArguments and loader id.
 * onCreateLoader builds its query entirely from the stored arguments, and onLoadFinished swaps the
 * new cursor into the adapter and updates the progress, empty-text and fast-scroll state.
 * restartLoader replaces the arguments and reruns the query on the UI thread, while onDestroy and
 * onLoaderReset detach the cursor from the adapter.
 */
package com.lorvadex.attendance.bus.views;

import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v4.widget.CursorAdapter;
import android.view.View;
import android.widget.AdapterView;

import com.lorvadex.attendance.bus.common.ui.UiUtility;
import com.lorvadex.attendance.bus.databases.CursorArguments;
import com.lorvadex.device.fragments.FragmentUtility;
import com.lorvadex.utilities.Strings;

public abstract class GenericCursorListView
    extends GenericListView
    implements LoaderManager.LoaderCallbacks<Cursor>, AdapterView.OnItemClickListener {

    /**
     * PROPERTIES
     */
    private CursorAdapter _adapter;
    private CursorArguments _cursorArguments;
    protected int _loaderId;


    /**
     * METHODS
     */
    @Override
    public Loader<Cursor> onCreateLoader(int id, final Bundle args) {
        // The id and args are ignored and the query comes from _cursorArguments, which is why
        // initializeLoader and restartLoader assign it before starting or restarting the loader.
        return new CursorLoader(getActivity(),
                _cursorArguments.getTableUri(),
                _cursorArguments.getProjection(),
                _cursorArguments.getWhereClause(),
                _cursorArguments.getWhereClauseArguments(),
                _cursorArguments.getOrderBy());
    }

    @Override
    public void onDestroy() {
        try {
            if (_adapter != null) {
                // changeCursor closes the cursor it replaces, so passing null releases the current
                // rows before the adapter is dropped.
                _adapter.changeCursor(null);
            }

            _adapter = null;
        } finally {
            super.onDestroy();
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Calculate real position
        final int realPosition = position - getListView().getHeaderViewsCount();

        // Check for non-negative position
        if (realPosition >= 0) {
            // Positions count header rows, so with one header a tap at position 3 is record 2, and
            // a tap on the header itself gives -1 and is ignored.
            onRecordClick(parent, view, realPosition, id);
        }
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        // Skipped when the fragment is no longer added, so a late load does not touch the adapter
        // or views.
        if (isAdded()) {
            _adapter.changeCursor(data);
            updateDisplay(_adapter);
        }
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        if (_adapter != null) {
            _adapter.changeCursor(null);
        }
    }

    public void initializeList(CursorAdapter adapter, int loaderId, Bundle args, CursorArguments cursorArguments) {
        initializeList(adapter, loaderId, args, cursorArguments, null, null);
    }

    public void initializeList(CursorAdapter adapter, int loaderId, Bundle args, CursorArguments cursorArguments, String headerText, String footerText) {

        // Header and/or Footer
        if (Strings.isNotNullOrWhitespace(headerText)) {
            setHeaderText(headerText);
        }

        if (Strings.isNotNullOrWhitespace(footerText)) {
            setFooterFixedText(footerText);
        }

        // Adapter
        setListAdapter(adapter);

        // Click listener
        setListOnItemClickListener(this);

        // Loader
        initializeLoader(loaderId, args, cursorArguments);
    }

    public void initializeLoader(int loaderId, Bundle args, CursorArguments cursorArguments) {
        _cursorArguments = cursorArguments;
        _loaderId = loaderId;
        getLoaderManager().initLoader(loaderId, args, this);
    }

    /**
     * Restarts the loader with the current cursor arguments.
     *
     */
    public void restartLoader() {
        restartLoader(_cursorArguments);
    }

    public void restartLoader(CursorArguments cursorArguments) {
        _cursorArguments = cursorArguments;

        // Run on UI thread
        FragmentUtility.runOnUiThread(this, new Runnable() {
            @Override
            public void run() {
                LoaderManager loaderMgr = getLoaderManager();
                // Restarts only a loader that initializeLoader already created under _loaderId;
                // null args are fine because onCreateLoader ignores them.
                Loader loader = loaderMgr.getLoader(_loaderId);
                if (loader != null) {
                    loaderMgr.restartLoader(_loaderId, null, GenericCursorListView.this);
                }
            }
        });
    }

    /**
     * Restarts the loader with new cursor arguments and a new adapter.
     *
     */
    public void restartLoader(CursorArguments cursorArguments, CursorAdapter adapter) {
        // The new adapter is attached to the list view here and receives the cursor in
        // onLoadFinished.
        setListAdapter(adapter);
        restartLoader(cursorArguments);
    }

    public void setListAdapter(CursorAdapter adapter) {
        _adapter = adapter;
        _viewList.setAdapter(adapter);
    }

    private void updateDisplay(final CursorAdapter cursorAdapter) {
        FragmentUtility.runInForeground(this, new Runnable() {
            @Override
            public void run() {
                // With swipe refresh the list stays visible and the empty text is shown alongside
                // it; otherwise the progress bar is swapped for the empty text.
                if (cursorAdapter.getCount() <= 0) {
                    if (_useSwipeRefresh) {
                        UiUtility.showProgress(false, getProgressBar(), getListView());
                        getEmptyText().setVisibility(View.VISIBLE);
                    } else {
                        UiUtility.showProgress(false, getProgressBar(), getEmptyText());
                    }
                } else {
                    // Fast scroll is on below 5,000 rows: 4,999 rows enable it, while 5,000 or
                    // more disable it.
                    if (cursorAdapter.getCount() < 5_000) {
                        _viewList.setFastScrollEnabled(true);
                    } else {
                        _viewList.setFastScrollEnabled(false);
                    }

                    _viewEmptyListText.setVisibility(View.GONE);
                    UiUtility.showProgress(false, getProgressBar(), getListView());
                }
            }
        });

    }

    public abstract void onRecordClick(AdapterView<?> parent, View view, int position, long id);

}
