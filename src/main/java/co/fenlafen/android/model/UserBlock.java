/*
 * Maps a Firebase record of one blocked user id with reason and blockedAt, ignoring extra keys.
 */
package co.fenlafen.android.model;

import com.google.firebase.database.IgnoreExtraProperties;

import lombok.Data;

@Data
@IgnoreExtraProperties
public class UserBlock {

	private String blockedUserId;
	private String reason;
	private long blockedAt;

}
