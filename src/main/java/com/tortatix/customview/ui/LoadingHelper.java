/*
 * Wraps an existing content view with three sibling overlays, a loading layout, a retry or error
 * layout and an empty-state layout, and after each state call shows one of the four. attach or
 * attachAt must run first, because it inserts the overlays into the content view's parent and sets
 * every field the other methods use. Clicking the retry layout switches to loading and forwards
 * the click to the constructor's listener. Touches on the retry and empty layouts go to an
 * optional listener set by setTouchListener. Several public methods are aliases that forward to
 * one implementation.
 */
package com.tortatix.customview.ui;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.support.annotation.DrawableRes;
import android.text.TextPaint;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.syvetro.util.StringUtils;
import com.tortatix.customview.R;
import com.tortatix.customview.util.ErrorMessages;

public class LoadingHelper {
    /**
     * These are public so callers can style the retry and empty views directly; they are null
     * until attach runs.
     */
    public LinearLayout retryLayout;
    public View emptyLayout;
    public TextView emptyText;
    public ImageView emptyImage;
    public TextView emptyClickText;

    private View contentView;
    private LinearLayout loadingLayout;
    private View.OnClickListener clickListener;
    private TextView retryText;
    private ImageView retryImage;
    private View.OnTouchListener touchListener;

    public LoadingHelper(final View.OnClickListener clickListener) {
        this.clickListener = clickListener;
    }

    public void attach(LayoutInflater layoutInflater, View contentView) {
        attachAt(layoutInflater, contentView, ViewGroup.LayoutParams.MATCH_PARENT);
    }

    public enum LOADING_STATE {
        PARSE_FAIL, SUCCESS, NETWORK_ERROR, NO_RESULT, LOADING
    }

    /**
     * contentView must already have a parent ViewGroup. An emptyMaxHeight above 0 becomes the
     * fixed height of every overlay, while 0 or less, including MATCH_PARENT (-1), makes the
     * overlays fill the parent. For example, attachAt(inflater, list, 600) gives overlays 600 px
     * tall. The content view's own layout params stay unchanged.
     */
    public void attachAt(LayoutInflater layoutInflater, View contentView, int emptyMaxHeight) {
        ViewGroup container = (ViewGroup) contentView.getParent();
        int index = container.indexOfChild(contentView);
        inflateLayouts(layoutInflater, container, index, emptyMaxHeight);
        showContent();
    }

    private void inflateLayouts(LayoutInflater layoutInflater, ViewGroup container, int index, int maxViewHeight) {
        // The child at index is the content view itself. It is hidden here, and showContent at the
        // end of attachAt makes it visible again.
        this.contentView = container.getChildAt(index);
        this.contentView.setVisibility(View.GONE);
        ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                (maxViewHeight > 0) ? maxViewHeight : ViewGroup.LayoutParams.MATCH_PARENT);
        View loadingView = layoutInflater.inflate(R.layout.common_loading_layout, container, false);
        loadingLayout = (LinearLayout) loadingView.findViewById(R.id.common_loading_layout);
        // Each overlay is inserted at the same index, pushing earlier inserts and the content view
        // further back. The final order is empty, retry, loading, content, and all three overlays
        // share one params object.
        container.addView(loadingView, index, layoutParams);

