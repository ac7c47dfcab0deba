/*
 * Holds the create-screen setup for each bounty kind: the model bounty type, string ids for the
 * plain title, the title shown with a parent, the amount hint and the points hint, and an optional
 * description text shown before and after. It also sets the attachment count rule for each kind.
 * The static helpers all, only, allExcept and none build the type lists that BountyUiFeature
 * checks against. getByBountyType maps a model type back to its UI type and falls back to
 * TALENT_SEARCH.
 */
package co.fenlafen.android.bounty;

import co.fenlafen.android.R;
import co.fenlafen.android.attachments.AttachmentsUtils;
import co.fenlafen.android.model.Bounty;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * The five-argument constants leave the pre-description id at 0 and the post-description resolver
 * at null. Only AUTOSUGGESTION, MCQ and FUNDING pass all seven arguments.
 */
public enum BountyUiType {
    /**
     * Also the value getByBountyType returns when no constant matches.
     */
    TALENT_SEARCH(Bounty.BountyType.TALENT_SEARCH,
            R.string.title_create_bounty,
            R.string.title_create_bounty,
            R.string.bounty_amount_hint,
            R.string.bounty_points_hint
    ),
    RECOMMENDATION(Bounty.BountyType.TALENT_RECOMMENDATION,
            R.string.title_create_bounty,
            R.string.title_create_bounty,
            R.string.bounty_amount_hint,
            R.string.bounty_points_hint
    ),
    REALESTATE(Bounty.BountyType.REALESTATE_CUSTOMER,
            R.string.title_create_bounty,
            R.string.title_create_bounty,
            R.string.bounty_amount_hint,
            R.string.bounty_points_hint
    ),
    COACHING(Bounty.BountyType.TMOB_COACHING,
            R.string.create_coaching,
            R.string.add_coaching_to,
            R.string.bounty_amount_hint,
            R.string.bounty_points_hint
    ),
    QUESTION(Bounty.BountyType.QUESTION,
            R.string.create_question,
            R.string.add_question_to,
            R.string.bounty_amount_hint,
            R.string.bounty_points_hint
    ),
    THREAD(Bounty.BountyType.THREAD,
            R.string.create_thread,
            R.string.add_thread_to,
            R.string.bounty_amount_hint,
            R.string.bounty_points_hint
    ),
    /**
     * The post text is built only when the resolver is called with a context. The second string is
     * read first and passed in as the format argument of the first.
     */
    AUTOSUGGESTION(Bounty.BountyType.AUTOSUGGESTION,
            R.string.create_autosuggestion,
            R.string.add_autosuggestion_to,
            R.string.optional_dotdot,
            R.string.optional_dotdot,
            R.string.description_info_pre_autosuggestion,
            context -> context.getString(R.string.description_info_post_autosuggestion,
                    context.getString(R.string.lucene_tutorial_url))),
    CHALLENGE(Bounty.BountyType.TMOB_CHALLENGE,
            R.string.create_challenge,
            R.string.add_challenge_to,
            R.string.bounty_amount_hint,
            R.string.bounty_points_hint
    ),
    SURVEY(Bounty.BountyType.SURVEY,
            R.string.create_poll,
            R.string.add_poll_to,
            R.string.optional_dotdot,
            R.string.optional_dotdot),
    /**
     * The pre-description slot holds optional_dotdot; the post text is the same resolved string
     * that FUNDING uses.
     */
    MCQ(Bounty.BountyType.MCQ,
            R.string.create_mcq,
            R.string.add_mcq_to,
            R.string.optional_dotdot,
            R.string.optional_dotdot,
            R.string.optional_dotdot,
            context -> context.getString(R.string.description_info_post_test)
    ),
    FUNDING(Bounty.BountyType.FUNDING,
            R.string.create_funding,
            R.string.add_funding_to,
            R.string.bounty_amount_hint,
            R.string.bounty_points_hint,
            R.string.optional_dotdot,
            context -> context.getString(R.string.description_info_post_test)
    ),
    CLASSIFIED(Bounty.BountyType.CLASSIFIED,
            R.string.create_classified,
            R.string.create_classified,
            R.string.optional_dotdot,
            R.string.optional_dotdot
    ),
    BUNDLE(Bounty.BountyType.BUNDLE,
            R.string.create_bundle,
            R.string.create_bundle,
            R.string.optional_dotdot,
            R.string.optional_dotdot
    ),
    ALBUM(Bounty.BountyType.ALBUM,
            R.string.create_album,
            R.string.create_album,
            R.string.optional_dotdot,
            R.string.optional_dotdot
    ),
    QUEST(Bounty.BountyType.QUEST,
            R.string.create_quest,
            R.string.create_quest,
            R.string.optional_dotdot,
            R.string.optional_dotdot
    ),
    SCORE(Bounty.BountyType.SCORE,
            R.string.ask_for_score,
            R.string.ask_for_score,
            R.string.optional_dotdot,
            R.string.optional_dotdot
    ),
    CHECKLIST(Bounty.BountyType.CHECKLIST,
            R.string.lbl_new_checklist,
            R.string.add_checklist_to,
            R.string.optional_dotdot,
            R.string.optional_dotdot
    ),
    ROLEPLAY(Bounty.BountyType.ROLEPLAY,
            R.string.lbl_new_roleplay,
            R.string.lbl_add_roleplay_to,
            R.string.optional_dotdot,
            R.string.optional_dotdot
    ),
    NEWS(Bounty.BountyType.NEWS,
            R.string.lbl_new_news,
            R.string.lbl_add_news_to,
            R.string.optional_dotdot,
            R.string.optional_dotdot
    ),
    BANNER(Bounty.BountyType.BANNER,
            R.string.lbl_new_banner,
            R.string.lbl_add_banner_to,
            R.string.optional_dotdot,
            R.string.optional_dotdot
    ),
    MATCH(Bounty.BountyType.MATCH,
            R.string.lbl_new_match,
            R.string.lbl_add_match_to,
            R.string.optional_dotdot,
            R.string.optional_dotdot
    ),
    TRIVIA(Bounty.BountyType.TRIVIA,
            R.string.lbl_create_trivia,
            R.string.lbl_add_trivia_to,
            R.string.bounty_amount_hint,
            R.string.bounty_points_hint
    ),
    ;

