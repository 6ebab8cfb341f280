// Stand-in for the all-in host: the title bar its script bridge drives.
package com.kwai.opensdk.allin.internal.manager;

import android.view.View;

public interface TitleBarListener {
    void setRightBtnText(String text, View.OnClickListener clickListener);

    void setRightRedDotVisible(boolean show);
}
