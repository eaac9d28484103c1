/*
 * Footer view that shows one of four list-bottom states: nothing, a loading spinner with text, an
 * end marker or a network error. Each non-Normal state's view sits in a ViewStub from
 * common_list_footer. That stub is inflated the first time its state is applied, and afterwards
 * the view is only toggled between VISIBLE and GONE. State changes go through applyState, which
 * ignores a repeat of the current state and hides the other views before showing the new one.
 */
package com.tortatix.app.picisx.endlessRecycleView.weight;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewStub;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tortatix.app.picisx.R;

public class LoadingFooter extends RelativeLayout {

    /**
     * Each stays null until its stub is inflated, which is why every state checks for null before
     * hiding them.
     */
    private View loadingView, networkErrorView, endView;
    /**
     * Looked up inside loadingView when it is inflated, so both are set only after the first
     * Loading state.
     */
    private ProgressBar progressBar;
    private TextView loadingText;

    protected State state = State.Normal;

    public LoadingFooter(Context context) {
        super(context);
        init(context);
    }

    public LoadingFooter(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public LoadingFooter(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    /**
     * Called by every constructor after super, so the layout is inflated into this RelativeLayout
     * before any state is applied.
     */
    public void init(Context context) {
        inflate(context, R.layout.common_list_footer, this);
        setOnClickListener(null);
        applyState(State.Normal, true);
    }

    public State getState() {
        return state;
    }

    /**
     * Always passes anim as true, so the chosen state's view ends up visible.
     */
    public void setState(State status) {
        applyState(status, true);
    }

    public void applyState(State state, boolean anim) {
        // Repeating the current state returns without touching any view; since the field starts as
        // Normal, no stub is inflated until a different state arrives.
        if (this.state != state) {
            this.state = state;

            switch (state) {
                case Loading:
                    setOnClickListener(null);
                    if (endView != null) endView.setVisibility(View.GONE);
                    if (networkErrorView != null) networkErrorView.setVisibility(View.GONE);
                    // ViewStub.inflate replaces the stub in the hierarchy and can run only once,
                    // so later Loading states reuse loadingView instead of looking the stub up
                    // again.
                    if (loadingView == null) {
                        ViewStub loadingViewStub = (ViewStub) findViewById(R.id.loading_viewstub);
                        loadingView = loadingViewStub.inflate();
                        progressBar = (ProgressBar) loadingView.findViewById(R.id.loading_progress);
                        loadingText = (TextView) loadingView.findViewById(R.id.loading_text);
                    } else {
                        loadingView.setVisibility(View.VISIBLE);
                    }
                    // The anim flag decides the final visibility: true shows the loading view,
                    // false leaves it GONE.
                    loadingView.setVisibility(anim ? View.VISIBLE : View.GONE);
                    progressBar.setVisibility(View.VISIBLE);
                    loadingText.setText(R.string.list_footer_loading);
                    break;
                case Normal:
                    setOnClickListener(null);
                    if (loadingView != null) loadingView.setVisibility(View.GONE);
                    if (endView != null) endView.setVisibility(View.GONE);
                    if (networkErrorView != null) networkErrorView.setVisibility(View.GONE);
                    break;
                case TheEnd:
                    setOnClickListener(null);
                    if (loadingView != null) loadingView.setVisibility(View.GONE);
                    if (networkErrorView != null) networkErrorView.setVisibility(View.GONE);
                    if (endView == null) {
                        ViewStub theEndViewStub = (ViewStub) findViewById(R.id.end_viewstub);
                        endView = theEndViewStub.inflate();
                    } else {
                        endView.setVisibility(View.VISIBLE);
                    }
                    endView.setVisibility(anim ? View.VISIBLE : View.GONE);
                    break;
                // Unlike the other states, this one keeps the current click listener, so a retry
                // handler set after entering NetWorkError stays active until the state changes.
                case NetWorkError:
                    if (loadingView != null) loadingView.setVisibility(View.GONE);
                    if (endView != null) endView.setVisibility(View.GONE);
                    if (networkErrorView == null) {
                        ViewStub networkErrorViewStub = (ViewStub) findViewById(R.id.network_error_viewstub);
                        networkErrorView = networkErrorViewStub.inflate();
                    } else
                        networkErrorView.setVisibility(View.VISIBLE);
                    networkErrorView.setVisibility(anim ? View.VISIBLE : View.GONE);

                    break;

                default:
                    break;
            }
        }
    }

    /**
     * Normal hides everything, TheEnd shows the end view, Loading shows spinner and text,
     * NetWorkError shows the error view.
     */
    public enum State {
        Normal,
        TheEnd,
        Loading,
        NetWorkError
    }
}
