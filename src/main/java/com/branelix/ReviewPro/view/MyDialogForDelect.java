/*
 * Builds a small yes/no dialog entirely in code: a message TextView above an end-aligned row of
 * Cancel and OK buttons. The buttons have no behaviour of their own. Callers must register
 * listeners through dialogSureListener and dialogCancleListener, and those listeners must dismiss
 * the dialog themselves. setDialogInfo both fills the message and shows the dialog, so listeners
 * should be set before it is called.
 */
package com.branelix.ReviewPro.view;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A confirm dialog: a message with cancel and OK buttons. The callers never call show():
 * setDialogInfo, their first call, sets the message and shows the dialog; the buttons do what
 * the listeners given to dialogSureListener / dialogCancleListener do (they dismiss it).
 */
public class MyDialogForDelect extends Dialog {

    private final TextView infoText;
    private final Button sureButton;
    private final Button cancelButton;

    public MyDialogForDelect(Context context) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // 20dp is converted to pixels for the screen's density, e.g. 40px at density 2. The same
        // value pads the content (half at the bottom) and separates the message from the buttons.
        int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 20, context.getResources().getDisplayMetrics());
        LinearLayout content = new LinearLayout(context);
        content.setOrientation(LinearLayout.VERTICAL);
        content.setPadding(padding, padding, padding, padding / 2);
        infoText = new TextView(context);
        infoText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        infoText.setTextColor(Color.DKGRAY);
        infoText.setPadding(0, 0, 0, padding);
        content.addView(infoText);
        LinearLayout buttons = new LinearLayout(context);
        buttons.setGravity(Gravity.END);
        cancelButton = new Button(context);
        cancelButton.setText(android.R.string.cancel);
        sureButton = new Button(context);
        sureButton.setText(android.R.string.ok);
        // Cancel is added first, so it sits to the left of OK in the end-aligned row.
        buttons.addView(cancelButton);
        buttons.addView(sureButton);
        content.addView(buttons);
        setContentView(content);
    }

    public void setDialogInfo(String info) {
        infoText.setText(info);
        show();
    }

    /**
     * A button left without a listener ignores taps and leaves the dialog open.
     */
    public void dialogSureListener(View.OnClickListener listener) {
        sureButton.setOnClickListener(listener);
    }

    public void dialogCancleListener(View.OnClickListener listener) {
        cancelButton.setOnClickListener(listener);
    }
}
