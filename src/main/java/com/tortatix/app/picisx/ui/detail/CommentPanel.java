/*
 * Drives the comment section of an album detail screen: it loads comments page by page into a list
 * it shares with AlbumDetailAdapter, and posts, replies to, copies and deletes comments. bind must
 * run first, because it wires the views, the listener classes and the scroll listener and then
 * schedules the first page. Paging uses a time cursor: the first request sends the current time,
 * and each later request sends the createTime of the last loaded comment. A global layout listener
 * infers the soft keyboard from a height difference and clears the input when the keyboard closes.
 * Network results come back through the inner callback classes, which update the list, the adapter
 * state and the footer.
 */
package com.tortatix.app.picisx.ui.detail;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.graphics.Rect;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.EditText;
import android.widget.ImageView;

import com.squareup.okhttp.RequestBody;
import com.tortatix.app.picisx.R;
import com.tortatix.app.picisx.core.lifecycle.TopBarTemplateActivity;
import com.tortatix.app.picisx.core.util.UserSession;
import com.tortatix.app.picisx.endlessRecycleView.EndlessRecyclerAdapter;
import com.tortatix.app.picisx.endlessRecycleView.EndlessRecyclerOnScrollListener;
import com.tortatix.app.picisx.endlessRecycleView.footer.FooterHelper;
import com.tortatix.app.picisx.endlessRecycleView.weight.LoadingFooter;
import com.tortatix.app.picisx.model.Album;
import com.tortatix.app.picisx.model.Comment;
import com.tortatix.app.picisx.model.Image;
import com.tortatix.app.picisx.model.net.CommentWrap;
import com.tortatix.app.picisx.model.net.EmptyResult;
import com.tortatix.app.picisx.net.ApiClient;
import com.tortatix.app.picisx.net.ApiResult;
import com.tortatix.app.picisx.net.ResultListener;
import com.tortatix.app.picisx.ui.comment.CopyCommentPopup;
import com.tortatix.app.picisx.ui.comment.DeleteCommentPopup;
import com.tortatix.app.picisx.ui.usercenter.login.LoginDialogFragment;
import com.tortatix.app.picisx.util.CommonUtils;
import com.tortatix.app.picisx.util.InputMethodUtils;
import com.tortatix.app.picisx.util.TimeUtils;
import com.tortatix.app.picisx.bus.RxBus;
import com.tortatix.app.picisx.bus.TaggedPair;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class CommentPanel implements View.OnClickListener {
    /**
     * Minimum difference, in pixels, between the window root height and this panel's root height
     * at which updateKeyboardState treats the soft keyboard as shown.
     */
    public static final int KEYBOARD_HEIGHT_THRESHOLD = 465;

    /**
     * Reply position that means a new top-level comment rather than a reply; replyToPosition goes
     * back to it whenever the keyboard closes.
     */
    private static final int NO_REPLY_POSITION = -1;
    /**
     * True from sending a first-page request until its callback clears it on a non-empty result or
     * a failure; canLoadMore reports false in the meantime.
     */
    private boolean loading;
    /**
     * Set when a logged-out user presses the comment field, so that the matching release opens the
     * login dialog instead of the keyboard.
     */
    private boolean pendingLoginTap;
    /**
     * Copies of the reply target and text taken just before sending. Closing the keyboard clears
     * both, and restoreDraft puts them back after a failed post.
     */
    private int savedReplyPosition;
    private String savedCommentText;
    /**
     * Set after a successful post so the next first-page result scrolls the list; it is cleared
     * once used or on failure.
     */
    private boolean scrollToLatest;
    private AlbumDetailAdapter detailAdapter;
    /**
     * Whether another page may exist (see updateHasMore); together with loadFailed it decides
     * whether the scroll listener requests pages.
     */
    private boolean hasMore;
    private boolean loadFailed;
    private UserSession userSession;
    /**
     * Paging cursor: the createTime of the last comment in the list, sent as timeline for the next
     * page.
     */
    private long lastCommentTime;
    private CopyCommentPopup copyPopup;
    private int galleryId;
    private DeleteCommentPopup deletePopup;
    private List<Comment> comments;
    /**
     * List index of the comment being replied to, or NO_REPLY_POSITION for a new comment.
     */
    private int replyToPosition = NO_REPLY_POSITION;
    private ImageView sendButton;
    private EditText commentEditText;
    private RecyclerView recyclerView;
    private View rootView;
    /**
     * Last keyboard state seen by updateKeyboardState, so it can act only on the change from shown
     * to hidden.
     */
    private boolean keyboardVisible;
    private EndlessRecyclerAdapter adapter;
    /**
     * While true, scheduled first-page loads send nothing; cancelCommentRequests sets it and
     * resumeLoading clears it.
     */
    private boolean commentsPaused;
    /**
     * Index of the comment a copy or delete popup was opened for; onClick reads it when a popup
     * button is pressed.
     */
    private int selectedPosition;
    private View cancelInputLayout;

    /**
     * Comments per page; a page with fewer items ends paging.
     */
    private static final int PAGE_SIZE = 15;
    private View contentView;
    private LayoutInflater inflater;
    private TopBarTemplateActivity activity;
    //下一页监听
    private EndlessRecyclerOnScrollListener scrollListener = new EndlessRecyclerOnScrollListener() {
        @Override
        public void onLoadNextPage(View view) {
            super.onLoadNextPage(view);

            // A footer already in Loading state means a page request is in flight, so repeated
            // scroll callbacks must not send another one.
            LoadingFooter.State status = FooterHelper.getFooterState(recyclerView);
            if (status == LoadingFooter.State.Loading) {
                return;
            }

            if (hasMore && !loadFailed) {
                FooterHelper.showFooter(activity, recyclerView, PAGE_SIZE, LoadingFooter.State.Loading, null);
                loadMoreComments();
            } else {
                // The end footer appears only while the adapter shows comments, not while it is in
                // its empty, loading or error state.
                if (!detailAdapter.isEmpty() && !detailAdapter.isLoading() && !detailAdapter.hasError()) {
                    FooterHelper.showFooter(activity, recyclerView, PAGE_SIZE, LoadingFooter.State.TheEnd, null);
                }
            }
        }
    };

    /**
     * Used by the network-error footer, it retries the next page, whereas RetryClickListener
     * reloads the first page.
     */
    private View.OnClickListener retryClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            FooterHelper.showFooter(activity, recyclerView, PAGE_SIZE, LoadingFooter.State.Loading, null);
            loadMoreComments();
        }
    };

    public CommentPanel(View contentView, LayoutInflater inflater, TopBarTemplateActivity activity) {
        this.contentView = contentView;
        this.inflater = inflater;
        this.activity = activity;
    }

    /**
     * The list's adapter must be an EndlessRecyclerAdapter wrapping an AlbumDetailAdapter, or the
     * casts fail. Views and the comment list are set up before the first load, which reads them;
     * delay is in milliseconds.
     */
    public void bind(RecyclerView recyclerView, int delay, int galleryId) {
        //获取绑定对象
        this.recyclerView = recyclerView;
        this.adapter = (EndlessRecyclerAdapter) recyclerView.getAdapter();
        this.detailAdapter = (AlbumDetailAdapter) adapter.getInnerAdapter();
        this.userSession = UserSession.getInstance(activity);
        this.galleryId = galleryId;

        initViews(contentView);
        loadFirstPage(delay);
    }

    /**
     * Looks up the input views inside the given view, then wires the listeners and the list;
     * setupRecycler relies on detailAdapter, which bind has already set.
     */
    private void initViews(View headerView) {
        sendButton = (ImageView) headerView.findViewById(R.id.send);
        commentEditText = (EditText) headerView.findViewById(R.id.comment_edittext);
        rootView = headerView.findViewById(R.id.root_view);
        cancelInputLayout = headerView.findViewById(R.id.cancel_input_layout);

        setListeners();
        setupRecycler();
    }

    private void setListeners() {
        sendButton.setOnClickListener(this);
        cancelInputLayout.setOnClickListener(this);

        commentEditText.setOnFocusChangeListener(CommentFocusListener.forPanel(this));
        commentEditText.setOnTouchListener(CommentTouchListener.forPanel(this));

        rootView.getViewTreeObserver().addOnGlobalLayoutListener(new KeyboardLayoutListener(this));
    }

    private void handleFocusChange(View view, boolean hasFocus) {
        if (!hasFocus) {
            commentEditText.setHint(activity.getString(R.string.comment_default));
        }
    }

    /**
     * Returning true consumes the event, so a logged-out user's press never reaches the EditText
     * and cannot focus it or open the keyboard. Moves between press and release are consumed as
     * well, since pendingLoginTap stays true. The dialog opens on release or cancel, and the flag
     * is then reset.
     */
    private boolean handleInputTouch(View view, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN && !userSession.isLoggedIn()) {
            pendingLoginTap = true;
            return true;
        }
        if ((event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL)
                && pendingLoginTap) {
            new LoginDialogFragment().show(activity.getSupportFragmentManager(), "LoginDialog");
            pendingLoginTap = false;
            return true;
        }
        return pendingLoginTap;
    }

    //设置评论列表Adapter
    private void setupRecycler() {
        // The adapter receives this same list instance, so later additions and removals here
        // appear after notifyDataSetChanged without passing the list again.
        comments = new ArrayList<>();
        detailAdapter.setComments(comments, CommentClickListener.forPanel(this), CommentLongClickListener.forPanel(this), RetryClickListener.forPanel(this));
        recyclerView.addOnScrollListener(scrollListener);
    }

    final void onCommentClick(View view, int position) {
        handleCommentClick(position);
    }

    private void onCommentLongClick(View view, int position) {
        showCopyPopup(position);
    }

    private void onRetryClick(View view) {
        loadFirstPage(0);
    }

    //点击评论列表处理
    private void handleCommentClick(int position) {
        // Logged-out users get the login dialog. Tapping your own comment (userId equal to the
        // session uid) opens the delete popup. Any other comment enters reply mode: its position
        // is stored and the author's nickname is shown in the hint.
        if (!userSession.isLoggedIn()) {
            new LoginDialogFragment().show(activity.getSupportFragmentManager(), "LoginDialog");
            return;
        }

        if (comments.get(position).userId.equals(userSession.getUser().uid)) {
            selectedPosition = position;
            deletePopup = new DeleteCommentPopup(activity, this);
            Rect rect = new Rect();
            activity.getWindow().getDecorView().getWindowVisibleDisplayFrame(rect);
            int screenHeight = activity.getWindow().getDecorView().getHeight();
            // The y offset is the window height not covered by the visible frame. For example, a
            // 1920 px decor view with its visible bottom at 1100 gives 820, which places the popup
            // just above the keyboard or bars.
            deletePopup.showAtLocation(rootView, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, screenHeight - rect.bottom);
        } else {
            commentEditText.requestFocus();
            replyToPosition = position;
            InputMethodUtils.showSoftInput(activity, commentEditText);
            commentEditText.setHint(activity.getString(R.string.apply) + " " + comments.get(position).userNickname);
        }
    }

    private void showCopyPopup(int position) {
        // Placed the same way as the delete popup; the position is kept for the copy click in
        // onClick.
        selectedPosition = position;
        copyPopup = new CopyCommentPopup(activity, this);
        Rect rect = new Rect();
        activity.getWindow().getDecorView().getWindowVisibleDisplayFrame(rect);
        int screenHeight = activity.getWindow().getDecorView().getHeight();
        copyPopup.showAtLocation(rootView, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, screenHeight - rect.bottom);
    }

    private void loadFirstPage(int delay) {
        // The loading state replaces the list only when it is empty, so a reload after posting
        // keeps the current comments visible until the new page arrives.
        if (CommonUtils.isCollectionEmpty(comments)) {
            detailAdapter.setLoading();
            adapter.notifyDataSetChanged();
        }

        loadCommentsDelayed(delay);
        loadFailed = false;
    }

    public void loadCommentsDelayed(int delay) {
        // Emits a snapshot of commentsPaused after delay ms on the main thread; CommentLoadAction
        // then calls requestComments.
        rx.Observable.just(commentsPaused).delay(delay, TimeUnit.MILLISECONDS, rx.android.schedulers.AndroidSchedulers.mainThread()).subscribe(CommentLoadAction.forPanel(this));
    }

    private void requestComments(Boolean paused) {
        // Reads the field when the load fires rather than the emitted value, so a
        // cancelCommentRequests call during the delay still stops the request.
        if (!commentsPaused) {
            // The first page sends the current time as timeline. The request is keyed Comment plus
            // the gallery id, which is the key cancelCommentRequests cancels.
            RequestBody body = new com.squareup.okhttp.FormEncodingBuilder()
                    .add("gallery_id", Integer.toString(galleryId))
                    .add("timeline", TimeUtils.toServerTime(System.currentTimeMillis()) + "")
                    .add("page_size", Integer.toString(PAGE_SIZE))
                    .build();

            ApiClient.getInstance(activity).requestWithKey(activity, "pub/comments", body, new com.google.gson.reflect.TypeToken<ApiResult<CommentWrap>>() {
            }, new FirstPageCallback(), false, "Comment" + galleryId);

            loading = true;
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.send:
                if (!TextUtils.isEmpty(commentEditText.getText())) {
                    // Saved before submitting because hiding the keyboard triggers
                    // updateKeyboardState, which empties the field and resets the reply target.
                    savedReplyPosition = replyToPosition;
                    savedCommentText = commentEditText.getText().toString();
                    submitComment(replyToPosition);
                    InputMethodUtils.hideSoftInput(activity, commentEditText);
                }
                break;
            case R.id.cancel_input_layout:
                InputMethodUtils.hideSoftInput(activity, commentEditText);
                break;
            case R.id.copy_comment:
                // Both popup buttons act on the selectedPosition stored when the popup was opened.
                copyToClipboard(comments.get(selectedPosition).comment);
                copyPopup.dismiss();
                break;
            case R.id.delete_comment:
                deleteComment(selectedPosition);
                deletePopup.dismiss();
                break;
        }
    }

    private void copyToClipboard(String comment) {
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        clipboard.setPrimaryClip(ClipData.newPlainText("comment", comment));
    }

    private void restoreDraft() {
        replyToPosition = savedReplyPosition;
        if (replyToPosition != NO_REPLY_POSITION) {
            // Puts back the reply hint for a saved target; for a new-comment draft, the default
            // hint set on focus loss stays.
            commentEditText.setHint(activity.getString(R.string.apply) + " " + comments.get(replyToPosition).userNickname);
        }
        commentEditText.setText(savedCommentText);
    }

    /**
     * position chooses the body: NO_REPLY_POSITION posts a top-level comment, and any other index
     * adds reply_to with that comment's id. The loading overlay stays up until a callback hides
     * it; on success, FirstPageCallback hides it.
     */
    private void submitComment(int position) {
        activity.showLoading(activity.getString(R.string.confirming), false);

        String content = commentEditText.getText().toString();
        RequestBody body = null;
        if (position == NO_REPLY_POSITION) {
            body = new com.squareup.okhttp.FormEncodingBuilder()
                    .add("gallery_id", Integer.toString(galleryId))
                    .add("content", content)
                    .build();
        } else {
            body = new com.squareup.okhttp.FormEncodingBuilder()
                    .add("gallery_id", Integer.toString(galleryId))
                    .add("reply_to", Integer.toString(comments.get(position).commentId))
                    .add("content", content)
                    .build();
        }

        ApiClient.getInstance(activity).request(activity, "usr/add_comment", body, new com.google.gson.reflect.TypeToken<ApiResult<EmptyResult>>() {
        }, new SubmitCommentCallback());
    }

    private void deleteComment(int position) {
        // The index is captured in DeleteCommentCallback, and the comment is removed from the list
        // only after the server confirms.
        activity.showLoading(activity.getString(R.string.deleting), false);
        RequestBody formBody = new com.squareup.okhttp.FormEncodingBuilder()
                .add("comment_id", Integer.toString(comments.get(position).commentId))
                .build();

        ApiClient.getInstance(activity).request(activity, "usr/del_comment", formBody, new com.google.gson.reflect.TypeToken<ApiResult<EmptyResult>>() {
        }, new DeleteCommentCallback(position));
    }

    /**
     * Closes at most one popup, checking the copy popup first, and returns true only if one was
     * showing.
     */
    public boolean dismissPopups() {
        if (copyPopup != null && copyPopup.isShowing()) {
            copyPopup.dismiss();
            return true;
        } else if (deletePopup != null && deletePopup.isShowing()) {
            deletePopup.dismiss();
            return true;
        }
        return false;
    }

    private void loadMoreComments() {
        // Next pages send lastCommentTime as timeline, so each page continues after the last
        // comment already loaded.
        RequestBody body = new com.squareup.okhttp.FormEncodingBuilder()
                .add("gallery_id", Integer.toString(galleryId))
                .add("timeline", lastCommentTime + "")
                .add("page_size", Integer.toString(PAGE_SIZE))
                .build();

        ApiClient.getInstance(activity).requestWithKey(
                activity, "pub/comments",
                body, new com.google.gson.reflect.TypeToken<ApiResult<CommentWrap>>() {
                },
                new NextPageCallback(),
                false, buildCacheKey());
    }

    /**
     * Next-page requests share this fixed key for every gallery, separate from the Comment-plus-id
     * key that cancelCommentRequests cancels.
     */
    private String buildCacheKey() {
        return ApiClient.addScheme("pub/comments") + "loadMore";
    }

    private void updateHasMore(List<Comment> comments) {
        // A null list counts as more available; otherwise only a full page means more may follow.
        // With PAGE_SIZE 15, 15 items give true and 14 give false.
        hasMore = comments == null || comments.size() >= PAGE_SIZE;
    }

    public void focusCommentInput() {
        commentEditText.requestFocus();
        InputMethodUtils.showSoftInput(activity, commentEditText);
    }

    public void cancelCommentRequests(int galleryId) {
        commentsPaused = true;
        String cacheKey = "Comment" + galleryId;
        ApiClient.getInstance(activity).cancelRequest(cacheKey);
    }

    public void resumeLoading() {
        commentsPaused = false;
    }

    /**
     * False while a first-page request is pending or no comments are loaded.
     */
    public boolean canLoadMore() {
        return !loading && !CommonUtils.isCollectionEmpty(comments);
    }

    private int computeScrollOffset(Album album) {
        // Album content height minus the current scroll offset minus two fifths of the screen
        // height; for example, a 1920 px tall screen subtracts 768.
        return computeAlbumHeight(album) - getScrollOffset() - activity.getResources().getDisplayMetrics().heightPixels * 2 / 5;
    }

    private int computeAlbumHeight(Album album) {
        DisplayMetrics metrics = activity.getResources().getDisplayMetrics();
        // Each image is scaled to the screen width minus 10 dp, and its truncated height is added.
        // For example, width 1080 px at density 3 gives 1050 px, so a 2100x1400 image adds 700.
        // The fixed 275 is added once.
        int rowPadding = (int) (10 * metrics.density);
        int imageWidth = metrics.widthPixels - rowPadding;
        int commentsSpace = 275;
        int imagesHeight = 0;
        float scale;
        for (Image img : album.images) {
            scale = (float) imageWidth / (float) img.width;
            imagesHeight += (int) (scale * img.height);
        }
        return commentsSpace + imagesHeight;
    }

    public int getScrollOffset() {
        // Adds the heights of the children before the first visible item, then subtracts the first
        // visible child's top, so a child 40 px above the edge (top -40) adds 40. Requires a
        // LinearLayoutManager and a visible item.
        int offset = 0;
        View child;
        LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
        int firstVisibleIndex = layoutManager.findFirstVisibleItemPosition();
        int index = 0;
        while (index < firstVisibleIndex) {
            child = recyclerView.getChildAt(index);
            offset += child.getHeight();
            index++;
        }
        child = recyclerView.getChildAt(firstVisibleIndex);
        offset -= child.getTop();
        return offset;
    }

    private void updateKeyboardState() {
        // The gap between the window root and this root view grows when the keyboard resizes the
        // layout. For example, 1920 minus 1100 is 820, which is at or above 465, so the keyboard
        // counts as shown.
        int diffHeight = rootView.getRootView().getHeight() - rootView.getHeight();
        if (diffHeight < KEYBOARD_HEIGHT_THRESHOLD) {
            cancelInputLayout.setVisibility(View.GONE);

            // The input is cleared and tag 13 posted only on the change from shown to hidden, not
            // on every layout, so a draft restored after a failed post stays.
            if (keyboardVisible) {
                replyToPosition = NO_REPLY_POSITION;
                commentEditText.clearFocus();
                commentEditText.setText("");
                RxBus.getInstance().post(new TaggedPair(13, null));
                keyboardVisible = false;
            }
        } else {
            keyboardVisible = true;
            cancelInputLayout.setVisibility(View.VISIBLE);
            // Posted on every global layout while the keyboard is shown, not only on the change,
            // each time with a new RootClickListener.
            RxBus.getInstance().post(new TaggedPair(12, RootClickListener.forPanel(this)));
        }
    }

    private void hideKeyboard(View v) {
        InputMethodUtils.hideSoftInput(activity, commentEditText);
    }

    // Entry points for the listener classes declared in their own files
    static void dispatchRetryClick(CommentPanel panel, View view) {
        panel.onRetryClick(view);
    }

    static void dispatchFocusChange(CommentPanel panel, View view, boolean hasFocus) {
        panel.handleFocusChange(view, hasFocus);
    }

    static void dispatchRequestComments(CommentPanel panel, Boolean paused) {
        panel.requestComments(paused);
    }

    static boolean dispatchInputTouch(CommentPanel panel, View view, MotionEvent event) {
        return panel.handleInputTouch(view, event);
    }

    static void dispatchHideKeyboard(CommentPanel panel, View view) {
        panel.hideKeyboard(view);
    }

    static void dispatchCommentLongClick(CommentPanel panel, View view, int position) {
        panel.onCommentLongClick(view, position);
    }

    //判断键盘是否被收起
    private static class KeyboardLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {
        /**
         * A weak reference, so the listener held by the view tree does not keep the panel alive;
         * layouts after the panel is collected are ignored.
         */
        private WeakReference<CommentPanel> panelRef;

        public KeyboardLayoutListener(CommentPanel panel) {
            this.panelRef = new WeakReference<CommentPanel>(panel);
        }

        @Override
        public void onGlobalLayout() {
            if (panelRef.get() != null) {
                panelRef.get().updateKeyboardState();
            }
        }
    }

    //下一页评论监听器
    private class NextPageCallback implements ResultListener<CommentWrap> {
        @Override
        public void onSuccess(CommentWrap wrap) {
            // An empty page ends paging with the end footer and leaves the list and cursor
            // unchanged. Otherwise comments are appended and the cursor moves to the last one's
            // createTime.
            updateHasMore(wrap.list);
            if (CommonUtils.isCollectionEmpty(wrap.list)) {
                FooterHelper.showFooter(activity, recyclerView, PAGE_SIZE, LoadingFooter.State.TheEnd, null);
                return;
            }
            comments.addAll(wrap.list);
            detailAdapter.reset();
            adapter.notifyDataSetChanged();

            lastCommentTime = comments.get(comments.size() - 1).createTime;
            FooterHelper.setFooterState(recyclerView, LoadingFooter.State.Normal);
        }

        @Override
        public boolean onFailure(int code, String message) {
            // The error footer gets retryClickListener, which requests the same page again because
            // the cursor has not moved.
            FooterHelper.showFooter(activity, recyclerView, PAGE_SIZE, LoadingFooter.State.NetWorkError, retryClickListener);
            return true;
        }
    }

    //删除评论监听器
    private class DeleteCommentCallback implements ResultListener<EmptyResult> {
        private final int position;

        public DeleteCommentCallback(int position) {
            this.position = position;
        }

        @Override
        public void onSuccess(EmptyResult result) {
            // Removes the index captured when the request was sent; if the list becomes empty, the
            // adapter switches to its empty state with a normal footer.
            activity.hideLoading();
            comments.remove(position);
            if (comments.size() == 0) {
                detailAdapter.setEmpty();
                FooterHelper.showFooter(activity, recyclerView, PAGE_SIZE, LoadingFooter.State.Normal, null);
            }
            adapter.notifyDataSetChanged();
            RxBus.getInstance().post(new TaggedPair(23, galleryId));
        }

        @Override
        public boolean onFailure(int code, String message) {
            activity.hideLoading();
            activity.showToast(activity.getString(R.string.delete_failed));
            return true;
        }
    }

    //提交评论监听器
    private class SubmitCommentCallback implements ResultListener<EmptyResult> {
        @Override
        public void onSuccess(EmptyResult result) {
            // Reloads the first page with no delay; FirstPageCallback hides the loading overlay
            // left by submitComment and reads scrollToLatest.
            loadFirstPage(0);
            scrollToLatest = true;
            RxBus.getInstance().post(new TaggedPair(16, galleryId));
        }

        @Override
        public boolean onFailure(int code, String message) {
            activity.hideLoading();
            activity.showToast(activity.getString(R.string.confirm_failed));
            // Restores the text and reply target saved in onClick, which closing the keyboard had
            // cleared.
            restoreDraft();
            return true;
        }
    }

    //第一页评论监听器
    private class FirstPageCallback implements ResultListener<CommentWrap> {
        @Override
        public void onSuccess(CommentWrap wrap) {
            updateHasMore(wrap.list);
            activity.hideLoading();

            if (scrollToLatest) {
                recyclerView.smoothScrollToPosition(detailAdapter.getAlbum().totalImageNum);
                scrollToLatest = false;
            }

            // An empty result shows the adapter's empty state and leaves the existing list
            // untouched.
            if (CommonUtils.isCollectionEmpty(wrap.list)) {
                detailAdapter.setEmpty();
                adapter.notifyDataSetChanged();
                return;
            }

            // Replaces rather than appends, so reloading after a post does not duplicate comments,
            // and the cursor resets to this page's last comment.
            comments.clear();
            comments.addAll(wrap.list);
            lastCommentTime = comments.get(comments.size() - 1).createTime;
            detailAdapter.reset();
            adapter.notifyDataSetChanged();
            loading = false;
        }

        @Override
        public boolean onFailure(int code, String message) {
            // Clears the list and sets loadFailed, which stops the scroll listener from paging
            // until loadFirstPage resets it; the adapter shows the server message.
            comments.clear();
            loadFailed = true;
            activity.hideLoading();
            detailAdapter.showError(message);
            adapter.notifyDataSetChanged();
            loading = false;
            scrollToLatest = false;
            return true;
        }
    }
}
