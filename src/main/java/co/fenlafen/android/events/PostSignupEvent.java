/*
 * Event carrying a single Route; Lombok's @AllArgsConstructor builds it and @Getter exposes the
 * route, with no equals or toString generated.
 */
package co.fenlafen.android.events;

import androidx.annotation.NonNull;

import co.fenlafen.android.routing.Route;

import lombok.AllArgsConstructor;
import lombok.Getter;

@AllArgsConstructor
public class PostSignupEvent {
    @NonNull
    @Getter
    private final Route route;

}
