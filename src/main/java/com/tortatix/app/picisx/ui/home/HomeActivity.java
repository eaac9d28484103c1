/*
 * Hosts the home screen. It shows AlbumHomeFragment in the container inside a sliding menu that
 * shrinks the content vertically as the menu opens, and it keeps the latest RxBus events of a few
 * tags in itemsByType for getCache. onCreate reads the menu dimensions, subscribes to the bus and
 * then builds the fragment and the menu; onDestroy unsubscribes and releases the menu controller.
 * The back key needs a second press within two seconds, and activity results go to the login and
 * share managers.
 */
package com.tortatix.app.picisx.ui.home;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewCompat;
import android.util.SparseArray;
import android.view.View;
import android.widget.Toast;

import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.tortatix.app.picisx.R;
import com.tortatix.app.picisx.core.CacheHolder;
import com.tortatix.app.picisx.core.lifecycle.BaseActivity;
import com.tortatix.app.picisx.core.lifecycle.PicIsXApplication;
import com.tortatix.app.picisx.core.util.AppPreferences;
import com.tortatix.app.picisx.core.util.FragmentLoader;
import com.tortatix.app.picisx.ui.usercenter.login.LoginManager;
import com.tortatix.app.picisx.ui.share.ShareManager;
import com.tortatix.app.picisx.bus.RxBus;
import com.tortatix.app.picisx.bus.TaggedPair;
import com.tortatix.customview.util.DeviceUtils;

import rx.Subscription;

public class HomeActivity extends BaseActivity implements View.OnClickListener, CacheHolder {
    public static final String DEFAULT_TAB = "albumListTab";

    public @interface TabName {
    }

    private static final int EXIT_INTERVAL_MS = 2000;
    private long lastBackPressTime;

    /**
     * Keyed by event tag, holding only the most recent pair for each tag.
     */
    private SparseArray<TaggedPair> itemsByType = new SparseArray<TaggedPair>();
    private int slidingMenuWidth;
    private int slidingYMargin;
    /**
     * Vertical scale of the content when the menu is fully open; it is below 1 whenever the margin
     * is positive.
     */
    private float contentScale;

    private Subscription eventSubscription;

    private FragmentLoader fragmentNavigator;
    private HomeMenuController slidingMenuHelper;


    @Override
    public SparseArray<TaggedPair> getCache() {
        return itemsByType;
    }

    public static Intent createIntent(Context from) {
        return createTabIntent(from, DEFAULT_TAB, null);
    }

    public static Intent createIntentWithBundle(Context from, Bundle arguments) {
        return createTabIntent(from, DEFAULT_TAB, arguments);
    }

    public static Intent createTabIntent(Context from, @TabName String tabName, Bundle arguments) {
        Intent intent = new Intent(from, HomeActivity.class);
        intent.putExtra("fragmentTab", tabName);
        intent.putExtra("fragmentBundle", arguments);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);
        initSlidingMenuDimens();

        // Listen for events posted by other parts of the app.
        eventSubscription = RxBus.getInstance().asObservable()
                .subscribe(HomeActivityConsumer.create(this));

