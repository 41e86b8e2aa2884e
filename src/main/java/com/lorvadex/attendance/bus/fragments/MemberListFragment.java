/*
 * Lists members from a content provider, narrowed by event, route, univnum and an optional search
 * form, sorted by last then first name, with A-to-Z sections on last name. Filters come from
 * arguments or saved state and are saved back in onSaveInstanceState. Each setter can rebuild the
 * query and restart the base list's loader at once. The base class loads the cursor into
 * MemberListAdapter, and when a search form is active a footer shows the match count and clears
 * the search on tap. Row taps and swipe refreshes go to a Callbacks object held weakly, and the
 * tapped row stays checked.
 */
package com.lorvadex.attendance.bus.fragments;

import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.Loader;
import android.support.v4.widget.ResourceCursorAdapter;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AlphabetIndexer;
import android.widget.ListView;
import android.widget.SectionIndexer;
import android.widget.TextView;
import android.widget.Toast;

import com.lorvadex.attendance.bus.R;
import com.lorvadex.attendance.bus.common.logging.LogUtility;
import com.lorvadex.attendance.bus.common.networking.NetworkUtility;
import com.lorvadex.attendance.bus.content_providers.ApplicationContentProvider;
import com.lorvadex.attendance.bus.databases.CursorArguments;
import com.lorvadex.attendance.bus.databases.routines.UniversityAndEventMemberRoutines;
import com.lorvadex.attendance.bus.models.members.MemberSearchForm;
import com.lorvadex.attendance.bus.views.GenericCursorListView;
import com.lorvadex.device.database.CursorWrapper;
import com.lorvadex.device.database.MockCursor;
import com.lorvadex.device.database.builders.ConditionalClauseBuilder;
import com.lorvadex.utilities.References;
import com.lorvadex.utilities.Strings;

import java.lang.ref.WeakReference;

