/*
 * Shows the user's favorite albums as a card list with endless scrolling, backed by CacheManager.
 * Cached favorites are shown first in onActivityCreated, then loadFavorites fetches the first page
 * and replaces the cache. Scrolling to the end calls loadMore, which asks for the next page
 * starting at the current list size and appends it. Removing a favorite goes through a
 * confirmation dialog and FavorActions; when fewer than PAGE_SIZE - 3 albums remain, a refill
 * request starts, tracked by loadingMore and cancellable by tag. Card clicks arrive through
 * ItemActionListener, and RxBus events scroll or refresh the list.
 */
package com.tortatix.app.picisx.ui.favor;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.gson.reflect.TypeToken;
import com.squareup.okhttp.FormEncodingBuilder;
import com.tortatix.app.picisx.R;
import com.tortatix.app.picisx.bus.RxBus;
import com.tortatix.app.picisx.bus.TaggedPair;
import com.tortatix.app.picisx.core.ViewHolder;
import com.tortatix.app.picisx.core.cache.CacheManager;
import com.tortatix.app.picisx.core.lifecycle.BaseActivity;
import com.tortatix.app.picisx.core.lifecycle.TopBarFragment;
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
import com.tortatix.app.picisx.ui.home.AlbumCardAdapter;
import com.tortatix.app.picisx.ui.home.FavorActions;
import com.tortatix.app.picisx.ui.home.HomeMenuController;
import com.tortatix.app.picisx.ui.widget.CardCheckedLayout;
import com.tortatix.app.picisx.ui.widget.recycler.DividerItemDecoration;
import com.tortatix.app.picisx.util.CommonUtils;
import com.tortatix.customview.CustomDialogFragment;
import com.tortatix.customview.ui.LoadingHelper;
import com.tortatix.customview.util.NetworkHelper;

import java.util.List;

/**
 * <br>
 * 我的喜欢
 */
public class AlbumFavorFragment extends TopBarFragment {
    /**
     * Number of items requested per page. It is also the cut-off for hasMore and the base of the
     * refill threshold.
     */
    private static final int PAGE_SIZE = 20;

    private RecyclerView recyclerView;
    private AlbumCardAdapter adapter;
    private EndlessRecyclerAdapter endlessAdapter;

    /**
     * Read from the cache in onActivityCreated and handed to the adapter. It is indexed by adapter
     * position for card actions and gives the from_index offset in loadMore.
     */
    private List<Album> albums;
    private CacheManager dataManager;

