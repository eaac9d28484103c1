/*
 * Acts on the button chosen in a small per-comment menu: it dismisses, puts the comment text on
 * the clipboard, or hands the comment id to a new report dialog. All three buttons route to
 * onClick. The comment crosses recreation as a JSON string under the Bundle key "comment", written
 * in onSaveInstanceState and parsed back in onCreate.
 */
package com.tortatix.app.picisx.ui.comment;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.tortatix.app.picisx.R;
import com.tortatix.app.picisx.model.Comment;
import com.tortatix.app.picisx.util.JsonUtils;

/**
 * Menu for one comment, offering close, copy and report. setComment must be called before any
 * button is clicked. The comment is also kept in the saved state, so a recreated menu still has it.
 */
public class CommentMenuDialogFragment extends DialogFragment implements View.OnClickListener {

    private ImageView closeButton;
    private TextView copyButton;
    private TextView reportButton;

    private Comment comment;

    public void setComment(Comment comment) {
        this.comment = comment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NO_TITLE, R.style.Transparent_Dialog);
        // On first creation the Bundle is null, and the comment given through setComment is kept
        // as is.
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
        // Inflated without a parent. The three views found here must exist in dialog_comment_menu,
        // or the casts and listener calls below fail.
        View view = inflater.inflate(R.layout.dialog_comment_menu, null);
        closeButton = (ImageView) view.findViewById(R.id.login_close);
        copyButton = (TextView) view.findViewById(R.id.copy);
        reportButton = (TextView) view.findViewById(R.id.report);

        closeButton.setOnClickListener(this);
        copyButton.setOnClickListener(this);
        reportButton.setOnClickListener(this);
        return view;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.login_close:
                dismiss();
                break;

            case R.id.report:
                ReportDialogFragment dialogFragment = new ReportDialogFragment();
                dialogFragment.setCommentId(comment.commentId);
                dialogFragment.setReportType(ReportDialogFragment.TYPE_COMMENT);
                // The report dialog is shown on the activity's fragment manager rather than this
                // fragment's, so it stays up after this menu dismisses itself on the next line.
                dialogFragment.show(getActivity().getSupportFragmentManager(), "report");
                dismiss();
                break;

            case R.id.copy:
                copyComment();
                dismiss();
                break;
        }
    }

    private void copyComment() {
        ClipboardManager clipboard = (ClipboardManager) getActivity().getSystemService(Context
                .CLIPBOARD_SERVICE);
        // Copies the raw comment text under the label "comment", replacing the current primary
        // clip.
        ClipData clip = ClipData.newPlainText("comment", comment.comment);
        clipboard.setPrimaryClip(clip);
    }
}
