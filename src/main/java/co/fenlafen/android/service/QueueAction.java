/*
 * Defines the kinds of queued actions. Each one pairs a lowercase action string with a queue name
 * and an anonymous flag. The one-argument constructor reuses the action string as the queue name,
 * and the two-argument one sets the flag to false, so most constants go to a queue named after
 * their own action. getEnum turns either an action string or a constant name back into a constant,
 * and tries the action strings first. The getters only read fields that are fixed when the
 * constant is built.
 */
package co.fenlafen.android.service;

public enum QueueAction {

	// BEWARE OF DUPLICATES!
	
	IID_TOKEN_UPDATE("user_iid_token"),
	USER_ACTIVITY("user_activity"),
	UPDATE_DEVICE("device_update"),
	ACCEPT_DEVICE("device_accept"),
	REJECT_DEVICE("device_reject"),
	AUTH_USER("user_auth"),
	/**
	 * Uses the shared queue "user", as do DEEPLINK_IN and UPDATE_USER_PROFILE, instead of a queue
	 * named after its own action.
	 */
	UPDATE_USER("user_update", "user"),
	UPDATE_USER_LOCATION("user_loc_update"),
	UPDATE_USER_FLOW("user_flow_update"),
	UPDATE_CAPS("user_caps"),
	REPORT_USER("user_report"),
	BLOCK_USER("user_block"),
	DELETE_USER("user_delete"),
	FETCH_USER("user_fetch"),
	FOLLOW_USER("user_follow"),
	FETCH_RANKINGS("rankings_fetch"),
	CASHOUT("user_cashout"),
	LEGAL("user_legal"),
	DEEPLINK_IN("user_deeplink_in", "user"),
	NEW_CREDIT_CARD("user_credit_card_new"),
	DEFAULT_CREDIT_CARD("user_credit_card_default"),
	RM_CREDIT_CARD("user_credit_card_rm"),
	DISMISS_BULLETIN("bulletin_dismiss"),
	BULLETIN_ACTION("bulletin_action"),
	CREATE_CHAT("chat_create"),
	CHAT_COMMAND("chat_command"),
	/**
	 * The only constant built with the three-argument constructor, so it is the only one whose
	 * isAnonymous returns true; its queue is the literal name "queue".
	 */
	OPT_OUT("opt_out", "queue", true),
	SEND_INVITE("invite_send"),
	RESEND_INVITE("invite_resend"),
	CANCEL_INVITE("invite_cancel"),
	ADD_GROUP("group_add"),
	DELETE_GROUP("group_delete"),
	UPDATE_GROUP("group_update"),
	ADD_MEMBER("member_add"),
	REMOVE_MEMBER("member_remove"),
	ACCEPT_MEMBER("member_accept"),
	REJECT_MEMBER("member_reject"),
	NEW_COMPANY("company_new"),
	ASSIGN_COMPANY("company_assign"),
	UPDATE_COMPANY("company_update"),
	LIST_EMPLOYEES("company_employees_list"),
	ADD_TRANSACTION("tx_add"),
	ADD_COMMENT("comment_add"),
	EDIT_COMMENT("comment_edit"),
	DELETE_COMMENT("comment_del"),
	PROMOTE_COMMENT("comment_promo"),
	ADD_VOUCHER("add_voucher"),
	CONNECT_ACCOUNT("account_connect"),
	UPDATE_ACCOUNT("account_update"),
	SEARCH_BOUNTIES("user_search_bounties"),
	REQUEST_ACCESS("user_req_access"),
	FORCE_SIGNOUT("user_signout_force"),
	SIGNOUT("user_signout"),
	
	// Bounties
	REQUEST_BIO("request_bio"),
	FETCH_BOUNTY("bounty_fetch"),
	/**
	 * Constants given "bounty" as a second argument share that one queue, while every other bounty
	 * action gets a queue of its own named after its action string.
	 */
	ACTIVATE_BOUNTY("bounty_activate", "bounty"),
	POST_BOUNTY("bounty_post", "bounty"),
	ACCEPT_PARTICIPANT("bounty_participant_accept"),
	REJECT_PARTICIPANT("bounty_participant_reject"),
	SEAL_BOUNTY("bounty_seal"),
	APPLY_BOUNTY("bounty_apply"),
	DROPOFF_BOUNTY("bounty_dropoff"),
	WORK_STARTED_BOUNTY("bounty_work_started"),
	WORK_PAUSED_BOUNTY("bounty_work_paused"),
	WORK_PROGRESS_BOUNTY("bounty_work_progress"),
	WORK_COMPLETED_BOUNTY("bounty_work_completed"),
	SEND_BOUNTY("bounty_send", "bounty"),
	UPDATE_BOUNTY("bounty_update"),
	DELETE_BOUNTY("bounty_delete"),
	RETRACT_BOUNTY("bounty_retract", "bounty"),
	ARCHIVE_BOUNTY("bounty_archive", "bounty"),
	SIMULATE_BOUNTY("bounty_simulate"),
	DISMISS_BOUNTY("bounty_dismiss"),
	PAUSE_BOUNTY("bounty_pause", "bounty"),
	RESUME_BOUNTY("bounty_resume", "bounty"),
	CLAIM_BOUNTY("bounty_claim"),
	CLOSE_BOUNTY("bounty_close"),
	INVOICE_BOUNTY("bounty_invoice", "bounty"),
	PAY_BOUNTY("bounty_pay", "bounty"),
	APPROVE_BOUNTY("bounty_approve"),
	REJECT_BOUNTY("bounty_reject"),
	REJECT_CLAIM("bounty_claim_reject"),
	CANCEL_CLAIM("bounty_claim_cancel"),
	REPORT_BOUNTY("bounty_report"),
	NOTIFY_RESUME_BOUNTY("bounty_resume_notify"),
	CREATE_SHARE_BOUNTY_IMG("bounty_share_img"),
	CREATE_BOUNTY_LINK("bounty_link"),
	CHANGE_BOUNTY_RATING_VALUE("bounty_change_rating_value"),
	PIN_BOUNTY("bounty_pin"),
	BOUNTY_EDIT_BADGE("bounty_edit_badge"),
	LIST_BOUNTY_PAYEE_CANDIDATES("bounty_payee_candidates"),
	LIST_BOUNTY_DISTRIBUTION_TARGETS("bounty_distribution"),
	MOVE_BOUNTY_TO_LIST("bounty_move_to_list"),
	REBOUNTY_BOUNTY("bounty_rebounty"),
	LIKE_BOUNTY("bounty_like"),
	REFUND_BOUNTY("bounty_refund"),
	CANCEL_CALL("bounty_call_cancel"),
	TOUCH_BOUNTY("bounty_touch"),
	NEGOTIATE_BOUNTY("bounty_negotiate"),
	ORDER_STATUS("bounty_order_status"),
	RESET_BOUNTY("bounty_reset"),
	
