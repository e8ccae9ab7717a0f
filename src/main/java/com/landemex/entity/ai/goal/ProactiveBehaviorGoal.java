package com.landemex.entity.ai.goal;

import com.landemex.entity.GirlfriendEntity;

import java.util.EnumSet;
import java.util.List;

import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.AABB;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Proactive behavior system for autonomous entity actions.
 *
 * Checks for and executes autonomous behaviors like:
 * - Picking up nearby items when inventory has space
 * - Following player when distance exceeds threshold
 * - Returning to safe distance when near boundary
 *
 * These behaviors execute without waiting for AI decisions.
 */
public class ProactiveBehaviorGoal extends Goal {
    private static final Logger LOGGER = LoggerFactory.getLogger(ProactiveBehaviorGoal.class);

    private final GirlfriendEntity entity;

    // Configuration
    private static final double PICKUP_RANGE = 5.0;
    private static final double AUTO_FOLLOW_DISTANCE = 12.0;
    /**
     * Return-to-owner triggers at 80% of the max distance; with a max of 20 that is 16 blocks.
     * Because it is checked before auto-follow, it always wins when this threshold is 12 or less.
     */
    private static final double BOUNDARY_WARNING_RATIO = 0.8;

    // State
    private int ticksUntilNextCheck = 0;
    private static final int BEHAVIOR_CHECK_INTERVAL = 40; // 2 seconds
    private String activeProactiveBehavior = null;

    public ProactiveBehaviorGoal(GirlfriendEntity entity) {
        this.entity = entity;
        // MOVE and LOOK keep goals that need the same controls from running alongside this one.
        this.setFlags(EnumSet.of(Flag.MOVE, Flag.LOOK));
    }

    @Override
    public boolean canUse() {
        // Don't interrupt current actions
        if (entity.getActionExecutor() != null && entity.getActionExecutor().isBusy()) {
            return false;
        }
        if (entity.getActionExecutor() != null && !entity.getActionExecutor().isQueueEmpty()) {
            return false;
        }

        // Check every BEHAVIOR_CHECK_INTERVAL ticks
        ticksUntilNextCheck--;
        // ticksUntilNextCheck starts at 0, so the first call checks at once; after that a check
        // runs once every 40 canUse calls. The early returns above skip the countdown, so it stays
        // paused while the executor is busy or has queued work.
        if (ticksUntilNextCheck > 0) {
            return false;
        }
        // This is reset before checking, so a check that finds nothing still waits the full
        // interval.
        ticksUntilNextCheck = BEHAVIOR_CHECK_INTERVAL;

        // Check for any proactive behaviors to execute
        return checkForProactiveBehaviors();
    }

    /**
     * Each execute method ends the goal by setting activeProactiveBehavior to null.
     */
    @Override
    public boolean canContinueToUse() {
        // Keep on until the behavior is done or an action starts (canUse would count down the next check)
        return activeProactiveBehavior != null && (entity.getActionExecutor() == null
                || (!entity.getActionExecutor().isBusy() && entity.getActionExecutor().isQueueEmpty()));
    }

    @Override
    public void start() {
        LOGGER.debug("Starting proactive behavior: {}", activeProactiveBehavior);
    }

    @Override
    public void tick() {
        if (activeProactiveBehavior == null) {
            return;
        }

        // Execute the active behavior
        switch (activeProactiveBehavior) {
            case "pickup_items":
                executePickupItems();
                break;
            case "auto_follow":
                executeAutoFollow();
                break;
            case "return_to_owner":
                executeReturnToOwner();
                break;
            // Clearing an unknown behavior makes canContinueToUse end the goal.
            default:
                LOGGER.warn("Unknown proactive behavior: {}", activeProactiveBehavior);
                activeProactiveBehavior = null;
        }
    }

    @Override
    public void stop() {
        LOGGER.debug("Stopping proactive behavior: {}", activeProactiveBehavior);
        activeProactiveBehavior = null;
    }

    /**
     * Check which proactive behaviors should execute
     */
    private boolean checkForProactiveBehaviors() {
        // Priority order:
        // 1. Return to owner if outside safe boundary
        // 2. Auto-follow if owner is far away
        // 3. Pick up nearby items if inventory has space

        if (checkNearBoundary()) {
            // This runs until the entity is within half the max distance. With a max of 20 it
            // starts at 16 and ends at 10, so it does not retrigger right away.
            activeProactiveBehavior = "return_to_owner";
            return true;
        }

        if (checkShouldAutoFollow()) {
            activeProactiveBehavior = "auto_follow";
            return true;
        }

        if (checkNearbyItems()) {
            activeProactiveBehavior = "pickup_items";
            return true;
        }

        return false;
    }

    /**
     * Check if entity is near the movement boundary
     */
    private boolean checkNearBoundary() {
        Player owner = entity.getOwner();
        if (owner == null) {
            return false;
        }

        double distToOwner = entity.distanceTo(owner);
        double maxDistance = entity.getMaxDistanceFromOwner();
        double boundaryDistance = maxDistance * BOUNDARY_WARNING_RATIO;

        // The comparison is >=, so standing exactly at the boundary already triggers.
        return distToOwner >= boundaryDistance;
    }

    /**
     * Check if player is very far away
     */
    private boolean checkShouldAutoFollow() {
        Player owner = entity.getOwner();
        if (owner == null) {
            return false;
        }

        double distToOwner = entity.distanceTo(owner);
        return distToOwner > AUTO_FOLLOW_DISTANCE;
    }