    /**
     * Reset to true on each onResume and cleared after the first like or removal posts tag 18, so
     * that event goes out at most once per resume.
     */
    private boolean showLikeTip = true;
    /**
     * True only while a refill started by a removal is pending. It keeps the progress dialog up,
     * changes how LoadMoreCallback finishes, and marks a request to cancel on the next removal.
     */
    private boolean loadingMore = false;
    /**
     * Set by updateHasMore from the size of the last page received.
     */
    private boolean hasMore;
    private LoadingHelper loadingHelper;

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View layout = inflater.inflate(R.layout.fragment_album_favor, container, false);
        dataManager = CacheManager.getInstance(getActivity());
        recyclerView = (RecyclerView) layout.findViewById(R.id.album_list);
        initLoading(inflater, (ViewGroup) layout);
        return layout;
    }

    /**
     * The helper wraps the list view and starts with its loading state hidden; its reload button
     * calls onRetry.
     */
    private void initLoading(LayoutInflater inflater, ViewGroup container) {
        loadingHelper = new LoadingHelper(ReloadClickListener.create(this));
        loadingHelper.attach(inflater, recyclerView);
        loadingHelper.setLoadingVisible(false);
    }

    void onRetry(View view) {
        loadFavorites();
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initLoadingDialog();
        // Cached favorites are shown at once, and the network result from loadFavorites below
        // refreshes them.
        albums = dataManager.getFavorites();
        if (!CommonUtils.isCollectionEmpty(albums)) {
            loadingHelper.showContent();
            updateHasMore(albums);
        }
        // The card adapter is wrapped by EndlessRecyclerAdapter, so data change notifications go
        // to endlessAdapter.
        adapter = new AlbumCardAdapter(getActivity(), albums, ItemActionListener.create(this), AlbumCardAdapter.MODE_FAVORITES);
        endlessAdapter = new EndlessRecyclerAdapter(adapter);
        recyclerView.setAdapter(endlessAdapter);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.addItemDecoration(new DividerItemDecoration(getActivity(), DividerItemDecoration.VERTICAL));
        recyclerView.addOnScrollListener(new EndlessRecyclerOnScrollListener() {
            @Override
            public void onLoadNextPage(View loadingView) {
                super.onLoadNextPage(loadingView);
                // Returns early when the footer already shows Loading, so repeated scroll
                // callbacks do not start a second request for the same page.
                LoadingFooter.State state = FooterHelper.getFooterState(recyclerView);
                if (state == LoadingFooter.State.Loading) {
                    return;
                }
                if (hasMore) {
                    FooterHelper.showFooter(getActivity(), recyclerView, PAGE_SIZE, LoadingFooter.State.Loading, null);
                    loadMore();
                } else {//没有更多了
                    // With no more pages, the footer shows TheEnd when the network is up.
                    // Otherwise it shows a network error with retryListener, which calls loadMore
                    // again.
                    if (NetworkHelper.getInstance(getActivity()).isNetworkAvailable()) {
                        FooterHelper.showFooter(getActivity(), recyclerView, PAGE_SIZE, LoadingFooter.State.TheEnd, null);
                    } else {
                        FooterHelper.showFooter(getActivity(), recyclerView, PAGE_SIZE, LoadingFooter.State.NetWorkError, retryListener);
                    }
                }
            }
        });
        loadFavorites();
    }

    void handleItemAction(int position, View itemView) {
        handleItemClick(position, itemView);
    }

    @Override
    public void onResume() {
        super.onResume();
        showLikeTip = true;
    }

    /**
     * Requests only the first page: page_size is sent without from_index.
     */
    private void loadFavorites() {
        ApiClient.getInstance(getActivity()).request((BaseActivity) getActivity(), "usr/favorites", new FormEncodingBuilder().add("page_size", PAGE_SIZE + "").build(), new TypeToken<ApiResult<AlbumWrap>>() {
        }, netCallback);
    }

    private ResultListener<AlbumWrap> netCallback = new ResultListener<AlbumWrap>() {

        @Override
        public void onSuccess(AlbumWrap result) {
            // The reply can arrive after the fragment is detached, when its views and activity can
            // no longer be used, so it is dropped.
            if (!isAdded()) {
                return;
            }
            updateHasMore(result.list);
            // An empty first page shows the empty view. A non-empty one replaces the cached
            // favorites and the list is redrawn.
            if (CommonUtils.isCollectionEmpty(result.list)) {
                showEmptyView();
            } else {
                dataManager.replaceFavorites(result.list);
                endlessAdapter.notifyDataSetChanged();
                loadingHelper.showContent();
            }
        }

        @Override
        public boolean onFailure(int errorCode, String message) {
            // A failed refresh keeps the content when cached albums exist and only shows the retry
            // message over an empty list.
            if (CommonUtils.isCollectionEmpty(albums)) {
                loadingHelper.showRetryMessage(message);
            } else {
                loadingHelper.showContent();
            }
            return true;
        }

    };

    @Override
    protected int[] getEventTypes() {
        return new int[]{15};
    }

    @Override
    public void onTopBarReady(ViewHolder holder) {
        holder.title.setText(R.string.favor);
        holder.cover.setVisibility(View.GONE);
    }

    @Override
    protected void onEvent(Object event) {
        TaggedPair pair = (TaggedPair) event;
        switch (pair.getTag()) {
            case 15://滑动到某处
                // The first element of a tag 15 event carries the adapter position as an Integer.
                // The event is removed once handled.
                int pos = (Integer) pair.getFirst();
                recyclerView.scrollToPosition(pos);
                removeEvent(pair);
                break;
            // Tag 28 redraws the cards, and tag 8 smooth-scrolls back to the top.
            case 28:
                adapter.notifyDataSetChanged();
                break;
            case 8:
                CommonUtils.smoothScrollSafely(getActivity(), recyclerView, 0);
                break;
        }
    }

    private void handleItemClick(int pos, View view) {
        Bundle bundle = null;
        switch (view.getId()) {
            // Removing a favorite needs confirmation; CancelFavorListener carries pos and the card
            // view into onCancelFavorConfirmed.
            case R.id.card_favor:
                new CustomDialogFragment.Builder(getActivity())
                        .setCustomLayout(R.layout.dialog_cancel_favor_notify)
                        .setNegativeButton(getActivity().getString(R.string.cancel), null)
                        .setPositiveButton(getActivity().getString(R.string.confirm), CancelFavorListener.create(this, pos, view))
                        .setCancelable(true)
                        .create().show(getFragmentManager(), "LogoutDialog");
                break;
            // A tap on the image opens the detail screen. A tap on reply opens it through
            // openAlbumDetail with fromComment set.
            case R.id.card_img:
                bundle = new Bundle();
                bundle.putSerializable("albumDetail", albums.get(pos));
                bundle.putInt("tag", 1);
                bundle.putInt("position", pos);
                startActivity(AlbumDetailContainerActivity.newIntent(getActivity(), bundle));
                break;
            case R.id.card_share:
                FavorActions.share(getChildFragmentManager(), albums.get(pos));
                break;
            case R.id.card_reply:
                openAlbumDetail(pos, true);
                break;
            case R.id.card_like:
                FavorActions.toggleLike(getActivity(), getChildFragmentManager(), albums.get(pos), (CardCheckedLayout) view);
                if (showLikeTip) {
                    RxBus.getInstance().post(new TaggedPair(18));
                    showLikeTip = false;
                }
                // The like toggle changes the card's state, so the whole list is notified after
                // it.
                endlessAdapter.notifyDataSetChanged();
                break;
        }
    }

    final void onCancelFavorConfirmed(int pos, View cardView, DialogInterface dialog, int which) {
        dialog.dismiss();
        // A refill still pending from an earlier removal is cancelled by its tag, because its
        // from_index was taken from the list size before this removal.
        if (loadingMore) {
            ApiClient.getInstance(getActivity()).cancelWithScheme(getLoadMoreTag());
        }
        FavorActions.onFavorClick(getActivity(), this, getChildFragmentManager(), albums.get(pos), (CardCheckedLayout) cardView, new FavorActions.FavorCallback() {
            @Override
            public void onStart() {
                showLoading(getString(R.string.loading), true);
            }

            @Override
            public void onFinish() {
                // While a refill runs, the dialog stays up; LoadMoreCallback hides it when the
                // page arrives.
                if (!loadingMore) {
                    hideLoading();
                }
                // Counts through endlessAdapter; when nothing is left, the empty view replaces the
                // list.
                if (endlessAdapter.getItemCount() == 0) {
                    showEmptyView();
                }
            }

            @Override
            public void onSuccess(Album album) {
                endlessAdapter.notifyItemRemoved(pos);
                if (showLikeTip) {
                    RxBus.getInstance().post(new TaggedPair(18));
                    showLikeTip = false;
                }
                // The refill threshold is PAGE_SIZE - 3 = 17. With 16 albums left, the next page
                // is requested at once instead of waiting for a scroll.
                if (albums.size() < PAGE_SIZE - 3) {//剩余不足时直接加载下一页
                    loadingMore = true;
                    loadMore();
                }
            }
        });
    }

    /**
     * Uses the same extras as the image click, plus fromComment to open at the comment area.
     */
    private void openAlbumDetail(int pos, boolean onCommentArea) {
        Bundle bundle = new Bundle();
        bundle.putSerializable("albumDetail", albums.get(pos));
        bundle.putInt("tag", 1);
        bundle.putInt("position", pos);
        bundle.putBoolean("fromComment", onCommentArea);
        startActivity(AlbumDetailContainerActivity.newIntent(getActivity(), bundle));
    }

    private void showEmptyView() {
        loadingHelper.showEmptyDetailed(getString(R.string.no_favor), getResources().getDrawable(R.drawable.favor_empty), getString(R.string.jump_to_home), BackClickListener.create(this));
    }

    /**
     * Closes the home menu before leaving, so it is not left open on the screen returned to; a home
     * that is gone has released its menu.
     */
    void goBackHome(View v) {
        if (HomeMenuController.peekInstance() != null) {
            HomeMenuController.peekInstance().closeMenuIfOpen();
        }
        getActivity().onBackPressed();
    }

    /**
     * Footer retry shows Loading again and repeats loadMore with the current offset.
     */
    private View.OnClickListener retryListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            FooterHelper.showFooter(getActivity(), recyclerView, PAGE_SIZE, LoadingFooter.State.Loading, null);
            loadMore();
        }
    };

    /**
     * from_index is the number of albums already listed: with 20 listed, the request starts at
     * index 20 for 20 more. The tag lets onCancelFavorConfirmed cancel it.
     */
    private void loadMore() {
        ApiClient.getInstance(getActivity()).request((BaseActivity)getActivity(), "usr/favorites", new FormEncodingBuilder().add("page_size", PAGE_SIZE + "").add("from_index", albums.size() + "").build(), new TypeToken<ApiResult<AlbumWrap>>() {
        }, new LoadMoreCallback(), false, getLoadMoreTag());
    }

    private String getLoadMoreTag() {
        return ApiClient.addScheme("usr/favorites") + "loadMore";
    }

    /**
     * A full page (size >= 20) or a null list means more may follow: 20 gives true, and 7 gives
     * false.
     */
    private void updateHasMore(List<Album> result) {
        hasMore = result == null || result.size() >= PAGE_SIZE;
    }

    /**
     * Handles pages for both scroll loading and removal refills; loadingMore decides which finish
     * applies.
     */
    private class LoadMoreCallback implements ResultListener<AlbumWrap> {

        @Override
        public void onSuccess(AlbumWrap result) {
            updateHasMore(result.list);
            // An empty page from scroll loading just ends the list. A refill goes on even when
            // empty, so the dialog is hidden and loadingMore is reset.
            if (CommonUtils.isCollectionEmpty(result.list) && !loadingMore) {//无更多数据
                FooterHelper.showFooter(getActivity(), recyclerView, PAGE_SIZE, LoadingFooter.State.TheEnd, null);
            } else {
                dataManager.appendFavorites(result.list);
                endlessAdapter.notifyDataSetChanged();
                // After a refill the list may still be empty, and then the empty view is shown.
                if (CommonUtils.isCollectionEmpty(albums)) showEmptyView(); else loadingHelper.showContent();
                if (loadingMore) {
                    hideLoading();
                } else {
                    FooterHelper.setFooterState(recyclerView, LoadingFooter.State.Normal);
                }
                loadingMore = false;
            }
        }

        @Override
        public boolean onFailure(int errorCode, String message) {
            // Resets loadingMore so a failed refill is not cancelled later, and shows a retry
            // footer.
            loadingMore = false;
            FooterHelper.showFooter(getActivity(), recyclerView, PAGE_SIZE, LoadingFooter.State.NetWorkError, retryListener);
            return true;
        }
    }
}
