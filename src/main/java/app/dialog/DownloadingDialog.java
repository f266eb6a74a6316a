/*
 * Full-screen, transparent dialog that shows a titled percentage progress bar and a close button.
 * The owner builds it with a title and an optional CancelListener, may attach an AsyncTask through
 * setAsyncTask, and then pushes progress through updateProgress. The views are looked up in
 * onCreate, so they exist only once the dialog has been shown. Tapping close notifies the
 * listener, dismisses the dialog and cancels the attached task.
 */
package app.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.cai.teeth.braces.photo.R;

import app.common.util.AdUtils;
import app.common.util.Logger;

public class DownloadingDialog extends Dialog {
    private Context context;
    private TextView progressText;
    private ImageView closeButton;
    private String title;
    private ProgressBar progressBar;
    private String tag = "CustomDownloadingDialog";
    private CancelListener listener;
    /**
     * Task cancelled from the close button; it stays null unless setAsyncTask is called.
     */
    private AsyncTask asyncTask;

    public DownloadingDialog(Context context, String title, CancelListener listener) {
        super(context);
        this.context = context;
        this.title = title;
        this.listener = listener;

    }

    /**
     * Sets both the bar and the label, so 42 shows "42 %". Before onCreate the label field is
     * still null, so the exception that follows is caught and logged rather than passed to the
     * caller.
     */
    public void updateProgress(int value) {
        try {
            if (progressBar != null) {
                progressBar.setProgress(value);
                Logger.log(tag, "Progress Value ==> " + value);
            }
            progressText.setText(String.valueOf(value) + " %");
        } catch (Exception e) {
            Logger.logException(e);
        }
    }

    public void setAsyncTask(AsyncTask task) {
        asyncTask = task;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            // Must come before setContentView, because window features cannot be requested once
            // content is set.
            requestWindowFeature(Window.FEATURE_NO_TITLE);
        } catch (Exception e) {
            Logger.logError(context, tag, e);
        }
        setContentView(R.layout.customdownloadingdialog);

        try {
            // Stretches the window over the whole screen and drops the default frame, so only the
            // layout's own content is visible.
            getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT,
                    WindowManager.LayoutParams.MATCH_PARENT);
            getWindow().setBackgroundDrawableResource(
                    android.R.color.transparent);
            getWindow().clearFlags(
                    WindowManager.LayoutParams.FLAG_BLUR_BEHIND);
        } catch (Exception e) {
            Logger.logError(context, tag, e);
        }

        TextView txtTitle = (TextView) findViewById(R.id.txt_roung_pg_title);
        txtTitle.setTypeface(AdUtils.getTypeface(context));
        if (title != null) txtTitle.setText(title);
        progressText = (TextView) findViewById(R.id.txt_progress);
        closeButton = (ImageView) findViewById(R.id.imgClose);
        progressBar = (ProgressBar) findViewById(R.id.roung_pg_bar);

        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Closing only works when a listener was supplied
                if (listener != null) {
                    // The listener runs before dismiss and before the task is cancelled, so the
                    // task is not yet cancelled when the listener is notified.
                    listener.onCancel(true);
                    dismiss();
                    if (asyncTask != null) {
                        // Passing true lets the task's thread be interrupted if it is already
                        // running.
                        asyncTask.cancel(true);
                    }
                }

            }
        });
    }

}
