/*
 * Turns raw touches on a view into swipe, scroll and touch-down callbacks. onTouch feeds each
 * event to a GestureDetector, whose inner listener classifies flings and calls the empty hook
 * methods that subclasses override.
 */
package com.privedex.datamodel;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

public class OnSwipeTouchListener implements View.OnTouchListener {

	private final GestureDetector gestureDetector;

	public OnSwipeTouchListener(Context ctx) {
		gestureDetector = new GestureDetector(ctx, new GestureListener());
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		return gestureDetector.onTouchEvent(event);
	}

	private final class GestureListener extends GestureDetector.SimpleOnGestureListener {

		private static final int SWIPE_THRESHOLD = 60;
		private static final int SWIPE_VELOCITY_THRESHOLD = 60;

		@Override
		public boolean onDown(MotionEvent e) {
			onTouchDown();
			// Returning false leaves the down event unconsumed here, so the view's own touch
			// handling still runs.
			return false;
		}

		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
			boolean result = false;
			try {
				float diffY = e2.getY() - e1.getY();
				float diffX = e2.getX() - e1.getX();
				// Vertical movement is tested first. Screen y grows downward, so a finger moving
				// from y=500 to y=400 gives diffY=-100, and with enough speed that calls
				// onSwipeTop.
				if (Math.abs(diffY) > SWIPE_THRESHOLD && Math.abs(velocityY) > SWIPE_VELOCITY_THRESHOLD) {
					if (diffY <= 0) {
						onSwipeTop();
					} else {
						onSwipeBottom();
					}
					result = true;
				}
				else if (Math.abs(diffX) > Math.abs(diffY)) {
					if (Math.abs(diffX) > SWIPE_THRESHOLD && Math.abs(velocityX) > SWIPE_VELOCITY_THRESHOLD) {
						if (diffX > 0) {
							onSwipeRight();
						} else {
							onSwipeLeft();
						}
						result = true;
					}
				}

			} catch (Exception exception) {
				// Any exception while reading the events is printed, and the fling is reported as
				// unhandled.
				exception.printStackTrace();
			}
			return result;
		}

		@Override
		public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
			onSwipeScroll(e1, e2, distanceX, distanceY);
			// After the hook runs, the detector's default scroll result is still returned.
			return super.onScroll(e1, e2, distanceX, distanceY);
		} 
	}

	public void onSwipeRight() {
	}

	public void onSwipeLeft() {
	}

	public void onSwipeTop() {
	}

	public void onSwipeBottom() {
	}
	public void onTouchDown() {
	}
	public void onSwipeScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
	}
}
