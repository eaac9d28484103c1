/*
 * Wraps CustomAlertDialog in a support DialogFragment so the dialog follows the fragment
 * lifecycle. The nested Builder writes into one static CustomAlertBuilder shared by every
 * instance. onCreateDialog builds the dialog from whatever that builder holds at that moment, and
 * falls back to the default DialogFragment dialog once the builder is cleared. The content and
 * button setters act on the built dialog, so they need onCreateDialog to have run.
 */
package com.tortatix.customview;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.widget.ListAdapter;

public class CustomDialogFragment extends DialogFragment {
  /**
   * Static, so it outlives single instances: the most recent Builder wins, and a fragment
   * recreated later rebuilds from it unless clearBuilder was called.
   */
  private static CustomAlertDialog.CustomAlertBuilder builder;
  /**
   * Null until onCreateDialog builds it from the builder; setDialogLayout and setDialogView need
   * it to be set.
   */
  private Dialog dialog;

  public static CustomDialogFragment newInstance() {
    CustomDialogFragment fragment = new CustomDialogFragment();
    return fragment;
  }

  @Override public Dialog onCreateDialog(Bundle savedInstanceState) {
    // A null builder means clearBuilder ran or no Builder was made. create() itself may also
    // return null if its activity is gone.
    if (builder != null) {
      dialog = builder.create();
      return dialog;
    } else {
      return super.onCreateDialog(savedInstanceState);
    }
  }

  public void setDialogLayout(int layout) {
    // Replaces the whole template, including the title and buttons, with the given layout.
    dialog.setContentView(layout);
  }

  /** Same as {@link #setDialogLayout(int)}. */
  public void replaceContent(int layout) {
    setDialogLayout(layout);
  }

  /**
   * Dismisses the dialog if it is attached, even after the state was saved.
   */
  public void dismissQuietly() {
    // No fragment manager means the fragment is not added, so there is nothing to dismiss.
    if (getFragmentManager() != null) {
      dismissAllowingStateLoss();
    }
  }

  public void setDialogView(View view) {
    dialog.setContentView(view);
  }

  public void setPositiveButtonVisibility(int visibility) {
    // Works through the shared builder, so it reaches the buttons of the last dialog that builder
    // created.
    builder.setPositiveButtonVisibility(visibility);
  }

  public void setNegativeButtonVisibility(int visibility) {
    builder.setNegativeButtonVisibility(visibility);
  }

  public void clearBuilder() {
    builder = null;
  }

  /**
   * Only fills the shared static builder; create() does not read it and hands the fragment only
   * the cancelable flag, and the dialog is built later in onCreateDialog.
   */
  public static class Builder {
    /**
     * Defaults to true, while the wrapped builder defaults both its flags to false. A Builder that
     * never calls setCancelable therefore gives a cancelable fragment whose dialog has
     * outside-touch cancelling off.
     */
    private boolean cancelable = true;

    public Builder(Activity activity) {
      // Each new Builder replaces the static builder, dropping whatever an earlier one had set.
      builder = new CustomAlertDialog.CustomAlertBuilder(activity);
    }

    public Builder setMessage(String message) {
      builder.setMessage(message);
      return this;
    }

    public Builder setMessage(int resId) {
      builder.setMessage(resId);
      return this;
    }

    public Builder setTitle(int resId) {
      builder.setTitle(resId);
      return this;
    }

    public Builder setTitle(String title) {
      builder.setTitle(title);
      return this;
    }

    public Builder setCustomView(View view) {
      builder.setCustomView(view);
      return this;
    }

    public Builder setCustomLayout(int layoutResId) {
      builder.setCustomLayout(layoutResId);
      return this;
    }

    /** Same as {@link #setCustomLayout(int)}. */
    public Builder setContentLayout(int layoutResId) {
      return setCustomLayout(layoutResId);
    }

    public Builder setPositiveButton(int textId, DialogInterface.OnClickListener listener) {
      builder.setPositiveButton(textId, listener);
      return this;
    }

    public Builder setPositiveButton(String text, DialogInterface.OnClickListener listener) {
      builder.setPositiveButton(text, listener);
      return this;
    }

    public Builder setNegativeButton(int textId, DialogInterface.OnClickListener listener) {
      builder.setNegativeButton(textId, listener);
      return this;
    }

    public Builder setNegativeButton(String text, DialogInterface.OnClickListener listener) {
      builder.setNegativeButton(text, listener);
      return this;
    }

    public Builder setSingleChoiceItems(ListAdapter adapter, int checkedItem,
        DialogInterface.OnClickListener listener) {
      builder.setSingleChoiceItems(adapter, checkedItem, listener);
      return this;
    }

    /**
     * One flag drives both back-key cancelling and outside-touch cancelling, and the fragment's own
     * cancelable flag, which the fragment applies to its dialog again.
     */
    public Builder setCancelable(boolean cancelable) {
      this.cancelable = cancelable;
      builder.setCancelable(cancelable);
      builder.setCanceledOnTouchOutside(cancelable);
      return this;
    }

    public CustomDialogFragment create() {
      CustomDialogFragment fragment = CustomDialogFragment.newInstance();
      fragment.setCancelable(cancelable);
      return fragment;
    }

    /** Same as {@link #create()}. */
    public CustomDialogFragment build() {
      return create();
    }
  }
}
