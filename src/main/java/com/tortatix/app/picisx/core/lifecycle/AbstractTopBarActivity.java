/*
 * Hosts one fragment per activity under a shared top bar. Static builders put the fragment's class
 * name, a back-stack flag, an optional back-stack name and an argument bundle into an intent for a
 * given activity class. onCreate, and onNewIntent again, read those extras, inflate the title
 * template, wrap its views in a TitleBarViews and load the fragment into the main container
 * through a FragmentNavigator. Back presses go to the current fragment first and then to the
 * fragment back stack, and the top bar's back image and left text both route to onBackPressed.
 * Activity results go to the login and share managers, and a single granted permission result is
 * posted to the event bus.
 */
package com.tortatix.app.picisx.core.lifecycle;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.TouchDelegate;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.tortatix.app.picisx.R;
import com.tortatix.app.picisx.core.TitleBarViews;
import com.tortatix.app.picisx.core.TopBarHost;
import com.tortatix.app.picisx.core.listener.TopBarClickListener;
import com.tortatix.app.picisx.core.navigation.FragmentNavigator;
import com.tortatix.app.picisx.ui.share.ShareManager;
import com.tortatix.app.picisx.ui.usercenter.login.LoginManager;
import com.tortatix.app.picisx.util.event.BusEvent;
import com.tortatix.app.picisx.util.event.EventBus;
import com.tortatix.customview.util.DisplayUtils;
import com.tortatix.customview.util.LogUtil;

/**
 * 界面基类	提供topBar
 */
public abstract class AbstractTopBarActivity extends BaseActivity implements TopBarHost {
	private static final String simpleName = AbstractTopBarActivity.class.getSimpleName();
	private long startTime;
	protected FragmentNavigator fragmentNavigator;

	protected TitleBarViews topBarViews;
	/**
	 * The same views as topBarViews.
	 */
	protected TitleBarViews topBar;
	/**
	 * 主内容区域
	 */
	private View mainView;

	private String fragmentName;
	private boolean hasPreFragment;
	private Bundle fragmentBundle;

	/**
	 * 当前fragment
	 */
	protected Fragment currentFragment;
	/**
	 * The fragment a subclass's onCreateContent attaches; attachFragment sets currentFragment too.
	 */
	protected Fragment contentFragment;

	/**
	 * 创建activity 并加载fragment intent 使用
	 */
	protected static Intent createIntent(Context context, @NonNull Class<? extends Fragment> c,
	                                  Class<?> clazz) {
		return createIntent(context, c, false, null, clazz);
	}

	/**
	 * 加载fragment 并传递参数bundle
	 */
	public static Intent createIntent(Context context, @NonNull Class<? extends Fragment> c,
	                                  Bundle bundle, Class<?> clazz) {
		return createIntent(context, c, false, bundle, clazz);
	}

	public static Intent buildIntent(Context context, Class<? extends Fragment> c, Class<?> clazz) {
		return createIntent(context, c, clazz);
	}

	public static Intent createIntentWithFragment(Context context, Class<? extends Fragment> c, Class<?> clazz) {
		return createIntent(context, c, clazz);
	}

	public static Intent buildIntent(Context context, Class<? extends Fragment> c, Bundle bundle, Class<?> clazz) {
		return createIntent(context, c, bundle, clazz);
	}

	public static Intent createIntentWithFragment(Context context, Class<? extends Fragment> c, Bundle bundle,
	                                              Class<?> clazz) {
		return createIntent(context, c, bundle, clazz);
	}

	/**
	 * Takes the back-stack flag and name from the "hasPreFragment" and "tagPreFragment" keys of args.
	 */
	public static Intent buildIntentWithArgs(Context context, Class<? extends Fragment> c, Bundle args, Class<?> clazz) {
		// With null args the flag is false, no name is passed and the builder then creates an
		// empty bundle; args holding hasPreFragment true and tagPreFragment "list" yield an intent
		// carrying both extras and that same bundle.
		return createIntent(context, c, args != null && args.getBoolean("hasPreFragment"),
				args != null ? args.getString("tagPreFragment") : null, args, clazz);
	}

