/*
 * Lombok @Data model holding one product category code string.
 */
package co.fenlafen.android.model;

import lombok.Data;

@Data
public class ProductCategory {
    private String categoryCode;
}