        initFragments();
    }

    private void dispatchEvent(Object event) {
        // Cache tagged events.
        setCache(event);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (eventSubscription != null) {
            // Stop listening for events once the activity is destroyed.
            eventSubscription.unsubscribe();
        }
        // The menu controller is a process singleton; a recreated activity needs a fresh one.
        if (slidingMenuHelper != null && HomeMenuController.peekInstance() == slidingMenuHelper) {
            // The controller is released only while peekInstance() still returns the one this
            // activity obtained.
            slidingMenuHelper.release();
        }
    }

    @Override
    public void setCache(Object event) {
        // Any event that is not a TaggedPair throws ClassCastException here.
        TaggedPair pair = (TaggedPair) event;
        final int tag = pair.getTag();
        switch (tag) {
            // Tags 10 and 11 have no break: after refreshing the menu (true for 10, false for 11)
            // they fall through and are cached like 6, 14, 18 and 19. Any other tag is ignored.
            // slidingMenuHelper must already be set, which happens in initSlidingMenu.
            case 10:
            case 11:
                // Keep the menu in sync with the login state.
                slidingMenuHelper.refreshUserState(tag == 10);
            case 6:
            case 14:
            case 18:
            case 19:
                // Cache the event so it can be looked up later.
                itemsByType.put(pair.getTag(), pair);
        }
    }

    /**
     * Reads the sliding menu dimensions and works out how far the content shrinks while the
     * menu opens.
     */
    private void initSlidingMenuDimens() {
        slidingYMargin = getResources().getDimensionPixelOffset(R.dimen.sliding_y_margin);
        slidingMenuWidth = getResources().getDimensionPixelOffset(R.dimen.sliding_menu_width);
        int screenHeight = getResources().getDisplayMetrics().heightPixels;
        // Example: height 1920 px and margin 96 px give (1920 - 192) / 1920 = 0.9, so the open
        // menu leaves the content at 90% height.
        contentScale = (screenHeight - slidingYMargin * 2) * 1.0f / screenHeight;
    }

    private void initFragments() {

        fragmentNavigator = new FragmentLoader(this, getSupportFragmentManager());
        fragmentNavigator.executePending();

        // Let the content lay out behind the status bar where supported.
        boolean fullscreenSupported = DeviceUtils.isLayoutFullscreenSupported();
        if (fullscreenSupported) {
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        }
        String tabPassed = getIntent().getStringExtra("fragmentTab");
        // Every name, known or not, maps to AlbumHomeFragment; a string switch throws on null, so
        // intents must carry fragmentTab as createTabIntent does.
        tabPassed = getTabFragmentName(tabPassed);
        showTab(tabPassed);

        initSlidingMenu();
    }

    private String getTabFragmentName(String tabPassed) {
        String targetTab = AlbumHomeFragment.class.getCanonicalName();
        switch (tabPassed) {
            default:
            case DEFAULT_TAB:
                targetTab = AlbumHomeFragment.class.getCanonicalName();
                break;
        }
        return targetTab;
    }

    private void showTab(String tabPassed) {
        fragmentNavigator.replaceFragment(tabPassed, R.id.container, null, false);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Show the stored count of new messages in the menu
        int newMessageCount = AppPreferences.getInstance(this).getNewMessageCount();
        slidingMenuHelper.updateNotifyIcon(newMessageCount);
    }

    private void initSlidingMenu() {
        final View container = findViewById(R.id.container);
        slidingMenuHelper = HomeMenuController.getInstance(this, new SlidingMenu(this));
        slidingMenuHelper.attach(this);
        slidingMenuHelper.setup();

        slidingMenuHelper.addClosedListener(HomeMenuCloseListener.create(this, container));
        slidingMenuHelper.addPageChangeListener(new com.jeremyfeinstein.slidingmenu.lib.CustomViewAbove.OnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // factor is the share of the menu width scrolled. With a 600 px menu, a 300 px
                // offset and contentScale 0.9, scaleY is 1 - 0.1 * 0.5 = 0.95; the status bar
                // alpha follows the same factor.
                float factor = Math.abs(positionOffsetPixels) * 1.0f / slidingMenuWidth;
                ViewCompat.setScaleY(
                        container, 1 - (1 - contentScale) * factor);
                updateStatusBarAlpha(factor);
            }
        });
    }

    private void resetSlidingMenuScale(View container) {
        // Restores the closed-menu state, the same values onPageScrolled gives at factor 0.
        updateStatusBarAlpha(0f);
        ViewCompat.setScaleY(container, 1);
    }

    @Override
    public void onBackPressed() {
        // Ask user to tap back button again to close
        long approximateTime = System.currentTimeMillis();
        // lastBackPressTime starts at 0, so the first press always shows the notice. Presses at
        // 10000 ms and 11500 ms are 1500 ms apart and restart the app; a press at 12500 ms instead
        // shows the notice again and resets the timer.
        if (approximateTime - lastBackPressTime > EXIT_INTERVAL_MS) {
            lastBackPressTime = approximateTime;
            Toast.makeText(this, getString(R.string.exit_notice), Toast.LENGTH_LONG).show();
        } else {
            PicIsXApplication.restartApp(this);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            default:
                break;
        }
    }

    @Override
    protected void onActivityResult(
            int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Both managers receive every result, whatever the request code.
        LoginManager.getInstance().onActivityResult(requestCode, resultCode, data);
        ShareManager.getInstance().onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Package-level static bridges that let helper classes in this package reach the private
     * methods.
     */
    static void callResetSlidingMenuScale(HomeActivity activity, View container) {
        activity.resetSlidingMenuScale(container);
    }

    static void callDispatchEvent(HomeActivity activity, Object event) {
        activity.dispatchEvent(event);
    }
}
