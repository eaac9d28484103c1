/*
 * Drives a RecyclerView for one album. The first imageCount rows are album image cards. The rows
 * after them are comments or, while the comment list is empty, a single status row showing
 * loading, an empty notice or an error. getItemCount, getItemViewType and onCreateViewHolder all
 * run updateImageCount first, which records the image count once the album has images. setComments
 * supplies the comment list and the comment, long-click and retry listeners. setLoading, setEmpty,
 * showError and reset choose the status row, but none of them notifies the adapter, so the caller
 * must do that for the list to change. Image cards start loading only when setCurrentPosition has
 * set the current page equal to this adapter's pagerPosition.
 */
package com.tortatix.app.picisx.ui.detail;

import android.content.Context;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.tortatix.app.picisx.R;
import com.tortatix.app.picisx.core.cache.CacheManager;
import com.tortatix.app.picisx.core.image.FrescoImageLoader;
import com.tortatix.app.picisx.core.image.PicIsXDraweeView;
import com.tortatix.app.picisx.core.sync.DirtyManager;
import com.tortatix.app.picisx.core.sync.LikeSync;
import com.tortatix.app.picisx.core.util.UserSession;
import com.tortatix.app.picisx.model.Album;
import com.tortatix.app.picisx.model.Comment;
import com.tortatix.app.picisx.model.Image;
import com.tortatix.app.picisx.model.User;
import com.tortatix.app.picisx.ui.comment.ItemClickListener;
import com.tortatix.app.picisx.ui.comment.ItemLongClickListener;
import com.tortatix.app.picisx.ui.comment.CommentViewHolder;
import com.tortatix.app.picisx.ui.comment.LoadingViewHolder;
import com.tortatix.app.picisx.ui.comment.RetryViewHolder;
import com.tortatix.app.picisx.ui.home.AlbumCardViewHolder;
import com.tortatix.app.picisx.ui.home.OnMenuItemClickListener;
import com.tortatix.app.picisx.util.CommonUtils;
import com.tortatix.app.picisx.util.TimeUtils;

import java.util.ArrayList;
import java.util.List;

