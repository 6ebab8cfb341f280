/*
 * Builds and shows the privacy remind dialog on the current top activity. The dialog and activity
 * are stored in the PermissionRemindManager fields that the manager's pause listener reads.
 * Agreeing records consent, while disagreeing or closing opens the reconfirm dialog. When there is
 * no usable activity, it registers the manager's resumeListener instead, so the attempt repeats on
 * a later resume.
 */
package com.kwai.sdk.combus.permission;

import android.app.Activity;
import android.content.DialogInterface;
import android.text.Html;
import android.view.View;

import com.kwai.sdk.InnerSdk;
import com.kwai.sdk.combus.AppContext;
import com.kwai.sdk.combus.LifecycleRegistry;
import com.kwai.sdk.combus.log.Logger;
import com.kwai.sdk.combus.net.UrlConfig;
import com.kwai.sdk.combus.report.EventReporter;
import com.kwai.sdk.combus.util.ResourceLookup;
import com.kwai.sdk.combus.view.RemindDialog;

import java.lang.ref.WeakReference;

class PrivacyDialogTask implements Runnable {
    final PermissionRemindManager manager;

    PrivacyDialogTask(PermissionRemindManager manager) {
        this.manager = manager;
    }

    @Override
    public void run() {
        final Activity activity = AppContext.getTopActivity();
        Logger.log("PermissionRemindManager", "showPermissionRemindDialog: " + activity);
        // A finishing activity is handled the same as having no activity.
        if (activity != null && !activity.isFinishing()) {
            manager.activityRef = new WeakReference<>(activity);
            String permRemind = ResourceLookup.getString(AppContext.getContext(), "kwai_sdk_permission_remind");
            // Html.fromHtml treats plain newlines as whitespace, so each blank-line paragraph
            // break is turned into a <br> tag.
            permRemind = permRemind.replaceAll("\n\n", "<br>");
            String policyLinks = "请您充分阅读并理解《"
                    + "<a href=\"" + UrlConfig.getPrivacyPolicyUrl() + "\">" + "隐私权保护政策" + "</a>"
                    + "》和《"
                    + "<a href=\"" + UrlConfig.getUserAgreementUrl() + "\">" + "用户协议" + "</a>"
                    + "》";
            // policyLinks is placed at the resource's format specifier; String.format ignores
            // extra arguments, so a resource without a specifier shows no links.
            permRemind = String.format(permRemind, policyLinks);
            manager.remindDialog = new RemindDialog(activity)
                    .setTitleText("温馨提示")
                    .setPositiveText("同意")
                    .setNegativeText("不同意")
                    .dialogNotCancelable()
                    .setDescText(Html.fromHtml(permRemind))
                    .setTextScrollable(true)
                    .setPositiveListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // true is passed as isPause in the posted PrivacyAgreeEvent; the call
                            // returns false here, ignored, when consent was already recorded.
                            manager.markPrivacyAgreed(true);
                            EventReporter.reportEvent("allin_sdk_privacy_policy_agree");
                        }
                    })
                    .setNegativeListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            EventReporter.reportEvent("allin_sdk_privacy_policy_disagree");
                            manager.showReconfirmDialog(activity);
                        }
                    })
                    .setCloseBtnListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            EventReporter.reportEvent("allin_sdk_privacy_policy_disagree");
                            manager.showReconfirmDialog(activity);
                        }
                    });
            manager.remindDialog.setOnShowListener(new DialogInterface.OnShowListener() {
                @Override
                public void onShow(DialogInterface dialogInterface) {
                    EventReporter.reportEvent("allin_sdk_privacy_policy_show");
                }
            });
            manager.remindDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialogInterface) {
                    Logger.log("PermissionRemindManager", "privacy onCancel");
                    // The lifecycle listener is unregistered only once consent is recorded, and
                    // nulling it makes later cancel or dismiss calls skip this step; a dismiss
                    // without consent leaves pause and resume handling active.
                    if (manager.lifecycleListener != null && InnerSdk.isAgreePrivacy()) {
                        LifecycleRegistry.getInstance().unregister(manager.lifecycleListener);
                        manager.lifecycleListener = null;
                    }
                }
            });
            manager.remindDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialogInterface) {
                    Logger.log("PermissionRemindManager", "privacy dimission");
                    if (manager.lifecycleListener != null && InnerSdk.isAgreePrivacy()) {
                        LifecycleRegistry.getInstance().unregister(manager.lifecycleListener);
                        manager.lifecycleListener = null;
                    }
                }
            });
            manager.remindDialog.show();
            // Registered after show, so onPause can dismiss this dialog and onResume can reopen it
            // while consent is missing.
            LifecycleRegistry.getInstance().register(manager.lifecycleListener);
        } else {
            Logger.log("PermissionRemindManager", "activity is illegal...");
            // No dialog is shown this time; PrivacyLifecycleListener retries on the next resume of
            // a non-excluded activity.
            LifecycleRegistry.getInstance().register(manager.resumeListener);
        }
    }
}
