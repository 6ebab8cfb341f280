package com.unionpay.sdk.core.resource;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;

/**
 * Hands out the widgets' images by id. Each image is a plain placeholder: one solid rectangle
 * whose colour is derived from the id, so different ids are told apart by colour.
 */
public final class ResourceManager {
	private static ResourceManager instance;

	private ResourceManager() {
	}

	public static synchronized ResourceManager getInstance(Context context) {
		if (instance == null) {
			instance = new ResourceManager();
		}
		return instance;
	}

	/** The colour of the placeholder for an id. */
	public static int colorOf(int id) {
		int mixed = id * 0x9E3779B1;
		return 0xFF000000 | ((mixed ^ (mixed >>> 15)) & 0xFFFFFF);
	}

	/** A width or height of -1 keeps the size the view gives it. */
	public Drawable getDrawable(int id, int width, int height) {
		GradientDrawable shape = new GradientDrawable();
		shape.setShape(GradientDrawable.RECTANGLE);
		shape.setColor(colorOf(id));
		shape.setSize(width, height);
		return shape;
	}
}
