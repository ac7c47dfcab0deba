/*
 * Base for a pick-one dialog. Subclasses supply a title and a RecyclerView adapter, and
 * onCreateDialog puts both into a shared layout with a cancel button. The chosen item is kept in
 * mSelection and handed to the host context's listener when the dialog is dismissed, whatever
 * caused the dismissal.
 */
package co.fenlafen.android.util;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import co.fenlafen.android.R;
import co.fenlafen.android.ui.BaseDialogFragment;

public abstract class PickDialogFragment<T, H extends RecyclerView.ViewHolder> extends BaseDialogFragment {
    protected GenericItemSelectionListener mSelectionListener;
    /**
     * Stays null until a subclass sets it, so a cancel reports null to the listener.
     */
    protected T mSelection;
    abstract int getTitleResId();
    abstract RecyclerView.Adapter<H> createAdapter();

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // The host context must implement GenericItemSelectionListener, or this cast throws when
        // the fragment attaches.
        mSelectionListener = (GenericItemSelectionListener) context;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        ViewUtils.removeTitle(dialog);
        View view = View.inflate(getContext(), R.layout.dialog_pick_layout, null);

        TextView titleView = view.findViewById(R.id.pick_title);
        titleView.setText(getTitleResId());

        RecyclerView recyclerView = view.findViewById(R.id.pick_recycler_view);
        recyclerView.setAdapter(createAdapter());
        recyclerView.addItemDecoration(new LineSeparatorDecorator(getContext()));
        dialog.setContentView(view);

        view.findViewById(R.id.pick_cancel_btn).setOnClickListener(v -> dismiss());

        return dialog;
    }

    @Override
    public  void onDismiss(@NonNull DialogInterface dialog) {
        super.onDismiss(dialog);
        // Runs on every dismissal, so subclasses must set mSelection before they call dismiss().
        mSelectionListener.onGenericItemSelected(mSelection);
    }

    @Override
    public void onResume() {
        super.onResume();
        // 90% width, wrap-content height
        ViewUtils.setDialogSize(this, 0.9, -2.0);
    }
}
