/*
 * Defines a fixed set of actions, each carrying an optional Op and an int display style that
 * callers read through getOp and getActionStyle. Four constructors fill in the pair. Any constant
 * that gives no style gets BountyActionButton.ActionStyle.BUTTON. Any constant that gives no Op
 * gets a null op.
 */
package co.fenlafen.android.bounty;

import co.fenlafen.android.model.Op;

public enum BountyAction {
  NONE,
  EDIT,
  PUBLISH,
  SCHEDULE,
  POST,
  POST_REBOUNTY,
  PAUSE,
  RESUME,
  CLOSE,
  PAY,
  REPLY,
  MESSAGE,
  ONIT,
  DELETE,
  INTERESTED,
  NOT_INTERESTED,
  GAIN_INSIGHTS,
  EDIT_BUNDLE,
  ADD_POSTS,
  REORDER,
  START,
  ADD_QUESTION(BountyActionButton.ActionStyle.BUTTON_TWO_LINES),
  ADD_SUCCESS_MESSAGE(BountyActionButton.ActionStyle.BUTTON_TWO_LINES),
  SHARE(Op.CAN_SOCIAL_POST, BountyActionButton.ActionStyle.TEXT),
  SEND_RESUME(BountyActionButton.ActionStyle.TEXT),
  RATE(BountyActionButton.ActionStyle.TEXT),
  RESPOND(Op.CREATE_RESPONSE, BountyActionButton.ActionStyle.TEXT),
  REBOUNTY(BountyActionButton.ActionStyle.TEXT),
  RECOMMEND(BountyActionButton.ActionStyle.TEXT),
  LIKE(Op.SEE_LIKE, BountyActionButton.ActionStyle.TEXT),
  COMMENT(BountyActionButton.ActionStyle.TEXT),
  BOOKMARK(Op.SEE_FAVORITES, BountyActionButton.ActionStyle.TEXT),
  CHAT(BountyActionButton.ActionStyle.TEXT),
  ROLEPLAY(BountyActionButton.ActionStyle.TEXT),
  DISMISS(Op.DISMISS_BOUNTY),
  REPORT,
  DUPLICATE,
  DEACTIVATE,
  RETRACT,
  SEND_PAYMENT,
  REMIND_LATER,
  SHOW_REWARD,
  SIMULATE(Op.DEMO),
  RESET(Op.DEMO),
  REQUEST_OFFICIAL_RESPONSE(Op.REQUEST_ROR),
  REJECT(Op.REJECT_CONTENT),
  PIN_TO_TOP(Op.PIN_CONTENT),
  UNPIN_FROM_TOP(Op.PIN_CONTENT),
  CHANGE_RATING_VALUE(Op.CHANGE_RATING_VALUE),
  MOVE_TO_LIST(Op.CHANGE_BOUNTY_LIST),
  MARK_OFFICIAL(Op.EDIT_BADGES),
  UNMARK_OFFICIAL(Op.EDIT_BADGES),
  CANCEL_ROR(Op.CANCEL_ROR),
  TOUCH(Op.CAN_TOUCH);

  /**
   * Null for every constant built through the no-argument or style-only constructor, such as EDIT
   * or RATE.
   */
  private final Op op;

  /**
   * Holds one of the BountyActionButton.ActionStyle int constants, for example BUTTON_TWO_LINES
   * for ADD_QUESTION or TEXT for SHARE.
   */
  private final int actionStyle;

  BountyAction() {
    // The null literal cannot bind to an int, so this resolves to the Op constructor: NONE ends up
    // with a null op and the BUTTON style.
    this(null);
  }

  BountyAction(int actionStyle) {
    this.op = null;
    this.actionStyle = actionStyle;

  }

  /**
   * Used by constants that pass only an Op, so DISMISS gets Op.DISMISS_BOUNTY with the BUTTON
   * style.
   */
  BountyAction(Op op) {
    this.op = op;
    this.actionStyle = BountyActionButton.ActionStyle.BUTTON;
  }

  BountyAction(Op op, int actionStyle) {
    this.op = op;
    this.actionStyle = actionStyle;
  }

  public int getActionStyle() {
    return actionStyle;
  }

  public Op getOp() {
    return op;
  }
}
