/*
 * Shows a multi-choice dialog of the roles offered in the user's settings, with the roles parsed
 * from selectedRoles already checked. On save, rolesSelected gets a map from every available role
 * to whether it ended up checked.
 */
package co.fenlafen.android.util;

import android.content.Context;

import androidx.core.util.Consumer;

import co.fenlafen.android.R;
import co.fenlafen.android.model.RoleStringUtils;
import co.fenlafen.android.service.Services;

import com.afollestad.materialdialogs.MaterialDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class RoleUtils {

    public static void editRoles(Context context, String selectedRoles, Consumer<Map<String, Boolean>> rolesSelected) {
        final List<String> availableRoles = Services.get().getUserService()
                .getSettings()
                .getAvailableRoles();
        final List<String> roles = RoleStringUtils.parseRoles(selectedRoles);
        // Every available role starts as false, so the map always holds all of them.
        final Map<String, Boolean> result = new HashMap<>();
        for (String availableRole : availableRoles) {
            result.put(availableRole, false);
        }
        final List<Integer> checkedIndices = new ArrayList<>();
        // Roles that are not available give index -1 and are dropped.
        for (String role : roles) {
            int index = availableRoles.indexOf(role);
            if (index < 0) {
                continue;
            }
            checkedIndices.add(index);
        }
        new MaterialDialog.Builder(context).title(R.string.lbl_select_roles)
                .items(availableRoles)
                .itemsCallbackMultiChoice(checkedIndices.toArray(new Integer[0]), (dialog, indexes, sequences) -> {
                    for (String availableRole : availableRoles) {
                        result.put(availableRole, false);
                    }
                    for (Integer index : indexes) {
                        if (index < 0 || index >= availableRoles.size()) {
                            continue;
                        }

                        final String role = availableRoles.get(index);
                        result.put(role, true);
                    }
                    return true;
                })
                .positiveText(R.string.save)
                .onPositive((dialog, which) -> rolesSelected.accept(result))
                .alwaysCallMultiChoiceCallback()
                .show();
    }
}
