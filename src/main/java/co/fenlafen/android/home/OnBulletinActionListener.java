/*
 * Callbacks for a bulletin item's main action and its more-options request; both receive a
 * non-null bulletin.
 */
package co.fenlafen.android.home;

import androidx.annotation.NonNull;

import co.fenlafen.android.model.Bulletin;

public interface OnBulletinActionListener {

    void onAction(@NonNull Bulletin bulletinToYourselfItem);
    void onMoreOptions(@NonNull Bulletin bulletinToYourselfItem);
}
