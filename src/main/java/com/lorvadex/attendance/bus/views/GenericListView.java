/*
 * Provides a base dialog fragment that shows a list with optional scrolling header and footer
 * rows, fixed header and footer bars, an empty-list label, a progress bar and pull-to-refresh.
 * Configuration strings and flags arrive through the fragment arguments or a saved-state bundle.
 * restoreInstanceState copies them into fields during onCreate and onActivityCreated, and
 * onSaveInstanceState writes them back under the same keys. onCreateView inflates the layout,
 * keeps references to the child views and shows or hides each header and footer part from those
 * fields, so the fields must be set before the view is built. Subclasses implement doRefresh,
 * which the swipe gesture triggers, and fill the list through the initializeListView overloads and
 * setters, all of which need the view to exist.
 */
package com.lorvadex.attendance.bus.views;

import android.app.Activity;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.lorvadex.attendance.bus.App;
import com.lorvadex.attendance.bus.R;
import com.lorvadex.utilities.Strings;

public abstract class GenericListView extends DialogFragment implements SwipeRefreshLayout.OnRefreshListener {
    // configuration
    public static final String ARG_DIALOG_TITLE = "title";
    /**
     * Only used for saved state inside this class, unlike the public keys that callers put into
     * the arguments.
     */
    private static final String ARG_IS_REFRESHING = "is_refreshing";
    public static final String ARG_FOOTER_FIXED_TEXT = "footer_fixed_text";
    public static final String ARG_FOOTER_TEXT = "footer_text";
    public static final String ARG_HEADER_FIXED_TEXT = "header_fixed_text";
    public static final String ARG_HEADER_TEXT = "header_text";
    public static final String ARG_IS_DIALOG = "is_dialog";
    public static final String ARG_IS_CANCELABLE = "is_cancelable";
    public static final String ARG_USE_SWIPE_REFRESH = "use_swipe_refresh";
    // configuration variables
    protected String _dialogTitle;
    protected String _headerFixedText;
    protected String _headerText;
    protected String _footerFixedText;
    protected String _footerText;
    // membership variables
    protected View _viewHeader;
    protected View _viewHeaderDivider;
    protected View _viewHeaderFixed;
    protected TextView _viewHeaderFixedText;
    protected TextView _viewHeaderText;
    protected View _viewFooter;
    protected View _viewFooterDivider;
    protected View _viewFooterFixed;
    protected ImageButton _viewFooterFixedIcon;
    protected TextView _viewFooterFixedText;
    protected TextView _viewFooterText;
    protected ProgressBar _viewFooterProgress;
    protected ListView _viewList;
    protected TextView _viewEmptyListText;
    protected ProgressBar _viewProgress;
    protected SwipeRefreshLayout _viewSwipeLayout;
    protected boolean _cancelable = true;
    // options
    protected boolean _isDialog = true;
    /**
     * Read by onRefresh to decide whether to call doRefresh, and saved with the instance state;
     * volatile makes a write from any thread visible to the reader.
     */
    protected volatile boolean _isRefreshing = false;
    protected boolean _useSwipeRefresh = false;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // A saved bundle takes precedence over the arguments, so values changed after creation
        // survive recreation; if both are null the fields keep their defaults.
        Bundle bundle = savedInstanceState==null ? getArguments() : savedInstanceState;
        restoreInstanceState(bundle);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Running the same restore here fills the fields before onCreateView reads them.
        Bundle bundle = savedInstanceState==null ? getArguments() : savedInstanceState;
        restoreInstanceState(bundle);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // Keys match those read in restoreInstanceState, so a recreated fragment rebuilds the same
        // header, footer and dialog settings.
        outState.putString(ARG_DIALOG_TITLE, _dialogTitle);
        outState.putString(ARG_FOOTER_FIXED_TEXT, _footerFixedText);
        outState.putString(ARG_FOOTER_TEXT, _footerText);
        outState.putString(ARG_HEADER_FIXED_TEXT, _headerFixedText);
        outState.putString(ARG_HEADER_TEXT, _headerText);
        outState.putBoolean(ARG_IS_CANCELABLE,_cancelable);
        outState.putBoolean(ARG_IS_DIALOG,_isDialog);
        outState.putBoolean(ARG_IS_REFRESHING,_isRefreshing);
        outState.putBoolean(ARG_USE_SWIPE_REFRESH,_useSwipeRefresh);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // views
        View view = inflater.inflate(R.layout.generic_list, container, false);
        // (empty list text)
        _viewList = (ListView)view.findViewById(R.id.genericListListView);
        _viewEmptyListText = (TextView)view.findViewById(R.id.genericListEmptyText);
        // ... footer
        _viewFooter = inflater.inflate(R.layout.generic_list_footer,null);
        _viewFooterDivider = view.findViewById(R.id.footerDivider);
        _viewFooterText = (TextView)_viewFooter.findViewById(R.id.generic_list_footer_text);
        _viewFooterProgress = (ProgressBar)_viewFooter.findViewById(R.id.generic_list_footer_progress);
        _viewFooterFixed = view.findViewById(R.id.genericListViewFooterFixed);
        _viewFooterFixedIcon = (ImageButton)_viewFooterFixed.findViewById(R.id.genericListViewFooterFixedIcon);
        _viewFooterFixedText = (TextView)_viewFooterFixed.findViewById(R.id.genericListViewFooterFixedText);
        // ... header
        _viewHeader = inflater.inflate(R.layout.generic_list_header,null);
        _viewHeaderDivider = view.findViewById(R.id.headerDivider);
        _viewHeaderText = (TextView)_viewHeader.findViewById(R.id.generic_list_header_text);
        _viewHeaderFixed = view.findViewById(R.id.genericListViewHeaderFixed);
        _viewHeaderFixedText = (TextView)_viewHeaderFixed.findViewById(R.id.genericListViewHeaderFixedText);
        // ... other
        _viewProgress = (ProgressBar)view.findViewById(R.id.genericListProgressBar);
        _viewSwipeLayout = (SwipeRefreshLayout)view.findViewById(R.id.swipeRefreshLayout);
        _viewSwipeLayout.setOnRefreshListener(this);
        _viewSwipeLayout.setColorSchemeColors(App.getResourceColor(android.R.color.holo_blue_bright),
                App.getResourceColor(android.R.color.holo_green_dark),
                App.getResourceColor(android.R.color.holo_blue_dark),
                App.getResourceColor(android.R.color.holo_green_light));
        // The swipe layout starts in the restored refreshing state and stays disabled unless swipe
        // refresh was requested, so by default a pull never reaches onRefresh.
        _viewSwipeLayout.setRefreshing(_isRefreshing);
        _viewSwipeLayout.setEnabled(_useSwipeRefresh);
        // initialize header and footer elements
        if (Strings.isNotNullOrWhitespace(_headerFixedText)) {
            _viewHeaderFixed.setVisibility(View.VISIBLE);
            _viewHeaderDivider.setVisibility(View.VISIBLE);
            _viewHeaderFixedText.setText(_headerFixedText);
        } else {
            _viewHeaderFixed.setVisibility(View.GONE);
            _viewHeaderDivider.setVisibility(View.GONE);
        }
        if (Strings.isNotNullOrWhitespace(_headerText)) {
            _viewHeader.setVisibility(View.VISIBLE);
            _viewHeaderDivider.setVisibility(View.VISIBLE);
            _viewHeaderText.setText(_headerText);
            // The header is added only when text is present, so an empty header never takes a list
            // row.
            _viewList.addHeaderView(_viewHeader);
        } else {
            _viewHeader.setVisibility(View.GONE);
            _viewHeaderDivider.setVisibility(View.GONE);
        }
        if (Strings.isNotNullOrWhitespace(_footerFixedText)) {
            _viewFooterFixed.setVisibility(View.VISIBLE);
            _viewFooterDivider.setVisibility(View.VISIBLE);
            _viewFooterFixedText.setText(_footerFixedText);
        } else {
            _viewFooterFixed.setVisibility(View.GONE);
            _viewFooterDivider.setVisibility(View.GONE);
        }
        if (Strings.isNotNullOrWhitespace(_footerText)) {
            _viewFooter.setVisibility(View.VISIBLE);
            _viewFooterDivider.setVisibility(View.VISIBLE);
            _viewFooterText.setText(_footerText);
            _viewList.addFooterView(_viewFooter);
        } else {
            _viewFooter.setVisibility(View.GONE);
            _viewFooterDivider.setVisibility(View.GONE);
        }
        if (_isDialog) {
            // size the dialog to 60% of the visible display frame
            Rect ins = new Rect();
            Activity activity = getActivity();
            Window window = activity.getWindow();
            View parent = window.getDecorView();
            // The visible display frame excludes system bars; a 1080 by 1920 frame gives minimums
            // of 648 by 1152 pixels, a floor rather than a fixed size.
            parent.getWindowVisibleDisplayFrame(ins);

            int w = (int)(ins.width()*0.6f);
            int h = (int)(ins.height()*0.6f);
            view.setMinimumWidth(w);
            view.setMinimumHeight(h);
        }

