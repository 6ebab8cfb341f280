// Stand-in for the share service's web page object: the url a message links to.
package com.kwai.opensdk.sdk.a.b;

public class b_2 {
    public String a;
}
