/*
 * Shows a bordered text label and, in waiting mode, adds one to five trailing dots, changing once
 * per second. displayText stores the text, posts a message to redraw it, cancels any running timer
 * and, when waiting, starts a java.util.Timer whose task only posts messages. The handler applies
 * both kinds of message to the label on its looper's thread, so the timer thread never touches the
 * view. Once destroyControl has cleared the label, the handler stops the timer.
 */
package com.jalrolix.maps.controls;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalrolix.maps.util.AppInfo;

import java.util.Timer;
import java.util.TimerTask;

/**
 * The display text label
 * 
 */
public class UpdateControl extends BaseControl {
	/**
	 * Dot count after which the animation starts again from one dot.
	 */
	private static final int MAX_DOT = 5;
	private static final int MSG_NORMAL = 1;
	private static final int MSG_WAITING = 2;

	private TextView textLabel;

	/**
	 * Number of dots shown in the last waiting update; it is reset by each waiting displayText
	 * call and after it reaches MAX_DOT.
	 */
	private int count = 0;
	/**
	 * Base text that the handler reads for both message kinds, so the latest displayText call
	 * wins.
	 */
	private String displayingText = "";

	public UpdateControl(Context context) {
		super(context);
		createControl(context);
	}

	public UpdateControl(Context context, AttributeSet attrs) {
		super(context, attrs);
		createControl(context);
	}

	public UpdateControl(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		createControl(context);
	}

	// ---------------------Implement for BaseControl
	// ---------------------------------------------------------------
	protected void createControl(Context context) {
		setGravity(81);
		setBackgroundColor(Color.TRANSPARENT);
		setPadding(5, 5, 5, 5);
		setLayoutParams(new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT));

		textLabel = new TextView(context);
		RelativeLayout.LayoutParams textLayoutParams = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);

		int resID = AppInfo.getDrawableResourceID("vtmap_custom_layout_border");
		textLabel.setBackgroundResource(resID);

		textLabel.setText("");
		textLabel.setTextColor(Color.BLACK);
		textLabel.setLayoutParams(textLayoutParams);
		textLabel.setTextSize(10);
		addView(textLabel, textLayoutParams);
	}

	@Override
	public void destroyControl() {
		mMapView = null;
		removeAllViews();
		// With the label null, the next timer message makes the handler cancel the timer.
		textLabel = null;
	}

	@Override
	public int getControlType() {
		return 5;
	}

	@Override
	public void updateControl() {
	}

	// ----------------------------------Function
	// -------------------------------------------------------------------------
	Timer timer = null;

	/**
	 * Display a text on the control
	 * 
	 * @param text the text to display
	 * @param isWaiting true to keep appending dots to the text every second
	 */
	public void displayText(String text, boolean isWaiting) {

		displayingText = text;
		// Sent through the handler so the label is set on the handler's thread even when
		// displayText is called from another thread.
		handler.sendEmptyMessage(MSG_NORMAL);

		// if timer is running, cancel it
		if (timer != null) {
			// Only one timer runs at a time, so a new call stops the previous dot animation; purge
			// drops the cancelled tasks.
			timer.cancel();
			timer.purge();
			timer = null;
		}

		// display text with the dots added
		if (isWaiting) {
			count = 0;
			timer = new Timer();
			TimerTask task = new TimerTask() {

				@Override
				public void run() {
					handler.sendEmptyMessage(MSG_WAITING);
				}
			};

			// The first dot appears after one second, followed by one tick per second.
			timer.schedule(task, 1000, 1000);
		}
	}

	@SuppressLint("HandlerLeak")
	class UpdateControlHandler extends Handler {
		@Override

		public void handleMessage(Message msg) {
			// Reached after destroyControl; stopping the timer here ends the stream of posted
			// messages.
			if (textLabel == null) {
				if (timer != null) {
					timer.cancel();
					timer.purge();
				}
				return;
			}
			switch (msg.what) {
			case MSG_NORMAL:
				textLabel.setText(displayingText);
				break;
			case MSG_WAITING:
				String text = displayingText;
				// count goes from 1 to 5, so the text "Loading" is shown as "Loading." up to
				// "Loading....." and then goes back to one dot.
				count++;
				for (int i = 0; i < count; i++) {
					text += ".";
				}
				if (count == MAX_DOT) {
					count = 0;
				}
				textLabel.setText(text);
				break;
			}
		}
    }
    
    /**
     * Created during field initialisation, before the constructor body calls createControl, and
     * bound to the looper of the thread that constructs the control.
     */
    private UpdateControlHandler handler = new UpdateControlHandler();

}
