/*
 * Narrows the base intent builders to this activity. Every overload ends in the base class's
 * six-argument createIntent with SwipeTopBarTemplateActivity.class as the target, so the named
 * fragment runs inside a swipe-back activity with the top bar.
 */
package com.tortatix.app.picisx.core.lifecycle;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;

/**
 * 能响应滑动返回的基本Activity,	如果是带有TopBar, 推荐继承此类
 */
public class SwipeTopBarTemplateActivity extends AbstractSwipeTopBarActivity {
	@SuppressWarnings("unused")
	private static final String simpleName = SwipeTopBarTemplateActivity.class
			.getSimpleName();
	private Bundle extras;
	private long timestamp;

	/**
	 * 创建activity 并加载fragment intent 使用
	 */
	public static Intent createIntent(Context context, @NonNull Class<? extends Fragment> c) {
		// Defaults to no back stack and no arguments; the base builder still creates an empty
		// fragment bundle for the intent.
		return createIntent(context, c, false, null);
	}

	/**
	 * 加载fragment 并传递参数bundle
	 */
	public static Intent createIntent(Context context, @NonNull Class<? extends Fragment> c, Bundle bundle) {
		return createIntent(context, c, false, bundle);
	}

	/**
	 * 加载fragment 并传递参数bundle 运行fragment使用栈
	 */
	public static Intent createIntent(Context context, @NonNull Class<? extends Fragment> c,
	                                  boolean hasPreFragment, Bundle bundle) {
		// With an empty name the base overload stores no "tagPreFragment" in the fragment bundle.
		return createIntent(context, c, hasPreFragment, "", bundle);
	}

	/**
	 * 加载fragment 并传递参数bundle 运行fragment使用栈
	 */
	public static Intent createIntent(Context context, @NonNull Class<? extends Fragment> c,
	                                  boolean hasPreFragment, String backStackName, Bundle bundle) {
		// Fixes the target class, so every overload here builds an intent for this activity and
		// none can point the extras at another one.
		return createIntent(context, c, hasPreFragment, backStackName, bundle, SwipeTopBarTemplateActivity.class);
	}
}
