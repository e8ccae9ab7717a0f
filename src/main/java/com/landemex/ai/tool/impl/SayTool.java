package com.landemex.ai.tool.impl;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.landemex.ai.tool.Tool;
import com.landemex.ai.tool.ToolResult;
import com.landemex.entity.GirlfriendEntity;

import java.util.HashSet;
import java.util.LinkedList;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Tool for sending chat messages to the player.
 * Messages appear in Minecraft chat with the entity's name as prefix.
 *
 * Spam Protection:
 * - Minimum 2 seconds between ANY messages (absolute)
 * - Duplicate protection applies per-entity (up to 30s after exact duplicate)
 * - Each entity has independent cooldown tracking
 */
public class SayTool implements Tool {

    private static final Logger LOGGER = LoggerFactory.getLogger(SayTool.class);
    // 30 seconds cooldown for exact duplicate messages (per-entity)
    private static final long DUPLICATE_COOLDOWN_MS = 30000;
    // 2 seconds minimum interval between ANY messages (absolute, per-entity)
    private static final long MINIMUM_MESSAGE_INTERVAL_MS = 2000;
    // Check similarity against last 3 messages
    private static final int RECENT_MESSAGES_TO_CHECK = 3;

    /**
     * Per-entity history. All fields are read and written only while holding lock.
     */
    private static class EntitySpamState {
        final Object lock = new Object();
        String lastMessage = null;
        long lastMessageTime = 0;
        final LinkedList<String> recentMessages = new LinkedList<>();
    }

    /**
     * Keyed by entity UUID. Entries are created on first use and never removed here.
     */
    private final ConcurrentHashMap<UUID, EntitySpamState> entityStates = new ConcurrentHashMap<>();

    private EntitySpamState getState(GirlfriendEntity entity) {
        return entityStates.computeIfAbsent(entity.getUUID(), k -> new EntitySpamState());
    }

    @Override
    public String getName() {
        return "say";
    }

    @Override
    public String getDescription() {
        return "Send a message in chat. The message will be visible to the player and appear with your name prefix. " +
               "Use this to communicate important information, respond to player, or provide status updates. " +
               "Don't spam - only speak when you have something useful to say.";
    }

    @Override
    public JsonObject getParameterSchema() {
        JsonObject schema = new JsonObject();
        schema.addProperty("type", "object");

        JsonObject properties = new JsonObject();

        JsonObject message = new JsonObject();
        message.addProperty("type", "string");
        message.addProperty("description", "The message to send in chat. Keep it concise and natural.");
        properties.add("message", message);

        schema.add("properties", properties);
        schema.add("required", JsonParser.parseString("[\"message\"]"));

        return schema;
    }

    @Override
    public CompletableFuture<ToolResult> execute(GirlfriendEntity entity, JsonObject parameters) {
        String entityName = entity.getName().getString();
        LOGGER.debug("[SayTool] execute() called for {}", entityName);

        if (!parameters.has("message")) {
            return CompletableFuture.completedFuture(
                ToolResult.failure("Missing required parameter: message")
            );
        }

        String message = parameters.get("message").getAsString();
        // A whitespace-only message is rejected, but an accepted message is sent untrimmed.
        if (message == null || message.trim().isEmpty()) {
            return CompletableFuture.completedFuture(
                ToolResult.failure("Message cannot be empty")
            );
        }

        LOGGER.debug("[SayTool] {} attempting to say: '{}'", entityName, message);

        // Check against last messages of THIS entity (per-entity locking)
        EntitySpamState state = getState(entity);
        // One lock spans both the checks and the update, so two concurrent calls for one entity
        // cannot both pass.
        synchronized (state.lock) {
            long currentTime = System.currentTimeMillis();
            
            // Check time since last message - AI must wait at least 2 seconds
            if (state.lastMessageTime > 0) {
                long timeSinceLastMessage = currentTime - state.lastMessageTime;

                // FIRST PRIORITY: absolute minimum - NO messages faster than 2 seconds per-entity
                if (timeSinceLastMessage < MINIMUM_MESSAGE_INTERVAL_MS) {
                    // Rounds up to whole seconds, e.g. 1200 ms since the last message leaves 800
                    // ms, and (800 + 999) / 1000 = 1.
                    long remainingSec = (MINIMUM_MESSAGE_INTERVAL_MS - timeSinceLastMessage + 999) / 1000;
                    LOGGER.debug("{} tried to send message too soon: wait {} more seconds", entityName, remainingSec);
                    return CompletableFuture.completedFuture(
                        ToolResult.failure("Wait " + remainingSec + " seconds before speaking again")
                    );
                }

                // SECOND PRIORITY: exact duplicate check (per-entity: 30 seconds)
                if (message.equals(state.lastMessage) && (currentTime - state.lastMessageTime < DUPLICATE_COOLDOWN_MS)) {
                    LOGGER.debug("{} tried to repeat exact message: {}", entityName, message);
                    return CompletableFuture.completedFuture(
                        ToolResult.failure("Already said that exact message recently")
                    );
                }

                // THIRD PRIORITY: semantic similarity check
                if (isSimilarToRecentMessages(state, message)) {
                    LOGGER.debug("{} tried to send semantically similar message: {}", entityName, message);
                    return CompletableFuture.completedFuture(
                        ToolResult.failure("Already said something similar recently")
                    );
                }
            }

            // Update state for this entity
            state.lastMessage = message;
            state.lastMessageTime = currentTime;
            // Stored lowercased because extractKeywords keeps only lowercase letters.
            state.recentMessages.add(message.toLowerCase());
            // Trims the history to RECENT_MESSAGES_TO_CHECK entries, dropping the oldest first.
            if (state.recentMessages.size() > RECENT_MESSAGES_TO_CHECK) {
                state.recentMessages.removeFirst();
            }
        }

        // Create formatted message with entity name
        Component chatMessage = Component.literal("<" + entityName + "> " + message);

        // Send to all players in the level
        if (entity.level().isClientSide) {
            LOGGER.warn("{} tried to send message on client side", entityName);
            return CompletableFuture.completedFuture(
                ToolResult.failure("Cannot send chat messages on client side")
            );
        }

        // Get server instance (thread-safe way to send messages)
        MinecraftServer server = entity.level().getServer();
        if (server != null) {
            // Schedule message sending on server thread
            LOGGER.debug("[SayTool] Scheduling message send for {} on server thread", entityName);
            // Delivery happens later on the server thread, and players are read at that time.
            // Success is returned before any player has received the message.
            server.execute(() -> {
                int playerCount = entity.level().players().size();
                LOGGER.debug("[SayTool] Sending '{}' to {} player(s)", message, playerCount);
                entity.level().players().forEach(player -> {
                    player.sendSystemMessage(chatMessage);
                    LOGGER.debug("[SayTool] Message sent to player: {}", player.getName().getString());
                });
            });
            LOGGER.debug("[SayTool] {} message queued successfully: {}", entityName, message);

            // Store sent message in entity's memory
            if (entity.getMemorySystem() != null) {
                entity.getMemorySystem().addChatMessage(entityName, message, entity.level().getGameTime());
            }

            return CompletableFuture.completedFuture(
                ToolResult.success("Said: " + message)
            );
        } else {
            LOGGER.error("[SayTool] {} failed to get server instance for message sending", entityName);
            return CompletableFuture.completedFuture(
                ToolResult.failure("Server instance not available")
            );
        }
    }

