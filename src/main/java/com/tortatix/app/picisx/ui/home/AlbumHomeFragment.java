/*
 * Shows a home screen with one paged album list per subscribed tag, tab titles linked to the
 * pager, and a top bar whose menu icon tracks a sliding menu. The tag list is loaded once in
 * onCreateView and shared by reference with the pager adapter, so both index the same list. Bus
 * events arrive through onEvent and either rebuild the pages, restore the selected tab or slide
 * the top bar in or out. The adapter's itemLoaded flags decide which page fragments ViewPager
 * rebuilds after a data change. The animating and topBarHidden fields serialise the top bar
 * animations.
 */
package com.tortatix.app.picisx.ui.home;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewCompat;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPropertyAnimatorListener;
import android.support.v7.view.ViewPropertyAnimatorCompatSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.tortatix.app.picisx.R;
import com.tortatix.app.picisx.core.AppConstants;
import com.tortatix.app.picisx.core.cache.CacheManager;
import com.tortatix.app.picisx.core.lifecycle.RxFragment;
import com.tortatix.app.picisx.core.lifecycle.TopBarTemplateActivity;
import com.tortatix.app.picisx.core.util.AppPreferences;
import com.tortatix.app.picisx.bus.RxBus;
import com.tortatix.app.picisx.bus.TaggedPair;
import com.tortatix.app.picisx.model.AlbumTag;
import com.tortatix.app.picisx.ui.subscribe.SubscribeFragment;
import com.tortatix.app.picisx.ui.widget.recycler.animators.AnimatorHelper;
import com.tortatix.customview.util.DimenUtils;

import java.util.List;

public class AlbumHomeFragment extends RxFragment implements View.OnClickListener {

    /**
     * Taken from HomeMenuController.peekInstance() in onCreateView, before setupTopBar registers
     * listeners on it.
     */
    private HomeMenuController slidingMenuController;

    /**
     * Keeps three pages alive on each side of the current one, so up to seven album list fragments
     * can exist at once.
     */
    private static final int OFFSCREEN_PAGE_LIMIT = 3;

    private AlbumPagerAdapter pagerAdapter;
    private List<AlbumTag> albumTags;
    private View topBar;

    private ImageView backIcon;

    private ViewPager viewPager;
    private TabLayout tabLayout;

    /**
     * Set when the subscribe screen is opened, so refreshTabs can return to the same tag after the
     * tab list changes.
     */
    private AlbumTag selectedTag;

    private View contentView;

    /**
     * System.nanoTime() of the previous top bar tap; starts at 0.
     */
    private long lastTopBarClickTime;

    private boolean animating = false;
    private boolean topBarHidden = false;

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        slidingMenuController = HomeMenuController.peekInstance();

