/*
 * Declares the mod's entity types in a deferred register under the "landemex" namespace. The
 * girlfriend type is a misc-category mob of 0.6 by 1.8 blocks, created from GirlfriendEntity's
 * constructor. Its supplier resolves only after register has attached the register to the mod bus
 * and registration has run.
 */
package com.landemex.entity;

import java.util.function.Supplier;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobCategory;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.registries.DeferredRegister;

/**
 * Entity registration for AI Girlfriend mod.
 */
public class ModEntities {
    public static final DeferredRegister<EntityType<?>> ENTITY_TYPES =
            DeferredRegister.create(BuiltInRegistries.ENTITY_TYPE, "landemex");

    // GirlfriendEntity - Main AI-controlled companion
    public static final Supplier<EntityType<GirlfriendEntity>> GIRLFRIEND =
            ENTITY_TYPES.register("girlfriend", () -> EntityType.Builder
                    .of(GirlfriendEntity::new, MobCategory.MISC)
                    .sized(0.6f, 1.8f)  // Player-sized
                    .clientTrackingRange(10)
                    .updateInterval(3)
                    .build("girlfriend")
            );

    /**
     * Register all entities.
     */
    public static void register(IEventBus modBus) {
        // The deferred register does nothing until it is attached to the mod event bus, so this
        // call must happen during mod setup.
        ENTITY_TYPES.register(modBus);
    }
}
