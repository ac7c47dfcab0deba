/*
 * Shows one post-bounty option as a ripple row, either as a navigation row with a right-hand icon
 * or as a toggle with a switch. setup wires the row for a given option. For a toggle row, the
 * switch state is read from and written back to the shared checkedOptions map, and the caller's
 * listener is told of each change. The dialog listener hears when a share option turns on. update
 * recolors the icon and text for the on or off state, and the label is chosen last, with a team
 * label swapped in for in-app posting when the user belongs to a company.
 */
package co.fenlafen.android.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.SwitchCompat;
import androidx.core.content.ContextCompat;

import co.fenlafen.android.R;
import co.fenlafen.android.bounty.PostBountyDialogFragment;
import co.fenlafen.android.bounty.PostBountyOption;
import co.fenlafen.android.service.Services;

import com.balysv.materialripple.MaterialRippleLayout;

import java.util.Map;

public class PostBountyOptionLayout extends MaterialRippleLayout {

    private final AppCompatImageView postBountyLeftIcon;
    private final TextView postBountyText;
    private final AppCompatImageView postBountyRightIcon;
    private final SwitchCompat postBountySwitch;

    public PostBountyOptionLayout(Context context) {
        this(context, null);
    }

    public PostBountyOptionLayout(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        final LayoutInflater inflater =
                (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        if (inflater != null) {
            // The row's children are attached to this layout itself, so the findViewById lookups
            // below search this view.
            inflater.inflate(R.layout.post_bounty_list_item, this, true);
        }
        postBountyLeftIcon = findViewById(R.id.post_bounty_left_icon);
        postBountyText = findViewById(R.id.post_bounty_text);
        postBountyRightIcon = findViewById(R.id.post_bounty_right_icon);
        postBountySwitch = findViewById(R.id.post_bounty_switch);
    }

    /**
     * Picks the option's normal or disabled icon and text color from the flag, and dims the left
     * icon to 30% opacity when off; the switch and right icon are not touched here.
     */
    private void update(PostBountyOption option, boolean enabled) {
        postBountyLeftIcon.setImageResource(enabled ? option.resIconId : option.resIconDisabledId);

        Context context = getContext();
        int textColorId = enabled ? option.resTextColorId : option.resTextColorDisabledId;
        postBountyText.setTextColor(ContextCompat.getColor(context, textColorId));

        postBountyLeftIcon.setAlpha(enabled ? 1f : .3f);
    }

    public void setup(PostBountyOption option,
                      PostBountyDialogFragment.OnPostDialogActionListener postDialogListener,
                      Map<PostBountyOption, Boolean> checkedOptions,
                      CompoundButton.OnCheckedChangeListener onCheckedChangeListener) {
        // MY_LISTS is a navigation row: the switch is hidden, and a tap forwards to
        // onMyListsSelected without reading or writing checkedOptions.
        if (option == PostBountyOption.MY_LISTS) {
            postBountyRightIcon.setVisibility(VISIBLE);
            postBountySwitch.setVisibility(GONE);

            setOnClickListener(view -> {
                postDialogListener.onMyListsSelected();
            });
        } else {
            postBountyRightIcon.setVisibility(GONE);
            postBountySwitch.setVisibility(VISIBLE);

            // A missing map entry counts as unchecked, so an option never put in the map starts
            // off.
            final Boolean checkedOption = checkedOptions.get(option);
            // On a first setup no checked-change listener is attached yet, so restoring the stored
            // state here reaches neither the map nor the callbacks.
            postBountySwitch.setChecked(checkedOption != null && checkedOption);
            postBountySwitch.setEnabled(true);

            // On each toggle the look is refreshed, the state is stored in the shared map, and
            // then the caller's listener runs. onShareOptionEnabled fires only when switching on
            // and also receives the switch. The lambda parameter shadows the field of the same
            // name.
            postBountySwitch.setOnCheckedChangeListener((postBountySwitch, isChecked) -> {
                update(option, isChecked);

                checkedOptions.put(option, isChecked);
                onCheckedChangeListener.onCheckedChanged(postBountySwitch, isChecked);

                if (isChecked) {
                    postDialogListener.onShareOptionEnabled(option, postBountySwitch);
                }
            });

            // A tap anywhere on the row flips the switch, which runs the listener above, so row
            // taps and switch taps follow the same path.
            setOnClickListener(view -> {
                postBountySwitch.setChecked(!postBountySwitch.isChecked());
            });
        }

        // Sets the initial look for both row kinds; for MY_LISTS the hidden switch's checked state
        // still decides whether the row looks enabled.
        update(option, postBountySwitch.isChecked());

        int textResId = option.resTextId;
        // Only IN_APP has a label override; every other option keeps its resTextId.
        switch (option) {
            case IN_APP:
                if (Services.get().getUserService().getSettings().isPartOfCompany()) {
                    textResId = R.string.lbl_team;
                }
                break;
        }

        postBountyText.setText(textResId);
    }

}
