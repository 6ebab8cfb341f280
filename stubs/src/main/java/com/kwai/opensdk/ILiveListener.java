// Stand-in for the channel SDK: live request answers.
package com.kwai.opensdk;

import com.kwai.opensdk.live.LiveInfo;

public interface ILiveListener {
    void onSuccess(LiveInfo liveInfo);

    void onFail(int errorCode, String errorMsg);
}
