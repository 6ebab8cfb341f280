// Stand-in for the all-in host: login types of its first plugin interface.
package com.kwai.opensdk.allin.client.enums;

public class UserType {
    public enum Login {
        VISITOR, PHONE, CHANNEL
    }
}
