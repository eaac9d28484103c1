/*
 * Checks that the top-bar host activities (TopBarTemplateActivity, SwipeTopBarTemplateActivity and
 * PostGalleryActivity) build their bar from the hosted fragment's hooks. It also checks that they
 * keep the screen when a back hook consumes the press, and that they pass activity results and
 * back-stack names on to fragments. Each test gets an intent from a host's factory method, starts
 * it through start(), then clicks and reads views by id. setUp resets the singletons first so no
 * test inherits another's state.
 */
package com.tortatix.app.picisx.core.lifecycle;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.TextView;

import com.tortatix.app.picisx.R;
import com.tortatix.app.picisx.TestSupport;
import com.tortatix.app.picisx.ui.gallery.loader.Config;
import com.tortatix.app.picisx.ui.gallery.post.PostGalleryActivity;
import com.tortatix.app.picisx.ui.gallery.post.PostGalleryFragment;
import com.tortatix.app.picisx.ui.usercenter.modify.NickNameModifyFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Both screen families host fragments of either version under the shared top bar. */
@RunWith(RobolectricTestRunner.class)
public class TopBarFamiliesTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        TestSupport.resetSingletons();
    }

    /** Starts the activity that the intent names, as Android would. */
    static Activity start(Intent intent) throws ClassNotFoundException {
        // Resolves the class named in the intent's component and runs the full create/start/resume
        // through setup(), so any factory's intent can be started without naming its target type;
        // a component that is not an Activity fails in asSubclass with ClassCastException.
        return Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName())
                .asSubclass(Activity.class), intent).setup().get();
    }

    /**
     * The cast assumes the id names a TextView; an id absent from the layout gives a
     * NullPointerException here.
     */
    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** The account screen opens the nickname editor this way: its setupTopBar hook fills the bar. */
    @Test
    public void swipeTemplateHandsTheBarToTheFragmentHook() throws Exception {
        // The cast to Bundle selects the createIntent overload that takes a Bundle; null means the
        // fragment gets no arguments.
        Activity screen = start(SwipeTopBarTemplateActivity.createIntent(app, NickNameModifyFragment.class, (Bundle) null));
        assertEquals(app.getString(R.string.nickname), text(screen, R.id.tv_top_title));
        assertEquals(app.getString(R.string.save), text(screen, R.id.text_top_right));

        // With no fragment hook taking the press, the bar's back view must finish the activity,
        // unlike the gallery case below.
        screen.findViewById(R.id.top_back).performClick();
        assertTrue(screen.isFinishing());
    }

    /**
     * The gallery picker opens a new post in the first family (PostGalleryFragment.start); PostGalleryActivity opens
     * it in the second. In both the fragment's setupTitleBar shows 发布 and 取消, and its back hook answers true:
     * the draft dialog opens and the screen stays.
     */
    @Test
    public void backHookKeepsTheScreenInBothFamilies() throws Exception {
        // Built before either gallery screen starts, allowing multi-select of up to 9; the
        // returned object is not kept, so the test relies on build() itself taking effect.
        new Config.Builder().multiSelect(true).maxNum(9).build();
        for (Intent intent : new Intent[]{TopBarTemplateActivity.newIntent(app, PostGalleryFragment.class),
                PostGalleryActivity.createIntent(app, new Bundle())}) {
            Activity screen = start(intent);
            assertEquals(app.getString(R.string.post), text(screen, R.id.text_top_right));
            // The gallery bar hides the back arrow and shows a cancel text on the left instead.
            assertEquals(View.GONE, screen.findViewById(R.id.top_back).getVisibility());
            assertEquals(app.getString(R.string.cancel), text(screen, R.id.tv_top_left));

            // Cleared each pass so getLatestDialog can only see a dialog opened by this click, not
            // the one left from the first family.
            ShadowDialog.reset();
            screen.findViewById(R.id.tv_top_left).performClick();
            // Runs work posted to the main looper by the click, so the dialog has been shown
            // before the asserts.
            ShadowLooper.idleMainLooper();
            assertFalse(screen.isFinishing());
            assertTrue(ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        }
    }

    /**
     * A fragment under either family's bar that starts an activity for result gets the result; a back-stack name
     * given to the second family reaches the hosted fragment's arguments.
     */
    @Test
    public void fragmentsGetTheirActivityResults() throws Exception {
        // Declared outside the loop so that after it ends it holds the second family's screen,
        // which the last assertion inspects.
        FragmentActivity screen = null;
        for (Intent intent : new Intent[]{TopBarTemplateActivity.createIntent(app, Fragment.class),
                SwipeTopBarTemplateActivity.createIntent(app, Fragment.class, false, "reset", null)}) {
            screen = (FragmentActivity) start(intent);
            ResultFragment fragment = new ResultFragment();
            // commitNow attaches the view-less fragment at once, so startActivityForResult can be
            // called on the next line.
            screen.getSupportFragmentManager().beginTransaction().add(fragment, "result").commitNow();
            Intent pick = new Intent(Intent.ACTION_PICK);
            fragment.startActivityForResult(pick, 5);
            // The fragment's requestCode stays 0 unless the host passes the result back to it with
            // the original 5.
            shadowOf(screen).receiveResult(pick, Activity.RESULT_OK, null);
            assertEquals(5, fragment.requestCode);
        }
        // R.id.main is the container the host filled with Fragment.class; the "reset" name given
        // to the second family's createIntent must show up under "tagPreFragment".
        Fragment hosted = screen.getSupportFragmentManager().findFragmentById(R.id.main);
        assertEquals("reset", hosted.getArguments().getString("tagPreFragment"));
    }

    /**
     * Keeps only the request code; its default 0 tells "never called" apart from the expected 5.
     */
    public static class ResultFragment extends Fragment {
        int requestCode;

        @Override
        public void onActivityResult(int requestCode, int resultCode, Intent data) {
            this.requestCode = requestCode;
        }
    }
}
