// Stand-in for the channel SDK: account bind answers.
package com.kwai.opensdk;

public interface IBindListener {
    void onSuccess();

    void onFail(int errorCode, String errorMsg);
}
