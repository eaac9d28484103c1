package com.tortatix.app.picisx.core.lifecycle;

import com.tortatix.app.picisx.core.LoadListener;
import com.tortatix.app.picisx.core.TitleBarViews;
import com.tortatix.app.picisx.core.TopBarHost;
import com.tortatix.app.picisx.core.ViewHolder;

/**
 * A fragment that receives the host's shared top bar views and can take over the back key.
 */
public abstract class TopBarFragment extends RxFragment implements LoadListener {
    protected ViewHolder topBar;
    /**
     * The same top bar under the other version's names; null when the host gave a plain ViewHolder.
     */
    protected TitleBarViews titleBar, titleBarViews;

    public void setTopBar(ViewHolder topBar) {
        this.topBar = topBar;
        titleBar = titleBarViews = topBar instanceof TitleBarViews ? (TitleBarViews) topBar : null;
    }

    /**
     * Takes the top bar from a host activity that offers one.
     */
    protected void initTopBar() {
        if (getActivity() instanceof TopBarHost) {
            setTopBar(((TopBarHost) getActivity()).getTopBarViews());
        }
    }

    /**
     * Fragment恢复时，可在此方法中配置头部
     * By default it hands the bar on to the other version's hook names.
     * @param topBar 头部容器
     */
    protected void onTopBarReady(ViewHolder topBar) {
        if (titleBar != null) {
            setupTopBar(titleBar);
            initTitleBar(titleBar);
            setupTitleBar(titleBar);
            onSetupTopBar(titleBar);
        }
    }

    protected void setupTopBar(TitleBarViews views) {
    }

    protected void initTitleBar(TitleBarViews views) {
    }

    protected void setupTitleBar(TitleBarViews views) {
    }

    protected void onSetupTopBar(TitleBarViews views) {
    }

    @Override
    public void onResume() {
        super.onResume();
        // Called on every resume. topBar is null until the host calls setTopBar.
        onTopBarReady(topBar);
    }

    /**
     * 是否对返回键进行拦截
     * @return true 拦截返回键；false 不拦截
     */
    protected boolean interceptBackPressed() {
        return onBackPressed();
    }

    /**
     * The other version's name for interceptBackPressed.
     */
    protected boolean onBackPressed() {
        return onExitRequested();
    }

    /**
     * Another name of the other version for interceptBackPressed.
     */
    protected boolean onExitRequested() {
        return false;
    }
}
