/*
 * Carries out one step of a melee attack on a named living entity. It searches a box reaching 30
 * blocks along each axis and keeps living entities in line of sight whose display name matches
 * exactly, then picks the closest. Within 3 blocks it swings and deals a fixed 2 damage as a mob
 * attack. Farther away it only starts pathfinding toward the target, so the tool must be called
 * again to land a hit. Every outcome comes back as an already-completed future.
 */
package com.landemex.ai.tool.impl;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.landemex.ai.tool.Tool;
import com.landemex.ai.tool.ToolResult;
import com.landemex.entity.GirlfriendEntity;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.CompletableFuture;

import net.minecraft.world.InteractionHand;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Tool that allows the girlfriend to attack a target
 */
public class AttackTool implements Tool {
    private static final Logger LOGGER = LoggerFactory.getLogger(AttackTool.class);
    /**
     * This is half the side of the search cube, not a true radius. Corners of the cube lie up to
     * about 52 blocks away (30 × √3).
     */
    private static final double SEARCH_RADIUS = 30.0;
    /**
     * Damage per hit is this constant, whatever the entity holds or its attributes.
     */
    private static final float ATTACK_DAMAGE = 2.0f;
    
    @Override
    public String getName() {
        return "attack";
    }
    
    @Override
    public String getDescription() {
        return "Attack a specified entity. Use this to defend yourself or fight back when attacked. The girlfriend will move towards the target and attempt to hit them.";
    }
    
    @Override
    public JsonObject getParameterSchema() {
        JsonObject schema = new JsonObject();
        schema.addProperty("type", "object");
        
        JsonObject properties = new JsonObject();
        
        JsonObject targetName = new JsonObject();
        targetName.addProperty("type", "string");
        targetName.addProperty("description", "Name of the entity to attack (e.g. player name or mob type)");
        properties.add("target_name", targetName);
        
        schema.add("properties", properties);
        // The schema only declares target_name as required, so execute checks for it itself rather
        // than relying on the schema.
        schema.add("required", JsonParser.parseString("[\"target_name\"]"));
        
        return schema;
    }
    
    @Override
    public CompletableFuture<ToolResult> execute(GirlfriendEntity entity, JsonObject parameters) {
        if (!parameters.has("target_name")) {
            return CompletableFuture.completedFuture(
                ToolResult.failure("Missing required parameter: target_name"));
        }
        
        // getAsString can throw for a non-primitive value, and nothing in this method catches
        // that.
        String targetName = parameters.get("target_name").getAsString();
        
        // Find nearby entities
        Vec3 center = entity.position();
        AABB searchBox = new AABB(
            center.subtract(SEARCH_RADIUS, SEARCH_RADIUS, SEARCH_RADIUS),
            center.add(SEARCH_RADIUS, SEARCH_RADIUS, SEARCH_RADIUS)
        );
        
        // Passing the entity itself as the excluded entity keeps it from matching its own name.
        List<Entity> nearbyEntities = entity.level().getEntities(entity, searchBox);
        
        // Filter by name and living entities with line of sight
        List<LivingEntity> candidates = new ArrayList<>();
        for (Entity e : nearbyEntities) {
            if (e instanceof LivingEntity living) {
                // The comparison is exact and case-sensitive against the display name, so a name
                // that differs only in letter case is not found.
                if (e.getName().getString().equals(targetName)) {
                    if (entity.hasLineOfSight(e)) {
                        candidates.add(living);
                    }
                }
            }
        }
        
        // When several same-named candidates exist, the nearest wins. On ties, min keeps the first
        // one the stream encounters.
        LivingEntity target = candidates.stream()
            .min(Comparator.comparingDouble(entity::distanceTo))
            .orElse(null);
        
        if (target == null) {
            return CompletableFuture.completedFuture(
                ToolResult.failure("Cannot see any '" + targetName + "' nearby (checked within 30 blocks)"));
        }
        
        // Distance is measured between the two entities' positions. For example, 2.5 attacks
        // immediately, while 3.5 starts a path instead.
        double distance = entity.distanceTo(target);
        
        // Check range (melee range approx 3 blocks)
        if (distance <= 3.0) {
            // Perform attack
            entity.swing(InteractionHand.MAIN_HAND);
            
            // Create damage source - using mob attack for generic mob damage
            DamageSource damageSource = entity.level().damageSources().mobAttack(entity);
            
            // hurt returns false when the damage is not applied, for example while the target is
            // invulnerable. Every such case is reported as a block.
            boolean success = target.hurt(damageSource, ATTACK_DAMAGE);
            
            if (success) {
                LOGGER.info("{} attacked {} for {} damage", 
                    entity.getName().getString(), targetName, ATTACK_DAMAGE);
                return CompletableFuture.completedFuture(
                    ToolResult.success("Hit " + targetName + " for " + ATTACK_DAMAGE + " damage!"));
            } else {
                return CompletableFuture.completedFuture(
                    ToolResult.failure(targetName + " blocked the attack"));
            }
        } else {
            // Move towards target
            boolean success = entity.getNavigation().moveTo(target, 1.2);
            
            // Success only means a path at speed modifier 1.2 was started, not that the target was
            // reached. The distance reported is the one measured before moving, with one decimal,
            // so 12.347 prints as 12.3.
            if (success) {
                LOGGER.info("{} is moving to attack {}", entity.getName().getString(), targetName);
                return CompletableFuture.completedFuture(
                    ToolResult.success("Moving towards " + targetName + " to attack (distance: " + String.format("%.1f", distance) + " blocks)"));
            } else {
                return CompletableFuture.completedFuture(
                    ToolResult.failure("Could not find a path to " + targetName));
            }
        }
    }
}
