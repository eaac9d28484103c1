/*
 * Shows one album as a scrolling list of image cards with a comment panel, reading the album, a
 * from-comment flag and its pager position from the fragment arguments. Images come from the album
 * itself, then from CacheManager, and only then from a "pub/gallery" request, whose result
 * AlbumLoadCallback writes back into the same Album instance. Whichever path finishes uses the
 * shared LoadingHelper and CommentPanel to show content and bind comments to the recycler. Card
 * clicks, favor and like actions, and RxBus events keep the album's counts, cache and adapter in
 * step.
 */
package com.tortatix.app.picisx.ui.detail;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.gson.reflect.TypeToken;
import com.tortatix.app.picisx.R;
import com.tortatix.app.picisx.core.cache.CacheManager;
import com.tortatix.app.picisx.core.image.PicIsXDraweeView;
import com.tortatix.app.picisx.core.lifecycle.RxFragment;
import com.tortatix.app.picisx.core.lifecycle.TopBarTemplateActivity;
import com.tortatix.app.picisx.core.listener.ScrollFlingListener;
import com.tortatix.app.picisx.core.util.FeatureSwitches;
import com.tortatix.app.picisx.endlessRecycleView.EndlessRecyclerAdapter;
import com.tortatix.app.picisx.model.Album;
import com.tortatix.app.picisx.model.Image;
import com.tortatix.app.picisx.net.ApiClient;
import com.tortatix.app.picisx.net.ApiResult;
import com.tortatix.app.picisx.net.ResultCode;
import com.tortatix.app.picisx.net.ResultListener;
import com.tortatix.app.picisx.ui.home.FavorActions;
import com.tortatix.app.picisx.ui.widget.CardCheckedLayout;
import com.tortatix.app.picisx.util.CommonUtils;
import com.tortatix.app.picisx.bus.RxBus;
import com.tortatix.app.picisx.bus.TaggedPair;
import com.tortatix.customview.ui.LoadingHelper;
import com.tortatix.customview.util.NetworkUtils;

import java.lang.ref.WeakReference;
import java.util.List;
import java.util.concurrent.TimeUnit;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;

public class AlbumDetailFragment extends RxFragment {

    /**
     * Delay handed to the comment panel's bind and delayed load; readArguments uses 0 instead when
     * the fragment is opened from a comment.
     */
    private static final int DEFAULT_SCROLL_DELAY = 2000;
    public static final int NO_PAGER_POSITION = -1;

    private Album album;

    private RecyclerView imageRecycler;
    private AlbumDetailAdapter imageAdapter;

    private EndlessRecyclerAdapter endlessAdapter;
    private LoadingHelper loadingHelper;
    private CommentPanel detailBar;

    private TipMobileLoadDialog mobileLoadDialog;

    private int scrollDelay = DEFAULT_SCROLL_DELAY;
    private boolean fromComment = false;
    /**
     * Stays -1 when the arguments carry no "inPagerPosition"; the value goes unchanged to the
     * adapter and to AlbumImagePreloader.
     */
    private int pagerPosition = NO_PAGER_POSITION;

    @Nullable
    @Override
    public View onCreateView(
            LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Must run first: setupRecycler builds the adapter from album and pagerPosition, and later
        // steps read album's fields, so an Album under "albumDetail" is required.
        readArguments();

        View rootView = inflater.inflate(R.layout.fragment_album_detail, null);
        initLoadingDialog();
        setupRecycler(rootView);

        // The helper attaches to imageRecycler, so setupRecycler has to have run already; it
        // starts with its loading view hidden.
        loadingHelper = new LoadingHelper(DetailClickListener.create(this));
        loadingHelper.attach(inflater, imageRecycler);
        loadingHelper.setLoadingVisible(false);

        // create comment panel.
        detailBar = new CommentPanel(rootView, inflater, (TopBarTemplateActivity) getActivity());
        return rootView;
    }

    /**
     * Re-runs the full load path, so a retry checks the in-memory album and the cache again before
     * requesting from the network.
     */
    final void onRetryClick(View view) {
        loadImages();
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Loading waits until here so the recycler, loading helper and comment panel from
        // onCreateView all exist before any result uses them.
        loadImages();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Delayed comment loading starts only for an album that reports at least one image and
        // whose panel can load more; resumeLoading below runs either way.
        if (album.totalImageNum > 0) {
            if (detailBar != null && detailBar.canLoadMore()) {
                detailBar.loadCommentsDelayed(scrollDelay);
            }
        }

        if (detailBar != null) {
            detailBar.resumeLoading();
        }
    }

