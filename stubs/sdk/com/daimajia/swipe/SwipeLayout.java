package com.daimajia.swipe;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewParent;
import android.widget.AdapterView;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the swipe library's SwipeLayout (the library isn't served by a registry), a small
 * working replacement: a FrameLayout whose first child is the bottom view and second the surface.
 * Swiping the surface to the left (or open()) reveals the bottom view, which the layout's XML puts
 * at the right edge; swiping back, tapping the surface or close() hides it. A tap on the closed
 * surface is an item click of the list the row is in.
 */
public class SwipeLayout extends FrameLayout {

	public interface DoubleClickListener {
		void onDoubleClick(SwipeLayout layout, boolean surface);
	}

	private final List<SimpleSwipeListener> listeners = new ArrayList<SimpleSwipeListener>();
	private DoubleClickListener doubleClickListener;
	private final int touchSlop;
	private final GestureDetector gestures;
	private boolean opened;
	private boolean dragging;
	private float downX;
	private float downY;
	private float downOffset;

	public SwipeLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		gestures = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onDoubleTap(MotionEvent e) {
				if (doubleClickListener != null) {
					doubleClickListener.onDoubleClick(SwipeLayout.this, !onBottom(e));
				}
				return true;
			}
		});
	}

	public void addSwipeListener(SimpleSwipeListener listener) {
		listeners.add(listener);
	}

	public void setOnDoubleClickListener(DoubleClickListener listener) {
		doubleClickListener = listener;
	}

	public void open() {
		setOffset(-getBottomView().getWidth());
		if (!opened) {
			opened = true;
			for (SimpleSwipeListener l : new ArrayList<SimpleSwipeListener>(listeners)) {
				l.onOpen(this);
			}
		}
	}

	public void close() {
		setOffset(0);
		if (opened) {
			opened = false;
			for (SimpleSwipeListener l : new ArrayList<SimpleSwipeListener>(listeners)) {
				l.onClose(this);
			}
		}
	}

	private View getBottomView() {
		return getChildAt(0);
	}

	private View getSurfaceView() {
		return getChildAt(1);
	}

	private void setOffset(float offset) {
		getSurfaceView().setTranslationX(offset);
		getBottomView().setVisibility(offset == 0 ? INVISIBLE : VISIBLE);
	}

	private boolean onBottom(MotionEvent e) {
		return opened && e.getX() >= getSurfaceView().getRight() + getSurfaceView().getTranslationX();
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		getBottomView().setVisibility(INVISIBLE);
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		if (opened) {
			setOffset(-getBottomView().getWidth());
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		gestures.onTouchEvent(ev);
		if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
			downX = ev.getX();
			downY = ev.getY();
			downOffset = getSurfaceView().getTranslationX();
			dragging = false;
			return false;
		}
		return ev.getActionMasked() == MotionEvent.ACTION_MOVE && startDrag(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (ev.getActionMasked() != MotionEvent.ACTION_DOWN) {
			gestures.onTouchEvent(ev);
		}
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_MOVE:
			if (dragging || startDrag(ev)) {
				float offset = downOffset + ev.getX() - downX;
				setOffset(Math.max(-getBottomView().getWidth(), Math.min(0, offset)));
			}
			break;
		case MotionEvent.ACTION_UP:
			if (dragging) {
				if (getSurfaceView().getTranslationX() < -getBottomView().getWidth() / 2f) {
					open();
				} else {
					close();
				}
			} else if (opened) {
				close();
			} else {
				itemClick();
			}
			dragging = false;
			break;
		case MotionEvent.ACTION_CANCEL:
			if (dragging) {
				close();
			}
			dragging = false;
			break;
		}
		return true;
	}

	private boolean startDrag(MotionEvent ev) {
		float dx = ev.getX() - downX;
		if (Math.abs(dx) > touchSlop && Math.abs(dx) > Math.abs(ev.getY() - downY)) {
			dragging = true;
			ViewParent parent = getParent();
			if (parent != null) {
				parent.requestDisallowInterceptTouchEvent(true);
			}
		}
		return dragging;
	}

	/** Passes a tap on the surface on as the click of the list row this layout is in. */
	private void itemClick() {
		View row = this;
		ViewParent parent = getParent();
		while (parent instanceof View && !(parent instanceof AdapterView)) {
			row = (View) parent;
			parent = parent.getParent();
		}
		if (parent instanceof AdapterView) {
			AdapterView<?> list = (AdapterView<?>) parent;
			int position = list.getPositionForView(row);
			if (position != AdapterView.INVALID_POSITION) {
				list.performItemClick(row, position, list.getItemIdAtPosition(position));
			}
		}
	}
}
