/*
 * Small working replacement of material-dialogs' DialogAction (0.9 API): names the dialog button
 * that a MaterialDialog.SingleButtonCallback is called for.
 */
package com.afollestad.materialdialogs;

/**
 * The three buttons of a {@link MaterialDialog}.
 */
public enum DialogAction {
    POSITIVE,
    NEUTRAL,
    NEGATIVE
}
