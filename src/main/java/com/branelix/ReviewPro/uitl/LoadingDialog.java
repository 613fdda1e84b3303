/*
 * Builds a themed loading dialog from the item_dialog layout, with an optional line of text. The
 * builder collects the message and the cancel settings. build then inflates the layout, fills
 * tipTextView and applies the cancel flags to a new LoadingDialog.
 */
package com.branelix.ReviewPro.uitl;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.branelix.ReviewPro.R;

public class LoadingDialog extends Dialog {
    public LoadingDialog(Context context, int theme) {
        super(context, theme);
    }
    public static class LoadingDialogBuilder{
        private Context context;
        private String message;
        /**
         * Defaults: the text is shown, and the dialog cannot be cancelled by a back press or an
         * outside touch until the setters change that.
         */
        private boolean showMessage=true;
        private boolean cancelable=false;
        private boolean canceledOnTouchOutside=false;

        public LoadingDialogBuilder(Context context) {
            this.context = context;
        }

        public LoadingDialogBuilder setMessage(String message) {
            this.message = message;
            return this;
        }

        public LoadingDialogBuilder setCancelable(boolean cancelable) {
            this.cancelable = cancelable;
            return this;
        }

        public LoadingDialogBuilder setCanceledOnTouchOutside(boolean canceledOnTouchOutside) {
            this.canceledOnTouchOutside = canceledOnTouchOutside;
            return this;
        }
        public LoadingDialog build(){
            View layout = LayoutInflater.from(context).inflate(R.layout.item_dialog, null);
            // The MyDialogStyle theme resource decides the dialog's window appearance.
            LoadingDialog dialog=new LoadingDialog(context,R.style.MyDialogStyle);
            TextView tipTextView=(TextView)layout.findViewById(R.id.tipTextView);
            if(showMessage) {
                // A null message, which is what you get when setMessage is never called, leaves
                // the text view empty.
                tipTextView.setText(message);
            }else{
                tipTextView.setVisibility(View.GONE);
            }
            dialog.setContentView(layout);
            dialog.setCancelable(cancelable);
            dialog.setCanceledOnTouchOutside(canceledOnTouchOutside);
            return dialog;
        }
    }

}
