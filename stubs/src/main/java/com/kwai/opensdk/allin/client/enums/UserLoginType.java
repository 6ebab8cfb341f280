// Stand-in for the all-in host: login types of its second plugin interface.
package com.kwai.opensdk.allin.client.enums;

public enum UserLoginType {
    PHONE, CHANNEL
}
