/*
 * A scroll view that can switch off touch scrolling and reports each scroll position change to one
 * optional listener.
 */
package com.lorvadex.device.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ScrollView;

import com.lorvadex.device.views.listeners.ScrollViewListener;

public class EnhancedScrollView extends ScrollView {

	/**
	 * A single listener slot; setScrollViewListener replaces any earlier listener, and null
	 * disables notification.
	 */
	private ScrollViewListener _scrollListener;
	
	private boolean _scrollEnabled;
	
	public EnhancedScrollView(Context context) {
		super(context);
		
		initialize();
	}

	public EnhancedScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		initialize();
	}

	public EnhancedScrollView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		
		initialize();
	}
	
	private void initialize() {
	    _scrollListener = null;
	    _scrollEnabled = true;
	}
	
	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
	    if (_scrollListener != null) {
	        // The listener is called before the superclass, receiving the new offsets first and
	        // then the old ones.
	        _scrollListener.onScrollChanged(this, l, t, oldl, oldt);
	    }
	    // The superclass callback always runs; touch scrolling is blocked while scrolling is
	    // disabled.
	    super.onScrollChanged(l, t, oldl, oldt);
	}
	
	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
	    // When disabled this returns false, so touches are never intercepted and child views keep
	    // receiving them.
	    return _scrollEnabled && super.onInterceptTouchEvent(ev);
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent ev) {
	    // When disabled the && short-circuits, so the superclass never sees the event and false
	    // reports it unhandled.
	    return _scrollEnabled && super.onTouchEvent(ev);
	}
	
	public void setScrollEnabled(boolean scrollEnabled) {
	    _scrollEnabled = scrollEnabled;
	}
	
	public void setScrollViewListener(ScrollViewListener scrollListener) {
	    _scrollListener = scrollListener;
	}
}
