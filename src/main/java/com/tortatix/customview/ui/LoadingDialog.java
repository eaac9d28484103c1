/*
 * A process-wide singleton that shows one modal loading dialog, with a spinning image and a
 * message, and hides it again. show inflates the layout, configures a non-cancelable dialog and
 * shows it unless the context is a finishing Activity. The showing flag blocks repeat shows until
 * dismiss or reset clears it. The Back key calls reset unless backKeyIgnored is set, and both
 * message and backKeyIgnored carry over from one show to the next.
 */
package com.tortatix.customview.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.syvetro.util.StringUtils;
import com.tortatix.customview.R;

/**
 * 全局网络加载Dialog
 */
public class LoadingDialog {
    // 字段
    private static LoadingDialog instance;
    protected Dialog dialog;
    protected boolean showing;
    protected String message;
    protected boolean backKeyIgnored;

    /**
     * Only creating the instance is synchronized; show and dismiss have no locking.
     */
    public static synchronized LoadingDialog getInstance() {
        if (instance == null) {
            instance = new LoadingDialog();
        }
        return instance;
    }

    private LoadingDialog() {
    }

    /**
     * 显示LoadingDialog 参数1:String message 参数2：传入任意值即忽略返回键
     */
    public boolean show(Context context, Object... params) {
        // show always returns false, so callers learn the outcome from isShowing. params[0]
        // replaces message only when it is a String; otherwise the previous message is reused. Any
        // second argument, even null, sets backKeyIgnored to true, and it stays true until
        // setBackKeyIgnored(false). For example, show(ctx, "Saving", 1) shows "Saving" and ignores
        // Back.
        if (showing) {
            return false;
        }
        if (params != null && params.length > 0) {
            if (params[0] instanceof String) {
                message = (String) params[0];
            }
            if (params.length >= 2) {
                backKeyIgnored = true;
            }
        }

        // The dialog is reused until dismiss or reset drops it, or a show leaves it hidden; a new one
        // then uses the context of that show.
        if (dialog == null) {
            dialog = new Dialog(context, R.style.LoaderMarkorLoading);
        }
        // 解析自定义布局
        View loadingView = LayoutInflater.from(context).inflate(R.layout.loading_dialog, null);
        LinearLayout dialogLayout = (LinearLayout) loadingView.findViewById(R.id.dialog_view);
        ImageView loadingImageView = (ImageView) loadingView.findViewById(R.id.img);
        TextView tipTextView = (TextView) loadingView.findViewById(R.id.tipTextView);
        Animation hyperspaceJumpAnimation = AnimationUtils.loadAnimation(context, R.anim.loading_animation);
        loadingImageView.startAnimation(hyperspaceJumpAnimation);
        // A message that StringUtils.isEmpty rejects falls back to the fixed default tip.
        if (!StringUtils.isEmpty(message)) {
            tipTextView.setText(message);
        } else {
            tipTextView.setText("数据加载中……");
        }
        // Not cancelable, so the framework's own Back handling cannot close the dialog; the key
        // listener below decides instead.
        dialog.setCancelable(false);
        dialog.setContentView(dialogLayout, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT));
        dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                // Back calls reset, which closes and drops the dialog, unless backKeyIgnored is
                // set.
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    if (!backKeyIgnored) {
                        LoadingDialog.this.reset();
                    }
                }
                // Only the Menu key is consumed; Back and all other keys return false.
                return keyCode == KeyEvent.KEYCODE_MENU ? true : false;
            }
        });
        if (!showing) {
            try {
                // The show is skipped for an Activity that is finishing. Any exception from show
                // is swallowed and leaves showing false, which the next step handles.
                if (dialog != null && !(context instanceof Activity && ((Activity) context).isFinishing())) {
                    dialog.show();
                    showing = true;
                }
            } catch (Exception e) {
            }
            if (!showing) {
                dialog = null;
            }
        }
        return false;
    }

    /**
     * 隐藏loading
     */
    public boolean dismiss() {
        // Returns false on every path. If showing is set but the dialog is no longer on screen,
        // the flag is cleared while the dialog object is kept.
        if (!showing) {
            return showing;
        }
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
            dialog = null;
        }
        showing = false;
        return showing;
    }

    /**
     * 无论如何都要dismiss
     */
    public boolean reset() {
        // dismiss can leave the dialog object in place, so it is cleared here as well, and the
        // next show creates a new dialog with that call's context.
        dismiss();
        dialog = null;
        return false;
    }

    /********************** 属性设置 *********************************/

    public boolean isShowing() {
        return showing;
    }

    /**
     * Also clears the flag that a two-argument show set.
     */
    public void setBackKeyIgnored(boolean backKeyIgnored) {
        this.backKeyIgnored = backKeyIgnored;
    }
}
