package co.fenlafen.android.ui;

import android.os.Bundle;
import android.text.Editable;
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

import co.fenlafen.android.R;
import co.fenlafen.android.events.SettingsChangeEvent;
import co.fenlafen.android.model.Bounty;
import co.fenlafen.android.model.IdentityMode;
import co.fenlafen.android.service.OpManager;
import co.fenlafen.android.util.AppUtil;
import co.fenlafen.android.util.BundleUtil;
import co.fenlafen.android.util.IdentityModeController;
import co.fenlafen.android.util.ViewUtils;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Form for writing a push notification about a bounty, with a toggle for identity mode. The Send
 * action stays disabled until the message has non-blank text.
 */
public class NotifyGroupFragment extends Fragment {

    private TextPreview mBountyPreview;
    private EditText mNotifyMessageEt;
    private MenuItem mActionMenu;
    private IdentityModeController mIdentityModeController;
    private SendNotificationListener listener;

    public interface SendNotificationListener {
        void onSendNotification(String message, IdentityMode identityMode);
    }

    public static NotifyGroupFragment newInstance(@NonNull Bounty bounty, @NonNull String target) {
        NotifyGroupFragment fragment = new NotifyGroupFragment();
        Bundle args = BundleUtil.bountyToBundle(bounty);
        // This key must match NotifyGroupActivity.EXTRA_TARGET_SPEC; the literal is repeated here.
        args.putString("EXTRA_TARGET_SPEC", target);
        fragment.setArguments(args);
        return fragment;
    }

    private void refreshActionMenu(MenuItem actionMenu){
        if (actionMenu == null) {
            return;
        }
        // The send callback reads the text field and the identity controller at tap time. The
        // listener must be set by the host before the user taps. The item is an action view that
        // takes the tap itself, so the callback checks that the watcher left the item enabled.
        mActionMenu = ViewUtils.setupMenuItem(getActivity(), actionMenu, getString(R.string.send), true,
                v -> { if (mActionMenu.isEnabled()) listener.onSendNotification(
                    mNotifyMessageEt.getText().toString(),
                    mIdentityModeController.getIdentityMode()
                ); }
        );
    }

    /**
     * Sticky delivery, so a settings change sent before subscribing still refreshes the Send item.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void on(SettingsChangeEvent event) {
        // Ignores events until the view exists, because the menu and text field depend on it.
        if (getView() == null) {
            return;
        }

        AppUtil.executeIfMemberOf(() -> refreshActionMenu(mActionMenu), event.getReason(),
                new SettingsChangeEvent.Reason[]{SettingsChangeEvent.Reason.COMPANY_SETTINGS,
                SettingsChangeEvent.Reason.SYSTEM_SETTINGS});
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Retained across configuration changes. This keeps the old listener until the recreated
        // activity replaces it.
        setRetainInstance(true);
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu(@NonNull Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_create, menu);
        refreshActionMenu(menu.findItem(R.id.menu_create_action));
        // The watcher is added here, not in onCreateView, because it enables mActionMenu, which
        // exists only after the menu is set up. Each time the menu is created, another watcher is
        // added; it sets the item's state at once for the text there is.
        mNotifyMessageEt.addTextChangedListener(mContentWatcher);
        mContentWatcher.afterTextChanged(mNotifyMessageEt.getText());

        super.onCreateOptionsMenu(menu, inflater);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        int pageHPadding = getResources().getDimensionPixelSize(R.dimen.page_horizontal_margins);
        int pageVPadding = getResources().getDimensionPixelSize(R.dimen.page_vertical_margins);

        View view =  inflater.inflate(R.layout.notify_group_fragment, container, false);
        view.setPadding(pageHPadding, pageVPadding, pageHPadding, 0);

        mBountyPreview = view.findViewById(R.id.notify_bounty_preview);
        mNotifyMessageEt = view.findViewById(R.id.notify_message_et);

        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        Bounty bounty = BundleUtil.getBountyFromBundle(getArguments());
        if (bounty == null) {
            Salute.error(getActivity(), R.string.missing_bounty_in_reply, Toast.LENGTH_SHORT).show();
            getActivity().finish();
            return;
        }

        String targetGroupId = getArguments().getString("EXTRA_TARGET_SPEC");

        mBountyPreview.setup(bounty.getDescriptionText(), null);

        SwitchWDrawableView identityControl = view.findViewById(R.id.notify_control_anonymity_switch);
        mIdentityModeController = new IdentityModeController(identityControl,
                R.string.anonimity_help_title, R.string.anonimity_help_content);

        IdentityMode identityMode = OpManager.getIdentityMode(bounty);
        mIdentityModeController.prepare(identityMode);

        AppUtil.subscribeToEventBus(this);
    }

    public void setListener(SendNotificationListener listener) {
        this.listener = listener;
    }

    private final TextWatcher mContentWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            // Text made only of whitespace counts as empty.
            mActionMenu.setEnabled(s.toString().trim().length() > 0);
        }
    };
}
