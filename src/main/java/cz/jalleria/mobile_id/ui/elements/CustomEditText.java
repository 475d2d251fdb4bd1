/*
 * Text field that closes the soft keyboard when Enter or the Done action is pressed, unless its
 * inputType has the multi-line flag. init runs from every constructor, registers the field as its
 * own editor-action listener and reads android:inputType once to set multiLine. onEditorAction
 * uses that flag, and also the optional focusView, which it focuses before hiding the keyboard.
 */
package cz.jalleria.mobile_id.ui.elements;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.v7.widget.AppCompatEditText;
import android.text.InputType;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import java.util.Arrays;

public class CustomEditText extends AppCompatEditText implements TextView.OnEditorActionListener {
    /**
     * Set once in init from the inputType flag; when true, Enter and Done are left to the default
     * handling so a newline can be typed.
     */
    boolean multiLine = false;
    /**
     * View that takes focus when the keyboard is closed; stays null unless setFocusView is called,
     * and then focus is left as it is.
     */
    View focusView = null;

    public CustomEditText(Context context) {
        super(context);
        init(context, null);
    }

    public CustomEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public CustomEditText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {
        this.setOnEditorActionListener(this);

        int[] attrsArray = new int[]{android.R.attr.inputType};
        // obtainStyledAttributes expects the attribute array sorted, so the index must be looked
        // up after sorting rather than assumed.
        Arrays.sort(attrsArray);
        TypedArray androidInputType = context.obtainStyledAttributes(attrs, attrsArray);
        // With one entry the index is 0; a missing attribute yields 0, which has no multi-line
        // flag, so multiLine stays false.
        int inputType = androidInputType.getInt(indexOfId(android.R.attr.inputType, attrsArray), 0);
        multiLine = (inputType & InputType.TYPE_TEXT_FLAG_MULTI_LINE) != 0;
        androidInputType.recycle();
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        boolean handled = false;

        // event is null for plain IME actions, so Enter is detected only when a key event is
        // present, and Done is checked through actionId.
        boolean enterKey = (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER);
        boolean doneKey = (actionId == EditorInfo.IME_ACTION_DONE);

        if (enterKey || doneKey) {
            if (!multiLine) {
                if (focusView!= null) {
                    focusView.requestFocus();
                }
                InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(this.getWindowToken(), 0);
                // Returning true consumes the action, so the default Enter and Done behaviour does
                // not run for single-line fields.
                handled = true;
            }
        }

        return handled;
    }

    /**
     * Linear search for id in array, returning its position; throws if id is absent.
     */
    private int indexOfId(int id, int[] array) {
        int counter = 0;
        for (int value : array) {
            if (value == id) {
                return counter;
            }
            counter++;
        }

        throw new RuntimeException("id " + id + " not in ids");
    }

    public void setFocusView(View focusView) {
        this.focusView = focusView;
    }
}
