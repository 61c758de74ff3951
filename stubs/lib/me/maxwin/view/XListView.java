/*
 * Stand-in for XListView, a pull-to-refresh ListView library (not served by any registry): the
 * code only names the type (an unused adapter), so this is a plain ListView.
 */
package me.maxwin.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * Pulling past the top or bottom shows no refresh header or load-more footer here, unlike the
 * library's XListView, which adds both around its list.
 */
public class XListView extends ListView {

	public XListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
