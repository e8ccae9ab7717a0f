// Stand-in for Minecraft 1.21.1 (not the real game): a holder of a registry value.
package net.minecraft.core;

public interface Holder<T> {
    T value();

    static <T> Holder<T> direct(T value) {
        return new Holder<>() {
            @Override
            public T value() {
                return value;
            }

            @Override
            public String toString() {
                return "Direct{" + value + "}";
            }
        };
    }
}
