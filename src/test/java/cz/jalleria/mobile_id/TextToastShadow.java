/*
 * Shadows Toast.makeText so that every toast also carries a TextView with its text, built on the
 * given context, which code that measures the toast's view needs under Robolectric.
 */
package cz.jalleria.mobile_id;

import android.content.Context;
import android.widget.TextView;
import android.widget.Toast;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowToast;

/**
 * Robolectric's toasts carry only their text. On a device, an app that targets SDK 28 gets a text
 * toast with its view, which MainFragment measures to position it.
 */
@Implements(Toast.class)
public class TextToastShadow extends ShadowToast {

    @Implementation
    protected static Toast makeText(Context context, CharSequence text, int duration) {
        // The base shadow still keeps the text for ShadowToast's queries; only the view is added
        // on top.
        Toast toast = ShadowToast.makeText(context, text, duration);
        TextView view = new TextView(context);
        view.setText(text);
        toast.setView(view);
        return toast;
    }
}
