/*
 * Shows the user's reply messages in a pull-to-refresh list that loads further pages as the user
 * scrolls, and lets the user open the related album or answer a message. The first load,
 * pull-to-refresh and retry all call loadMessages, whose RefreshCallback replaces the list that is
 * shared with the adapter. Scrolling to the end calls loadMoreMessages, whose LoadMoreCallback
 * appends and moves lastTimeline, and hasMore decides whether another page is asked for. Row
 * clicks come back through AdapterItemClickListener into handleItemClick. The apply action stores
 * replyPosition and opens the keyboard, and the send button later posts the comment for that
 * stored row. A global layout listener detects the keyboard from root heights and swaps the edit
 * bar and top bar handlers.
 */
package com.tortatix.app.picisx.ui.message;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.google.gson.reflect.TypeToken;
import com.squareup.okhttp.FormEncodingBuilder;
import com.squareup.okhttp.RequestBody;
import com.tortatix.app.picisx.R;
import com.tortatix.app.picisx.core.ViewHolder;
import com.tortatix.app.picisx.core.cache.CacheManager;
import com.tortatix.app.picisx.core.lifecycle.BaseActivity;
import com.tortatix.app.picisx.core.lifecycle.TopBarFragment;
import com.tortatix.app.picisx.core.util.UserSession;
import com.tortatix.app.picisx.endlessRecycleView.EndlessRecyclerAdapter;
import com.tortatix.app.picisx.endlessRecycleView.EndlessRecyclerOnScrollListener;
import com.tortatix.app.picisx.endlessRecycleView.footer.FooterHelper;
import com.tortatix.app.picisx.endlessRecycleView.weight.LoadingFooter;
import com.tortatix.app.picisx.model.Album;
import com.tortatix.app.picisx.model.Message;
import com.tortatix.app.picisx.model.net.EmptyResult;
import com.tortatix.app.picisx.model.net.MessageWrap;
import com.tortatix.app.picisx.net.ApiClient;
import com.tortatix.app.picisx.net.ApiResult;
import com.tortatix.app.picisx.net.ResultListener;
import com.tortatix.app.picisx.ui.detail.AlbumDetailContainerActivity;
import com.tortatix.app.picisx.ui.usercenter.login.LoginDialogFragment;
import com.tortatix.app.picisx.ui.widget.RefreshHeaderView;
import com.tortatix.app.picisx.ui.widget.recycler.DividerItemDecoration;
import com.tortatix.app.picisx.util.CommonUtils;
import com.tortatix.app.picisx.util.InputMethodUtils;
import com.tortatix.app.picisx.util.TimeUtils;
import com.tortatix.customview.ui.LoadingHelper;
import com.tortatix.customview.util.ViewInject;
import com.tortatix.customview.util.ViewInjector;
import com.tortatix.refreshlib.pullToRefresh.PtrFrameLayout;
import com.tortatix.refreshlib.pullToRefresh.PtrHandler;

import java.util.ArrayList;
import java.util.List;

public class MessageFragment extends TopBarFragment implements View.OnClickListener {

    public static final int ITEM_SPACING = 55;
    /**
     * Messages requested per page. A page at least this long sets hasMore, and FooterHelper
     * receives this value with each footer change.
     */
    private static final int PAGE_SIZE = 10;
    /**
     * Pixel difference between the window root height and this fragment's root height at or above
     * which the soft keyboard counts as open.
     */
    public static final int KEYBOARD_HEIGHT_THRESHOLD = 465;

    @ViewInject(id = R.id.root_view)
    private LinearLayout rootView;
    @ViewInject(id = R.id.message_list)
    private RecyclerView messageList;
    @ViewInject(id = R.id.edit_bar)
    private LinearLayout editBar;
    @ViewInject(id = R.id.comment_edittext)
    private EditText commentEdit;
    @ViewInject(id = R.id.send)
    private ImageView sendButton;
    @ViewInject(id = R.id.cancel_input_layout)
    private View cancelInputLayout;
    @ViewInject(id = R.id.ptr_layout)
    private PtrFrameLayout ptrLayout;

