/*
 * Market list on the home screen. On creation it takes the user's effective custom list for the
 * MARKET list type, and a display context located at HOME, and stores both in fields of the
 * ItemsListFragment base for it to use.
 */
package co.fenlafen.android.home;

import android.os.Bundle;

import androidx.annotation.Nullable;

import co.fenlafen.android.card.DisplayContext;
import co.fenlafen.android.card.DisplayLocation;
import co.fenlafen.android.model.Lists;
import co.fenlafen.android.service.Services;

public class MarketHomeFragment extends ItemsListFragment {
    @Override
    protected DisplayLocation getDisplayLocation() {
        return DisplayLocation.HOME;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //////////////////////////// SETTINGS INIT ///////////////////////////////////////////////
        // Retrieve Market List Def
        mListDef = Services.get().getUserService().getSettings()
                .getEffectiveCustomList(Lists.ListType.MARKET.toString());
        // Built from getDisplayLocation, so the context location matches the location override.
        mDisplayContext = DisplayContext.builder()
                .location(getDisplayLocation())
                .build();
    }
}
