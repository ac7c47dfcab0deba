/*
 * A form for creating a generic group, or for editing an existing group or company. onCreate reads
 * the target user and the create flag from the arguments and decides whether company mode applies.
 * onViewCreated wires the views and shows either the join-policy spinner or the tax-address field.
 * In edit mode it also prefills the form from observed profile and company-settings data. The menu
 * action validates the form, then updates the company or the group and finishes the activity, or
 * opens a member picker whose callback creates the group. Settings events redraw that menu action.
 */
package co.fenlafen.android.groups;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.ViewModelProvider;

import co.fenlafen.android.R;
import co.fenlafen.android.address.AddressUtil;
import co.fenlafen.android.address.CreateAddressActivity;
import co.fenlafen.android.events.SettingsChangeEvent;
import co.fenlafen.android.model.CompanySettings;
import co.fenlafen.android.model.Group;
import co.fenlafen.android.model.User;
import co.fenlafen.android.model.UserData;
import co.fenlafen.android.model.UserProfile;
import co.fenlafen.android.service.Services;
import co.fenlafen.android.ui.Salute;
import co.fenlafen.android.util.AppUtil;
import co.fenlafen.android.util.BundleUtil;
import co.fenlafen.android.util.OnDoneListener;
import co.fenlafen.android.util.Tools;
import co.fenlafen.android.util.ViewUtils;
import co.fenlafen.android.viewmodel.CompanySettingModel;
import co.fenlafen.android.viewmodel.UserProfileModel;

import com.google.android.material.textfield.TextInputLayout;

import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import timber.log.Timber;

public class CreateGroupFragment extends Fragment {
    /**
     * Request code passed to the address editor; onActivityResult accepts results only for this
     * code.
     */
    private static final int REQ_COMPANY_ADDRESS = 1;
    /**
     * Read from the arguments in onCreate; in edit mode its id keys both the profile and the
     * company-settings view models.
     */
    private User group;
    private Spinner spinner;
    private EditText nameET;
    private EditText descriptionEt;
    private TextView addressTv;
    /**
     * Filled either from company settings or from the address editor's result, both through
     * populateTaxAddress. In company mode a null value blocks saving.
     */
    @Nullable
    private UserData.Address companyTaxAddress;
    private TextInputLayout nameTL;
    private TextInputLayout descriptionTl;
    /**
     * Also chooses the action label, Create or Save, in refreshActionMenu.
     */
    private boolean create;
    private boolean isCompany;
    /**
     * The item as returned by ViewUtils.setupMenuItem, kept so settings events can set it up
     * again.
     */
    private MenuItem mActionMenu;

    /**
     * Nothing is created until the picker calls back with the chosen members. Only then does the
     * group service create a GENERIC group and the listener run, so a picker closed without that
     * callback creates nothing.
     */
    private static void createGroup(@NonNull FragmentActivity activity, @NonNull User group,
                                    final String name, final String description, Group.JoiningStrategy strategy,
                                    final OnDoneListener listener) {
        final SelectableMembersFragment fragment = SelectableMembersFragment.newInstance((members, selectedMembers) -> {
            Services.get().getGroupService().createGroup(group, Group.GroupType.GENERIC,
                    name, description, strategy, selectedMembers);
            listener.onDone();
        });
        fragment.show(activity, SelectableMembersFragment.class.getSimpleName());
    }

