/*
 * Binds one bounty into a deal card: an author and age header, a banner, a description taken from
 * the bounty's deal info, and an action area picked by bounty type. setBounty fills every view and
 * attaches click listeners that call back into the OnBountyActionListener, so it has to run again
 * each time the holder is reused for another bounty. Promotions get a single action button that
 * starts the promotion flow. Deals get an invite code with copy and share buttons. The
 * HolderHelper overrides report the author preference and the description and avatar views to
 * callers.
 */
package co.fenlafen.android.ui;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import co.fenlafen.android.R;
import co.fenlafen.android.bounty.OnBountyActionListener;
import co.fenlafen.android.model.BaseMetaModel;
import co.fenlafen.android.model.Bounty;
import co.fenlafen.android.model.DealInfo;
import co.fenlafen.android.model.StructuredDescription;
import co.fenlafen.android.shop.PromotionFlowHandler;
import co.fenlafen.android.util.AppUtil;
import co.fenlafen.android.util.HolderHelper;
import co.fenlafen.android.util.IconsUtils;
import co.fenlafen.android.util.Tools;
import co.fenlafen.android.util.ViewUtils;

public class DealHolder extends RecyclerView.ViewHolder implements HolderHelper {

    /**
     * Taken from the item view and used for resources, toasts, the share intent and the clipboard
     * message.
     */
    private final Context context;
    private final ImageView dealIcon;
    private final TextView dealUserName;
    private final TextView dealAge;
    private final ImageView dealMoreIcn;
    private final ImageView dealBannerBkg;
    private final TextView dealBannerTitle;
    private final TextView dealBannerSubtitle;
    private final TextView dealDescription;
    private final TextView dealCode;
    private final TextView dealCopyBtn;
    private final TextView dealShareBtn;
    private final View dealActionBtn;

    public DealHolder(View itemView) {
        super(itemView);
        context = itemView.getContext();

        dealIcon = itemView.findViewById(R.id.deal_icon);
        dealUserName = itemView.findViewById(R.id.deal_user_name);
        dealAge = itemView.findViewById(R.id.deal_age);
        dealMoreIcn = itemView.findViewById(R.id.deal_more_icn);

        // The banner views use dashboard ids but are looked up in this same item layout.
        dealBannerBkg = itemView.findViewById(R.id.dashboard_banner_bkg);
        dealBannerTitle = itemView.findViewById(R.id.dashboard_banner_title);
        dealBannerSubtitle = itemView.findViewById(R.id.dashboard_banner_subtitle);

        dealDescription = itemView.findViewById(R.id.deal_description);

        dealCode = itemView.findViewById(R.id.deal_code);
        dealCopyBtn = itemView.findViewById(R.id.deal_copy_btn);
        dealShareBtn = itemView.findViewById(R.id.deal_share_btn);
        dealActionBtn = itemView.findViewById(R.id.deal_action_btn);
    }

    @Override
    public AuthorPref getAuthorPref() {
        // setBounty passes AUTO to ViewUtils.getDisplayAuthor both when filling the header and
        // when reporting a tap, so the author shown and the author reported come from the same
        // rule.
        return AuthorPref.AUTO;
    }

    @Override
    public View getDetailsAnimatedView() {
        return dealDescription;
    }

    @Override
    public View getUserAnimatedView() {
        return dealIcon;
    }