        View retryView = layoutInflater.inflate(R.layout.common_retry_layout, container, false);
        retryLayout = (LinearLayout) retryView.findViewById(R.id.common_retry_layout1);
        retryText = (TextView) retryLayout.findViewById(R.id.common_retry_tv);
        retryImage = (ImageView) retryLayout.findViewById(R.id.retry_img);
        container.addView(retryView, index, layoutParams);
        retryLayout.setVisibility(View.GONE);
        retryLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Passing false shows the loading layout, so the retry layout turns into loading
                // before the listener runs, and the listener only has to start the reload.
                setLoadingVisible(false);
                clickListener.onClick(v);
            }
        });

        View emptyView = layoutInflater.inflate(R.layout.common_empty_layout, container, false);
        emptyLayout = emptyView.findViewById(R.id.common_empty_layout);
        emptyText = (TextView) emptyView.findViewById(R.id.common_empty_text);
        emptyImage = (ImageView) emptyView.findViewById(R.id.common_empty_img);
        emptyClickText = (TextView) emptyView.findViewById(R.id.common_empty_click_text);

        // 下划线
        TextPaint textPaint = emptyClickText.getPaint();
        // setFlags replaces the whole flag set, so the underline becomes the only paint flag on
        // this text.
        textPaint.setFlags(Paint.UNDERLINE_TEXT_FLAG);
        container.addView(emptyView, index, layoutParams);
        emptyLayout.setVisibility(View.GONE);

        // Both overlays use one internal listener, which reads touchListener at touch time, so
        // setTouchListener works before or after attach.
        emptyLayout.setOnTouchListener(internalTouchListener);
        retryLayout.setOnTouchListener(internalTouchListener);
    }

    public boolean isRetryVisible() {
        return retryLayout.getVisibility() == View.VISIBLE;
    }

    public void showContent() {
        contentView.setVisibility(View.VISIBLE);
        loadingLayout.setVisibility(View.GONE);
        retryLayout.setVisibility(View.GONE);
        emptyLayout.setVisibility(View.GONE);
    }

    /**
     * Only a false argument changes anything: it shows the loading layout and hides the other
     * three. A true argument returns without effect, and so do the aliases below.
     */
    public void setLoadingVisible(boolean isLoading) {
        if (!isLoading) {
            contentView.setVisibility(View.GONE);
            loadingLayout.setVisibility(View.VISIBLE);
            retryLayout.setVisibility(View.GONE);
            emptyLayout.setVisibility(View.GONE);
        }
    }

    /** Same as {@link #setLoadingVisible(boolean)}. */
    public void setShowLoading(boolean isLoading) {
        setLoadingVisible(isLoading);
    }

    /** Same as {@link #setLoadingVisible(boolean)}. */
    public void setEnabled(boolean isLoading) {
        setLoadingVisible(isLoading);
    }

    public boolean isLoadingVisible() {
        return loadingLayout.getVisibility() == View.VISIBLE;
    }

    /**
     * Gets the text for errorCode from ErrorMessages, passing the default retry tip string as the
     * fallback argument, and shows it in the retry layout with code -1.
     */
    public void showErrorResult(Context context, int errorCode) {
        String tips = ErrorMessages
                .getErrorMessage(context, errorCode, context.getString(R.string.result_error_default_retry_tips));
        showRetryMessage(tips);
    }

    public void showErrorMessage(String message, int errorCode) {
        // Both branches show the same network_error image, so errorCode does not change what is
        // displayed.
        if (errorCode == ErrorMessages.NET_ERROR) {
            showRetry(message, errorCode, R.drawable.network_error);
        } else {
            showRetry(message, errorCode, R.drawable.network_error);
        }
    }

    public void showRetryMessage(String message) {
        showErrorMessage(message, -1);
    }

    /** Same as {@link #showRetryMessage(String)}. */
    public void showError(String message) {
        showRetryMessage(message);
    }

    /**
     * Inflating with a null root drops the layout params from the XML root; showCustomView
     * supplies wrap_content params in their place.
     */
    public void showLayoutRes(int layoutResId, LayoutInflater layoutInflater) {
        View layout = layoutInflater.inflate(layoutResId, null);
        showCustomView(layout);
    }

    public void showCustomView(View view) {
        // Empties the retry layout, including the default text and image views, before the custom
        // view is added.
        retryLayout.removeAllViews();
        retryLayout.addView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        contentView.setVisibility(View.GONE);
        loadingLayout.setVisibility(View.GONE);
        retryLayout.setVisibility(View.VISIBLE);
        emptyLayout.setVisibility(View.GONE);
    }

    public void showRetry(String message, int errorCode, @DrawableRes int imageResId) {
        // An empty message keeps the previous retry text; errorCode is not used.
        if (!StringUtils.isEmpty(message)) {
            retryText.setText(message);
        }
        // The image is set as the background rather than as image content, replacing whatever was
        // there before.
        retryImage.setBackgroundResource(imageResId);
        contentView.setVisibility(View.GONE);
        loadingLayout.setVisibility(View.GONE);
        retryLayout.setVisibility(View.VISIBLE);
        emptyLayout.setVisibility(View.GONE);
    }

    /** Same as {@link #showRetry(String, int, int)}. */
    public void showMessage(String message, int errorCode, @DrawableRes int imageResId) {
        showRetry(message, errorCode, imageResId);
    }

    /** Same as {@link #showRetry(String, int, int)}. */
    public void showTip(String message, int errorCode, @DrawableRes int imageResId) {
        showRetry(message, errorCode, imageResId);
    }

    /**
     * Values add to the current padding rather than replacing it, so repeated calls accumulate; a
     * zero argument is skipped. textPadding grows the text's bottom padding, and imgPadding grows
     * the image's top and bottom. For example, a text bottom padding of 8 with textPadding 4
     * becomes 12, and a second call makes it 16.
     */
    public void adjustRetryPadding(int imgPadding, int textPadding) {
        if (textPadding != 0) {
            retryText.setPadding(retryText.getPaddingLeft(), retryText.getPaddingTop(), retryText.getPaddingRight(),
                    retryText.getPaddingBottom() + textPadding);
        }
        if (imgPadding != 0) {
            retryImage.setPadding(retryImage.getPaddingLeft(), retryImage.getPaddingTop() + imgPadding,
                    retryImage.getPaddingRight(), retryImage.getPaddingBottom() + imgPadding);
        }
    }

    public void showEmpty(String text) {
        showEmptyWithIcon(text, null);
    }

    /** Same as {@link #showEmptyDetailed(String, Drawable, String, View.OnClickListener)}. */
    public void showEmpty(String text, Drawable iconDrawable, String clickText, View.OnClickListener listener) {
        showEmptyDetailed(text, iconDrawable, clickText, listener);
    }

    public void showEmptyWithIcon(String text, Drawable iconDrawable) {
        showEmptyDetailed(text, iconDrawable, null, null);
    }

    public void showEmptyDetailed(String text, Drawable iconDrawable, String clickText, View.OnClickListener listener) {
        if (iconDrawable != null) {
            this.emptyImage.setImageDrawable(iconDrawable);
        } else {
            this.emptyImage.setImageDrawable(null);
        }
        // A null text hides the text view and clears it, while an empty string keeps the view
        // visible.
        if (text != null) {
            this.emptyText.setVisibility(View.VISIBLE);
            this.emptyText.setText(text);
        } else {
            this.emptyText.setVisibility(View.GONE);
            this.emptyText.setText("");
        }
        // The click text stays visible in both branches; a null clickText only blanks it.
        if (clickText != null) {
            this.emptyClickText.setVisibility(View.VISIBLE);
            this.emptyClickText.setText(clickText);
        } else {
            this.emptyClickText.setVisibility(View.VISIBLE);
            this.emptyClickText.setText("");
        }
        // A null listener removes any click listener set by an earlier call, so a stale action is
        // not kept.
        this.emptyLayout.setOnClickListener(listener);
        this.contentView.setVisibility(View.GONE);
        this.loadingLayout.setVisibility(View.GONE);
        this.retryLayout.setVisibility(View.GONE);
        this.emptyLayout.setVisibility(View.VISIBLE);
    }

    /**
     * 调整padding
     */
    public void adjustEmptyPadding(int imgPadding, int textPadding) {
        // Works like adjustRetryPadding on the empty-state views: the values add to the existing
        // padding and accumulate across calls.
        if (textPadding != 0) {
            emptyText.setPadding(emptyText.getPaddingLeft(), emptyText.getPaddingTop(), emptyText.getPaddingRight(),
                    emptyText.getPaddingBottom() + textPadding);
        }
        if (imgPadding != 0) {
            emptyImage.setPadding(emptyImage.getPaddingLeft(), emptyImage.getPaddingTop() + imgPadding,
                    emptyImage.getPaddingRight(), emptyImage.getPaddingBottom() + imgPadding);
        }
    }

    /**
     * Returns false when no outer listener is set, so touches continue to normal click handling.
     * Otherwise the outer listener's result decides whether the touch is consumed.
     */
    private View.OnTouchListener internalTouchListener = new View.OnTouchListener() {

        @Override
        public boolean onTouch(View view, MotionEvent motionEvent) {
            return LoadingHelper.this.touchListener != null && touchListener.onTouch(view, motionEvent);
        }
    };

    /**
     * May be null, in which case the overlays stop consuming touches.
     */
    public void setTouchListener(View.OnTouchListener touchListener) {
        this.touchListener = touchListener;
    }
}
