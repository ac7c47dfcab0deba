/*
 * Holds the single text value returned for a chat slash command.
 */
package co.fenlafen.android.model;

import lombok.Data;

@Data
public class ChatSlashResult {

    private String text;

}
