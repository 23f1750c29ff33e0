// Stand-in for the maker's private framework library (com.bradezo.framework_library), which can't be had here.
package com.bradezo.framework_library.activity.core;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import base.BaseFragment;

/**
 * Activity that shows one BaseFragment at a time in the container given by the subclass. It does
 * not set a content view; subclasses do that themselves in onCreate.
 */
public abstract class BaseActivity extends AppCompatActivity {

    protected abstract int getFragmentContainerId();

    /**
     * Replaces the fragment in the container. The first fragment is not put on the back stack, so
     * Back from it leaves the activity; every later one is, so Back returns to the one before.
     */
    public void showFragment(BaseFragment fragment) {
        FragmentManager manager = getSupportFragmentManager();
        boolean first = manager.findFragmentById(getFragmentContainerId()) == null;
        FragmentTransaction transaction = manager.beginTransaction()
                .replace(getFragmentContainerId(), fragment);
        if (!first) {
            transaction.addToBackStack(null);
        }
        transaction.commit();
    }
}
