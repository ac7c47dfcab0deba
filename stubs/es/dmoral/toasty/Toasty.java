/*
 * Small working replacement of Toasty's Toasty: toasts with a coloured, rounded background for
 * info, warning and error messages.
 */
package es.dmoral.toasty;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;

/**
 * Builds the toast without showing it. Its view is a TextView with id android.R.id.message.
 */
public class Toasty {

    private static final int INFO_COLOR = Color.parseColor("#3F51B5");
    private static final int WARNING_COLOR = Color.parseColor("#FFA900");
    private static final int ERROR_COLOR = Color.parseColor("#D50000");

    private Toasty() {
    }

    @NonNull
    public static Toast info(@NonNull Context context, @NonNull CharSequence message, int duration) {
        return custom(context, message, INFO_COLOR, duration);
    }

    @NonNull
    public static Toast warning(@NonNull Context context, @NonNull CharSequence message, int duration) {
        return custom(context, message, WARNING_COLOR, duration);
    }

    @NonNull
    public static Toast error(@NonNull Context context, @NonNull CharSequence message, int duration) {
        return custom(context, message, ERROR_COLOR, duration);
    }

    /**
     * Unlike Toasty, whose info, warning and error toasts show a type icon beside the text, this
     * builds only a rounded, coloured text view with no icon.
     */
    private static Toast custom(Context context, CharSequence message, int color, int duration) {
        final float density = context.getResources().getDisplayMetrics().density;
        final TextView text = new TextView(context);
        text.setId(android.R.id.message);
        text.setText(message);
        text.setTextColor(Color.WHITE);
        text.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        final int padding = Math.round(12 * density);
        text.setPadding(padding + padding / 2, padding, padding + padding / 2, padding);
        final GradientDrawable background = new GradientDrawable();
        background.setColor(color);
        background.setCornerRadius(24 * density);
        text.setBackground(background);

        final Toast toast = new Toast(context);
        toast.setView(text);
        toast.setDuration(duration);
        return toast;
    }
}
