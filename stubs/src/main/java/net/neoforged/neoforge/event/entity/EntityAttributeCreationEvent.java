// Stand-in for NeoForge 21.1 (not the real host): where mods give their living entity types attributes.
package net.neoforged.neoforge.event.entity;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.DefaultAttributes;
import net.neoforged.bus.api.Event;

/**
 * Posted on each mod bus; every living entity type a mod adds must get its attributes here.
 */
public class EntityAttributeCreationEvent extends Event {
    private final Map<EntityType<?>, AttributeSupplier> added = new HashMap<>();

    public EntityAttributeCreationEvent() {
    }

    /** Sets the default attributes of an entity type (at most once per type). */
    public void put(EntityType<? extends LivingEntity> entity, AttributeSupplier map) {
        // Only a repeat within this event throws; NeoForge also rejects types that already have
        // vanilla attributes.
        if (added.putIfAbsent(entity, map) != null) {
            throw new IllegalStateException("Duplicate attributes for entity type " + entity);
        }
        DefaultAttributes.put(entity, map);
    }
}
