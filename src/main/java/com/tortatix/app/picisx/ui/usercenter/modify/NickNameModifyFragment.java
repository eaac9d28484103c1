/*
 * Edits the nickname through a title-bar save action. The input is capped at 20 characters and
 * starts filled with the stored nickname. A watcher shows the save action only when the trimmed
 * text is non-empty and differs from the stored nickname. Saving queues a NickNameSync, writes the
 * nickname into the local user and goes back. If no user is stored, the watcher is never attached
 * and the save action stays hidden.
 */
package com.tortatix.app.picisx.ui.usercenter.modify;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.tortatix.app.picisx.R;
import com.tortatix.app.picisx.core.TitleBarViews;
import com.tortatix.app.picisx.core.user.UserManager;
import com.tortatix.app.picisx.core.lifecycle.TopBarFragment;
import com.tortatix.app.picisx.core.sync.DirtyManager;
import com.tortatix.app.picisx.core.sync.NickNameSync;
import com.tortatix.app.picisx.model.User;
import com.tortatix.app.picisx.ui.widget.PixEditText;

public class NickNameModifyFragment extends TopBarFragment implements View.OnClickListener {

    private PixEditText nickNameInput;
    private User user;

    @Override
    protected void setupTopBar(TitleBarViews views) {
        views.titleText.setText(R.string.nickname);
        views.rightText.setText(R.string.save);
        // The save action and any other clicks are routed to onClick, which acts only on the
        // top-right id.
        views.rightText.setOnClickListener(this);
    }

    @Override
    protected void onDataLoaded(Object data) {
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View layout = inflater.inflate(R.layout.fragment_modify_nickname, container, false);
        user = UserManager.getInstance(getActivity()).getUser();
        nickNameInput = (PixEditText)layout.findViewById(R.id.input_nick_name);
        nickNameInput.setFilters(new InputFilter[]{new InputFilter.LengthFilter(20)});
        nickNameInput.setBgVisible(false);
        nickNameInput.setImageVisible(false);

        if (user != null) {
            // The text is filled in before the watcher is added, so the initial value does not
            // reveal the save action.
            nickNameInput.setText(user.nickName);
            nickNameInput.addTextWatcher(new TextWatcher() {

                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                }

                @Override
                public void afterTextChanged(Editable s) {
                    String text = nickNameInput.getText().trim();
                    // For example, with a stored nickname of "Amy", typing "Amy " trims to "Amy"
                    // and keeps save hidden, while "Amy2" shows it.
                    boolean visible = !TextUtils.isEmpty(text) && !text.equals(user.nickName);
                    titleBar.rightText.setVisibility(visible ? View.VISIBLE : View.GONE);
                }
            });
        }
        return layout;
    }

    @Override
    public void onStop() {
        if (titleBar != null) {
            // Hides the save action when the fragment stops, so it reappears only after a new
            // edit.
            titleBar.rightText.setVisibility(View.GONE);
        }

        super.onStop();
    }

    @Override
    public void onClick(View v) {
        // The saved value is the untrimmed text, while the visibility check compares the trimmed
        // text.
        String nickName = nickNameInput.getText();
        switch (v.getId()) {
            case R.id.text_top_right:
                // The change is queued for sync before the local user is updated and the screen is
                // left.
                DirtyManager.getInstance(getActivity()).saveSync(new NickNameSync(nickName));
                user.nickName = nickName;
                UserManager.getInstance(getActivity()).saveUser(user);
                getActivity().onBackPressed();
                break;
        }
    }
}
