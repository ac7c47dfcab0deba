/*
 * Bottom-sheet dialog whose rows are supplied by subclasses. onCreateDialog inflates the sheet and
 * lets buildMenu fill the container through addMenuItem or insertNewMenu. onMenuBuildComplete then
 * shows a toast and removes the fragment if itemCount is still zero. Only addMenuItem increments
 * itemCount, so rows added through insertIdMenu or a direct insertNewMenu call do not count. The
 * title and container views are set in onCreateDialog, so getTitle, setTitle, clearMenus and
 * getMenusContainer rely on it having run.
 */
package co.fenlafen.android.ui;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;

import co.fenlafen.android.R;
import co.fenlafen.android.util.Tools;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;

public abstract class BottomMenuFragment<T> extends SheetDialogFragment<T> {

  protected int itemCount;
  private LinearLayout menusContainer;
  private TextView titleTv;

  /**
   * The label comes from the option's text, or else from its string resource. Options whose label
   * still resolves to empty are skipped without counting.
   */
  public void addMenuItem(ViewGroup container, BottomSheetOption option, final View.OnClickListener onClickListener) {
    if (option == null) return;

    String name = option.getName();
    if (TextUtils.isEmpty(name)) {
      name = container.getContext().getString(option.getNameResId());
    }
    if (TextUtils.isEmpty(name)) {
      // still empty?
      return;
    }

    // The copy carries the resolved label, with nameResId -1, plus the original icon and styling.
    BottomSheetOption childOption = BottomSheetOption.buildFrom(name, option);
    insertNewMenu(container, childOption, onClickListener);

    itemCount++;
  }

  public void addMenuItem(ViewGroup container, BottomSheetOption option, final T menuPayload) {
    // Clicking such a row calls handleOption with the given payload.
    addMenuItem(container, option, view -> handleOption(menuPayload));
  }

  public abstract void buildMenu(LinearLayout bottomMenuContainer);

  public void clearMenus() {
    // The count is reset with the views so a rebuilt menu is counted from zero.
    itemCount = 0;
    menusContainer.removeAllViews();
  }

  public void destroyFragment() {
    // commitAllowingStateLoss lets the removal go through even after the activity has saved its
    // state.
    getActivity().getSupportFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
  }

  public LinearLayout getMenusContainer() {
    return menusContainer;
  }

  public String getTitle() {
    return titleTv.getText().toString();
  }

  /**
   * Adds an uncounted, small, comment-coloured row. idMenuText must contain a colon; the part
   * after the first colon, trimmed, is copied. For example, "ID: ab:cd" copies "ab:cd".
   */
  protected void insertIdMenu(ViewGroup container, String idMenuText) {
    insertNewMenu(container,
        new BottomSheetOption(idMenuText,
            R.dimen.text_small_size,
            R.color.comment_color),
        view -> {
          FragmentActivity activity = getActivity();
          if (activity == null) return;
          // The sheet is dismissed before the copy, and nothing happens if the fragment is already
          // detached.
          dismiss();

          String key = idMenuText.split(":", 2)[1].trim();
          String label = getString(R.string.lbl_ID);

          Tools.copyToClipboard(activity, label, key,
              getString(R.string.lbl_copied_to_clipboard_frm, label));
        });
  }

  protected void insertNewMenu(ViewGroup container, BottomSheetOption option, final View.OnClickListener onClickListener) {
    // The row is inflated without a parent and then added explicitly, so each call appends one row
    // with its own holder.
    final View menuItem = View.inflate(container.getContext(), R.layout.item_bottom_sheet_option, null);
    BottomSheetOptionViewHolder optionViewHolder = new BottomSheetOptionViewHolder(menuItem);
    optionViewHolder.setOption(option);
    menuItem.setOnClickListener(onClickListener);
    container.addView(menuItem);
  }

  @NonNull
  @Override
  public Dialog onCreateDialog(Bundle savedInstanceState) {
    final BottomSheetDialog dialog = (BottomSheetDialog) super.onCreateDialog(savedInstanceState);

    // open the sheet fully expanded
    dialog.setOnShowListener(di -> {
      FrameLayout bottomSheet = ((BottomSheetDialog) di).findViewById(R.id.design_bottom_sheet);
      if (bottomSheet != null) {
        BottomSheetBehavior.from(bottomSheet).setState(BottomSheetBehavior.STATE_EXPANDED);
      }
    });

    // titleTv is assigned before buildMenu, so subclasses may call setTitle while building.
    LinearLayout contentView = (LinearLayout) LayoutInflater.from(getContext()).inflate(R.layout.bottom_menu_layout, null);
    dialog.setContentView(contentView);

    titleTv = contentView.findViewById(R.id.bottom_menu_title);

    menusContainer = contentView.findViewById(R.id.bottom_menu_container);
    buildMenu(menusContainer);

    // Runs after buildMenu so that itemCount reflects every counted row.
    onMenuBuildComplete();

    titleTv.setOnClickListener(view -> onTitleClicked());
    return dialog;
  }

  protected void onMenuBuildComplete() {
    if (itemCount == 0) {
      Salute.info(getActivity(), R.string.no_sub_menu, Toast.LENGTH_LONG).show();
      destroyFragment();
    }
  }

  /**
   * Hook for title taps; it does nothing here.
   */
  protected void onTitleClicked() {

  }

  public void setTitle(@Nullable String title) {
    // A null or empty title hides the view instead of leaving an empty gap.
    titleTv.setVisibility(TextUtils.isEmpty(title) ? View.GONE : View.VISIBLE);
    titleTv.setText(title);
  }
}
