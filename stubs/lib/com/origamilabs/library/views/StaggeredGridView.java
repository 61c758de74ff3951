/*
 * Stand-in for the StaggeredGridView library (not served by any registry): a ViewGroup that lays
 * the adapter's views out in columns (each item goes to the shortest column), scrolls vertically
 * and reports the visible adapter positions to its OnScrollListener. Views the caller adds itself
 * (addView) are headers, full width above the columns. No view recycling.
 */
package com.origamilabs.library.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.database.DataSetObserver;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListAdapter;
import android.widget.OverScroller;

import java.util.ArrayList;
import java.util.List;

/**
 * Every adapter position gets a live child view as soon as the data is set or changes, so a long
 * adapter builds all its views up front and keeps them attached; the library instead creates views
 * only for positions near the visible window and reuses those that scroll away.
 */
public class StaggeredGridView extends ViewGroup {

	/** Same meaning as AbsListView.OnScrollListener, with adapter positions. */
	public interface OnScrollListener {
		void onScrollStateChanged(StaggeredGridView view, int scrollState);

		void onScroll(StaggeredGridView view, int firstVisibleItem, int visibleItemCount, int totalItemCount);
	}

	private int colCount = 2;
	private int marginLeft, marginTop, marginRight, marginBottom;
	private ListAdapter adapter;
	private OnScrollListener onScrollListener;
	/** The view of each adapter position; every other child is a header. */
	private final List<View> items = new ArrayList<View>();
	private int contentHeight;
	private int scrollState = AbsListView.OnScrollListener.SCROLL_STATE_IDLE;

	private final OverScroller scroller;
	private VelocityTracker velocityTracker;
	private final int touchSlop, minFlingVelocity, maxFlingVelocity;
	private float downY, lastY;
	private boolean dragging;

	private final DataSetObserver observer = new DataSetObserver() {
		@Override
		public void onChanged() {
			syncItems();
		}

		@Override
		public void onInvalidated() {
			syncItems();
		}
	};

	private final Runnable reportScroll = new Runnable() {
		@Override
		public void run() {
			reportScroll();
		}
	};

	public StaggeredGridView(Context context) {
		this(context, null);
	}

