/*
 * Holds one global flag that FaceRecognitionActivity reads before each rationale dialog.
 */
package com.kwai.middleware.facerecognition;

public class PermissionSwitch {
    /**
     * 系统权限请求前是否显示权限说明 dialog 的开关。
     */
    public static boolean enabled = true;
}
