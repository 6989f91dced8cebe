/*
 * Lays out its children side by side, one screen-width each, and scrolls between them. A
 * horizontal drag longer than SNAP_DISTANCE pixels is taken from the children. When the finger
 * lifts, snapToScreen starts a Scroller animation toward the next or previous screen, and
 * computeScroll steps that animation frame by frame. currentScreen is the single index that
 * layout, jumping and snapping all share.
 */
package com.dorrarex.ui.diyview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Scroller;

/**
 * 横向分屏的容器：每个子view占一屏，左右滑动翻到上一屏或下一屏
 */
public class WaderScrollLayout extends ViewGroup {

	private static final int SNAP_DISTANCE = 50;

	private Scroller scroller;
	private int currentScreen;
	private float downX;

	public WaderScrollLayout(Context context) {
		this(context, null);
	}

	public WaderScrollLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		scroller = new Scroller(context);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		for (int i = 0; i < getChildCount(); i++) {
			// Each child gets the parent's own measure specs, so every child is as large as the
			// layout itself.
			getChildAt(i).measure(widthMeasureSpec, heightMeasureSpec);
		}
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int width = r - l;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			// With a width of 480, child 2 spans 960 to 1440, and scrolling to 960 shows it.
			child.layout(i * width, 0, (i + 1) * width, b - t);
		}
		// Scrolling again after a layout keeps the same screen in view when the width changes.
		scrollTo(currentScreen * width, 0);
	}

	/** 直接显示第screen屏 */
	public void setToScreen(int screen) {
		// The index is clamped to valid children: with 3 children, 5 becomes 2 and -1 becomes 0.
		// With no children it becomes 0.
		currentScreen = Math.max(0, Math.min(screen, getChildCount() - 1));
		scrollTo(currentScreen * getWidth(), 0);
	}

	/** 滑动到第screen屏 */
	public void snapToScreen(int screen) {
		currentScreen = Math.max(0, Math.min(screen, getChildCount() - 1));
		int dx = currentScreen * getWidth() - getScrollX();
		// The duration equals the distance in milliseconds. Moving from 480 to 960 takes 480 ms,
		// and a distance of 0 ends at once.
		scroller.startScroll(getScrollX(), 0, dx, 0, Math.abs(dx));
		invalidate();
	}

	public int getCurScreen() {
		return currentScreen;
	}

	@Override
	public void computeScroll() {
		if (scroller.computeScrollOffset()) {
			scrollTo(scroller.getCurrX(), scroller.getCurrY());
			// Redrawing calls computeScroll again, so the animation keeps advancing until the
			// Scroller reports it is done.
			postInvalidate();
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			downX = ev.getX();
		}
		// Taps and short moves stay with the children. Only a MOVE more than 50 pixels from the
		// down point makes this view take the gesture.
		return ev.getAction() == MotionEvent.ACTION_MOVE
				&& Math.abs(ev.getX() - downX) > SNAP_DISTANCE;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			downX = event.getX();
			break;
		case MotionEvent.ACTION_UP:
			// The content does not follow the finger during a drag. Only the total distance at
			// release counts: moving left by more than 50 pixels goes to the next screen, moving
			// right goes to the previous one, and anything shorter leaves the screen as it is.
			float dx = event.getX() - downX;
			if (dx < -SNAP_DISTANCE) {
				snapToScreen(currentScreen + 1);
			} else if (dx > SNAP_DISTANCE) {
				snapToScreen(currentScreen - 1);
			}
			break;
		default:
			break;
		}
		// Returning true keeps the later MOVE and UP events coming to this view.
		return true;
	}
}
