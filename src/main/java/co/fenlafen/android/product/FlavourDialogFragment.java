/*
 * Shows a bottom menu of choices passed in through fragment arguments, with a header row holding a
 * title, an optional back button and a close button, and reports what the user did to a callback
 * along with a request code. A subclass's static factory calls initInstance to store the request
 * code, title, items and back-button flag. buildMenu later reads them back, turning the stored
 * strings into items with the class from getItemClass, and asks the subclass for each row's texts.
 * The results are code 0 for a selection, passed with the item's key, 1 for back (header button or
 * back key) and 2 for close. Each is followed by dismiss.
 */
package co.fenlafen.android.product;

import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import co.fenlafen.android.R;
import co.fenlafen.android.ui.BottomMenuFragment;
import co.fenlafen.android.util.BundleUtil;

import java.util.List;

public abstract class FlavourDialogFragment<I extends FlavourBaseItem<K>, K> extends BottomMenuFragment<R> {

    /**
     * Bundle keys shared by initInstance, which writes them, and buildMenu, which reads them;
     * changing one side alone loses the value.
     */
    private static final String ARG_FLAVOURS = "flavours";
    private static final String ARG_TITLE = "dialog.title";
    private static final String ARG_BACK_BUTTON_VISIBLE = "dialog.back_button_visible";

    /**
     * Held only in this field and not in the arguments, so it must be supplied through
     * setCallback; every use checks it for null first.
     */
    private FlavourDialogCallback<K> callback;
    /**
     * Filled from the arguments in buildMenu; the back-key handler set in onResume reads this
     * field, so it reports 0 until buildMenu has run.
     */
    private int requestCode;

    /**
     * Generic over the concrete fragment type so each subclass factory gets its own type back.
     * Items are stored as strings via BundleUtil.toStringArray, and buildMenu rebuilds them with
     * getItemClass.
     */
    protected static <D extends FlavourDialogFragment<I, K>, I extends FlavourBaseItem<K>, K> D initInstance(final D fragment, final int requestCode, final String title, final List<I> items, final boolean backButtonVisible) {
        var args = BundleUtil.addRequestCodeToBundle(requestCode);
        args.putCharSequenceArrayList(ARG_FLAVOURS, BundleUtil.toStringArray(items));
        args.putString(ARG_TITLE, title);
        args.putBoolean(ARG_BACK_BUTTON_VISIBLE, backButtonVisible);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Tells buildMenu which class to rebuild the stored item strings into.
     */
    protected abstract Class<I> getItemClass();
    protected abstract String getPrimaryText(final I item);
    /**
     * A null or empty result hides the row's second line in addFlavourMenu.
     */
    protected abstract String getSecondaryText(final I item);

    @Override
    public void onCreate(@Nullable final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Done in onCreate because a window feature has to be requested before the dialog's
        // content is set.
        if (getDialog() != null && getDialog().getWindow() != null) {
            // for when it is used as a DialogFragment
            getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (getDialog() != null) {
            // for when it is used as a DialogFragment
            getDialog().setOnKeyListener((dialog, keyCode, event) -> {
                switch (keyCode) {
                    case KeyEvent.KEYCODE_BACK:
                        // result code 1: back
                        if (callback != null) { callback.onFlavourFragmentResult(requestCode, 1, null); }
                        dismiss();
                        return true;
                    default:
                        return false;
                }
            });
        }
    }

    @Override
    public void buildMenu(final LinearLayout linearLayout) {
        var args = getArguments();
        // Without arguments nothing is added to the layout.
        if (args == null) return;
        requestCode = BundleUtil.getRequestCodeFromBundle(args, 0);
        String title = args.getString(ARG_TITLE);
        boolean backButtonVisible = args.getBoolean(ARG_BACK_BUTTON_VISIBLE);
        List<I> flavours = BundleUtil.fromStringArray(args.getCharSequenceArrayList(ARG_FLAVOURS), getItemClass());

        // A null or empty list closes the menu at once instead of showing a header with no rows.
        if (flavours == null || flavours.isEmpty()) {
            dismiss();
            return;
        }

        // Inflated without attaching so the header can be configured first; it is added as the
        // first child at the addView call below, above the rows.
        var view = LayoutInflater.from(linearLayout.getContext()).inflate(R.layout.row_flavour_header, linearLayout, false);
        TextView tvTitle = view.findViewById(co.fenlafen.android.R.id.tvTitle);
        ImageView back = view.findViewById(co.fenlafen.android.R.id.ivBack);
        // GONE removes the back button from the layout instead of only hiding it.
        back.setVisibility(backButtonVisible ? View.VISIBLE : View.GONE);
        ImageView close = view.findViewById(co.fenlafen.android.R.id.ivClose);
        tvTitle.setText(title);
        back.setOnClickListener(v -> {
            // result code 1: back
            if (callback != null) { callback.onFlavourFragmentResult(requestCode, 1, null); }
            dismiss();
        });
        close.setOnClickListener(v -> {
            // result code 2: close
            if (callback != null) { callback.onFlavourFragmentResult(requestCode, 2, null); }
            dismiss();
        });
        linearLayout.addView(view);

        // Each listener captures its own item, so a tap returns that item's key. Disabled items
        // still get a row, but addFlavourMenu attaches no listener to it.
        for (I item : flavours) {
            addFlavourMenu(linearLayout, getPrimaryText(item), getSecondaryText(item), item.isEnabled(), v -> {
                // result code 0: selection
                if (callback != null) { callback.onFlavourFragmentResult(requestCode, 0, item.getKey()); }
                dismiss();
            });
            itemCount++;
        }
    }

    /**
     * Appends one row. The primary text is drawn at 60% opacity when the row is disabled, and the
     * secondary line is hidden when its text is null or empty.
     */
    private void addFlavourMenu(
            final LinearLayout linearLayout,
            final String primaryDescription,
            final String secondaryDescription,
            final boolean enabled,
            final View.OnClickListener onClickListener) {

        // Manually inflate the entry so we can access the nested views
        var view = LayoutInflater.from(linearLayout.getContext()).inflate(R.layout.row_flavour, linearLayout, false);
        TextView flavour = view.findViewById(co.fenlafen.android.R.id.tvFlavourName);
        TextView secondaryFlavour = view.findViewById(co.fenlafen.android.R.id.tvSecondaryDescription);
        flavour.setText(primaryDescription);
        flavour.setAlpha(enabled ? 1f : 0.6f);
        if (!TextUtils.isEmpty(secondaryDescription)) {
            secondaryFlavour.setText(secondaryDescription);
        } else {
            secondaryFlavour.setVisibility(View.GONE);
        }
        // Both calls are needed: setting a non-null listener makes a view clickable, so for a
        // disabled row the listener is cleared and clicking is turned off explicitly.
        view.setOnClickListener(enabled ? onClickListener : null);
        view.setClickable(enabled);

        linearLayout.addView(view);
    }

    public void setCallback(final FlavourDialogCallback<K> callback) {
        this.callback = callback;
    }

    /**
     * The type parameter is the item key type; the result is the selected key for code 0 and null
     * for codes 1 and 2.
     */
    public interface FlavourDialogCallback<R> {
        void onFlavourFragmentResult(int requestCode, int resultCode, R result);
    }
}
