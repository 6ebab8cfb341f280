package com.kwai.sdk.combus.report;

/**
 * Built by reportActive with an empty userId and the OAID's MD5.
 */
public class ActiveReportRequest {

    public ActiveReportRequest(String userId, String oaid) {
    }
}
