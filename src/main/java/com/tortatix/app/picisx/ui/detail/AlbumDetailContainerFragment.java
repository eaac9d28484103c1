/*
 * Shows a swipeable pager of album detail pages. The "tag" argument picks the source: one album,
 * the favorites, or a subscription tag's cached albums. Only a subscription grows.
 * FragmentPageListener reports the primary page to onPageSelected, which starts loadMore near the
 * end. loadMore takes the next page from CacheManager or requests it from the server, and
 * AlbumLoadCallback either appends the result at once or holds it as a pending page until the last
 * item is shown. Tagged RxBus events switch the top bar handlers, and onStop posts the position
 * back on RxBus.
 */
package com.tortatix.app.picisx.ui.detail;

import android.os.Bundle;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.gson.reflect.TypeToken;
import com.squareup.okhttp.FormEncodingBuilder;
import com.squareup.okhttp.RequestBody;
import com.tortatix.app.picisx.R;
import com.tortatix.app.picisx.core.ViewHolder;
import com.tortatix.app.picisx.core.cache.CacheManager;
import com.tortatix.app.picisx.core.listener.DoubleClickListener;
import com.tortatix.app.picisx.core.lifecycle.TopBarFragment;
import com.tortatix.app.picisx.core.util.AppPreferences;
import com.tortatix.app.picisx.model.Album;
import com.tortatix.app.picisx.model.net.AlbumWrap;
import com.tortatix.app.picisx.net.ApiClient;
import com.tortatix.app.picisx.net.ApiResult;
import com.tortatix.app.picisx.net.ResultListener;
import com.tortatix.app.picisx.ui.share.ShareDialogFragment;
import com.tortatix.app.picisx.ui.widget.OverScrollViewPager;
import com.tortatix.app.picisx.util.CommonUtils;
import com.tortatix.app.picisx.util.TimeUtils;
import com.tortatix.app.picisx.bus.RxBus;
import com.tortatix.app.picisx.bus.TaggedPair;

import java.util.ArrayList;
import java.util.List;

public class AlbumDetailContainerFragment extends TopBarFragment implements View.OnClickListener {

    private static final String LOG_TAG = AlbumDetailContainerFragment.class.getSimpleName();
    /**
     * A load starts once the selected page is within this many pages of the last one; see
     * onPageSelected.
     */
    private static final int PRELOAD_COUNT = 3;
    /**
     * Sent as page_size with every server request for more albums.
     */
    private static final int PAGE_SIZE = 15;
    private OverScrollViewPager viewPager;
    private List<Album> albums;
    /**
     * A loaded page kept aside while the user was not on the last item; hasPendingPage marks it,
     * and onPageSelected appends it.
     */
    private List<Album> pendingAlbums;
    private boolean hasPendingPage;
    private ImagePagerAdapter pagerAdapter;
    private boolean fromComment;
    /**
     * Page fragment last reported as primary; interceptBackPressed casts it to
     * AlbumDetailFragment.
     */
    private Fragment currentFragment;

    private TipScrollDialogFragment tipDialog;

    /**
     * Initial pager item; it stays 0 for a single album.
     */
    private int startPosition;

    public static final int SOURCE_SINGLE = 0;
    public static final int SOURCE_LIST = 1;
    public static final int SOURCE_SUBSCRIBE = 2;
    /**
     * One of the SOURCE_ constants; it defaults to SOURCE_SUBSCRIBE when the "tag" argument is
     * absent.
     */
    private int sourceType;
    private String subscribeId;
    private CacheManager cache;
    /**
     * Number of pages already merged into albums; the next cached page looked up is
     * loadedPageCount + 1, and onStop reports this count.
     */
    private int loadedPageCount;

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // cache must be set before loadArguments, which reads the subscription's albums and page
        // count from it.
        cache = CacheManager.getInstance(getActivity());

        // The preloader is emptied first so that loadArguments can refill it from index 0.
        AlbumImagePreloader.getInstance(getActivity()).clear();
        loadArguments();

