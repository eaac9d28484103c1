/*
 * Turns a list of Album objects into RecyclerView cards. onCreateViewHolder inflates
 * layout_album_card into an AlbumCardViewHolder that shares one item listener, and
 * onBindViewHolder runs bindAlbum. bindAlbum fills the author header and counters first, then the
 * description, cover and type icon. Binding writes back into the list's Album objects: the
 * favorites flag, state copied from CacheManager and pending like changes from DirtyManager all
 * change the album before its numbers are shown, so later rebinds start from the merged state.
 */
package com.tortatix.app.picisx.ui.home;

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
import com.tortatix.app.picisx.model.Image;
import com.tortatix.app.picisx.model.User;
import com.tortatix.app.picisx.ui.widget.recycler.CollectionAdapter;
import com.tortatix.app.picisx.util.TimeUtils;

import java.util.Collection;
import java.util.List;

public class AlbumCardAdapter extends CollectionAdapter {
    /**
     * Normal mode merges each album's cached copy into it while binding; favorites mode skips that
     * merge and marks every bound album as favored.
     */
    public static final int MODE_NORMAL = 0x01;
    public static final int MODE_FAVORITES = 0x02;

    private List<Album> albums;
    private AlbumItemListener holderListener;

    private Context context;
    private float density;
    /**
     * Static, so only the first adapter in the process computes it and every later adapter reuses
     * that value for all covers.
     */
    private static int cardWidth;
    private int mode;

    @Override
    public Collection getItems() {
        return getAlbums();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindAlbum((AlbumCardViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createAlbumViewHolder(parent, viewType);
    }

    public AlbumCardAdapter(Context context, List<Album> albums, AlbumItemListener itemListener) {
        this(context, albums, itemListener, MODE_NORMAL);
    }

    public AlbumCardAdapter(Context context, List<Album> albums,
                            AlbumItemListener itemListener, int mode) {
        this.context = context;
        this.albums = albums;
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        density = metrics.density;
        if (cardWidth == 0) {
            // Screen width less 10 dp: a 1080 px wide screen at density 3 gives 1080 - 30 = 1050
            // px.
            cardWidth = metrics.widthPixels - (int) (10 * density);
        }
        this.mode = mode;

        holderListener = itemListener;
    }

    public List<Album> getAlbums() {
        return albums;
    }

    public AlbumCardViewHolder createAlbumViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.layout_album_card, parent, false);
        return new AlbumCardViewHolder(view, holderListener);
    }

    public void bindAlbum(AlbumCardViewHolder holder, int position) {
        final Album album = albums.get(position);
        final User user = album.author;

        if (MODE_FAVORITES == mode) {
            // Set before bindHeaderAndActions so the favor toggle shows it, but bindCounters
            // clears it again when no user is logged in.
            album.hasFavored = true;
        }

        bindHeaderAndActions(holder, position, album, user);
        bindContent(holder, album);
    }

    private void bindContent(AlbumCardViewHolder holder, Album album) {
        // Both branches set visibility because holders are reused; without the GONE branch a
        // recycled card would keep showing the previous album's description.
        if (!TextUtils.isEmpty(album.description)) {
            holder.briefView.setVisibility(View.VISIBLE);
            holder.briefView.setText(album.description);
        } else {
            holder.briefView.setVisibility(View.GONE);
        }

        final Image cover = new Image(album.cover, album.cover,
                album.width, album.height, false);
        loadCover(holder, cardWidth, cover, album);
        // The cover is bound with the card width and the calling thread's looper before load() is
        // asked to fetch it.
        holder.imageView.load();
        bindTypeIcon(holder, album);
    }

    private void loadCover(AlbumCardViewHolder holder, int width, Image image,
                           final Album album) {
        holder.imageView.bind(image, width, PicIsXDraweeView.MODE_SINGLE, Looper.myLooper(),
                0);
    }

    private void bindTypeIcon(AlbumCardViewHolder holder, Album album) {
        holder.typeIcon.setVisibility(View.VISIBLE);
        // More than one image wins over animation, so an animated album of 3 images shows the
        // multi-picture icon; otherwise the visible view gets a transparent color, which clears a
        // recycled icon.
        holder.typeIcon.setImageResource(
                album.totalImageNum > 1 ? R.drawable.icon_pics : album.isAnimation ? R.drawable.icon_gif : R.color.transparent);
    }

    private void bindHeaderAndActions(AlbumCardViewHolder holder, int position,
                                      final Album album, User user) {
        bindAuthor(holder, album, user);
        bindCounters(holder, album);
    }

    private void bindAuthor(AlbumCardViewHolder holder, Album album, User user) {
        holder.cardTop.setVisibility(View.VISIBLE);
        // A missing author gives an empty avatar address and an empty name.
        FrescoImageLoader.getInstance().displayAvatar(context, holder.avatarView, user == null ? "" : user.avatar);
        holder.userNameView.setText(user == null ? "" : (TextUtils.isEmpty(user.nickName) ? "" : user.nickName));
        holder.timelineView.setText(TimeUtils.formatTimeAgo(album.publishTime));
    }

    private void bindCounters(AlbumCardViewHolder holder, Album album) {
        holder.cardBottom.setVisibility(View.VISIBLE);

        Album localAlbum = CacheManager.getInstance(context).getAlbumById(album.id);
        // The cached copy replaces the list's state for this album only in normal mode and only
        // when the cache has it.
        if (mode == MODE_NORMAL && localAlbum != null) {
            album.copyFrom(localAlbum);
        }
        if (!UserSession.getInstance(context).isLoggedIn()) {
            album.hasFavored = false;
            album.hasLiked = false;
        } else {
            LikeSync likeSync = DirtyManager.getInstance(context).getDirtyLikeSync(album.id,
                    UserSession.getInstance(context).getUid());
            if (likeSync != null) {
                // A pending like change wins and moves the count with it: hasLiked false, likeNum
                // 5 and a pending like give true and 6. Because the album object itself changes, a
                // rebind finds the flags equal and does not count the change twice.
                if (likeSync.like != album.hasLiked) {
                    album.hasLiked = likeSync.like;
                    album.likeNum += likeSync.like ? 1 : -1;
                }
            }

            // A pending unlike on a count of 0 would give -1; it is held at 0.
            if (album.likeNum < 0) {
                album.likeNum = 0;
            }
        }

        holder.cardBottom.setVisibility(View.VISIBLE);
        holder.replyView.setText(album.commentNum + "");
        holder.favorView.setText(album.favorNum + "");
        holder.likeView.setText(album.likeNum + "");
        holder.favorView.setChecked(album.hasFavored);
        holder.likeView.setChecked(album.hasLiked);
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty.
        return albums == null ? 0 : albums.size();
    }
}
