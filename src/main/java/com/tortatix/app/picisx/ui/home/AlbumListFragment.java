/*
 * Shows one tag's albums as an endlessly scrolling card list inside a pager, serving cached pages
 * first and then checking the server. onCreateView reads cached page 1 into the list that the
 * adapter draws from, and initViews either fetches the first page, leaves fresh cache alone, or
 * starts a pull-to-refresh when the last scan is older than four hours. fetchFirstPage answers
 * into firstPageCallback, which replaces the list. Scrolling to the footer calls loadMore, which
 * takes the next cached page or asks the server for albums older than the last one shown. Bus
 * events, gated by selectedPosition matching pagerPosition, scroll, resync with the detail screen,
 * or refresh the list.
 */
package com.tortatix.app.picisx.ui.home;

import android.os.Bundle;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SimpleItemAnimator;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

import com.google.gson.reflect.TypeToken;
import com.squareup.okhttp.FormEncodingBuilder;
import com.squareup.okhttp.RequestBody;
import com.tortatix.app.picisx.R;
import com.tortatix.app.picisx.core.cache.CacheManager;
import com.tortatix.app.picisx.core.lifecycle.BaseActivity;
import com.tortatix.app.picisx.core.lifecycle.RxFragment;
import com.tortatix.app.picisx.core.util.AppPreferences;
import com.tortatix.app.picisx.core.util.FeatureSwitches;
import com.tortatix.app.picisx.endlessRecycleView.EndlessRecyclerAdapter;
import com.tortatix.app.picisx.endlessRecycleView.EndlessRecyclerOnScrollListener;
import com.tortatix.app.picisx.endlessRecycleView.footer.FooterHelper;
import com.tortatix.app.picisx.endlessRecycleView.weight.LoadingFooter;
import com.tortatix.app.picisx.model.Album;
import com.tortatix.app.picisx.model.net.AlbumWrap;
import com.tortatix.app.picisx.net.ApiClient;
import com.tortatix.app.picisx.net.ApiResult;
import com.tortatix.app.picisx.net.ResultListener;
import com.tortatix.app.picisx.ui.detail.AlbumDetailContainerActivity;
import com.tortatix.app.picisx.ui.widget.CardCheckedLayout;
import com.tortatix.app.picisx.ui.widget.RefreshHeaderView;
import com.tortatix.app.picisx.ui.widget.recycler.DividerItemDecoration;
import com.tortatix.app.picisx.util.CommonUtils;
import com.tortatix.app.picisx.util.TimeUtils;
import com.tortatix.app.picisx.bus.RxBus;
import com.tortatix.app.picisx.bus.TaggedPair;
import com.tortatix.customview.ui.LoadingHelper;
import com.tortatix.customview.util.DimenUtils;
import com.tortatix.customview.util.Logger;
import com.tortatix.customview.util.NetworkUtils;
import com.tortatix.refreshlib.pullToRefresh.PtrFrameLayout;
import com.tortatix.refreshlib.pullToRefresh.PtrHandler;

import java.util.List;
import java.util.concurrent.TimeUnit;

public class AlbumListFragment extends RxFragment {

    /**
     * Hours after the tag's last recorded scan before isCacheExpired reports the cache as stale.
     */
    private static final int CACHE_HOURS = 4;
    /**
     * Size asked for on every request; a batch shorter than this means the server has no more
     * pages, and hasChanged compares at most this many leading albums.
     */
    private static final int PAGE_SIZE = 15;
    /**
     * Padding for the retry view, in dp, turned into pixels in initViews.
     */
    private static final int LOADING_OFFSET_DP = 40;
    public static final String TAG = AlbumListFragment.class.getSimpleName();
    /**
     * Bundle key under which hasMore is saved and restored.
     */
    private static final String KEY_HAS_SELECTED = "hasSelected";

    private View rootView;
    RecyclerView recyclerView;
    LoadingHelper loadingHelper;
    private PtrFrameLayout refreshLayout;

    private AlbumCardAdapter adapter;
    /**
     * The same list instance is handed to the adapter, so every change is made in place with clear
     * and addAll and then announced with a notify call.
     */
    private List<Album> albums;
    private RefreshHeaderView headerView;
    private EndlessRecyclerAdapter endlessAdapter;
    private EndlessRecyclerOnScrollListener scrollListener;

