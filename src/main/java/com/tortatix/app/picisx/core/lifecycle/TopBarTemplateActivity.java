/*
 * Generic host that shows one fragment, named by class in its intent, inside R.id.main under a
 * shared top bar, with swipe-back to finish. createIntent writes the fragment's canonical name,
 * the hasPreFragment flag and an argument bundle. parseIntent reads them back on creation and on
 * each new intent, and showFragment then loads the fragment through FragmentLoader. Bus events
 * reach setCache through a WeakActionListener, and tag 15 events are kept per tag for RxFragment
 * to replay on resume. Back clicks and presses go to the current fragment first when it is a
 * TopBarFragment.
 */
package com.tortatix.app.picisx.core.lifecycle;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.tortatix.app.picisx.R;
import com.tortatix.app.picisx.core.CacheHolder;
import com.tortatix.app.picisx.core.TitleBarViews;
import com.tortatix.app.picisx.core.listener.DoubleClickListener;
import com.tortatix.app.picisx.core.util.FragmentLoader;
import com.tortatix.app.picisx.ui.usercenter.login.LoginManager;
import com.tortatix.app.picisx.ui.share.ShareManager;
import com.tortatix.app.picisx.bus.RxBus;
import com.tortatix.app.picisx.bus.TaggedPair;
import com.tortatix.customview.util.Logger;

import me.imid.swipebacklayout.lib.SwipeBackLayout;
import me.imid.swipebacklayout.lib.Utils;
import me.imid.swipebacklayout.lib.app.SwipeBackActivityBase;
import me.imid.swipebacklayout.lib.app.SwipeBackActivityHelper;

import rx.Subscription;

public class TopBarTemplateActivity extends BaseActivity implements CacheHolder, SwipeBackActivityBase {
    private static final String TAG = TopBarTemplateActivity.class.getSimpleName();

    protected Fragment currentFragment;

    protected FragmentLoader fragmentSwitcher;
    private Bundle fragmentBundle;
    private String fragmentName;
    protected TitleBarViews topBarViews;
    private View mainView;

    private Subscription eventSubscription;
    private long startedAt;
    private boolean hasPreFragment;

    private SwipeBackActivityHelper swipeHelper;
    protected boolean gestureEnabled = false;
    private boolean swipeHelperCreated;
    /**
     * Holds one TaggedPair per tag, a newer event replacing the older one; RxFragment reads from
     * it and removes from it.
     */
    private SparseArray<TaggedPair> eventsByType = new SparseArray<>();

    @Override
    public SparseArray<TaggedPair> getCache() {
        return eventsByType;
    }

    public static Intent createIntent(Context context, @NonNull Class<? extends Fragment> fragmentClass) {
        return createIntent(context, fragmentClass, false, null);
    }

    public static Intent newIntent(Context context, @NonNull Class<? extends Fragment> fragmentClass) {
        return createIntent(context, fragmentClass);
    }

    public static Intent createIntent(Context context, @NonNull Class<? extends Fragment> fragmentClass, Bundle bundle) {
        return createIntent(context, fragmentClass, false, bundle);
    }

    /**
     * hasPreFragment is later passed to FragmentLoader.replaceFragment; a null bundle is stored as
     * a null extra and read back as null.
     */
    public static Intent createIntent(Context context, @NonNull Class<? extends Fragment> fragmentClass, boolean hasPreFragment, Bundle bundle) {
        Intent intent = new Intent(context, TopBarTemplateActivity.class);
        intent.putExtra("fragmentName", fragmentClass.getCanonicalName());
        intent.putExtra("hasPreFragment", hasPreFragment);
        intent.putExtra("fragmentBundle", bundle);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Order matters: parseIntent sets fragmentName, initTopBar builds topBarViews, and only
        // after both can showFragment use them.
        parseIntent(getIntent());
        initTopBar();
        showFragment(fragmentBundle);
        initSwipeBack();
        // Read after the swipe helper's onActivityCreate, so it is the decor's second child at
        // that point; a decor with only one child gives null, which onPostCreate skips.
        decorContent = ((ViewGroup) getWindow().getDecorView()).getChildAt(1);
    }

    private void initSwipeBack(){
        if (swipeHelper == null) {
            swipeHelper = new SwipeBackActivityHelper(this);
            swipeHelper.onActivityCreate();
            swipeHelperCreated = true;
        }
    }

    private View decorContent;

    @Override
    public void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        if (swipeHelperCreated) {
            swipeHelper.onPostCreate();
        }