public class MemberListFragment
	extends
		GenericCursorListView
{
	public static final String ARG_EVENT_ID = "eventId";
	public static final String ARG_ROUTE_ID = "routeId";
	public static final String ARG_SEARCH_FORM = "searchForm";
	/**
	 * Key used only for saved state; the factory's arguments never carry it.
	 */
	private static final String ARG_SELECTED_ITEM_INDEX = "activated_position";
	public static final String ARG_UNIVNUM = "univnum";
	public static final String TAG = "MemberListFragment";
	
	private MemberListAdapter _adapter;
	/**
	 * Held weakly, so if nothing else keeps the callbacks object alive, selections and refreshes
	 * are silently dropped.
	 */
	private WeakReference<Callbacks> _callbacksReference;
	private String _eventId;
	private String _routeId;
	/**
	 * -1 equals ListView.INVALID_POSITION, meaning no row is checked.
	 */
	private int _selectedItemIndex = -1;
	private MemberSearchForm _searchForm;
	private String _univnum;
	
	// *****
	// Factory Methods
	// *****
	public static MemberListFragment instantiateFragment(@Nullable String eventId, @Nullable String routeId, @Nullable String univnum, @Nullable MemberSearchForm searchForm, Callbacks callbacks)
	{
		final MemberListFragment memberListFragment = new MemberListFragment();
		final Bundle bundle = new Bundle();
		
		bundle.putString(ARG_EVENT_ID, eventId);
		bundle.putString(ARG_ROUTE_ID, routeId);
		bundle.putString(ARG_UNIVNUM, univnum);
		bundle.putParcelable(ARG_SEARCH_FORM, searchForm);
		// These two literal keys are not read anywhere in this class.
		bundle.putBoolean("use_swipe_refresh", true);
		bundle.putBoolean("is_dialog", false);
		memberListFragment.setArguments(bundle);
		// Callbacks are not put in the bundle, so an instance the system recreates has none until
		// setCallbacks is called again.
		memberListFragment.setCallbacks(callbacks);
		
		return memberListFragment;
	}

	// *****
	// Public Methods
	// *****
	@Override
	public void doRefresh()
	{
		Toast toast;
		
		// Without a network, the refresh is refused with a toast and the swipe spinner is stopped
		// here; with one, this method leaves the spinner running.
		if(NetworkUtility.isNetworkAvailable())
		{
			final Callbacks callback = References.safeGetValue(_callbacksReference);
			
			if(callback != null)
			{
				callback.onRefresh();
			}
		}
		else
		{
			toast = Toast.makeText(getActivity(), R.string.error_network_unavailable, Toast.LENGTH_SHORT);
			toast.show();
			_viewSwipeLayout.setRefreshing(false);
		}
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState)
	{
		super.onActivityCreated(savedInstanceState);
		// Restores again after onCreate. Saved state wins over arguments, so filters changed after
		// creation survive recreation.
		restoreInstanceState(savedInstanceState == null ? getArguments() : savedInstanceState);
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setHasOptionsMenu(true);
		// Restored before the view and loader exist, so onViewCreated builds its query from the
		// right filters. When read from arguments, the selected index key is absent and getInt
		// returns 0.
		restoreInstanceState(savedInstanceState == null ? getArguments() : savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		View view = super.onCreateView(inflater, container, savedInstanceState);
		
		setHeaderVisibility(View.GONE);
		setFooterFixedVisibility(View.GONE);
		
		return view;
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState)
	{
		super.onSaveInstanceState(outState);
		
		outState.putString(ARG_EVENT_ID, _eventId);
		outState.putString(ARG_ROUTE_ID, _routeId);
		outState.putString(ARG_UNIVNUM, _univnum);
		outState.putParcelable(ARG_SEARCH_FORM, _searchForm);
		outState.putInt(ARG_SELECTED_ITEM_INDEX, _selectedItemIndex);
	}
	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState)
	{
		super.onViewCreated(view, savedInstanceState);
		
		_adapter = new MemberListAdapter(getActivity());
		// A new adapter is made for each view creation, paired with a query built from the current
		// filters.
		initializeList(_adapter, 0, null, getCursorArguments());
	}
	
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater)
	{
		// The search menu, with its cancel action, appears only while a search form is set.
		if(_searchForm != null)
		{
			inflater.inflate(R.menu.search, menu);
		}

		super.onCreateOptionsMenu(menu, inflater);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		if(item.getItemId() == R.id.action_cancel_search)
		{
			// Clearing the form and reloading brings back the full, unsearched list.
			setSearchForm(null, true);
		}
		
		return super.onOptionsItemSelected(item);
	}
	
	@Override
	public void onLoadFinished(Loader<Cursor> loader, final Cursor cursor)
	{
		// The base class handles the cursor first, and the footer then reflects the same result.
		super.onLoadFinished(loader, cursor);
		
		if(_searchForm == null)
		{
			setFooterFixedVisibility(View.GONE);
		}
		else
		{
			setFooterFixedIcon(R.drawable.ic_content_remove);
			// Reads the cursor's row count, so this branch needs a non-null cursor.
			setFooterFixedText(Integer.valueOf(cursor.getCount()).toString());
			setFooterFixedVisibility(View.VISIBLE);
			setFooterOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view)
				{
					setSearchForm(null, true);
					// Rebuilds the options menu so the search menu disappears now that no form is
					// set.
					getActivity().invalidateOptionsMenu();
				}
			});
		}
	}
	
	/**
	 * Builds fresh arguments from the current fields on each call, from onViewCreated and from
	 * every setter.
	 */
	private CursorArguments getCursorArguments()
	{
		final String[] projection;
		final String firstName;
		final String lastName;
		final String personalId;
		final CursorArguments.Builder cursorArgumentsBuilder;
		final ConditionalClauseBuilder conditionalClauseBuilder;
		// This order matches the AlphabetIndexer, which needs the cursor sorted by the indexed
		// last_name column.
		final String orderBy = "last_name,first_name";
		
		if(_searchForm == null)
		{
			firstName = null;
			lastName = null;
			personalId = null;
		}
		else
		{
			firstName = _searchForm.FirstName;
			lastName = _searchForm.LastName;
			personalId = _searchForm.PersonalId;
		}
		
		// Event, route and univnum apply whether or not a search is active, and the three search
		// fields are null when no form is set. The clause text and its bind values are both read
		// from this one builder, which keeps placeholders and arguments in step.
		conditionalClauseBuilder = UniversityAndEventMemberRoutines.getUniversityAndEventMembersWhereClause(
			(String)null,
			(String)null,
			_eventId,
			_routeId,
			_univnum,
			(Boolean)null,
			firstName,
			lastName,
			personalId);
		cursorArgumentsBuilder = new CursorArguments.Builder();
		// rowid is aliased as _id because CursorAdapter requires that column; the rest are the
		// columns MemberListAdapter and onRecordClick read by name.
		projection = new String[] {
			"rowid as _id",
			"id",
			"first_name",
			"last_name",
			"member_type",
			"personal_id"
		};
		
		return cursorArgumentsBuilder
			.setTableUri(ApplicationContentProvider.ContentUris.UniversityAndEventMembers.getContentUri())
			.setProjection(projection)
			.setWhereClause(conditionalClauseBuilder.toString())
			.setWhereClauseArguments(conditionalClauseBuilder.getBindValuesAsArray())
			.setOrderBy(orderBy)
			.build();
	}
	
	/**
	 * Passing false lets a caller change several filters and reload once. For example,
	 * setEventId(e, false) then setRouteId(r, true) runs a single query with both.
	 */
	public void setEventId(String eventId, boolean applyImmediately)
	{
		_eventId = eventId;
		
		if(applyImmediately)
		{
			restartLoader(getCursorArguments());
		}
	}
	
	public void setRouteId(String routeId, boolean applyImmediately)
	{
		_routeId = routeId;
		
		if(applyImmediately)
		{
			restartLoader(getCursorArguments());
		}
	}
	
	public void setSearchForm(MemberSearchForm memberSearchForm, boolean applyImmediately)
	{
		_searchForm = memberSearchForm;
		
		if(applyImmediately)
		{
			restartLoader(getCursorArguments());
		}
	}
	
	public void setUnivnum(String univnum, boolean applyImmediately)
	{
		_univnum = univnum;
		
		if(applyImmediately)
		{
			restartLoader(getCursorArguments());
		}
	}

	// *****
	// Event Handlers
	// *****
	/**
	 * Callback method to be invoked when an item in this AdapterView has been clicked.
	 * <p>
	 * Implementers can call getItemAtPosition(position) if they need to access the data associated with the selected item.
	 * @param parent The AdapterView where the click happened.
	 * @param view The view within the AdapterView that was clicked (this will be a view provided by the adapter)
	 * @param position The position of the view in the adapter.
	 * @param id The row id of the item that was clicked.
	 */
	@Override
	public void onRecordClick(AdapterView<?> parent, View view, int position, long id)
	{
		// Moves the adapter's cursor to the tapped row to read its id and member_type.
		final CursorWrapper cursorWrapper = CursorWrapper.toCursorWrapperViaCast(_adapter.getCursor());
		
		cursorWrapper.moveToPosition(position);
		
		final String id_ = cursorWrapper.getString("id");
		final String memberType = cursorWrapper.getString("member_type");
		final Callbacks callback = References.safeGetValue(_callbacksReference);

		if(callback != null)
		{
			callback.onMemberSelected(id_, memberType);
		}
		
		// Checked after the callback runs, so the row stays marked in single-choice mode.
		setSelectedItemIndex(position);
	}
	
	// *****
	// Private Methods
	// *****
	private void restoreInstanceState(Bundle savedInstanceState)
	{
		if(savedInstanceState != null)
		{
			_eventId = savedInstanceState.getString(ARG_EVENT_ID);
			_routeId = savedInstanceState.getString(ARG_ROUTE_ID);
			_univnum = savedInstanceState.getString(ARG_UNIVNUM);
			_searchForm = savedInstanceState.getParcelable(ARG_SEARCH_FORM);
			_selectedItemIndex = savedInstanceState.getInt(ARG_SELECTED_ITEM_INDEX);
		}
	}
	
	public void setActivateOnItemClick(boolean activateOnItemClick)
	{
		// When setting CHOICE_MODE_SINGLE, ListView will automatically give items the 'activated' state when touched.
		getListView().setChoiceMode((activateOnItemClick ? ListView.CHOICE_MODE_SINGLE : ListView.CHOICE_MODE_NONE));
	}
	
	public void setCallbacks(Callbacks callbacks)
	{
		_callbacksReference = new WeakReference<>(callbacks);
	}
	
	private void setSelectedItemIndex(int item)
	{
		// INVALID_POSITION unchecks the previously stored row instead of checking a new one.
		if(item == ListView.INVALID_POSITION)
		{
			getListView().setItemChecked(_selectedItemIndex, false);
		}
		else
		{
			getListView().setItemChecked(item, true);
		}
		
		_selectedItemIndex = item;
	}
	
	/**
	 * Binds each row as last name, first name and personal id, and offers A-to-Z sections over
	 * last names for fast scrolling. Column indices are looked up once, from the first non-null
	 * cursor.
	 */
	@SuppressWarnings("FieldCanBeLocal")
	protected static class MemberListAdapter
		extends
			ResourceCursorAdapter
		implements
			SectionIndexer
	{
		private AlphabetIndexer _alphabetIndexer;
		private CursorIndices _cursorIndices;
		
		public MemberListAdapter(Context context)
		{
			this(context, null);
		}
		
		public MemberListAdapter(Context context, Cursor cursor)
		{
			// With FLAG_REGISTER_CONTENT_OBSERVER the adapter listens for content changes on its
			// cursor.
			super(context, R.layout.generic_list_item, cursor, FLAG_REGISTER_CONTENT_OBSERVER);
		}
		
		@Override
		public void bindView(View view, Context context, Cursor cursor)
		{
			MemberViewHolder holder;
			String firstName;
			String lastName;
			String personalId;
			String text;
			boolean insertSeperator;
			
			// A recycled row keeps its holder in the view tag, so findViewById runs only the first
			// time a row view is bound.
			holder = (MemberViewHolder)view.getTag();
			
			if(holder == null)
			{
				holder = new MemberViewHolder();
				holder.ItemText = ((TextView)view.findViewById(R.id.genericListItemText));
				view.setTag(holder);
			}
			
			firstName = cursor.getString(_cursorIndices.FirstName);
			lastName = cursor.getString(_cursorIndices.LastName);
			personalId = cursor.getString(_cursorIndices.PersonalId);
			// Parts are joined only when present. For example, last "L", first "F" and id "9" give
			// "L, F (9)"; only first "F" gives "F" with no comma; only id "9" gives " (9)" with a
			// leading space.
			text = "";
			insertSeperator = false;
			
			if(Strings.isNotNullOrWhitespace(lastName))
			{
				text += lastName;
				insertSeperator = true;
			}
			
			if(Strings.isNotNullOrWhitespace(firstName))
			{
				if(insertSeperator)
				{
					text += ", ";
				}
				
				text += firstName;
			}
			
			if(Strings.isNotNullOrWhitespace(personalId))
			{
				text += " (" + personalId + ")";
			}
			
			holder.ItemText.setText(text);
		}
		
		@Override
		public int getPositionForSection(int sectionIndex)
		{
			// Before the first swapCursor there is no indexer; the NullPointerException is logged
			// and 0 is returned, as in getSectionForPosition.
			try
			{
				return _alphabetIndexer.getPositionForSection(sectionIndex);
			}
			catch(NullPointerException exception)
			{
				LogUtility.logError(TAG, exception);
			}
			
			return 0;
		}
		
		@Override
		public int getSectionForPosition(int position)
		{
			try
			{
				return _alphabetIndexer.getSectionForPosition(position);
			}
			catch(NullPointerException exception)
			{
				LogUtility.logError(TAG, exception);
			}
			
			return 0;
		}
		
		@Override
		public Object[] getSections()
		{
			// Relies on swapCursor having already created the indexer.
			return _alphabetIndexer.getSections();
		}
		
		private void initializeCursorIndices(Cursor cursor)
		{
			// Indices come from the first non-null cursor only and are reused. Every later cursor
			// must therefore have the same projection, which getCursorArguments keeps.
			if(_cursorIndices == null)
			{
				_cursorIndices = new CursorIndices();
				_cursorIndices.Id = cursor.getColumnIndex("id");
				_cursorIndices.FirstName = cursor.getColumnIndex("first_name");
				_cursorIndices.LastName = cursor.getColumnIndex("last_name");
				_cursorIndices.MemberType = cursor.getColumnIndex("member_type");
				_cursorIndices.PersonalId = cursor.getColumnIndex("personal_id");
			}
		}
		
		@Override
		public Cursor swapCursor(Cursor cursor)
		{
			if(cursor == null)
			{
				// With no cursor, an indexer over a MockCursor keeps the section methods
				// answering.
				_alphabetIndexer = new AlphabetIndexer(new MockCursor(), 0, "ABCDEFGHIJKLMNOPQRSTUVWXYZ");
			}
			else
			{
				initializeCursorIndices(cursor);
				// Sections are the letters A to Z matched against last_name.
				// CursorAdapter.changeCursor also goes through swapCursor, so both paths rebuild
				// the indexer.
				_alphabetIndexer = new AlphabetIndexer(cursor, _cursorIndices.LastName, "ABCDEFGHIJKLMNOPQRSTUVWXYZ");
			}
			
			return super.swapCursor(cursor);
		}
		
		// *****
		// Helper Classes
		// *****
		private class CursorIndices
		{
			public int FirstName;
			public int Id;
			public int LastName;
			public int MemberType;
			public int PersonalId;
		}
		
		private class MemberViewHolder
		{
			public TextView ItemText;
		}
	}
	
	// *****
	// Interfaces
	// *****
	public interface Callbacks
	{
		/**
		 * Receives the id and member_type values of the tapped row.
		 */
		void onMemberSelected(String id, String memberType);
		/**
		 * Called from a swipe refresh only when a network is available.
		 */
		void onRefresh();
	}
}