        return view;
    }

    @Override
    public void onRefresh() {
        // A swipe starts doRefresh only when no refresh is marked in progress; nothing in this
        // class sets _isRefreshing besides state restore, so a subclass controls when it changes
        // and when the indicator stops.
        if (! _isRefreshing) {
            doRefresh();
        } else { // already refreshing: keep the indicator in sync with the current state
            // The swipe layout shows its spinner when the gesture fires; re-applying the flag
            // makes the indicator match it.
            _viewSwipeLayout.setRefreshing(_isRefreshing);
        }
    }
    public abstract void doRefresh();
    // member operations
    public ListView getListView() {
        return _viewList;
    }
    public ProgressBar getProgressBar() {
        return _viewProgress;
    }
    public TextView getEmptyText() {
        return _viewEmptyListText;
    }
    // header (fixed)
    public View getHeaderFixed() {
        return _viewHeaderFixed;
    }
    public TextView getHeaderFixedText() {
        return _viewHeaderFixedText;
    }
    // footer (fixed)
    public View getFooterFixed() {
        return _viewFooterFixed;
    }

    // public methods
    public void initializedFooterFixed(String text, int resId, View.OnClickListener listener) {
        setFooterFixedText(text);
        setFooterFixedIcon(resId);
        setFooterOnClickListener(listener);
        setFooterFixedVisibility(View.VISIBLE);
    }
    public void initializeListView(ListAdapter adapter, AdapterView.OnItemClickListener listener) {
        initializeListView(adapter,listener,null,null);
    }
    public void initializeListView(ListAdapter adapter, AdapterView.OnItemClickListener onItemListener, String headerText, String footerText) {
        initializeListView(adapter, onItemListener, null, headerText,footerText);
    }
    public void initializeListView(ListAdapter adapter, AdapterView.OnItemClickListener onItemListener, AbsListView.OnScrollListener listener) {
        initializeListView(adapter, onItemListener, listener,null,null);
    }
    /**
     * A null listener clears that listener on the list. Blank header or footer text leaves the
     * current one untouched; otherwise the view is removed before being re-added so repeated calls
     * never add it twice. Unlike the footer, the header's visibility is not changed, so a header
     * hidden by onCreateView stays hidden.
     */
    public void initializeListView(ListAdapter adapter, AdapterView.OnItemClickListener onItemListener, AbsListView.OnScrollListener listener, String headerText, String footerText) {
        setListAdapter(adapter);
        setListOnItemClickListener(onItemListener);
        setListOnScrollListener(listener);
        if (Strings.isNotNullOrWhitespace(headerText)) {
            _viewHeaderText.setText(headerText);
            _viewList.removeHeaderView(_viewHeader);
            _viewList.addHeaderView(_viewHeader);
        }
        if (Strings.isNotNullOrWhitespace(footerText)) {
            _viewFooter.setVisibility(View.VISIBLE);
            _viewFooterText.setText(footerText);
            _viewList.removeFooterView(_viewFooter);
            _viewList.addFooterView(_viewFooter);
        }
    }
    public void setFooterFixedVisibility(int visibility) {
        getFooterFixed().setVisibility(visibility);
    }
    public TextView getFooterFixedText() {
        return _viewFooterFixedText;
    }
    public void setFooterFixedText(String footerText) {
        _viewFooterFixedText.setText(footerText);
    }
    public View getHeader() {
        return _viewHeader;
    }
    public void setHeaderVisibility(int visibility) {
        getHeader().setVisibility(visibility);
    }
    public TextView getHeaderText() {
        return _viewHeaderText;
    }

    /**
     * Every flag uses getBoolean's false default, so a missing is_dialog leaves the fragment out
     * of dialog mode and a missing is_cancelable makes a dialog non-cancelable; missing strings
     * become empty and count as absent in onCreateView. With a null bundle, setCancelable still
     * runs on the current field values.
     */
    private void restoreInstanceState(Bundle bundle) {
        if (bundle != null) {
            _cancelable = bundle.getBoolean(ARG_IS_CANCELABLE);
            _dialogTitle = bundle.getString(ARG_DIALOG_TITLE, "");
            _footerFixedText = bundle.getString(ARG_FOOTER_FIXED_TEXT, "");
            _footerText = bundle.getString(ARG_FOOTER_TEXT, "");
            _headerFixedText = bundle.getString(ARG_HEADER_FIXED_TEXT, "");
            _headerText = bundle.getString(ARG_HEADER_TEXT, "");
            _isDialog = bundle.getBoolean(ARG_IS_DIALOG);
            _isRefreshing = bundle.getBoolean(ARG_IS_REFRESHING);
            _useSwipeRefresh = bundle.getBoolean(ARG_USE_SWIPE_REFRESH);
        }
        if (_isDialog) {
            setCancelable(_cancelable);
        }
    }
    /**
     * Adds the header view to the list once; later calls only update the text.
     */
    public void setHeaderText(String headerText) {
        _viewHeaderText.setText(headerText);
        // Works whether or not the header was in the list before, since removeHeaderView on a view
        // not in the list just returns false; the header's visibility is not changed here.
        _viewList.removeHeaderView(_viewHeader);
        _viewList.addHeaderView(_viewHeader);
    }
    public void setFooterFixedIcon(int resId) {
        _viewFooterFixedIcon.setImageResource(resId);
    }
    public void setListAdapter(ListAdapter listAdapter) {
        _viewList.setAdapter(listAdapter);
    }
    public void setListOnItemClickListener(AdapterView.OnItemClickListener listener) {
        _viewList.setOnItemClickListener(listener);
    }
    public void setListOnScrollListener(AbsListView.OnScrollListener listener) {
        _viewList.setOnScrollListener(listener);
    }
    public void setFooterOnClickListener(View.OnClickListener listener) {
        _viewFooterFixedIcon.setOnClickListener(listener);
    }

    public void setHeaderFixedText(String headerText) {
        // Showing the fixed header here leaves the header divider as onCreateView set it.
        setHeaderFixedVisibility(View.VISIBLE);
        _viewHeaderFixedText.setText(headerText);
    }

    public void setHeaderFixedVisibility(int visibility) {
        getHeaderFixed().setVisibility(visibility);
    }
}
