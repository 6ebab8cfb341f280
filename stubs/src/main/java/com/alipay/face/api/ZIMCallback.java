// Stand-in for the Aliyun face verification SDK's answer callback.
package com.alipay.face.api;

public interface ZIMCallback {
    boolean response(ZIMResponse response);
}
