/*
 * Supplies a Button as the main child of ProgressCommonView, so the switcher holds a button and a
 * progress bar. The XML constructor reads text colour, size and label from the ProgressCommonView
 * styleable and then calls setFactory(null). That call makes the base class run createMainView and
 * so createButton, which reads the fields set just before it. The one-argument constructor never
 * calls setFactory, so that switcher stays empty until a caller does.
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
import android.widget.Button;

import com.tortatix.customview.util.DimenUtils;
import com.tortatix.customview.R;

/**
 * 支持button的progress
 */
public class ButtonProgressView extends ProgressCommonView<Button> {
	/**
	 * viewId
	 */
	public static int viewId = generateId();
	/**
	 * The XML constructor replaces these defaults. When the attribute is absent, textSize becomes
	 * DimenUtils.toPx(context, 12).
	 */
	private int textColor = Color.BLACK;
	private float textSize = 24;
	private Context context;
	private String text;

	/**
	 * @see ProgressCommonView#createMainView()
	 */
	@Override
	protected Button createMainView() {
		return createButton();
	}

	public ButtonProgressView(Context context) {
		super(context);
		this.context = context;
	}

	/**
	 * The attributes and context are assigned before setFactory(null) because the base class then
	 * calls createMainView, and createButton reads textColor, textSize, text and context.
	 */
	public ButtonProgressView(Context context, AttributeSet attrs) {
		super(context, attrs);
		TypedArray a = context.obtainStyledAttributes(attrs,
				R.styleable.ProgressCommonView);
		textColor = a.getColor(R.styleable.ProgressCommonView_textColor,
				Color.BLACK);
		textSize = a.getDimension(R.styleable.ProgressCommonView_textSize,
				DimenUtils.toPx(context, 12));
		text = a.getString(R.styleable.ProgressCommonView_mainViewText);
		a.recycle();
		this.context = context;
		// 初始化
		setFactory(null);
	}

	/**
	 * 创建content view
	 */
	protected Button createButton() {
		// textSize already holds pixels, since getDimension converts the XML value, so it is
		// applied with COMPLEX_UNIT_PX rather than the default sp unit, which would scale it a
		// second time.
		Button button = new Button(context);
		// 设置字体大小
		button.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
		// 设置字体颜色
		button.setTextColor(textColor);
		// 设置文字
		button.setText(text);
		// 设置id
		button.setId(viewId);
		button.setGravity(Gravity.CENTER);
		return button;
	}

	/**
	 * Runs once when the class loads, so every button this class creates gets the same id. Below
	 * API 17, where View.generateViewId is unavailable, it falls back to android.R.id.button1.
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