        View view = inflater.inflate(R.layout.fragment_album_detail_container, container, false);
        initViewPager(view);
        return view;
    }

    private void loadArguments() {
        if (getArguments() != null) {
            sourceType = getArguments().getInt("tag", SOURCE_SUBSCRIBE);
            // A single album is wrapped in a list; the preloader is not filled and startPosition
            // stays 0.
            if (sourceType == SOURCE_SINGLE) {
                Album album = (Album) getArguments().getSerializable("albumDetail");
                albums = new ArrayList<Album>();
                albums.add(album);
            } else {
                startPosition = getArguments().getInt("position", 0);
                fromComment = getArguments().getBoolean("fromComment", false);
                if (SOURCE_SUBSCRIBE == sourceType) {
                    subscribeId = getArguments().getString("subscribeId");
                    albums = cache.getAlbumsForTag(subscribeId);
                    loadedPageCount = cache.getPageCount(subscribeId);
                } else {
                    // Copying the favorites into a new ArrayList keeps later changes to albums off
                    // the returned list.
                    albums = new ArrayList<>(CacheManager.getInstance(getActivity()).getFavorites());
                }
                // Registers every starting album from index 0; pages loaded later are registered
                // at their own start index.
                AlbumImagePreloader.getInstance(getActivity()).putAlbums(0, albums);
            }
        }
    }


    private void initViewPager(View view) {
        viewPager = (OverScrollViewPager) view.findViewById(R.id.viewpager);
        viewPager.setOverScrollMode(View.OVER_SCROLL_ALWAYS);
        pagerAdapter = new ImagePagerAdapter(getActivity(), getChildFragmentManager(), albums, fromComment);
        // Only a subscription's list may still grow, until an empty server response ends it.
        pagerAdapter.setCanLoadMore(SOURCE_SUBSCRIBE == sourceType);
        viewPager.setAdapter(pagerAdapter);
        viewPager.setCurrentItem(startPosition);
        // Keeps one page on each side of the current one alive.
        viewPager.setOffscreenPageLimit(1);
        showTipIfNeeded();
        viewPager.setOverScrollListener(new OverScrollViewPager.OverScrollListener() {
            @Override
            public void onOverScrollRight() {
                if (sourceType != SOURCE_SINGLE) {
                    if (viewPager.getCurrentItem() == 0) {
                        showToast(R.string.is_first_page);
                    }
                }
            }

            @Override
            public void onOverScrollLeft() {
                if (sourceType != SOURCE_SINGLE) {
                    // The last item, for example item 14 when 15 albums are held.
                    if (viewPager.getCurrentItem() == (albums.size() - 1)) {
                        // Overscrolling past the last item asks for more. If more can load, a
                        // load starts; otherwise the end has been reached.
                        if (!pagerAdapter.canLoadMore()) {
                            showToast(R.string.is_last_page);
                        } else {
                            showToast(R.string.is_loading_pages);
                            loadMore(false, viewPager.getCurrentItem());
                        }
                    }
                }
            }
        });

        // FragmentPageListener passes each primary page back through callOnPageSelected.
        pagerAdapter.setOnPrimaryItemListener(FragmentPageListener.create(this));
    }

    private void onPageSelected(int position, Fragment fragment) {
        // A pending page is merged only when the last item becomes primary. For example, with 30
        // albums and position 29, the 15 pending albums make 45 and loadedPageCount goes up by
        // one.
        if (hasPendingPage && position == (pagerAdapter.getCount() - 1)) {
            albums.addAll(pendingAlbums);
            ++loadedPageCount;
            pagerAdapter.notifyDataSetChanged();
            pendingAlbums = null;
            hasPendingPage = false;
        } else if (!hasPendingPage && pagerAdapter.canLoadMore() && !pagerAdapter.isLoadingMore()) {
            if (position + PRELOAD_COUNT + 1 >= pagerAdapter.getCount()) {
                loadMore(false, position);
            }
        }

        // currentFragment is updated only while albums holds something, so back presses go to the
        // latest page.
        if (!CommonUtils.isCollectionEmpty(albums)) {
            currentFragment = fragment;
        }
    }

    @Override
    protected void onTopBarReady(ViewHolder holder) {
        // The share icon is always set, but it is shown and made clickable only when there are
        // albums.
        holder.cover.setImageResource(R.drawable.selector_share_1);
        if (!CommonUtils.isCollectionEmpty(albums)) {
            holder.cover.setVisibility(View.VISIBLE);
            holder.cover.setOnClickListener(this);

            holder.title.setText(R.string.detail);
        }
    }

    @Override
    protected void onEvent(Object arg) {
        // The payload is a TaggedPair. Tag 12 hands cover, badge and divider to the listener in
        // getFirst. Tag 13 restores this fragment's own handlers. Tag 27 passes an int and a
        // string to the preloader.
        TaggedPair pair = (TaggedPair) arg;
        switch (pair.getTag()) {
            case 12:
                topBar.cover.setOnClickListener((View.OnClickListener) pair.getFirst());
                topBar.cover.setImageResource(R.drawable.share_common_1);
                topBar.cover.setBackgroundResource(R.color.light_orange);

                topBar.badge.setOnClickListener((View.OnClickListener) pair.getFirst());
                topBar.badge.setBackgroundResource(R.color.light_orange);

                topBar.divider.setOnClickListener((View.OnClickListener) pair.getFirst());
                break;
            case 13:
                topBar.cover.setOnClickListener(this);

                topBar.cover.setImageResource(R.drawable.selector_share_1);
                topBar.cover.setBackgroundResource(R.drawable.selector_img_bg);

                // FragmentClickListener reaches the private onBackClick through callOnBackClick.
                topBar.badge.setOnClickListener(FragmentClickListener.create(this));
                topBar.badge.setBackgroundResource(R.drawable.selector_img_bg);

                topBar.divider.setOnClickListener(new DoubleClickListener());
                break;
            case 27:
                AlbumImagePreloader.getInstance(getActivity()).startImageLoad((int) pair.getFirst(), (String) pair.getSecond());
                break;
        }
    }

    private void onBackClick(View v) {
        getActivity().onBackPressed();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.top_right:
                // Shares the album at the current pager item, using its description, cover and
                // shareId.
                Album album = albums.get(viewPager.getCurrentItem());
                ShareDialogFragment fragment = new ShareDialogFragment();
                fragment.showShare(getActivity().getSupportFragmentManager(),
                        "ShareDialog",
                        album.description, album.cover, album.shareId);
                break;
        }
    }

    private void loadMore(boolean isRefresh, int requestPosition) {
        // loadingMore is set before a server request and cleared on success or error.
        if (!CommonUtils.isCollectionEmpty(albums) && !pagerAdapter.isLoadingMore()) {
            // The next cached page is tried first; this local list shadows the field, hence
            // this.albums below.
            List<Album> albums = cache.getAlbumPage(subscribeId, loadedPageCount + 1);
            if (!CommonUtils.isCollectionEmpty(albums)) {
                ++loadedPageCount;
                this.albums.addAll(albums);
                pagerAdapter.notifyDataSetChanged();
                pagerAdapter.setLoadingMore(false);
            } else {
                // Marked as loading before the request, so onPageSelected and overscroll do not
                // start a second load.
                pagerAdapter.setLoadingMore(true);
                long timeline = TimeUtils.toServerTime(System.currentTimeMillis());
                if (!CommonUtils.isCollectionEmpty(this.albums)) {
                    // The server pages by the publishTime of the last album held, in the time
                    // units the albums carry.
                    timeline = this.albums.get(this.albums.size() - 1).publishTime;
                }
                RequestBody body = new FormEncodingBuilder()
                        .add("tag_id", subscribeId + "")
                        .add("page_size", PAGE_SIZE + "")
                        .add("timeline", timeline + "")
                        .build();

                TypeToken<ApiResult<AlbumWrap>> token = new TypeToken<ApiResult<AlbumWrap>>() {
                };
                // The callback keeps requestPosition so it can tell whether the load was asked for
                // from the last item.
                ResultListener<AlbumWrap> listener = new AlbumLoadCallback(isRefresh, requestPosition);

                ApiClient.getInstance(getActivity())
                        .request(this, CommonUtils.getGalleryApiPath(subscribeId), body, token, listener);
            }
        }
    }

    @Override
    protected boolean interceptBackPressed() {
        // The current page handles back first; with no page recorded, the press is not
        // intercepted.
        return currentFragment != null ? ((AlbumDetailFragment) currentFragment).handleBackPress() : false;
    }

    private void showTipIfNeeded() {
        // The flag is saved before showing, so the tip appears at most once even if showing fails.
        if (!AppPreferences.getInstance(getActivity()).isScrollTipDisplayed()) {
            AppPreferences.getInstance(getActivity()).setScrollTipDisplayed(true);
            if (tipDialog == null) {
                tipDialog = new TipScrollDialogFragment();
            }
            tipDialog.show(getChildFragmentManager(), "tip");
        }
    }

    @Override
    public void onStop() {
        // A subscription posts tag 14 with a Message whose arg1 is the current item and arg2 is
        // loadedPageCount. A list posts tag 15 with the current item. A single album posts
        // nothing.
        if (sourceType == SOURCE_SUBSCRIBE) {
            Message message = Message.obtain();
            message.arg1 = viewPager.getCurrentItem();
            message.arg2 = loadedPageCount;
            RxBus.getInstance().post(new TaggedPair(14, message));
        } else if (sourceType == SOURCE_LIST) {
            RxBus.getInstance().post(new TaggedPair(15, viewPager.getCurrentItem()));
        }
        super.onStop();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // These are cleared after destroy; AlbumLoadCallback guards with isAdded and a null check.
        albums = null;
        viewPager = null;
        pagerAdapter = null;
    }

    // Let the listener classes reach the private handlers.
    static void callOnPageSelected(AlbumDetailContainerFragment fragment, int position, Fragment pageFragment) {
        fragment.onPageSelected(position, pageFragment);
    }

    static void callOnBackClick(AlbumDetailContainerFragment fragment, View view) {
        fragment.onBackClick(view);
    }

    /**
     * Handles a server page request made by loadMore, then clears the loading flag before using
     * the result.
     */
    private class AlbumLoadCallback implements ResultListener<AlbumWrap> {
        private boolean refresh;
        private int requestPosition;

        public AlbumLoadCallback(boolean refresh, int requestPosition) {
            this.refresh = refresh;
            this.requestPosition = requestPosition;
        }

        @Override
        public void onSuccess(AlbumWrap data) {
            // Responses arriving after the fragment is removed or destroyed are dropped.
            if (isAdded()) {
                pagerAdapter.setLoadingMore(false);
                if (data.count == 0) {
                    // An empty response means no more pages. This stops further loads, and
                    // overscroll then shows the last-page toast.
                    pagerAdapter.setCanLoadMore(false);
                } else {
                    // start is the index the new albums take, and the preloader registers them
                    // there. The page goes into the cache whether it is applied now or held.
                    int start = albums.size();
                    cache.appendAlbums(subscribeId, data.list);
                    AlbumImagePreloader.getInstance(getActivity()).putAlbums(start, data.list);
                    // The page is applied at once only if the load was asked for from the last
                    // item. With 15 albums, a request from item 14 appends now; a request from
                    // item 11, made by the early-load rule, is held as pending, and
                    // loadedPageCount grows only when it is applied.
                    if (requestPosition == (start - 1)) {
                        albums.addAll(data.list);
                        ++loadedPageCount;
                        pagerAdapter.notifyDataSetChanged();
                    } else {
                        hasPendingPage = true;
                        pendingAlbums = data.list;
                    }
                }
            }
        }

        @Override
        public boolean onError(int errCode, String errMsg) {
            boolean handled = false;
            // pagerAdapter is null after onDestroy, so an error arriving late is ignored here.
            if (pagerAdapter != null) {
                pagerAdapter.setLoadingMore(false);
            }
            // Every loadMore call in this class passes isRefresh false, so errors from these loads
            // are reported as handled.
            if (!refresh) {
                handled = true;
            }
            return handled;
        }
    }
}
