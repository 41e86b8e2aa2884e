package com.lorvadex.attendance.bus.fragments;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;

/**
 * A tab page that keeps only its title, reading it from the arguments or the saved state.
 */
public class TabStripFragment extends Fragment {
	/**
	 * The fragment argument representing the title of the tab.
	 */
	public static final String ARG_TITLE = "title";

	/**
	 * Protected so subclasses can read the title once initialize has run.
	 */
	protected String _title;

	public String getTitle() {
		return _title;
	}

	public static TabStripFragment instantiate( String title) {
		Bundle arguments = new Bundle();
		arguments.putString( ARG_TITLE, title );

		TabStripFragment fragment = new TabStripFragment();
		fragment.setArguments(arguments);
		return fragment;
	}

	private void restoreInstanceState( Bundle savedInstanceState) {
		// A null bundle leaves the title as it was; a bundle with no title key sets it to null.
		if(null != savedInstanceState) {
			_title = savedInstanceState.getString(ARG_TITLE);
		}
	}

	@Override
	public void onActivityCreated(@Nullable Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// This insures the state is populated either from the savedInstanceState if not null
		// or from the arguments.
		initialize(savedInstanceState == null ? getArguments() : savedInstanceState);

	}

	@Override
	public void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// This insures the state is populated either from the savedInstanceState if not null
		// or from the arguments.
		initialize(savedInstanceState == null ? getArguments() : savedInstanceState);
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);

		outState.putString( ARG_TITLE, _title );
	}

	/**
	 * The bundle here is null on a first creation, so the title stays as set from the arguments,
	 * while after a restore it is read again from the saved state.
	 */
	@Override
	public void onViewStateRestored(@Nullable Bundle savedInstanceState) {
		super.onViewStateRestored(savedInstanceState);

		initialize(savedInstanceState);
	}

	/**
	 * Subclasses that override this should call super so the title keeps being restored.
	 */
	protected void initialize(@Nullable Bundle savedInstanceState) {
		restoreInstanceState(savedInstanceState);
	}

	public void setTitle(String title) {
		_title=title;
	}
}
