/*
 * Shows a small menu dialog for one album with three actions: close, share and report. Clicks go
 * through onClick, which dismisses this menu after opening the next dialog, so only one menu-style
 * dialog stays on screen. The album must be supplied through setAlbum and is carried across
 * re-creation by the saved state.
 */
package com.tortatix.app.picisx.ui.detail;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.tortatix.app.picisx.R;
import com.tortatix.app.picisx.model.Album;
import com.tortatix.app.picisx.ui.comment.ReportDialogFragment;
import com.tortatix.app.picisx.ui.share.ShareDialogFragment;

public class AlbumDetailMenuDialogFragment extends DialogFragment implements View.OnClickListener {

    private TextView shareButton;
    private TextView reportButton;
    private ImageView closeButton;

    private Album album;

    /**
     * Must run before the dialog is shown; the share and report clicks read its fields and need it
     * non-null. The album is kept in the saved state, so a re-created dialog has it too.
     */
    public void setAlbum(Album album) {
        this.album = album;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            // Reads back the value stored in onSaveInstanceState; both places must use the same
            // "album" key.
            album = (Album) savedInstanceState.getSerializable("album");
        }
        // setStyle has to be called before the dialog is created, which is why it sits in onCreate
        // rather than in onCreateView.
        setStyle(DialogFragment.STYLE_NO_TITLE, R.style.Transparent_Dialog);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putSerializable("album", album);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.dialog_album_detail_menu, null);
        closeButton = (ImageView) view.findViewById(R.id.login_close);
        shareButton = (TextView) view.findViewById(R.id.share_to);
        reportButton = (TextView) view.findViewById(R.id.report);

        closeButton.setOnClickListener(this);
        shareButton.setOnClickListener(this);
        reportButton.setOnClickListener(this);

        return view;
    }

    @Override
    public void onClick(View v) {
        // Share and report are shown through the activity's fragment manager rather than this
        // fragment's, because this dialog is dismissed right after and its own fragment manager
        // would go with it.
        switch (v.getId()) {
            case R.id.login_close:
                dismiss();
                break;
            case R.id.share_to:
                new ShareDialogFragment().show(getActivity()
                                .getSupportFragmentManager(), "ShareDialog", album.description,
                        album.cover, album.shareId);
                dismiss();
                break;
            case R.id.report:
                ReportDialogFragment reportDialog = new ReportDialogFragment();
                // The report dialog is told the report type and which album to report before it is
                // shown, since it is created with no arguments.
                reportDialog.setReportType(12);
                reportDialog.setGalleryId(album.id);
                reportDialog.show(getActivity().getSupportFragmentManager(), "report");
                dismiss();
                break;
            default:
                break;
        }
    }
}
