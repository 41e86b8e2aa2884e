/*
 * Shows a list of university members, optionally narrowed to one route event picked from a toolbar
 * spinner, and returns the member the user picks to the calling activity. onCreate reads the
 * university number and event id from intent extras or saved state, passes them to the member list
 * fragment, and starts a loader for route events. onLoadFinished puts an "all members" row with id
 * "-1" ahead of the loaded events. Choosing a spinner row updates both the fragment and the event
 * query. An NFC tap looks up the tag's token and its member on a background thread, then fills the
 * fragment's search form or shows a snackbar. Picking a member finishes with RESULT_OK and the
 * member's id and type as extras.
 */
package com.lorvadex.attendance.bus.activities;

import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.database.MergeCursor;
import android.nfc.Tag;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.Snackbar;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v4.widget.CursorAdapter;
import android.support.v4.widget.SimpleCursorAdapter;
import android.support.v7.widget.AppCompatSpinner;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.lorvadex.attendance.bus.App;
import com.lorvadex.attendance.bus.R;
import com.lorvadex.attendance.bus.common.logging.LogTypes;
import com.lorvadex.attendance.bus.common.logging.LogUtility;
import com.lorvadex.attendance.bus.content_providers.ApplicationContentProvider;
import com.lorvadex.attendance.bus.databases.CursorArguments;
import com.lorvadex.attendance.bus.databases.routines.MemberTokenRoutines;
import com.lorvadex.attendance.bus.databases.routines.UniversityMemberRoutines;
import com.lorvadex.attendance.bus.fragments.MemberListFragment;
import com.lorvadex.attendance.bus.fragments.MemberSearchDialogFragment;
import com.lorvadex.attendance.bus.models.downloads.DownloadStatuses;
import com.lorvadex.attendance.bus.models.members.MemberSearchForm;
import com.lorvadex.attendance.bus.models.members.MemberToken;
import com.lorvadex.attendance.bus.models.members.MemberTokenStatuses;
import com.lorvadex.attendance.bus.models.members.UniversityMember;
import com.lorvadex.attendance.bus.models.session.UserSession;
import com.lorvadex.attendance.bus.models.universities.University;
import com.lorvadex.attendance.bus.state_machines.MainActivityStateMachine;
import com.lorvadex.device.database.CursorWrapper;
import com.lorvadex.device.database.builders.BooleanOperators;
import com.lorvadex.device.database.builders.ConditionalClauseBuilder;
import com.lorvadex.device.database.builders.ConditionalOperators;
import com.lorvadex.utilities.Closeables;
import com.lorvadex.utilities.Strings;

/**
 * Serves as the loader callbacks for the route-event spinner, the search dialog's callbacks and
 * the list fragment's callbacks; each role passes its state on to the member list fragment.
 */
