/*
 * Generic host screen. A caller passes a BaseFragment class as an extra, and the activity builds
 * it with its no-argument constructor and adds it under a fixed tag. The fragment's getTitle
 * becomes the window title, and the up arrow acts like back.
 */
package cz.jalleria.mobile_id.ui.activities;

import android.os.Bundle;
import android.view.MenuItem;

import cz.jalleria.mobile_id.R;
import cz.jalleria.mobile_id.codec.FragmentUtils;
import cz.jalleria.mobile_id.ui.fragments.BaseFragment;

/**
 * Hosts the fragment whose class comes in "key_extra_fragment_class" and takes its title. The
 * fragment sets the result, which goes back to the caller when the activity finishes.
 */
public class FragmentActivity extends BaseActivity {

    private static final String fragmentTag = "hosted_fragment_tag";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // After recreation the fragment manager has already restored the fragment, so looking it
        // up by tag first keeps a second copy from being added.
        BaseFragment fragment = (BaseFragment) getSupportFragmentManager().findFragmentByTag(fragmentTag);
        if (fragment == null) {
            Class<?> fragmentClass = (Class<?>) getIntent().getSerializableExtra("key_extra_fragment_class");
            try {
                fragment = (BaseFragment) fragmentClass.newInstance();
            } catch (InstantiationException | IllegalAccessException e) {
                // A class without an accessible no-argument constructor ends here; a missing extra
                // leaves the class null and gives a NullPointerException instead.
                throw new IllegalArgumentException("Cannot show " + fragmentClass, e);
            }
            FragmentUtils.addFragment(getSupportFragmentManager(), fragment, R.id.fragment_container, fragmentTag);
        }

        // Runs on every creation, restored or not; a null title keeps the activity's default.
        String title = fragment.getTitle(this);
        if (title != null) {
            setTitle(title);
        }
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.fragment_activity;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow goes back to the caller.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