        // Turns on left-edge swiping for every instance; the method is public, so the setting can
        // be changed afterwards.
        setSwipeBackEnable(true);
        // 把DecorView的第二个子视图重新添加到最上层
        if (decorContent != null) {
            ViewGroup decor = (ViewGroup) getWindow().getDecorView();
            decor.removeView(decorContent);
            // If the view still has another parent it is detached there too, because addView
            // throws when a child already has a parent; addView then puts it last, on top of its
            // siblings.
            ViewGroup parent = ((ViewGroup) decorContent.getParent());
            if (parent != null) {
                parent.removeView(decorContent);
            }
            decor.addView(decorContent);
        }
    }

    @Override
    @SuppressWarnings("unchecked")
    public void setCache(Object e) {
        // Only tag 15 is kept; every other tag is ignored.
        switch (((TaggedPair)e).getTag()) {
            case 15:
                eventsByType.put(((TaggedPair)e).getTag(), (TaggedPair)e);
                break;
            default:
                break;
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // A new intent re-reads the extras and replaces the shown fragment; extras missing from
        // the new intent come back as null or false.
        parseIntent(intent);
        showFragment(fragmentBundle);
    }

    private void parseIntent(Intent input) {
        // Subscribes through a weak reference so that the bus subscription does not keep the
        // activity alive.
        eventSubscription = RxBus.getInstance().asObservable().subscribe(new WeakActionListener(this));
        fragmentSwitcher = new FragmentLoader(this, getSupportFragmentManager());
        fragmentSwitcher.executePending();
        if (input != null) {
            fragmentName = input.getStringExtra("fragmentName");
            hasPreFragment = input.getBooleanExtra("hasPreFragment", false);
            fragmentBundle = input.getBundleExtra("fragmentBundle");
        }
    }

    private void initTopBar() {
        setContentView(R.layout.activity_title_template);
        View topBar = findViewById(R.id.top_bar);
        // The whole top bar gets a DoubleClickListener; its back image view is kept as badge and
        // its right image view as cover.
        topBar.setOnClickListener(new DoubleClickListener());
        mainView =  findViewById(R.id.main);
        topBarViews = new TitleBarViews();
        topBarViews.root = findViewById(R.id.top_bg_layout);
        topBarViews.divider = topBar;
        topBarViews.title = (TextView) topBar.findViewById(R.id.tv_top_title);
        topBarViews.badge = (ImageView) topBar.findViewById(R.id.top_back);
        topBarViews.cover = (ImageView)topBar.findViewById(R.id.top_right);
        topBarViews.link();
    }

    protected void showFragment(Bundle bundle) {
        try {
            currentFragment = addFragment(fragmentName, bundle);
            // Both the back image and leftTextView send their clicks to onBackPressed through
            // BackClickListener.
            topBarViews.badge.setOnClickListener(BackClickListener.create(this));
            topBarViews.leftTextView.setOnClickListener(BackClickListener.create(this));
        } catch (Exception e) {
            Logger.error(TAG, e);
        }
    }

    void onBackClicked(View view) {
        onBackPressed();
    }


    protected final Fragment addFragment(String fragmentName, Bundle bundle) {
        return addFragment(fragmentName, R.id.main, bundle);
    }

    protected final Fragment addFragment(String fragmentName, int viewId, Bundle bundle) {
        // Replaces the fragment in viewId by class name; hasPreFragment comes from the most
        // recently parsed intent.
        return fragmentSwitcher.replaceFragment(fragmentName, viewId, bundle, hasPreFragment);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, so a fragment that onNewIntent put in place later also receives
        // topBarViews.
        bindTopBar(currentFragment);
    }

    private void bindTopBar(Fragment currentFragment) {
        if (currentFragment instanceof TopBarFragment) {
            ((TopBarFragment) currentFragment).setTopBar(topBarViews);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        LoginManager.getInstance().onActivityResult(requestCode, resultCode, data);// 登录相关
        ShareManager.getInstance().onActivityResult(requestCode, resultCode, data);// 分享相关
    }

    @Override
    public void onBackPressed() {
        // The default back handling runs unless the current fragment is a TopBarFragment whose
        // interceptBackPressed returns true.
        if (currentFragment == null || !(currentFragment instanceof TopBarFragment) || !((TopBarFragment) currentFragment).interceptBackPressed()) {
            super.onBackPressed();
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (eventSubscription != null) {
            eventSubscription.unsubscribe();
        }
    }

    @Override
    public SwipeBackLayout getSwipeBackLayout() {
        // swipeHelper is created in onCreate, so calling this any earlier throws
        // NullPointerException.
        return swipeHelper.getSwipeBackLayout();
    }

    @Override
    public void setSwipeBackEnable(boolean enable) {
        getSwipeBackLayout().setEnableGesture(enable);
        gestureEnabled = enable;
        // Disabling leaves the earlier edge setting as it was.
        if (gestureEnabled) {
            getSwipeBackLayout().setEdgeTrackingEnabled(SwipeBackLayout.EDGE_LEFT);
        }
    }

    @Override
    public void scrollToFinishActivity() {
        if (gestureEnabled) {
            // Does nothing while gestures are disabled; otherwise the window is made translucent
            // before the slide-out starts.
            Utils.convertActivityToTranslucent(this);
            getSwipeBackLayout().scrollToFinishActivity();
        }
    }
}
