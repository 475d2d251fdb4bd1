/*
 * Runs the launch flow under Robolectric. launch finds the activity the manifest registers for
 * MAIN and LAUNCHER, drives it through setup and drains the main looper so the terms dialog is
 * attached. The three tests cover agreeing, closing, and a start with the terms already agreed.
 */
package cz.jalleria.mobile_id;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AppCompatActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import cz.jalleria.mobile_id.settings.AppPrefs;
import cz.jalleria.mobile_id.ui.activities.MainActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app from its launcher activity, as the manifest names it, and prints what the first
 * screen shows.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @SuppressWarnings("unchecked")
    private ActivityController<AppCompatActivity> launch() throws Exception {
        TestHost.install();
        // setPackage limits resolution to this app, so another package's launcher activity cannot
        // be picked.
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        ResolveInfo launcher = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(main, 0);
        // Loaded by name so the test follows the manifest instead of naming the splash class; the
        // casts pass through a wildcard because buildActivity is typed by that resolved class.
        Class<? extends Activity> launcherClass = (Class<? extends Activity>) Class.forName(launcher.activityInfo.name);
        ActivityController<AppCompatActivity> controller = (ActivityController<AppCompatActivity>) (ActivityController<?>)
                Robolectric.buildActivity(launcherClass, main).setup();
        // Runs the pending fragment transaction that dialog.show queued, so findFragmentByTag
        // finds the dialog afterwards.
        shadowOf(Looper.getMainLooper()).idle();
        return controller;
    }

    @Test
    public void firstStartShowsTheTermsAndAgreeOpensTheMainScreen() throws Exception {
        AppCompatActivity splash = launch().get();
        // The tag must match SplashActivity's termsDialogTag.
        DialogFragment terms = (DialogFragment) splash.getSupportFragmentManager().findFragmentByTag("terms_dialog_tag");
        String screen = TestHost.texts(terms.getDialog().getWindow().getDecorView());
        System.out.println("First screen of " + splash.getClass().getSimpleName() + ":\n" + screen);
        assertTrue(screen.contains("Licence terms"));

        // Clicks the dialog's own button, so the whole path to the activity's listener runs.
        terms.getDialog().findViewById(R.id.agree_button).performClick();

        assertTrue(AppPrefs.isTermsAgreed(splash));
        // getNextStartedActivity returns the intent that startActivity recorded on the splash.
        assertEquals(MainActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
        assertTrue(splash.isFinishing());
    }

    @Test
    public void closingTheTermsEndsTheApp() throws Exception {
        AppCompatActivity splash = launch().get();
        DialogFragment terms = (DialogFragment) splash.getSupportFragmentManager().findFragmentByTag("terms_dialog_tag");

        terms.getDialog().findViewById(R.id.close_button).performClick();

        assertTrue(splash.isFinishing());
        // Closing must not store the agreement, and no activity may start.
        assertEquals(false, AppPrefs.isTermsAgreed(splash));
        assertEquals(null, shadowOf(splash).getNextStartedActivity());
    }

    @Test
    public void laterStartsGoStraightToTheMainScreen() throws Exception {
        // Stored before launch, so onCreate takes its early branch and creates no dialog.
        AppPrefs.setTermsAgreed(true, RuntimeEnvironment.getApplication());

        AppCompatActivity splash = launch().get();

        assertEquals(MainActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
        assertTrue(splash.isFinishing());
    }
}
