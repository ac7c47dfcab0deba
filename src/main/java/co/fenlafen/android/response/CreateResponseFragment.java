/*
 * Screen for writing a new response to a bounty or editing an existing one. The bounty, the
 * optional response being edited and an origin flag arrive in the arguments, and onViewCreated
 * reads them. It fills the editor and sets up the bounty preview, attachments, identity switch
 * and, for CLASSIFIED bounties, canned reply suggestions. The options menu action calls reply,
 * which builds the response, uploads new attachments and, in the upload callback, saves the
 * response and closes the activity. The attachments handler is created lazily for the current
 * activity, and activity result, permission and saved-state callbacks are forwarded to it.
 */
package co.fenlafen.android.response;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import co.fenlafen.android.R;
import co.fenlafen.android.attachments.AttachmentsHandler;
import co.fenlafen.android.bounty.BountyDetailsActivity;
import co.fenlafen.android.bounty.BountyUtils;
import co.fenlafen.android.card.DisplayContext;
import co.fenlafen.android.card.DisplayLocation;
import co.fenlafen.android.events.SettingsChangeEvent;
import co.fenlafen.android.model.Attachments;
import co.fenlafen.android.model.Bounty;
import co.fenlafen.android.model.BountyResponse;
import co.fenlafen.android.model.VisibilityMode;
import co.fenlafen.android.service.BaseService;
import co.fenlafen.android.service.OpManager;
import co.fenlafen.android.service.Services;
import co.fenlafen.android.ui.BaseActivity;
import co.fenlafen.android.ui.CannedResponsesAdapter;
import co.fenlafen.android.ui.Salute;
import co.fenlafen.android.ui.SwitchWDrawableView;
import co.fenlafen.android.ui.TextPreview;
import co.fenlafen.android.util.AppUtil;
import co.fenlafen.android.util.BundleUtil;
import co.fenlafen.android.util.CannedSuggestions;
import co.fenlafen.android.util.IdentityModeController;
import co.fenlafen.android.util.ItemOffsetDecoration;
import co.fenlafen.android.util.Tools;
import co.fenlafen.android.util.ViewUtils;

import com.google.gson.Gson;

import java.util.Arrays;
import java.util.concurrent.atomic.AtomicReference;

import org.apache.commons.lang3.StringUtils;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Fragment that allows user to create or edit a {@link BountyResponse}
 */
public class CreateResponseFragment extends Fragment {


    /**
     * Read from the arguments in onViewCreated; stays null if the arguments carry no bounty, in
     * which case the activity is finished.
     */
    private Bounty mBounty;
    /**
     * A non-null value puts the screen in edit mode: the editor is prefilled, and reply updates
     * this response instead of creating one.
     */
    private BountyResponse mOrigBountyResponse;
    private TextPreview mBountyPreview;
    private EditText mResponseEt;
    /**
     * Set by refreshActionMenu once the options menu exists; until then it is null, which is why
     * the text watcher checks it.
     */
    private MenuItem mActionMenu;
    /**
     * Created in onViewCreated; reply reads the chosen identity mode from it, so reply must not
     * run before the view is set up.
     */
    private IdentityModeController identityModeController;
    private final TextWatcher mContentWatcher = new TextWatcher() {

        @Override
        public void afterTextChanged(Editable s) {
            if (mActionMenu == null) return;
            // Whitespace-only text disables the action. For example, "  " trims to length 0 and
            // disables it, while " a " trims to length 1 and enables it.
            mActionMenu.setEnabled(s.toString().trim().length() > 0);
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }
    };
    private CannedSuggestions mCannedSuggestions;

    private AttachmentsHandler createAttachmentsHandler() {
        // The handler is tied to the activity the fragment is attached to at the moment of
        // creation.
        return new AttachmentsHandler((BaseActivity) getActivity());
    }

    // Lazily created attachments handler; holds itself as a marker when creation returned null
    private final AtomicReference<Object> attachmentsHandler = new AtomicReference<>();


    /**
     * Use this factory method to create a new instance of this fragment using the provided parameters.
     *
     * @param newBounty    to reply to.
     * @param responseToClone when not null - the response to edit
     * @param issuedByInboundBounty flag describing origin of call
     * @return A new instance of fragment CreateResponseFragment.
     */
    public static CreateResponseFragment newInstance(@NonNull Bounty newBounty, @Nullable BountyResponse responseToClone,boolean issuedByInboundBounty) {

        // The three arguments are read back in onViewCreated, which takes the bounty and response,
        // and in reply, which takes the origin flag.
        CreateResponseFragment fragment = new CreateResponseFragment();
        Bundle b = BundleUtil.bountyToBundle(newBounty);
        BundleUtil.addBountyResponseToBundle(b, responseToClone);
        BundleUtil.putExtraBoolean(b, issuedByInboundBounty);
        fragment.setArguments(b);
        return fragment;
    }


