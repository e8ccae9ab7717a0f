// Stand-in for NeoForge 21.1 (not the real host): fired on the mod bus once per registry to fill it.
package net.neoforged.neoforge.registries;

import net.minecraft.core.Registry;
import net.neoforged.bus.api.Event;

/**
 * Posted by the host on each mod bus, once per registry, when mods must add their entries to it.
 */
public class RegisterEvent extends Event {
    private final Registry<?> registry;

    public RegisterEvent(Registry<?> registry) {
        this.registry = registry;
    }

    /** @return the registry being filled */
    public Registry<?> getRegistry() {
        return registry;
    }
}
