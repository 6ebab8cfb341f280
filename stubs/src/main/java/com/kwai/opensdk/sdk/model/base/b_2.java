// Stand-in for the share service's response: the receiving app's answer to one request.
package com.kwai.opensdk.sdk.model.base;

public class b_2 {
    /** Result code. */
    public int a;
    /** Result text, may be empty. */
    public String b;

    public b_2(int code, String text) {
        a = code;
        b = text;
    }
}
