/*
 * Drives a screen that creates or edits one bounty of a chosen UI type. Static entry points
 * (editBounty, startActivity, handleCreateClick) pack the type ordinal, an optional
 * Gson-serialized creation context and a request code into an Intent for CreatePostActivity.
 * onCreate reads these back, builds editBounty as a clone of the passed bounty or as a fresh one,
 * applies parent, group or survey targeting from the context, and wires the widgets each feature
 * needs. The menu action calls handleSaveBounty, which validates, copies widget values onto
 * editBounty, uploads attachments first when the type has them, then creates or updates through
 * the bounty service and finishes.
 */
package co.fenlafen.android.bounty;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.EditText;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.SwitchCompat;

import co.fenlafen.android.R;
import co.fenlafen.android.attachments.AttachmentsHandler;
import co.fenlafen.android.card.DisplayContext;
import co.fenlafen.android.card.DisplayLocation;
import co.fenlafen.android.events.SettingsChangeEvent;
import co.fenlafen.android.model.Bounty;
import co.fenlafen.android.model.Op;
import co.fenlafen.android.model.User;
import co.fenlafen.android.model.UserData;
import co.fenlafen.android.model.VisibilityMode;
import co.fenlafen.android.service.BaseService;
import co.fenlafen.android.service.OpManager;
import co.fenlafen.android.service.Services;
import co.fenlafen.android.ui.BaseActivity;
import co.fenlafen.android.ui.Salute;
import co.fenlafen.android.ui.SwitchWDrawableView;
import co.fenlafen.android.ui.TextPreview;
import co.fenlafen.android.util.AppUtil;
import co.fenlafen.android.util.BundleUtil;
import co.fenlafen.android.util.DataUtils;
import co.fenlafen.android.util.IdentityModeController;
import co.fenlafen.android.util.ItemSelectionListener;
import co.fenlafen.android.util.RewardUtils;
import co.fenlafen.android.util.ViewUtils;

import com.afollestad.materialdialogs.MaterialDialog;
import com.google.firebase.database.DatabaseReference;
import com.google.gson.Gson;

import java.util.Collections;
import java.util.List;

import lombok.Data;
import lombok.NoArgsConstructor;

import org.apache.commons.lang3.StringUtils;

import timber.log.Timber;

/**
 * Subclasses supply isValidBounty, which gates saving, and saveExtraData, which adds their own
 * fields to the bounty before any upload or write.
 */
public abstract class BaseCreateActivity extends BaseActivity {

    /**
     * Lombok generates the accessors and the no-arg constructor; the object travels as JSON in an
     * Intent extra, so every field must stay Gson-serializable. Each factory fills a different set
     * of fields: bundle parent, target group, or survey choice.
     */
    @Data @NoArgsConstructor
    public static class BountyCreationContext {
        private String parentId;
        private String parentType;
        private String parentDescription;
        /**
         * Held as the enum's name rather than the enum itself; readers turn it back with
         * BundleState.asEnum or BundleState.valueOf.
         */
        private String bundleCreationState;
        private int bundleExtraCount;
        private User targetGroup;
        private String targetSurveyShortId;
        private String targetSurveyChoice;
        private String customTitle;

        /**
         * Returns false for a null context and for an empty or null parentId, so only a context
         * built around a real parent counts as adding to a bundle.
         */
        public static boolean isAddToBundle(@Nullable final BountyCreationContext context){
            return context != null && !TextUtils.isEmpty(context.parentId);
        }

        /**
         * A parent with no description yields an empty string, so the parent preview in onCreate
         * gets text rather than null.
         */
        public static BountyCreationContext targetBundle(@NonNull final Bounty parentBounty, final DisplayContext.BundleState bundleCreationState, final int bundleChildrenCount) {
            final BountyCreationContext ret = new BountyCreationContext();
            ret.setParentId(parentBounty.getId());
            ret.setParentType(parentBounty.getType());
            ret.setParentDescription(parentBounty.getDescription() == null ? "" : parentBounty.getDescription().getText());
            ret.setBundleCreationState(bundleCreationState.name());
            ret.setBundleExtraCount(bundleChildrenCount);
            return ret;
        }

