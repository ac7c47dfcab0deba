package co.fenlafen.android.model;

import lombok.Data;

/**
 * Lombok generates accessors, equals and hashCode; weight is a boxed Double and may be null.
 */
@Data
public class ProductGenericInfo {
    private String size;
    private String color;
    private Double weight;
    private Dimensions dimensions;
}
