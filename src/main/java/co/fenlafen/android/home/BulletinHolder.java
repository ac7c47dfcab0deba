/*
 * Holds one bulletin row and binds a bulletin to it. Binding sets the posted-at age, an optional
 * message, an optional call-to-action button and a more-options button. Taps are forwarded to an
 * OnBulletinActionListener. Because RecyclerView reuses holders, each bind sets visibility both
 * ways so nothing from a previous bulletin lingers.
 */
package co.fenlafen.android.home;

import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import co.fenlafen.android.R;
import co.fenlafen.android.model.Bulletin;
import co.fenlafen.android.util.ViewUtils;

import timber.log.Timber;

public class BulletinHolder extends RecyclerView.ViewHolder {

    private final Context context;
    private final View view;
    private final TextView timestamp;
    private final ImageButton mMoreButton;
    private final TextView description;
    private final Button bulletinBtn;
    private Bulletin bulletin;

    public BulletinHolder(Context context, View itemView) {
        super(itemView);
        this.context = context;
        this.view = itemView;
        this.timestamp = itemView.findViewById(R.id.bulletin_timestamp);
        this.mMoreButton = itemView.findViewById(R.id.more_icn);
        this.description = itemView.findViewById(R.id.bulletin_description);
        this.bulletinBtn = itemView.findViewById(R.id.bulletin_button);
        // A null transformation method shows the call-to-action text exactly as given, instead of
        // the button's default text transform.
        this.bulletinBtn.setTransformationMethod(null);
    }

    public Bulletin getBulletin() {
        return bulletin;
    }

    public Button getBulletinBtn() {
        return bulletinBtn;
    }

    public Context getContext() {
        return context;
    }

    public TextView getDescription() {
        return description;
    }

    public ImageButton getMMoreButton() {
        return mMoreButton;
    }

    public TextView getTimestamp() {
        return timestamp;
    }

    public View getView() {
        return view;
    }

    /**
     * Rebinding replaces every visibility and click listener from the last bulletin. With a null
     * listener, taps do nothing.
     */
    public void setBulletin(Bulletin bulletin, OnBulletinActionListener listener) {
        this.bulletin = bulletin;

        ViewUtils.populateAge(timestamp, bulletin.getPostedAt());

        if (bulletin.hasMessage()) {
            // The message is set from its HTML and plain-text forms. The displayed result is then
            // trimmed and re-rendered as rich text.
            ViewUtils.setText(this.description, bulletin.getMessage().getHtml(), bulletin.getMessage().getText());
            ViewUtils.setRichViewText(this.description, description.getText().toString().trim());
            this.description.setVisibility(View.VISIBLE);
        } else {
            this.description.setVisibility(View.GONE);
        }

        if (bulletin.getCta() != null) {
            this.bulletinBtn.setText(bulletin.getCta().getText());
            this.bulletinBtn.setVisibility(View.VISIBLE);
            // The lambda captures the bulletin parameter, so a tap reports the bulletin bound at
            // that time.
            this.bulletinBtn.setOnClickListener(v -> {
                if (listener != null)
                    listener.onAction(bulletin);
            });
        } else {
            this.bulletinBtn.setVisibility(View.GONE);
        }

        // The more button is never hidden. Its handler is replaced on every bind.
        mMoreButton.setOnClickListener(v -> {
            if (listener != null) {
                Timber.v("onMoreOptions");
                listener.onMoreOptions(bulletin);
            }
        });
    }

}
