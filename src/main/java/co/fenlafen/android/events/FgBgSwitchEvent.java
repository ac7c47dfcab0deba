/*
 * Event value with one final flag; Lombok @Data supplies its constructor, getter and equality.
 */
package co.fenlafen.android.events;

import lombok.Data;

@Data
public class FgBgSwitchEvent {
    private final boolean bkgnd;
}
