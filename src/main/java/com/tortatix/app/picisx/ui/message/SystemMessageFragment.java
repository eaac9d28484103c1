/*
 * Shows a paged list of system messages that can be pulled to refresh, extended by scrolling to
 * its end, and pruned one item at a time through a delete action. A refresh posts the current time
 * as the timeline cursor and replaces the list. Each later page posts the createTime of the last
 * loaded message, so paging continues from wherever the previous load stopped. The callbacks
 * mutate the shared messages list and hasMore flag, then notify an adapter, while the loading
 * helper and the footer switch between content, empty tip, end and error states.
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
import com.tortatix.app.picisx.core.device.DeviceInfo;
import com.tortatix.app.picisx.core.lifecycle.BaseActivity;
import com.tortatix.app.picisx.core.lifecycle.RxFragment;
import com.tortatix.app.picisx.endlessRecycleView.EndlessRecyclerOnScrollListener;
import com.tortatix.app.picisx.endlessRecycleView.EndlessWrapperAdapter;
import com.tortatix.app.picisx.endlessRecycleView.ItemClickTouchListener;
import com.tortatix.app.picisx.endlessRecycleView.util.LoadingFooterHelper;
import com.tortatix.app.picisx.endlessRecycleView.weight.LoadingFooter;
import com.tortatix.app.picisx.model.SystemMessage;
import com.tortatix.app.picisx.model.net.EmptyResult;
import com.tortatix.app.picisx.model.net.SystemMessageWrap;
import com.tortatix.app.picisx.net.ApiCallback;
import com.tortatix.app.picisx.net.ApiClient;
import com.tortatix.app.picisx.net.ApiResponse;
import com.tortatix.app.picisx.ui.widget.HeaderView;
import com.tortatix.app.picisx.ui.widget.decoration.DividerItemDecoration;
import com.tortatix.app.picisx.util.CollectionUtils;
import com.tortatix.app.picisx.util.TimeFormatter;
import com.tortatix.customview.CustomDialogFragment;
import com.tortatix.customview.ui.LoadingHelper;
import com.tortatix.customview.util.InjectView;
import com.tortatix.customview.util.ViewInjector;
import com.tortatix.refreshlib.pullToRefresh.PtrFrameLayout;
import com.tortatix.refreshlib.pullToRefresh.PtrHandler;

import java.util.ArrayList;
import java.util.List;

public class SystemMessageFragment extends RxFragment {

    /**
     * Page length sent with every list request; it is also the threshold updateHasMore compares a
     * reply against.
     */
    private static final int PAGE_SIZE = 15;

    @InjectView(id = R.id.ptr_layout)
    private PtrFrameLayout ptrLayout;

    @InjectView(id = R.id.message_list)
    private RecyclerView messageList;

    private HeaderView headerView;

    private List<SystemMessage> messages;
    private SystemMessageAdapter messageAdapter;
    private EndlessWrapperAdapter wrapperAdapter;
    private ItemClickTouchListener itemTouchListener;
    private LoadingHelper loadingHelper;
    /**
     * Set only by updateHasMore and read by the scroll listener to choose between loading another
     * page and showing the end footer.
     */
    private boolean hasMore;
    // createTime of the last loaded message, sent as the paging cursor
    private long timeline;
    /**
     * DeviceInfo singleton, used here only to zero the unread count.
     */
    private DeviceInfo unreadManager;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_message_recyclerview, container, false);
        // Injection must run before the init calls below, since they dereference ptrLayout and
        // messageList.
        ViewInjector.inject(this, view);

        headerView = new HeaderView(getActivity());
        unreadManager = DeviceInfo.getInstance(getActivity());
        // Order matters: initPtr installs the headerView built above, initLoading attaches to
        // ptrLayout, and initList must create messages and the adapters before any callback of
        // refreshMessages touches them.
        initPtr();
        initLoading(inflater);
        initList();
        refreshMessages();
        return view;
    }

    private void initPtr() {
        ptrLayout.setEnabledNextPtrAtOnce(false);
        ptrLayout.setPtrHandler(new PtrHandler() {
            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                refreshMessages();
            }

            // Pull to refresh only while no item is being slid and the list is at its top
            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
                return !itemTouchListener.isSwiping() && !itemTouchListener.isMenuOpened() && isListAtTop();
            }

        });
        updateHeaderView();
    }

    private void initLoading(LayoutInflater inflater) {
        // The helper's click callback reruns the full first-page refresh.
        loadingHelper = new LoadingHelper(this::refreshOnClick);
        loadingHelper.attach(inflater, ptrLayout);
        loadingHelper.showContent();
        loadingHelper.setShowLoading(false);
    }

    private void refreshOnClick(View view) {
        refreshMessages();
    }

    private void initList() {
        messages = new ArrayList<>();
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        messageList.setLayoutManager(layoutManager);
        messageList.addItemDecoration(new DividerItemDecoration(getActivity(), DividerItemDecoration.VERTICAL));

        // Callbacks edit this same messages list in place (clear, addAll, remove) and never
        // reassign it, so it stays the list handed to the adapter here.
        messageAdapter = new SystemMessageAdapter(messages, this::onItemMenuClick);
        itemTouchListener = new ItemClickTouchListener(getActivity(),
                new RecyclerGestureListener(messageList));
        messageList.addOnItemTouchListener(itemTouchListener);
        // Loads notify wrapperAdapter, while deletion notifies messageAdapter directly.
        wrapperAdapter = new EndlessWrapperAdapter(messageAdapter);
        messageList.setAdapter(wrapperAdapter);
        messageList.addOnScrollListener(scrollListener);
    }

    final void onItemMenuClick(View view, int position) {
        showDeleteDialog(view, position);
    }

    /**
     * Only taps on the delete view open the confirmation; other view ids fall to default and do
     * nothing. The position is captured now and used later when the positive button is pressed.
     */
    private void showDeleteDialog(View view, int position) {
        switch (view.getId()) {
            case R.id.layout_delete:
                new CustomDialogFragment.Builder(getActivity())
                        .setTitle(getString(R.string.delete_title))
                        .setMessage(getString(R.string.delete_system_msg))
                        .setNegativeButton(getActivity().getString(R.string.message_delete_negative), null)
                        .setPositiveButton(getActivity().getString(R.string.message_delete_positive),
                                (dialog, which) -> onDeleteConfirmed(position, dialog, which))
                        .setCancelable(true).create()
                        .show(getFragmentManager(), "ClearCacheDialog");
                break;
            default:
                break;
        }
    }

    /**
     * Starts the request and closes the dialog; the list itself is not changed until the server
     * reports success.
     */
    final void onDeleteConfirmed(int position, DialogInterface dialog, int which) {
        deleteMessage(position);
        dialog.dismiss();
    }

    private void deleteMessage(int position) {
        showLoading(getString(R.string.deleting), false);

        final RequestBody body = new FormEncodingBuilder()
                .add("msg_ids", "" + messages.get(position).commentId)
                .build();
        // Deletion posts through postWithFragment with this fragment, whereas list requests use
        // postWithActivity with the host activity cast to BaseActivity.
        ApiClient.getInstance(getActivity()).postWithFragment(this, "usr/del_msgs", body,
                new TypeToken<ApiResponse<EmptyResult>>() {
                }, new DeleteCallback(position));
    }

    @Override
    protected void showMessage(Object object) {
    }

    /**
     * Holds the index captured when the dialog opened; on success that index is removed from
     * messages, so it must still point at the same row.
     */
    private class DeleteCallback implements ApiCallback<EmptyResult> {

        private final int position;

        public DeleteCallback(int position) {
            this.position = position;
        }

        @Override
        public void onSuccess(EmptyResult emptyResult) {
            dismissLoading();
            messages.remove(position);
            messageAdapter.notifyItemRemoved(position);
            // Removing the last message replaces the list with the empty tip.
            if (messages.size() == 0) {
                loadingHelper.showTip(getString(R.string.system_message_empty),
                        0, R.drawable.message_empty);
            }
        }

        @Override
        public boolean onFailure(int code, String message) {
            dismissLoading();
            showToast(getString(R.string.delete_failed));
            // Shows its own toast and returns false, unlike the list callbacks, which return true.
            return false;
        }
    }

    private void updateHeaderView() {
        // Installs the header only once, so repeated calls never register headerView as a UI
        // handler twice.
        if (ptrLayout.getHeaderView() == null) {
            ptrLayout.setHeaderView(headerView);
            ptrLayout.addPtrUIHandler(headerView);
        }
    }

    private EndlessRecyclerOnScrollListener scrollListener = new EndlessRecyclerOnScrollListener() {
        @Override
        public void onLoadNextPage(View view) {
            super.onLoadNextPage(view);
            // Ignores the event while a page request is in flight, so reaching the bottom again
            // does not post a duplicate request.
            if (LoadingFooterHelper.getFooterViewState(messageList) != LoadingFooter.State.Loading) {
                if (hasMore) {
                    LoadingFooterHelper.setFooterViewState(getActivity(), messageList, PAGE_SIZE,
                            LoadingFooter.State.Loading, null);
                    loadNextPage();
                } else {
                    LoadingFooterHelper.setFooterViewState(getActivity(), messageList, PAGE_SIZE,
                            LoadingFooter.State.TheEnd, null);
                }
            }
        }
    };

    public boolean isListAtTop() {
        // A missing or empty adapter counts as being at the top, so pull to refresh stays allowed
        // on an empty list.
        if (wrapperAdapter == null || wrapperAdapter.getItemCount() == 0) {
            return true;
        }

        LinearLayoutManager layoutManager = (LinearLayoutManager) messageList.getLayoutManager();
        // A first visible position of 0 or 1 passes; the list is then at the top only if the first
        // child's top edge is not above the RecyclerView, e.g. a top of -12 means scrolled part
        // way and returns false.
        if (layoutManager.findFirstVisibleItemPosition() <= 1) {
            View firstChild = messageList.getChildAt(0);
            if (firstChild != null) {
                return firstChild.getTop() >= 0;
            }
        }
        // Reached when the first visible position is past 1 or there is no child.
        return false;
    }

    public void refreshMessages() {
        // Sends the current time, formatted by TimeFormatter, as the cursor, whereas loadNextPage
        // sends the raw timeline value.
        final RequestBody body = new FormEncodingBuilder()
                .add("timeline", TimeFormatter.format(System.currentTimeMillis()) + "")
                .add("page_size", Integer.toString(PAGE_SIZE))
                .build();
        ApiClient.getInstance(getActivity()).postWithActivity((BaseActivity) getActivity(), "usr/messages", body,
                new TypeToken<ApiResponse<SystemMessageWrap>>() {
                }, new RefreshCallback());
    }

    private void loadNextPage() {
        // Uses the cursor saved from the last loaded message; before any non-empty reply it is
        // still 0.
        final RequestBody body = new FormEncodingBuilder()
                .add("timeline", timeline + "")
                .add("page_size", Integer.toString(PAGE_SIZE))
                .build();
        ApiClient.getInstance(getActivity()).postWithActivity((BaseActivity) getActivity(), "usr/messages", body,
                new TypeToken<ApiResponse<SystemMessageWrap>>() {
                }, new LoadMoreCallback());
    }

    public void clearUnreadCount() {
        // Zeroes the unread count held by the DeviceInfo instance.
        unreadManager.setUnreadCount(0);
    }

    private void updateHasMore(List<SystemMessage> value) {
        // A null list keeps paging on, as does a full page: with PAGE_SIZE 15, a reply of 15 items
        // sets true and one of 14 sets false.
        hasMore = value == null || value.size() >= PAGE_SIZE;
    }

    public void finishRefresh() {
        ptrLayout.refreshComplete();
    }

    private class RefreshCallback implements ApiCallback<SystemMessageWrap> {
        @Override
        public void onSuccess(SystemMessageWrap value) {
            // hasMore is updated before the branch, so the empty case also records its result.
            updateHasMore(value.list);
            if (CollectionUtils.isEmpty(value.list)) {
                messages.clear();
                wrapperAdapter.notifyDataSetChanged();
                loadingHelper.showTip(getString(R.string.system_message_empty),
                        0, R.drawable.message_empty);
                finishRefresh();
            } else {
                // Replaces rather than appends, then resets the cursor to the createTime of the
                // last item in this reply.
                messages.clear();
                messages.addAll(value.list);
                timeline = messages.get(messages.size() - 1).createTime;
                wrapperAdapter.notifyDataSetChanged();
                loadingHelper.showContent();
                finishRefresh();
            }
        }

        @Override
        public boolean onFailure(int errcode, String errmsg) {
            // The error tip replaces the list only when nothing is loaded; with messages shown,
            // the old list stays and only the refresh indicator stops.
            if (CollectionUtils.isEmpty(messages)) {
                loadingHelper.showTip(errmsg, 0, R.drawable.network_error);
            }
            finishRefresh();
            return true;
        }
    }

    private class LoadMoreCallback implements ApiCallback<SystemMessageWrap> {
        @Override
        public void onSuccess(SystemMessageWrap wrap) {
            updateHasMore(wrap.list);
            // An empty page shows the end footer and leaves the list and cursor unchanged.
            if (CollectionUtils.isEmpty(wrap.list)) {
                LoadingFooterHelper.setFooterViewState(getActivity(), messageList, PAGE_SIZE,
                        LoadingFooter.State.TheEnd, null);
            } else {
                messages.addAll(wrap.list);
                wrapperAdapter.notifyDataSetChanged();
                loadingHelper.showContent();
                // Moving the cursor to the new last item lets the next request continue after it,
                // and the Normal footer lets the scroll listener start the next load.
                timeline = messages.get(messages.size() - 1).createTime;
                LoadingFooterHelper.updateFooterViewState(messageList, LoadingFooter.State.Normal);
            }
        }

        @Override
        public boolean onFailure(int errcode, String errmsg) {
            // The error footer carries retryListener, which repeats the same page because timeline
            // was not moved.
            LoadingFooterHelper.setFooterViewState(getActivity(), messageList, PAGE_SIZE,
                    LoadingFooter.State.NetWorkError, retryListener);
            return true;
        }
    }

    /**
     * Puts the footer in Loading before posting, so the scroll listener skips further loads while
     * the retry runs.
     */
    private View.OnClickListener retryListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            LoadingFooterHelper.setFooterViewState(getActivity(), messageList, PAGE_SIZE,
                    LoadingFooter.State.Loading, null);
            loadNextPage();
        }
    };
}
