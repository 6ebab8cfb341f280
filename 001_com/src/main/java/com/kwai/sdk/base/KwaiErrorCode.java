/*
 * Holds the SDK's numeric result codes and maps each known code to a fixed message through a
 * switch, falling back to the caller's text for any other code.
 */
package com.kwai.sdk.base;

/**
 * The SDK's result codes and their texts.
 */
public class KwaiErrorCode {
    public static final int NETWORK_ERROR = 101;
    public static final int SDK_ERROR = 102;
    public static final int NOT_LOGIN = 103;

    /** The code's own text, or defaultMsg for a code without one. */
    public static String getErrorMsg(int code, String defaultMsg) {
        switch (code) {
            case NETWORK_ERROR:
                return "network error";
            case SDK_ERROR:
                return "sdk 内部错误";
            case NOT_LOGIN:
                return "未登录";
            default:
                return defaultMsg;
        }
    }
}