    /**
     * Rebuilds the action item's label from the bounty's reply action text. A click sends the
     * editor's current text to reply. It runs when the menu is created and again on relevant
     * settings changes.
     */
    private void refreshActionMenu(MenuItem actionMenuItem) {
        if (actionMenuItem == null) return;

        mActionMenu = ViewUtils.setupMenuItem(
                getActivity(),
                actionMenuItem,
                getString(BountyUtils.getReplyActionText(mBounty)),
                true, v -> reply(mResponseEt.getText().toString()));
    }

    private void reply(final String response) {
        // trimToNull turns blank input into null, which TextUtils.isEmpty rejects. Valid input is
        // trimmed, so "  hi " is sent as "hi".
        String trimResp = StringUtils.trimToNull(response);
        if (TextUtils.isEmpty(trimResp)) {
            mResponseEt.setError(getString(R.string.bounty_response_missing));
            return;
        }
        boolean edit = mOrigBountyResponse != null;
        BountyResponse bountyResponse;
        if (edit) {
            Gson gson = new Gson();
            // The JSON round-trip gives an independent copy, so the note change does not touch
            // mOrigBountyResponse. updateResponse then receives both the old and the new state.
            bountyResponse = gson.fromJson(gson.toJson(mOrigBountyResponse),BountyResponse.class);
            bountyResponse.setNote(trimResp);
        } else {
            try {
                // A validation failure here is reported and stops reply before any attachment
                // upload starts.
                bountyResponse = Services.get().getResponseService().prepareNewResponse(mBounty, trimResp);
            } catch (BaseService.ValidationException e) {
                AppUtil.handle(e);
                return;
            }
        }
        // The anonymity choice is applied in both create and edit paths.
        bountyResponse.setIdentityMode(identityModeController.getIdentityMode());
        final BountyResponse finalBountyResponse = bountyResponse;
        // Saving happens only in the upload callback, after the attachments are uploaded. A
        // validation failure is reported and the screen stays open.
        getAttachmentsHandler().uploadNewAttachments(bountyResponse, (Attachments.Attachment attachment) -> {
            // A failed validation on save returns early, so the activity is not finished and the
            // user can retry.
            try {
                if (edit) {
                    Services.get().getResponseService().updateResponse(mBounty, mOrigBountyResponse, finalBountyResponse);
                } else {
                    Services.get().getResponseService().createResponse(mBounty, finalBountyResponse);
                }
            } catch (BaseService.ValidationException e) {
                AppUtil.handle(e);
                return;
            }
            // The callback can run after the fragment has left its activity; without an activity
            // there is nothing to navigate from or finish.
            if (getActivity() == null) {
                return;
            }

            // The origin flag only matters for new responses; edits never open the bounty details
            // screen.
            if (!edit && BundleUtil.getExtraBoolean(getArguments())) {
                BountyDetailsActivity.startActivity(getActivity(), mBounty, DisplayContext.builder().location(DisplayLocation.NEW_RESPONSE).build());
            }
            // Mirrors how CreateResponseActivity was started. Bounties stored in Firebase simply
            // finish. Others return RESULT_OK with the bounty in the result intent, answering the
            // startActivityForResult call.
            if (mBounty.isStoredInFirebase()) {
                Tools.finishActivity(getActivity());
            } else
                Tools.finishActivityWithResult(getActivity(), Activity.RESULT_OK, BundleUtil.bountyToIntent(mBounty));
        });
    }

    /**
     * Double-checked lazy creation: the lock is taken only while the reference is empty. If the
     * factory returns null, the AtomicReference itself is stored as a marker, so creation is not
     * retried and the method returns null.
     */
    public AttachmentsHandler getAttachmentsHandler() {
        Object value = this.attachmentsHandler.get();
        if (value == null) {
            synchronized (this.attachmentsHandler) {
                value = this.attachmentsHandler.get();
                if (value == null) {
                    value = createAttachmentsHandler();
                    if (value == null) {
                        value = this.attachmentsHandler;
                    }
                    this.attachmentsHandler.set(value);
                }
            }
        }
        return value == this.attachmentsHandler ? null : (AttachmentsHandler) value;
    }

