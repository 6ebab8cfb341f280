// Stand-in for the all-in host: one pay request with the order info its server issued.
package com.kwai.opensdk.allin.client.model;

public class PayModel {
    private final String serverInfo;

    public PayModel(String serverInfo) {
        this.serverInfo = serverInfo;
    }

    public String getServerInfo() {
        return serverInfo;
    }
}
