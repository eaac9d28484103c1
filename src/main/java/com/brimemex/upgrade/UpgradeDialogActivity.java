/*
 * Shows the update prompt and the download progress as dialogs inside this activity. onCreate
 * reads the version name, description and force flag from the extras that createIntent writes. It
 * then registers progressListener with the UpgradeManager singleton and shows the confirm dialog.
 * Confirm switches to the progress dialog and starts the download. Dismissing the progress dialog,
 * whether by the stop button, completion or error, reopens the confirm dialog, so the user moves
 * between the two until choosing cancel. Cancel finishes the activity and, for a forced update,
 * asks the manager to exit the app one second later.
 */
package com.brimemex.upgrade;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import java.text.NumberFormat;

/**
 * 升级弹出界面
 */
public class UpgradeDialogActivity extends AppCompatActivity {

    /**
     * Extra keys shared by createIntent and onCreate, so both sides must use the same names.
     */
    private static final String KEY_VERSION_NAME = "versionName";
    private static final String KEY_DESCRIPTION = "description";
    private static final String KEY_IS_FORCE_UPDATE = "isForceUpdate";

    private String versionName;
    private String description;
    private boolean isForceUpdate;

    private Dialog confirmDialog;
    private Dialog progressDialog;
    private ProgressBar progressBar;
    private TextView progressPercentView;
    private TextView progressNumberView;

    /**
     * onCreate limits this formatter to whole percents, so a ratio of 0.456 is shown as 46%.
     */
    private NumberFormat percentFormat = NumberFormat.getPercentInstance();

    public static Intent createIntent(Context context, String versionName, String description, boolean isForceUpdate) {
        Intent intent = new Intent(context, UpgradeDialogActivity.class);
        // UpgradeManager starts this activity from the application context, and starting an
        // activity from a non-activity context requires FLAG_ACTIVITY_NEW_TASK.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra(KEY_VERSION_NAME, versionName);
        intent.putExtra(KEY_DESCRIPTION, description);
        intent.putExtra(KEY_IS_FORCE_UPDATE, isForceUpdate);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Window window = getWindow();
        // On Lollipop and later the window lays out behind the system bars and colours the
        // navigation bar itself; on KitKat the navigation bar is only made translucent.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS | WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
            window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setNavigationBarColor(0x99000000);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
        }

        Intent intent = getIntent();
        versionName = intent.getStringExtra(KEY_VERSION_NAME);
        description = intent.getStringExtra(KEY_DESCRIPTION);
        // A missing extra means the update is optional.
        isForceUpdate = intent.getBooleanExtra(KEY_IS_FORCE_UPDATE, false);
        percentFormat.setMaximumFractionDigits(0);

