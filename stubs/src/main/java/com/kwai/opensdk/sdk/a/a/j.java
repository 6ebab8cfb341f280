// Stand-in for the share service's request to clip one video in the receiving app.
package com.kwai.opensdk.sdk.a.a;

import android.os.Bundle;

public class j extends com.kwai.opensdk.sdk.model.base.a_2 {
    public f e;

    @Override
    public void toBundle(Bundle out) {
        super.toBundle(out);
        e.toBundle(out);
    }
}
