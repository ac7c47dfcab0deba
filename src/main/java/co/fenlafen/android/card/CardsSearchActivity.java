/*
 * Opens a screen titled with the search text prefixed by a hash. Its single frame holds a
 * CardsListFragment for that text in the SEARCH display location.
 */
package co.fenlafen.android.card;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import co.fenlafen.android.R;
import co.fenlafen.android.ui.BaseActivity;

public class CardsSearchActivity extends BaseActivity {

    private final static String EXTRA_SEARCH_TEXT = "EXTRA_SEARCH_TEXT";

    /**
     * Passes the search text as an intent extra, which onCreate reads back under the same key.
     */
    public static void navigate(Context context, String searchText) {
        Intent i = new Intent(context, CardsSearchActivity.class);
        i.putExtra(EXTRA_SEARCH_TEXT, searchText);
        context.startActivity(i);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_single_frame);

        initActionBar(true, true);

        String searchString =  getIntent().getStringExtra(EXTRA_SEARCH_TEXT);
        // For example, a search for design is titled #design.
        this.setScreenTitle("#" + searchString);

        getSupportFragmentManager().beginTransaction()
                .replace(R.id.frame_fragment_containers,
                        CardsListFragment.newInstance(searchString, DisplayContext.builder().location(DisplayLocation.SEARCH).build())
                ).commit();
    }

}
