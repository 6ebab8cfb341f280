/*
 * Click listener bound to one ClearableEditLayout that forwards every tap on its clear button to
 * clearText.
 */
package com.unionpay.mobile.android.widgets;

import android.view.View;

/** The clear button empties the field; clearText then calls onCleared. */
final class ClearClickListener implements View.OnClickListener {
	final ClearableEditLayout owner;

	ClearClickListener(ClearableEditLayout owner) {
		this.owner = owner;
	}

	@Override
	public final void onClick(View v) {
		owner.clearText();
	}
}
