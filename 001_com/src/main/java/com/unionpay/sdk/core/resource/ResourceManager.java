package com.unionpay.sdk.core.resource;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;

/**
 * Hands out the widgets' images by id, res/drawable/unionpay_<id>. Each image is a plain placeholder:
 * one solid shape of its own size, whose colour tells the ids apart.
 */
public final class ResourceManager {
	private static ResourceManager instance;
	private Context context;

	private ResourceManager() {
	}

	public static synchronized ResourceManager getInstance(Context context) {
		if (instance == null) {
			instance = new ResourceManager();
		}
		instance.context = context.getApplicationContext();
		return instance;
	}

	/** A width or height of -1 keeps the image's own. */
	public Drawable getDrawable(int id, int width, int height) {
		int res = context.getResources().getIdentifier("unionpay_" + id, "drawable",
				context.getPackageName());
		GradientDrawable shape = (GradientDrawable) context.getDrawable(res).mutate();
		shape.setSize(width == -1 ? shape.getIntrinsicWidth() : width,
				height == -1 ? shape.getIntrinsicHeight() : height);
		return shape;
	}
}
