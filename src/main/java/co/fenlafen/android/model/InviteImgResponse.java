/*
 * Holds an image URL for an invite, with Lombok-generated accessors.
 */
package co.fenlafen.android.model;

import lombok.Data;

@Data
public class InviteImgResponse {

    private String imageUrl;
}
