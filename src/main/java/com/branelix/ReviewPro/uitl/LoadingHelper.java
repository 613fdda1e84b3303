/*
 * Owns one cancelable loading dialog, built at construction with the loading string resource, and
 * shows or hides it on request. show returns early when the dialog is already visible, so repeated
 * calls do not stack dialogs.
 */
package com.branelix.ReviewPro.uitl;

import android.content.Context;

import com.branelix.ReviewPro.R;

public class LoadingHelper {
    public Context context = null;
    public LoadingDialog dialog = null;

    public LoadingHelper(Context context) {
        this.context = context;
        dialog = new LoadingDialog.LoadingDialogBuilder(context)
                .setMessage(this.context.getString(R.string.loading))
                .setCancelable(true)
                .setCanceledOnTouchOutside(true)
                .build();
    }

    public void show() {
        if (dialog.isShowing()) {
            return;
        }
        if (dialog != null) {
            dialog.show();
        } else {
            dialog = new LoadingDialog.LoadingDialogBuilder(context)
                    .setMessage("加载中...")
                    .setCancelable(true)
                    .setCanceledOnTouchOutside(true)
                    .build();
            dialog.show();
        }
    }

    public void dismiss() {
        // Dismiss is skipped when the dialog is absent or already hidden, so this method may be
        // called repeatedly.
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }
}
