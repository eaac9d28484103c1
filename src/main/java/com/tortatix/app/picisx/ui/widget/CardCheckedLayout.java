/*
 * A clickable card that shows a centred image-and-label view and swaps the image between two
 * drawables by checked state, through the Checkable interface. The two drawable ids, the initial
 * state and the label come from the CardCheckImg styled attributes, read once at construction.
 * setChecked and toggle both store the state and redisplay the image. The image setters only store
 * new ids, which appear at the next state change.
 */
package com.tortatix.app.picisx.ui.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.annotation.DrawableRes;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Checkable;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.tortatix.app.picisx.R;

public class CardCheckedLayout extends FrameLayout implements Checkable{

    private ImageView checkImage;
    private TextView checkText;

    private int uncheckedResId;
    private int checkedResId;
    private boolean checked = false;

    public CardCheckedLayout(Context context) {
        this(context, null);
    }

    public CardCheckedLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context, attrs);
    }

    public CardCheckedLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context, attrs);
    }

    private void initView(Context context, AttributeSet attributeSet) {
        LayoutInflater layoutInflater = LayoutInflater.from(context);

        // Inflated without attaching and then added with explicit params, so the child is
        // wrap_content and centred whatever the layout file's root declares.
        View checkView = layoutInflater.inflate(R.layout.layout_card_checked, this, false);
        LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        params.gravity = Gravity.CENTER;
        addView(checkView, params);

        // findViewById on this layout searches the child that was just added.
        checkImage = (ImageView) findViewById(R.id.check_img);
        checkText = (TextView) findViewById(R.id.check_text);

        // The one-argument constructor passes a null attribute set; every read below then takes
        // its default: transparent images, unchecked, and no text.
        TypedArray typedArray = context.obtainStyledAttributes(attributeSet, R.styleable.CardCheckImg);

        // attribute indices: 0 unchecked image, 1 checked image, 2 initial state, 3 text
        uncheckedResId = typedArray.getResourceId(0, R.color.transparent);
        checkedResId = typedArray.getResourceId(1, R.color.transparent);
        checked = typedArray.getBoolean(2, false);

        String text = typedArray.getString(3);

        // A missing label becomes an empty string.
        checkText.setText(text == null ? "" : text);

        int resId = checked ? checkedResId : uncheckedResId;

        checkImage.setImageResource(resId);

        // Every attribute has been read by now, so the array can go back to the pool.
        typedArray.recycle();

        // Clickable so the card takes taps itself; blocking descendant focus keeps the inner image
        // and text from taking focus away from the card. Taps are not tied to toggle here, so the
        // state changes only through setChecked or toggle.
        setClickable(true);
        setDescendantFocusability(FOCUS_BLOCK_DESCENDANTS);
    }

    @Override
    public void setChecked(boolean checked) {
        // There is no change check, so setting the current state again reloads the same drawable.
        this.checked = checked;

        int resId = this.checked ? checkedResId : uncheckedResId;

        checkImage.setImageResource(resId);
    }

    @Override
    public boolean isChecked() {
        return this.checked;
    }

    @Override
    public void toggle() {
        checked = !checked;

        int resId = checked ? checkedResId : uncheckedResId;

        checkImage.setImageResource(resId);
    }

    public void setText(String text){
        checkText.setText(text);
    }

    public String getText(){
        return checkText.getText().toString();
    }

    /**
     * Only stores the id; the shown image updates at the next setChecked or toggle call.
     */
    public void setCheckedImg(@DrawableRes int resId){
        this.checkedResId = resId;
    }

    public void setUnCheckedImg(@DrawableRes int resId){
        this.uncheckedResId = resId;
    }
}