    /**
     * Pager page currently selected, set by event 20; only the fragment whose pagerPosition equals
     * it reacts to events 7 and 14 or refreshes.
     */
    private int selectedPosition;
    /**
     * Cursor for the next-page request: the publishTime of the last album shown, or the server
     * time when the list is empty.
     */
    private long timeline;
    /**
     * Smallest vertical move, in pixels, that the touch listener counts as a swipe.
     */
    private int touchSlop;
    CacheManager albumCache;

    String tagId;
    private int pagerPosition;
    /**
     * True while a refresh was started because cached content is stale; a failed first page then
     * only ends the refresh and keeps the cached cards.
     */
    private boolean needsRefresh = false;
    /**
     * Whether the footer may ask for another page; recomputed from batch sizes by updateHasMore.
     */
    private boolean hasMore = true;
    /**
     * Number of pages currently in albums; 0 until anything is shown, reset to 1 by replaceAlbums
     * and raised by appendAlbums.
     */
    private int page = 0;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        // Without arguments tagId stays null and pagerPosition stays 0.
        if (getArguments() != null) {
            int tag = getArguments().getInt("tagId");
            // The argument -100 maps to an empty tag id; any other value becomes its decimal text,
            // so 7 becomes "7".
            tagId = tag == -100 ? "" : tag + "";
            pagerPosition = getArguments().getInt("inPagerPosition", 0);
        }

        touchSlop = ViewConfiguration.get(getActivity()).getScaledTouchSlop();

        rootView = inflater.inflate(R.layout.fragment_album_list, container, false);
        
        albumCache = CacheManager.getInstance(getActivity());
        // With page still 0 this reads cached page 1 before any view exists, so cached cards can
        // be drawn without waiting for the network.
        albums = albumCache.getAlbumPage(tagId, page + 1);
        
        // Created here but added to the refresh layout only by showHeader, once there is content
        // to pull.
        headerView = new RefreshHeaderView(getActivity());
        return rootView;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        LayoutInflater inflater =  LayoutInflater.from(getActivity());
        initViews(inflater);
        if (savedInstanceState != null) {
            // Restored after initViews, so the saved value overrides the hasMore that initViews
            // derived from the cached page.
            hasMore = savedInstanceState.getBoolean(KEY_HAS_SELECTED);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean(KEY_HAS_SELECTED, hasMore);
    }

    @Override
    protected int[] getEventTypes() {
        // Event tags given to the base class; onEvent also has cases for 7, 17, 20 and 22.
        return new int[]{14, 18};
    }
    
