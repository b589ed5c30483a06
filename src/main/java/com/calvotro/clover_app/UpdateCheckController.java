/*
 * Turns update information into user-facing actions. The static dealWithUpdateInfoMessage shows an
 * update dialog when a message carries update info, or else a success or failure toast. An
 * instance compares an update model's version with the running version and a stored ignored
 * version, and reports the outcome to a listener. checkUpdate does nothing visible without a
 * listener, so setOnUpdateCheckListener must be called first. The dialog's neutral button stores
 * the ignored version that checkUpdate later reads.
 */
package com.calvotro.clover_app;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import com.calvotro.clover_app.helpers.CSAppSharedPreferencesHelper;
import com.calvotro.clover_app.models.CSMessageUpdateInfo;
import com.calvotro.clover_app.models.UpdateInfoModel;

public class UpdateCheckController {
    UpdateInfoModel updateInfo;
    int currentVersion;
    /**
     * When true the listener also hears about ignored versions, being up to date and missing
     * update info.
     */
    boolean forceCheck;
    Context context;
    OnUpdateCheckListener listener;

    public UpdateCheckController(Context context, UpdateInfoModel updateInfo, int currentVersion, boolean forceCheck) {
        this.context = context;
        this.updateInfo = updateInfo;
        this.currentVersion = currentVersion;
        this.forceCheck = forceCheck;
    }

    public static void dealWithUpdateInfoMessage(final Context context, CSMessageUpdateInfo updateInfoMsg, final String packageName,
                                                 String cancelText, String ignoreText, String toastSuccess, String toastFail) {
        if(updateInfoMsg == null || context == null) {
            return;
        }
        // With update info present the dialog is shown whatever the message's success flag says;
        // the toasts are used only without it.
        if(updateInfoMsg.getInfo() != null) {
            final UpdateInfoModel model = updateInfoMsg.getInfo();
            new AlertDialog.Builder(context)
                    .setTitle(model.getTitle())
                    .setMessage(model.getDesc())
                    .setPositiveButton(model.getConfirm(), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            // An explicit url is opened directly. Otherwise a market details link
                            // built from packageName is tried, and any exception from starting it
                            // is caught, so the click then does nothing.
                            if(model.getUrl() != null) {
                                Intent iUpdate = new Intent(Intent.ACTION_VIEW, Uri.parse(model.getUrl()));
                                context.startActivity(iUpdate);
                            }else {
                                // by detail
                                final String appPackageName = packageName;
                                try {
                                    Intent iUpdate = new Intent(Intent.ACTION_VIEW);
                                    iUpdate.setData(Uri.parse("market://details?id=" + appPackageName));
                                    context.startActivity(iUpdate);
                                } catch (Exception e) {
                                }
                            }
                        }
                    })
                    .setNegativeButton(cancelText,null)
                    .setNeutralButton(ignoreText, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Stores the offered version, which checkUpdate then treats as ignored
                            // unless a newer one arrives or forceCheck is set.
                            CSAppSharedPreferencesHelper.setIgnoreVersion(context, model.getVersion());
                        }
                    })
                    .show();
        }else if(updateInfoMsg.isSuccess()){
            Toast.makeText(context, toastSuccess, Toast.LENGTH_SHORT).show();
        }else {
            Toast.makeText(context, toastFail, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * For example, with current version 10 and update version 12, an ignored version of 12 reports
     * nothing unless forceCheck, and 11 reports (true, model). An update at or below 10 reports
     * (true, null) only with forceCheck. Missing update info reports (false, null) only with
     * forceCheck.
     */
    public void checkUpdate() {
        int ignoreVersion = CSAppSharedPreferencesHelper.getIgnoreVersion(context);

        if(updateInfo != null) {
            if(updateInfo.getVersion() > currentVersion) {
                if(updateInfo.getVersion() > ignoreVersion || forceCheck) {
                    if(listener != null) {
                        listener.OnUpdate(true, updateInfo);
                    }
                }
            }else {
                if(forceCheck) {
                    if(listener != null) {
                        listener.OnUpdate(true, null);
                    }
                }
            }
        } else {
            if(forceCheck) {
                if(listener != null) {
                    listener.OnUpdate(false, null);
                }
            }
        }
    }

    public OnUpdateCheckListener getOnUpdateCheckListener() {
        return listener;
    }

    public UpdateCheckController setOnUpdateCheckListener(OnUpdateCheckListener listener) {
        this.listener = listener;
        return this;
    }

    /**
     * success is false only when no update info was given; model is non-null only when a newer
     * version is offered.
     */
    public interface OnUpdateCheckListener {
        void OnUpdate(boolean success, UpdateInfoModel model);
    }

}
