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
     * The same top bar as TitleBarViews, under both names subclasses use; null when the host gave a
     * plain ViewHolder.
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
     * By default it hands a TitleBarViews bar on to the four hooks below, which subclasses override.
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
     * Called by interceptBackPressed; a subclass may override this instead.
     */
    protected boolean onBackPressed() {
        return onExitRequested();
    }

    /**
     * Called by onBackPressed; a subclass may override this instead.
     */
    protected boolean onExitRequested() {
        return false;
    }
}
