/*
 * Shows a two-item list dialog. The first item starts the camera through ImagePicker, writing to
 * AvatarHelper.avatarPath; the second opens the picker limited to one photo. The host activity set
 * by showChooser receives the result.
 */
package com.tortatix.app.picisx.ui.usercenter.setting;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AlertDialog;

import com.tortatix.app.picisx.R;
import com.tortatix.app.picisx.util.AvatarHelper;
import com.tortatix.app.picisx.util.ImagePicker;

/**
 * Asks where a new avatar comes from: the camera (result 2, the photo at AvatarHelper.avatarPath)
 * or the photo picker for one photo (result 4). The activity given to showChooser receives the
 * result.
 */
public class UploadAvatarChooseDialogFragment extends DialogFragment {

    private Activity host;

    public void showChooser(FragmentManager manager, String tag, Activity activity) {
        // host is a plain field, not an argument, so it is lost when the fragment is recreated;
        // onItemChosen then falls back to getActivity().
        host = activity;
        show(manager, tag);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        String[] items = {getString(R.string.take_photo), getString(R.string.choose_from_album)};
        return new AlertDialog.Builder(getActivity())
                .setTitle(R.string.avatar)
                .setItems(items, this::onItemChosen)
                .setNegativeButton(R.string.cancel, null)
                .create();
    }

    private void onItemChosen(DialogInterface dialog, int which) {
        // The choice is the host when one was set, otherwise the activity this dialog is attached
        // to.
        Activity activity = host != null ? host : getActivity();
        if (which == 0) {
            // Item 0 is the first entry in items, take photo.
            ImagePicker.takePhoto(activity, AvatarHelper.avatarPath);
        } else {
            // Any other index means the album entry, and the picker allows a single selection.
            ImagePicker.open(activity, 1);
        }
    }
}
