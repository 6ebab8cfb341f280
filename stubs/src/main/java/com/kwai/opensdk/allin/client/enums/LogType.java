// Stand-in for the all-in host: the kinds of analytics data a LogData carries.
package com.kwai.opensdk.allin.client.enums;

public enum LogType {
    Element, TASK, PAGE, LAUNCH
}
