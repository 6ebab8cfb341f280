/*
 * Runs a runtime permission request inside its own Activity. Callers launch it through start,
 * which carries the permission array and request code as intent extras. onCreate reads them back
 * and, on API 23 and above, asks the system for the permissions and shows a hint dialog. When the
 * system answers, the result goes to GameListenerManager and the activity finishes, so each launch
 * serves one request. A launch with nothing to ask, or on an older API level, finishes at once.
 */
package com.kwai.sdk.combus.permission;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;

import com.kwai.sdk.combus.GameListenerManager;
import com.kwai.sdk.combus.log.Logger;

import java.util.Arrays;

/**
 * 用于处理权限申请的 Activity：
 * 在该 Activity 内发起权限申请，并在回调中分发结果。
 */
public class KwaiPermissionRequestActivity extends Activity {

    private static final String KEY_PERMISSION_ARRAY = "key_permission";
    private static final String KEY_REQUEST_CODE = "key_request_code";

    /**
     * @param context          用于启动的 Activity.
     * @param permissionStrArr 待申请的权限字符串数组.
     * @param requestCode      权限申请的请求码.
     */
    public static void start(Activity context, String[] permissionStrArr, int requestCode) {
        // A null or empty array starts nothing, so no result ever reaches GameListenerManager for
        // such a call.
        if (null == permissionStrArr || permissionStrArr.length <= 0) {
            return;
        }
        Intent intent = new Intent(context, KwaiPermissionRequestActivity.class);
        intent.putExtra(KEY_PERMISSION_ARRAY, permissionStrArr);
        intent.putExtra(KEY_REQUEST_CODE, requestCode);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // A false return means no request was issued, so no result callback will come to close the
        // activity; finishing here keeps it from staying open.
        if (!handlePermissionRequest()) {
            finish();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // The result goes to the shared listener first. The finish call then closes the activity
        // whatever the grant outcome.
        GameListenerManager.getInstance().onRequestPermissionsResult(this, requestCode, permissions, grantResults);
        finish();
    }

    private boolean handlePermissionRequest(){
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
            String[] permissionArray = getIntent().getStringArrayExtra(KEY_PERMISSION_ARRAY);
            // Falls back to -1 when the extra is missing.
            int requestCode = getIntent().getIntExtra(KEY_REQUEST_CODE, -1);
            Logger.log("KwaiPermissionRequestActivity","permission.length: " + Arrays.toString(permissionArray) +
                    " requestCode: " + requestCode);
            if (null != permissionArray && permissionArray.length > 0) {
                requestPermissions(permissionArray, requestCode);
                Logger.log("KwaiPermissionRequestActivity","showPermissionHintDialog ");
                // The hint is shown after the system request is issued, and it is tied to this
                // activity as its context.
                PermissionRemindManager.getInstance().showPermissionHintDialog(this, permissionArray);
                return true;
            }
        }
        return false;
    }
}
