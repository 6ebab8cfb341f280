// Stand-in for the first face verification SDK's facade factory.
package com.alipay.face.api;

import android.content.Context;

public final class ZIMFacadeBuilder {
    private ZIMFacadeBuilder() {
    }

    public static ZIMFacade create(Context context) {
        return new ZIMFacade(context);
    }
}
