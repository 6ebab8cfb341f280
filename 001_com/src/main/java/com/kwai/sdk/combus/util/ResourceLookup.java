/*
 * Resolves resources by name in the app's own package through Resources.getIdentifier, so SDK code
 * can refer to resources it does not own.
 */
package com.kwai.sdk.combus.util;

import android.content.Context;

/**
 * Resources by name (getIdentifier in the app's package); 0 or "" when there is none.
 */
public class ResourceLookup {

    private static int lookUp(Context context, String name, String type) {
        // getIdentifier returns 0 when no resource has that name and type; callers get that 0
        // back.
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }

    public static int getId(Context context, String name) {
        return lookUp(context, name, "id");
    }

    /**
     * Looks up the same "id" type as getId.
     */
    public static int getViewId(Context context, String name) {
        return lookUp(context, name, "id");
    }

    public static int getLayoutId(Context context, String name) {
        return lookUp(context, name, "layout");
    }

    public static int getAnimId(Context context, String name) {
        return lookUp(context, name, "anim");
    }

    public static int getStyleId(Context context, String name) {
        return lookUp(context, name, "style");
    }

    public static String getString(Context context, String name) {
        int id = lookUp(context, name, "string");
        // A missing string resource gives "" instead of an exception from getString(0).
        return id == 0 ? "" : context.getString(id);
    }
}
