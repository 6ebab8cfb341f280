// Stand-in for the first face verification SDK's answer callback.
package com.alipay.face.api;

public interface ZIMCallback {
    boolean response(ZIMResponse response);
}
