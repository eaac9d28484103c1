/*
 * RecyclerView that wraps the caller's adapter in WrapAdapter, which appends one footer row, and
 * asks a LoadMoreListener for more data when scrolling stops near or at the end. The adapter must
 * be set before the layout manager. The layout manager must be a LinearLayoutManager or a
 * subclass, because position lookups cast to it. The loading flag is set when onLoadMore is called
 * and cleared by finishLoading, so one stop cannot request twice. hasMore switches the footer text
 * to the no-more message and sets how the footer hides. Data edits go through the wrapper, which
 * changes the list it shares with a CollectionAdapter and sends the matching notify calls.
 */
package com.tortatix.app.picisx.ui.widget.recycler;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;
import android.support.v4.view.ViewCompat;
import android.support.v4.view.ViewPropertyAnimatorListener;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tortatix.app.picisx.R;
import com.tortatix.app.picisx.ui.widget.recycler.animators.AnimatorHelper;
import com.tortatix.app.picisx.ui.widget.recycler.animators.FadeItemAnimator;
import com.tortatix.customview.ui.LoadingView;

import java.util.ArrayList;
import java.util.List;

public class VerticalFootRecyclerView<T> extends RecyclerView {

    /**
     * Set the first time the end is reached with no more data, so the footer is shown and then
     * hidden after 500 ms only once until resetLoadState clears it.
     */
    private boolean loadingTriggered;
    private boolean loading = false;//是否正在加载数据
    private boolean hasMore = true;//是否还有数据
    private VerticalFootRecyclerView<T>.WrapAdapter wrapAdapter;//需要保留对WrapAdapter的引用
    private View footView;//FootView
    private LoadMoreListener loadDataListener;//加载更新监听器
    private RecyclerView.ItemAnimator itemAnimator = new FadeItemAnimator();
    /**
     * Duration of item add and remove animations, of the footer's show animation, and of its hide
     * animation while hasMore is true; with no more data the hide takes 1000 ms.
     */
    private int animDuration = 500;
    private boolean showAnimation = true;
    private boolean alwaysShowAnimation = false;
    /**
     * Positions up to this index bind without the entrance animation unless alwaysShowAnimation is
     * set. onBindViewHolder raises it to the highest position bound, so each position animates at
     * most once as the list grows.
     */
    private int lastDisAniPosition = 5;
    private LinearLayout footLayout;//默认的FootView
    private ImageView loadingImage;
    private TextView loadingText;
    /**
     * How many positions may remain past the last visible one when isNearBottom already reports
     * true, which lets the next page load ahead of time.
     */
    private int remainNumToLoadNext = 3;
    private VerticalPosChangeListener verticalPosChangeListener;
    /**
     * Minimum finger travel in pixels before a move is reported to verticalPosChangeListener.
     */
    private int touchSlop;
    private float lastTouchY;
    /**
     * View type reserved for the footer; an inner adapter that returned it for a data item would
     * get a footer holder created.
     */
    static final int footViewType = -8;
    /**
     * The footer's image and text, saved when switching to the no-more state so they can be
     * restored when more data is expected again.
     */
    private Drawable savedImageDrawable;
    private String savedText;

    public VerticalFootRecyclerView(Context context) {
        this(context, null);
    }

    public VerticalFootRecyclerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public VerticalFootRecyclerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    /**
     * The default footer is inflated without a parent and is used unless setFootView supplies
     * another one before setAdapter. load_more_img must be a LoadingView, or the cast throws.
     */
    private void init(Context context) {
        setOverScrollMode(View.OVER_SCROLL_NEVER);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        footLayout = ((LinearLayout) LayoutInflater.from(context).inflate(R.layout.layout_load_more, null));
        loadingImage = ((LoadingView) footLayout.findViewById(R.id.load_more_img));
        loadingText = ((TextView) footLayout.findViewById(R.id.load_more_txt));
        itemAnimator.setAddDuration(animDuration);
        itemAnimator.setRemoveDuration(animDuration);
        setItemAnimator(itemAnimator);
    }

    /**
     * Clears loading so the next scroll stop can request again, then hides the footer at once when
     * more data is expected, or after 500 ms when not. Needs an adapter to have been set.
     */
    public void finishLoading() {
        loading = false;
        if (!hasMore) {
            wrapAdapter.hideFoot(500);
        }else{
            wrapAdapter.hideFoot(0);
        }
    }

