/*
 * Lets the user report either a comment or a gallery for one of three reasons. The caller sets the
 * target id and the report type before showing the dialog. Each reason button goes through onClick
 * to submitReport, which picks the comment or gallery request by type. Both requests send the
 * target id, the reason code and DeviceInfo's device id as form fields through ApiClient while the
 * activity shows a loading indicator. ReportCallback then hides the indicator, shows the outcome
 * in a toast and closes the dialog.
 */
package com.tortatix.app.picisx.ui.comment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.squareup.okhttp.RequestBody;
import com.squareup.okhttp.FormEncodingBuilder;
import com.tortatix.app.picisx.R;
import com.tortatix.app.picisx.core.device.DeviceInfo;
import com.tortatix.app.picisx.core.lifecycle.BaseActivity;
import com.tortatix.app.picisx.model.net.EmptyResult;
import com.tortatix.app.picisx.net.ApiCallback;
import com.tortatix.app.picisx.net.ApiClient;
import com.tortatix.app.picisx.net.ApiResponse;

public class ReportDialogFragment extends DialogFragment implements View.OnClickListener {

    /**
     * Report types, matched in submitReport; callers pass one of them to setReportType.
     */
    public static final int TYPE_COMMENT = 11;

    public static final int TYPE_GALLERY = 12;

    /**
     * Reason codes, sent in the reason field as decimal text; REASON_OTHER goes out as "9".
     */
    public static final int REASON_OBSCENE = 1;

    public static final int REASON_MARKET_FRAUD = 2;

    public static final int REASON_OTHER = 9;

    private ImageView closeButton;
    private TextView marketFraudButton;
    private TextView obsceneButton;
    private TextView otherButton;

    /**
     * These values come from the setters and are kept in the saved state across fragment
     * recreation.
     */
    private int commentId;
    private int galleryId;
    private int reportType;

    /**
     * Only one of commentId and galleryId is sent, chosen by the report type. The other keeps its
     * value, which is 0 if never set.
     */
    public void setCommentId(int commentId) {
        this.commentId = commentId;
    }

    public void setGalleryId(int galleryId) {
        this.galleryId = galleryId;
    }

    public void setReportType(int reportType) {
        this.reportType = reportType;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NO_TITLE, R.style.Transparent_Dialog);
        // Restores the three values saved by onSaveInstanceState; on first creation the values
        // from the setters stand.
        if (savedInstanceState != null) {
            commentId = savedInstanceState.getInt("commentId");
            galleryId = savedInstanceState.getInt("galleryId");
            reportType = savedInstanceState.getInt("reportType");
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("commentId", commentId);
        outState.putInt("galleryId", galleryId);
        outState.putInt("reportType", reportType);
    }

    @Override
    public
    @Nullable
    View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // All four view ids must exist in dialog_report, since the listeners are attached without
        // null checks.
        View view = inflater.inflate(R.layout.dialog_report, null);
        closeButton = (ImageView) view.findViewById(R.id.login_close);
        marketFraudButton = (TextView) view.findViewById(R.id.report_market_fraud);
        obsceneButton = (TextView) view.findViewById(R.id.report_obscene);
        otherButton = (TextView) view.findViewById(R.id.report_other);

        closeButton.setOnClickListener(this);
        marketFraudButton.setOnClickListener(this);
        obsceneButton.setOnClickListener(this);
        otherButton.setOnClickListener(this);
        return view;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.login_close:
                dismiss();
                break;

            // Each reason button sends its request and leaves the dialog open; ReportCallback
            // dismisses it.
            case R.id.report_market_fraud:
                submitReport(REASON_MARKET_FRAUD);
                break;

            case R.id.report_obscene:
                submitReport(REASON_OBSCENE);
                break;

            case R.id.report_other:
                submitReport(REASON_OTHER);
                break;
        }
    }

    private void submitReport(int reason) {
        // Any type other than TYPE_COMMENT takes the gallery request, including 0 when
        // setReportType was never called.
        if (reportType == TYPE_COMMENT) {
            reportComment(reason);
        } else {
            reportGallery(reason);
        }
    }

    /**
     * Posts gallery_id, reason and device to pub/report_gallery. getActivity() must be an attached
     * BaseActivity, because the cast and getString need it.
     */
    private void reportGallery(int reason) {
        ((BaseActivity) getActivity()).showLoading(getString(R.string.confirming), false);
        RequestBody body = new FormEncodingBuilder()
                .add("gallery_id", Integer.toString(galleryId))
                .add("reason", reason + "")
                .add("device", DeviceInfo.getInstance(getActivity()).getDeviceId())
                .build();
        ApiClient.getInstance(getActivity()).request(
                (BaseActivity) getActivity(), "pub/report_gallery",
                body, new TypeToken<ApiResponse<EmptyResult>>() {}, new ReportCallback());
    }

    /**
     * Same request shape as reportGallery, with comment_id in place of gallery_id and the
     * pub/report_comment path.
     */
    private void reportComment(int reason) {
        ((BaseActivity) getActivity()).showLoading(getString(R.string.confirming), false);
        RequestBody body = new FormEncodingBuilder()
                .add("comment_id", Integer.toString(commentId))
                .add("reason", reason + "")
                .add("device", DeviceInfo.getInstance(getActivity()).getDeviceId())
                .build();
        ApiClient.getInstance(getActivity()).request(
                (BaseActivity) getActivity(), "pub/report_comment",
                body, new TypeToken<ApiResponse<EmptyResult>>() {}, new ReportCallback());
    }

    /**
     * Shared by both report requests. On success it shows the report_success string; on failure it
     * shows the message the server returned. Both paths hide the loading indicator and dismiss the
     * dialog.
     */
    private class ReportCallback implements ApiCallback<EmptyResult> {

        @Override
        public void onSuccess(EmptyResult result) {
            ((BaseActivity) getActivity()).hideLoading();
            ((BaseActivity) getActivity()).showToast(getString(R.string.report_success));
            dismiss();
        }

        @Override
        public boolean onFailure(int code, String message) {
            ((BaseActivity) getActivity()).hideLoading();
            ((BaseActivity) getActivity()).showToast(message);
            dismiss();
            return false;
        }
    }
}
