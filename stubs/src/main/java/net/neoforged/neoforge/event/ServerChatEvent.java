// Stand-in for NeoForge 21.1 (not the real host): a chat message a player sent to the server.
package net.neoforged.neoforge.event;

import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.bus.api.Event;

/**
 * Posted on the game bus, on the server thread, when a player sends a chat message.
 */
public class ServerChatEvent extends Event {
    private final ServerPlayer player;
    private final String username;
    private final String rawText;
    private final Component message;

    /**
     * @param player  the sender
     * @param rawText the text as typed
     * @param message the message as it will be shown
     */
    public ServerChatEvent(ServerPlayer player, String rawText, Component message) {
        this.player = player;
        this.username = player.getName().getString();
        this.rawText = rawText;
        this.message = message;
    }

    public ServerPlayer getPlayer() {
        return player;
    }



    /** @return the message as it will be shown */
    public Component getMessage() {
        return message;
    }
}
