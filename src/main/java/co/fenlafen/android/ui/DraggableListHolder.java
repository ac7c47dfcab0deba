/*
 * Row holder for DraggableListAdapter. The style passed at construction sets the background,
 * separator, icon visibility and text look once for the holder's life. populate fills the text,
 * plus an icon for interests, from either an Interest or a Card. getDragHandle tells the adapter
 * which view starts a drag: the whole row for INTERESTS and the handle icon for BOUNTY.
 */
package co.fenlafen.android.ui;

import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import co.fenlafen.android.R;
import co.fenlafen.android.model.Card;
import co.fenlafen.android.model.HasId;
import co.fenlafen.android.model.Interest;

public class DraggableListHolder extends RecyclerView.ViewHolder {

    final TextView textView;
    final ImageView imageView;
    final ImageView dragHandle;

    final DraggableListAdapter.ItemStyle mItemStyle;

    public DraggableListHolder(@NonNull View itemView, DraggableListAdapter.ItemStyle itemStyle) {
        super(itemView);

        mItemStyle = itemStyle;
        textView = itemView.findViewById(R.id.draggable_text);
        // A TextView must be selected for a marquee to scroll, in case the layout sets one.
        textView.setSelected(true);

        dragHandle = itemView.findViewById(R.id.draggable_handle);
        imageView = itemView.findViewById(R.id.draggable_icon);

        switch (itemStyle) {
            case INTERESTS:
                itemView.setBackgroundColor(ContextCompat.getColor(itemView.getContext(), R.color.edge_light_grey));
                itemView.findViewById(R.id.draggable_separator).setVisibility(View.GONE);
                break;
            case BOUNTY:
                imageView.setVisibility(View.GONE);
                itemView.setBackgroundColor(ContextCompat.getColor(itemView.getContext(), R.color.color_white));
                itemView.findViewById(R.id.draggable_separator).setVisibility(View.VISIBLE);
                // getDimension already returns pixels, so the size is applied as PX to avoid
                // scaling it a second time.
                textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, itemView.getContext().getResources().getDimension(R.dimen.text_medium_size));
                textView.setTextColor(ContextCompat.getColor(itemView.getContext(), R.color.color_black));
                break;
        }
    }

    @NonNull
    public View getDragHandle() {
        // INTERESTS and any other style fall through to the whole row.
        switch (mItemStyle) {
            case BOUNTY:
                return dragHandle;

            case INTERESTS:
            default:
                return itemView;
        }
    }

    public <T extends HasId> void populate(T object) {
        // The runtime class is checked. Items that are neither Interest nor Card leave the text
        // from the previous bind.
        if (Interest.class.isAssignableFrom(object.getClass())) {
            final Interest item = (Interest) object;
            // The row text is the interest type's value, and the switch below picks the matching
            // icon.
            textView.setText(item.getType().getValue());
            switch (item.getType()) {
                case HEALTH:
                    imageView.setImageResource(R.drawable.ic_spa);
                    break;

                case MEDICAL:
                    imageView.setImageResource(R.drawable.ic_hospital);
                    break;

                case RECREATIONAL:
                    imageView.setImageResource(R.drawable.ic_happy_face);
                    break;

                case COMMUNITY:
                    imageView.setImageResource(R.drawable.ic_people);
                    break;

                case BUY_SELL:
                    imageView.setImageResource(R.drawable.ic_swap);
                    break;

                // Types without an icon here keep whatever image the view held before.
                default:
                    break;
            }
        } else if (Card.class.isAssignableFrom(object.getClass())) {
            final Card item = (Card) object;
            // A card with no bounty sets null, which clears the text left by a recycled row.
            textView.setText(
                    item.getBounty() != null
                            ? item.getBounty().getDescriptionText()
                            : null
            );
        }
    }
}
