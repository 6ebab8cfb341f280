/*
 * Shows an undimmed, non-focusable hint panel near the top of the screen while a permission
 * request is pending, and removes it again. Once the dialog is shown, delayRunnable is posted on
 * its decor view after 3 seconds. Each run checks whether the dialog's own context is the current
 * activity, as reported by ActivityLifecycleManager, and then either reposts itself every 2
 * seconds or dismisses the dialog. A touch release or the cancel settings also close it, and the
 * dismissed flag stops any pending run from acting. setDescription works only after construction,
 * because the text view is looked up in the constructor.
 */
package com.kwai.sdk.combus.permission;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.kwai.sdk.combus.ActivityLifecycleManager;
import com.kwai.sdk.combus.log.Logger;
import com.kwai.sdk.combus.util.ResourceLookup;
import com.kwai.sdk.combus.util.ViewUtil;

import java.lang.ref.WeakReference;

public class PermissionHintDialog extends Dialog {


    private TextView descView;

    /**
     * Held weakly; once the reference is cleared, a pending delayed run does nothing.
     */
    private WeakReference<Context> contextRef;

    /**
     * Counts reposts of delayRunnable; four are allowed before a forced dismiss.
     */
    private int delayTimes;

    /**
     * 当前 dialog 是否已经 dismiss
     */
    private boolean dismissed;

    private Runnable delayRunnable = new Runnable() {
        @Override
        public void run() {
            try {
                Logger.log("PermissionRemindManager:","delay runnable invoke , dialog isDismiss: " + dismissed);
                if (!dismissed) {
                    if (null != PermissionHintDialog.this &&
                            null != contextRef && null != contextRef.get()) {
                        // 只需要判断是否关联的 context 相同
                        if (contextRef.get() != ActivityLifecycleManager.getInstance().getCurrentActivity() && delayTimes <= 3) {
                            if (null != getWindow() && null != getWindow().getDecorView()) {
                                delayTimes++;
                                Logger.log("PermissionRemindManager","delayTimes:" + delayTimes);
                                getWindow().getDecorView().postDelayed(delayRunnable, 2000);
                            }

                        } else {
                            PermissionHintDialog.this.dismiss();
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    public PermissionHintDialog(Context context) {
        super(context, ResourceLookup.getStyleId(context, "kwai_dialog"));
        contextRef = new WeakReference<>(context);
        Window window = getWindow();
        window.setGravity(Gravity.TOP);
        window.setDimAmount(0.0f);
        // Not focusable, so key input and focus stay with the window beneath.
        window.setFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
        setCanceledOnTouchOutside(true);
        setCancelable(true);
        // Moves the window 24 dp down from its top gravity.
        window.getAttributes().y = ViewUtil.dp2px(24f);

        setContentView(ResourceLookup.getLayoutId(context, "kwai_permission_hint_layout"));

        initViews();
        setOnShowListener(new OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                if(null != getWindow() && null != getWindow().getDecorView()){
                    // The timer starts only once the dialog is visible, so the first 3 s delay
                    // counts from display.
                    getWindow().getDecorView().postDelayed(delayRunnable, 3000);
                }
            }
        });
    }

    // 初始化 View
    private void initViews() {
        descView = findViewById(ResourceLookup.getViewId(getContext(), "tv_desc"));
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Any finger release on the dialog closes it. Returning false leaves the event unconsumed.
        if (event.getAction() == MotionEvent.ACTION_UP) {
            PermissionHintDialog.this.dismiss();
        }

        return false;
    }

    public PermissionHintDialog setDescription(String description) {
        if (null != descView && !TextUtils.isEmpty(description)) {
            descView.setText(description);
        }
        return this;
    }

    @Override
    public void dismiss() {
        super.dismiss();
        // Set after super.dismiss so that any still-posted delayed run sees it and stops.
        dismissed = true;
        Logger.log("PermissionRemindManager:","dismiss......");
    }

    @Override
    public void show() {
        super.show();
        WindowManager.LayoutParams params = getWindow().getAttributes();
        // Applied after super.show, this makes the window fill the screen. The decor padding keeps
        // the content 24 dp below the top.
        params.width = ViewGroup.LayoutParams.MATCH_PARENT;
        params.height = ViewGroup.LayoutParams.MATCH_PARENT;
        int paddingTop = ViewUtil.dp2px(24f);
        getWindow().getDecorView().setPadding(0, paddingTop, 0, 0);
        getWindow().setAttributes(params);
    }
}
