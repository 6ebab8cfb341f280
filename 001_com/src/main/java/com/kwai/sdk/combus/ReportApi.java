/*
 * Declares the Retrofit service for the active report: POST to "report/active" relative to
 * NetConfig's base URL with the request as the JSON body (the Gson converter KwaiHttp adds),
 * answered as an RxJava Observable.
 */
package com.kwai.sdk.combus;

import com.kwai.sdk.combus.bean.ReportResponse;
import com.kwai.sdk.combus.report.ActiveReportRequest;

import io.reactivex.Observable;
import retrofit2.http.Body;
import retrofit2.http.POST;

public interface ReportApi {

    @POST("report/active")
    Observable<ReportResponse> reportActive(@Body ActiveReportRequest request);
}
