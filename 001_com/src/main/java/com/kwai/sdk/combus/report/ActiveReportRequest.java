/*
 * Immutable user id and oaid pair that ReporterManager passes to reportActive.
 */
package com.kwai.sdk.combus.report;

public class ActiveReportRequest {
    private final String userId;
    private final String oaid;

    public ActiveReportRequest(String userId, String oaid) {
        this.userId = userId;
        this.oaid = oaid;
    }
}
