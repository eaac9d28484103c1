/*
 * Asks the user to confirm a comment deletion. On confirm, it sends the comment id as a form field
 * to the usr/del_comment endpoint through ApiClient, and the activity shows a loading indicator
 * while the request runs. DeleteCallback hides the indicator. On success it posts a bus event with
 * the gallery id; on failure it shows a toast instead. The dialog is closed by the close button or
 * by the callback, not by the delete click itself.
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
import com.tortatix.app.picisx.util.JsonUtils;
import com.tortatix.app.picisx.util.event.BusEvent;
import com.tortatix.app.picisx.util.event.EventBus;
import com.tortatix.app.picisx.core.lifecycle.BaseActivity;
import com.tortatix.app.picisx.model.Comment;
import com.tortatix.app.picisx.model.net.EmptyResult;
import com.tortatix.app.picisx.net.ApiCallback;
import com.tortatix.app.picisx.net.ApiClient;
import com.tortatix.app.picisx.net.ApiResponse;

/**
 * Confirms and sends the deletion of one comment. setComment must be called before the delete
 * button is clicked; the comment is kept in the saved state, so a recreated dialog still has it.
 */
public class DeleteCommentDialogFragment extends DialogFragment implements View.OnClickListener {

    private ImageView closeButton;
    private TextView deleteButton;

    private Comment comment;

    public void setComment(Comment comment) {
        this.comment = comment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NO_TITLE, R.style.Transparent_Dialog);
        // Restores the comment from the JSON string that onSaveInstanceState stored under the key
        // "comment".
        if (savedInstanceState != null) {
            comment = JsonUtils.fromJson(savedInstanceState.getString("comment"), Comment.class);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("comment", JsonUtils.toJson(comment, Comment.class));
    }

    @Override
    public
    @Nullable
    View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_delete, null);
        closeButton = (ImageView) view.findViewById(R.id.login_close);
        deleteButton = (TextView) view.findViewById(R.id.delete);

        closeButton.setOnClickListener(this);
        deleteButton.setOnClickListener(this);
        return view;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.login_close:
                dismiss();
                break;

            case R.id.delete:
                // No dismiss here; the dialog stays open until DeleteCallback closes it.
                deleteComment();
                break;
        }
    }

    /**
     * getActivity() must be an attached BaseActivity, because both the loading indicator and the
     * request use it. The id is sent as decimal text, so 57 becomes "57".
     */
    private void deleteComment() {
        ((BaseActivity) getActivity()).showLoading(getString(R.string.deleting), false);
        RequestBody body = new FormEncodingBuilder()
                .add("comment_id", Integer.toString(comment.commentId))
                .build();
        ApiClient.getInstance(getActivity()).request(
                (BaseActivity) getActivity(), "usr/del_comment",
                body, new TypeToken<ApiResponse<EmptyResult>>() {},
                new DeleteCallback());
    }

    /**
     * Runs after the request ends, when the dialog may already be gone, so both handlers check
     * getActivity() before touching the activity.
     */
    private class DeleteCallback implements ApiCallback<EmptyResult> {

        @Override
        public void onSuccess(EmptyResult result) {
            // If the dialog was closed meanwhile, it is no longer attached: the event is still
            // posted, and the dismiss below does nothing.
            if (getActivity() != null) {
                ((BaseActivity) getActivity()).hideLoading();
            }
            // 23: comment-deleted event, carrying the gallery id as CommentPanel's does
            EventBus.getDefault().post(new BusEvent(23, (int) comment.galleryId));
            // Dismissed only after the event has been posted.
            dismiss();
        }

        @Override
        public boolean onFailure(int code, String message) {
            // The toast and the dismiss happen only while attached, because a detached dialog has
            // no activity to show them on.
            if (getActivity() != null) {
                ((BaseActivity) getActivity()).hideLoading();
                ((BaseActivity) getActivity()).showToast(getString(R.string.delete_failed));
                dismiss();
            }
            return true;
        }
    }
}
