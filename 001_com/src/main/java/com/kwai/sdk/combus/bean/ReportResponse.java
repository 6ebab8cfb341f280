/*
 * Maps the server's JSON answer to a report, read by Gson through the field names in the
 * annotations.
 */
package com.kwai.sdk.combus.bean;

import com.google.gson.annotations.SerializedName;

/**
 * The server's answer to a report: result 1 is success.
 */
public class ReportResponse {
    @SerializedName("result")
    private int result;
    @SerializedName("error_msg")
    private String errorMsg;

    public int getResult() {
        return result;
    }

    public String getErrorMsg() {
        return errorMsg;
    }

    /**
     * A reply without a result field leaves it at 0, so it counts as a failure.
     */
    public boolean isSuccessful() {
        return result == 1;
    }
}