    /**
     * A sticky subscription on the main thread, so the latest settings event is delivered as soon
     * as onViewCreated subscribes. Only company or system settings changes refresh the action
     * label.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void on(SettingsChangeEvent event) {
        // Without a view the fragment is not on screen, so the event is ignored.
        if (getView() == null) return;
        AppUtil.executeIfMemberOf(() -> refreshActionMenu(mActionMenu), event.getReason(),
                new SettingsChangeEvent.Reason[]{SettingsChangeEvent.Reason.COMPANY_SETTINGS, SettingsChangeEvent.Reason.SYSTEM_SETTINGS});
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        getAttachmentsHandler().onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The fragment is retained across configuration changes, so its fields survive rotation;
        // the attachments handler is dropped in onDetach and rebuilt for the new activity.
        setRetainInstance(true);
        // Without this flag onCreateOptionsMenu would never be called, and the reply action would
        // not appear.
        setHasOptionsMenu(true);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // The handler is bound to the activity, so a new one is created for the next activity.
        attachmentsHandler.set(null);
    }

    @Override
    public void onCreateOptionsMenu(@NonNull Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_create, menu);
        // The action item must exist before the text watcher is attached, so the watcher has a
        // menu item to enable or disable.
        refreshActionMenu(menu.findItem(R.id.menu_create_action));
        mResponseEt.addTextChangedListener(mContentWatcher);

        super.onCreateOptionsMenu(menu, inflater);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.create_bounty_response_fragment, container, false);
        int margins = getResources().getDimensionPixelSize(R.dimen.page_horizontal_margins);
        // Horizontal margins go on both sides and the vertical margin only at the top; the bottom
        // padding is zero.
        v.setPadding(margins, getResources().getDimensionPixelSize(R.dimen.page_vertical_margins), margins, 0);
        mBountyPreview = v.findViewById(R.id.create_response_bounty_preview);
        mResponseEt = v.findViewById(R.id.create_response_et);
        return v;
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        getAttachmentsHandler().onRequestPermissionsResult(requestCode);
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        // The handler writes its state into outState before the superclass saves the fragment's
        // own state.
        getAttachmentsHandler().onSaveInstanceState(outState);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onViewCreated(@NonNull View v, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(v, savedInstanceState);
        mBounty = BundleUtil.getBountyFromBundle(getArguments());
        if (mBounty == null) {
            // With no bounty there is nothing to reply to, so the user sees an error and the
            // activity closes without setting up the rest of the screen.
            Salute.error(getActivity(), R.string.missing_bounty_in_reply, Toast.LENGTH_SHORT).show();
            Tools.finishActivity(getActivity());
            return;
        }
        mOrigBountyResponse = BundleUtil.getBountyResponseFromBundle(getArguments());
        if (mOrigBountyResponse != null) {
            // In edit mode the editor starts with the existing note.
            mResponseEt.setText(mOrigBountyResponse.getNote());
        }
        mBountyPreview.setup(mBounty.getDescriptionText(), null);

        // Passing the original response lets the attachments container show the attachments
        // already on it when editing.
        getAttachmentsHandler().setup(R.id.response_image_attachments_container, mOrigBountyResponse, null);
        identityModeController = new IdentityModeController((SwitchWDrawableView) v.findViewById(R.id.create_response_control_anonymity_switch),
                R.string.anonimity_help_title,  R.string.anonimity_help_content);
        // The switch starts at the identity mode OpManager derives for this bounty.
        identityModeController.prepare(OpManager.getIdentityMode(mBounty));
        RecyclerView cannedRepliesRecyclerView = v.findViewById(R.id.canned_replies_recycler_view);
        // Canned suggestions appear only for CLASSIFIED bounties while a context is available.
        // Tapping one replaces the whole editor text and resets the suggestions.
        if (mBounty.getTypeAsEnum() == Bounty.BountyType.CLASSIFIED && getContext()!=null) {
            mCannedSuggestions = new CannedSuggestions(getContext(), getViewLifecycleOwner(), CannedSuggestions.SuggestionsType.RESPONSE);
            cannedRepliesRecyclerView.setAdapter(new CannedResponsesAdapter(getActivity(), mCannedSuggestions, content -> {
                mResponseEt.setText(content);
                mCannedSuggestions.resetSuggestions();
            }));
            cannedRepliesRecyclerView.addItemDecoration(new ItemOffsetDecoration(getResources().getDimensionPixelSize(R.dimen.spacing_medium), Arrays.asList(ItemOffsetDecoration.Direction.LEFT, ItemOffsetDecoration.Direction.RIGHT)));
            mCannedSuggestions.setBountyType(Bounty.BountyType.CLASSIFIED);
            mCannedSuggestions.suggestReplies();
        } else {
            cannedRepliesRecyclerView.setVisibility(View.GONE);
        }
        // PRIVATE response visibility reveals an extra description label above the editor.
        if (mBounty.getEffectiveResponseVisibilityMode().getVisibilityTypeAsEnum() == VisibilityMode.VisibilityType.PRIVATE) {
            v.findViewById(R.id.response_description_label).setVisibility(View.VISIBLE);
        }
        // Subscribing last means a sticky settings event delivered right away finds mBounty
        // already set.
        AppUtil.subscribeToEventBus(this);
    }

    @Override
    public void onViewStateRestored(@Nullable Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
        // Gives the attachments handler its saved state back once the view hierarchy has been
        // restored.
        getAttachmentsHandler().onViewStateRestored(savedInstanceState);
    }
}