    /**
     * Handles first-page responses from the initial load, retries, event 22 and every
     * pull-to-refresh.
     */
    private ResultListener<AlbumWrap> firstPageCallback = new ResultListener<AlbumWrap>() {

        @Override
        public void onSuccess(AlbumWrap data) {
            if (isDetached()) return;

            // With nothing shown, an empty response shows the empty view; otherwise the page
            // replaces the list and the pull header is attached. Any pending next-page request is
            // cancelled so its result, based on the old list, is not appended.
            if (CommonUtils.isCollectionEmpty(albums)) {
                if (CommonUtils.isCollectionEmpty(data.list)) {
                    showEmpty(-200, getString(R.string.tag_empty));
                } else {
                    replaceAlbums(data);
                    showHeader();
                    loadingHelper.showContent();
                }
                ApiClient.getInstance(getActivity()).cancelWithScheme(getLoadMoreTag());
            } else {
                //cache already had value, check if there is any change in server
                if (hasChanged(data)) {
                    albumCache.saveAlbums(tagId, data.list);
                    ApiClient.getInstance(getActivity()).cancelWithScheme(getLoadMoreTag());
                }
                replaceAlbums(data);
                loadingHelper.showContent();
            }

            // Ends the refresh animation and recomputes hasMore from the whole list.
            onRefreshComplete();
        }

        @Override
        public boolean onFailure(int errorCode, String errorMsg) {
            if (getActivity() == null) return true;
            
            // A stale-cache refresh that fails keeps the cached list as it is.
            if (needsRefresh) {
                onRefreshComplete();
            } else {
                // With an empty list, a connected device shows the empty view with the server
                // message, while an offline device shows the retry view with the network error
                // image.
                if (CommonUtils.isCollectionEmpty(albums)) {
                    if (NetworkUtils.getInstance(getActivity()).isConnected()) {
                        showEmpty(errorCode, errorMsg);
                    }else {
                        loadingHelper.showRetry(errorMsg, errorCode, R.drawable.network_error);
                    }
                } else {
                    loadingHelper.showContent();
                }
                onRefreshComplete();
            }
            return true;
        }
    };
    /**
     * Handles next-page responses; requests are tagged with getLoadMoreTag so a newer first page
     * can cancel them.
     */
    private ResultListener<AlbumWrap> nextPageCallback = new ResultListener<AlbumWrap>() {

        @Override
        public void onSuccess(AlbumWrap data) {
            if (isDetached()) return;

            // A batch of 15 keeps paging on, while a batch of 9 marks the end for the next scroll.
            updateHasMore(data.list);
            if (CommonUtils.isCollectionEmpty(data.list)) {
                FooterHelper.showFooter(getActivity(), recyclerView, PAGE_SIZE,
                        LoadingFooter.State.TheEnd, null);
            } else {
                // The batch is also appended to the cache, so a later cold start can serve it
                // through loadMore without the network.
                appendAlbums(data.list);
                albumCache.appendAlbums(tagId, data.list);
                loadingHelper.showContent();
                FooterHelper.setFooterState(recyclerView, LoadingFooter.State.Normal);
            }
        }

        @Override
        public boolean onFailure(int errorCode, String errorMsg) {
            showToast(errorMsg);
            // The error footer is clickable and retries through loadNextPage.
            FooterHelper.showFooter(getActivity(), recyclerView, PAGE_SIZE,
                    LoadingFooter.State.NetWorkError, this::loadNextPage);
            return true;
        }

        private void loadNextPage(View view) {
            FooterHelper.showFooter(getActivity(), recyclerView, PAGE_SIZE,
                    LoadingFooter.State.Loading, null);
            loadMore();
        }
    };

