/*
 * Carries one link string; Lombok's @Data generates its accessors and equality.
 */
package co.fenlafen.android.model;

import lombok.Data;

@Data
public class BountyLinkResult {
    private String link;
}
