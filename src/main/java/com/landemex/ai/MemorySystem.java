package com.landemex.ai;

import com.landemex.ai.model.ContextData.ChatMessage;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * MemorySystem manages entity's chat history and memory storage.
 * Handles chat message storage, retrieval, and NBT persistence.
 */
public class MemorySystem {

    private static final Logger LOGGER = LoggerFactory.getLogger(MemorySystem.class);

    // How many messages to keep in history
    private static final int MAX_CHAT_HISTORY = 50;

    // How many recent messages to return by default
    private static final int DEFAULT_RECENT_COUNT = 10;

    // Chat history storage
    private final LinkedList<ChatMessage> chatHistory;

    // User's preferred language for LLM responses
    private String preferredLanguage = null;

    public MemorySystem() {
        this.chatHistory = new LinkedList<>();
    }

    /**
     * Add a chat message to history
     * Automatically trims to MAX_CHAT_HISTORY
     */
    public void addChatMessage(String speaker, String message, long timestamp) {
        chatHistory.add(new ChatMessage(timestamp, speaker, message));

        // Trim if exceeds max size
        while (chatHistory.size() > MAX_CHAT_HISTORY) {
            // Oldest messages sit at the head, so the cap drops them first. A loop rather than one
            // removal because loadFromNBT does not trim, so a loaded history over 50 is cut back
            // on the next add.
            chatHistory.removeFirst();
        }

        LOGGER.debug("Added chat message: {} -> {}", speaker, message);
    }

    /**
     * Get recent chat messages
     */
    public List<ChatMessage> getRecentMessages(int count) {
        int size = chatHistory.size();
        // count must not be negative, since then startIndex passes size and subList throws. Zero
        // gives an empty list, and a count above size gives the whole history: size 7 with count
        // 10 takes indices 0 to 7.
        int startIndex = Math.max(0, size - count);

        // Copied because a live subList view would fail once the history is modified.
        return new ArrayList<>(chatHistory.subList(startIndex, size));
    }

    /**
     * Get recent chat messages (default count)
     */
    public List<ChatMessage> getRecentMessages() {
        return getRecentMessages(DEFAULT_RECENT_COUNT);
    }

    /**
     * Get all chat messages
     */
    public List<ChatMessage> getAllMessages() {
        return new ArrayList<>(chatHistory);
    }

    /**
     * Clear chat history
     */
    public void clearHistory() {
        chatHistory.clear();
        LOGGER.info("Chat history cleared");
    }

    /**
     * Get chat history size
     */
    public int getHistorySize() {
        return chatHistory.size();
    }

    /**
     * Set user's preferred language for LLM responses
     */
    public void setPreferredLanguage(String language) {
        // Null or blank input is ignored and the previous value is kept, so this method cannot
        // clear a preference. Stored values are trimmed.
        if (language != null && !language.trim().isEmpty()) {
            this.preferredLanguage = language.trim();
            LOGGER.info("Preferred language set to: {}", preferredLanguage);
        }
    }

    /**
     * Get user's preferred language
     */
    public String getPreferredLanguage() {
        return preferredLanguage;
    }

    /**
     * Check if user has set a language preference
     */
    public boolean hasLanguagePreference() {
        // The emptiness check matters for a value read back from NBT, which loadFromNBT stores
        // without trimming or checking.
        return preferredLanguage != null && !preferredLanguage.isEmpty();
    }

    /**
     * Save chat history to NBT
     */
    public void saveToNBT(CompoundTag tag) {
        ListTag chatList = new ListTag();

        for (ChatMessage message : chatHistory) {
            CompoundTag messageTag = new CompoundTag();
            messageTag.putLong("Timestamp", message.getTimestamp());
            messageTag.putString("Speaker", message.getSpeaker());
            messageTag.putString("Message", message.getMessage());
            chatList.add(messageTag);
        }

        tag.put("ChatHistory", chatList);

        // Save preferred language if set
        if (preferredLanguage != null) {
            // Omitted when unset. loadFromNBT then leaves whatever language the object already
            // holds.
            tag.putString("PreferredLanguage", preferredLanguage);
        }

        LOGGER.debug("Saved {} chat messages to NBT", chatHistory.size());
    }

    /**
     * Load chat history from NBT
     */
    public void loadFromNBT(CompoundTag tag) {
        // History is replaced, not merged, even when the tag has no ChatHistory. The language
        // below is overwritten only when present.
        chatHistory.clear();

        if (tag.contains("ChatHistory", 9)) { // 9 = ListTag type
            ListTag chatList = tag.getList("ChatHistory", 10); // 10 = CompoundTag type

            for (int i = 0; i < chatList.size(); i++) {
                CompoundTag messageTag = chatList.getCompound(i);
                // Missing fields read as 0 or an empty string rather than failing.
                long timestamp = messageTag.getLong("Timestamp");
                String speaker = messageTag.getString("Speaker");
                String message = messageTag.getString("Message");

                // Saved order is kept and nothing is trimmed here.
                chatHistory.add(new ChatMessage(timestamp, speaker, message));
            }

            LOGGER.debug("Loaded {} chat messages from NBT", chatHistory.size());
        }

        // Load preferred language if present
        if (tag.contains("PreferredLanguage", 8)) { // 8 = String type
            preferredLanguage = tag.getString("PreferredLanguage");
            LOGGER.debug("Loaded preferred language: {}", preferredLanguage);
        }
    }

    /**
     * Format chat history for LLM context
     * Returns formatted string of recent messages
     */
    public String formatForLLM(int count) {
        List<ChatMessage> recent = getRecentMessages(count);

        if (recent.isEmpty()) {
            // Empty history yields this placeholder, never an empty string.
            return "No recent conversation";
        }

        StringBuilder sb = new StringBuilder();
        for (ChatMessage msg : recent) {
            // Each line reads "[hh:mm:ss] **speaker**: message" and ends with a newline, the last
            // one included.
            sb.append("[").append(formatTimestamp(msg.getTimestamp())).append("] ");
            sb.append("**").append(msg.getSpeaker()).append("**: ");
            sb.append(msg.getMessage()).append("\n");
        }

        return sb.toString();
    }

    /**
     * Format chat history for LLM context (default count)
     */
    public String formatForLLM() {
        return formatForLLM(DEFAULT_RECENT_COUNT);
    }

    /**
     * Format timestamp for display
     * Converts game ticks to readable time format
     */
    private String formatTimestamp(long timestamp) {
        // Convert ticks to seconds (approximate)
        long seconds = (timestamp / 20) % 60;
        // Treats the timestamp as game ticks at 20 per second, 1200 per minute and 72000 per hour,
        // wrapping at 24 hours. For example, 75000 ticks gives 01:02:30.
        long minutes = (timestamp / 1200) % 60;
        long hours = (timestamp / 72000) % 24;

        return String.format("%02d:%02d:%02d", hours, minutes, seconds);
    }
}
