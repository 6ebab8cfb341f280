/*
 * Handles presses on a numeric keypad for a UPWidget, keyed by view id: 10 finishes, 20 deletes
 * the last entry, and any other id is appended as a digit. The widget's inputCount, its
 * inputHandle and its input view of asterisks are kept in step, with at most six entries.
 */
package com.unionpay.mobile.android.widgets;

import android.view.View;

import com.unionpay.mobile.android.utils.LogUtils;

final class KeyboardClickListener implements View.OnClickListener {
	final UPWidget widget;

	KeyboardClickListener(UPWidget widget) {
		this.widget = widget;
	}

	/*
	 * 数字键盘点击回调
	 */
	@Override
	public final void onClick(View v) {
		int id = v.getId();
		final int count = widget.inputCount;
		switch (id) {
		case 10: // FIN
			LogUtils.log("kb", " [ FIN ]");
			widget.handleFinishKey();
			break;
		case 20: // DEL
			LogUtils.log("kb", " [ DEL ]");
			if (count > 0) {
				widget.deleteOnce(widget.inputHandle);
				widget.inputCount--;
				String cur = widget.inputView.getText().toString();
				// Drops the last mask character; for example a count of 3 turns "***" into "**".
				cur = cur.substring(0, count - 1);
				widget.inputView.setText(cur);
				widget.inputView.setSelection(cur.length());
			}
			break;
		default:
			// Six entries fill the input, so further digit presses are ignored until one is
			// deleted.
			if (count == 6) { // full
				LogUtils.log("kb", " [ FIN ]");
				break;
			}
			widget.appendOnce(widget.inputHandle, Integer.toString(id));
			// At a count of 0 the view is reset to a single asterisk instead of appending to
			// whatever it showed.
			String show = count == 0 ? "*" : widget.inputView.getText() + "*";
			widget.inputView.setText(show);
			widget.inputView.setSelection(show.length());
			widget.inputCount++;
			break;
		}

	}
}
