// Stand-in for the share service's request: one call the receiving app is asked to run.
package com.kwai.opensdk.sdk.model.base;

import android.os.Bundle;

public abstract class a_2 {
    /** The transaction: which call the receiving app runs. */
    public String a;
    /** The session id of the API that sends it; the answer goes back to that session. */
    public String b;
    /** Data the game attaches. */
    public String c_3;
    private String[] platforms = new String[0];

    /** The receiving apps that may take this request, first installed one wins. */
    public void a(String[] platforms) {
        this.platforms = platforms;
    }

    public String[] platforms() {
        return platforms;
    }

    /** Writes the request into the extras of the intent the receiving app gets. */
    public void toBundle(Bundle out) {
        out.putString("transaction", a);
        out.putString("session", b);
        out.putString("data", c_3);
        out.putStringArray("platforms", platforms);
    }
}
