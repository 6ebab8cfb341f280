// Stand-in for the all-in host: the account kinds it reports for a channel login.
package com.kwai.opensdk.allin.client.enums;

public enum KwaiGameAccountType {
    Mobile, App
}
