/*
 * Plain shipping record: vendor, tracking number and method, with Lombok-generated accessors and
 * toString.
 */
package co.fenlafen.android.model;

import lombok.Data;
import lombok.NoArgsConstructor;
import lombok.ToString;

@NoArgsConstructor
@ToString
@Data
public class ShippingInfo {
    private String vendor;
    private String trackingNumber;
    private String shippingMethod;
}
