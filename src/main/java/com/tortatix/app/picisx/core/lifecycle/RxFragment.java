/*
 * Base for fragments that take events from RxBus. Each bus event runs through onEvent, which by
 * default calls four empty hooks in a fixed order. On each resume, cached events for the types in
 * getEventTypes are replayed from a CacheHolder host. The toaster and loading dialog are created
 * lazily on first use. On destroy the subscription is always cancelled and the fragment is handed
 * to LeakCanary's RefWatcher.
 */
package com.tortatix.app.picisx.core.lifecycle;

import android.support.v4.app.Fragment;

import com.squareup.leakcanary.RefWatcher;
import com.tortatix.app.picisx.core.CacheHolder;
import com.tortatix.app.picisx.core.LoadListener;
import com.tortatix.app.picisx.bus.RxBus;
import com.tortatix.app.picisx.bus.TaggedPair;
import com.tortatix.customview.ui.LoadingDialog;
import com.tortatix.customview.util.Toaster;

import rx.subscriptions.CompositeSubscription;

/**
 * The bus subscription lives from onStart to onStop, or to onDestroy with keepAlive. Events cached
 * by the host activity are replayed on resume.
 */
public abstract class RxFragment extends Fragment implements LoadListener {
    protected CompositeSubscription subscriptions;
    protected Toaster toaster;
    protected LoadingDialog loadingDialog;

    protected boolean keepAlive = false;

    @Override
    public void onResume() {
        super.onResume();

        if (getActivity() != null && getActivity() instanceof CacheHolder) {
            CacheHolder holder = (CacheHolder)getActivity();
            // A null array, the default, means nothing is replayed; a replayed event goes through
            // onEvent exactly as a live one does.
            if (getEventTypes() != null)
            for (int type : getEventTypes()) {
                // The cache is keyed by event tag; TopBarTemplateActivity.setCache stores only tag
                // 15, so other types find nothing there.
                TaggedPair e = holder.getCache().get(type);
                if (e != null) {
                    onEvent(e);
                }
            }
        }
    }

    protected int[] getEventTypes() {
        return null;
    }

    @Override
    public void onStart() {
        // A fresh composite is made on every start unless keepAlive kept the last one, because an
        // unsubscribed CompositeSubscription cannot be reused.
        if (subscriptions == null || subscriptions.isUnsubscribed()) {
            subscriptions = new CompositeSubscription();
            // FragmentEventAction holds this fragment strongly until the composite is
            // unsubscribed.
            subscriptions.add(RxBus.getInstance().asObservable().subscribe(FragmentEventAction.create(this)));
        }
        super.onStart();
    }

    /**
     * Entry point that FragmentEventAction calls for each bus event.
     */
    void dispatchEvent(Object event) {
        onEvent(event);
    }

    /**
     * Receives every bus event. By default it hands the event on to the four hooks below, which
     * subclasses override.
     */
    protected void onEvent(Object event) {
        onBusEvent(event);
        onDataLoaded(event);
        handleTopBarData(event);
        showMessage(event);
    }

    protected void onBusEvent(Object event) {
    }

    protected void onDataLoaded(Object data) {
    }

    protected void handleTopBarData(Object data) {
    }

    protected void showMessage(Object event) {
    }

    @SuppressWarnings("unchecked")
    protected void removeEvent(TaggedPair e) {
        if (getActivity() != null && getActivity() instanceof CacheHolder) {
            CacheHolder holder = (CacheHolder) getActivity();
            holder.getCache().remove(e.getTag());
        }
    }

    protected void initToaster() {
        if (toaster == null) {
            toaster = Toaster.getInstance(getActivity());
        }
    }

    protected void initLoadingDialog() {
        if (loadingDialog == null) {
            loadingDialog = LoadingDialog.getInstance();
        }
    }

    @Override
    public void onStop() {
        // With keepAlive the subscription survives the stop, and the next onStart keeps it because
        // it is still subscribed.
        if (!keepAlive && subscriptions != null && !subscriptions.isUnsubscribed()) {
            subscriptions.unsubscribe();
        }
        super.onStop();
    }

    public void showToast(String text, boolean force) {
        initToaster();
        // Without force, toasts are dropped while the fragment is not resumed.
        if (force || isResumed()) {
            toaster.show(text);
        }
    }

    public void showToast(String text) {
        showToast(text, false);
    }

    public void showToast(int textId) {
        showToast(getString(textId), false);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unsubscribes even when keepAlive is set, which ends the bus subscription for good.
        if (subscriptions != null) {
            subscriptions.unsubscribe();
        }
        // getRefWatcher casts the application to PicIsXApplication.
        RefWatcher refWatcher = PicIsXApplication.getRefWatcher(getActivity());
        refWatcher.watch(this);
    }

    @Override
    public void onErrorMessage(String errorMsg) {
        showToast(errorMsg, false);
    }

    @Override
    public void onErrorCode(int errorCode) {
        initToaster();
        showToast(getString(errorCode), false);
    }

    @Override
    public void onComplete() {
        initToaster();
        toaster.cancel();
    }

    public void showLoading(String message, boolean cancelable) {
        // getActivity() must be non-null here, so the fragment has to be attached.
        if (!getActivity().isFinishing()) {
            initLoadingDialog();
            if (cancelable) {
                loadingDialog.show(getActivity(), message, false);
            } else {
                loadingDialog.show(getActivity(), message);
            }
        }
    }

    public void hideLoading() {
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
    }

    /**
     * Same as showLoading; dismissLoading and dismissLoadingDialog likewise just call hideLoading.
     */
    public void showLoadingDialog(String message, boolean cancelable) {
        showLoading(message, cancelable);
    }

    public void dismissLoading() {
        hideLoading();
    }

    public void dismissLoadingDialog() {
        hideLoading();
    }
}
