/*
 * Lists the locally stored drafts followed by the galleries fetched from the usr/my_galleries
 * endpoint, with pull-to-refresh, endless scrolling, an edit mode for deleting cards and a popup
 * showing a gallery's review message. onCreateView reads the drafts and builds the refresh,
 * loading and popup views. onActivityCreated then builds the adapter over the shared albums and
 * drafts lists and starts the first load. albumCallback replaces albums on a full reload, while
 * LoadMoreCallback appends a page keyed by the last album's creation time. Card taps go to
 * separate album and draft handlers, and the top-right Edit button stays enabled only while either
 * list has items.
 */
package com.tortatix.app.picisx.ui.contribution;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.squareup.okhttp.FormEncodingBuilder;
import com.tortatix.app.picisx.R;
import com.tortatix.app.picisx.util.CollectionUtils;
import com.tortatix.app.picisx.util.TimeFormatter;
import com.tortatix.app.picisx.core.TitleBarViews;
import com.tortatix.app.picisx.core.lifecycle.BaseActivity;
import com.tortatix.app.picisx.core.lifecycle.SwipeTopBarTemplateActivity;
import com.tortatix.app.picisx.core.lifecycle.TopBarFragment;
import com.tortatix.app.picisx.endlessRecycleView.EndlessRecyclerOnScrollListener;
import com.tortatix.app.picisx.endlessRecycleView.EndlessRecyclerAdapter;
import com.tortatix.app.picisx.endlessRecycleView.util.LoadingFooterHelper;
import com.tortatix.app.picisx.endlessRecycleView.weight.LoadingFooter;
import com.tortatix.app.picisx.model.Album;
import com.tortatix.app.picisx.model.Draft;
import com.tortatix.app.picisx.model.net.AlbumWrap;
import com.tortatix.app.picisx.net.ApiCallback;
import com.tortatix.app.picisx.net.ApiClient;
import com.tortatix.app.picisx.net.ApiResponse;
import com.tortatix.app.picisx.ui.gallery.GalleryManager;
import com.tortatix.app.picisx.ui.gallery.post.DraftSubmitter;
import com.tortatix.app.picisx.ui.gallery.post.PostGalleryFragment;
import com.tortatix.app.picisx.ui.widget.decoration.DividerItemDecoration;
import com.tortatix.app.picisx.ui.widget.HeaderView;
import com.tortatix.customview.CustomDialogFragment;
import com.tortatix.customview.ui.LoadingHelper;
import com.tortatix.customview.util.DisplayUtils;
import com.tortatix.customview.util.NetworkHelper;
import com.tortatix.refreshlib.pullToRefresh.PtrFrameLayout;
import com.tortatix.refreshlib.pullToRefresh.PtrHandler;

import java.util.ArrayList;
import java.util.List;

/**
 * My Album List Fragment
 */
public class MyGalleriesFragment extends TopBarFragment implements View.OnClickListener {
    /**
     * Page size sent with every request; a reply holding fewer items than this turns paging off
     * (see updateHasMore).
     */
    private static final int PAGE_SIZE = 20;
    // ui
    private RecyclerView recyclerView;
    private LoadingHelper loadingHelper;
    private AlbumAdapter adapter;
    private EndlessRecyclerAdapter endlessAdapter;

    private HeaderView headerView;
    private PtrFrameLayout ptrFrameLayout;

    private View overlayView;
    private View popView;
    private TextView popTipView;
    private PopupWindow popupWindow;
    // data
    private GalleryManager galleryManager;
    /**
     * AlbumAdapter is built over this same list, so in-place changes here show only after an
     * adapter notify.
     */
    private List<Album> albums = new ArrayList<>();
    /**
     * Filled by loadDrafts before the adapter is built. Adapter rows list drafts first, so album
     * rows are offset by this list's size.
     */
    private List<Draft> drafts;
    /**
     * Created on the first draft submit and reused afterwards; later submits only swap in new
     * photos and a new description.
     */
    private DraftSubmitter draftSubmitter;
    // draft whose submission is running; read by the shared submit callback
    private int submittingDraftPosition;
    // state
    private boolean hasMore;
    private boolean loadingMore = false;
    /**
     * While true, canRefresh refuses pulls and the adapter is told to show its edit controls.
     */
    private boolean editMode = false;

