/*
 * Adds a fragment to a container view under a tag by opening a transaction on the given manager
 * and committing it straight away.
 */
package cz.jalleria.mobile_id.codec;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

public class FragmentUtils {
    public static void addFragment(FragmentManager manager, Fragment fragment, int containerId, String tag) {
        FragmentTransaction transaction = manager.beginTransaction();
        transaction.add(containerId, fragment, tag);
        transaction.commit();
    }
}