    /**
     * Check if there are valuable items nearby and inventory has space
     */
    private boolean checkNearbyItems() {
        // Check if inventory has space
        if (isInventoryFull()) {
            return false;
        }

        // Find nearby items
        AABB searchBox = entity.getBoundingBox().inflate(PICKUP_RANGE);
        List<ItemEntity> nearbyItems = entity.level().getEntitiesOfClass(ItemEntity.class, searchBox);

        // Filter valuable items
        return nearbyItems.stream().anyMatch(this::isValuableItem);
    }

    /**
     * Check if inventory is full
     */
    private boolean isInventoryFull() {
        // This reports full only when no slot is empty and every stack is at its max size; a
        // zero-size container counts as full. A partial stack counts as space even if a nearby
        // item could not merge into it.
        int emptySlots = 0;
        for (int i = 0; i < entity.getInventory().getContainerSize(); i++) {
            ItemStack stack = entity.getInventory().getItem(i);
            if (stack.isEmpty()) {
                emptySlots++;
                break; // At least one empty slot means not full
            }
            if (stack.getCount() < stack.getMaxStackSize()) {
                // Partially full stack, can add more
                return false;
            }
        }
        return emptySlots == 0;
    }

    /**
     * Check if an item is worth picking up
     */
    private boolean isValuableItem(ItemEntity itemEntity) {
        if (!itemEntity.isAlive() || itemEntity.getItem().isEmpty()) {
            return false;
        }

        // Any live, non-empty item is picked up
        return true;
    }

    /**
     * Execute pick up items behavior
     */
    private void executePickupItems() {
        // Find closest valuable item
        AABB searchBox = entity.getBoundingBox().inflate(PICKUP_RANGE);
        List<ItemEntity> nearbyItems = entity.level().getEntitiesOfClass(ItemEntity.class, searchBox);

        // Squared distance gives the same order as distance without a square root.
        ItemEntity closestItem = nearbyItems.stream()
            .filter(this::isValuableItem)
            .min((a, b) -> Double.compare(entity.distanceToSqr(a), entity.distanceToSqr(b)))
            .orElse(null);

        // The closest item is recomputed every tick, so the target can switch if another item
        // comes closer.
        if (closestItem != null) {
            // Move to item
            entity.getNavigation().moveTo(closestItem, 1.0);
            entity.getLookControl().setLookAt(closestItem, 30.0f, 30.0f);

            // Check if close enough to pick up
            if (entity.distanceToSqr(closestItem) < 4.0 && !closestItem.hasPickUpDelay()) {
                // Pick up the item
                ItemStack stack = closestItem.getItem();
                // This is reached only when the item is within 2 blocks (squared distance under 4)
                // and its pickup delay is over; until then navigation keeps moving toward it.
                // Either outcome clears the behavior, so one activation takes at most one item and
                // the next waits for the following check.
                if (entity.addToInventory(stack)) {
                    entity.swing(InteractionHand.MAIN_HAND);
                    // Play the pickup and remove the item entity from the world
                    entity.take(closestItem, stack.getCount());
                    closestItem.discard();
                    LOGGER.info("{} auto-picked up: {} x{}", entity.getName().getString(), stack.getHoverName().getString(), stack.getCount());
                    activeProactiveBehavior = null; // Done with this item
                } else {
                    LOGGER.debug("{} inventory full, cannot pick up {}", entity.getName().getString(), stack.getHoverName().getString());
                    activeProactiveBehavior = null; // Inventory full, stop trying
                }
            }
        } else {
            // No valuable items nearby
            activeProactiveBehavior = null;
        }
    }

    /**
     * Execute auto-follow behavior
     */
    private void executeAutoFollow() {
        Player owner = entity.getOwner();
        if (owner == null) {
            activeProactiveBehavior = null;
            return;
        }

        // Follow ends at 9.6 blocks (80% of 12), leaving a gap below the 12-block trigger so it
        // does not restart on the next check.
        double distToOwner = entity.distanceTo(owner);

        // If we're close enough, stop following
        if (distToOwner <= AUTO_FOLLOW_DISTANCE * 0.8) {
            activeProactiveBehavior = null;
            LOGGER.debug("Auto-follow complete, now close enough to owner");
            return;
        }

        // Move towards owner
        entity.getNavigation().moveTo(owner, 1.0);
        entity.getLookControl().setLookAt(owner, 30.0f, 30.0f);

        LOGGER.debug("Auto-following owner (distance: {})", distToOwner);
    }

    /**
     * Execute return to owner behavior
     */
    private void executeReturnToOwner() {
        Player owner = entity.getOwner();
        if (owner == null) {
            activeProactiveBehavior = null;
            return;
        }

        double distToOwner = entity.distanceTo(owner);
        double maxDistance = entity.getMaxDistanceFromOwner();
        double targetDistance = maxDistance * 0.5; // Return to middle of safe zone

        // If we're at a safe distance, stop
        if (distToOwner <= targetDistance) {
            activeProactiveBehavior = null;
            LOGGER.debug("Returned to safe distance from owner");
            return;
        }

        // Move towards owner
        entity.getNavigation().moveTo(owner, 1.2); // Slightly faster to come back safely
        // The higher speed of 1.2, against 1.0 for follow, brings the entity back from the
        // boundary faster.
        entity.getLookControl().setLookAt(owner, 30.0f, 30.0f);

        LOGGER.debug("Returning to owner from boundary (distance: {})", distToOwner);
    }
}
