/*
 * Static helpers that replace a view's layout parameters with a width and height chosen from four
 * fill/wrap combinations. Each helper builds the LayoutParams subclass of one kind of parent
 * container, because containers expect their own subclass, so callers must pick the helper
 * matching the view's parent. In each enum name, Fill maps to MATCH_PARENT and Wrap to
 * WRAP_CONTENT, with the first word giving the width and the second the height.
 */
package com.lorvadex.device.views;

import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TableRow;

public final class LayoutUtils {
	/**
	 * For example, FillWidth_WrapHeight yields width MATCH_PARENT and height WRAP_CONTENT in every
	 * helper.
	 */
	public static enum LayoutTypes {
		FillWidth_FillHeight,
		WrapWidth_WrapHeight,
		WrapWidth_FillHeight,
		FillWidth_WrapHeight
	}
	
	/**
	 * For children of AbsListView containers such as GridView; a null type throws
	 * NullPointerException from the switch.
	 */
	public static void applyGridViewParams(LayoutTypes type, View view) {
		switch (type) {
		case FillWidth_FillHeight:
			view.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.MATCH_PARENT));
			break;
		case FillWidth_WrapHeight:
			view.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT));
			break;
		case WrapWidth_FillHeight:
			view.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.WRAP_CONTENT, AbsListView.LayoutParams.MATCH_PARENT));
			break;
		case WrapWidth_WrapHeight:
			view.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.WRAP_CONTENT, AbsListView.LayoutParams.WRAP_CONTENT));
			break;
		}
	}
	
	/**
	 * Fresh params start at defaults, so any weight, gravity or margins the view had before are
	 * discarded.
	 */
	public static void applyLinearLayoutParams(LayoutTypes type, View view) {
		switch (type) {
		case FillWidth_FillHeight:
			view.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
			break;
		case FillWidth_WrapHeight:
			view.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
			break;
		case WrapWidth_FillHeight:
			view.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT));
			break;
		case WrapWidth_WrapHeight:
			view.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
			break;
		}
	}
	
	/**
	 * For children placed directly in a TableLayout, typically its rows.
	 */
	public static void applyTableLayoutParams(LayoutTypes type, View view) {
		switch (type) {
		case FillWidth_FillHeight:
			view.setLayoutParams(new TableLayout.LayoutParams(TableLayout.LayoutParams.MATCH_PARENT, TableLayout.LayoutParams.MATCH_PARENT));
			break;
		case FillWidth_WrapHeight:
			view.setLayoutParams(new TableLayout.LayoutParams(TableLayout.LayoutParams.MATCH_PARENT, TableLayout.LayoutParams.WRAP_CONTENT));
			break;
		case WrapWidth_FillHeight:
			view.setLayoutParams(new TableLayout.LayoutParams(TableLayout.LayoutParams.WRAP_CONTENT, TableLayout.LayoutParams.MATCH_PARENT));
			break;
		case WrapWidth_WrapHeight:
			view.setLayoutParams(new TableLayout.LayoutParams(TableLayout.LayoutParams.WRAP_CONTENT, TableLayout.LayoutParams.WRAP_CONTENT));
			break;
		}
	}
	
	/**
	 * For cells placed in a TableRow.
	 */
	public static void applyTableRowLayoutParams(LayoutTypes type, View view) {
		switch (type) {
		case FillWidth_FillHeight:
			view.setLayoutParams(new TableRow.LayoutParams(TableRow.LayoutParams.MATCH_PARENT, TableRow.LayoutParams.MATCH_PARENT));
			break;
		case FillWidth_WrapHeight:
			view.setLayoutParams(new TableRow.LayoutParams(TableRow.LayoutParams.MATCH_PARENT, TableRow.LayoutParams.WRAP_CONTENT));
			break;
		case WrapWidth_FillHeight:
			view.setLayoutParams(new TableRow.LayoutParams(TableRow.LayoutParams.WRAP_CONTENT, TableRow.LayoutParams.MATCH_PARENT));
			break;
		case WrapWidth_WrapHeight:
			view.setLayoutParams(new TableRow.LayoutParams(TableRow.LayoutParams.WRAP_CONTENT, TableRow.LayoutParams.WRAP_CONTENT));
			break;
		}
	}
	
	/**
	 * Base ViewGroup params carry only width and height, with no margins.
	 */
	public static void applyViewGroupLayoutParams(LayoutTypes type, View view) {
		switch (type) {
		case FillWidth_FillHeight:
			view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
			break;
		case FillWidth_WrapHeight:
			view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
			break;
		case WrapWidth_FillHeight:
			view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));
			break;
		case WrapWidth_WrapHeight:
			view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
			break;
		}
	}
}
