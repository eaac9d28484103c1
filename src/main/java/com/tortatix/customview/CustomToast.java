/*
 * Shows a Toast whose view is an inflated layout with a centre text, an optional bottom text and
 * an optional icon. The constructor inflates that layout and keeps its three views in ToastViews
 * for the setters. It then applies the duration and a default bottom-centre position. reset()
 * restores those defaults between reuses.
 */
package com.tortatix.customview;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

/**
 * 自定义提示框
 * 
 */
public class CustomToast {

  private Context context;
  private Toast toast;
  /**
   * Set by cancel() and never cleared here, not even by reset().
   */
  private boolean cancelled;

  public CustomToast(Context ctx) {
    this(ctx, 0);
  }

  public CustomToast(Context ctx, int duration) {
    context = ctx;
    toast = new Toast(context);
    views = new ToastViews();
    View layout = LayoutInflater.from(context).inflate(R.layout.layout_custom_toast, null);
    views.centerText = (TextView) layout.findViewById(R.id.center_text);
    views.bottomText = (TextView) layout.findViewById(R.id.bottom_text);
    views.icon = (ImageView) layout.findViewById(R.id.toast_icon);
    toast.setView(layout);
    setDuration(duration);
    setDefaultPosition();
  }

  public void setText(CharSequence text) {
    views.centerText.setText(text);
  }

  public void setSubText(CharSequence text) {
    // Null or empty text hides the bottom line entirely.
    if (!TextUtils.isEmpty(text)) {
      views.bottomText.setVisibility(View.VISIBLE);
      views.bottomText.setText(text);
    } else {
      views.bottomText.setVisibility(View.GONE);
    }
  }

  public void setIcon(int drawable) {
    try {
      Drawable d = context.getResources().getDrawable(drawable);
      views.icon.setVisibility(View.VISIBLE);
      views.icon.setImageDrawable(d);
    } catch (Resources.NotFoundException e) {
      views.icon.setVisibility(View.GONE);
    }
  }

  public void setIconVisible(boolean visible) {
    views.icon.setVisibility(visible ? View.VISIBLE : View.GONE);
  }

  public void show() {
    toast.show();
  }

  public void showText(String text) {
    setText(text);
    show();
  }

  public void setGravity(int gravity, int xOffset, int yOffset) {
    toast.setGravity(gravity, xOffset, yOffset);
  }

  public void setDefaultPosition() {
    float scale = context.getResources().getDisplayMetrics().density;
    // The offset is 62.5 dp rounded to pixels: at density 2.0, 125 + 0.5 truncates to 125 px; at
    // 1.5, 93.75 + 0.5 gives 94 px.
    toast.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, (int) (scale * 62.5 + 0.5));
  }

  public void reset() {
    setDefaultPosition();
    setText(null);
    setSubText(null);
    setIconVisible(false);
  }

  public void cancel() {
    cancelled = true;
    toast.cancel();
  }

  public View getView() {
    return toast.getView();
  }

  public void setDuration(int duration) {
    // Only 0 maps to short; any other value, not just Toast.LENGTH_LONG, gives long.
    toast.setDuration(duration == 0 ? Toast.LENGTH_SHORT : Toast.LENGTH_LONG);
  }

  static class ToastViews {
    TextView centerText;
    TextView bottomText;
    ImageView icon;
  }

  private ToastViews views;

  public boolean isCancelled() {
    return cancelled;
  }
}
