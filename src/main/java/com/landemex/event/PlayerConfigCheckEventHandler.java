package com.landemex.event;

import com.landemex.config.ClientConfig;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;

/**
 * Event handler that warns players who join when no API key is configured.
 */
@EventBusSubscriber(modid = "landemex")
public class PlayerConfigCheckEventHandler {

    // Custom data key to track if we've already warned this player (stored in persistent player data)
    private static final String API_WARNING_SHOWN_KEY = "landemex:api_warning_shown";

    @SubscribeEvent
    public static void onPlayerLogin(PlayerEvent.PlayerLoggedInEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) {
            return;
        }

        // Check if we've already shown this warning (using persistent NBT data)
        CompoundTag persistedData = player.getPersistentData();
        // A missing key reads as false, so new players fall through to the API key check.
        boolean warningShown = persistedData.getBoolean(API_WARNING_SHOWN_KEY);

        if (warningShown) {
            // Avoid re-warning returning players.
            return;
        }

        // The flag is set only when the warning is sent. A player who first joined with a key
        // configured is still warned on a later login if the key is then removed.
        String apiKey = ClientConfig.CONFIG.openRouterApiKey.get();
        boolean isApiKeyMissing = (apiKey == null || apiKey.trim().isEmpty());

        if (isApiKeyMissing) {
            // Send the warning message
            sendGirlfriendMessage(player);
            // The flag lives in persistent player data, so each player sees the warning once, not
            // once per session.
            persistedData.putBoolean(API_WARNING_SHOWN_KEY, true);
        }
    }

    private static void sendGirlfriendMessage(ServerPlayer player) {
        // Create a Component.translatable() with the existing translation key
        // This will automatically respect the player's language setting!
        Component message = Component.translatable("message.landemex.api_key_missing");

        // Send the message - Minecraft client will translate it based on player's language
        player.sendSystemMessage(message);
    }

}
