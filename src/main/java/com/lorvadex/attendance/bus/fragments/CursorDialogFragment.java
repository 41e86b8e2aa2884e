/*
 * Shows a dialog listing rows from a content provider query, with a text box that narrows the list
 * as the user types. The unfiltered list arrives through loader 0, and its cursor replaces the
 * adapter's in onLoadFinished. Each filter change instead runs a fresh query through the adapter's
 * filter provider. Both paths ask the subclass for query arguments, passing null or the typed
 * text. The adapter is built in onCreateDialog, so the loader callbacks and every listener rely on
 * that having run first, and tapping a row hands the positioned cursor to the subclass and closes
 * the dialog.
 */
package com.lorvadex.attendance.bus.fragments;

import android.app.Dialog;
import android.database.Cursor;
import android.database.DataSetObserver;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v4.widget.CursorAdapter;
import android.support.v4.widget.SimpleCursorAdapter;
import android.support.v7.app.AlertDialog;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.FilterQueryProvider;
import android.widget.ListView;
import android.widget.TextView;

import com.lorvadex.attendance.bus.R;
import com.lorvadex.attendance.bus.common.logging.LogTypes;
import com.lorvadex.attendance.bus.common.logging.LogUtility;
import com.lorvadex.attendance.bus.databases.CursorArguments;
import com.lorvadex.device.database.CursorWrapper;

