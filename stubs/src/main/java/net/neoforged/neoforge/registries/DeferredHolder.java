// Stand-in for NeoForge 21.1 (not the real host): a handle to an entry a DeferredRegister will register.
package net.neoforged.neoforge.registries;

import java.util.Objects;
import java.util.function.Supplier;

import net.minecraft.resources.ResourceLocation;

/**
 * Holds the id of a registry entry and, once the registry event has run, its value.
 *
 * @param <R> the registry's type
 * @param <T> the entry's own type
 */
public class DeferredHolder<R, T extends R> implements Supplier<T> {
    private final ResourceLocation id;
    private volatile T value;

    DeferredHolder(ResourceLocation id) {
        this.id = Objects.requireNonNull(id, "id");
    }

    /** @return the entry's id, e.g. {@code landemex:girlfriend} */
    public ResourceLocation getId() {
        return id;
    }

    /**
     * @return the registered value
     * @throws IllegalStateException before the registry event has registered it
     */
    @Override
    public T get() {
        T current = value;
        if (current == null) {
            throw new IllegalStateException("Registry entry " + id + " is not registered yet");
        }
        return current;
    }

    void bind(T registered) {
        this.value = Objects.requireNonNull(registered, "registered value of " + id);
    }

    @Override
    public String toString() {
        return "DeferredHolder{" + id + "}";
    }
}
