/*
 * A non-cancelable dialog fragment that shows a round progress button for a long task. The task
 * type travels in the fragment arguments as an enum name and chooses the idle icon. The done icon
 * is the same for every type. Callers drive it through setProgress and setOnProgressCompleted,
 * which do nothing until onCreateDialog has created the indicator.
 */
package co.fenlafen.android.ui;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.view.Window;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import co.fenlafen.android.R;
import co.fenlafen.android.util.ViewUtils;

import com.mikepenz.google_material_typeface_library.GoogleMaterial;
import com.mikepenz.iconics.IconicsDrawable;

import mbanje.kurt.fabbutton.FabButton;

public class TaskProgressDialog extends BaseDialogFragment {

    public enum Type {
        UPLOAD,
        COMPRESS,
        PROCESS
    }

    private static final String EXTRA_TYPE = "EXTRA_TYPE";

    /**
     * Null until onCreateDialog runs, which is why both public setters check it.
     */
    @Nullable
    private FabButton progressIndicator;

    public static TaskProgressDialog newInstance() {
        return newInstance(Type.UPLOAD);
    }

    public static TaskProgressDialog newInstance(Type type) {
        Bundle args = new Bundle();
        // Stored by name in the arguments so it survives fragment recreation; onCreateDialog turns
        // it back into a Type with Type.valueOf.
        args.putString(EXTRA_TYPE, type.name());
        TaskProgressDialog fragment = new TaskProgressDialog();
        fragment.setArguments(args);
        return fragment;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        ViewUtils.removeTitle(dialog);

        final Type type = Type.valueOf(getArguments().getString(EXTRA_TYPE));

        final View v = View.inflate(getContext(), R.layout.dialog_task_progress_layout, null);
        dialog.setContentView(v);

        final Window window = dialog.getWindow();
        // A transparent window background removes the default dialog frame behind the inflated
        // layout.
        if (window != null) {
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }

        // Back presses and outside taps cannot dismiss it, so it stays open until code dismisses
        // it.
        setCancelable(false);
        progressIndicator = v.findViewById(R.id.progress_indicator);
        // Starts indeterminate, so it shows activity before any progress value arrives.
        progressIndicator.setIndeterminate(true);
        progressIndicator.showProgress(true);

        Drawable defaultIcon, doneIcon;
        defaultIcon = ContextCompat.getDrawable(getActivity(), R.drawable.ic_backup_white_24dp);
        doneIcon = ContextCompat.getDrawable(getActivity(), R.drawable.ic_done_white_24dp);
        // UPLOAD keeps the backup drawable loaded above. COMPRESS and PROCESS each replace it with
        // a white 24 dp Material icon.
        switch (type) {
            case COMPRESS:
                defaultIcon = new IconicsDrawable(getActivity())
                        .icon(GoogleMaterial.Icon.gmd_slow_motion_video)
                        .color(ContextCompat.getColor(getActivity(), R.color.color_white))
                        .sizeDp(24);
                break;
            case PROCESS:
                defaultIcon = new IconicsDrawable(getActivity())
                        .icon(GoogleMaterial.Icon.gmd_attachment)
                        .color(ContextCompat.getColor(getActivity(), R.color.color_white))
                        .sizeDp(24);
                break;
        }
        progressIndicator.setIcon(defaultIcon, doneIcon);
        return dialog;
    }

    public void setOnProgressCompleted() {
        if (progressIndicator != null) {
            progressIndicator.onProgressCompleted();
        }
    }

    public void setProgress(long progress) {
        if (progressIndicator != null) {
            progressIndicator.setProgress(progress);
        }
    }
}
