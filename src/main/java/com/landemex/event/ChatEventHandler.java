package com.landemex.event;

import com.landemex.entity.GirlfriendEntity;
import com.landemex.entity.ai.goal.RespondToChatGoal;

import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.phys.AABB;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.ServerChatEvent;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Event handler for player chat events.
 * Notifies girlfriend entities when players send chat messages.
 * Includes deduplication to prevent processing the same message multiple times.
 */
@EventBusSubscriber(modid = "landemex")
public class ChatEventHandler {

    private static final Logger LOGGER = LoggerFactory.getLogger(ChatEventHandler.class);

    // Simple distance check - girlfriend hears all nearby chat (no wall checking)
    private static final double CHAT_HEARING_RANGE = 30.0;

    // Deduplication: Track processed messages per girlfriend (prevents duplicate processing)
    // Message id: Player UUID + timestamp + message content
    private static final Map<UUID, Set<String>> processedMessages = new ConcurrentHashMap<>();
    /**
     * Expiry is driven only by this map: an id stays in a girlfriend's set until its entry here is
     * older than the cache window.
     */
    private static final Map<String, Long> messageTimestamps = new ConcurrentHashMap<>();
    /**
     * Expiry runs only when the next chat event arrives, so with no chat at all, old entries stay
     * in memory.
     */
    private static final long MESSAGE_CACHE_DURATION_MS = 5000; // Remember messages for 5 seconds

    /**
     * Handle player chat events
     * Only processes if a GirlfriendEntity is within hearing range.
     * Includes deduplication to prevent processing the same message multiple times.
     */
    @SubscribeEvent
    public static void onPlayerChat(ServerChatEvent event) {
        ServerPlayer player = event.getPlayer();
        String message = event.getMessage().getString();
        // The id includes this millisecond, so two identical messages from one player count as
        // distinct unless they share the same millisecond.
        long currentTime = System.currentTimeMillis();

        // Create unique message identifier (player + timestamp + message)
        String messageId = player.getUUID() + "_" + currentTime + "_" + message;

        // Clean up old messages
        cleanupOldMessages(currentTime);

        // Get player's ServerLevel and position
        ServerLevel level = (ServerLevel) player.level();

        // Create bounding box for entity search
        AABB searchBox = new AABB(
            player.getX() - CHAT_HEARING_RANGE,
            player.getY() - CHAT_HEARING_RANGE,
            player.getZ() - CHAT_HEARING_RANGE,
            player.getX() + CHAT_HEARING_RANGE,
            player.getY() + CHAT_HEARING_RANGE,
            player.getZ() + CHAT_HEARING_RANGE
        );

        // Find all girlfriend entities in range
        List<GirlfriendEntity> girlfriends = level.getEntitiesOfClass(
            GirlfriendEntity.class,
            searchBox
        );

        // Cleanup has already run by now, so expired entries are dropped even when no girlfriend
        // is near. The search box is a cube of half-width 30, not a sphere, so a corner girlfriend
        // about 52 blocks away (30 × √3) still hears, with no wall check.
        if (girlfriends.isEmpty()) {
            return;
        }

        LOGGER.debug("Player {} said: \"{}\" - notifying {} girlfriend(s)",
            player.getName().getString(), message, girlfriends.size());

        // Notify all nearby girlfriends (with deduplication)
        for (GirlfriendEntity girlfriend : girlfriends) {
            // Check if this girlfriend already processed this message
            UUID girlfriendId = girlfriend.getUUID();
            // The set is created on first use; cleanupOldMessages removes it again once it is
            // empty.
            Set<String> processedByGirlfriend = processedMessages.computeIfAbsent(
                girlfriendId,
                k -> ConcurrentHashMap.newKeySet()
            );

            if (processedByGirlfriend.contains(messageId)) {
                LOGGER.debug("Girlfriend {} already processed message '{}' - skipping",
                    girlfriend.getName().getString(), message);
                continue;
            }

            // Mark as processed
            processedByGirlfriend.add(messageId);
            // Every girlfriend that hears the message writes the same id and time here, so the
            // entry is simply overwritten.
            messageTimestamps.put(messageId, currentTime);

            // Find the RespondToChatGoal for this girlfriend
            RespondToChatGoal chatGoal = findChatGoal(girlfriend);

            // A null owner makes isOwner false, and the message is still passed on. Non-owners'
            // messages reach the goal too.
            if (chatGoal != null) {
                // Check if message is from owner
                boolean isOwner = girlfriend.getOwner() != null &&
                    girlfriend.getOwner().getUUID().equals(player.getUUID());

                // Pass every message on to the goal
                chatGoal.onPlayerMessage(
                    player.getName().getString(),
                    message,
                    isOwner
                );

                if (isOwner) {
                    LOGGER.debug("Message is from owner - girlfriend will respond");
                }
            } else {
                LOGGER.warn("GirlfriendEntity {} has no RespondToChatGoal registered!",
                    girlfriend.getName().getString());
            }
        }
    }

    /**
     * Get the RespondToChatGoal of a girlfriend entity
     */
    private static RespondToChatGoal findChatGoal(GirlfriendEntity entity) {
        return entity.getChatGoal();
    }

    /**
     * Clean up old messages from cache to prevent memory leaks
     */
    private static void cleanupOldMessages(long currentTime) {
        // Each expired id is removed from every girlfriend's set, so the cost grows with expired
        // ids times tracked girlfriends.
        messageTimestamps.entrySet().removeIf(entry -> {
            // The comparison is strict, so an entry exactly 5000 ms old survives until the next
            // call.
            if (currentTime - entry.getValue() > MESSAGE_CACHE_DURATION_MS) {
                // Remove from all girlfriends' processed sets
                String messageId = entry.getKey();
                processedMessages.values().forEach(set -> set.remove(messageId));
                return true;
            }
            return false;
        });

        // Clean up empty sets
        processedMessages.entrySet().removeIf(entry -> entry.getValue().isEmpty());
    }
}
