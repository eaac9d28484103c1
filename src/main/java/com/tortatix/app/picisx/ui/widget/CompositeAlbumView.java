/*
 * A FrameLayout that stacks three inflated layouts (content, loading and failure) and shows
 * exactly one of them for each status passed to setStatue. Until setStatue is first called, each
 * child keeps the visibility its layout gives it. A mode setting shows or hides a small badge icon
 * over the main image. Taps on the failure layout reach the retry listener only while retry clicks
 * are enabled. clear releases the main image so the view can be reused.
 */
package com.tortatix.app.picisx.ui.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.annotation.IntDef;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.tortatix.app.picisx.R;

/**
 * 共用布局
 */
public final class CompositeAlbumView extends FrameLayout {

    /**
     * Mode values pick the badge: NONE hides infoImageView, and PICS and GIF show it with
     * different icons.
     */
    public static final int MODE_NONE = 0x000;
    public static final int MODE_PICS = 0x001;
    public static final int MODE_GIF = 0x002;

    /**
     * Lint annotation that limits setMode arguments to the three mode constants.
     */
    @IntDef({
            MODE_NONE,
            MODE_PICS,
            MODE_GIF
    })
    public @interface ViewMode {

    }

    /**
     * STATUS_FAIL is 0, so the status field starts equal to it, though no child visibility changes
     * until setStatue runs.
     */
    public static final int STATUS_FAIL = 0x000;
    public static final int STATUS_LOADING = 0x001;
    public static final int STATUS_SHOW = 0x002;

    /**
     * Lint annotation that limits setStatue arguments to the three status constants.
     */
    @IntDef({
            STATUS_FAIL,
            STATUS_LOADING,
            STATUS_SHOW
    })
    public @interface ViewStatus {

    }

    private int mode;
    private int status;

    private View contentView;
    private ImageView mainImageView;
    private ImageView infoImageView;

    private View loadingView;
    private ProgressBar progressBar;
    private TextView loadTipView;

    private View failView;
    private TextView retryTextView;

    /**
     * Zero means unset: the getters then fill these from the measured size.
     */
    private int picWidth;
    private int picHeight;

    /**
     * Called only while canRetryClick is true, so both must be set for a retry tap to do anything.
     */
    private OnClickListener retryListener;
    private boolean canRetryClick = false;

