/*
 * Creates and shows a progress dialog with a transparent window background and a custom content
 * layout.
 */
package com.zenvolix.babaprayer.others;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.WindowManager;

import com.zenvolix.babaprayer.R;

public class CustomProgressDialog {

    public static ProgressDialog createProgressDialog(Context context) {

        ProgressDialog dialog = new ProgressDialog(context,R.style.AppTheme_ProgressBarTheme1);

        // show() runs before setContentView. A BadTokenException from it is ignored, and setup
        // still continues.
        try {
            dialog.show();
        } catch(WindowManager.BadTokenException e) {
        }
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        dialog.setContentView(R.layout.progressdialog);
        return dialog;
    }

}
