/*
 * Supplies a TextView as the main child of ProgressCommonView, styled from the XML text colour and
 * size. Its setText also switches the display back from the progress bar. The XML constructor
 * reads the attributes before setFactory(null) so that createTextView sees them; the one-argument
 * constructor adds no children.
 */
package com.tortatix.customview.progress;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.os.Build;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.tortatix.customview.util.DimenUtils;
import com.tortatix.customview.R;

/**
 * 支持文本的progress
 */
public class TextProgressView extends ProgressCommonView<TextView> {
	/**
	 * viewId
	 */
	public static final int viewId = generateId();
	private int textColor = Color.BLACK;
	private float textSize = 24;
	private Context context;

	/**
	 * @see ProgressCommonView#createMainView()
	 */
	@Override
	protected TextView createMainView() {
		return createTextView();
	}

	public TextProgressView(Context context) {
		super(context);
		this.context = context;
	}

	public TextProgressView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		TypedArray a = context.obtainStyledAttributes(attrs,
				R.styleable.ProgressCommonView);
		textColor = a.getColor(R.styleable.ProgressCommonView_textColor,
				Color.BLACK);
		// The value is stored in pixels; the fallback is 12 converted by DimenUtils.toPx.
		textSize = a.getDimension(R.styleable.ProgressCommonView_textSize,
				DimenUtils.toPx(context, 12));
		a.recycle();
		// 初始化
		setFactory(null);
	}

	/**
	 * 创建text view
	 */
	protected TextView createTextView() {
		// textSize is in pixels, so it is applied with COMPLEX_UNIT_PX to avoid a second scaling
		// from sp. Unlike the button variant, no initial text is read from XML.
		TextView text = new TextView(context);
		// 设置字体大小
		text.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
		// 设置字体颜色
		text.setTextColor(textColor);
		// 设置id
		text.setId(viewId);
		text.setGravity(Gravity.CENTER);
		return text;
	}

	/**
	 * 设置文本
	 */
	public void setText(CharSequence text) {
		// When the progress bar is displayed, getNextView flips currentState and returns the
		// hidden child at index 0, which is the TextView. Its text is set before showNext reveals
		// it. Otherwise the displayed child is already the TextView and only its text changes.
		if (!isMainShown()) {
			TextView tv = (TextView) getNextView();
			tv.setText(text);
			showNext();
		} else {
			TextView tv = (TextView) getCurrentView();
			tv.setText(text);
		}
	}

	/**
	 * Computed once at class load, so every text view from this class shares one id; below API 17
	 * the id falls back to android.R.id.button1.
	 */
	@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
	private static int generateId() {
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN_MR1) {
			return View.generateViewId();
		} else {
			return android.R.id.button1;
		}

	}
}
