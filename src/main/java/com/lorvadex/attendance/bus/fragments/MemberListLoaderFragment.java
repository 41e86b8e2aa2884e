/*
 * Loads a cursor of members filtered by event, route, univnum and an optional name/ID search form,
 * using the support LoaderManager. The filter fields come from the fragment arguments on first
 * creation and from the saved bundle on recreation, and the loader is initialized once the
 * activity exists. onCreateLoader turns the current fields into a CursorLoader query. Subclasses
 * change filters through the setters, optionally restarting the loader, and read the latest result
 * through the weak cursor reference set in onLoadFinished and cleared in onLoaderReset.
 */
package com.lorvadex.attendance.bus.fragments;

import android.database.Cursor;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;

import com.lorvadex.attendance.bus.databases.CursorArguments;
import com.lorvadex.attendance.bus.databases.routines.UniversityAndEventMemberRoutines;
import com.lorvadex.attendance.bus.models.members.MemberSearchForm;
import com.lorvadex.device.fragments.FragmentUtility;

import java.lang.ref.WeakReference;

public abstract class MemberListLoaderFragment extends Fragment implements LoaderManager.LoaderCallbacks<Cursor> {

	public static final String TAG = "MemberListLoaderFragment";

	/**
	 * These keys are shared by the arguments bundle and the saved-state bundle, so
	 * restoreInstanceState can read either one.
	 */
	public static final String ARG_EVENT_ID = "eventId";
	public static final String ARG_ROUTE_ID = "routeId";
	public static final String ARG_UNIVNUM = "univnum";
	public static final String ARG_SEARCH_FORM = "searchForm";

	/**
	 * This is the only loader id handled here; onCreateLoader returns null for any other id.
	 */
	protected static final int LOADER_ID_UNIVERSITY_AND_EVENT_MEMBERS = 0;

	protected String _eventId;
	protected String _routeId;
	protected String _univnum;
	protected MemberSearchForm _searchForm;

	/**
	 * The reference is null before the first load and after a reset, and being weak it does not by
	 * itself keep the cursor reachable, so readers must null-check both the reference and its
	 * value.
	 */
	protected WeakReference<Cursor> _membersCursorReference;

	@Override
	public void onActivityCreated(@Nullable Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		LoaderManager loaderManager = getLoaderManager();
		// initLoader reuses an existing loader with this id, otherwise it calls onCreateLoader;
		// args are null because the query is built from the fields.
		loaderManager.initLoader(LOADER_ID_UNIVERSITY_AND_EVENT_MEMBERS, null, this);
	}

	@Override
	public void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// On first creation the filters come from getArguments(); on recreation they come from the
		// bundle that onSaveInstanceState filled with the same keys.
		initialize((savedInstanceState == null) ? getArguments() : savedInstanceState);
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		outState.putString(ARG_EVENT_ID, _eventId);
		outState.putString(ARG_ROUTE_ID, _routeId);
		outState.putString(ARG_UNIVNUM, _univnum);
		outState.putParcelable(ARG_SEARCH_FORM, _searchForm);
	}

	@Override
	public Loader<Cursor> onCreateLoader(int id, Bundle args) {
		switch (id) {
			case LOADER_ID_UNIVERSITY_AND_EVENT_MEMBERS: {
				CursorArguments args_ = getCursorArguments();
				return new CursorLoader(getContext(), args_.getTableUri(), args_.getProjection(), args_.getWhereClause(), args_.getWhereClauseArguments(), args_.getOrderBy());
			}
		}
		return null;
	}

	@Override
	public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
		// The cursor is placed on its first row so readers can use it without moving it; a null or
		// closed cursor is left untouched.
		if ((data != null) && (!data.isClosed())) data.moveToFirst();
		switch (loader.getId()) {
			case LOADER_ID_UNIVERSITY_AND_EVENT_MEMBERS: _membersCursorReference = new WeakReference<Cursor>(data); break;
		}
	}

	@Override
	public void onLoaderReset(Loader<Cursor> loader) {
		_membersCursorReference = null;
	}

	private CursorArguments getCursorArguments() {
		// With no search form, the name and personal-ID filters stay null.
		String firstName = null, lastName = null, personalId = null;
		if (_searchForm != null) {
			firstName = _searchForm.FirstName;
			lastName = _searchForm.LastName;
			personalId = _searchForm.PersonalId;
		}
		return UniversityAndEventMemberRoutines.getUniversityAndEventMembersCursorArguments(null, null, _eventId, _routeId, _univnum, null, firstName, lastName, personalId);
	}

	/**
	 * Subclasses can override this to read their own keys from the same bundle; this version
	 * restores only the four filter fields.
	 */
	protected void initialize(@Nullable Bundle savedInstanceState) {
		restoreInstanceState(savedInstanceState);
	}

	protected void restartLoader() {
		FragmentUtility.runOnUiThread(this, new Runnable() {
			@Override
			public void run() {
				LoaderManager loaderManager = getLoaderManager();
				Loader loader = loaderManager.getLoader(LOADER_ID_UNIVERSITY_AND_EVENT_MEMBERS);
				// The restart only happens once the loader exists; a setter called before
				// onActivityCreated just stores the field, and the later initLoader picks it up.
				if (loader != null) {
					loaderManager.restartLoader(LOADER_ID_UNIVERSITY_AND_EVENT_MEMBERS, null, MemberListLoaderFragment.this);
				}
			}
		});
	}

	private void restoreInstanceState(Bundle savedInstanceState) {
		if (savedInstanceState != null) {
			// A missing key becomes an empty string rather than null, while an absent search form
			// stays null.
			_eventId = savedInstanceState.getString(ARG_EVENT_ID, "");
			_routeId = savedInstanceState.getString(ARG_ROUTE_ID, "");
			_univnum = savedInstanceState.getString(ARG_UNIVNUM, "");
			_searchForm = savedInstanceState.getParcelable(ARG_SEARCH_FORM);
		}
	}

	/**
	 * Passing false lets a caller change several filters and then restart once through a final
	 * setter or restartLoader().
	 */
	protected void setEventId(String eventId, boolean restartLoader) {
		_eventId = eventId;
		if (restartLoader) restartLoader();
	}

	protected void setRouteId(String routeId, boolean restartLoader) {
		_routeId = routeId;
		if (restartLoader) restartLoader();
	}

	protected void setSearchForm(MemberSearchForm searchForm, boolean restartLoader) {
		_searchForm = searchForm;
		if (restartLoader) restartLoader();
	}

	protected void setUnivnum(String univnum, boolean restartLoader) {
		_univnum = univnum;
		if (restartLoader) restartLoader();
	}
}