public class AlbumDetailAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * View types returned by getItemViewType; onCreateViewHolder throws for any other value, and
     * RETRY and ERROR inflate the same retry layout, which bindRetry tells apart by the empty
     * flag.
     */
    private static final int VIEW_TYPE_ALBUM = 0x00;
    private static final int VIEW_TYPE_COMMENT = 0x01;
    private static final int VIEW_TYPE_LOADING = 0x02;
    private static final int VIEW_TYPE_RETRY = 0x03;
    private static final int VIEW_TYPE_ERROR = 0x04;
    /**
     * Static, so it is shared by all instances and computed only by the first constructor that
     * finds it 0: screen width minus 10dp, e.g. 1080px at density 3.0 gives 1080 - 30 = 1050.
     */
    private static int cardWidth;
    private Album album;
    /**
     * Starts at 0, so an adapter whose pagerPosition is 0 loads its cards even before
     * setCurrentPosition is called.
     */
    private int currentPosition;
    private int pagerPosition;
    private Context context;
    private boolean loading;
    private String errorMessage;
    private OnMenuItemClickListener albumItemListener;
    /**
     * Starts as an empty list so the row count and view types work before setComments is called.
     */
    private List<Comment> comments = new ArrayList<Comment>();
    private View.OnClickListener retryListener;
    private boolean empty;
    private ItemClickListener commentActionListener;
    private ItemLongClickListener commentLongClickListener;

    /**
     * Filled lazily by updateImageCount; stays 0 while album.images is null or empty, and once
     * nonzero it is not recomputed.
     */
    private int imageCount;
    private float density;

    public Album getAlbum() {
        return album;
    }

    public AlbumDetailAdapter(Context context, Album album, int pagerPosition, OnMenuItemClickListener albumItemListener) {
        this.context = context;
        this.album = album;
        this.pagerPosition = pagerPosition;

        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        density = metrics.density;

        if (cardWidth == 0) {
            cardWidth = metrics.widthPixels - (int) (10 * density);
        }

        this.albumItemListener = albumItemListener;
    }

    /**
     * Keeps the caller's list by reference; the listeners only reach view holders created after
     * this call, because onCreateViewHolder hands them over at creation.
     */
    public void setComments(List<Comment> comments, ItemClickListener commentActionListener, ItemLongClickListener commentLongClickListener, View.OnClickListener retryListener) {
        this.comments = comments;
        this.commentActionListener = commentActionListener;
        this.commentLongClickListener = commentLongClickListener;
        this.retryListener = retryListener;
    }

    /**
     * updateImageCount runs first so comment holders receive the current image count.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        updateImageCount();
        RecyclerView.ViewHolder viewHolder;

        if (viewType == VIEW_TYPE_ALBUM) {
            View sourceView = LayoutInflater.from(context).inflate(R.layout.layout_album_card, parent, false);
            viewHolder = new AlbumCardViewHolder(sourceView, albumItemListener);
        } else if (viewType == VIEW_TYPE_COMMENT) {
            View sourceView = LayoutInflater.from(context).inflate(R.layout.layout_comment_item, parent, false);
            viewHolder = new CommentViewHolder(sourceView, commentActionListener, commentLongClickListener, imageCount);
        } else if (viewType == VIEW_TYPE_LOADING) {
            View sourceView = LayoutInflater.from(context).inflate(R.layout.comment_loading_layout, parent, false);
            viewHolder = new LoadingViewHolder(sourceView);
        } else if (viewType == VIEW_TYPE_RETRY) {
            View sourceView = LayoutInflater.from(context).inflate(R.layout.comment_retry_layout, parent, false);
            viewHolder = new RetryViewHolder(sourceView, retryListener);
        } else if (viewType == VIEW_TYPE_ERROR) {
            View sourceView = LayoutInflater.from(context).inflate(R.layout.comment_retry_layout, parent, false);
            viewHolder = new RetryViewHolder(sourceView, retryListener);
        } else {
            throw new RuntimeException("Could not inflate layout");
        }

        return viewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof AlbumCardViewHolder) {
            bindAlbumImage((AlbumCardViewHolder) holder, position);
        }
        if (holder instanceof CommentViewHolder) {
            bindComment((CommentViewHolder) holder, position);
        }
        if (holder instanceof RetryViewHolder) {
            bindRetry((RetryViewHolder) holder);
        }
        if (holder instanceof LoadingViewHolder) {
            bindLoading((LoadingViewHolder) holder);
        }
    }

    private void bindLoading(LoadingViewHolder holder) {
        holder.loadingLayout.setBackgroundResource(R.color.main_bg);
    }

    /**
     * Serves both the RETRY and ERROR types: empty selects the empty-comment text and image,
     * otherwise errorMessage is shown with the network-error image.
     */
    private void bindRetry(RetryViewHolder holder) {
        holder.retryLayout.setVisibility(View.VISIBLE);
        if (empty) {
            holder.retryLayout.setBackgroundResource(R.color.main_bg);
            holder.retryText.setText(R.string.comment_empty);
            holder.retryImage.setImageResource(R.drawable.comment_empty);
        } else {
            holder.retryLayout.setBackgroundResource(R.color.main_bg);
            holder.retryText.setText(errorMessage);
            holder.retryImage.setImageResource(R.drawable.network_error);
        }
    }

    /**
     * Comment rows follow the image rows, so the list index is position minus imageCount: with 3
     * images, position 3 shows comments.get(0).
     */
    private void bindComment(CommentViewHolder holder, int position) {
        updateImageCount();
        Comment comment = comments.get(position - imageCount);

        FrescoImageLoader.getInstance().displayAvatar(context, holder.userHeader, comment.userAvatar);

        holder.applyUser.setText(comment.userNickname);
        holder.commentContent.setText(comment.comment);


        // The last row of the whole list hides its divider.
        if (position == getItemCount() - 1) {
            holder.divider.setVisibility(View.GONE);
        } else {
            holder.divider.setVisibility(View.VISIBLE);
        }

        // Only the first comment row shows the top header and its divider.
        if (position == imageCount) {
            holder.top.setVisibility(View.VISIBLE);
            holder.topDivider.setVisibility(View.VISIBLE);
        } else {
            holder.top.setVisibility(View.GONE);
            holder.topDivider.setVisibility(View.GONE);
        }

        // The reply label and target nickname appear only for comments that reply to another
        // comment.
        if (comment.replyTo != null) {
            holder.apply.setVisibility(View.VISIBLE);
            holder.applyTo.setVisibility(View.VISIBLE);
            holder.applyTo.setText(comment.replyTo.userNickname);
        } else {
            holder.apply.setVisibility(View.GONE);
            holder.applyTo.setVisibility(View.GONE);
        }
    }

    /**
     * Positions beyond album.images are ignored, and the image is bound and loaded only when its
     * URL differs from the one the view already holds, so rebinding the same card skips both.
     */
    private void bindAlbumImage(AlbumCardViewHolder holder, int position) {
        if (album.images == null || position >= album.images.size()) {
            return;
        }

        holder.divider.setVisibility(View.VISIBLE);

        Image image = album.images.get(position);

        bindAuthor(position, holder, album.author);
        bindStats(position, holder);

        if (!image.getUrl().equals(holder.imageView.getUrl())) {
            loadImage(holder, cardWidth, image);
            loadIfCurrentPage(holder);
        }
    }

    private void loadImage(AlbumCardViewHolder holder, int cardWidth, Image image) {
        holder.imageView.bind(image, cardWidth, PicIsXDraweeView.MODE_PAGER, Looper.myLooper(), pagerPosition);
    }

    private void loadIfCurrentPage(AlbumCardViewHolder holder) {
        // load() runs only when the position set by setCurrentPosition equals pagerPosition.
        if (currentPosition != pagerPosition) {
            return;
        }
        holder.imageView.load();
    }

    /**
     * Only the last image card carries the counters: with 3 images, positions 0 and 1 hide the
     * bottom bar and position 2 shows it. Before showing the counters, it copies the cached album
     * over this one when a cached copy exists. It then clears the favored and liked flags for a
     * logged-out user and applies any pending like change for a logged-in one.
     */
    private void bindStats(int position, AlbumCardViewHolder holder) {
        if (position < imageCount - 1) {
            holder.cardBottom.setVisibility(View.GONE);
            holder.bottomDivider.setVisibility(View.GONE);
        } else {
            Album localAlbum = CacheManager.getInstance(context).getAlbumById(album.id);
            if (localAlbum != null) {
                album.copyFrom(localAlbum);
            }
            if (!UserSession.getInstance(context).isLoggedIn()) {
                album.hasFavored = false;
                album.hasLiked = false;
            } else {
                LikeSync sync = DirtyManager.getInstance(context).getDirtyLikeSync(album.id, UserSession.getInstance(context).getUid());
                // A pending like state that differs from the shown one flips hasLiked and moves
                // likeNum by one: 5 likes with a pending like shows 6, with a pending unlike shows
                // 4.
                if (sync != null && sync.like != album.hasLiked) {
                    album.hasLiked = sync.like;
                    album.likeNum = album.likeNum + (sync.like ? 1 : -1);
                }
                // Keeps the count from going negative, e.g. a pending unlike on 0 likes shows 0
                // rather than -1.
                if (album.likeNum < 0) {
                    album.likeNum = 0;
                }
            }
            holder.cardBottom.setVisibility(View.VISIBLE);
            holder.bottomDivider.setVisibility(View.VISIBLE);
            holder.replyView.setText(album.commentNum + "");
            holder.favorView.setText(album.favorNum + "");
            holder.likeView.setText(album.likeNum + "");
            holder.favorView.setChecked(album.hasFavored);
            holder.likeView.setChecked(album.hasLiked);
        }
    }

    /**
     * Only the card at position 0 shows the header with avatar, nickname and relative update time,
     * plus the description when the album has one; later cards hide both.
     */
    private void bindAuthor(int position, AlbumCardViewHolder holder, User author) {
        if (position > 0) {
            holder.briefView.setVisibility(View.GONE);
        } else if (!TextUtils.isEmpty(album.description)) {
            holder.briefView.setVisibility(View.VISIBLE);
            holder.briefView.setText(album.description);
        }

        if (position > 0) {
            holder.cardTop.setVisibility(View.GONE);
            holder.topDivider.setVisibility(View.GONE);
        } else {
            holder.cardTop.setVisibility(View.VISIBLE);
            holder.topDivider.setVisibility(View.VISIBLE);
            holder.shareView.setVisibility(View.GONE);
            FrescoImageLoader.getInstance().displayAvatar(context, holder.avatarView, author.avatar);
            holder.userNameView.setText(author.nickName);
            holder.timelineView.setText(TimeUtils.formatTimeAgo(album.updateTime));
        }
    }

    /**
     * Only cards bound after this call are affected; cards already bound are not loaded by it.
     */
    public void setCurrentPosition(int itemPosition) {
        this.currentPosition = itemPosition;
    }

    /**
     * There is always at least one row after the images: 3 images and no comments give 4 rows, the
     * last being the status row, while 3 images and 5 comments give 8.
     */
    @Override
    public int getItemCount() {
        updateImageCount();
        return imageCount + (comments.size() > 0 ? comments.size() : 1);
    }

    private void updateImageCount() {
        if (imageCount == 0 && !CommonUtils.isCollectionEmpty(album.images)) {
            imageCount = album.images.size();
        }
    }

    /**
     * Any position past the images is a comment row as soon as one comment exists; the status
     * types only appear while the list is empty.
     */
    @Override
    public int getItemViewType(int position) {
        updateImageCount();
        // Loading takes precedence over empty, and empty over error.
        return position < imageCount ? VIEW_TYPE_ALBUM : comments.size() > 0 ? VIEW_TYPE_COMMENT : this.loading ? VIEW_TYPE_LOADING : this.empty ? VIEW_TYPE_RETRY : VIEW_TYPE_ERROR;
    }

    public boolean isLoading() {
        return loading;
    }

    public boolean isEmpty() {
        return empty;
    }

    /**
     * True only for a non-null, non-empty message.
     */
    public boolean hasError() {
        return !TextUtils.isEmpty(errorMessage);
    }

    /**
     * Each setter below clears the other two states, so at most one of loading, empty and error is
     * active at a time.
     */
    public void reset() {
        loading = false;
        empty = false;
        errorMessage = null;
    }

    public void setLoading() {
        loading = true;
        empty = false;
        errorMessage = null;
    }

    public void setEmpty() {
        loading = false;
        empty = true;
        errorMessage = null;
    }

    public void showError(String error) {
        loading = false;
        empty = false;
        errorMessage = error;
    }
}
