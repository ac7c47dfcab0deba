/*
 * Actions that the options menu can offer for one comment.
 */
package co.fenlafen.android.comment;

public enum CommentAction {
    NONE,
    EDIT,
    DELETE,
    MESSAGE,
    PROMOTE_AS_REPLY
}
