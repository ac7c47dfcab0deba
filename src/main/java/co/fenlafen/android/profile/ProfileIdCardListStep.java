/*
 * A profile step shows one tappable row per supported identity document plus an addresses row, and
 * a card row moves the hosting ProfileSetupActivity to that card's step. setupContent maps each
 * supported type to its row, marks required types with a red icon and writes an info message that
 * counts optional cards. updateContent colours each row by whether the profile holds that card
 * type, and the addresses row by address completion. mRequiredCards, set in setupContent, decides
 * in updateCompletionState which incomplete rows keep their required mark. The step is always
 * valid and saving only reports success.
 */
package co.fenlafen.android.profile;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.IdRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableCompat;

import co.fenlafen.android.R;
import co.fenlafen.android.model.UserData;
import co.fenlafen.android.model.UserProfile;
import co.fenlafen.android.service.BaseService;
import co.fenlafen.android.util.UserUtil;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class ProfileIdCardListStep extends ProfileSetupBaseFragment {

	/**
	 * Drives the row loop in setupContent; prepareView has a case for each of the five types.
	 */
	private static final List<UserProfile.IdentityCardType> SUPPORTED_CARD_TYPES = Arrays.asList(
			UserProfile.IdentityCardType.PASSPORT,
			UserProfile.IdentityCardType.IDENTITY_CARD,
			UserProfile.IdentityCardType.NATIONAL_ID,
			UserProfile.IdentityCardType.DRIVING_LICENCE,
			UserProfile.IdentityCardType.BIRTH_CERTIFICATE
	);

	/**
	 * Filled once in setupContent, keyed by the supported types; updateContent iterates its keys.
	 */
	private final Map<UserProfile.IdentityCardType, TextView> mapping = new HashMap<>();
	private Set<UserProfile.IdentityCardType> mRequiredCards;
	private TextView mAddressesTv;

	/**
	 * Puts a red-tinted priority icon on the row's right side; a null row (a required type without
	 * a row) or a missing drawable is skipped.
	 */
	private void markAsRequired(@Nullable final TextView view) {
		if (view == null) {
			return;
		}

		final Drawable requiredHint = ContextCompat.getDrawable(
				view.getContext(), R.drawable.ic_priority_high);
		if (requiredHint == null) {
			return;
		}

		DrawableCompat.setTint(requiredHint, ContextCompat.getColor(view.getContext(), R.color.edge_red));
		view.setCompoundDrawablesWithIntrinsicBounds(null, null, requiredHint, null);
	}

	/**
	 * Any type without its own case falls through to the birth-certificate row. The click listener
	 * captures getActivity() at setup time.
	 */
	private TextView prepareView(final View parentView, final UserProfile.IdentityCardType cardType) {
		@IdRes final int id;
		switch (cardType) {
			case PASSPORT:
				id = R.id.profile_passport;
				break;

			case IDENTITY_CARD:
				id = R.id.profile_id;
				break;

			case NATIONAL_ID:
				id = R.id.profile_national_id;
				break;

			case DRIVING_LICENCE:
				id = R.id.profile_driving_licence;
				break;

			case BIRTH_CERTIFICATE:
			default:
				id = R.id.profile_birth_certificate;
				break;
		}

		final TextView tv = parentView.findViewById(id);
		tv.setOnClickListener(new CardClickListener(getActivity(), cardType));

		return tv;
	}

	/**
	 * A completed row turns blue with a check icon. An incomplete row turns grey and loses its
	 * right icon unless its type is in mRequiredCards, so the red mark from markAsRequired
	 * survives. A null type, as for the addresses row, always clears the icon.
	 */
	private void updateCompletionState(@Nullable final TextView view, @Nullable final UserProfile.IdentityCardType cardType,
									   final boolean isCompleted) {
		if (view == null) {
			return;
		}

		// update background
		view.setBackgroundColor(ContextCompat.getColor(view.getContext(),
				isCompleted ? R.color.edge_blue : R.color.edge_light_grey));

		if (isCompleted) { // update ui - set completed
			view.setCompoundDrawablesWithIntrinsicBounds(null, null,
					ContextCompat.getDrawable(view.getContext(), R.drawable.ic_task_alt), null);
		} else {
			if (cardType == null) { // clean up right icon
				view.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);

			} else if (mRequiredCards == null || !mRequiredCards.contains(cardType)) { // clean up right icon
				view.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
			}
		}
	}

	@Override
	protected int getBottomBtnText() {
		return R.string.lbl_save;
	}

	@Override
	protected int getContentLayoutId() {
		return R.layout.profile_id_card_list_step;
	}

	@Override
	protected boolean isContentValid() {
		return true;
	}

	@Override
	protected void saveContent(@NonNull final UserProfile myProfile, final BaseService.Consumer<Boolean> success) {
		// Nothing is written here; reporting true just lets the flow advance.
		success.accept(true); // just go next
	}

	@Override
	protected void setupContent(@NonNull View view) {
		for (UserProfile.IdentityCardType cardType : SUPPORTED_CARD_TYPES) {
			mapping.put(cardType, prepareView(view, cardType));
		}

		mRequiredCards = UserUtil.loadCardsByRequirement(UserData.KycInfo.CardInfo.Requirement.REQUIRED);
		for (UserProfile.IdentityCardType cardType : mRequiredCards) {
			markAsRequired(mapping.get(cardType));
		}

		final TextView cardsInfoTv = view.findViewById(R.id.profile_cards_info_tv);
		final Set<UserProfile.IdentityCardType> optionalCards =
				UserUtil.loadCardsByRequirement(UserData.KycInfo.CardInfo.Requirement.OPTIONAL);
		// With, say, two optional cards, the text is the documents message, a blank line, then the
		// optional-documents message formatted with 2.
		if (optionalCards.isEmpty()) {
			cardsInfoTv.setText(R.string.lbl_identity_steps_docs_message);
		} else {
			cardsInfoTv.setText(String.format("%s\n\n%s",
					getString(R.string.lbl_identity_steps_docs_message),
					getString(R.string.msg_fill_frm_optional_documents,
							optionalCards.size())));
		}

		mAddressesTv = view.findViewById(R.id.profile_addresses);
		mAddressesTv.setOnClickListener(v ->
				ProfileSetupActivity.start(v.getContext(), ProfileSetupActivity.Category.ADDRESSES));
	}

	@Override
	protected void updateContent(@NonNull UserProfile myProfile) {
		// An empty set when the identity or its card map is null; otherwise the types derived from
		// the card map keys.
		final Set<UserProfile.IdentityCardType> completedCards =
				myProfile.getIdentity() == null || myProfile.getIdentity().getIdentityCards() == null ?
						new HashSet<>() : UserUtil.loadIdentityCardTypes(myProfile.getIdentity().getIdentityCards().keySet());
		for (UserProfile.IdentityCardType cardType : mapping.keySet()) {
			updateCompletionState(mapping.get(cardType), cardType, completedCards.contains(cardType));
		}

		// Passing null as the type clears the addresses icon whenever the addresses are
		// incomplete.
		updateCompletionState(mAddressesTv, null, UserUtil.areAddressesCompleted(myProfile));
	}

	/**
	 * The click moves the host RIGHT with its card type only when the captured activity is a
	 * ProfileSetupActivity; a null or different activity does nothing, since instanceof is false
	 * for both.
	 */
	private static class CardClickListener implements View.OnClickListener {
		final Activity activity;
		final UserProfile.IdentityCardType cardType;

		public CardClickListener(final Activity activity, final UserProfile.IdentityCardType cardType) {
			this.activity = activity;
			this.cardType = cardType;
		}

		@Override
		public void onClick(final View v) {
			if (activity instanceof ProfileSetupActivity) {
				((ProfileSetupActivity) activity).move(ProfileSetupActivity.Direction.RIGHT, cardType);
			}
		}
	}

}
