package com.tortatix.app.picisx.core.lifecycle;

import com.tortatix.app.picisx.core.LoadListener;
import com.tortatix.app.picisx.core.ViewHolder;

/**
 * A fragment that receives the host's shared top bar views and can take over the back key.
 */
public abstract class TopBarFragment extends RxFragment implements LoadListener {
    protected ViewHolder topBar;

    public void setTopBar(ViewHolder topBar) {
        this.topBar = topBar;
    }

    /**
     * Fragment恢复时，可在此方法中配置头部
     * @param topBar 头部容器
     */
    protected abstract void onTopBarReady(ViewHolder topBar);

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
        return false;
    }
}
