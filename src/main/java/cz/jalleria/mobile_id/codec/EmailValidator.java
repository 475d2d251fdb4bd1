package cz.jalleria.mobile_id.codec;

import android.text.TextUtils;
import android.util.Patterns;

public class EmailValidator {
    /**
     * Method validates e-mail address.
     * @param target e-mail address
     * @return true in case of valid e-mail address
     */
    public static final boolean isValidEmail(CharSequence target) {
        // A null or empty value is invalid.
        if (TextUtils.isEmpty(target)) {
            return false;
        } else {
            // The whole string must match Android's pattern.
            return Patterns.EMAIL_ADDRESS.matcher(target).matches();
        }
    }
}
