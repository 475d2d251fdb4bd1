/*
 * Lets tests run app screens under Robolectric. install registers the AndroidKeyStoreProvider
 * once. host starts FragmentActivity with a fragment class and its data. await turns the main
 * looper until a condition holds, so results posted from other threads get delivered. dialogText
 * uses await to wait for a tagged DialogFragment, then texts walks that dialog window's views
 * depth first.
 */
package cz.jalleria.mobile_id;

import android.content.Intent;
import android.os.Looper;
import android.os.Parcelable;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.security.Security;
import java.time.Duration;
import java.util.concurrent.Callable;

import cz.jalleria.mobile_id.ui.activities.FragmentActivity;
import standin.AndroidKeyStoreProvider;

import static org.robolectric.Shadows.shadowOf;

/**
 * The host's part under Robolectric: the AndroidKeyStore stand-in, and waiting for background
 * work while the main looper delivers what it posts.
 */
public class TestHost {

    public static void install() {
        // Looking the provider up by name first means repeated calls, as from several tests,
        // register it only once.
        if (Security.getProvider("AndroidKeyStore") == null) {
            Security.addProvider(new AndroidKeyStoreProvider());
        }
    }

    /** Runs the main looper until the condition holds, for at most ten seconds. */
    public static void await(Callable<Boolean> condition) throws Exception {
        // The ten-second deadline is wall-clock time, while idleFor moves only the looper's own
        // clock; the 20 ms sleep gives other threads real time to post between rounds.
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            // Ten milliseconds of the main looper's clock a round, so layout frames run too.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            if (condition.call()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("Condition not reached in time");
            }
            Thread.sleep(20);
        }
    }

    /** Opens a screen as the app does: FragmentActivity with the fragment class and its data. */
    public static ActivityController<FragmentActivity> host(Class<?> fragmentClass, Parcelable data) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), FragmentActivity.class);
        intent.putExtra("key_extra_fragment_class", fragmentClass);
        intent.putExtra("key_parcelable_extra", data);
        ActivityController<FragmentActivity> controller = Robolectric.buildActivity(FragmentActivity.class, intent).setup();
        // setup takes the activity through create, start and resume; this idle then runs what
        // those steps posted to the main looper.
        shadowOf(Looper.getMainLooper()).idle();
        return controller;
    }

    /** Waits for the dialog shown under the tag and gives its shown texts. */
    public static String dialogText(final android.support.v4.app.FragmentActivity activity, final String tag) throws Exception {
        // A dialog's fragment is found only after its transaction runs on the main looper, so a
        // direct lookup could give null; a dialog that never appears ends in AssertionError.
        await(() -> activity.getSupportFragmentManager().findFragmentByTag(tag) != null);
        DialogFragment dialog = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag(tag);
        return texts(dialog.getDialog().getWindow().getDecorView());
    }

    /** The shown texts of a view tree, one per line. */
    public static String texts(View view) {
        StringBuilder out = new StringBuilder();
        collect(view, out);
        return out.toString();
    }

    private static void collect(View view, StringBuilder out) {
        // A view that is not VISIBLE skips its whole subtree, so text inside a hidden container is
        // never collected.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }
}
