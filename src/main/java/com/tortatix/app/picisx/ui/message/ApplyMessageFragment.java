/*
 * Shows the signed-in user's reply messages as a paged list loaded from "usr/replies", with
 * pull-to-refresh and retry reloading the first page and scrolling to the end fetching the next
 * page. Each later page continues from the createTime of the last loaded message. The fragment
 * owns one messages list that is shared with ApplyMessageAdapter; the callbacks change it in place
 * and then notify the adapter. Buttons on an item can delete the message through a confirmation
 * dialog and "usr/hide_replies", post an apply event when logged in, or open the message's album
 * from the cache or from "pub/gallery".
 */
package com.tortatix.app.picisx.ui.message;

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
import com.squareup.okhttp.RequestBody;
import com.tortatix.app.picisx.R;
import com.tortatix.app.picisx.util.CollectionUtils;
import com.tortatix.app.picisx.util.TimeFormatter;
import com.tortatix.app.picisx.util.event.BusEvent;
import com.tortatix.app.picisx.util.event.EventBus;
import com.tortatix.app.picisx.core.cache.AlbumCacheManager;
import com.tortatix.app.picisx.core.account.AccountSession;
import com.tortatix.app.picisx.core.device.DeviceInfo;
import com.tortatix.app.picisx.core.lifecycle.BaseActivity;
import com.tortatix.app.picisx.core.lifecycle.RxFragment;
import com.tortatix.app.picisx.endlessRecycleView.EndlessRecyclerOnScrollListener;
import com.tortatix.app.picisx.endlessRecycleView.EndlessWrapperAdapter;
import com.tortatix.app.picisx.endlessRecycleView.ItemClickTouchListener;
import com.tortatix.app.picisx.endlessRecycleView.util.LoadingFooterHelper;
import com.tortatix.app.picisx.endlessRecycleView.weight.LoadingFooter;
import com.tortatix.app.picisx.model.Album;
import com.tortatix.app.picisx.model.ApplyMessage;
import com.tortatix.app.picisx.model.net.ApplyMessageWrap;
import com.tortatix.app.picisx.model.net.EmptyResult;
import com.tortatix.app.picisx.net.ApiCallback;
import com.tortatix.app.picisx.net.ApiClient;
import com.tortatix.app.picisx.net.ApiResponse;
import com.tortatix.app.picisx.ui.detail.AlbumDetailContainerActivity;
import com.tortatix.app.picisx.ui.widget.HeaderView;
import com.tortatix.app.picisx.ui.widget.decoration.DividerItemDecoration;
import com.tortatix.customview.CustomDialogFragment;
import com.tortatix.customview.ui.LoadingHelper;
import com.tortatix.customview.util.InjectView;
import com.tortatix.customview.util.ViewInjector;
import com.tortatix.refreshlib.pullToRefresh.PtrFrameLayout;
import com.tortatix.refreshlib.pullToRefresh.PtrHandler;

import java.util.ArrayList;
import java.util.List;

public class ApplyMessageFragment extends RxFragment {
    /**
     * Number of messages requested per page. updateHasMore treats a shorter page as the last one,
     * and the same number is passed to LoadingFooterHelper.
     */
    private static final int PAGE_SIZE = 10;

    @InjectView(id = R.id.ptr_layout)
    private PtrFrameLayout ptrLayout;

    @InjectView(id = R.id.message_list)
    private RecyclerView recyclerView;

    private EndlessWrapperAdapter wrapperAdapter;

    private ApplyMessageAdapter adapter;

    private LoadingHelper loadingHelper;

    private HeaderView refreshHeader;

    /**
     * Set by updateHasMore after each page; the scroll listener reads it to choose between loading
     * another page and showing the end footer.
     */
    private boolean hasMore;

    /**
     * Backing list handed to ApplyMessageAdapter; callbacks clear, add to or remove from it in
     * place and then notify, so assigning a new list would leave the adapter on the old one.
     */
    private List<ApplyMessage> messages;