    /**
     * Builds a new WrapAdapter on every call, so a footer listener given to the previous wrapper
     * is not carried over.
     */
    private void setWrapAdapter(Adapter adapter) {
        if (footView == null) {
            footView = footLayout;
        }

        wrapAdapter = new WrapAdapter(footView, adapter);
        super.setAdapter(wrapAdapter);

    }

    @Override
    public void onScrollStateChanged(int state) {
        super.onScrollStateChanged(state);

        // The checks run only when scrolling stops and no request is pending.
        if (state == RecyclerView.SCROLL_STATE_IDLE && !loading) {
            // Prefetch that fires while up to remainNumToLoadNext rows are still below the last
            // visible one. Either request sets loading, so a stop asks for one page until
            // finishLoading.
            if (hasMore && isNearBottom() && loadDataListener != null) {
                loading = true;
                loadDataListener.onLoadMore();
            }
            // At the very end with more data, the footer is shown, and a request is made unless
            // the prefetch above already made one. Without more data, the footer shows and fades
            // only the first time; later stops just hide it.
            if (isAtBottom()) {
                if (hasMore) {
                    wrapAdapter.showFoot();
                    if (loadDataListener != null && !loading) {
                        loading = true;
                        loadDataListener.onLoadMore();
                    }
                } else {
                    if(!loadingTriggered){
                        loadingTriggered =true;
                        wrapAdapter.showFoot();
                        wrapAdapter.hideFoot(500);
                    } else {
                        wrapAdapter.hideFoot(0);
                    }
                }
            }
        }
    }