    /**
     * Opens this fragment inside a SwipeTopBarTemplateActivity, which is given the fragment class.
     */
    public static void start(Context context) {
        context.startActivity(SwipeTopBarTemplateActivity.createIntent(context, MyGalleriesFragment.class));
    }

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_album_my_list, container, false);
        recyclerView = (RecyclerView) view.findViewById(R.id.album_list);
        overlayView = view.findViewById(R.id.overlay);
        overlayView.setOnClickListener(this);
        // Drafts must be read here, before onActivityCreated builds the adapter and before any
        // isListEmpty check reads them.
        loadDrafts();
        initPullToRefresh(view);
        initLoadingHelper(inflater);
        initPopTip(inflater);
        return view;
    }

    private void initPullToRefresh(View view) {
        ptrFrameLayout = (PtrFrameLayout) view.findViewById(R.id.ptr_layout);
        ptrFrameLayout.setEnabledNextPtrAtOnce(false);
        ptrFrameLayout.setPtrHandler(new PtrHandler() {
            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                // A pull reloads the first page, and albumCallback replaces the whole albums list
                // with it.
                loadAlbums();
            }

            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
                return canRefresh();
            }
        });
        initHeader();
    }

    private void initLoadingHelper(LayoutInflater inflater) {
        // The error view's retry button reruns the first-page load.
        loadingHelper = new LoadingHelper(this::onRefreshClicked);
        loadingHelper.attach(inflater, recyclerView);
        loadingHelper.setShowLoading(false);
    }


    private void onRefreshClicked(View v) {
        loadAlbums();
    }

    private void initHeader() {
        headerView = new HeaderView(getActivity());
        // Installs the header only when the layout has none, so the PtrUIHandler is not registered
        // twice.
        if (ptrFrameLayout.getHeaderView() == null) {
            ptrFrameLayout.setHeaderView(headerView);
            ptrFrameLayout.addPtrUIHandler(headerView);
        }
    }

    /**
     * Allows a pull only outside edit mode, with albums loaded, and only when the list is scrolled
     * fully to the top: the first visible position is 0 and that view's top is at or below 0.
     * Example: a first item whose top is at -12 px is partly scrolled off, so the method returns
     * false.
     */
    private boolean canRefresh() {
        if (editMode || endlessAdapter == null || endlessAdapter.getItemCount() == 0 || CollectionUtils.isEmpty(albums)) {
            return false;
        }
        LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
        final int position = layoutManager.findFirstVisibleItemPosition();
        if (position >= 1) {
            return false;
        } else {
            final View firstItem = recyclerView.getChildAt(0);
            return firstItem != null && firstItem.getTop() >= 0;
        }
    }

    private void initPopTip(LayoutInflater inflater) {
        popView = inflater.inflate(R.layout.pop_tip, null);
        popTipView = (TextView) popView.findViewById(R.id.tv_pop_tip);
        // The popup is fixed at 140 dp wide and wraps its text in height; the last argument false
        // makes the window non-focusable.
        popupWindow = new PopupWindow(popView, DisplayUtils.dpToPx(getActivity(), 140.0F), ViewGroup.LayoutParams.WRAP_CONTENT, false);
        // Taps on the popup body or on its text reach onClick, which dismisses the window.
        popView.setOnClickListener(this);
        popTipView.setOnClickListener(this);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initTopBar();
        initRecyclerView();
        // The first load runs here, once the activity exists, because loadAlbums issues the
        // request through the hosting BaseActivity.
        loadAlbums();
    }

    private void initRecyclerView() {
        // list
        adapter = new AlbumAdapter(getActivity(), albums, drafts, new AlbumAdapter.OnCardActionListener() {
            @Override
            public void onDraftClick(int position, View view) {
                onDraftCardClick(position, view);
            }

            @Override
            public void onCardClick(int position, View view) {
                MyGalleriesFragment.this.onCardClick(position, view);
            }
        });
        // The endless adapter wraps AlbumAdapter so a loading footer can follow the cards, and
        // full redraws go through it.
        endlessAdapter = new EndlessRecyclerAdapter(adapter);
        recyclerView.setAdapter(endlessAdapter);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.addItemDecoration(new DividerItemDecoration(getActivity(), DividerItemDecoration.VERTICAL));
        recyclerView.addOnScrollListener(new EndlessRecyclerOnScrollListener() {
            @Override
            public void onLoadNextPage(View view) {
                super.onLoadNextPage(view);
                // Ignores further scroll-end events while a page is already loading, so only one
                // load-more request runs at a time.
                if (LoadingFooterHelper.getFooterState(recyclerView) != LoadingFooter.State.Loading) {
                    if (hasMore) {
                        LoadingFooterHelper.setFooterState(getActivity(), recyclerView, PAGE_SIZE, LoadingFooter.State.Loading, null);
                        loadMoreAlbums();
                    } else {
                        // With no more pages, the footer shows the end marker. When offline, it
                        // shows an error footer instead, and tapping it retries the page.
                        if (NetworkHelper.getInstance(getActivity()).isNetworkAvailable()) {
                            LoadingFooterHelper.setFooterState(getActivity(), recyclerView, PAGE_SIZE, LoadingFooter.State.TheEnd, null);
                        } else {
                            LoadingFooterHelper.setFooterState(getActivity(), recyclerView, PAGE_SIZE, LoadingFooter.State.NetWorkError, loadMoreClickListener);
                        }
                    }
                }
            }
        });
    }

    private void loadDrafts() {
        galleryManager = GalleryManager.getInstance(getActivity());
        // Read once from GalleryManager; galleryManager is also kept for later removeDraft calls.
        drafts = galleryManager.getDrafts(getActivity());
    }

    /**
     * Here position indexes albums; onDraftCardClick passes a draft index instead.
     */
    private void onCardClick(final int position, View view) {
        // Tapping the image opens the detail screen. The tip view toggles the review popup, and
        // delete asks for confirmation before calling the server.
        switch (view.getId()) {
            case R.id.card_img: {
                openAlbumDetail(position);

                break;
            }
            case R.id.card_tip: {
                if (popupWindow.isShowing()) {
                    popupWindow.dismiss();
                } else {
                    showTipPopup(position, view);
                }
                break;
            }
            case R.id.card_delete: {
                // position is final, so the dialog listener deletes the album that was tapped when
                // the dialog opened.
                showDeleteDialog(position, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        deleteAlbum(position);
                        dialog.dismiss();
                    }
                });
                break;
            }
        }
    }

    /**
     * Uses the same view ids as onCardClick but for draft cards: the image opens the draft for
     * editing, the tip submits it, and delete removes the local draft after confirmation.
     */
    private void onDraftCardClick(final int position, View view) {
        switch (view.getId()) {
            case R.id.card_img: {
                editDraft(position);
                break;
            }
            case R.id.card_tip: {
                submitDraft(position);
                break;
            }
            case R.id.card_delete: {
                showDeleteDialog(position, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        deleteDraft(position);
                        dialog.dismiss();
                    }
                });
                break;
            }
        }

    }

    /**
     * Records the draft index before submitting. On success, the shared callback deletes the draft
     * at that index and triggers a refresh so the new gallery is fetched. Example: submitting
     * draft 2 sets submittingDraftPosition to 2, and onSuccess later removes drafts[2].
     */
    private void submitDraft(final int position) {
        final Draft draft = drafts.get(position);
        submittingDraftPosition = position;
        if (draftSubmitter == null) {
            draftSubmitter = new DraftSubmitter(draft.photos, new ApiCallback<Object>() {
                @Override
                public void onSuccess(Object result) {
                    deleteDraft(submittingDraftPosition);
                    ptrFrameLayout.autoRefresh();
                }

                @Override
                public boolean onError(int errCode, String errString) {
                    return false;
                }
            });
        } else {
            // The existing submitter's callback already reads submittingDraftPosition, so only the
            // photos need replacing.
            draftSubmitter.setPhotos(draft.photos);
        }
        draftSubmitter.setDescription(draft.description);
        // Casts the host to BaseActivity, so this fragment must be hosted by one.
        draftSubmitter.submit((BaseActivity) getActivity());
    }

    /**
     * Opens the post screen preloaded with the draft's photos and passes tag 1 in the bundle.
     */
    private void editDraft(final int position) {
        Draft draft = drafts.get(position);
        Bundle bundle = new Bundle();
        bundle.putInt("tag",1);
        PostGalleryFragment.startWithPhotos(getActivity(),draft.photos,bundle);
    }

    /**
     * Album and draft deletes share this confirmation dialog. The negative button has no listener
     * and just closes it.
     */
    private void showDeleteDialog(final int position, DialogInterface.OnClickListener onDeleteClick) {
        new CustomDialogFragment.Builder(getActivity())
                .setTitle(getString(R.string.delete_title))
                .setMessage(getString(R.string.tip_delete_gallery))
                .setNegativeButton(getActivity().getString(R.string.message_delete_negative), null)
                .setPositiveButton(getActivity().getString(R.string.message_delete_positive), onDeleteClick)
                .setCancelable(true)
                .create()
                .show(getFragmentManager(), "deleteDialog");
    }

    private void deleteAlbum(final int position) {
        // Out-of-range positions are ignored instead of throwing.
        if (position < albums.size()) {
            Album album = albums.get(position);
            // The gallery id is sent as a string form field, and the local list changes only after
            // the server reports success.
            ApiClient.getInstance(getActivity()).request(this, "usr/del_gallery", new FormEncodingBuilder().add("gallery_id", album.id + "").build(),
                    new TypeToken<ApiResponse<Object>>() {
                    }, new ApiCallback<Object>() {
                        @Override
                        public void onSuccess(Object result) {
                            albums.remove(position);
                            // Drafts occupy the first adapter rows, so album i sits at row i +
                            // drafts.size(); with 3 drafts, album 0 is row 3.
                            adapter.notifyItemRemoved(position + drafts.size());
                            if (isListEmpty()) {
                                showEmptyView();
                            }
                        }

                        @Override
                        public boolean onError(int errCode, String errString) {
                            return false;
                        }
                    });
        }
    }

    private void deleteDraft(final int position) {
        // Removes the draft from GalleryManager's store and from the in-memory list, then shows
        // the empty view if both lists are now empty.
        if (position < drafts.size()) {
            Draft draft = drafts.get(position);
            galleryManager.removeDraft(draft.getKey());
            drafts.remove(position);
            adapter.notifyItemRemoved(position);
            if (isListEmpty()) {
                showEmptyView();
            }
            // Refreshes the Edit button, which becomes disabled once both lists are empty.
            updateEditButton();
        }
    }

    private void showTipPopup(final int position,View view) {
        // The overlay catches outside taps, which go to onClick and close the popup through
        // hideTipPopup.
        overlayView.setVisibility(View.VISIBLE);
        popTipView.setText(albums.get(position).getReviewMsg());
        // Places the popup to the right of the anchor (x = 10 dp + anchor width) and lifts it by
        // the anchor's height plus 3 dp, so its top sits 3 dp above the anchor's top edge.
        // Example: a 40 px anchor, with dpToPx giving 20 and 6, yields offsets 60 and -46.
        popupWindow.showAsDropDown(view, DisplayUtils.dpToPx(getActivity(), 10.0F) + view.getWidth(), -(DisplayUtils.dpToPx(getActivity(), 3.0F) + view.getHeight()));
        // Edit stays disabled while the popup is up; hideTipPopup re-enables it.
        titleBarViews.textTopRight.setClickable(false);
        titleBarViews.textTopRight.setEnabled(false);
    }

    private void openAlbumDetail(int position) {
        Bundle bundle = new Bundle();
        bundle.putInt("tag", 1);
        bundle.putSerializable("albumDetail", albums.get(position));
        bundle.putBoolean("fromComment", false);
        // A Bundle holds one value per key, so this put replaces the earlier "tag" and the detail
        // screen receives 0.
        bundle.putInt("tag", 0);
        SingleDetailActivity.startDetail(getActivity(), bundle);
    }

    /**
     * Sends no timeline, so the server returns the first page, and albumCallback replaces the list
     * with it.
     */
    private void loadAlbums() {
        ApiClient
                .getInstance(getActivity())
                .request((BaseActivity) getActivity(), "usr/my_galleries",
                        new FormEncodingBuilder().add("page_size", PAGE_SIZE + "").build(),
                        new TypeToken<ApiResponse<AlbumWrap>>() {
                        },
                        albumCallback);
    }

    /**
     * Pages by the createTime of the last loaded album, so albums must not be empty. The tagged
     * request is kept apart from the first-page request.
     */
    private void loadMoreAlbums() {
        ApiClient
                .getInstance(getActivity())
                .requestWithTag((BaseActivity) getActivity(), "usr/my_galleries",
                        new FormEncodingBuilder().add("page_size", PAGE_SIZE + "")
                                .add("timeline", albums.get(albums.size() - 1).createTime + "")
                                .build(),
                        new TypeToken<ApiResponse<AlbumWrap>>() {
                        },
                        new LoadMoreCallback(), false, getLoadMoreTag());
    }


    @Override
    protected void initTitleBar(TitleBarViews titleViews) {
        // The top-right text button toggles between Edit and Complete.
        titleViews.textTopRight.setVisibility(View.VISIBLE);
        titleViews.textTopRight.setText(R.string.edit);
        titleViews.textTopRight.setOnClickListener(this);
        titleViews.textTopCenter.setText(R.string.my_galleries);
    }

    @Override
    protected void handleTopBarData(Object data) {

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.overlay:
                hideTipPopup();
                break;
            case R.id.text_top_right:
                toggleEditMode();
                break;
            // Taps on the popup body or its text close the popup window if it is showing.
            case R.id.view_pop_tip:
            case R.id.tv_pop_tip:
                if (popupWindow.isShowing()) {
                    popupWindow.dismiss();
                }
                break;
            default:
                break;
        }
    }

    /**
     * Reverses showTipPopup: closes the window, hides the overlay and re-enables the top-right
     * button.
     */
    private void hideTipPopup() {
        if (popupWindow.isShowing()) {
            popupWindow.dismiss();
        }
        overlayView.setVisibility(View.GONE);
        titleBarViews.textTopRight.setClickable(true);
        titleBarViews.textTopRight.setEnabled(true);
    }

    /**
     * Switches edit mode, relabels the button and tells the adapter; while the mode is on,
     * canRefresh blocks pulls.
     */
    private void toggleEditMode() {
        editMode = !editMode;
        titleBarViews.textTopRight.setText(editMode ? R.string.complete : R.string.edit);
        adapter.setEditMode(editMode);
    }

    /**
     * Stops the pull-to-refresh spinner; both outcomes of albumCallback call this.
     */
    public void finishRefresh() {
        ptrFrameLayout.refreshComplete();
    }

    private void onDataReloaded() {
        // Returns the footer to Normal after a load-more page has been drawn.
        LoadingFooterHelper.updateFooterState(recyclerView, LoadingFooter.State.Normal);
    }

    private String getLoadMoreTag() {
        // Builds a request tag from the full endpoint URL plus a suffix, distinct from the plain
        // first-page request.
        return ApiClient.buildUrl("usr/my_galleries") + "loadMore";
    }

    private void updateHasMore(List<Album> moreAlbums) {
        // True when the list is null or holds a full page. Example: 20 items keep paging on, while
        // 7 items stop it.
        hasMore = moreAlbums == null || moreAlbums.size() >= PAGE_SIZE;
    }

    private void showEmptyView() {
        // The empty view's button calls onBackPressed on the host activity.
        loadingHelper.showEmpty(getString(R.string.have_nothing), getResources().getDrawable(R.drawable.favor_empty),
                getString(R.string.post_right_now), this::onBackClicked);
        // Resets the label to Edit, since the last item may have been deleted in edit mode.
        // updateEditButton then disables the button.
        titleBarViews.textTopRight.setText(getString(R.string.edit));
        updateEditButton();
    }

    private void onBackClicked(View view){
        getActivity().onBackPressed();
    }
    // callback

    private ApiCallback<AlbumWrap> albumCallback = new ApiCallback<AlbumWrap>() {
        @Override
        public void onSuccess(AlbumWrap result) {
            // Skips the view work when the fragment is not attached, since getString and resources
            // need an attached fragment.
            if (isAdded()) {
                finishRefresh();
                // A reload replaces the list wholesale, and hasMore is recomputed from this page
                // alone.
                albums.clear();
                albums.addAll(result.list);
                updateHasMore(result.list);
                if (isListEmpty()) {
                    showEmptyView();
                    // The early return skips the trailing updateEditButton, which showEmptyView
                    // has already run.
                    return;
                } else {
                    endlessAdapter.notifyDataSetChanged();
                    loadingHelper.showContent();
                }
            }
            updateEditButton();
        }

        @Override
        public boolean onError(int errCode, String errString) {
            // An error over an empty list shows the error view with its retry button. Over
            // existing data, the content stays and only the spinner stops.
            if (isListEmpty()) {
                loadingHelper.showError(errString);
            } else {
                loadingHelper.showContent();
                finishRefresh();
            }
            updateEditButton();
            return true;
        }
    };
    /**
     * Retry handler for the error footer: shows Loading again and reissues the same next-page
     * request.
     */
    private View.OnClickListener loadMoreClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            LoadingFooterHelper.setFooterState(getActivity(), recyclerView, PAGE_SIZE, LoadingFooter.State.Loading, null);
            loadMoreAlbums();
        }
    };

    /**
     * Disables Edit and dims it to half opacity when neither albums nor drafts have items.
     */
    private void updateEditButton() {
        if (isListEmpty()) {
            titleBarViews.textTopRight.setEnabled(false);
            titleBarViews.textTopRight.setAlpha(0.5f);
        } else {
            titleBarViews.textTopRight.setEnabled(true);
            titleBarViews.textTopRight.setAlpha(1f);
        }
    }



    @Override
    public void onResume() {
        super.onResume();
        // Rechecks the Edit button's state each time the fragment resumes.
        updateEditButton();
    }

    private boolean isListEmpty(){
        // Empty only when both lists are empty, so drafts alone keep the content and the Edit
        // button active.
        return CollectionUtils.isEmpty(albums) && CollectionUtils.isEmpty(drafts);
    }

    /**
     * Handles a page requested by loadMoreAlbums.
     */
    private class LoadMoreCallback implements ApiCallback<AlbumWrap> {

        @Override
        public void onSuccess(AlbumWrap result) {
            // Appends the page before checking it and recomputes hasMore. An empty page while
            // loadingMore is false shows the end footer without redrawing the list.
            albums.addAll(result.list);
            updateHasMore(result.list);
            if (CollectionUtils.isEmpty(result.list) && !loadingMore) {
                LoadingFooterHelper.setFooterState(getActivity(), recyclerView, PAGE_SIZE, LoadingFooter.State.TheEnd, null);
            } else {
                endlessAdapter.notifyDataSetChanged();
                loadingHelper.showContent();
                if (loadingMore) {
                    onDataReloaded();
                } else {
                    LoadingFooterHelper.updateFooterState(recyclerView, LoadingFooter.State.Normal);
                }
                loadingMore = false;
                updateEditButton();
            }
        }

        @Override
        public boolean onError(int errCode, String errString) {
            // Clears loadingMore and shows an error footer whose tap retries through
            // loadMoreClickListener.
            loadingMore = false;
            LoadingFooterHelper.setFooterState(getActivity(), recyclerView, PAGE_SIZE, LoadingFooter.State.NetWorkError, loadMoreClickListener);
            updateEditButton();
            return true;
        }
    }
}