    /**
     * The pull-to-refresh handler checks it so that a refresh cannot start while the user is
     * touching or scrolling the list.
     */
    private ItemClickTouchListener touchListener;

    /**
     * createTime of the last message loaded, sent as the timeline cursor by loadMore; only
     * non-empty pages update it.
     */
    private long lastTimeline;

    private DeviceInfo deviceInfo;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Views are injected before any setup uses ptrLayout or recyclerView, and refreshHeader
        // and deviceInfo are created before setupRefresh and the load callbacks use them; the
        // first page is requested straight away.
        View rootView = inflater.inflate(R.layout.fragment_message_recyclerview, container, false);
        ViewInjector.inject(this, rootView);
        refreshHeader = new HeaderView(getActivity());
        deviceInfo = DeviceInfo.getInstance(getActivity());
        setupRefresh();
        setupLoading(inflater);
        setupRecyclerView();
        loadLatest();
        return rootView;
    }

    private void setupRefresh() {
        ptrLayout.setEnabledNextPtrAtOnce(false);
        ptrLayout.setPtrHandler(new PtrHandler() {
            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
                // A refresh starts only when no finger is on the list, it is not scrolling, and
                // isListAtTop reports that it is at its top.
                if (!touchListener.isTouching() && !touchListener.isScrolling()) {
                    return isListAtTop();
                }
                return false;
            }

            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                loadLatest();
            }
        });
        setupHeaderView();
    }

    private void setupLoading(LayoutInflater inflater) {
        // The helper is given reload as its action, so that action asks for the first page again.
        loadingHelper = new LoadingHelper(this::reload);
        loadingHelper.attach(inflater, ptrLayout);
        // Starts on the list content; the empty and error states are only shown later by the load
        // and delete callbacks.
        loadingHelper.showContent();
        loadingHelper.setEnabled(false);
    }

    private void reload(View view) {
        loadLatest();
    }

    /**
     * initialize the RecyclerView for the reply message list and setup the item click listener
     */
    private void setupRecyclerView() {
        messages = new ArrayList<>();
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.addItemDecoration(new DividerItemDecoration(getActivity(), LinearLayoutManager.VERTICAL));
        // The adapter passes taps on an item's buttons to onItemButtonClick with the tapped view
        // and the item's position.
        adapter = new ApplyMessageAdapter(getActivity(), messages, this::onItemButtonClick);
        touchListener = new ItemClickTouchListener(getActivity(), new RecyclerGestureListener(recyclerView));
        recyclerView.addOnItemTouchListener(touchListener);
        // Loading callbacks notify this wrapper rather than the inner adapter, and the loading
        // footer state is set through the RecyclerView.
        wrapperAdapter = new EndlessWrapperAdapter(adapter);
        recyclerView.setAdapter(wrapperAdapter);
        recyclerView.addOnScrollListener(scrollListener);
    }

    final void onItemButtonClick(View view, int position) {
        handleItemAction(view, position);
    }

    private void handleItemAction(View view, int position) {
        // Chooses the action by the id of the tapped view; ids other than delete, apply and check
        // are ignored.
        switch (view.getId()) {
            case R.id.layout_delete:
                // Only the positive button deletes; the negative button has no listener, so it
                // just closes the dialog.
                new CustomDialogFragment.Builder(getActivity())
                        .setTitle(getString(R.string.delete_title))
                        .setMessage(getString(R.string.delete_apply_msg))
                        .setNegativeButton(getActivity().getString(R.string.message_delete_negative), null)
                        .setPositiveButton(getActivity().getString(R.string.message_delete_positive),
                                (dialogInterface, which) -> onDeleteConfirmed(position, dialogInterface, which))
                        .setCancelable(true).create()
                        .show(getFragmentManager(), "ClearCacheDialog");
                break;
            case R.id.layout_apply:
                // A logged-out user is asked to log in and nothing is posted; otherwise a BusEvent
                // of type 30 carrying the tapped message goes to the event bus.
                if (!AccountSession.getInstance(getActivity()).isLoggedIn()) {
                    AccountSession.getInstance(getActivity()).requireLogin(this);
                } else {
                    EventBus.getDefault().post(new BusEvent(30, messages.get(position)));
                }
                break;
            case R.id.layout_check:
                // Looks in the local album cache first; only on a miss is the album fetched from
                // "pub/gallery" by the message's galleryId while a loading dialog is shown.
                Album album = findAlbum(messages.get(position));
                if (album != null) {
                    openAlbum(album);
                } else {
                    showLoadingDialog(getString(R.string.loading), false);
                    FormEncodingBuilder body = new FormEncodingBuilder().add("gallery_id", "" + messages.get(position).galleryId);
                    ApiClient.getInstance(getActivity()).request(this, "pub/gallery",
                            body.build(), new TypeToken<ApiResponse<Album>>() {
                            }, new ApiCallback<Album>() {
                                @Override
                                public void onSuccess(Album result) {
                                    // The loading dialog is dismissed on both success and failure,
                                    // so it never outlives the request.
                                    dismissLoadingDialog();
                                    openAlbum(result);
                                }

                                @Override
                                public boolean onFailure(int code, final String error) {
                                    dismissLoadingDialog();
                                    // Left unhandled, so ApiClient shows the reason.
                                    return false;
                                }
                            });
                }
                break;
            default:
                break;
        }
    }

    /**
     * deleteReply opens its own loading dialog for the request, and then the confirmation dialog
     * is closed.
     */
    final void onDeleteConfirmed(int position, DialogInterface dialogInterface, int which) {
        deleteReply(position);
        dialogInterface.dismiss();
    }

    /**
     * Walks the message's tag ids in order, reads each tag's cached album list and returns the
     * first entry equal to new Album(galleryId), so the match depends on Album's equals; null if
     * no tag's cache holds it. Example: tagIds [3, 7] with the album cached only under "7" gives a
     * miss for 3, a hit for 7, and the loop stops there.
     */
    private Album findAlbum(ApplyMessage reply) {
        Album result = null;
        for (int tag : reply.tagIds) {
            List<Album> localAlbums = AlbumCacheManager.getInstance(getActivity()).getAlbums(String.valueOf(tag));
            if (!CollectionUtils.isEmpty(localAlbums)) {
                int index = localAlbums.indexOf(new Album(reply.galleryId));
                if (index != -1) {
                    result = localAlbums.get(index);
                    break;
                }
            }
        }
        return result;
    }

    /**
     * Sends the message's commentId as comment_ids; DeleteCallback removes the row at the same
     * position once the server accepts the request.
     */
    private void deleteReply(int position) {
        showLoadingDialog(getString(R.string.deleting), false);
        RequestBody body = new FormEncodingBuilder()
                .add("comment_ids", "" + messages.get(position).commentId)
                .build();
        ApiClient.getInstance(getActivity()).request(this, "usr/hide_replies",
                body, new TypeToken<ApiResponse<EmptyResult>>() {
                }, new DeleteCallback(position));
    }

    private void openAlbum(Album album) {
        Bundle albumBundle = new Bundle();
        // The album detail screen gets tag 0 and the album as a serializable extra under
        // "albumDetail".
        albumBundle.putInt("tag", 0);
        albumBundle.putSerializable("albumDetail", album);
        startActivity(AlbumDetailContainerActivity.newIntent(getActivity(), albumBundle));
    }

    @Override
    protected void onBusEvent(Object event) {
        // Only type 34 is handled, with its data taken as an ApplyMessage. If that message's album
        // is cached, its commentNum goes up by one, it is saved back to the cache and a type 17
        // event is posted; an album that is not cached changes nothing.
        BusEvent busEvent = (BusEvent) event;
        switch (busEvent.getType()) {
            case 34:
                Album album = findAlbum((ApplyMessage) busEvent.getData());
                if (album != null) {
                    album.commentNum++;
                    AlbumCacheManager.getInstance(getActivity()).saveAlbum(album);
                    EventBus.getDefault().post(new BusEvent(17));
                }
                break;
            default:
                break;
        }
    }

    /**
     * setup a header view as the pull down refresh header view
     */
    private void setupHeaderView() {
        // The check keeps the header from being set and registered as a UI handler a second time.
        if (ptrLayout.getHeaderView() == null) {
            ptrLayout.setHeaderView(refreshHeader);
            ptrLayout.addPtrUIHandler(refreshHeader);
        }
    }

    /**
     * check if the first view of the list view is already entirely on the top so that the list
     * content is entirely visible to the user
     *
     * @return true if the list view is at top
     */
    public boolean isListAtTop() {
        // A list that does not exist yet or is empty counts as at the top, so pull-to-refresh
        // still works on an empty screen.
        if (wrapperAdapter == null || wrapperAdapter.getItemCount() == 0) {
            return true;
        }

        LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView
                .getLayoutManager();
        int position = layoutManager.findFirstVisibleItemPosition();
        // Positions 0 and 1 count as near the top; then the list is at its top only if the first
        // attached child's top is not above the RecyclerView's top edge. Example: a first child
        // with top -12 is partly scrolled off, so the result is false.
        if (position <= 1) {
            final View firstItem = recyclerView.getChildAt(0);
            if (firstItem == null) {
                return false;
            }
            return firstItem.getTop() >= 0;
        }
        return false;
    }

    /**
     * loads the first page of reply messages
     */
    public void loadLatest() {
        // The first page uses the current time formatted by TimeFormatter as its timeline.
        // InitialLoadCallback replaces the whole list, so initial load, pull-to-refresh and the
        // retry action all reset it.
        RequestBody body = new FormEncodingBuilder()
                .add("timeline", "" + TimeFormatter.format(System.currentTimeMillis()))
                .add("page_size", Integer.toString(PAGE_SIZE))
                .build();
        ApiClient.getInstance(getActivity()).request((BaseActivity) getActivity(),
                "usr/replies", body, new TypeToken<ApiResponse<ApplyMessageWrap>>() {
                }, new InitialLoadCallback());
    }

    /**
     * load the next page of reply messages when the recycle view reaches to the end
     */
    private void loadMore() {
        // Continues from lastTimeline, the createTime of the last message loaded so far, and
        // LoadMoreCallback appends the result.
        RequestBody body = new FormEncodingBuilder()
                .add("timeline", "" + lastTimeline)
                .add("page_size", Integer.toString(PAGE_SIZE))
                .build();
        ApiClient.getInstance(getActivity()).request((BaseActivity) getActivity(),
                "usr/replies", body, new TypeToken<ApiResponse<ApplyMessageWrap>>() {
                }, new LoadMoreCallback());
    }

    private void updateHasMore(List<ApplyMessage> messages) {
        // A null list leaves hasMore true; otherwise fewer than PAGE_SIZE items marks the end.
        // Example: 10 items gives true, while 7 or 0 gives false.
        boolean hasMore = true;
        if (messages != null && messages.size() < PAGE_SIZE) {
            hasMore = false;
        }
        this.hasMore = hasMore;
    }


    /**
     * listener for scrolling to the end of the list
     */
    private EndlessRecyclerOnScrollListener scrollListener = new EndlessRecyclerOnScrollListener() {

        @Override
        public void onLoadNextPage(View view) {
            super.onLoadNextPage(view);
            // Does nothing while the footer is already Loading, so a single scroll to the end
            // cannot send two loadMore requests; with no more pages it only shows the end footer.
            if (LoadingFooterHelper.getState(recyclerView) != LoadingFooter.State.Loading) {
                if (hasMore) {
                    LoadingFooterHelper.setState(getActivity(), recyclerView, PAGE_SIZE, LoadingFooter.State.Loading, null);
                    loadMore();
                } else {
                    LoadingFooterHelper.setState(getActivity(), recyclerView, PAGE_SIZE, LoadingFooter.State.TheEnd, null);
                }
            }
        }
    };

    public void stopRefreshing() {
        ptrLayout.refreshComplete();
    }

    /**
     * Attached to the network-error footer. A failed page does not move lastTimeline, so tapping
     * asks for the same page again.
     */
    private View.OnClickListener retryListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            LoadingFooterHelper.setState(getActivity(), recyclerView, PAGE_SIZE, LoadingFooter.State.Loading, null);
            loadMore();
        }
    };

    /**
     * callback for loading the first page of reply messages
     */
    private class InitialLoadCallback implements ApiCallback<ApplyMessageWrap> {

        @Override
        public void onSuccess(ApplyMessageWrap result) {
            // Recomputed on every first-page result, so a refresh can turn endless loading back
            // on.
            updateHasMore(result.list);
            // An empty first page empties the list and shows the empty-state message instead.
            if (CollectionUtils.isEmpty(result.list)) {
                messages.clear();
                wrapperAdapter.notifyDataSetChanged();
                loadingHelper.showMessage(getString(R.string.apply_message_empty), 0, R.drawable.message_empty);
                stopRefreshing();
            } else {
                messages.clear();
                messages.addAll(result.list);
                // The cursor moves to the last, oldest-loaded entry of the new page.
                lastTimeline = messages.get(messages.size() - 1).createTime;
                wrapperAdapter.notifyDataSetChanged();
                loadingHelper.showContent();
                stopRefreshing();
                // A non-empty first page resets the unread count kept in DeviceInfo to 0.
                deviceInfo.setUnreadCount(0);
            }
        }

        @Override
        public boolean onFailure(int code, String message) {
            // The error replaces the screen only when nothing is listed yet; otherwise the current
            // list stays and only the refresh indicator stops.
            if (CollectionUtils.isEmpty(messages)) {
                loadingHelper.showMessage(message, 0, R.drawable.network_error);
            }
            stopRefreshing();
            return true;
        }
    }

    /**
     * callback for load more action
     */
    private class LoadMoreCallback implements ApiCallback<ApplyMessageWrap> {

        @Override
        public void onSuccess(ApplyMessageWrap result) {
            updateHasMore(result.list);
            // An empty page only shows the end footer; updateHasMore has already set hasMore to
            // false.
            if (CollectionUtils.isEmpty(result.list)) {
                LoadingFooterHelper.setState(getActivity(), recyclerView, PAGE_SIZE, LoadingFooter.State.TheEnd, null);
            } else {
                // Appends rather than replacing, moves the cursor to the new last message and puts
                // the footer back to Normal so the next scroll to the end can load again.
                messages.addAll(result.list);
                wrapperAdapter.notifyDataSetChanged();
                loadingHelper.showContent();
                lastTimeline = messages.get(messages.size() - 1).createTime;
                LoadingFooterHelper.setState(recyclerView, LoadingFooter.State.Normal);
            }
        }

        @Override
        public boolean onFailure(int code, String message) {
            // Shows the error footer with retryListener; messages and lastTimeline stay as they
            // were.
            LoadingFooterHelper.setState(getActivity(), recyclerView, PAGE_SIZE, LoadingFooter.State.NetWorkError, retryListener);
            return true;
        }
    }

    /**
     * Deletes the row at the position captured when the delete was confirmed, but only after the
     * server accepts the request.
     */
    private class DeleteCallback implements ApiCallback<EmptyResult> {

        private final int position;

        public DeleteCallback(int position) {
            this.position = position;
        }

        @Override
        public void onSuccess(EmptyResult result) {
            dismissLoadingDialog();
            // Notifies the inner adapter of the single removal. Removing the last message shows
            // the same empty state as an empty first page.
            messages.remove(position);
            adapter.notifyItemRemoved(position);
            if (messages.size() == 0) {
                loadingHelper.showMessage(getString(R.string.apply_message_empty), 0, R.drawable.message_empty);
            }
        }

        @Override
        public boolean onFailure(int code, String message) {
            dismissLoadingDialog();
            showToast(getString(R.string.delete_failed));
            // Returning false leaves the failure for ApiClient to report as well, on top of the
            // toast.
            return false;
        }
    }
}
