/*
 * Checked exception whose message is given directly or read from a string resource, and is empty
 * when no Context is available.
 */
package co.fenlafen.android.util;

import android.content.Context;

import androidx.annotation.Nullable;
import androidx.annotation.StringRes;

public class ValidationException extends Exception {
    public ValidationException(@Nullable Context ctx, @StringRes int stringResId) {
        super(ctx == null ? "" : ctx.getText(stringResId).toString());
    }

    public ValidationException(String s) {
        super(s);
    }
}