	public StaggeredGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// the app's attribute "numColumns" (declared by the app as styleable StaggeredGridView)
		int attrId = context.getResources().getIdentifier("numColumns", "attr", context.getPackageName());
		if (attrs != null && attrId != 0) {
			TypedArray a = context.obtainStyledAttributes(attrs, new int[] { attrId });
			colCount = Math.max(1, a.getInt(0, colCount));
			a.recycle();
		}
		ViewConfiguration vc = ViewConfiguration.get(context);
		touchSlop = vc.getScaledTouchSlop();
		minFlingVelocity = vc.getScaledMinimumFlingVelocity();
		maxFlingVelocity = vc.getScaledMaximumFlingVelocity();
		scroller = new OverScroller(context);
		setWillNotDraw(false);
	}

	public void setAdapter(ListAdapter adapter) {
		if (this.adapter != null) {
			this.adapter.unregisterDataSetObserver(observer);
		}
		for (View v : items) {
			removeView(v);
		}
		items.clear();
		this.adapter = adapter;
		if (adapter != null) {
			adapter.registerDataSetObserver(observer);
		}
		syncItems();
	}

	public void setItemMargin(int left, int top, int right, int bottom) {
		marginLeft = left;
		marginTop = top;
		marginRight = right;
		marginBottom = bottom;
		requestLayout();
	}

	/** No fast-scroll thumb is drawn: nothing to do. */
	public void setFastScrollEnabled(boolean enabled) {
	}

	/** No selection highlight is drawn: nothing to do. */
	public void setSelector(Drawable selector) {
	}

	public void setSelectionToTop() {
		scroller.abortAnimation();
		scrollTo(0, 0);
	}

	public void setOnScrollListener(OnScrollListener listener) {
		onScrollListener = listener;
	}

	/** Asks the adapter for the view of every position, handing back the one shown there. */
	private void syncItems() {
		int count = adapter == null ? 0 : adapter.getCount();
		List<View> old = new ArrayList<View>(items);
		items.clear();
		for (int i = 0; i < count; i++) {
			View convert = i < old.size() ? old.get(i) : null;
			View v = adapter.getView(i, convert, this);
			items.add(v);
		}
		for (View v : old) {
			if (!items.contains(v) && v.getParent() == this) {
				removeView(v);
			}
		}
		for (View v : items) {
			if (v.getParent() == null) {
				addView(v);
			}
		}
		requestLayout();
		invalidate();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = MeasureSpec.getSize(widthMeasureSpec);
		int height = MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.UNSPECIFIED
				? getSuggestedMinimumHeight() : MeasureSpec.getSize(heightMeasureSpec);
		setMeasuredDimension(width, height);
		int inner = Math.max(0, width - getPaddingLeft() - getPaddingRight());
		int itemWidth = Math.max(0, inner / colCount - marginLeft - marginRight);
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			if (child.getVisibility() == GONE) {
				continue;
			}
			int w = items.contains(child) ? itemWidth : inner;
			LayoutParams lp = child.getLayoutParams();
			int hSpec = lp != null && lp.height >= 0
					? MeasureSpec.makeMeasureSpec(lp.height, MeasureSpec.EXACTLY)
					: MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
			child.measure(MeasureSpec.makeMeasureSpec(w, MeasureSpec.EXACTLY), hSpec);
		}
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int left = getPaddingLeft();
		int y = getPaddingTop();
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			if (child.getVisibility() != GONE && !items.contains(child)) {
				child.layout(left, y, left + child.getMeasuredWidth(), y + child.getMeasuredHeight());
				y += child.getMeasuredHeight();
			}
		}
		int colWidth = Math.max(0, r - l - getPaddingLeft() - getPaddingRight()) / colCount;
		int[] bottoms = new int[colCount];
		for (int c = 0; c < colCount; c++) {
			bottoms[c] = y;
		}
		for (View child : items) {
			if (child.getVisibility() == GONE) {
				continue;
			}
			int col = 0;
			for (int c = 1; c < colCount; c++) {
				if (bottoms[c] < bottoms[col]) {
					col = c;
				}
			}
			int x = left + col * colWidth + marginLeft;
			int top = bottoms[col] + marginTop;
			child.layout(x, top, x + child.getMeasuredWidth(), top + child.getMeasuredHeight());
			bottoms[col] = top + child.getMeasuredHeight() + marginBottom;
		}
		int bottom = y;
		for (int c = 0; c < colCount; c++) {
			bottom = Math.max(bottom, bottoms[c]);
		}
		contentHeight = bottom + getPaddingBottom();
		if (getScrollY() > maxScroll()) {
			scrollTo(0, maxScroll());
		}
		// like a ListView, the visible window is reported after every layout (posted, not inside it)
		removeCallbacks(reportScroll);
		post(reportScroll);
	}

	private int maxScroll() {
		return Math.max(0, contentHeight - getHeight());
	}

	@Override
	public void scrollTo(int x, int y) {
		super.scrollTo(0, Math.max(0, Math.min(y, maxScroll())));
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
		reportScroll();
	}

	/** Tells the listener which adapter positions show; at the bottom end the last one counts as shown. */
	private void reportScroll() {
		// items added since the last layout have no place yet; the coming layout reports them
		if (onScrollListener == null || getHeight() == 0 || isLayoutRequested()) {
			return;
		}
		int total = items.size();
		int top = getScrollY();
		int bottom = top + getHeight();
		int first = -1, last = -1;
		for (int i = 0; i < total; i++) {
			View v = items.get(i);
			if (v.getParent() == this && v.getBottom() > top && v.getTop() < bottom) {
				if (first < 0) {
					first = i;
				}
				last = i;
			}
		}
		if (total > 0 && top >= maxScroll()) {
			if (first < 0) {
				first = total - 1;
			}
			last = total - 1;
		}
		int visible = first < 0 ? 0 : last - first + 1;
		onScrollListener.onScroll(this, Math.max(first, 0), visible, total);
	}

	private void setScrollState(int state) {
		if (state != scrollState) {
			scrollState = state;
			if (onScrollListener != null) {
				onScrollListener.onScrollStateChanged(this, state);
			}
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			downY = lastY = ev.getY();
			dragging = !scroller.isFinished();
			scroller.abortAnimation();
			break;
		case MotionEvent.ACTION_MOVE:
			if (!dragging && Math.abs(ev.getY() - downY) > touchSlop) {
				startDrag(ev.getY());
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			dragging = false;
			break;
		}
		return dragging;
	}

	private void startDrag(float y) {
		dragging = true;
		lastY = y;
		if (getParent() != null) {
			getParent().requestDisallowInterceptTouchEvent(true);
		}
		setScrollState(AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (velocityTracker == null) {
			velocityTracker = VelocityTracker.obtain();
		}
		velocityTracker.addMovement(ev);
		float y = ev.getY();
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			scroller.abortAnimation();
			downY = lastY = y;
			break;
		case MotionEvent.ACTION_MOVE:
			if (!dragging && Math.abs(y - downY) > touchSlop) {
				startDrag(y);
			}
			if (dragging) {
				scrollBy(0, (int) (lastY - y));
				lastY = y;
			}
			break;
		case MotionEvent.ACTION_UP:
			velocityTracker.computeCurrentVelocity(1000, maxFlingVelocity);
			int velocity = (int) velocityTracker.getYVelocity();
			if (dragging && Math.abs(velocity) > minFlingVelocity) {
				scroller.fling(0, getScrollY(), 0, -velocity, 0, 0, 0, maxScroll());
				setScrollState(AbsListView.OnScrollListener.SCROLL_STATE_FLING);
				postInvalidateOnAnimation();
			} else {
				setScrollState(AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
			}
			endTouch();
			break;
		case MotionEvent.ACTION_CANCEL:
			setScrollState(AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
			endTouch();
			break;
		}
		return true;
	}

	private void endTouch() {
		dragging = false;
		if (velocityTracker != null) {
			velocityTracker.recycle();
			velocityTracker = null;
		}
	}

	@Override
	public void computeScroll() {
		if (scroller.computeScrollOffset()) {
			scrollTo(0, scroller.getCurrY());
			postInvalidateOnAnimation();
		} else if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_FLING) {
			setScrollState(AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		}
	}
}
