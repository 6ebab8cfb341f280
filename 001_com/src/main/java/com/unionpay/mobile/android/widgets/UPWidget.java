/*
 * Each keypad gets a unique handle from a static counter and an empty buffer in a static map
 * shared by all instances, and locking the map guards both. The key buttons share one
 * KeyboardClickListener. handleFinishKey copies the buffer under the lock and calls the finish
 * listener outside it.
 */
package com.unionpay.mobile.android.widgets;

import android.content.Context;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import java.util.HashMap;
import java.util.Map;

/**
 * Secure keypad: the digits typed are kept behind an input handle while the input row shows one
 * '*' per digit. Keys carry their action as view id: 0-9 digits, 10 finish, 20 delete.
 */
public class UPWidget extends LinearLayout {
	/** Receives the digits when the finish key is pressed. */
	public interface OnFinishListener {
		void onFinish(String digits);
	}

	/**
	 * Keyed by inputHandle; every access synchronizes on this map because all keypads share it.
	 */
	private static final Map<Long, StringBuilder> store = new HashMap<Long, StringBuilder>();
	private static long nextHandle = 1;

	int inputCount = 0;
	final long inputHandle;
	final EditText inputView;
	private final OnFinishListener finishListener;

	public UPWidget(Context context, OnFinishListener finishListener) {
		super(context);
		this.finishListener = finishListener;
		setOrientation(LinearLayout.VERTICAL);
		synchronized (store) {
			inputHandle = nextHandle++;
			store.put(inputHandle, new StringBuilder());
		}
		inputView = new EditText(context);
		// With no key listener, the system keyboard cannot type into the row; only the keypad's
		// own keys change it.
		inputView.setKeyListener(null);
		addView(inputView);
		KeyboardClickListener keys = new KeyboardClickListener(this);
		// Grid of view ids, with DEL at bottom-left, 0 at bottom-centre and OK at bottom-right;
		// zero width and weight 1 give every key an equal share of its row.
		int[][] rows = { { 1, 2, 3 }, { 4, 5, 6 }, { 7, 8, 9 }, { 20, 0, 10 } };
		for (int[] row : rows) {
			LinearLayout line = new LinearLayout(context);
			for (int id : row) {
				Button key = new Button(context);
				key.setId(id);
				key.setText(id == 10 ? "OK" : id == 20 ? "DEL" : Integer.toString(id));
				key.setOnClickListener(keys);
				line.addView(key, new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
			}
			addView(line);
		}
	}

	void appendOnce(long handle, String digit) {
		synchronized (store) {
			store.get(handle).append(digit);
		}
	}

	void deleteOnce(long handle) {
		synchronized (store) {
			StringBuilder digits = store.get(handle);
			digits.setLength(digits.length() - 1);
		}
	}

	void handleFinishKey() {
		String digits;
		synchronized (store) {
			digits = store.get(inputHandle).toString();
		}
		if (null != finishListener) {
			finishListener.onFinish(digits);
		}
	}
}
