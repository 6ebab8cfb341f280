/*
 * Shows or hides the clear button of a ClearableEditLayout on every text change: the button
 * becomes visible only when the edit field exists, its text is non-empty, the layout is still
 * editable and the field holds focus, and is set GONE otherwise.
 */
package com.unionpay.mobile.android.widgets;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;

final class ClearVisibilityWatcher implements TextWatcher {
	final ClearableEditLayout owner;

	ClearVisibilityWatcher(ClearableEditLayout owner) {
		this.owner = owner;
	}

	@Override
	public final void afterTextChanged(Editable s) {
	}

	@Override
	public final void beforeTextChanged(CharSequence s, int start, int count,
			int after) {
	}

	@Override
	public final void onTextChanged(CharSequence s, int start, int before,
			int count) {
		if (null == owner.clearButton) {
			return;
		}
		if (null != owner.editText && //
				owner.getText().length() != 0 && //
				owner.editable && //
				owner.editText.isFocused()) {
			// 编辑区有文字并且有聚焦状态才显示清除按钮
			owner.clearButton.setVisibility(View.VISIBLE);
		} else {
			owner.clearButton.setVisibility(View.GONE);
		}
	}
}
