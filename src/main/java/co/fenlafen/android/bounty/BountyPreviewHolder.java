/*
 * Binds one bounty to a list row's preview. The row shows an attachment icon, either a free
 * watermark or a formatted reward price, and the description, and taps on the row or the icon go
 * to the listener's onBountySelected. The HolderHelper methods return the whole row as both
 * animated views and AUTO as the author preference. Each setBounty call is measured by a
 * performance trace that starts before binding and stops after the listeners are set.
 */
package co.fenlafen.android.bounty;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import co.fenlafen.android.R;
import co.fenlafen.android.model.Bounty;
import co.fenlafen.android.ui.AuthorPref;
import co.fenlafen.android.util.CurrencyUtils;
import co.fenlafen.android.util.HolderHelper;
import co.fenlafen.android.util.ViewUtils;

import com.google.firebase.perf.FirebasePerformance;
import com.google.firebase.perf.metrics.AddTrace;
import com.google.firebase.perf.metrics.Trace;

public class BountyPreviewHolder extends RecyclerView.ViewHolder
                                 implements HolderHelper {
    private final ImageView previewIcon;
    private final TextView previewWatermark;
    private final TextView previewPrice;
    private final TextView previewDescription;

    /**
     * The four preview views are looked up once here, so that rebinding a recycled row only has to
     * change their content.
     */
    public BountyPreviewHolder(Context context, View itemView, final ViewGroup parent) {
        super(itemView);

        previewIcon = (ImageView) itemView.findViewById(R.id.preview_icon);
        previewWatermark = (TextView) itemView.findViewById(R.id.preview_watermark);
        previewPrice = (TextView) itemView.findViewById(R.id.preview_price);
        previewDescription = (TextView) itemView.findViewById(R.id.preview_description);
    }

    @Override
    public AuthorPref getAuthorPref() {
        return AuthorPref.AUTO;
    }

    @Override
    public View getUserAnimatedView() {
        return itemView;
    }

    @Override
    public View getDetailsAnimatedView() {
        return itemView;
    }

    @AddTrace(name = "BountyHolder.setBounty")
    public void setBounty(@NonNull Bounty bounty, @NonNull OnBountyActionListener listener) {
        Trace trace = FirebasePerformance.startTrace("BountyHolder.setBounty");

        //region Preview

        ViewUtils.displayAttachmentsPreview(previewIcon, bounty);

        // The watermark and the price are shown one at a time: a free bounty shows the watermark
        // and hides the price, and any other bounty does the reverse.
        boolean free = BountyUtils.isFree(bounty);
        previewWatermark.setVisibility(free ? View.VISIBLE : View.GONE);
        previewPrice.setVisibility(!free ? View.VISIBLE : View.GONE);
        if (!free) {
            // A missing reward passes null money to formatMoney rather than failing here.
            previewPrice.setText(CurrencyUtils.formatMoney(itemView.getContext(), bounty.getReward() == null ? null : bounty.getReward().getMoney(), false));
        }
        previewDescription.setText(bounty.getDescriptionText());

        // The listeners are replaced on every bind, so a recycled row reports the bounty it shows
        // now, not the one it showed before.
        itemView.setOnClickListener((v) -> listener.onBountySelected(this, bounty));
        // A tap on the icon is forwarded to the row's click listener, so both taps select the same
        // bounty.
        previewIcon.setOnClickListener((v) -> itemView.callOnClick());

        //endregion

        trace.stop();
    }
}
