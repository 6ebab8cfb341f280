// Stand-in for the channel SDK: how a sign-in is made (channel app, web page, visitor).
package com.kwai.opensdk.login;

public enum KwaiLoginType {
    APP, H5, VISITOR
}