    private void readArguments() {
        if (getArguments() != null) {
            album = (Album) getArguments().getSerializable("albumDetail");
            fromComment = getArguments().getBoolean("fromComment", false);
            // Example: opened from a comment, scrollDelay is 0 so comments bind without waiting;
            // otherwise it is DEFAULT_SCROLL_DELAY, 2000. With no arguments every field keeps its
            // default.
            scrollDelay = fromComment ? 0 : DEFAULT_SCROLL_DELAY;
            pagerPosition = getArguments().getInt("inPagerPosition", NO_PAGER_POSITION);
        }
    }

    private void setupRecycler(View root) {
        imageRecycler = (RecyclerView) root.findViewById(R.id.image_recycler);
        // Keeps up to 5 off-screen card views that can be reused without rebinding on short
        // back-and-forth scrolls.
        imageRecycler.setItemViewCacheSize(5);
        imageAdapter = new AlbumDetailAdapter(getActivity(), album, pagerPosition,
                DetailCallback.create(this));
        imageRecycler.setLayoutManager(new LinearLayoutManager(getActivity()));
        // The recycler's adapter is the endless wrapper around imageAdapter, so code that goes
        // through getAdapter(), as AlbumLoadCallback does, notifies the wrapper rather than
        // imageAdapter.
        endlessAdapter = new EndlessRecyclerAdapter(imageAdapter);
        imageRecycler.setAdapter(endlessAdapter);
        imageRecycler.addOnScrollListener(new ScrollFlingListener());
    }

    private void onCardAction(final int position, View view) {
        handleCardAction(position, view);
    }

