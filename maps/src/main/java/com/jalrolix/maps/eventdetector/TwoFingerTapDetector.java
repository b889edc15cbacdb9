package com.jalrolix.maps.eventdetector;

import android.content.Context;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

import com.jalrolix.maps.util.MapConfig;

/**
 * Detects a tap with two fingers: a second finger goes down, then both lift with little movement
 * and no real scale change. Lifted within MapConfig.TOUCHEVENT_LONGTIME_CHECK ms of the second
 * finger going down, it is a two-finger tap, otherwise a two-finger long tap. The long tap is
 * reported when the fingers lift.
 * 
 * Feed it every touch event with onTouchEvent, and every scale step with onScale.
 */
public class TwoFingerTapDetector {

	public interface OnTwoFingerListener {
		boolean onTwoFingerTap(TwoFingerTapDetector detector);

		boolean onTwoFingerLongTap(TwoFingerTapDetector detector);
	}

	private OnTwoFingerListener mListener;
	/**
	 * MapConfig.ZOOM_DISTANCE_CHECK in dp, turned into pixels: a finger moving farther than this
	 * from where it went down ends the tap.
	 */
	private float mMaxDistance;

	/**
	 * True from the second finger going down while the gesture may still be a two-finger tap.
	 */
	private boolean mInTap = false;
	private long mStartTime;
	/**
	 * The scale change since the second finger went down, as the product of the scale steps.
	 */
	private float mScale;
	private int[] mPointerIds = new int[2];
	private float[] mStartX = new float[2];
	private float[] mStartY = new float[2];

	public TwoFingerTapDetector(Context context, OnTwoFingerListener listener) {
		mListener = listener;
		mMaxDistance = MapConfig.ZOOM_DISTANCE_CHECK
				* context.getResources().getDisplayMetrics().density;
	}

	/**
	 * @return the listener's answer when the event ends a two-finger tap or long tap, else false
	 */
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_POINTER_DOWN:
			// A third finger ends the tap; it does not start again when that finger lifts.
			mInTap = ev.getPointerCount() == 2;
			if (mInTap) {
				mStartTime = ev.getEventTime();
				mScale = 1.0f;
				for (int i = 0; i < 2; i++) {
					mPointerIds[i] = ev.getPointerId(i);
					mStartX[i] = ev.getX(i);
					mStartY[i] = ev.getY(i);
				}
			}
			break;
		case MotionEvent.ACTION_MOVE:
		case MotionEvent.ACTION_POINTER_UP:
			if (mInTap && hasMoved(ev)) {
				mInTap = false;
			}
			break;
		case MotionEvent.ACTION_UP:
			if (mInTap && !hasMoved(ev)) {
				mInTap = false;
				if (ev.getEventTime() - mStartTime < MapConfig.TOUCHEVENT_LONGTIME_CHECK) {
					return mListener.onTwoFingerTap(this);
				}
				return mListener.onTwoFingerLongTap(this);
			}
			mInTap = false;
			break;
		case MotionEvent.ACTION_DOWN:
		case MotionEvent.ACTION_CANCEL:
			mInTap = false;
			break;
		}
		return false;
	}

	/**
	 * A pinch of more than MapConfig.SCALE_FACTOR_CHECK (as a fraction of the starting span), the
	 * change at which MapView starts a pinch zoom, ends the tap.
	 * 
	 * @return true while the gesture may still be a two-finger tap
	 */
	public boolean onScale(ScaleGestureDetector detector) {
		if (mInTap) {
			mScale *= detector.getScaleFactor();
			if (Math.abs(1.0f - mScale) > MapConfig.SCALE_FACTOR_CHECK) {
				mInTap = false;
			}
		}
		return mInTap;
	}

	// Whether a finger still down has moved farther than mMaxDistance from where it went down
	private boolean hasMoved(MotionEvent ev) {
		for (int i = 0; i < 2; i++) {
			int index = ev.findPointerIndex(mPointerIds[i]);
			if (index >= 0 && Math.hypot(ev.getX(index) - mStartX[i],
					ev.getY(index) - mStartY[i]) > mMaxDistance) {
				return true;
			}
		}
		return false;
	}
}
