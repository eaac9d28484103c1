/*
 * Builds checkedIds from the cached subscriptions plus the optional selectedSubId argument, and
 * TagAdapter draws every tag from allTags as selected or not. A tap goes TagHolder, then toggle,
 * then saveTags. saveTags rebuilds subscribedTags in place, so each later save starts from the
 * last saved order. The first-visit tip is handled separately in onActivityCreated.
 */
package com.tortatix.app.picisx.ui.subscribe;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.tortatix.app.picisx.R;
import com.tortatix.app.picisx.bus.RxBus;
import com.tortatix.app.picisx.bus.TaggedPair;
import com.tortatix.app.picisx.core.ViewHolder;
import com.tortatix.app.picisx.core.cache.CacheManager;
import com.tortatix.app.picisx.core.lifecycle.TopBarFragment;
import com.tortatix.app.picisx.model.AlbumTag;
import com.tortatix.app.picisx.ui.home.TipSubDialogFragment;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Every tag, with the user's subscribed ones checked and the tag of the tab it was opened from
 * (selectedSubId) checked too. Each tap saves the new list through CacheManager.saveTags, which
 * queues the SubscribeSync for usr/sub_tags, and posts tag 6 so the home tabs rebuild.
 */
public class SubscribeFragment extends TopBarFragment {
    /**
     * Number of tag cells per grid row.
     */
    private static final int COLUMNS = 3;
    private static final String TIP_DISPLAYED_KEY = "sub_tip_displayed";

    private List<AlbumTag> allTags;
    private List<AlbumTag> subscribedTags;
    /**
     * Ids shown as checked. A selectedSubId that is not yet subscribed sits here too, so it is
     * stored with the first tap on any tag.
     */
    private Set<Integer> checkedIds = new HashSet<>();
    private TagAdapter adapter;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_subscribe, container, false);
        CacheManager cache = CacheManager.getInstance(getActivity());
        // A copy, so a later server reply does not change the list under the adapter.
        allTags = new ArrayList<>(cache.getAllTags());
        // Read once: each getSubscribedTags call also asks usr/subscribes, whose late answer could undo a save.
        subscribedTags = new ArrayList<>(cache.getSubscribedTags());
        for (AlbumTag tag : subscribedTags) {
            checkedIds.add(tag.id);
        }
        // The argument only pre-checks a tag; nothing is saved until the user taps.
        if (getArguments() != null && getArguments().containsKey("selectedSubId")) {
            checkedIds.add(getArguments().getInt("selectedSubId"));
        }

        RecyclerView tagList = (RecyclerView) rootView.findViewById(R.id.subscribe_list);
        tagList.setLayoutManager(new GridLayoutManager(getActivity(), COLUMNS));
        adapter = new TagAdapter();
        tagList.setAdapter(adapter);
        return rootView;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The tip shows on the first visit only.
        SharedPreferences prefs = getActivity().getSharedPreferences("common", Context.MODE_PRIVATE);
        // A non-null saved state means the fragment is being recreated, so the tip is never shown
        // twice on rotation.
        if (savedInstanceState == null && !prefs.getBoolean(TIP_DISPLAYED_KEY, false)) {
            // The flag is written before the dialog shows, so the tip counts as seen even if it is
            // closed at once.
            prefs.edit().putBoolean(TIP_DISPLAYED_KEY, true).apply();
            new TipSubDialogFragment().show(getChildFragmentManager(), "TipSub");
        }
    }

    @Override
    protected void onTopBarReady(ViewHolder topBar) {
        topBar.title.setText(R.string.subscribe);
        topBar.cover.setVisibility(View.GONE);
    }

    @Override
    protected void onEvent(Object event) {
    }

    private void toggle(AlbumTag tag) {
        // remove returns false when the id was absent, and only then is it added, so one tap flips
        // the state.
        if (!checkedIds.remove(tag.id)) {
            checkedIds.add(tag.id);
        }
        // Redraws every cell, since the tapped tag's selected state is the only thing that
        // changed.
        adapter.notifyDataSetChanged();
        saveTags();
    }

    /**
     * Subscribed tags keep their order and new ones follow in list order. Tags this screen does not
     * list, such as 最新 (-47), stay where they are.
     */
    private void saveTags() {
        // Example: subscribed [A(1), X(-47, not listed), B(2)], with B unchecked and C(3) checked,
        // becomes [A, X, C].
        List<AlbumTag> tags = new ArrayList<>();
        for (AlbumTag tag : subscribedTags) {
            // contains relies on AlbumTag.equals; tags absent from allTags are kept whatever
            // checkedIds holds.
            if (!allTags.contains(tag) || checkedIds.contains(tag.id)) {
                tags.add(tag);
            }
        }
        for (AlbumTag tag : allTags) {
            // The check on tags skips tags the first loop already kept, so none appears twice.
            if (checkedIds.contains(tag.id) && !tags.contains(tag)) {
                tags.add(tag);
            }
        }
        // Kept as the base for the next save, so the order settles tap by tap.
        subscribedTags = tags;
        CacheManager.getInstance(getActivity()).saveTags(tags);
        // Tag 6 with true tells listeners on the bus that the subscriptions changed.
        RxBus.getInstance().post(new TaggedPair<Boolean>(6, true));
    }

    private class TagAdapter extends RecyclerView.Adapter<TagHolder> {
        @Override
        public TagHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new TagHolder(LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.layout_subscribe_item, parent, false));
        }

        @Override
        public void onBindViewHolder(TagHolder holder, int position) {
            AlbumTag tag = allTags.get(position);
            holder.tagView.setText(tag.tag);
            // The cell's selected state drives its checked look, taken straight from checkedIds.
            holder.tagView.setSelected(checkedIds.contains(tag.id));
        }

        @Override
        public int getItemCount() {
            return allTags.size();
        }
    }

    private class TagHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        final TextView tagView;

        TagHolder(View itemView) {
            super(itemView);
            tagView = (TextView) itemView.findViewById(R.id.subscribe_tag);
            tagView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            int position = getAdapterPosition();
            // A tap during a pending layout has no position and is ignored, rather than toggling
            // the wrong tag.
            if (position != RecyclerView.NO_POSITION) {
                toggle(allTags.get(position));
            }
        }
    }
}
