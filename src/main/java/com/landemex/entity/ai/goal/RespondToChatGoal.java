package com.landemex.entity.ai.goal;

import com.landemex.ai.model.DecisionResult;
import com.landemex.entity.GirlfriendEntity;

import java.util.EnumSet;

import javax.annotation.Nullable;

import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.entity.player.Player;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * AI goal for responding to player chat messages.
 *
 * When a player sends a message:
 * - Triggers AI to generate a response immediately
 * - Records the interaction in memory
 * - Stop commands clear the action queue instead of triggering a response
 */
public class RespondToChatGoal extends Goal {
    private static final Logger LOGGER = LoggerFactory.getLogger(RespondToChatGoal.class);

    private final GirlfriendEntity entity;

    @Nullable
    private String pendingMessage = null;
    @Nullable
    private String pendingPlayerName = null;
    private boolean isWaitingForResponse = false;

    public RespondToChatGoal(GirlfriendEntity entity) {
        this.entity = entity;
        // This goal doesn't use movement or looking - it just triggers AI
        this.setFlags(EnumSet.noneOf(Flag.class));
    }

    /**
     * Queue a message to respond to.
     *
     * All players' messages are recorded in memory for context.
     *
     * @param playerName name of player who sent message
     * @param message message content
     * @param isOwner whether this is the owner sending the message
     */
    public void onPlayerMessage(String playerName, String message, boolean isOwner) {
        // Don't respond until AI systems are initialized on server
        if (entity.getAIDecisionManager() == null || entity.getMemorySystem() == null) {
            // The message is dropped here: it is neither queued, recorded nor answered.
            LOGGER.warn("Cannot respond to message - AI systems are null (entity not properly initialized)");
            return;
        }

        // Check for stop commands (whole words) BEFORE queuing the message
        String lowerMessage = message.toLowerCase();
        // (?s) lets . span newlines, and (?U) makes \b Unicode-aware so it works around Cyrillic
        // words. The whole-word match means "stopped" or "nonstop" do not count. Any player can
        // trigger it, not only the owner.
        if (lowerMessage.matches("(?sU).*\\b(стоп|stop|halt|cancel)\\b.*")) {
            LOGGER.info("{} received STOP command from {}", entity.getName().getString(), playerName);

            // Clear all queued actions immediately
            if (entity.getActionExecutor() != null) {
                entity.getActionExecutor().clearQueue();
                LOGGER.info("Cleared action queue for {}", entity.getName().getString());
            }

            // Send confirmation to owner
            Player owner = entity.getOwner();
            // Only the owner, matched by name, gets the confirmation; the queue was cleared
            // whoever sent it.
            if (owner != null && owner.getName().getString().equals(playerName)) {
                owner.sendSystemMessage(Component.literal(
                    entity.getName().getString() + ": Stopping all actions!"));
            }

            // Record the stop command in memory
            long currentTime = entity.level().getGameTime();
            entity.getMemorySystem().addChatMessage(playerName, message, currentTime);

            // Don't trigger AI decision - just acknowledge the stop
            return;
        }

        // Mark owner messages so the AI knows who must be answered
        String formattedMessage = isOwner ? "**YOUR OWNER** " + playerName + ": " + message : playerName + ": " + message;

        // A later message overwrites one that start() has not yet consumed; only the latest
        // reaches makeDecision, though every message is recorded in memory.
        this.pendingMessage = formattedMessage;
        this.pendingPlayerName = playerName;

        // Record the message in memory (building conversation context)
        long currentTime = entity.level().getGameTime();
        entity.getMemorySystem().addChatMessage(playerName, message, currentTime);

        // Trigger immediate decision (not scheduled interval)
        entity.getAIDecisionManager().requestImmediateDecision();

        LOGGER.info("{} received message from {}{}: \"{}\"",
            entity.getName().getString(),
            playerName,
            isOwner ? " (OWNER - must respond)" : "",
            message);
    }

    /**
     * Defaults to non-owner (message still recorded for context).
     */
    public void onPlayerMessage(String playerName, String message) {
        onPlayerMessage(playerName, message, false);
    }

    @Override
    public boolean canUse() {
        // Don't use until AI systems are initialized
        if (entity.getAIDecisionManager() == null) {
            return false;
        }
        // A message arriving while a response is pending waits until that response completes.
        return this.pendingMessage != null && !this.isWaitingForResponse;
    }

    @Override
    public boolean canContinueToUse() {
        return this.isWaitingForResponse;
    }

    @Override
    public void start() {
        // This guards against start running with nothing pending.
        if (this.pendingMessage == null) return;

        LOGGER.info("{} responding to message: \"{}\"",
            entity.getName().getString(),
            this.pendingMessage);

        // This stays true until the future finishes; canContinueToUse keeps the goal running
        // meanwhile, so new messages wait in pendingMessage.
        this.isWaitingForResponse = true;

        // Capture the message before async operation
        String message = this.pendingMessage;

        // Clear pending state immediately to prevent re-triggering
        this.pendingMessage = null;
        this.pendingPlayerName = null;

        // Trigger AI decision with the message (async call)
        // Note: The message is already recorded in memory by onPlayerMessage()
        // We just need to pass it here so the FIRST decision can see it
        // CRITICAL: The message already includes the username so AI knows WHO is talking
        entity.getAIDecisionManager().makeDecision(message)
            .thenAccept(this::onResponseComplete)
            .exceptionally(throwable -> {
                LOGGER.error("Error during chat response", throwable);
                // exceptionally is chained after thenAccept, so it also catches exceptions thrown
                // in onResponseComplete. Every path must reset the flag or the goal never stops.
                this.isWaitingForResponse = false;
                return null;
            });
    }

    @Override
    public void stop() {
        LOGGER.debug("{} chat response goal stopped", entity.getName().getString());
    }

    /**
     * Called when AI response is complete.
     * Executes any actions that were decided in response to the message.
     */
    private void onResponseComplete(DecisionResult result) {
        if (result == null) {
            LOGGER.warn("Received null decision result for chat response");
            // Without this reset, canContinueToUse would keep the goal running forever.
            this.isWaitingForResponse = false;
            return;
        }

        LOGGER.info("{} chat response complete: {} actions",
            entity.getName().getString(),
            result.getActions().size());

        // Queue any actions the AI decided to take
        if (entity.getActionExecutor() != null) {
            entity.getActionExecutor().queueActions(result.getActions());
        } else {
            LOGGER.warn("ActionExecutor is null, cannot queue response actions");
        }

        this.isWaitingForResponse = false;
    }

    @Override
    public boolean requiresUpdateEveryTick() {
        // Don't need to update every tick - we trigger reactively
        return false;
    }

    /**
     * Check if entity is currently responding to a message.
     */
    public boolean isResponding() {
        return isWaitingForResponse;
    }
}