public class MemberListActivity extends
		AuthenticatedActivityBase implements
		LoaderManager.LoaderCallbacks<Cursor>,
		MemberSearchDialogFragment.Callbacks,
		MemberListFragment.Callbacks {

	// region Fields

	// region Intent Extras

	public static final String ARG_UNIVNUM = "univnum";

	/**
	 * Key for the event filter in both the intent extras and the saved state; an empty value means
	 * no event filter.
	 */
	public static final String ARG_EVENT_ID = "eventId";

	/** Saved-state key for the selected event id. */
	private static final String ARG_SELECTED_EVENT_ID = "selectedEvent";

	// endregion

	// region Optional Result Extras

	/** The member id of the selected member row. */
	public static final String
			RESULT_SELECTED_MEMBER_ID = "selectedMemberId";

	/** The member type of the selected member row. */
	public static final String
			RESULT_SELECTED_MEMBER_TYPE = "selectedMemberType";

	// endregion

	public static final String TAG = "MemberListActivity";

	/**
	 * The only loader id; onCreateLoader, onLoadFinished and restartLoader all check against it.
	 */
	private static final int LOADER_ID_ROUTE_EVENTS = 0;

	/**
	 * University number that scopes the route-event query and the NFC lookups; if it is blank,
	 * restoreInstanceState falls back to the main activity's selected university.
	 */
	private String _univnum;

	/**
	 * Current event filter, where empty means all members; the spinner's "-1" row is stored as
	 * empty.
	 */
	private String _eventId;

	private String _selectedEventId;

	/** The layout root. */
	private View _viewLayoutRoot;

	private Toolbar _viewToolbar;

	private ViewGroup _viewCustomToolbarLayout;

	private TextView _viewCustomToolbarLayoutTitle;

	/**
	 * Route-event filter in the toolbar; it stays hidden until the loader returns at least one
	 * event row.
	 */
	private AppCompatSpinner _viewCustomToolbarLayoutEventsSpinner;

	/**
	 * Binds the description column of the merged cursor (the "all members" row plus the route
	 * events) to text1 in each spinner row.
	 */
	private SimpleCursorAdapter _eventsAdapter;

	/** The fragment containing the list of university members. */
	private MemberListFragment _memberListFragment;

	/** The column indices of the fields contained in route event cursors. */
	private CursorIndices
			_cursorIndices;

	// endregion

	// region Constructor

	/**
	 * Default constructor.
	 */
	public MemberListActivity() {

		super(TAG);

	}

	// endregion

	// region Activity Implementation

	@Override
	protected void onCreate(@Nullable
							final Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_member_list);

		_viewLayoutRoot =
				findViewById(R.id.layoutMemberList);

		_viewToolbar =
				(Toolbar) findViewById(R.id.toolbar);

		setSupportActionBar(_viewToolbar);
		// The up arrow is handled in onOptionsItemSelected, which calls onBackPressed.
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);

		_viewCustomToolbarLayout =
				(ViewGroup) _viewToolbar.findViewById(R.id.toolbarCustomLayout);

		_viewCustomToolbarLayoutTitle =
				(TextView) _viewToolbar.findViewById(R.id.toolbarCustomLayoutTitle);

		_viewCustomToolbarLayoutTitle.setText(getTitle());
		_viewCustomToolbarLayout.setVisibility(View.VISIBLE);

		_viewCustomToolbarLayoutEventsSpinner =
				(AppCompatSpinner) _viewToolbar.findViewById(R.id.toolbarCustomLayoutEventsSpinner);

		// Stays hidden until onLoadFinished has event rows; onLoaderReset hides it again.
		_viewCustomToolbarLayoutEventsSpinner.setVisibility(View.GONE);

		// Starts with no cursor; onLoadFinished supplies one through swapCursor.
		_eventsAdapter =
				new SimpleCursorAdapter(
						this,
						R.layout.basic_spinner_item,
						null,
						new String[] { "description" },
						new int[] { android.R.id.text1 },
						CursorAdapter.FLAG_REGISTER_CONTENT_OBSERVER);

		_eventsAdapter.setDropDownViewResource(R.layout.basic_spinner_dropdown_item);
		_viewCustomToolbarLayoutEventsSpinner.setAdapter(_eventsAdapter);
		_viewCustomToolbarLayoutEventsSpinner.setOnItemSelectedListener(
				new AdapterView.OnItemSelectedListener() {

					@Override
					public void onItemSelected(final AdapterView<?> parent,
											   final View view,
											   final int position,
											   final long id) {

						// The adapter's item is its cursor moved to the chosen position in the
						// merged cursor.
						final Cursor cursor =
								(Cursor) parent.getItemAtPosition(position);

						if (cursor != null &&
								!cursor.isClosed()) {

							// _cursorIndices is set in onLoadFinished before any cursor reaches
							// the adapter, so it is set by the time a row can be chosen.
							String eventId =
									cursor.getString(_cursorIndices.Id);

							// The "all members" row has id "-1", which becomes the empty filter,
							// so the fragment and the query treat it as no event.
							if ("-1".equals(eventId)) { eventId = ""; }

							// setEventId runs only when the filter changes, so choosing the row
							// already in effect does nothing.
							if (!TextUtils.equals(_eventId, eventId)) {

								// Passing true makes setEventId also refresh the fragment and
								// restart the route-event loader.
								setEventId(eventId, true);

							}

						}

					}

					@Override
					public void onNothingSelected(final AdapterView<?> parent) {	}

				});

		// Extract the intent extras if available.
		Bundle args = (savedInstanceState == null)
				? getIntent().getExtras()
				: savedInstanceState;

		// A recreated activity reads the saved bundle instead, which uses the same three keys
		// written in onSaveInstanceState.
		restoreInstanceState(args);

		_memberListFragment =
				(MemberListFragment) getSupportFragmentManager().findFragmentById(
						R.id.memberListFragment);

		// The event id goes with notify false and the university number with notify true, so only
		// the second call asks the fragment to act, after both values are set.
		_memberListFragment.setEventId(_eventId, false);
		_memberListFragment.setUnivnum(_univnum, true);
		_memberListFragment.setCallbacks(this);

		// The query is built from _univnum and _eventId as they stand after the restore above.
		getSupportLoaderManager().initLoader(LOADER_ID_ROUTE_EVENTS, null, this);

	}

	@Override
	public Loader<Cursor> onCreateLoader(final int id,
										 final Bundle args) {

		switch (id) {

			case LOADER_ID_ROUTE_EVENTS: {

				CursorArguments cursorArguments =
						getRouteEventsCursorArguments();

				return new CursorLoader(
						this,
						cursorArguments.getTableUri(),
						cursorArguments.getProjection(),
						cursorArguments.getWhereClause(),
						cursorArguments.getWhereClauseArguments(),
						cursorArguments.getOrderBy());

			}

			default: {
				// Any other id gets no loader.
				return null;
			}

		}

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {

		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.member_list, menu);

		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		int id = item.getItemId();

		switch (id) {

			// Opens the search dialog, or hooks up the one already showing.
			case R.id.action_search_members: {

				safeShowSearchFragment();
				break;

			}

			case android.R.id.home: {

				// The up arrow behaves like Back; setResult is called only in onMemberSelected.
				onBackPressed();
				break;

			}

		}

		// Handled items still go to the base class, and its return value is returned.
		return super.onOptionsItemSelected(item);
	}

	@Override
	protected void onDestroy() {

		super.onDestroy();

	}

	@Override
	public void onLoadFinished(final Loader<Cursor> loader,
							   final Cursor cursor) {

		if (loader.getId() == LOADER_ID_ROUTE_EVENTS) {

			// An empty or closed result leaves the spinner's cursor and visibility as they were.
			if (cursor != null &&
					!cursor.isClosed() &&
					cursor.moveToFirst()) {

				// Indices are read once, from the first non-empty cursor; the projection from
				// getRouteEventsCursorArguments never changes, so later cursors have the same
				// positions.
				if (_cursorIndices == null) {

					_cursorIndices = new CursorIndices();
					_cursorIndices.Id = cursor.getColumnIndex("id");
					_cursorIndices.Description = cursor.getColumnIndex("description");

				}

				// Prepend an "all members" entry to the beginning of the list of route events.
				String[] columnNames =
						cursor.getColumnNames();

				// One slot per column, e.g. columns [_id, id, description] give the row [null,
				// "-1", the all-members text]; slots other than id and description stay null.
				String[] columnValues = new String[columnNames.length];
				columnValues[_cursorIndices.Id] = "-1";
				columnValues[_cursorIndices.Description] = App.getResourceString(R.string.filter_title_all_members);

				MatrixCursor allEventsMatcixCursor =
						new MatrixCursor(columnNames);

				allEventsMatcixCursor.addRow(columnValues);

				// The "all members" row comes first, so it is spinner position 0; the loader's
				// rows follow it unchanged.
				Cursor mergeCursor =
						new MergeCursor(new Cursor[] { allEventsMatcixCursor, cursor } );

				_eventsAdapter.swapCursor(mergeCursor);
				_viewCustomToolbarLayoutEventsSpinner.setVisibility(View.VISIBLE);

			}

		}

	}

	@Override
	public void onLoaderReset(final Loader<Cursor> loader) {

		if (_eventsAdapter != null) {

			// changeCursor closes the old merged cursor, which also closes the loader cursor it
			// wraps.
			_eventsAdapter.changeCursor(null);

		}

		_viewCustomToolbarLayoutEventsSpinner.setVisibility(View.GONE);

	}

	// endregion

	// region BaseActivity Overrides

	@Override
	protected void onInvalidNfcTap() {

		super.onInvalidNfcTap();

	}

	@Override
	protected void onNfcTap(final Tag tag,
							final String tagUid) {

		// The base handling runs first; the lookup below runs on an AsyncTask because it queries
		// the database.
		super.onNfcTap(tag, tagUid);

		//region Find Member By NFC!

		new AsyncTask<Void, Void, Void>() {

			@Override
			protected Void doInBackground(final Void... params) {

				try {

					String univnum =
							_univnum;

					// Without a university number the tag can't be scoped, so the tap is dropped
					// without a message.
					if (!Strings.isNotNullOrWhitespace(univnum)) { return null; }

					LogUtility.log(
							LogTypes.Informational,
							TAG,
							"Performing member lookup from NFC tag: tag_uid = " + tagUid);

					CursorWrapper cursorWrapper =
							null;

					try {

						cursorWrapper =
								MemberTokenRoutines.getCursorByTagUid(
										tagUid,
										univnum);

						if (cursorWrapper != null &&
								!cursorWrapper.isClosed() &&
								cursorWrapper.moveToFirst()) {

							// moveToFirst succeeded, so there is at least one row; a count of two
							// or more gives the multiple-associations message instead.
							if (cursorWrapper.getCount() == 1) {

								MemberToken memberToken =
										new MemberToken();

								memberToken.populateFromCursor(cursorWrapper);

								// A status that can't be parsed becomes Unknown and ends in the
								// invalid-tag branch.
								MemberTokenStatuses memberTokenStatus =
										MemberTokenStatuses.parseOrDefault(memberToken.Status, MemberTokenStatuses.Unknown);

								// Only Active and Void tokens lead to a member lookup; every other
								// status is shown as an invalid tag.
								if (memberTokenStatus == MemberTokenStatuses.Active ||
										memberTokenStatus == MemberTokenStatuses.Void) {

									LogUtility.log(
											LogTypes.Informational,
											TAG,
											"NFC tag found: tag_uid = " + tagUid + ", status = " + memberTokenStatus.getCode());

									CursorWrapper member =
											null;

									try {

										member =
												UniversityMemberRoutines.getMemberCursorById(
														memberToken.MemberId,
														memberToken.MemberType,
														univnum);

										if (member != null &&
												!member.isClosed() &&
												member.moveToFirst()) {

											UniversityMember universityMember =
													new UniversityMember();

											universityMember.populateFromCursor(member);

											// The tag's holder is found by filling the list's
											// search form with their name and personal id, not by
											// selecting a row, so the user still taps the member
											// to return it.
											MemberSearchForm memberSearchForm =
													new MemberSearchForm(
															universityMember.FirstName,
															universityMember.LastName,
															universityMember.PersonalId);

											// Passes true, as onSearchClicked does for dialog
											// searches.
											_memberListFragment.setSearchForm(memberSearchForm, true);

											LogUtility.log(
													LogTypes.Informational,
													TAG,
													"Found NFC tag holder: tag_uid = " + tagUid + ", member_id = " + universityMember.Id);

										} else {

											LogUtility.log(
													LogTypes.Informational,
													TAG,
													"NFC tag belongs to an unknown member: tag_uid = " + tagUid + ", univnum = " + univnum + "");

											// Snackbars go through safeRunInForeground because
											// this code runs on the background thread.
											safeRunInForeground(new Runnable() {

												@Override
												public void run() {

													Snackbar.make(
															_viewLayoutRoot,
															R.string.dialog_message_unknown_nfc_tag,
															Snackbar.LENGTH_LONG)
															.show();

												}

											});

										}

									} finally {

										// Closed in finally, so the member cursor is released on
										// every path, including exceptions.
										Closeables.safeClose(member);

									}

								} else {

									LogUtility.log(
											LogTypes.Informational,
											TAG,
											"Unknown NFC tag status: tag_uid = " + tagUid + ", token_status = " + memberTokenStatus.name());

									safeRunInForeground(new Runnable() {

										@Override
										public void run() {

											Snackbar.make(
													_viewLayoutRoot,
													R.string.dialog_message_invalid_nfc_tag,
													Snackbar.LENGTH_LONG)
													.show();

										}

									});

								}

							} else {

								LogUtility.log(
										LogTypes.Informational,
										TAG,
										"NFC tag is associated with more than one member: tag_uid = " + tagUid);

								safeRunInForeground(new Runnable() {

									@Override
									public void run() {

										Snackbar.make(
												_viewLayoutRoot,
												R.string.dialog_message_nfc_tag_multiple_associations,
												Snackbar.LENGTH_LONG)
												.show();

									}

								});

							}

						} else {

							// A null, closed or empty token cursor means no token for this tag in
							// this university.
							LogUtility.log(
									LogTypes.Informational,
									TAG,
									"NFC tag not found: tag_uid = " + tagUid);

							safeRunInForeground(new Runnable() {

								@Override
								public void run() {

									Snackbar.make(
											_viewLayoutRoot,
											R.string.dialog_message_unknown_nfc_tag,
											Snackbar.LENGTH_LONG)
											.show();

								}

							});

						}

					} finally {

						// The token cursor is released here whatever the branch or exception.
						Closeables.safeClose(cursorWrapper);

					}

				} catch (Exception ex) {

					// Any failure during the lookup is only logged; the user sees no snackbar for
					// it.
					LogUtility.logError(TAG, ex);

				}

				return null;
			}

		}.execute();

		//endregion

	}

	@Override
	protected void onResume() {

		super.onResume();

		// NFC is turned back on at each resume so that tags tapped while the screen is shown reach
		// onNfcTap.
		enableNfc();

	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {

		super.onRestoreInstanceState(savedInstanceState);

		// Runs the same restore as onCreate; values in the bundle overwrite the fields set there.
		restoreInstanceState(savedInstanceState);

	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {

		super.onSaveInstanceState(outState);

		// The keys match those read in restoreInstanceState, so a recreated activity keeps its
		// university and event filter.
		outState.putString(ARG_EVENT_ID, _eventId);
		outState.putString(ARG_SELECTED_EVENT_ID, _selectedEventId);
		outState.putString(ARG_UNIVNUM, _univnum);

	}

	// endregion

	// region MemberSearchDialogFragment.Callbacks Implementation

	@Override
	public void onSearchClicked(final MemberSearchForm memberSearchForm) {

		// Only the search form changes; the event filter stays as it is.
		_memberListFragment.setSearchForm(memberSearchForm, true);

	}

	// endregion

	// region MemberListFragment.Callbacks Implementation

	@Override
	public void onRefresh() { }

	@Override
	public void onMemberSelected(final String memberId,
								 final String memberType) {

		// The caller reads the chosen member's id and type from these extras; calling finish right
		// after returns them with RESULT_OK.
		Intent result =
				new Intent();

		result.putExtra(RESULT_SELECTED_MEMBER_ID, memberId);
		result.putExtra(RESULT_SELECTED_MEMBER_TYPE, memberType);

		setResult(RESULT_OK, result);

		finish();

	}

	// endregion

	// region AuthenticatedActivityBase Overrides

	@Override
	public void onAuthenticated(UserSession userSession) { }

	// endregion

	// region Private Helper Methods

	private void restartLoader() {

		// Posted to the UI thread so the LoaderManager is used from the main thread whatever
		// thread the caller is on.
		runOnUiThread(new Runnable() {

			@Override
			public void run() {

				LoaderManager manager =
						getSupportLoaderManager();

				Loader<Cursor> loader =
						manager.getLoader(LOADER_ID_ROUTE_EVENTS);

				// Restarts only a loader that exists, i.e. after onCreate's initLoader;
				// onCreateLoader then rebuilds the query from the current fields.
				if (loader != null) {

					manager.restartLoader(LOADER_ID_ROUTE_EVENTS, null, MemberListActivity.this);

				}

			}

		});

	}

	/**
	 * ANDs together equality conditions with bind values: effective_univnum equals _univnum and
	 * download_status equals the Completed code, plus id equals _eventId when a filter is set. For
	 * example, _eventId "42" leaves only that event in the spinner, after the "all members" row.
	 */
	private CursorArguments getRouteEventsCursorArguments() {

		ConditionalClauseBuilder conditionalClauseBuilder =
				new ConditionalClauseBuilder(BooleanOperators.And)
						.addConditionUsingBindValue(
								"effective_univnum",
								ConditionalOperators.Equal,
								_univnum)
						.addConditionUsingBindValue(
								"download_status",
								ConditionalOperators.Equal,
								String.valueOf(DownloadStatuses.Completed.getValue()));

		if (Strings.isNotNullOrWhitespace(_eventId)) {

			conditionalClauseBuilder.addConditionUsingBindValue(
					"id",
					ConditionalOperators.Equal,
					_eventId);

		}

		// The projection order fixes the indices cached in _cursorIndices; CursorAdapter needs the
		// _id column. Rows are sorted by description.
		return new CursorArguments.Builder()
				.setTableUri(ApplicationContentProvider.ContentUris.RouteEvents.getContentUri())
				.setProjection(new String[] {
						"_id",
						"id",
						"description" })
				.setWhereClause(conditionalClauseBuilder.toString())
				.setWhereClauseArguments(conditionalClauseBuilder.getBindValuesAsArray())
				.setOrderBy("description")
				.build();

	}

	private void restoreInstanceState(final Bundle savedInstanceState) {

		// With a null bundle the fields keep their values and only the university fallback below
		// applies.
		if (savedInstanceState != null) {

			// A missing key reads as an empty string, not null.
			_univnum =
					savedInstanceState.getString(ARG_UNIVNUM, "");

			_eventId =
					savedInstanceState.getString(ARG_EVENT_ID, "");

			_selectedEventId =
					savedInstanceState.getString(ARG_SELECTED_EVENT_ID, "");

		}

		// A blank university number falls back to the main activity's selected university; if none
		// is selected it stays as it is.
		if (Strings.isNullOrWhitespace(_univnum)) {

			// Use the currently selected university as a default if one is pre-selected.
			University university =
					MainActivityStateMachine.getInstance().getSelectedUniversity();

			if (university != null) {

				_univnum = university.Univnum;

			}

		}

	}

	private void safeShowSearchFragment() {

		safeRunInForeground(new Runnable() {

			@Override
			public void run() {

				FragmentManager fragmentManager = getSupportFragmentManager();

				MemberSearchDialogFragment dialogFragment =
						(MemberSearchDialogFragment) fragmentManager.findFragmentByTag("MemberSearchDialogFragment");

				// An open dialog is found by its tag and reused, so tapping search again doesn't
				// stack dialogs.
				if (dialogFragment == null) {

					dialogFragment =
							MemberSearchDialogFragment.instantiate();

					dialogFragment.show(fragmentManager, "MemberSearchDialogFragment");

				}

				// Callbacks are set on new and existing dialogs alike, so a dialog that outlived a
				// recreation reports to this instance.
				dialogFragment.setCallbacks(MemberListActivity.this);

			}

		});

	}

	/**
	 * Updates the local filter and the fragment together; with notifyLoader true the route-event
	 * query is also rebuilt with the new id.
	 */
	public void setEventId(final String eventId,
						   final boolean notifyLoader) {

		_eventId = eventId;
		_memberListFragment.setEventId(eventId, notifyLoader);

		if (notifyLoader) {

			restartLoader();

		}

	}

	/**
	 * Same pattern as setEventId, applied to the university number that scopes both queries.
	 */
	public void setUnivnum(final String univnum,
						   final boolean notifyLoader) {

		_univnum = univnum;
		_memberListFragment.setUnivnum(univnum, notifyLoader);

		if (notifyLoader) {

			restartLoader();

		}

	}

	// endregion

	// region Nested Types

	private static class CursorIndices {

		/**
		 * Column positions cached from the first route-event cursor that was loaded.
		 */
		public int Id;

		public int Description;

	}

	// endregion

}
