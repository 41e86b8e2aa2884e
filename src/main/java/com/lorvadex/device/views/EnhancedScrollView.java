package com.lorvadex.device.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

import com.lorvadex.device.views.listeners.ScrollViewListener;

/**
 * ScrollView that reports scroll changes to a single listener, which may be null.
 */
public class EnhancedScrollView extends ScrollView {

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
	    // The listener is told of every scroll change, whether or not scrolling is enabled.
	    if (_scrollListener != null) {
	        _scrollListener.onScrollChanged(this, l, t, oldl, oldt);
	    }
	    // Disabling scrolling only skips the superclass callback; the view's scroll position has
	    // already moved.
	    if (_scrollEnabled) {
	        super.onScrollChanged(l, t, oldl, oldt);
	    }
	}
	
	public void setScrollEnabled(boolean scrollEnabled) {
	    _scrollEnabled = scrollEnabled;
	}
	
	public void setScrollViewListener(ScrollViewListener scrollListener) {
	    _scrollListener = scrollListener;
	}
}
