// Stand-in for the all-in host: data a log plugin is asked to report.
package com.kwai.opensdk.allin.client.face;

public interface IReportData {
}
