/*
 * Adds or replaces support-library fragments by class name through one FragmentManager. Each
 * method instantiates the fragment with the application context and the given arguments, commits a
 * transaction with an open transition, then runs pending transactions at once. Because of that,
 * the fragment is attached when the call returns.
 */
package com.tortatix.app.picisx.core.util;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;

import com.tortatix.customview.util.Logger;

public class FragmentLoader {
    private Context appContext;
    private FragmentManager fragmentManager;

    public FragmentLoader(Context context, FragmentManager fragmentManager) {
        this.appContext = context.getApplicationContext();
        this.fragmentManager = fragmentManager;
    }

    /**
     * Returns true only if some pending transactions were run.
     */
    public boolean executePending() {
        return fragmentManager.executePendingTransactions();
    }

    public Fragment addFragment(String clsName, Bundle args) {
        try {
            Fragment fragment = Fragment.instantiate(appContext, clsName, args);
            FragmentTransaction ft = fragmentManager.beginTransaction();
            ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
            // Added without a container, so the fragment has no view slot; its class name is its
            // tag for lookup.
            ft.add(fragment, clsName);
            ft.commit();
            // Runs the commit at once, so the fragment is attached before it is returned.
            fragmentManager.executePendingTransactions();
            return fragment;
        } catch (Exception e) {
            Logger.error(clsName, e);
        }
        return null;
    }

    public Fragment replaceFragment(String clsName, int holderId, Bundle args, boolean addBackStack) {
        // Null or empty names return null before any transaction starts.
        if (TextUtils.isEmpty(clsName)) {
            return null;
        }
        FragmentTransaction ft = fragmentManager.beginTransaction();
        ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);

        Fragment fragment;
        try {
            fragment = Fragment.instantiate(appContext, clsName, args);
        } catch (Exception e) {
            fragment = null;
            Logger.error(clsName, e);
        }
        ft.replace(holderId, fragment, clsName);
        if (addBackStack) {
            // The back stack entry has no name, so it can only be popped in order, not by name.
            ft.addToBackStack(null);
        }
        ft.commit();
        // Makes the replace take effect before returning; the caller can use the fragment right
        // away.
        fragmentManager.executePendingTransactions();

        return fragment;
    }

    public Fragment switchFragment(String clsName, int holderId, Bundle args, boolean addBackStack) {
        return replaceFragment(clsName, holderId, args, addBackStack);
    }
}
