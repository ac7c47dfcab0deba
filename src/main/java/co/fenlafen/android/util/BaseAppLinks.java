/*
 * Builds in-app link strings by passing fixed path templates, with ids joined in by plain string
 * concatenation, to the abstract uri method, which turns a path into a full link. Subclasses
 * supply only that method and so decide the base the paths are attached to. Ids are inserted as
 * given, with no encoding, and a null id becomes the text "null".
 */
package co.fenlafen.android.util;

import androidx.annotation.NonNull;

import co.fenlafen.android.model.Bounty;

public abstract class BaseAppLinks {
    /**
     * The type is inserted through its string conversion and a "#details" fragment is added; for
     * example, id "b1" with a type printing as "X" gives "/bounties/b1/type/X#details".
     */
    public String getBountyDetailsLink(@NonNull String bountyId, Bounty.BountyType type) {
        return uri("/bounties/" + bountyId + "/type/" + type + "#details");
    }

    public String getChatRoomLink(@NonNull String chatId) {
        return uri("/chats/" + chatId);
    }

    public String getCompanyOrderLink(String orderId) {
        return uri("/team/orders/" + orderId);
    }

    public String getCompanyProfileLink(String companyId) {
        return uri("/profiles/company/" + companyId);
    }

    public String getGlobalMarketplaceLink() {
        return uri("/market/global");
    }

    public String getGroupProfileLink(String companyId) {
        return uri("/profiles/group/" + companyId);
    }

    public String getLeaderboardLink() {
        return uri("/team/leaderboard");
    }

    public String getMyAccountLink() {
        return uri("/my/account");
    }

    public String getMyEmployeesLink() {
        return uri("/employees");
    }

    public String getMyHomeLink() {
        return uri("/home");
    }

    public String getMyIdentityLink() {
        return uri("/my/identity");
    }

    public String getMyNotificationsLink() {
        return uri("/my/notifications");
    }

    public String getMyProfileLink() {
        return uri("/profiles/me");
    }

    public String getMySentItemsLink() {
        return uri("/my/sent");
    }

    public String getMyWorkProfileLink() {
        return uri("/my/work_profile");
    }

    public String getPromotionDetailsLink(@NonNull String postId) {
        return uri("/promotions/" + postId);
    }

    /**
     * The single-argument form points to "/responses/{postId}", while the two-argument form nests
     * the response under its bounty.
     */
    public String getResponseDetailsLink(@NonNull String postId) {
        return uri("/responses/" + postId + "#details");
    }

    public String getResponseDetailsLink(@NonNull String postId, @NonNull String responseId) {
        return uri("/bounties/" + postId + "/responses/" + responseId + "#details");
    }

    public String getTeamDevices() {
        return uri("/team/devices");
    }

    public String getTeamGroupsLink() {
        return uri("/team/groups");
    }

    public String getTeamSentItemsLink(String userId) {
        return uri("/team/sent/" + userId);
    }

    public String getUserPassportLink(String id) {
        return uri("/passport/" + id);
    }

    public String getUserProfileLink(String id) {
        return uri("/profiles/" + id);
    }

    /**
     * Receives a path that starts with "/" and may end with a "#" fragment, and returns the
     * complete link.
     */
    protected abstract String uri(String path);
}