    private LoadingHelper loadingHelper;
    private RefreshHeaderView headerView;
    /**
     * Its list is the same instance the adapter reads, so callbacks clear and fill it in place and
     * then notify wrapperAdapter. Assigning a new list would leave the adapter on the old one.
     */
    private MessageWrap messageWrap;

    private MessageAdapter adapter;
    private EndlessRecyclerAdapter wrapperAdapter;
    private UserSession userSession;
    /**
     * Row index chosen by the apply action. It is read only when send is clicked.
     */
    private int replyPosition;
    /**
     * Set while the keyboard is open, so the closed branch of adjustInputBar restores the top bar
     * handlers once per close rather than on every layout pass.
     */
    private boolean keyboardShown;
    /**
     * Whether the last page was full. It decides whether reaching the end requests another page or
     * shows the end footer.
     */
    private boolean hasMore;
    /**
     * createTime of the last message in the list, sent as the timeline cursor for the next page.
     */
    private long lastTimeline;

    private EndlessRecyclerOnScrollListener loadMoreListener = new EndlessRecyclerOnScrollListener() {
        @Override
        public void onLoadNextPage(View currentView) {
            super.onLoadNextPage(currentView);
            // A footer already in Loading means a page request is in flight, so repeated scroll
            // callbacks don't send duplicate requests.
            if (FooterHelper.getFooterState(messageList) == LoadingFooter.State.Loading) {
                return;
            }

            if (hasMore) {
                FooterHelper.showFooter(getActivity(), messageList, PAGE_SIZE, LoadingFooter.State.Loading, null);
                loadMoreMessages();
            } else {
                FooterHelper.showFooter(getActivity(), messageList, PAGE_SIZE, LoadingFooter.State.TheEnd, null);
            }
        }
    };

