// Stand-in for the channel SDK: where it sends its HTTP requests.
package com.kwai.opensdk.common.globalconfig;

import java.util.Map;

public interface HttpProxy {
    String get(String url, Map<String, String> params, Map<String, String> headers);

    String postData(String url, Map<String, String> params, String headers, Map<String, String> data);

    String postFrom(String url, Map<String, String> params, Map<String, String> data);

    String postFormJSON(String url, Map<String, String> params, Map<String, String> data);
}
