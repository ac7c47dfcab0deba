/*
 * Carries a signed-in user's profile details, manager id and jwt string, with Lombok-generated
 * accessors.
 */
package co.fenlafen.android.model;

import lombok.Data;

@Data
public class UserAuth {

    private String userId;
    private String username;
    private String name;
    private String email;
    private String avatar;
    private String position;
    private String managerId;
    private String jwt;

}
