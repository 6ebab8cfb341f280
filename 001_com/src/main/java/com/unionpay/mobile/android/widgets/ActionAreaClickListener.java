/*
 * Bound to one IconTitleRow; when that row has no listener set, a tap does nothing.
 */
package com.unionpay.mobile.android.widgets;

import android.view.View;

/** Tells the title row's listener that its action area was tapped. */
final class ActionAreaClickListener implements View.OnClickListener {
	final IconTitleRow owner;

	ActionAreaClickListener(IconTitleRow owner) {
		this.owner = owner;
	}

	@Override
	public final void onClick(View v) {
		if (null != owner.listener) {
			owner.listener.onAction();
		}
	}
}
