// Stand-in for NeoForge 21.1 / FML (not the real host): the common setup step of mod loading.
package net.neoforged.fml.event.lifecycle;

import net.neoforged.bus.api.Event;

/**
 * Posted on each mod bus after registries are filled, for setup shared by client and server.
 */
public class FMLCommonSetupEvent extends Event {
    public FMLCommonSetupEvent() {
    }
}