    /**
     * Attached to the footer after a load-more error. It repeats the same page, because
     * lastTimeline only moves on success.
     */
    private View.OnClickListener retryListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            FooterHelper.showFooter(getActivity(), messageList, PAGE_SIZE, LoadingFooter.State.Loading, null);
            loadMoreMessages();
        }
    };

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Views are injected before the init calls use them, and headerView exists before
        // initViews attaches it. The list is built before loadMessages so its callback has a list
        // to fill.
        super.initToaster();
        View view = inflater.inflate(R.layout.fragment_message, container, false);
        ViewInjector.injectViews(this, view);
        userSession = UserSession.getInstance(getActivity());
        headerView = new RefreshHeaderView(getActivity());

        initViews();
        initLoading(inflater);
        initRecyclerView();
        loadMessages();
        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    private void initViews() {
        sendButton.setOnClickListener(this);
        cancelInputLayout.setOnClickListener(this);
        // Firing on every layout pass means a keyboard that changes the window height reaches
        // adjustInputBar as a height change.
        rootView.getViewTreeObserver().addOnGlobalLayoutListener(GlobalLayoutListener.create(this));
        ptrLayout.setEnabledNextPtrAtOnce(false);
        ptrLayout.setPtrHandler(new PtrHandler() {
            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                loadMessages();
            }

            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
                return canPullRefresh();
            }
        });
        initHeader();
    }

    /**
     * For example, a window root of 1920 px and a fragment root of 1200 px differ by 720, which is
     * at least 465, so the edit bar and cancel area appear. A difference of 100 hides them and
     * clears any unsent text.
     */
    final void adjustInputBar() {
        int heightDiff = rootView.getRootView().getHeight() - rootView.getHeight();
        if (heightDiff < KEYBOARD_HEIGHT_THRESHOLD) {
            editBar.setVisibility(View.GONE);
            commentEdit.setText("");
            cancelInputLayout.setVisibility(View.GONE);
            if (keyboardShown) {
                // Once closed, the badge acts as back again and the divider stops responding.
                topBar.badge.setOnClickListener(BackClickListener.create(this));
                topBar.badge.setBackgroundResource(R.drawable.selector_img_bg);
                topBar.divider.setOnClickListener(null);
                keyboardShown = false;
            }
        } else {
            editBar.setVisibility(View.VISIBLE);
            cancelInputLayout.setVisibility(View.VISIBLE);
            keyboardShown = true;
            // While the keyboard is open, tapping the badge or the divider only hides the
            // keyboard; the next layout pass then takes the closed branch.
            topBar.badge.setOnClickListener(InputClickListener.create(this));
            topBar.badge.setBackgroundResource(R.color.light_orange);
            topBar.divider.setOnClickListener(CancelClickListener.create(this));
        }
    }

    final void onBackClick(View v) {
        getActivity().onBackPressed();
    }

    void onInputClick(View v) {
        InputMethodUtils.hideSoftInput(getActivity(), commentEdit);
    }

    void onCancelInputClick(View v) {
        InputMethodUtils.hideSoftInput(getActivity(), commentEdit);
    }

    private void initLoading(LayoutInflater inflater) {
        // Retry on the loading screen reloads the first page. The helper starts out showing
        // content with its loading indicator hidden.
        loadingHelper = new LoadingHelper(RetryClickListener.create(this));
        loadingHelper.attach(inflater, ptrLayout);
        loadingHelper.showContent();
        loadingHelper.setLoadingVisible(false);
    }

    void onRetry(View v) {
        loadMessages();
    }

    @Override
    protected void onTopBarReady(ViewHolder holder) {
        holder.title.setText(R.string.notice);
        holder.cover.setVisibility(View.GONE);
    }

    private void initHeader() {
        // Attaches the header only when the layout has none, so it is never registered twice.
        if (ptrLayout.getHeaderView() == null) {
            ptrLayout.setHeaderView(headerView);
            ptrLayout.addPtrUIHandler(headerView);
        }
    }

    public void finishRefresh() {
        ptrLayout.refreshComplete();
    }

    private void initRecyclerView() {
        messageWrap = new MessageWrap();
        messageWrap.list = new ArrayList<Message>();
        adapter = new MessageAdapter(getActivity(), messageWrap.list, AdapterItemClickListener.create(this));
        // Data changes are reported through wrapperAdapter, because that is the adapter actually
        // set on the list.
        wrapperAdapter = new EndlessRecyclerAdapter(adapter);
        messageList.setAdapter(wrapperAdapter);
        messageList.setLayoutManager(new LinearLayoutManager(getActivity()));
        messageList.addItemDecoration(new DividerItemDecoration(getActivity(), DividerItemDecoration.VERTICAL));
        messageList.addOnScrollListener(loadMoreListener);
    }

    void onItemAction(View view, int position) {
        handleItemClick(view, position);
    }

    private void handleItemClick(View view, int position) {
        switch (view.getId()) {
            case R.id.check_detail:
                //先查询下缓存
                int[] tagIds = messageWrap.list.get(position).tagIds;
                // Searches the cached album list of each of the message's tags, matching by
                // indexOf with an Album built from the message's galleryId. Empty or missing
                // caches are skipped, and the first match ends the search.
                Album target = null;
                for (int tagId : tagIds) {
                    List<Album> albums = CacheManager.getInstance(getActivity()).getAlbumsForTag(tagId + "");
                    if (CommonUtils.isCollectionEmpty(albums)) {
                        continue;
                    }
                    int index = albums.indexOf(new Album(messageWrap.list.get(position).galleryId));
                    if (index != -1) {
                        target = albums.get(index);
                        break;
                    }
                }
                if (target != null) {
                    openAlbumDetail(target);
                } else {
                    // On a cache miss, the album is fetched from pub/gallery behind a loading
                    // dialog, then opened. On error the dialog is only dismissed.
                    showLoading(getString(R.string.loading), false);
                    RequestBody body = new FormEncodingBuilder()
                            .add("gallery_id", messageWrap.list.get(position).galleryId + "")
                            .build();
                    ApiClient.getInstance(getActivity()).request(this,
                            "pub/gallery",
                            body,
                            new TypeToken<ApiResult<Album>>() {
                            },
                            new ResultListener<Album>() {
                                @Override
                                public void onSuccess(Album result) {
                                    hideLoading();
                                    openAlbumDetail(result);
                                }

                                @Override
                                public boolean onError(int errorCode, String errorMsg) {
                                    hideLoading();
                                    // Left unhandled, so ApiClient shows the reason.
                                    return false;
                                }
                            });
                }
                break;
            case R.id.apply:
                // Only the position is remembered here; the reply is sent later from onClick on
                // send. When the layout change from the keyboard reaches adjustInputBar, it
                // reveals the edit bar.
                replyPosition = position;
                commentEdit.requestFocus();
                commentEdit.setHint(getString(R.string.apply) + " " + messageWrap.list.get(position).userNickname);
                InputMethodUtils.showSoftInput(getActivity(), commentEdit);
                break;
            default:
                break;
        }
    }

    private void openAlbumDetail(Album album) {
        Bundle bundle = new Bundle();
        bundle.putInt("tag", 0);
        bundle.putSerializable("albumDetail", album);
        startActivity(AlbumDetailContainerActivity.newIntent(getActivity(), bundle));
    }

    /**
     * Requests the newest page counted from the current time. RefreshCallback replaces the whole
     * list, which is why first load, pull-to-refresh and retry all use this method.
     */
    private void loadMessages() {
        RequestBody body = new FormEncodingBuilder()
                .add("timeline", TimeUtils.toServerTime(System.currentTimeMillis()) + "")
                .add("page_size", Integer.toString(PAGE_SIZE))
                .build();
        ApiClient.getInstance(getActivity()).request(
                (BaseActivity) getActivity(),
                "usr/replies",
                body,
                new TypeToken<ApiResult<MessageWrap>>() {
                },
                new RefreshCallback());
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.send:
                // Blank input is ignored and the keyboard stays open. Otherwise the comment is
                // read before the keyboard hides, because closing it clears the text through
                // adjustInputBar.
                if (!TextUtils.isEmpty(commentEdit.getText())) {
                    onReplyClick(replyPosition);
                    InputMethodUtils.hideSoftInput(getActivity(), commentEdit);
                }
                break;
            case R.id.cancel_input_layout:
                InputMethodUtils.hideSoftInput(getActivity(), commentEdit);
                break;
            default:
                break;
        }
    }

    private void onReplyClick(int position) {
        // Without a session the login dialog appears instead and nothing is sent.
        if (userSession.isLoggedIn()) {
            submitComment(position);
        } else {
            new LoginDialogFragment().show(getActivity().getSupportFragmentManager(), "LoginDialog");
        }
    }

    private void submitComment(int position) {
        showLoading(getString(R.string.confirming), false);
        String content = commentEdit.getText().toString();
        // position indexes messageWrap.list as it stands when send is clicked. reply_to carries
        // that message's commentId and gallery_id its galleryId.
        RequestBody body = new FormEncodingBuilder()
                .add("gallery_id", messageWrap.list.get(position).galleryId + "")
                .add("reply_to", Integer.toString(messageWrap.list.get(position).commentId))
                .add("content", content)
                .build();
        ApiClient.getInstance(getActivity()).request(
                (BaseActivity) getActivity(),
                "usr/add_comment",
                body,
                new TypeToken<ApiResult<EmptyResult>>() {
                },
                new CommentCallback());
    }

    private void loadMoreMessages() {
        // Continues after lastTimeline. LoadMoreCallback appends the results and moves the cursor.
        RequestBody body = new FormEncodingBuilder()
                .add("timeline", lastTimeline + "")
                .add("page_size", Integer.toString(PAGE_SIZE))
                .build();
        ApiClient.getInstance(getActivity()).request(
                (BaseActivity) getActivity(),
                "usr/replies",
                body,
                new TypeToken<ApiResult<MessageWrap>>() {
                },
                new LoadMoreCallback());
    }

    @Override
    protected void onEvent(Object event) {
    }

    private void updateHasMore(List<Message> newMessages) {
        // A null list keeps paging enabled. Otherwise a full page means more may follow: 10 of 10
        // sets hasMore, while 7 clears it.
        if (newMessages == null) {
            hasMore = true;
            return;
        }

        hasMore = (newMessages.size() >= PAGE_SIZE);
    }

    public boolean canPullRefresh() {
        // Refresh is allowed on an empty list. Otherwise it is allowed only when the first visible
        // position is 0 or 1 and the first child's top is not above the list; a first child at top
        // -20 blocks it.
        if (wrapperAdapter == null || wrapperAdapter.getItemCount() == 0) {
            return true;
        }
        int firstPos = ((LinearLayoutManager) messageList.getLayoutManager()).findFirstVisibleItemPosition();
        if (firstPos > 1) {
            return false;
        } else {
            View firstItem = messageList.getChildAt(0);
            if (firstItem != null) {
                return (firstItem.getTop() >= 0);
            } else {
                return false;
            }
        }
    }

    /**
     * Dialog button handler that opens the login dialog in the activity it was given.
     */
    private static class LoginDialogListener implements DialogInterface.OnClickListener {

        private final FragmentActivity activity;

        public LoginDialogListener(FragmentActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onClick(DialogInterface dialog, int which) {
            new LoginDialogFragment().show(activity.getSupportFragmentManager(), "login");
        }
    }

    /**
     * Handles refresh results; a non-empty response replaces the whole list, an empty one empties it.
     */
    private class RefreshCallback implements ResultListener<MessageWrap> {
        @Override
        public void onSuccess(MessageWrap results) {
            updateHasMore(results.list);
            // An empty page empties the list and shows the empty state.
            if (CommonUtils.isCollectionEmpty(results.list)) {
                messageWrap.list.clear();
                wrapperAdapter.notifyDataSetChanged();
                // The retry screen doubles as the empty state, so tapping it calls onRetry and
                // loads again.
                loadingHelper.showRetry(getString(R.string.message_empty), 0, R.drawable.message_empty);
                finishRefresh();
            } else {
                //更新数据列表
                messageWrap.list.clear();
                messageWrap.list.addAll(results.list);
                // The last message's createTime becomes the cursor for the next loadMoreMessages
                // call.
                lastTimeline = messageWrap.list.get(messageWrap.list.size() - 1).createTime;
                wrapperAdapter.notifyDataSetChanged();
                loadingHelper.showContent();
                finishRefresh();
            }
        }

        @Override
        public boolean onError(int errorCode, String errorMsg) {
            // A failed refresh keeps existing content, and the error screen appears only when
            // there is nothing to show. Returning true keeps ApiClient from also reporting the
            // error.
            if (CommonUtils.isCollectionEmpty(messageWrap.list)) {
                loadingHelper.showRetry(errorMsg, 0, R.drawable.network_error);
            }
            finishRefresh();
            return true;
        }
    }

    /**
     * Reports the result of usr/add_comment with a toast. The message list is not reloaded after a
     * reply.
     */
    private class CommentCallback implements ResultListener<EmptyResult> {
        @Override
        public void onSuccess(EmptyResult results) {
            hideLoading();
            showToast(getString(R.string.apply_success));
        }

        @Override
        public boolean onError(int errorCode, String errorMsg) {
            hideLoading();
            showToast(getString(R.string.apply_failed));
            return false;
        }
    }

    private class LoadMoreCallback implements ResultListener<MessageWrap> {
        @Override
        public void onSuccess(MessageWrap results) {
            updateHasMore(results.list);
            // An empty page ends paging with the end footer. A non-empty page is appended, the
            // cursor moves to its last message, and the footer goes back to Normal so the next
            // scroll can load again.
            if (CommonUtils.isCollectionEmpty(results.list)) {
                FooterHelper.showFooter(getActivity(), messageList, PAGE_SIZE, LoadingFooter.State.TheEnd, null);
            } else {
                messageWrap.list.addAll(results.list);
                wrapperAdapter.notifyDataSetChanged();
                loadingHelper.showContent();
                lastTimeline = messageWrap.list.get(messageWrap.list.size() - 1).createTime;
                FooterHelper.setFooterState(messageList, LoadingFooter.State.Normal);
            }
        }

        @Override
        public boolean onError(int errorCode, String errorMsg) {
            // hasMore and lastTimeline stay unchanged, so the footer's retry asks for the same
            // page.
            FooterHelper.showFooter(getActivity(),
                    messageList,
                    PAGE_SIZE,
                    LoadingFooter.State.NetWorkError,
                    retryListener);
            return true;
        }
    }
}