    /**
     * setupRecyclerView must run first, because the refresh handler and loadingHelper.attach both
     * use the RecyclerView it creates.
     */
    private void initViews(LayoutInflater inflater) {
        Logger.debug(TAG, "TagId = " + tagId);
        setupRecyclerView();

        refreshLayout = (PtrFrameLayout) rootView.findViewById(R.id.ptr_layout);
        refreshLayout.setEnabledNextPtrAtOnce(false);
        refreshLayout.setPtrHandler(new PtrHandler() {
            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                fetchFirstPage();
            }

            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
                // Pulling to refresh starts only when the list is scrolled fully to the top.
                return isListAtTop();
            }
        });
        refreshLayout.setOnScrollVerticalListener(new PtrFrameLayout.OnScrollVerticalListener() {
            @Override
            public void onScrollUp() {
                // Scroll direction from the refresh layout is posted on the bus as tag 5 for up
                // and tag 4 for down.
                postScrollState(false);
            }

            @Override
            public void onScrollDown() {
                postScrollState(true);
            }
        });

        loadingHelper = new LoadingHelper(this::onRetry);
        // The helper's loading, empty and retry views cover the RecyclerView; its retry button
        // calls onRetry.
        loadingHelper.attach(inflater, recyclerView);
        int offset = DimenUtils.dpToPx(getActivity(), LOADING_OFFSET_DP);
        loadingHelper.setTouchListener(touchListener);
        loadingHelper.adjustRetryPadding(0, offset);

        // Cached content counts as page 1, gets the pull header at once and sets hasMore from its
        // size.
        if (!CommonUtils.isCollectionEmpty(albums)) {
            page = 1;
            showHeader();
            loadingHelper.showContent();
            updateHasMore(albums);
        } else {
            loadingHelper.setLoadingVisible(false);
        }

        // No cache: fetch the first page, with needsRefresh left false because the assignment is
        // skipped. Fresh cache: needsRefresh becomes false and nothing is fetched. Stale cache:
        // needsRefresh becomes true and an auto refresh starts, whose handler fetches the first
        // page.
        if (CommonUtils.isCollectionEmpty(albums)
                || !(needsRefresh = isCacheExpired())) {
            if (CommonUtils.isCollectionEmpty(albums)) {
                fetchFirstPage();
            }
        } else {
            if (!refreshLayout.isRefreshing() && !refreshLayout.isAutoRefresh()) {
                refreshLayout.autoRefresh();
            }
        }

        initLoadingDialog();
    }

    private void onRetry(View view) {
        reload();
    }

    /**
     * Shared by the retry button and the empty view's retry action.
     */
    private void reload() {
        loadingHelper.setLoadingVisible(false);
        fetchFirstPage();
    }


    /**
     * The header is added only once; the null check keeps it from being registered twice as a UI
     * handler.
     */
    private void showHeader() {
        if (refreshLayout.getHeaderView() == null) {
            refreshLayout.setHeaderView(headerView);
            refreshLayout.addPtrUIHandler(headerView);
        }
    }

    private void onCardAction(int position, View view) {
        handleCardClick(position, view);
    }

    /**
     * Set on the loading helper's views, so taps and vertical swipes are still recognised while
     * the empty or retry view hides the list.
     */
    private View.OnTouchListener touchListener = new View.OnTouchListener() {
        // Anchor of the current gesture, moved to the latest point after each detected swipe so
        // the next swipe is measured from there.
        float downX, downY;
        boolean tapping = false;

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    downX = event.getX();
                    downY = event.getY();
                    tapping = true;
                    return true;
                case MotionEvent.ACTION_MOVE:
                    float dx = event.getX() - downX;
                    float dy = event.getY() - downY;
                    //忽略滑动距离小于touchSlop的滑动，并增加滑动方向的判断
                    if (Math.abs(dy) > Math.abs(dx)) {
                        // With a touchSlop of 24, a move of dy -30 posts scroll-up and cancels the
                        // tap, a move of +30 posts scroll-down and keeps it a tap, and a move of
                        // 10 is ignored.
                        if (dy < -touchSlop) {
                            tapping = false;
                            downX = event.getX();
                            downY = event.getY();
                            postScrollState(false);
                        } else if (dy > touchSlop) {
                            tapping = true;
                            downX = event.getX();
                            downY = event.getY();
                            postScrollState(true);
                        }
                    }
                    break;
                case MotionEvent.ACTION_CANCEL:
                case MotionEvent.ACTION_UP:
                    // Cancel is treated like up, so a gesture still marked as tapping produces a
                    // click either way.
                    if (tapping) {
                        v.performClick();
                    }
                    break;
                default:
                    // Any other action, such as a second pointer, ends the tap.
                    tapping = false;
                    break;

            }

            // Only ACTION_DOWN is consumed, which keeps the rest of the gesture coming to this
            // listener; later actions are passed on to the view.
            return false;
        }
    };

    private void setupRecyclerView() {
        // Item clicks from the cards come back through onCardAction with the card position.
        adapter = new AlbumCardAdapter(getActivity(), albums, this::onCardAction);
        recyclerView = (RecyclerView) rootView.findViewById(R.id.album_list);
        recyclerView.setAdapter(adapter);

        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.addItemDecoration(new DividerItemDecoration(getActivity(), DividerItemDecoration.VERTICAL));
        recyclerView.setHasFixedSize(false);

        // wrap for footer
        endlessAdapter = new EndlessRecyclerAdapter(adapter);
        // The RecyclerView ends up showing the endless adapter, which wraps the card adapter and
        // adds the footer row.
        recyclerView.setAdapter(endlessAdapter);

        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        scrollListener = new EndlessRecyclerOnScrollListener() {
            @Override
            public void onLoadNextPage(View view) {
                super.onLoadNextPage(view);
                // While the footer already shows Loading, further scroll triggers are ignored so
                // only one next-page request runs at a time.
                if (FooterHelper.getFooterState(recyclerView)
                        != LoadingFooter.State.Loading) {
                    if (hasMore) {
                        FooterHelper.showFooter(getActivity(), recyclerView, PAGE_SIZE,
                                LoadingFooter.State.Loading, null);
                        loadMore();
                    } else {
                        FooterHelper.showFooter(getActivity(), recyclerView, PAGE_SIZE,
                                LoadingFooter.State.TheEnd, null);
                    }
                }
            }
        };

        recyclerView.addOnScrollListener(scrollListener);
        ((SimpleItemAnimator) recyclerView.getItemAnimator()).setSupportsChangeAnimations(false);
        recyclerView.setItemViewCacheSize(3);
    }

    /**
     * Asks for the newest PAGE_SIZE albums of the tag at the current server time; the request
     * carries no tag, so it cannot be cancelled with getLoadMoreTag.
     */
    private void fetchFirstPage() {
        RequestBody request = new FormEncodingBuilder()
                .add("tag_id", tagId)
                .add("page_size", PAGE_SIZE + "")
                .add("timeline", "" + TimeUtils.getServerTimeSeconds())
                .build();

        ApiClient.getInstance(getActivity())
                .request((BaseActivity)getActivity(), CommonUtils.getGalleryApiPath(tagId), request,
                        new TypeToken<ApiResult<AlbumWrap>>() {}, firstPageCallback);
    }

    /**
     * Serves the next page from cache when it exists: with page 1 it reads cached page 2, appends
     * it and makes page 2 without any request. Otherwise it asks for albums older than the last
     * one shown.
     */
    final void loadMore() {
        // This local list shadows the field; this.albums is the shown list.
        List<Album> albums = albumCache.getAlbumPage(tagId, page + 1);
        if (!CommonUtils.isCollectionEmpty(albums)) {
            appendAlbums(albums);
            loadingHelper.showContent();
            FooterHelper.setFooterState(recyclerView, LoadingFooter.State.Normal);
        } else {
            if (CommonUtils.isCollectionEmpty(this.albums)) {
                timeline = TimeUtils.getServerTimeSeconds();
            } else {
                timeline = this.albums.get(this.albums.size() - 1).publishTime;
            }
            RequestBody request = new FormEncodingBuilder()
                    .add("tag_id", "" + tagId)
                    .add("page_size", PAGE_SIZE + "")
                    .add("timeline", "" + timeline)
                    .build();

            ApiClient.getInstance(getActivity())
                    .request((BaseActivity)getActivity(), CommonUtils.getGalleryApiPath(tagId), request,
                            new TypeToken<ApiResult<AlbumWrap>>() {}, nextPageCallback, false, getLoadMoreTag());
        }
    }

    /**
     * Static entry point to the private click handler.
     */
    static void callHandleCardClick(AlbumListFragment fragment, int position, View view) {
        fragment.handleCardClick(position, view);
    }

    /**
     * The position indexes albums directly, and the clicked view's id chooses the action.
     */
    private void handleCardClick(final int position, View view) {
        switch (view.getId()) {
            case R.id.card_share:
                FavorActions.share(getChildFragmentManager(), albums.get(position));
                break;
            case R.id.card_img:
                openDetail(position, false);
                break;
            case R.id.card_reply:
                openDetail(position, true);
                break;
            case R.id.card_favor:
                // Shows a blocking loading dialog while favoring. On success it posts tag 18,
                // which this fragment also listens for and answers with a full redraw, and
                // refreshes this card.
                FavorActions.onFavorClick(getActivity(), this, getChildFragmentManager(), albums.get(position), (CardCheckedLayout) view, new FavorActions.FavorCallback() {
                    @Override
                    public void onStart() {
                        showLoading(getString(R.string.loading), true);
                    }

                    @Override
                    public void onFinish() {
                        hideLoading();
                    }

                    @Override
                    public void onSuccess(Album album) {
                        RxBus.getInstance().post(new TaggedPair(18));
                        adapter.notifyItemChanged(position);
                    }
                });
                break;
            case R.id.card_like:
                // The like is toggled and announced at once, without waiting for any result.
                FavorActions.toggleLike(getActivity(), getChildFragmentManager(), albums.get(position), (CardCheckedLayout) view);
                RxBus.getInstance().post(new TaggedPair(18));
                adapter.notifyItemChanged(position);
                break;
        }
    }

    private void openDetail(int position, boolean fromComment) {
        Bundle bundle = new Bundle();
        // The detail screen gets the index into albums together with the tag id, and whether to
        // open at the comments.
        bundle.putInt("position", position);
        bundle.putString("subscribeId", tagId);
        bundle.putInt("tag", 2);
        bundle.putBoolean("fromComment", fromComment);
        startActivity(AlbumDetailContainerActivity.newIntent(getActivity(), bundle));
    }

    private void postScrollState(boolean isScrollUp) {
        // Tag 4 carries true for a downward finger move; tag 5 carries false for an upward one.
        RxBus.getInstance().post(new TaggedPair(isScrollUp ? 4 : 5, isScrollUp));
    }

    /**
     * Called after every first-page result; hasMore is taken from the whole list, so 30 albums
     * keep paging enabled.
     */
    public void onRefreshComplete() {
        refreshLayout.refreshComplete();
        needsRefresh = false;
        updateHasMore(albums);
    }

    private void showEmpty(int errorCode, String errorMsg) {
        // The error code is not shown; the empty view uses the message and the favor_empty image,
        // and its action reloads.
        loadingHelper.showEmptyDetailed(errorMsg, getResources().getDrawable(R.drawable.favor_empty), null, this::retryLoading);
    }


    private void retryLoading(View view) {
        reload();
    }

    /**
     * The same index is used for the adapter and for albums; only positions from 1 to the
     * adapter's item count minus 1 are applied.
     */
    public void updateCommentCount(int adapterPosition, int commentCount) {
        if (adapterPosition > 0 && adapterPosition < adapter.getItemCount()) {
            albums.get(adapterPosition).commentNum = commentCount;
            adapter.notifyItemChanged(adapterPosition);
        }
    }

    @Override
    protected void onEvent(Object object) {
        TaggedPair event = (TaggedPair) object;
        switch (event.getTag()) {
            case 7:
                if (selectedPosition == pagerPosition) {
                    // Scrolls to the top only on the fragment that is currently selected.
                    CommonUtils.smoothScrollSafely(getActivity(), recyclerView, 0);
                }
                break;

            case 14:
                if (selectedPosition != pagerPosition) return;

                // The message carries the adapter position in arg1 and the page of that album in
                // arg2, as sent from the detail screen.
                Message message = (Message) event.getFirst();
                final int targetAdapterPosition = message.arg1;
                final int targetPage = message.arg2;

                // Pages between the current and the target page are pulled from cache so the
                // target row exists. With page 1 and target 3, pages 2 and 3 are appended and page
                // becomes 3; a lower target appends nothing but still lowers page.
                if (targetPage != page) {
                    for (int i = page + 1; i <= targetPage; i++) {
                        albums.addAll(albumCache.getAlbumPage(tagId, i));
                    }
                    page = targetPage;
                }
                CommonUtils.smoothScrollSafely(getActivity(), recyclerView, targetAdapterPosition);
                // removeEvent is given the handled event before the list is redrawn.
                removeEvent(event);
                adapter.notifyDataSetChanged();
                break;

            case 17:
            case 18:
                adapter.notifyDataSetChanged();
                break;

            case 20:
                selectedPosition = (Integer) event.getFirst();
                // Records the newly selected pager page and refreshes this list if it is the one
                // now shown.
                refreshIfStale();
                break;

            case 22:
                loadingHelper.setLoadingVisible(false);
                // Reloads every cached album of the tag into the list, then checks the server's
                // first page.
                albums.clear();
                albums.addAll(CacheManager.getInstance(getActivity()).getAlbumsForTag(tagId));
                adapter.notifyDataSetChanged();
                fetchFirstPage();
                break;

        }
    }

    /**
     * Refreshes only the selected page, and only when no refresh is running and either the tag has
     * no flag yet or its last scan is stale. Either way it then records a scan for the tag, which
     * isCacheExpired reads back, and flags the tag.
     */
    private void refreshIfStale() {
        if (selectedPosition != pagerPosition) return;

        if (!refreshLayout.isRefreshing() && !refreshLayout.isAutoRefresh()
                && (!FeatureSwitches.getInstance(getActivity()).hasFlag(tagId) || isCacheExpired())) {
            refreshLayout.autoRefresh();
        }
        AppPreferences.getInstance(getActivity()).setScanTagContent(tagId);
        FeatureSwitches.getInstance(getActivity()).addFlag(tagId);
    }

    /**
     * A scan saved 3 hours ago gives 10,800,000 ms, under 14,400,000, so false; one saved 5 hours
     * ago gives true.
     */
    private boolean isCacheExpired() {
        long lastScan = AppPreferences.getInstance(getActivity()).getScanTagContent(tagId);
        // Stale once 4 hours (4 × 3600 × 1000 ms) have passed. The stored value is compared with
        // System.currentTimeMillis, so it must be a reading from that same clock, which a reboot
        // does not restart.
        return (System.currentTimeMillis() - lastScan) >= TimeUnit.HOURS.toMillis(CACHE_HOURS);
    }

    /**
     * Reports whether the server's first page differs from what is shown; an empty or missing
     * response counts as unchanged.
     */
    private boolean hasChanged(AlbumWrap newAlbums) {
        if (newAlbums == null || CommonUtils.isCollectionEmpty(newAlbums.list)) {
            return false;
        }

        // An empty list or a tag with no cached pages always counts as changed.
        boolean needRequestDeletion = CommonUtils.isCollectionEmpty(albums) || albumCache.getPageCount(tagId) < 1;
        if (needRequestDeletion
                || newAlbums.list.size() != Math.min(albums.size(), PAGE_SIZE)) {
            return true;
        } else {
            int count = newAlbums.list.size();
            for (int i = 0; i < count; i++) {
                Album nAlbum = newAlbums.list.get(i);
                Album oAlbum = albums.get(i);
                if (!isSameAlbum(nAlbum, oAlbum)) return true;
            }
            return false;
        }
    }

    /**
     * Two albums match only when equals holds and their update time and comment, favor and like
     * counts are all equal.
     */
    private boolean isSameAlbum(Album nAlbum, Album oAlbum) {
        return nAlbum.equals(oAlbum)
                && nAlbum.updateTime == oAlbum.updateTime
                && nAlbum.commentNum == oAlbum.commentNum
                && nAlbum.favorNum == oAlbum.favorNum
                && nAlbum.likeNum == oAlbum.likeNum;
    }

    /**
     * Null gives false; 15 albums give true and 14 give false.
     */
    private void updateHasMore(List<Album> newAlbums) {
        hasMore = newAlbums != null && newAlbums.size() >= PAGE_SIZE;
    }

    /**
     * Replaces the shown list and overwrites the tag's cache with this page, so the list is back
     * to a single page.
     */
    private void replaceAlbums(AlbumWrap data) {
        this.albums.clear();
        this.albums.addAll(data.list);
        albumCache.saveAlbums(tagId, data.list);
        adapter.notifyDataSetChanged();
        page = 1;
    }

    /**
     * Each call adds one page to the count; whether the cache also gets the albums is left to the
     * caller.
     */
    private void appendAlbums(List<Album> additional) {
        this.albums.addAll(additional);
        adapter.notifyDataSetChanged();
        page += 1;
    }

    /**
     * The same string tags the next-page request and is passed to cancelWithScheme, so a
     * first-page result can drop a pending next page.
     */
    private String getLoadMoreTag() {
        return ApiClient.addScheme(CommonUtils.getGalleryApiPath(tagId)) + "loadMore";
    }

    public boolean isListAtTop() {
        // With no items the list never counts as at the top, so pulling to refresh stays off.
        if (endlessAdapter != null && endlessAdapter.getItemCount() != 0) {
            LinearLayoutManager layout = (LinearLayoutManager) recyclerView.getLayoutManager();
            // The first visible item must be at position 0 with its top not above the list, so a
            // partly scrolled first card still blocks the pull.
            return layout.findFirstVisibleItemPosition() < 1
                    && (recyclerView.getChildAt(0) != null && recyclerView.getChildAt(0).getTop() >= 0);
        } else {
            return false;
        }

    }

    public int getPagerPosition() {
        return pagerPosition;
    }

}
