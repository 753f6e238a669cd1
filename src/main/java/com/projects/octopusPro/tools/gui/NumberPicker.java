package com.projects.octopusPro.tools.gui;

import android.content.Context;
import android.os.Handler;
import android.text.InputType;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

/**
 * A minus button, an editable number and a plus button, holding value between 0 and MAXIMUM. A
 * long press repeats the step every REPEAT_DELAY ms until the finger lifts.
 */
public class NumberPicker extends LinearLayout {
	/**
	 * Milliseconds between auto-repeat steps, about 20 steps per second.
	 */
	private final long REPEAT_DELAY = 50;

	private final int ELEMENT_HEIGHT = LayoutParams.WRAP_CONTENT;
	private final int ELEMENT_WIDTH = LayoutParams.WRAP_CONTENT;
	private final int MINIMUM = 0;
	/**
	 * Not final, because setMax changes it. A value already above a newly lowered maximum stays as
	 * it is.
	 */
	private int MAXIMUM = 999;
	private final int TEXT_SIZE = 15;

	Button increment;
	Button decrement;
	public EditText valueText;
	public Integer value;
	private Handler repeatUpdateHandler = new Handler();
	private boolean autoIncrement = false;
	private boolean autoDecrement = false;

	public NumberPicker(Context context, AttributeSet attributeSet) {
		super(context, attributeSet);
		// Defines its own layout parameters, regardless of parent
		setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT));

		LayoutParams elementParams = new LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);

		// initializing the decrement button
		initDecrementButton(context);
		// initializing the text
		initValueEditText(context);
		// initializing the increment button
		initIncrementButton(context);

		// initializing the linear layout
		if (getOrientation() == LinearLayout.VERTICAL) {
			addView(increment, elementParams);
			addView(valueText, elementParams);
			addView(decrement, elementParams);
		} else {
			addView(decrement, elementParams);
			addView(valueText, elementParams);
			addView(increment, elementParams);
		}
	}

	private void initIncrementButton(Context context) {
		increment = new Button(context);
		increment.setTextSize(TEXT_SIZE);
		increment.setText("+");
		increment.setPadding(50, 20, 50, 20);

		// increment increments the value
		// once the button is clicked
		increment.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				increment();
			}
		});

		// increment increments the value
		// repeats a number of times when long pressed
		increment.setOnLongClickListener(new OnLongClickListener() {
			@Override
			public boolean onLongClick(View arg0) {
				autoIncrement = true;
				// Starts the repeat chain. Returning false leaves the long press unconsumed, so
				// the click listener also fires once on release.
				repeatUpdateHandler.post(new RepetetiveUpdater());
				return false;
			}
		});

		// For the state when increment is released and
		// must stop the auto increment
		increment.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Clearing the flag is what ends the RepetetiveUpdater chain. Returning false
				// keeps the normal click and long-click handling.
				if ((event.getAction() == MotionEvent.ACTION_UP
						|| event.getAction() == MotionEvent.ACTION_CANCEL)
						&& autoIncrement) {
					autoIncrement = false;
				}
				return false;
			}
		});
	}

	private void initValueEditText(Context context) {
		value = new Integer(0);
		valueText = new EditText(context);
		valueText.setTextSize(TEXT_SIZE);
		/*
		 * Allows you to enter values from the keyboard directly; input that
		 * is not a number keeps the previous value
		 */
		valueText.setOnKeyListener(new OnKeyListener() {
			@Override
			public boolean onKey(View v, int arg1, KeyEvent event) {
				// Runs on every key event. Text that does not parse, such as an empty field or
				// digits beyond int range, keeps the old value. A parsed number is stored without
				// the 0..MAXIMUM clamp that setValue applies.
				int backupValue = value;
				try {
					value = Integer
							.parseInt(((EditText) v).getText().toString());
				} catch (NumberFormatException nfe) {
					value = backupValue;
				}
				return false;
			}
		});

		valueText.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				// Selecting everything lets a typed number replace the old one instead of being
				// appended to it.
				if (hasFocus) {
					((EditText) v).selectAll();
				}
			}
		});
		valueText.setGravity(Gravity.CENTER_HORIZONTAL
				| Gravity.CENTER_VERTICAL);
		valueText.setText(value.toString());
		valueText.setInputType(InputType.TYPE_CLASS_NUMBER);
		valueText.setPadding(50, 20, 50, 20);
	}

	private void initDecrementButton(Context context) {
		decrement = new Button(context);
		decrement.setTextSize(TEXT_SIZE);
		decrement.setText("-");
		decrement.setPadding(50, 20, 50, 20);

		// Once the button is clicked
		// decrements the value
		decrement.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				decrement();
			}
		});

		// decrements the value
		// repeats a number of times when long pressed
		decrement.setOnLongClickListener(new OnLongClickListener() {
			@Override
			public boolean onLongClick(View arg0) {
				autoDecrement = true;
				repeatUpdateHandler.post(new RepetetiveUpdater());
				return false;
			}
		});
		// For the state when decrement is released and
		// must stop the auto decrement
		decrement.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if ((event.getAction() == MotionEvent.ACTION_UP
						|| event.getAction() == MotionEvent.ACTION_CANCEL)
						&& autoDecrement) {
					autoDecrement = false;
				}
				return false;
			}
		});
	}
	
	public void setMax(int max){
		this.MAXIMUM = max;
	}

	public void increment() {
		// Stops at MAXIMUM. The text is rewritten only when the value actually changes.
		if (value < MAXIMUM) {
			value = value + 1;
			valueText.setText(value.toString());
		}
	}

	public void decrement() {
		// Stops at 0.
		if (value > 0) {
			value = value - 1;
			valueText.setText(value.toString());
		}
	}
	
	public int getValue(){
		return this.value;
	}
	
	/**
	 * Above MAXIMUM the value is clamped to it, and a negative value is ignored. With max 999,
	 * setValue(1500) shows 999 and setValue(-3) changes nothing.
	 */
	public void setValue(int value){
		if(value>this.MAXIMUM){
			value=this.MAXIMUM;
		}
		if(value>=0){
			this.value = value;
			valueText.setText(this.value.toString());
		}
	}

	/**
	 * Each run does one step and posts a fresh copy of itself after REPEAT_DELAY. The chain ends
	 * on the first run that finds both flags false, and increment wins if both are set.
	 */
	class RepetetiveUpdater implements Runnable {
		public void run() {
			if (autoIncrement) {
				increment();
				repeatUpdateHandler.postDelayed(new RepetetiveUpdater(),
						REPEAT_DELAY);
			} else if (autoDecrement) {
				decrement();
				repeatUpdateHandler.postDelayed(new RepetetiveUpdater(),
						REPEAT_DELAY);
			}
		}
	}

}
