/*
 * Event value holding three final User fields; Lombok @Data generates the constructor, getters,
 * equals, hashCode and toString.
 */
package co.fenlafen.android.events;

import co.fenlafen.android.model.User;

import lombok.Data;

@Data
public class CompanyEvent {
    private final User company;
    private final User owner;
    private final User influencers;
}
