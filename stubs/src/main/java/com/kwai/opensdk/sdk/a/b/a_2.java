// Stand-in for the share service's message: title, description, thumbnail and the linked object.
package com.kwai.opensdk.sdk.a.b;

import android.os.Bundle;

public class a_2 {
    public String a;
    public String b;
    public byte[] c;
    public Object d;

    public void toBundle(Bundle out) {
        out.putString("title", a);
        out.putString("description", b);
        out.putByteArray("thumb", c);
        if (d instanceof b_2) {
            out.putString("url", ((b_2) d).a);
        }
    }
}
