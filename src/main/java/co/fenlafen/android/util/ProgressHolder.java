/*
 * A RecyclerView view holder that wraps its item view and adds nothing else.
 */
package co.fenlafen.android.util;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

public class ProgressHolder extends RecyclerView.ViewHolder {
    public ProgressHolder(@NonNull View itemView) {
        super(itemView);
    }
}
