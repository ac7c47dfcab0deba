/*
 * Plain holder of IP-based location fields with Lombok accessors, equality and toString.
 */
package co.fenlafen.android.model;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

@Getter @Setter @ToString @EqualsAndHashCode
public class GeoIPInfo {

    private String ip;
    private String country_code;
    private String country_name;
    private String region_code;
    private String region_name;
    private String city;
    private String zip_code;
    private String time_zone;
    private Double latitude;
    private Double longitude;
    /**
     * Being a primitive int, an absent metro_code reads as 0, not null.
     */
    private int metro_code;

}