public abstract class CursorDialogFragment
	extends
		DialogFragment
	implements
		LoaderManager.LoaderCallbacks<Cursor>
{
	private String _tag;
	/**
	 * Single adapter shared by the list view, the filter and the loader callbacks; it is assigned
	 * only in onCreateDialog.
	 */
	private CursorAdapter _cursorAdapter;
	
	/**
	 * Subclasses pass the tag used for every error this class logs; the dialog style is applied
	 * here, before any dialog is created.
	 */
	public CursorDialogFragment(String tag)
	{
		super();
		
		_tag = tag;
		setStyle(DialogFragment.STYLE_NORMAL, R.style.AppTheme_Dialogs_Alert);
	}

	/**
	 * Default adapter: it starts with no cursor and binds the one column named by
	 * getListItemColumnName to the text view of a stock one-line row. Like any CursorAdapter it
	 * needs the cursor to carry an _id column. Subclasses may override this for richer rows.
	 */
	protected CursorAdapter createCursorAdapter()
	{
		return new SimpleCursorAdapter(
			getActivity(),
			android.R.layout.simple_list_item_1,
			null,
			new String[] { getListItemColumnName() },
			new int[] { android.R.id.text1 },
			0);
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState)
	{
		super.onActivityCreated(savedInstanceState);
		// Starts the unfiltered load; by this point onCreateDialog has built the adapter that
		// onLoadFinished fills.
		getLoaderManager().initLoader(0, null, this);
	}
	
	@Override
	public void onCreate(@Nullable Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
	}
	
	@NonNull
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState)
	{
		_cursorAdapter = createCursorAdapter();
		
		final AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(getContext(), R.style.AppTheme_Dialogs_Alert);
		final View dialogView = requireActivity().getLayoutInflater().inflate(R.layout.dialog_list_with_filter, null);
		final TextView dialogTitle = (TextView)dialogView.<View>findViewById(R.id.dialogTitle);
		final EditText dialogFilter = (EditText)dialogView.<View>findViewById(R.id.dialogFilter);
		final ListView dialogItemListView = (ListView)dialogView.<View>findViewById(R.id.dialogItems);
		final TextView dialogLabelNoRecords = (TextView)dialogView.<View>findViewById(R.id.dialogLabelNoRecords);
		AlertDialog dialog;
		
		// Swaps the list for the no-records label whenever the row count is zero, and back when
		// rows return, for loader and filter results alike.
		_cursorAdapter.registerDataSetObserver(new DataSetObserver() {
			@Override
			public void onChanged()
			{
				super.onChanged();
				configureUi();
			}

			@Override
			public void onInvalidated()
			{
				super.onInvalidated();
				configureUi();
			}

			private void configureUi()
			{
				if(_cursorAdapter.getCount() == 0)
				{
					dialogItemListView.setVisibility(View.GONE);
					dialogLabelNoRecords.setVisibility(View.VISIBLE);
				}
				else
				{
					dialogItemListView.setVisibility(View.VISIBLE);
					dialogLabelNoRecords.setVisibility(View.GONE);
				}
			}
		});
		
		// The adapter's filter calls this on a worker thread, so the query runs synchronously here
		// for each filter request.
		_cursorAdapter.setFilterQueryProvider(new FilterQueryProvider() {
			@Override
			public Cursor runQuery(CharSequence constraint)
			{
				try
				{
					String filterValue;
					CursorArguments cursorArguments;
					
					// A null constraint becomes a null filter, the same value the loader passes
					// for the unfiltered list.
					filterValue = (constraint == null ? null : constraint.toString());
					cursorArguments = getCursorArguments(filterValue);
					return getContext().getContentResolver().query(
						cursorArguments.getTableUri(),
						cursorArguments.getProjection(),
						cursorArguments.getWhereClause(),
						cursorArguments.getWhereClauseArguments(),
						cursorArguments.getOrderBy());
				}
				catch(Exception exception)
				{
					// A failure while building arguments or querying is logged and yields null
					// instead of a cursor.
					LogUtility.logError(_tag, exception);
				}
				
				return null;
			}
		});
		
		dialogTitle.setText(getDialogTitle());
		dialogFilter.addTextChangedListener(new TextWatcher() {
			public void afterTextChanged(Editable s)
			{
			}
		
			public void beforeTextChanged(CharSequence s, int start, int count, int after)
			{
			}
		
			public void onTextChanged(CharSequence s, int start, int before, int count)
			{
				// Every keystroke sends the whole current text, so results match the full box
				// contents, not just the change.
				_cursorAdapter.getFilter().filter(s);
			}
		});
		
		dialogItemListView.setAdapter(_cursorAdapter);
		dialogItemListView.setOnItemClickListener(new ListView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id)
			{
				// The adapter's current cursor is the latest loader or filter result, so the
				// tapped position maps to the row shown.
				CursorWrapper cursorWrapper = CursorWrapper.toCursorWrapperViaCast(_cursorAdapter.getCursor());
				
				if(cursorWrapper.moveToPosition(position))
				{
					try
					{
						// The finally block closes the dialog even if the subclass's handler
						// throws.
						onItemSelected(cursorWrapper);
					}
					finally
					{
						dismissAllowingStateLoss();
					}
				}
				else
				{
					// A position the cursor cannot reach is only logged, and the dialog stays
					// open.
					LogUtility.log(LogTypes.Error, _tag, "Invalid cursor position: " + String.valueOf(position));
				}
			}
		});
		
		dialog = dialogBuilder
			.setView(dialogView)
			.create();
		setCancelable(isCancelable());
		
		return dialog;
	}

	@Override
	public Loader<Cursor> onCreateLoader(int id, Bundle args)
	{
		// The loader always uses the unfiltered arguments; typed filters go through the filter
		// provider instead.
		CursorArguments cursorArguments = getCursorArguments(null);
		
		return new CursorLoader(
			getActivity(),
			cursorArguments.getTableUri(),
			cursorArguments.getProjection(),
			cursorArguments.getWhereClause(),
			cursorArguments.getWhereClauseArguments(),
			cursorArguments.getOrderBy());
	}

	@Override
	public void onLoadFinished(Loader<Cursor> loader, Cursor data)
	{
		// A null cursor is ignored so the adapter keeps its current rows; a closed one is reloaded.
		if((data != null) && !data.isClosed())
		{
			_cursorAdapter.changeCursor(data);
		}
		else if(data != null)
		{
			getLoaderManager().restartLoader(0, null, this);
		}
	}

	@Override
	public void onLoaderReset(Loader<Cursor> loader)
	{
		// Detaches the cursor the loader is releasing; changeCursor also closes the adapter's old
		// cursor.
		_cursorAdapter.changeCursor(null);
	}
	
	/**
	 * Supplies the table URI, projection, where clause, its bind arguments and the sort order. The
	 * filter is null for the unfiltered list, or else the text typed in the filter box.
	 */
	protected abstract CursorArguments getCursorArguments(@Nullable String filter);
	protected abstract String getDialogTitle();
	protected abstract String getListItemColumnName();
	/**
	 * Receives the cursor already moved to the tapped row; the dialog is dismissed right after
	 * this returns.
	 */
	protected abstract void onItemSelected(CursorWrapper cursorWrapper);
}