    /**
     * The bounty must not be null. actionListener is not touched while binding, only inside the
     * click listeners, so it is read at tap time.
     */
    public void setBounty(@NonNull Bounty bounty, OnBountyActionListener actionListener) {
        // Set the author (user)
        ViewUtils.populateUser(ViewUtils.getDisplayAuthor(bounty, getAuthorPref()), dealUserName, dealIcon);

        // Setup the date/age label
        ViewUtils.populateAgeAndExpiry(dealAge, bounty);

        // Setup the banner
        dealBannerBkg.setImageResource(IconsUtils.getDefaultDrawerHeaderBkgnd(context));

        // Associate handlers
        dealIcon.setOnClickListener(view -> actionListener.onUserSelected(this, ViewUtils.getDisplayAuthor(bounty, getAuthorPref())));
        // A tap on the name reuses the avatar's listener, so both report the same author.
        dealUserName.setOnClickListener(view -> dealIcon.callOnClick());

        // Setup the description card
        BaseMetaModel info = bounty.getAsDealInfo();
        // A null result, or any non-DealInfo model, falls back to an empty DealInfo so the lookups
        // below can run; the markDoc null checks then hide texts that have no source.
        DealInfo dealInfo = info instanceof DealInfo ? (DealInfo) info : new DealInfo();
        StructuredDescription.MarkDoc markDoc = dealInfo.getMarkDoc();
        // First populate or hide the different texts
        ViewUtils.populateOrHide(dealBannerTitle, markDoc == null ? null : markDoc.getShortTitle());
        ViewUtils.populateOrHide(dealBannerSubtitle, markDoc == null ? null : markDoc.getShortSubtitle());
        String description = markDoc == null ? null : markDoc.getDescription();
        ViewUtils.populateOrHide(dealDescription, description);
        // populateOrHide has already set or hidden the view. Rich text and body style are applied
        // only when there is text to render.
        if (!TextUtils.isEmpty(description)) {
            ViewUtils.setRichViewText(dealDescription, description);
            ViewUtils.setBodyStyle(dealDescription, false);
        }

        // We check on the type to display the appropriate actions
        switch (bounty.getTypeAsEnum()) {
            case PROMOTION:
                // Visibility is set on every bind in both branches because a recycled holder may
                // still show the other type's controls.
                ViewUtils.setVisibility(View.GONE, dealCode, dealCopyBtn, dealShareBtn);
                ViewUtils.setVisibility(View.VISIBLE, dealActionBtn);
                // The activity and bounty id are read when the button is tapped, not when the row
                // is bound.
                dealActionBtn.setOnClickListener(view -> PromotionFlowHandler.getInstance().start(actionListener.getActivity(), bounty.getId()));
                dealMoreIcn.setOnClickListener(view -> actionListener.onBountyMoreOptions(bounty));
                break;
            case DEAL:
                // Captured by the share and copy listeners, which read the invite link and code at
                // tap time.
                DealInfo asDealInfo = bounty.getAsDealInfo();

                dealCode.setText(asDealInfo.getInviteCode());

                dealMoreIcn.setOnClickListener(view -> actionListener.onBountyMoreOptions(bounty));
                dealShareBtn.setOnClickListener(view -> {
                    // With no invite link, a long warning toast is shown instead of opening the
                    // share sheet.
                    if (null == asDealInfo.getInviteLink())
                        Salute.warn(context, R.string.invite_no_link, Toast.LENGTH_LONG).show();
                    else AppUtil.sendShare(context, null, null, asDealInfo.getInviteLink());
                });
                dealCopyBtn.setOnClickListener(view -> {
                    String labelInviteCode = context.getString(R.string.lbl_invite_code);
                    // The same label names the clipboard entry and is placed inside the
                    // confirmation message.
                    Tools.copyToClipboard(actionListener.getActivity(),
                            labelInviteCode, asDealInfo.getInviteCode(), context.getString(R.string.lbl_copied_to_clipboard_frm, labelInviteCode));
                });

                ViewUtils.setVisibility(View.VISIBLE, dealCode, dealCopyBtn, dealShareBtn);
                ViewUtils.setVisibility(View.GONE, dealActionBtn);
                break;
            default:
                // For any other type, only a warning toast appears; the visibility and listeners
                // left by the previous bind stay as they were.
                Salute.warn(context, "Unhandled deal type: " + bounty.getType(), Toast.LENGTH_LONG).show();
                break;
        }
    }
}
