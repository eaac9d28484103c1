/*
 * A dialog for album submission that offers cancel, save-draft and submit buttons, with title,
 * message and submit label chosen by a type code. showWithListeners stores the three listeners and
 * the type, then shows the dialog. onCreateView later finds the views and applies the stored type.
 * Any button tap dismisses the dialog before running that button's listener.
 */
package com.tortatix.app.picisx.ui.contribution;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.tortatix.app.picisx.R;
import com.tortatix.customview.util.LogUtils;

/**
 * Album submission dialog
 */
public class SubmissionDialogFragment extends DialogFragment implements View.OnClickListener {
    /**
     * Type codes for setDialogType. TYPE_BACK keeps the submit button's label from the layout,
     * while the other two types replace it.
     */
    public static final int TYPE_BACK = 0;
    public static final int TYPE_CANCEL = 1;
    public  static final int TYPE_FAILED = 2;
    private static final String TAG = SubmissionDialogFragment.class.getSimpleName();
    private View.OnClickListener saveDraftListener;
    private View.OnClickListener submitListener;
    private View.OnClickListener cancelListener;
    private TextView titleView;
    private TextView contentView;
    private Button saveDraftButton;
    private Button submitButton;
    private Button cancelButton;
    /**
     * Stored by showWithListeners and applied only once the views exist, in onCreateView.
     */
    private int type;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Removes the title bar and applies the transparent dialog style.
        setStyle(STYLE_NO_TITLE, R.style.Transparent_Dialog);
    }

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.dialog_cancel_submission, container, false);
        titleView = (TextView) rootView.findViewById(R.id.title);
        contentView = (TextView) rootView.findViewById(R.id.content);
        cancelButton = (Button) rootView.findViewById(R.id.btn_cancel);
        saveDraftButton = (Button) rootView.findViewById(R.id.btn_save_draft);
        submitButton = (Button) rootView.findViewById(R.id.btn_submit);
        cancelButton.setOnClickListener(this);
        saveDraftButton.setOnClickListener(this);
        submitButton.setOnClickListener(this);
        // Applies the type saved by showWithListeners now that the views exist. An unset type is
        // 0, which is TYPE_BACK.
        setDialogType(type);
        return rootView;
    }


    /**
     * Does nothing if the dialog is already added, so a repeated call neither shows a second copy
     * nor replaces the listeners. Any listener may be null, because onClick skips null ones.
     */
    public void showWithListeners(FragmentManager manager, View.OnClickListener cancelListener, View.OnClickListener saveDraftListener,View.OnClickListener submitListener,int type) {
        if (!isAdded()) {
            this.saveDraftListener = saveDraftListener;
            this.submitListener = submitListener;
            this.cancelListener = cancelListener;
            this.type = type;
            show(manager, TAG);
        }
    }

    /**
     * Writes to the views found in onCreateView, so it needs them to exist. Codes other than the
     * three types leave the layout text unchanged.
     */
    public void setDialogType(int type){
        switch (type){
            case TYPE_BACK:{
                titleView.setText(getString(R.string.back_tip));
                contentView.setText(getString(R.string.tip_back_submission));
                break;
            }
            case TYPE_CANCEL:{
                titleView.setText(getString(R.string.cancel_tip));
                contentView.setText(getString(R.string.tip_cancel_submission));
                submitButton.setText(getString(R.string.continue_submit_draft));
                break;
            }

            case TYPE_FAILED:{
                titleView.setText(getString(R.string.failed_tip));
                contentView.setText(getString(R.string.tip_failed_submission));
                submitButton.setText(getString(R.string.reupload_draft));
            }
        }
    }

    /**
     * Dismisses while allowing state loss, so it can run after the state has been saved. Any
     * exception is logged instead of thrown.
     */
    public void dismissSafely() {
        try {
            if (!isRemoving() || !isDetached()) {
                dismissAllowingStateLoss();
            }
        } catch (Exception e) {
            LogUtils.logException(TAG, e);
        }
    }

    /**
     * Requests dismissal first, then runs the listener matching the tapped button's id.
     */
    @Override
    public void onClick(View v) {
        dismissSafely();
        switch (v.getId()) {
            case R.id.btn_cancel:{
                if(cancelListener != null) {
                    cancelListener.onClick(v);
                }
                break;
            }
            case R.id.btn_save_draft:{
                if (saveDraftListener != null) {
                    saveDraftListener.onClick(v);
                }
                break;
            }
            case R.id.btn_submit:{
                if (submitListener != null) {
                    submitListener.onClick(v);
                }
                break;
            }
        }
    }
}
