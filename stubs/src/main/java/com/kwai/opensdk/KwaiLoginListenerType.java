// Stand-in for the channel SDK: which request a login answer belongs to.
package com.kwai.opensdk;

public enum KwaiLoginListenerType {
    LOGIN, REFRESH, AUTO_LOGIN
}
