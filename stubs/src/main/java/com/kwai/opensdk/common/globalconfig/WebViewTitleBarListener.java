// Stand-in for the channel SDK: the title bar of its web page.
package com.kwai.opensdk.common.globalconfig;

import android.view.View;

public interface WebViewTitleBarListener {
    void setRightBtnText(String text, View.OnClickListener clickListener);

    void setRightRedDotVisible(boolean show);
}
