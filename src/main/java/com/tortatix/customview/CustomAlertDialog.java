/*
 * Builds a themed alert dialog from a fixed template layout. CustomAlertBuilder collects a title,
 * a message or custom view, up to two buttons with listeners, cancel flags and a width. create()
 * inflates the template, shows or hides each part according to what was set, and sizes the window.
 * The builder holds its activity weakly, so the resource-id setters do nothing and create()
 * returns null once that activity is gone. create() also keeps the two button views, which the
 * visibility setters then change, so those setters need create() to have run first.
 */
package com.tortatix.customview;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.tortatix.customview.util.DimenUtils;

import java.lang.ref.WeakReference;

/**
 * A thin Dialog subclass with no behaviour of its own; its look comes entirely from what
 * CustomAlertBuilder puts into it.
 */
public class CustomAlertDialog extends Dialog {
    public CustomAlertDialog(Context context, int theme) {
        super(context, theme);
    }

    public CustomAlertDialog(Context context) {
        super(context);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Fields keep their values until create() reads them. One builder can create more than one
     * dialog, and each call overwrites positiveButton and negativeButton with the newest dialog's
     * views.
     */
    public static class CustomAlertBuilder {

        private String title;
        private String message;
        private String positiveText;
        private String negativeText;
        /**
         * Dialog width in dp; zero, the default, means 268 dp.
         */
        private int width;
        /**
         * Both cancel flags start false, so by default neither the back key nor an outside touch
         * closes the dialog.
         */
        private boolean cancelable = false;
        private boolean canceledOnTouchOutside = false;
        private DialogInterface.OnClickListener positiveListener;
        private DialogInterface.OnClickListener negativeListener;
        private DialogInterface.OnClickListener listListener;
        private ListAdapter listAdapter;
        private int checkedItem;
        private boolean useAdapter;
        private DialogInterface dialogRef;
        private View customView;
        private TextView positiveButton;
        private TextView negativeButton;

        /**
         * Held weakly so that a builder kept around does not keep the activity in memory; every
         * read checks it for null.
         */
        private WeakReference<Activity> activityRef;

        public CustomAlertBuilder(Activity activity) {
            activityRef = new WeakReference<Activity>(activity);
        }

        public CustomAlertBuilder setMessage(String message) {
            this.message = message;
            return this;
        }

        public CustomAlertBuilder setMessage(int message) {
            // If the activity has been collected, the message stays unchanged and no error is
            // raised.
            if (activityRef.get() != null) {
                this.message = (String) activityRef.get().getText(message);
            }
            return this;
        }

        public CustomAlertBuilder setTitle(int title) {
            if (activityRef.get() != null) {
                this.title = (String) activityRef.get().getText(title);
            }
            return this;
        }

        public CustomAlertBuilder setTitle(String title) {
            this.title = title;
            return this;
        }

        public CustomAlertBuilder setCustomView(View v) {
            this.customView = v;
            return this;
        }

        public CustomAlertBuilder setCustomLayout(int layoutResId) {
            if (activityRef.get() != null) {
                customView = LayoutInflater.from(activityRef.get()).inflate(layoutResId, null);
            }
            return this;
        }

        public CustomAlertBuilder setPositiveButton(int textId, DialogInterface.OnClickListener listener) {
            if (activityRef.get() != null) {
                this.positiveText = (String) activityRef.get().getText(textId);
                positiveListener = listener;
            }
            return this;
        }

        public CustomAlertBuilder setPositiveButton(String text, DialogInterface.OnClickListener listener) {
             this.positiveText = text;
             positiveListener = listener;
            return this;
        }

        public CustomAlertBuilder setNegativeButton(int textId, DialogInterface.OnClickListener listener) {
            if (activityRef.get() != null) {
                this.negativeText = (String) activityRef.get().getText(textId);
                negativeListener = listener;
            }
            return this;
        }

        public CustomAlertBuilder setNegativeButton(String text, DialogInterface.OnClickListener listener) {
            this.negativeText = text;
            negativeListener = listener;
            return this;
        }

        public CustomAlertBuilder setSingleChoiceItems (ListAdapter adapter, int checkedItem, DialogInterface.OnClickListener listener) {
            this.listAdapter = adapter;
            this.listListener = listener;
            this.checkedItem = checkedItem;
            useAdapter = true;
            return this;
        }

        public CustomAlertBuilder setCancelable(boolean cancelable) {
            this.cancelable = cancelable;
            return this;
        }

        public CustomAlertBuilder setCanceledOnTouchOutside(boolean canceledOnTouchOutside) {
            this.canceledOnTouchOutside = canceledOnTouchOutside;
            return this;
        }

        public CustomAlertBuilder setWidth(int width) {
            this.width = width;
            return this;
        }

        @SuppressLint("Override")
        public CustomAlertDialog create() {
            // Nothing can be inflated without the activity, so callers must handle a null dialog.
            if (activityRef.get() == null) return null;
            LayoutInflater inflater = (LayoutInflater) activityRef.get().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            final CustomAlertDialog dialog = new CustomAlertDialog(activityRef.get(), R.style.Dialog);
            View layout = inflater.inflate(R.layout.custom_dialog_template, null);

            positiveButton = (TextView) layout.findViewById(R.id.positiveButton);
            negativeButton = (TextView) layout.findViewById(R.id.negativeButton);

            dialog.addContentView(layout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            // TextUtils.isEmpty hides the title and its top divider for both null and empty
            // strings. The buttons differ: they are hidden only on null.
            if (!TextUtils.isEmpty(title)) {
                ((TextView) layout.findViewById(R.id.title)).setText(title);
            } else {
                layout.findViewById(R.id.title).setVisibility(View.GONE);
                layout.findViewById(R.id.titleDividerTop).setVisibility(View.GONE);
            }

            // Only null hides a button; an empty string still shows a clickable button with no
            // text.
            if (positiveText != null) {
                ((TextView) layout.findViewById(R.id.positiveButton)).setText(positiveText);
                // A listener replaces the default dismissal: once one is set, the dialog stays
                // open unless the listener dismisses it.
                layout.findViewById(R.id.positiveButton).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (positiveListener != null) {
                            positiveListener.onClick(dialog, Dialog.BUTTON_POSITIVE);
                        } else {
                            dialog.dismiss();
                        }
                    }
                });
            } else {
                layout.findViewById(R.id.positiveButton).setVisibility(View.GONE);
                // The single vertical divider separates the two buttons, so it is hidden when
                // either button is missing.
                layout.findViewById(R.id.divider_vertical).setVisibility(View.GONE);
            }

            if (negativeText != null) {
                ((TextView) layout.findViewById(R.id.negativeButton)).setText(negativeText);
                layout.findViewById(R.id.negativeButton).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (negativeListener != null) {
                            negativeListener.onClick(dialog, Dialog.BUTTON_NEGATIVE);
                        } else {
                            dialog.dismiss();
                        }
                    }
                });
            } else {
                layout.findViewById(R.id.negativeButton).setVisibility(View.GONE);
                layout.findViewById(R.id.divider_vertical).setVisibility(View.GONE);
            }
            // The message takes precedence: a custom view goes into the content area only when no
            // message is set. A message containing a closing font tag is rendered through
            // Html.fromHtml so that its colour markup shows; any other text is set literally.
            if (message != null) {
                if (message.contains("</font>")) {
                    ((TextView) layout.findViewById(R.id.message)).setText(Html.fromHtml(message));
                } else {
                    ((TextView) layout.findViewById(R.id.message)).setText(message);
                }
            }else if(customView != null){
                ((LinearLayout) layout.findViewById(R.id.content)).removeAllViews();
                ((LinearLayout) layout.findViewById(R.id.content)).addView(customView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            }
            dialog.setContentView(layout);
            dialog.setCancelable(cancelable);
            dialog.setCanceledOnTouchOutside(canceledOnTouchOutside);

            WindowManager windowManager = (WindowManager) activityRef.get().getSystemService(Context.WINDOW_SERVICE);
            windowManager.getDefaultDisplay();
            // The window attributes are read, changed and written back; the width takes effect
            // only through the setAttributes call below.
            WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
            //没有设置宽度
            if (width <= 0) {
                // Example: if setWidth is never called, width stays 0 and this branch picks 268
                // dp; setWidth(300) takes the other branch and uses 300 dp.
                lp.width = DimenUtils.dpToPx(activityRef.get(), 268);//定义宽度
            } else {
                lp.width = DimenUtils.dpToPx(activityRef.get(), width);//定义宽度
            }
            dialog.getWindow().setAttributes(lp);
            dialog.getWindow().setGravity(Gravity.CENTER_HORIZONTAL);
            return dialog;
        }

        /**
         * Needs create() to have run, since positiveButton is assigned only there; it changes the
         * button of the most recently created dialog.
         */
        public void setPositiveButtonVisibility(int visibility) {
            positiveButton.setVisibility(visibility);
        }

        public void setNegativeButtonVisibility(int visibility) {
            negativeButton.setVisibility(visibility);
        }
    }




}
