/*
 * Moves dropped item entities from a box around the entity into its inventory, up to a total item
 * count. execute collects every ItemEntity in the entity's bounding box grown by PICKUP_RANGE and
 * walks them in the order the level returns them. It skips any that fail the optional substring
 * filter. From each remaining one it splits off only as many items as the quota still allows.
 * Accepted items shrink or remove the ground entity, and refused ones are put back onto it. Every
 * outcome, including picking up nothing, is returned as a completed success with descriptive text.
 */
package com.landemex.ai.tool.impl;

import com.google.gson.JsonObject;
import com.landemex.ai.tool.Tool;
import com.landemex.ai.tool.ToolResult;
import com.landemex.entity.GirlfriendEntity;

import java.util.List;
import java.util.concurrent.CompletableFuture;

import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.AABB;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Tool for picking up nearby items (item entities) into inventory.
 * Can optionally filter by item type and limit the number of items.
 */
public class PickupTool implements Tool {

    private static final Logger LOGGER = LoggerFactory.getLogger(PickupTool.class);

    /**
     * Blocks added on each side of the entity's bounding box along all three axes, so the search
     * reaches 2 blocks past the entity in every direction.
     */
    private static final double PICKUP_RANGE = 2.0;

    @Override
    public String getName() {
        return "pickup";
    }

    @Override
    public String getDescription() {
        return "Pick up nearby item entities (dropped items) into your inventory. " +
               "You have 9 inventory slots. " +
               "Prioritize valuable items (ores, tools, food) over junk (cobblestone, dirt). " +
               "Can optionally filter by item type.";
    }

    @Override
    public JsonObject getParameterSchema() {
        JsonObject schema = new JsonObject();
        schema.addProperty("type", "object");

        JsonObject properties = new JsonObject();

        JsonObject itemType = new JsonObject();
        itemType.addProperty("type", "string");
        itemType.addProperty("description",
            "Optional: Specific item type to pick up (e.g. 'minecraft:iron_ore', 'minecraft:diamond'). " +
            "If not specified, picks up all nearby items.");
        properties.add("item_type", itemType);

        JsonObject maxItems = new JsonObject();
        maxItems.addProperty("type", "integer");
        // The minimum and maximum here are only advertised; execute reads max_items as given, with
        // no clamping.
        maxItems.addProperty("description", "Maximum number of items to pick up (item count, not stacks). Default is 64.");
        maxItems.addProperty("default", 64);
        maxItems.addProperty("minimum", 1);
        maxItems.addProperty("maximum", 576); // 9 slots * 64
        properties.add("max_items", maxItems);

        schema.add("properties", properties);
        return schema;
    }

    @Override
    public CompletableFuture<ToolResult> execute(GirlfriendEntity entity, JsonObject parameters) {
        String itemTypeFilter = parameters.has("item_type") ?
            parameters.get("item_type").getAsString() : null;
        int maxItems = parameters.has("max_items") ?
            parameters.get("max_items").getAsInt() : 64;

        // Find nearby item entities
        AABB searchBox = entity.getBoundingBox().inflate(PICKUP_RANGE);
        List<ItemEntity> nearbyItems = entity.level().getEntitiesOfClass(
            ItemEntity.class,
            searchBox
        );

        // An empty area is reported as a success whose text explains the outcome, not as a
        // failure.
        if (nearbyItems.isEmpty()) {
            return CompletableFuture.completedFuture(
                ToolResult.success("No items nearby to pick up")
            );
        }

        // Try to pick up items
        int pickedUpCount = 0;
        int itemCount = 0;
        // Set once any entity passes the filter, so the final message can tell "nothing matched"
        // apart from "nothing fitted".
        boolean matched = false;
        StringBuilder pickedUpTypes = new StringBuilder();

        for (ItemEntity itemEntity : nearbyItems) {
            // itemCount counts items, not entities; a max_items of 0 or less ends the loop before
            // the first entity is looked at.
            if (itemCount >= maxItems) {
                break;
            }

            ItemStack stack = itemEntity.getItem();

            // Filter by type if specified
            if (itemTypeFilter != null) {
                // The filter is a plain substring test on the item's toString(), so a filter of
                // "ore" accepts any item whose string contains "ore".
                String itemType = stack.getItem().toString();
                if (!itemType.contains(itemTypeFilter)) {
                    continue;
                }
            }
            matched = true;

            // Look at item (visual feedback)
            entity.getLookControl().setLookAt(itemEntity, 10.0f, entity.getMaxHeadXRot());

            // Swing arm (pickup animation)
            entity.swing(InteractionHand.MAIN_HAND);

            // Add to inventory no more than max_items allows (a copy kept first: adding empties a stack that joins one she holds)
            ItemStack part = stack.split(maxItems - itemCount);
            ItemStack taken = part.copy();
            boolean added = entity.addToInventory(part);

            if (added) {
                // Track what was picked up
                itemCount += taken.getCount();
                // pickedUpCount counts entities that gave items, not item totals; only its zero or
                // non-zero value is used afterwards.
                pickedUpCount++;

                if (pickedUpTypes.length() > 0) {
                    pickedUpTypes.append(", ");
                }
                pickedUpTypes.append(taken.getHoverName().getString()).append(" x").append(taken.getCount());

                // Remove entity from world once none of it is left
                if (stack.isEmpty()) {
                    // The entity is discarded only when the split emptied its stack; a partly
                    // taken stack stays in the world with its smaller count.
                    itemEntity.discard();
                }

                LOGGER.debug("{} picked up {} x{}",
                    entity.getName().getString(),
                    taken.getHoverName().getString(),
                    taken.getCount());
            } else {
                // What did not fit stays on the ground
                stack.grow(part.getCount());
            }
        }

        // Both messages are successes, so the caller must read the text to learn that nothing was
        // taken.
        if (pickedUpCount == 0) {
            String msg = !matched ?
                "No matching items found (filter: " + itemTypeFilter + ")" :
                "Inventory full, couldn't pick up items";
            return CompletableFuture.completedFuture(ToolResult.success(msg));
        }

        // The total and per-entity parts are joined as names with counts, e.g. two entities giving
        // 30 and 10 of one item read "Picked up 40 items: <name> x30, <name> x10".
        String message = "Picked up " + itemCount + " items: " + pickedUpTypes;
        LOGGER.debug("{}: {}", entity.getName().getString(), message);

        return CompletableFuture.completedFuture(ToolResult.success(message));
    }

    @Override
    public int getTimeoutSeconds() {
        return 5; // Quick action
    }

    @Override
    public int getPriority() {
        return 55;
    }
}
