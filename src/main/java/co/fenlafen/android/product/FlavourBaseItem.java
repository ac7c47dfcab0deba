/*
 * Immutable pair of a key and an enabled flag; Lombok @Data generates the constructor, accessors,
 * equals, hashCode and toString.
 */
package co.fenlafen.android.product;

import lombok.Data;

@Data
public class FlavourBaseItem<K> {
    private final K key;
    private final boolean enabled;
}
