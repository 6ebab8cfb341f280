// Stand-in for the channel SDK: the log it writes through, given at init.
package com.kwai.opensdk.common.util;

public interface ILog {
    void v(String tag, String msg);

    void d(String tag, String msg);

    void i(String tag, String msg);

    void w(String tag, String msg);

    void e(String tag, String msg);
}
