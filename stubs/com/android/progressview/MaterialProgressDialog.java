// Stand-in for com.android.progressview.MaterialProgressDialog, a progress-dialog library served by no registry here.
package com.android.progressview;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.view.Window;
import android.widget.ProgressBar;

/** A modal "please wait" dialog holding one spinner in the loader colour. */
public class MaterialProgressDialog extends Dialog {

    private final ProgressBar progressBar;

    public MaterialProgressDialog(Context context) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        progressBar = new ProgressBar(context);
        progressBar.setIndeterminate(true);
        setContentView(progressBar);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        setCancelable(false);
    }

    public void setLoaderColor(int color) {
        progressBar.getIndeterminateDrawable().mutate().setColorFilter(color, PorterDuff.Mode.SRC_IN);
    }

    public void run() {
        if (!isShowing()) {
            show();
        }
    }

    public void ClosePD() {
        if (isShowing()) {
            try {
                dismiss();
            } catch (IllegalArgumentException windowAlreadyGone) {
                // The activity's window was removed first; there is nothing left to close.
            }
        }
    }
}