	public static Intent buildIntentWithPreFragment(Context context, Class<? extends Fragment> c,
	                                                boolean hasPreFragment, String backStackName, Bundle bundle,
	                                                Class<?> clazz) {
		return createIntent(context, c, hasPreFragment, backStackName, bundle, clazz);
	}

	/**
	 * 加载fragment 并传递参数bundle 运行fragment使用栈
	 */
	public static Intent createIntent(Context context, @NonNull Class<? extends Fragment> c,
	                                  boolean hasPreFragment, Bundle bundle, Class<?> clazz) {
		Intent intent = new Intent(context, AbstractTopBarActivity.class);
		intent.putExtra("fragmentName", c.getCanonicalName());
		intent.putExtra("hasPreFragment", hasPreFragment);
		intent.putExtra("fragmentBundle", bundle);

		// Passes a null back-stack name, so the returned intent targets clazz and its bundle gets
		// no tagPreFragment key.
		return createIntent(context, c, hasPreFragment, null, bundle, clazz);
	}

	/**
	 * 加载fragment 并传递参数bundle 运行fragment使用栈
	 */
	public static Intent createIntent(Context context, @NonNull Class<? extends Fragment> c,
	                                  boolean hasPreFragment, String backStackName, Bundle bundle,
	                                  Class<?> clazz) {
		Intent intent = new Intent(context, clazz);
		intent.putExtra("fragmentName", c.getCanonicalName());
		intent.putExtra("hasPreFragment", hasPreFragment);

		// A missing bundle is replaced by an empty one, so the fragmentBundle extra built here is
		// never null and can carry the name below.
		if (bundle == null) {
			bundle = new Bundle();
		}
		// The name goes into the fragment's bundle only when it is non-empty, while the intent
		// extra below is always set, even to null or an empty string; for example, "" leaves the
		// bundle without the key but puts "" on the intent.
		if (!TextUtils.isEmpty(backStackName)) {
			bundle.putString("tagPreFragment", backStackName);
		}

		intent.putExtra("fragmentBundle", bundle);
		intent.putExtra("tagPreFragment", backStackName);
		return intent;
	}

	@Override
	protected void onCreate(Bundle savedInstance) {
		super.onCreate(savedInstance);
		// Must run before setupTopBar and onCreateContent, because onCreateContent calls
		// initFragment, which needs fragmentName, fragmentBundle and the navigator.
		readIntentExtras(getIntent());
		// 设置TopBar
		setupTopBar();
		onCreateContent(savedInstance);
	}

	/**
	 * Fills the content area. By default it loads the fragment the intent names.
	 */
	protected void onCreateContent(Bundle savedInstanceState) {
		// A subclass that overrides this without calling super skips initFragment, so the top
		// bar's back image and left text get no click listeners from this class.
		initFragment(fragmentBundle);
	}

	/**
	 * Loads the named fragment with the intent's fragment bundle. On a restart the fragment is
	 * loaded anew, as initFragment does.
	 */
	protected Fragment attachFragment(String fragmentName, Bundle savedInstanceState) {
		// Reads the fragmentBundle field, so it holds the intent's arguments only after
		// readIntentExtras has run.
		currentFragment = loadFragment(fragmentName, fragmentBundle);
		return currentFragment;
	}

	@Override
	public TitleBarViews getTopBarViews() {
		return topBarViews;
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Runs on every resume, so the current fragment is handed the activity's top bar views
		// again each time it returns to the foreground.
		if (currentFragment instanceof TopBarFragment) {
			((TopBarFragment) currentFragment).setTopBar(topBarViews);
		}
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Replaces the stored fragment name, flag and bundle with the new intent's, then loads
		// that fragment through the navigator just created.
		readIntentExtras(intent);
		initFragment(fragmentBundle);
	}

	private void readIntentExtras(Intent intent) {
		// A new navigator is created on each call, so onNewIntent also swaps in a fresh one bound
		// to the same fragment manager.
		fragmentNavigator = new FragmentNavigator(this, getSupportFragmentManager());
		fragmentNavigator.init();

		// With a null intent the previous name, flag and bundle are kept; an intent without these
		// extras gives a null name, false and a null bundle.
		if (intent != null) {
			fragmentName = intent.getStringExtra("fragmentName");
			hasPreFragment = intent.getBooleanExtra("hasPreFragment", false);
			fragmentBundle = intent.getBundleExtra("fragmentBundle");
		}
	}

