/*
 * Shows toasts by posting messages to one Handler, which reuses a single CustomToast while it is
 * still live and its tag matches, so repeated calls update one toast instead of stacking many.
 * show posts what 1 with arg1 as the long flag and the text as obj, and dismiss posts what 2 to
 * cancel the current toast. The handler reads the position fields each time a message runs, so
 * changes apply to the next toast shown.
 */
package com.tortatix.customview.util;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.widget.Toast;

import com.tortatix.customview.CustomToast;

/**
 * 消息提示显示管理器, 防止用户点击太快显示太多 Toast 提示的情况
 *
 */
public class ToastManager {
    private static ToastManager instance;

    private Context context;
    private CustomToast toastView;
    private Handler handler;

    private final int defaultGravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
    private final int defaultXOffset = 0;
    /**
     * Computed once from screen density in the constructor, so resetPosition always returns to the
     * same pixel value.
     */
    private final int defaultYOffset;
    /**
     * Toast 的显示 Gravity
     *
     * @see android.view.Gravity
     */
    private int gravity = defaultGravity;

    /**
     * Toast 的 X offset
     */
    private int xOffset = defaultXOffset;

    /**
     * Toast 的 Y offset
     */
    private int yOffset;

    private ToastManager(Context context) {
        this.context = context.getApplicationContext();

        final float density = this.context.getResources().getDisplayMetrics().density;
        // Converts 62.5 dp to pixels with rounding: at density 2.0 it is 125.5, truncated to 125;
        // at 1.5 it is 94.25, truncated to 94.
        defaultYOffset = (int) (density * 62.5 + 0.5);

        yOffset = defaultYOffset;

        // The no-argument Handler uses the looper of the thread that first calls getInstance, so
        // that thread must have one, and every toast is shown on it.
        handler = new Handler() {

            @Override
            public void handleMessage(Message msg) {
                if (msg.what == 1) {
                    // A new toast is built when none exists, the last one was cancelled, or its
                    // view tag differs from arg2. show always sends arg2 as 0, and the new view is
                    // tagged with that value so the next call can reuse it.
                    if (toastView == null || toastView.isCancelled() || Integer.parseInt(toastView.getView().getTag().toString()) != msg.arg2) {
                        toastView = new CustomToast(ToastManager.this.context, msg.arg1);
                        toastView.getView().setTag(msg.arg2);
                    } else {
                        // On reuse only the duration changes: an arg1 of 1 means long, anything
                        // else means short.
                        toastView.setDuration(msg.arg1 == 1 ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT);
                    }

                    toastView.setGravity(gravity, xOffset, yOffset);
                    toastView.showText((String) msg.obj);
                } else {
                    if (toastView != null) {
                        toastView.cancel();
                    }
                }
            }
        };
    }

    public static synchronized ToastManager getInstance(Context context) {
        if (instance == null) {
            instance = new ToastManager(context);
        }

        return instance;
    }

    public void show(String message) {
        show(message, false);
    }

    /**
     * 显示消息提示
     *
     * @param message 提示内容
     * @param isLong  是否显示时间长
     */
    public void show(String message, boolean isLong) {
        Message msg = handler.obtainMessage(1, isLong ? 1 : 0, 0, message);
        handler.sendMessage(msg);
    }

    /**
     * 不再显示消息提示
     */
    public void dismiss() {
        handler.sendEmptyMessage(2);
    }

    /**
     * 释放资源
     */
    public void release() {
        // Drops the handler reference that show and dismiss both post through.
        handler = null;
    }

    /**
     * 设置 Toast 的显示位置和位移
     *
     * @param theGravity Toast 显示 Gravity
     * @param theXOffset Toast 的 X 位移
     * @param theYOffset Toast 的 Y 位移
     * @see android.view.Gravity
     */
    public void setGravityAndOffset(int theGravity, int theXOffset, int theYOffset) {
        gravity = theGravity;
        xOffset = theXOffset;
        yOffset = theYOffset;
    }

    /**
     * 重置 Toast 的显示位置
     */
    public void resetPosition() {
        // Restores bottom-centre gravity, x offset 0 and the density-based y offset.
        setGravityAndOffset(defaultGravity, defaultXOffset, defaultYOffset);
    }
}
