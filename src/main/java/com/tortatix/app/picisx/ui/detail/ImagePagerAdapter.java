/*
 * Pager adapter that creates one AlbumDetailFragment per album, passing the album, the fromComment
 * flag and its position under the argument keys that fragment reads. Whenever the pager sets its
 * primary item, the adapter tells an optional listener and posts tag 26 with the position on
 * RxBus, which each AlbumDetailFragment forwards to its card adapter. The load-more flags are only
 * stored here for callers.
 */
package com.tortatix.app.picisx.ui.detail;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.view.ViewGroup;

import com.tortatix.app.picisx.model.Album;
import com.tortatix.app.picisx.bus.RxBus;
import com.tortatix.app.picisx.bus.TaggedPair;

import java.util.List;

public class ImagePagerAdapter extends FragmentStatePagerAdapter {

    public interface PrimaryItemListener {

        /**
         * Called when the primary fragment is selected.
         *
         * @param position The primary position.
         * @param primaryItem The Fragment if there is.
         */
        void onPrimaryItemChanged(int position, Fragment primaryItem);
    }

    private Context context;
    /**
     * Kept by reference, so getCount follows the caller's list; after changing it the caller still
     * has to call notifyDataSetChanged for the pager to update.
     */
    private List<Album> albums;
    private boolean fromComment;

    private boolean loadingMore;

    private boolean canLoadMore;

    /**
     * The pager position listener.
     */
    private PrimaryItemListener primaryItemListener;

    public ImagePagerAdapter(Context context, FragmentManager fm,
                             List<Album> albums, boolean fromComment) {
        super(fm);
        this.context = context;
        this.albums = albums;
        this.fromComment = fromComment;
    }

    @Override
    public Fragment getItem(int position) {
        Album album = albums.get(position);
        Bundle args = new Bundle();
        args.putSerializable("albumDetail", album);
        args.putBoolean("fromComment", fromComment);
        args.putInt("inPagerPosition", position);
        // Each call builds a new fragment with a fresh Bundle; a state pager adapter may later
        // restore pages from saved state instead of calling here.
        return Fragment.instantiate(context, AlbumDetailFragment.class.getCanonicalName(), args);
    }


    @Override
    public void setPrimaryItem(ViewGroup container, int position, Object primaryItem) {
        super.setPrimaryItem(container, position, primaryItem);
        if (primaryItemListener != null) {
            primaryItemListener.onPrimaryItemChanged(position, (Fragment) primaryItem);
        }

        // ViewPager can call this repeatedly for the same position, so receivers of tag 26 may see
        // the same value more than once.
        RxBus.getInstance().post(new TaggedPair(26, position));
    }

    @Override
    public int getCount() {
        return albums.size();
    }

    public boolean canLoadMore() {
        return canLoadMore;
    }

    public void setCanLoadMore(boolean canLoadMore) {
        this.canLoadMore = canLoadMore;
    }

    public boolean isLoadingMore() {
        return this.loadingMore;
    }

    public void setLoadingMore(boolean loadingMore) {
        this.loadingMore = loadingMore;
    }

    public void setOnPrimaryItemListener(PrimaryItemListener listener) {
        this.primaryItemListener = listener;
    }
}
