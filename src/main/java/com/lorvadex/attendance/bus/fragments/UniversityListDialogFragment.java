/*
 * Shows a dialog that lists the universities for one user id, built on the cursor-backed base
 * class, which asks this class for its query arguments, title and display column and hands back
 * the chosen row. The user id travels in the arguments bundle, while the callback is kept only in
 * a field, so a fragment recreated by the system has no callback until attach is called again.
 */
package com.lorvadex.attendance.bus.fragments;

import android.database.Cursor;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.LoaderManager;

import com.lorvadex.attendance.bus.App;
import com.lorvadex.attendance.bus.R;
import com.lorvadex.attendance.bus.databases.CursorArguments;
import com.lorvadex.attendance.bus.databases.routines.UniversityRoutines;
import com.lorvadex.attendance.bus.models.universities.University;
import com.lorvadex.device.database.CursorWrapper;

public class UniversityListDialogFragment extends
	   CursorDialogFragment
	implements LoaderManager.LoaderCallbacks<Cursor>
{
	public static final String TAG = "UniversityListDialogFragment";

	private static final String ARG_USER_ID = "userId";
	private Callbacks _callbacks;

	public UniversityListDialogFragment(){
		super("UniversityListDialogFragment");
	}

	public void attach(Callbacks callback ) { _callbacks = callback; }
	public void detach() { _callbacks = null; }
	public static UniversityListDialogFragment instantiate( String userId, Callbacks callback) {
		UniversityListDialogFragment fragment = new UniversityListDialogFragment();
		Bundle arguments = new Bundle();
		arguments.putString( ARG_USER_ID, userId);
		fragment.setArguments(arguments);
		fragment.attach(callback);
		return fragment;
	}

	@Override
	protected CursorArguments getCursorArguments(@Nullable String filter) {
		Bundle arguments = this.getArguments();
		String userId = arguments.getString(ARG_USER_ID);
		return UniversityRoutines.getCursorArgumentsForUniversitiesListByUser(userId, filter);
	}

	@Override
	protected String getDialogTitle() {
		return App.getResourceString(R.string.dialog_title_select_organization);
	}

	@Override
	protected void onItemSelected(CursorWrapper cw) {
		// With no callback attached, a selection is ignored; otherwise the current cursor row is
		// copied into a new University.
		if( null != _callbacks) {
			University university = new University();
			university.populateFromCursor(cw);
			_callbacks.onUniversitySelected(university);
		}
	}

	@Override
	protected String getListItemColumnName() {
		// The column whose value is shown for each row, so the cursor built in getCursorArguments
		// must include it.
		return "name";
	}

	public interface Callbacks{
		void onUniversitySelected(University university);
	}
}
