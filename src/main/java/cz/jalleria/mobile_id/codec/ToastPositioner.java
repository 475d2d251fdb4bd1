package cz.jalleria.mobile_id.codec;

import android.graphics.Rect;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.Toast;

public class ToastPositioner {
    /**
     * Method moves the toast message so that it is vertically centered on the anchor view.
     * @param toast toast message to move
     * @param anchor view to anchor at
     * @param window current window
     * @param offset desired offset from the anchor
     */
    public static void positionToast(Toast toast, View anchor, Window window, int offset) {

        // The visible frame excludes system bars, so r.top is where usable space begins.
        Rect r = new Rect();
        window.getDecorView().getWindowVisibleDisplayFrame(r);

        int[] location = new int[2];
        anchor.getLocationInWindow(location);

        // top position of the anchor relative to visible display window
        int relativePos = location[1] - r.top;

        DisplayMetrics displayMetrics = new DisplayMetrics();
        window.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);

        // UNSPECIFIED lets the unshown toast view report its natural height.
        int pMode = View.MeasureSpec.makeMeasureSpec(displayMetrics.widthPixels, View.MeasureSpec.UNSPECIFIED);
        int nMode = View.MeasureSpec.makeMeasureSpec(displayMetrics.heightPixels, View.MeasureSpec.UNSPECIFIED);

        toast.getView().measure(pMode, nMode);

        // toast view height
        int height = toast.getView().getMeasuredHeight();

        // the toast is centered on the anchor, so it is moved by (anchor.height - toast.height) / 2
        int dY = (anchor.getHeight() - height) / 2;

        // set gravity of the toast and move it of desired offset relative to the anchor
        toast.setGravity(Gravity.TOP, 0, relativePos + dY + offset);
    }
}
