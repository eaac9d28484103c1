/*
 * Adds two names over FragmentLoader without new logic: init runs executePending, and showFragment
 * returns what replaceFragment gives for the class name, container, arguments and back-stack flag.
 */
package com.tortatix.app.picisx.core.navigation;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import com.tortatix.app.picisx.core.util.FragmentLoader;

/**
 * FragmentLoader under the names AbstractTopBarActivity calls: init and showFragment.
 */
public class FragmentNavigator extends FragmentLoader {

    public FragmentNavigator(Context context, FragmentManager fragmentManager) {
        super(context, fragmentManager);
    }

    public void init() {
        executePending();
    }

    public Fragment showFragment(String className, int containerId, Bundle args, boolean addToBackStack) {
        return replaceFragment(className, containerId, args, addToBackStack);
    }
}
