/*
 * Contract for models that carry an IdentityMode along with separate creator and author users.
 */
package co.fenlafen.android.model;

public interface HasIdentityMode {

    IdentityMode getIdentityMode();

    void setIdentityMode(IdentityMode identityMode);

    User getCreator();

    void setCreator(User identity);

    User getAuthor();

    void setAuthor(User identity);
}
