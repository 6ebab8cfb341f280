/*
 * Lazily created singleton that keeps the application context of the latest getInstance caller. It
 * loads drawables by building a resource name at runtime, then scales the decoded bitmap.
 */
package com.unionpay.sdk.core.resource;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

/**
 * Hands out the widgets' images by id, res/drawable/unionpay_<id>.png. Each image is a plain
 * placeholder: one solid shape of its own size, whose colour tells the ids apart.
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
		// Rebound on every call, but always to the application context, so no activity is held
		// here.
		instance.context = context.getApplicationContext();
		return instance;
	}

	/** A width or height of -1 keeps the image's own. */
	public Drawable getDrawable(int id, int width, int height) {
		Resources res = context.getResources();
		Bitmap image = BitmapFactory.decodeResource(res,
				res.getIdentifier("unionpay_" + id, "drawable", context.getPackageName()));
		// Scaling is unfiltered: getDrawable(3, -1, 40) loads unionpay_3, keeps its width and
		// forces its height to 40.
		return new BitmapDrawable(res, Bitmap.createScaledBitmap(image,
				width == -1 ? image.getWidth() : width, height == -1 ? image.getHeight() : height, false));
	}
}
