/*
 * Builds and drives the home screen's sliding side menu as one shared controller. The first
 * getInstance call fixes the weakly held context and the SlidingMenu, and later calls return that
 * object until release clears it. setup must run before refreshUserState, updateNotifyIcon or any
 * click, because its steps inflate the menu and find the views those methods use. Login state
 * decides the avatar and name shown and whether the favorite and notification rows appear, and row
 * clicks open the login dialog or other screens. Lists of open, close and page-change listeners
 * let many subscribers share SlidingMenu callbacks that each accept one listener.
 */
package com.tortatix.app.picisx.ui.home;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.DrawableRes;
import android.support.annotation.StringRes;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.tortatix.app.picisx.R;
import com.tortatix.app.picisx.core.LoadListener;
import com.tortatix.app.picisx.core.image.FrescoImageLoader;
import com.tortatix.app.picisx.core.lifecycle.TopBarTemplateActivity;
import com.tortatix.app.picisx.core.util.AppPreferences;
import com.tortatix.app.picisx.core.util.UserSession;
import com.tortatix.app.picisx.model.User;
import com.tortatix.app.picisx.ui.favor.AlbumFavorFragment;
import com.tortatix.app.picisx.ui.usercenter.login.LoginDialogFragment;
import com.tortatix.app.picisx.ui.message.MessageFragment;
import com.tortatix.app.picisx.ui.setting.SettingFragment;
import com.tortatix.customview.util.ResourceHelper;
import com.tortatix.customview.util.ToastManager;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class HomeMenuController implements View.OnClickListener, LoadListener {
    /**
     * Set by the first getInstance call and cleared by release.
     */
    private static HomeMenuController instance;
    /**
     * Held weakly so the controller does not keep the context from being collected; most uses
     * check get() for null first.
     */
    private WeakReference<Context> contextRef;
    private SlidingMenu slidingMenu;
    private View menuView;
    private SimpleDraweeView avatarView;
    private TextView userNameView;
    private UserSession userSession;
    private View favorView;
    private View notifyView;
    private ImageView notifyIcon;
    private View settingView;
    private LinearLayout userLayout;
    private ToastManager toaster;
    /**
     * Each add method also re-registers a forwarding listener on slidingMenu, whose setters take a
     * single listener, so every entry in these lists receives the event.
     */
    private List<SlidingMenu.OnOpenListener> openedListeners = new ArrayList<>();
    private List<com.jeremyfeinstein.slidingmenu.lib.CustomViewAbove.OnPageChangeListener> pageChangeListeners = new ArrayList<>();
    private List<SlidingMenu.OnCloseListener> closedListeners = new ArrayList<>();
    /**
     * Keeps attach from attaching the menu more than once.
     */
    private boolean menuInitialized = false;

    private HomeMenuController(Context context, SlidingMenu slidingMenu) {
        contextRef = new WeakReference<>(context);
        this.slidingMenu = slidingMenu;
        this.slidingMenu.setBackgroundResource(R.drawable.home_bg);
        // Margin touch mode, used both when the menu is closed and when it is open.
        this.slidingMenu.setTouchModeAbove(SlidingMenu.TOUCHMODE_MARGIN);
        this.slidingMenu.setTouchModeBehind(SlidingMenu.TOUCHMODE_MARGIN);
        userSession = UserSession.getInstance(context);
        toaster = ToastManager.getInstance(context);
    }

    /**
     * Arguments are ignored once an instance exists; a different context or menu takes effect only
     * after release.
     */
    public static HomeMenuController getInstance(Context context, SlidingMenu slidingMenu) {
        if (instance == null) {
            instance = new HomeMenuController(context, slidingMenu);
        }
        return instance;
    }

    /**
     * Returns null before the first getInstance call and after release.
     */
    public static HomeMenuController peekInstance() {
        return instance;
    }

    /**
     * The order matters: initMenu sets menuView, which both bind steps read, and bindMenuItems
     * finds the favor and notify rows that refreshUserState shows or hides.
     */
    public void setup() {
        initMenu();
        bindUserViews();
        bindMenuItems();
        this.refreshUserState(userSession.isLoggedIn());
    }

    /**
     * Any positive count shows the dotted icon; zero or a negative count shows the plain one.
     */
    public void updateNotifyIcon(int newMessageCount) {
        if (newMessageCount > 0) {
            notifyIcon.setImageResource(R.drawable.icon_notify_dot);
        } else {
            notifyIcon.setImageResource(R.drawable.icon_notify);
        }
    }

    public void setMenuContent(View view) {
        slidingMenu.setContent(view);
    }

    /**
     * Only the first call attaches; a later call, even with another activity, does nothing.
     */
    public void attach(Activity activity) {
        if (!menuInitialized) {
            slidingMenu.attachToActivity(activity, SlidingMenu.SLIDING_CONTENT);
            menuInitialized = true;
        }
    }

    public void showMenu() {
        slidingMenu.showMenu(true);
    }


    /**
     * Closes without animation and calls the close listeners directly instead of waiting for the
     * library's closed callback.
     */
    private void closeMenuAndNotify() {
        slidingMenu.showContent(false);

        for (SlidingMenu.OnCloseListener closedListener : closedListeners) {
            closedListener.onClose();
        }
    }

    /**
     * Only slidingMenu and the static instance are cleared; views and listener lists stay on this
     * object. Of the methods here, only closeMenuIfOpen checks for a null slidingMenu.
     */
    public void release() {
        slidingMenu = null;
        instance = null;
    }


    private void initMenu() {
        // The menu layout is inflated only while the context is still reachable, and menuView
        // stays unset otherwise.
        if (contextRef.get() != null) {
            slidingMenu.setMenu(R.layout.layout_home_menu);
            menuView = slidingMenu.getMenu();
            // The width of the open menu comes from a dimension resource, converted to whole
            // pixels.
            slidingMenu.setBehindWidth(contextRef.get().getResources().getDimensionPixelOffset(R.dimen.sliding_menu_width));
            slidingMenu.setFadeEnabled(false);
        }
    }

    private void bindUserViews() {
        userLayout = (LinearLayout) menuView.findViewById(R.id.user_layout);
        avatarView = (SimpleDraweeView) userLayout.findViewById(R.id.avatar);
        userNameView = (TextView) userLayout.findViewById(R.id.user_name);
        // Alpha is inherited down the view tree, so children set to 1 still draw at the
        // container's 0.85.
        userLayout.setAlpha(0.85f);
        avatarView.setAlpha(1.f);
        userNameView.setAlpha(1.f);
        // All three views route to onClick, which treats their ids the same way.
        userLayout.setOnClickListener(this);
        avatarView.setOnClickListener(this);
        userNameView.setOnClickListener(this);
    }

    private void bindMenuItems() {
        View itemLayout = menuView.findViewById(R.id.user_center_layout);
        favorView = itemLayout.findViewById(R.id.menu_favor);
        notifyView = itemLayout.findViewById(R.id.menu_notify);
        settingView = itemLayout.findViewById(R.id.menu_setting);
        notifyIcon = (ImageView) notifyView.findViewById(R.id.menu_icon);
        itemLayout.setAlpha(0.85f);
        favorView.setAlpha(1.f);
        notifyView.setAlpha(1.f);
        settingView.setAlpha(1.f);
        setupMenuItem(favorView);
        setupMenuItem(notifyView);
        setupMenuItem(settingView);
    }

    private void setupMenuItem(View itemView) {
        MenuItemHolder holder = new MenuItemHolder(itemView);
        // These defaults are the setting row's values; menu_setting and any unknown id fall
        // through to them. For example, menu_notify gets the notify icon, the notify title and a
        // visible divider.
        int icon = R.drawable.icon_setting;
        int title = R.string.setting;
        boolean showDivider = false;
        switch (itemView.getId()) {
            case R.id.menu_favor:
                icon = R.drawable.icon_favor;
                title = R.string.favor;
                showDivider = true;
                break;
            case R.id.menu_notify:
                icon = R.drawable.icon_notify;
                title = R.string.notify;
                showDivider = true;
                break;
            case R.id.menu_setting:
            default:
                break;
        }
        this.bindMenuItem(holder, icon, title, showDivider);
        itemView.setClickable(true);
        itemView.setOnClickListener(this);
    }

    private void bindMenuItem(MenuItemHolder holder, @DrawableRes int icon, @StringRes int title,
                              boolean showDivider) {
        holder.icon.setImageResource(icon);
        holder.title.setText(title);
        // GONE also removes the divider's space from the layout, not just its drawing.
        holder.divider.setVisibility(showDivider ? View.VISIBLE : View.GONE);
    }

    public void refreshUserState(final boolean loggedIn) {
        updateUserState(loggedIn);
    }

    /**
     * When logged in, only the container stops being clickable; the avatar and name keep their
     * listeners, and onClick checks the login state again.
     */
    private void updateUserState(boolean loggedIn) {
        if (loggedIn) {
            userLayout.setClickable(false);
            User user = userSession.getUser();
            if (contextRef.get() != null) {
                FrescoImageLoader.getInstance().displayAvatar(contextRef.get().getApplicationContext(), avatarView, user.avatar);
            }
            userNameView.setText(user.nickName);
        } else {
            userLayout.setClickable(true);
            // The logged-out placeholder avatar is set directly on the Drawee hierarchy with full
            // progress, using the weakly held context without a null check.
            avatarView.getHierarchy().setImage(ResourceHelper.getDrawableCompat(contextRef.get(), R.drawable.avatar_un_login), 1.f, true);
            userNameView.setText(R.string.tips_un_login);
        }
        // When logged out, only the setting row stays visible.
        favorView.setVisibility(loggedIn ? View.VISIBLE : View.GONE);
        notifyView.setVisibility(loggedIn ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onClick(View view) {
        if (contextRef.get() != null) {
            switch (view.getId()) {
                case R.id.user_layout:
                case R.id.avatar:
                case R.id.user_name:
                    if (!userSession.isLoggedIn()) {
                        // The stored context must be a FragmentActivity for this cast to succeed.
                        new LoginDialogFragment().show(((FragmentActivity) contextRef.get()).getSupportFragmentManager(), "LoginDialog");
                    }
                    break;
                case R.id.menu_favor:
                    Bundle args = new Bundle();
                    contextRef.get().startActivity(TopBarTemplateActivity.createIntent(contextRef.get(), AlbumFavorFragment.class, args));
                    break;
                case R.id.menu_notify:
                    contextRef.get().startActivity(TopBarTemplateActivity.createIntent(contextRef.get(), MessageFragment.class));
                    // Opening messages resets both the icon and the stored new-message count to
                    // zero.
                    notifyIcon.setImageResource(R.drawable.icon_notify);
                    AppPreferences.getInstance(contextRef.get()).setNewMessageCount(0);
                    break;
                case R.id.menu_setting:
                    contextRef.get().startActivity(TopBarTemplateActivity.createIntent(contextRef.get(), SettingFragment.class));
                    break;
            }
        }
    }

    @Override
    public void onErrorMessage(String msg) {
        toaster.show(msg);
    }

    @Override
    public void onErrorCode(int code) {
        // Resolves the string resource into a message; if the context has been collected, the
        // error is dropped.
        if (contextRef.get() != null) {
            onErrorMessage(contextRef.get().getString(code));
        }
    }

    @Override
    public void onComplete() {
        toaster.dismiss();
    }

    public void closeMenuIfOpen() {
        // The close listeners are called whether or not the menu was actually open; after release,
        // nothing happens.
        if (slidingMenu != null) {
            slidingMenu.showContent(false);
            for (SlidingMenu.OnCloseListener closedListener : closedListeners) {
                closedListener.onClose();
            }
        }
    }

    public void addPageChangeListener(com.jeremyfeinstein.slidingmenu.lib.CustomViewAbove.OnPageChangeListener listener) {
        pageChangeListeners.add(listener);

        // Each call installs a new forwarding listener that walks the shared list, so adding the
        // same listener twice delivers each event to it twice.
        slidingMenu.setOnPageChangeListener(new com.jeremyfeinstein.slidingmenu.lib.CustomViewAbove.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int offsetPxl) {
                for (com.jeremyfeinstein.slidingmenu.lib.CustomViewAbove.OnPageChangeListener pageChangeListener : pageChangeListeners) {
                    pageChangeListener.onPageScrolled(position, positionOffset, offsetPxl);
                }
            }

            @Override
            public void onPageSelected(int position) {
                for (com.jeremyfeinstein.slidingmenu.lib.CustomViewAbove.OnPageChangeListener pageChangeListener : pageChangeListeners) {
                    pageChangeListener.onPageSelected(position);
                }
            }
        });
    }

    public void addOpenedListener(SlidingMenu.OnOpenListener listener) {
        openedListeners.add(listener);

        slidingMenu.setOnOpenedListener(HomeMenuOpenListener.create(this));
    }

    /**
     * Called by HomeMenuOpenListener when the library reports that the menu opened.
     */
    final void notifyOpened() {
        for (SlidingMenu.OnOpenListener openedListener : openedListeners) {
            openedListener.onOpen();
        }
    }

    public void addClosedListener(SlidingMenu.OnCloseListener listener) {
        closedListeners.add(listener);

        slidingMenu.setOnClosedListener(HomeMenuClosedListener.create(this));
    }

    /**
     * Called by HomeMenuClosedListener. The same list is also walked by closeMenuIfOpen and
     * closeMenuAndNotify.
     */
    final void notifyClosed() {
        for (SlidingMenu.OnCloseListener closedListener : closedListeners) {
            closedListener.onClose();
        }
    }

}