        contentView = inflater.inflate(R.layout.fragment_album_home, container, false);
        setupViews();
        return contentView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // A positive unread count swaps in the dotted variant of the menu icon; the check runs on
        // every resume so the icon follows changes made on other screens.
        if (AppPreferences.getInstance(getActivity()).getNewMessageCount() > 0) {
            backIcon.setImageResource(R.drawable.top_icon_horizontal_dot);
        } else {
            backIcon.setImageResource(R.drawable.top_icon_horizontal);
        }
    }

    @Override
    protected int[] getEventTypes() {
        // Tags this fragment receives from the bus; onEvent casts each event to TaggedPair and
        // switches on its tag.
        return new int[]{6, 19, 10, 11};
    }

    private void setupViews() {

        CacheManager.getInstance(getActivity()).getAllTags();

        // Both setupTopBar and setupViewPager need these tags, so they must be loaded first.
        albumTags = loadAlbumTags();

        setupTopBar();
        setupViewPager();
    }

    private List<AlbumTag> loadAlbumTags() {
        return CacheManager.getInstance(getActivity()).getSubscribedTags();
    }

    private void setupTopBar() {
        TextView topTitle = (TextView) contentView.findViewById(R.id.top_title);
        topTitle.setText(R.string.title);

        topBar = contentView.findViewById(R.id.app_top);
        topBar.setOnClickListener(this::onTopBarDoubleTap);

        ImageView right = (ImageView) topBar.findViewById(R.id.top_right);
        right.setImageResource(R.drawable.subscribe);
        right.setVisibility(View.VISIBLE);
        right.setOnClickListener(this);

        backIcon = (ImageView) topBar.findViewById(R.id.top_back);
        backIcon.setVisibility(View.VISIBLE);
        backIcon.setImageResource(R.drawable.top_icon_horizontal);
        backIcon.setOnClickListener(this);

        // After the sliding menu closes, the icon runs the AnimatorHelper rotation.
        slidingMenuController.addClosedListener(this::startBackIconAnimation);
        // Rotates the menu icon in step with the sliding menu's offset
        slidingMenuController.addPageChangeListener(new com.jeremyfeinstein.slidingmenu.lib.CustomViewAbove.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // Fraction of the menu width scrolled, mapped to 0–90 degrees; with a 300px menu
                // and a 150px offset the rate is 0.5 and the icon turns 45 degrees.
                float rate = 1.0f * Math.abs(positionOffsetPixels) / getResources().getDimensionPixelOffset(R.dimen.sliding_menu_width);
                ViewCompat.setRotation(backIcon, rate * 90);
            }

            @Override
            public void onPageSelected(int position) {

            }
        });
    }

    private void onTopBarDoubleTap(View v) {
        long now = System.nanoTime();
        // nanoTime is used, so ONE_SECOND_NANOS is compared in nanoseconds. The time updates on
        // every tap, so each tap within the interval of the one before it fires again.
        if (now - lastTopBarClickTime <= AppConstants.ONE_SECOND_NANOS) {
            // A second tap within one second posts tag 7 with no payload.
            RxBus.getInstance().post(new TaggedPair(7, null));
        }
        lastTopBarClickTime = now;
    }

    static void callOnTopBarDoubleTap(AlbumHomeFragment fragment, View v) {
        fragment.onTopBarDoubleTap(v);
    }

    final void startBackIconAnimation() {
        AnimatorHelper.rotate(backIcon);
    }

    private void setupViewPager() {
        viewPager = (ViewPager) contentView.findViewById(R.id.home_view_pager);
        viewPager.setOffscreenPageLimit(OFFSCREEN_PAGE_LIMIT);
        pagerAdapter = new AlbumPagerAdapter(getChildFragmentManager(), albumTags);
        viewPager.setAdapter(pagerAdapter);

        tabLayout = (TabLayout) contentView.findViewById(R.id.top_tabs);
        tabLayout.setupWithViewPager(viewPager);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.top_back: {
                slidingMenuController.showMenu();
                break;
            }
            case R.id.top_right: {
                // Remembers the tag of the current page before leaving, so refreshTabs can select
                // it again by indexOf.
                selectedTag = albumTags.get(viewPager.getCurrentItem());
                Bundle b = new Bundle();
                // The subscribe screen receives the current tag's id under "selectedSubId".
                b.putInt("selectedSubId", albumTags.get(viewPager.getCurrentItem()).id);
                startActivity(TopBarTemplateActivity.createIntent(getActivity(), SubscribeFragment.class, false, b));
                break;
            }
        }
    }

    @Override
    protected void onEvent(Object event) {
        TaggedPair pair = (TaggedPair) event;
        switch (pair.getTag()) {
            case 6: {
                // The event's first value says whether to show the subscription-updated toast.
                refreshTabs((Boolean) pair.getFirst());
                removeEvent(pair);
                break;
            }
            case 10:
            case 11:
            case 19: {
                // Forces every page to be rebuilt, then posts tag 22 to the bus.
                pagerAdapter.notifyDataSetChanged();
                RxBus.getInstance().post(new TaggedPair(22));
                removeEvent(pair);
                break;
            }
            // Tags 4 and 5 both pass their boolean to animateTopBar and, unlike the other cases,
            // do not call removeEvent.
            case 4: {
                animateTopBar((boolean) pair.getFirst());
                break;
            }
            case 5: {
                animateTopBar((boolean) pair.getFirst());
                break;
            }
        }
    }

    private void refreshTabs(boolean showTips) {
        if (pagerAdapter != null) {
            // Marks every page as stale, then setupWithViewPager rebuilds the tabs from the
            // adapter's current titles.
            pagerAdapter.notifyDataSetChanged();
            tabLayout.setupWithViewPager(viewPager);
            // If selectedTag is null or no longer in the list, indexOf gives -1 and the pager
            // keeps its position.
            final int index = albumTags.indexOf(selectedTag);
            if (index >= 0) {
                // Posting defers the selection until after the current call returns, so it runs
                // after the data change above.
                viewPager.post(new Runnable() {
                    @Override
                    public void run() {
                        viewPager.setCurrentItem(index);
                    }
                });
            }
            if (showTips) {
                showToast(R.string.subscribe_updated);
            }
        }
    }

    private void animateTopBar(final boolean show) {
        // Calls made while an animation runs are dropped, and show == topBarHidden only passes
        // when the bar would change state: showing while hidden or hiding while shown.
        if (!animating) {
            if (show == topBarHidden) {
                ViewPropertyAnimatorCompatSet set = new ViewPropertyAnimatorCompatSet();

                // Hiding moves both the bar and the content up by the bar's measured height; with
                // a 150px bar both end at -150 and showing brings both back to 0.
                set.play(ViewCompat.animate(topBar).translationY(show ? 0 : -topBar.getMeasuredHeight()));
                set.play(ViewCompat.animate(contentView).translationY(show ? 0 : -topBar.getMeasuredHeight()));

                set.setDuration(500l).setListener(new ViewPropertyAnimatorListener() {
                    @Override
                    public void onAnimationStart(View view) {
                        animating = true;
                        if (!show) {
                            // Before sliding up, the content grows by 55dp so its lower edge stays
                            // filled while it is shifted upward.
                            DimenUtils.setHeight(contentView, contentView.getMeasuredHeight() + DimenUtils.dpToPx(getActivity(), 55.0F));
                        }
                        // Puts both views at the start position of this run: 0 when hiding, minus
                        // the bar height when showing.
                        ViewCompat.setTranslationY(topBar, show ? -topBar.getMeasuredHeight() : 0);
                        ViewCompat.setTranslationY(contentView, show ? -topBar.getMeasuredHeight() : 0);
                    }

                    @Override
                    public void onAnimationEnd(View view) {
                        if (show) {
                            // Once the bar is back, the enlarged height is reset to MATCH_PARENT.
                            DimenUtils.setHeight(contentView, ViewGroup.LayoutParams.MATCH_PARENT);
                        }
                        topBarHidden = !show;
                        animating = false;
                    }

                    @Override
                    public void onAnimationCancel(View view) {

                    }
                }).start();

            }
        }
    }

    private class AlbumPagerAdapter extends FragmentStatePagerAdapter {

        private FragmentManager fragmentManager;
        private List<AlbumTag> albumTags;

        /**
         * One flag per page: true means the page must be rebuilt on the next data change, false
         * means its fragment can stay.
         */
        private boolean[] itemLoaded;

        public AlbumPagerAdapter(FragmentManager fm, List<AlbumTag> tags) {
            super(fm);
            this.fragmentManager = fm;
            this.albumTags = tags;
            // Sized from the outer fragment's tag list, which is the same list passed in as tags;
            // all flags start false.
            itemLoaded = new boolean[AlbumHomeFragment.this.albumTags.size()];
        }

        @Override
        public Fragment getItem(int position) {
            if (position < itemLoaded.length) {
                // A freshly built page is marked as current, so later getItemPosition calls keep
                // it.
                itemLoaded[position] = false;
            }
            Bundle b = new Bundle();
            b.putInt("tagId", albumTags.get(position).id);
            // The fragment stores its pager position so getItemPosition can look up its flag.
            b.putInt("inPagerPosition", position);
            return Fragment.instantiate(getActivity(), AlbumListFragment.class.getCanonicalName(), b);
        }

        @Override
        public int getCount() {
            return albumTags.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return albumTags.get(position).tag;
        }


        @Override
        public int getItemPosition(Object object) {
            int position = ((AlbumListFragment) object).getPagerPosition();
            // After notifyDataSetChanged every flag is true, so each page returns POSITION_NONE
            // and is rebuilt through getItem. With three tags, page 1 returns NONE, getItem(1)
            // clears its flag, and afterwards it returns UNCHANGED. A position past the array end
            // always returns NONE.
            return position < itemLoaded.length && !itemLoaded[position] ? POSITION_UNCHANGED : POSITION_NONE;
        }


        @Override
        public void setPrimaryItem(ViewGroup container, int position, Object object) {
            super.setPrimaryItem(container, position, object);
            // ViewPager calls this on each populate pass, so the same position can be posted under
            // tag 20 more than once.
            RxBus.getInstance().post(new TaggedPair(20, position));
        }

        @Override
        public void notifyDataSetChanged() {
            int count = getCount();
            // The array is re-created at the current count before being filled, so it matches a
            // tag list whose size has changed.
            itemLoaded = new boolean[count];
            for (int i = 0; i < count; i++) {
                itemLoaded[i] = true;
            }
            super.notifyDataSetChanged();
        }
    }
}
