// Stand-in for the share service's media: the files (uris or paths) and the topic of a post.
package com.kwai.opensdk.sdk.a.a;

import android.os.Bundle;

import java.util.ArrayList;

public class f {
    public ArrayList<String> a;
    /** Topic, as "#name". */
    public String b;

    public void toBundle(Bundle out) {
        out.putStringArrayList("media", a);
        out.putString("tag", b);
    }
}
