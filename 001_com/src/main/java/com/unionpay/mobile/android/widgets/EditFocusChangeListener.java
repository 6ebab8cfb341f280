/*
 * Bound to one ClearableEditLayout; it keeps the clear button in step with focus and forwards
 * every focus change.
 */
package com.unionpay.mobile.android.widgets;

import android.view.View;

/**
 * Shows the clear button when the field gains focus while it has text and editing is allowed,
 * hides it otherwise, then tells the focus listener.
 */
final class EditFocusChangeListener implements View.OnFocusChangeListener {
	final ClearableEditLayout owner;

	EditFocusChangeListener(ClearableEditLayout owner) {
		this.owner = owner;
	}

	@Override
	public final void onFocusChange(View v, boolean hasFocus) {
		// Without a clear button, only the focus listener runs; losing focus always hides the
		// button, even when the field has text.
		if (null != owner.clearButton) {
			boolean show = hasFocus && owner.editable && owner.getText().length() != 0;
			owner.clearButton.setVisibility(show ? View.VISIBLE : View.GONE);
		}
		if (null != owner.focusListener) {
			owner.focusListener.onFocusStateChanged(hasFocus);
		}
	}
}
