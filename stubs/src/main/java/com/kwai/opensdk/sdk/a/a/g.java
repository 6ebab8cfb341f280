// Stand-in for the share service's request to edit one picture in the receiving app.
package com.kwai.opensdk.sdk.a.a;

import android.os.Bundle;

public class g extends com.kwai.opensdk.sdk.model.base.a_2 {
    public f e;

    @Override
    public void toBundle(Bundle out) {
        super.toBundle(out);
        e.toBundle(out);
    }
}
