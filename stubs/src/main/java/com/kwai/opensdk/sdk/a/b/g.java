// Stand-in for the share service's request to show a user's profile.
package com.kwai.opensdk.sdk.a.b;

import android.os.Bundle;

public class g extends com.kwai.opensdk.sdk.model.base.a_2 {
    /** The open id of the user to show. */
    public String e;

    @Override
    public void toBundle(Bundle out) {
        super.toBundle(out);
        out.putString("targetOpenId", e);
    }
}
