// Stand-in for NeoForge 21.1 / FML (not the real host): facts about the running game.
package net.neoforged.fml.loading;

import net.neoforged.api.distmarker.Dist;

/**
 * The environment the game runs in. The example host is an integrated client and server.
 */
public final class FMLEnvironment {
    /** The physical side; the host may change it before loading mods. */
    public static Dist dist = Dist.CLIENT;

    private FMLEnvironment() {
    }
}
