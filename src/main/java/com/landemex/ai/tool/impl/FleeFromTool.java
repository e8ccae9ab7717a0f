/*
 * Sends the entity running from a named entity. It searches a box reaching 30 blocks along each
 * axis and takes the first entity whose display name matches exactly. The goal is a point 15
 * blocks from the entity along the line from the target through the entity. It only starts
 * pathfinding at speed modifier 1.3 and returns an already-completed result, without waiting for
 * the entity to escape.
 */
package com.landemex.ai.tool.impl;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.landemex.ai.tool.Tool;
import com.landemex.ai.tool.ToolResult;
import com.landemex.entity.GirlfriendEntity;

import java.util.List;
import java.util.concurrent.CompletableFuture;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Tool that allows the girlfriend to run away from a target
 */
public class FleeFromTool implements Tool {
    private static final Logger LOGGER = LoggerFactory.getLogger(FleeFromTool.class);
    /**
     * Measured from the entity's current position, not from the target. With the target 5 blocks
     * east, the goal is 15 blocks west, which is 20 from the target.
     */
    private static final double FLEE_DISTANCE = 15.0;
    private static final double SEARCH_RADIUS = 30.0;
    
    @Override
    public String getName() {
        return "flee_from";
    }
    
    @Override
    public String getDescription() {
        return "Run away from a specified entity (player or mob). Useful when you've been attacked and want to escape to safety.";
    }
    
    @Override
    public JsonObject getParameterSchema() {
        JsonObject schema = new JsonObject();
        schema.addProperty("type", "object");
        
        JsonObject properties = new JsonObject();
        
        JsonObject targetName = new JsonObject();
        targetName.addProperty("type", "string");
        targetName.addProperty("description", "Name of the entity to flee from (e.g. player name or mob type)");
        properties.add("target_name", targetName);
        
        schema.add("properties", properties);
        schema.add("required", JsonParser.parseString("[\"target_name\"]"));
        
        return schema;
    }
    
    @Override
    public CompletableFuture<ToolResult> execute(GirlfriendEntity entity, JsonObject parameters) {
        if (!parameters.has("target_name")) {
            return CompletableFuture.completedFuture(
                ToolResult.failure("Missing required parameter: target_name"));
        }
        
        String targetName = parameters.get("target_name").getAsString();
        
        // Find nearby entities
        Vec3 center = entity.position();
        AABB searchBox = new AABB(
            center.subtract(SEARCH_RADIUS, SEARCH_RADIUS, SEARCH_RADIUS),
            center.add(SEARCH_RADIUS, SEARCH_RADIUS, SEARCH_RADIUS)
        );
        
        List<Entity> nearbyEntities = entity.level().getEntities(entity, searchBox);
        
        // Find entity by name
        Entity target = null;
        for (Entity e : nearbyEntities) {
            // Any entity type can match here, with no line-of-sight test. The first match in
            // getEntities order wins, not the nearest.
            if (e.getName().getString().equals(targetName)) {
                target = e;
                break;
            }
        }
        
        if (target == null) {
            return CompletableFuture.completedFuture(
                ToolResult.failure("Could not find entity named '" + targetName + "' nearby"));
        }
        
        // Calculate flee position (opposite direction from target)
        Vec3 fleeDirection = entity.position().subtract(target.position()).normalize();
        // Tracing an example: entity at (0,64,0) and target at (3,64,4) give direction
        // (-0.6,0,-0.8) and goal (-9,64,-12). The Y difference is kept, so a height gap tilts the
        // goal. If both positions coincide, Vec3.normalize yields zero and the goal is the
        // entity's own spot.
        Vec3 targetPos = entity.position().add(fleeDirection.scale(FLEE_DISTANCE));
        
        boolean success = entity.getNavigation().moveTo(
            targetPos.x, targetPos.y, targetPos.z, 1.3);
        
        // Success only means a path was started, not that the entity got away or that the goal was
        // reached.
        if (success) {
            LOGGER.info("{} is fleeing from {}", 
                entity.getName().getString(), targetName);
            return CompletableFuture.completedFuture(
                ToolResult.success("Running away from " + targetName + " to safety"));
        } else {
            return CompletableFuture.completedFuture(
                ToolResult.failure("Could not find a safe path to flee"));
        }
    }
}
