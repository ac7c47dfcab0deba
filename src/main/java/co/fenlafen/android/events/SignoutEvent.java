/*
 * Field-less event marker; with no fields, @Data makes all instances of this class compare equal.
 */
package co.fenlafen.android.events;

import lombok.Data;

@Data
public class SignoutEvent {
}