	// Responses
	SEND_RESPONSE("response_send"),
	ACK_RESPONSE("response_ack"),
	ACCEPT_RESPONSE("response_accept"),
	REFUSE_RESPONSE("response_refuse"),
	CREATE_RECOMMENDATION("bounty_recommendation"),
	SEND_RECOMMENDATION("bounty_recommend"),
	PROMOTE_RESPONSE("response_promote"),
	UPDATE_RESPONSE("response_update"),
	DELETE_RESPONSE("response_delete"),
	TALENT_INTEREST("response_talent_interest"),
	BOUNTY_ATTACHMENT("response_attachment"),
	REPORT_RESPONSE("response_report"),
	CHANGE_RESPONSE_RATING_VALUE("response_change_rating_value"),
	REJECT_RESPONSE("response_reject"),
	RETRACT_RESPONSE("response_retract"),
	DEMOTE_RESPONSE("response_demote"),
	PIN_RESPONSE("response_pin"),
	RESPONSE_EDIT_BADGE("response_edit_badge"),
	PUBLISH_RESPONSE("response_publish"),
	LIKE_RESPONSE("response_like"),
	TOUCH_RESPONSE("response_touch"),
	APPROVE_RESPONSE("response_approve"),
	
	// Misc
	GET_LIST("list_get"),
	REQUEST_BADGE("badge_request"),
	REMOVE_BADGE("badge_remove"),
	ADD_ATTACHMENT("attachment_add"),
	DELETE_ATTACHMENT("attachment_delete"),
	UPDATE_ATTACHMENT("attachment_update"),
	ADD_FAVORITE("favorite_add"),
	REMOVE_FAVORITE("favorite_remove"),
	SEARCH("search"),

	// Generic user actions
	USER_ACTION("user_action"),

	// Push notification display in the foreground
	PUSH_NOTIFICATION("notification_push"),

	SHELL_CMD("shell_cmd"),
	SYSTEM_HEALTH("system_health"),

	// An event from a Stripe webhook
	STRIPE_EVENT("strip_event"),

	CRON_EVENT("cron_event"),

	// Just for testing
	TEST_RETRY_LATER("test_retry_later"),

	UPDATE_USER_PROFILE("user_profile_update", "user"),

	/**
	 * The action "add_comment" differs from ADD_COMMENT's "comment_add", so getEnum resolves the
	 * two separately.
	 */
	ADD_COMMENT_OLD("add_comment"),
	RATE_BOUNTY("bounty_rate"),
	RATE_RESPONSE("response_rate"),

	FEED_BOUNTY("bounty_feed"),

	;

	private final String action;
	private final String queue;
	private final boolean anonymous;

	private QueueAction(String action) {
		// The queue defaults to the action string; for example, FETCH_BOUNTY gets the queue
		// "bounty_fetch".
		this(action, action);
	}

	private QueueAction(String action, String queue) {
		// Every two-argument constant is therefore not anonymous.
		this(action, queue, false);
	}

	private QueueAction(String action, String queue, boolean anonymous) {
		this.action = action;
		this.queue = queue;
		this.anonymous = anonymous;
	}

	/**
	 * Scans the constants in declaration order, so if two ever shared an action string, the
	 * earlier one would win. For example, "BOUNTY_FETCH" matches FETCH_BOUNTY's action
	 * case-insensitively. "FETCH_BOUNTY" matches no action and falls through to valueOf, which is
	 * case-sensitive and throws IllegalArgumentException for an unknown name.
	 */
	public static QueueAction getEnum(String queueActionName) {
		// This looks in the values only, not the entire enum
		for (QueueAction a : values()) {
			// equalsIgnoreCase returns false for a null argument, so a null name gets through the
			// loop and then makes valueOf throw NullPointerException.
			if (a.getAction().equalsIgnoreCase(queueActionName)) return a;
		}
		// If it was already the enum string, simply resolve it
		return QueueAction.valueOf(queueActionName);
	}

	public String getAction() {
		return action;
	}
	/**
	 * Equals getAction for every constant built with the one-argument constructor.
	 */
	public String getQueue() {
		return queue;
	}
	/**
	 * True only for OPT_OUT among the declared constants.
	 */
	public boolean isAnonymous() {
		return anonymous;
	}
}
