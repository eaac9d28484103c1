/*
 * Adds swipe-to-go-back to the top-bar activity by wrapping a SwipeBackActivityHelper. onCreate
 * first lets the parent build the layout, then creates the helper and turns both flags on.
 * onPostCreate then attaches the helper's layout, applies the gesture flag and moves one
 * decor-view child to the end of the decor view. getSwipeBackLayout, and through it
 * setSwipeBackEnable and scrollToFinishActivity, need the helper that onCreate creates.
 */
package com.tortatix.app.picisx.core.lifecycle;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import me.imid.swipebacklayout.lib.SwipeBackLayout;
import me.imid.swipebacklayout.lib.Utils;
import me.imid.swipebacklayout.lib.app.SwipeBackActivityBase;
import me.imid.swipebacklayout.lib.app.SwipeBackActivityHelper;

/**
 * 界面基类	可设置滑动返回
 */
public class AbstractSwipeTopBarActivity extends AbstractTopBarActivity implements SwipeBackActivityBase {
	private final static String simpleName = AbstractSwipeTopBarActivity.class.getSimpleName();

	private SwipeBackActivityHelper swipeHelper;
	/**
	 * 是否可以滑动返回
	 */
	protected boolean swipeBackEnabled;

	/**
	 * 是否可以响应侧滑返回
	 */
	protected boolean gestureEnabled = false;

	private View contentChild;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initSwipeHelper();

		// These are set after super.onCreate, so a subclass that changes either flag after its own
		// call to super.onCreate decides what onPostCreate does.
		swipeBackEnabled = true;
		gestureEnabled = true;

		ViewGroup mroot = (ViewGroup) getWindow().getDecorView();
		// Keeps the decor view's child at index 1 for onPostCreate to move, or null when the decor
		// view has fewer than two children.
		contentChild = mroot.getChildAt(1);
	}

	private void initSwipeHelper() {
		if (swipeHelper == null) {
			swipeHelper = new SwipeBackActivityHelper(this);
			swipeHelper.onActivityCreate();
		}
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
	}

	@Override
	public void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
		if (swipeBackEnabled) {
			swipeHelper.onPostCreate();
		}
		if (gestureEnabled) {
			setSwipeBackEnable(this.gestureEnabled);
		}

		if (contentChild != null) {
			/**
			 * 将内容视图重新添加到decorView的末尾
			 */
			ViewGroup mroot = (ViewGroup) getWindow().getDecorView();
			mroot.removeView(contentChild);
			ViewGroup mContentParent = (ViewGroup) contentChild.getParent();
			// The view was just removed from the root, so this second removal runs only if it sat
			// under another parent; addView throws when the child still has a parent.
			if (mContentParent != null) {
				mContentParent.removeView(contentChild);
			}
			mroot.addView(contentChild);
		}
	}

	@Override
	public SwipeBackLayout getSwipeBackLayout() {
		return swipeHelper.getSwipeBackLayout();
	}

	@Override
	public void setSwipeBackEnable(boolean enableGesture) {
		getSwipeBackLayout().setEnableGesture(enableGesture);
		this.gestureEnabled = enableGesture;
		// Only enabling sets the tracked edge to the left; disabling leaves the edge setting as it
		// was.
		if (gestureEnabled) {
			getSwipeBackLayout().setEdgeTrackingEnabled(SwipeBackLayout.EDGE_LEFT);
		}
	}

	@Override
	public void scrollToFinishActivity() {
		// With gestures off this does nothing, and the activity is not finished.
		if (gestureEnabled) {
			Utils.convertActivityToTranslucent(this);
			getSwipeBackLayout().scrollToFinishActivity();
		}
	}
}
