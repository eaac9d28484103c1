/*
 * Shows the app's about screen: a version line built from the installed version name, and a
 * tappable agreement line that opens the terms page in the app's web view. Bus events are ignored
 * here.
 */
package com.tortatix.app.picisx.ui.setting;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.tortatix.app.picisx.R;
import com.tortatix.app.picisx.core.TitleBarViews;
import com.tortatix.app.picisx.core.lifecycle.TopBarFragment;
import com.tortatix.app.picisx.ui.web.CommonWebViewActivity;
import com.tortatix.customview.util.AppVersionUtils;

public class AboutFragment extends TopBarFragment {
    private TextView versionView;
    private TextView agreementView;

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        super.initTopBar();
        View root = inflater.inflate(R.layout.fragment_about, container, false);
        versionView = (TextView) root.findViewById(R.id.about_version);
        agreementView = (TextView) root.findViewById(R.id.about_agreement);

        String versionName = AppVersionUtils.getVersionName(getActivity());
        // A non-empty version name gets a " V" prefix, so "2.1" becomes " V2.1" before it goes
        // into about_app; an empty or null name gives "", so no stray prefix appears.
        versionName = TextUtils.isEmpty(versionName) ? "" : (" V" + versionName);
        String appName = String.format(getString(R.string.about_app), versionName);
        versionView.setText(appName);
        // The agreement string is parsed as HTML, so any markup in the resource shows as styled
        // text.
        agreementView.setText(Html.fromHtml(getString(R.string.about_agreement)));
        agreementView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(CommonWebViewActivity.createIntent(getActivity(), "http://cdn.static.example/default/tos.html"));
            }
        });
        return root;
    }

    @Override
    protected void setupTopBar(TitleBarViews views) {
        // The title is the only top-bar change this screen makes.
        views.titleText.setText(R.string.about);
    }

    @Override
    protected void onEvent(Object object) {

    }
}
