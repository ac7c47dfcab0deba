/*
 * Wraps an interest category enum whose constants each carry a display label, and exposes it
 * through HasId.
 */
package co.fenlafen.android.model;

import lombok.AllArgsConstructor;
import lombok.Data;

/**
 * Model of interest object
 */
@Data
@AllArgsConstructor
public class Interest implements HasId {

    public static enum Type {
        HEALTH("Health/CBD"),
        MEDICAL("Medical"),
        RECREATIONAL("Recreational"),
        COMMUNITY("Community"),
        BUY_SELL("Buy & Sell");

        private final String value;

        Type(String value) {
            this.value = value;
        }

        public String getValue() {
            return value;
        }
    }

    private Type type;

    /**
     * The id is the lower-cased label, so BUY_SELL gives "buy & sell".
     */
    @Override
    public String getId() {
        return type.getValue().toLowerCase();
    }

    @Override
    public void setId(String id) {
        // Looks up the type by constant name, so any text that is not an exact constant name
        // throws IllegalArgumentException.
        this.type = Type.valueOf(id);
    }
}
