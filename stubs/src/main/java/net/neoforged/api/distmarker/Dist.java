// Stand-in for NeoForge 21.1 / FML (not the real host): the physical side a game runs on.
package net.neoforged.api.distmarker;

/**
 * The two physical sides: the client (which also runs an integrated server) and the dedicated server.
 */
public enum Dist {
    CLIENT,
    DEDICATED_SERVER;

    /** @return true for the client side */
    public boolean isClient() {
        return this == CLIENT;
    }

}
