/*
 * Holds one game-supplied listener for permission results and relays the results from the
 * permission request activity to it. Each result goes first to PermissionRemindManager, so its
 * bookkeeping happens even when the game set no listener.
 */
package com.kwai.sdk.combus;

import android.app.Activity;

import com.kwai.sdk.combus.permission.PermissionRemindManager;

/**
 * Holds the game's listeners and hands them what the SDK receives for the game.
 */
public class GameListenerManager {

    /**
     * The game's listener for the permission results of KwaiPermissionRequestActivity.
     */
    public interface PermissionResultListener {
        void onRequestPermissionsResult(Activity activity, int requestCode, String[] permissions, int[] grantResults);
    }

    private static final GameListenerManager instance = new GameListenerManager();

    /**
     * At most one listener; setting a new one replaces the old, and null stops the relaying.
     */
    private PermissionResultListener permissionResultListener;

    public static GameListenerManager getInstance() {
        return instance;
    }

    public void setPermissionResultListener(PermissionResultListener listener) {
        this.permissionResultListener = listener;
    }

    public void onRequestPermissionsResult(Activity activity, int requestCode, String[] permissions, int[] grantResults) {
        // Only the permission names are passed on here; the grant results go only to the game.
        PermissionRemindManager.getInstance().onRequestPermissionsResult(permissions);
        // Copied to a local so a concurrent set to null between the check and the call cannot
        // cause a null dereference.
        PermissionResultListener listener = permissionResultListener;
        if (listener != null) {
            listener.onRequestPermissionsResult(activity, requestCode, permissions, grantResults);
        }
    }
}