        /**
         * Sets only the group and the title; onCreate turns the group into a GROUP distribution
         * area.
         */
        public static BountyCreationContext targetGroup(@NonNull final User group, @NonNull final String customTitle){
            final BountyCreationContext ret = new BountyCreationContext();
            ret.setTargetGroup(group);
            ret.setCustomTitle(customTitle);
            return ret;
        }

        /**
         * Package-private, so only code in this package can build survey-targeted contexts.
         */
        static BountyCreationContext targetSurvey(@NonNull final Bounty survey, @NonNull final String choice, @NonNull final String customTitle) {
            final BountyCreationContext ret = new BountyCreationContext();
            ret.setTargetSurveyShortId(survey.getShortId());
            ret.setTargetSurveyChoice(choice);
            ret.setCustomTitle(customTitle);
            return ret;
        }

        /**
         * Joins the marker character, the short id, a slash and the choice; short id "ab12" with
         * choice "2" gives the marker followed by "ab12/2". onCreate stores this as both the text
         * and the code of a SURVEY_CHOICE area.
         */
        public String getTargetSurvey() {
            return ViewUtils.MagicChars.BOUNTY.getChr() + targetSurveyShortId+"/"+targetSurveyChoice;
        }
    }

    /**
     * Intent keys written only by editBounty and startActivity, and read back in onCreate.
     */
    private static final String EXTRA_TYPE = "EXTRA_TYPE";
    private static final String EXTRA_REQUEST_CODE = "EXTRA_REQUEST_CODE";
    private static final String EXTRA_CREATION_CONTEXT = "EXTRA_CREATION_CONTEXT";
    /**
     * Codes for child screens started from here; when either returns, onActivityResult reports
     * RESULT_OK and closes this screen.
     */
    private static final int REQUEST_CODE_VIEW_DETAIL = 101;
    private static final int REQUEST_CODE_SETUP_BUNDLE = 102;

    /**
     * Request codes callers pass in; REQ_CODE_CREATE_BUNDLE and REQ_CODE_CREATE_QUEST also decide
     * in handleSaveBounty whether the new bounty's details are opened.
     */
    public static final int REQ_CODE_ADD_BUNDLE_CHILDREN = 31;
    public static final int REQ_CODE_CREATE_BOUNTY = 30;
    public static final int REQ_CODE_CREATE_BUNDLE = 32;
    public static final int REQ_CODE_ORDER_HISTORY = 33;
    public static final int REQ_CODE_SHOPPING_CART = 34;
    public static final int REQ_CODE_CREATE_QUEST = 35;

    /**
     * Does nothing for a null activity. The bounty goes into the bundle, so onCreate finds it and
     * enters edit mode. The type travels as an ordinal and is looked up by position. The screen is
     * started without a request code, so the caller gets no result back.
     */
    public static void editBounty(Activity context, Bounty bounty) {
        if (context != null) {
            BountyUiType type = BountyUiType.getByBountyType(bounty.getTypeAsEnum());
            Intent intent = new Intent(context, CreatePostActivity.class);
            Bundle b = new Bundle();
            BundleUtil.addBountyToBundle(b, bounty);
            intent.putExtra(EXTRA_TYPE, type.ordinal());
            intent.putExtras(b);
            context.startActivity(intent);
        }
    }

    /**
     * Picks the description hint for the given type. Survey and MCQ share one hint, and types not
     * listed fall back to a formatted prompt naming the bounty type.
     */
    private String getDescriptionHint(BountyUiType type) {
        switch (type) {
            case SCORE:
                return getString(R.string.lbl_describe_your_ask_for_a_score);
            case SURVEY:
            case MCQ:
                return getString(R.string.ask_a_question);
            case CHECKLIST:
                return getString(R.string.description_dotted);
            case AUTOSUGGESTION:
                return getString(R.string.description_hint_autosuggestion);
            case ROLEPLAY:
                return getString(R.string.hint_write_description);
            case ALBUM:
                return getString(R.string.lbl_album_title);
            case NEWS:
                return getString(R.string.lbl_write_headline);
            default:
                return getString(R.string.lbl_write_frm_keywords, BountyStrings.getBountyTypeAsText(this, mType.bountyType, true));
        }
    }

