/*
 * Event value with two final flags, connected and debounced; Lombok @Data supplies the
 * constructor, getters and equality.
 */
package co.fenlafen.android.events;

import lombok.Data;

@Data
public class ConnectivityEvent {
    private final boolean connected;
    private final boolean debounced;
}
