/*
 * Pull-to-refresh header for PtrFrameLayout: a centred icon and label, 30dp tall, that the frame
 * drives through the PtrUIHandler callbacks. While the user pulls, position changes rotate the
 * icon with the pull and switch the label between the pull and release prompts. Refresh begin
 * starts an endless spin, and completion hides the icon and stops the spin. startRotation spins
 * only a visible icon, so the icon hidden at completion stays still until the next prepare shows
 * it again.
 */
package com.tortatix.app.picisx.ui.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.annotation.DrawableRes;
import android.support.annotation.StringRes;
import android.support.v4.view.ViewCompat;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.tortatix.app.picisx.R;
import com.tortatix.customview.util.DimenUtils;
import com.tortatix.refreshlib.pullToRefresh.PtrFrameLayout;
import com.tortatix.refreshlib.pullToRefresh.PtrUIHandler;
import com.tortatix.refreshlib.pullToRefresh.indicator.PtrIndicator;

public class RefreshHeaderView extends FrameLayout implements PtrUIHandler {

    /**
     * One full turn per second while refreshing.
     */
    private static final int ROTATE_DURATION_MS = 1000;
    private ImageView loadingImage;
    private TextView loadingText;

    /**
     * Default labels; setters below replace the begin, refresh and complete texts.
     */
    private String beginText = "下拉刷新";
    private String refreshText = "正在刷新中";
    private String completeText= "刷新结束";
    private String releaseText = "释放刷新";

    /**
     * Replaces the current label only until the next callback writes its own text.
     */
    public void setText(String text){
        loadingText.setText(text);
    }

    public void setText(@StringRes int resId){
        loadingText.setText(resId);
    }

    public void setImageDrawable(Drawable drawable){
        loadingImage.setImageDrawable(drawable);
    }

    public void setImageResource(@DrawableRes int resId){
        loadingImage.setImageResource(resId);
    }

    public RefreshHeaderView(Context context) {
        super(context);
        initView(context);
    }

    public RefreshHeaderView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public RefreshHeaderView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    private void initView(Context context) {
        // Inflated with no parent, so the root's layout params from the file are dropped and the
        // params below decide the size.
        View header = LayoutInflater.from(context).inflate(R.layout.layout_refresh_header, null);

        loadingImage = (ImageView) header.findViewById(R.id.loading_img);
        loadingText = (TextView) header.findViewById(R.id.loading_txt);


        // Width wraps the content and height is fixed at 30dp, converted to pixels for this
        // density.
        LayoutParams lp = new LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, DimenUtils.dpToPx(context, 30.0F));
        lp.gravity = Gravity.CENTER;

        addView(header, lp);
    }

    @Override
    public void onUIReset(PtrFrameLayout frame) {

    }

    @Override
    public void onUIRefreshPrepare(PtrFrameLayout frame) {
        loadingImage.setVisibility(VISIBLE);
        loadingText.setText(beginText);
        // Clears any spin left over from an earlier refresh.
        stopRotation();
    }

    @Override
    public void onUIRefreshBegin(PtrFrameLayout frame) {
        loadingText.setText(refreshText);
        startRotation();
    }

    @Override
    public void onUIRefreshComplete(PtrFrameLayout frame) {
        loadingText.setText(completeText);
        // Hiding the icon here also keeps later startRotation calls from spinning it until prepare
        // shows it again.
        loadingImage.setVisibility(GONE);
        stopRotation();
    }

    @Override
    public void onUIPositionChange(PtrFrameLayout frame, boolean isUnderTouch, byte status, PtrIndicator ptrIndicator) {
        // A value of 1 is the boundary between the two prompts below; at 0.5 under touch the icon
        // turns to 45 degrees, and at 1.2 to 108 degrees with the release text shown.
        float y = ptrIndicator.getCurrentPercent();

        // The icon follows the finger only while touched, so the frame's own scroll back after
        // release leaves its angle alone.
        if(isUnderTouch){
            ViewCompat.setRotation(loadingImage, y * 90);
        }

        // pulling, not yet refreshing
        if (status == PtrFrameLayout.PTR_STATUS_PREPARE) {
            // Exactly 1 still shows the pull prompt; only values above 1 switch to the release
            // text.
            if (y <= 1) {
                loadingText.setText(beginText);
            } else {
                loadingText.setText(releaseText);
            }
        }
    }

    public void setBeginText(String beginText) {
        this.beginText = beginText;
    }

    public void setRefreshText(String refreshText) {
        this.refreshText = refreshText;
    }

    public void setCompleteText(String completeText) {
        this.completeText = completeText;
    }

    /**
     * Created on first use and reused for every later spin.
     */
    private RotateAnimation rotateAnimation;

    private void startRotation() {
        if(loadingImage.getVisibility() == VISIBLE){

            if(rotateAnimation == null){
                // Pivots at the image centre so the icon spins in place.
                rotateAnimation = new RotateAnimation(0, 360, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
                rotateAnimation.setDuration(ROTATE_DURATION_MS);
                rotateAnimation.setRepeatCount(Animation.INFINITE);
                rotateAnimation.setRepeatMode(Animation.RESTART);
                rotateAnimation.setInterpolator(new LinearInterpolator());
            }

            // Each call restarts the spin from 0 degrees.
            loadingImage.startAnimation(rotateAnimation);
        }
    }

    private void stopRotation() {
        // Stops the spin; the rotation set in onUIPositionChange is a separate view property and
        // stays as it was.
        loadingImage.clearAnimation();
    }
}
