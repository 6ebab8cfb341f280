/*
 * Builds a title bar of fixed height: a padded, clickable area on the left holding an icon, a
 * centred single-line title, and at the right edge an arrow and a second icon that share the same
 * position. Clicks on the left area go to an ActionAreaClickListener built from this row. The
 * constructors set listener, padding, icon and icon width before buildLayout reads them.
 * setIconVisibility chooses whether the arrow or the right icon is shown, and hideAction removes
 * the left area.
 */
package com.unionpay.mobile.android.widgets;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.unionpay.mobile.android.utils.DisplayUtils;
import com.unionpay.sdk.core.config.Dimens;
import com.unionpay.sdk.core.resource.ResourceManager;

public final class IconTitleRow extends RelativeLayout {
	private Context context = null;
	private TextView badgeView = null;
	private ImageView iconView = null;
	private TextView titleView = null;
	private Drawable icon = null;
	/**
	 * Zero means the default left-icon width; any other value is used directly as pixels.
	 */
	private int iconWidth = 0;
	private int itemHeight = 0;
	private int padding = 0;
	private ImageView arrowView;
	private LinearLayout actionArea;

	public interface OnActionListener {
		void onAction();
	}

	/**
	 * Package-private so the click listener built from this row can reach it.
	 */
	OnActionListener listener = null;

	/**
	 * Uses the default left icon from the resource manager and the default 11dp icon width.
	 */
	public IconTitleRow(Context context, String title, OnActionListener listener) {
		super(context);
		this.context = context;
		this.listener = listener;
		padding = DisplayUtils.dip2px(context, 10);
		buildLayout(title);
	}

	/**
	 * A null icon still falls back to the default drawable, and an iconWidth of 0 keeps the 11dp
	 * default.
	 */
	public IconTitleRow(Context context, String title, Drawable icon, int iconWidth,
			OnActionListener listener) {
		super(context);
		this.context = context;
		this.listener = listener;
		padding = DisplayUtils.dip2px(context, 10);
		this.icon = icon;
		this.iconWidth = iconWidth;
		buildLayout(title);
	}

	/**
	 * Reads icon, iconWidth and padding, so it must run after the constructor has set them.
	 */
	private void buildLayout(String title) {
		// title bar
		itemHeight = Dimens.titleBarHeight;
		this.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT,
				itemHeight));
		this.setBackgroundColor(Dimens.titleBarColor);

		ResourceManager rm = ResourceManager.getInstance(context);

		actionArea = new LinearLayout(context);
		actionArea.setOnClickListener(new ActionAreaClickListener(this));
		// Padding on all sides enlarges the tappable area around the small left icon.
		actionArea.setPadding(padding, padding, padding, padding);
		actionArea.setGravity(Gravity.CENTER_VERTICAL);
		LayoutParams lps = new LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		lps.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);
		lps.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
		addView(actionArea, lps);
		
		// left icon
		int leftIconHeight = DisplayUtils.dip2px(context, 20);
		int leftIconWidth = DisplayUtils.dip2px(context, 11);

		// Example: with iconWidth 0 the icon is 11dp wide; with 24 it is exactly 24 pixels wide,
		// while its height stays 20dp.
		if (iconWidth != 0) {
			leftIconWidth = iconWidth;
		}

		ImageView leftIconView = new ImageView(context);

		if (this.icon != null) {
			leftIconView.setBackgroundDrawable(this.icon);
		} else {
			leftIconView
					.setBackgroundDrawable(rm.getDrawable(1029, -1, -1));
		}
		LayoutParams lp = new LayoutParams(leftIconWidth,
				leftIconHeight);
		lp.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
		actionArea.addView(leftIconView, lp);
		
		// icon's title
		LayoutParams tlp = new LayoutParams(Dimens.titleWidth, itemHeight);
		tlp.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
		titleView = new TextView(context);
		titleView.setTextSize(20);
		titleView.setTextColor(0xffffffff);
		titleView.setText(title);
		titleView.setGravity(Gravity.CENTER);
		titleView.setSingleLine(true);
		titleView.setEllipsize(TextUtils.TruncateAt.END);
		addView(titleView, tlp);

		String badgeText = null;
		if (!TextUtils.isEmpty(badgeText)) {
			int margin = Dimens.badgeMargin;
			LayoutParams layoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, itemHeight);
			layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
			layoutParams.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
			layoutParams.rightMargin = margin;
			
			badgeView = new TextView(context);
			badgeView.setTextSize(16);
			badgeView.setTextColor(0xffffffff);
			badgeView.setText(badgeText);
			badgeView.setGravity(Gravity.CENTER_VERTICAL);
			badgeView.setId(badgeView.hashCode());
			addView(badgeView, layoutParams);
			
			int arrowHeight = Dimens.arrowHeight;
			int arrowWidth = Dimens.arrowWidth;
			LayoutParams aparams = new LayoutParams(arrowWidth, arrowHeight);
			aparams.addRule(RelativeLayout.LEFT_OF, badgeView.getId());
			aparams.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
			aparams.rightMargin = margin;
			addView(new ArrowView(context, Dimens.arrowColor, 1), aparams);
		}

		// right icon
		LayoutParams lpr1 = new LayoutParams(Dimens.rightArrowWidth, Dimens.rightIconSize);
		lpr1.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
		lpr1.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
		lpr1.rightMargin = padding;
		// The arrow is aligned right with the same margin as iconView below, so both occupy the
		// same spot and setIconVisibility decides which one shows.
		Drawable arrow = rm.getDrawable(1031, -1, -1);
		arrowView = new ImageView(context);
		arrowView.setBackgroundDrawable(arrow);
		addView(arrowView, lpr1);

		LayoutParams iconParams = new LayoutParams(Dimens.rightIconSize, Dimens.rightIconSize);
		iconParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
		iconParams.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
		iconParams.rightMargin = padding;
		this.iconView = new ImageView(context);
		// Added last, so it draws above the arrow if both were visible.
		addView(this.iconView, iconParams);
	}

	/**
	 * VISIBLE hides the arrow and shows the icon; any other value shows the arrow and gives the
	 * icon that value, so INVISIBLE leaves it INVISIBLE rather than GONE.
	 */
	public final void setIconVisibility(int visibility) {
		if (iconView != null) {
			if (visibility == View.VISIBLE) {
				arrowView.setVisibility(View.GONE);
				iconView.setVisibility(View.GONE);
			} else {
				iconView.setVisibility(View.GONE);
				arrowView.setVisibility(View.VISIBLE);
			}
			iconView.setVisibility(visibility);
		}
	}
	
	/**
	 * Hides the whole left area, icon and click target together.
	 */
	public final void hideAction() {
		if (actionArea != null) {
			actionArea.setVisibility(View.GONE);
		}
	}
	
	/**
	 * Only replaces the text; the ellipsis and fixed width set at build time still apply.
	 */
	public final void setTitle(String title) {
		if (titleView != null) {
			titleView.setText(title);
		}
	}
}
