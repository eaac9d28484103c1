/*
 * A composite input field built on LinearLayout: it inflates a leading image, a clear button and
 * an AutoCompleteTextView into itself, then reads hint, input type and leading drawable from XML
 * attributes. A focus listener swaps the border background between the focused and unfocused
 * drawables and enables the leading image only while the field is focused. The focus listener and
 * a text watcher together control the clear button: it shows when the text is non-empty and hides
 * on empty text or lost focus. Clicks on the container or the leading image move focus into the
 * field, and the public methods forward to it.
 */
package com.tortatix.app.picisx.ui.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.PasswordTransformationMethod;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AutoCompleteTextView;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;

import com.tortatix.app.picisx.R;
import com.tortatix.customview.util.ResourceHelper;
import com.tortatix.customview.util.ViewBackgroundUtil;

/**
 * 描述：自定义EditText
 */
public class PixEditText extends LinearLayout implements View.OnClickListener {
    /**
     * Compared with the integer attribute at index 1; any other value, including the default
     * TYPE_TEXT, leaves the layout's own input type.
     */
    private static final int TYPE_NUMBER = 0;
    private static final int TYPE_PASSWORD = 1;
    private static final int TYPE_TEXT = 2;

    /**
     * Read when the background is chosen in initView and in the focus listener, so setting it or
     * the focused drawable later shows only after the next focus change.
     */
    private boolean bgVisible = true;
    private Drawable focusedBg, unfocusedBg;

    private ImageView preImage, deleteImage;
    private AutoCompleteTextView editText;

    public PixEditText(Context context) {
        super(context);
        initView(context, null);
    }

    public PixEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context, attrs);
    }

    public PixEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context, attrs);
    }

    private void initView(Context context, AttributeSet attrs) {
        LayoutInflater mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Passing this as the root attaches the inflated children directly to this LinearLayout.
        mInflater.inflate(R.layout.layout_pix_edit, this);
        preImage = (ImageView) findViewById(R.id.pre_image);
        deleteImage = (ImageView) findViewById(R.id.edit_delete);
        editText = (AutoCompleteTextView) findViewById(R.id.pix_edit);
        focusedBg = ResourceHelper.getDrawable(context, R.drawable.edit_focused_bg);
        unfocusedBg = ResourceHelper.getDrawable(context, R.drawable.edit_un_focused_bg);

        preImage.setOnClickListener(this);
        // Taps anywhere on the field's container land in onClick, which requests focus for the
        // inner field.
        findViewById(R.id.pix_edit_layout).setOnClickListener(this);

        // attrs is null from the one-argument constructor; the getters then return their
        // fallbacks: no hint, TYPE_TEXT and no drawable.
        TypedArray mTypedArray = context.obtainStyledAttributes(attrs, R.styleable.PicEditStyle);
        final String hintText = mTypedArray.getString(0);
        final int type = mTypedArray.getInt(1, TYPE_TEXT);
        final Drawable preImageRes = mTypedArray.getDrawable(2);
        // The array is returned to the system here, so every value is read into a local first.
        mTypedArray.recycle();

        preImage.setImageDrawable(preImageRes);
        // 清空按钮
        deleteImage.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                editText.setText(null);
                deleteImage.setVisibility(View.GONE);
            }
        });
        // 提示语
        if (!TextUtils.isEmpty(hintText)) {
            editText.setHint(hintText);
        }
        // 输入类型
        switch (type) {
            case TYPE_NUMBER:
                editText.setInputType(InputType.TYPE_CLASS_NUMBER);
                break;
            case TYPE_PASSWORD:
                editText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                editText.setImeActionLabel(context.getString(R.string.login), 8);
                editText.setImeOptions(EditorInfo.IME_NULL);
                break;
        }
        // 边框背景
        ViewBackgroundUtil.setBackground(this, !bgVisible ? null : editText.isFocused() ? focusedBg : unfocusedBg);
        preImage.setEnabled(editText.isFocused());

        editText.setOnFocusChangeListener(new OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                ViewBackgroundUtil.setBackground(PixEditText.this, !bgVisible ? null : hasFocus ? focusedBg : unfocusedBg);
                preImage.setEnabled(hasFocus);
                if (hasFocus) {
                    // Regaining focus brings the clear button back only if text remains.
                    deleteImage.setVisibility(TextUtils.isEmpty(editText.getText()) ? View.GONE :
                            View.VISIBLE);
                } else {
                    deleteImage.setVisibility(View.GONE);
                }
            }
        });
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Runs on every change, including setText from code, so non-empty text shows the
                // clear button even when the field is not focused.
                deleteImage.setVisibility(TextUtils.isEmpty(getText()) ? View.GONE :
                        View.VISIBLE);
            }
        });
    }

    public void setText(String text) {
        editText.setText(text);
    }

    public String getText() {
        return editText.getText().toString();
    }

    public void setImageDrawable(Drawable drawable) {
        preImage.setImageDrawable(drawable);
    }

    public void setImageVisible(boolean visible) {
        preImage.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    public <T extends ListAdapter & Filterable> void setAdapter(T adapter) {
        editText.setAdapter(adapter);
    }

    /**
     * Shared by the leading image and the container; both only forward focus to the inner field.
     */
    public void onClick(View v) {
        editText.requestFocus();
    }

    public void setFilters(InputFilter[] filter) {
        editText.setFilters(filter);
    }

    public void addTextWatcher(TextWatcher watcher) {
        editText.addTextChangedListener(watcher);
    }

    /**
     * View.requestFocus() ends up here, so asking this layout for focus focuses the inner field
     * instead.
     */
    @Override
    public boolean requestFocus(int direction, Rect previouslyFocusedRect) {
        return editText.requestFocus(direction, previouslyFocusedRect);
    }

    /**
     * 设置是否显示边框
     */
    public void setBgVisible(boolean visible) {
        this.bgVisible = visible;
    }

    /**
     * 设置获取焦点时的边框背景
     */
    public void setFocusBgDrawable(Drawable focusedBg) {
        this.focusedBg = focusedBg;
    }

    /**
     * 设置密码形式输入
     */
    public void setPasswordMode() {
        // Masks the text only through the transformation method, leaving the input type as it is.
        editText.setTransformationMethod(PasswordTransformationMethod
                .getInstance());
    }
}
