/*
 * Final event value pairing a path with the exception raised for it; Lombok @Data generates
 * accessors and equality.
 */
package co.fenlafen.android.events;

import lombok.Data;

@Data
public final class ResponseWriteFailedEvent {
    private final String path;
    private final Exception exception;
}
