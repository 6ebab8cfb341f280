// Stand-in for the share service's listener: gets the receiving app's answers.
package com.kwai.opensdk.sdk.openapi;

public interface b_2 {
    void a(com.kwai.opensdk.sdk.model.base.b_2 response);
}
