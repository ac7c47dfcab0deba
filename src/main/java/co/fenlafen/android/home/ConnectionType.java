package co.fenlafen.android.home;

import lombok.Data;

/*
 * A connection type, identified by a `key` and shown by its `name`.
 */
@Data
class ConnectionType {
    /**
     * The key identifies the type in selections and lookups; the name is what the list shows.
     */
    private final String key;
    private final String name;

    public ConnectionType(String key, String name) {
        this.key = key;
        this.name = name;
    }
}
