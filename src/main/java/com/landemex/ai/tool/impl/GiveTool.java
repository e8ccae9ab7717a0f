package com.landemex.ai.tool.impl;

import com.google.gson.JsonObject;
import com.landemex.ai.tool.Tool;
import com.landemex.ai.tool.ToolResult;
import com.landemex.entity.GirlfriendEntity;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CompletableFuture;

import net.minecraft.world.InteractionHand;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Tool for transferring items from the girlfriend's inventory to the player.
 * Allows the girlfriend to share gathered resources, mined materials, etc.
 */
public class GiveTool implements Tool {

    private static final Logger LOGGER = LoggerFactory.getLogger(GiveTool.class);
    private static final double MAX_GIVE_DISTANCE = 5.0; // Must be close to give

    @Override
    public String getName() {
        return "give";
    }

    @Override
    public String getDescription() {
        return "Transfer items from your inventory to the player's inventory. " +
               "You must be close to the player (within 5 blocks). " +
               "Use this to share gathered resources, mined materials, or picked up items with your owner.";
    }

    @Override
    public JsonObject getParameterSchema() {
        JsonObject schema = new JsonObject();
        schema.addProperty("type", "object");

        JsonObject properties = new JsonObject();

        // item_type parameter (optional) - specific item to give
        JsonObject itemType = new JsonObject();
        itemType.addProperty("type", "string");
        itemType.addProperty("description", "Type of item to give (e.g., 'minecraft:oak_log', 'oak_log', or 'log'). " +
                                           "If not specified, gives all items in inventory.");
        properties.add("item_type", itemType);

        // amount parameter (optional)
        JsonObject amount = new JsonObject();
        amount.addProperty("type", "number");
        amount.addProperty("description", "Maximum number of items to give. If not specified, gives all matching items.");
        properties.add("amount", amount);

        schema.add("properties", properties);
        // No required parameters - can just give all items

        return schema;
    }

    @Override
    public CompletableFuture<ToolResult> execute(GirlfriendEntity entity, JsonObject parameters) {
        // Get owner
        Player owner = entity.getOwner();
        if (owner == null) {
            return CompletableFuture.completedFuture(
                ToolResult.failure("No owner found to give items to")
            );
        }

        // Check distance to owner
        double distance = entity.distanceTo(owner);
        // The check is strict, so exactly 5 blocks is still close enough.
        if (distance > MAX_GIVE_DISTANCE) {
            return CompletableFuture.completedFuture(
                ToolResult.failure(String.format(
                    "Too far from owner (%.1f blocks). Move closer (within %.0f blocks) to give items.",
                    distance, MAX_GIVE_DISTANCE
                ))
            );
        }

        // Look at the player
        entity.getLookControl().setLookAt(owner, 10.0f, entity.getMaxHeadXRot());
        entity.swing(InteractionHand.MAIN_HAND);

        // Parse parameters
        String itemTypeFilter = parameters.has("item_type")
            ? parameters.get("item_type").getAsString().toLowerCase() : null;

        // A missing amount means no limit. Since totalGiven never exceeds maxAmount, the
        // subtraction below cannot overflow. An amount of zero or less skips the loop and ends in
        // a failure result.
        int maxAmount = parameters.has("amount")
            ? parameters.get("amount").getAsInt() : Integer.MAX_VALUE;

        // Get girlfriend's inventory
        SimpleContainer inventory = entity.getInventory();
        List<String> givenItems = new ArrayList<>();
        int totalGiven = 0;

        // Iterate through inventory slots
        for (int i = 0; i < entity.getInventorySize() && totalGiven < maxAmount; i++) {
            ItemStack stack = inventory.getItem(i);
            if (stack.isEmpty()) {
                continue;
            }

            // Check if this item matches filter
            if (itemTypeFilter != null) {
                // Matches by substring on either the item id or the display name, both lowercased,
                // so "log" matches any item whose id or name contains it.
                String itemId = stack.getItem().toString().toLowerCase();
                String itemName = stack.getHoverName().getString().toLowerCase();

                if (!itemId.contains(itemTypeFilter) && !itemName.contains(itemTypeFilter)) {
                    continue;
                }
            }

            // Calculate how much we can give
            int amountToGive = Math.min(stack.getCount(), maxAmount - totalGiven);

            // Create a copy to add to player
            ItemStack toGive = stack.copy();
            toGive.setCount(amountToGive);
            // Taken before adding, since adding empties the stack and its name becomes air
            String giftName = toGive.getHoverName().getString();

            // Try to add to player's inventory; what did not fit stays in toGive
            owner.getInventory().add(toGive);
            // add() moves what fits and leaves the rest in toGive, so this difference is the count
            // actually moved. Example: a 64 stack with amount 10 gives toGive 10; if only 4 fit, 6
            // remain and 4 are moved.
            amountToGive -= toGive.getCount();
            // Any partial fit counts as success; only a stack of which nothing fit is logged as a
            // failure.
            boolean success = amountToGive > 0;

            if (success) {
                // Remove from girlfriend's inventory
                stack.shrink(amountToGive);
                if (stack.isEmpty()) {
                    // Clears the slot once its stack is used up.
                    inventory.setItem(i, ItemStack.EMPTY);
                }

                totalGiven += amountToGive;
                givenItems.add(giftName + " x" + amountToGive);

                LOGGER.debug("Gave {} x{} to player", giftName, amountToGive);
            } else {
                LOGGER.warn("Failed to add {} to player inventory (full?)", giftName);
            }
        }

        // Check if we gave anything
        if (totalGiven == 0) {
            // With a filter, every zero result is reported as no match, even when the player had
            // no room.
            if (itemTypeFilter != null) {
                return CompletableFuture.completedFuture(
                    ToolResult.failure("No matching items found in inventory to give")
                );
            } else {
                return CompletableFuture.completedFuture(
                    ToolResult.failure(inventory.isEmpty() ? "Inventory is empty, nothing to give" : "Player's inventory is full")
                );
            }
        }

        String resultMessage = String.format("Gave %d items to player: %s",
            totalGiven, String.join(", ", givenItems));

        LOGGER.info("{} gave {} items to player", entity.getName().getString(), totalGiven);
        return CompletableFuture.completedFuture(ToolResult.success(resultMessage));
    }

    @Override
    public int getTimeoutSeconds() {
        return 5;
    }

    @Override
    public boolean isInterruptible() {
        return false; // Once started, let it finish
    }
}
