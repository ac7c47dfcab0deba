/*
 * Shows a bottom menu with one item per given card type and starts the create screen for the type
 * picked. newInstance stores the request code, the type names as a string list and the creation
 * context as Gson JSON in the arguments. It keeps the callback in a plain field and wires the
 * menu's option listener to onTypeSelected. buildMenu turns the stored names back into
 * BountyUiType values, one menu item each, with the value as the item's data. onTypeSelected reads
 * the arguments again to start BaseCreateActivity, then tells the callback false, while onCancel
 * tells it true. The callback is not in the arguments, so a fragment recreated from saved state
 * has none to tell.
 */
package co.fenlafen.android.bounty;

import android.content.DialogInterface;
import android.os.Bundle;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import co.fenlafen.android.R;
import co.fenlafen.android.model.Bounty;
import co.fenlafen.android.ui.BottomMenuFragment;
import co.fenlafen.android.ui.BottomSheetOption;
import co.fenlafen.android.util.BundleUtil;
import co.fenlafen.android.util.ItemSelectionListener;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

/**
 * Bottom menu of the card types the user may create, shown when there is more than one. Picking
 * a type opens the create screen for it. The optional callback hears false when a type was
 * picked, and true when the menu was cancelled, so the caller can show its own sheet again.
 */
public class CreateBountyOptionsDialogFragment extends BottomMenuFragment<BountyUiType> {

    /**
     * Holds enum names, not enum values. buildMenu relies on them matching Bounty.BountyType names
     * exactly.
     */
    private static final String ARG_TYPES = "types";
    /**
     * Absent when no creation context was given.
     */
    private static final String ARG_CREATION_CONTEXT = "creationContext";

    @Nullable
    private ItemSelectionListener<Boolean> mOnCreatedCallback;

    @NonNull
    public static CreateBountyOptionsDialogFragment newInstance(int requestCode,
                                                                @NonNull List<Bounty.BountyType> types,
                                                                @Nullable BaseCreateActivity.BountyCreationContext creationContext,
                                                                @Nullable ItemSelectionListener<Boolean> onCreatedCallback) {
        CreateBountyOptionsDialogFragment fragment = new CreateBountyOptionsDialogFragment();
        // The bundle starts with the request code, which onTypeSelected reads back with 0 as the
        // default.
        Bundle args = BundleUtil.addRequestCodeToBundle(requestCode);
        ArrayList<String> typeNames = new ArrayList<>();
        for (Bounty.BountyType type : types) {
            typeNames.add(type.name());
        }
        args.putStringArrayList(ARG_TYPES, typeNames);
        if (creationContext != null) {
            args.putString(ARG_CREATION_CONTEXT, new Gson().toJson(creationContext));
        }
        fragment.setArguments(args);
        fragment.mOnCreatedCallback = onCreatedCallback;
        // The lambda uses fragment rather than this because newInstance is static; the item data
        // is ignored.
        fragment.setOptionListener((uiType, data) -> fragment.onTypeSelected(uiType));
        return fragment;
    }

    @Override
    public void buildMenu(LinearLayout container) {
        setTitle(getString(R.string.title_create_bounty_options));
        // Null only if the arguments lack the type list; the menu then shows just the title.
        List<String> typeNames = requireArguments().getStringArrayList(ARG_TYPES);
        if (typeNames == null) {
            return;
        }
        for (String typeName : typeNames) {
            // valueOf throws IllegalArgumentException for a name that is not a BountyType.
            BountyUiType uiType = BountyUiType.getByBountyType(Bounty.BountyType.valueOf(typeName));
            addMenuItem(container, new BottomSheetOption(uiType.getSimpleTitle(), null), uiType);
        }
    }

    private void onTypeSelected(@NonNull BountyUiType uiType) {
        Bundle args = requireArguments();
        // With no stored context the string is null, and Gson.fromJson returns null for it.
        BaseCreateActivity.BountyCreationContext creationContext = new Gson().fromJson(
                args.getString(ARG_CREATION_CONTEXT), BaseCreateActivity.BountyCreationContext.class);
        BaseCreateActivity.startActivity(requireActivity(), uiType, creationContext,
                BundleUtil.getRequestCodeFromBundle(args, 0));
        if (mOnCreatedCallback != null) {
            // False means a type was picked and the create screen is opening.
            mOnCreatedCallback.onItemSelected(false);
        }
    }

    @Override
    public void onCancel(@NonNull DialogInterface dialog) {
        // DialogFragment calls onCancel only for a cancel, such as back or a tap outside, so
        // picking a type does not also report true here.
        super.onCancel(dialog);
        if (mOnCreatedCallback != null) {
            mOnCreatedCallback.onItemSelected(true);
        }
    }
}
