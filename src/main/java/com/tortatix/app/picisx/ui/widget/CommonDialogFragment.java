/*
 * Shows a dialog with a title, a message and two buttons, set up only through the nested Builder,
 * which copies its values into a new instance's plain fields. When the view is created,
 * onCreateView inflates the layout and bindViews copies those fields into the views. Each button
 * click goes through onClick, which chooses a listener by view id. Neither button closes the
 * dialog by itself, so a listener must call dismiss if the dialog should close.
 */
package com.tortatix.app.picisx.ui.widget;

import android.os.Bundle;
import android.support.annotation.DrawableRes;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.tortatix.app.picisx.R;

/**
 * 描述：自定义对话框
 */
public class CommonDialogFragment extends DialogFragment implements View.OnClickListener {
    private static final String TAG = CommonDialogFragment.class.getSimpleName();

    /**
     * Defaults shared with the Builder; build copies a text only when it is non-empty, so a null
     * or empty label keeps these.
     */
    private static final String DEFAULT_POSITIVE_TEXT = "确定";
    private static final String DEFAULT_NEGATIVE_TEXT = "取消";

    private TextView titleView;
    private TextView contentView;
    private Button positiveButton;
    private Button negativeButton;

    /**
     * Stays null when the builder's title or content was empty, which leaves that TextView blank.
     */
    private String title;
    private String content;
    private String positiveText = DEFAULT_POSITIVE_TEXT;
    private String negativeText = DEFAULT_NEGATIVE_TEXT;
    @DrawableRes
    private int iconRes = -1;

    /**
     * When false, bindViews hides the title view with GONE instead of setting its text.
     */
    private boolean showTitle = true;
    /**
     * Passed to setCancelable in bindViews, not at build time.
     */
    private boolean cancelable =  true;

    /**
     * May be null; a click on that button then does nothing and the dialog stays open.
     */
    private View.OnClickListener positiveListener;
    private View.OnClickListener negativeListener;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // setStyle only takes effect before the dialog is created, which is why it runs in
        // onCreate; STYLE_NO_TITLE drops the window's own title bar.
        setStyle(STYLE_NO_TITLE, R.style.Transparent_Dialog);
        // The builder's texts and listeners live only in this instance, so a dialog that the system
        // re-creates (rotation, process restore) would have none of them: it closes instead.
        if (savedInstanceState != null) {
            dismiss();
        }
    }

    @Override
    public
    @Nullable
    View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with a null parent, so the layout root's own layout params are not applied.
        View rootView = inflater.inflate(R.layout.fragment_common_dialog, null);
        titleView = (TextView) rootView.findViewById(R.id.title);
        contentView = (TextView) rootView.findViewById(R.id.content);
        positiveButton = (Button) rootView.findViewById(R.id.btn_positive);
        negativeButton = (Button) rootView.findViewById(R.id.btn_negative);

        // Must run after the view lookups above, because bindViews writes into those four view
        // fields.
        bindViews();
        return rootView;
    }

    private void bindViews() {
        if (showTitle) {
            titleView.setText(title);
        } else {
            titleView.setVisibility(View.GONE);
        }

        contentView.setText(content);
        positiveButton.setText(positiveText);
        negativeButton.setText(negativeText);

        positiveButton.setOnClickListener(this);
        negativeButton.setOnClickListener(this);

        // DialogFragment's setCancelable controls whether back press or an outside touch can close
        // the dialog.
        setCancelable(cancelable);
    }


    @Override
    public void onClick(View v) {
        // The fragment is the click listener for both buttons, so the view id tells which one was
        // tapped.
        switch (v.getId()) {
            case R.id.btn_positive:
                if (positiveListener != null) {
                    positiveListener.onClick(v);
                }
                break;

            case R.id.btn_negative:
                if (negativeListener != null) {
                    negativeListener.onClick(v);
                }
                break;
            case R.id.login_close:
                dismiss();
                break;
        }

    }


    /**
     * Holds the same settings as the fragment; each setter returns this for chaining, and each
     * build call creates a new fragment.
     */
    public static class Builder {
        private String title;
        private String content;
        private String positiveText = CommonDialogFragment.DEFAULT_POSITIVE_TEXT;
        private String negativeText = CommonDialogFragment.DEFAULT_NEGATIVE_TEXT;
        @DrawableRes
        private int iconRes = -1;

        private View.OnClickListener positiveListener;
        private View.OnClickListener negativeListener;

        private boolean showTitle = true;
        private boolean cancelable =  true;

        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }

        public Builder setContent(String content) {
            this.content = content;
            return this;
        }

        /**
         * The listener is stored even when text is empty; for example, setPositiveButton("", l)
         * keeps the default label but still calls l on tap.
         */
        public Builder setPositiveButton(String text, View.OnClickListener listener) {
            this.positiveText = text;
            this.positiveListener = listener;

            return this;
        }

        public Builder setNegativeButton(String text, View.OnClickListener listener) {
            this.negativeText = text;
            this.negativeListener = listener;

            return this;
        }

        public Builder setCancelable(boolean cancelable) {
            this.cancelable = cancelable;
            return this;
        }

        public Builder setShowTitle(boolean showTitle) {
            this.showTitle = showTitle;
            return this;
        }


        /**
         * Strings go through TextUtils.isEmpty checks, while the icon, listeners and flags are
         * copied as they are.
         */
        public CommonDialogFragment build() {
            CommonDialogFragment dialogFragment = new CommonDialogFragment();
            if (!TextUtils.isEmpty(title)) {
                dialogFragment.title = title;
            }
            if (!TextUtils.isEmpty(content)) {
                dialogFragment.content = content;
            }
            if (!TextUtils.isEmpty(positiveText)) {
                dialogFragment.positiveText = positiveText;
            }
            if (!TextUtils.isEmpty(negativeText)) {
                dialogFragment.negativeText = negativeText;
            }
            dialogFragment.iconRes = iconRes;
            dialogFragment.positiveListener = positiveListener;
            dialogFragment.negativeListener = negativeListener;
            dialogFragment.showTitle = showTitle;
            dialogFragment.cancelable = cancelable;

            return dialogFragment;
        }
    }
}
