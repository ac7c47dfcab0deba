package co.fenlafen.android.address;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import co.fenlafen.android.R;
import co.fenlafen.android.model.UserData;

import com.google.i18n.addressinput.common.AddressData;
import com.google.i18n.addressinput.common.AddressProblemType;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

public class AddressUtil {

    @NonNull
    public static String getErrorMessage(@NonNull final Context context,
                                         @NonNull final AddressProblemType addressProblemType) {

        final int errorMessageId;
        // Four problem types count as a bad value; MISSING_REQUIRED_FIELD and any type not listed
        // fall through to the required-field message.
        switch (addressProblemType) {
            case INVALID_FORMAT:
            case UNKNOWN_VALUE:
            case UNEXPECTED_FIELD:
            case MISMATCHING_VALUE:
                errorMessageId = R.string.error_field_invalid;
                break;
            case MISSING_REQUIRED_FIELD:
            default:
                errorMessageId = R.string.error_field_required;
                break;
        }

        return context.getString(errorMessageId);
    }

    public static String listAddressContent(UserData.Address address, boolean shouldIncludeAddressLine1) {
        final StringBuilder sb = new StringBuilder();
        if (address == null) { return ""; }

        if (shouldIncludeAddressLine1) {
            sb.append(StringUtils.trimToEmpty(address.getLine1()));
        }
        // The blank check trims, but the field is appended untrimmed.
        boolean hasCity = StringUtils.trimToNull(address.getCity()) != null;
        if (hasCity) {
            if (sb.length() > 0) { sb.append(", "); }
            sb.append(address.getCity());
        }

        boolean hasCountryCode = StringUtils.trimToNull(address.getCountryCode()) != null;
        boolean hasState = StringUtils.trimToNull(address.getState()) != null;
        if (hasCountryCode || hasState) {
            // Adds the separator only if something already precedes it, so an address with just a
            // state yields "TX" with no leading comma.
            if (hasCity || sb.length() > 0) {
                sb.append(", ");
            }
            sb.append(hasCountryCode ? address.getCountryCode() : "");
            sb.append(hasCountryCode && hasState ? " " : "");
            sb.append(hasState ? address.getState() : "");
        }

        if (StringUtils.trimToNull(address.getPostalCode()) != null) {
            sb.append(hasCity || hasCountryCode || hasState ? ", " : "");
            sb.append(address.getPostalCode());
        }

        return sb.toString();
    }

    public static void populateFromAddressData(@NonNull UserData.Address userAddress,
                                               @Nullable AddressData addressData) {
        // A null source leaves the target unchanged; otherwise every field is overwritten, and any
        // absent lines become null.
        if (addressData == null) { return; }

        final List<String> addressLines = addressData.getAddressLines();
        final int numberOfAddressLines = addressLines == null ? 0 : addressLines.size();
        userAddress.setLine1(numberOfAddressLines > 0 ? addressLines.get(0) : null);
        userAddress.setLine2(numberOfAddressLines > 1 ? addressLines.get(1) : null);
        userAddress.setCity(addressData.getLocality());
        userAddress.setState(addressData.getAdministrativeArea());
        userAddress.setPostalCode(addressData.getPostalCode());
        userAddress.setCountryCode(addressData.getPostalCountry());
        // A third address line is read back as instructions, matching the slot toAddressData
        // writes them to.
        userAddress.setInstructions(numberOfAddressLines > 2 ? addressLines.get(2) : null);
    }

    @Nullable
    public static AddressData toAddressData(@Nullable UserData.Address userAddress) {
        if (userAddress == null) { return null; }

        // set AddressData fields
        List<String> lines = new ArrayList<>();
        lines.add(userAddress.getLine1());
        lines.add(userAddress.getLine2());
        lines.add(userAddress.getInstructions());

        return AddressData.builder()
                .setAddressLines(lines)
                .setCountry(userAddress.getCountryCode())
                .setLocality(userAddress.getCity())
                .setAdminArea(userAddress.getState())
                .setPostalCode(userAddress.getPostalCode())
                .build();
    }
}
