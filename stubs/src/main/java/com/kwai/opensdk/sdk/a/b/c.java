// Stand-in for the share service's request to post a message.
package com.kwai.opensdk.sdk.a.b;

import android.os.Bundle;

public class c extends com.kwai.opensdk.sdk.model.base.a_2 {
    public a_2 e;

    @Override
    public void toBundle(Bundle out) {
        super.toBundle(out);
        e.toBundle(out);
    }
}
