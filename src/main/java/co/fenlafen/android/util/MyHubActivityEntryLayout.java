/*
 * Builds one clickable hub entry row from a drawer item definition and adds it to a parent. setup
 * inflates the row, routes clicks to the navigation callback, picks an icon and title for the
 * drawer item, then attaches the row to the parent. It returns the row so callers can reach its
 * views through getCustomizableView.
 */
package co.fenlafen.android.util;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;

import co.fenlafen.android.R;
import co.fenlafen.android.databinding.MyHubActivityEntryBinding;
import co.fenlafen.android.drawer.AppDrawer;
import co.fenlafen.android.drawer.OnDrawerNavigation;

import com.mikepenz.google_material_typeface_library.GoogleMaterial;
import com.mikepenz.iconics.IconicsDrawable;

public class MyHubActivityEntryLayout extends FrameLayout {

    public enum Type {
        CREATE, SENT, CHATS, INVITE_FRIEND, ADD_REFERRAL, CUSTOM
    }

    final MyHubActivityEntryBinding binding;

    public MyHubActivityEntryLayout(@NonNull Context context) {
        super(context);
        // Inflating with attach set to true places the layout inside this FrameLayout, so
        // binding.getRoot() is the inflated row within it, not this view.
        binding = MyHubActivityEntryBinding.inflate(LayoutInflater.from(getContext()), this, true);
        // Top padding only, spacing stacked entries apart.
        setPadding(0, getResources().getDimensionPixelSize(R.dimen.default_padding), 0, 0);
    }

    public static MyHubActivityEntryLayout setup(AppDrawer.ItemDef itemDef, ViewGroup parent, OnDrawerNavigation callback) {
        MyHubActivityEntryLayout alc = new MyHubActivityEntryLayout(parent.getContext());

        alc.binding.getRoot().setOnClickListener(v -> {
            // A custom definition reports its effective action; otherwise the drawer item itself
            // is reported.
            if (itemDef.getCustom() != null) {
                callback.onCustomSelected(itemDef.getEffectiveAction());
            } else {
                callback.onItemSelected(itemDef.getItem());
            }
        });

        // Items not listed keep the layout's default icon and title.
        switch (itemDef.getItem()) {
            case CHATS:
            case NEW:
                alc.binding.icon.setIcon(new IconicsDrawable(parent.getContext(), itemDef.getItem().icon));
                alc.binding.title.setText(itemDef.getItem().label);
                break;
            case SENT:
                alc.binding.icon.setImageResource(R.drawable.ic_baseline_outbox_24);
                alc.binding.title.setText(itemDef.getItem().label);
                break;
            case INVITE:
                alc.binding.icon.setImageResource(R.drawable.ic_baseline_ios_share_24);
                alc.binding.title.setText(R.string.lbl_invite_friends);
                break;
            case REFERRAL_CODE:
                alc.binding.icon.setIcon(new IconicsDrawable(parent.getContext(), GoogleMaterial.Icon.gmd_library_add));
                alc.binding.title.setText(itemDef.getItem().label);
                break;
            case CUSTOM:
                // CUSTOM takes both icon and label from the custom definition, passing the
                // placeholder drawable for loading.
                ViewUtils.loadImage(alc.binding.icon, itemDef.getCustom().getIcon(), R.drawable.image_placeholder, null, false);
                alc.binding.title.setText(itemDef.getCustom().getLabel());
                break;
            default:
                break;
        }

        parent.addView(alc);
        return alc;
    }

    public View getCustomizableView(boolean useParentView) {
        // true returns the whole row; false returns only the content container inside it.
        return useParentView ? binding.getRoot() : binding.contentContainer;
    }
}
