/*
 * Translates error codes from the Kwai SDK into the codes the AllIn layer reports, with login
 * errors as ints and pay errors as strings. Login codes without a mapping pass through unchanged.
 * Any pay string without a mapping becomes 3002, the same code that "FAILURE" gets.
 */
package com.kwai.sdk;

public class ErrorCodeUtils {
    /**
     * Only 1001 and 1002 are rewritten: 1001 becomes 1005, and any other value, such as 2000, is
     * returned as given.
     */
    public static int toAllInErrorCode(int errorCode) {
        if (errorCode == 1001) {
            return 1005;
        } else if (errorCode == 1002) {
            return 2004;
        }
        return errorCode;
    }

    /**
     * The argument must be non-null, because equals is called on it. Several strings share one
     * code; for example "INVALID_PARAM" and "RETURN_URL_INVALID" both give 3004.
     */
    public static int toAllInPayErrorCode(String payErrorCode) {
        if (payErrorCode.equals("NOT LOGIN")) {
            return 3016;
        } else if (payErrorCode.equals("CANCEL")) {
            return 3003;
        } else if (payErrorCode.equals("FAILURE")) {
            return 3002;
        } else if (payErrorCode.equals("SYSTEM_ERROR_RETRY_LATER")) {
            return 3009;
        } else if (payErrorCode.equals("MERCHANT_PERMISSIONS_DENIED")) {
            return 3018;
        } else if (payErrorCode.equals("INVALID_PARAM")) {
            return 3004;
        } else if (payErrorCode.equals("SIGN_INVALID_TIMESTAMP")) {
            return 3011;
        } else if (payErrorCode.equals("SIGN_INVALID_SIGN")) {
            return 3015;
        } else if (payErrorCode.equals("INVALID_MERCHANT_ID")) {
            return 3019;
        } else if (payErrorCode.equals("MERCHANT_STATUS_ILLEGAL")) {
            return 3019;
        } else if (payErrorCode.equals("SIGN_INVALID_VERSION")) {
            return 3004;
        } else if (payErrorCode.equals("SIGN_INVALID_VERSION")) {
            return 3004;
        } else if (payErrorCode.equals("SIGN_INVALID_BIZ_CONTENT")) {
            return 3004;
        } else if (payErrorCode.equals("RETURN_URL_INVALID")) {
            return 3004;
        }

        return 3002;
    }
}
