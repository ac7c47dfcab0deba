/*
 * Plain Lombok data holder for a user's ticket, with usage counts, validity window and timestamps
 * all stored as strings.
 */
package co.fenlafen.android.model;

import lombok.Data;

@Data
public class UserTicket {
    private String ticketId;

    private String userId;

    private String sku;

    private String productId;

    private Integer maxUseQty;

    private Integer usedQty;

    private String imageUrl;

    private String description;

    private String availableFrom;

    private String availableTo;

    private String lastUsedAt;

    private String createdAt;

    private String updatedAt;
}
