// Stand-in for the web container host's web page activity: a frame named yoda_refresh_layout, then onCreateYoda and its controller.
package com.kwai.yoda.v2;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.FrameLayout;

import com.kwai.yoda.controller.YodaWebViewActivityController;
import com.kwai.yoda.model.LaunchModel;

public class YodaWebViewActivity extends Activity {
    protected YodaWebViewActivityController mYodaController;

    public static void startWebViewActivity(Context context, LaunchModel launchModel) {
        Intent intent = new Intent(context, YodaWebViewActivity.class);
        intent.putExtra("model", launchModel);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FrameLayout frame = new FrameLayout(this);
        frame.setId(getResources().getIdentifier("yoda_refresh_layout", "id", getPackageName()));
        setContentView(frame);
        onCreateYoda();
    }

    public void onCreateYoda() {
        mYodaController = new YodaWebViewActivityController(this);
        mYodaController.onCreate();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (mYodaController != null) {
            mYodaController.interceptActivityResult(requestCode, resultCode, data);
        }
    }
}
