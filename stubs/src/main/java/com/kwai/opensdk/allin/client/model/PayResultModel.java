// Stand-in for the all-in host: the result of a pay check, filled by the host's server.
package com.kwai.opensdk.allin.client.model;

public class PayResultModel {
}
