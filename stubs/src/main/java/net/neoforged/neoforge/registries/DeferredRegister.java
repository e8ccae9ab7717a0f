// Stand-in for NeoForge 21.1 (not the real host): entries a mod registers when the registry event fires.
package net.neoforged.neoforge.registries;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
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
    private boolean registeredOnBus;
    private boolean seenRegisterEvent;

    private DeferredRegister(Registry<T> registry, String namespace) {
        this.registry = Objects.requireNonNull(registry, "registry");
        this.namespace = Objects.requireNonNull(namespace, "namespace");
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
        if (seenRegisterEvent) {
            throw new IllegalStateException("Cannot add " + namespace + ":" + name + " after the registry event");
        }
        Objects.requireNonNull(sup, "supplier");
        ResourceLocation id = ResourceLocation.fromNamespaceAndPath(namespace, name);
        for (DeferredHolder<T, ? extends T> holder : entries.keySet()) {
            if (holder.getId().equals(id)) {
                throw new IllegalArgumentException("Duplicate registration " + id);
            }
        }
        DeferredHolder<T, I> holder = new DeferredHolder<>(id);
        entries.put(holder, sup);
        return holder;
    }

    /** Listens on the mod bus for the registry event that fills this register's entries. */
    public synchronized void register(IEventBus modBus) {
        if (registeredOnBus) {
            throw new IllegalStateException("Cannot register a DeferredRegister on more than one event bus");
        }
        registeredOnBus = true;
        modBus.addListener(RegisterEvent.class, this::addEntries);
    }

    private synchronized void addEntries(RegisterEvent event) {
        if (event.getRegistry() != registry) {
            return;
        }
        seenRegisterEvent = true;
        List<Map.Entry<DeferredHolder<T, ? extends T>, Supplier<? extends T>>> todo = new ArrayList<>(entries.entrySet());
        for (Map.Entry<DeferredHolder<T, ? extends T>, Supplier<? extends T>> entry : todo) {
            bindEntry(entry.getKey(), entry.getValue());
        }
    }

    @SuppressWarnings("unchecked")
    private <I extends T> void bindEntry(DeferredHolder<T, I> holder, Supplier<? extends T> sup) {
        I value = (I) Objects.requireNonNull(sup.get(), "supplier of " + holder.getId() + " returned null");
        registry.register(holder.getId(), value);
        holder.bind(value);
    }
}