    /**
     * Dispatches on the clicked view's id; position is only used in the favor branch, where it is
     * posted when the album ends up unfavored.
     */
    void handleCardAction(final int position, View view) {
        switch (view.getId()) {
            case R.id.card_img:
                handleImageClick((PicIsXDraweeView) view);
                break;
            case R.id.card_reply:
                detailBar.focusCommentInput();
                break;
            case R.id.card_favor: {
                FavorActions.onFavorClick(getActivity(), this, getChildFragmentManager(), album,
                        (CardCheckedLayout) view,
                        new FavorActions.FavorCallback() {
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
                                imageAdapter.notifyDataSetChanged();
                                if (!album.hasFavored) {
                                    // tell listeners the album at this position was unfavored
                                    RxBus.getInstance().post(
                                            new TaggedPair(28, position)
                                    );
                                }
                            }
                        });
                break;
            }
            case R.id.card_like:
                // Like toggling has no loading callback; the cards are redrawn as soon as
                // toggleLike returns.
                FavorActions.toggleLike(getActivity(), getChildFragmentManager(),
                        album, (CardCheckedLayout) view);
                imageAdapter.notifyDataSetChanged();
                break;
            default:
                break;
        }
    }

    private void handleImageClick(PicIsXDraweeView imageView) {
        // The toast does not return early; the image's state below still decides whether a load is
        // attempted while offline.
        if (!NetworkUtils.getInstance(getActivity()).isConnected()) {
            showToast(R.string.net_error_retry_tips);
        }

        switch (imageView.getStatue()) {
            case PicIsXDraweeView.STATE_LOADING:
            case PicIsXDraweeView.STATE_ERROR:
            case PicIsXDraweeView.STATE_CACHED:
                // Loading, failed and cached images all get load() again, while a pending click
                // goes through loadImage(), possibly behind the dialog.
                imageView.load();
                break;
            case PicIsXDraweeView.STATE_CLICK_PENDING:
                // Once autoPlayed is set, a pending click loads directly; otherwise the dialog
                // takes over and the dialog's positive button does the loading.
                if (!FeatureSwitches.autoPlayed) {
                    // One dialog instance is reused for every pending click in this fragment;
                    // showFor points it at the clicked view each time.
                    if (mobileLoadDialog == null) {
                        mobileLoadDialog = new TipMobileLoadDialog();
                    }
                    mobileLoadDialog.showFor(getChildFragmentManager(), imageView);
                    break;
                }
                imageView.loadImage();
                break;
            default:
                break;
        }
    }

    /**
     * load images for album.
     */
    private void loadImages() {
        // try to reuse the network responds, never try to request the album again if there is
        // already album images responds.

        if (CommonUtils.isCollectionEmpty(album.images)) {
            // Cache lookup is keyed by album id; an empty or missing list falls through to the
            // network request.
            List<Image> imageList = CacheManager.getInstance(getActivity()).getImages(album.id);
            if (CommonUtils.isCollectionEmpty(imageList)) {
                requestAlbumFromNetwork();
            } else {
                album.images = imageList;
                AlbumImagePreloader.getInstance(getActivity()).putAlbum(pagerPosition, album);
                // The count is taken from the cached list, so 8 cached images give totalImageNum
                // 8, which onResume and scrollToTail then read.
                album.totalImageNum = imageList.size();
                // Notifies the endless wrapper, which is the adapter the recycler actually uses.
                endlessAdapter.notifyDataSetChanged();
                showImages();
            }
        } else {
            showImages();
        }
    }

    private void requestAlbumFromNetwork() {
        // posts a request to refresh the album form network.
        AlbumLoadCallback loadCallback = new AlbumLoadCallback(getActivity(), album, loadingHelper,
                imageRecycler, detailBar, pagerPosition);
        // Set before the request is posted so the delay is in place when the callback binds the
        // comment panel; otherwise the callback holds 0.
        loadCallback.setScrollDelay(scrollDelay);

        // Sends gallery_id as a form field; the anonymous TypeToken subclass keeps the
        // ApiResult<Album> generic type so Gson can parse the reply.
        ApiClient.getInstance(getActivity()).request(this, "pub/gallery",
                new com.squareup.okhttp.FormEncodingBuilder().add("gallery_id", "" + album.id).build(),
                new TypeToken<ApiResult<Album>>() {
                }, loadCallback);
    }

    /**
     * Shared end of the in-memory and cache paths; the network path does the first two steps in
     * AlbumLoadCallback.notifyLoadFinished, and only this path schedules the scroll to the tail.
     */
    private void showImages() {
        loadingHelper.showContent();
        detailBar.bind(imageRecycler, scrollDelay, album.id);
        if (fromComment) {
            scheduleScroll();
        }
    }

    /**
     * The single true value is delivered 500 ms later on the Android main thread, where touching
     * the recycler is allowed.
     */
    private void scheduleScroll() {
        /*
         * Scroll to lists bottom it ther is a comment button clicked.
         */
        Observable.just(true).delay(500L, TimeUnit.MILLISECONDS, AndroidSchedulers.mainThread()).subscribe(DetailBooleanAction.create(this));
    }


    /**
     * Runs after a delay, so it checks the fragment is still added and the recycler exists; input
     * is ignored. Target is totalImageNum + 2, so 10 images scroll to position 12, and with no
     * image list it scrolls to 0.
     */
    void scrollToTail(Boolean input) {
        if (isAdded() && imageRecycler != null) {
            int dest = album.images == null ? 0 : album.totalImageNum + 2;
            CommonUtils.smoothScrollSafely(getActivity(), imageRecycler, dest);
        }
    }

    @Override
    protected void onEvent(Object event) {
        // Every event is cast to TaggedPair and routed by its tag; tags not listed here are
        // ignored.
        TaggedPair pair = (TaggedPair) event;
        switch (pair.getTag()) {
            /*
             * scroll back to the top
             */
            case 8:
                // Only a resumed page reacts, so other pages keep their scroll position.
                if (isResumed()) {
                    CommonUtils.smoothScrollSafely(getActivity(), imageRecycler, 0);
                }
                break;
            case 16: { // update the album counts.
                // Only the fragment whose album id matches reacts; it persists the new count
                // through CacheManager, redraws the cards and then posts tag 17.
                if ((Integer) pair.getFirst() == album.id) {
                    album.commentNum++;
                    CacheManager.getInstance(getActivity()).updateAlbum(album);
                    imageAdapter.notifyDataSetChanged();
                    RxBus.getInstance().post(new TaggedPair(17));
                }
            }
            break;
            case 23: { // update the album counts.
                // Mirror of tag 16 that subtracts one from the comment count for the matching
                // album.
                if ((Integer) pair.getFirst() == album.id) {
                    album.commentNum--;
                    CacheManager.getInstance(getActivity()).updateAlbum(album);
                    imageAdapter.notifyDataSetChanged();
                    RxBus.getInstance().post(new TaggedPair(17));
                }
            }
            break;
            case 26: // follow the pager to select.
                // Carries the pager position posted by ImagePagerAdapter.setPrimaryItem; the null
                // check covers events that arrive before setupRecycler has run.
                if (imageAdapter != null) {
                    imageAdapter.setCurrentPosition((Integer) pair.getFirst());
                }
                break;
            default:
                break;
        }
    }

    /**
     * Dismisses the comment panel's popups on back press.
     *
     * @return Always false, the back press is not consumed here.
     */
    public boolean handleBackPress() {
        if (detailBar != null) {
            detailBar.dismissPopups();
        }
        return false;
    }

    @Override
    public void onStop() {
        // Outstanding comment requests for this album are cancelled before the stop completes.
        if (detailBar != null) {
            detailBar.cancelCommentRequests(album.id);
        }

        super.onStop();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The dialog is dismissed and the field cleared so no dialog or view it references is kept
        // past destroy.
        if (mobileLoadDialog != null) {
            mobileLoadDialog.dismissSafely();
        }
        mobileLoadDialog = null;
    }


    /**
     * Holds every dependency weakly, so a reply that arrives after the fragment is gone keeps none
     * of its views alive, and the result is dropped if any reference was cleared.
     */
    private static class AlbumLoadCallback implements ResultListener<Album> {

        private int scrollDelay;
        private int pagerPosition;
        private WeakReference<Context> contextRef;
        private WeakReference<Album> albumRef;
        private WeakReference<LoadingHelper> loadingRef;
        private WeakReference<RecyclerView> recyclerRef;
        private WeakReference<CommentPanel> commentPanelRef;

        public AlbumLoadCallback(Context context, Album album,
                                 LoadingHelper helper, RecyclerView recyclerView, CommentPanel commentPanel, int pagerPosition) {
            this.contextRef = new WeakReference<>(context);
            this.albumRef = new WeakReference<>(album);
            this.loadingRef = new WeakReference<>(helper);
            this.recyclerRef = new WeakReference<>(recyclerView);
            this.commentPanelRef = new WeakReference<>(commentPanel);
            this.pagerPosition = pagerPosition;
        }

        /**
         * True only when all five weak references still resolve; a single cleared one skips every
         * UI and cache step.
         */
        private boolean referencesAlive() {
            return !CommonUtils.isReferenceEmpty(contextRef) &&
                    !CommonUtils.isReferenceEmpty(albumRef) &&
                    !CommonUtils.isReferenceEmpty(loadingRef) &&
                    !CommonUtils.isReferenceEmpty(recyclerRef) &&
                    !CommonUtils.isReferenceEmpty(commentPanelRef);
        }


        @Override
        public void onAlbumLoaded(Album albumInfo) {
            if (referencesAlive()) {
                // A reply without images goes through onLoadError with the default retry code and
                // message, so the user sees the error view instead of an empty list.
                if (CommonUtils.isCollectionEmpty(albumInfo.images)) {
                    onLoadError(ResultCode.Android.Error_default_retry.code,
                            ResultCode.Android.Error_default_retry.msg);
                } else {
                    // copyFrom updates the Album instance the fragment and its adapter already
                    // hold rather than swapping the reference; the preloader and cache are updated
                    // next, and the content is shown last.
                    updateCachedAlbum(albumInfo);
                    AlbumImagePreloader.getInstance(contextRef.get()).putAlbum(pagerPosition, albumInfo);
                    CacheManager.getInstance(contextRef.get()).updateAlbum(albumInfo);
                    CacheManager.getInstance(contextRef.get()).saveImages(albumInfo);
                    recyclerRef.get().getAdapter().notifyDataSetChanged();
                    notifyLoadFinished();
                }
            }

        }

        @Override
        public boolean onLoadError(int code, String msg) {
            if (referencesAlive()) {
                loadingRef.get().showErrorMessage(msg, R.drawable.favor_empty);
            }

            // Returns true on every call, whether or not the error view could be shown.
            return true;
        }


        public void setScrollDelay(int scrollDelay) {
            this.scrollDelay = scrollDelay;
        }

        private void updateCachedAlbum(Album refreshedAlbum) {
            albumRef.get().copyFrom(refreshedAlbum);
        }

        /**
         * Same steps as the fragment's showImages without the scroll to the tail; it relies on
         * referencesAlive having been checked just before.
         */
        private void notifyLoadFinished() {
            loadingRef.get().showContent();
            commentPanelRef.get().bind(recyclerRef.get(), scrollDelay, albumRef.get().id);
        }
    }
}