        // The manager holds the listener only weakly, so this activity's field is what keeps it
        // alive.
        UpgradeManager.getInstance(this).setDownloadListener(progressListener);
        showConfirmDialog();
    }

    private void showConfirmDialog() {
        if (confirmDialog == null) {
            // Builds HTML with the version in bold, a red warning line that is empty unless the
            // update is forced, the upgrade text and the description; a null description is
            // printed as "null" by String.format.
            String releaseLog = String.format("版本号：<b>%s</b><br/><font color='#af1e18'>%s</font><br/>%s<br/>%s",
                    versionName, isForceUpdate ? getString(R.string.upgrade_invalided) : "",
                    getResources().getString(R.string.upgrade_text),
                    description);
            confirmDialog = new AlertDialog.Builder(this).setTitle(R.string.upgrade_checked)
                    .setMessage(Html.fromHtml(releaseLog))
                    .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Cancel ends the screen, and onForceUpdateCancelled then decides
                            // whether the whole app must exit.
                            dialog.dismiss();
                            finish();
                            onForceUpdateCancelled();
                        }
                    }).setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // The progress dialog is shown before the download starts, so its
                            // views exist when the first progress callback arrives.
                            dialog.dismiss();
                            showProgressDialog();
                            UpgradeManager.getInstance(getApplicationContext()).startUpdate();
                        }
                    }).create();
            // Back presses and outside taps can't close the prompt; only its two buttons leave it.
            confirmDialog.setCancelable(false);
        }
        // This method is also reached from the progress dialog's dismiss listener, so it must not
        // show a dialog on a finishing activity.
        if (!isFinishing()) {
            confirmDialog.show();
        }
    }

    private void showProgressDialog() {
        if (progressDialog == null) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(R.string.upgrading);
            builder.setCancelable(false);
            builder.setNegativeButton(R.string.stop, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Stop cancels the download, and the dismiss that follows returns to the
                    // confirm dialog through the dismiss listener.
                    UpgradeManager.getInstance(getApplicationContext()).cancelUpdate();
                    progressDialog.dismiss();
                }
            });
            // The progress views are inflated once and kept in fields, so progressListener can
            // update them for every later showing.
            View view = LayoutInflater.from(this).inflate(R.layout.upgrade_alert_dialog_progress_upgrade, null);
            progressBar = (ProgressBar) view.findViewById(R.id.progress);
            progressPercentView = (TextView) view.findViewById(R.id.progress_percent);
            progressNumberView = (TextView) view.findViewById(R.id.progress_number);
            builder.setView(view);
            progressDialog = builder.create();
            // Every dismissal, whether by stop, completion or error, brings back the confirm
            // dialog, where the user can retry or cancel.
            progressDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    showConfirmDialog();
                }
            });
        }
        if (!isFinishing()) {
            // Each showing resets to an indeterminate bar with empty labels, so a retry never
            // shows the previous run's figures before new progress arrives.
            progressBar.setIndeterminate(true);
            progressNumberView.setText("");
            progressPercentView.setText("");
            progressDialog.show();
        }
    }

    private void onForceUpdateCancelled() {
        // A normal cancel only closes this screen; a forced one also exits the app.
        if (isForceUpdate) {
            Toast.makeText(this, R.string.use_only_upgrade, Toast.LENGTH_SHORT).show();
            // The one-second delay lets the toast appear first; if no ExitListener is set,
            // requestExit does nothing.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    UpgradeManager.getInstance(getApplication()).requestExit();
                }
            }, 1000);
        }
    }

    private UpgradeManager.DownloadListener progressListener = new UpgradeManager.DownloadListener() {
        // Treats both values as bytes and shows megabytes with two decimals, for example 5242880
        // of 10485760 gives "5.00MB/10.00MB".
        public String formatSize(int progress, int max) {
            return String.format("%.2fMB/%.2fMB", progress / 1024.0 / 1024, max / 1024.0 / 1024);
        }

        @Override
        public void onDownloadProgress(int totalSize, int downloadProgress) {
            // A screen recreated during a download has no progress dialog until confirm is pressed
            // again, which shows it for the running download.
            if (progressBar == null) {
                return;
            }
            // The bar's max takes the raw total before the zero guard below changes it.
            progressBar.setIndeterminate(false);
            progressBar.setMax(totalSize);
            progressBar.setProgress(downloadProgress);
            // A zero total is replaced by 100 so the division can't give NaN; for 0 of 0 the
            // labels become "0.00MB/0.00MB" and 0%.
            if(totalSize==0){totalSize=100;}
            // For example, 3145728 of 6291456 gives 0.5, shown as a bold 50% with "3.00MB/6.00MB".
            double percent = (double) downloadProgress / totalSize;
            progressNumberView.setText(formatSize(downloadProgress, totalSize));
            SpannableString percentText = new SpannableString(percentFormat.format(percent));
            percentText.setSpan(new StyleSpan(Typeface.BOLD), 0, percentText.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            progressPercentView.setText(percentText);
        }

        @Override
        public void onDownloadComplete() {
            // progressDialog stays null until confirm has been pressed in this instance;
            // dismissing it reopens the confirm dialog.
            if (progressDialog != null) {
                progressDialog.dismiss();
            }
        }


        @Override
        public void onDownloadError() {
            // An error is handled like completion: the progress dialog closes and the confirm
            // dialog returns, so the user can retry.
            if (progressDialog != null) {
                progressDialog.dismiss();
            }
        }
    };
}
