/*
 * Reads the description, cover and share id that showShare stores in the arguments. The platform
 * buttons map to SHARE_MEDIA values, and share passes these values to the ShareManager singleton,
 * which init has prepared in onCreateView. Every button dismisses the sheet, and the SDK reports
 * back later through the listener.
 */
package com.tortatix.app.picisx.ui.share;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.tortatix.app.picisx.R;
import com.tortatix.customview.util.ToastManager;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeEntity;
import com.umeng.socialize.controller.listener.SocializeListeners;

/**
 * The share sheet for one album: each target hands the album's description, cover and link to
 * ShareManager, and the outcome is shown as a toast.
 */
public class ShareDialogFragment extends DialogFragment implements View.OnClickListener {
    private static final String KEY_DESCRIPTION = "description";
    private static final String KEY_COVER = "cover";
    private static final String KEY_SHARE_ID = "shareId";

    /**
     * The arguments are set before show, because share reads them through getArguments later; they
     * also survive the fragment being recreated.
     */
    public void showShare(FragmentManager fm, String tag, String description, String coverUrl, String shareId) {
        Bundle args = new Bundle();
        args.putString(KEY_DESCRIPTION, description);
        args.putString(KEY_COVER, coverUrl);
        args.putString(KEY_SHARE_ID, shareId);
        setArguments(args);
        show(fm, tag);
    }

    /**
     * Same as showShare, under the name show.
     */
    public void show(FragmentManager fm, String tag, String description, String coverUrl, String shareId) {
        showShare(fm, tag, description, coverUrl, shareId);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run in onCreate, because the style only takes effect if it is set before the dialog
        // is built.
        setStyle(STYLE_NO_TITLE, 0);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_share, container, false);
        // Registers the platforms each time the view is created, so ShareManager is ready before
        // any button can be tapped.
        ShareManager.getInstance().init(getActivity());
        view.findViewById(R.id.share_wx).setOnClickListener(this);
        view.findViewById(R.id.share_wx_circle).setOnClickListener(this);
        view.findViewById(R.id.share_qq).setOnClickListener(this);
        view.findViewById(R.id.share_sina).setOnClickListener(this);
        view.findViewById(R.id.share_cancel).setOnClickListener(this);
        return view;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.share_wx:
                share(SHARE_MEDIA.WEIXIN);
                break;
            case R.id.share_wx_circle:
                share(SHARE_MEDIA.WEIXIN_CIRCLE);
                break;
            case R.id.share_qq:
                share(SHARE_MEDIA.QQ);
                break;
            case R.id.share_sina:
                share(SHARE_MEDIA.SINA);
                break;
        }
        // Runs for every button, including cancel and any unmatched id, so any tap closes the
        // sheet.
        dismiss();
    }

    private void share(SHARE_MEDIA media) {
        Bundle args = getArguments();
        // The result arrives after this dialog is gone, so it is shown through the application.
        final Context appContext = getActivity().getApplicationContext();
        // With an api_base_url of B/ and a share id of 42, the link is B/share/42; a missing id
        // appends the text null.
        String link = getString(R.string.api_base_url) + "share/" + args.getString(KEY_SHARE_ID);
        ShareManager.getInstance().share(getActivity(), media, args.getString(KEY_DESCRIPTION),
                args.getString(KEY_COVER), link, new SocializeListeners.SnsPostListener() {
                    @Override
                    public void onStart() {
                    }

                    @Override
                    public void onComplete(SHARE_MEDIA platform, int status, SocializeEntity entity) {
                        // Only status 200 counts as success; any other code shows the failure
                        // message.
                        ToastManager.getInstance(appContext).show(appContext.getString(
                                status == 200 ? R.string.share_success : R.string.share_failed));
                    }
                });
    }
}
