// Stand-in for NeoForge 21.1 (not the real host): entries a mod registers when the registry event fires.
package net.neoforged.neoforge.registries;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.Supplier;

import net.minecraft.core.Registry;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.bus.api.IEventBus;

/**
 * Collects a mod's entries for one registry and registers them, in order, when the host posts the
 * {@link RegisterEvent} for that registry on the mod bus.
 *
 * @param <T> the registry's type
 */
public class DeferredRegister<T> {
    private final Registry<T> registry;
    private final String namespace;
    private final Map<DeferredHolder<T, ? extends T>, Supplier<? extends T>> entries = new LinkedHashMap<>();

    private DeferredRegister(Registry<T> registry, String namespace) {
        this.registry = registry;
        this.namespace = namespace;
    }

    /** @return a register for the entries of {@code namespace} in {@code registry} */
    public static <T> DeferredRegister<T> create(Registry<T> registry, String namespace) {
        return new DeferredRegister<>(registry, namespace);
    }

    /**
     * Adds an entry; {@code sup} creates its value when the registry event fires.
     *
     * @return a holder that gives the value once registered
     */
    public synchronized <I extends T> DeferredHolder<T, I> register(String name, Supplier<? extends I> sup) {
        DeferredHolder<T, I> holder = new DeferredHolder<>(ResourceLocation.fromNamespaceAndPath(namespace, name));
        entries.put(holder, sup);
        return holder;
    }

    /** Listens on the mod bus for the registry event that fills this register's entries. */
    public synchronized void register(IEventBus modBus) {
        modBus.addListener(RegisterEvent.class, this::addEntries);
    }

    private synchronized void addEntries(RegisterEvent event) {
        if (event.getRegistry() != registry) {
            return;
        }
        entries.forEach(this::bindEntry);
    }

    @SuppressWarnings("unchecked")
    private <I extends T> void bindEntry(DeferredHolder<T, I> holder, Supplier<? extends T> sup) {
        I value = (I) sup.get();
        registry.register(holder.getId(), value);
        holder.bind(value);
    }
}
