/*
 * Builds the home screen. MainFragment goes into the container only on first creation, and the
 * drawer gets four entries, each opening FragmentActivity with a fragment class. onNewIntent
 * stores each new intent for onResume to read. A card result in key_integer_extra is removed after
 * reading, so ZERO_PIN or WRONG_PIN shows its dialog once, even when the screen resumes again.
 */
package cz.jalleria.mobile_id.ui.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;

import cz.jalleria.mobile_id.R;
import cz.jalleria.mobile_id.codec.FragmentUtils;
import cz.jalleria.mobile_id.nfc.cardemulation.command.ResultCode;
import cz.jalleria.mobile_id.ui.adapters.drawer.DrawerAdapter;
import cz.jalleria.mobile_id.ui.adapters.drawer.DrawerItem;
import cz.jalleria.mobile_id.ui.fragments.aboutfragment.AboutFragment;
import cz.jalleria.mobile_id.ui.fragments.htmlfragment.HtmlFragment;
import cz.jalleria.mobile_id.ui.fragments.idadminfragment.IdAdminFragment;
import cz.jalleria.mobile_id.ui.fragments.mainfragment.MainFragment;
import cz.jalleria.mobile_id.ui.fragments.settingsfragment.SettingsFragment;

import java.util.ArrayList;

/**
 * Main screen: hosts MainFragment and the navigation drawer. A card result code in
 * "key_integer_extra" (from the card emulation or a notification) is shown once.
 */
public class MainActivity extends BaseActivity {

    DrawerLayout mDrawerLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Only on a fresh start, because after recreation the fragment manager restores
        // MainFragment itself.
        if (savedInstanceState == null) {
            FragmentUtils.addFragment(getSupportFragmentManager(), new MainFragment(), R.id.fragment_container, MainFragment.class.getSimpleName());
        }

        mDrawerLayout = findViewById(R.id.drawer_layout);

        ArrayList<DrawerItem> items = new ArrayList<>();
        items.add(new DrawerItem(R.drawable.drawer_id_admin, getString(R.string.id_administration_title), true, openFragment(IdAdminFragment.class, null)));
        items.add(new DrawerItem(R.drawable.drawer_settings, getString(R.string.settings_title), true, openFragment(SettingsFragment.class, null)));
        items.add(new DrawerItem(R.drawable.drawer_about, getString(R.string.about_app_title), true, openFragment(AboutFragment.class, null)));
        // The licence entry also passes a raw resource id, which openFragment puts into
        // key_integer_extra on the FragmentActivity intent.
        items.add(new DrawerItem(R.drawable.drawer_terms, getString(R.string.license_terms_title), true, openFragment(HtmlFragment.class, R.raw.license_terms)));
        ((ListView) findViewById(R.id.drawer_list)).setAdapter(new DrawerAdapter(this, R.layout.drawer_item, items));
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.main_activity;
    }

    /**
     * Builds a drawer click action from the captured class and optional content; the drawer closes
     * before the new screen starts.
     */
    private View.OnClickListener openFragment(final Class<?> fragmentClass, final Integer content) {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mDrawerLayout.closeDrawer(GravityCompat.START);
                Intent intent = new Intent(MainActivity.this, FragmentActivity.class);
                intent.putExtra("key_extra_fragment_class", fragmentClass);
                if (content != null) {
                    // The same key MainActivity reads for card results, here carried on the intent
                    // to FragmentActivity instead.
                    intent.putExtra("key_integer_extra", content.intValue());
                }
                startActivity(intent);
            }
        };
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Without setIntent, getIntent in onResume would still return the intent that first
        // started the activity, and a new result code would be lost.
        setIntent(intent);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Absent means -1, which no ResultCode has, so nothing is shown.
        int cardResult = getIntent().getIntExtra("key_integer_extra", -1);
        // Removing the extra makes the dialog one-shot: a later resume, for example coming back
        // from a drawer screen, reads -1.
        getIntent().removeExtra("key_integer_extra");
        // Other codes, SUCCESS included, show nothing here.
        if (cardResult == ResultCode.ZERO_PIN.getValue()) {
            showErrorDialog(R.string.error, R.string.zero_pin);
        } else if (cardResult == ResultCode.WRONG_PIN.getValue()) {
            showErrorDialog(R.string.error, R.string.wrong_pin);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The home button opens and closes the drawer.
        if (item.getItemId() == android.R.id.home) {
            if (mDrawerLayout.isDrawerOpen(GravityCompat.START)) {
                mDrawerLayout.closeDrawer(GravityCompat.START);
            } else {
                mDrawerLayout.openDrawer(GravityCompat.START);
            }
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
