/*
 * Edits a single address and hands it back once the server accepts it. newInstance puts the
 * optional address and the select flag into the arguments, and onCreate reads them back.
 * onViewCreated maps each address field name to its EditText in mFields, fills the views the first
 * time, and wires the save button. validateAndSave clears old errors and builds an Address with
 * readAddress. It checks the required fields locally, then calls validateAddress asynchronously.
 * The callback ends in one of three ways: it warns on a service error, puts the server's field
 * errors on the matching views, or merges the normalised address and passes it to
 * onAddressValidated. mFields is the link between field names and views for filling, reading and
 * showing errors.
 */
package co.fenlafen.android.address;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import co.fenlafen.android.R;
import co.fenlafen.android.model.EdgeApiData;
import co.fenlafen.android.model.UserData;
import co.fenlafen.android.service.Services;
import co.fenlafen.android.ui.Salute;
import co.fenlafen.android.util.BundleUtil;
import co.fenlafen.android.util.Tools;

import java.util.HashMap;
import java.util.Map;

/**
 * Form for a new or an edited address. The address is checked by the server before it is used.
 * In select mode it is also saved to the user's addresses; either way it goes back to the host,
 * through OnAddressSavedListener when the host implements it, otherwise as the RESULT_OK result
 * of the host activity.
 */
public class CreateAddressFragment extends Fragment {

    /**
     * Filled in onViewCreated. setText, getText and the error code look up by field name and throw
     * if the view is not built yet or the name was never put here.
     */
    private final Map<String, EditText> mFields = new HashMap<>();
    /**
     * Null for a new address. readAddress merges it first, so the typed values override it while
     * its other data is kept.
     */
    private UserData.Address mAddress;
    /**
     * When true, onAddressValidated also saves the address to the user's addresses before handing
     * it on.
     */
    private boolean mIsAddressSelect;
    private View mSaveBtn;
    private View mProgressBar;

    /**
     * Host activities that take the address themselves instead of an activity result.
     */
    public interface OnAddressSavedListener {
        void onAddressSaved(@NonNull UserData.Address address);
    }

    @NonNull
    public static CreateAddressFragment newInstance(@Nullable UserData.Address address, boolean isAddressSelect) {
        CreateAddressFragment fragment = new CreateAddressFragment();
        Bundle args = new Bundle();
        BundleUtil.addAddressToBundle(args, address);
        BundleUtil.putExtraBoolean(args, isAddressSelect);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mAddress = BundleUtil.getAddressFromBundle(getArguments());
        mIsAddressSelect = BundleUtil.getExtraBoolean(getArguments());
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_create_address, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Keyed by the address field names, the names the server uses in its validation errors.
        mFields.put(UserData.Address.Fields.line1, view.findViewById(R.id.address_line1));
        mFields.put(UserData.Address.Fields.line2, view.findViewById(R.id.address_line2));
        mFields.put(UserData.Address.Fields.city, view.findViewById(R.id.address_city));
        mFields.put(UserData.Address.Fields.state, view.findViewById(R.id.address_state));
        mFields.put(UserData.Address.Fields.postalCode, view.findViewById(R.id.address_postal_code));
        mFields.put(UserData.Address.Fields.countryCode, view.findViewById(R.id.address_country_code));
        mFields.put(UserData.Address.Fields.phoneNumber, view.findViewById(R.id.address_phone_number));
        mFields.put(UserData.Address.Fields.instructions, view.findViewById(R.id.address_instructions));
        mSaveBtn = view.findViewById(R.id.address_save_btn);
        mProgressBar = view.findViewById(R.id.address_progress);

        // The views keep their own state on recreation, so they are filled only the first time.
        if (savedInstanceState == null && mAddress != null) {
            setText(UserData.Address.Fields.line1, mAddress.getLine1());
            setText(UserData.Address.Fields.line2, mAddress.getLine2());
            setText(UserData.Address.Fields.city, mAddress.getCity());
            setText(UserData.Address.Fields.state, mAddress.getState());
            setText(UserData.Address.Fields.postalCode, mAddress.getPostalCode());
            setText(UserData.Address.Fields.countryCode, mAddress.getCountryCode());
            setText(UserData.Address.Fields.phoneNumber, mAddress.getPhoneNumber());
            setText(UserData.Address.Fields.instructions, mAddress.getInstructions());
        }

        mSaveBtn.setOnClickListener(v -> validateAndSave());
    }

    private void setText(String field, String value) {
        // mFields.get returns null for a name that was never put, so this throws
        // NullPointerException.
        mFields.get(field).setText(value);
    }

    private String getText(String field) {
        return mFields.get(field).getText().toString();
    }

