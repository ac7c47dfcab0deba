/*
 * Lets the user pick connection types from a list and then saves the choice. The list is built
 * from two parallel string-array resources, one of values and one of labels. onCreate fills the
 * adapter and looks up a bulletin through ConnectionTypesRoute. onUserData pre-selects the types
 * stored as a comma-separated string. Pressing Next saves the adapter's selected items, dismisses
 * the bulletin if one was found, and closes the activity.
 */
package co.fenlafen.android.home;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;

import androidx.annotation.NonNull;

import co.fenlafen.android.R;
import co.fenlafen.android.model.Bulletin;
import co.fenlafen.android.model.UserData;
import co.fenlafen.android.routing.ConnectionTypesRoute;
import co.fenlafen.android.service.Services;
import co.fenlafen.android.ui.BaseActivity;
import co.fenlafen.android.util.MiscStringUtils;

import java.util.List;

public class ConnectionTypeActivity extends BaseActivity {

  private ListView listView;
  private ConnectionSelectionAdapter mSelectionAdapter;
  private Bulletin bulletin;

  /**
   * Each step is skipped when its field is null, but the activity finishes either way; the
   * bulletin is dismissed with false here, unlike the true used by the bulletin action listener.
   */
  private void saveConnectionSelection() {
    if (mSelectionAdapter != null) {
      List<String> selectedConnections = mSelectionAdapter.getSelectedItems();
      Services.get().getUserService().saveUserConnectionTypes(selectedConnections);
    }
    if (bulletin != null) {
      Services.get().getUserService().dismissBulletin(bulletin, false);
    }
    finish();
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_connection_type);

    Button nextButton = findViewById(R.id.next);
    nextButton.setOnClickListener(v -> saveConnectionSelection());
    // The button stays disabled until the list is filled and the bulletin lookup below has run.
    nextButton.setEnabled(false);
    // A null transformation method drops any text transformation, such as the all-caps styling a
    // button may apply, so the label shows as written.
    nextButton.setTransformationMethod(null);

    listView = findViewById(R.id.selection_list);
    mSelectionAdapter = new ConnectionSelectionAdapter(this);
    listView.setAdapter(mSelectionAdapter);

    listView.setOnItemClickListener((parent, view, position, id) ->
        mSelectionAdapter.setSelectionOnItemClick(position));

    CharSequence[] typeValues = getResources().getTextArray(R.array.connection_types_values);
    CharSequence[] typeLabels = getResources().getTextArray(R.array.connection_types_list);
    // Values and labels are paired by index; if the arrays differ in length, the longer one's
    // extra entries are dropped, so 5 values and 4 labels give 4 types.
    for (int i = 0; i < Math.min(typeValues.length, typeLabels.length); i++) {
      mSelectionAdapter.add(new ConnectionType(
          MiscStringUtils.toString(typeValues[i]),
          MiscStringUtils.toString(typeLabels[i])));
    }

    bulletin = new ConnectionTypesRoute(this).getBulletin();
    nextButton.setEnabled(true);
  }

  @Override
  protected void onUserData(@NonNull UserData userData) {
    // A null or empty stored value leaves the list unchanged.
    if (!TextUtils.isEmpty(userData.getConnectionTypes())) {
      listView.clearChoices();
      // The stored value is split on commas with no trimming, so each piece is looked up exactly
      // as stored.
      String[] connectionTypes = userData.getConnectionTypes().split(",");
      for (String connectionType : connectionTypes) {
        int pos = mSelectionAdapter.getPosition(connectionType);
        // Types not found in the adapter give a negative position and are skipped.
        // The adapter only toggles, so a type already selected (repeated in the stored value or
        // restored by an earlier call) is not toggled off again.
        if (pos >= 0 && !mSelectionAdapter.getSelectedItems().contains(connectionType)) {
          mSelectionAdapter.setSelectionOnItemClick(pos);
          // This scrolls to each restored item in turn, so with several stored types the last one
          // found ends up in view.
          listView.setSelection(pos);
        }
      }
    }
  }
}
