package com.tortatix.app.picisx.ui.detail;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.tortatix.app.picisx.R;
import com.tortatix.app.picisx.model.Album;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;

/** Opens the album detail as the app does, and reads what its screens show. */
public final class DetailScreens {
    private DetailScreens() {
    }

    /** The arguments a single album is opened with (a reply's album, job 21). */
    public static Bundle single(int albumId) {
        Bundle args = new Bundle();
        args.putInt("tag", AlbumDetailContainerFragment.SOURCE_SINGLE);
        args.putSerializable("albumDetail", new Album(albumId));
        return args;
    }

    /** A tall screen, so that all rows of an album and its comments are laid out at once. */
    public static AlbumDetailContainerActivity open(Bundle args) throws InterruptedException {
        RuntimeEnvironment.setQualifiers("h4000dp");
        AlbumDetailContainerActivity activity = Robolectric.buildActivity(AlbumDetailContainerActivity.class,
                AlbumDetailContainerActivity.newIntent(RuntimeEnvironment.getApplication(), args)).setup().get();
        // Robolectric's window manager never tells the window it is visible, so Fresco would not load.
        ReflectionHelpers.callInstanceMethod(activity.getWindow().getDecorView().getViewRootImpl(),
                "dispatchAppVisibility", ReflectionHelpers.ClassParameter.from(boolean.class, true));
        return activity;
    }

    /** The album page shown at the pager's position. */
    public static AlbumDetailFragment page(AlbumDetailContainerActivity activity, int position) {
        Fragment container = activity.getSupportFragmentManager().findFragmentById(R.id.main);
        for (Fragment fragment : container.getChildFragmentManager().getFragments()) {
            if (fragment instanceof AlbumDetailFragment
                    && fragment.getArguments().getInt("inPagerPosition") == position) {
                return (AlbumDetailFragment) fragment;
            }
        }
        return null;
    }

    /** The texts of the shown views below root, in screen order. */
    public static List<String> texts(View root) {
        List<String> out = new ArrayList<>();
        for (View view : views(root, 0)) {
            if (view instanceof TextView && view.isShown()) {
                out.add(((TextView) view).getText().toString());
            }
        }
        return out;
    }

    /** The views below root with the given id (0: all). */
    public static List<View> views(View root, int id) {
        List<View> out = new ArrayList<>();
        if (id == 0 || root.getId() == id) {
            out.add(root);
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                out.addAll(views(((ViewGroup) root).getChildAt(i), id));
            }
        }
        return out;
    }
}
