/*
 * Keeps the SDK's privacy consent dialogs and permission hint dialogs in one shared instance.
 * Consent flags are stored as strings in preferences. showPrivacyRemindDialog hands a
 * PrivacyDialogTask to ThreadUtils, which builds the remind dialog and stores it with its activity
 * in remindDialog and activityRef. lifecycleListener then dismisses that dialog when its activity
 * pauses and reopens it on resume while consent is missing. Declining leads to a reconfirm dialog,
 * and refusing that ends the process. Permission hints pass through PermissionHintTask into
 * hintDialogs, and onRequestPermissionsResult dismisses them.
 */
package com.kwai.sdk.combus.permission;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.view.Gravity;
import android.view.View;

import com.kwai.sdk.InnerSdk;
import com.kwai.sdk.activity.KwaiWebViewActivity;
import com.kwai.sdk.combus.AppContext;
import com.kwai.sdk.combus.KwaiActivityLifecycleListener;
import com.kwai.sdk.combus.PermissionManager;
import com.kwai.sdk.combus.bean.PermissionBean;
import com.kwai.sdk.combus.event.PrivacyAgreeEvent;
import com.kwai.sdk.combus.log.Logger;
import com.kwai.sdk.combus.report.EventReporter;
import com.kwai.sdk.combus.rx.RxBus;
import com.kwai.sdk.combus.util.SpUtils;
import com.kwai.sdk.combus.util.ThreadUtils;
import com.kwai.sdk.combus.view.RemindDialog;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Iterator;

@SuppressWarnings("all")
public class PermissionRemindManager {
    private static final String TAG = "PermissionRemindManager";

    /**
     * A weak reference lets the activity still be collected; PrivacyDialogTask sets it and onPause
     * clears it.
     */
    WeakReference<Activity> activityRef;
    RemindDialog remindDialog;
    private RemindDialog reconfirmDialog;
    /**
     * Keyed by the joined permission strings; PermissionHintTask puts entries and
     * onRequestPermissionsResult removes them.
     */
    final HashMap<String, PermissionHintDialog> hintDialogs = new HashMap<>();
    /**
     * PrivacyDialogTask registers this when there is no usable top activity, so the dialog is
     * retried on the next resume.
     */
    PrivacyLifecycleListener resumeListener = new PrivacyLifecycleListener();

    private PermissionRemindManager() {
    }

    public static PermissionRemindManager getInstance() {
        return SingletonHolder.instance;
    }

    /**
     * The holder class is initialised once, on the first getInstance call, and that is when the
     * instance is created.
     */
    private static class SingletonHolder {
        private final static PermissionRemindManager instance = new PermissionRemindManager();
    }

    public static void showPrivacyDialogIfNeed(boolean shouldShow) {
        Logger.log(TAG, " showPrivacyDialogIfNeed:" + shouldShow);
        getInstance().showPrivacyDialogIfNotAgreed(shouldShow);
    }

    private boolean isAllPrivacyAgreed() {
        // The flag is stored as the string "true" or "false"; a missing value reads as "false",
        // which means not agreed.
        return "true".equals(SpUtils.getString(AppContext.getContext(), "all_config_channel", "all_in_privacy_agree", "false"));
    }

    private boolean isGamePrivacyAgreed() {
        return "true".equals(SpUtils.getString(AppContext.getContext(), "all_config_channel", "game_in_privacy_agree", "false"));
    }

    private void setGamePrivacyAgreeState(boolean isAgree) {
        Logger.log(TAG, "setGamePrivacyAgreeState: " + isAgree);
        SpUtils.putString(AppContext.getContext(), "all_config_channel", "game_in_privacy_agree", String.valueOf(isAgree));
    }

    /**
     * PrivacyDialogTask registers this after showing the remind dialog and unregisters it from the
     * dialog's cancel or dismiss listener once consent is recorded.
     */
    KwaiActivityLifecycleListener.SimpleActivityLifecycleListener lifecycleListener = new KwaiActivityLifecycleListener.SimpleActivityLifecycleListener() {
        @Override
        public void onResume(Activity activity) {
            super.onResume(activity);
            // A resume of KwaiWebViewActivity never opens the remind dialog.
            if (activity instanceof KwaiWebViewActivity) {
                return;
            }
            Logger.log(TAG, " onResume : " + activity);
            if (!InnerSdk.isAgreePrivacy()) {
                showPrivacyRemindDialog();
            }
        }

        @Override
        public void onPause(Activity activity) {
            super.onPause(activity);
            Logger.log(TAG, " onPause : " + activity);

            if (activityRef == null) {
                return;
            }
            Activity remindActivity = activityRef.get();
            if (activityRef.get() == null) {
                return;
            }
            // Only a pause of the activity that showed the dialog counts; when both dialogs are
            // set, only remindDialog is dismissed.
            if (remindActivity == activity && (remindDialog != null || reconfirmDialog != null)) {
                // The reference is cleared first, so a later pause returns early until a new
                // dialog sets it again.
                activityRef = null;
                if (remindDialog != null) {
                    remindDialog.dismiss();
                    remindDialog = null;
                } else {
                    reconfirmDialog.dismiss();
                    reconfirmDialog = null;
                }
            }
        }
    };