    /**
     * With create false the group must be non-null, because onCreate reads its kind. With create
     * true the short-circuit in onCreate skips that read.
     */
    public static CreateGroupFragment newInstance(@Nullable User group, boolean create) {
        Bundle args = new Bundle();
        BundleUtil.addUserToBundle(args, group);
        BundleUtil.putExtraBoolean(args, create);
        CreateGroupFragment fragment = new CreateGroupFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Checks run in order: name, description, then the address in company mode. The first failure
     * sets its error and returns, so one tap shows one error. trimToNull treats whitespace-only
     * text as empty.
     */
    private void onMenuItemClick() {
        final String name = nameET.getText().toString();
        String description = descriptionEt.getText().toString();
        if (StringUtils.trimToNull(name) == null) {
            nameTL.setError(getString(R.string.lbl_invalid_group_name));
            return;
        }
        if (StringUtils.trimToNull(description) == null) {
            descriptionTl.setError(getString(R.string.lbl_invalid_group_description));
            return;
        }
        if (companyTaxAddress == null && isCompany) {
            addressTv.setError(getString(R.string.lbl_invalid_address));
            return;
        }
        if (isCompany) {
            // The address is stamped as the TAX type before it is passed to the company update.
            companyTaxAddress.setType(UserData.AddressType.TAX.toString());
            Services.get().getGroupService().updateCompany(group, name, null, description, companyTaxAddress, null);
        } else {
            // Position 0 counts as no policy chosen: the user gets a toast and the spinner is
            // opened again.
            int selectedPosition = spinner.getSelectedItemPosition();
            if (selectedPosition == 0) {
                Salute.info(getActivity(), R.string.msg_select_join_policy,
                        Toast.LENGTH_SHORT).show();
                spinner.performClick();
                return;
            }
            // The spinner position is shifted down by one to index the enum, so position 2 maps to
            // values()[1].
            final Group.JoiningStrategy joiningStrategy = Group.JoiningStrategy.values()[selectedPosition - 1];
            // Creation returns early because the activity is finished in the picker callback.
            // Finishing it here would close the screen before any members could be picked.
            if (create) {
                createGroup(requireActivity(), group, name, description, joiningStrategy, () -> {
                    Salute.info(getActivity(), R.string.msg_group_created).show();
                    Tools.finishActivity(getActivity());
                });
                return;
            } else {
                Services.get().getGroupService().updateGroup(group, null, name,
                        null, description, joiningStrategy);
            }
        }
        // Both edit paths finish right after issuing the update, without waiting for its outcome.
        Tools.finishActivity(getActivity());
    }

    /**
     * A null item is ignored, because a settings event can arrive before the menu has been
     * created.
     */
    private void refreshActionMenu(MenuItem actionMenu) {
        if (actionMenu == null) {
            return;
        }
        mActionMenu = ViewUtils.setupMenuItem(getActivity(), actionMenu,
                getString(create ? R.string.lbl_create : R.string.lbl_save), true,
                v -> onMenuItemClick());
    }

    /**
     * Returns the first non-null address whose type matches, in the map's own iteration order, or
     * null when none matches.
     */
    @Nullable
    public UserData.Address getAddressOfType(@NonNull Map<String, UserData.Address> addressMap, UserData.AddressType addressType) {
        for (UserData.Address address : addressMap.values()) {
            if (address != null && address.getTypeAsEnum() == addressType) {
                return address;
            }
        }
        return null;
    }

    /**
     * Because the subscription is sticky, an event posted before registration is delivered as soon
     * as subscribeToEventBus runs. The view check drops events when no view exists, and only
     * COMPANY_SETTINGS or SYSTEM_SETTINGS reasons redraw the action.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void on(SettingsChangeEvent event) {
        if (getView() == null) {
            return;
        }
        AppUtil.executeIfMemberOf(() -> refreshActionMenu(mActionMenu), event.getReason(),
                new SettingsChangeEvent.Reason[]{SettingsChangeEvent.Reason.COMPANY_SETTINGS,
                        SettingsChangeEvent.Reason.SYSTEM_SETTINGS});
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only successful results for the address request are used; a cancelled editor leaves the
        // current address in place.
        if (requestCode == REQ_COMPANY_ADDRESS && resultCode == Activity.RESULT_OK) {
            populateTaxAddress(BundleUtil.getAddressFromIntent(data));
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Needed so onCreateOptionsMenu is called and the create or save action appears.
        setHasOptionsMenu(true);
        group = BundleUtil.getUserFromBundle(getArguments());
        create = BundleUtil.getExtraBoolean(getArguments());
        // Company mode swaps the join-policy spinner for the tax-address field and changes the
        // save path. It edits a company; on create, the group passed is the owner of the new group.
        isCompany = !create && group.getKindAsEnum() == User.UserKind.COMPANY;
    }

    @Override
    public void onCreateOptionsMenu(@NonNull Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_create, menu);
        refreshActionMenu(menu.findItem(R.id.menu_create_action));
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.create_group_layout, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Only the name hint differs between company and group mode; the description field is the
        // same in both.
        int hint = isCompany ? R.string.lbl_company_name_hint : R.string.lbl_group_name_hint;

        nameTL = view.findViewById(R.id.group_name_text_layout);
        nameTL.setHint(getString(hint));
        descriptionTl = view.findViewById(R.id.group_description_text_layout);
        nameET = view.findViewById(R.id.group_name_et);
        descriptionEt = view.findViewById(R.id.group_description_et);
        addressTv = view.findViewById(R.id.group_address_tv);
        TextView groupJoinLbl = view.findViewById(R.id.groupJoinLbl);
        spinner = view.findViewById(R.id.groupJoinSpinner);
        // The join-policy controls and the address controls are mutually exclusive: company mode
        // shows the address field, group mode shows the spinner.
        boolean showJoinSettings = !isCompany;
        ViewUtils.setVisibility(showJoinSettings ? View.VISIBLE : View.GONE,
                spinner, groupJoinLbl);
        ViewUtils.setVisibility(isCompany ? View.VISIBLE : View.GONE,
                addressTv, view.findViewById(R.id.group_address_lbl));
        if (isCompany) {
            // Starts with no address, which shows the fill-in prompt. addressTv is already
            // assigned at this point, so the view update is not skipped.
            populateTaxAddress(null);
            // Opens the address editor with the current address. The result comes back through
            // onActivityResult with REQ_COMPANY_ADDRESS.
            addressTv.setOnClickListener(v -> CreateAddressActivity
                    .startActivityForResult(CreateGroupFragment.this, companyTaxAddress,
                            false, REQ_COMPANY_ADDRESS));

            if (!create) {
                CompanySettingModel companySettingsViewModel = new ViewModelProvider(this)
                        .get(CompanySettingModel.class);
                companySettingsViewModel.setCompanyId(group.getId());
                // Once an address is set, later emissions are ignored, so an address the user
                // picked is never overwritten. A null or empty address map is skipped, and a map
                // with no TAX entry leaves the prompt showing.
                companySettingsViewModel.companySettingsLiveData.observe(
                        getViewLifecycleOwner(), (CompanySettings companySettings) -> {
                            if (companyTaxAddress != null) {
                                return;
                            }
                            if (companySettings != null && companySettings.getAddresses() != null &&
                                    !companySettings.getAddresses().isEmpty()) {
                                populateTaxAddress(getAddressOfType(companySettings.getAddresses(),
                                        UserData.AddressType.TAX));
                            }
                        });
            }
        }
        // A tap on the label opens the spinner, the same as tapping the spinner itself.
        groupJoinLbl.setOnClickListener(v -> spinner.performClick());

        if (!create) {
            // The name from the arguments shows at once and is replaced by the profile's name when
            // that arrives.
            nameET.setText(group.getName());
            UserProfileModel model = new ViewModelProvider(this).get(UserProfileModel.class);
            model.setUserId(group.getId());
            // On each emission the name is overwritten, but the description is filled only while
            // empty so typed text survives. The spinner is set only while it is still at position
            // 0.
            model.userProfileLiveData.observe(getViewLifecycleOwner(), (UserProfile userProfile) -> {
                if (userProfile == null) {
                    return;
                }
                if (userProfile.getUser() != null) {
                    nameET.setText(userProfile.getUser().getName());
                }
                if (descriptionEt.getText().toString().isEmpty()) {
                    descriptionEt.setText(userProfile.getDescription());
                }
                if (showJoinSettings) {
                    if (spinner.getSelectedItemPosition() == 0) {
                        Group.JoiningStrategy previousSelection = userProfile.getJoiningStrategyAsEnum();
                        int maxSelection = spinner.getAdapter().getCount() - 1;
                        Timber.d("editGroup previousSelection %s -> %s max %s", previousSelection,
                                previousSelection.ordinal(), maxSelection);
                        // Adding one to the ordinal reverses the position-minus-one mapping used
                        // when saving. For example, ordinal 2 gives position 3, and the min call
                        // caps the result at the adapter's last index.
                        spinner.setSelection(Math.min(maxSelection, previousSelection.ordinal() + 1));
                    }
                }
            });
        }

        // Registers for the sticky settings events only after every view is assigned, so the
        // handler can use them.
        AppUtil.subscribeToEventBus(this);
    }

    /**
     * The field is stored before the view check, so a result arriving while there is no view still
     * counts at save time. Null shows the prompt in the accent color; otherwise the formatted
     * address is shown in black.
     */
    public void populateTaxAddress(@Nullable UserData.Address taxAddress) {
        Timber.d("populateEditableAddress %s", taxAddress);
        companyTaxAddress = taxAddress;
        if (addressTv == null || getContext() == null) {
            return;
        }
        addressTv.setTextColor(ContextCompat.getColor(getContext(),
                taxAddress == null ? R.color.colorAccent : R.color.color_black));
        if (taxAddress == null) {
            addressTv.setText(R.string.lbl_please_fill);
        } else {
            addressTv.setText(AddressUtil.listAddressContent(taxAddress, true));
        }
    }
}
