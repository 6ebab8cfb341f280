/*
 * Shows a permission explanation dialog for one batch of requested permissions. run joins the
 * descriptions of the PermissionBean objects the manager finds for the permissions into one text.
 * It schedules the dialog for 500 ms later and records it in the manager's hintDialogs under a key
 * made by joining every permission string. PermissionRemindManager.onRequestPermissionsResult
 * builds the same key and removes the entry when results arrive, so a result that comes within the
 * delay keeps the dialog from appearing.
 */
package com.kwai.sdk.combus.permission;

import android.Manifest;
import android.app.Activity;
import android.text.TextUtils;

import com.kwai.sdk.combus.bean.PermissionBean;
import com.kwai.sdk.combus.log.Logger;
import com.kwai.sdk.combus.util.ThreadUtils;

class PermissionHintTask implements Runnable {
    final String[] permissions;
    final Activity activity;
    final PermissionRemindManager manager;

    PermissionHintTask(PermissionRemindManager manager, String[] permissions, Activity activity) {
        this.manager = manager;
        this.permissions = permissions;
        this.activity = activity;
    }

    @Override
    public void run() {
        if (permissions != null && permissions.length > 0) {
            boolean hasWriteStorage = false;
            boolean hasFineLoc = false;
            // The first pass only records whether write storage and fine location are in the
            // batch, so the second pass can drop their weaker counterparts wherever they sit in
            // the array.
            for (int i = 0; i < permissions.length; i++) {
                if (Manifest.permission.WRITE_EXTERNAL_STORAGE.equals(permissions[i])) {
                    hasWriteStorage = true;
                } else if (Manifest.permission.ACCESS_FINE_LOCATION.equals(permissions[i])) {
                    hasFineLoc = true;
                }
            }

            StringBuilder stringBuilder = new StringBuilder();
            StringBuilder permKeyBuilder = new StringBuilder();
            for (int i = 0; i < permissions.length; i++) {
                String permission = permissions[i];
                // The key takes every permission, including ones skipped below, so it matches the
                // key onRequestPermissionsResult builds from the full array.
                permKeyBuilder.append(permission);
                //同时申请写存储权限时，不单独显示读存储权限的说明
                if (Manifest.permission.READ_EXTERNAL_STORAGE.equals(permission) && hasWriteStorage) {
                    continue;
                }
                //同时申请精确定位权限时，不单独显示粗略定位权限的说明
                if (Manifest.permission.ACCESS_COARSE_LOCATION.equals(permission) && hasFineLoc) {
                    continue;
                }
                PermissionBean bean = manager.findPermissionBean(permission);
                if (bean != null) {
                    stringBuilder.append(bean.getDesc());
                    // The newline is skipped only after the last array entry, so if trailing
                    // permissions have no bean the text still ends in a newline, which is trimmed
                    // below; for example, [A, B] with only A described gives "descA\n".
                    if (!(i == (permissions.length - 1))) {
                        stringBuilder.append("\n");
                    }
                }
            }
            String descS = stringBuilder.toString();
            String permKey = permKeyBuilder.toString();
            Logger.log("PermissionRemindManager", "showPermissionHintDialog: " + descS + activity);
            if (!TextUtils.isEmpty(descS)) {
                if (descS.endsWith("\n")) {
                    descS = descS.substring(0, descS.lastIndexOf("\n"));
                }
                final PermissionHintDialog dialog = new PermissionHintDialog(activity).setDescription(descS);

                ThreadUtils.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        //延迟显示，期间已收到权限结果则不再显示
                        if (manager.hintDialogs.containsKey(permKey)) {
                            if (activity != null && !activity.isFinishing()) {
                                try {
                                    dialog.show();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    }
                }, 500L);
                // This registers the dialog for the delayed check and for
                // onRequestPermissionsResult; a dialog already stored under the same key is
                // replaced.
                manager.hintDialogs.put(permKey, dialog);
            }
        }
    }
}