	private void setupTopBar() {
		// Every view below is looked up in this template, so it must be set before any
		// findViewById here.
		setContentView(R.layout.activity_title_template);
		View top_bar = this.findViewById(R.id.top_bar);
		top_bar.setOnClickListener(new TopBarClickListener());
		mainView = this.findViewById(R.id.main);

		topBar = topBarViews = new TitleBarViews();
		topBarViews.backgroundLayout = findViewById(R.id.top_bg_layout);
		topBarViews.topBar = top_bar;
		topBarViews.leftTextView = (TextView) top_bar.findViewById(R.id.tv_top_left);
		topBarViews.titleTextView = (TextView) top_bar.findViewById(R.id.tv_top_title);
		topBarViews.backImageView = (ImageView) top_bar.findViewById(R.id.top_back);
		topBarViews.rightImageView = (ImageView) top_bar.findViewById(R.id.top_right);
		topBarViews.rightTextView = (TextView) top_bar.findViewById(R.id.text_top_right);
		topBarViews.link();
		// Posted so the bounds are read after the top bar is laid out, when the text view's hit
		// rectangle holds real coordinates.
		topBarViews.topBar.post(new Runnable() {
			@Override
			public void run() {
				Rect bounds = new Rect();
				TextView textView = topBarViews.rightTextView;
				// The hit rectangle is in the coordinates of the text view's parent, and the
				// delegate is installed on topBar, so the two match only while topBar is that
				// parent.
				textView.getHitRect(bounds);
				int offset = DisplayUtils.dpToPx(getApplicationContext(), 15.0F);
				bounds.top -= offset;
				bounds.bottom += offset;
				bounds.left -= offset;
				// Each side grows by the offset, so each dimension grows by twice the offset; with
				// an offset of 30 px a 100 by 40 px rectangle becomes 160 by 100 px.
				bounds.right += offset;
				// A view holds one touch delegate, so this replaces any delegate set on topBar
				// before.
				topBarViews.topBar.setTouchDelegate(new TouchDelegate(bounds, textView));
			}
		});
	}

	protected void initFragment(Bundle bundle) {
		try {
			currentFragment = loadFragment(fragmentName, bundle);
			// These listeners are set only after the fragment loads; if loading throws, the
			// exception is logged and swallowed and the buttons are left without them.
			topBarViews.backImageView.setOnClickListener(this::onBackButtonClicked);
			topBarViews.leftTextView.setOnClickListener(this::onTopLeftClicked);
		} catch (Exception e) {
			LogUtil.logException(simpleName, e);
		}
	}

	private void onTopLeftClicked(View view) {
		onBackPressed();
	}

	private void onBackButtonClicked(View view) {
		onBackPressed();
	}

	/**
	 * Template仅支持加载Fragment
	 */
	protected Fragment loadFragment(String fragmentName, Bundle bundle) {
		return loadFragment(fragmentName, R.id.main, bundle);
	}

	protected Fragment loadFragment(String fragmentName, int containerId, Bundle bundle) {
		// The back-stack flag read from the intent goes to the navigator on every load, including
		// loads into other containers.
		return fragmentNavigator.showFragment(fragmentName, containerId, bundle, hasPreFragment);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Both managers receive every result, whatever the request code, after the super call.
		LoginManager.getInstance().onActivityResult(requestCode, resultCode, data);
		ShareManager.getInstance().onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onBackPressed() {
		// The back press is consumed when the current fragment is a TopBarFragment whose
		// interceptBackPressed() returns true. Otherwise the fragment back stack is popped, and the
		// activity finishes only when that stack is empty.
		if (!(this.currentFragment instanceof TopBarFragment) || !((TopBarFragment) this.currentFragment).interceptBackPressed()) {
			if (getSupportFragmentManager().getBackStackEntryCount() > 0) {
				getSupportFragmentManager().popBackStack();
			} else {
				super.onBackPressed();
			}
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
	                                       @NonNull int[] grantResults) {
		// Posts only when exactly one result came back and it was granted; a denial or a request
		// for several permissions posts nothing.
		if (grantResults.length == 1 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
			EventBus.getInstance().post(new BusEvent(
					28,
					requestCode));
		}
	}
}