    @Override
    public int getTimeoutSeconds() {
        return 1; // Chat should be instant
    }

    @Override
    public int getPriority() {
        return 60; // Communication is important
    }

    /**
     * Check if a message is semantically similar to recent messages using keyword overlap.
     *
     * Uses simple but effective approach:
     * - Extract keywords (words longer than 2 chars)
     * - Check if the overlap covers 50%+ of the smaller keyword set of any recent message pair
     */
    private boolean isSimilarToRecentMessages(EntitySpamState state, String newMessage) {
        if (state.recentMessages.isEmpty()) {
            return false;
        }

        String newLower = newMessage.toLowerCase();
        Set<String> newKeywords = extractKeywords(newLower);

        // A message with no keywords left after filtering is never treated as similar.
        if (newKeywords.isEmpty()) {
            return false;
        }

        // Check against each recent message
        for (String recentMsg : state.recentMessages) {
            Set<String> recentKeywords = extractKeywords(recentMsg);

            // Count overlapping keywords
            int overlap = 0;
            for (String keyword : newKeywords) {
                if (recentKeywords.contains(keyword)) {
                    overlap++;
                }
            }

            // If the overlap is 50%+ of the smaller keyword set, consider it duplicate
            int minKeywords = Math.min(newKeywords.size(), recentKeywords.size());
            if (minKeywords > 0 && (double) overlap / minKeywords >= 0.5) {
                LOGGER.debug("Message similarity detected: {} overlapping keywords out of {} (50%+ threshold)",
                    overlap, minKeywords);
                return true;
            }
        }

        return false;
    }

    /**
     * Extract meaningful keywords from a message.
     * Filters out common words and very short words.
     */
    private Set<String> extractKeywords(String message) {
        // Common words to ignore (Russian + English)
        Set<String> stopWords = Set.of(
            "я", "ты", "он", "она", "мы", "вы", "они", "и", "а", "но", "или", "что", "как", "где", "когда",
            "в", "на", "с", "у", "за", "к", "о", "из", "от", "не", "ни", "уже", "еще", "очень", "тут", "там",
            "i", "you", "he", "she", "we", "they", "and", "or", "but", "the", "a", "an", "in", "on", "at"
        );

        Set<String> keywords = new HashSet<>();
        String[] words = message.split("\\s+");

        for (String word : words) {
            // Keeps only lowercase Latin letters, а to я and digits. Capitals and ё are stripped,
            // so input must already be lowercase.
            word = word.replaceAll("[^a-zа-я0-9]", "").trim();
            // The length rule already drops one- and two-letter words, so only the longer stop
            // words such as "что" or "the" take effect.
            if (!word.isEmpty() && word.length() > 2 && !stopWords.contains(word)) {
                keywords.add(word);
            }
        }

        return keywords;
    }
}
