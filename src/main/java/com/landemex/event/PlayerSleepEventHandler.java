package com.landemex.event;

import com.landemex.entity.GirlfriendEntity;
import com.landemex.entity.ai.goal.FollowToSleepGoal;

import java.lang.reflect.Field;
import java.util.List;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.entity.ai.goal.GoalSelector;
import net.minecraft.world.entity.ai.goal.WrappedGoal;
import net.minecraft.world.phys.AABB;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.player.CanPlayerSleepEvent;
import net.neoforged.neoforge.event.entity.player.PlayerWakeUpEvent;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Event handler for player sleep events.
 * Notifies girlfriend entities when their owner goes to sleep or wakes up.
 */
@EventBusSubscriber(modid = "landemex")
public class PlayerSleepEventHandler {

    private static final Logger LOGGER = LoggerFactory.getLogger(PlayerSleepEventHandler.class);

    // Range to check for girlfriends
    private static final double SLEEP_DETECTION_RANGE = 50.0;

    /**
     * Handle player sleep attempt event
     * This event fires when a player tries to sleep in a bed
     */
    @SubscribeEvent
    public static void onPlayerSleep(CanPlayerSleepEvent event) {
        // Only process server-side, and only when the player really lies down
        if (!(event.getEntity() instanceof ServerPlayer player) || event.getProblem() != null) {
            // A non-null problem means sleep was refused, for example daytime, so girlfriends
            // react only when the player really lies down.
            return;
        }

        // Get player's ServerLevel and position
        ServerLevel level = (ServerLevel) player.level();

        // Create bounding box for entity search
        AABB searchBox = new AABB(
            player.getX() - SLEEP_DETECTION_RANGE,
            player.getY() - SLEEP_DETECTION_RANGE,
            player.getZ() - SLEEP_DETECTION_RANGE,
            player.getX() + SLEEP_DETECTION_RANGE,
            player.getY() + SLEEP_DETECTION_RANGE,
            player.getZ() + SLEEP_DETECTION_RANGE
        );

        // Find all girlfriend entities in range
        List<GirlfriendEntity> girlfriends = level.getEntitiesOfClass(
            GirlfriendEntity.class,
            searchBox
        );

        // The cube has half-width 50 around the player. Only girlfriends owned by this player are
        // notified further down.
        if (girlfriends.isEmpty()) {
            return;
        }

        LOGGER.debug("Player {} is going to sleep - notifying {} girlfriend(s)",
            player.getName().getString(), girlfriends.size());

        // Notify all nearby owned girlfriends
        for (GirlfriendEntity girlfriend : girlfriends) {
            // Check if this player is the owner
            if (girlfriend.getOwner() != null && girlfriend.getOwner().getUUID().equals(player.getUUID())) {
                // Find the FollowToSleepGoal for this girlfriend
                FollowToSleepGoal sleepGoal = findSleepGoal(girlfriend);

                if (sleepGoal != null) {
                    // The bed position comes from the event, not from the player's current
                    // coordinates.
                    sleepGoal.onOwnerGoingToSleep(player, event.getPos());
                    LOGGER.debug("Girlfriend {} notified about owner's sleep", girlfriend.getName().getString());
                } else {
                    LOGGER.warn("GirlfriendEntity {} has no FollowToSleepGoal registered!",
                        girlfriend.getName().getString());
                }
            }
        }
    }

    /**
     * Handle player wake up event
     */
    @SubscribeEvent
    public static void onPlayerWakeUp(PlayerWakeUpEvent event) {
        // Only process server-side
        if (!(event.getEntity() instanceof ServerPlayer player)) {
            // The search centres on the player's position at wake-up, which may differ from the
            // bed used at sleep time.
            return;
        }

        // Get player's ServerLevel and position
        ServerLevel level = (ServerLevel) player.level();

        // Create bounding box for entity search
        AABB searchBox = new AABB(
            player.getX() - SLEEP_DETECTION_RANGE,
            player.getY() - SLEEP_DETECTION_RANGE,
            player.getZ() - SLEEP_DETECTION_RANGE,
            player.getX() + SLEEP_DETECTION_RANGE,
            player.getY() + SLEEP_DETECTION_RANGE,
            player.getZ() + SLEEP_DETECTION_RANGE
        );

        // Find all girlfriend entities in range
        List<GirlfriendEntity> girlfriends = level.getEntitiesOfClass(
            GirlfriendEntity.class,
            searchBox
        );

        if (girlfriends.isEmpty()) {
            return;
        }

        LOGGER.debug("Player {} woke up - notifying {} girlfriend(s)",
            player.getName().getString(), girlfriends.size());

        // Notify all nearby owned girlfriends
        for (GirlfriendEntity girlfriend : girlfriends) {
            // Check if this player is the owner
            if (girlfriend.getOwner() != null && girlfriend.getOwner().getUUID().equals(player.getUUID())) {
                // Find the FollowToSleepGoal for this girlfriend
                FollowToSleepGoal sleepGoal = findSleepGoal(girlfriend);

                if (sleepGoal != null) {
                    // Unlike the sleep path, a missing goal here is skipped without a warning.
                    sleepGoal.onOwnerWokeUp();
                    LOGGER.debug("Girlfriend {} notified about owner waking up", girlfriend.getName().getString());
                }
            }
        }
    }

    /**
     * Find the FollowToSleepGoal in a girlfriend entity's goal list using reflection
     */
    private static FollowToSleepGoal findSleepGoal(GirlfriendEntity entity) {
        try {
            // The code climbs exactly two superclasses from the runtime class. A deeper or
            // shallower hierarchy throws NoSuchFieldException, which is caught below and yields
            // null.
            Field goalSelectorField = entity.getClass().getSuperclass().getSuperclass()
                    .getDeclaredField("goalSelector");
            // The field is not public from this package, so access must be forced before reading
            // it.
            goalSelectorField.setAccessible(true);
            GoalSelector goalSelector = (GoalSelector) goalSelectorField.get(entity);

            // The first matching goal is returned; any further FollowToSleepGoal instances are
            // ignored.
            for (WrappedGoal wrappedGoal : goalSelector.getAvailableGoals()) {
                Goal goal = wrappedGoal.getGoal();
                if (goal instanceof FollowToSleepGoal) {
                    return (FollowToSleepGoal) goal;
                }
            }
        } catch (Exception e) {
            // Any reflection failure is only logged, and the method then returns null. This lookup
            // reruns on every sleep and wake event for each owned girlfriend.
            LOGGER.error("Failed to access goal selector", e);
        }

        return null;
    }
}
