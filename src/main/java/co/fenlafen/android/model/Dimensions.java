/*
 * Holds length, width and height as boxed Doubles, so unset values stay null.
 */
package co.fenlafen.android.model;

import lombok.Data;

@Data
public class Dimensions {
    private Double length;
    private Double width;
    private Double height;
}
