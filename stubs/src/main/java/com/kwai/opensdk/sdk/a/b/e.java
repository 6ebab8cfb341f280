// Stand-in for the share service's request to send a message to one buddy.
package com.kwai.opensdk.sdk.a.b;

import android.os.Bundle;

public class e extends com.kwai.opensdk.sdk.model.base.a_2 {
    public a_2 e;
    /** The buddy's open id. */
    public String f;
    /** The sender's open id. */
    public String g;

    @Override
    public void toBundle(Bundle out) {
        super.toBundle(out);
        e.toBundle(out);
        out.putString("targetOpenId", f);
        out.putString("openId", g);
    }
}
