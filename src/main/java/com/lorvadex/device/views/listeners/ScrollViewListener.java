/*
 * A callback that receives the scrolled view with its new and previous scroll offsets.
 */
package com.lorvadex.device.views.listeners;

import com.lorvadex.device.views.EnhancedScrollView;

public interface ScrollViewListener {
	public abstract void onScrollChanged(EnhancedScrollView scrollView, int x, int y, int oldx, int oldy);
}
