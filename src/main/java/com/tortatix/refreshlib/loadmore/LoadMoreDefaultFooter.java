/*
 * Footer view that inflates a layout holding one text view and shows a status message for each
 * load-more state it is told about. onLoading, onWaitToLoad and a finished load with no more data
 * make it visible with matching text. A finished load that has more data hides it but keeps its
 * space. onLoadError changes only the text and leaves visibility as it was.
 */
package com.tortatix.refreshlib.loadmore;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tortatix.refreshlib.R;

/**
 * The default UI handler for load more container
 */
public class LoadMoreDefaultFooter extends RelativeLayout implements LoadMoreUIHandler {

    public LoadMoreDefaultFooter(Context context) {
        this(context, null);
    }

    public LoadMoreDefaultFooter(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LoadMoreDefaultFooter(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView();
    }

    private TextView tipText;

    /**
     * Inflating into this attaches the layout as children, so tipText is found within this view;
     * this must run before any callback uses tipText.
     */
    private void initView() {
        LayoutInflater.from(getContext()).inflate(R.layout.views_load_more_default_footer, this);
        tipText = (TextView) this.findViewById(R.id.views_load_more_default_footer_text_view);
    }

    @Override
    public void onLoading(LoadMoreContainer container) {
        setVisibility(View.VISIBLE);
        tipText.setText(R.string.views_load_more_loading);
    }

    @Override
    public void onLoadFinished(LoadMoreContainer container, boolean isEmpty, boolean hasMore) {
        if (!hasMore) {
            setVisibility(View.VISIBLE);
            if (isEmpty) {
                tipText.setText(R.string.views_load_more_loaded_empty);
            } else {
                tipText.setText(R.string.views_load_more_loaded_no_more);
            }
        } else {
           // INVISIBLE rather than GONE keeps the footer's height in the list.
           setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void onWaitToLoad(LoadMoreContainer container) {
        setVisibility(View.VISIBLE);
        tipText.setText(R.string.views_load_more_click_to_load_more);
    }

    @Override
    public void onLoadError(LoadMoreContainer container, int errorCode, String errorMessage) {
        tipText.setText(R.string.views_load_more_error);
    }
}
