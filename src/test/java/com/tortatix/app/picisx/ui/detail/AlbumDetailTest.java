package com.tortatix.app.picisx.ui.detail;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.google.gson.reflect.TypeToken;
import com.squareup.okhttp.FormEncodingBuilder;
import com.tortatix.app.picisx.R;
import com.tortatix.app.picisx.TestSupport;
import com.tortatix.app.picisx.core.cache.CacheManager;
import com.tortatix.app.picisx.core.image.PicIsXDraweeView;
import com.tortatix.app.picisx.core.util.FeatureSwitches;
import com.tortatix.app.picisx.model.Album;
import com.tortatix.app.picisx.model.net.AlbumWrap;
import com.tortatix.app.picisx.net.ApiClient;
import com.tortatix.app.picisx.net.ApiResult;
import com.tortatix.app.picisx.net.ResultListener;
import com.tortatix.app.picisx.ui.widget.OverScrollViewPager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import apiserver.ApiServer;

import static com.tortatix.app.picisx.ui.detail.DetailScreens.texts;
import static com.tortatix.app.picisx.ui.detail.DetailScreens.views;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class AlbumDetailTest {
    private ApiServer server;

    @Before
    public void setUp() throws Exception {
        TestSupport.resetSingletons();
        FeatureSwitches.autoPlayed = false;
        server = ApiServer.start(8090);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void albumOpensWithItsImagesAuthorAndCountsFromTheServer() throws Exception {
        AlbumDetailContainerActivity activity = DetailScreens.open(DetailScreens.single(1));
        View main = activity.findViewById(R.id.main);
        TestSupport.waitFor(() -> views(main, R.id.card_img).size() == 2);
        assertEquals(2, views(main, R.id.card_img).size());
        List<String> shown = texts(main);
        assertTrue(shown.toString(), shown.contains("小明") && shown.contains("家里的猫睡午觉"));
        // the last card: 3 comments, favoured by 小红, liked by 小红 and QQ旅行者
        View last = views(main, R.id.album_card_layout).get(1);
        assertEquals("3", ((com.tortatix.app.picisx.ui.widget.CardCheckedLayout) last.findViewById(R.id.card_reply)).getText());
        System.out.println(shown);
        assertEquals(2, CacheManager.getInstance(activity).getImages(1).size());
        // the swipe tip shows on the first detail only
        Fragment container = activity.getSupportFragmentManager().findFragmentById(R.id.main);
        assertNotNull(container.getChildFragmentManager().findFragmentByTag("tip"));
        AlbumDetailContainerActivity again = DetailScreens.open(DetailScreens.single(2));
        Fragment container2 = again.getSupportFragmentManager().findFragmentById(R.id.main);
        assertNull(container2.getChildFragmentManager().findFragmentByTag("tip"));
    }

    @Test
    public void anAlbumThatFailedToLoadLoadsOnRetry() throws Exception {
        server.stop();
        AlbumDetailContainerActivity activity = DetailScreens.open(DetailScreens.single(1));
        View retry = activity.findViewById(R.id.common_retry_layout1);
        TestSupport.waitFor(retry::isShown);
        assertTrue(retry.isShown());
        System.out.println(texts(retry));
        server = ApiServer.start(8090);
        retry.performClick();
        TestSupport.waitFor(() -> views(activity.findViewById(R.id.main), R.id.card_img).size() == 2);
        assertFalse(retry.isShown());
        assertEquals(2, views(activity.findViewById(R.id.main), R.id.card_img).size());
    }

    @Test
    public void onMobileDataATappedImageAsksThenLoads() throws Exception {
        AlbumDetailContainerActivity activity = DetailScreens.open(DetailScreens.single(2));
        TestSupport.waitFor(() -> views(activity.findViewById(R.id.main), R.id.card_img).size() == 1);
        PicIsXDraweeView image = (PicIsXDraweeView) activity.findViewById(R.id.card_img);
        System.out.println("statue " + image.getStatue());
        image.performClick();
        TestSupport.waitFor(() -> false);
        Fragment page = DetailScreens.page(activity, 0);
        TipMobileLoadDialog dialog = (TipMobileLoadDialog) page.getChildFragmentManager().findFragmentByTag("TipMobileLoad");
        server.stop();
        dialog.getDialog().findViewById(R.id.positiveButton).performClick();
        System.out.println("ctrl " + image.getController() + " shown=" + image.isShown() + " attached=" + image.isAttachedToWindow() + " wv=" + image.getWindowVisibility() + " d=" + image.getDrawable() + " vis=" + (image.getDrawable() == null ? null : image.getDrawable().isVisible()));
        TestSupport.waitFor(() -> image.getStatue() == PicIsXDraweeView.STATE_ERROR);
        System.out.println("statue " + image.getStatue());
        System.out.println("ctrl " + image.getController());
        server = ApiServer.start(8090);
        image.performClick();
        TestSupport.waitFor(() -> image.getStatue() == PicIsXDraweeView.STATE_LOADED);
        System.out.println("statue " + image.getStatue());
    }

    @Test
    public void swipingThroughATagLoadsItsNextPageNearTheEnd() throws Exception {
        AtomicReference<List<Album>> firstPage = new AtomicReference<>();
        ApiClient.getInstance(RuntimeEnvironment.getApplication()).request(null, "pub/gallery/latest",
                new FormEncodingBuilder().add("page_size", "2").build(), new TypeToken<ApiResult<AlbumWrap>>() {
                }, new ResultListener<AlbumWrap>() {
                    @Override
                    public void onSuccess(AlbumWrap data) {
                        firstPage.set(data.list);
                    }
                });
        TestSupport.waitFor(() -> firstPage.get() != null);
        CacheManager.getInstance(RuntimeEnvironment.getApplication()).replaceAlbums("-47", firstPage.get());
        Bundle args = new Bundle();
        args.putInt("tag", AlbumDetailContainerFragment.SOURCE_SUBSCRIBE);
        args.putString("subscribeId", "-47");
        args.putInt("position", 0);
        AlbumDetailContainerActivity activity = DetailScreens.open(args);
        OverScrollViewPager pager = (OverScrollViewPager) activity.findViewById(R.id.viewpager);
        assertEquals(2, pager.getAdapter().getCount());
        TestSupport.waitFor(() -> false);
        pager.setCurrentItem(1);
        TestSupport.waitFor(() -> pager.getAdapter().getCount() == 6);
        assertEquals(6, pager.getAdapter().getCount());
        System.out.println(texts(pager));
    }
}