    /**
     * Save pipeline: validate, enforce the attachment-count constraint, copy the description,
     * badge, identity and response-privacy state onto editBounty, then create or update. Each
     * failed check shows a warning and leaves the screen open.
     */
    protected void handleSaveBounty() {
        if (isValidBounty()) {
            final Bounty bounty = editBounty;
            // A message id of -1 means the count is acceptable. AT_LEAST_ONE rejects 0 attachments
            // and EXACTLY_ONE rejects 0 or 2. Constraint values not listed are not checked.
            if (hasAttachments) {
                final int attachmentsCount = mAttachmentsHandler.getAttachmentsCount();
                int messageResId = -1;
                switch (mType.getAttachmentsCountConstraint()) {
                    case AT_LEAST_ONE:
                        if (attachmentsCount < 1) {
                            messageResId = R.string.msg_missing_attachments_error;
                        }
                        break;
                    case EXACTLY_ONE:
                        if (attachmentsCount != 1) {
                            messageResId = R.string.msg_attachments_count_error;
                        }
                        break;
                }
                if (messageResId > -1) {
                    Salute.warn(this, getString(messageResId), Toast.LENGTH_LONG).show();
                    return;
                }
            }
            if (BountyUiFeature.DESCRIPTION.appliesTo(mType)) {
                // trimToNull turns a blank or whitespace-only entry into a null description text
                // instead of an empty string.
                String description = StringUtils.trimToNull(mBountyDescription.getText().toString());
                bounty.setDescription(new Bounty.Description(description));
            }

            // Keeps the OFFICIAL_RESPONSE interaction in step with the switch; removal runs only
            // when the interaction is already present.
            if (requestBadgeSwitch.isChecked()) {
                bounty.addInteraction(Bounty.Interaction.OFFICIAL_RESPONSE);
            } else if (bounty.isInteraction(Bounty.Interaction.OFFICIAL_RESPONSE)) {
                bounty.removeInteraction(Bounty.Interaction.OFFICIAL_RESPONSE);
            }

            bounty.setIdentityMode(mIdentityModeController.getIdentityMode());
            if (mPrivateResponsesSwitch != null) {
                // A new bounty is compared against DEFAULT and an edited one against the
                // original's effective mode. A mode is written only when the switch differs, and
                // it keeps the effective mode's forced flag: effective VISIBLE with the switch
                // checked gives a new mode of type PRIVATE.
                VisibilityMode effectiveResponseVisibilityMode = originalBounty != null ? originalBounty.getEffectiveResponseVisibilityMode() : VisibilityMode.DEFAULT;
                VisibilityMode.VisibilityType checkedVisibility = mPrivateResponsesSwitch.isChecked() ? VisibilityMode.VisibilityType.PRIVATE : VisibilityMode.VisibilityType.VISIBLE;
                if (effectiveResponseVisibilityMode.getVisibilityTypeAsEnum() != checkedVisibility) {
                    bounty.setResponseVisibilityMode(new VisibilityMode(effectiveResponseVisibilityMode.getForced(), checkedVisibility.toString()));
                }
            }

            // Held in a final array so the local SaveHelper class can read it. An empty id means
            // the bounty was never stored, which is what marks a creation.
            final boolean[] isCreation = {TextUtils.isEmpty(bounty.getId())};

            final DatabaseReference newBountyRef;
            if (isCreation[0]) {
                // The new database reference is reserved before saveExtraData and any upload, then
                // handed to createBounty once uploads finish; edits do not use it.
                newBountyRef = Services.get().getBountyService().setupNewBounty(bounty);
            } else {
                newBountyRef = null;
            }
            // Runs before the uploads, so subclass fields are on the bounty by the time it is
            // written.
            saveExtraData(bounty);

            // Holds the final write so it can run either directly or from the upload callback.
            class SaveHelper {
                public void onSuccess() {
                    if (isCreation[0]) {
                        Services.get().getBountyService().createBounty(newBountyRef, bounty);
                        // Only bounties shared with the company are activated right away. A
                        // ValidationException is passed to AppUtil.handle, and the creation still
                        // goes on to the next screen.
                        if (Services.get().getBountyService().isSharedWithCompany(bounty)) {
                            try {
                                Services.get().getBountyService().activateBounty(bounty);
                            } catch (BaseService.ValidationException e) {
                                AppUtil.handle(e);
                            }
                        }
                        // Opens the details screen when no request code was given, for bundle or
                        // quest creation, or when not editing; otherwise RESULT_OK goes back to
                        // the caller that asked for a result.
                        if (mRequestCode == 0 || mRequestCode == REQ_CODE_CREATE_BUNDLE || mRequestCode == REQ_CODE_CREATE_QUEST || !mIsInEditMode) {
                            Intent intent = BountyDetailsActivity.newIntent(BaseCreateActivity.this, bounty,
                                    DisplayContext.builder().location(DisplayLocation.NEW_BOUNTY).build());
                            startActivityForResult(intent, REQUEST_CODE_VIEW_DETAIL);
                        } else {
                            setResult(Activity.RESULT_OK);
                        }
                        finish();
                    } else {
                        // Updates only when the original has an id, passing both versions to the
                        // service. A ValidationException skips finish(), so the user stays on the
                        // editor.
                        try {
                            if (originalBounty != null && originalBounty.getId() != null) {
                                Services.get().getBountyService().updateBounty(originalBounty, bounty);
                            }
                            finish();
                        } catch (BaseService.ValidationException e) {
                            AppUtil.handle(e);
                        }
                    }
                }
            }

            SaveHelper helper = new SaveHelper();

            if (hasAttachments) {
                Timber.i("We have attachments, upload them");
                // The write happens only when the attachment handler invokes this callback, so an
                // upload that never calls it leaves the bounty unsaved.
                mAttachmentsHandler.uploadNewAttachments(editBounty, attachment -> helper.onSuccess());
            } else {
                helper.onSuccess();
            }

        } else {
            Salute.warn(this, getString(R.string.bounty_not_valid_toast), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Subclass check run first in handleSaveBounty; false shows the generic "not valid" warning.
     */
    abstract boolean isValidBounty();

    /**
     * originalBounty is the bounty passed in, or null when creating. editBounty is the working
     * copy that the widgets write into.
     */
    protected Bounty originalBounty;
    protected Bounty editBounty;
    protected boolean mIsInEditMode;

    /**
     * Resolved in onCreate from the EXTRA_TYPE ordinal, defaulting to position 0.
     */
    protected BountyUiType mType;

    protected boolean isContestCreation;
    protected BountyCreationContext mBountyCreationContext;

    /**
     * Guards every use of mAttachmentsHandler, which is only built when the ATTACHMENTS feature
     * applies.
     */
    private boolean hasAttachments;

    protected EditText mBountyDescription;
    protected EditText mBountyAmount;
    /**
     * Stays null unless CONTROL_RESPONSES_PRIVACY applies; handleSaveBounty skips the privacy step
     * in that case.
     */
    private SwitchWDrawableView mPrivateResponsesSwitch;

    /**
     * 0 when the caller gave no code, because startActivity adds the extra only for codes above 0.
     */
    private int mRequestCode;

    private IdentityModeController mIdentityModeController;
    private AttachmentsHandler mAttachmentsHandler;

    /**
     * Latest menu item set up by refreshActionMenu, kept so a settings change can relabel it.
     */
    private MenuItem mActionMenu;

    /**
     * Refreshes the action only for company or system settings changes; refreshActionMenu ignores
     * a null item, which covers events that arrive before the menu exists.
     */
    @Override
    public void on(SettingsChangeEvent event) {
        super.on(event);
        AppUtil.executeIfMemberOf(() -> refreshActionMenu(mActionMenu), event.getReason(),
                new SettingsChangeEvent.Reason[]{SettingsChangeEvent.Reason.COMPANY_SETTINGS, SettingsChangeEvent.Reason.SYSTEM_SETTINGS});
    }

    /**
     * When the details or bundle-setup screen returns, this editor closes with RESULT_OK whatever
     * that screen reported; other results go to the attachment handler when there is one.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_CODE_VIEW_DETAIL || requestCode == REQUEST_CODE_SETUP_BUNDLE) {
            setResult(Activity.RESULT_OK);
            finish();
        } else {
            if (hasAttachments) {
                mAttachmentsHandler.onActivityResult(requestCode, resultCode, data);
            }
        }
    }

    /**
     * The list arrives untyped; an empty list is ignored, and the first element decides the kind:
     * a Bounty means product attachments, anything else means promotion attachments.
     */
    protected void onAttachmentsListUpdated(@NonNull Object list) {
        List list1 = (List) list;
        if (list1.isEmpty()) {
            return;
        }
        if (list1.get(0) instanceof Bounty) {
            mAttachmentsHandler.onProductAttachmentUpdate(this, list1);
        } else {
            mAttachmentsHandler.onPromotionAttachmentUpdate(this, list1);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // BountyRoute's EDIT link brings only the card's id: the card is loaded, and its editor
        // opens in place of this screen.
        if (BundleUtil.getBountyFromBundle(getIntent().getExtras()) == null && BundleUtil.getBountyIdFromBundle(getIntent().getExtras()) != null) {
            // Loads the card by id whatever its type; this screen finishes in the callback whether
            // or not the load found data, and the return skips building this layout.
            Services.get().getBountyService().getBountyAny(BundleUtil.getBountyIdFromBundle(getIntent().getExtras()), result -> {
                if (result.hasData()) {
                    editBounty(this, result.getData());
                }
                finish();
            });
            return;
        }
        setContentView(co.fenlafen.android.R.layout.activity_create_bounty);
        initActionBar(true, true);
        // Indexes BountyUiType by the ordinal from the Intent, so the sender and this lookup rely
        // on the same enum order.
        mType = BountyUiType.values()[getIntent().getIntExtra(EXTRA_TYPE, 0)];
        mRequestCode = getIntent().getIntExtra(EXTRA_REQUEST_CODE, 0);

        String cxtJson = getIntent().getStringExtra(EXTRA_CREATION_CONTEXT);
        // A missing extra leaves the context null, which skips every targeting block below.
        mBountyCreationContext = cxtJson != null ? new Gson().fromJson(cxtJson, BountyCreationContext.class) : null;

        BountyUiFeature.setupFeatures(this, mType);

        // A resource id of 0 or less means the type has no leading info text.
        if (mType.descriptionInfoPreResId > 0) {
            ViewUtils.setHyperlinkText(findViewById(R.id.create_bounty_description_info_pre_tv), getString(mType.descriptionInfoPreResId), false);
        }
        if (mType.descriptionInfoPostResolver != null) {
            ViewUtils.setHyperlinkText(findViewById(R.id.create_bounty_description_info_post_tv), mType.descriptionInfoPostResolver.get(this), false);
        }

        mBountyAmount = findViewById(R.id.create_bounty_amount_et);
        mBountyAmount.setHint(mType.amountHintResId);

        originalBounty = BundleUtil.getBountyFromBundle(getIntent().getExtras());
        mIsInEditMode = originalBounty != null;
        if (mIsInEditMode) {
            // Edits go to the clone, and originalBounty is kept so the update step gets both
            // versions.
            editBounty = DataUtils.cloneObj(originalBounty, Bounty.class);
        } else {
            editBounty = new Bounty();
            editBounty.setType(mType.bountyType.name());
        }

        // Picks the default title; the parent and trivia branches below may replace it, but only
        // when creating.
        setScreenTitle(mIsInEditMode ? R.string.lbl_bounty_edit : mType.simpleTitle);

        if (mBountyCreationContext != null) {
            // Turns the stored name back into the enum, which supplies the contest flag here and
            // picks the trivia titles further down.
            DisplayContext.BundleState bundleState = DisplayContext.BundleState.asEnum(mBountyCreationContext.getBundleCreationState());
            isContestCreation = bundleState.isContestCreation();

            // Links the new bounty to its parent by id and type and shows the parent's description
            // as a preview.
            if (mBountyCreationContext.getParentId() != null) {
                Bounty.ParentBounty parentBounty = new Bounty.ParentBounty();
                parentBounty.setId(mBountyCreationContext.getParentId());
                parentBounty.setType(mBountyCreationContext.getParentType());
                editBounty.setParentBounty(parentBounty);

                ((TextPreview) (findViewById(R.id.create_bounty_parent_preview))).setup(mBountyCreationContext.getParentDescription(), null);

                if (!mIsInEditMode) {
                    setScreenTitle(mType.titleWithParent);
                }
            }

            // The group becomes a GROUP area keyed by the group's id; the distribution is created
            // only if absent, so a group area and a survey area can both land on the same
            // distribution.
            if (mBountyCreationContext.targetGroup != null) {
                final User targetGroup = mBountyCreationContext.targetGroup;
                final Bounty.Distribution.Area area = new Bounty.Distribution.Area();
                area.setType(Bounty.Distribution.AreaType.GROUP.toString());
                area.setText(targetGroup.getName());
                area.setCode(targetGroup.getId());

                if (editBounty.getDistribution() == null) {
                    editBounty.setDistribution(new Bounty.Distribution());
                }
                editBounty.getDistribution().add(area);
            }

            // Targets respondents of one survey choice, using the joined reference from
            // getTargetSurvey.
            if (mBountyCreationContext.targetSurveyShortId != null) {
                final Bounty.Distribution.Area area = new Bounty.Distribution.Area();
                area.setType(Bounty.Distribution.AreaType.SURVEY_CHOICE.toString());
                final String surveyRef = mBountyCreationContext.getTargetSurvey();
                area.setText(surveyRef);
                area.setCode(surveyRef);

                if (editBounty.getDistribution() == null) {
                    editBounty.setDistribution(new Bounty.Distribution());
                }
                editBounty.getDistribution().add(area);
            }

            // Trivia titles are numbered from the existing child count: with 2 questions already
            // in the bundle the title shows question 3.
            if (!mIsInEditMode) {
                switch (bundleState) {
                    case ADD_TRIVIA_QUESTION:
                        setScreenTitle(getString(R.string.lbl_create_question_nb_frm, mBountyCreationContext.getBundleExtraCount() + 1));
                        break;
                    case ADD_TRIVIA_SUCCESS_MESSAGE:
                        setScreenTitle(R.string.lbl_create_success_message);
                        break;
                }
            }
        }

        mIdentityModeController = new IdentityModeController(findViewById(R.id.create_bounty_control_anonymity_switch), R.string.anonimity_help_title, R.string.anonimity_help_content);
        // Sub-bounties get no identity mode. Otherwise the bounty's own mode is used, or the mode
        // from OpManager when the bounty has none.
        mIdentityModeController.prepare(editBounty.isSubBounty() ? null : (editBounty.getIdentityMode() != null ? editBounty.getIdentityMode() : OpManager.getIdentityMode()));

        if (BountyUiFeature.DESCRIPTION.appliesTo(mType)) {
            mBountyDescription = findViewById(R.id.create_bounty_description_et);
            mBountyDescription.setHint(getDescriptionHint(mType));
            mBountyDescription.setText(editBounty.getDescriptionText());
        }

        RewardUtils.populateReward(mBountyAmount, editBounty.getReward());

        // Set once here; every later attachment call checks this flag first.
        hasAttachments = BountyUiFeature.ATTACHMENTS.appliesTo(mType);
        if (hasAttachments) {
            mAttachmentsHandler = new AttachmentsHandler(this);
            mAttachmentsHandler.setup(R.id.create_bounty_image_attachments_container, this.editBounty, mType.getAttachmentsCountConstraint());
        }

        if (BountyUiFeature.CONTROL_RESPONSES_PRIVACY.appliesTo(mType)) {

            // New bounties start from DEFAULT, so the switch begins checked only when that mode's
            // type is PRIVATE.
            final VisibilityMode currentVisibilityMode = this.originalBounty != null ? this.originalBounty.getEffectiveResponseVisibilityMode() : VisibilityMode.DEFAULT;
            mPrivateResponsesSwitch = findViewById(R.id.create_bounty_control_responses_privacy);
            mPrivateResponsesSwitch.setChecked(currentVisibilityMode.getVisibilityTypeAsEnum() == VisibilityMode.VisibilityType.PRIVATE);
            mPrivateResponsesSwitch.setIconClickListener(null);
        }

        // Looked up for every type, because handleSaveBounty always reads it; its state is copied
        // from the bounty only when editing a type with the official-response feature.
        requestBadgeSwitch = findViewById(R.id.create_bounty_request_badge_switch);
        if (mIsInEditMode && BountyUiFeature.REQUEST_OFFICIAL_RESPONSE.appliesTo(mType)) {
            requestBadgeSwitch.setChecked(editBounty.isInteraction(Bounty.Interaction.OFFICIAL_RESPONSE));
        }
    }

    private SwitchCompat requestBadgeSwitch;

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(co.fenlafen.android.R.menu.menu_create, menu);
        return true;
    }

    /**
     * Labels the action Save when editing, Add for a sub-bounty, and Create otherwise; tapping it
     * runs handleSaveBounty. Returns early until both the item and editBounty exist.
     */
    private void refreshActionMenu(MenuItem item) {
        if (item == null || editBounty == null) return;
        final int actionNameRes = mIsInEditMode ? R.string.save : editBounty.isSubBounty() ? R.string.lbl_add : R.string.lbl_create_bounty;
        mActionMenu = ViewUtils.setupMenuItem(this, item, getString(actionNameRes), true, view -> {
            handleSaveBounty();
        });
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Runs whenever the menu is prepared, so the label tracks the current edit and sub-bounty
        // state.
        refreshActionMenu(menu.findItem(co.fenlafen.android.R.id.menu_create_action));
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Forwards only the request code; the handler decides whether it belongs to an attachment
        // permission request.
        if (hasAttachments) {
            mAttachmentsHandler.onRequestPermissionsResult(requestCode);
        }
    }

    @Override
    protected void onRestoreInstanceState(@NonNull Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        if (hasAttachments) {
            mAttachmentsHandler.onViewStateRestored(savedInstanceState);
        }
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        // The handler writes its state before super saves the rest of the activity state.
        if (hasAttachments) {
            mAttachmentsHandler.onSaveInstanceState(outState);
        }
        super.onSaveInstanceState(outState);
    }

    /**
     * Does nothing for a null activity. The context is serialized with Gson, and the request-code
     * extra is added only when above 0. The screen is always started for a result with the given
     * code.
     */
    public static void startActivity(Activity context, BountyUiType type, BountyCreationContext creationContext, int requestCode) {
        if (context == null) {
            return;
        }
        Intent intent = new Intent(context, CreatePostActivity.class);
        intent.putExtra(EXTRA_TYPE, type.ordinal());
        if (creationContext != null) {
            intent.putExtra(EXTRA_CREATION_CONTEXT, new Gson().toJson(creationContext));
        }
        if (requestCode > 0) {
            intent.putExtra(EXTRA_REQUEST_CODE, requestCode);
        }
        context.startActivityForResult(intent, requestCode);
    }

    /**
     * Called in handleSaveBounty after the widget values are copied onto the bounty and before any
     * upload or write.
     */
    protected abstract void saveExtraData(Bounty bounty);

    /**
     * Decides how a create action proceeds. Trivia bundle states go straight to an MCQ or THREAD
     * editor. Otherwise the allowed types are listed: none shows a dialog, one opens that editor
     * directly, and several open a chooser dialog.
     */
    private static void handleCreateClick(BaseActivity context, @Nullable BountyCreationContext creationContext, int requestCode, @Nullable ItemSelectionListener<Boolean> onCreatedCallback) {
        // True when any bundle state is set; for states other than the trivia ones it is reset to
        // whether the context names a parent.
        final boolean[] shouldAddToBundle = { creationContext != null && creationContext.getBundleCreationState() != null };

        if (shouldAddToBundle[0]) {
            switch (DisplayContext.BundleState.valueOf(creationContext.getBundleCreationState())) {
                case ADD_TRIVIA_QUESTION:
                    startActivity(context, BountyUiType.MCQ, creationContext, REQ_CODE_ADD_BUNDLE_CHILDREN);
                    return;
                case ADD_TRIVIA_SUCCESS_MESSAGE:
                    startActivity(context, BountyUiType.THREAD, creationContext, REQ_CODE_ADD_BUNDLE_CHILDREN);
                    return;
                default:
                    shouldAddToBundle[0] = BountyCreationContext.isAddToBundle(creationContext);
            }
        }
        if (shouldAddToBundle[0]) {
            // Adding a child to a bundle always uses REQ_CODE_ADD_BUNDLE_CHILDREN, overriding the
            // code passed in.
            requestCode = REQ_CODE_ADD_BUNDLE_CHILDREN;
        }

        final List<Bounty.BountyType> availableTypes;
        // Without CREATE_BOUNTY permission the list is empty. When adding to a bundle, every
        // bundle type is removed so bundles cannot be nested.
        if (OpManager.isAllowed(Op.CREATE_BOUNTY)) {
            availableTypes = OpManager.getAvailableBountyTypes();
            if (shouldAddToBundle[0]) {
                for (Bounty.BountyType type : Bounty.BountyType.values()) {
                    if (type.isBundle()) {
                        availableTypes.remove(type);
                    }
                }
            }
        } else {
            availableTypes = Collections.emptyList();
        }
        // When adding to a bundle the user only sees a generic failure notice; otherwise they are
        // offered a request for create access.
        if (availableTypes.isEmpty()) {
            if (shouldAddToBundle[0]) {
                new MaterialDialog.Builder(context).content(R.string.msg_generic_unable_to_perform).positiveText(R.string.ok).show();
            } else {
                // Request capability
                new MaterialDialog.Builder(context)
                        .title(R.string.lbl_request_create_cap)
                        .content(R.string.msg_request_create_cap)
                        .positiveText(android.R.string.yes)
                        .negativeText(android.R.string.no)
                        .onPositive((materialDialog, dialogAction) -> {
                            // Sends a CREATE capability request only if the user confirms.
                            Services.get().getUserService().requestAccess(UserData.RequestedCap.CREATE);
                        }).show();
            }

        } else if (availableTypes.size() == 1) {
            // A single allowed type skips the chooser and opens its editor right away.
            startActivity(context, BountyUiType.getByBountyType(availableTypes.get(0)), creationContext, requestCode);

        } else {
            // The chooser gets the request code, types, context and callback; onCreatedCallback is
            // used only on this path.
            CreateBountyOptionsDialogFragment.newInstance(requestCode, availableTypes, creationContext, onCreatedCallback)
                    .show(context.getSupportFragmentManager(), "create_bounty_options_dialog");
        }
    }

    /**
     * A null listener cannot bind to int, so this selects the listener overload, which in turn
     * passes request code 0.
     */
    public static void handleCreateClick(BaseActivity context,
                                         @Nullable BountyCreationContext creationContext) {
        handleCreateClick(context, creationContext, null);
    }

    /**
     * Used when a result code is needed but no creation callback.
     */
    public static void handleCreateClick(BaseActivity context, @Nullable BountyCreationContext creationContext, int requestCode) {
        handleCreateClick(context, creationContext, requestCode, null);
    }

    /**
     * Request code 0 means startActivity adds no EXTRA_REQUEST_CODE extra.
     */
    public static void handleCreateClick(BaseActivity context, @Nullable BountyCreationContext creationContext, @Nullable ItemSelectionListener<Boolean> onCreatedCallback) {
        handleCreateClick(context, creationContext, 0, onCreatedCallback);
    }

    /**
     * Yields text that needs a Context; onCreate calls it with this activity to fill the trailing
     * description info.
     */
    interface StringResolver {
        String get(Context ctx);
    }
    
}