    void showReconfirmDialog(final Activity activity) {
        reconfirmDialog = new RemindDialog(activity)
                .setTitleText("提示")
                .setPositiveText("去同意")
                .setNegativeText("暂不")
                .setDescText("您需要同意《隐私权限政策》才能继续使用我们的服务哦")
                .setDescGravity(Gravity.CENTER_HORIZONTAL)
                .setTextScrollable(false)
                .dialogNotCancelable()
                .setPositiveListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        EventReporter.reportEvent("allin_sdk_privacy_policy_reconfirmation_agree");
                        // A new PrivacyDialogTask reopens the remind dialog; the reconfirm
                        // reference is then dropped so onPause no longer targets it.
                        showPrivacyRemindDialog();
                        reconfirmDialog = null;
                    }
                })
                .setNegativeListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        EventReporter.reportEvent("allin_sdk_privacy_policy_reconfirmation_disagree");
                        // Refusing this second prompt ends the app's process immediately.
                        android.os.Process.killProcess(android.os.Process.myPid());
                    }
                })
                .setCloseBtnListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        EventReporter.reportEvent("allin_sdk_privacy_policy_reconfirmation_disagree");
                        android.os.Process.killProcess(android.os.Process.myPid());
                    }
                });
        reconfirmDialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialogInterface) {
                EventReporter.reportEvent("allin_sdk_privacy_policy_reconfirmation");
            }
        });
        reconfirmDialog.show();
    }

    private boolean isStoragePermissionRequested() {
        return "true".equals(SpUtils.getString(AppContext.getContext(), "all_config_channel", "all_in_request_stroage_permission", "false"));
    }

    private void markStoragePermissionRequested() {
        SpUtils.putString(AppContext.getContext(), "all_config_channel", "all_in_request_stroage_permission", "true");
    }

    /**
     * Only callers passing shouldShow as true get the dialog. Synchronized so concurrent callers
     * serialise the check, but the dialog itself is built later on a worker task.
     */
    public synchronized void showPrivacyDialogIfNotAgreed(boolean shouldShow) {
        if (shouldShow) {
            if (!InnerSdk.isAgreePrivacy()) {
                showPrivacyRemindDialog();
            }
        }
    }

    public boolean isPrivacyAgreed() {
        // Either stored flag counts as agreed; the game flag is checked first.
        if (isGamePrivacyAgreed()) return true;
        return isAllPrivacyAgreed();
    }

    public boolean markPrivacyAgreed(boolean isPause) {
        // When InnerSdk already reports agreement, nothing is stored or posted and false is
        // returned.
        if (InnerSdk.isAgreePrivacy()) {
            return false;
        }
        setGamePrivacyAgreeState(true);
        // isPause is passed to subscribers inside the event.
        RxBus.INSTANCE.post(new PrivacyAgreeEvent(isPause));
        return true;
    }

    public void showPrivacyRemindDialog() {
        ThreadUtils.execute(new PrivacyDialogTask(this));
    }

    public void onRequestPermissionsResult(String[] permissions) {
        try {
            if (permissions != null) {
                StringBuilder permBuilder = new StringBuilder();
                for (String permission : permissions) {
                    permBuilder.append(permission);
                }
                String perms = permBuilder.toString();
                // This is a substring check on the joined string, so any result array containing
                // write storage sets the stored flag, and it is written only once.
                if (perms.contains(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                    if (!isStoragePermissionRequested()) {
                        markStoragePermissionRequested();
                    }
                }
                // The key format matches PermissionHintTask; for example, [CAMERA, RECORD_AUDIO]
                // gives "android.permission.CAMERAandroid.permission.RECORD_AUDIO" in both places,
                // so removing the entry here also cancels a pending delayed show.
                if (hintDialogs.containsKey(perms)) {
                    PermissionHintDialog dialog = hintDialogs.remove(perms);
                    dialog.dismiss();
                }
                Logger.log(TAG, "onRequestPermissionsResult: " + perms);
                // An empty result array dismisses every hint dialog; entries are removed through
                // the iterator while looping over the key set.
                if (permissions.length == 0) {
                    Iterator<String> iterator = hintDialogs.keySet().iterator();
                    while (iterator.hasNext()) {
                        String key = iterator.next();
                        PermissionHintDialog hintDialog = hintDialogs.get(key);
                        hintDialog.dismiss();
                        iterator.remove();
                    }
                    return;
                }
            }
        } catch (Exception e) {
            // Any exception is printed and swallowed, so the caller never sees a failure.
            e.printStackTrace();
        }
    }

    public void showPermissionHintDialog(final Activity activity, final String[] permissions) {
        ThreadUtils.execute(new PermissionHintTask(this, permissions, activity));
    }

    /**
     * This is a linear search over PermissionManager's list; it returns the first bean whose code
     * equals permCode, or null when the list is null, empty or has no match.
     */
    public PermissionBean findPermissionBean(String permCode) {
        if (PermissionManager.getPermissions() == null) return null;
        if (PermissionManager.getPermissions().size() == 0) return null;
        for (PermissionBean permissionBean : PermissionManager.getPermissions()) {
            if (permissionBean.getCode().equals(permCode)) {
                return permissionBean;
            }
        }
        return null;
    }
}
