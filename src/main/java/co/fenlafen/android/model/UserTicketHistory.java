/*
 * Lombok data record of one ticket use, linking ticket and user, with use time as a long.
 */
package co.fenlafen.android.model;

import lombok.Data;

@Data
public class UserTicketHistory {
    private String ticketHistoryId;

    private String ticketId;

    private String userId;

    private String validatedBy;

    private String validatedUsing;

    private String usedIn;

    private long usedAt;
}
