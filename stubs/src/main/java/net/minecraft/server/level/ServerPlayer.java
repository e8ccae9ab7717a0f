// Stand-in for Minecraft 1.21.1 (not the real game): a player on the server; the messages it receives are printed
// as "[to NAME] text" and kept for a caller to read.
package net.minecraft.server.level;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.entity.player.Player;

public class ServerPlayer extends Player {
    private final MinecraftServer server;
    private final List<String> receivedMessages = new CopyOnWriteArrayList<>();

    public ServerPlayer(MinecraftServer server, ServerLevel level, String name) {
        super(level, name);
        this.server = server;
    }

    public MinecraftServer getServer() {
        return server;
    }

    @Override
    public void sendSystemMessage(Component message) {
        String text = message.getString();
        receivedMessages.add(text);
        System.out.println("[to " + getName().getString() + "] " + text);
    }

    /** Stand-in: every message this player received, in order. */
    public List<String> getReceivedMessages() {
        return receivedMessages;
    }
}
