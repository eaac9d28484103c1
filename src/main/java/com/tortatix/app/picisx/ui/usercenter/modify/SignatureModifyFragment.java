/*
 * Edits the personal signature with a remaining-character counter, a clear button and a title-bar
 * save action. The input starts with the stored signature, and the counter shows MAX_LENGTH minus
 * the text length. A watcher keeps the counter, the clear button and the save action up to date.
 * Saving queues a SignatureSync, writes the untrimmed text into the local user and goes back. If
 * no user is stored, the watcher and the clear handler are never attached.
 */
package com.tortatix.app.picisx.ui.usercenter.modify;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.tortatix.app.picisx.R;
import com.tortatix.app.picisx.core.TitleBarViews;
import com.tortatix.app.picisx.core.user.UserManager;
import com.tortatix.app.picisx.core.lifecycle.TopBarFragment;
import com.tortatix.app.picisx.core.sync.DirtyManager;
import com.tortatix.app.picisx.core.sync.SignatureSync;
import com.tortatix.app.picisx.model.User;

public class SignatureModifyFragment extends TopBarFragment implements View.OnClickListener {

    /**
     * Used only to compute the counter and to decide when the clear button hides.
     */
    private static final int MAX_LENGTH = 30;

    private ImageView deleteButton;
    private TextView countText;
    private User user;
    private EditText signatureInput;
    /**
     * Compared against the trimmed input to decide whether save is offered.
     */
    private String originalSignature;

    @Override
    protected void setupTopBar(TitleBarViews views) {
        views.titleText.setText(R.string.signature);
        views.rightText.setText(R.string.save);
        views.rightText.setOnClickListener(this);
    }

    @Override
    protected void onDataLoaded(Object data) {
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View layout = inflater.inflate(R.layout.fragment_modify_signature, container, false);
        user = UserManager.getInstance(getActivity()).getUser();
        countText = (TextView)layout.findViewById(R.id.text_num);
        signatureInput = (EditText)layout.findViewById(R.id.input_signature);
        deleteButton = (ImageView)layout.findViewById(R.id.img_delete);

        if (user != null) {
            originalSignature = user.signature;
            int remainNum;
            if (!TextUtils.isEmpty(originalSignature)) {
                // The initial count uses the untrimmed stored length. For a 12-character
                // signature, 30 - 12 = 18.
                remainNum = MAX_LENGTH - originalSignature.length();
            } else {
                remainNum = MAX_LENGTH;
            }
            // The text is set before the watcher is attached, so the initial fill does not trigger
            // it. The initial counter and clear button are therefore set by hand below.
            signatureInput.setText(originalSignature);
            signatureInput.addTextChangedListener(new TextWatcher() {

                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                }

                @Override
                public void afterTextChanged(Editable s) {
                    String text = signatureInput.getText().toString().trim();
                    // With no stored signature, any edit shows save, even one that leaves the
                    // field blank.
                    boolean visible = originalSignature == null || !text.equals(originalSignature);
                    titleBar.rightText.setVisibility(visible ? View.VISIBLE : View.GONE);

                    // Counts the trimmed text. For example, " hello " gives 30 - 5 = 25.
                    int remainNum = MAX_LENGTH - text.length();
                    countText.setText(Integer.toString(remainNum));
                    // The clear button hides only when the trimmed text is empty, that is when the
                    // count equals MAX_LENGTH.
                    deleteButton.setVisibility(remainNum == MAX_LENGTH ? View.GONE : View.VISIBLE);
                }
            });
            countText.setText(Integer.toString(remainNum));
            deleteButton.setVisibility(remainNum == MAX_LENGTH ? View.GONE : View.VISIBLE);
            deleteButton.setOnClickListener(this);
        }

        return layout;
    }

    @Override
    public void onStop() {
        if (titleBar != null) {
            titleBar.rightText.setVisibility(View.GONE);
        }

        super.onStop();
    }

    @Override
    public void onClick(View v) {
        String signature = signatureInput.getText().toString();
        switch (v.getId()) {
            case R.id.img_delete:
                // Clearing the text also fires the watcher, which updates the save action.
                signatureInput.setText("");
                deleteButton.setVisibility(View.GONE);
                countText.setText(Integer.toString(MAX_LENGTH));
                break;
            case R.id.text_top_right:
                // Saves the untrimmed text, queuing the sync before updating the local user.
                DirtyManager.getInstance(getActivity()).saveSync(new SignatureSync(signature));
                user.signature = signature;
                UserManager.getInstance(getActivity()).saveUser(user);
                // The save action is hidden before leaving, as onStop also does.
                v.setVisibility(View.GONE);
                getActivity().onBackPressed();
                break;
        }
    }

}
