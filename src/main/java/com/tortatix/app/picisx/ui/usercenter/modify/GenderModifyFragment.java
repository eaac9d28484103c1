/*
 * Lets the user pick a gender from three rows, each with a check icon. The three arrays are
 * parallel and indexed by row position: stored gender value, label and row layout id. The stored
 * gender is mapped to a row to place the initial check. Each tap saves the value to the local user
 * at once and queues a GenderSync through DirtyManager, so there is no separate save step.
 */
package com.tortatix.app.picisx.ui.usercenter.modify;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.tortatix.app.picisx.R;
import com.tortatix.app.picisx.core.TitleBarViews;
import com.tortatix.app.picisx.core.user.UserManager;
import com.tortatix.app.picisx.core.lifecycle.TopBarFragment;
import com.tortatix.app.picisx.core.sync.DirtyManager;
import com.tortatix.app.picisx.core.sync.GenderSync;
import com.tortatix.app.picisx.model.User;

public class GenderModifyFragment extends TopBarFragment {

    private User user;
    private View[] itemViews;
    private ImageView[] checkIcons;
    /**
     * Row 0 stores 1 (man), row 1 stores 2 (woman) and row 2 stores 0 (unknown). genderToIndex
     * must stay consistent with this order.
     */
    private final int[] genderValues = new int[] {
            1,
            2,
            0,
    };
    private final int[] labelResIds = new int[] {
            R.string.man,
            R.string.woman,
            R.string.gender_unknown,
    };
    private final int[] layoutIds = new int[] {
            R.id.layout_gender_man,
            R.id.layout_gender_woman,
            R.id.layout_gender_unknown,
    };
    /**
     * Defaults to the "unknown" row until onCreateView reads the stored gender.
     */
    private int selectedIndex = 2;

    @Override
    protected void setupTopBar(TitleBarViews views) {
        views.titleText.setText(R.string.gender);
    }

    @Override
    protected void onDataLoaded(Object data) {
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        user = UserManager.getInstance(getActivity()).getUser();
        View layout = inflater.inflate(R.layout.fragment_modify_gender, container, false);
        selectedIndex = genderToIndex(UserManager.getInstance(getActivity()).getUser().getGender());
        itemViews = new View[layoutIds.length];
        checkIcons = new ImageView[layoutIds.length];

        for (int i = 0; i < layoutIds.length; i++) {
            bindItem(i, layout);
        }
        return layout;
    }

    private int genderToIndex(int gender) {
        // Inverts genderValues: gender 1 gives (3)%3 = 0, gender 2 gives 4%3 = 1, and gender 0
        // gives 2%3 = 2.
        return (gender + 2) % 3;
    }

    private void bindItem(final int i, View page) {
        // Every row layout includes the same child ids (title, img_right), so one routine binds
        // all rows.
        itemViews[i] = page.findViewById(layoutIds[i]);
        ((TextView)itemViews[i].findViewById(R.id.title)).setText(labelResIds[i]);
        checkIcons[i] = (ImageView)itemViews[i].findViewById(R.id.img_right);
        checkIcons[i].setImageResource(R.drawable.icon_selected);
        // Only the row that matches the stored gender starts with its check shown.
        checkIcons[i].setVisibility(i == selectedIndex ? View.VISIBLE : View.GONE);
        itemViews[i].setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectedIndex = i;
                // Clears every check first, so exactly the tapped row ends up checked.
                hideAllChecks();
                checkIcons[i].setVisibility(i == selectedIndex ? View.VISIBLE : View.GONE);
                // Updates the local user and queues a server sync on every tap, including a tap on
                // the row that is already selected.
                user.setGender(genderValues[i]);
                UserManager.getInstance(getActivity()).saveUser(user);
                DirtyManager.getInstance(getActivity()).saveSync(new GenderSync(genderValues[i]));
            }
        });
    }

    private void hideAllChecks() {
        for (ImageView view : checkIcons) {
            view.setVisibility(View.GONE);
        }
    }

}