    /**
     * True with no data, or when one of the first two positions is the first visible and child 0's
     * top is at or below getTop(). getTop() is this view's offset in its parent, whereas
     * isAtContentTop compares with 0.
     */
    public boolean isAtListTop() {
        if (wrapAdapter == null || wrapAdapter.getDataItemCount() == 0) {
            return true;
        }
        if (getFirstVisiblePosition() <= 1) {
            View firstView = getChildAt(0);
            if (firstView != null && firstView.getTop() >= getTop()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Same test as isAtListTop, but child 0's top only has to be at or below this view's own top
     * edge.
     */
    public boolean isAtContentTop() {

        if (wrapAdapter == null || wrapAdapter.getDataItemCount() == 0) {
            return true;
        }
        if (getFirstVisiblePosition() <= 1) {
            View firstView = getChildAt(0);
            if (firstView != null && firstView.getTop() >= 0) {
                return true;
            }
        }
        return false;
    }

    /**
     * Goes to the current wrapper, so it must be called after setAdapter and again after any later
     * setAdapter.
     */
    public void setLoadMoreHandler(FootViewListener footListener) {
        wrapAdapter.setFootListener(footListener);
    }

    private int getFirstVisiblePosition() {
        LinearLayoutManager linearLayoutManager = (LinearLayoutManager) getLayoutManager();

        return linearLayoutManager.findFirstVisibleItemPosition();
    }

    /**
     * True with no data, or when the last data item (just before the footer) is visible and its
     * bottom is not below getBottom(). The child index is that adapter position minus the first
     * visible position.
     */
    public boolean isAtBottom() {
        if (wrapAdapter == null || wrapAdapter.getDataItemCount() == 0) {
            return true;
        } else {
            LayoutManager layoutManager = getLayoutManager();

            int lastPosition = wrapAdapter.getFootPosition() - 1;

            if (((LinearLayoutManager) layoutManager).findLastVisibleItemPosition() >= lastPosition) {
                View lastView = getChildAt(lastPosition - getFirstVisiblePosition());
                if (lastView != null) {
                    return lastView.getBottom() <= getBottom();
                } else {
                    return false;
                }
            }
            return false;
        }
    }

    /**
     * Like isAtBottom, but it starts checking once the last visible position is within
     * remainNumToLoadNext of the last data item, and it returns false with no data. Example: 20
     * items (last index 19), last visible 16, remainNumToLoadNext 3: 16 + 3 >= 19, so child 16 is
     * checked and gives true if its bottom fits.
     */
    boolean isNearBottom() {
        if (wrapAdapter == null || wrapAdapter.getDataItemCount() == 0) {
            return false;
        } else {
            LayoutManager layoutManager = getLayoutManager();

            int lastPosition = wrapAdapter.getFootPosition() - 1;

            int endPos = ((LinearLayoutManager) layoutManager).findLastVisibleItemPosition();
            if (endPos + remainNumToLoadNext >= lastPosition) {
                // min keeps the checked child on a data item even when the footer is the last
                // visible position.
                View lastView = getChildAt(Math.min(endPos, lastPosition) - getFirstVisiblePosition());
                if (lastView != null) {
                    return lastView.getBottom() <= getBottom();
                } else {
                    return false;
                }
            }
            return false;
        }
    }


    public void setReMainNumToLoadNext(int remainNum) {
        this.remainNumToLoadNext = remainNum;
    }

    /**
     * Allows the end-of-list flash again and returns to the has-more state, restoring the saved
     * footer image and text.
     */
    public void resetLoadState() {
       loadingTriggered=false;
        setHasNoMore(false);
    }

    /**
     * clearData notifies a full change before appendData notifies the inserted range.
     */
    public void replaceData(List<T> mItems) {
        clearData();
        appendData(mItems);
    }

    /**
     * Reports vertical moves longer than touchSlop and moves the reference point only when it
     * reports, so slow drags add up until they pass the slop. Every event is still passed on to
     * RecyclerView.
     */
    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        final int action = ev.getAction();
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                lastTouchY = ev.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                float y = ev.getY();
                if (Math.abs(y - lastTouchY) > touchSlop && verticalPosChangeListener != null) {
                    verticalPosChangeListener.onVerticalPosChange(lastTouchY, y);
                    lastTouchY = y;
                }
                break;
        }
        return super.onTouchEvent(ev);
    }

    public void setOnVerticalPosChangeListener(VerticalPosChangeListener verticalPosChangeListener) {
        this.verticalPosChangeListener = verticalPosChangeListener;
    }

    public void setHasNoMore(boolean hasNoMore) {
        applyNoMoreState(hasNoMore,false);
    }

    /**
     * With hasNoMore true, saves the current footer image and text, clears the image, shows the
     * no_more string and can hide the footer at once. With false, it restores the saved pair only
     * when a drawable was saved and the text is not empty.
     */
    public void applyNoMoreState(boolean hasNoMore, boolean hideFootView) {
        if (hasNoMore) {
            hasMore = false;
            savedImageDrawable = loadingImage.getDrawable();
            savedText = loadingText.getText().toString();
            loadingImage.setImageDrawable(null);
            loadingText.setText(R.string.no_more);
            if(hideFootView){
                footView.setVisibility(GONE);
            }
        } else {
            hasMore = true;
            if (savedImageDrawable != null && !TextUtils.isEmpty(savedText)) {
                loadingImage.setImageDrawable(savedImageDrawable);
                loadingText.setText(savedText);
            }
        }
    }

    /**
     * setAdapter comes first because setLayoutManager throws IllegalStateException when there is
     * no wrapper.
     */
    void initAdapterAndLayout(@NonNull Adapter adapter, LayoutManager layoutManager){
        setAdapter(adapter);
        setLayoutManager(layoutManager);
    }

    @Override
    public void setAdapter(@NonNull Adapter adapter) {
        setWrapAdapter(adapter);
    }

    @Override
    public void setLayoutManager(LayoutManager layout) {
        if(wrapAdapter == null){
            throw new IllegalStateException("adapter must be set first");
        }
        super.setLayoutManager(layout);
        // Grid layouts get a SpanSizeLookup so that the footer fills a whole row.
        if(layout instanceof GridLayoutManager) {
            applySpanSizeLookup((GridLayoutManager) layout);
        }
    }

    /**
     * The footer takes every span and every other item takes one; requestLayout makes the new
     * spans take effect.
     */
    private void applySpanSizeLookup(final GridLayoutManager layoutManager){
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                return wrapAdapter.isFootPosition(position)?layoutManager.getSpanCount():1;
            }
        });
        requestLayout();
    }

    /**
     * Stored for wrappers built later and, if a wrapper exists, swapped into it now.
     */
    public void setFootView(@NonNull View footView) {
        this.footView = footView;
        if (wrapAdapter != null) {
            wrapAdapter.setFootView(footView);
        }
    }

    public void setLoadDataListener(LoadMoreListener loadDataListener) {
        this.loadDataListener = loadDataListener;
    }

    void appendData(List<T> items) {
        wrapAdapter.addAll(items);
    }

    void clearData() {
        wrapAdapter.clearAll();
    }

    public void insertItem(T item, int position) {
        wrapAdapter.insert(item, position);
    }

    public void addItem(T item) {
        wrapAdapter.add(item);
    }

    public void removeItem(int position) {
        wrapAdapter.remove(position);
    }

    /**
     * Only notifies, so the data must already have changed; wrapper positions equal data
     * positions.
     */
    public void onItemRemoved(int position) {
        wrapAdapter.notifyItemRemoved(position);
    }

    public void onItemInserted(int position) {
        wrapAdapter.notifyItemInserted(position);
    }

    /**
     * 设置动画
     *
     * @param animator 需要的动画
     */
    public void setAnimator(@NonNull ItemAnimator animator) {
        this.itemAnimator = animator;
        itemAnimator.setAddDuration(animDuration);
        itemAnimator.setRemoveDuration(animDuration);
        setItemAnimator(itemAnimator);
    }

    /**
     * 设置动画时间
     */
    public void setAniDuration(int duration) {
        // Updates the current animator and the field that footer animations and later setAnimator
        // calls read.
        this.animDuration = duration;
        itemAnimator.setAddDuration(duration);
        itemAnimator.setRemoveDuration(duration);
    }

    public void setShowAnimation(boolean showAnimation) {
        this.showAnimation = showAnimation;
    }

    public void setAlwaysShowAni(boolean isAlwaysShow) {
        this.alwaysShowAnimation = isAlwaysShow;
    }

    public void setLastDisAniPosition(int lastDisAniPosition) {
        this.lastDisAniPosition = lastDisAniPosition;
    }

    /**
     * Adapter handed to RecyclerView: positions 0 to n-1 go to the inner adapter and position n is
     * the footer, where n is the inner adapter's count. It also runs the entrance animation on
     * bind and shows or hides the footer with scale and alpha animations.
     */
    class WrapAdapter extends Adapter{
        private RecyclerView.Adapter innerAdapter;//原来的Adapter
        private View footView;//FootView
        private int footPosition;//FootView所在的位置
        private FootViewListener footListener;//外部引入的FootView监听器
        private List<T> dataItems;

        /**
         * Changes reach the inner adapter's data only when it is a CollectionAdapter, whose
         * ArrayList the wrapper shares through this cast.
         */
        public WrapAdapter(View footView, @NonNull RecyclerView.Adapter innerAdapter) {
            this.innerAdapter = innerAdapter;
            this.footView = footView;
            if(innerAdapter instanceof CollectionAdapter){
                dataItems = (List<T>) ((CollectionAdapter)innerAdapter).getItems();
            }else{
                dataItems = new ArrayList<>();
            }
        }

        /**
         * True only for position getItemCount() - 1.
         */
        public boolean isFootPosition(int pos){
            return pos<getItemCount() && pos >= getItemCount() - 1;
        }

        public int getFootCount() {
            return footView != null ? 1 : 0;
        }

        public int getDataItemCount() {
            return innerAdapter.getItemCount();
        }

        /**
         * The footer's position equals the data count, since it follows the last data item.
         */
        public int getFootPosition() {
            return innerAdapter.getItemCount();
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            if (viewType == footViewType) {
                return new FootViewHolder(footView);
            } else {
                return innerAdapter.onCreateViewHolder(parent, viewType);
            }
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, int position) {
            if (position < innerAdapter.getItemCount()) {
                innerAdapter.onBindViewHolder(holder, position);
            }

            if (showAnimation && (alwaysShowAnimation || position > lastDisAniPosition)) {
                if (getItemViewType(position) != footViewType) {
                    itemAnimator.animateAdd(holder);
                    itemAnimator.runPendingAnimations();
                }

            } else {
                if (getItemViewType(position) != footViewType) {
                    AnimatorHelper.reset(holder.itemView);
                }
            }
            // Example: with lastDisAniPosition 5, binding 6 animates and raises it to 6; binding 4
            // afterwards does not animate.
            if (position > lastDisAniPosition) {
                lastDisAniPosition = position;
            }
        }

        @Override
        public int getItemCount() {
            return getFootCount() + innerAdapter.getItemCount();
        }

        @Override
        public int getItemViewType(int position) {
            // Every position past the data, that is the footer, gets footViewType.
            return innerAdapter != null && position < innerAdapter.getItemCount() ? innerAdapter.getItemViewType(position) : footViewType;
        }

        @Override
        public long getItemId(int position) {
            // The footer's id is its position.
            return innerAdapter != null && position < getDataItemCount() ? innerAdapter.getItemId(position) : position;
        }

        public void setFootView(@NonNull View footView) {
            this.footView = footView;
            notifyItemChanged(getFootPosition());
        }

        void setFootListener(FootViewListener footListener) {
            this.footListener = footListener;
        }

        /**
         * Does nothing unless the footer is visible. It scales and fades the footer to zero after
         * delay ms, then makes it GONE with height 0.
         */
        private void hideFoot(int delay) {
            if (footView != null && footView.getVisibility() == View.VISIBLE) {
                if (footListener != null) {
                    footListener.onHide(footView, loadingImage, loadingText, hasMore);
                }

                ViewCompat.animate(footView).scaleX(0f).scaleY(0f).alpha(0f).setDuration(hasMore?animDuration:1000).setListener(new ViewPropertyAnimatorListener() {
                    @Override
                    public void onAnimationStart(View view) {
                    }

                    @Override
                    public void onAnimationEnd(View view) {
                        view.setVisibility(GONE);
                        ViewGroup.LayoutParams lp = footView.getLayoutParams();
                        lp.height = 0;
                        footView.setLayoutParams(lp);
                    }

                    @Override
                    public void onAnimationCancel(View view) {

                    }
                }).setStartDelay(delay).start();
            }
        }

        /**
         * Calls onShow, then starts an animation of scale and alpha back to 1. As the animation
         * starts, the footer becomes visible at wrap-content height and full width; when it ends,
         * the list scrolls smoothly to the footer. onShown runs right after the animation is
         * started, before it ends.
         */
        private void showFoot() {
            if (footView != null) {
                if (footListener != null) {
                    footListener.onShow(footView, loadingImage, loadingText, hasMore);
                }
                footPosition = getFootPosition();
                ViewCompat.animate(footView).scaleX(1f).scaleY(1f).alpha(1f).setListener(new ViewPropertyAnimatorListener() {
                    @Override
                    public void onAnimationStart(View view) {
                        view.setVisibility(View.VISIBLE);
                        ViewGroup.LayoutParams lp = view.getLayoutParams();
                        if (lp == null) {
                            lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                        } else {
                            lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                            lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
                        }
                        view.setLayoutParams(lp);
                    }

                    @Override
                    public void onAnimationEnd(View view) {
                        smoothScrollToPosition(getFootPosition());
                    }

                    @Override
                    public void onAnimationCancel(View view) {

                    }
                }).setDuration(animDuration).start();
            }
            if (footListener != null) {
                footListener.onShown(footView, loadingImage, loadingText, hasMore);
            }
        }

        /**
         * The footer starts GONE; showFoot makes it visible.
         */
        private class FootViewHolder extends ViewHolder {
            public FootViewHolder(View view) {
                super(view);
                view.setVisibility(View.GONE);
            }
        }

        /**
         * Appends to the shared list, then notifies the range that starts at the new count less
         * the added size. Example: 10 items plus 5 gives count 15, so the range starts at 10 with
         * length 5.
         */
        void addAll(List<T> items) {
            dataItems.addAll(items);
            wrapAdapter.notifyItemRangeInserted(wrapAdapter.getDataItemCount() - items.size(), items.size());
        }

        void clearAll() {
            dataItems.clear();
            notifyDataSetChanged();
        }

        void insert(T item, int position) {
            dataItems.add(position, item);
            notifyItemInserted(position);
        }

        void add(T item) {
            // The footer's old position is where the new item lands, so it is read before the add.
            int footPos = getFootPosition();
            dataItems.add(item);
            notifyItemInserted(footPos);
        }

        void remove(int position) {
            dataItems.remove(position);
            notifyItemRemoved(position);
        }
    }


    /**
     * True when the end is reached and the current wrapper's footer is VISIBLE.
     */
    public boolean isFootVisible(){
        return isAtBottom() && wrapAdapter.footView.getVisibility() == VISIBLE;
    }
}