    public CompositeAlbumView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Both constructors build the children here, so every setter can rely on the child views
        // existing.
        initViews(context);
    }

    public CompositeAlbumView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews(context);
    }

    private void initViews(Context context) {
        LayoutInflater inflater = LayoutInflater.from(context);
        // attachToRoot is false so each layout can be added below with explicit MATCH_PARENT
        // params.
        loadingView = inflater.inflate(R.layout.layout_album_loading, this, false);
        contentView = inflater.inflate(R.layout.layout_album_show, this, false);
        failView = inflater.inflate(R.layout.layout_album_fail, this, false);

        // FrameLayout draws later children on top, so the fail layout would cover the others if
        // several were visible.
        addView(contentView, new LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        addView(loadingView, new LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        addView(failView, new LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));

        // These lookups expect each layout to contain these ids; otherwise the fields stay null
        // and the setters would throw.
        mainImageView = (ImageView) contentView.findViewById(R.id.img_main);
        infoImageView = (ImageView) contentView.findViewById(R.id.img_info);

        progressBar = (ProgressBar) loadingView.findViewById(R.id.progress_loading);
        loadTipView = (TextView) loadingView.findViewById(R.id.text_click_tip);

        retryTextView = (TextView) failView.findViewById(R.id.text_retry);
        // The whole failure layout takes the click, not just the retry text.
        failView.setOnClickListener(v -> performRetryClick(v));
    }

    private void performRetryClick(View view) {
        if (canRetryClick && retryListener != null) {
            retryListener.onClick(view);
        }
    }

    @SuppressWarnings("unused")
    public void setImageDrawable(Drawable bitmap) {
        mainImageView.setImageDrawable(bitmap);
    }

    @SuppressWarnings("unused")
    public Drawable getImageDrawable() {
        return mainImageView.getDrawable();
    }

    @SuppressWarnings("SameParameterValue")
    public void setProgress(int progress) {
        // Negative values are clamped, so -5 becomes 0. Values above the bar's max are left to
        // ProgressBar.
        progressBar.setProgress(progress <= 0 ? 0 : progress);
    }

    @SuppressWarnings({"unused", "ResourceType"})
    public void setMode(@ViewMode int mode) {
        this.mode = mode;
        // Any other value is still stored in mode but leaves the badge as it was.
        switch (this.mode) {
            case MODE_NONE:
                infoImageView.setVisibility(GONE);
                break;
            case MODE_PICS:
                infoImageView.setVisibility(VISIBLE);
                infoImageView.setImageResource(R.drawable.icon_pics);
                break;
            case MODE_GIF:
                infoImageView.setVisibility(VISIBLE);
                infoImageView.setImageResource(R.drawable.icon_gif);
                break;
        }
    }

    @SuppressWarnings("unused")
    public int getPicWidth() {
        // If called before measurement, this returns 0 and tries again on the next call. Once
        // measured at, say, 720, it keeps 720 even if the view is resized. Calling setPicWidth(0)
        // resets it.
        if (picWidth == 0) {
            picWidth = getMeasuredWidth();
        }
        return picWidth;
    }

    @SuppressWarnings("unused")
    public void setPicWidth(int width) {
        picWidth = width;
    }

    public void setCanRetryClick(boolean canRetry) {
        canRetryClick = canRetry;
    }

    public void setRetryListener(OnClickListener listener) {
        retryListener = listener;
    }

    @SuppressWarnings("unused")
    public int getPicHeight() {
        // Same lazy caching as getPicWidth, using the measured height.
        if (picHeight == 0) {
            picHeight = getMeasuredHeight();
        }
        return picHeight;
    }

    @SuppressWarnings("unused")
    public void setPicHeight(int height) {
        picHeight = height;
    }

    @SuppressWarnings("unused")
    public ImageView getMainImageView() {
        return mainImageView;
    }

    @SuppressWarnings("SameParameterValue")
    public void setShowLoadTip(boolean show) {
        loadTipView.setVisibility(show ? VISIBLE : GONE);
    }

    @SuppressWarnings("unused")
    public void setProgressVisible(boolean isShow) {
        progressBar.setVisibility(isShow ? VISIBLE : GONE);
    }

    // 设置视图状态
    public void setStatue(@ViewStatus int status) {
        this.status = status;
        // Any other value is stored but leaves every child's visibility unchanged.
        switch (status) {
            case STATUS_FAIL:
                showFailState();
                break;
            case STATUS_LOADING:
                showLoadingState();
                break;
            case STATUS_SHOW:
                showContentState();
                break;
        }
    }

    public int getStatue() {
        return status;
    }

    private void showLoadingState() {
        // Each show method makes one child VISIBLE and the other two GONE.
        loadingView.setVisibility(VISIBLE);
        contentView.setVisibility(GONE);
        failView.setVisibility(GONE);
    }

    private void showContentState() {
        contentView.setVisibility(VISIBLE);
        loadingView.setVisibility(GONE);
        failView.setVisibility(GONE);
    }

    private void showFailState() {
        failView.setVisibility(VISIBLE);
        loadingView.setVisibility(GONE);
        contentView.setVisibility(GONE);
    }

    public void setRetryTextVisible(boolean visible) {
        retryTextView.setVisibility(visible ? VISIBLE : GONE);
    }

    public void clear() {

        // Cancels Glide's pending request for this view, so a late result does not land after
        // reuse. The tag and drawable are then cleared to leave the view empty.
        Glide.clear(mainImageView);
        mainImageView.setTag(null);
        mainImageView.setImageDrawable(null);
    }
}