    final Bounty.BountyType bountyType;
    final int simpleTitle;
    /**
     * Fields are package-private, so code in this package can read them without the getters. They
     * are assigned by name, so their declaration order does not have to match the constructor
     * order.
     */
    final int amountHintResId;
    final int titleWithParent;
    final int pointsHintResId;
    /**
     * 0 means the type has no pre-description text.
     */
    final int descriptionInfoPreResId;
    /**
     * Null for every type except AUTOSUGGESTION, MCQ and FUNDING, so callers must handle null.
     */
    final BaseCreateActivity.StringResolver descriptionInfoPostResolver;

    /**
     * Delegates to the full constructor with 0 and null for the two optional description parts.
     */
    BountyUiType(Bounty.BountyType bountyType,
                 int simpleTitle,
                 int titleWithParent,
                 int amountHintResId,
                 int pointsHintResId) {
        this(bountyType,
                simpleTitle, titleWithParent,
                amountHintResId,
                pointsHintResId,
                0, null);
    }

    BountyUiType(Bounty.BountyType bountyType,
                 int simpleTitle,
                 int titleWithParent,
                 int amountHintResId,
                 int pointsHintResId,
                 int descriptionInfoPreResId,
                 BaseCreateActivity.StringResolver descriptionInfoPostResolver) {
        this.bountyType = bountyType;
        this.simpleTitle = simpleTitle;
        this.titleWithParent = titleWithParent;
        this.amountHintResId = amountHintResId;
        this.pointsHintResId = pointsHintResId;
        this.descriptionInfoPreResId = descriptionInfoPreResId;
        this.descriptionInfoPostResolver = descriptionInfoPostResolver;
    }

    /**
     * Returns every constant in declaration order. The list from Arrays.asList is fixed-size, so
     * add and remove throw UnsupportedOperationException.
     */
    public static List<BountyUiType> all() {
        return Arrays.asList(BountyUiType.values());
    }

    /**
     * A null or empty argument falls back to all(). Otherwise the constants are copied into an
     * ArrayList and every listed type is removed, so repeated arguments do no harm and the result
     * can be changed. For example, allExcept(BANNER) keeps the other 21 of the 22 constants.
     */
    public static List<BountyUiType> allExcept(BountyUiType... types) {
        if (types == null || types.length == 0) {
            return all();
        }

        List<BountyUiType> allTypes = new ArrayList<>(Arrays.asList(BountyUiType.values()));
        allTypes.removeAll(Arrays.asList(types));

        return allTypes;
    }

    /**
     * Linear scan with reference equality over the constants. Any model type that no constant
     * carries gets TALENT_SEARCH rather than null.
     */
    public static BountyUiType getByBountyType(Bounty.BountyType bountyType) {
        for (BountyUiType type : BountyUiType.values()) {
            if (type.bountyType == bountyType) {
                return type;
            }
        }

        return TALENT_SEARCH;
    }

    /**
     * Unlike a null type list, which applies to every type, this empty list makes appliesTo return
     * false for every type.
     */
    public static List<BountyUiType> none() {
        return Collections.emptyList();
    }

    /**
     * Returns a fixed-size list backed by the argument array. Called with no arguments, it behaves
     * like none().
     */
    public static List<BountyUiType> only(BountyUiType... types) {
        return Arrays.asList(types);
    }

    public int getAmountHintResId() {
        return amountHintResId;
    }

    /**
     * NEWS and BANNER need exactly one attachment and ALBUM at least one. Every other type falls
     * out of the switch and gets NONE.
     */
    public AttachmentsUtils.AttachmentCountConstraint getAttachmentsCountConstraint() {
        switch (this) {
            case NEWS:
            case BANNER:
                return AttachmentsUtils.AttachmentCountConstraint.EXACTLY_ONE;
            case ALBUM:
                return AttachmentsUtils.AttachmentCountConstraint.AT_LEAST_ONE;
        }

        return AttachmentsUtils.AttachmentCountConstraint.NONE;
    }

    public Bounty.BountyType getBountyType() {
        return bountyType;
    }

    public BaseCreateActivity.StringResolver getDescriptionInfoPostResolver() {
        return descriptionInfoPostResolver;
    }

    public int getDescriptionInfoPreResId() {
        return descriptionInfoPreResId;
    }

    public int getPointsHintResId() {
        return pointsHintResId;
    }

    public int getSimpleTitle() {
        return simpleTitle;
    }

    public int getTitleWithParent() {
        return titleWithParent;
    }
}
