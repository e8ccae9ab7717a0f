/*
 * Collects the mod's items in a deferred register for the "landemex" namespace and hooks it to the
 * mod event bus, so the girlfriend spawn item is created during registry loading.
 */
package com.landemex.item;

import java.util.function.Supplier;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.item.Item;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.registries.DeferredRegister;

/**
 * Registry for all mod items
 */
public class ModItems {
    public static final DeferredRegister<Item> ITEMS = DeferredRegister.create(BuiltInRegistries.ITEM, "landemex");

    // Girlfriend spawn item
    public static final Supplier<Item> GIRLFRIEND_SPAWN = ITEMS.register("girlfriend_spawn",
            () -> new GirlfriendSpawnItem(new Item.Properties()));

    /**
     * Must be called with the mod event bus before registration runs; otherwise the
     * GIRLFRIEND_SPAWN supplier never resolves.
     */
    public static void register(IEventBus modEventBus) {
        ITEMS.register(modEventBus);
    }
}