    /**
     * The edited copy keeps the id and type of the original; blank fields become null.
     */
    @NonNull
    private UserData.Address readAddress() {
        UserData.Address address = new UserData.Address();
        // The original is merged first and the input second, so a typed value wins over the stored
        // one.
        address.merge(mAddress);

        UserData.Address input = new UserData.Address();
        input.setLine1(getText(UserData.Address.Fields.line1));
        input.setLine2(getText(UserData.Address.Fields.line2));
        input.setCity(getText(UserData.Address.Fields.city));
        input.setState(getText(UserData.Address.Fields.state));
        input.setPostalCode(getText(UserData.Address.Fields.postalCode));
        input.setCountryCode(getText(UserData.Address.Fields.countryCode));
        input.setPhoneNumber(getText(UserData.Address.Fields.phoneNumber));
        input.setInstructions(getText(UserData.Address.Fields.instructions));
        address.merge(input);
        return address;
    }

    /**
     * Street, city and country must be given before the server is asked.
     */
    private boolean checkRequiredFields(@NonNull UserData.Address address) {
        // All three fields are checked rather than stopping at the first. With line1 and city both
        // missing, both get the error and the result is false.
        boolean valid = true;
        String required = getString(R.string.error_field_required);
        if (address.getLine1() == null) {
            mFields.get(UserData.Address.Fields.line1).setError(required);
            valid = false;
        }
        if (address.getCity() == null) {
            mFields.get(UserData.Address.Fields.city).setError(required);
            valid = false;
        }
        if (address.getCountryCode() == null) {
            mFields.get(UserData.Address.Fields.countryCode).setError(required);
            valid = false;
        }
        return valid;
    }

    private void showProgress(boolean show) {
        mProgressBar.setVisibility(show ? View.VISIBLE : View.GONE);
        mSaveBtn.setEnabled(!show);
    }

    private void validateAndSave() {
        // Errors from an earlier attempt are cleared first, so a field the user has since fixed
        // does not keep its old error.
        for (EditText field : mFields.values()) {
            field.setError(null);
        }
        // Final because the validation callback captures it and merges the server's version into
        // it.
        final UserData.Address address = readAddress();
        if (!checkRequiredFields(address)) {
            return;
        }

        showProgress(true);
        Services.get().getUserService().validateAddress(address, result -> {
            // getView is null when the view was destroyed before the answer came. Stopping here
            // keeps the callback away from the destroyed progress bar and fields.
            if (getView() == null) {
                return;
            }
            showProgress(false);
            if (result.isError()) {
                Salute.warn(getActivity(), result.getErrorMessage(), Toast.LENGTH_LONG).show();
                return;
            }
            EdgeApiData.ValidateAddressResult validation = result.getData();
            // Only a non-empty error list stops the save. A null validation goes on with the
            // address as typed.
            if (validation != null && validation.getErrors() != null && !validation.getErrors().isEmpty()) {
                showErrors(validation);
                return;
            }
            // The server may return the address in its normalised form.
            if (validation != null) {
                // Merged after the typed values, so fields the server returns replace them.
                address.merge(validation.getAddress());
            }
            onAddressValidated(address);
        });
    }

    private void showErrors(@NonNull EdgeApiData.ValidateAddressResult validation) {
        // Focus goes to the first shown error in the server's order, not in form order.
        EditText firstError = null;
        for (EdgeApiData.ValidateAddressResult.Error error : validation.getErrors()) {
            // The server names fields by the same names used as mFields keys. A name with no view
            // gives null here.
            EditText field = mFields.get(error.getField());
            // An error without a message falls back to the generic invalid-field text.
            String msg = TextUtils.isEmpty(error.getMsg()) ? getString(R.string.error_field_invalid) : error.getMsg();
            if (field == null) {
                // An error on a field the form does not show.
                Salute.warn(getActivity(), msg, Toast.LENGTH_LONG).show();
            } else {
                field.setError(msg);
                if (firstError == null) {
                    firstError = field;
                }
            }
        }
        if (firstError != null) {
            firstError.requestFocus();
        }
    }

    private void onAddressValidated(@NonNull UserData.Address address) {
        FragmentActivity activity = getActivity();
        // Null when the fragment was detached while the request ran; nothing is handed on then.
        if (activity == null) {
            return;
        }
        if (mIsAddressSelect) {
            // Saving gives a new address its id before it is handed on.
            Services.get().getUserService().saveMyAddress(address);
        }
        Tools.hideKeyboard(activity);
        // A listening host keeps running and gets the address directly. Any other host gets it as
        // an activity result and is closed.
        if (activity instanceof OnAddressSavedListener) {
            ((OnAddressSavedListener) activity).onAddressSaved(address);
        } else {
            activity.setResult(Activity.RESULT_OK, BundleUtil.addressToIntent(address));
            activity.finish();
        }
    }
}
