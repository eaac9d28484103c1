/*
 * Dialog listener for the confirm button of the remove-favorite dialog. It forwards the album
 * position and card view captured at click time, with the dialog and button, to
 * onCancelFavorConfirmed.
 */
package com.tortatix.app.picisx.ui.favor;

import android.content.DialogInterface;
import android.view.View;

final class CancelFavorListener implements DialogInterface.OnClickListener {
    private final AlbumFavorFragment fragment;
    /**
     * Adapter position captured when the dialog opened and used as-is on confirm.
     */
    private final int position;
    private final View view;

    private CancelFavorListener(AlbumFavorFragment fragment, int position, View view) {
        this.fragment = fragment;
        this.position = position;
        this.view = view;
    }

    public static DialogInterface.OnClickListener create(AlbumFavorFragment fragment, int position, View view) {
        return new CancelFavorListener(fragment, position, view);
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        fragment.onCancelFavorConfirmed(position, view, dialog, which);
    }
}
