/*
 * Supplies an ImageView as the main child of ProgressCommonView and lets callers set its image
 * from a bitmap, a resource id or a drawable. Each setter ends in setDrawable(Drawable), which
 * puts the image on mainView and, if the progress bar is showing, switches back to the image. The
 * XML constructor builds both children through setFactory(null); the one-argument constructor does
 * not.
 */
package com.tortatix.customview.progress;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

/**
 * 支持图片的progress
 */
public class ImageProgressView extends ProgressCommonView<ImageView> {
	/**
	 * viewId
	 */
	public static final int viewId = generateId();
	private Context context;

	/**
	 * @see ProgressCommonView#createMainView()
	 */
	@Override
	protected ImageView createMainView() {
		return createImageView();
	}

	public ImageProgressView(Context context) {
		super(context);
		this.context = context;
	}

	public ImageProgressView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		// 初始化
		setFactory(null);
	}

	/**
	 * 创建image view
	 */
	protected ImageView createImageView() {
		ImageView image = new ImageView(context);
		// 设置id
		image.setId(viewId);
		return image;
	}

	/**
	 * 设置bitmap
	 */
	public void setBitmap(Bitmap bitmap) {
		setDrawable(new BitmapDrawable(this.context.getResources(), bitmap));
	}

	/**
	 * 设置图片
	 */
	public void setDrawable(int drawableRes) {
		setDrawable(this.context.getResources().getDrawable(drawableRes));
	}

	/**
	 * 设置图片
	 */
	public void setDrawable(Drawable drawable) {
		// mainView is assigned only when setFactory runs, so these setters need the children to
		// exist first.
		mainView.setImageDrawable(drawable);
		if (!isMainShown()) {
			// getNextView is called for its side effect: the base override flips currentState,
			// keeping isMainShown in step with the child that showNext then displays.
			getNextView();
			showNext();
		}
	}

	/**
	 * Computed once at class load, so every image view from this class shares one id; below API 17
	 * the id falls back to android.R.id.button1.
	 */
	private static int generateId() {
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN_MR1) {
			return View.generateViewId();
		} else {
			return android.R.id.button1;
		}

	}

}
