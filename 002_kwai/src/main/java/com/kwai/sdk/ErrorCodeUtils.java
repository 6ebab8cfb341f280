/*
 * Translates an error code from the Kwai login callbacks into another code set through a fixed
 * chain of equality checks. KwaiSDK applies it in its login failure listener before reporting to
 * AllInServer.
 */
package com.kwai.sdk;

/**
 * 此类用于，错码转换
 */

public class ErrorCodeUtils {

  /**
   * Several inputs share one output, so the result can't be mapped back to the original code. For
   * example, 1002, 1008, 1011 and -101 all give -1005.
   */
  public static int toAllInErrorCode(int kwaiErrorCode) {
    if (kwaiErrorCode == 1001) {
      return -1002;
    } else if (kwaiErrorCode == 1002) {
      return -1005;
    } else if (kwaiErrorCode == 1004) {
      return -1004;
    } else if (kwaiErrorCode == 1005) {
      return -1003;
    } else if (kwaiErrorCode == 1008) {
      return -1005;
    } else if (kwaiErrorCode == 1009) {
      return -1002;
    } else if (kwaiErrorCode == 1007) {
      return -1004;
    } else if (kwaiErrorCode == 1011) {
      return -1005;
    } else if (kwaiErrorCode == 1012) {
      return -1002;

    } else if (kwaiErrorCode == 1010) {
      return -1004;
    } else if (kwaiErrorCode == -1000) {
      return -1003;
    } else if (kwaiErrorCode == -1000) {
      return -1003;
    } else if (kwaiErrorCode == -1001) {
      return -1000;
    } else if (kwaiErrorCode == -1002) {
      return -1003;
    } else if (kwaiErrorCode == -1003) {
      return -1004;
    } else if (kwaiErrorCode == -1004) {
      return -1004;
    } else if (kwaiErrorCode == -100) {
      return -1004;
    } else if (kwaiErrorCode == -101) {
      return -1005;
    } else if (kwaiErrorCode == -102) {
      return -1003;
    } else if (kwaiErrorCode == 1013) {
      return -1004;
    } else if (kwaiErrorCode == 1014) {
      return -1008;
    } else if (kwaiErrorCode == 1015) {
      return -1003;
    }

    // Codes with no branch pass through unchanged, so callers may receive a value from either set.
    // For example, 2000 returns 2000.
    return kwaiErrorCode;
  }
}
